/*
 * Lets the user set up a color temperature action: a mode from a list, a temperature value, a
 * target group on a bridge, a transition time and an optional display name and color. onCreate
 * reads the starting values from the launching intent and loads the bridge's groups. It then
 * stacks the mode list, the temperature row, the group list, the transition time input and, when
 * appearance editing is asked for, a name entry into one ItemAdapter shown by the recycler.
 * Tapping the temperature row opens ActivityActionCtSelect (request 1234) in mode 0 or a numeric
 * dialog in mode 1. Display colors come from ActivityColorSelection (request 100).
 * finishWithResult writes all chosen values onto the launching intent as the RESULT_OK result.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TextEntryAdapter;
import app.adapters.IntColorAdapter;
import app.hue.ui.Group;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.input.TimeInputAdapter;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

//
// Activity for configuring a color temperature action
//

public class ActivityActionCt extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener, TextEntryAdapter.TextChangeListener, TextEntryAdapter.ClearListener, TimeInputAdapter.ValueListener, IntColorAdapter.IntColorClickListener {

    // Data fields
    private ArrayList groups = new ArrayList<Group>();
    /**
     * Group list section; finishWithResult reads the chosen group's id and name from it at
     * groupIndex.
     */
    private BulbListAdapter groupAdapter = null;
    /**
     * Filled from R.array.ctaction_list in resource order; an entry's position is the value kept
     * in actionMode.
     */
    private ArrayList colors = new ArrayList<NamedItem>();
    private SelectableListAdapter3 colorAdapter = null;
    /**
     * Name and display color entry with adapter id 123; it is only created when appearance is true
     * and stays null otherwise.
     */
    private TextEntryAdapter colorPicker = null;
    /**
     * Temperature row; it is given actionMode and ct again after every change so it shows both the
     * current mode and the value.
     */
    private IntColorAdapter tempAdapter = null;
    /**
     * Transition time input with adapter id 234; its text edits are parsed into transTime.
     */
    private TimeInputAdapter transTimeDialog = null;

    // UI elements
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recycler = null;

    private GlobalData globalData = null;

    // General call variables
    private String groupId = "0";
    private int groupIndex = 0;
    /**
     * Read from EXTRA_ACTION_INDEX (-1 when absent), never changed here, and handed back in the
     * result as it came in.
     */
    private int actionIndex = -1;
    /**
     * 0 selects the temperature through ActivityActionCtSelect, limited to 2000 to 6500; 1 takes a
     * typed number with no range check.
     */
    private int actionMode = 0;
    /**
     * Color temperature value; 5500 is used when the intent has no EXTRA_CT.
     */
    private int ct = 5500;
    /**
     * Set once ActivityActionCtSelect has returned a value.
     */
    private boolean ctChanged = false;
    /**
     * Transition time handed back as EXTRA_TRANSTIME; a non-numeric entry leaves the last parsed
     * value in place.
     */
    private int transTime = 4;

    private Bridge bridge = null;
    private String bridgeMac = "";
    private boolean appearance = false;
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
        output.putExtra("EXTRA_CT", ct);
        output.putExtra("EXTRA_ACTION_MODE", actionMode);
        output.putExtra("EXTRA_ACTION_INDEX", actionIndex);
        output.putExtra("EXTRA_BRIDGE_MAC", bridgeMac);
        output.putExtra("EXTRA_TRANSTIME", transTime);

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
                        adapter.notifyDataSetChanged();
                        recycler.invalidate();
                        break;
                    }
                }
                break;
            // Result from Activity for changing the colortemp
            case 1234: {
                // Request 1234 is only started from the temperature row in mode 0.
                switch(resultCode) {
                    case RESULT_CANCELED:
                        break;
                    case RESULT_OK: {
                        Bundle params = data.getExtras();
                        if (params == null)
                            break;

                        // Without an EXTRA_CT key getInt returns 0; ActivityActionCtSelect writes
                        // the key in every result it sets.
                        ct = params.getInt("EXTRA_CT");
                        ctChanged = true;
                        // The row is given the new value with the unchanged mode, then the whole
                        // list is redrawn.
                        tempAdapter.update(actionMode, ct);
                        adapter.notifyDataSetChanged();
                        recycler.invalidate();
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Called by the mode list; the tapped position becomes actionMode.
     */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        actionMode = position;
        // Switching to mode 0 pulls ct into 2000 to 6500, the range ActivityActionCtSelect
        // accepts, e.g. 8000 becomes 6500 and 1500 becomes 2000; switching to mode 1 leaves ct as
        // it is.
        if (actionMode == 0) {
            if (ct > 6500)
                ct = 6500;
            if (ct < 2000)
                ct = 2000;
        }
        colorAdapter.selectItem(position);
        tempAdapter.update(actionMode, ct);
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

    @Override
    public void onTextEdited(int adapterId, int viewId, String text) { onValueChanged(adapterId, viewId, text); }

    @Override
    public void onValueChanged(int adapterId, int viewId, String text) {
        // adapterId is the id given to the reporting adapter: 123 for the name entry and 234
        // for the transition time adapter created in onCreate. These numbers must stay in step
        // with the constructor arguments.
        if (adapterId == 123) {
            displayName = text;
        } else if (adapterId == 234) {
            try {
                // A failed parse is swallowed, so e.g. "4" sets 4 while "" or "4a" keeps the
                // previous transition time.
                transTime = Integer.parseInt(text);
            } catch (Exception o) {}
        }
    }

    /**
     * Called when the temperature row is tapped; what opens depends on the current actionMode, and
     * any other mode opens nothing.
     */
    @Override
    public void onItemClick() {
        switch (actionMode) {
            case 0:
                // Starting ActivityActionCtSelect
                Intent colorActivityIntent = new Intent(this, ActivityActionCtSelect.class);
                colorActivityIntent.putExtra("EXTRA_CT", ct);
                startActivityForResult(colorActivityIntent, 1234);
                break;
            case 1:
                final View dAlgoOptions = LayoutInflater.from(ActivityActionCt.this)
                        .inflate(R.layout.dialog_set_numeric, null);
                final AlertDialog.Builder ctDlg = new AlertDialog.Builder(ActivityActionCt.this, AlertDialog.THEME_HOLO_LIGHT);
                ctDlg.setTitle(R.string.dialog_ct);
                ctDlg.setView(dAlgoOptions);
                final EditText editText = dAlgoOptions.findViewById(R.id.ct_input_text);
                // Locale.ROOT keeps the digits in plain ASCII form so Integer.parseInt can read
                // the text back.
                editText.setText(String.format(Locale.ROOT, "%d", ct));
                ctDlg.setCancelable(false)
                        .setPositiveButton(R.string.button_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String textValue = editText.getText().toString();
                                try {
                                    // Any integer the parser accepts is stored without a range
                                    // check; text it rejects leaves ct unchanged.
                                    ct = Integer.parseInt(textValue);
                                } catch (Exception e) {}
                                // The row is refreshed after the value is stored, showing either
                                // the new value or the old one after a failed parse.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tempAdapter.update(actionMode, ct);
                                        adapter.notifyDataSetChanged();
                                        recycler.invalidate();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }

                        });
                // Only the Set button changes ct; Cancel closes the dialog without touching it,
                // and the dialog cannot be dismissed any other way.
                ctDlg.create().show();
                break;
        }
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
            actionMode = extras.getInt("EXTRA_ACTION_MODE", 0);
            actionIndex = extras.getInt("EXTRA_ACTION_INDEX", -1);
            // The incoming value is not range-checked here; it is only pulled into 2000 to 6500
            // when the user switches to mode 0.
            ct = extras.getInt("EXTRA_CT", 5500);

            // extract appearance data
            appearance = extras.getBoolean("EXTRA_APPEARANCE", false);
            displayName = extras.getString("EXTRA_DISPLAYNAME", "");
            displayColor = extras.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.colorHueGrey));

            transTime = extras.getInt("EXTRA_TRANSTIME", 4);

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
        TypedArray lightahos = this.getResources().obtainTypedArray(R.array.ctaction_list);
        for (int index = 0; index < lightahos.length(); index++)
            colors.add(new NamedItem(lightahos.getString(index), "", "", 0));

        // Sections are added in this order: mode list, temperature row, group list, transition
        // time input, then the optional name entry.
        colorAdapter = new SelectableListAdapter3(
                this,
                colors,
                getString(R.string.dialog_action_ct_title),
                getString(R.string.dialog_action_ct_info),
                1234);
        colorAdapter.setUseAltIcons(true);
        colorAdapter.setClickListener(this);
        adapter.addSection(colorAdapter);
        // Marks the entry given by EXTRA_ACTION_MODE, e.g. 1 marks the second entry.
        colorAdapter.selectItem(actionMode);

        // Create temperature adapter and add to UI
        tempAdapter = new IntColorAdapter(
                this,
                getString(R.string.dialog_action_ct_title),
                getString(R.string.dialog_action_ct_value_info),
                actionMode,
                ct
        );
        // The row's click listener is this activity, which routes the tap through onItemClick() by
        // mode.
        tempAdapter.setListener(this);
        adapter.addSection(tempAdapter);

        // Create group list adapter and add to UI
        groupAdapter = new BulbListAdapter(this,
                groups,
                getString(R.string.dialog_actionlist_title),
                getString(R.string.dialog_actionlist_info)
        );
        groupAdapter.setItemClickListener(this);
        adapter.addSection(groupAdapter);
        // Position 0 is the fallback mark; the loop below moves it to the first group whose id
        // matches groupId, ignoring case.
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

        // The id 234 passed here is the value onValueChanged checks to route text into transTime.
        transTimeDialog = new TimeInputAdapter(
                this.getApplicationContext(),
                getString(R.string.dialog_action_time_title),
                getString(R.string.dialog_action_ct_transtime_info),
                transTime,
                234,
                false
        );
        transTimeDialog.setListener(this);
        adapter.addSection(transTimeDialog);

        if (appearance) {
            // set up the text input for the action name
            colorPicker = new TextEntryAdapter(
                    this,
                    getString(R.string.dialog_multiplecolorlight_title),
                    getString(R.string.dialog_setappearance_info),
                    displayName,
                    displayColor,
                    123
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
