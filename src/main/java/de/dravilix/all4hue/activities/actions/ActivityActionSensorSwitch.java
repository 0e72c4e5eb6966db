/*
 * Lets the user pick one sensor from a list supplied by the caller and an on or off value, and
 * optionally a display name and color for the resulting item. onCreate reads the starting values
 * from the intent extras. It builds the sensor section, the two-row on/off section and, in
 * appearance mode, a text entry whose clear button opens the color picker. Clicks and text edits
 * update selectedSensor, actionValue, displayName and displayColor, and returnSensorSelection
 * writes them back into the launching intent as RESULT_OK. In appearance mode back asks whether to
 * save or discard; discarding keeps the RESULT_CANCELED preset from onCreate.
 */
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
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
//                                                                                     ActivityActionSensorSwitch
//--------------------------------------------------------------------------------------------------


/**
 * Let user select a sensor and on/off action
 */
public class ActivityActionSensorSwitch extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, TextEntryAdapter.ClearListener, TextEntryAdapter.TextChangeListener {

    /**
     * Serialized MySensor objects from EXTRA_SENSOR_LIST. Positions match sensorItems, so a row
     * index from the sensor section also indexes this list.
     */
    private ArrayList sensors = new ArrayList();
    /**
     * One NamedItem per sensor, built in the same order as sensors.
     */
    private ArrayList sensorItems = new ArrayList();
    private SelectableListAdapter3 sensorAdapter = null;

    private SelectableListAdapter3 valueAdapter = null;
    private TextEntryAdapter colorPicker = null;
    private ItemAdapter concatAdapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;
    private ArrayList valueItems = new ArrayList();

    private GlobalData globalData = null;

    /**
     * True stands for the first value row (used on), false for the second (used off).
     */
    private boolean actionValue = false;
    /**
     * Given by the caller and handed back unchanged; nothing here alters it.
     */
    private int actionIndex = -1;
    /**
     * Index into sensors. It stays 0 unless a click or the preselect loop in onCreate changes it.
     */
    private int selectedSensor = 0;
    private Bridge bridge = null;
    private String bridgeMac = "";


    // for appearance
    private boolean hasAppearance = false;
    /**
     * Opaque ARGB starting color, kept only when the intent has no extras. Otherwise it is
     * replaced by EXTRA_DISPLAYCOLOR or the green resource color.
     */
    private int displayColor = 0xFF616161;
    private String displayName = "";


