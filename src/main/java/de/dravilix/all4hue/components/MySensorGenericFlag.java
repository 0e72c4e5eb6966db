package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

/** Generic flag sensor for clip applications
 * 
 */
public class MySensorGenericFlag extends MySensor {
	public boolean flag = false;		// Flag value (on or off)
    public boolean memoryState = false;     // Set for the PFHS-MEMORY-STATE sensor

    /** Get flag value as text
     * @param context The context
     * @return Text for the flag state
     */
    @Override
    public String getValueText(Context context) {
        return context.getString(flag ? R.string.sensor_general_flag_enabled : R.string.sensor_general_flag_disabled);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sensor_generic_flag_name);
    }

    @Override
    public String getDetailText(Context context) {
        // Uses the second pair of flag strings, separate from those in getValueText.
        return context.getString(flag ? R.string.sensor_general_flag_enabled2 : R.string.sensor_general_flag_disabled2);
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.ic_baseline_check_circle_outline_24;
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
	public MySensorGenericFlag(String name, String sensorId, String type, String modelId, String manufacturer, String id, String softwareVersion,
                               boolean flag, String updated,
						boolean reachable)
	{
		// The id argument becomes the base class's unique id. The memory-state check below
		// compares the raw id case-insensitively, so a null id throws.
		super(name, sensorId, type, modelId, manufacturer, softwareVersion, id, reachable);

        // Mark the memory state sensor
        if(id.equalsIgnoreCase("PFHS-MEMORY-STATE"))
            memoryState = true;

		this.flag = flag;
		this.lastUpdatedText = updated;
		parseLastUpdated();
	}  /* c'tor */
}
