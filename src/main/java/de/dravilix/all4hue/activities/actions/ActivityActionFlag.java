package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TextEntryAdapter;

import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorGenericFlag;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Lets the user pick one sensor and an on/off value for a flag action, and returns both to the
 * caller as intent extras. With EXTRA_APPEARANCE set, the user also enters a display name and
 * picks a display color.
 */
public class ActivityActionFlag extends AppCompatActivity
        implements SelectableListAdapter3.ItemClickListener, TextEntryAdapter.ClearListener, TextEntryAdapter.TextChangeListener{

    private static final String logTag = ActivityActionMemory.class.getSimpleName();

    /** Source data */
    private ArrayList<MySensor> sensors = new ArrayList<>();
    private ArrayList<NamedItem> sensorRows = new ArrayList<>();

    /** Row adapters */
    private SelectableListAdapter3 sensorAdapter= null;
    private SelectableListAdapter3 optionAdapter = null;
    private TextEntryAdapter colorRow = null;

    /** Recycler view data */
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    /** On/off rows for the value adapter */
    private ArrayList<NamedItem> optionRows = new ArrayList<>();

    /** Global data */
    private GlobalData appData = null;

    /** Action value */
    private boolean actionValue = false;

    /** True if the function was called to edit an existing action (provided index >= 0) */
    private int actionIndex = -1;

    /** Currently selected sensor */
    private int selectedPosition = 0;

    /** Reference to Hue bridge for this action */
    private Bridge bridge = null;

    /** MAC address of the bridge */
    private String bridgeMac = "";

    /** Is false if we need to return the id of the sensor only */
    private boolean hasAppearance = false;

    /** Holds extras */
    private int displayColor = (int) 0xFF616161;
    private String displayName = "";

    /** Returns the selected sensor as a result. */
    private void returnResult () {
        // The result reuses the launching intent, so extras from the caller that are not
        // overwritten here are returned as they came in.
        MySensor current = sensors.get(selectedPosition);

        // Return data as intent extras
        Intent intent = getIntent();
        intent.putExtra("EXTRA_ACTION_VALUE", actionValue);
        intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);    // Return also the action's index
        intent.putExtra("EXTRA_ACTION_ID", current.sensorId);    // Return also the sensor's id

        intent.putExtra("EXTRA_ACTION_NAME", current.name);  // Return also the sensor's name
        intent.putExtra("EXTRA_BRIDGE_MAC", bridgeMac);     // Return also the bridge's mac address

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
    public void onClearClicked() {
        // Open color selection dialog
        Intent intent2 = new Intent(getApplicationContext(), ActivityColorSelection.class);
        intent2.putExtra("EXTRA_COLOR", displayColor);
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent2, 100);
    }

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        switch (groupId) {
            case 0:   // Sensor selection
                // The selection is kept even when the note below is shown.
                selectedPosition = position;
                sensorAdapter.selectItem(position);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
                // Rows with a non-empty key also show the diaSensorNotActive note.
                if (item.key.length() > 0) {
                    MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this,
                                                        R.string.diaNote, R.string.diaSensorNotActive);
                    dialog.setNegativeButton(R.string.diaClose, null);
                    dialog.showDialog(this.getFragmentManager());
                }
                break;
            case 1:   // Select value
                // Row 0 is "On" and row 1 is "Off", in the order optionRows is filled in onCreate.
                actionValue = (position == 0);
                optionAdapter.selectItem(position);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
                break;
        }
    }

    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {
        switch(adapterId){
            // 234 is the id given to the display-name row in onCreate.
            case 234:
                displayName = text;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. A canceled or empty color selection leaves the current color
        // unchanged.
        if ((requestCode == 100) && (resultCode == -1)) {
            // Bundle data is extras from the request intent
            Bundle extras = data.getExtras();
            if (extras != null) {
                displayColor = extras.getInt("EXTRA_COLOR", getResources().getColor(R.color.colorDisabled));
                colorRow.setTintColor(displayColor);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only with appearance options is there something to confirm. Otherwise back returns the
        // current selection instead of canceling.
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
        String actionId = "";
        if (bundle != null) {
            actionValue = bundle.getBoolean("EXTRA_ACTION_VALUE", false);
            actionIndex = bundle.getInt("EXTRA_ACTION_INDEX", -1);
            hasAppearance = bundle.getBoolean("EXTRA_APPEARANCE", false);

            // Read displayed name etc.
            displayName = bundle.getString("EXTRA_DISPLAYNAME", "");
            displayColor = bundle.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.colorDisabled));

            // Read preselected value
            actionId = bundle.getString("EXTRA_ACTION_ID", "");

            // Fetch current sensors from extras
            sensors = (ArrayList<MySensor>) bundle.getSerializable("EXTRA_SENSOR_LIST");

            // Fetch bridge's mac
            bridgeMac = bundle.getString("EXTRA_BRIDGE_MAC", "");
        }

        // If we cannot find a bridge mac by now, choose the first available one
        if (bridgeMac.length() == 0) {
            // A missing or empty MAC falls back to the default bridge.
            bridgeMac = appData.getSelectedBridgeId();
        }

        // Find bridge for this action
        bridge = appData.findBridgeByMac(bridgeMac);

        MySensor sensor;

        // Add source data to adapter sources.
        for (int i=0; i < sensors.size(); i++) {
            sensor = sensors.get(i);

            // We need a clean representation for displayed data
            String displayDetail;
            if (sensor instanceof MySensorGenericFlag) {
                MySensorGenericFlag myFlag = (MySensorGenericFlag) sensor;
                // A generic flag whose memory state is false shows "unknown" as its detail. All
                // other sensors show no detail.
                displayDetail = myFlag.memoryState ? "" : "unknown";
            } else {
                displayDetail = "";
            }
            sensorRows.add (new NamedItem(sensor.name, sensor.sensorId, displayDetail, 0));
        }

        // Add sensors to list and make them selectable
        sensorAdapter =  new SelectableListAdapter3(this, sensorRows,
                                                    getString(R.string.lblAct_FlagSensor),
                                                    getString(R.string.lblAct_MemDesc),0);
        sensorAdapter.setUseAltIcons(true);
        sensorAdapter.setClickListener(this);
        adapter.addSection(sensorAdapter);
        // Select row 0 before searching, so a missing or unmatched id leaves the first sensor
        // selected. This matches the default selectedPosition of 0.
        sensorAdapter.selectItem(0);

        // Try to find id of preselected sensor
        if (actionId.length() > 0) {
            for (int i=0; i < sensors.size(); i++) {
                // Ids are compared case-insensitively, and the first match wins.
                if (sensors.get(i).sensorId.equalsIgnoreCase(actionId)) {
                    selectedPosition = i;
                    sensorAdapter.selectItem(i);
                    break;
                }
            }
        }

        // Show on/off options
        optionRows.add(new NamedItem(getString(R.string.lblOn), "", "", 0));
        optionRows.add(new NamedItem(getString(R.string.lblOff), "", "", 0));
        optionAdapter = new SelectableListAdapter3(this, optionRows,
                                getString(R.string.lblAct_SetFlag),getString(R.string.lblAct_SetFlagDesc),1);
        optionAdapter.setClickListener(this);
        adapter.addSection(optionAdapter);
        // Preselect the row that matches the incoming value, using the row order described in
        // onItemClick.
        if (actionValue) {
            optionAdapter.selectItem(0);
        } else {
            optionAdapter.selectItem(1);
        }

        // Add extra appearance options
        if (hasAppearance) {
            // The id 234 must match the case in onTextEdited.
            colorRow = new TextEntryAdapter(this, getString(R.string.lblDisplayName),
                    getString(R.string.hintDisplayName), displayName, displayColor, 234);
            colorRow.setTextListener(this);
            colorRow.setClearListener(this);
            adapter.addSection(colorRow);
        }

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
        if (hasAppearance) {
            // The confirm menu exists only with appearance options. Without them, back already
            // returns the result.
            getMenuInflater().inflate(R.menu.actions, menu);
        }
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
            ActivityActionFlag.this.returnResult();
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