    /**
     * Copies the current selection into the launching intent and finishes with RESULT_OK. In
     * appearance mode an empty display name stops this with a toast and the activity stays open.
     * The extras already written stay on the intent, but setResult is not called, so the earlier
     * result remains.
     */
    private void returnSensorSelection() {

        MySensor selection = (MySensor) sensors.get(selectedSensor);

        Intent intent = getIntent();
        intent.putExtra("EXTRA_ACTION_VALUE", actionValue);
        intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
        intent.putExtra("EXTRA_ACTION_ID", selection.sensorId);
        intent.putExtra("EXTRA_ACTION_NAME", selection.name);
        intent.putExtra("EXTRA_BRIDGE_MAC", bridgeMac);

        if (hasAppearance == true) {

            // need display name
            if (displayName.length() == 0) {

                Toast.makeText(this, R.string.msg_input_required, Toast.LENGTH_LONG).show();
                return;
            }

            // Name and color are returned only in appearance mode.
            intent.putExtra("EXTRA_DISPLAYCOLOR", displayColor);
            intent.putExtra("EXTRA_DISPLAYNAME", displayName);
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * The text entry's clear button opens the color picker here. Request code 100 is matched in
     * onActivityResult.
     */
    @Override
    public void onClearClicked() {

        // pick the display color
        Intent intent = new Intent(this.getApplicationContext(), ActivityColorSelection.class);
        intent.putExtra("EXTRA_COLOR", displayColor);
        startActivityForResult(intent, 100);
        return;
    }


    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {

        // groupId 0 is the sensor list and 1 the on/off list, as passed to their adapters in
        // onCreate.
        if (groupId == 0) {

            // selectedSensor and the adapter selection are updated together, so the returned
            // sensor is always the highlighted row.
            selectedSensor = index;
            sensorAdapter.selectItem(index);
            concatAdapter.notifyDataSetChanged();
            recyclerView.invalidate();

            // input instructions for new sensor
            if (item.key.length() > 0) {

                MessageDialogFragment dialog=MessageDialogFragment.createFromResources(this, R.string.msg_note, R.string.instruct_new_sensor);
                dialog.setNegativeButton(R.string.button_ok, null);
                dialog.showDialog(getFragmentManager());
            }
        }

        else if (groupId == 1) {

            // Row 0 maps to true and row 1 to false, matching the order in which valueItems is
            // filled in onCreate.
            actionValue = (index == 0);
            valueAdapter.selectItem(index);
            concatAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }


    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {

        // 234 is the id given to the appearance text entry in onCreate; edits from other adapters
        // are ignored. displayName follows every edit, so clearing the field later blocks
        // returnSensorSelection.
        if(adapterId == 234) {

            displayName = text;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Answer from the color picker started in onClearClicked. colorPicker is non-null here
            // because that listener is set only in appearance mode, where colorPicker is created.
            case 100:
                if(resultCode == Activity.RESULT_OK) {

                    Bundle extras = data.getExtras();
                    if(extras != null){

                        // A missing color extra falls back to the green resource color, not to the
                        // previous displayColor.
                        displayColor = extras.getInt("EXTRA_COLOR", getResources().getColor(R.color.material_light_green_800));

                        colorPicker.setTintColor(displayColor);
                        concatAdapter.notifyDataSetChanged();
                        recyclerView.invalidate();
                    }
                }
                break;
        } // switch
    }


    @Override
    public void onBackPressed() {

        // Only appearance mode asks before leaving, since only there can the name and color be
        // edited.
        if(hasAppearance == true) {

            MessageDialogFragment dialog=MessageDialogFragment.createFromResources(this, R.string.msg_save_changes, R.string.instruct_save_changes);
            dialog.setNegativeButton(R.string.button_save, new SaveOnClickListener());
            dialog.setNeutralButton(R.string.button_discard, new DiscardOnClickListener());
            dialog.showDialog(getFragmentManager());
        }

        else {

            // Without appearance, back acts as the confirm action and returns the current
            // selection.
            returnSensorSelection();
        }
    }


    /**
     * Save from the back prompt goes through the same check, so an empty name still keeps the
     * screen open.
     */
    private final class SaveOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {

            returnSensorSelection();
        }
    }


    /**
     * Discard finishes without setting a result, so the caller sees the RESULT_CANCELED preset
     * from onCreate.
     */
    private final class DiscardOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {

            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_recyclerview);

        // Preset cancel result; only returnSensorSelection replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED, getIntent());

        // Get our shared Data
        globalData = (GlobalData)this.getApplicationContext();


        // Set up the toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(myToolbar);

        // Access the RecyclerView
        recyclerView = (MyRecyclerView)findViewById(R.id.scroll_list_view);


        Bundle extras = getIntent().getExtras();
        // Stays empty when there are no extras, which skips the preselect loop.
        String sensorKey = "";
        if(extras!=null){

            actionValue = extras.getBoolean("EXTRA_ACTION_VALUE", false);
            actionIndex = extras.getInt("EXTRA_ACTION_INDEX", -1);

            // appearance of item
            hasAppearance = extras.getBoolean("EXTRA_APPEARANCE", false);
            displayName = extras.getString("EXTRA_DISPLAYNAME", "");
            // The green resource color is the default when the caller gives no display color.
            displayColor = extras.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.material_light_green_800));

            sensorKey = extras.getString("EXTRA_ACTION_ID", "");
            sensors = (ArrayList)extras.getSerializable("EXTRA_SENSOR_LIST");
            bridgeMac = extras.getString("EXTRA_BRIDGE_MAC", "");
        }


