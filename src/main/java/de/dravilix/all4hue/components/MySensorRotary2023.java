package de.dravilix.all4hue.components;

import android.content.Context;

import app.hue.ui.HueRule;

import de.dravilix.all4hue.R;

import java.util.ArrayList;

/** Rotary sensor
 *
 */
public class MySensorRotary2023 extends MySensor {
	private boolean checked = false;
	private boolean philipsHue = false;

	public int controlId = 0;		// switch identity

	@Override
	public String getValueText(Context context) {
		return describeControl(context, controlId);
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.sensor_button_name);
	}

	@Override
	public String getDetailText(Context context) {
		// Returns null, so callers must handle a missing detail text.
		return null;
	}

	@Override
	public int getIconDrawable() {
		return 2131231342;
	}

	/** @return the sort value
	 */
	@Override
	public int getSortOrder() {
		return 0;
	}

	/** Supported only for sensors made by Philips or Signify
	 * @return true to indicate support
	 */
	@Override
	public boolean isSupported() {
		// Manufacturer is checked only once; "philipsfoh" does not count as Philips
		if(!checked) {
			// Set before the test so the result is computed once. Later changes to manufacturer
			// are not seen, and both flags are serialized with the object.
			checked = true;
			if (manufacturer != null && manufacturer.length() > 0) {
				// Substring tests on the lower-cased name. A null or empty manufacturer leaves the
				// result false.
				if ((manufacturer.toLowerCase().contains("philips") || manufacturer.toLowerCase().contains("signify")) &&
						!manufacturer.toLowerCase().contains("philipsfoh")) {
						philipsHue = true;
					}
			}
		}
        return philipsHue;
	}

	/** Does any rule have a rotary condition for this sensor?
	 *
	 */
	public boolean hasRotaryCondition(ArrayList rules) {
		// See all rules
		for(Object r : rules) {
			// See all conditions
			ArrayList<MyCondition> conditions = ((HueRule) r).conditions;
			// The rules parameter, not the rules field, is scanned. Every element must be a Rule,
			// and a null list throws.
			for (MyCondition condition: conditions) {
				if(condition instanceof MyConditionRotary2023 && condition.uniqueId.equalsIgnoreCase(this.sensorId))
					return true;
			}
		}
		return false;
	}  /* hasRotaryCondition() */

	/** Constructor
	 */
	public MySensorRotary2023(String name, String sensorId, String type, String modelId, String manufacturer, String id, String softwareVersion,
						int controlId, String updated, ArrayList rules,
						boolean reachable)
	{
		super(name, sensorId, type, modelId, manufacturer, softwareVersion, id, reachable);
		// Kept as the same list object. describeControl reads it as lists of ButtonEvent.
		this.rules = rules;
		this.controlId = controlId;
		this.lastUpdatedText = updated;
		parseLastUpdated();
	}  /* c'tor */
}
