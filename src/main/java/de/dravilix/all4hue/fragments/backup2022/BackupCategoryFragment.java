/*
 * Shows the first step of a backup restore: a header card where the user edits the name prefix
 * kept in state.prefix, followed by one summary row for each resource kind that still has entries
 * to create. setRunning calls loadBackupData, which rebuilds the six restore lists in the shared
 * state from the items marked for creation and caches the matching raw JSON sections. onResume
 * calls buildCategories, which turns the sizes of those lists into rows. canStart lets the step
 * proceed only while at least one row exists, so it depends on the lists as they were at the last
 * resume.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.backup.BaseFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Listens to both of its adapters: text edits from the header card and clicks from the category
 * list, which are ignored.
 */
public class BackupCategoryFragment extends BaseFragment implements EditTextItemAdapter.OnTextEditListener, SelectableListAdapter3.ItemClickListener {


    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    private EditTextItemAdapter headerAdapter = null;
    private SelectableListAdapter3 itemAdapter = null;

    /**
     * Rows shown by itemAdapter. The same list object is handed to the adapter in onCreateView,
     * and buildCategories clears and refills it in place instead of replacing it.
     */
    private ArrayList<NamedItem> categories = new ArrayList<>();
    /**
     * Section container that holds headerAdapter and itemAdapter and is the adapter actually set
     * on the RecyclerView, so changes are announced through it.
     */
    private ItemAdapter concatAdapter = null;

    // --------------------------------------------------------------------------------------------

    private void buildCategories() {
        // Starts from empty, so a kind whose list has become empty since the last pass loses its
        // row. All three view fields are dereferenced below, so this needs onCreateView to have
        // run; onResume follows onCreateView in the Fragment lifecycle.
        categories.clear();

        String amount;
        NamedItem item;
        // Each of the six blocks adds a row only when its restore list is non-empty and tags it
        // with a fixed order from 0 to 5. Ranks therefore stay stable when earlier kinds are
        // skipped: with no groups but 4 scenes, the first row has order 1.
        if (state.groupsToRestore.size() > 0) {
            // The amount text is the shared format string filled with the list size, using
            // Locale.ROOT so the digits do not depend on the device locale. For example, 3 groups
            // puts 3 into that string.
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.groupsToRestore.size());
            item = new NamedItem(context.getString(R.string.backup_group_light_dimmers), amount, "", R.drawable.group_dim);
            item.setOrder(0);
            categories.add(item);
        }

