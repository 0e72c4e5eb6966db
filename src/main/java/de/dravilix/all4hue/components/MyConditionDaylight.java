/*
 * Builds a rule condition on a sensor's daylight state, with the condition's id taken from a
 * string resource rather than from a caller. type picks the form: 0 compares daylight with
 * enabled, 1 fires when stateNames[mode] changes, and 2 requires that attribute to stay unchanged
 * for secondary seconds. describeValue emits the matching JSON fragment under
 * /sensors/<uniqueId>/state and getDescription the localized text. clone relies on the superclass
 * copy because this class adds no instance fields.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionDaylight extends MyCondition implements Cloneable, Serializable {

    /**
     * mode indexes this array for types 1 and 2, so it must be 0 (lastupdated) or 1 (daylight).
     */
    public static final String[] stateNames = { "lastupdated", "daylight" };

    public MyConditionDaylight(Context context, String uniqueId) {
        // Every constructor reads id from a string resource, so the Context must be usable here.
        // The other condition classes in this package take id as an argument instead.
        this.id = context.getString(2132019409);
        this.uniqueId = uniqueId;
        this.type = 1;
    }

    public MyConditionDaylight(Context context, String uniqueId, boolean val) {
        this.id = context.getString(2132019409);
        this.uniqueId = uniqueId;
        // This sets the target value but not type, so the daylight comparison applies only when
        // the inherited type is 0.
        this.enabled = val;
    }

    public MyConditionDaylight(Context context, String uniqueId, String  duration) {
        this.id = context.getString(2132019409);
        this.uniqueId = uniqueId;
        this.type = 2;
        this.secondary = parseDurationSeconds(duration);
    }

    @Override
    public int getTypeCode() { return 2131231334; }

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
                // enabled true with uniqueId "3" gives { "address": "/sensors/3/state/daylight",
                // "operator": "eq", "value": "true" }. A type outside 0 to 2 leaves the empty
                // string.
                if (enabled) {
                    s = String.format("{ \"address\": \"/sensors/%1$s/state/daylight\", \"operator\": \"eq\", \"value\": \"true\" }", uniqueId);
                } else {
                    s = String.format("{ \"address\": \"/sensors/%1$s/state/daylight\", \"operator\": \"eq\", \"value\": \"false\" }", uniqueId);
                }
        }
        return s;
    }

    @Override
    public String[] getOptions() {
        return stateNames;
    }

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
                // Unlike describeValue, which returns an empty string for an unknown type, the
                // text falls back to this comparison wording for any type other than 1 or 2.
                if (enabled) {
                    result = context.getString(2132019416);
                } else {
                    result = context.getString(2132019415);
                }
        }

        return result;

    }


    @Override
    public MyConditionDaylight clone() {

        // No instance fields are added here, so the superclass copy is returned as is.
        MyConditionDaylight n = (MyConditionDaylight) super.clone();
        return n;
    }

}
