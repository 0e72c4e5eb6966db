/*
 * Lets the user pick one group of the current bridge and enter a transition time. onCreate
 * resolves the bridge from the passed address or from the selected bridge. It lists the bridge's
 * groups with the incoming group preselected and adds a time input section. Clicks and input
 * changes update selectedGroup, groupId and transitionTime. returnGroupResult sends the group id
 * and name, the action index, the bridge address and the transition time back as RESULT_OK,
 * through back, home or the OK item.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.Group;
import app.hue.ui.SpacingDecoration;
import app.input.TimeInputAdapter;
import app.ui.devices.BulbListAdapter;
import app.adapter.ItemAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
//                                                                                     ActivityActionToggle
//--------------------------------------------------------------------------------------------------

/**
 * Let user select the action lights, set transition time
 */
public class ActivityActionToggle extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, TimeInputAdapter.ValueListener {

    /**
     * Copy of the bridge's groups; positions match the rows of groupAdapter.
     */
    private ArrayList groups = new ArrayList();
    private BulbListAdapter groupAdapter = null;

    private TimeInputAdapter transitionAdapter = null;

    private ItemAdapter concatAdapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;

    /**
     * Incoming group id, used to find the preselected row; "0" when the caller passes none.
     */
    private String groupId = "0";
    private int selectedGroup = 0;
    private int actionIndex = -1;
    /**
     * 4 when the intent gives no value; replaced only by input that parses as an integer.
     */
    private int transitionTime = 4;

    private Bridge bridge = null;
    private String bridgeMac = "";


    @Override
    public void onItemClick(Group item, int itemPosition, int adapterId) {

        // groupId and selectedGroup are updated together. returnGroupResult reads both the id and
        // the name from selectedGroup.
        groupId = ((Group) groups.get(itemPosition)).id;

        selectedGroup = itemPosition;
        groupAdapter.setSelectedPosition(itemPosition);
        concatAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    /**
     * Only the input field R.id.f_input_timer_value is handled; adapterId is not checked.
     */
    @Override
    public void onValueChanged(int adapterId, int viewId, String value) {

        if(viewId == R.id.f_input_timer_value) {

            try {

                // Text that is not an integer, such as "" or "2.5", throws and is swallowed,
                // keeping the previous value. Input "12" sets 12.
                transitionTime = Integer.parseInt(value);
            } catch (Exception e) { }
        }
    }


    /**
     * The id is read from groups and the name from the adapter at the same position, so both must
     * keep the same order.
     */
    public void returnGroupResult() {

        Intent intent = getIntent();
        intent.putExtra("EXTRA_GROUP_ID", ((Group) groups.get(selectedGroup)).id);
        intent.putExtra("EXTRA_GROUP_NAME", groupAdapter.getItem(selectedGroup).name);
        intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
        intent.putExtra("EXTRA_BRIDGE_MAC", bridgeMac);
        intent.putExtra("EXTRA_TRANSTIME", transitionTime);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Back confirms rather than cancels.
     */
    @Override
    public void onBackPressed() {

        returnGroupResult();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_recyclerview);

        setResult(Activity.RESULT_CANCELED, getIntent());

        // Get our shared Data
        globalData = (GlobalData) this.getApplicationContext();


        // Set up the toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(myToolbar);

        // Access the RecyclerView
        recyclerView = (MyRecyclerView) findViewById(R.id.scroll_list_view);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            groupId = extras.getString("EXTRA_GROUP_ID", "0");
            actionIndex = extras.getInt("EXTRA_ACTION_INDEX", -1);
            transitionTime = extras.getInt("EXTRA_TRANSTIME", 4);
            bridgeMac = extras.getString("EXTRA_BRIDGE_MAC", "");

        }


        // An empty address falls back to the selected bridge, and the resolved address is the one
        // returned.
        if (bridgeMac.length() == 0)

            bridgeMac = globalData.getSelectedBridgeId();

        bridge = globalData.findBridgeByMac(bridgeMac);

        // get groups of current bridge
        bridge.setAllGroupsSelected(false);

        groups.addAll(bridge.getGroups());
        groupAdapter = new BulbListAdapter(this, groups, getString(R.string.header_lights_selection), getString(R.string.info_lights_selection));
        groupAdapter.setItemClickListener(this);
        concatAdapter.addSection(groupAdapter);

        // set selection
        groupAdapter.setSelectedPosition(0);

        // groupId is "0" or the incoming extra, so the search is skipped only when the caller
        // passes an empty id.
        if (groupId.length() > 0) {

            for (int s = 0; s < groups.size(); s++) {

                Group targetGroup = (Group) groups.get(s);
                if (targetGroup.id.equalsIgnoreCase(groupId) == true) {

                    selectedGroup = s;
                    groupAdapter.setSelectedPosition(s);
                    break;
                }
            }
        }


        // transition time
        transitionAdapter = new TimeInputAdapter(this, getString(R.string.leaving_home_action_transition), getString(R.string.leaving_home_action_transition_info), transitionTime, 4567, false);
        transitionAdapter.setListener(this);
        concatAdapter.addSection(transitionAdapter);


        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_rv_decoration_default)));
        recyclerView.setAdapter(concatAdapter);


        // Display the app Icon in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_custom_title, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle toolbar actions
        switch (item.getItemId()) {

            case android.R.id.home: {

                // clicked app icon, remove activity and return to parent
                onBackPressed();
                break;
            }

            case R.id.menu_action_ok: {

                returnGroupResult();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
