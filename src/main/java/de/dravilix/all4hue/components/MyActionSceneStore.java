/*
 * Defines an action that tells a bridge to save the lights' current state into an existing scene,
 * identified by the scene id in detail. start fills an empty display name from the selected
 * bridge, and getIcon derives a gradient from the scene or uses the theme accent. apply sends the
 * store command to the bridge matched by MAC, and formatValue renders it as a PUT on the scene
 * resource. No group id is kept, so neither save nor addTo handles ACTION_GROUP.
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

// Store scene
public class MyActionSceneStore extends MyAction implements Serializable {

    // execute action
    @Override
    public void apply(Context context, final boolean showToast) {
        Bridge bridge = ((GlobalData)context.getApplicationContext()).findBridgeByMac(description);
        if (bridge!=null)
        {
            HueClient client = new HueClient(context, bridge.getSettings().supportsHttps());
            // The request carries only the scene id; the toast treats resultCode 0 as success and
            // any other code as failure.
            client.storeScene(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), detail, new StatusCallback() {
                @Override
                public void onStatus(String responseBody, int resultCode, String logMessage) {
                    if(showToast){
                        AppUtils.showShortToast(context, (resultCode == 0) ? context.getString(R.string.app_control_command_ok) : context.getString(R.string.app_control_command_failed));
                    }
                }
            });
        }
    }

    public MyActionSceneStore(Context context, String sceneID, String name)
    {
        // The this. prefix is needed because the parameter hides the field: the field gets the
        // localized action title, and the parameter becomes identifier.
        this.name = context.getString(R.string.action_sceneStore);
        this.detail = sceneID;
        this.identifier = name;
        // start must follow the assignments because it tests identifier and looks up detail; an
        // empty name argument is replaced by the scene's own name.
        start(context);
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
        return 2131231133;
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
        // A missing bridge or an unknown scene id leads straight to the accent-color fallback
        // below.
        Scene scene = (bridge != null) ? bridge.getScene(detail) : null;

        // Check for gradient or colored light
        if (scene != null) {
            if (scene.group != null) {
                // Group entries take precedence over single lights when both are present.
                gradient = Scene.createGradient(context, scene.group.entries, -1, -1, false, false);
                result = true;
            }
            else if (scene.lights != null && scene.lights.length > 0 && scene.hasColorLight() == true) {
                // Lights are used only if at least one has color; an all-white scene gets the
                // accent color instead.
                gradient = Scene.createGradient(context, scene.lights, -1, -1, false, false);
                result = true;
            }
        }

        // Use selected accent color
        if (!result) {
            int i = globalData.getThemeAccent();
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {i, i});
            // With two equal stops, the drawable is a plain filled rectangle.
            gradient.setShape(GradientDrawable.RECTANGLE);
        }

        return gradient;
    }

    // format text 
    @Override
    public String formatValue(String prefix)
    {
        prefix = (prefix.length()>0) ? "/api/" + prefix : "";
        // Example: prefix "", detail "abc" gives { "address": "/scenes/abc", "method": "PUT",
        // "body": { "storelightstate": true } }.
        String address = prefix + "/scenes/" + detail;
        String body = "\"storelightstate\": true";
        return String.format("{ \"address\": \"%1$s\", \"method\": \"PUT\", \"body\": { %2$s } }", address, body);
    }
    
    // create action summary for display
    @Override
    public String getSummary(Context context)
    {
        return context.getString(R.string.desc_sceneStore);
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
        // Lines with fewer than six tokens, or not starting with ACTION, are ignored; each call
        // sets at most one field, and display color is not read.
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
        // get scene name, if necessary
        if (identifier.length()==0) {
            // The default keeps identifier non-empty when no bridge is selected; a name that is
            // already set is left untouched.
            identifier = context.getString(R.string.default_scene);
            Bridge bridge = ((GlobalData)context.getApplicationContext()).getSelectedBridge();
            if (bridge!=null) {
                Scene scene = bridge.getScene(detail);
                identifier = (scene!=null) ? scene.name : context.getString(R.string.default_scene);
            }
        }
    }

    // save data
    @Override
    public void save(Context context, FileOutputStream f)
            throws IOException
    {
        // The keys written here match the cases in addTo one for one; the scene id is unquoted and
        // the names are quoted.
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_NAME \"" + name + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + sortKey + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(sortOrder) + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_SCENE_ID " + detail + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_MAC \"" + description + "\"" + "\n").getBytes());
        f.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + getClass().getSimpleName() + " ACTION_INFO \"" + identifier + "\"" + "\n").getBytes());
    }
}
