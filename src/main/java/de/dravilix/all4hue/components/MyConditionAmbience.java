/*
 * Builds a rule condition for an ambient light sensor in one of three forms chosen by type. Type 0
 * compares the dark or daylight state with a fixed value picked by mode2. Type 1 fires when the
 * attribute at stateNames[mode] changes, and type 2 fires when that attribute stays unchanged for
 * secondary seconds. describeValue turns the condition into a JSON fragment that points at a
 * sensor state address. getDescription turns it into a localized sentence from string resources,
 * and clone carries the extra mode2 field.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionAmbience extends MyCondition implements Cloneable, Serializable {

    /**
     * Attribute names that mode indexes when type is 1 or 2, so mode must stay within 0 to 2.
     * getDescription treats index 0 as its own case, while describeValue simply puts the chosen
     * name into the address.
     */
    public static final String[] stateNames = { "lastupdated", "dark", "daylight" };
    /**
     * Read only when type is 0. A value outside 0 to 3 makes both describeValue and getDescription
     * return an empty string, because neither inner switch has a default branch.
     */
    public int mode2;
    // 0 -> not dark, 1 -> dark, 2 -> no daylight, 3 -> daylight

    public MyConditionAmbience(Context context, String id, String uniqueId) {
        this.id = id;
        this.uniqueId = uniqueId;
        // Type 1 makes a change condition. mode is not set here, so the watched attribute is
        // whatever stateNames[mode] the inherited mode selects.
        this.type = 1;
        this.mode2 = 0;
    }

    public MyConditionAmbience(Context context, String id, String uniqueId, int val) {
        this.id = id;
        this.uniqueId = uniqueId;
        // Only id, uniqueId and mode2 are set and type is not assigned, so this form yields a
        // value comparison only when the inherited type is 0.
        this.mode2 = val;
    }

    public MyConditionAmbience(Context context, String id, String uniqueId, String  duration) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 2;
        this.mode2 = 0;
        // The inherited parseDurationSeconds turns the duration text into seconds. The next
        // constructor takes the seconds value directly instead of parsing a string.
        this.secondary = parseDurationSeconds(duration);
    }

    public MyConditionAmbience(Context context, String id, String uniqueId, String duration, int seconds) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 2;
        this.mode2 = 0;
        this.secondary = seconds;
    }

    @Override
    public int getTypeCode() { return 2131230993; }

    @Override
    public String describeValue(String id) {

        String s = "";
        String o = "";

        switch (type) {
            case 1: { // attribute changed
                // With uniqueId "5" and mode 1 this gives { "address": "/sensors/5/state/dark",
                // "operator": "dx" }. A mode outside the array bounds throws
                // ArrayIndexOutOfBoundsException.
                o = getOptions()[mode];
                s = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"dx\" }", uniqueId, o);
                break;
            }
            case 2: // attribute unchanged for a duration
                o = getOptions()[mode];
                // Here secondary is rendered by formatDuration with false, whereas getDescription
                // passes true for its text.
                s = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"ddx\", \"value\": \"%3$s\" }",
                                  uniqueId, o, MyCondition.formatDuration(secondary, false) );
                break;
            case 0: // value comparison
                // For example, mode2 3 with uniqueId "5" gives { "address":
                // "/sensors/5/state/daylight", "operator": "eq", "value": "true" }.
                switch (mode2) {
                    case 0: {
                        s = String.format("{ \"address\": \"/sensors/%1$s/state/dark\", \"operator\": \"eq\", \"value\": \"false\" }", uniqueId);
                        break;
                    }
                    case 1: {
                        s = String.format("{ \"address\": \"/sensors/%1$s/state/dark\", \"operator\": \"eq\", \"value\": \"true\" }", uniqueId);
                        break;
                    }
                    case 2: {
                        s = String.format("{ \"address\": \"/sensors/%1$s/state/daylight\", \"operator\": \"eq\", \"value\": \"false\" }", uniqueId);
                        break;
                    }
                    case 3: {
                        s = String.format("{ \"address\": \"/sensors/%1$s/state/daylight\", \"operator\": \"eq\", \"value\": \"true\" }", uniqueId);
                        break;
                    }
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
                // mode 0 gets a fixed resource with no attribute name. Any other mode has
                // stateNames[mode] inserted into a format resource, and Locale.ROOT fixes how that
                // format is applied.
                if (mode == 0) {
                    result = context.getString(2132019558);
                } else {
                    String resource = getOptions()[mode];
                    result = String.format(Locale.ROOT, context.getString(2132019559), resource);
                }
                break;
            case 2:
                if (mode == 0) {
                    // The duration forms follow the same mode 0 split. The duration text is the
                    // first format argument, and when mode is not 0 the attribute name is the
                    // second.
                    result = String.format(Locale.ROOT, context.getString(2132019561), MyCondition.formatDuration(secondary, true));
                } else {
                    String resource = getOptions()[mode];
                    result = String.format(Locale.ROOT, context.getString(2132019560), MyCondition.formatDuration(secondary, true), resource);
                }
                break;
            case 0:
                // Each of the four mode2 values selects its own resource. Any type other than 0, 1
                // or 2 leaves the result empty.
                switch (mode2) {
                    case 0:
                        result = context.getString(2132019399);
                        break;
                    case 1:
                        result = context.getString(2132019400);
                        break;
                    case 2:
                        result = context.getString(2132019401);
                        break;
                    case 3:
                        result = context.getString(2132019402);
                        break;
                }
        }

        return result;
    }

    @Override
    public MyConditionAmbience clone() {

        // The superclass copy is cast back to this type and mode2 is assigned onto it, so the copy
        // renders the same comparison.
        MyConditionAmbience n = (MyConditionAmbience) super.clone();
        n.mode2 = this.mode2;
        return n;
    }

}
