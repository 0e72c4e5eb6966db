/*
 * Lets the user pick one flag sensor from a list supplied by the caller and whether that flag must
 * be true or false, returning both as the activity result. onCreate reads the extras, fills a
 * sensor section (list id 234) and a true/false section (list id 123) in one ItemAdapter and
 * preselects from the incoming id and state; onItemClick updates sensorPosition or state;
 * onBackPressed, also fired by the up arrow, writes them back. With an empty sensor list the
 * result stays RESULT_CANCELED.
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

public class ActivityConditionFlagSensor extends AppCompatActivity  implements SelectableListAdapter3.ItemClickListener {
    private ArrayList<MySensor> sensors = new ArrayList<>();
    private ArrayList<NamedItem> sensorItems = new ArrayList<>();
    private SelectableListAdapter3 sensorPicker = null;
    private ArrayList<NamedItem> modeItems = new ArrayList<>();
    private SelectableListAdapter3 modePicker = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;
    private int sensorPosition = 0;
    /**
     * true corresponds to picker row 0 and false to row 1, both when preselecting and when a row
     * is tapped.
     */
    private boolean state = false;
    private int conditionIndex = -1;

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int listId) {
        // a sensor was selected?
        if(listId == 234) {
            // Both pickers share this listener, so the list id picks the field to update; other
            // ids return before the redraw.
            sensorPosition = position;
            sensorPicker.selectItem(position);
        } // or a mode?
        else if(listId == 123) {
            // Row 0 is the "is true" entry, so tapping it gives true and row 1 gives false.
            state = position == 0;
            modePicker.selectItem(position);
        } else return;

        // The outer adapter and the view are both refreshed so the moved selection mark is
        // redrawn.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // without any flags there is nothing to return, keep the cancelled result
        if(sensors.isEmpty()) {
            finish();
            return;
        }
        // sensorPosition is an index into this same list, set from a tapped row of the picker
        // built from it or from the id match in onCreate.
        MySensor sensor = sensors.get(sensorPosition);

        // return the new values, per default they're false/0
        Intent intent = getIntent();
        // The launching intent is reused, so the caller's other extras, including the sensor list,
        // go back with it.
        intent.putExtra("EXTRA_CONDITION_STATE", state);
        intent.putExtra("EXTRA_SENSOR_ID", sensor.sensorId);
        // conditionIndex is echoed as received, -1 when it was absent.
        intent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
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
        // Without extras the sensor list stays empty and state stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // get the given values
            state = extras.getBoolean("EXTRA_CONDITION_STATE",false);
            sensorId = extras.getString("EXTRA_SENSOR_ID","");
            conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            sensors = (ArrayList<MySensor>)extras.getSerializable("EXTRA_SENSOR_LIST");
        }

        // create a picker with all available flags
        String title = getString(R.string.list_flags);
        String sub = getString(R.string.list_no_flags_desc);
        for(int i=0;i<sensors.size();i++) {
            MySensor sensor = sensors.get(i);
            // Rows are added in list order with the sensor name as label and sensorId as second
            // field, so row i is sensors.get(i).
            sensorItems.add(new NamedItem(sensor.name, sensor.sensorId, "", 0));
        }
        sensorPicker = new SelectableListAdapter3(this, sensorItems, title, sub, 234);
        sensorPicker.setUseAltIcons(true);
        sensorPicker.setClickListener(this);
        adapter.addSection(sensorPicker);
        // Row 0 is marked first so a selection exists when no id was given or none matches.
        if(!sensors.isEmpty()) sensorPicker.selectItem(0);

        // select any of the existing sensors as well
        if(sensorId.length()>0)
            for(int i=0;i<sensors.size();i++)
                if(sensors.get(i).sensorId.equalsIgnoreCase(sensorId)) {
                    // The id match ignores case; without a match sensorPosition stays 0, matching
                    // the row marked above.
                    sensorPosition = i;
                    sensorPicker.selectItem(i);
                    break;
                }

        // add the state picker
        modeItems.add(new NamedItem(getString(R.string.list_flag_is_true), "", "", 0));
        modeItems.add(new NamedItem(getString(R.string.list_flag_is_false), "", "", 0));

        title = getString(R.string.list_flag_modes);
        sub = getString(R.string.list_flag_state_desc);
        modePicker = new SelectableListAdapter3(this, modeItems, title, sub, 123);
        modePicker.setUseAltIcons(true);
        modePicker.setClickListener(this);
        adapter.addSection(modePicker);
        // With state true row 0 is marked, otherwise row 1, so an absent state opens on "is
        // false".
        if(state)
            modePicker.selectItem(0);
        else modePicker.selectItem(1);

        // add spacing and set the adapter
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin)));
        recyclerView.setAdapter(adapter);

        // setup the back arrow in the title bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
