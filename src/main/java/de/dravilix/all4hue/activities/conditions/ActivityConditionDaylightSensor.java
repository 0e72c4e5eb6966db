/*
 * Lets the user choose between day and night for a daylight condition and returns the choice as a
 * boolean. onCreate reads the incoming state, condition index and sensor id, builds one two-row
 * picker and preselects it; onItemClick tracks the tapped row in selectedIndex; onBackPressed,
 * also reached from the up arrow, sends selectedIndex==0 back together with the index and sensor
 * id as received. The result is RESULT_CANCELED until that path runs.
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
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityConditionDaylightSensor extends AppCompatActivity  implements SelectableListAdapter3.ItemClickListener {
    private ArrayList<NamedItem> items = new ArrayList<>();
    private SelectableListAdapter3 picker = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;
    private String name = "";
    private int conditionIndex = -1;
    private boolean daylightState = true;
    /**
     * 0 means day, 1 means night; derived from daylightState in onCreate and from taps afterwards.
     */
    private int selectedIndex = 0;
    private String sensorId = "";

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int listId) {
        // a state was selected
        selectedIndex = position;
        // Only one picker exists here, so listId is not checked and every tap sets the day/night
        // row.
        picker.selectItem(position);

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // return the selected state
        Intent intent = getIntent();
        // The result is OK on every back press, even if nothing was tapped, in which case the
        // preselected state is returned.
        setResult(RESULT_OK, intent);

        // Row 0 (day) gives true and row 1 (night) false, the same mapping onCreate uses to
        // preselect.
        intent.putExtra("EXTRA_CONDITION_BOOLEAN", selectedIndex==0);
        intent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
        // The sensor id goes back exactly as received, empty when it was absent; this screen never
        // changes it.
        intent.putExtra("EXTRA_SENSOR_ID", sensorId);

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
        Bundle extras = getIntent().getExtras();
        // A missing EXTRA_CONDITION_BOOLEAN defaults to true, so the screen opens on day.
        if (extras != null) {
            // get the given values
            daylightState = extras.getBoolean("EXTRA_CONDITION_BOOLEAN",true);
            conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            sensorId = extras.getString("EXTRA_SENSOR_ID", "");
        }

        // create a picker with all available values
        items.add(new NamedItem(getString(R.string.daylight_type_day), "", "", 0));
        items.add(new NamedItem(getString(R.string.daylight_type_night), "", "", 0));

        picker = new SelectableListAdapter3(this, items, getString(R.string.daylight_type), getString(R.string.daylight_type_desc), 1234);
        picker.setUseAltIcons(true);
        picker.setClickListener(this);
        adapter.addSection(picker);
        // Row 0 is marked first and replaced only when the incoming state is false.
        picker.selectItem(0);

        // if the initial state was set to false
        if(!daylightState) {
            selectedIndex = 1;
            picker.selectItem(selectedIndex);
        }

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
