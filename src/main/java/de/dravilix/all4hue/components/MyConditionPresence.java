/*
 * Builds a rule condition on a sensor's presence state. Type 0 compares presence with enabled,
 * type 1 fires when stateNames[mode] changes, and type 2 requires that attribute to stay unchanged
 * for secondary seconds. describeValue and getDescription switch on type in parallel to produce
 * the JSON condition fragment and the localized text. clone returns the superclass copy unchanged.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionPresence extends MyCondition implements Cloneable, Serializable {

    /**
     * Index 0 is lastupdated and 1 is presence, so mode must stay within these two for the change
     * and duration forms.
     */
    public static final String[] stateNames = { "lastupdated", "presence" };

    public MyConditionPresence(Context context, String id, String uniqueId) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 1;
    }

    public MyConditionPresence(Context context, String id, String uniqueId, boolean val) {
        this.id = id;
        this.uniqueId = uniqueId;
        // type is not assigned, so this form gives a presence comparison only when the inherited
        // type is 0.
        this.enabled = val;
    }

    public MyConditionPresence(Context context, String id, String uniqueId, String  duration) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 2;
        this.secondary = parseDurationSeconds(duration);
    }

    /**
     * Takes the duration already in seconds. Overloads are chosen by argument type: an int picks
     * this one, a String the parsing constructor above, and a boolean the comparison form.
     */
    public MyConditionPresence(Context context, String id, String uniqueId, int seconds) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 2;
        this.secondary = seconds;
    }

    @Override
    public int getTypeCode() { return 2131230994; }

    @Override
    public String describeValue(String id) {

        String s = "";
        String o = "";

        switch (type) {
            case 1: { // attribute changed
                o = getOptions()[mode];
                // With mode 0 and uniqueId "8" this gives { "address":
                // "/sensors/8/state/lastupdated", "operator": "dx" }.
                s = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"dx\" }", uniqueId, o);
                break;
            }
            case 2: // attribute unchanged for a duration
                o = getOptions()[mode];
                s = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"ddx\", \"value\": \"%3$s\" }",
                        uniqueId, o, MyCondition.formatDuration(secondary, false) );
                break;
            case 0: // value comparison
                // The boolean becomes the quoted text "true" or "false" in the JSON value.
                if (enabled) {
                    s = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/presence\", \"operator\": \"eq\", \"value\": \"%2$s\" }", uniqueId, "true");
                } else {
                    s = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/presence\", \"operator\": \"eq\", \"value\": \"%2$s\" }", uniqueId, "false");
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
                // Any type other than 1 or 2 falls back to the comparison text chosen by enabled,
                // whereas describeValue returns an empty string for such a type.
                if (enabled) {
                    result = context.getString(2132019541);
                } else {
                    result = context.getString(2132019540);
                }
        }

        return result;
    }


    @Override
    public MyConditionPresence clone() {

        // All state is inherited, so the superclass copy is returned without further assignments.
        MyConditionPresence n = (MyConditionPresence) super.clone();
        return n;
    }

}
