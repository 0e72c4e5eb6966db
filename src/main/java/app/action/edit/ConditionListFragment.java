/*
 * Shows a selectable list of condition entries passed in the arguments. It stores the chosen
 * position as conditionIndex and that entry's order as conditionValue in the shared helper state.
 * onCreateView builds the list adapter inside an ItemAdapter. onActivityCreated then re-selects
 * the stored index and re-derives conditionValue from it. isPageValid returns false with a toast
 * while conditionIndex is -1.
 */
package app.action.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

public class ConditionListFragment
        extends ActionFragmentBase
        implements SelectableListAdapter3.ItemClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private ArrayList items = null;
    private SelectableListAdapter3 listAdapter = null;

    private ItemAdapter adapter = new ItemAdapter();

    private String title = "";
    private String info = "";


    @Override
    public boolean isFinished() {
        return (false);
    }

    // validate the selection
    @Override
    public boolean isPageValid() {

        // -1 means no choice. A fresh SelectionState starts at 0, so the first entry counts as
        // chosen by default.
        if (helper.conditionIndex == -1) {

            Toast.makeText(context, R.string.msg_make_selection, Toast.LENGTH_LONG).show();

            return (false);

        }

        return (true);

    }

    @Override
    public void onPageSelected() {

    }


    // preselect a value from the current settings
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (helper.conditionIndex > -1) {

            listAdapter.selectItem(helper.conditionIndex);
            // Recomputing conditionValue here keeps it in step with conditionIndex even when the
            // user never taps. With the default index 0, it takes the first entry's order.
            final NamedItem item = listAdapter.getItem(helper.conditionIndex);
            helper.conditionValue = item.order;

        }

    }


    @Override
    public void onItemClick(final NamedItem item, final int position, final int param1, final int param2) {
        listAdapter.selectItem(position);
        helper.conditionIndex = position;

        // The value comes from the adapter's entry at position rather than from the item
        // parameter, so both fields describe the same entry.
        final NamedItem selected = listAdapter.getItem(position);
        helper.conditionValue = selected.order;


        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_selectable_dual_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.select_list_1);

        final Bundle args = getArguments();
        // Reads EXTRA_CONDITIONS_LIST, not EXTRA_LIST, matching what both pagers put in on page 0.
        items = (ArrayList) args.getSerializable("EXTRA_CONDITIONS_LIST");
        info = args.getString("EXTRA_INFO");
        title = args.getString("EXTRA_TITLE");

        listAdapter = new SelectableListAdapter3(context, items, title, info, 1234, R.layout.item_selectable_icon_small, R.layout.item_subheader_compact);
        listAdapter.setUseAltIcons(true);

        listAdapter.setSelectable(true);
        listAdapter.setClickListener(this);

        // A fresh adapter per created view, so listAdapter is added as a section only once per
        // view.
        adapter = new ItemAdapter();
        adapter.addSection(listAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration((getResources()).getDimensionPixelOffset(R.dimen.default_item_spacing)));
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);

        return rootView;

    }


}
