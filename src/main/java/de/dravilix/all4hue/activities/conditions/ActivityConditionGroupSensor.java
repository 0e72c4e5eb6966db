/*
 * Lets the user choose one group of the selected bridge and one of four state conditions,
 * returning the choice as a mode/value pair. Unlike the other pickers it loads the groups itself
 * from globalData's selected bridge and shows them with a BulbListAdapter, so two onItemClick
 * overloads exist: one for group taps, one for the mode list. onCreate turns the incoming mode and
 * value into a row of the mode picker and onBackPressed turns the row back, so a pair of 0 or 1
 * values returns unchanged when nothing is tapped. With no groups the result stays
 * RESULT_CANCELED.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.Group;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityConditionGroupSensor extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener {
    private ArrayList<Group> sensors = new ArrayList<>();
    private BulbListAdapter sensorPicker = null;
    private ArrayList<NamedItem> modeItems = new ArrayList<>();
    private SelectableListAdapter3 modePicker = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;
    private String sensorId = "";
    private int conditionIndex = -1;
    /**
     * The incoming pair is read only to choose the starting row of the mode picker.
     */
    private int mode = 0, value = 0; // old modes and values
    /**
     * Mode row: 0 = mode 1/value 1, 1 = mode 0/value 0, 2 = mode 0/value 1, 3 = mode 1/value 0.
     */
    private int modeIndex = 0;
    private int sensorPosition = 0;
    private Bridge bridge = null;

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int listId) {
        // Only the mode list is a SelectableListAdapter3 here, so listId is not checked.
        modeIndex = position;
        modePicker.selectItem(position);

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onItemClick(Group group, int position, int index) {
        // Group taps come from the BulbListAdapter, which keeps its own selected position.
        sensorPosition = position;
        sensorPicker.setSelectedPosition(position);

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // without any group there is nothing to return, keep the cancelled result
        if (sensors.isEmpty()) {
            finish();
            return;
        }
        setResult(RESULT_OK, intent);

        // which one was selected?
        Group group = sensors.get(sensorPosition);

        // convert the mode index into a real mode/value pair
        int cmode = 0;
        int cval = 0;
        // Row 1 relies on the zero defaults for mode 0/value 0; e.g. row 2 gives mode 0, value 1
        // and row 3 gives mode 1, value 0.
        switch(modeIndex) {
            case 0: cmode = 1; cval = 1; break;
            case 2: cval = 1; break;
            case 3: cmode = 1; break;
        }

        // return the new values, per default they're false/0
        intent.putExtra("EXTRA_CONDITION_MODE", cmode);
        intent.putExtra("EXTRA_CONDITION_VALUE", cval);
        intent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
        // The group is identified by its id, which onCreate matches case-insensitively on the next
        // open.
        intent.putExtra("EXTRA_SENSOR_ID", group.id);
        intent.putExtra("EXTRA_SENSOR_NAME", group.name);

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

        // prepare the arguments
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // get the given values
            mode = extras.getInt("EXTRA_CONDITION_MODE",0);
            value = extras.getInt("EXTRA_CONDITION_VALUE",0);
            conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            sensorId = extras.getString("EXTRA_SENSOR_ID","");
        }

        // load all group information from the bridge
        bridge = globalData.getSelectedBridge();
        // Groups come from the bridge when the screen opens, not from the intent, and the bridge
        // settings name is formatted into the section description.
        sensors.addAll(bridge.getGroups());
        sensorPicker = new BulbListAdapter(this, sensors, getString(R.string.list_groups), String.format(getString(R.string.list_groups_desc), bridge.getSettings().name));
        sensorPicker.setItemClickListener(this);
        adapter.addSection(sensorPicker);
        // Position 0 is marked first so a selection exists when no id was given or none matches.
        sensorPicker.setSelectedPosition(0);

        // select any of the existing groups as well
        if(sensorId.length()>0)
            for(int i=0;i<sensors.size();i++)
                if(sensors.get(i).id.equalsIgnoreCase(sensorId)) {
                    // Without a match sensorPosition stays 0, the position marked above.
                    sensorPosition = i;
                    sensorPicker.setSelectedPosition(i);
                    break;
                }

        // add the mode picker
        modeItems.add(new NamedItem(getString(R.string.list_group_is_true), "", "", 0));
        modeItems.add(new NamedItem(getString(R.string.list_group_is_false), "", "", 0));
        modeItems.add(new NamedItem(getString(R.string.list_group_is_any_true), "", "", 0));
        modeItems.add(new NamedItem(getString(R.string.list_group_is_any_false), "", "", 0));

        String title = getString(R.string.list_group_modes);
        String sub = getString(R.string.list_group_modes_desc);
        modePicker = new SelectableListAdapter3(this, modeItems, title, sub, 1234);
        modePicker.setUseAltIcons(true);
        modePicker.setClickListener(this);
        adapter.addSection(modePicker);
        // Any mode other than 0 is handled as 1 and any value other than 1 as 0; e.g. mode 0 with
        // value 1 selects row 2, and mode 3 with value 5 selects row 3.
        if(mode==0) {
            if(value == 1) {
                modeIndex = 2;
                modePicker.selectItem(modeIndex);
            } else {
                modeIndex = 1;
                modePicker.selectItem(modeIndex);
            }
        } else {
            if(value == 1) {
                modeIndex = 0;
                modePicker.selectItem(modeIndex);
            } else {
                modeIndex = 3;
                modePicker.selectItem(modeIndex);
            }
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
