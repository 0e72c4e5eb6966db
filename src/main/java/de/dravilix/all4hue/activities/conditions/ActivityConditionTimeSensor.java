/*
 * Lets the user edit a time-window condition: an operator choice, a start and an end time of day,
 * and a set of weekdays. onCreate reads the incoming intent extras, fills in defaults, and builds
 * three list sections on one RecyclerView. Operator choice is set through onItemClick. The times
 * are set through onChoiceSelected, which opens a picker whose result arrives in onTimeSet.
 * Weekday taps go through onItemClick to updateRecurringDays. onBackPressed writes the edited
 * values back into the launching intent and finishes with RESULT_OK.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.NamedItem;
import app.hue.ui.Schedule;
import app.hue.ui.SpacingDecoration;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

import app.lists.ChoiceAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.TimePicker2022;
import de.dravilix.all4hue.components.TimePickerDialog;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ActivityConditionTimeSensor extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, TimePickerDialog.TimePickerListener, ChoiceAdapter.OnChoiceSelectedListener {

    /* Fields */
    private ChoiceAdapter timeAdapter = null;

    /**
     * Holds exactly two entries; list position 0 or 1 is the value stored in selectedOperator.
     */
    private ArrayList operatorItems = new ArrayList<>();
    private SelectableListAdapter3 operatorAdapter = null;

    /**
     * Holds seven entries, Monday at position 0 through Sunday at position 6; updateRecurringDays
     * depends on this order when it queries dayAdapter.isItemSelected.
     */
    private ArrayList dayItems = new ArrayList<>();
    private SelectableListAdapter3 dayAdapter = null;

    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    private GlobalData globalData = null;

    /**
     * operator is the value received in the intent, while selectedOperator is the live list
     * selection, and only selectedOperator is returned.
     */
    private int operator = 0;
    private int selectedOperator = 0;

    /**
     * Only the hour, minute and second fields of these Dates are read or written; the date part is
     * carried along untouched.
     */
    private Date startTime = null;
    private Date endTime = null;
    // 127 = all seven weekday flags set
    private int days = 127;

    /**
     * Set by onChoiceSelected and read later by onTimeSet, so a picker result is applied to
     * whichever time was tapped last.
     */
    private boolean editingStart = false;

    /**
     * Received from the intent and returned unchanged so the caller can tell which condition was
     * edited.
     */
    private int conditionIndex = -1;

    /* Methods */

    /* Helper to update the recurring day flags  */
    private void updateRecurringDays() {

        // Rebuilds the mask from scratch rather than toggling single bits, so a deselected day is
        // always cleared; e.g. only Monday and Friday selected gives MONDAY | FRIDAY flags.
        int flags = 0;
        if (dayAdapter.isItemSelected(0)) {
            flags |= Schedule.Recurrence.RECURRING_MONDAY.getFlags();
        }
        if (dayAdapter.isItemSelected(1)) {
            flags |= Schedule.Recurrence.RECURRING_TUESDAY.getFlags();
        }
        if (dayAdapter.isItemSelected(2)) {
            flags |= Schedule.Recurrence.RECURRING_WEDNESDAY.getFlags();
        }
        if (dayAdapter.isItemSelected(3)) {
            flags |= Schedule.Recurrence.RECURRING_THURSDAY.getFlags();
        }
        if (dayAdapter.isItemSelected(4)) {
            flags |= Schedule.Recurrence.RECURRING_FRIDAY.getFlags();
        }
        if (dayAdapter.isItemSelected(5)) {
            flags |= Schedule.Recurrence.RECURRING_SATURDAY.getFlags();
        }
        if (dayAdapter.isItemSelected(6)) {
            flags |= Schedule.Recurrence.RECURRING_SUNDAY.getFlags();
        }
        days = flags;
    }


    /** ------------------------------------------------------------------------
     *  Implement SelectableListAdapter3.ItemClickListener
     */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {

        // The group ids match those passed to the two SelectableListAdapter3 constructors in
        // onCreate: 1234 for operators and 3456 for weekdays.
        switch(groupId){
            case 1234:
                // Radio-style behaviour: the adapter is told to select the tapped position.
                selectedOperator = position;
                operatorAdapter.selectItem(position);
                break;
            // Toggles the tapped day's flag, then recomputes days from the adapter's selection
            // state.
            case 3456:
                // Handle the click on an recurring weekday
                item.flagged = !item.flagged;
                // Evaluate which recurring days are set
                updateRecurringDays();
                break;
            default:
                // Clicks from any other group return before the refresh below.
                return;
        }
        // Cause everything to be refreshed
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    /** ------------------------------------------------------------------------
     *   Implementation of TimePickerDialog.TimePickerListener
     *
     */
    @Override
    public void onTimeSet(TimePicker2022 timePicker, int hours, int minutes, int seconds) {

        // Set the start or end time
        if (editingStart) {
            // Only the Date chosen in onChoiceSelected is changed; the other keeps its value.
            startTime.setHours(hours);
            startTime.setMinutes(minutes);
            startTime.setSeconds(seconds);
        }
        else {
            endTime.setHours(hours);
            endTime.setMinutes(minutes);
            endTime.setSeconds(seconds);
        }

        // In seconds since beginning of the day
        int daySeconds = startTime.getHours() * 3600 + startTime.getMinutes() * 60 + startTime.getSeconds();
        // Example: a start of 07:30:00 gives 7*3600 + 30*60 + 0 = 27000.
        int dayUtcSeconds = endTime.getHours() * 3600 + endTime.getMinutes() * 60 + endTime.getSeconds();

        // Update the list of selectable items
        List sList = Arrays.asList(daySeconds, dayUtcSeconds);
        // Copies into a resizable ArrayList; index 0 is the start and index 1 the end, which
        // matches the indices handled in onChoiceSelected.
        ArrayList arrayList = new ArrayList(sList);
        this.timeAdapter.setChoices(arrayList);

        // Refresh the list
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }


    /* Items in the Time selection have they been selected */
    /* --------------------------------------------------------------------- */
    @Override
    public void onChoiceSelected(int choiceIndex) {
        Date settingsTime;
        // Choice indices follow the list order built in onCreate and onTimeSet: 0 is start, 1 is
        // end, and anything else is ignored.
        switch(choiceIndex){
            case 0:
                editingStart = true;
                settingsTime = startTime;
                break;
            case 1:
                editingStart = false;
                settingsTime = endTime;
                break;
            default:
                return;
        }

        // Start the time picker
        TimePickerDialog timePicker = TimePickerDialog.create(
                this,
                this,
                settingsTime.getHours(),
                settingsTime.getMinutes(),
                settingsTime.getSeconds(),
                true);

        // The picker reports back through onTimeSet because this activity is passed as its
        // listener.
        timePicker.show(getFragmentManager());
    }


    /* --------------------------------------------------------------------- */
    @Override
    public void onBackPressed() {

        // Return the changed action
        Intent dataIntent = getIntent();

        // Extras are added below to the same Intent object passed here as the result data.
        setResult(RESULT_OK, dataIntent);
        dataIntent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
        // Collapses the selection index to 0 or 1.
        dataIntent.putExtra("EXTRA_CONDITION_OPERATOR", selectedOperator == 0 ? 0 : 1);
        dataIntent.putExtra("EXTRA_CONDITION_START", startTime);
        dataIntent.putExtra("EXTRA_CONDITION_END", endTime);
        // Maps "all seven days" back to 0, which is the inverse of the 0 → 127 step in onCreate.
        if (days == 127) {
            days = 0;
        }
        dataIntent.putExtra("EXTRA_CONDITION_DAYS", days);

        // Closes the activity and hands the result to the caller.
        finish();
    }


    /* --------------------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list_activity);

        // Link to the datasharing class
        globalData = (GlobalData)getApplicationContext();

        // define the fallback
        setResult(RESULT_CANCELED, getIntent());

        // Find our toolbar, instantiate it and use it as our action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Get the Recyclerview
        recyclerView = (MyRecyclerView) findViewById(R.id.recycler_view);

        // Get the parameters
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each extra falls back independently; missing times stay null and are defaulted
            // further down.
            conditionIndex = bundle.getInt("EXTRA_CONDITION_INDEX", -1);
            operator = bundle.getInt("EXTRA_CONDITION_OPERATOR", 0);
            startTime = (Date)bundle.getSerializable("EXTRA_CONDITION_START");
            endTime = (Date)bundle.getSerializable("EXTRA_CONDITION_END");
            // A missing day mask reads as 0, which is later treated as every day.
            days = bundle.getInt("EXTRA_CONDITION_DAYS", 0);
        }

        /* ------------------------------------------------------------------ */
        /* Operator selection                                                 */
        /* ------------------------------------------------------------------ */
        operatorItems.add(new NamedItem(getString(R.string.time_sensor_operator_choice_zero), "", "", 0));
        operatorItems.add(new NamedItem(getString(R.string.time_sensor_operator_choice_one), "", "", 0));
        // Group id 1234 routes clicks in this section to the operator branch of onItemClick.
        operatorAdapter = new SelectableListAdapter3(this,
                operatorItems,
                getString(R.string.time_sensor_operator_title),
                getString(R.string.time_sensor_operator_subtitle),
                1234);
        operatorAdapter.setUseAltIcons(true);
        operatorAdapter.setClickListener(this);
        adapter.addSection(operatorAdapter);

        // Check if we have bundle values
        if (operator == 0) {
            // Any nonzero incoming operator selects the second item.
            selectedOperator = 0;
            operatorAdapter.selectItem(0);
        }
        else {
            selectedOperator = 1;
            operatorAdapter.selectItem(1);
        }

        // Check if we have starttime
        if (startTime == null) {
            // With no start time given, the default is the current time with seconds zeroed.
            startTime = new Date();
            startTime.setSeconds(0);
        }

        // Check if we have endtime or create a fallback
        if (endTime == null) {
            endTime = new Date();
            endTime.setSeconds(0);
            // Default end time is two hours after now
            endTime.setHours(endTime.getHours() + 2);
        }

        // In seconds since beginning of the day
        int daySeconds = startTime.getHours() * 3600 + startTime.getMinutes() * 60 + startTime.getSeconds();
        int dayUtcSeconds = endTime.getHours() * 3600 + endTime.getMinutes() * 60 + endTime.getSeconds();

        // Putting these in a list of seconds to start
        List sList = Arrays.asList(daySeconds, dayUtcSeconds);
        ArrayList arrayList = new ArrayList(sList);
        // The time section shows the two seconds-of-day values and reports taps to
        // onChoiceSelected.
        this.timeAdapter = new ChoiceAdapter(this, arrayList, R.string.time_sensor_time_header);
        this.timeAdapter.setListener(this);
        adapter.addSection(this.timeAdapter);

        /* ------------------------------------------------------------------ */
        /* "DAYS" - Which weekdays shall this rule be checked                 */
        /* ------------------------------------------------------------------ */
        if (days == 0) {
            // A mask of 0 is widened to all seven days so every weekday starts selected.
            days = 127;
        }
        dayItems.add(new NamedItem(getString(R.string.time_sensor_recurrence_monday), "", "",  0,
                (days & Schedule.Recurrence.RECURRING_MONDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.time_sensor_recurrence_tuesday), "", "",  0,
                (days & Schedule.Recurrence.RECURRING_TUESDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.time_sensor_recurrence_wednesday), "", "",  0,
                (days & Schedule.Recurrence.RECURRING_WEDNESDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.time_sensor_recurrence_thursday), "", "",  0,
                (days & Schedule.Recurrence.RECURRING_THURSDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.time_sensor_recurrence_friday), "", "",  0,
                (days & Schedule.Recurrence.RECURRING_FRIDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.time_sensor_recurrence_saturday), "", "",  0,
                (days & Schedule.Recurrence.RECURRING_SATURDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.time_sensor_recurrence_sunday), "", "",  0,
                (days & Schedule.Recurrence.RECURRING_SUNDAY.getFlags()) > 0));
        // Group id 3456 routes clicks in this section to the weekday branch of onItemClick.
        dayAdapter = new SelectableListAdapter3(this,
                dayItems,
                getString(R.string.time_sensor_recurrence_title),
                getString(R.string.time_sensor_recurrence_subtitle),
                3456);
        dayAdapter.setClickListener(this);
        adapter.addSection(dayAdapter);

        // Attach the adapter to our list view and add a spacing decorator
        final int spacing = getResources().getDimensionPixelOffset(R.dimen.header_footer_left_right_padding);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        // The combined adapter shows the operator, time and day sections in the order they were
        // added.
        recyclerView.setAdapter(adapter);

        // Finally show the "Up button" as we can go back to our parent activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // There is no break, so after onBackPressed finishes the activity, control still falls
            // through to the superclass call.
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
