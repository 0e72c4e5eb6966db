/*
 * Lets the user create or edit a room, zone or plain group and hands the result back to the caller
 * instead of storing it. onCreate reads the group and light lists from the launch extras. It marks
 * which lights the group already holds and which lights other rooms lock. It then builds one
 * recycler view out of stacked sections: a name field, the light list and, for rooms and zones
 * only, an icon type picker. Callbacks from those sections update the fields. saveGroup validates
 * the fields and writes the chosen values into the launch intent before closing with RESULT_OK.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter2;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.AppUtils;
import app.hue.ui.Group;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityGroupNewEdit extends AppCompatActivity implements SelectableListAdapter2.SelectionListener, SelectableListAdapter2.ItemActionListener, EditTextItemAdapter.OnTextEditListener, SelectableListAdapter3.ItemClickListener {

    /**
     * Lights passed in by the caller. Each LightInfo's reachable flag is reused here to mean
     * "selected for this group", and its modified flag to mean "already in another room, cannot be
     * toggled".
     */
    private ArrayList lightList = new ArrayList();
    /**
     * Every known group. It is used to find the edited group by id and, for rooms, to find the
     * lights owned by other rooms.
     */
    private ArrayList groupList = new ArrayList();
    /**
     * Outer adapter that stacks the section adapters in the order onCreate adds them.
     */
    private ItemAdapter adapter = null;
    private SelectableListAdapter2 lightAdapter = null;
    private EditTextItemAdapter nameInput = null;

    /**
     * Icon type choices for rooms and zones. Entry n here is entry n+1 of the Group.ROOM_* arrays,
     * because index 0 of those arrays is skipped.
     */
    private ArrayList typeItems = new ArrayList();
    private SelectableListAdapter3 typeAdapter = null;
    /**
     * Index into typeItems, not into Group.ROOM_NAMES. It stays 0 (the first offered type) unless
     * the edited group's type name matches another entry or the user picks one.
     */
    private int selectedTypeIndex = 0;

    private GlobalData appData = null;
    private MyRecyclerView recyclerView = null;

    // 1 = room, 2 = group without light selection, 3 = zone, others = plain group
    private int groupType = 0;
    /**
     * Set by any light toggle or name edit; it decides whether back asks to save or just closes.
     */
    private boolean modified = false;

    private String groupName = "";
    /**
     * Empty for a new group. A non-empty id switches the title to edit mode, preloads the group's
     * lights and is sent back on save.
     */
    private String groupId = "";
    /**
     * Recomputed from the icon selection in saveGroup, so the incoming value is replaced whenever
     * a save succeeds.
     */
    private String groupClass = "";
    private String initialGroupClass = "";

    @Override
    public void onBackPressed() {
        // Dialog id 100 is built in onCreateDialog and offers to save or discard.
        if (modified) {
            showDialog(100);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int titleRes = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_container_editmode);
        // The cast needs GlobalData to be the application class, otherwise it throws
        // ClassCastException.
        appData = (GlobalData) getApplicationContext();

        // Set default result
        setResult(Activity.RESULT_CANCELED, getIntent());

        // initialize toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.editRecyclerView);

        // Get arguments from caller: group list, light list, group type, name, class and id
        Bundle arguments = getIntent().getExtras();
        // The caller must supply extras holding both lists, because the loops below call size() on
        // them without checks.
        groupList = (ArrayList) arguments.getSerializable("EXTRA_GROUP_LIST");
        lightList = (ArrayList) arguments.getSerializable("EXTRA_LIGHT_LIST");
        groupType = arguments.getInt("EXTRA_GROUP_TYPE", 0);
        groupName = arguments.getString("EXTRA_GROUP_NAME", "");
        groupClass = arguments.getString("EXTRA_GROUP_CLASS", "");
        initialGroupClass = groupClass;
        groupId = arguments.getString("EXTRA_GROUP_ID", "");

        // create an adapter for the entire list
        adapter = new ItemAdapter();

        // group name
        nameInput = new EditTextItemAdapter(getApplicationContext(), getString(R.string.mnu_group_name), getString(R.string.mnu_group_name_desc), groupName, 111);
        // Every edit of the name field arrives in onTextEdited.
        nameInput.setListener(this);
        adapter.addSection(nameInput);

        // create the light list based on the input parameters
        // initially everything is turned off
        for (int i = 0; i < lightList.size(); i++) {
            // Both flags are cleared before the passes below set them again, so only group
            // membership and other rooms' ownership decide them.
            LightInfo item = (LightInfo) lightList.get(i);
            item.reachable = false;
            item.modified = false;
        }

        // Different titles for group types: a group, a room or a zone
        if (groupId.length() > 0) {
            // A non-empty groupId means edit mode. Type 2 shares the plain group titles with any
            // other unrecognised value.
            if (groupType == 1)
                titleRes = R.string.txt_action_edit_room;
            else if (groupType == 3)
                titleRes = R.string.txt_action_edit_zone;
            else
                titleRes = R.string.txt_action_edit_group;
        } else {
            if (groupType == 1)
                titleRes = R.string.txt_action_add_room;
            else if (groupType == 3)
                titleRes = R.string.txt_action_add_zone;
            else
                titleRes = R.string.txt_action_add_group;
        }

        setTitle(titleRes);

        // find the current light list in edit mode
        // if a group is specified, take it from the group
        Group originalGroup = null;
        // Finds the edited group by case-insensitive id. If none matches, originalGroup stays
        // null, no light is preselected and the icon picker keeps its first entry.
        if (groupId.length() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                Group item = (Group) groupList.get(i);
                if (item.id.equalsIgnoreCase(groupId)) {
                    originalGroup = item;
                    break;
                }
            }

            if (originalGroup != null) {
                for (int i = 0; i < lightList.size(); i++) {
                    LightInfo light = (LightInfo) lightList.get(i);

                    // A light is selected when its id matches any of the group's light ids,
                    // ignoring case. For example, group ids ["1","4"] select exactly the lights
                    // with ids 1 and 4.
                    for (int j = 0; j < originalGroup.lightIds.size(); j++) {
                        String lightId = (String) originalGroup.lightIds.get(j);
                        if (lightId.equalsIgnoreCase(light.lightId)) {
                            light.reachable = true;
                            break;
                        }
                    }
                }
            }
        }

        // Take lights out of any other rooms
        // Only for rooms, zones can take lights from different rooms
        if (groupType == 1 && groupList.size() > 0) {
            // For a room, every light listed by another room is locked. For a new room groupId is
            // empty, so every existing room counts as another room. For an edited room its own
            // entry is skipped by the id check, which compares ids exactly.
            for (int i = 0; i < groupList.size(); i++) {
                Group list = (Group) groupList.get(i);

                if (list.type == 1 && !groupId.equals(list.id)) {
                    for (int j = 0; j < list.lightIds.size(); j++) {
                        String lightId = (String) list.lightIds.get(j);
                        for (int k = 0; k < lightList.size(); k++) {
                            LightInfo light = (LightInfo) lightList.get(k);
                            // The break stops at the first light whose id matches. A light listed
                            // by several rooms is simply marked again for each listing.
                            if (light.lightId.equalsIgnoreCase(lightId)) {
                                light.modified = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Create light list adapter
        String section = getString(R.string.txt_hint_lights_none);
        // Types 1 and 2 get their own hint text; every other type uses the no-lights hint.
        if (groupType == 1)
            section = getString(R.string.txt_hint_room_lights);
        else if (groupType == 2)
            section = getString(R.string.txt_hint_zone_lights);

        // lightList is passed to the adapter as the same list object. Toggles change its LightInfo
        // entries in place, and refreshViews hands the list over again.
        lightAdapter = new SelectableListAdapter2(getApplicationContext(), lightList, getString(R.string.txt_hint_lights), section);
        lightAdapter.setItemListener(this);
        adapter.addSection(lightAdapter);

        // If we have a room or a zone then create icon type list
        if (groupType == 1 || groupType == 3) {
            // The loop starts at 1, so the first entry of the Group.ROOM_* arrays is never
            // offered. A name match at i = 3 gives selectedTypeIndex 2.
            for (int i = 1; i < Group.ROOM_NAME_RES.length; i++) {
                final NamedItem item = new NamedItem(getString(Group.ROOM_NAME_RES[i]), "", Group.ROOM_NAMES[i], Group.ROOM_ICON_RES[i]);
                typeItems.add(item);
                if (originalGroup != null && Group.ROOM_NAMES[i].equals(originalGroup.typeName)) {
                    selectedTypeIndex = i - 1;
                }
            }

            typeAdapter = new SelectableListAdapter3(getApplicationContext(), typeItems, getString(R.string.mnu_room_type), getString(R.string.mnu_room_type_desc), 1234, R.layout.item_imageselector);
            typeAdapter.setClickListener(this);
            typeAdapter.setUseAltIcons(true);
            // Shows the preselected icon; onItemClick later keeps this selection and
            // selectedTypeIndex in step.
            typeAdapter.selectItem(selectedTypeIndex);
            adapter.addSection(typeAdapter);
        }

        // configure recycler view
        SpacingDecoration itemDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        // handle back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 100) {
            MessageDialogFragment saveDialog = MessageDialogFragment.createFromResources(this, R.string.act_unsaved_title, R.string.act_unsaved_message);
            // The negative button runs saveGroup, which can fail validation and leave the screen
            // open. The neutral button closes with the RESULT_CANCELED result set in onCreate.
            saveDialog.setNegativeButton(R.string.btn_saved_changes, new SaveOnClickListener());
            saveDialog.setNeutralButton(R.string.btn_undo_changes, new DiscardOnClickListener());
            saveDialog.showDialog(getFragmentManager());
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow takes the same path as back, so unsaved changes still prompt.
                onBackPressed();
                break;
            case R.id.mnu_save:
                saveGroup();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the name and the light choice, copies the result into the launch intent and closes
     * with RESULT_OK. If a check fails it only shows a toast and keeps the activity open.
     */
    private void saveGroup() {
        // Do validation
        if (groupName.length() > 0) {
            // Validate the list of lights
            ArrayList<String> selectedIds = new ArrayList<>();
            // Selected lights are those with reachable set, collected in lightList order.
            for (int i = 0; i < lightList.size(); i++) {
                LightInfo light = (LightInfo) lightList.get(i);
                if (light.reachable)
                    selectedIds.add(light.lightId);
            }

            // Lights must be selected, except for group type 2
            if (groupType != 2 && selectedIds.size() == 0) {
                Toast.makeText(this, R.string.txt_error_save_pleaseselect, Toast.LENGTH_LONG).show();
                return;
            }

            // Get class of room and zone
            if (groupType == 1 || groupType == 3)
                groupClass = ((NamedItem) typeItems.get(selectedTypeIndex)).key;
            else
                groupClass = "";

            // move data to the result intent
            Intent result = getIntent();

            // Light list, not for group type 2
            if (groupType != 2)
                result.putStringArrayListExtra("EXTRA_LIGHT_IDENTIFIER", selectedIds);

            // Group ID, only for existing groups
            if (groupId.length() > 0)
                result.putExtra("EXTRA_GROUP_ID", groupId);

            // Group Class
            result.putExtra("EXTRA_GROUP_CLASS", groupClass);

            // Group Type
            result.putExtra("EXTRA_GROUP_TYPE", groupType);

            // Group Name
            result.putExtra("EXTRA_GROUP_NAME", AppUtils.sanitizeName(groupName));

            // close activity
            setResult(Activity.RESULT_OK, result);
            // The result intent is the launch intent itself, so the caller also gets back every
            // extra it passed in, with the keys set above overwritten.
            finish();
        } else {
            // A name is required even for type 2. An unchanged name taken from the extras counts
            // as present.
            Toast.makeText(this, R.string.txt_error_save_missingname, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the icon type picker. index is a position in typeItems, which saveGroup later
     * reads through selectedTypeIndex. The groupId parameter hides the field of the same name.
     */
    @Override
    public void onItemClick(NamedItem namedItem, int index, int viewId, int groupId) {
        // Select icon
        selectedTypeIndex = index;
        typeAdapter.selectItem(index);

        // Refresh view
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Called when a light row is tapped. A type 2 group never toggles and only shows a notice. A
     * light locked by another room shows a different notice. Any other light flips its selection
     * and marks the screen as modified.
     */
    @Override
    public void onItemAction(LightInfo item, int id, int action) {
        // Show special warning for items flagged as "modified"
        if (groupType == 2) {
            MessageDialogFragment warningMessage = MessageDialogFragment.createFromResources(this, R.string.act_information, R.string.txt_error_scene_lights);
            warningMessage.setNegativeButton(R.string.btn_cancel, null);
            warningMessage.showDialog(getFragmentManager());
        } else if (!item.modified) {
            item.reachable = !item.reachable;
            modified = true;
            refreshViews();
        } else {
            MessageDialogFragment warningMessage = MessageDialogFragment.createFromResources(this, R.string.act_information, R.string.txt_error_group_lights);
            warningMessage.setNegativeButton(R.string.btn_cancel, null);
            warningMessage.showDialog(getFragmentManager());
        }
    }

    /**
     * Every edit counts as a change, even one that restores the old name. The raw text is kept
     * here and only sanitized in saveGroup.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {
        // Store changes made to text fields
        groupName = text;
        modified = true;
    }

    /**
     * Posts the redraw to the UI thread so it can be called from any thread. It re-sets the shared
     * lightList and redraws the whole outer list.
     */
    public void refreshViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lightAdapter.setItems(lightList);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });
    }

    /**
     * Save button of the unsaved-changes dialog. A failed validation leaves the activity open with
     * its toast.
     */
    private final class SaveOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            saveGroup();
        }
    }

    /**
     * Discard button. It closes with the RESULT_CANCELED set in onCreate, so the caller receives
     * no changes.
     */
    private final class DiscardOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }
}
