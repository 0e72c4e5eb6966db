/*
 * Stores and runs an xy colour change for one light group on the bridge whose MAC is held in
 * description. apply either sets the pair colorX, colorY or sends it as an increment through
 * HueClient, with a toast for the outcome. formatValue builds the matching JSON request, rounding
 * the pair to four decimals. save and addTo write and read the settings as ACTION lines with the
 * same keys, and start looks up the group name for the id in state.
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
 * Inherited fields: state is the group id, index the mode, priority the transition time,
 * description the bridge MAC and identifier the group name returned by getType.
 */
public class MyActionColor extends MyAction implements Serializable {
    /**
     * colorX and colorY hold the target pair in mode 0 and the offsets for an increment in other
     * modes; both start at 0.0 until the constructor or addTo sets them.
     */
    public double colorX = 0.0;
    public double colorY = 0.0;

    @Override
    public void apply(final Context context, final boolean showToast) {
        // A MAC with no known bridge means nothing is sent and no toast is shown.
        Bridge b = ((GlobalData) context.getApplicationContext()).findBridgeByMac(description);
        if (b != null) {
            // A priority of 4 clears the transition flag, matching formatValue, which omits
            // transitiontime for 4.
            boolean use_transition = priority != 4;
            HueClient client = new HueClient(context, b.getSettings().supportsHttps());

            // Index 0 sets the pair; any other index sends it as an increment, while formatValue
            // writes a colour field only for indices 0 and 1.
            if (index == 0) {
                // The coordinates are narrowed from double to float for the client call.
                client.setXy(b.getSettings().getSerialNumber(), b.getSettings().getPort(),
                        b.getSettings().getAppKey(), state, (float) colorX, (float) colorY, use_transition,
                        priority, new StatusCallback() {
                            @Override
                            public void onStatus(String str, int code, String info) {
                                // Code 0 counts as success and any other code as an error; toasts
                                // appear only when showToast is true.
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
                client.incrementXy(b.getSettings().getSerialNumber(), b.getSettings().getPort(),
                        b.getSettings().getAppKey(), state, (float) colorX,
                        (float) colorY, use_transition, priority, new StatusCallback() {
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
        return identifier;
    }

    @Override
    public int getKind() {
        return R.drawable.icon_scene;
    }

    @Override
    public Drawable getIcon(Context context, int size) {
        return MyAction.createIcon(context, color);
    }

    /**
     * Creates an action for group gid shown as gname, with mode idx and the pair x, y; MAC,
     * display colour and transition time are not set here.
     */
    public MyActionColor(Context context, String gid, String gname, int idx, double x, double y) {
        name = context.getString(R.string.action_create_color);
        key = "";
        state = gid;

        index = idx;
        colorX = x;
        colorY = y;
        identifier = gname;
    }

    @Override
    public String formatValue(String description) {
        // The parameter shadows the MAC field; a non-empty key becomes an /api/ prefix, an empty
        // one leaves the path starting at /groups.
        String value = "";
        String address = "";

        if (description.length() > 0) {
            address = "/api/" + description;
        }

        if (index == 0) {
            // Locale.ROOT keeps a dot as decimal separator and %.4f rounds each value, so x
            // 0.31234 and y 0.3 give "xy": [ 0.3123, 0.3000 ].
            value = String.format(Locale.ROOT, "\"xy\": [ %1$.4f, %2$.4f ]", colorX, colorY);
        } else if (index == 1) {
            value = String.format(Locale.ROOT, "\"xy_inc\": [ %1$.4f, %2$.4f ]", colorX, colorY);
        }

        // a transition time of 4 is not written into the body
        if (priority != 4) {
            // For example priority 10 appends , "transitiontime" : 10 after the colour field.
            value = value + String.format(Locale.ROOT, ", \"transitiontime\" : %d", priority);
        }

        // With key k and state 2 the address is /api/k/groups/2/action; the format has no locale,
        // but it only inserts strings.
        return String.format("{ \"address\": \"%1$s/groups/%2$s/action\", \"method\": \"PUT\", \"body\": { %3$s } }",
                address, state, value);
    }

    @Override
    public String getSummary(Context context) {
        // The summaries hold no numbers, and an index other than 0 or 1 gives an empty string.
        if (index == 0) {
            return context.getString(R.string.string_action_color1);
        } else if (index == 1) {
            return context.getString(R.string.string_action_color2);
        }

        return "";
    }

    @Override
    public void setValue(String value) {
        identifier = value;
    }

    @Override
    public void addTo(Context context, List data) {
        // Reads one saved line as tokens: ACTION, group index, ACTION_CLASS, class name, key,
        // value. Lists shorter than six or not starting with ACTION are skipped, and keys not
        // listed below are ignored.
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
                    // A value that does not parse leaves the colour unchanged; the display
                    // position works the same way.
                    color = Integer.parseInt(value);
                } catch (Exception e) {
                }

            } else if (key.equals("ACTION_DISPLAYPOSITION")) {
                try {
                    sortOrder = Integer.parseInt(value);
                } catch (Exception e) {
                }

            } else if (key.equals("ACTION_COLOR_MODE")) {
                int number = -1;

                try {
                    number = Integer.parseInt(value);
                } catch (Exception e) {
                }
                // Negative and unparseable modes are ignored, so the mode only changes to a value
                // of 0 or more.
                if (number > -1) {
                    index = number;
                }

            } else if (key.equals("ACTION_COLOR_VALUE_X")) {
                // The coordinates are not range-checked: any parseable double, negative included,
                // replaces the old value, and a failed parse keeps it.
                try {
                    colorX = Double.parseDouble(value);
                } catch (Exception e) {
                }

            } else if (key.equals("ACTION_COLOR_VALUE_Y")) {
                try {
                    colorY = Double.parseDouble(value);
                } catch (Exception e) {
                }

            } else if (key.equals("ACTION_TRANSTIME")) {
                int number = -1;

                try {
                    number = Integer.parseInt(value);
                } catch (Exception e) {
                }
                // A transition time below 0 or one that fails to parse keeps the previous value.
                if (number > -1) {
                    priority = number;
                }

            } else if (key.equals("ACTION_MAC")) {
                description = value;
            }
        }
    }

    @Override
    public void start(Context context) {
        // Group id 0 leaves identifier untouched; otherwise the name comes from the selected
        // bridge, not the one matching the stored MAC.
        if (!state.equalsIgnoreCase("0")) {
            Bridge b = ((GlobalData) context.getApplicationContext()).getSelectedBridge();

            if (b != null) {
                ArrayList groups = b.getGroups();
                for (int i = 0; i < groups.size(); i++) {
                    Group g = (Group) groups.get(i);
                    // The first group with an exactly equal id wins; with no match identifier
                    // stays unchanged.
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
        // Writes ten lines with the same prefix so that addTo finds key and value at tokens 4 and
        // 5. Double.toString for the pair pairs with Double.parseDouble in addTo, so the full
        // precision survives saving and loading, while formatValue rounds to four decimals.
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
                + " ACTION_COLOR_MODE " + Integer.toString(index) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_COLOR_VALUE_X " + Double.toString(colorX) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_COLOR_VALUE_Y " + Double.toString(colorY) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_TRANSTIME " + Integer.toString(priority) + "\n").getBytes());
        fos.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName()
                + " ACTION_MAC \"" + description + "\"\n").getBytes());
    }
}
