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
 * Shows the editable name prefix (request 123) above one row per non-empty category of items
 * marked for creation (request 234).
 */
public class BackupCategoryFragment extends BaseFragment implements EditTextItemAdapter.OnTextEditListener, SelectableListAdapter3.ItemClickListener {


    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    private EditTextItemAdapter headerAdapter = null;
    private SelectableListAdapter3 itemAdapter = null;

    /**
     * Rebuilt by buildCategories on every h1, from the lists that loadBackupData fills.
     */
    private ArrayList<NamedItem> categories = new ArrayList<>();
    private ItemAdapter concatAdapter = null;

    // --------------------------------------------------------------------------------------------

    private void buildCategories() {
        categories.clear();

        String amount;
        NamedItem item;
        if (state.dimmers.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.dimmers.size());
            item = new NamedItem(context.getString(R.string.backup_group_light_dimmers), amount, "", R.drawable.group_dim);
            item.setOrder(0);
            categories.add(item);
        }

        if (state.switches.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.switches.size());
            item = new NamedItem(context.getString(R.string.backup_group_switches), amount, "", R.drawable.switches);
            item.setOrder(1);
            categories.add(item);
        }

        if (state.plugs.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.plugs.size());
            item = new NamedItem(context.getString(R.string.backup_group_plugs), amount, "", R.drawable.group_plug);
            item.setOrder(2);
            categories.add(item);
        }

        if (state.thermostats.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.thermostats.size());
            item = new NamedItem(context.getString(R.string.backup_group_heaters), amount, "", R.drawable.heaters);
            item.setOrder(3);
            categories.add(item);
        }

        if (state.shutters.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.shutters.size());
            item = new NamedItem(context.getString(R.string.backup_group_shutter), amount, "", R.drawable.group_rollo);
            item.setOrder(4);
            categories.add(item);
        }

        if (state.curtains.size() > 0) {
            amount = String.format(Locale.ROOT, getString(R.string.backup_category_index_list_amount), state.curtains.size());
            item = new NamedItem(context.getString(R.string.backup_group_curtains), amount, "", R.drawable.group_rollo);
            item.setOrder(5);
            categories.add(item);
        }

        // Update adapter
        itemAdapter.setItems(categories);
        concatAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Each target list is refilled with the entries that are NOT_ASSIGNED_BUT_CREATE and whose
     * policy is not NOT_ALLOWED. The sources are: dimmers from rules and scenes, switches from
     * schedules and resources, plugs from sensors, thermostats from streams and templates,
     * shutters from users, and curtains from devices. Each block also resets its paired index
     * counters and stores one raw JSON section.
     */
    private void loadBackupData() {

        state.dimmerIndex = 0;
        state.dimmerCount = 0;
        state.dimmers.clear();
        for (HueResource schedule : state.rules)
            if (schedule.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    schedule.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.dimmers.add(schedule);

        for (HueResource rule : state.scenes)
            if (rule.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    rule.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.dimmers.add(rule);

        // If the key is missing or is not an object, the exception is swallowed and the field
        // keeps its earlier value. The same holds for every section below.
        try {
            state.dimmerJson = (JSONObject) state.rawJson.get("groups");
        } catch (Exception ignored) {}

        state.plugIndex = 0;
        state.switchIndex = 0;
        state.switches.clear();
        for (HueResource scene : state.schedules)
            if (scene.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    scene.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.switches.add(scene);

        for (HueResource lightCommand : state.resources)
            if (lightCommand.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    lightCommand.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.switches.add(lightCommand);

        try {
            state.switchJson = (JSONObject) state.rawJson.get("scenes");
        } catch (Exception ignored) {}

        state.shutterIndex = 0;
        state.thermostatIndex = 0;
        state.plugs.clear();
        for (HueResource cfg : state.sensors)
            if (cfg.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    cfg.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.plugs.add(cfg);

        try {
            state.plugJson = (JSONObject) state.rawJson.get("sensors");
        } catch (Exception ignored) {}

        state.sceneIndex = 0;
        state.groupIndex = 0;
        state.thermostats.clear();
        for (HueResource stream : state.streams)
            if (stream.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    stream.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.thermostats.add(stream);

        for (HueResource template : state.templates)
            if (template.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    template.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.thermostats.add(template);

        try {
            state.thermostatJson = (JSONObject) state.rawJson.get("schedules");
        } catch (Exception ignored) {}

        state.ruleIndex = 0;
        state.sensorIndex = 0;
        state.shutters.clear();
        for (HueResource rule : state.users)
            if (rule.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    rule.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.shutters.add(rule);

        try {
            state.shutterJson = (JSONObject) state.rawJson.get("rules");
        } catch (Exception ignored) {}

        state.scheduleIndex = 0;
        state.resourceIndex = 0;
        state.curtains.clear();
        for (HueResource resourceLink : state.devices)
            if (resourceLink.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE &&
                    resourceLink.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                state.curtains.add(resourceLink);

        try {
            state.curtainJson = (JSONObject) state.rawJson.get("resourcelinks");
        } catch (Exception ignored) {}
    }


    // Fragment lifecycle
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.component_recycler, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Concat Adapter
        concatAdapter = new ItemAdapter();

        // Header and item adapter
        headerAdapter = new EditTextItemAdapter(context,
                getString(R.string.backup_step_label_prepare),
                getString(R.string.backup_input_label_new_prefix),
                state.prefix, 123, R.layout.list_item_card_edittext);
        headerAdapter.setListener(this);
        // The header adapter goes in first, so the prefix field sits above the category list.
        concatAdapter.addSection(headerAdapter);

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
        SpacingDecoration spaceDecoration = new SpacingDecoration(space);
        recyclerView.addItemDecoration(spaceDecoration);

        // Adapters
        recyclerView.setAdapter(concatAdapter);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override public void onTextEdited(int index, int fragmentRequestCode, String text) {
        // Every edit is stored immediately; no trimming or validation is done here.
        state.prefix = text;
    }

    // Overridden Base methods and interface callbacks
    @Override public boolean isCancelable() {
        return false;
    }

    /**
     * At least one category is required. Otherwise a toast explains why the step cannot start.
     */
    @Override public boolean canStart() {

        // Requires at least one category
        if (categories.size() > 0)
            return true;
        else {
            Toast.makeText(context.getApplicationContext(), getString(R.string.backup_alert_info_no_old_items_found), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override public void setRunning(boolean isRunning) {

        // Reloads on every call, regardless of isRunning.
        loadBackupData();
    }

    // =============================================================================================
    // Item Click implementation

    @Override public void onItemClick(NamedItem item, int itemSection, int itemIndex, int fragmentRequestCode) {
        // do nothing
    }

    // =============================================================================================
    // Other Overrides

    @Override public void onResume() {
        // Rebuilding here lets the counts follow the lists as they were last loaded.
        super.onResume();

        // Things to do with resumed view
        buildCategories();
    }

    @Override public void start() {

    }
}
