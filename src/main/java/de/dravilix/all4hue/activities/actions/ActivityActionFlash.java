package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.SliderItem;
import app.adapter.TextEntryAdapter;

import app.adapters.ColorAdapter;

import ColorMath.ApiErrors;

import app.hue.ui.Group;
import app.hue.ui.NamedItem;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.activities.ActivityConfigColor;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Lets the user pick a flash mode and a group, and in mode 3 also a color and a repetition count.
 * Everything is returned to the caller as intent extras. With EXTRA_APPEARANCE set, the user also
 * enters a display name and picks a display color.
 */
public class ActivityActionFlash extends AppCompatActivity
        implements BulbListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener,
        TextEntryAdapter.TextChangeListener, TextEntryAdapter.ClearListener, ColorAdapter.ColorClickListener, SliderItem.ProgressListener {

    /** True if the function was called to edit an existing action (provided index >= 0) */
    private int actionIndex = -1;

    /** Reference to Hue bridge for this action */
    private Bridge bridge = null;

    /** MAC address of the bridge this group id refers to */
    private String bridgeMac = "";

    /** Mode for the flash action */
    private int mode = 0;

    /** Group id */
    private String groupId = "0";

    /** Key of the color picker row in the adapter list */
    private String colorPickerKey = "";

    /** X,Y coordinates of the selected color */
    private float colorX = 0.6f;
    private float colorY = 0.3f;

    /** Holder for repeat times */
    private int repetitions = 2;
    private SliderItem repeatRow;
    private String repeatKey = "";

    /** Flag is false if we need to return the id of the group only */
    private boolean hasAppearance = false;
    private TextEntryAdapter colorRow = null;
    private String colorKey = "";

    /** Holds extras */
    private int displayColor = (int) 0xFF616161;
    private String displayName = "";

    /** Mode rows for the mode adapter */
    private ArrayList<NamedItem> modeRows = new ArrayList<>();

    /** These lists help to hide items below the groups list if needed */
    private SelectableListAdapter3 modeAdapter = null;
    private ColorAdapter colorPicker = null;
    private String groupKey = "";
    private BulbListAdapter groupAdapter = null;
    private ArrayList<Group> groups = new ArrayList<>();

    /** Recycler view data */
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private int groupIndex = 0;

    /** Global data */
    private GlobalData appData = null;

    /** Rebuilds the list of row adapters shown for the current mode */
    private void saveSelections() {
        // Clean out current list of adapters
        if (groupKey.length() > 0 ) {
            // Each key is non-empty only while its adapter is in the list. Removing all of them
            // first and then re-adding keeps the rows in one fixed order below the mode list,
            // whichever mode was shown before.
            adapter.removeSection(groupKey);
            groupKey = "";
        }

        if (colorPickerKey.length() > 0 ) {
            adapter.removeSection(colorPickerKey);
            colorPickerKey = "";
        }

        if (repeatKey.length() > 0 ) {
            adapter.removeSection(repeatKey);
            repeatKey = "";
        }

        if (colorKey.length() > 0 ) {
            adapter.removeSection(colorKey);
            colorKey = "";
        }

        // Insert adapters into recyclerview
        if (mode == 3) {
            // Only mode 3 shows the color picker and the repetition slider. The keys returned by
            // addAdapter are kept so the next call can remove these rows.
            colorPickerKey = adapter.addSection(colorPicker);
            repeatKey = adapter.addSection(repeatRow);
        }
        // The group list is always shown, after any mode-specific rows.
        groupKey = adapter.addSection(groupAdapter);

        // Add extras
        if (hasAppearance) {
            // The display-name row comes last; colorRow exists only when hasAppearance is set.
            colorKey = adapter.addSection(colorRow);
        }
    }

    @Override
    public void onClearClicked() {
        // Open color selection dialog
        Intent intent = new Intent(getApplicationContext(), ActivityColorSelection.class);
        intent.putExtra("EXTRA_COLOR", displayColor);
        // Request code 100 is for the display color; 1000 is used for the flash color, and
        // onActivityResult tells them apart.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        // The mode number is the row position, so the entries of feature_icons must stay in mode
        // order.
        mode = position;
        modeAdapter.selectItem(position);

        // Adapters may be removed or added based on selected mode
        saveSelections();

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Stores the raw slider value; returnResult clamps it to 1..4.
     */
    @Override
    public void onValueChanged(int position, int id, int progress) {
        // Save new state
        repetitions = progress;
    }

    @Override
    public void onItemClick(Group item, int position, int groupId) {
        // groupId and groupIndex are updated together, so returnResult sends an id and a name from
        // the same row.
        this.groupId = groups.get(position).id;
        this.groupIndex = position;
        groupAdapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onTextEdited(int adapterId, int viewId, String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void onItemClick() {
        // Open new activity to edit
        Intent intent2 = new Intent(this, ActivityConfigColor.class);
        // The color travels as one int. The reply is read back with ApiErrors.decodeXy, which must
        // stay the inverse of encodeXy with the same second argument.
        int colorPoint = ApiErrors.xyToColor(new float[]{colorX, colorY}, "");
        intent2.putExtra("EXTRA_DATA_COLOR", colorPoint);
        startActivityForResult(intent2, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);

        // Do nothing if no extras are returned
        if (requestCode == 100){
            // -1 is Activity.RESULT_OK; anything else leaves the display color unchanged.
            if (resultCode != -1) {    // Back button?
                return;
            }

            // Bundle data is extras from the request intent
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }

            displayColor = extras.getInt("EXTRA_COLOR", getResources().getColor(R.color.colorDisabled));

            colorRow.setTintColor(displayColor);
        } else if (requestCode == 1000) {
            // -1 is Activity.RESULT_OK; anything else leaves colorX and colorY unchanged.
            if (resultCode != -1) {    // Back button?
                return;
            }

            // Bundle data is extras from the request intent
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }

            // Fetch the selected color
            int selectedColor = extras.getInt("EXTRA_DATA_COLOR");
            float[] xy = ApiErrors.colorToXy(selectedColor, "");
            colorX = xy[0];
            colorY = xy[1];

            // Write new color to color view
            colorPicker.update(0, colorX, colorY);
        } else {
            // Unknown request codes skip the refresh below.
            return;
        }

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        if (hasAppearance) {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this,
                    R.string.diaSaveChanges, R.string.diaReturnData);
            dialog.setNegativeButton(R.string.diaConfirm, new ConfirmClickListener());
            dialog.setNeutralButton(R.string.diaCancel, new CancelClickListener());
            dialog.showDialog(this.getFragmentManager());
        } else {
            // Simply return data
            returnResult();
        }
    }

    /** Returns the selected group as a result. */
    public void returnResult () {
        // Return data as intent extras
        Intent intent = getIntent();
        intent.putExtra("EXTRA_GROUP_ID", groupAdapter.getItem(groupIndex).id);    // Return also the group's id
        // The name is taken from the adapter row at groupIndex, not looked up by groupId.
        intent.putExtra("EXTRA_GROUP_NAME", groupAdapter.getItem(groupIndex).name);  // Return also the group's name

        intent.putExtra("EXTRA_ACTION_MODE", mode);    // Return Alert mode
        intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);             // Return index
        intent.putExtra("EXTRA_BRIDGE_MAC", bridgeMac);                 // Return also the bridge's mac address

        intent.putExtra("EXTRA_COLOR_X", colorX);
        intent.putExtra("EXTRA_COLOR_Y", colorY);

        // Clamp to the slider's range of 1..4 and store the value back. For example, 0 becomes 1
        // and 7 becomes 4. The value is clamped even when the name check below keeps the activity
        // open.
        if (repetitions <= 0) repetitions = 1;
        if (repetitions > 4) repetitions = 4;
        intent.putExtra("EXTRA_REPETITIONS", repetitions);

        if (hasAppearance) {
            // With appearance options, an empty display name shows a note and returns early. The
            // activity stays open, and the canceled result set in onCreate still holds.
            if (displayName.length() == 0) {
                Toast.makeText(this, R.string.diaNoName, Toast.LENGTH_LONG).show();
                return;
            }

            intent.putExtra("EXTRA_DISPLAYCOLOR", displayColor);   // Return also the display color
            intent.putExtra("EXTRA_DISPLAYNAME", displayName);   // Return also the display name
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_actions);
        // Preset a canceled result, so any exit that does not go through returnResult reports
        // RESULT_CANCELED with the original extras.
        setResult(Activity.RESULT_CANCELED, getIntent());

        // Initialize global application data
        appData = (GlobalData) getApplicationContext();

        // Find the toolbar view inside the activity layout and use as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Find the recycler view
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerview);

        // We might be called to add a new action or to edit an existing one
        Bundle bundle = getIntent().getExtras();

        // Read other arguments
        if (bundle != null) {
            groupId = bundle.getString("EXTRA_GROUP_ID", "0");
            mode = bundle.getInt("EXTRA_ACTION_MODE", 0);
            actionIndex = bundle.getInt("EXTRA_ACTION_INDEX", -1);
            hasAppearance = bundle.getBoolean("EXTRA_APPEARANCE", false);

            // Read displayed name etc.
            displayName = bundle.getString("EXTRA_DISPLAYNAME", "");
            displayColor = bundle.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.colorDisabled));

            // Read mac address etc.
            bridgeMac = bundle.getString("EXTRA_BRIDGE_MAC", "");

            // Read current color
            colorX = bundle.getFloat("EXTRA_COLOR_X", colorX);
            colorY = bundle.getFloat("EXTRA_COLOR_Y", colorY);

            repetitions = bundle.getInt("EXTRA_REPETITIONS", repetitions);
        }

        // If we cannot find a bridge mac by now, choose the first available one
        if (bridgeMac.length() == 0) {
            // A missing or empty MAC falls back to the default bridge.
            bridgeMac = appData.getSelectedBridgeId();
        }
        bridge = appData.findBridgeByMac(bridgeMac);
        bridge.setAllGroupsSelected(false);

        // Fetch groups from the selected bridge
        groups.addAll(bridge.getGroups());

        // Use an action row as header
        ActionRowAdapter headerAdapter = new ActionRowAdapter(appData, getString(R.string.headFlash), "", 0);
        adapter.addSection(headerAdapter);

        // Add mode names to the mode adapter
        TypedArray icons = getResources().obtainTypedArray(R.array.feature_icons);
        int iconsLen = icons.length();
        // Without appearance options, the last entry of feature_icons is left out, so that mode
        // cannot be chosen.
        if (! hasAppearance) iconsLen--;
        for (int i=0; i < iconsLen; i++){
            modeRows.add(new NamedItem( icons.getString(i), "", "", 0));
        }

        // Create adapter for the mode items
        modeAdapter = new SelectableListAdapter3(this, modeRows,
                getString(R.string.lblSelectType), getString(R.string.descSelectType), 1234);
        modeAdapter.setUseAltIcons(true);
        modeAdapter.setClickListener(this);
        adapter.addSection(modeAdapter);
        // The incoming mode selects its row directly, because row position and mode number are the
        // same.
        modeAdapter.selectItem(mode);

        // Create color selection row
        colorPicker = new ColorAdapter(this, getString(R.string.lblColor), getString(R.string.hintTapToSelect), 0, colorX, colorY);
        colorPicker.setListener(this);

        // Create repeat row
        repeatRow = new SliderItem(this, getString(R.string.lblRepetitions), getString(R.string.desdRepetitions), repetitions, 1, 4, R.string.descRepetitions, 0);
        repeatRow.setListener(this);

        // Create adapter for the group list
        groupAdapter = new BulbListAdapter(this, groups,
                getString(R.string.diaActionSelectTitle), getString(R.string.diaActionSelectDesc));
        groupAdapter.setItemClickListener(this);

        // Select the first group by default
        groupAdapter.setSelectedPosition(0);
        // Row 0 stays selected when no group id matches. Ids are compared case-insensitively, and
        // the first match wins.
        if (groupId.length() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).id.equalsIgnoreCase(groupId)) {
                    groupIndex = i;
                    groupAdapter.setSelectedPosition(i);
                    break;
                }
            }
        }

        // Add extra appearance options
        if (hasAppearance) {
            colorRow = new TextEntryAdapter(this, getString(R.string.lblDisplayName),
                    getString(R.string.hintDisplayName), displayName, displayColor, 2345);
            colorRow.setTextListener(this);
            colorRow.setClearListener(this);
        }

        // Must run after the color picker, slider, group list and display-name row are created,
        // because it adds whichever of them the current mode needs.
        saveSelections();

        // Add black space line decoration
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.blackLineThickness)));

        // Use this adapter to create row views in recycler view
        recyclerView.setAdapter(adapter);

        // Show the 'back' button in the app bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Configure the app bar's home button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions, menu);
        // Unlike the flag screen, the confirm menu is always shown here.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Was "Confirm" clicked? Then return data
        if (id == R.id.meCmd_Confirm) {
            returnResult();
        } else if (id == android.R.id.home) {
            // The home button goes through onBackPressed, so it shows the same save dialog as the
            // back key.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /** Returns the data to the caller. */
    private final class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming returns the current selection; an empty display name still keeps the
            // activity open.
            returnResult();
        }
    }

    /** Just close this dialog. */
    private final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finishes the whole activity, not just the dialog. The caller gets the canceled
            // result preset in onCreate.
            finish();
        }
    }
}
