/*
 * Shows one selectable list whose entries, title and info text come from the fragment arguments,
 * and saves the tapped position in the shared helper state as actionIndex. onCreateView builds the
 * list adapter and wraps it as the only section of an ItemAdapter. Android calls onActivityCreated
 * after onCreateView, and that method highlights the stored index, so listAdapter must already
 * exist by then. isPageValid returns false and shows a toast while actionIndex is -1.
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

//
//
// fragment with a selectable list
//
//
public class ActionListFragment
        extends ActionFragmentBase
        implements SelectableListAdapter3.ItemClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private ArrayList items = null;
    private SelectableListAdapter3 listAdapter = null;

    /**
     * One ItemAdapter per created view. onCreateView adds listAdapter to it as a section.
     */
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

        // -1 means nothing is chosen. A freshly built SelectionState starts actionIndex at 0, so
        // this toast only appears once something has set the index to -1.
        if (helper.actionIndex == -1) {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (helper.actionIndex > -1) {
            listAdapter.selectItem(helper.actionIndex);
        }

    }


    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        listAdapter.selectItem(position);
        // Stored before the redraw so that isPageValid and later pages read the new choice. The
        // position indexes into items, so tapping the second entry stores 1.
        helper.actionIndex = position;
        // listAdapter is only a section inside adapter, and the RecyclerView observes the outer
        // adapter, so that is the one that must be notified.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_selectable_dual_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.select_list_1);

        final Bundle args = getArguments();
        // The key must match what the pager puts in; TriggerPagerAdapter page 1 passes its
        // triggers list under EXTRA_LIST. Arguments are required, because a missing bundle fails
        // here.
        items = (ArrayList) args.getSerializable("EXTRA_LIST");
        info = args.getString("EXTRA_INFO");
        title = args.getString("EXTRA_TITLE");

        listAdapter = new SelectableListAdapter3(context, items, title, info, 1234, R.layout.item_selectable_icon_small, R.layout.item_subheader_compact);
        listAdapter.setUseAltIcons(true);

        listAdapter.setSelectable(true);
        listAdapter.setClickListener(this);

        // A fresh ItemAdapter per created view replaces the field's initial one, so listAdapter is
        // added as a section only once per view.
        adapter = new ItemAdapter();
        adapter.addSection(listAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration((getResources()).getDimensionPixelOffset(R.dimen.default_item_spacing)));
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);

        return rootView;

    }


}
