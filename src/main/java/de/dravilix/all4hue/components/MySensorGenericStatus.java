/*
 * Wraps a generic status sensor whose integer status is shown through a localized format string,
 * or as plain decimal text in the detail view. The constructor also sets memoryState when the id
 * argument equals PFHS-MEMORY-STATE, compared ignoring case.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

/** Generic status sensor for clip applications
 * 
 */
public class MySensorGenericStatus extends MySensor {
	public int status = 0;

    public boolean memoryState = false;     // Set for the PFHS-MEMORY-STATE sensor

    @Override
    public String getValueText(Context context) {
        // The resource string is used as the format pattern with status as its only argument, so
        // it needs one integer placeholder.
        return String.format(context.getString(R.string.sensor_generic_status_value), status);
    }
    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sensor_generic_status_name);
    }
    @Override
    public String getDetailText(Context context) {
        return Integer.toString(status);
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.ic_clip_status_icon;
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
	public MySensorGenericStatus(String name, String sensorId, String type, String modelId, String manufacturer, 
                             String id, String softwareVersion,
                             int status, String updated,
						boolean reachable)
	{
		super(name, sensorId, type, modelId, manufacturer, softwareVersion, id, reachable);

        // Mark the memory state sensor
        if(id.equalsIgnoreCase("PFHS-MEMORY-STATE"))
            memoryState = true;

		this.status = status;
		this.lastUpdatedText = updated;
		// Runs after lastUpdatedText is set because parsing reads it; a failed parse leaves
		// lastUpdated null.
		parseLastUpdated();
	}  /* c'tor */

}
