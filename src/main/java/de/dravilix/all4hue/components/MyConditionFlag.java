/*
 * Builds a rule condition on a sensor's flag state. Type 0 compares flag with enabled, type 1
 * fires when stateNames[mode] changes, and type 2 requires that attribute to stay unchanged for
 * secondary seconds. describeValue and getDescription switch on type in parallel: the first
 * produces the JSON condition fragment, the second the localized sentence.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionFlag extends MyCondition implements Cloneable, Serializable {

    /**
     * In the change and duration forms mode indexes this array: 0 selects lastupdated, 1 selects
     * flag.
     */
    public static final String[] stateNames = { "lastupdated", "flag" };

    public MyConditionFlag(Context context, String id, String uniqueId) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 1;
    }

    public MyConditionFlag(Context context, String id, String uniqueId, boolean val) {
        this.id = id;
        this.uniqueId = uniqueId;
        // type is not set here, so enabled is compared only when the inherited type is 0.
        this.enabled = val;
    }

    public MyConditionFlag(Context context, String id, String uniqueId, String  duration) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 2;
        // parseDurationSeconds converts the text into the seconds kept in secondary, which
        // formatDuration later writes back out as text.
        this.secondary = parseDurationSeconds(duration);
    }

    @Override
    public int getTypeCode() { return 2131231336; }

    @Override
    public String describeValue(String id) {

        String s = "";
        String o = "";

        switch (type) {
            case 1: { // attribute changed
                o = getOptions()[mode];
                // With mode 1 and uniqueId "9" this becomes { "address": "/sensors/9/state/flag",
                // "operator": "dx" }.
                s = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"dx\" }", uniqueId, o);
                break;
            }
            case 2: // attribute unchanged for a duration
                o = getOptions()[mode];
                s = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"ddx\", \"value\": \"%3$s\" }",
                        uniqueId, o, MyCondition.formatDuration(secondary, false) );
                break;
            case 0: // value comparison
                if (enabled) {
                    // The boolean is passed as the text "true" or "false", so the JSON value is a
                    // quoted string.
                    s = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/flag\", \"operator\": \"eq\", \"value\": \"%2$s\" }", uniqueId, "true");
                } else {
                    s = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/flag\", \"operator\": \"eq\", \"value\": \"%2$s\" }", uniqueId, "false");
                }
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
                // Any type other than 1 or 2 is described as the value comparison, using one of
                // two resources chosen by enabled.
                if (enabled) {
                    result = context.getString(2132019459);
                } else {
                    result = context.getString(2132019458);
                }
        }

        return result;
    }

    @Override
    public MyConditionFlag clone() {

        // There are no fields beyond the inherited ones, so the superclass copy needs no further
        // assignments.
        MyConditionFlag n = (MyConditionFlag) super.clone();
        return n;
    }

}
