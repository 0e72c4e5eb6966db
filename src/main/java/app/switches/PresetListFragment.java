/*
 * Lists one entry per rule preset of the switch sensor and lets the user pick which one is active.
 * Each entry is labelled and given an icon by its index, and is marked as caught up when the
 * selected bridge already has a rule matching that preset. The entry also stores that index in its
 * count field. The current ruleConfig position is preselected, and a tap stores the tapped
 * position back into ruleConfig and redraws.
 */
package app.switches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.BaseFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

public class PresetListFragment extends BaseFragment {

    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;


    //----------------------------------------------------------------------------------------------


    @Override
    public long getTimestamp() {
        return 3;
    }


    @Override
    public boolean isActive() {
        return false;
    }


    @Override
    public boolean isEditable() {
        return true;
    }


    @Override
    public void setLoading(boolean isLoading) {
    }


    @Override
    public void refresh() {
    }


    //----------------------------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
        recyclerView = view.findViewById(R.id.item_list);
        // Clears sections left from an earlier view, since the adapter field is reused.
        adapter.removeAllSections();

        ActionRowAdapter infoAdapter = new ActionRowAdapter(globalData, getString(R.string.rotary_switch_presets), "", 0);
        adapter.addSection(infoAdapter);

        ArrayList<NamedItem> myItems = new ArrayList<>();
        NamedItem item;
        int order, position = 0;
        // position counts presets from 0 and is the index passed in for label and icon.
        for (ArrayList preset : (ArrayList<ArrayList>) ruleConfig.getSwitchSensor().rules) {
            String status = getString(R.string.rotary_switch_unknown);
            order = 0;
            // A preset whose condition matches an existing bridge rule gets the caught-up status
            // and order 1; the others keep the unknown status and order 0.
            if (ruleConfig.getSwitchSensor().hasMatchingCondition(preset, globalData.getSelectedBridge().getRules())) {
                status = getString(R.string.catchup_state);
                order = 1;
            }
            item = new NamedItem(ruleConfig.getSwitchSensor().getButtonLabel(globalData, position), status, "", ruleConfig.getSwitchSensor().getIconResource(globalData, position));
            item.setOrder(order);
            item.count = position;
            myItems.add(item);
            position++;
        }

        SelectableListAdapter3 selector = new SelectableListAdapter3(globalData, myItems, getString(R.string.rotary_switch_active), getString(R.string.rotary_switch_settings), 0,  R.layout.item_flaggable);
        selector.setSelectable(true);
        // Preselects the stored position; a tap below overwrites it.
        selector.selectItem(ruleConfig.getPosition());
        selector.setUseAltIcons(true);
        selector.setClickListener(new SelectableListAdapter3.ItemClickListener() {
            @Override
            public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
                selector.selectItem(position);
                // The listener's position is saved as the rule's active preset, then the list
                // redraws to move the highlight.
                ruleConfig.setPosition(position);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });
        adapter.addSection(selector);


        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dividerHeightList)));
        recyclerView.setAdapter(adapter);

        return view;
    }
}
