/*
 * Builds a rule condition on a sensor's numeric status. Type 0 compares status with value, using
 * an operator chosen by the sign of tertiary. Type 1 fires when stateNames[mode] changes, and type
 * 2 requires that attribute unchanged for secondary seconds. describeValue renders the JSON
 * fragment and getDescription the matching sentence, both with the same three-way sign split.
 * value and tertiary are inherited, so clone adds nothing.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionMemory extends MyCondition implements Cloneable, Serializable {

    /**
     * In the change and duration forms, mode 0 selects lastupdated and mode 1 selects status.
     */
    public static final String[] stateNames = { "lastupdated", "status" };

    public MyConditionMemory(Context context, String id, String uniqueId) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 1;
    }

    public MyConditionMemory(Context context, String id, String uniqueId, int val, int op) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.value = val;
        // This sets the compared number and the operator sign but not type, so the comparison
        // applies only when the inherited type is 0.
        this.tertiary = op;
    }

    public MyConditionMemory(Context context, String id, String uniqueId, String  duration) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 2;
        this.secondary = parseDurationSeconds(duration);
    }

    @Override
    public int getTypeCode() { return 2131231341; }

    @Override
    public String describeValue(String id) {

        String s = "";
        String o = "";

        switch (type) {
            case 1: { // attribute changed
                o = getOptions()[mode];
                s = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"dx\" }", uniqueId, o);
                break;
            }
            case 2: // attribute unchanged for a duration
                o = getOptions()[mode];
                s = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"ddx\", \"value\": \"%3$s\" }",
                        uniqueId, o, MyCondition.formatDuration(secondary, false) );
                break;
            case 0: // value comparison
                // sign of tertiary selects the comparison operator
                String dir = tertiary == 0 ? "eq" : tertiary > 0 ? "gt" : "lt";
                // value 3 with tertiary -1 and uniqueId "6" gives operator "lt" and value "3". Any
                // positive tertiary, not only 1, gives "gt". The number is written with %d inside
                // quotes, so it is sent as text.
                s = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/status\", \"operator\": \"%2$s\", \"value\": \"%3$d\" }", uniqueId, dir, value);
        }

        return s;
    }

    @Override
    public String[] getOptions() { return stateNames; }

    @Override
    public String getDescription(Context context) {

        String result = "";

        switch (type) {
            case 1:
                if (mode == 0) {
                    result = context.getString(2132019558);
                } else {
                    String resource = getOptions()[mode];
                    result = String.format(Locale.ROOT, context.getString(2132019559), resource);
                }
                break;
            case 2:
                if (mode == 0) {
                    result = String.format(Locale.ROOT, context.getString(2132019561), MyCondition.formatDuration(secondary, true));
                } else {
                    String resource = getOptions()[mode];
                    result = String.format(Locale.ROOT, context.getString(2132019560), MyCondition.formatDuration(secondary, true), resource);
                }
                break;
            case 0:
            default: // set is default
                // The same sign split picks one of three resources, and value is substituted into
                // it. Here the default locale applies, unlike the Locale.ROOT used in
                // describeValue.
                if ( tertiary == 0) {
                    result = String.format(context.getString(2132019529), value);
                } else if (tertiary > 0) {
                    result = String.format(context.getString(2132019530), value);
                } else {
                    result = String.format(context.getString(2132019531), value);
                }
        }

        return result;
    }

    @Override
    public MyConditionMemory clone() {

        MyConditionMemory n = (MyConditionMemory) super.clone();
        return n;
    }

}
