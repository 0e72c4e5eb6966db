/*
 * Lets the user pick a timer from a list supplied by the caller and an action mode, with a
 * duration input that is shown only for mode 2. The mode list comes from a resource array and the
 * timer list from the serialized Schedule objects in EXTRA_TIMERS_LIST. Each click stores the new
 * mode or timer index, and refreshTimerView rebuilds the sections in the order mode, optional
 * duration, timers. Back, home and the OK menu item all return the current mode, seconds and
 * selected timer as RESULT_OK.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TimePickerItem;
import app.hue.ui.AppUtils;
import app.hue.ui.NamedItem;
import app.hue.ui.Schedule;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
//                                                                                     ActivityActionTimer
//--------------------------------------------------------------------------------------------------


/**
 * Let user select a timer and action
 */
public class ActivityActionTimer extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, TimePickerItem.TimeListener {

    /**
     * Schedule objects whose positions match timerItems and the rows of the timer section.
     */
    private ArrayList timers = new ArrayList();
    private ArrayList timerItems = new ArrayList();
    private SelectableListAdapter3 timerAdapter = null;

    private ArrayList modeItems = new ArrayList();
    private SelectableListAdapter3 modeAdapter = null;

    private TimePickerItem timePicker = null;
    private ItemAdapter concatAdapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;

    /**
     * Index into the mode list; 1 when the intent gives none.
     */
    private int actionMode = 1;
    private int actionIndex = -1;
    /**
     * Index into timers. It stays 0 unless a click or the preselect loop changes it.
     */
    private int selectedTimer = 0;
    /**
     * Duration in seconds, default 60. It is returned in every mode, even when the picker is
     * hidden.
     */
    private int seconds = 60;


    /**
     * Writes the mode, action index, seconds and the selected timer's id and name into the
     * launching intent. Setting RESULT_OK here replaces the RESULT_CANCELED preset.
     */
    private void returnTimerAction() {

        Schedule selection = (Schedule) timers.get(selectedTimer);

        Intent intent = getIntent();
        intent.putExtra("EXTRA_ACTION_MODE", actionMode);
        intent.putExtra("EXTRA_ACTION_INDEX", actionIndex);
        intent.putExtra("EXTRA_ACTION_SECONDS", seconds);
        intent.putExtra("EXTRA_ACTION_ID", selection.id);
        intent.putExtra("EXTRA_ACTION_NAME", selection.name);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Removes and re-adds every section so that the picker appears or disappears with the mode.
     * Each adapter's selection is reapplied from the fields before the adapter is added.
     */
    private void refreshTimerView() {

        concatAdapter.removeAllSections();

        modeAdapter.selectItem(actionMode);
        concatAdapter.addSection(modeAdapter);

        // duration input is only shown for mode 2
        if(actionMode == 2) {

            concatAdapter.addSection(timePicker);
        }

        timerAdapter.selectItem(selectedTimer);
        concatAdapter.addSection(timerAdapter);
    }


    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {

        // 123 and 234 are the ids given to the mode and timer adapters in onCreate.
        switch (groupId) {

            case 123: {

                // The row index is the mode value itself. For example, tapping the third row sets
                // mode 2, and refreshTimerView then inserts the duration picker.
                actionMode = index;
                modeAdapter.selectItem(index);

                refreshTimerView();
                // Notifying after the rebuild makes the list reflect the changed set of sections.
                concatAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
                break;
            }

            case 234: {

                selectedTimer = index;
                timerAdapter.selectItem(index);

                refreshTimerView();
                concatAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
                break;
            }
        } // switch
    }


    @Override
    public void onTimeChanged(int hoursOfDay, int minute, int second) {

        // Converts the picker value to total seconds. For example, 1 h, 2 min and 5 s give 3600 +
        // 120 + 5 = 3725.
        seconds = (3600 * hoursOfDay) + (60 * minute) + second;
        concatAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    @Override
    public void onBackPressed() {

        // Back does not cancel; it returns the current choices just like the OK item.
        returnTimerAction();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_recyclerview);

        setResult(Activity.RESULT_CANCELED, getIntent());

        // Get our shared Data
        globalData = (GlobalData)this.getApplicationContext();


        // Set up the toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(myToolbar);

        // Access the RecyclerView
        recyclerView = (MyRecyclerView)findViewById(R.id.scroll_list_view);


        Bundle extras = getIntent().getExtras();
        String timerKey = "";
        if(extras!=null){

            // Missing keys keep the same defaults as the fields: mode 1, index -1, 60 seconds.
            actionMode = extras.getInt("EXTRA_ACTION_MODE", 1);
            actionIndex = extras.getInt("EXTRA_ACTION_INDEX", -1);
            seconds = extras.getInt("EXTRA_ACTION_SECONDS", 60);

            timerKey = extras.getString("EXTRA_ACTION_ID", "");

            timers = (ArrayList)extras.getSerializable("EXTRA_TIMERS_LIST");
        }


        // mode list
        TypedArray modeNames = getResources().obtainTypedArray(R.array.timer_action_modes);

        // Row i of the mode list corresponds to mode value i.
        for(int i=0; i < modeNames.length(); i++) {

            String modeItem = modeNames.getString(i);
            modeItems.add(new NamedItem(modeItem, "", "", 0));
        }

        // timer action modes. store for later index lookup
        modeAdapter = new SelectableListAdapter3(this, modeItems, getString(R.string.header_timer_action), getString(R.string.info_timer_action), 123);
        modeAdapter.setUseAltIcons(true);
        modeAdapter.setClickListener(this);
        // refreshTimerView applies this selection again when it builds the sections.
        modeAdapter.selectItem(actionMode);


        // duration input
        int duration[] = AppUtils.splitDuration(seconds);

        timePicker = new TimePickerItem(this, getString(R.string.header_time_input_title), getString(R.string.info_time_input_title), duration[0], duration[1], duration[2]);
        timePicker.setListener(this);


        // timer list
        for (int t =0; t < timers.size(); t++) {

            Schedule targetItem = (Schedule)timers.get(t);

            // Rows are built in list order, so row t stands for timers.get(t).
            NamedItem newItem = new NamedItem(targetItem.name, targetItem.id, "", 0);
            timerItems.add(newItem);
        }

        // timer selection
        timerAdapter = new SelectableListAdapter3(this, timerItems, getString(R.string.header_action_timer), getString(R.string.info_action_timer), 234);
        timerAdapter.setUseAltIcons(true);
        timerAdapter.setClickListener(this);


        // process selected timer name
        timerAdapter.selectItem(0);

        // The first timer whose id matches the key case-insensitively is selected.
        // Otherwise row 0 stays selected, consistent with selectedTimer 0.
        if(timerKey.length() > 0) {

            for (int t =0; t < timers.size(); t++) {

                Schedule targetTimer = (Schedule)timers.get(t);
                if(targetTimer.id.equalsIgnoreCase(timerKey) == true) {

                    selectedTimer = t;
                    timerAdapter.selectItem(t);
                    break;
                }
            }
        }

        // Builds the initial sections from the current mode before the adapter is attached.
        refreshTimerView();
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_rv_decoration_default)));
        recyclerView.setAdapter(concatAdapter);


        // Display the app Icon in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is inflated unconditionally here, so the OK item is always available.
        getMenuInflater().inflate(R.menu.activity_custom_title, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle toolbar actions
        switch (item.getItemId()){

            case android.R.id.home: {

                // clicked app icon, remove activity and return to parent
                onBackPressed();
                break;
            }

            case R.id.menu_action_ok: {

                returnTimerAction();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
