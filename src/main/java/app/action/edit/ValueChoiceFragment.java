/*
 * Lists the groups of one bridge and lets the user pick a single group, whose id is written to
 * helper.selectedId when isPageValid runs. The bridge is found by the MAC in helper.name, or by
 * the currently selected bridge's MAC when that is empty. The chosen id lives in selectedValue
 * between taps. selectCurrentValue turns an id back into a list position, both at view creation
 * and after onActivityCreated loads the stored id from the shared state.
 */
package app.action.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.hue.ui.Group;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

public class ValueChoiceFragment
        extends ActionFragmentBase
        implements BulbListAdapter.OnItemClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private Bridge store = null;
    private ArrayList items = new ArrayList();
    private BulbListAdapter adapter = null;

    private ItemAdapter recyclerAdapter = new ItemAdapter();

    private String title = "";
    private String info = "";

    /**
     * Holds the chosen group id, not a position. isPageValid copies it to helper.selectedId and
     * always returns true, so this page never blocks.
     */
    private String selectedValue = "0";

    @Override
    public boolean isFinished() {
        return (false);
    }

    // apply the selection to the state structure
    @Override
    public boolean isPageValid() {
        helper.selectedId = selectedValue;
        return (true);
    }

    @Override
    public void onPageSelected() {

    }


    // select the list entry whose id matches the current value
    private void selectCurrentValue() {
        // An empty id skips the search, and a non-empty id with no matching group leaves the
        // earlier selection, which onCreateView sets to position 0. Matching ignores case and the
        // first match wins. For example, with groups whose ids are "1" and "4", a value of "4"
        // selects position 1.
        if (selectedValue.length() > 0) {
            for (int n = 0; n < items.size(); n++) {
                Group g = (Group) items.get(n);
                if (g.id.equalsIgnoreCase(selectedValue)) {
                    adapter.setSelectedPosition(n);
                    return;
                }
            }
        }
    }

    // preselect a value from the current settings
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Loaded here rather than in onCreateView, so the call in onCreateView matches against the
        // field's previous value and this second call applies the stored one.
        selectedValue = helper.selectedId;
        selectCurrentValue();

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_selectable_dual_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.select_list_1);

        final Bundle args = getArguments();

        info = args.getString("EXTRA_INFO");
        title = args.getString("EXTRA_TITLE");

        // load the currently selectable groups
        String hash = helper.name;
        if (hash.length() == 0)
            hash = appData.getSelectedBridge().getSettings().getMacRaw();

        // A bridge with this MAC must exist; a null result fails on the next line.
        store = appData.findBridgeByMac(hash);
        store.setAllGroupsSelected(false);

        items.clear();
        items.addAll(store.getGroups());


        adapter = new BulbListAdapter(context, items, title, info, R.layout.item_subheader_compact);
        adapter.setItemClickListener(this);

        recyclerAdapter = new ItemAdapter();
        recyclerAdapter.addSection(adapter);
        // Default highlight on the first group; selectCurrentValue overrides it when a matching id
        // is found.
        adapter.setSelectedPosition(0);

        // if there is a selection, make it
        selectCurrentValue();

        recyclerView.addItemDecoration(new SpacingDecoration((getResources()).getDimensionPixelOffset(R.dimen.default_item_spacing)));
        recyclerView.setAdapter(recyclerAdapter);

        setHasOptionsMenu(true);

        return rootView;

    }

    @Override
    public void onItemClick(Group s, int param1, int param2) {
        // The group is read from items at param1 rather than from s, so param1 must be a position
        // in this list.
        selectedValue = ((Group) items.get(param1)).id;
        adapter.setSelectedPosition(param1);
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

}
