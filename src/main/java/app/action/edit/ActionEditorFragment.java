/*
 * Edits the single action held in the inherited `helper`. onCreateView shows one list row with the
 * action's title, summary and kind. A click on that row calls startActionEditor, which picks an
 * activity by the action's runtime class, packs the action's current fields into extras and starts
 * it with a request code for that class. onActivityResult matches the same request code, copies
 * the returned extras back into `helper.action`, sets `helper.enabled` and calls refreshTitle.
 * `helper.enabled` is the flag isPageValid checks, and refreshTitle needs the adapters and list
 * view built in onCreateView.
 */
package app.action.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import model.Scene;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivitySelectScene;
import de.dravilix.all4hue.activities.actions.ActivityActionBrightness;
import de.dravilix.all4hue.activities.actions.ActivityActionColor;
import de.dravilix.all4hue.activities.actions.ActivityActionColorloop;
import de.dravilix.all4hue.activities.actions.ActivityActionCt;
import de.dravilix.all4hue.activities.actions.ActivityActionFlash;
import de.dravilix.all4hue.activities.actions.ActivityActionHue;
import de.dravilix.all4hue.activities.actions.ActivityActionOff;
import de.dravilix.all4hue.activities.actions.ActivityActionScene;
import de.dravilix.all4hue.activities.actions.ActivityActionToggle;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionColor;
import de.dravilix.all4hue.components.MyActionColorloop;
import de.dravilix.all4hue.components.MyActionCt;
import de.dravilix.all4hue.components.MyActionFlash;
import de.dravilix.all4hue.components.MyActionHue;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionScene;
import de.dravilix.all4hue.components.MyActionScenelist;
import de.dravilix.all4hue.components.MyActionToggle;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

import app.adapter.ActionItemAdapter;
import app.adapter.ItemAdapter;

/**
 * Editor page for one action. It opens the type-specific activity for `helper.action` and
 * copies that activity's result extras back into the action's fields.
 */
public class ActionEditorFragment extends ActionFragmentBase implements ActionItemAdapter.OnActionClickListener {

    /**
     * Kept so onCreateView can return the inflated layout; the recycler view inside it is looked
     * up once and reused by refreshTitle.
     */
    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    /**
     * The one section of the list; refreshTitle pushes new title, summary and kind into it after
     * each edit.
     */
    private ActionItemAdapter actionAdapter = null;
    /**
     * This initial instance is replaced in onCreateView, so refreshTitle notifies the adapter the
     * recycler view actually uses.
     */
    private ItemAdapter adapter = new ItemAdapter();

    //============================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each request code matches the one startActionEditor chose for an action class. Each case
     * casts or writes `helper.action` in the shape that class was sent with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or otherwise non-OK result returns here, so the action and `helper.enabled`
        // keep their previous values.
        if (resultCode != Activity.RESULT_OK) { return; }

