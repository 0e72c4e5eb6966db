/*
 * Action that writes a packed status value to one sensor's state. The constructor stores the
 * sensor ID and the status. getDescription unpacks the status into readable text, and
 * buildApiRequest wraps it in a JSON PUT request for that sensor. writeTo, addHints, applyToIntent
 * and onSelected have empty bodies.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.R;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Action, die den Status eines Sensors setzt
 */

public class MyActionState extends MyAction implements Serializable {

    /**
     * Konstruktor
     */
    public MyActionState(Context context, String sensorID, int status) {
        // The Context is used only to load the name and title strings. It is not kept.
        name = context.getString(R.string.action_state);
        title = context.getString(R.string.title_activity_sensor_state);
        id = sensorID;
        this.status = status;
    }


    @Override
    public void writeTo(Context context, FileOutputStream fos)
    {
    }


    @Override
    public void addHints(Context context, List<String> activityHints) {
    }


    @Override
    public void applyToIntent(Intent intent, Context context) {
    }


    /**
     * Liefert eine passendes Icon zur Klasse
     */
    @Override
    public int getIconResId() {
        return R.drawable.sensor2019_lightstate;
    }


    /**
     * Liefert das Icon zur Action
     */
    @Override
    public Drawable getIcon(Context context, int size) {
        // Loads the inherited iconId field rather than the resource that getIconResId returns.
        return loadIcon(context, iconId);
    }


    @Override
    public void onSelected(Context context) {
    }


    /**
     * Beschreibung
     */
    @Override
    public String getDescription(Context context) {

        // Same packing as the state screen: the low byte is the button code and the second byte
        // the on flag. Example: 0x012A gives dimmer button 3 and on.
        int button = (status&0x000000FF);
        int on     = (status&0x0000FF00)>>8;

        String buttonText = "";
        switch (button) {

            case 0x10:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn2); break;
            case 0x11:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn3); break;
            case 0x12:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn4); break;
            case 0x28:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn_dimmer1); break;
            case 0x29:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn_dimmer2); break;
            case 0x2a:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn_dimmer3); break;
            case 0x2b:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn_dimmer4); break;
            case 0x58:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn_sunrise); break;
            case 0x59:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn_sunset); break;
            case 0x22:
                buttonText = context.getString(R.string.sensor_all4hue_condition_btn1); break;

        }
        // Any nonzero second byte counts as on.
        String onText  = context.getString(( on > 0 ? R.string.action_state_on : R.string.action_state_off ));

        String resultText;
        // An unknown button code gives an empty buttonText. The single format then takes only the
        // on/off text, while the two-part format takes onText first and buttonText second.
        if (buttonText.length() == 0) {
            resultText = String.format(context.getString(R.string.action_state_text_single), onText);
        } else {
            resultText = String.format(context.getString(R.string.action_state_text), onText, buttonText);
        }

        return resultText;
    }


    /*	Titel
     */
    @Override
    public void setTitle(String newTitle) { title = newTitle; };
    @Override
    public String getTitle()              { return title; };


    /**
     * Generiert einen geeigneten API-Request
     */
    @Override
    public String buildApiRequest(String serverUrl)
    {
        // Example: serverUrl "abc", id "5" and status 1 give {"address":
        // "/api/abc/sensors/5/state", "method": "PUT", "body": { "status": 1 } }. With an empty
        // serverUrl the address starts at "/sensors".
        String sensorUrl = (serverUrl.length() > 0 ? "/api/" + serverUrl : "");
        String bodyText  = String.format("\"status\": %1$d", status);
        String result    = String.format(
                "{ \"address\": \"%1$s/sensors/%2$s/state\", " +
                "\"method\": \"PUT\", " +
                "\"body\": { %3$s } }", sensorUrl, id, bodyText);

        return result;
    }

}
