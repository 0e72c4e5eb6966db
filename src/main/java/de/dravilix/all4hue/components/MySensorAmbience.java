/*
 * Holds one light-level sensor reading and presents it: the raw lightLevel is converted to Lux for
 * both value and detail text, or replaced by the not-reachable string when reachable is false. The
 * constructor fills the base fields through MySensor, stores and parses the timestamp text, then
 * copies battery, enabled flag, dark and daylight flags and the two thresholds.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

import java.util.Locale;

/** Light level sensor
 * 
 */
public class MySensorAmbience extends MySensor {
	public boolean dark = false;
	public boolean daylight = false;
	public int lightLevel = 0;
	public int thresholdDark = 0;
	public int thresholdDim = 0;

    /** Get light level in Lux
     * @param context The context
     * @return Lux or not-reachable message
     */
    @Override
    public String getValueText(Context context) {
        if(reachable) {
            // Converts the logarithmic raw value as 10^((lightLevel-1)/10000): for example 10001
            // gives 10^1 = 10 Lux and 1 gives 10^0 = 1 Lux, printed with no decimals under
            // Locale.ROOT.
            final double lux = (double)Math.pow(10, (double)(lightLevel - 1) / 10000.0);
            return String.format(Locale.ROOT, "%.0f Lux", lux);
        } else
            return context.getString(R.string.sensor_notReachable);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sensor_ambience_name);
    }

    /** Get light level in Lux
     * @param context The context
     * @return Lux or not-reachable message
     */
    @Override
    public String getDetailText(Context context) {
        if(reachable) {
            final double lux = (double) Math.pow(10, (double) (lightLevel - 1) / 10000.0);
            return String.format(Locale.ROOT, "%.0f Lux", lux);
        } else
            return context.getString(R.string.sensor_notReachable);
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.ic_baseline_wb_sunny_24;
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
	public MySensorAmbience(String name, String sensorId, String type, String modelId, String manufacturer, String id, String softwareVersion, String updated, 
						int battery, boolean on,
						boolean dark,
						boolean daylight,
						int lightLevel,
						int thresholdDark,
						int thresholdDim,
                        boolean reachable)
	{
		// The id argument fills the base uniqueId, from which the base constructor derives
		// shortUniqueId as its first 23 characters, or empty if shorter.
		super(name, sensorId, type, modelId, manufacturer, softwareVersion, id, reachable);
		this.lastUpdatedText = updated;
		// Must follow the assignment above because parsing reads lastUpdatedText; text that fails
		// to parse leaves lastUpdated null.
		parseLastUpdated();
		this.batteryLevel = battery;
		this.enabled = on;
		this.dark = dark;
		this.daylight = daylight;
		this.lightLevel = lightLevel;
		this.thresholdDark = thresholdDark;
		this.thresholdDim = thresholdDim;
	}  /* c'tor */
}