        if (state.scenesToRestore.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.scenesToRestore.size());
            item = new NamedItem(context.getString(R.string.backup_group_switches), amount, "", R.drawable.switches);
            item.setOrder(1);
            categories.add(item);
        }

        if (state.sensorsToRestore.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.sensorsToRestore.size());
            item = new NamedItem(context.getString(R.string.backup_group_plugs), amount, "", R.drawable.group_plug);
            item.setOrder(2);
            categories.add(item);
        }

        if (state.schedulesToRestore.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.schedulesToRestore.size());
            item = new NamedItem(context.getString(R.string.backup_group_heaters), amount, "", R.drawable.heaters);
            item.setOrder(3);
            categories.add(item);
        }

        if (state.rulesToRestore.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.rulesToRestore.size());
            item = new NamedItem(context.getString(R.string.backup_group_shutter), amount, "", R.drawable.group_rollo);
            item.setOrder(4);
            categories.add(item);
        }

        if (state.linksToRestore.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.linksToRestore.size());
            item = new NamedItem(context.getString(R.string.backup_group_curtains), amount, "", R.drawable.group_rollo);
            item.setOrder(5);
            categories.add(item);
        }

        // Update adapter
        itemAdapter.setItems(categories);
        // Notifies the container rather than itemAdapter alone, because the container is what the
        // RecyclerView was given.
        concatAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Each target list is refilled with the entries that are NOT_ASSIGNED_BUT_CREATE and whose
     * policy is not NOT_ALLOWED. The sources are: groupsToRestore from groups and rooms,
     * scenesToRestore from lightScenes and groupScenes, sensorsToRestore from flagSensors,
     * schedulesToRestore from schedules and timers, rulesToRestore from rules, and
     * linksToRestore from resourceLinks. Each block also resets its paired index
     * counters and stores one raw JSON section.
     */
    private void loadBackupData() {

        // The block's index and its counter are zeroed together with the list, so they start fresh
        // each time the list is refilled.
        state.groupRestoreIndex = 0;
        state.dimmerCount = 0;
        state.groupsToRestore.clear();
        // Groups are added before rooms, so groupsToRestore holds every qualifying group ahead of
        // every qualifying room.
        for (HueResource group : state.groups)
            if (group.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    group.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.groupsToRestore.add(group);

        for (HueResource room : state.rooms)
            if (room.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    room.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.groupsToRestore.add(room);

        // If rawJson has no "groups" key, or that value is not a JSONObject, the exception is
        // swallowed and groupsJson keeps whatever value it already had, possibly one from an
        // earlier call. The same holds for each section read below.
        try {
            state.groupsJson = (JSONObject) state.rawJson.get("groups");
        } catch (Exception ignored) {}

        state.sceneRestoreIndex = 0;
        state.groupFailures = 0;
        state.scenesToRestore.clear();
        // Light scenes go in before group scenes, using the same assign-state and create-policy
        // filter.
        for (HueResource scene : state.lightScenes)
            if (scene.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    scene.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.scenesToRestore.add(scene);

        for (HueResource groupScene : state.groupScenes)
            if (groupScene.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    groupScene.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.scenesToRestore.add(groupScene);

        try {
            state.scenesJson = (JSONObject) state.rawJson.get("scenes");
        } catch (Exception ignored) {}

        state.sensorRestoreIndex = 0;
        state.sceneFailures = 0;
        state.sensorsToRestore.clear();
        // Sensors come only from flagSensors, whose assign states SensorBackupFragment sets.
        for (HueResource sensor : state.flagSensors)
            if (sensor.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    sensor.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.sensorsToRestore.add(sensor);

        try {
            state.sensorsJson = (JSONObject) state.rawJson.get("sensors");
        } catch (Exception ignored) {}

        state.scheduleRestoreIndex = 0;
        state.scheduleFailures = 0;
        state.schedulesToRestore.clear();
        // Schedules and timers share one list, with schedules first.
        for (HueResource schedule : state.schedules)
            if (schedule.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    schedule.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.schedulesToRestore.add(schedule);

        for (HueResource timer : state.timers)
            if (timer.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    timer.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.schedulesToRestore.add(timer);

        try {
            state.schedulesJson = (JSONObject) state.rawJson.get("schedules");
        } catch (Exception ignored) {}

        state.ruleRestoreIndex = 0;
        state.ruleFailures = 0;
        state.rulesToRestore.clear();
        for (HueResource rule : state.rules)
            if (rule.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    rule.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.rulesToRestore.add(rule);

        try {
            state.rulesJson = (JSONObject) state.rawJson.get("rules");
        } catch (Exception ignored) {}

        state.linkRestoreIndex = 0;
        state.linkFailures = 0;
        state.linksToRestore.clear();
        // Links are taken from resourceLinks, whose states ResourceLinkBackupFragment derives from
        // their member rules.
        for (HueResource resourceLink : state.resourceLinks)
            if (resourceLink.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    resourceLink.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.linksToRestore.add(resourceLink);

        try {
            // Reads the same "resourcelinks" key that ResourceLinkBackupFragment parses.
            state.linksJson = (JSONObject) state.rawJson.get("resourcelinks");
        } catch (Exception ignored) {}
    }


    // Fragment lifecycle
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.component_recycler, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Concat Adapter
        concatAdapter = new ItemAdapter();

        // Header and item adapter
        headerAdapter = new EditTextItemAdapter(context,
                getString(R.string.backup_step_label_prepare),
                getString(R.string.backup_input_label_new_prefix),
                state.prefix, 123, R.layout.list_item_card_edittext);
        // The header card is prefilled with state.prefix and tagged with id 123; its edits come
        // back through onTextEdited.
        headerAdapter.setListener(this);
        concatAdapter.addSection(headerAdapter);

        // The category list is built on the categories field itself with id 234. It starts out
        // with whatever categories holds and is filled by buildCategories in onResume.
        itemAdapter = new SelectableListAdapter3(
                context, categories,
                getString(R.string.backup_list_header_backup_items),
                getString(R.string.backup_list_header_mapped_nodes),
                234, R.layout.list_item_card2);
        itemAdapter.setSelectable(true);
        itemAdapter.setClickListener(this);
        concatAdapter.addSection(itemAdapter);

        // Content padding
        int space = getResources().getDimensionPixelOffset(R.dimen.fragment_content_padding);
        // getDimensionPixelOffset truncates the padding dimension to whole pixels before it is
        // applied as an item decoration.
        SpacingDecoration spaceDecoration = new SpacingDecoration(space);
        recyclerView.addItemDecoration(spaceDecoration);

        // Adapters
        recyclerView.setAdapter(concatAdapter);

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Takes the text whatever adapterId and viewId are; the header card is the only adapter here
     * that reports text edits, so each edit overwrites state.prefix directly.
     */
    @Override public void onTextEdited(int adapterId, int viewId, String text) {
        state.prefix = text;
    }

    // Overridden Base methods and interface callbacks
    @Override public boolean isCancelable() {
        return false;
    }

    /**
     * Relies on the rows built at the last onResume, not on a fresh look at the restore lists.
     */
    @Override public boolean canStart() {

        // Requires at least one category
        if (categories.size() > 0)
            return true;
        else {
            // Shows a long toast and blocks the step when no kind has anything to restore.
            Toast.makeText(context.getApplicationContext(), getString(R.string.backup_alert_info_no_old_items_found), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override public void setRunning(boolean isRunning) {

        // Ignores isRunning and reloads on every call, rebuilding all restore lists and resetting
        // their counters. The visible rows only change at the next onResume.
        loadBackupData();
    }

    // =============================================================================================
    // Item Click implementation

    @Override public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
        // do nothing
    }

    // =============================================================================================
    // Other Overrides

    @Override public void onResume() {
        // Runs buildCategories on every resume, so the rows follow the restore lists as they are
        // when the fragment returns to the foreground.
        super.onResume();

        // Things to do with resumed view
        buildCategories();
    }

    @Override public void start() {

    }
}
