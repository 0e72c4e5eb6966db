/*
 * Edits a condition on a sensor switch: one list picks the sensor, and a two-row list picks the
 * state, where row 0 means true. onCreate seeds both lists from the intent extras, clicks update
 * sensorIndex and state, and onBackPressed returns state, sensor id, sensor name and condition
 * index with RESULT_OK.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

/**
 * This Activity gives choices to create a new condition that depends on the state of
 * a sensor switch.
 *
 *
 */
public class ActivityConditionSensorSwitch extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener {


    /**
     * Replaced by the EXTRA_SENSOR_LIST extra in onCreate; sensorIndex indexes into it.
     */
    private ArrayList sensors = new ArrayList();

    private ArrayList sensorItems = new ArrayList();

    private SelectableListAdapter3 sensorList = null;

    private ArrayList stateItems = new ArrayList();

    private SelectableListAdapter3 stateList = null;

    private ItemAdapter adapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;


    private GlobalData globalData = null;

    /**
     * Position in sensors, 0 until a click or the initial sensor id changes it.
     */
    private int sensorIndex = 0;
    /**
     * True when state row 0 is selected.
     */
    private boolean state = false;

    /**
     * Copied from EXTRA_CONDITION_INDEX and sent back unchanged; -1 when absent.
     */
    private int conditionIndex = -1;


    /**
     * Dispatches on the group ids given to the adapters, 123 for state and 234 for sensors; other
     * ids return without refreshing the list.
     */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId , int groupId) {

        switch(groupId) {

            case 123:
                // Row 0 means true and any other row false; onCreate selects row 0 for true and
                // row 1 for false to match.
                state  = (position == 0);
                stateList.selectItem(position);
                break;

            case 234:
                sensorIndex = position;
                sensorList.selectItem(position);
                break;

            default:
                return;
        }

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }


    /**
     * Reports RESULT_OK with state, sensor id, name and condition index, unless the sensor list
     * is empty. No support check is made here.
     */
    @Override
    public void onBackPressed() {


        // without any sensor there is nothing to return, keep the cancelled result
        if (sensors.isEmpty()) {
            finish();
            return;
        }
        // sensorIndex is within range here, because the empty case returned above and it only
        // takes positions from the list.
        MySensor  s = (MySensor)sensors.get(sensorIndex);

        Intent intent = getIntent();
        intent.putExtra("EXTRA_CONDITION_STATE",state);
        intent.putExtra("EXTRA_SENSOR_ID",s.sensorId);
        intent.putExtra("EXTRA_CONDITION_INDEX",conditionIndex);

        intent.putExtra("EXTRA_SENSOR_NAME",s.name);


        setResult(Activity.RESULT_OK, intent);

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(de.dravilix.all4hue.R.layout.activity_sensor_list);

        globalData = (GlobalData)getApplicationContext();

        Intent resultIntent = getIntent();
        // Presets a cancelled result, which stands whenever onBackPressed leaves early.
        setResult(Activity.RESULT_CANCELED, resultIntent);

        Toolbar toolbar = findViewById(2131427882);
        setSupportActionBar(toolbar);

        // Recycler View
        recyclerView = findViewById(2131427871);

        String initialSensorId = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            state = extras.getBoolean("EXTRA_CONDITION_STATE", false);
            initialSensorId = extras.getString("EXTRA_SENSOR_ID", "");
            conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1);

            // Replaces the field's empty default list with the caller's sensors.
            sensors = (ArrayList) extras.getSerializable("EXTRA_SENSOR_LIST");

        }

        // put sensors to condition list
        for(int j=0; j<sensors.size(); j++) {

            MySensor s = (MySensor) sensors.get(j);

            // Sensor rows carry the sensor's own icon drawable.
            sensorItems.add(new NamedItem(s.name, s.sensorId, "",s.getIconDrawable()));

        }

        // create the List Adapter for sensor
        sensorList = new SelectableListAdapter3(this, sensorItems,
                getString(2132019642),
                getString(2132019641),234, 2131624081);
        sensorList.setUseAltIcons(true);
        sensorList.setClickListener(this);
        adapter.addSection(sensorList);

        // Row 0 is highlighted first so that a sensor looks chosen even if the initial id is not
        // found.
        if (!sensors.isEmpty()) sensorList.selectItem(0);
        // select the initially given sensor
        if (initialSensorId.length() > 0) {

            for (int i = 0; i < sensors.size(); ++i) {

                MySensor ts = (MySensor) sensors.get(i);
                // The first sensor whose id matches without regard to case becomes the selection.
                if (ts.sensorId.equalsIgnoreCase(initialSensorId)) {
                    sensorIndex = i;
                    sensorList.selectItem(sensorIndex);
                    break;
                }
            }
        }

        // create the List Adapter for state
        stateItems.add(new NamedItem(getString(2132019636), "", "", 0));
        stateItems.add(new NamedItem(getString(2132019635), "", "", 0));


        stateList = new SelectableListAdapter3(this, stateItems, getString(2132019638), getString(2132019637),123);
        stateList.setUseAltIcons(true);
        stateList.setClickListener(this);
        adapter.addSection(stateList);

        // Maps the boolean back to the rows used by onItemClick: true to row 0, false to row 1.
        if (state) {
            stateList.selectItem(0);
        }
        else {
            stateList.selectItem(1);
        }


        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home://Respond to the action bar's Up/Home button
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }
}
