/*
 * Condition on a dimmer sensor with three modes chosen by operator. Mode 0 is a button event equal
 * to buttonCode, mode 1 is any change of lastupdated ("dx"), and mode 2 is "ddx" with a duration.
 * Each constructor sets up one mode, and getDescription and buildRequest switch on the same
 * operator value. copy and clone both go through copyDimmer.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.content.res.TypedArray;

import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * Condition des Dimmer-Sensors
 */

public class MyConditionDimmer extends MyCondition implements Serializable, Cloneable {

    /**
     * Entry i pairs with item i of the sensor_dimmer_button_states array, so the order must match
     * that resource, which needs at least 16 items.
     */
    public static final int[] STATE_CODES = new int[] {
            1000, 2000, 3000, 4000, 1001, 1002, 1003, 2001, 2002, 2003, 3001, 3002, 3003, 4001, 4002, 4003
    };

    /**
     * Konstruktor fuer 'Refresh'
     */
    public MyConditionDimmer(Context context, String name, String id) {
        this.name = name;
        this.id = id;
        // Operator 1 selects the refresh ("dx") mode in getDescription and buildRequest.
        operator = 1;      // Operator
    }


    /**
     * Konstruktor fuer Knopfdruecke
     */
    public MyConditionDimmer(Context context, String name, String id, int button) {
        this.name = name;
        this.id = id;
        // operator is not set here, so it keeps the value inherited from MyCondition. buildRequest
        // emits the button request only when that value is 0.
        buttonCode = button; // Code fuer den Button
    }


    /**
     * Konstruktor fuer Duration
     */
    public MyConditionDimmer(Context context, String name, String id, String seconds) {
        this.name = name;
        this.id = id;
        operator = 2;      // Operator
        // Operator 2 uses this parsed duration. formatDuration later renders it for both display
        // and request.
        duration = parseDuration(seconds );
    }


    /**
     * Ermittelt den Namen eines Taste
     */
    public static String getButtonName(Context context, int buttonCode) {

        TypedArray buttonResults = context.getResources().obtainTypedArray(R.array.sensor_dimmer_button_states);
        // Linear search. Example: code 2002 sits at index 8 and returns item 8. An unknown code
        // returns "".
        for (int i = 0; i < STATE_CODES.length; i++)
            if (STATE_CODES[i] ==buttonCode) { return buttonResults.getString(i); }

        return "";
    }


    /**
     * Condition wird als Text beschreiben
     */
    @Override
    public String getDescription(Context context) {
        switch (operator) {
            // dx
            case 1:
                return context.getString(R.string.sensor_dimmer_condition_refresh);
            case 2:
                // The flag passed to formatDuration is true here and false in buildRequest, so
                // display text and request value can differ.
                return String.format(Locale.ROOT, context.getString(R.string.sensor_dimmer_condition_refresh_ddx), formatDuration(duration, true));
            default:
                // Covers operator 0 and any other value, so the text falls back to the button
                // name.
                return getButtonName(context, buttonCode);
        }
    }


    /**
     * Baut den Request
     */
    @Override
    public String buildRequest(String typeApi) {

        String result = "";

        // An operator outside 0-2 returns the empty string.
        switch (operator) {
            case 0:
                String buttonAction = "/state/buttonevent";
                // Example: id "7" with code 1002 gives {"address": "/sensors/7/state/buttonevent",
                // "operator": "eq", "value": "1002"}.
                result = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s%2$s\", \"operator\": \"eq\", \"value\": \"%3$d\" }", id, buttonAction, buttonCode);
                break;
            case 1:
                result = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/lastupdated\", \"operator\": \"dx\" }", id);
                break;
            case 2:
                result = String.format(Locale.ROOT, "{ \"address\": \"/sensors/%1$s/state/lastupdated\", \"operator\": \"ddx\", \"value\": \"%2$s\" }", id, formatDuration(duration, false));
                break;
        }

        return result;
    }

    /**
     * Liefert eine Kopie der Condition
     */
    @Override
    public MyCondition copy() {
        return copyDimmer();
    }

    /**
     * Liefert das Icon der Condition
     */
    @Override
    public int getIconResId()
    {
        return R.drawable.sensor2019_dimmer;
    }

    /**
     * Erzeugt eine Kopie des Objektes
     */
    @Override
    public Object clone() {
        return copyDimmer();
    }

    public MyConditionDimmer copyDimmer() {
        // Both copy and clone end here. The cast only succeeds if MyCondition.copy returns an
        // instance of this class.
        return (MyConditionDimmer)super.copy();
    }

}//class
