/*
 * Condition on a tap sensor with three modes chosen by operator. Mode 0 matches a button event
 * against buttonCode, mode 1 fires on any lastupdated change ("dx"), and mode 2 uses "ddx" with a
 * parsed duration. Each constructor sets up one mode, and getDescription and buildRequest switch
 * on that same operator. copy and clone both route through copyTap.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * Condition des Tap-Sensors
 */

public class MyConditionTap extends MyCondition implements Serializable, Cloneable {

    /**
     * Konstruktor fuer 'Refresh'
     */
    public MyConditionTap(Context context, String name, String id) {
        this.name = name;
        this.id   = id;
        // Operator 1 selects the refresh ("dx") mode.
        operator  = 1;                // Operator
    }


    /**
     * Konstruktor fuer Knopfdruecke
     */
    public MyConditionTap(Context context, String name, String id, int button) {
        this.name = name;
        this.id = id;
        // operator is left at its inherited value. Only 0 produces the button-event request in
        // buildRequest.
        buttonCode = button;             // Code fuer den Button
    }


    /**
     * Konstruktor fuer Duration
     */
    public MyConditionTap(Context context, String name, String id, String seconds) {
        this.name = name;
        this.id = id;
        operator = 2;                  // Operator
        duration = parseDuration(seconds );
    }


    /**
     * Ermittelt den Namen eines Taste
     */
    public static String getButtonName(Context context, int buttonCode) {

        int resId = 0;
        // Only these four codes have labels, the same four that ActivityConditionTapSensor offers.
        // Any other code returns "".
        switch (buttonCode) {
            case 0x22:
                resId = R.string.sensor_tap_condition_btn1;
                break;
            case 0x10:
                resId = R.string.sensor_tap_condition_btn2;
                break;
            case 0x11:
                resId = R.string.sensor_tap_condition_btn3;
                break;
            case 0x12:
                resId = R.string.sensor_tap_condition_btn4;
                break;
            default:
                return "";
        }

        String buttonName = context.getString(resId);

        return buttonName;
    }


    /**
     * Condition wird als Text beschreiben
     */
    @Override
    public String getDescription(Context context) {
        switch (operator) {
            // dx
            case 1:
                return context.getString(R.string.sensor_tap_condition_refresh);
            case 2:
                // The format receives the display form of the duration (flag true). buildRequest
                // uses false.
                return String.format(Locale.ROOT, context.getString(R.string.sensor_tap_condition_refresh_ddx), formatDuration(duration, true));
            default:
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
                // %d writes the code in decimal. Example: id "3" with code 0x10 gives {"address":
                // "/sensors/3/state/buttonevent", "operator": "eq", "value": "16"}.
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
        return copyTap();
    }

    /**
     * Liefert das Icon der Condition
     */
    @Override
    public int getIconResId()
    {
        return R.drawable.sensor2019_tap;
    }

    /**
     * Erzeugt eine Kopie des Objektes
     */
    @Override
    public Object clone() {
        return copyTap();
    }

    public MyConditionTap copyTap() {
        // The cast only succeeds if MyCondition.copy returns an instance of this class.
        return (MyConditionTap)super.copy();
    }

}//class
