/*
 * Builds a rule condition on a light group's any_on or all_on state, addressed under /groups
 * rather than /sensors. Type 0 compares the attribute picked by stateIndex with the boolean picked
 * by expectedValue. Type 1 fires when stateNames[mode] changes, and type 2 requires it unchanged
 * for secondary seconds. describeValue renders the JSON fragment and getDescription the localized
 * text; clone copies both extra fields onto the superclass copy.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionGroup extends MyCondition implements Cloneable, Serializable {

    /**
     * Unlike the sensor conditions there is no lastupdated entry, so in the change and duration
     * forms mode 0 means any_on and mode 1 means all_on.
     */
    public static final String[] stateNames = { "any_on", "all_on" };

    // attributes
    // (inherted: type, mode, id, uniqueId)
    public int expectedValue;  // 1: on, otherwise off
    public int stateIndex;     // 0: any_on, otherwise all_on

    public MyConditionGroup(Context context, String id, String uniqueId) {
        this.expectedValue = 0;
        this.stateIndex = 0;
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 1;
    }

    public MyConditionGroup(Context context, String id, String uniqueId, int expectedValue, int stateIndex) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.expectedValue = expectedValue;
        this.stateIndex = stateIndex;
        // This is the only constructor that sets type 0 explicitly, so the object starts as a
        // value comparison whatever the inherited default is.
        this.type = 0;
    }

    public MyConditionGroup(Context context, String id, String uniqueId, String  duration) {
        this.expectedValue = 0;
        this.stateIndex = 0;
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 2;
        this.secondary = parseDurationSeconds(duration);
    }

    @Override
    public int getTypeCode() { return 2131231059; }

    @Override
    public String describeValue(String id) {

        String s = "";
        String o = "";

        switch (type) {
            case 1: { // attribute changed
                o = getOptions()[mode];
                s = String.format("{ \"address\": \"/groups/%1$s/state/%2$s\", \"operator\": \"dx\" }", uniqueId, o);
                break;
            }
            case 2: // attribute unchanged for a duration
                o = getOptions()[mode];
                s = String.format("{ \"address\": \"/groups/%1$s/state/%2$s\", \"operator\": \"ddx\", \"value\": \"%3$s\" }",
                        uniqueId, o, MyCondition.formatDuration(secondary, false) );
                break;
            case 0: // value comparison

                // stateIndex 1 and expectedValue 1 with uniqueId "2" give { "address":
                // "/groups/2/state/all_on", "operator": "eq", "value": "true" }. expectedValue 0
                // or 2 both give "false".
                if (stateIndex == 0) {
                    if (expectedValue == 1) {
                        s = String.format("{ \"address\": \"/groups/%1$s/state/any_on\", \"operator\": \"eq\", \"value\": \"true\" }", uniqueId);
                    } else {
                        s = String.format("{ \"address\": \"/groups/%1$s/state/any_on\", \"operator\": \"eq\", \"value\": \"false\" }", uniqueId);
                    }
                } else {
                    if (expectedValue == 1) {
                        s = String.format("{ \"address\": \"/groups/%1$s/state/all_on\", \"operator\": \"eq\", \"value\": \"true\" }", uniqueId);
                    } else {
                        s = String.format("{ \"address\": \"/groups/%1$s/state/all_on\", \"operator\": \"eq\", \"value\": \"false\" }", uniqueId);
                    }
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
        int res = 0;

        switch (type) {
            case 1:
                // The change text does not use mode, so changes of any_on and all_on read the
                // same.
                result = context.getString(2132019510);
                break;
            case 2:
                // The duration text carries only the duration, again without the attribute name.
                return String.format(Locale.ROOT, context.getString(2132019511), MyCondition.formatDuration(secondary, true) );
            case 0:
            default: // set is default

                // Four resources cover the stateIndex and expectedValue pairs, using the same
                // zero-versus-nonzero and one-versus-other splits as describeValue.
                if (stateIndex == 0) {
                    if (expectedValue == 1) {
                        res = 2132019506;
                    } else {
                        res = 2132019505;
                    }
                } else {
                    if (expectedValue == 1) {
                        res = 2132019504;
                    } else {
                        res = 2132019503;
                    }
                }

                return context.getString(res);
        }

        return result;
    }


    @Override
    public MyConditionGroup clone() {

        // expectedValue and stateIndex are assigned onto the superclass copy, so the clone
        // compares the same group state.
        MyConditionGroup n = (MyConditionGroup) super.clone();
        n.expectedValue = this.expectedValue;
        n.stateIndex = this.stateIndex;
        return n;
    }

}
