/*
 * Offers two choices for a time span, ending or starting. When the second entry is chosen, it adds
 * a time picker section whose value is saved as seconds in helper.timeSeconds. Taps store the
 * position in helper.timeIndex, and updateTimeText then brings the picker section in line with
 * that index. It remembers the key addSection returned in timeText so the section can be removed
 * again. On view creation the list and picker are rebuilt, and the picker appears immediately when
 * the saved index is above 0.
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

public class TimeWindowFragment
        extends ActionFragmentBase
        implements SelectableListAdapter3.ItemClickListener, TimePickerItem.TimeListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private ArrayList items = new ArrayList();

    private SelectableListAdapter3 listAdapter = null;

    private ItemAdapter adapter = new ItemAdapter();

    private TimePickerItem timePicker = null;
    /**
     * Section key of the picker inside adapter; an empty string marks the picker as absent.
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

        // The first entry (position 0) and no selection (-1) keep the picker hidden; the picker
        // only appears from position 1 onward.
        if (helper.timeIndex <= 0) {

            if (timeText.length() <= 0)
                return;

            adapter.removeSection(timeText);
            timeText = "";

        } else {


            // The picker is already present, so returning here avoids adding a second picker
            // section when the same entry is tapped again.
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

        // Must be written before updateTimeText, which reads helper.timeIndex to decide what to
        // show.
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
        items.add(new NamedItem(context.getString(R.string.time_choice_timespan_ends), context.getString(R.string.time_choice_timespan_ends_details), "", R.drawable.ic_bulb_lightswitch_on_black_24dp));
        items.add(new NamedItem(context.getString(R.string.time_choice_timespan_starts), context.getString(R.string.time_choice_timespan_starts_details), "", R.drawable.ic_bulb_lightswitch_on_black_24dp));

        listAdapter = new SelectableListAdapter3(context, items, context.getString(R.string.title_drop_time_window), context.getString(R.string.info_drop_time_window), 1234, R.layout.item_selectable_icon_small, R.layout.item_subheader_compact);
        listAdapter.setUseAltIcons(true);

        listAdapter.setSelectable(true);
        listAdapter.setClickListener(this);

        adapter = new ItemAdapter();
        // A timeText value from an earlier view refers to a section of the discarded adapter, so
        // it is cleared before the new adapter is filled. Without this, the picker would never be
        // added.
        timeText = "";
        adapter.addSection(listAdapter);

        // the time picker
        timePicker = new TimePickerItem((getActivity()), "", getString(R.string.time_choice_ends), 0, 3, 0);
        timePicker.setListener(this);
        // timePicker must be set first, since a saved index of 1 adds it here.
        updateTimeText();

        recyclerView.addItemDecoration(new SpacingDecoration((getResources()).getDimensionPixelOffset(R.dimen.default_item_spacing)));
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);

        return rootView;

    }

    // observe the time picker
    @Override
    public void onTimeChanged(int h, int m, int s) {
        // Total seconds from the picker. For example, 23:59:59 gives 23*3600 + 59*60 + 59 = 86399.
        helper.timeSeconds = h * 3600 + m * 60 + s;
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


}
