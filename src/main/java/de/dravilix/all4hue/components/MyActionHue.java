/*
 * A light-group action that sets a group's hue on a bridge, either to hueValue (mode 0) or by
 * adding hueValue to the current hue (mode 1). apply sends the change through HueClient to the
 * bridge found by mac, formatValue renders the same change as a request descriptor JSON, and
 * getSummary describes it. The inherited priority field serves as the transition time, and the
 * value 4 means no transition time is given. addTo and save persist the settings as keyword lines
 * tagged with groupIndex.
 */
package de.dravilix.all4hue.components;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.hue.ui.AppUtils;
import app.hue.ui.Group;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyActionHue extends MyAction implements Serializable {

    /**
     * Used as the absolute hue in mode 0 and as the increment in mode 1.
     */
    public int hueValue = 32768;
    /**
     * 0 selects the absolute hue; in apply every other value selects the increment call.
     */
    public int mode = 0;
    /**
     * Selects the bridge that apply talks to, through findBridgeByMac.
     */
    public String mac = "";
    public String displayName = "";

    // sends the hue setting to the bridge
    @Override
    public void apply(Context context, boolean showToast) {

        final Context md_Context = context;
        final boolean md_ShowToast = showToast;
        final Bridge bridge = ((GlobalData)context.getApplicationContext()).findBridgeByMac(this.mac);
        // If no bridge has the stored mac, nothing is sent and no toast is shown.
        if (bridge == null) {
            ;
        }
        else {
            boolean doTurn = true;
            // priority carries the transition time; only the value 4 makes doTurn false, and
            // priority is passed on unchanged in both cases.
            if (this.priority == 4) // 4 leaves the transition time out
                doTurn = false;

            HueClient bridgeClient = new HueClient(context, bridge.getSettings().supportsHttps());
            // Mode 0 sets the hue directly; any other mode value takes the increment call.
            if (this.mode == 0) {
                bridgeClient.setHue(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), this.state, this.hueValue, doTurn, this.priority, new StatusCallback() {
                    @Override
                    public void onStatus(String url, int status, String response) {
                        if (md_ShowToast) {
                            // The toast text depends only on whether status is 0.
                            int msgid = (status == 0) ? 2132020347 : 2132020346;
                            AppUtils.showShortToast(md_Context, md_Context.getString(msgid));
                        }
                    }
                });
            }
            else {
                bridgeClient.incrementHue(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), this.state, this.hueValue, doTurn, this.priority, new StatusCallback() {
                    @Override
                    public void onStatus(String url, int status, String response) {
                        if (md_ShowToast) {
                            int msgid = (status == 0) ? 2132020347 : 2132020346;
                            AppUtils.showShortToast(md_Context, md_Context.getString(msgid));
                        }
                    }
                });
            }
        }

    }

    /**
     * mode and value go into the fields without checks, and key is cleared.
     */
    public MyActionHue(Context context, String state, String description, int mode, int value) {
        super();
        this.name = context.getString(2132017315);
        this.key = "";
        this.state = state;
        this.mode = mode;
        this.hueValue = value;
        this.description = description;
    }


    @Override
    public String getType() {
        return this.description;
    }

    @Override
    public int getKind() {
        return 2131230863;
    }


    @Override
    public Drawable getIcon(Context context, int size) {
        return MyAction.createIcon(context, this.color);
    }

    @Override
    public String formatValue(String _bridgeSrvApiUser) {

        // With user "u1", group "2", mode 1, hueValue 1000 and priority 10 the result is {
        // "address": "/api/u1/groups/2/action", "method": "PUT", "body": { "hue_inc": 1000,
        // "transitiontime" : 10 } }; with priority 4 the transitiontime part is left out.
        String bridgeSrvApiUserPath = "";
        if (_bridgeSrvApiUser.length() > 0)
            bridgeSrvApiUserPath = "/api/" + _bridgeSrvApiUser;

        String bodyKey = "";
        // Locale.ROOT keeps the numbers in ASCII digits whatever the device locale is.
        if (this.mode == 0)
            bodyKey = String.format(Locale.ROOT, "\"hue\": %1$d", this.hueValue);
        else if (this.mode == 1)
            bodyKey = String.format(Locale.ROOT, "\"hue_inc\": %1$d", this.hueValue);

        String body = bodyKey;

        if (this.priority != 4) { // 4 leaves the transition time out
            String transitiontime = String.format(Locale.ROOT, ", \"transitiontime\" : %d", this.priority);
            body += transitiontime;
        }

        return String.format("{ \"address\": \"%1$s/groups/%2$s/action\", \"method\": \"PUT\", \"body\": { %3$s } }", bridgeSrvApiUserPath, this.state, body);
    }

    @Override
    public String getSummary(Context context) {
        // Modes 0 and 1 put hueValue into their own resource format string; any other mode gives
        // an empty summary.
        String content = "";
        if (this.mode == 0) {
            content = String.format(context.getString(2132017325), this.hueValue);
        }
        else if (this.mode == 1) {
            content = String.format(context.getString(2132017316), this.hueValue);
        }
        return content;
    }

    @Override
    public void setValue(String value) {
        this.description = value;
    }

    @Override
    public void addTo(Context context, List dataSource) {
        // Reads one tokenised keyword line in the layout that save writes: token 0 is ACTION,
        // token 4 the key and token 5 the value. Shorter lists and unknown keys change nothing.
        if (dataSource.size() >= 6) {
            if (((String)dataSource.get(0)).equals("ACTION")) {
                String rs_key = (String)dataSource.get(4);
                String rs_value= (String)dataSource.get(5);
                rs_value.toLowerCase();
                if (rs_key.equals("ACTION_NAME"))
                    this.name = rs_value;
                else if (rs_key.equals("ACTION_DISPLAYNAME"))
                    this.displayName = rs_value;
                else if (rs_key.equals("ACTION_GROUP"))
                    this.state = rs_value;
                else if (rs_key.equals("ACTION_DISPLAYCOLOR"))
                    try {this.color = Integer.parseInt(rs_value);} catch (Exception ignored) {}
                else if (rs_key.equals("ACTION_DISPLAYPOSITION"))
                    try {this.index = Integer.parseInt(rs_value);} catch (Exception ignored) {}
                else if (rs_key.equals("ACTION_HUE_MODE")) {
                    int tmpHueMode = -1;
                    try {tmpHueMode = Integer.parseInt(rs_value);} catch (Exception ignored) {}
                    // Any non-negative mode is accepted; -1 marks a parse failure, so negative or
                    // non-numeric text keeps the old mode.
                    if (tmpHueMode > -1)
                        this.mode = tmpHueMode;
                }
                else if (rs_key.equals("ACTION_HUE_VALUE"))
                    try {this.hueValue = Integer.parseInt(rs_value);} catch (Exception ignored) {}
                else if (rs_key.equals("ACTION_TRANSTIME")) {
                    // The transition time goes into priority, the same field that save writes as
                    // ACTION_TRANSTIME, so it survives a save and load; negative values are
                    // ignored.
                    int tmpTransTime = -1;
                    try {tmpTransTime = Integer.parseInt(rs_value);} catch (Exception ignored) {}
                    if (tmpTransTime > -1)
                        this.priority = tmpTransTime;
                }
                else if (rs_key.equals("ACTION_MAC"))
                    this.mac = rs_value;
            }
        }

    }

    @Override
    public void start(Context context) {
        // For any group id other than "0", description takes the name of the first group with that
        // id on the selected bridge; if there is no match, the label stays.
        if (this.state.equalsIgnoreCase("0") == false) {
            Bridge bridge = ((GlobalData)context.getApplicationContext()).getSelectedBridge();
            if (bridge != null) {
                ArrayList groups = bridge.getGroups();
                for (int g=0;g < groups.size();g++) {
                    Group thisGroup = (Group)groups.get(g);
                    if (thisGroup.id.equals(this.state)) {
                        this.description = thisGroup.name;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void save(Context context, FileOutputStream fos) throws IOException {

        String content = "";

        // Writes nine keyword lines as ACTION, groupIndex, ACTION_CLASS, class name, key and
        // value, the layout that addTo reads; name, display name and mac are written in double
        // quotes.
        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_NAME \"" + this.name + "\"\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + this.displayName + "\"\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_GROUP " + this.state + "\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYCOLOR " + Integer.toString(this.color) + "\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(this.index) + "\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_HUE_MODE " + Integer.toString(this.mode) + "\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_HUE_VALUE " + Integer.toString(this.hueValue)  + "\n";
        fos.write(content.getBytes());

        // priority is written under ACTION_TRANSTIME, the key that addTo maps back into priority.
        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_TRANSTIME " + Integer.toString(this.priority)  + "\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_MAC \"" + this.mac + "\"\n";
        fos.write(content.getBytes());

    }
}
