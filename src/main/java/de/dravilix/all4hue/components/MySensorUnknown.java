/*
 * Placeholder for sensors of an unrecognised type. It is marked unsupported, shows an empty value
 * and no detail, and takes its icon from the model id alone.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

/** Sensor of a type the app does not know
 *
 */
public class MySensorUnknown extends MySensor {

    @Override
    public String getValueText(Context context) {
        return "";
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sensor_unknown_name);
    }

    @Override
    public String getDetailText(Context context) {
        // Returns null rather than an empty string, so callers must check before using the detail.
        return null;
    }

    @Override
    public int getIconDrawable() {
        return getIconResource("", modelId, "");
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

	/**
	 * Unlike the super call, this takes id before softwareVersion and swaps the two when passing
	 * them up.
	 */
	public MySensorUnknown(String name, String sensorId, String type, String modelId, String manufacturer, String id, String softwareVersion, boolean reachable) {
		super(name, sensorId, type, modelId, manufacturer, softwareVersion, id, reachable);
	}
}
