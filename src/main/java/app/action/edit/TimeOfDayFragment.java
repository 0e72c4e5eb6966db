/*
 * Lets the user pick between two timing options. When the second option is selected, a time picker
 * section appears below the list, and its value is stored as seconds in the shared helper state.
 * The chosen position goes to helper.timeIndex, and updateTimeText adds or removes the picker
 * section to match it. updateTimeText keeps the key returned by addSection in timeText so the same
 * section can be removed later. onCreateView builds both adapters and shows the picker at once if
 * the stored index already calls for it.
 */
package app.action.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TimePickerItem;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

public class TimeOfDayFragment
        extends ActionFragmentBase
        implements SelectableListAdapter3.ItemClickListener, TimePickerItem.TimeListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private ArrayList items = new ArrayList();

    private SelectableListAdapter3 listAdapter = null;

    private ItemAdapter adapter = new ItemAdapter();

    private TimePickerItem timePicker = null;
    /**
     * Key of the picker section inside adapter; an empty string means the picker is not currently
     * shown.
     */
    private String timeText = "";

    // validate the selection
    @Override
    public boolean isPageValid() {

        if (helper.timeIndex == -1) {
            Toast.makeText(context, R.string.msg_make_selection, Toast.LENGTH_LONG).show();
            return (false);
        }

        return (true);
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public boolean isFinished() {
        return (false);
    }


    // show or hide the time picker depending on the selection
    private void updateTimeText() {

        // Index 0 and -1 (nothing chosen) both hide the picker; only index 1 and above show it.
        if (helper.timeIndex <= 0) {

            if (timeText.length() <= 0)
                return;

            adapter.removeSection(timeText);
            timeText = "";

        } else {


            // Already shown, so a second tap on the same option does not add a duplicate section.
            if (timeText.length() != 0)
                return;

            timeText = (adapter.addSection(timePicker));

        }

    }


    // preselect a value from the current settings
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (helper.timeIndex > -1) {
            listAdapter.selectItem(helper.timeIndex);
        }
    }

    @Override
    public void onItemClick(final NamedItem item, final int position, final int param1, final int param2) {
        listAdapter.selectItem(position);

        // Set before updateTimeText, which decides from helper.timeIndex whether the picker is
        // shown.
        helper.timeIndex = position;

        updateTimeText();

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_selectable_dual_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.select_list_1);

        getArguments();

        items.clear();
        items.add(new NamedItem(context.getString(R.string.time_choice_time_of_day), context.getString(R.string.time_choice_time_of_day_details), "", R.drawable.ic_bulb_lightswitch_on_black_24dp));
        items.add(new NamedItem(context.getString(R.string.time_choice_at_sunrise_sunset), context.getString(R.string.time_choice_at_sunrise_sunset_details), "", R.drawable.ic_bulb_lightswitch_on_black_24dp));

        listAdapter = new SelectableListAdapter3(context, items, context.getString(R.string.title_drop_time_choice), context.getString(R.string.info_drop_time_choice), 1234, R.layout.item_selectable_icon_small, R.layout.item_subheader_compact);
        listAdapter.setUseAltIcons(true);

        listAdapter.setSelectable(true);
        listAdapter.setClickListener(this);

        adapter = new ItemAdapter();
        // The old key belongs to the previous ItemAdapter, so it is reset before the new adapter
        // gets its sections. Otherwise updateTimeText would treat the picker as already present
        // and never add it.
        timeText = "";
        adapter.addSection(listAdapter);

        // the time picker
        timePicker = new TimePickerItem((getActivity()), "", getString(R.string.time_choice_start_time), 0, 3, 0);
        timePicker.setListener(this);
        // Called after timePicker exists, because it may add that section right away when
        // helper.timeIndex is above 0.
        updateTimeText();

        recyclerView.addItemDecoration(new SpacingDecoration((getResources()).getDimensionPixelOffset(R.dimen.default_item_spacing)));
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);

        return rootView;

    }

    // observe the time picker
    @Override
    public void onTimeChanged(int h, int m, int s) {
        // Converts the picker's fields to total seconds. For example, 7:30:15 gives 7*3600 + 30*60
        // + 15 = 27015.
        helper.timeSeconds = h * 3600 + m * 60 + s;
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


}
