package de.dravilix.all4hue.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.hue.ui.Group;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Group-bound action: apply does nothing, formatValue returns no request, and there is no file
 * import or export. start can fill the identifier from the group name.
 */
public class MyActionToggle extends MyAction implements Serializable {

    /**
     * Apply action: not useful here.
     * @param context    context
     * @param showHint   show toast?
     */
    @Override
    public void apply(Context context, boolean showHint) {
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
    public int getKind() {  return R.drawable.ic_switch_list; }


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
            // No request is produced, whatever apiRoot is.
            return "";
    }


    /**
     * Get short summary.
     * @param context   context
     * @return          summary
     */
    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.action_exec_scene_summary);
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
     * Set values from imported file: not used here.
     * @param context   context
     * @param tokens    list of tokens
     */
    @Override
    public void addTo(Context context, List tokens) {
    }


    /**
     * Start the object: if no action item is set, take the name of the group with the stored group ID.
     * @param context   context
     */
    @Override
    public void start(Context context) {
        // Only an empty identifier is replaced, so identifier must not be null. If no group ID
        // equals state, it stays empty.
        if (identifier.length() == 0) {
            GlobalData appdata = (GlobalData) context.getApplicationContext();
            Bridge bridge = appdata.getSelectedBridge();
            if (bridge != null) {
                // Groups on the active bridge are matched by ID against state.
                ArrayList<Group> scenes = bridge.getGroups();
                for (int i = 0; i < scenes.size(); i++) {
                    Group item = scenes.get(i);
                    if (item.id.equals(state)) {
                        identifier = item.name;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Save the action parameters: not used here.
     * @param context         context
     * @param outputStream    binary output stream
     */
    @Override
    public void save(Context context, FileOutputStream outputStream) {
    }


    /**
     * Constructor: constructs the object for a group.
     * @param context    context
     * @param id         group ID
     * @param scene_id   action item
     */
    public MyActionToggle(Context context, String id, String scene_id) {

        super();

        name = context.getString(R.string.action_exec_scene);
        state = id;
        identifier = scene_id;

        GlobalData appdata = (GlobalData)context.getApplicationContext();
        // Without the lowPriority preference, priority keeps the value set by MyAction.
        if (appdata.preferences.lightsFastOff)
            priority = 0;
    }

}
