/*
 * Lets the user create or edit a smart scene and returns it to the caller as a SmartSceneData
 * extra. A scene is a name, one timeslot group and a list of week schedule items. onCreate reads
 * an optional SMARTSCENE_DATA extra, chooses new or edit mode, and stacks four sections (action
 * row, name field, timeslot list, week item list) into one ItemAdapter. Week items are added,
 * edited and deleted through child activities whose results arrive in onActivityResult, and each
 * change sets the dirty flag. saveScene checks the collected state and finishes with RESULT_OK;
 * leaving while dirty first asks whether to save.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.ScheduleGroup;
import app.hue.ui.SmartSceneData;
import app.hue.ui.SpacingDecoration;
import app.input.SceneItemAdapter;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class ActivitySmartSceneNewEdit extends AppCompatActivity implements EditTextItemAdapter.OnTextEditListener, BulbListAdapter.OnItemClickListener, SceneItemAdapter.SceneItemEditListener, SceneItemAdapter.SceneItemSelectListener {

    private GlobalData globalData = null;
    private Bridge dataStore = null;
    /**
     * Groups the bridge offers for selection. In new mode the whole list is shown as timeslot
     * choices; in edit mode it is only searched for the stored groupId.
     */
    private ArrayList timeslots = new ArrayList();
    /**
     * Filled from the bridge's scenes and passed to ActivityTimeslotItemNewEdit.filterByGroup to
     * check that a tapped timeslot has matching entries.
     */
    private ArrayList groups = new ArrayList();
    /**
     * Working list of the scene's week items. The SceneItemAdapter shows it, the add, edit and
     * delete results change it, and saveScene sends it back.
     */
    private ArrayList selectedWeekItems = new ArrayList();

    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = null;
    private EditTextItemAdapter titleItem = null;
    private BulbListAdapter timeslotAdapter = null;
    private SceneItemAdapter sceneItemAdapter = null;
    /**
     * Item and position remembered by onEditItem, so that the popup result (request 1234) and the
     * edit result (2345) know which entry to act on; editingPosition is used as an index into
     * selectedWeekItems.
     */
    private ScheduleGroup editingWeekItem = null;
    private int editingPosition = -1;

    /**
     * Set by changes to the timeslot or the week items and checked in onBackPressed to decide
     * whether to ask before leaving.
     */
    private boolean dirty = false;
    private String sceneName = "";
    private SmartSceneData sceneData = null;
    private String groupId = "";  // id of the selected timeslot
    private int sceneType = 0;   // type of the selected timeslot
    private String groupName = "";  // name of the selected timeslot
    /**
     * True when no SMARTSCENE_DATA extra was supplied; only in that mode can a timeslot be chosen.
     */
    private boolean isNew = false;

    /**
     * Called by the SceneItemAdapter for one item. It opens ActivityPopup with two entries, and
     * their order in the list defines the index returned in EXTRA_SELECTED: 0 is edit, 1 is
     * delete.
     */
    @Override
    public void onEditItem(ScheduleGroup weekItem, int itemPosition, int itemType) {

        editingWeekItem = weekItem;
        editingPosition = itemPosition;

        // prepare selection for the popup menu
        ArrayList entryList = new ArrayList();
        entryList.add(new IdLabel(getString(R.string.label_edit), R.drawable.ic_edit));
        entryList.add(new IdLabel(getString(R.string.label_delete), R.drawable.ic_delete));

        // start the popup menu Activity
        Intent popup = new Intent(getApplicationContext(), ActivityPopup.class);
        popup.putExtra("EXTRA_TITLE", getString(R.string.label_options));
        popup.putExtra("EXTRA_ENTRY_LIST", entryList);
        startActivityForResult(popup, 1234);

    }


    /**
     * Request 3456 opens the week item editor without ITEM_DATA, so its result is appended as a
     * new ScheduleGroup.
     */
    private void launchAddWeekItem() {

        Intent newItem = new Intent(getApplicationContext(), ActivityWeekItemNewEdit.class);
        newItem.putExtra("GROUP_ID", groupId);
        startActivityForResult(newItem, 3456);
    }


    /**
     * Request 2345 passes the existing item so the editor can prefill it; itemPosition is not put
     * into the intent, because the result is applied to editingWeekItem.
     */
    private void launchEditWeekItem(ScheduleGroup weekItem, int itemPosition) {

        Intent editItem = new Intent(getApplicationContext(), ActivityWeekItemNewEdit.class);

        editItem.putExtra("ITEM_DATA", weekItem);
        editItem.putExtra("GROUP_ID", groupId);
        startActivityForResult(editItem, 2345);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Each request code belongs to one launcher: 1234 is the popup menu, 2345 edits an
        // existing item, 3456 adds a new one. Any result other than RESULT_OK leaves everything
        // unchanged.
        switch (requestCode) {

            case 1234:
                if (resultCode == RESULT_OK && editingWeekItem != null) {

                    Bundle res = data.getExtras();
                    if (res != null) {

                        int selected = res.getInt("EXTRA_SELECTED", -1);

                        if (selected > -1) {

                            switch (selected) {

                                case 0:
                                    launchEditWeekItem(editingWeekItem, editingPosition);
                                    break;

                                case 1:
                                    // Removes by index, so editingPosition must be the item's
                                    // index in selectedWeekItems; the sub adapter gets the list
                                    // again before the outer adapter refreshes.
                                    selectedWeekItems.remove(editingPosition);
                                    sceneItemAdapter.setItems(selectedWeekItems);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.invalidate();
                                    dirty = true;
                                    break;

                            }

                        }


                    }

                }
                break;

            case 2345:
                if (resultCode == RESULT_OK && editingWeekItem != null) {

                    Bundle res = data.getExtras();
                    if (res != null) {

                        int recurrence = res.getInt("RETURN_RECURRENCE");
                        ArrayList list = (ArrayList) res.getSerializable("RETURN_LIST");

                        // The returned values overwrite the fields of the object held in
                        // editingWeekItem, so no list entry is replaced; the items list is cleared
                        // first so the returned entries are not appended to the old ones.
                        editingWeekItem.recurrence = recurrence;
                        editingWeekItem.items.clear();
                        editingWeekItem.items.addAll(list);
                        dirty = true;
                        adapter.notifyDataSetChanged();
                        recyclerView.invalidate();
                    }

                }
                break;

            case 3456:
                if (resultCode == RESULT_OK) {

                    Bundle res = data.getExtras();
                    if (res != null) {

                        int recurrence = res.getInt("RETURN_RECURRENCE");
                        ArrayList list = (ArrayList) res.getSerializable("RETURN_LIST");
                        // Example: an editor returning recurrence r and a list of two entries
                        // yields one new ScheduleGroup appended at the end of selectedWeekItems.
                        ScheduleGroup weekItem = new ScheduleGroup(list, recurrence);

                        selectedWeekItems.add(weekItem);
                        dirty = true;
                        sceneItemAdapter.setItems(selectedWeekItems);
                        adapter.notifyDataSetChanged();
                        recyclerView.invalidate();

                    }

                }

                break;
        }

    }


    /**
     * The week item editor is started with GROUP_ID, so adding is refused until a timeslot has
     * been chosen.
     */
    @Override
    public void onAddClick() {

        if (groupId.length() == 0) {

            // display error message
            MessageDialogFragment errorMessage = MessageDialogFragment.createFromResources(this,
                    R.string.label_parameter_error, R.string.desc_no_timeslot_selected);

            errorMessage.setNegativeButton(R.string.lbl_ok, null);
            errorMessage.showDialog(getFragmentManager());


        } else {

            launchAddWeekItem();

        }

    }


    /**
     * Only keeps the latest text; the length check happens in saveScene.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {

        sceneName = text;

    }


    /**
     * Handles a tap on a timeslot. In edit mode every tap ends in an error dialog. In new mode a
     * timeslot with no matching entries in groups is refused. Otherwise the choice is applied at
     * once when there are no week items, or through a confirmation dialog and GroupSelectListener
     * when there are.
     */
    @Override
    public void onItemClick(Group group, int position, int actionCode) {

        String label;
        int errCode;

        if (!isNew) {

            // denote a selected schedule can not be edited or changed
            label = getString(R.string.label_parameter_error);
            errCode = R.string.err_timeslot_not_editable;

        } else {

            if (ActivityTimeslotItemNewEdit.filterByGroup(groups, group.alias).size() == 0) {

                // the selected timeslot has no matching entries
                label = getString(R.string.label_parameter_error);
                errCode = R.string.err_no_lights_group_in_timeslot;

            } else {

                // Week items belong to the current timeslot and are cleared when it changes, so
                // the user must confirm first. Here the negative button is yes and the neutral
                // button is no; groupName still holds the previously selected timeslot, not the
                // tapped one.
                if (selectedWeekItems.size() > 0) {

                    // any selected schedules will be lost if new schedule is selected
                    String message = String.format(Locale.ROOT, getString(R.string.lead_change_timeslot), groupName);
                    MessageDialogFragment msg = MessageDialogFragment.createSimple(this,
                            getString(R.string.lbl_warning), message);

                    msg.setNegativeButton(R.string.label_yes, new GroupSelectListener(group, position));
                    msg.setNeutralButton(R.string.label_no, null);
                    msg.showDialog(getFragmentManager());

                    return;

                }

                // jobs to do on group selection
                dirty = true;
                groupId = group.alias;
                sceneType = group.type;
                groupName = group.name;
                timeslotAdapter.setSelectedPosition(position);

                // refresh the recycler view
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
                return;

            }

        }

        // Reached only from the two error branches above, which both set label and errCode.
        MessageDialogFragment errorMessage = MessageDialogFragment.createSimple(this,
                label, getString(errCode));

        errorMessage.setNegativeButton(R.string.lbl_ok, null);
        errorMessage.showDialog(getFragmentManager());

    }



    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartscene_new_edit);
        // Presets RESULT_CANCELED on the launching intent, so any exit other than a successful
        // saveScene reports cancel.
        setResult(RESULT_CANCELED, getIntent());

        // get access to data
        globalData = (GlobalData) getApplicationContext();
        dataStore = globalData.getSelectedBridge();
        dataStore.setScenesSelected(false);

        // copy current objects to local lists
        timeslots.clear();
        timeslots.addAll(dataStore.getSelectableGroups());
        groups.clear();
        groups.addAll(dataStore.getScenes());

        // configure toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // get access to the recyclerView
        recyclerView = findViewById(R.id.recyclerView1);

        // ------- get data sent with the intent -----
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            sceneData = (SmartSceneData)extras.getSerializable("SMARTSCENE_DATA");
        }

        // With no extra the activity is in new mode, and the placeholder's empty name, empty
        // groupId and empty week list make the working fields start blank.
        if (sceneData == null) {
            isNew = true;
            sceneData = new SmartSceneData("", "", false, "", "",
                    new ArrayList<>(), -1);     // fake data to avoid null pointer exception
        }

        // data to work with
        sceneName = sceneData.name;
        groupId = sceneData.groupId;
        selectedWeekItems.addAll(sceneData.weekItems);

        // ------ setup the RecyclerView -----
        adapter = new ItemAdapter();

        // --- add an ActionRowAdapter for the cancel and save buttons ---
        ActionRowAdapter actionRow = new ActionRowAdapter(this, getString(R.string.title_smartscene), "", 0);
        adapter.addSection(actionRow);

        //  the title edit text
        titleItem = new EditTextItemAdapter(this, getString(R.string.lbl_scene_name),
                getString(R.string.lbl_desc_scene_name), sceneName, 0);
        titleItem.setListener(this);
        adapter.addSection(titleItem);

        // prepare the timeslot lists
        if (!isNew) {

            // prepare a list containing only the selected timeslot
            ArrayList filteredList = new ArrayList();

            // find the timeslot
            for (int i = 0; i < timeslots.size(); i++) {

                Group g = (Group)timeslots.get(i);
                if (g.alias.equalsIgnoreCase(groupId)) {

                    // store values for later use
                    filteredList.add(g);
                    groupName = g.name;
                    sceneType = g.type;
                    break;

                }

            }

            timeslotAdapter = new BulbListAdapter(this, filteredList, getString(R.string.lead_select_timeslot), getString(R.string.desc_sel_timeslot_edit));
            timeslotAdapter.setSelectedPosition(0);

        } else {

            // present a list of available timeslots
            timeslotAdapter = new BulbListAdapter(this, timeslots, getString(R.string.lead_select_timeslot), getString(R.string.desc_sel_timeslot_new));
            timeslotAdapter.setItemClickListener(this);

        }

        adapter.addSection(timeslotAdapter);

        // add a sub adapter for displaying added week schedules
        sceneItemAdapter = new SceneItemAdapter(getApplicationContext(), selectedWeekItems);
        sceneItemAdapter.setEditListener(this);
        sceneItemAdapter.setSelectListener(this);
        adapter.addSection(sceneItemAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dp08)));
        recyclerView.setAdapter(adapter);

        // setup the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Clears the flag after setup, so merely opening the screen does not trigger the
        // unsaved-changes prompt.
        dirty = false;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_smartscene, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Home acts like the back key, including the unsaved-changes prompt; the save item runs the
     * same checks as the dialog's yes button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.item_save_changes:
                saveScene();
                break;

        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Checks the state and returns the scene. The name must have 1 to 32 characters, a timeslot
     * must be chosen and at least one week item must exist. Each failure shows a toast and keeps
     * the activity open.
     */
    public void saveScene() {

        // check the scene name
        if (sceneName.length() == 0 || sceneName.length() > 32) {

            // display error message
            Toast.makeText(this, getString(R.string.err_invalid_scene_name), Toast.LENGTH_LONG).show();

        } else {

            if (groupId.length() == 0) {

                // display error message
                Toast.makeText(this, getString(R.string.err_no_timeslot_selected), Toast.LENGTH_LONG).show();
                return;

            }

            if (selectedWeekItems.size() == 0) {

                // display error message
                Toast.makeText(this, getString(R.string.err_no_rules_selected), Toast.LENGTH_LONG).show();
                return;

            }

            // store the result value
            Intent result = getIntent();

            // Group type 3 is sent as zone and every other type as room; for example, a timeslot
            // with type 3 gives groupTypeName zone.
            String groupTypeName = "room";
            if (sceneType == 3) {

                groupTypeName = "zone";

            }
            // The id and active flag come from the incoming data, so editing keeps them; in new
            // mode they are the placeholder's empty id and false. The launching intent is reused
            // to carry RETURN_SMARTSCENE_DATA.
            SmartSceneData data = new SmartSceneData(sceneData.id, sceneName, sceneData.active, groupId,
                    groupTypeName, selectedWeekItems,-1);

            result.putExtra("RETURN_SMARTSCENE_DATA", data);
            setResult(RESULT_OK, result);
            finish();

        }

    }


    /**
     * When dirty, yes runs saveScene, which can still fail its checks and keep the screen open; no
     * finishes with the RESULT_CANCELED set in onCreate.
     */
    @Override
    public void onBackPressed() {

        if (dirty) {

            MessageDialogFragment msg = MessageDialogFragment.createFromResources(this, R.string.lbl_warning, R.string.lead_data_changed);
            msg.setNegativeButton(R.string.label_yes, new SaveClickListener());
            msg.setNeutralButton(R.string.label_no, new CancelClickListener());
            msg.showDialog(getFragmentManager());
            return;

        }

        super.onBackPressed();

    }


    private final class SaveClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            saveScene();

        }


    }


    private final class CancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            finish();

        }

    }


    /**
     * Applies a timeslot choice after the user confirmed the warning, using the tapped group and
     * position stored at creation. Unlike the direct path in onItemClick, it first clears the
     * existing week items.
     */
    private final class GroupSelectListener implements DialogInterface.OnClickListener {

        Group group;
        int position;

        public GroupSelectListener(Group group, int position) {

            this.group = group;
            this.position = position;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // jobs to do on group selection
            selectedWeekItems.clear();
            sceneItemAdapter.setItems(selectedWeekItems);

            dirty = true;
            groupId = group.alias;
            sceneType = group.type;
            groupName = group.name;
            timeslotAdapter.setSelectedPosition(position);

            // refresh the recycler view
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();

        }

    }


}
