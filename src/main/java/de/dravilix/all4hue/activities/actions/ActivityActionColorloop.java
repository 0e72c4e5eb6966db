/*
 * Lets the user set up a colorloop action: which colorloop entry to use and which group on a
 * bridge it targets, with an optional display name and color. onCreate reads the starting values
 * from the launching intent and loads the groups of the chosen bridge. It then adds the colorloop
 * list, the group list and, when appearance editing is asked for, a name entry as sections of one
 * ItemAdapter shown by the recycler. The sections' click and text callbacks update actionOn,
 * groupIndex, displayName and displayColor. finishWithResult writes these onto the launching
 * intent as the RESULT_OK result, and picking a display color goes through ActivityColorSelection
 * under request code 100.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TextEntryAdapter;
import app.hue.ui.Group;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

//
// Activity for configuring a colorloop action
//

public class ActivityActionColorloop extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener, TextEntryAdapter.TextChangeListener, TextEntryAdapter.ClearListener {

    // Data fields
    private ArrayList groups = new ArrayList<Group>();
    /**
     * Group list section; finishWithResult reads the chosen group's id and name from it at
     * groupIndex.
     */
    private BulbListAdapter groupAdapter = null;
    /**
     * Filled from R.array.colorloopaction_list in resource order, so an entry's list position is
     * the value kept in actionOn.
     */
    private ArrayList colors = new ArrayList<NamedItem>();
    private SelectableListAdapter3 colorAdapter = null;
    /**
     * Name and display color entry; it is only created when appearance is true and stays null
     * otherwise.
     */
    private TextEntryAdapter colorPicker = null;

    // UI elements
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recycler = null;

    private GlobalData globalData = null;

    // General call variables
    private String groupId = "0";
    /**
     * Position of the chosen group in groups; it stays 0, the first group, when the incoming group
     * id matches none.
     */
    private int groupIndex = 0;
    /**
     * List position of the chosen colorloop entry; the default 1 means the second entry.
     */
    private int actionOn = 1;
    /**
     * Read from EXTRA_ACTION_INDEX (-1 when absent), never changed here, and handed back in the
     * result as it came in.
     */
    private int actionIndex = -1;

    private Bridge bridge = null;
    private String bridgeMac = "";
    /**
     * When true, the name section is added, saving needs a non-empty name, and back press asks
     * before leaving.
     */
    private boolean appearance = false;
    /**
     * Field default only; when extras are present onCreate replaces it with EXTRA_DISPLAYCOLOR or,
     * if that is missing, colorHueGrey.
     */
    private int displayColor = 0xFF616161;
    private String displayName = "";

    //
    // Handling of finish
    //

    public void finishWithResult() {

        // The launching intent is reused as the result, so the extras it came with go back to the
        // caller along with the values written here.
        Intent output = getIntent();

        // Id and name both come from the group at groupIndex, not from the groupId field.
        output.putExtra("EXTRA_GROUP_ID", groupAdapter.getItem(groupIndex).id);
        output.putExtra("EXTRA_GROUP_NAME", groupAdapter.getItem(groupIndex).name);
        output.putExtra("EXTRA_ACTION_ON", actionOn);
        output.putExtra("EXTRA_ACTION_INDEX", actionIndex);
        output.putExtra("EXTRA_BRIDGE_MAC", bridgeMac);

        // With appearance editing an empty name stops the save: a toast is shown, the activity
        // stays open and the result is left as it was.
        if (appearance) {
            if (displayName.length() == 0) {
                Toast.makeText(this, R.string.toast_name_empty, Toast.LENGTH_LONG)
                        .show();
                return;
            }

            output.putExtra("EXTRA_DISPLAYCOLOR", displayColor);
            output.putExtra("EXTRA_DISPLAYNAME", displayName);
        }

        setResult(RESULT_OK, output);

        finish();
    }

    //
    // User interaction
    //

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Result from Activity for changing the color
            case 100:
                // Request 100 is only started by onClearClicked, which is registered on
                // colorPicker alone, so colorPicker exists whenever this branch runs.
                switch(resultCode) {
                    case RESULT_CANCELED:
                        break;
                    case RESULT_OK: {
                        Bundle params = data.getExtras();
                        if (params == null)
                            break;

                        // Falls back to colorHueGrey when the selector returns no color.
                        int color = params.getInt("EXTRA_COLOR",
                                getResources().getColor(R.color.colorHueGrey));

                        displayColor = color;
                        colorPicker.setTintColor(color);

                        // The outer adapter is notified so the name row redraws with the new tint.
                        adapter.notifyDataSetChanged();
                        recycler.invalidate();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Called by the colorloop list; the tapped position goes straight into actionOn, e.g. tapping
     * the third entry stores 2. The groupId parameter hides the field of that name and is not
     * used.
     */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        actionOn = position;
        colorAdapter.selectItem(position);
        adapter.notifyDataSetChanged();
        recycler.invalidate();
    }

    /**
     * Called by the group list; both the id and the position are kept, and the position is what
     * finishWithResult uses.
     */
    @Override
    public void onItemClick(Group group, int position, int flags) {
        groupId = ((Group) groups.get(position)).id;
        groupIndex = position;
        groupAdapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        recycler.invalidate();
    }

    /**
     * The name entry's clear action opens ActivityColorSelection with the current display color;
     * the answer comes back in onActivityResult as request 100.
     */
    @Override
    public void onClearClicked() {
        Intent colorActivityIntent = new Intent(getApplicationContext(), ActivityColorSelection.class);
        colorActivityIntent.putExtra("EXTRA_COLOR", displayColor);
        startActivityForResult(colorActivityIntent, 100);
    }

    /**
     * Each edit replaces displayName; the adapter id is not checked because this activity creates
     * only one text entry.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {
        displayName = text;
    }

    /**
     * Handler for clicks at the AlertDialog save
     */
    private final class SaveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Goes through the normal save path, so an empty name still keeps the activity open.
            finishWithResult();
        }
    }

    /**
     * Handler for clicks at the AlertDialog discard
     */
    private final class DiscardClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leaves without a new result, so the caller receives the RESULT_CANCELED set in
            // onCreate.
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // if someone has changed the appearance of this action, get a safety dialog from user
        if (appearance) {
            // prepare message dialog if we shall show one
            MessageDialogFragment actionDiscard = MessageDialogFragment
                    .createFromResources(
                            this,
                            R.string.message_title_discard,
                            R.string.message_discard_changes);

            actionDiscard.setNegativeButton(R.string.button_save, new SaveClickListener());
            actionDiscard.setNeutralButton(R.string.button_discard, new DiscardClickListener());
            actionDiscard.showDialog(getFragmentManager());
        } else {
            // Without appearance editing, back acts as accept and saves at once.
            finishWithResult();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridgeconfig);

        // Set the default return code (no input for starting action)
        setResult(RESULT_CANCELED, getIntent());

        // Access to global data
        globalData = (GlobalData) getApplicationContext();

        // Set the toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar_actionlist);
        setSupportActionBar(myToolbar);

        // Get instance for RecyclerView
        recycler = findViewById(R.id.recyclerview_generic);

        // Evaluate command intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null) {
            // Each value keeps its field default when extras are null, and its getter default when
            // only the key is missing.
            groupId = extras.getString("EXTRA_GROUP_ID", "0");
            actionOn = extras.getInt("EXTRA_ACTION_ON", 1);
            actionIndex = extras.getInt("EXTRA_ACTION_INDEX", -1);

            // extract appearance data
            appearance = extras.getBoolean("EXTRA_APPEARANCE", false);
            displayName = extras.getString("EXTRA_DISPLAYNAME", "");
            displayColor = extras.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.colorHueGrey));
            bridgeMac = extras.getString("EXTRA_BRIDGE_MAC", "");
        }

        // set bridge if we don't have one
        if (bridgeMac.length() == 0)
            bridgeMac = globalData.getSelectedBridgeId();

        // Get group list from bridge
        bridge = globalData.findBridgeByMac(bridgeMac);
        // The bridge's groups are marked unselected before being listed; findBridgeByMac must
        // return a bridge for the resolved MAC.
        bridge.setAllGroupsSelected(false);
        groups.addAll(bridge.getGroups());

        // Create colorlist adapter and add to UI
        TypedArray actions = this.getResources().obtainTypedArray(R.array.colorloopaction_list);
        for (int index = 0; index < actions.length(); index++)
            colors.add(new NamedItem(actions.getString(index), "", "", 0));

        // Sections are added in this order: colorloop list, group list, then the optional name
        // entry.
        colorAdapter = new SelectableListAdapter3(
                this,
                colors,
                getString(R.string.dialog_action_colorloop_title),
                getString(R.string.dialog_action_colorloop_info),
                1234);
        colorAdapter.setUseAltIcons(true);
        colorAdapter.setClickListener(this);
        adapter.addSection(colorAdapter);
        // Marks the entry given by EXTRA_ACTION_ON, e.g. 1 marks the second entry.
        colorAdapter.selectItem(actionOn);

        // Create group list adapter and add to UI
        groupAdapter = new BulbListAdapter(this,
                groups,
                getString(R.string.dialog_actionlist_title),
                getString(R.string.dialog_actionlist_info)
        );
        groupAdapter.setItemClickListener(this);
        adapter.addSection(groupAdapter);
        // Position 0 is the fallback mark; the loop below moves it to the first group whose id
        // matches groupId, ignoring case, e.g. "3" matches a group with id "3".
        groupAdapter.setSelectedPosition(0);

        // Visually select starting group or config
        if (groupId.length() > 0) {
            for (int index = 0; index < groups.size(); index++) {
                Group item = (Group) groups.get(index);
                if (item.id.equalsIgnoreCase(groupId)) {
                    groupIndex = index;
                    groupAdapter.setSelectedPosition(index);
                    break;
                }
            }
        }

        // The name entry gets adapter id 2345 and reports both text edits and clear clicks back to
        // this activity.
        if (appearance) {
            // set up the text input for the action name
            colorPicker = new TextEntryAdapter(
                    this,
                    getString(R.string.dialog_multiplecolorlight_title),
                    getString(R.string.dialog_setappearance_info),
                    displayName,
                    displayColor,
                    2345
            );
            colorPicker.setTextListener(this);
            colorPicker.setClearListener(this);
            adapter.addSection(colorPicker);
        }

        // Add default spacing and set adapter
        recycler.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.defMargin)));
        recycler.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    //
    // Options menu handling
    //

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home goes through the same path as back, including the discard dialog when
                // appearance is set.
                onBackPressed();
                break;
            case R.id.action_accept:
                // Accept saves directly, with no confirmation dialog.
                finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }
}