        // An empty bridge address falls back to the bridge currently selected in the shared data.
        // That resolved address is also the one returned in EXTRA_BRIDGE_MAC.
        if(bridgeMac.length() == 0)

            bridgeMac = globalData.getSelectedBridgeId();

        bridge = globalData.findBridgeByMac(bridgeMac);


        // process sensors
        for (int s =0; s < sensors.size(); s++) {

            MySensor sourceSensor = (MySensor) sensors.get(s);
            // Rows are built in list order, so row s stands for sensors.get(s).
            NamedItem newItem = new NamedItem(sourceSensor.name, sourceSensor.sensorId, "", sourceSensor.getIconDrawable());
            sensorItems.add(newItem);
        }

        // sensor selection
        sensorAdapter = new SelectableListAdapter3(this, sensorItems, getString(R.string.header_action_sensor), getString(R.string.info_action_sensor), 0, R.layout.recycler_item_plain_right);
        sensorAdapter.setUseAltIcons(true);
        sensorAdapter.setClickListener(this);
        concatAdapter.addSection(sensorAdapter);


        // preselect the given sensor
        sensorAdapter.selectItem(0);

        // Overrides the row 0 default with the first sensor whose sensorId matches
        // case-insensitively. With no match, row 0 and selectedSensor 0 stay in agreement.
        if(sensorKey.length() > 0) {

            for (int s =0; s < sensors.size(); s++) {

                MySensor targetSensor = (MySensor)sensors.get(s);
                if(targetSensor.sensorId.equalsIgnoreCase(sensorKey) == true) {

                    selectedSensor = s;
                    sensorAdapter.selectItem(s);
                    break;
                }
            }
        }

        String valueTitle = getString(R.string.header_action_sensor_value);
        String valueDescription  = getString(R.string.info_action_sensor_value);

        // The order of these two rows is what the index == 0 test in onItemClick relies on.
        valueItems.add(new NamedItem(getString(R.string.str_sensor_used_on), "", "", 0));
        valueItems.add(new NamedItem(getString(R.string.str_sensor_used_off), "", "", 0));

        // Group id 1 routes this section's clicks to the second branch of onItemClick.
        valueAdapter = new SelectableListAdapter3(this, valueItems, valueTitle, valueDescription, 1);
        valueAdapter.setClickListener(this);
        valueAdapter.setUseAltIcons(true);
        concatAdapter.addSection(valueAdapter);

        // Preselects the row matching the incoming value. For example, EXTRA_ACTION_VALUE false
        // highlights row 1.
        if(actionValue == true)
            valueAdapter.selectItem(0);
        else
            valueAdapter.selectItem(1);


        // appearance of item
        if(hasAppearance == true) {

            // Id 234 ties text edits to onTextEdited. The initial text and tint come from the
            // extras.
            colorPicker = new TextEntryAdapter(this, getString(R.string.header_actions_display_title), getString(R.string.info_actions_display_title), displayName, displayColor, 234);
            colorPicker.setTextListener(this);
            colorPicker.setClearListener(this);
            concatAdapter.addSection(colorPicker);
        }

        // Decoration and adapter are attached only after every section has been added.
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_rv_decoration_default)));
        recyclerView.setAdapter(concatAdapter);


        // Display the app Icon in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The toolbar menu appears only in appearance mode; otherwise back alone confirms.
        if(hasAppearance == true)
            getMenuInflater().inflate(R.menu.activity_custom_title, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle toolbar actions
        switch (item.getItemId()){

            // Home behaves like back, including the save/discard prompt in appearance mode.
            case android.R.id.home: {

                // clicked app icon, remove activity and return to parent
                onBackPressed();
                break;
            }

            // Confirms directly, skipping the prompt but not the empty-name check.
            case R.id.menu_action_ok: {

                returnSensorSelection();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
