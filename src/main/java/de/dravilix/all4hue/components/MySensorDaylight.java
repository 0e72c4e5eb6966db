/*
 * Daylight sensor data held in public fields and turned into display text: day or night as the
 * value, and the location or a not-configured message as the detail.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

/** Daylight sensor of the bridge (sunrise/sunset offsets at a location)
 *
 */
public class MySensorDaylight extends MySensor {
	/**
	 * Chooses whether getDetailText shows the location or the unconfigured message.
	 */
	public boolean configured;
	public int sunrise;			// sunrise offset in minutes
	public int sunset;			// sunset offset in minutes
	public boolean daytime;
	/**
	 * Kept as text and joined as given in the detail, e.g. "52.5 / 13.4".
	 */
	public String latitude;
	public String longitude;

    @Override
    public String getValueText(Context context) {
        return context.getString(daytime ? R.string.sensor_daylight_day : R.string.sensor_daylight_night);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sensor_daylight_name);
    }

    @Override
    public String getDetailText(Context context) {
        return configured ? latitude + " / " + longitude : context.getString(R.string.sensor_daylight_unconfigured);
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.ic_hue_daylight;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

	/**
	 * The parameter order matches the super call, with softwareVersion before id. lastUpdatedText
	 * is assigned before parseLastUpdated runs.
	 */
	public MySensorDaylight(String name, String sensorId, String type, String modelId, String manufacturer, String softwareVersion, String id, boolean configured, int sunrise, int sunset, boolean daytime, String lastUpdatedText, String latitude, String longitude, boolean reachable) {
		super(name, sensorId, type, modelId, manufacturer, softwareVersion, id, reachable);
		this.configured = configured;
		this.sunrise = sunrise;
		this.sunset = sunset;
		this.daytime = daytime;
		this.latitude = latitude;
		this.longitude = longitude;
		this.lastUpdatedText = lastUpdatedText;
		parseLastUpdated();
	}
}
