package de.dravilix.all4hue.fragments.wizard2023.switches;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.Group;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.LightGroup;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits one layer of a wall switch. It shows one row per button condition group, an optional
 * rotary row and a group picker. The caller gets the edited layer back as EXTRA_LAYER_DATA with
 * RESULT_OK only when the user saves.
 */
public class ActivitySwitchLayerConfig extends AppCompatActivity {

    // The Application object for global data
    private GlobalData appData = null;

    // Reference to the recycler view
    private MyRecyclerView layerRecyclerView = null;

    // The adapter with the recycler view items
    private ItemAdapter adapter = new ItemAdapter();

    // All settings for the whole layer
    private LightGroup layerData = null;

    // The wall switch
    private MySensorSwitch2023 sensor = null;

    // One of the sub layer contained within this one
    private int selectedLayerIndex = -1;

    // The index of the button that has no layer in this switch
    private int layerButtonIndex = -1;

    // ############# ON CREATE ###################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard2023_list_activity);
        // In case the user cancels, the result must be here first
        setResult(Activity.RESULT_CANCELED, this.getIntent());

        // Reference to the app data in all activities
        appData = (GlobalData) getApplicationContext();

        // The parameter for the layer is in the intent
        Bundle extras = getIntent().getExtras();
        // All editors on this screen write into this object. It is handed back to the caller only
        // by saveLayerAndFinish.
        layerData = (LightGroup) extras.getSerializable("EXTRA_LAYER_DATA");

        // We need to fetch the switch we're configuring the rules for
        String sensorId = extras.getString("EXTRA_SENSOR_ID");
        // The cast requires the sensor id to name a MySensorSwitch2023 on the current bridge.
        sensor = (MySensorSwitch2023) appData.getSelectedBridge().getSensorById(sensorId);

        // We need to know for which button we have no layer
        layerButtonIndex = extras.getInt("EXTRA_LAYER_BUTTON_INDEX");

        // We get the index of the current layer for title
        int layerIndex = extras.getInt("EXTRA_LAYER_INDEX");
        // The layer index from the intent is zero-based and one is added for display, so index 0
        // shows as 1.
        setTitle(String.format(Locale.ROOT, getString(R.string.wtitle_switch_layer_x), layerIndex + 1));

        // Reference to the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialize the recycler views for layer groups
        layerRecyclerView = findViewById(R.id.listView);

        // Build the list of the layer
        buildLayerList();

        // Add item decorator for layout
        layerRecyclerView.addItemDecoration(new SpacingDecoration(this.getResources().getDimensionPixelOffset(R.dimen.elevation_small)));

        // Link adapter to the recycler view
        layerRecyclerView.setAdapter(adapter);

        // Navigation "up" in activity bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


    // ####################################

    // Create the action menus for the toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }


    //  ##################################

    // The results from the button and the rotary configuration
    @Override
    public void onActivityResult(int request, int code, Intent intent) {
        super.onActivityResult(request, code, intent);
        // Request code 1 comes from a button row and 2 from the rotary row. Any other code, or a
        // result other than RESULT_OK, returns before the list is rebuilt and leaves the layer
        // unchanged.
        if (request == 1) {
            if (code == RESULT_OK) {
                // Get the info from the activity as a list
                ArrayList btnActions = (ArrayList) intent.getExtras().getSerializable("EXTRA_ACTIONS");
                // selectedLayerIndex was set by the button click that started this request, so the
                // returned actions replace that button's list.
                layerData.setList(selectedLayerIndex, btnActions);
            } else return;
        } else if (request == 2) {
            if (code == RESULT_OK) {
                // Get the info from the activity
                int mode = intent.getExtras().getInt("EXTRA_MODE");
                String groupId = intent.getExtras().getString("EXTRA_GROUP_ID");
                layerData.setValue(groupId);
                layerData.setKind(LightGroup.ColorKind.fromValue(mode));
            } else return;
        } else return;
        // Update gui
        buildLayerList();
        // The rows are rebuilt from layerData so their titles and icons reflect the new state.
        adapter.notifyDataSetChanged();
        layerRecyclerView.invalidate();
    }


    // ##############################################
    // ------ BUILD THE LIST OF BUTTONS PER ZONE ---
    // -----------------------------------------------

