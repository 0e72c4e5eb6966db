/*
 * Model of a dimmer sensor. It stores the last button state, rules, raw name, tap mode and on
 * state on top of the fields set by MySensor. Its type name, icon and button label come from
 * resources, and the label is resolved through MyConditionDimmer's code table.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

/**
 * Repraesentiert einen bekannten Sensor
 */
public class MySensorDimmer extends MySensor {

    public int buttonState = 0;

    // Konstruktor
    public MySensorDimmer(String name, String id, String uniqueId, String manufacturer, String swVersion, String hwVersion,
                          String modelId, int buttonState, String nameRaw, int tapMode, boolean state, SensorRule[] rules) {
        super(name, id, uniqueId, manufacturer, swVersion, modelId, hwVersion);
        this.rules = rules;
        this.buttonState = buttonState;
        this.nameRaw = nameRaw;
        // rules, buttonState and nameRaw are set before initialize runs. tapMode and state are set
        // only afterwards, so initialize does not see the new values.
        initialize();
        this.tapMode = tapMode;
        this.state = state;
    }

    @Override
    public int getIconResId() { return R.drawable.sensor2019_dimmer; }

    @Override
    public String getTypeName(Context context) { return context.getString(R.string.sensor_dimmer); }

    /**
     * A label appears only when buttonState is one of MyConditionDimmer.STATE_CODES. Otherwise the
     * label is "".
     */
    @Override
    public String getButtonLabel(Context context) { return MyConditionDimmer.getButtonName(context, buttonState); }

}
