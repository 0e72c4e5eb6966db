/*
 * Defines an action that switches a bridge light group on or off. count holds the on/off flag
 * (non-zero means on) and priority holds the transition time, where the value 4 means no
 * transitiontime is sent. The constructor sets the group id and name, start refreshes the display
 * name from the selected bridge's group list, apply sends the command to the bridge matched by
 * MAC, and formatValue renders the equivalent PUT request as JSON. save and addTo mirror each
 * other through ACTION lines keyed by ACTION_GROUP, ACTION_SWITCH_MODE, ACTION_TRANSTIME and the
 * shared display keys.
 */
package de.dravilix.all4hue.components;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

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

// Switch state
public class MyActionOnOff extends MyAction implements Serializable {

    // execute action
    @Override
    public void apply(Context context, final boolean showToast) {
        Bridge bridge = ((GlobalData)context.getApplicationContext()).findBridgeByMac(description);
        if (bridge!=null)
        {
            // The constructor stores 0 or 1, but any non-zero value loaded from a file also means
            // on.
            boolean onOff = count != 0;
            // When priority is 4 the all flag is false; any other transition time, including 0,
            // sets it to true, and priority itself is passed along too.
            boolean all = (priority != 4);

            HueClient client = new HueClient(context, bridge.getSettings().supportsHttps());
            // state carries the group id, and the user learns the result only through the
            // callback's toast.
            client.setGroupOn(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), state, onOff, all, priority, new StatusCallback() {
                @Override
                public void onStatus(String responseBody, int resultCode, String logMessage) {
                    if(showToast){
                        AppUtils.showShortToast(context, (resultCode == 0) ? context.getString(R.string.app_control_command_ok) : context.getString(R.string.app_control_command_failed));
                    }
                }
            });
        }
    }

    public MyActionOnOff(Context context, String group, String groupName, boolean on)
    {
        name = context.getString(R.string.action_groupOnOff);
        state = group;
        identifier = groupName;
        // The flag is kept as an int so that it can be saved and reloaded as ACTION_SWITCH_MODE.
        count = (on) ? 1: 0;

        // Only switch-off actions check the fast-off preference; without it, priority keeps the
        // value it already holds.
        if (!on) {
            // switch off without transition, if configured
            if (((GlobalData) context.getApplicationContext()).preferences.lightsFastOff)
                priority = 0;
        }
    }

    // return type
    @Override
    public String getType()
    {
        return identifier;
    }

    // icon resource
    @Override
    public int getKind()
    {
        return 2131230866;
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
        prefix = (prefix.length()>0) ? "/api/" + prefix : "";
        String address = prefix + "/groups/" + state + "/action";
        // Example: prefix "", state "3", count 0, priority 0 gives { "address":
        // "/groups/3/action", "method": "PUT", "body": { "on": false, "transitiontime" : 0 } }.
        String body = (count!=0) ? "\"on\": true" : "\"on\": false";
        // A priority of 4 leaves transitiontime out of the body entirely.
        if (priority == 4) {
            // no transition
        }
        else
        {
            // transition defined
            body = body + String.format(Locale.ROOT, ", \"transitiontime\" : %d", priority);
        }
        // This call uses the default locale, but it inserts only strings, so the locale has no
        // effect on the output.
        return String.format("{ \"address\": \"%1$s\", \"method\": \"PUT\", \"body\": { %2$s } }", address, body);
    }
    
    // create action summary for display
    @Override
    public String getSummary(Context context)
    {
        // Any non-zero count is described as switching on.
        return context.getString((count == 0) ? R.string.desc_switch_off : R.string.desc_switch_on);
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
        // Lines with fewer than six tokens, or not starting with ACTION, are skipped; one call
        // sets at most one field.
        if (xxx.size()>=5+1) {
            if (((String) xxx.get(0)).equals("ACTION")) {
                String key = (String) xxx.get(4);
                String value = (String) xxx.get(5);
                value.toLowerCase();
                if (key.equals("ACTION_NAME")) {
                    name = value;
                } else if (key.equals("ACTION_DISPLAYNAME")) {
                    sortKey = value;
                } else if (key.equals("ACTION_GROUP")) {
                    state = value;
                } else if (key.equals("ACTION_DISPLAYCOLOR")) {
                    try {
                        color = Integer.parseInt(value);
                    }
                    catch (Exception e) {
                    }
                } else if (key.equals("ACTION_DISPLAYPOSITION")) {
                    try {
                        sortOrder = Integer.parseInt(value);
                    }
                    catch (Exception e) {
                    }
                } else if (key.equals("ACTION_SWITCH_MODE")) {
                    // The local count shadows the field; unparsable or negative values are
                    // rejected, and the field keeps its previous value.
                    int count = -1;
                    try {
                        count = Integer.parseInt(value);
                    }
                    catch (Exception e) {}
                    if (count>-1) {
                        this.count = count;
                    }
                } else if (key.equals("ACTION_TRANSTIME")) {
                    // The same guard applies to the transition time: "abc" or "-2" leave priority
                    // unchanged, and "4" stores 4.
                    int priority = -1;
                    try {
                        priority = Integer.parseInt(value);
                    }
                    catch (Exception e) {}
                    if (priority>-1) {
                        this.priority = priority;
                    }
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
        // look up the group name, unless the group is "0"
        if (!state.equalsIgnoreCase("0")) {
            // Group "0" is skipped; for any other group, the name comes from the currently
            // selected bridge, not the bridge found through description.
            Bridge bridge = ((GlobalData)context.getApplicationContext()).getSelectedBridge();
            if (bridge!=null) {
                ArrayList<Group> list = bridge.getGroups();
                for (int i=0; i<list.size(); i++) {
                    Group group = list.get(i);
                    // The first group whose id equals state supplies the name; if none matches,
                    // identifier keeps its stored value.
                    if (group.id.equals(state)) {
                        identifier = group.name;
                        break;
                    }
                }
            }
        }
    }

    // save data
    @Override
    public void save(Context context, FileOutputStream f)
            throws IOException
    {
        // The order of these writes does not matter to addTo, which acts on each line's key alone.
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_NAME \"" + name + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + sortKey + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_GROUP " + state + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYCOLOR " + Integer.toString(color) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(sortOrder) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_SWITCH_MODE " + Integer.toString(count) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_TRANSTIME " + Integer.toString(priority) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_MAC \"" + description + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_INFO \"" + identifier + "\"" + "\n").getBytes());
    }
}
