/*
 * Builds a rule condition on a rotary sensor's expectedrotation state. Type 0 compares that state
 * with rotation, using an operator chosen by comparison. Type 1 fires when stateNames[mode]
 * changes, and type 2 requires that attribute unchanged for secondary seconds. describeValue
 * renders the JSON fragment. getDescription builds text from the magnitude of rotation converted
 * by AppUtils.hueToDegrees, plus a suffix that depends on the sign. clone copies rotation and
 * comparison and shares the history list.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import app.hue.ui.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class MyConditionRotary2023 extends MyCondition implements Cloneable, Serializable {

    /**
     * mode indexes this array in the change and duration forms: 0 selects lastupdated, 1 selects
     * expectedrotation.
     */
    public static final String[] stateNames = { "lastupdated", "expectedrotation" };

    /**
     * Signed raw rotation. describeValue writes it unchanged into the JSON value; getDescription
     * shows only its converted magnitude and uses the sign separately.
     */
    public int rotation;
    /**
     * Starts at 1 in the constructors that do not take it. getDescription gives 0 and 2 their own
     * wording and treats any other value like 1.
     */
    public int comparison;
    /**
     * Kept by reference as passed in, and null when built by the other two constructors.
     */
    public ArrayList history;

    public MyConditionRotary2023(Context context, String id, String uniqueId) {
        this.rotation = 0;
        this.comparison = 1;
        this.history = null;
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 1;
    }

    public MyConditionRotary2023(Context context, String id, String uniqueId, int rotation, int comparison, ArrayList history) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.rotation = rotation;
        this.comparison = comparison;
        // type is not set here, so the rotation comparison applies only when the inherited type is
        // 0.
        this.history = history;
    }

    public MyConditionRotary2023(Context context, String id, String uniqueId, String  duration) {
        this.rotation = 0;
        this.comparison = 1;
        this.history = null;
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = 2;
        this.secondary = parseDurationSeconds(duration);
    }

    @Override
    public int getTypeCode() { return 2131231342; }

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
                // 1: equal, 0: greater, anything else: less
                String dir = comparison == 1 ? "eq" : comparison == 0 ? "gt" : "lt";
                // rotation -120 with comparison 0 and uniqueId "7" gives { "address":
                // "/sensors/7/state/expectedrotation", "operator": "gt", "value": "-120" }. The
                // raw rotation is sent, not degrees.
                s = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/expectedrotation\", \"operator\": \"%2$s\", \"value\": \"%3$d\" }", uniqueId, dir, rotation);
        }
        return s;
    }

    @Override
    public String[] getOptions() {
        return stateNames;
    }

    @Override
    public String getDescription(Context context) {

        String s = "";

        switch (type) {

            case 1:
                if (mode == 0) {
                    s = context.getString(2132019558);
                } else {
                    String resource = getOptions()[mode];
                    s = String.format(Locale.ROOT, context.getString(2132019559), resource);
                }
                break;

            case 2:
                if (mode == 0) {
                    s = String.format(Locale.ROOT, context.getString(2132019561), MyCondition.formatDuration(secondary, true));
                } else {
                    String resource = getOptions()[mode];
                    s = String.format(Locale.ROOT, context.getString(2132019560), MyCondition.formatDuration(secondary, true), resource);
                }
                break;

            case 0:
            default: // set is default
                // Only the magnitude of the converted value is shown. The sign of the raw rotation
                // instead picks the suffix a from one of two resources.
                int value = Math.abs(AppUtils.hueToDegrees(context, rotation));
                boolean negative = false;
                int r = rotation;
                if (r < 0) { negative = true; }
                String a = context.getString(2132019581);
                if (negative) { a = context.getString(2132019583); }

                String mainText = String.format(context.getString(2132019588), value);
                // For comparisons 0 and 2 the two phrasing resources swap when rotation is
                // negative, because the displayed number has lost its sign. For example,
                // comparison 0 uses 2132019589 for rotation 50 but 2132019591 for -50.
                switch (comparison) {
                    case 0:
                        if (negative) {
                            mainText = String.format(context.getString(2132019591), value);
                        } else {
                            mainText = String.format(context.getString(2132019589), value);
                        }
                        break;
                    case 2:
                        if (negative) {
                            mainText = String.format(context.getString(2132019589), value);
                        } else {
                            mainText = String.format(context.getString(2132019591), value);
                        }
                        break;
                    case 1:
                    default:
                        mainText = String.format(context.getString(2132019588), value);
                        break;
                }
                // The comparison phrase and the sign suffix are joined with a single space.
                s = String.format("%s %s", mainText, a);
                break;
        }


        return s;
    }

    @Override
    public MyConditionRotary2023 clone() {

        MyConditionRotary2023 n = (MyConditionRotary2023) super.clone();
        n.rotation = this.rotation;
        n.comparison = this.comparison;
        // The clone refers to the same history list object, so a change made to the list through
        // either condition shows in both.
        n.history = this.history;
        return n;
    }
}
