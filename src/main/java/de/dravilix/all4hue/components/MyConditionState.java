/*
 * Models a rule condition that compares a sensor's state/status with a stored packed value, using
 * uniqueId in the address and sending the value in decimal. getDescription unpacks that value: the
 * low byte selects a shutter state text, and the next byte picks dimmable when non-zero or
 * switchable otherwise.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionState extends MyCondition implements Serializable, Cloneable {

    public MyConditionState( Context context, String uniqueId, int state ) {
        // The id comes from a string resource, not from a caller argument, so every instance
        // carries the same localized label.
        this.id =  context.getString(R.string.condition_state);
        this.uniqueId = uniqueId;
        this.value = state;
    }

    @Override
    public int getTypeCode() {
        return R.drawable.ic_sensor_state2;
    }

    @Override
    public MyConditionState clone() {
        MyConditionState clonedObj = (MyConditionState) super.clone();
        return clonedObj;
    }

    @Override
    public String[] getOptions() {
        return null;
    }

    @Override
    public String describeValue(String type)
    {
        String condition  =  String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/status\", \"operator\": \"eq\", \"value\": \"%2$d\" }", this.uniqueId, this.value );
        return condition;
    }

    @Override
    public String getDescription(Context context) {
        // Example: value 0x0111, sent as 273 by describeValue, gives mode 0x11 and brightness 1,
        // so the text combines dimmable with the open state.
        int mode = this.value & 0x00FF;
        int brightness = (this.value >> 8) & 0x00FF;

        String description = "";

        String strBrightness = (brightness > 0) ? context.getString(R.string.condition_shuttertype_dimmable) : context.getString(R.string.condition_shuttertype_switchable);
        String strMode = "";

        switch( mode ) {
            case 0x0010:
                strMode = context.getString(R.string.condition_shutterstate_closed);
                break;
            case 0x0011:
                strMode = context.getString(R.string.condition_shutterstate_open);
                break;
            case 0x0012:
                strMode = context.getString(R.string.condition_shutterstate_opening);
                break;
            case 0x0022:
                strMode = context.getString(R.string.condition_shutterstate_problem);
                break;
            // Any other low byte leaves strMode empty, so the description falls back to the
            // dimmable or switchable text alone.
            default:
                break;
        }

        if( !strMode.isEmpty() )
            description = String.format(context.getString(R.string.condition_shutterstate), strBrightness, strMode );
        else
            description = strBrightness;

        return description;
    }

}
