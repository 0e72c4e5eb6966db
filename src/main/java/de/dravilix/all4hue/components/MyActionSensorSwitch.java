package de.dravilix.all4hue.components;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.hue.ui.AppUtils;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Switches the "on" config flag of sensor key on the bridge whose MAC is stored in info.
 */
public class MyActionSensorSwitch extends MyAction implements Serializable {

    public boolean flagValue;


    /**
     * Apply action: switch state.
     * @param context    context
     * @param showHint   show toast?
     */
    @Override
    public void apply(final Context context, final boolean showHint) {

        GlobalData appdata = (GlobalData)context.getApplicationContext();
        // If no bridge matches info, nothing is sent and no toast is shown.
        Bridge bridge = appdata.findBridgeByMac(description);

        // The request is asynchronous: apply returns at once and onResult runs later with the
        // captured context.
        if (bridge != null)
            (new HueClient(context, bridge.getSettings().supportsHttps()))
                    .setSensorOn(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), key, flagValue, new StatusCallback() {

                /**
                 * Bridge API result.
                 * @param action    name of processed action from Bridge API result
                 * @param status    0: success
                 * @param message   error message (if any)
                 */
                @Override
                public void onStatus(String action, int status, String message) {
                    // On success the same switch_on_hint is shown whether flagValue is true or
                    // false.
                    if (showHint) {
                        String s = context.getString(status == 0 ? R.string.switch_on_hint : R.string.switch_failed_hint);
                        AppUtils.showShortToast(context, s);
                    }
                }
            });
    }


    /**
     * Get action item.
     * @return   action item.
     */
    @Override
    public String getType() {
        return identifier;
    }


    /**
     * Get resource ID for action to be used for styling the action in the lists.
     * @return  drawable ID
     */
    @Override
    public int getKind() {  return R.drawable.ic_light_switch_list; }


    /**
     * Get icon for item.
     * @param context    context
     * @param iconSize   size for icon
     * @return           icon
     */
    @Override
    public Drawable getIcon(Context context, int iconSize) {
        return (MyAction.createIcon(context, color));
    }


    /**
     * Get formatted value.
     * @param apiRoot   API path segment after "/api/" (may be empty)
     * @return          formatted value
     */
    @Override
    public String formatValue(String apiRoot) {

        if (apiRoot.length() > 0) apiRoot = "/api/" + apiRoot;

        // Locale.ROOT keeps the output independent of the device locale. With apiRoot "user", key
        // "5" and flagValue true the result is { "address": "/api/user/sensors/5/config",
        // "method": "PUT", "body": { "on": true } }.
        String onoff = flagValue ? "true" : "false";
        String body = String.format(Locale.ROOT, "\"on\": %1$s", onoff);
        return String.format(Locale.ROOT, "{ \"address\": \"%1$s/sensors/%2$s/config\", \"method\": \"PUT\", \"body\": { %3$s } }", apiRoot, key, body);
    }


    /**
     * Get short summary.
     * @param context   context
     * @return          summary
     */
    @Override
    public String getSummary(Context context) {
        return context.getString(flagValue ? R.string.switch_summary_on: R.string.switch_summary_off);
    }


    /**
     * Set action item.
     * @param value       action item
     */
    @Override
    public void setValue(String value) {
        identifier = value;
    }


    /**
     * Set values from imported file.
     * @param context    context
     * @param tokens     list of tokens
     */
    @Override
    public void addTo(Context context, List tokens) {

        String param;
        String value;

        // Token layout matches save: 0 "ACTION", 1 group ID, 2 "ACTION_CLASS", 3 class name, 4
        // parameter, 5 value. Other lines are skipped.
        if (tokens.size() < 6) return;
        if (!((String) tokens.get(0)).equals("ACTION")) return;

        param = (String) tokens.get(4);    // parameter
        value = (String) tokens.get(5);
        value.toLowerCase();

        // Unparsable colour or position values keep the old value. ACTION_FLAG_VALUE is true for
        // any non-zero integer: "1" gives true, while "0" or "abc" gives false.
        if      (param.equals("ACTION_NAME"))                 name = value;
        else if (param.equals("ACTION_DISPLAYNAME"))          label = value;
        else if (param.equals("ACTION_DISPLAYCOLOR"))         try { color = Integer.parseInt(value); } catch (Exception ex) { }
        else if (param.equals("ACTION_DISPLAYPOSITION"))      try { sortOrder = Integer.parseInt(value); } catch (Exception ex) { }
        else if (param.equals("ACTION_FLAG_ID"))              key = value;    // sensor ID
        else if (param.equals("ACTION_FLAG_VALUE"))           { int n = 0; try { n = Integer.parseInt(value); } catch (Exception ex) { } flagValue = (n != 0); }
        else if (param.equals("ACTION_MAC"))                  description = value;   // MAC of bridge
        else if (param.equals("ACTION_INFO"))                 identifier = value;
    }


    /**
     * Start the object.
     * <U>Not used here.</U>
     * @param context   context
     */
    @Override
    public void start(Context context) {

    }


    /**
     * Save the action parameters.
     * @param context         context
     * @param outputStream    binary output stream
     * @throws IOException    on write error
     */
    @Override
    public void save(Context context, FileOutputStream outputStream) throws IOException {

        // One line per field, in the token layout addTo expects. Name, display name, MAC and info
        // are quoted.
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_NAME \"" + name + "\"\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + label + "\"\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYCOLOR " + Integer.toString(color) + "\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(sortOrder) + "\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_FLAG_ID " + key + "\n").getBytes());
        // The flag is stored as 1/0 so that the integer parse in addTo reads it back.
        int n = flagValue ? 1 : 0;
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_FLAG_VALUE " + Integer.toString(n) + "\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_MAC \"" + description + '\"' + "\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_INFO \"" + identifier + '\"' + "\n").getBytes());
    }


    /**
     * Constructor: constructs the object from a sensor ID.
     * @param context        context
     * @param information    name of the action
     * @param flag_id        sensor ID
     * @param value          switch state
     */
    public MyActionSensorSwitch(Context context, String information, String flag_id, boolean value) {

        super();

        // name, title and identifier all start out as the same text.
        name = information;
        label = information;
        key = flag_id;                      // sensor ID of switch
        flagValue = value;                  // value in the switch
        identifier = information;
    }

}
