/*
 * Holds one stored action that sets a sensor's boolean flag on a bridge, and moves it between the
 * line-based settings file, the bridge API and the UI. addTo fills the fields one key-value line
 * at a time in the layout save writes, and apply sends the value through HueClient to the bridge
 * whose MAC is kept in description. key holds the sensor id and identifier the text getType
 * returns; identifier is saved and loaded as ACTION_INFO, so start has nothing to resolve.
 */
package de.dravilix.all4hue.components;

import bridge.api.HueClient;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.hue.ui.AppUtils;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.Bridge;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class MyActionFlag extends MyAction implements Serializable {

    /**
     * The state written to the sensor; saved as 1 or 0.
     */
    public boolean flagValue = false;

    /**
     * name fills name, label and identifier alike, and sensor becomes key, the id used by both
     * apply and formatValue; context is not used.
     */
    public MyActionFlag(Context context, String name, String sensor, boolean flag) {
        this.name = name;
        this.label = name;
        this.key = sensor;
        this.flagValue = flag;
        this.identifier = name;
    }

    @Override
    public void apply(final Context context, boolean displayOutput) {
        // Without a bridge matching the MAC in description, nothing is sent and no message
        // appears.
        final Bridge activeBridge = ((GlobalData) (context.getApplicationContext())).findBridgeByMac(description);

        if (activeBridge != null) {
            HueClient APIClient = new HueClient(context, activeBridge.getSettings().supportsHttps());
            APIClient.setSensorFlag(activeBridge.getSettings().getSerialNumber(), activeBridge.getSettings().getPort(), activeBridge.getSettings().getAppKey(),
                    key, flagValue, (statusMessage, statusCode, bridgeID) -> {
                        // Status code 0 shows the success toast, any other the failure toast, and
                        // only when displayOutput is true.
                        if (displayOutput) {
                            if (statusCode == 0)
                                AppUtils.showLongToast(context, context.getString(R.string.message_commandled));
                            else
                                AppUtils.showLongToast(context, context.getString(R.string.message_commandfailed));
                        }
                    });
        }
    }

    @Override
    public String getType() {
        return this.identifier;
    }

    @Override
    public int getKind() {
        return R.drawable.icon_action_flag;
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

        // Booleans go out as bare JSON literals; with empty Bridge, key 5 and flagValue true the
        // result is { "address": "/sensors/5/state", "method": "PUT", "body": { "flag": true } },
        // and a non-empty Bridge adds /api/ and that string in front.
        String FlagValue = flagValue ? "true" : "false";

        String flagmode = String.format(Locale.ROOT, "\"flag\": %1$s", FlagValue);

        return String.format(Locale.ROOT, "{ \"address\": \"%1$s/sensors/%2$s/state\", \"method\": \"PUT\", \"body\": { %3$s } }", subURL, key, flagmode);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(flagValue ? R.string.text_flagon : R.string.text_flagoff);
    }

    @Override
    public void setValue(String value) {
        this.identifier = value;
    }

    @Override
    public void addTo(Context context, List liste) {
        // Daten ermitteln
        if (liste.size() >= 6 && ((String) liste.get(0)).equals("ACTION")) {
            // Key at token 4, value at token 5, matching the prefix save writes; lines with other
            // keys change nothing.
            String name = (String) liste.get(4);
            String value = (String) liste.get(5);
            value.toLowerCase();

            if (name.equals("ACTION_NAME"))
                this.name = value;
            else if (name.equals("ACTION_DISPLAYNAME"))
                this.sortKey = value;
            else if (name.equals("ACTION_DISPLAYCOLOR")) {
                // A malformed number leaves color unchanged.
                try {
                    this.color = Integer.parseInt(value);
                } catch (Exception ex) {}
            } else if (name.equals("ACTION_DISPLAYPOSITION")) {
                try {
                    this.sortOrder = Integer.parseInt(value);
                } catch (Exception ex) {}
            } else if (name.equals("ACTION_FLAG_ID")) {
                this.key = value;
            } else if (name.equals("ACTION_FLAG_VALUE")) {
                // Starting from 0 means a malformed value reads as false rather than keeping the
                // old flag; any non-zero number, such as the 1 save writes, gives true.
                int res = 0;
                try {
                    res = Integer.parseInt(value);
                } catch (Exception ex) {}
                this.flagValue = (res != 0);
            } else if (name.equals("ACTION_MAC")) {
                this.description = value;
            } else if (name.equals("ACTION_INFO")) {
                this.identifier = value;
            }
        }
    }

    /**
     * Nothing to look up: the display text arrives with the ACTION_INFO line.
     */
    @Override
    public void start(Context context) {
    }

    @Override
    public void save(Context context, FileOutputStream fileout) throws IOException {

        String oLine = "";

        // Eight lines, one per property, in the ACTION, groupIndex, ACTION_CLASS, class name, key,
        // value layout addTo reads; name, display name, MAC and info are quoted, the sensor id and
        // numbers are not.
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_NAME \"" + this.name + "\"\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + this.sortKey + "\"\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYCOLOR " + Integer.toString(this.color) + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(this.sortOrder) + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_FLAG_ID " + key + "\n";
        fileout.write(oLine.getBytes());
        // Stored as 1 or 0 so the integer parse in addTo can restore it.
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_FLAG_VALUE " + Integer.toString(this.flagValue ? 1 : 0) + "\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_MAC \"" + this.description + "\"\n";
        fileout.write(oLine.getBytes());
        oLine = "ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_INFO \"" + this.identifier + "\"\n";
        fileout.write(oLine.getBytes());
    }

}
