/*
 * Lets the user choose one sensor from a list passed in by the caller and one of four modes, then
 * hands both back as the activity result. onCreate reads the extras, builds two
 * SelectableListAdapter3 sections (list id 234 for sensors, 123 for modes) inside one ItemAdapter
 * and preselects the rows the caller gave. onItemClick keeps sensorPosition and modeIndex in step
 * with the taps. onBackPressed, also reached from the toolbar's up arrow, turns those two fields
 * into result extras; until it runs with a non-empty list the result stays RESULT_CANCELED.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityConditionAmbienceSensor extends AppCompatActivity  implements SelectableListAdapter3.ItemClickListener {
    private ArrayList<MySensor> sensors = new ArrayList<>();
    private ArrayList<NamedItem> sensorItems = new ArrayList<>();
    private SelectableListAdapter3 sensorPicker = null;
    private ArrayList<NamedItem> modeItems = new ArrayList<>();
    private SelectableListAdapter3 modePicker = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;
    private int conditionIndex = -1;
    /**
     * Index into sensors, not a sensor id; it stays 0 when the list is empty or no id matches,
     * which is the row marked first in onCreate.
     */
    private int sensorPosition = 0;
    /**
     * Row of the mode picker, 0 to 3 in the order temperature, humidity, dark, daylight; the same
     * number is returned as the mode value.
     */
    private int modeIndex = 0;

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int listId) {
        // a sensor was selected?
        if(listId == 234) {
            // Both pickers report through this one listener, so the list id tells them apart; an
            // id other than 234 or 123 returns before the redraw.
            sensorPosition = position;
            sensorPicker.selectItem(position);
        } // or a mode?
        else if(listId == 123) {
            modeIndex = position;
            modePicker.selectItem(position);
        } else return;

        // The outer adapter and the view are both refreshed so the moved selection mark is
        // redrawn.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // nothing to pick, leave with the default cancelled result
        if(sensors.isEmpty()) {
            finish();
            return;
        }
        // sensorPosition is an index into this same list, set either from a tapped row of the
        // picker built from it or from the id match in onCreate.
        MySensor sensor = sensors.get(sensorPosition);

        int mode = 0;
        // Indices 0 to 3 map to the same mode number; any other index, e.g. 7 handed in as
        // EXTRA_MODE, falls to default and returns mode 0.
        switch(modeIndex) {
            default:
            case 0: mode = 0; break;
            case 1: mode = 1; break;
            case 2: mode = 2; break;
            case 3: mode = 3; break;
        }

        // return the new values, per default they're false/0
        Intent intent = getIntent();
        // The launching intent is reused, so extras the caller sent that are not overwritten here,
        // such as EXTRA_SENSOR_LIST, travel back unchanged.
        intent.putExtra("EXTRA_MODE", mode);
        // conditionIndex is echoed exactly as received, -1 when it was absent.
        intent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
        // The sensor is identified by its sensorId, the same field matched against
        // EXTRA_SENSOR_ID on the next open.
        intent.putExtra("EXTRA_SENSOR_ID", sensor.sensorId);
        intent.putExtra("EXTRA_SENSOR_NAME", sensor.name);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_list);
        globalData = (GlobalData)getApplicationContext();

        // the default result is cancelled
        setResult(RESULT_CANCELED, getIntent());

        // add the title bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);

        // load the views
        recyclerView = findViewById(R.id.dualRecyclerView);

        // prepare the extras?
        String sensorId = "";
        // Without extras the sensor list stays the empty list created with the field, so the
        // picker has no rows and back finishes cancelled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // get the given values
            modeIndex = extras.getInt("EXTRA_MODE",0);
            conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            sensorId = extras.getString("EXTRA_SENSOR_ID","");
            sensors = (ArrayList<MySensor>)extras.getSerializable("EXTRA_SENSOR_LIST");
        }

        // create a picker with all available sensors
        String title = getString(R.string.list_sensors);
        String sub = getString(R.string.list_no_sensors_desc);
        for(int i=0;i<sensors.size();i++) {
            MySensor sensor = sensors.get(i);
            // Each row carries the sensor name as its label and the sensorId as its second field,
            // and rows are added in list order so row i is sensors.get(i).
            sensorItems.add(new NamedItem(sensor.name, sensor.sensorId, "", 0));
        }
        sensorPicker = new SelectableListAdapter3(this, sensorItems, title, sub, 234);
        sensorPicker.setUseAltIcons(true);
        sensorPicker.setClickListener(this);
        adapter.addSection(sensorPicker);
        // Row 0 is marked first so a selection exists even when no id was given or none matches.
        if(!sensors.isEmpty()) sensorPicker.selectItem(0);

        // select any of the existing sensors as well
        if(sensorId.length()>0)
            for(int i=0;i<sensors.size();i++)
                if(sensors.get(i).sensorId.equalsIgnoreCase(sensorId)) {
                    // The id match ignores case; without a match the loop ends with sensorPosition
                    // still 0.
                    sensorPosition = i;
                    sensorPicker.selectItem(i);
                    break;
                }

        // add the mode picker
        modeItems.add(new NamedItem(getString(R.string.list_temperature), "", "", 0));
        modeItems.add(new NamedItem(getString(R.string.list_humidity), "", "", 0));
        modeItems.add(new NamedItem(getString(R.string.list_dark), "", "", 0));
        modeItems.add(new NamedItem(getString(R.string.list_daylight), "", "", 0));

        title = getString(R.string.list_modes);
        sub = getString(R.string.list_modes_desc);
        modePicker = new SelectableListAdapter3(this, modeItems, title, sub, 123);
        modePicker.setUseAltIcons(true);
        modePicker.setClickListener(this);
        adapter.addSection(modePicker);
        // Row 0 is marked first and the switch below moves the mark only for indices 0 to 3, so an
        // out-of-range modeIndex leaves row 0 shown.
        modePicker.selectItem(0);

        // select the mode
        switch(modeIndex) {
            case 0: modePicker.selectItem(0); break;
            case 1: modePicker.selectItem(1); break;
            case 2: modePicker.selectItem(2); break;
            case 3: modePicker.selectItem(3); break;
        }

        // add spacing and set the adapter
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin)));
        recyclerView.setAdapter(adapter);

        // setup the back arrow in the title bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow enabled here arrives in onOptionsItemSelected, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // same as the back button, returns the selected values
                onBackPressed(); break;
        }
        // The home case still falls through to the superclass call, whose return value is passed
        // on.
        return super.onOptionsItemSelected(item);
    }
}
