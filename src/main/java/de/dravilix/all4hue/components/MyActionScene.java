/*
 * Defines an action that recalls a stored scene. It keeps the scene id in detail, the group id in
 * state and the scene's display name in identifier. The constructor calls start, which fills an
 * empty name from the selected bridge's scene list or with a default string. apply sends the
 * recall to the bridge matched by MAC, getIcon builds a gradient from the scene's lights or falls
 * back to the theme accent color, and formatValue renders a group action PUT carrying the scene
 * id. save and addTo exchange the fields as ACTION lines.
 */
package de.dravilix.all4hue.components;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.hue.ui.AppUtils;
import model.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.Bridge;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

// Load scene
public class MyActionScene extends MyAction implements Serializable {

    public MyActionScene(Context context, String sceneId, String sceneName, String group)
    {
        name = context.getString(R.string.action_scene);
        detail = sceneId;
        state = group;
        identifier = sceneName;
        // start has to run after the fields are set, because it reads identifier and detail.
        start(context);
    }

    // execute action
    @Override
    public void apply(Context context, final boolean showToast) {
        Bridge bridge = ((GlobalData)context.getApplicationContext()).findBridgeByMac(description);
        if (bridge!=null)
        {
            HueClient client = new HueClient(context, bridge.getSettings().supportsHttps());
            // Only the scene id is sent here; the group id in state appears in formatValue but not
            // in this call.
            client.recallGroupScene(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), detail, new StatusCallback() {
                @Override
                public void onStatus(String responseBody, int resultCode, String logMessage) {
                    if(showToast){
                        AppUtils.showShortToast(context, (resultCode == 0) ? context.getString(R.string.app_control_command_ok) : context.getString(R.string.app_control_command_failed));
                    }
                }
            });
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
        return 2131231131;
    }

    // create icon
    @Override
    public Drawable getIcon(Context context, int size)
    {
        boolean result = false;
        GradientDrawable gradient = null;

        // Load selected scene
        GlobalData globalData = (GlobalData)context.getApplicationContext();
        Bridge bridge = globalData.getSelectedBridge();
        // The icon is built from the selected bridge, which can differ from the bridge found by
        // description in apply.
        Scene scene = (bridge != null) ? bridge.getScene(detail) : null;

        // Check for gradient or colored light
        if (scene != null) {
            // A scene with a group takes its colors from the group entries; otherwise single
            // lights are used only if at least one has color, so an all-white scene falls back to
            // the accent.
            if (scene.group != null) {
                gradient = Scene.createGradient(context, scene.group.entries, -1, -1, false, false);
                result = true;
            }
            else if (scene.lights != null && scene.lights.length > 0 && scene.hasColorLight() == true) {
                gradient = Scene.createGradient(context, scene.lights, -1, -1, false, false);
                result = true;
            }
        }

        // Use selected accent color
        if (!result) {
            int i = globalData.getThemeAccent();
            // Both gradient stops use the same accent color, which gives a solid rectangle.
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {i, i});
            gradient.setShape(GradientDrawable.RECTANGLE);
        }

        return gradient;
    }

    // format text 
    @Override
    public String formatValue(String prefix)
    {
        prefix = (prefix.length()>0) ? "/api/" + prefix : "";
        String address = prefix + "/groups/" + state + "/action";
        // Example: prefix "k", state "2", detail "abc" gives { "address":
        // "/api/k/groups/2/action", "method": "PUT", "body": { "scene": "abc" } }.
        String body = String.format("\"scene\": \"%1$s\"", detail);
        return String.format("{ \"address\": \"%1$s\", \"method\": \"PUT\", \"body\": { %2$s } }", address, body);
    }
    
    // create action summary for display
    @Override
    public String getSummary(Context context)
    {
        return context.getString(R.string.desc_scene);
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
        // There is no ACTION_DISPLAYCOLOR case here, and save writes no color line, so the two
        // stay consistent.
        if (xxx.size()>=5+1) {
            if (((String) xxx.get(0)).equals("ACTION")) {
                String key = (String) xxx.get(4);
                String value = (String) xxx.get(5);
                value.toLowerCase();
                if (key.equals("ACTION_NAME")) {
                    name = value;
                } else if (key.equals("ACTION_DISPLAYNAME")) {
                    sortKey = value;
                } else if (key.equals("ACTION_DISPLAYPOSITION")) {
                    try {
                        sortOrder = Integer.parseInt(value);
                    }
                    catch (Exception e) {}
                } else if (key.equals("ACTION_GROUP")) {
                    state = value;
                } else if (key.equals("ACTION_SCENE_ID")) {
                    detail = value;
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
        // replace placeholder by scene name
        if (identifier.length()==0) {
            // The default is assigned first, so identifier is non-empty even when no bridge is
            // selected; once identifier has content, start leaves it alone, which keeps a name
            // loaded from ACTION_INFO.
            identifier = context.getString(R.string.default_scene);
            Bridge bridge = ((GlobalData)context.getApplicationContext()).getSelectedBridge();
            if (bridge!=null) {
                Scene scene = bridge.getScene(detail);
                // An unknown scene id also falls back to the default name.
                identifier = (scene!=null) ? scene.name : context.getString(R.string.default_scene);
            }
        }
    }

    // save data
    @Override
    public void save(Context context, FileOutputStream f)
            throws IOException
    {
        // Names are written in quotes, while the group and scene ids are written bare.
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_NAME \"" + name + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + sortKey + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_GROUP " + state + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(sortOrder) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_SCENE_ID " + detail + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_MAC \"" + description + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_INFO \"" + identifier + "\"" + "\n").getBytes());
    }
}
