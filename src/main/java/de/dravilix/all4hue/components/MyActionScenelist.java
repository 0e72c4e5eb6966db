package de.dravilix.all4hue.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import model.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Scene-list action. apply does nothing; formatValue builds a PUT to the group's action that
 * recalls scene detail in group state.
 */
public class MyActionScenelist extends MyAction implements Serializable {

    public ArrayList scenes = new ArrayList<>();

    /**
      * Apply action: <U>not useful here.</U>
      * @param context    context
     * @param showHint   show toast?
     */
    @Override
    public void apply(Context context, boolean showHint) { }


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
    public int getKind() {  return R.drawable.ic_light_scene_list; }


    /**
     * Get icon for item.
     * @param context    context
     * @param iconSize   size for icon
     * @return           icon
     */
    @Override
    public Drawable getIcon(Context context, int iconSize) {

        GlobalData appdata = (GlobalData)context.getApplicationContext();

        // The scene is looked up on the active bridge, not the one whose MAC is stored in info; a
        // null result falls through to the default colour.
        Scene scene = appdata.getSelectedBridge().getScene(detail);
        boolean sceneFound = false;
        GradientDrawable drawable = null;

        // Group light states win over individual lights; the light list is only used when it is
        // non-empty and holds a colour light.
        if (scene != null)
            if (scene.group != null) {
                drawable = Scene.createGradient(context, scene.group.entries, -1, -1, false, false);
                sceneFound = true;
            }
            else
            if (scene.lights != null && scene.lights.length > 0 && scene.hasColorLight()) {
                drawable = Scene.createGradient(context, scene.lights, -1, -1, false, false);
                sceneFound = true;
            }

        // A gradient of two identical stops draws a solid rectangle in the default colour.
        if (!sceneFound) {
            int color = appdata.getThemeColor();
            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {color, color});
            drawable.setShape(GradientDrawable.RECTANGLE);
        }
        return drawable;
    }


    /**
     * Get formatted value.
     * @param apiRoot   API path segment after "/api/" (may be empty)
     * @return          formatted value
     */
    @Override
    public String formatValue(String apiRoot) {


        // An empty apiRoot leaves a relative address that starts at "/groups/". With apiRoot
        // "user", state "3" and detail "ab" the result is { "address":
        // "/api/user/groups/3/action", "method": "PUT", "body": { "scene": "ab" } }.
        if (apiRoot.length() > 0) apiRoot = "/api/" + apiRoot;

        String scene = String.format("\"scene\": \"%1$s\"", detail);
        return String.format("{ \"address\": \"%1$s/groups/%2$s/action\", \"method\": \"PUT\", \"body\": { %3$s } }", apiRoot, state, scene);
    }


    /**
     * Get short summary.
     * @param context   context
     * @return          summary
     */
    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.action_scene_summary);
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
        // parameter, 5 value. Shorter lines and lines without "ACTION" are skipped without notice.
        if (tokens.size() < 6) return;
        if (!((String) tokens.get(0)).equals("ACTION")) return;

        param = (String) tokens.get(4);    // parameter of configured action
        value = (String) tokens.get(5);
        value.toLowerCase();

        // Unknown parameters are ignored. An unparsable position keeps the previous value.
        if      (param.equals("ACTION_NAME"))                 name = value;
        else if (param.equals("ACTION_DISPLAYNAME"))          label = value;
        else if (param.equals("ACTION_DISPLAYPOSITION"))      try { sortOrder = Integer.parseInt(value); } catch (Exception ex) { }
        else if (param.equals("ACTION_GROUP"))                state = value;       // group ID
        else if (param.equals("ACTION_SCENE_ID"))             detail = value;      // scene ID
        else if (param.equals("ACTION_MAC"))                  description = value;        // MAC of bridge
        else if (param.equals("ACTION_INFO"))                 identifier = value;
    }


    /**
     * Start the object.
     * @param context   context
     */
    @Override
    public void start(Context context) {
        // identifier shows the number of scenes
        identifier = String.format(context.getString(R.string.action_scenelist_indentifier), scenes.size());
    }


    /**
     * Save the action parameters.
     * @param context         context
     * @param outputStream    binary output stream
     * @throws IOException    on write error
     */
    @Override
    public void save(Context context, FileOutputStream outputStream) throws IOException {

        // One line per field, read back by addTo. Name, display name, MAC and info are quoted;
        // group, position and scene ID are written bare.
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_NAME \"" + name + "\"\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYNAME \"" + label + "\"\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_GROUP " + state + "\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_DISPLAYPOSITION " + Integer.toString(sortOrder) + "\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_SCENE_ID " + detail + "\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_MAC \"" + description + '\"' + "\n").getBytes());
        outputStream.write(("ACTION " + Integer.toString(groupIndex) + " ACTION_CLASS " + this.getClass().getSimpleName() + " ACTION_INFO \"" + identifier + '\"' + "\n").getBytes());
    }


    /**
     * Constructor: constructs the object from a given scene.
     * @param context      context
     * @param scene_id     ID of scene
     * @param identifier   action item
     * @param group_id     ID of group, scene belongs to
     */
    public MyActionScenelist(Context context, String scene_id, String identifier, String group_id) {

        super();

        name = context.getString(R.string.action_scenelist);

        this.detail = scene_id;
        this.state = group_id;
        this.identifier = identifier;

        // start overwrites the identifier set just above with the scene-count text. scenes is
        // still empty here, so the count is 0.
        start(context);
    }

}
