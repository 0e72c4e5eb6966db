/*
 * Memory sensor holding one integer reading, shown with a fixed localized name, memory icon and a
 * description built from that reading.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

public class MySensorMemory extends MySensor {
	public int actualValue = 0;

	public MySensorMemory(String id, String name, String description, String group, String unit, String type, String extra, int actualValue, String state) {
		super(id, name, description, group, unit, extra, type);
		this.actualValue = actualValue;
		this.state = state;
		// Called only after actualValue and state are set.
		refresh();
	}

	@Override
	public int getIconResource() {
		return R.drawable.sensor_memory;
	}

	@Override
	public String getName(final Context context) {
		return context.getString(R.string.sensor_memory);
	}

	@Override
	public String getDescription(final Context context) {
		final String stringTmp = context.getString(R.string.sensor_memory_acutal);
		// actualValue is the sole format argument, e.g. 42 fills the template's placeholder.
		return String.format(stringTmp, actualValue);
	}
}
