/*
 * A light-group action for a bridge that either triggers the bridge's own group alert or, in mode
 * 3, plays a flash sequence of its own. For mode 3, apply first POSTs a scene, keeps the returned
 * id in sceneId, builds paired colour and scene-recall steps with rebuildSteps and sends the first
 * one. Each step's PUT reply goes to a FlashRepeatCallback, which increments repeatCounter and,
 * after that step's delay, has a FlashRepeatTask call sendNextStep again; when the steps run out
 * the scene is deleted. addTo and save read and write the settings as keyword lines tagged with
 * groupIndex.
 */
package de.dravilix.all4hue.components;

import bridge.api.BridgeConfigTask;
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

import org.json.JSONObject;

public class MyActionFlash extends MyAction implements Serializable {

    // flashMode
    // 0 = ALERT_SELECT
    // 1 = ALERT_LSELECT
    // 2 = ALERT_NONE
    // 3 = custom
    public int flashMode = 2;
    /**
     * When true the flash steps carry the colorX/colorY point; when false they only switch the
     * group on at brightness 254.
     */
    public boolean xyEnabled = true;
    public float colorX = 0.6f;
    public float colorY = 0.3f;
    /**
     * Number of colour/restore pairs; addTo clamps loaded values to 1..4, so a loaded sequence has
     * 2 to 8 steps.
     */
    public int repeatCount = 2;
    /**
     * Selects the bridge that apply talks to, through findBridgeByMac.
     */
    public String mac = "";
    public String displayName = "";

    /**
     * Index of the next step to send in delays and bodies; rebuildSteps resets it and
     * FlashRepeatCallback advances it only after a successful reply.
     */
    private int repeatCounter = 0;
    private ArrayList delays = new ArrayList();
    private ArrayList bodies = new ArrayList();
    /**
     * Id of the temporary scene; apply's success callback writes this field and sendNextStep
     * deletes that scene once every step has been sent.
     */
    private String sceneId = "";

    // delays and bodies hold one entry per step:
    // even steps switch to the flash colour, odd steps restore the stored scene

    public MyActionFlash(Context context, String state, String description, int flashMode) {
        super();

        // state holds the group id used in the bridge paths, and description holds the label that
        // getType returns.
        this.flashMode = flashMode;
        this.name = context.getString(2132017302);
        this.state = state;
        this.description = description;
    }


    @Override
    public String getType() {
        // start replaces description with the matching group's name, so after start this returns
        // that name.
        return this.description;
    }

    @Override
    public int getKind() {
        return 2131230864;
    }


    @Override
    public Drawable getIcon(Context context, int size) {
        return MyAction.createIcon(context, this.color);
    }

    @Override
    public String formatValue(String _bridgeSrvApiUser) {

        // With user "u1", group "5" and mode 1 the result is { "address":
        // "/api/u1/groups/5/action", "method": "PUT", "body": { "alert": "lselect" } }; a user of
        // length 0 leaves out the /api/<user> part.
        String bridgeSrvApiUserPath = "";
        if (_bridgeSrvApiUser.length() > 0)
            bridgeSrvApiUserPath = "/api/" + _bridgeSrvApiUser;

        // Every mode other than 0 and 1, the custom mode 3 included, maps to alert none.
        String body = "\"alert\": \"none\"";
        if (this.flashMode == 0)
            body = "\"alert\": \"select\"";
        else if (this.flashMode == 1)
            body = "\"alert\": \"lselect\"";

        return String.format("{ \"address\": \"%1$s/groups/%2$s/action\", \"method\": \"PUT\", \"body\": { %3$s } }", bridgeSrvApiUserPath, this.state, body);

    }

    @Override
    public String getSummary(Context context) {
        // Mode 2 and any unlisted mode value keep this first string.
        String content = context.getString(2132017309);
        if (this.flashMode == 0)
            content = context.getString(2132017313);
        else if (this.flashMode == 1)
            content = context.getString(2132017308);
        else if (this.flashMode == 3)
            content = context.getString(2132017305);
        return content;
    }

