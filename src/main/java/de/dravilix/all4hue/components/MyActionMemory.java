/*
 * Defines an action that writes an integer status value to one sensor on a bridge; the bridge is
 * found by the MAC address stored in description. apply sends that value to the bridge and can
 * show a toast with the result, while formatValue renders the same request as JSON text with
 * address, method and body. save writes one line per field in the form ACTION <groupIndex>
 * ACTION_CLASS <simple class name> <key> <value>. addTo reads such lines back one at a time,
 * taking the key from token 4 and the value from token 5, so both methods must use the same key
 * names.
 */
package de.dravilix.all4hue.components;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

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

// Memory action
public class MyActionMemory extends MyAction implements Serializable {

    // execute action
    @Override
    public void apply(Context context, final boolean showToast) {
        // The bridge is looked up by the MAC in description; if no bridge matches, nothing is sent
        // and no toast appears.
        Bridge bridge = ((GlobalData)context.getApplicationContext()).findBridgeByMac(description);
        if (bridge!=null)
        {
            HueClient client = new HueClient(context, bridge.getSettings().supportsHttps());
            // The request carries the sensor id in key and the value in index; the outcome is
            // reported only through the callback.
            client.setSensorStatus(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), key, index, new StatusCallback() {
                @Override
                public void onStatus(String responseBody, int resultCode, String logMessage) {
                    if(showToast){
                        // A resultCode of 0 counts as success; any other code shows the failure
                        // message.
                        AppUtils.showShortToast(context, (resultCode == 0) ? context.getString(R.string.app_control_command_ok) : context.getString(R.string.app_control_command_failed));
                    }
                }
            });
        }
    }

    public MyActionMemory(Context context, String name, String key, int index)
    {
        // The given name serves as name, as label and as the initial identifier, and key and index
        // set the sensor id and the value to write.
        this.name = name;
        label = name;
        this.key = key;
        this.index = index;
        identifier = name;
    }

    // return type
    @Override
    public String getType()
    {
        // Returns identifier, which ACTION_INFO in addTo or setValue can replace after
        // construction.
        return identifier;
    }

    // icon resource
    @Override
    public int getKind()
    {
        return 2131231341;
    }

    // create icon
    @Override
    public Drawable getIcon(Context context, int size)
    {
        return MyAction.createIcon(context, color);
    }

    // format text 
    @Override
    public String formatValue(String prefix)
    {
        // A non-empty prefix becomes /api/<prefix> and an empty one leaves the address relative.
        // Example: prefix "abc", key "5", index 2 gives { "address": "/api/abc/sensors/5/state",
        // "method": "PUT", "body": { "status": 2 } }.
        prefix = (prefix.length()>0) ? "/api/" + prefix : "";
        String address = prefix + "/sensors/" + key + "/state";
        // Locale.ROOT keeps the number in plain ASCII digits whatever the device locale is.
        String body = String.format(Locale.ROOT, "\"status\": %1$d", index);
        return String.format(Locale.ROOT, "{ \"address\": \"%1$s\", \"method\": \"PUT\", \"body\": { %2$s } }", address, body);
    }
    
    // create action summary for display
    @Override
    public String getSummary(Context context)
    {
        // The localized template receives index as its only format argument.
        return String.format(context.getString(R.string.desc_memory_set_value), index);
    }

    // set value
    @Override
    public void setValue(String value)
    {
        identifier = value;
    }

    // parse saved values
    @Override
    public void addTo(Context context, List xxx) {
        // Lines with fewer than six tokens, or whose first token is not ACTION, are ignored; each
        // call sets at most one field, so a full action is rebuilt over several calls.
        if (xxx.size()>=5+1) {
            if (((String) xxx.get(0)).equals("ACTION")) {
                String key = (String) xxx.get(4);
                String value = (String) xxx.get(5);
                value.toLowerCase();
                if (key.equals("ACTION_NAME")) {
                    name = value;
                } else if (key.equals("ACTION_DISPLAYNAME")) {
                    sortKey = value;
                } else if (key.equals("ACTION_DISPLAYCOLOR")) {
                    try {
                        // A value that is not a number leaves the previous color in place instead
                        // of aborting the load.
                        color = Integer.parseInt(value);
                    }
                    catch (Exception e) {}
                } else if (key.equals("ACTION_DISPLAYPOSITION")) {
                    try {
                        sortOrder = Integer.parseInt(value);
                    }
                    catch (Exception e) {}
                } else if (key.equals("ACTION_MEM_ID")) {
                    this.key = value;
                } else if (key.equals("ACTION_MEM_VALUE")) {
                    try {
                        // The same rule applies here: for example "x" keeps the old index, and "3"
                        // stores 3.
                        index = Integer.parseInt(value);
                    }
                    catch (Exception e) {}
                } else if (key.equals("ACTION_MAC")) {
                    description = value;
                } else if (key.equals("ACTION_INFO")) {
                    identifier = value;
                }
            }
        }
    }

    // finish start
    @Override
    public void start(Context context) {
    }

    // save data
    @Override
    public void save(Context context, FileOutputStream f)
            throws IOException
    {
        // Text fields are wrapped in double quotes, while the numeric fields and the sensor id are
        // written bare.
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_NAME \"" + name + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + sortKey + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYCOLOR " + Integer.toString(color) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(sortOrder) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_MEM_ID " + key + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_MEM_VALUE " + Integer.toString(index) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_MAC \"" + description + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_INFO \"" + identifier + "\"" + "\n").getBytes());
    }
}
