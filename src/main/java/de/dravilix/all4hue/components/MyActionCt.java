/*
 * Holds one stored action that sets or shifts the colour temperature of a light group on a bridge,
 * and moves it between a line-based settings file, the bridge API and the UI. addTo fills fields
 * one key-value line at a time in the layout save writes, start then resolves the group id in
 * state to a display name, and apply sends the command through HueClient to the bridge whose MAC
 * is kept in description. The inherited fields carry this action's own meanings: state is the
 * group id, index the mode (0 absolute, 1 increment), priority the transition time, where 4 means
 * none is sent.
 */
package de.dravilix.all4hue.components;

import bridge.api.HueClient;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.hue.ui.AppUtils;
import app.hue.ui.Group;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.Bridge;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyActionCt extends MyAction implements Serializable {

    /**
     * Absolute temperature for mode 0, which formatValue turns into mirek by dividing one million
     * by it, or the step size for mode 1; in mode 0 it must not be 0.
     */
    public int ctValue = 5500;	// 5500 default

    /**
     * The display name always comes from the resource string, not the name argument; name instead
     * becomes identifier, the text getType returns, and value goes into ctValue as given.
     */
    public MyActionCt(Context context, String group, String name, int mode, int value) {
        this.name = context.getString(R.string.actions_ct);
        this.key = "";
        this.state = group;
        this.index = mode;
        this.ctValue = value;
        this.identifier = name;
    }

    @Override
    public void apply(final Context context, boolean displayOutput) {
        // The target bridge is looked up by the MAC held in description, so without an ACTION_MAC
        // line or with that bridge gone, nothing is sent and no message appears.
        final Bridge activeBridge = ((GlobalData) (context.getApplicationContext())).findBridgeByMac(this.description);

        if (activeBridge != null) {

            // use transition time or not?
            boolean useTransTime = priority != 4;
            // A new client per call, using HTTPS only when the bridge settings report support for
            // it.
            HueClient APIClient = new HueClient(context, activeBridge.getSettings().supportsHttps());

            // Mode 0 sets an absolute temperature; every other index is sent as an increment of
            // ctValue.
            if (index == 0) {
                APIClient.setColorTemperature(activeBridge.getSettings().getSerialNumber(), activeBridge.getSettings().getPort(), activeBridge.getSettings().getAppKey(),
                        state, ctValue, useTransTime, priority, (statusMessage, statusCode, bridgeID) -> {
                            // The callback only reports: status code 0 shows the success toast,
                            // any other code the failure toast, and nothing at all when
                            // displayOutput is false.
                            if (displayOutput) {
                                if (statusCode == 0)
                                    AppUtils.showLongToast(context, context.getString(R.string.message_commandled));
                                else
                                    AppUtils.showLongToast(context, context.getString(R.string.message_commandfailed));
                            }
                        });
            } else {
                APIClient.incrementColorTemperature(activeBridge.getSettings().getSerialNumber(), activeBridge.getSettings().getPort(), activeBridge.getSettings().getAppKey(),
                        state, ctValue, useTransTime, priority, (statusMessage, statusCode, bridgeID) -> {
                            if (displayOutput) {
                                if (statusCode == 0)
                                    AppUtils.showLongToast(context, context.getString(R.string.message_commandled));
                                else
                                    AppUtils.showLongToast(context, context.getString(R.string.message_commandfailed));
                            }
                        });
            }
        }
    }

    @Override
    public String getType() {
        return this.identifier;
    }

    @Override
    public int getKind() {
        return R.drawable.icon_action_ct;
    }

    /*
      * Icon anlegen
      */
    @Override
    public Drawable getIcon(Context context, int forceSize) {
        return MyAction.createIcon(context, this.color);
    }

    @Override
    public String formatValue(String Bridge) {
        String subURL = "";
        if (Bridge.length() > 0)
            subURL = "/api/" + Bridge;

        String ctmode = "";
        // Mode 0 converts to mirek with integer division, so ctValue 5500 gives 1000000/5500 =
        // 181; mode 1 passes ctValue through unchanged as ct_inc.
        if (index == 0) ctmode = String.format(Locale.ROOT, "\"ct\": %1$d", (int)(1000000/ctValue));
        else if (index == 1) ctmode = String.format(Locale.ROOT, "\"ct_inc\": %1$d", ctValue);

        String transTime = "";
        // Priority 4 is the marker for no transition time, as in apply; any other value is written
        // as transitiontime.
        if (priority != 4) transTime = String.format(Locale.ROOT, ", \"transitiontime\" : %d", priority);

        // Example: empty Bridge, state 3, mode 0, ctValue 5500, priority 4 yields { "address":
        // "/groups/3/action", "method": "PUT", "body": { "ct": 181 } }; a non-empty Bridge
        // prefixes the address with /api/ and that string.
        return String.format("{ \"address\": \"%1$s/groups/%2$s/action\", \"method\": \"PUT\", \"body\": { %3$s } }", subURL, state, ctmode + transTime);
    }

    @Override
    public String getSummary(Context context) {
        switch (index) {
            // Summaries show ctValue as stored; an index other than 0 or 1 yields an empty string.
            case 0: return String.format(context.getString(R.string.text_colortemperature_mirek), ctValue);
            case 1: return String.format(context.getString(R.string.text_colortemperature_increment), ctValue);
            default: return "";
        }
    }

    @Override
    public void setValue(String value) {
        // Overwrites only the display text returned by getType; a later start may replace it with
        // the group name.
        this.identifier = value;
    }

    @Override
    public void addTo(Context context, List liste) {
        // Daten ermitteln
        if (liste.size() >= 6 && ((String) liste.get(0)).equals("ACTION")) {
            // Each call handles one tokenised line: position 4 holds the property key and 5 its
            // value, matching the ACTION, groupIndex, ACTION_CLASS, class name, key, value order
            // that save writes. Lines with other keys change nothing.
            String name = (String) liste.get(4);
            String value = (String) liste.get(5);
            value.toLowerCase();

            if (name.equals("ACTION_NAME"))
                this.name = value;
            else if (name.equals("ACTION_DISPLAYNAME"))
                this.sortKey = value;
            else if (name.equals("ACTION_GROUP"))
                this.state = value;
            else if (name.equals("ACTION_DISPLAYCOLOR")) {
                // Malformed numbers are swallowed, leaving the previous value in place.
                try {
                    this.color = Integer.parseInt(value);
                } catch (Exception ex) {}
            } else if (name.equals("ACTION_DISPLAYPOSITION")) {
                try {
                    this.sortOrder = Integer.parseInt(value);
                } catch (Exception ex) {}
            } else if (name.equals("ACTION_CT_MODE")) {
                // -1 marks a failed parse, so only a non-negative mode is taken; a negative or
                // malformed value keeps the current index.
                int res = -1;
                try {
                    res = Integer.parseInt(value);
                } catch (Exception ex) {}
                if (res > -1)
                    this.index = res;
            } else if (name.equals("ACTION_CT_VALUE")) {
                try {
                    this.ctValue = Integer.parseInt(value);
                } catch (Exception ex) {}
            } else if (name.equals("ACTION_TRANSTIME")) {
                // Same guard for the transition time: 0 and up replace priority, anything else
                // keeps it.
                int res = -1;
                try {
                    res = Integer.parseInt(value);
                } catch (Exception ex) {}
                if (res > -1)
                    this.priority = res;
            } else if (name.equals("ACTION_MAC")) {
                this.description = value;
            }
        }
    }

    @Override
    public void start(Context context) {
        // Gruppennamen zur gesetzten Gruppe ermitteln
        if (!this.state.equalsIgnoreCase("0")) {

            // Names come from the currently selected bridge, not the one found by MAC in apply;
            // with no selected bridge or no group whose id equals state, identifier keeps its old
            // value, and a state of "0" skips the lookup.
            final Bridge activeBridge = ((GlobalData) (context.getApplicationContext())).getSelectedBridge();

            if (activeBridge != null) {
                final ArrayList<Group> groups = activeBridge.getGroups();
                // The first group with a matching id wins.
                for (int gr = 0; gr < groups.size(); gr++) {
                    Group group = groups.get(gr);
                    if (group.id.equals(this.state)) {
                        identifier = group.name;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void save(Context context, FileOutputStream fileout) throws IOException {

        String oLine = "";

        // Nine lines are written, one per property, each prefixed so addTo finds the key at token
        // 4 and the value at token 5; name, display name and MAC are quoted, the group and numeric
        // fields are not. identifier is not among the saved properties.
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_NAME \"" + this.name + "\"\n";
        // getBytes uses the platform default charset for the encoded text.
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + this.sortKey + "\"\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_GROUP " + this.state + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYCOLOR " + Integer.toString(this.color) + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(this.sortOrder) + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_CT_MODE " + Integer.toString(this.index) + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_CT_VALUE " + Integer.toString(this.ctValue) + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_TRANSTIME " + Integer.toString(this.priority) + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_MAC \"" + this.description + "\"\n";
        fileout.write(oLine.getBytes());
    }

}
