/*
 * Lets the user set up a refresh condition for a group: which group, an optional mode type built
 * from strings given by the caller, whether refresh is automatic or state-driven, and a timer used
 * with the second mode. onCreate builds up to four sections in one ItemAdapter, adding the group
 * and type pickers only when their lists are non-empty and the timer only for mode 2. onItemClick
 * and onTimeChanged keep the fields and the shown sections in step. onBackPressed, also hit by the
 * up arrow, returns everything with RESULT_OK; list ids are 234 for groups, 345 for types and 123
 * for modes.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TimePickerItem;
import app.hue.ui.AppUtils;
import app.hue.ui.Group;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityConditionGroupRefresh extends AppCompatActivity  implements SelectableListAdapter3.ItemClickListener, TimePickerItem.TimeListener {
    private ArrayList<Group> groups = new ArrayList<>();
    private ArrayList<NamedItem> groupItems = new ArrayList<>();
    private SelectableListAdapter3 groupPicker = null;
    private String groupId = "";
    /**
     * Index into groups; stays 0 when no id is given or none matches.
     */
    private int groupPosition = 0;
    private ArrayList<NamedItem> modeItems = new ArrayList<>();
    private SelectableListAdapter3 modePicker = null;
    /**
     * Each string becomes one type row; null or empty means no type section is built.
     */
    private String[] modeStrings = null;
    private ArrayList<NamedItem> typeItems = new ArrayList<>();
    private SelectableListAdapter3 typePicker = null;
    private int typeIndex = 0;
    private TimePickerItem timerPicker = null;
    /**
     * Key returned by addSection for the timer section; empty means the timer is not shown, which
     * is how onItemClick decides whether to add or remove it.
     */
    private String timerText = "";
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;
    /**
     * Incoming mode value: 2 selects picker row 1 and shows the timer, any other value selects row
     * 0.
     */
    private int mode = 1;
    private int modeIndex = 0;
    /**
     * Timer length in seconds; it keeps its value while the timer section is hidden and is
     * returned in both modes.
     */
    private int timerSeconds = 0;
    private int conditionIndex = -1;
    private boolean changed = false; // has anything been changed?

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int listId) {
        // a group, mode-string or mode was selected?
        if(listId == 234) {
            // The list id tells the three pickers apart since they share this listener.
            groupPosition = position;
            groupPicker.selectItem(position);
        } else if(listId == 345) {
            typeIndex = position;
            typePicker.selectItem(position);
        } else if(listId == 123) {
            // remember that the mode was changed
            changed = true;

            modeIndex = position;
            modePicker.selectItem(position);

            // should a timer be added?
            if (modeIndex == 1) {
                // Row 1 (state mode) needs the timer; the empty-key check stops a second copy
                // being added on repeated taps of that row.
                if (timerText.length() == 0)
                    timerText = adapter.addSection(timerPicker);
            } else if (timerText.length() > 0) {
                // Leaving row 1 removes the timer section by its stored key and clears the key,
                // while timerSeconds keeps its last value.
                adapter.removeSection(timerText);
                timerText = "";
            }
        }

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onTimeChanged(int hours, int mins, int secs) {
        // Hours, minutes and seconds are folded into one count; e.g. 1 h, 2 min, 3 s gives 3600 +
        // 120 + 3 = 3723.
        timerSeconds = (hours*3600)+(mins*60)+secs;
        changed = true;
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // return the selected values
        Intent intent = getIntent();
        // The result is OK even when no group list was supplied; then no group extras are written
        // and any EXTRA_SENSOR_ID the caller put on this reused intent stays as it was.
        setResult(RESULT_OK, intent);

        intent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);

        // any group?
        if(groups!=null && groups.size()>0) {
            // groupPosition is an index into this list, set from a tapped row of the picker built
            // from it or from the id match in onCreate.
            Group group = groups.get(groupPosition);
            intent.putExtra("EXTRA_SENSOR_ID", group.id);
            intent.putExtra("EXTRA_SENSOR_NAME", group.name);
        }

        // remap the mode index back into the mode value
        intent.putExtra("EXTRA_CONDITION_MODE", modeIndex==1?2:1);
        // Row 1 maps back to mode 2 and row 0 to mode 1, and the timer value goes out in both
        // cases.
        intent.putExtra("EXTRA_CONDITION_TIMER_SECONDS", timerSeconds);
        // typeIndex is returned as is, including the incoming value when no type section was
        // built.
        intent.putExtra("EXTRA_CONDITION_MODE_TYPE", typeIndex);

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
        if (extras != null) {
            // get the given values
            groupId = extras.getString("EXTRA_SENSOR_ID","");
            groups = (ArrayList<Group>)extras.getSerializable("EXTRA_SENSOR_LIST");
            conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            timerSeconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS",0);
            typeIndex = extras.getInt("EXTRA_CONDITION_MODE_TYPE",0);
            modeStrings = extras.getStringArray("EXTRA_CONDITION_MODE_STRINGS");
        }

        // create a picker with all available groups
        if(groups !=null && groups.size()>0) {
            for (int i = 0; i < groups.size(); i++) {
                Group group = groups.get(i);
                groupItems.add(new NamedItem(group.name, group.id, "", group.iconRes));
            }

            String title = getString(R.string.list_scene_group);
            String sub = getString(R.string.list_scene_group_desc);
            // Only this picker uses the group row layout, and each row shows the group's icon
            // resource.
            groupPicker = new SelectableListAdapter3(this, groupItems, title, sub, 234, R.layout.list_item_group);
            groupPicker.setUseAltIcons(true);
            groupPicker.setClickListener(this);
            adapter.addSection(groupPicker);
            // Row 0 is marked first so a selection exists when no id was given or none matches;
            // the id match below ignores case.
            groupPicker.selectItem(0);

            // select the given group
            if (groupId.length() > 0)
                for (int i = 0; i < groups.size(); i++)
                    if (groups.get(i).id.equalsIgnoreCase(groupId)) {
                        groupPosition = i;
                        groupPicker.selectItem(i);
                        break;
                    }
        }

        // add the possible mode string picker?
        if(modeStrings!=null && modeStrings.length>0) {
            for (int i = 0; i < modeStrings.length; i++) {
                // Each mode string is inserted into the list_mode_type format to make its row
                // label.
                String title = String.format(getString(R.string.list_mode_type), modeStrings[i]);
                typeItems.add(new NamedItem(title, "", "", 0));
            }

            String title = getString(R.string.mode_type_desc);
            String sub = getString(R.string.select_mode_type_desc);
            typePicker = new SelectableListAdapter3(this, typeItems, title, sub, 345);
            typePicker.setUseAltIcons(true);
            typePicker.setClickListener(this);
            adapter.addSection(typePicker);
            // typeIndex comes straight from the caller and is used as the row to mark.
            typePicker.selectItem(typeIndex);
        }

        // add the mode picker
        modeItems.add(new NamedItem(getString(R.string.list_automatic_refresh), "", "", 0));
        modeItems.add(new NamedItem(getString(R.string.list_automatic_state), "", "", 0));

        String title = getString(R.string.list_refresh_modes);
        String sub = getString(R.string.list_refresh_mode_desc);
        modePicker = new SelectableListAdapter3(this, modeItems, title, sub, 123);
        modePicker.setUseAltIcons(true);
        modePicker.setClickListener(this);
        adapter.addSection(modePicker);
        // Only mode 2 selects row 1; any other incoming mode, e.g. 0 or 5, selects row 0 and is
        // returned as 1 unless changed.
        if(mode == 2) {
            modeIndex = 1;
            modePicker.selectItem(modeIndex);
        }
        else {
            modeIndex = 0;
            modePicker.selectItem(modeIndex);
        }

        // prepare a timer in case the user wants to adjust it
        int[] time = AppUtils.splitDuration(timerSeconds);
        timerPicker = new TimePickerItem(this, getString(R.string.list_sensor_timer), getString(R.string.hints_sensor_timer), time[0], time[1], time[2]);
        // Edits arrive in onTimeChanged; the section is added just below only for mode 2, and its
        // key is kept in timerText so it can be removed again.
        timerPicker.setListener(this);

        // add in the picker in case we need it
        if(mode == 2)
            timerText = adapter.addSection(timerPicker);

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
