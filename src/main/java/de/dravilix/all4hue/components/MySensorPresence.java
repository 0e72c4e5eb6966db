/*
 * Models a motion sensor: the present flag selects between present and absent strings for both
 * value and detail text, and the icon depends on the model id. The constructor passes the base
 * fields to MySensor, parses the update timestamp, and stores battery level, enabled flag and the
 * day and night sensitivities.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

/** Presence / motion sensor
 * 
 */
public class MySensorPresence extends MySensor {
	public boolean present = false;		// Presence detected
    public int daySensitivity = 0;		// Day sensitivity
	public int nightSensitivity = 0;	// Night sensitivity

    @Override
    public String getValueText(Context context) {
        return context.getString(present ? R.string.sensor_presence_present : R.string.sensor_presence_absent);
    }
    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sensor_presence_name);
    }

    @Override
    public String getDetailText(Context context) {
        return context.getString(present ? R.string.sensor_presence_present_detail : R.string.sensor_presence_absent_detail);
    }

    @Override
    public int getIconDrawable() {
        // Only model SML002, compared ignoring case, gets the unknown-motion icon; every other
        // model id uses the standard motion icon.
        return modelId.equalsIgnoreCase("SML002") ? R.drawable.ic_hue_motion_unknown : R.drawable.ic_hue_motion;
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
	public MySensorPresence(String name, String sensorId, String type,
                            String modelId, String manufacturer,
                            String id, String softwareVersion, boolean present, String updated,
						int battery,
						boolean on, int daySensitivity, int nightSensitivity, boolean reachable)
	{
		super(name, sensorId, type, modelId, manufacturer, softwareVersion, id, reachable);
		this.present = present;
		this.lastUpdatedText = updated;
		parseLastUpdated();
		// Replaces the base default of -1 with the reported battery level.
		this.batteryLevel = battery;
		this.enabled = on;
		this.daySensitivity = daySensitivity;
		this.nightSensitivity = nightSensitivity;
	}  /* c'tor */
}
