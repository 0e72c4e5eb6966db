/*
 * Represents a light-state sensor that stores an integer lightState but always shows a fixed
 * recalled-scene text and returns null as detail text, so callers of getDetailText must handle
 * null.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

/** Lightstate sensor
 * 
 */
public class MySensorLightstate extends MySensor {
	public int lightState;		// Lightstate

    @Override
    public String getValueText(Context context) {
        return context.getString(R.string.lightstate_recalled_scene);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sensor_lightstate_name);
    }

    @Override
    public String getDetailText(Context context) {
        return null;
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.ic_lightstate_icon;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /** Constructor
     */
	public MySensorLightstate(String name, String sensorId, String type, String modelId, String manufacturer, String softwareVersion, String id, int lightState, String lastUpdatedText, boolean reachable) {
		// Unlike the Ambience, Presence and generic-status constructors, this one takes
		// softwareVersion before id; id still becomes the base uniqueId.
		super(name, sensorId, type, modelId, manufacturer, softwareVersion, id, reachable);
		this.lightState = lightState;
		this.lastUpdatedText = lastUpdatedText;
		parseLastUpdated();
	}  /* c'tor */
}
