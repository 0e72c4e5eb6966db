package de.dravilix.all4hue.effects.disco_entertain;

import bridge.api.BridgeInfo;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ColorChipAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityConfigColor;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Random;

import effects.EffectLight;

/**
 * HueEffectDiscoEntertainActivityConfig
 *  
 * This activity configures the Entertainment mode of the disco-light.
 *
 */
public class HueEffectDiscoEntertainActivityConfig extends AppCompatActivity
                                                   implements SelectableListAdapter3.ItemClickListener,
                                                              BulbListAdapter.OnItemClickListener {

    // --- Members ---
    
    // Viewer adapters
    private ArrayList groupRows = null;
    private SelectableListAdapter3 groupAdapter = null;

    // The configuration list. A group belongs to a bridge which in turn is identified by a MAC
    private ArrayList<Group> groups = new ArrayList<Group>();
    private BulbListAdapter groupListAdapter = null;

    private String savedGroupState = "";

    // The bulb list contains all controllable fixtures within a group
    private ArrayList<NamedItem> lights = new ArrayList<NamedItem>();
    private SelectableListAdapter3 lightAdapter = null;
    private String savedLightState = "";

    // In case there is no group for the current bridge we show some information
    // for the user how to proceed.
    private ColorChipAdapter emptyAdapter = null;
    private String savedEmptyState = "";

    private ItemAdapter stateManager = new ItemAdapter();

    // membership of bulb/entertain group, and mode of the configured lights
    private ArrayList<EffectLight> lightConfig = new ArrayList<EffectLight>();
    
    private MyRecyclerView recyclerView  = null;
    private TypedArray     modeNames     = null;
    private NamedItem      selectedLight = null;       ///< light selected for mode config
    private int            selectedLightIndex = -1;    ///< index in adapter list of light currently selected for mode config

    // A change occurred. On back we ask whether to save the configuration.
    private boolean changed = false;

    private GlobalData globalData = null;

    private String selectedConfigId = "";   ///< MAC of currently selected bridge configuration
    private String originalConfigId = "";   ///< MAC of original bridge configuration


    // The bridge of the selected configuration
    private Bridge currentBridge = null;

    // group we want to manage right now
    private String selectedGroupId = "0";      ///< current group-id (for the current bridge MAC)
    private String originalGroupId = "0";      ///< original group-id, in case there is a change
    private int    selectedGroupIndex = 0;     ///< last selected group in list (for highlight)


    private ArrayList configs = null;

    private int selectedConfigIndex = 0;        ///< last index of selected config
    
    
    // --- Inner Class for button callback ---

    // The save button was pressed when the change-dialog was shown.
    // So save changes and close Activity
    private final class SaveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            returnResult();
        }
    }

    // The 'discard'/'drop' button was pressed when the changes-dialog was shown.
    // So simply close the Activity.
    private final class DiscardClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }


    // Go through all stored lights and assign the saved mode
    private void applyStoredModes() {

        // now loop through all lights to find the configurations previously made
        for (int n=0; n < lightAdapter.getLoadedCount(); n++) {
            // Every light starts at mode 0. For the selected group, the first stored entry with
            // the same light id overrides subtitle, color and mode. Entries of other groups are
            // ignored.
            NamedItem item = lightAdapter.getItem(n);
            item.subtitle = modeNames.getString(0);
            for (int i=0; i < lightConfig.size(); i++) {
                EffectLight lc = lightConfig.get(i);
                if (lc.groupId.equals(selectedGroupId)) {
                    if (lc.lightId.equals(item.key)) {
                        item.subtitle = modeNames.getString(lc.mode);
                        item.position = lc.color;   // "position" holds the color
                        item.count    = lc.mode;
                        break;
                    }
                }
            }
        }
    }


    // Enter configuration data from adapter lights into lightConfig list,
    // ready to return as result.
    private void collectLightConfigs() {

        // Cleared first, so the result holds only entries of the selected group and stored entries
        // of other groups are dropped.
        lightConfig.clear();

        // group invalid ?
        if (selectedGroupId.length() == 0) { return; }

        for (int n = 0; n < lightAdapter.getLoadedCount(); n++) {
            NamedItem item = lightAdapter.getItem(n);
            // Mode 0 is the default and is not stored; applyStoredModes gives it back to any light
            // without an entry.
            if (item.count > 0) {
                EffectLight elc = new EffectLight(selectedGroupId, item.key, item.position, item.count);
                lightConfig.add(elc);
            }
        }
    }


    // Load whole configuration (bridge, group, fixtures)
    private void loadConfig() {

        // search for the corresponding bridge; set default as fallback
        if (selectedConfigId.length() > 0) {
            // With no MAC or no matching bridge, the first bridge is used.
            currentBridge = globalData.findBridgeByMac(selectedConfigId);
        }

        if (currentBridge == null) {
            currentBridge = globalData.getBridge(0);
        }

        // Index 0 is preselected so a MAC absent from the list still leaves a valid highlight.
        selectedConfigIndex = 0;
        groupAdapter.selectItem(0);

        // find the corresponding bridge in the list
        int n = 0;
        for (; n < configs.size(); n++) {
            BridgeInfo info = (BridgeInfo) configs.get(n);
            if (info.macAddress.equalsIgnoreCase(selectedConfigId)) {
                groupAdapter.selectItem(n);
                selectedConfigIndex = n;
                break;
            }
        }

        // fall back to first config if none was found
        if (n >= configs.size()) {
            // With no match the MAC becomes that of the first config, so selectedConfigId and the
            // highlighted row agree.
            selectedConfigId = ((BridgeInfo) configs.get(selectedConfigIndex)).macAddress;
        }

        // de-select all groups by default
        lights.clear();
        // The light list is rebuilt from scratch for the selected group on every load.
        currentBridge.setAllGroupsSelected(false);

        groups.clear();
        groups.addAll(currentBridge.getGroupsWithState());
        groupListAdapter.setItems(groups);

        // Each saved-state string is only filled while empty and is cleared once restored, so
        // every saveState pairs with one restoreState. This keeps loadConfig, which runs again on
        // each bridge switch, from saving or restoring a section twice.
        if (groups.size() == 0) {

            // ------------------------------
            // The current bridge does not have any groups, so the lights don't occur
            // in groups. So the user has to define groups first -> display info text.
            // ------------------------------

            // display the group preview header
            if (savedGroupState.length() > 0) {
                stateManager.removeSection(savedGroupState);
                savedGroupState = "";
            }

            // restore state to display lights?
            if (savedLightState.length() > 0) {
                stateManager.removeSection(savedLightState);
                savedLightState = "";
            }

            // display empty adapter a info message
            if (savedEmptyState.length() == 0) {
                savedEmptyState = stateManager.addSection(emptyAdapter);
            }

        } else {

            // ------------------------------
            // The current bridge has groups, so save the states related to the groups
            // and to the light list, and restore the state of the empty message adapter.
            // ------------------------------

            if (savedGroupState.length() == 0) {
                savedGroupState = stateManager.addSection(groupListAdapter);
            }

            if (savedLightState.length() == 0) {
                savedLightState = stateManager.addSection(lightAdapter);
            }

            if (savedEmptyState.length() > 0) {
                stateManager.removeSection(savedEmptyState);
                savedEmptyState = "";
            }

            // restore group preview list with bridge data
            groupListAdapter.setSelectedPosition(0);
            selectedGroupIndex = 0;

            boolean found = false;
            // Group ids compare case-insensitively. The "0" set on a bridge switch only matches a
            // group with that id; otherwise the first group is taken below.
            if (selectedGroupId.length() > 0) {

                // search the group with the selected id
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).id.equalsIgnoreCase(selectedGroupId)) {
                        selectedGroupIndex = i;
                        groupListAdapter.setSelectedPosition(i);
                        found = true;
                        break;
                    }
                }

            }

            if (!found) {

                // If we have no valid previous group we use the first
                selectedGroupIndex = 0;
                selectedGroupId = groupListAdapter.getItem(0).id;
                groupListAdapter.setSelectedPosition(0);
            }

            // The user now sees the group preview with the according bulb list.
            Group g = groupListAdapter.getItem(selectedGroupIndex);
            if ((g != null) && (g.lightIds.size() > 0)) {

                // Each light gets a random opaque color; applyStoredModes replaces it for lights
                // with a stored entry.
                Random rand = new Random();
                for (int i=0; i < g.lightIds.size(); i++) {
                    byte[] array = new byte[3];
                    rand.nextBytes(array);
                    // Bytes are signed, so each is masked after shifting. Example: bytes 0x12, -1,
                    // 0x80 give 0xFF12FF80. Without the mask, -1 shifted by 8 is 0xFFFFFF00 and
                    // would overwrite the upper bits.
                    int color= 0xff000000 | ((array[0] << 16) & 0xff0000) | ((array[1] << 8) & 0xff00) | (array[2] & 0xff);

                    LightInfo obj = currentBridge.getLight((String) g.lightIds.get(i));
                    // The random color goes into position, the item's color slot; the mode starts
                    // at 0.
                    NamedItem ni = new NamedItem(obj.name, modeNames.getString(0), obj.lightId, obj.iconId, color);
                    lights.add(ni);
                }
                lightAdapter.setItems(lights);

                // fill the according lights in the currently selected group
                applyStoredModes();
            }
        }

        lightAdapter.setItems(lights);
        stateManager.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    // Return the configuration as activity result, and terminate.
    private void returnResult() {
        
        // Without groups no result is set, so the RESULT_CANCELED from onCreate stays and the
        // caller keeps its settings. The activity still closes.
        if (groups.size() == 0) {
            Toast.makeText(this, getString(R.string.disco_effect_et_no_groups_error),
                                 Toast.LENGTH_LONG).show();
        } else {
            // collect the light configuration
            collectLightConfigs();

            // put the configuration into the result intent
            Intent data = getIntent();

            // The incoming intent is reused, and these keys overwrite its extras with the edited
            // values. The keys must match those read in the effect's restoreState.
            data.putExtra("EXTRA_DATA_MAC", selectedConfigId);
            data.putExtra("EXTRA_DATA_GROUP", selectedGroupId);
            data.putExtra("EXTRA_DATA_LIGHTS_CONFIG", lightConfig);

            setResult(RESULT_OK, data);
        }

        finish();
    }


    // --- Group list ItemClickListener ---

    /**
     * Callback of group list.
     *
     * @param item  Group in the list that was clicked
     * @param index index in list of the group
     * @param type  reason for callback
     */
    @Override
    public void onItemClick(Group item, int index, int type) {


        // assign group
        selectedGroupIndex = index;
        selectedGroupId = groups.get(index).id;

        // select the according group
        groupListAdapter.setSelectedPosition(selectedGroupIndex);

        // reload the light list for the selected group
        loadConfig();

        stateManager.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    // --- Selectable List ItemClickListener ---

    /**
     * Callback from the bridge list and the light list.
     *
     * @param item  Item in the list that was clicked
     * @param pos   index in list of the item
     * @param groupId  id of the list (123: bridges, 234: lights)
     */
    @Override
    public void onItemClick(NamedItem item, int pos, int viewId, int groupId) {

        // we handle the select of a bridge:
        if (groupId == 123) {
            // 123 and 234 are the list ids given to the bridge and light adapters in onCreate.
            // Reloading happens only when the MAC differs, so clicking the current bridge keeps
            // the selected group.
            selectedConfigIndex = pos;

            // now get the proper bridge config
            BridgeInfo bridge = (BridgeInfo) configs.get(pos);

            // If we switched bridges then we change some associated data
            if (!selectedConfigId.equals(bridge.macAddress)) {
                selectedConfigId = bridge.macAddress;

                // apply change to adapter
                groupAdapter.selectItem(selectedConfigIndex);
                // Resetting to "0" lets loadConfig pick the new bridge's first group, unless a
                // group has id "0".
                selectedGroupId = "0";

                // fill consecutive data
                loadConfig();
            }
        }

        // we show the popup to allow change of mode of a light
        if (groupId == 234) {
            showModePopup(item, pos);
        }
    }

    // ****************************************
    //  Life cycle
    // ****************************************


    /**
     * Create
     *
     * @param savedInstanceState pointer to bundle with data
     *                           (or null on first invocation).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disco_et_config);

        // get global data
        globalData = (GlobalData) getApplicationContext();
        
        // default result: canceled
        setResult(RESULT_CANCELED, getIntent());
        
        // get mode names from translations file
        modeNames = getResources().obtainTypedArray(R.array.disco_et_modes);

        // --- begin init interface ---
        
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        
        // prepare list control of groups
        recyclerView = findViewById(R.id.list);
        
        
        // --- begin read configuration ---
        
        // set default configuration data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the field defaults stay: group "0" and an empty MAC, which loadConfig
            // resolves to the first bridge.
            selectedGroupId  = extras.getString("EXTRA_DATA_GROUP", "0");
            lightConfig = (ArrayList) extras.getSerializable("EXTRA_DATA_LIGHTS_CONFIG");
            selectedConfigId = extras.getString("EXTRA_DATA_MAC", "");
        }
        originalGroupId = selectedGroupId;

        // Configure the bridge selection list
        configs = BridgeInfo.loadAll(globalData);
        groupRows = new ArrayList<>();
        for(int n=0; n < configs.size(); n++) {
            BridgeInfo bi=  (BridgeInfo) configs.get(n);
            groupRows.add(new NamedItem(bi.name, "", "", 0));
        }

        // All adapters must exist before loadConfig, which fills them and selects items in them.
        groupAdapter = new SelectableListAdapter3(
                                this,
                                groupRows,
                                getString(R.string.disco_effect_cfg_bridge_title),
                                getString(R.string.disco_effect_cfg_bridge_comment),
                                123);
        groupAdapter.setUseAltIcons(true);
        groupAdapter.setSelectable(configs.size() == 1);
        groupAdapter.setClickListener(this);

        // save state for bridge selection
        stateManager.addSection(groupAdapter);

        // configure the group preview list
        emptyAdapter = new ColorChipAdapter(this,
                            getString(R.string.disco_effect_et_no_groups_messages),
                            getString(R.string.disco_effect_et_cfg_no_bulbs_comment1),
                            getString(R.string.disco_effect_et_cfg_no_bulbs_comment2),
                            1234);

        groupListAdapter = new BulbListAdapter(this, groups,
                                       getString(R.string.disco_effect_et_cfg_group_entry),
                                       getString(R.string.disco_effect_et_cfg_no_group_detail));
        groupListAdapter.setItemClickListener(this);

        // configure the bulb viewer
        lightAdapter = new SelectableListAdapter3(this, lights,
                                getString(R.string.disco_effect_et_cfg_subtitle),
                                getString(R.string.disco_effect_et_cfg_bulb_entry),
                                                    234, R.layout.list_item);
        lightAdapter.setClickListener(this);

        // now applications data is complete so we can init the other stuff
        originalConfigId = selectedConfigId;
        // Originals are captured before loadConfig may replace the ids with fallbacks, so a
        // fallback counts as a change on back.
        originalGroupId  = selectedGroupId;

        // load the group/entertain/fixtures data
        loadConfig();

        // --- end read configuration ---

        // --- begin init interface ---
        
        // add a spacing decoration
        SpacingDecoration spacingDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset
                                                                    (R.dimen.decorationSpacerTopHeight) );
        recyclerView.addItemDecoration(spacingDecoration);

        // assign the list and state-manager to the recycler view
        recyclerView.setAdapter(stateManager);

        
        // configure the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 100 is the one shown from onBackPressed. Save returns the result; discard finishes
        // with the canceled result set in onCreate.
        if (id == 100) {
            MessageDialogFragment dlg = MessageDialogFragment.createFromResources(this, R.string.app_attention_title, R.string.app_save_changes);
            
            dlg.setNegativeButton(R.string.save, new SaveClickListener() );
            dlg.setNeutralButton(R.string.discard, new DiscardClickListener() );
            dlg.showDialog(getFragmentManager() );
        }
        
        return super.onCreateDialog(id);
    }
    
    
    /**
     * Tell the operating system how to display the menu.
     *
     * @param menu Pointer to the menu object.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {  
        MenuInflater menuInflater = getMenuInflater();  
        menuInflater.inflate(R.menu.menu_ok, menu);  
        return super.onCreateOptionsMenu(menu);         
    }  

    
    /**
     * Tell the operating system what to do when any of the 
     * menu entries is selected.
     * 
     * @param item Menu item selected by the user
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // get the selected menu item
        switch(item.getItemId()) {
            
            // <OK> button returns the result and terminates the activity
            case R.id.action_ok:

                returnResult();
                break;
            
            // <Up> button works like the back key
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    

    // --- light list click listener ---
    
    /**
     * Shows the popup to select the mode of a light.
     *
     * @param item  The light-item in the selection list.
     * @param index Index of the light-item in the selection list.
     */
    public void showModePopup(NamedItem item, int index) {

        // set data for event handler
        selectedLight = item;
        selectedLightIndex = index;

        // collect icons for each mode entry
        ArrayList<IdLabel> entries = new ArrayList<>();
        // Index 0 gets the tag icon, the last mode the none icon, and all others the chip icon.
        // The index chosen in the popup maps back to these positions.
        for (int i=0; i<modeNames.length(); i++) {
            int resId = R.drawable.ic_chip_tag;
            if (i == (modeNames.length()-1)) {
                resId = R.drawable.ic_chip_none;
            } else
            if (i > 0) {
                resId = R.drawable.ic_chip;
            }
            entries.add(new IdLabel(modeNames.getString(i), resId));
        }

        // Request code 12345 is matched in onActivityResult.
        Intent intent = new Intent(HueEffectDiscoEntertainActivityConfig.this, ActivityPopup.class);

        intent.putExtra("EXTRA_ENTRY_LIST", entries);
        intent.putExtra("EXTRA_TITLE", getString(R.string.disco_effect_et_cfg_comment2));
        startActivityForResult(intent, 12345);
    }


    /**
     * A request from another activity.
     *
     * @param requestCode Reason code.
     * @param resultCode  OK or CANCELED, depends on successful completion of the target activity.
     * @param data        A data object, containing results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // get color from color picker ?
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (selectedLight != null) {

                        // A missing color extra keeps the current color.
                        int count = extras.getInt("EXTRA_DATA_COLOR", selectedLight.position);

                        // set the selected color
                        selectedLight.position = count;
                        
                        // refresh (will update color chip and redraw the list)
                        stateManager.notifyDataSetChanged();
                        recyclerView.invalidate();
                    }
                }
            }
        } else

        // mode selected in the popup
        if (requestCode == 12345) {
            if (resultCode == RESULT_OK) {

                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (selectedLight != null) {

                        // -1 marks no selection and leaves the light unchanged.
                        int count = extras.getInt("EXTRA_SELECTED", -1);
                        if (count > -1) {

                            // --- now update the list control ---
                            switch (count) {

                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    // Indexes 0 to 6 are modes kept in count; collectLightConfigs
                                    // returns only the nonzero ones.
                                    selectedLight.count = count;
                                    selectedLight.subtitle = modeNames.getString(count);

                                    // refresh (will update color chip and redraw the list)
                                    stateManager.notifyDataSetChanged();
                                    recyclerView.invalidate();
                                    break;

                                // Index 7 opens the color picker with the current color, and the
                                // chosen color comes back under request code 1000. changed is set
                                // now, even if the picker is then canceled.
                                case 7:
                                    // launch color selection
                                    Intent intent = new Intent(HueEffectDiscoEntertainActivityConfig.this,
                                                               ActivityConfigColor.class);
                                    intent.putExtra("EXTRA_DATA_COLOR", selectedLight.position);
                                    startActivityForResult(intent, 1000);
                                    break;
                                default:
                                    // Any other index returns before changed is set.
                                    return;
                            }
                        
                            changed = true;                         
                        }
                    }
                }
            }
        }
    }


    /**
     * Back button was pressed.
     *
     * If something was changed we display a dialog box that allows the user
     * saving the changes made or discarding them.
     * The button click handlers will return the result if needed, and call finish().
     */
    @Override
    public void onBackPressed() {

        // Switching group or bridge counts as a change even without mode edits.
        if (! originalGroupId.equals(selectedGroupId)) {
            changed = true;
        }

        if (! selectedConfigId.equals(originalConfigId)) {
            changed = true;
        }

        if (changed) {
            
            // ask whether to save the changes
            showDialog(100);
            
        } else {
            
            // just terminate
            finish();
        }
    }
}
