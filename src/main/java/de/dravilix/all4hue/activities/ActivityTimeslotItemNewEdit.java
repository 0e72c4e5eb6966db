/*
 * Edits one timeslot, made of a trigger mode (sunset or fixed time), a time of day and a scene
 * picked from one group's scenes, and hands the choice back to the caller as RETURN_* result
 * extras. onCreate reads an optional DayTime (ITEM_DATA) and a group id (GROUP_ID) from the
 * launching intent, seeds the mode, hour, minute, second and sceneId fields from it, and builds
 * the sections of one ItemAdapter. The three listener callbacks update those fields, set the
 * changed flag and refresh the list, and refreshList shows the time picker only in mode 1.
 * saveAndReturn is the only path that reports RESULT_OK. Back with pending changes opens a dialog
 * that offers to save or to leave without saving.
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
import app.adapter.TimePickerItem;
import app.hue.ui.DayTime;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import model.Scene;
import app.hue.ui.SpacingDecoration;
import app.input.SceneListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityTimeslotItemNewEdit extends AppCompatActivity implements SceneListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener, TimePickerItem.TimeListener  {

    // data
    private GlobalData globalData = null;
    private Bridge dataManager = null;


    // GUI components
    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = null;
    private SceneListAdapter groupSelector = null;
    private SelectableListAdapter3 modeSelector = null;
    private ActionRowAdapter groupRow = null;
    private TimePickerItem timePicker = null;

    // temp data
    private ArrayList allItems = new ArrayList();
    private ArrayList groupItems = new ArrayList();

    /**
     * Only read in onCreate to seed the editable fields below; the edits themselves are never
     * written back into this object.
     */
    private DayTime itemData = null;
    private String groupId = "";

    /**
     * 0 means sunset and 1 means fixed time, matching the row order of modeSelector (sunset first,
     * by time second) and the RETURN_MODE value the caller decodes.
     */
    private int mode = 0;
    private int hour = 12;
    private int minute = 0;
    private int second = 0;
    /**
     * Empty means no scene has been picked yet, and saveAndReturn refuses to finish in that state.
     */
    private String sceneId = "";

    /**
     * Set by every user callback and cleared at the end of onCreate, so only real edits make back
     * open the save dialog.
     */
    private boolean changed = false;
    private boolean isNew = false;


    /**
     * Returns a new list of the scenes whose group note equals groupId, ignoring case; scenes with
     * no group are skipped and the input list is left as it is. A null or unmatched groupId gives
     * an empty list, because equalsIgnoreCase(null) is false.
     */
    public static ArrayList filterByGroup(ArrayList list, String groupId) {

        ArrayList result = new ArrayList();

        for (int i=0; i<list.size(); i++) {
            Scene scene = (Scene)list.get(i);
            if (scene.group != null) {
                if (scene.group.note.equalsIgnoreCase(groupId))
                   result.add(scene);
            }
        }

        return result;
    }


    /**
     * Rebuilds all sections from scratch so the optional time picker lands between the mode
     * selector and the scene list, in the order row, modes, [time], scenes. Example: with mode 0
     * only three sections are shown.
     */
    private void refreshList() {

        adapter.removeAllSections();

        adapter.addSection(groupRow);
        adapter.addSection(modeSelector);
        if (mode == 1)
            adapter.addSection(timePicker);
        adapter.addSection(groupSelector);

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();


    }


    /**
     * Handles mode-row taps: the tapped row's position becomes the mode directly, so tapping the
     * second row sets mode 1 and refreshList inserts the time picker.
     */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {

        changed = true;

        mode = position;
        modeSelector.selectItem(mode);

        refreshList();
    }


    /**
     * Clears the previous selection before marking the tapped scene, so only one scene shows as
     * chosen. The stored id is the scene's group code, the same value onCreate compares against to
     * preselect.
     */
    @Override
    public void onItemClick(Scene item, int position, int subPos) {
        changed = true;

        // uncheck all from the list
        groupSelector.clearSelection();

        item.active = true;
        sceneId = item.group.code;

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }


    /**
     * Only copies the picker's values; they take effect when saveAndReturn puts them into the
     * result.
     */
    @Override
    public void onTimeChanged(int hours, int minutes, int seconds) {

        changed = true;

        hour = hours;
        minute = minutes;
        second = seconds;

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    /**
     * Writes onto the launching intent rather than a new one, so the caller gets back its own
     * extras plus RETURN_MODE, RETURN_HOUR, RETURN_MIN, RETURN_SEC and RETURN_SCENE_ID.
     */
    public void saveAndReturn() {

        if (sceneId.length() == 0) {
            Toast.makeText(this, getString(R.string.schedule_timeslot_missingOption), Toast.LENGTH_LONG).show();
            return;
        }

        // save
        Intent data = getIntent();
        data.putExtra("RETURN_MODE", mode);
        data.putExtra("RETURN_HOUR", hour);
        data.putExtra("RETURN_MIN", minute);
        data.putExtra("RETURN_SEC", second);
        data.putExtra("RETURN_SCENE_ID", sceneId);
        setResult(RESULT_OK, data);
        finish();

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

            // Save sits on the negative button. The neutral button finishes without saving, which
            // leaves the RESULT_CANCELED set in onCreate.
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


        // Cancelled is the default result, so any exit other than saveAndReturn reports a cancel
        // to the caller.
        setResult(RESULT_CANCELED, getIntent());

        // hold globals
        globalData = (GlobalData) getApplicationContext();
        dataManager = globalData.getSelectedBridge();

        // Runs before the scenes are copied. addAll copies references only, so the active flags
        // set below change the bridge's own Scene objects.
        dataManager.setScenesSelected(false);

        // setup content
        allItems.addAll(dataManager.getScenes());


        // setup actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // access GUI elements
        recyclerView = findViewById(R.id.list);


        // set data
        // get data from bundle
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            itemData = (DayTime)extras.getSerializable("ITEM_DATA");
            groupId = extras.getString("GROUP_ID");
        }

        if (itemData == null) {
            isNew = true;
            // With no ITEM_DATA the entry starts as a fixed time of 12:00:00 with an empty source,
            // so it opens in mode 1 with no scene picked.
            itemData = new DayTime(DayTime.TimeType.TIME, 12, 0, 0, "", "");
        }


        // When GROUP_ID is missing, getString yields null and the scene list stays empty.
        groupItems = filterByGroup(allItems, groupId);


        // Section: Build item selector
        mode = 0;
        // A TIME entry maps to mode 1, and any other type maps to mode 0.
        if (itemData.type == DayTime.TimeType.TIME)
            mode = 1;
        hour = itemData.hours;
        minute = itemData.minutes;
        second = itemData.seconds;
        sceneId = itemData.source;


        // Section: Build recycler for scenes

        adapter = new ItemAdapter();

        groupRow = new ActionRowAdapter(this, getString(R.string.schedule_addEntryManual), "", 0);

        ArrayList list = new ArrayList();
        list.add(new NamedItem(getString(R.string.schedule_entryBySunSet), "", "", 0 ));
        list.add(new NamedItem(getString(R.string.schedule_entryByTime), "", "", 0 ));
        modeSelector = new SelectableListAdapter3(this,
                list,
                getString(R.string.schedule_title),
                getString(R.string.schedule_entryTypeInfo),
                1234);
        modeSelector.setClickListener(this);
        modeSelector.selectItem(mode);
        modeSelector.setUseAltIcons(true);

        // Built with the current time even in mode 0, so switching to mode 1 shows the stored time
        // and not a blank one.
        timePicker = new TimePickerItem(this, getString(R.string.schedule_entryTime), getString(R.string.schedule_entryTimeInfo), hour, minute, second);
        timePicker.setListener(this);

        // mark selected scene
        if (sceneId.length() > 0) {
            // Leaves exactly the scene whose group code matches sceneId (ignoring case) active and
            // clears all others; when no scene is set, the flags are not touched.
            for (int i=0; i<groupItems.size(); i++) {
                Scene scene = (Scene)groupItems.get(i);
                scene.active = false;
                if (scene.group.code.equalsIgnoreCase(sceneId))
                    scene.active = true;
            }
        }

        groupSelector = new SceneListAdapter(this,
                getString(R.string.schedule_entryPickScene),
                getString(R.string.schedule_pickSceneInfo),
                groupItems);
        groupSelector.setClickListener(this);
        groupSelector.setDisplayMode(1);


        // build list
        refreshList();


        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.space_default)));
        recyclerView.setAdapter(adapter);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Resets changed after setup, so opening the screen and pressing back right away leaves
        // without the dialog.
        changed = false;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_g1_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }



    /**
     * The home arrow goes through onBackPressed to get the same save prompt, and the menu's save
     * item calls saveAndReturn with its scene check.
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