    // sends the alert to the bridge, the custom mode plays its own flash sequence
    @Override
    public void apply(Context context, boolean showToast) {

        final Context md_Context = context;
        final boolean md_ShowToast = showToast;
        // The bridge is chosen by the stored mac; if none matches, apply sends nothing and shows
        // no toast.
        final Bridge bridge = ((GlobalData)context.getApplicationContext()).findBridgeByMac(this.mac);

        if (bridge != null && this.flashMode == 3) {
            // create a scene of the group that the flash sequence returns to
            final String bodyFmt1 = "{ \"type\" : \"GroupScene\", \"group\" : \"%1$s\", \"name\" : \"%2$s\", \"transitiontime\" : %3$d, \"recycle\" : false, \"appdata\" : { \"version\" : %4$d, \"data\" : \"%5$s\" } }";
            // Locale.ROOT keeps the %d numbers in ASCII digits whatever the device locale is.
            final String bodyTmp =  String.format(Locale.ROOT, bodyFmt1, this.state, "Alert Scenestore", 0, 200, "PFHS0000");

            String path2 = "/scenes";
            // Everything that starts the sequence happens inside this callback, so the steps are
            // built only after the bridge has returned a scene id.
            BridgeConfigTask.Request apiCall = new BridgeConfigTask.Request(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), "POST", path2, bodyTmp, bridge.getSettings().supportsHttps(), new StatusCallback() {
                @Override
                public void onStatus(String url, int status, String response) {
                    if (status == 0) {
                        // the response may be wrapped in a list "[]"
                        if (response.startsWith("["))
                            response = response.substring(1);
                        // Only one leading and one trailing bracket are removed, so a reply array
                        // with more than one element does not parse as an object and ends in the
                        // failure toast.
                        if (response.endsWith("]"))
                            response = response.substring(0, response.length()-1);
                        // After trimming, [{"success":{"id":"x"}}] parses as
                        // {"success":{"id":"x"}}; a parse or cast failure leaves sceneId empty.
                        sceneId = "";
                        JSONObject rs = null;
                        try {rs = new JSONObject(String.valueOf(response));} catch (Exception ignored) {}
                        if (rs != null && rs.length() > 0) {
                            Object responseSuccess = null;
                            try {responseSuccess = rs.get("success");} catch (Exception ignored) {}
                            if (responseSuccess != null) {
                                try {
                                    JSONObject successObj = (JSONObject) responseSuccess;
                                    sceneId = successObj.getString("id");
                                } catch (Exception ignored) {}
                            }
                        }
                        // sceneId here is the outer field, which sendNextStep later uses to delete
                        // the scene; an empty id starts no sequence and shows the failure message.
                        if (sceneId.length() > 0) {
                            // start effect
                            rebuildSteps(sceneId);
                            // rebuildSteps has just set repeatCounter to 0, so this sends step 0;
                            // the remaining steps follow through FlashRepeatCallback.
                            sendNextStep(bridge);
                            // The success toast comes when the first step is sent, not when the
                            // sequence ends.
                            if (md_ShowToast) {
                                int msgid = 2132020347;
                                AppUtils.showShortToast(md_Context, md_Context.getString(msgid));
                            }
                        }
                        else {
                            if (md_ShowToast) {
                                int msgid = 2132020346;
                                AppUtils.showShortToast(md_Context, md_Context.getString(msgid));
                            }
                        }
                    }
                    else {
                        if (md_ShowToast) {
                            int msgid = 2132020346;
                            AppUtils.showShortToast(md_Context, md_Context.getString(msgid));
                        }
                    }
                }
            });
            new BridgeConfigTask().execute(apiCall);
        }
        else if (bridge != null) {
            // Mode 2 sends nothing and shows no toast; each other mode except 3 uses the group
            // alert call.
            if (this.flashMode != 2) {
                // group alert, default bridge api
                boolean longAlert = flashMode == 1;
                HueClient bridgeClient = new HueClient(context, bridge.getSettings().supportsHttps());
                // Only mode 1 asks for the long alert; mode 0 and any larger value reach this call
                // with the short one.
                bridgeClient.alertGroup(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), this.state, longAlert, new StatusCallback() {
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
     * Fills delays and bodies with repeatCount*2 entries. With repeatCount 2, steps 0 and 2 switch
     * on the flash colour and wait 666 ms, and steps 1 and 3 recall the scene and wait 333 ms. A
     * repeatCount of 0 or less makes no steps, and the first sendNextStep goes straight to
     * deleting the scene.
     */
    private void rebuildSteps(String sceneId) {
        // Clearing the counter and both lists lets a later apply run the sequence again from step
        // 0, with the bodies naming the new scene.
        this.repeatCounter = 0;
        this.delays.clear();
        this.bodies.clear();
        int stepCount = this.repeatCount * 2;
        for (int a = 0;a < stepCount; a++) {
            int delay = 0;
            String body = "";
            if (a % 2 == 0) {
                delay = 2*333;
                // %.4f under Locale.ROOT always writes a dot as the decimal separator, e.g. 0.6f
                // becomes 0.6000, so the JSON stays valid on locales that use a comma.
                if (this.xyEnabled)
                    body = String.format(Locale.ROOT, "{ \"xy\" : [ %.4f, %.4f ], \"on\" : true, \"transitiontime\": 2, \"bri\" : 254 }",this.colorX,this.colorY);
                else
                    body = "{ \"on\" : true, \"transitiontime\": 2, \"bri\" : 254 }";
            }
            else {
                delay = 1*333;
                // Each odd step recalls the scene created at the start, which returns the group to
                // the state that scene holds.
                body = String.format(Locale.ROOT, "{ \"scene\" : \"%1$s\", \"transitiontime\": 1 }", sceneId);
            }
            // The int is autoboxed to an Integer here; sendNextStep unboxes it again with its
            // (int) cast.
            this.delays.add(delay);
            this.bodies.add(body);
        }



    }

    int getRepeatCounter() {
        return this.repeatCounter;
    }

    void setRepeatCounter(int repeatCounter) {
        this.repeatCounter = repeatCounter;
    }


    /**
     * Sends step repeatCounter as a PUT to the group's action path and passes that step's delay to
     * a FlashRepeatCallback. The counter is not advanced here; the callback does that on success.
     * When the counter has reached the number of steps, the scene is deleted instead.
     */
    void sendNextStep(Bridge bridge) {
        if (this.repeatCounter < this.delays.size()) {
            final Bridge md_bridge = bridge;
            String path = String.format(Locale.ROOT, "/groups/%1$s/action", this.state);
            String body = (String)this.bodies.get(this.repeatCounter);
            final int delay = (int)this.delays.get(this.repeatCounter);
            BridgeConfigTask.Request apiCall = new BridgeConfigTask.Request(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), "PUT", path, body, bridge.getSettings().supportsHttps(), new FlashRepeatCallback(this, md_bridge, delay));
            new BridgeConfigTask().execute(apiCall);
            // timer task will continue after success callback
        }
        else {
            // delete scene
            if (this.sceneId.length() > 0) {
                // The path uses the sceneId field that apply's callback set, so each run deletes
                // the scene it created.
                String path = String.format(Locale.ROOT, "/scenes/%1$s", this.sceneId);
                BridgeConfigTask.Request apiCall2 = new BridgeConfigTask.Request(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), "DELETE", path, "", bridge.getSettings().supportsHttps(), new StatusCallback() {
                                    @Override
                                    public void onStatus(String url, int status, String response) {
                                        // ignore
                                    }
                                });
                new BridgeConfigTask().execute(apiCall2);
            }
        }
    }


    @Override
    public void setValue(String value) {
        // Only the label changes; the group id in state stays as it is.
        this.description = value;
    }

    @Override
    public void addTo(Context context, List dataSource) {
        // Reads one tokenised keyword line: token 0 must be ACTION, token 4 is the key and token 5
        // the value, the same layout that save writes (ACTION, groupIndex, ACTION_CLASS, class
        // name, key, value). Shorter lists and unknown keys change nothing.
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
                else if (rs_key.equals("ACTION_FLASH_MODE")) {
                    // -1 marks a missing or unparsable number; any value of 0 or more is accepted
                    // with no upper bound, and apply handles modes above 3 like the short alert.
                    int tmpFlashMode = -1;
                    try {tmpFlashMode = Integer.parseInt(rs_value);} catch (Exception ignored) {}
                    if (tmpFlashMode > -1)
                        this.flashMode = tmpFlashMode;
                }
                else if (rs_key.equals("KEYWORD_ACTION_FLASH_REP")) {
                    int tmpRepeatCount = -1;
                    try {tmpRepeatCount = Integer.parseInt(rs_value);} catch (Exception ignored) {}
                    // Parsed values are clamped to 1..4, e.g. 0 becomes 1 and 7 becomes 4;
                    // negative numbers and text keep the old count.
                    if (tmpRepeatCount > -1) {
                        this.repeatCount = tmpRepeatCount;
                        if (this.repeatCount < 1)
                            this.repeatCount = 1;
                        if (this.repeatCount > 4)
                            this.repeatCount = 4;
                    }
                }
                else if (rs_key.equals("ACTION_FLASH_COL_X"))
                    try {this.colorX = Float.parseFloat(rs_value);} catch (Exception ignored) {}
                else if (rs_key.equals("ACTION_FLASH_COL_Y"))
                    try {this.colorY = Float.parseFloat(rs_value);} catch (Exception ignored) {}
                else if (rs_key.equals("ACTION_MAC"))
                    this.mac = rs_value;
            }
        }

    }

    @Override
    public void start(Context context) {
        // Group "0" is left alone; any other id is looked up among the groups of the selected
        // bridge, not the bridge matched by mac, and the first group with that id gives its name
        // to description. If there is no match, the current label stays.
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

        // Writes ten keyword lines in the layout that addTo reads back; name, display name and mac
        // are written in double quotes, and the other values are written bare.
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

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_FLASH_MODE " + Integer.toString(this.flashMode) + "\n";
        fos.write(content.getBytes());

        // Colour coordinates are saved with three decimals under Locale.ROOT, so 0.6f is written
        // as 0.600 and reads back through Float.parseFloat on any device locale.
        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_FLASH_COL_X " + String.format(Locale.ROOT, "%.3f", this.colorX) + "\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_FLASH_COL_Y " + String.format(Locale.ROOT, "%.3f", this.colorY) + "\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " KEYWORD_ACTION_FLASH_REP " + Integer.toString(this.repeatCount) + "\n";
        fos.write(content.getBytes());

        content = "ACTION " + Integer.toString(this.groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_MAC \"" + this.mac + "\"\n";
        fos.write(content.getBytes());
    }
}
