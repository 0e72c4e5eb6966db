/*
 * Model of a tap sensor. It adds the last button state to MySensor and resolves the type name,
 * icon and button label from resources. The label comes through MyConditionTap's code table.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

/**
 * Repraesentiert einen bekannten Sensor
 */
public class MySensorTap extends MySensor {

    public int buttonState = 0;

    // Konstruktor
    public MySensorTap(String name, String id, String uniqueId, String manufacturer, String swVersion, String hwVersion,
                       String modelId, int buttonState, String nameRaw, SensorRule[] rules) {
        super(name, id, uniqueId, manufacturer, swVersion, modelId, hwVersion);
        this.rules = rules;
        this.buttonState = buttonState;
        this.nameRaw = nameRaw;
        // rules, buttonState and nameRaw are assigned before initialize runs, so it sees them.
        initialize();
    }

    @Override
    public int getIconResId() { return R.drawable.sensor2019_tap; }

    @Override
    public String getTypeName(Context context) { return context.getString(R.string.sensor_tap); }

    /**
     * Example: buttonState 0x11 gives the btn3 label. Any code other than 0x22, 0x10, 0x11 or 0x12
     * gives "".
     */
    @Override
    public String getButtonLabel(Context context) { return MyConditionTap.getButtonName(context, buttonState); }
}
