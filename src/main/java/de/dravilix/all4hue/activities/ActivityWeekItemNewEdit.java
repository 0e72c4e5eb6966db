/*
 * Edits a weekly schedule group, made of a recurrence bit mask built from a weekday picker and a
 * list of DayTime timeslots, and returns them as RETURN_RECURRENCE and RETURN_LIST. onCreate
 * unpacks an optional ScheduleGroup (or creates an empty one with recurrence 0x7F), copies its
 * items and recurrence into local fields, and builds a day picker and a timeslot list as sections
 * of one ItemAdapter. Adding a timeslot or editing one launches ActivityTimeslotItemNewEdit for a
 * result, while tapping a timeslot first opens ActivityPopup to choose between edit and delete.
 * onActivityResult dispatches on the request code (2345 popup, 3456 edit, 4567 add), applies the
 * change, re-sorts and refreshes the list. The editingItem and editingIndex pair, set in
 * onTimeClick, carries the tapped slot across these round trips.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.DayTime;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.Schedule;
import app.hue.ui.ScheduleGroup;
import app.hue.ui.SpacingDecoration;
import app.input.ScheduleListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityWeekItemNewEdit extends AppCompatActivity implements ScheduleListAdapter.OnTimeClickListener, SelectableListAdapter3.ItemClickListener, ScheduleListAdapter.OnAddClickListener {

    // data
    private GlobalData globalData = null;
    private Bridge dataManager = null;


    // GUI components
    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = null;

    private ScheduleListAdapter itemListView = null;
    private SelectableListAdapter3 dayPicker = null;

    // temp data
    private ArrayList allTimeslots = new ArrayList();
    /**
     * Working copy of the group's items, changed in place by add, edit and delete; this is the
     * list returned as RETURN_LIST.
     */
    private ArrayList timeslots = new ArrayList();
    /**
     * Seven entries, Monday through Sunday; the position of each is the index
     * updateRecurrenceFromDays tests.
     */
    private ArrayList dayItems = new ArrayList();

    private ScheduleGroup weekItem = null;
    /**
     * Set by onTimeClick and read when the popup or the edit screen returns. Without them, results
     * for codes 2345 and 3456 are ignored.
     */
    private DayTime editingItem = null;
    private int editingIndex = -1;
    /**
     * Bit mask of the selected days; 0 blocks saving.
     */
    private int recurrence = 0;
    private String groupId = "";

    private boolean changed = false;
    private boolean isNew = false;



    /**
     * Sends only GROUP_ID and no ITEM_DATA, so the child screen starts from its new-entry
     * defaults; the reply arrives as request 4567.
     */
    private void launchAddTimeslot() {

        Intent intent = new Intent(getApplicationContext(), ActivityTimeslotItemNewEdit.class);
        intent.putExtra("GROUP_ID", groupId);

        startActivityForResult(intent, 4567);

    }


    /**
     * The DayTime travels serialized in the intent, so the child edits a copy; its answer (request
     * 3456) is written back into editingItem in onActivityResult.
     */
    private void launchEditTimeslot(DayTime item, int index) {

        Intent intent = new Intent(getApplicationContext(), ActivityTimeslotItemNewEdit.class);

        intent.putExtra("ITEM_DATA", (DayTime)item);
        intent.putExtra("GROUP_ID", groupId);

        startActivityForResult(intent, 3456);

    }


    /**
     * Orders the slots by DayTime's own compareTo, which Collections.sort requires.
     */
    private void sortTimeslots() {

        Collections.sort(timeslots);

    }


    /**
     * ORs the flag of each selected day, index 0 Monday through 6 Sunday; Monday's check assigns
     * rather than ORs because result starts at 0. Example: Monday and Friday selected give
     * MONDAY|FRIDAY, and no day selected gives 0.
     */
    private void updateRecurrenceFromDays() {

        int result = 0;

        if (dayPicker.isItemSelected(0))
            result = Schedule.Recurrence.RECURRING_MONDAY.getFlags();
        if (dayPicker.isItemSelected(1))
            result = result | Schedule.Recurrence.RECURRING_TUESDAY.getFlags();
        if (dayPicker.isItemSelected(2))
            result = result | Schedule.Recurrence.RECURRING_WEDNESDAY.getFlags();
        if (dayPicker.isItemSelected(3))
            result = result | Schedule.Recurrence.RECURRING_THURSDAY.getFlags();
        if (dayPicker.isItemSelected(4))
            result = result | Schedule.Recurrence.RECURRING_FRIDAY.getFlags();
        if (dayPicker.isItemSelected(5))
            result = result | Schedule.Recurrence.RECURRING_SATURDAY.getFlags();
        if (dayPicker.isItemSelected(6))
            result = result | Schedule.Recurrence.RECURRING_SUNDAY.getFlags();

        recurrence = result;

    }


    /**
     * Only clicks tagged 1234, the day picker's id, are handled: the tapped day's flag is flipped,
     * then the mask is rebuilt from the picker's selection state.
     */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {

        switch (groupId) {
            case 1234: {
                changed = true;
                item.flagged = !item.flagged;

                updateRecurrenceFromDays();

                adapter.notifyDataSetChanged();
                recyclerView.invalidate();

                break;
            }

        }

    }


    @Override
    public void onAddClick() {
        launchAddTimeslot();
    }



    /**
     * Remembers the tapped slot, then offers two commands whose list positions (0 edit, 1 delete)
     * are the EXTRA_SELECTED values that request 2345 decodes.
     */
    @Override
    public void onTimeClick(DayTime item, int position, int id) {

        editingItem = item;
        editingIndex = position;

        ArrayList list = new ArrayList();
        list.add(new IdLabel(getString(R.string.cmd_editEntry), R.drawable.ic_edit_24dp));

        list.add(new IdLabel(getString(R.string.cmd_deleteEntry), R.drawable.ic_delete_24dp));

        Intent intent = new Intent(getApplicationContext(), ActivityPopup.class);
        intent.putExtra("EXTRA_TITLE", getString(R.string.text_commands));
        intent.putExtra("EXTRA_ENTRY_LIST", list);


        startActivityForResult(intent, 2345);

    }



    /**
     * Checks the days first, then the timeslots, showing one toast per failure. Results go onto
     * the launching intent, so the caller's own extras come back with them.
     */
    public void saveAndReturn() {

        if (recurrence == 0) {
            Toast.makeText(this, getString(R.string.schedule_missingRecurrence), Toast.LENGTH_LONG).show();
            return;
        }

        if (timeslots.size() == 0) {
            Toast.makeText(this, getString(R.string.schedule_timeslot_missingTimeslot), Toast.LENGTH_LONG).show();
            return;
        }


        // save
        Intent data = getIntent();
        data.putExtra("RETURN_RECURRENCE", recurrence);
        data.putExtra("RETURN_LIST", timeslots);

        setResult(RESULT_OK, data);
        finish();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIn) {

        super.onActivityResult(requestCode, resultCode, dataIn);

        Bundle dataBundle;

        switch (requestCode) {

            // Popup result: ignored unless it is OK, a slot was remembered and a selection of 0 or
            // more came back.
            case 2345: {

                if (resultCode != RESULT_OK)
                    return;

                if (editingItem == null)
                    return;

                dataBundle = dataIn.getExtras();


                if (dataBundle == null)
                   return;

                int selection = dataBundle.getInt("EXTRA_SELECTED", -1);
                if (selection <= -1)
                    return;

                switch (selection) {

                    case 0: {       // edit

                        // Edit starts a second round trip; the return below skips sorting because
                        // nothing changed yet.
                        launchEditTimeslot(editingItem, editingIndex);
                        break;
                    }

                    case 1: {       // delete

                        // Removes by position and refreshes here, then returns without sorting,
                        // because removal keeps the order intact.
                        timeslots.remove(editingIndex);
                        itemListView.setItems(timeslots);
                        adapter.notifyDataSetChanged();
                        recyclerView.invalidate();

                        changed = true;
                        break;
                    }

                }


                return;
            }


            // Edited slot: the fields are overwritten in the DayTime received in onTimeClick and
            // not replaced with a new object.
            case 3456: {   // edit timeslot

                if (resultCode != RESULT_OK)
                    return;

                if (editingItem == null)
                    return;

                dataBundle = dataIn.getExtras();

                if (dataBundle == null)
                    return;

                // Bundle.getInt yields 0 for a missing key, which would read as sunset mode.
                int mode = dataBundle.getInt("RETURN_MODE");
                int hour = dataBundle.getInt("RETURN_HOUR");
                int min = dataBundle.getInt("RETURN_MIN");
                int sec = dataBundle.getInt("RETURN_SEC");
                String sceneId = dataBundle.getString("RETURN_SCENE_ID");


                // build item
                DayTime.TimeType type = DayTime.TimeType.TIME;

                // Mirrors the child's mode numbers: 0 becomes SUNSET and anything else TIME.
                if (mode == 0)
                    type = DayTime.TimeType.SUNSET;

                editingItem.type = type;
                editingItem.hours = hour;
                editingItem.minutes = min;
                editingItem.seconds = sec;
                editingItem.source = sceneId;


                break;
            }



            case 4567: {   // add new timeslot

                if (resultCode != RESULT_OK)
                    return;

                dataBundle = dataIn.getExtras();

                if (dataBundle == null)
                    return;

                int mode = dataBundle.getInt("RETURN_MODE");
                int hour = dataBundle.getInt("RETURN_HOUR");
                int min = dataBundle.getInt("RETURN_MIN");
                int sec = dataBundle.getInt("RETURN_SEC");
                String sceneId = dataBundle.getString("RETURN_SCENE_ID");


                // build item
                DayTime.TimeType type = DayTime.TimeType.TIME;
                if (mode == 0)
                   type = DayTime.TimeType.SUNSET;

                // New slots store the picked scene id as the source, tagged "scene".
                DayTime item = new DayTime(type, hour, min, sec, sceneId, "scene");

                timeslots.add(item);

                break;
            }

            // Unknown request codes leave without sorting, marking changed or refreshing.
            default:
                return;

        }


        // sort by timeslot !
        sortTimeslots();
        changed = true;

        // update recycler
        itemListView.setItems(timeslots);

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }



    private final class SaveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            saveAndReturn();
        }
    }


    private final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }



    @Override
    public void onBackPressed() {

        if (changed) {
            // ask for saving changes

            MessageDialogFragment dlgFrag = MessageDialogFragment.createFromResources(
                    this,
                    R.string.text_notification,
                    R.string.text_discardChanges);

            dlgFrag.setNegativeButton(R.string.cmd_save, new SaveClickListener());
            dlgFrag.setNeutralButton(R.string.cmd_cancel, new CancelClickListener());
            dlgFrag.showDialog(getFragmentManager());

        } else
            super.onBackPressed();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g1__simple_list);


        // Cancelled is the default result until saveAndReturn replaces it.
        setResult(RESULT_CANCELED, getIntent());

        // hold globals
        globalData = (GlobalData) getApplicationContext();
        dataManager = globalData.getSelectedBridge();

        dataManager.setScenesSelected(false);

        // setup content
        allTimeslots.addAll(dataManager.getScenes());


        // setup actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // access GUI elements
        recyclerView = findViewById(R.id.list);


        // set data
        // get data from bundle
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            weekItem = (ScheduleGroup) extras.getSerializable("ITEM_DATA");
            groupId = extras.getString("GROUP_ID");
        }

        if (weekItem == null) {
            isNew = true;
            // Without ITEM_DATA, a group with no slots and a recurrence of 0x7F is created.
            weekItem = new ScheduleGroup(new ArrayList<>(), 0x7F);
        }

        // setup local data
        timeslots.addAll(weekItem.items);
        recurrence = weekItem.recurrence;


        // Section: Build recycler

        adapter = new ItemAdapter();

        ActionRowAdapter descView = new ActionRowAdapter(this, getString(R.string.schedule_daysInfo), "", 0);
        adapter.addSection(descView);

        // Each day starts checked when its flag bit is set in recurrence, so the picker matches
        // the mask that updateRecurrenceFromDays rebuilds.
        dayItems.add(new NamedItem(getString(R.string.day_monday), "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_MONDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.day_tuesday), "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_TUESDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.day_wednesday), "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_WEDNESDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.day_thursday), "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_THURSDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.day_friday), "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_FRIDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.day_saturday), "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_SATURDAY.getFlags()) > 0));
        dayItems.add(new NamedItem(getString(R.string.day_sunday), "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_SUNDAY.getFlags()) > 0));

        dayPicker = new SelectableListAdapter3(this,
                                               dayItems,
                                               getString(R.string.schedule_recurrence),
                                               getString(R.string.schedule_recurrenceInfo),
                                               1234);
        dayPicker.setClickListener(this);

        adapter.addSection(dayPicker);


        itemListView = new ScheduleListAdapter(getApplicationContext(), timeslots, allTimeslots);
        itemListView.setTimeListener(this);
        itemListView.setAddListener(this);

        adapter.addSection(itemListView);


        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.space_default)));
        recyclerView.setAdapter(adapter);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Resets changed after setup, so pressing back straight away leaves without the save
        // dialog.
        changed = false;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_g1_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }



    /**
     * The home arrow goes through onBackPressed to get the save prompt, and the menu's save item
     * runs the checks in saveAndReturn.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                // back arrow
                onBackPressed();
                break;
            }

            case R.id.mnu_saveAndExit: {
                saveAndReturn();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }


}
