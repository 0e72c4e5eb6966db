/*
 * Stores and runs a colour loop switch for one light group on the bridge whose MAC is held in
 * description; count acts as the on/off flag. apply sends the flag through HueClient's setEffect
 * and shows a toast for the result, and formatValue turns it into a JSON request that sets the
 * effect to colorloop or none. save and addTo write and read the settings as ACTION lines, and
 * unlike the other actions the group name is saved too; start can still refresh it from the
 * selected bridge.
 */
package de.dravilix.all4hue.components;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.hue.ui.AppUtils;
import app.hue.ui.Group;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherited fields: state is the group id, count the on/off flag, description the bridge MAC and
 * identifier the group name; index and priority are not used here.
 */
public class MyActionColorloop extends MyAction implements Serializable {
    @Override
    public void apply(final Context context, final boolean showToast) {
        // A MAC with no known bridge means nothing is sent and no toast is shown.
        Bridge b = ((GlobalData) context.getApplicationContext()).findBridgeByMac(description);
        if (b != null) {
            // Any non-zero count switches the loop on and 0 switches it off; no transition time is
            // sent with an effect.
            boolean enabled = (count != 0);
            HueClient client = new HueClient(context, b.getSettings().supportsHttps());

            client.setEffect(b.getSettings().getSerialNumber(), b.getSettings().getPort(),
                    b.getSettings().getAppKey(), state, enabled,
                    new StatusCallback() {
                        @Override
                        public void onStatus(String str, int code, String info) {
                            // Code 0 counts as success and any other code as an error; toasts
                            // appear only when showToast is set.
                            if (code == 0) {
                                if (showToast) {
                                    AppUtils.showShortToast(context, context.getString(R.string.action_run_success));
                                }
                            } else if (showToast) {
                                AppUtils.showShortToast(context, context.getString(R.string.action_run_error));
                            }
                        }
                    });
        }
    }

    @Override
    public String getType() {
        return identifier;
    }

    @Override
    public int getKind() {
        return R.drawable.icon_colorloop;
    }

    @Override
    public Drawable getIcon(Context context, int size) {
        return MyAction.createIcon(context, color);
    }

    /**
     * Stores enabled as count 1 or 0 for group gid shown as gname.
     */
    public MyActionColorloop(Context context, String gid, String gname, boolean enabled) {
        name = context.getString(R.string.action_create_colorloop);

        state = gid;
        identifier = gname;
        count = (enabled ? 1 : 0);
    }

    @Override
    public String formatValue(String description) {
        String address = "";

        if (description.length() > 0) {
            address = "/api/" + description;
        }

        // For example count 1, key k and state 4 give address /api/k/groups/4/action with body {
        // "effect": "colorloop" }, and count 0 gives "effect": "none".
        String value = (count != 0 ? "\"effect\": \"colorloop\"" : "\"effect\": \"none\"");

        return String.format("{ \"address\": \"%1$s/groups/%2$s/action\", \"method\": \"PUT\", \"body\": { %3$s } }",
                address, state, value);
    }

    @Override
    public String getSummary(Context context) {
        // Any non-zero count, not only 1, shows the enable text.
        return context.getString(count == 0 ? R.string.string_identifier_disable : R.string.string_identifier_enable);
    }

    @Override
    public void setValue(String value) {
        identifier = value;
    }

    @Override
    public void addTo(Context context, List data) {
        // Reads one saved line as tokens: ACTION, group index, ACTION_CLASS, class name, key,
        // value; shorter lists and other first words are skipped.
        if (data.size() >= 6 && ((String) data.get(0)).equals("ACTION")) {
            String key = (String) data.get(4);
            String value = (String) data.get(5);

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
                } catch (Exception e) {
                }

            } else if (key.equals("ACTION_DISPLAYPOSITION")) {
                try {
                    sortOrder = Integer.parseInt(value);
                } catch (Exception e) {
                }

            } else if (key.equals("ACTION_COLORLOOP_MODE")) {
                int number = -1;

                try {
                    number = Integer.parseInt(value);
                } catch (Exception e) {
                }
                // Any non-negative value is kept as it is, so a stored 2 still counts as on in
                // apply, formatValue and getSummary, while negative or unparseable values leave
                // count unchanged.
                if (number > -1) {
                    count = number;
                }
            } else if (key.equals("ACTION_MAC")) {
                description = value;
            } else if (key.equals("ACTION_INFO")) {
                // Restores the group name directly, so getType has a name before start looks it
                // up.
                identifier = value;
            }
        }
    }

    @Override
    public void start(Context context) {
        // Group id 0 skips the lookup; otherwise the name comes from the selected bridge, which
        // may differ from the one matching the stored MAC, and a missing id keeps the current
        // name.
        if (!state.equalsIgnoreCase("0")) {
            Bridge b = ((GlobalData) context.getApplicationContext()).getSelectedBridge();

            if (b != null) {
                ArrayList groups = b.getGroups();
                for (int i = 0; i < groups.size(); i++) {
                    Group g = (Group) groups.get(i);
                    if (g.id.equals(state)) {
                        identifier = g.name;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void save(Context context, FileOutputStream fos) throws IOException {
        // Writes eight lines with the same prefix so addTo finds key and value at tokens 4 and 5.
        // Unlike the brightness and colour actions, no transition time is written and the group
        // name is saved as ACTION_INFO; name, display name, MAC and that name are quoted.
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_NAME \"" + name + "\"\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_DISPLAYNAME \"" + sortKey + "\"\n").getBytes());
        fos.write(
                ("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                        + " ACTION_GROUP " + state + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_DISPLAYCOLOR " + Integer.toString(color) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_DISPLAYPOSITION " + Integer.toString(sortOrder) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_COLORLOOP_MODE " + Integer.toString(count) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_MAC \"" + description + "\"\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_INFO \"" + identifier + "\"\n").getBytes());
    }
}
