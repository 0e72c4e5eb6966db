/*
 * Models a rule condition on a button switch sensor in three forms chosen by type: 0 matches a
 * specific buttonevent value, 1 fires when the key picked by mode changes, and 2 needs that key
 * unchanged for secondary seconds. sensorType only selects the icon in getTypeCode. describeValue
 * builds the JSON condition string under /sensors/uniqueId/state. getDescription builds the
 * localized text and, for form 0, looks the button value up in entries through describeEntry.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import app.hue.ui.ButtonEvent;
import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MyConditionSwitch2023 extends MyCondition implements Serializable, Cloneable {

    /**
     * Indexed by mode: 0 addresses lastupdated and 1 addresses buttonevent.
     */
    public static final String[] keys = {"lastupdated", "buttonevent" };

    /**
     * Raw list of pages, each itself a list of ButtonEvent objects; when it is null or empty,
     * describeEntry returns an empty string.
     */
    public ArrayList entries = null;
    public MySensorSwitch2023.SwitchMode sensorType = MySensorSwitch2023.SwitchMode.UNKNOWN;

    /**
     * Takes the duration already in seconds, whereas the String overload below parses it.
     */
    public MyConditionSwitch2023( Context context, String id, String uniqueId, int duration, MySensorSwitch2023.SwitchMode sensorType ) {
        // no change for duration
        this.id = id;
        this.uniqueId = uniqueId;

        type = 2;
        this.secondary = duration;
        this.sensorType = sensorType;
    }

    /**
     * Stores the button value and its catalogue but leaves type as inherited from MyCondition, so
     * the buttonevent form applies only while that inherited value is 0.
     */
    public MyConditionSwitch2023( Context context, String id, String uniqueId, int buttonevent, ArrayList entries, MySensorSwitch2023.SwitchMode sensorType ) {
        // buttonevent
        this.id = id;
        this.uniqueId = uniqueId;
        this.value = buttonevent;

        this.entries = entries;
        this.sensorType = sensorType;
    }

    public MyConditionSwitch2023( Context context, String id, String uniqueId , MySensorSwitch2023.SwitchMode sensorType) {
        // lastupdated / changed
        this.id = id;
        this.uniqueId = uniqueId;

        type = 1;
        this.sensorType = sensorType;
    }

    public MyConditionSwitch2023( Context context, String id, String uniqueId, String duration, MySensorSwitch2023.SwitchMode sensorType ) {
        // no change for duration
        this.id = id;
        this.uniqueId = uniqueId;

        type = 2;
        this.secondary = parseDurationSeconds( duration );
        this.sensorType = sensorType;
    }


    @Override
    public int getTypeCode() {
        // DIMMER and DIMMER_NEW share one icon, and UNKNOWN or any unlisted mode falls back to the
        // same icon as FOH.
        int code = 0;
        if ( sensorType == MySensorSwitch2023.SwitchMode.AURORA) code = R.drawable.ic_aurora;
        else if ( sensorType == MySensorSwitch2023.SwitchMode.DIMMER) code = R.drawable.ic_dimmer;
        else if ( sensorType == MySensorSwitch2023.SwitchMode.DIMMER_NEW) code = R.drawable.ic_dimmer;
        else if ( sensorType == MySensorSwitch2023.SwitchMode.FOH) code = R.drawable.ic_foh;
        else if ( sensorType == MySensorSwitch2023.SwitchMode.SMART) code = R.drawable.ic_smart;
        else if ( sensorType == MySensorSwitch2023.SwitchMode.TAP) code = R.drawable.ic_tap;
        else code = R.drawable.ic_foh;

        return code;
    }

    @Override
    public MyConditionSwitch2023 clone()
    {
        // No field is copied here, so the result depends entirely on MyCondition.clone.
        MyConditionSwitch2023 clonedObj = (MyConditionSwitch2023) super.clone();
        return clonedObj;
    }


    @Override
    public String[] getOptions() {
        return keys;
    }


    @Override
    public String describeValue(String type) {
        String condition = "";

        switch( this.type ) {
            case 0:
                // Feature mode (button press)
                condition = String.format(Locale.ROOT,"{ \"address\": \"/sensors/%1$s/state/buttonevent\", \"operator\": \"eq\", \"value\": \"%2$d\" }", this.uniqueId, this.value);
                break;

            case 1:
                // No change since
                String mode = getOptions()[this.mode];
                condition = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"dx\" }", this.uniqueId, mode);
                break;

            case 2:
                // No change for specified time
                mode = getOptions()[this.mode];
                String val = MyCondition.formatDuration( this.secondary, false);

                condition = String.format("{ \"address\": \"/sensors/%1$s/state/%2$s\", \"operator\": \"ddx\", \"value\": \"%3$s\" }", this.uniqueId, mode, val);
                break;
        }

        return condition;
    }

    @Override
    public String getDescription(Context context) {
        String description = "";

        switch( this.type ) {
            case 0:
            default:
                // Specific button remembered
                description = describeEntry( context, this.value );
                break;

            case 1:
                if( this.mode == 0 ) {
                    description =  context.getString(R.string.condition_sensor_change);
                }
                else {
                    // Comparing with ...
                    String mode = getOptions()[this.mode];
                    description =  String.format(Locale.ROOT, context.getString(R.string.condition_sensor_no_change_since), mode);
                }
                break;

            case 2:
                // Mode 0 shows the duration alone, and other modes also name the key taken from
                // keys.
                if( this.mode == 0 ) {
                    description =  String.format(Locale.ROOT, context.getString(R.string.condition_sensor_no_change_for), formatDuration( this.secondary, true  ) );
                }
                else {
                    // Comparing with ...
                    String mode = getOptions()[this.mode];
                    description =  String.format(Locale.ROOT, context.getString(R.string.condition_sensor_no_change_for2), formatDuration( this.secondary, true  ), mode);
                }
                break;
        }

        return description;
    }

    /**
     * Scans the pages in order and stops at the first ButtonEvent whose getValue equals value,
     * formatting that event's label and description into one string.
     */
    public String describeEntry( Context context, int value )
    {
        String description = "";
        if( entries != null && entries.size() > 0 ) {
            Iterator itPages = entries.iterator();
            while( itPages.hasNext() ) {
                ArrayList arMatches = (ArrayList) itPages.next();

                Iterator itButtonEvent = arMatches.iterator();
                while (itButtonEvent.hasNext()) {

                    ButtonEvent buttonEvent = (ButtonEvent) itButtonEvent.next();
                    if( buttonEvent.getValue() == value ) {
                        String desc = buttonEvent.getDescription(context);
                        description = String.format( Locale.ROOT, context.getString(R.string.condition_sensor_buttonevent_send), buttonEvent.getLabel(), desc );
                        // This break leaves only the inner loop; the length check below then ends
                        // the page loop once a match has produced text.
                        break;
                    }

                }

                if( description.length() > 0)
                    break;

            }
        }

        return description;
    }


}