        switch (requestCode) {

            case 1006:
                Bundle bundle_s = data.getExtras();
                if (bundle_s != null) {
                    String sceneId = bundle_s.getString("EXTRA_SCENE_ID", "");
                    String sceneName = bundle_s.getString("EXTRA_SCENE_NAME", "");
                    // Both extras must be non-empty; if either is missing the scene action is left
                    // as it was and the page stays in its previous valid or invalid state.
                    if (sceneId.length() > 0 && sceneName.length() > 0) {
                        // A scene action stores the scene id in `detail`, a fixed "0" in `state`
                        // and the scene name as its display value.
                        helper.action.detail = sceneId;
                        helper.action.state = "0";
                        helper.action.setValue(sceneName);
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            case 1005:
                Bundle bundle_o = data.getExtras();
                if (bundle_o != null) {
                    String groupId = bundle_o.getString("EXTRA_GROUP_ID", "");
                    // The on/off choice travels as an int and is stored in `count`. It defaults to
                    // 0 when the extra is absent.
                    int state = bundle_o.getInt("EXTRA_ACTION_ON", 0);
                    String groupName = bundle_o.getString("EXTRA_GROUP_NAME", "");
                    // A missing transition time falls back to 4, which is stored in `priority`
                    // like in the other cases that carry it.
                    int transTime = bundle_o.getInt("EXTRA_TRANSTIME", 4);
                    // Only a non-empty group id is accepted; the group id goes into `state`, the
                    // same field startActionEditor sent as EXTRA_GROUP_ID.
                    if (groupId.length() > 0) {
                        helper.action.state = groupId;
                        helper.action.count = state;
                        helper.action.setValue(groupName);
                        helper.action.priority = transTime;
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            case 1003:
                Bundle bundle_f = data.getExtras();
                if (bundle_f != null) {
                    String groupId = bundle_f.getString("EXTRA_GROUP_ID", "");
                    int mode = bundle_f.getInt("EXTRA_ACTION_MODE", 0);
                    String groupName = bundle_f.getString("EXTRA_GROUP_NAME", "");
                    if (groupId.length() > 0) {
                        // Request code 1003 is only used by the MyActionFlash branch of
                        // startActionEditor, so this cast matches the action that started the
                        // activity.
                        MyActionFlash action = (MyActionFlash)helper.action;
                        action.state = groupId;
                        // The flash mode has its own field on MyActionFlash rather than reusing
                        // `index` or `count`.
                        action.flashMode = mode;
                        action.setValue(groupName);
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            // Handles the same extras as case 1005 except that no transition time is read,
            // matching the colorloop branch that sends none.
            case 1002:
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String groupId = bundle.getString("EXTRA_GROUP_ID", "");
                    int state = bundle.getInt("EXTRA_ACTION_ON", 0);
                    String groupName = bundle.getString("EXTRA_GROUP_NAME", "");
                    if (groupId.length() > 0) {
                        helper.action.state = groupId;
                        helper.action.count = state;
                        helper.action.setValue(groupName);
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            case 1000:
                Bundle bundle_b = data.getExtras();
                if (bundle_b != null) {
                    // The default here is "0", not "", so a result without EXTRA_GROUP_ID still
                    // passes the length check below. For example, a missing group id stores "0" in
                    // `state` and enables the action.
                    String groupId = bundle_b.getString("EXTRA_GROUP_ID", "0");
                    String groupName = bundle_b.getString("EXTRA_GROUP_NAME", "");
                    int mode  = bundle_b.getInt("EXTRA_MODE", 0);
                    int value = bundle_b.getInt("EXTRA_VALUE", 0);
                    int transTime = bundle_b.getInt("EXTRA_TRANSTIME", 4);
                    if (groupId.length() > 0) {
                        MyAction action = helper.action;
                        // Brightness keeps its mode in `index` and its value in `count`, mirroring
                        // the extras startActionEditor filled from those fields.
                        action.index    = mode;
                        action.count    = value;
                        action.state    = groupId;
                        action.setValue(groupName);

                        helper.action.priority = transTime;
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            case 1001:
                Bundle bundle_c = data.getExtras();
                if (bundle_c != null) {
                    String  groupId = bundle_c.getString("EXTRA_GROUP_ID", "0");
                    String  groupName = bundle_c.getString("EXTRA_GROUP_NAME", "");
                    int     mode = bundle_c.getInt("EXTRA_ACTION_MODE", 0);
                    // Each coordinate falls back to 0.3333 when its extra is absent.
                    double xVal  = bundle_c.getDouble ("EXTRA_COLOR_X", 0.3333);
                    double yVal  = bundle_c.getDouble ("EXTRA_COLOR_Y", 0.3333);
                    int transTime = bundle_c.getInt("EXTRA_TRANSTIME", 4);
                    if (groupId.length() > 0) {
                        // Request code 1001 is only used for MyActionColor, so this cast matches
                        // the action that was sent.
                        MyActionColor action = (MyActionColor)helper.action;
                        action.index    = mode;
                        action.colorX   = xVal;
                        action.colorY   = yVal;
                        action.state    = groupId;
                        action.setValue(groupName);

                        action.priority = transTime;
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            case 1008:
                Bundle bundle_ct = data.getExtras();
                if (bundle_ct != null) {
                    String groupId = bundle_ct.getString("EXTRA_GROUP_ID", "0");
                    String groupName = bundle_ct.getString("EXTRA_GROUP_NAME", "");
                    int mode = bundle_ct.getInt("EXTRA_ACTION_MODE", 0);
                    // A missing colour temperature falls back to 5500.
                    int ct = bundle_ct.getInt("EXTRA_CT", 5500);
                    int transTime = bundle_ct.getInt("EXTRA_TRANSTIME", 4);
                    if (groupId.length() > 0) {
                        MyActionCt action = (MyActionCt) helper.action;
                        action.index = mode;
                        action.ctValue = ct;
                        action.state = groupId;
                        action.setValue(groupName);

                        action.priority = transTime;
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            case 1011:
                Bundle bundle_h = data.getExtras();
                if (bundle_h != null) {
                    String  groupId = bundle_h.getString("EXTRA_GROUP_ID", "0");
                    String  groupName = bundle_h.getString("EXTRA_GROUP_NAME", "");
                    int     mode = bundle_h.getInt("EXTRA_ACTION_MODE", 0);
                    // A missing hue falls back to 32768.
                    int hueVal  = bundle_h.getInt ("EXTRA_HUE", 32768);
                    int transTime = bundle_h.getInt("EXTRA_TRANSTIME", 4);
                    if (groupId.length() > 0) {
                        MyActionHue action = (MyActionHue)helper.action;
                        action.index    = mode;
                        action.hueValue = hueVal;
                        action.state    = groupId;
                        action.setValue(groupName);

                        action.priority = transTime;
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            // The toggle result carries only a group, a name and a transition time.
            case 1010:
                Bundle bundle_t = data.getExtras();
                if (bundle_t != null) {
                    String groupId = bundle_t.getString("EXTRA_GROUP_ID", "");
                    String groupName = bundle_t.getString("EXTRA_GROUP_NAME", "");
                    int transTime = bundle_t.getInt("EXTRA_TRANSTIME", 4);
                    if (groupId.length() > 0) {
                        helper.action.state = groupId;
                        helper.action.setValue(groupName);
                        helper.action.priority = transTime;
                        helper.enabled = true;
                        refreshTitle();
                    }
                }
                break;

            case 1009:
                Bundle bundle_sl = data.getExtras();
                if (bundle_sl != null) {
                    // The returned scene list is read back with an unchecked cast. Each Scene
                    // carries the `active` flag the selection activity left on it.
                    ArrayList<Scene> tmpScenes = (ArrayList<Scene>) bundle_sl.getSerializable("EXTRA_DATA_SCENE_LIST");
                    if (tmpScenes != null) {
                        //collect the ids of the active scenes
                        ArrayList<String> sceneIds = new ArrayList<>();
                        // Only scenes flagged active are kept. For example, a returned list [s1
                        // active, s2 inactive, s3 active] yields the ids [s1, s3].
                        for (int i = 0; i < tmpScenes.size(); i++) {
                            Scene scene = tmpScenes.get(i);
                            if (scene.active) {
                                sceneIds.add(scene.sceneId);
                            }
                        }
                        //set status of the action correspondingly
                        if (sceneIds.size() > 0) {
                            // The stored ids are replaced rather than merged, so a scene
                            // deselected in the activity drops out of the action.
                            MyActionScenelist action = (MyActionScenelist)helper.action;
                            action.scenes.clear();
                            action.scenes.addAll(sceneIds);
                            helper.enabled = true;
                            refreshTitle();
                        } else {
                            // An empty selection disables the page but leaves the previously
                            // stored scene ids in place. No refreshTitle call is made here.
                            helper.enabled = false;
                        }

                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with `attachToRoot` false because the fragment framework attaches
        // the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_general_editor, container, false);
        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.list_items);

        getArguments();

        // The row starts with the action's current summary and kind. refreshTitle later replaces
        // the title with the action type via updateContent.
        actionAdapter = new ActionItemAdapter(
                context,
                getString(R.string.action_title),
                getString(R.string.action_sysevent_title),
                helper.action.sortKey,
                helper.action.getSummary(context),
                helper.action.getKind());
        // Clicks on the row arrive in onActionClick, which opens the type-specific editor.
        actionAdapter.setListener(this);

        adapter = new ItemAdapter();
        adapter.addSection(actionAdapter);

        // The spacing comes from a dimension resource converted to whole pixels.
        SpacingDecoration itemDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean isFinished() {
        // Returning false means this page does not report the flow as finished.
        return false;
    }

    @Override
    public boolean isPageValid() {
        // Within this file, `helper.enabled` only becomes true after an accepted activity result.
        // The type picker sets it false whenever it creates a new action, so an untouched new
        // action fails here with a toast.
        if (!helper.enabled) {
            Toast.makeText(context, R.string.settings_editor_system_msg_invalid_action, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    //============================================================================
    @Override
    public void onPageSelected() {
       // Refreshing on selection picks up an action the type picker may have replaced while this
       // page was off screen.
       refreshTitle();
    }

    @Override
    public void onActionClick() {
        // -1 is sent as EXTRA_ACTION_INDEX; the action edited here is `helper.action` itself.
        startActionEditor(helper.action, -1);
    }

    //============================================================================
    private void startActionEditor(MyAction action, int actionIndex) {
        // If no branch matches the action's class, `intent` stays null and nothing is started.
        Intent intent = null;
        int action_index = -1;

        // The branches are tested in order and the first matching class wins. Each one sends the
        // fields that its case in onActivityResult writes back.
        if (action instanceof MyActionScene) {
            intent = new Intent(context, ActivityActionScene.class);
            intent.putExtra("EXTRA_SCENE_ID", action.detail);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            // 1006 is the request code that onActivityResult's scene case expects.
            action_index = 1006;
        } else if (action instanceof MyActionOnOff) {
            intent = new Intent(context, ActivityActionOff.class);
            // The group id is read from `state`, where onActivityResult stores it.
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_ON", action.count);
            intent.putExtra("EXTRA_TRANSTIME", action.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            action_index = 1005;
        } else if (action instanceof MyActionFlash) {
            MyActionFlash tmpAction = (MyActionFlash)action;
            intent = new Intent(context, ActivityActionFlash.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_MODE", tmpAction.flashMode);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            action_index = 1003;
        } else if (action instanceof MyActionColorloop) {
            intent = new Intent(context, ActivityActionColorloop.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_ON", action.count);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            action_index = 1002;
        } else if (action instanceof MyActionBrightness) {
            MyActionBrightness tmpAction = (MyActionBrightness)action;
            intent = new Intent(context, ActivityActionBrightness.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            // Mode and value come from `index` and `count`, the same fields case 1000 fills from
            // EXTRA_MODE and EXTRA_VALUE.
            intent.putExtra("EXTRA_MODE", tmpAction.index);
            intent.putExtra("EXTRA_VALUE", tmpAction.count);
            intent.putExtra("EXTRA_TRANSTIME", tmpAction.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            action_index = 1000;
        } else if (action instanceof MyActionColor) {
            MyActionColor tmpAction = (MyActionColor)action;
            intent = new Intent(context, ActivityActionColor.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_MODE", tmpAction.index);
            intent.putExtra("EXTRA_COLOR_X", tmpAction.colorX);
            intent.putExtra("EXTRA_COLOR_Y", tmpAction.colorY);
            intent.putExtra("EXTRA_TRANSTIME", tmpAction.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            action_index = 1001;
        } else if (action instanceof MyActionCt) {
            MyActionCt tmpAction = (MyActionCt)action;
            intent = new Intent(context, ActivityActionCt.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_MODE", tmpAction.index);
            intent.putExtra("EXTRA_CT", tmpAction.ctValue);
            intent.putExtra("EXTRA_TRANSTIME", tmpAction.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            action_index = 1008;
        } else if (action instanceof MyActionHue) {
            MyActionHue tmpAction = (MyActionHue)action;
            intent = new Intent(context, ActivityActionHue.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_MODE", tmpAction.index);
            intent.putExtra("EXTRA_HUE", tmpAction.hueValue);
            intent.putExtra("EXTRA_TRANSTIME", tmpAction.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            action_index = 1011;
        } else if (action instanceof MyActionToggle) {
            intent = new Intent(context, ActivityActionToggle.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_TRANSTIME", action.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
            action_index = 1010;
        } else if (action instanceof MyActionScenelist) {
            //EXTRA_DATA_SCENE_LIST:
            //get list that needs to be displayed/selected
            //this list needs to be correctly configured, so that active scenes are preselected in it!
            //------------------------------------------------------------------------------------------
            MyActionScenelist scenelist = (MyActionScenelist) action;
            // This marks the shared `helper.sensors` list in place before it is sent. IDs
            // compare case-insensitively. For example, stored [a, B] against sensors [A, c] leaves
            // A active and c inactive.
            for (int i = 0; i < helper.sensors.size(); i++) {       //for each scene...
                // `helper.sensors` is treated as a list of Scene objects. Every flag is reset
                // first, so marks from an earlier call don't survive.
                Scene scene = (Scene) helper.sensors.get(i);
                scene.active = false;                           //set inactive by default
                for (int j = 0; j < scenelist.scenes.size(); j++) { //for each stored scene...
                    String tmpSceneId = (String) scenelist.scenes.get(j);
                    if (tmpSceneId.equalsIgnoreCase(scene.sceneId)) {   //found a match, set scene active in the list
                        scene.active = true;
                        break;
                    }
                }
            }

            //start the activity
            intent = new Intent(context, ActivitySelectScene.class);
            // The marked list itself is sent, and case 1009 reads a list back under the same key.
            intent.putExtra("EXTRA_DATA_SCENE_LIST", helper.sensors);
            // Multi-select lets several scenes come back active at once.
            intent.putExtra("EXTRA_DATA_WITH_MULTISELECT", true);
            action_index = 1009;
        }

        if(intent != null) {
            // The request code chosen above routes the result to the matching case in
            // onActivityResult.
            startActivityForResult(intent, action_index);
        }
    }

    //============================================================================
    private void refreshTitle() {
        // `start(context)` runs before the type and summary are read for display.
        helper.action.start(context);
        String type = helper.action.getType();
        // A disabled action shows the placeholder even when its type string is non-empty. For
        // example, a freshly created action shows action_no_title until an edit succeeds.
        if (!helper.enabled || type.length() == 0) {
            type = context.getString(R.string.action_no_title);
        }

        actionAdapter.updateContent(
                type,
                helper.action.getSummary(context),
                helper.action.getKind());

        // The section's content changed in place, so the whole adapter is notified and the list
        // redrawn.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

}
