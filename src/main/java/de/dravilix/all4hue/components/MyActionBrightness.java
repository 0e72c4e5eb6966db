/*
 * Stores and runs a brightness change for one light group on the bridge whose MAC is held in
 * description. apply sends either an absolute brightness or a signed step through HueClient and
 * reports the result as a toast. formatValue renders the same setting as a JSON request with
 * address, method and body. save writes each setting as one ACTION line and addTo reads such lines
 * back one key at a time, so both must use the same keys. start fills identifier with the group
 * name found for the id in state.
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
import java.util.Locale;

/**
 * Uses the inherited fields as follows: state holds the group id, index the mode (0 set, 1 raise,
 * 2 lower), count the brightness or step, priority the transition time, description the bridge
 * MAC, and identifier the group name returned by getType.
 */
public class MyActionBrightness extends MyAction implements Serializable {
    @Override
    public void apply(final Context context, final boolean showToast) {
        int number;
        // When no known bridge matches the stored MAC, nothing is sent and no toast appears.
        Bridge b = ((GlobalData) context.getApplicationContext()).findBridgeByMac(description);
        if (b != null) {
            // priority also serves as the transition time, and the value 4 turns the transition
            // flag off, in step with formatValue, which leaves transitiontime out of the body for
            // 4.
            boolean use_transition = priority != 4;
            HueClient client = new HueClient(context, b.getSettings().supportsHttps());

            // Mode 0 sends count as an absolute brightness; every other mode goes to the increment
            // branch.
            if (index == 0) {
                client.setBrightness(b.getSettings().getSerialNumber(), b.getSettings().getPort(),
                        b.getSettings().getAppKey(), state, count, use_transition, priority,
                        new StatusCallback() {
                            @Override
                            public void onStatus(String str, int code, String info) {
                                // The callback treats code 0 as success and any other code as an
                                // error; either toast appears only when showToast is set.
                                if (code == 0) {
                                    if (showToast) {
                                        AppUtils.showShortToast(context, context.getString(R.string.action_run_success));
                                    }
                                } else if (showToast) {
                                    AppUtils.showShortToast(context, context.getString(R.string.action_run_error));
                                }
                            }
                        });
            } else {
                // index 2 lowers the brightness, index 1 raises it
                if (index == 2) {
                    // Every index other than 2 keeps the step positive, so count 25 sends -25 with
                    // index 2 and 25 with index 1 or any other value.
                    number = -count;
                } else {
                    number = count;
                }

                client.incrementBrightness(b.getSettings().getSerialNumber(), b.getSettings().getPort(),
                        b.getSettings().getAppKey(), state, number, use_transition,
                        priority, new StatusCallback() {
                            @Override
                            public void onStatus(String str, int code, String info) {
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
    }

    @Override
    public String getType() {
        // Returns the group name kept in identifier, which start and setValue update, not a fixed
        // type string.
        return identifier;
    }

    @Override
    public int getKind() {
        return R.drawable.person;
    }

    @Override
    public Drawable getIcon(Context context, int size) {
        return MyAction.createIcon(context, color);
    }

    /**
     * Builds a new action for group id gid shown as gname; idx picks the mode and val the
     * brightness or step. The bridge MAC, display colour and transition time are not set here.
     */
    public MyActionBrightness(Context context, String gid, String gname, int idx, int val) {
        name = context.getString(R.string.action_create_brightness);
        key = "";
        state = gid;

        index = idx;
        count = val;
        identifier = gname;
    }

    @Override
    public String formatValue(String description) {
        // The description parameter shadows the MAC field, so the address uses whatever key the
        // caller passes: a non-empty key gives an /api/ prefix, and an empty one makes the path
        // begin at /groups.
        int number;
        String value = "";
        String address = "";

        if (description.length() > 0) {
            address = "/api/" + description;
        }

        // Example: index 2, count 30 and priority 10 give the body "bri_inc": -30,
        // "transitiontime" : 10, while priority 4 gives only "bri_inc": -30. An index outside 0 to
        // 2 writes no brightness field.
        if (index == 0) {
            value = String.format(Locale.ROOT, "\"bri\": %1$d", count);
        } else if (index == 1) {
            value = String.format(Locale.ROOT, "\"bri_inc\": %1$d", count);
        } else if (index == 2) {
            number = -count;
            value = String.format(Locale.ROOT, "\"bri_inc\": %1$d", number);
        }

        // a transition time of 4 is not written into the body
        if (priority != 4) {
            value = value + String.format(Locale.ROOT, ", \"transitiontime\" : %d", priority);
        }

        // With key k and state 3 the address becomes /api/k/groups/3/action; no locale is passed
        // here, but only strings already formatted above are inserted.
        return String.format("{ \"address\": \"%1$s/groups/%2$s/action\", \"method\": \"PUT\", \"body\": { %3$s } }",
                address, state, value);
    }

    @Override
    public String getSummary(Context context) {
        // count is passed through AppUtils.toBrightnessPercent before it fills the localized text,
        // in all three modes.
        int number = AppUtils.toBrightnessPercent(count);

        if (index == 0) {
            return String.format(context.getString(R.string.string_action_brightness1), number);
        } else if (index == 1) {
            return String.format(context.getString(R.string.string_action_brightness2), number);
        } else if (index == 2) {
            return String.format(context.getString(R.string.string_action_brightness3), number);
        }

        // Modes outside 0 to 2 have no summary and give an empty string.
        return "";
    }

    @Override
    public void setValue(String value) {
        // Changes only the name returned by getType; the group id in state stays as it was.
        identifier = value;
    }

    @Override
    public void addTo(Context context, List data) {
        // Expects the tokens in the order save writes them: ACTION, group index, ACTION_CLASS,
        // class name, key, value. Shorter lists and lines starting with another word are ignored,
        // and each call handles one key, so restoring an action takes one call per saved line.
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
                    // An unparseable colour is swallowed and the previous colour is kept.
                    color = Integer.parseInt(value);
                } catch (Exception e) {
                }

            } else if (key.equals("ACTION_DISPLAYPOSITION")) {
                try {
                    sortOrder = Integer.parseInt(value);
                } catch (Exception e) {
                }

            } else if (key.equals("ACTION_BRIGHTNESS_MODE")) {
                int number = -1;

                try {
                    number = Integer.parseInt(value);
                } catch (Exception e) {
                }
                // Only non-negative numbers are taken; a failed parse leaves number at -1, so the
                // mode stays unchanged. The brightness value and transition time below follow the
                // same rule.
                if (number > -1) {
                    index = number;
                }

            } else if (key.equals("ACTION_BRIGHTNESS_VALUE")) {
                int number = -1;

                try {
                    number = Integer.parseInt(value);
                } catch (Exception e) {
                }
                if (number > -1) {
                    count = number;
                }

            } else if (key.equals("ACTION_TRANSTIME")) {
                int number = -1;

                try {
                    number = Integer.parseInt(value);
                } catch (Exception e) {
                }
                if (number > -1) {
                    priority = number;
                }
            } else if (key.equals("ACTION_MAC")) {
                // This is the MAC that apply hands to findBridgeByMac, so a wrong value makes
                // apply do nothing.
                description = value;
            }
        }
    }

    @Override
    public void start(Context context) {
        // Group id 0 skips the lookup and leaves identifier as it is.
        if (!state.equalsIgnoreCase("0")) {
            // The name is searched on the currently selected bridge, not the one matching the
            // stored MAC; when no group there has the id, identifier keeps its old value.
            Bridge b = ((GlobalData) context.getApplicationContext()).getSelectedBridge();

            if (b != null) {
                ArrayList groups = b.getGroups();
                for (int i = 0; i < groups.size(); i++) {
                    Group g = (Group) groups.get(i);
                    // Stops at the first group whose id matches exactly.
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
        // Writes nine lines, each prefixed with ACTION, groupIndex, ACTION_CLASS and the simple
        // class name so that addTo finds key and value at tokens 4 and 5. Name, display name and
        // MAC are quoted, the group id and numbers are not. The group name in identifier is not
        // written; start rebuilds it.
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
                + " ACTION_BRIGHTNESS_MODE " + Integer.toString(index) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_BRIGHTNESS_VALUE " + Integer.toString(count) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_TRANSTIME " + Integer.toString(priority) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_MAC \"" + description + "\"\n").getBytes());
    }
}
