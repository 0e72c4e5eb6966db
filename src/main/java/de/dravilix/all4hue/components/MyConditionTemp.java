/*
 * Models a rule condition on a temperature sensor in three forms chosen by type: 0 compares
 * state/temperature with threshold using the operator picked by comparison, 1 fires when the key
 * picked by mode changes, and 2 needs that key unchanged for secondary seconds. describeValue
 * builds the JSON condition string. getDescription builds the localized text and converts
 * threshold for display through AppUtils.toDisplayTemp. clone copies threshold and comparison
 * itself, on top of MyCondition.clone.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import app.hue.ui.AppUtils;
import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionTemp extends MyCondition implements Serializable, Cloneable {

    /**
     * Comparison code: 0 is greater-than, 1 is equals and 2 is less-than, so the default of 1
     * means equals.
     */
    public int comparison = 1;
    /**
     * describeValue sends this value unconverted; only getDescription converts it for display.
     */
    public int threshold = 0;

    /**
     * Indexed by mode: 0 addresses lastupdated and 1 addresses temperature.
     */
    public static final String[] keys = {"lastupdated", "temperature" };

    /**
     * Sets threshold and comparison but leaves type as inherited, so the comparison form needs
     * that inherited value to be 0.
     */
    public MyConditionTemp( Context context, String id, String uniqueId, int threshold, int comparison) {
        // temperature threshold
        this.id = id;
        this.uniqueId = uniqueId;
        this.threshold = threshold;
        this.comparison = comparison;
    }

    public MyConditionTemp( Context context, String id, String uniqueId ) {
        // lastupdated / changed
        this.id = id;
        this.uniqueId = uniqueId;

        type = 1;
    }

    public MyConditionTemp( Context context, String id, String uniqueId, String duration ) {
        // no change for duration
        this.id = id;
        this.uniqueId = uniqueId;

        this.type = 2;
        this.secondary = parseDurationSeconds( duration );
    }


    @Override
    public int getTypeCode() {
        return R.drawable.ic_sensor_temp2;
    }

    @Override
    public MyConditionTemp clone()
    {
        // super.clone runs first, and threshold and comparison are then assigned explicitly from
        // this instance.
        MyConditionTemp clonedObj = (MyConditionTemp) super.clone();
        clonedObj.threshold = threshold;
        clonedObj.comparison = comparison;

        return clonedObj;
    }

    @Override
    public String[] getOptions() {
        return keys;
    }


    @Override
    public String describeValue (String type ) {
        String condition = "";

        switch( this.type ) {
            case 0:
                    // Any comparison other than 0 or 1 maps to lt here, while getDescription gives
                    // an empty text for values outside 0 to 2.
                    String mode = (this.comparison == 1) ? "eq" :
                            (this.comparison == 0) ? "gt" : "lt";

                    // Example: uniqueId "7", comparison 0 and threshold 20 give { "address":
                    // "/sensors/7/state/temperature", "operator": "gt", "value": "20" }.
                    condition = String.format(Locale.ROOT,"{ \"address\": \"/sensors/%1$s/state/temperature\", \"operator\": \"%2$s\", \"value\": \"%3$d\" }", this.uniqueId, mode, this.threshold );
                break;

            case 1:
                // No change since
                mode = getOptions()[this.mode];
                condition = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"dx\" }", this.uniqueId, mode);
                break;

            case 2:
                // No change for specified time
                mode = getOptions()[this.mode];
                String val = MyCondition.formatDuration( this.secondary, false);

                condition = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"ddx\", \"value\": \"%3$s\" }", this.uniqueId, mode, val);
                break;
        }

        return condition;
    }


    @Override
    public String getDescription(Context context) {
        String description = "";

        switch( this.type ) {
            case 0:
            // For type 0 and any unlisted type, toDisplayTemp converts threshold and the cast to
            // int drops any fraction before the value goes into the text.
            default:
                // Specific state remembered
                int i = (int)AppUtils.toDisplayTemp(context, this.threshold);

                description = "";
                switch(this.comparison) {
                    case 0: // greater-than
                        description = String.format( context.getString(R.string.condition_sensor_temp_greater), i );;
                        break;

                    case 1: // equals
                        description = String.format( context.getString(R.string.condition_sensor_temp_equals), i );;
                        break;

                    case 2: // less-than
                        description = String.format( context.getString(R.string.condition_sensor_temp_lesser), i );;
                        break;

                }
                break;

            case 1:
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
