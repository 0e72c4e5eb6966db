/*
 * Models a rule condition on a sensor's config key, where configKeys holds only "on", in one of
 * three forms chosen by type: 0 compares the enabled flag, 1 fires on any change of the key, and 2
 * needs the key unchanged for secondary seconds. describeValue turns the chosen form into a JSON
 * condition string using the eq, dx or ddx operator, addressed by uniqueId. getDescription
 * produces the matching localized text. Each constructor sets only the fields its form reads.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionSensorSwitch extends MyCondition implements Serializable, Cloneable {

    // Feature-Toggle
    public static final String[] configKeys = {"on"};

    public MyConditionSensorSwitch(Context context, String id, String uniqueId) {
        // changed since
        this.id = id;
        this.uniqueId = uniqueId;

        type = 1;
    }

    /**
     * Sets enabled but leaves type at the value inherited from MyCondition, so this yields the eq
     * form only while that inherited value is 0.
     */
    public MyConditionSensorSwitch(Context context, String id, String uniqueId, boolean on) {
        // config on
        this.id = id;
        this.uniqueId = uniqueId;
        enabled = on;
    }

    public MyConditionSensorSwitch(Context context, String id, String uniqueId, String duration ) {
        // no change for duration
        this.id = id;
        this.uniqueId = uniqueId;

        type = 2;
        // The duration string is converted to seconds here and is turned back into text by
        // formatDuration when the condition is described.
        this.secondary = parseDurationSeconds( duration );
    }

    @Override
    public int getTypeCode() {
        return R.drawable.ic_sensor_switch2;
    }

    @Override
    public MyConditionSensorSwitch clone()
    {
        MyConditionSensorSwitch clonedObj = (MyConditionSensorSwitch) super.clone();
        return clonedObj;
    }


    @Override
    public String[] getOptions() {
        return configKeys;
    }


    @Override
    public String describeValue(String type) {
        // Stays empty when this.type is outside 0 to 2.
        String condition = "";

        switch( this.type ) {
            case 0:
                // Feature enabled (true/false)
                String val = ( this.enabled ) ? "true": "false";
                // Example: uniqueId "5" with enabled true gives { "address":
                // "/sensors/5/config/on", "operator": "eq", "value": "true" }.
                condition = String.format(Locale.ROOT,"{ \"address\": \"/sensors/%1$s/config/on\", \"operator\": \"eq\", \"value\": \"%2$s\" }", this.uniqueId, val);
                break;

            case 1:
                // No change since
                String mode = getOptions()[this.mode];
                condition = String.format("{ \"address\": \"/sensors/%1$s/config/%2$s\", \"operator\": \"dx\" }", this.uniqueId, mode);
                break;

            case 2:
                // No change for specified time
                mode = getOptions()[this.mode];
                val = MyCondition.formatDuration( this.secondary, false);

                condition = String.format("{ \"address\": \"/sensors/%1$s/config/%2$s\", \"operator\": \"ddx\", \"value\": \"%3$s\" }", this.uniqueId, mode, val);
                break;
        }

        return condition;
    }

    @Override
    public String getDescription(Context context) {
        String description = "";

        // Any type other than 1 or 2 falls through to the enabled text, whereas describeValue
        // returns an empty string for such a type.
        switch( this.type ) {
            case 0:
            default:
                if( this.enabled ) {
                    description =  context.getString(R.string.condition_sensor_active);
                }
                else {
                    description =  context.getString(R.string.condition_sensor_deactivated);
                }
                break;

            case 1:
                // Mode 0 gets a generic change text, and other modes name the compared key.
                if( this.mode == 0 ) {
                    description =  context.getString(R.string.condition_sensor_change);
                }
                else {
                    // Comparing with ...
                    String mode = getOptions()[this.mode];
                    description =  String.format(Locale.ROOT, context.getString(R.string.condition_sensor_no_change_since), mode);
                }
                break;

            case 2:
                if( this.mode == 0 ) {
                    description =  String.format(Locale.ROOT, context.getString(R.string.condition_sensor_no_change_for), formatDuration( this.secondary, true  ) );
                }
                else {
                    // Comparing with ...
                    String mode = getOptions()[this.mode];
                    description =  String.format(Locale.ROOT, context.getString(R.string.condition_sensor_no_change_for2), formatDuration( this.secondary, true  ), mode);
                }
                break;
        }

        return description;
    }


}
