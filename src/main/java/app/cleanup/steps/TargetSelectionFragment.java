/*
 * Builds the cleanup candidates from the chosen bridge and turns the user's picks into request
 * paths. loadItems keeps the bridge's scenes, groups and two sensor types that no rule, alarm or
 * timer refers to, plus rules last triggered at least staleDays ago. It hands each list to its own
 * adapter section. Each kind reuses a boolean on its objects as the selection mark (active for
 * scenes, changed for groups, dirty for sensors, pending for rules), and clicks toggle that mark.
 * isValid reads the marks and fills state.targets, which the progress step then walks through.
 */
package app.cleanup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.hue.ui.Group;
import app.hue.ui.HueRule;
import app.hue.ui.MessageDialogFragment;
import model.Scene;
import app.hue.ui.SpacingDecoration;
import app.input.SceneListAdapter;
import app.list.ItemListAdapter;
import app.sensors.ui.SensorSelectionAdapter;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorGenericFlag;
import de.dravilix.all4hue.components.MySensorGenericStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TargetSelectionFragment extends WizardStepFragment
        implements
            SceneListAdapter.OnItemClickListener,
            BulbListAdapter.OnItemClickListener,
            SensorSelectionAdapter.SensorClickListener,
            ItemListAdapter.ItemListener,
            ItemListAdapter.ButtonListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    private ItemAdapter recyclerAdapter = new ItemAdapter();

    private SceneListAdapter scenesAdapter = null;
    private BulbListAdapter groupsAdapter = null;
    private SensorSelectionAdapter sensorsAdapter = null;
    private ItemListAdapter rulesAdapter = null;

    /**
     * Each list object is refilled in place, and it is passed to its adapter both at construction
     * and again by refreshAdapters.
     */
    private ArrayList scenes = new ArrayList<Scene>();
    private ArrayList groups = new ArrayList<Group>();
    private ArrayList sensors = new ArrayList<MySensor>();
    private ArrayList rules = new ArrayList<HueRule>();

    /**
     * Holds the key that addSection returned for each section. An empty string means the section
     * is not currently in the recycler adapter.
     */
    private String scenesSummary = "";
    private String groupsSummary = "";
    private String sensorsSummary = "";
    private String rulesSummary = "";

    private void loadItems() {
        // scenes
        scenes.clear();
        // A scene is considered only if no rule condition, alarm or timer refers to its id.
        // Accepted scenes are copied and unmarked, so the bridge's own scene objects keep their
        // active flag.
        ArrayList bridgeScenes = state.bridge.getScenes();
        for (int i=0; i < bridgeScenes.size(); i++) {
            Scene scene = (Scene) bridgeScenes.get(i);
            ArrayList usedByRules = state.bridge.getRulesByCondition(scene.sceneId);
            ArrayList usedByAlarms = state.bridge.getAlarmSceneActions(scene.sceneId);
            ArrayList usedByTimers = state.bridge.getTimerSceneActions(scene.sceneId);
            if (usedByRules.size() == 0 && usedByAlarms.size() == 0 && usedByTimers.size() == 0) {
                Scene copy = new Scene(scene);
                copy.active = false;
                scenes.add(copy);
            }
        }

        // groups
        groups.clear();
        ArrayList bridgeGroups = state.bridge.getGroups();
        for (int i=0; i < bridgeGroups.size(); i++) {
            Group group = (Group) bridgeGroups.get(i);
            if (group.id.equalsIgnoreCase("0")) {
                continue;                               // skip group zero
            }
            // Groups are checked against rules, alarms and timers by light id. Copies with changed
            // cleared become the candidates.
            ArrayList usedByRules = state.bridge.getRulesByLight(group.id);
            ArrayList usedByAlarms = state.bridge.getAlarmLightActions(group.id);
            ArrayList usedByTimers = state.bridge.getTimerLightActions(group.id);
            if (usedByRules.size() == 0 && usedByAlarms.size() == 0 && usedByTimers.size() == 0) {
                Group copy = new Group(group);
                copy.changed = false;
                groups.add(copy);
            }
        }

        // sensors
        sensors.clear();
        ArrayList bridgeSensors = state.bridge.getSensors();
        for (int i=0; i < bridgeSensors.size(); i++) {
            MySensor sensor = (MySensor) bridgeSensors.get(i);
            // Only generic flag and generic status sensors can become candidates; every other
            // sensor type is skipped before the usage checks.
            if (!(sensor instanceof MySensorGenericFlag ||
                    sensor instanceof MySensorGenericStatus)) {
                continue;
            }
            // sensorId is used as the sensor's key here and again in its "/sensors/" path.
            ArrayList usedByRules = state.bridge.getRulesByTarget(sensor.sensorId);
            ArrayList usedByAlarms = state.bridge.getAlarmMemoryActions(sensor.sensorId);
            ArrayList usedByTimers = state.bridge.getTimerMemoryActions(sensor.sensorId);
            if (usedByRules.size() == 0 && usedByAlarms.size() == 0 && usedByTimers.size() == 0) {
                // Unlike scenes and groups, sensors are not copied, so the dirty mark is cleared
                // and later set on the bridge's own sensor objects.
                sensor.dirty = false;
                sensors.add(sensor);
            }
        }
        // A single timestamp is shared by all rules, so every age in the loop is measured from the
        // same moment.
        Date now = new Date();

        // rules
        rules.clear();
        ArrayList bridgeRules = state.bridge.getRules();
        for (int i=0; i < bridgeRules.size(); i++) {
            HueRule rule = (HueRule) bridgeRules.get(i);
            Date lastTriggered = rule.getLastTriggered();
            // A rule with no last trigger time is never listed.
            if (lastTriggered != null) {
                long diff = now.getTime() - lastTriggered.getTime();
                // Counts whole days, truncated, at 86,400,000 ms per day. A rule last triggered
                // 45.7 days ago gives 45 and is listed under the default of 30, while one at 29.9
                // days gives 29 and is not.
                long diffDays = diff / (1000 * 60 * 60 * 24);
                if (diffDays >= state.staleDays) {
                    rule.pending = false;
                    rules.add(rule);
                }
            }
        }

        // If the view has not been created yet, the adapters are still null, so only the lists are
        // filled here; onCreateView adds the sections later.
        refreshAdapters();
    }

    /**
     * A section is added the first time its list is non-empty and removed when the list becomes
     * empty, tracked by its stored key. The rules section is the exception: it is added once and
     * kept even when empty, so its button for the stale-days dialog stays reachable.
     */
    private void refreshAdapters() {
        // re-publish lists to adapters in the desired order
        if (scenesAdapter != null) {
            scenesAdapter.setItems(scenes);
            if (scenes.size() > 0) {
                if (scenesSummary.length() == 0) {
                    scenesSummary = recyclerAdapter.addSection(scenesAdapter);
                }
            } else {
                if (scenesSummary.length() > 0) {
                    recyclerAdapter.removeSection(scenesSummary);
                    scenesSummary = "";
                }
            }
        }
        if (groupsAdapter != null) {
            groupsAdapter.setItems(groups);
            if (groups.size() > 0) {
                if (groupsSummary.length() == 0) {
                    groupsSummary = recyclerAdapter.addSection(groupsAdapter);
                }
            } else {
                if (groupsSummary.length() > 0) {
                    recyclerAdapter.removeSection(groupsSummary);
                    groupsSummary = "";
                }
            }
        }
        if (sensorsAdapter != null) {
            sensorsAdapter.setSensors(sensors);
            if (sensors.size() > 0) {
                if (sensorsSummary.length() == 0) {
                    sensorsSummary = recyclerAdapter.addSection(sensorsAdapter);
                }
            } else {
                if (sensorsSummary.length() > 0) {
                    recyclerAdapter.removeSection(sensorsSummary);
                    sensorsSummary = "";
                }
            }
        }
        if (rulesAdapter != null) {
            rulesAdapter.setItems(rules);
            // Rules list is always shown
            if (rulesSummary.length() == 0) {
                rulesSummary = recyclerAdapter.addSection(rulesAdapter);
            }
        }

        recyclerAdapter.notifyDataSetChanged();
        // recyclerView stays null until onCreateView has run.
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }

    @Override
    public void onButtonClicked(int buttonIndex) {
        // The current staleDays value is passed as the dialog hint, for example "30" by default.
        String timeoutValue = String.format(Locale.ROOT, "%d", state.staleDays);
        MessageDialogFragment dialog = MessageDialogFragment.createWithHint(
                context,
                R.string.cleanup_stale_event_title,
                R.string.cleanup_stale_event_message,
                timeoutValue );
        dialog.setNegativeCallback(R.string.app_okLabel, new MessageDialogFragment.DialogResultListener() {
            @Override
            public void onResult(String s, String s1, boolean b, int i) {
                // Non-numeric input makes parseInt throw. That case and any negative number only
                // show a toast and leave staleDays unchanged; zero is accepted.
                boolean invalidValue = false;
                int timeoutValue = 1;
                try {
                    timeoutValue = Integer.parseInt(s);
                } catch(Exception e) {
                    invalidValue = true;
                }
                if (invalidValue || timeoutValue < 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context.getApplicationContext(),
                                    getString(R.string.cleanup_stale_event_invalid),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // A valid value is stored and the candidate lists are rebuilt on the UI
                    // thread, so the rules section follows the new age threshold. Earlier picks
                    // are lost because loadItems clears every mark.
                    state.staleDays = timeoutValue;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadItems();
                        }
                    });
                }
            }
        });
        dialog.setNeutralButton(R.string.app_close, null);
        dialog.showDialog(getActivity().getFragmentManager());
    }

    // ------------------------------------------------------------------------------------------
    // interface to Scenes adapter
    // ------------------------------------------------------------------------------------------

    @Override
    public void onItemClick(Scene scene, int type, int index) {
        // Toggles the scene copy's active flag, which isValid reads as the selection mark, then
        // redraws the list to show it.
        scene.active = !scene.active;
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    // ------------------------------------------------------------------------------------------
    // interface to Groups adapter
    // ------------------------------------------------------------------------------------------

    @Override
    public void onItemClick(Group group, int type, int index) {
        // changed serves as the group copy's selection mark.
        group.changed = !group.changed;
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    // ------------------------------------------------------------------------------------------
    // interface to Sensors adapter
    // ------------------------------------------------------------------------------------------

    @Override
    public void onSensorClick(MySensor sensor, int type, int index) {
        // dirty is the selection mark here, and it is set on the bridge's own sensor object.
        sensor.dirty = !sensor.dirty;
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    // ------------------------------------------------------------------------------------------
    // interface to Rules adapter
    // ------------------------------------------------------------------------------------------

    @Override
    public void onItemClicked(HueRule rule, int type, int index) {
        // pending is the rule's selection mark, and it is set on the bridge's own rule object.
        rule.pending = !rule.pending;
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_generic_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.fPicker_recyclerView);

        // Each adapter receives its list object directly. Scenes use display mode 2, and groups
        // use selection mode with the item_picker_header_3 header layout.
        scenesAdapter = new SceneListAdapter(
                context,
                getString(R.string.cleanup_table_scenes_title),
                getString(R.string.cleanup_table_scenes_instruction),
                scenes);

        scenesAdapter.setClickListener(this);
        scenesAdapter.setDisplayMode(2);

        groupsAdapter = new BulbListAdapter(
                context,
                groups, getString(R.string.cleanup_table_lights_title),
                getString(R.string.cleanup_table_lights_instruction),
                R.layout.item_picker_header_3);

        groupsAdapter.setSelectionMode(true);
        groupsAdapter.setItemClickListener(this);

        sensorsAdapter = new SensorSelectionAdapter(
                context,
                getString(R.string.cleanup_table_sensors_title),
                getString(R.string.cleanup_table_sensors_instruction),
                sensors);

        sensorsAdapter.setListener(this);

        // The rules adapter gets both item and button callbacks; its button opens the stale-days
        // dialog through onButtonClicked.
        rulesAdapter = new ItemListAdapter(context,
                getString(R.string.app_rulesLabel),
                getString(R.string.app_rulesLabelHint),
                getString(R.string.app_setValueBtn),
                rules);
        rulesAdapter.setCallback(this);
        rulesAdapter.setListener(this);

        // ------------------------------------------------------------------------------------------
        // Populate recycler view
        // ------------------------------------------------------------------------------------------

        refreshAdapters();

        int offset = getResources().getDimensionPixelOffset(R.dimen.standard_list_item_offset);
        recyclerView.addItemDecoration(new SpacingDecoration(offset));
        recyclerView.setAdapter(recyclerAdapter);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isSkippable() { return false; }

    @Override
    public boolean isValid() {
        // The target list is rebuilt from scratch on every check, so unmarking an item and
        // validating again drops its path.
        state.targets.clear();      // prepare list of targets

        for (int i=0; i < scenes.size(); i++) {
            Scene scene = (Scene) scenes.get(i);
            if (scene.active) {
                // Paths are collected in the order scenes, groups, sensors, rules. For example, a
                // marked scene with id "7" adds "/scenes/7".
                String scenePath = String.format(Locale.ROOT, "/scenes/%s", scene.sceneId);
                state.targets.add(scenePath);
            }
        }
        for (int i=0; i < groups.size(); i++) {
            Group group = (Group) groups.get(i);
            if (group.changed) {
                String groupPath = String.format(Locale.ROOT, "/groups/%s", group.id);
                state.targets.add(groupPath);
            }
        }
        for (int i=0; i < sensors.size(); i++) {
            MySensor sensor = (MySensor) sensors.get(i);
            if (sensor.dirty) {
                String sensorPath = String.format(Locale.ROOT, "/sensors/%s", sensor.sensorId);
                state.targets.add(sensorPath);
            }
        }
        for (int i=0; i < rules.size(); i++) {
            HueRule rule = (HueRule) rules.get(i);
            if (rule.pending) {
                String rulePath = String.format(Locale.ROOT, "/rules/%s", rule.id);
                state.targets.add(rulePath);
            }
        }

        // If nothing is marked, a toast is shown and the step returns false.
        if (state.targets.size() == 0) {
            Toast.makeText(context.getApplicationContext(),
                    getString(R.string.cleanup_target_required),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onShown(boolean visible) {
        changed = false;
        // Every time the step is shown, the lists are rebuilt from the bridge, which clears any
        // earlier marks.
        loadItems();
    }

}