    private void buildLayerList() {
        // Clearing first lets this run again after every result without duplicating sections.
        adapter.removeAllSections();
        String  title = "", subTitle = "";
        int order = 0, resource = R.drawable.ic_item_more;
        // count is the button index in conditionGroups order. The same index selects the layer's
        // action list and the button's label and icon, so the layer needs one list per condition
        // group.
        int count = 0;

        // The header of the list
        String subHome = "";
        ActionRowAdapter header = new ActionRowAdapter(appData, getString(R.string.wlist_title_layer_choice), subHome, 0);
        adapter.addSection(header);

        // Then for every button, one action block and some more settings for the rotary
        for (ArrayList condition : (ArrayList<ArrayList>) sensor.rules) {

            // The default text and icon for the regular branches
            title = getString(R.string.wlist_title_action_item);
            subTitle = getString(R.string.wlist_subline_action_item);
            resource = R.drawable.ic_item_more;

            // For the current branch (layerIndex) the title has to be selected or disabled
            if (count == layerButtonIndex) {
                // This would be no layer case
                title = getString(R.string.wlist_title_action_none);
                subTitle = getString(R.string.wlist_subtitle_action_none);
                resource = R.drawable.ic_status_circle2;
                // Order 2 marks the button without a layer. The click handler reads it to refuse
                // editing; 1 means actions or a condition exist, 0 means nothing is set.
                order = 2;
            }
            // Branches with actions
            else if (layerData.getList(count).size() > 0) {
                // Actions are checked before bridge conditions, so a button with actions counts as
                // used even when a matching condition also exists.
                title = getString(R.string.wlist_title_action_used);
                resource = R.drawable.ic_status_clapperboard;
                // Singular or plural
                subTitle = (layerData.getList(count).size() == 1) ? getString(R.string.wlist_subtitle_action_used_single) :
                        String.format(Locale.ROOT, getString(R.string.wlist_subline_action_used), layerData.getList(count).size());
                order = 1;
            }
            // Branches with a condition
            else if (sensor.hasMatchingCondition(condition, appData.getSelectedBridge().getRules()) ) {
                // A condition has been set but no actions were added
                title = getString(R.string.wlist_title_action_adapter);
                // Reached only when this button has no actions in the layer.
                subTitle = getString(R.string.wlist_subtitle_action_adapter);
                resource = R.drawable.ic_item_more;
                order = 1;
            }
            // Branches without condition and actions
            else {
                // The default title and subtitle set at the top of the loop stay in place.
                order = 0;
                resource = R.drawable.ic_status_empty;
            }

            // The selectable item for this button
            ArrayList<NamedItem> items = new ArrayList<>();
            final NamedItem entry = new NamedItem(title, subTitle, sensor.getButtonLabel(appData, count), resource);
            entry.setOrder(order);
            // The listener reads this entry rather than its item argument, so count ties the row
            // back to its button index.
            entry.count = count;
            items.add(entry);

            // The actual adapter for the list
            final String buttonName = sensor.getButtonLabel(appData, count);
            // One adapter per button, each forming its own section in the outer adapter.
            final SelectableListAdapter3 selectableListAdapter = new SelectableListAdapter3(appData, items, buttonName, "", sensor.getIconResource(appData, count), 0,
                    R.layout.listview_clock,R.layout.layout_list_item_selectable, true);

            // List items and interactions
            selectableListAdapter.setSelectable(true);

            // Start the activity to add actions for this branch
            selectableListAdapter.setClickListener(new SelectableListAdapter3.ItemClickListener() {
                @Override
                public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
                    // Do not change a no layer branch
                    if (entry.order == 2) {
                        // order was fixed when the list was built; the no-layer button can never
                        // be opened from here.
                        Toast.makeText(ActivitySwitchLayerConfig.this, getString(R.string.wtoast_cannot_change_no_layer), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Remember which sub layer we are working on
                    selectedLayerIndex = entry.count;
                    // Start the activity to add actions for this button
                    Intent intent = new Intent(ActivitySwitchLayerConfig.this, ActivitySwitchButtonConfig.class);

                    // Convert action list to a serializable format
                    ArrayList actions = layerData.getList(selectedLayerIndex);
                    // The editor receives a separate copy. The layer's own list changes only
                    // through setList when request 1 returns RESULT_OK.
                    ArrayList btnActions = new ArrayList<>();
                    btnActions.addAll(actions);
                    intent.putExtra("EXTRA_ACTIONS", btnActions);
                    intent.putExtra("EXTRA_BUTTON_NAME", buttonName);
                    // Request code 1 must match the first branch of onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });
            adapter.addSection(selectableListAdapter);
            count++;

        }
        // The editor for the rotary part of the switch
        MySensorRotary2023 rotarySensor = (MySensorRotary2023)appData.getSelectedBridge().getSensorByType(MySensorRotary2023.class.getSimpleName(), sensor.shortUniqueId);
        // The rotary is looked up by class simple name and this switch's sensor id. When it is
        // null the rotary row is left out.
        if (rotarySensor != null) {
            // The default text and icon of the item
            title = getString(R.string.wlist_title_action_item);
            subTitle = getString(R.string.wlist_subline_action_item);
            resource = R.drawable.ic_item_more;
            // A mode has been set for the rotary
            if (layerData.getKind() != LightGroup.ColorKind.NONE) {
                // Any kind other than NONE counts as configured, whatever group id is stored.
                title = getString(R.string.wlist_title_action_used);
                subTitle = title;
                resource = R.drawable.ic_status_clapperboard;
            }
            // Rotary with a condition
            else if (rotarySensor.hasRotaryCondition(appData.getSelectedBridge().getRules()) ) {
                // A condition has been set but no actions were added
                title = getString(R.string.wlist_title_action_adapter);
                subTitle = getString(R.string.wlist_subtitle_action_adapter);
                resource = R.drawable.ic_item_more;
            }
            // Rotary without condition and mode
            else {
                resource = R.drawable.ic_status_empty;
            }

            // The selectable item
            ArrayList<NamedItem> items = new ArrayList<>();
            final NamedItem entry = new NamedItem(title, subTitle, "", resource);
            items.add(entry);

            // The actual adapter for the list
            final SelectableListAdapter3 selectableListAdapter = new SelectableListAdapter3(appData, items, getString(R.string.wlist_title_group_selection), getString(R.string.wlist_title_group_choice), R.drawable.ic_item_light, 0,
                    R.layout.listview_clock, R.layout.layout_list_item_selectable, true);

            // List items and interactions
            selectableListAdapter.setSelectable(true);

            // Start the activity to add settings for the rotary switch
            selectableListAdapter.setClickListener(new SelectableListAdapter3.ItemClickListener() {
                @Override
                public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
                    // Start the activity to configure the rotary
                    Intent intent = new Intent(ActivitySwitchLayerConfig.this, ActivityRotarySwitchConfig.class);
                    intent.putExtra("EXTRA_MODE", layerData.getKind().getValue());
                    intent.putExtra("EXTRA_GROUP_ID", layerData.getValue());
                    // Request code 2 must match the rotary branch of onActivityResult.
                    startActivityForResult(intent, 2);
                }
            });
            adapter.addSection(selectableListAdapter);
        }

        ArrayList<Group> groupList = appData.getSelectedBridge().getGroups();

        // The adapter to select the group
        ArrayList<NamedItem> groupItems = new ArrayList<>();
        // The null-item of the groups
        groupItems.add(new NamedItem(getString(R.string.wlist_title_group_order_none), getString(R.string.wlist_subtitle_group_order_none), "", R.drawable.ic_status_empty));

        // The counter for the selection marker
        int listSelection = 0;
        // Position 0 is the "none" item, so groups start at 1. listSelection stays 0 when the
        // label matches no group id; a label equal to the third group's id selects 3.
        int i = 1;
        // All groups as an item
        for (Group group : groupList) {
            // The comparison ignores case and needs a non-null label.
            if (layerData.getLabel().equalsIgnoreCase(group.id)) listSelection = i;
            groupItems.add(new NamedItem(group.name, group.summary,group.id , group.iconRes));
            i++;
        }
        // The list of possible groups to choose from
        final SelectableListAdapter3 groupAdapter = new SelectableListAdapter3(appData, groupItems, getString(R.string.wlist_title_group_order), getString(R.string.wlist_subline_group_order), 0, R.layout.layout_list_item_selectable4);
        groupAdapter.setUseAltIcons(true);

        // Select the current default layer group
        groupAdapter.selectItem(listSelection);

        groupAdapter.setClickListener(new SelectableListAdapter3.ItemClickListener() {
            @Override
            public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
                // The choice is written straight into layerData with no sub-activity, so only a
                // redraw follows and buildLayerList is not rerun.
                groupAdapter.selectItem(position);
                // Save the selection directly in data list
                layerData.setLabel(item.key);
                adapter.notifyDataSetChanged();
                layerRecyclerView.invalidate();
            }
        });
        adapter.addSection(groupAdapter);
    }

    // This will save the action list to the switch
    private void saveLayerAndFinish() {
        Intent intent = getIntent();
        // The incoming intent is reused, so its other extras go back to the caller together with
        // the edited layer.
        intent.putExtra("EXTRA_LAYER_DATA", layerData);

        // We need to send the result if user clicks save
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Menu actions.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up behaves like back. The RESULT_CANCELED set in onCreate stays, and edits are not
            // returned.
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            saveLayerAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }


}
