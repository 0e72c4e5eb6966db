/*
 * Shows the sensors and rules matched for the rule on the selected bridge and lets the user tick
 * which of them to keep. items holds one flagged entry per match, in the same order as
 * ruleConfig.getMatches(), and is shared with the list adapter. setLoading recomputes the matches
 * and rebuilds items; refresh copies the ticked matches back into ruleConfig as its selection.
 * refreshItems can run before the view exists, so it only touches the adapter and recycler view
 * once they have been created.
 */
package app.switches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.HueRule;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.BaseFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;

import java.util.ArrayList;

public class SensorListFragment extends BaseFragment {

    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private SelectableListAdapter3 selector = null;
    /**
     * Index-aligned with ruleConfig.getMatches(); refresh relies on entry i describing match i.
     */
    private ArrayList<NamedItem> items = new ArrayList<>();

    //----------------------------------------------------------------------------------------------

    @Override
    public long getTimestamp() {
        return 6;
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
        ruleConfig.updateMatches(globalData.getSelectedBridge());
        refreshItems();
    }


    @Override
    public void refresh() {
        ArrayList<Object> myMatches = new ArrayList<>();

        // Drops the old selection first, so only the currently ticked matches remain.
        ruleConfig.clearSelection();
        // Keeps the matches whose entry is still flagged. For matches [A, B, C] with B unticked,
        // the selection becomes [A, C].
        for (int i = 0; i < ruleConfig.getMatches().size(); i++) {
            if (items.get(i).flagged) {
                myMatches.add(ruleConfig.getMatches().get(i));
            }
        }
        ruleConfig.setSelection(myMatches);
    }


    private void refreshItems() {

        items.clear();
        // Each match is either a sensor, which supplies its own icon, or a rule, which gets a
        // fixed one.
        for (Object item : ruleConfig.getMatches()) {
            NamedItem myItem = null;

            if (item instanceof MySensor) {
                MySensor sensor = (MySensor) item;
                myItem = new NamedItem(sensor.name, getString(R.string.lbl_sensor_sensors), "", sensor.getIconDrawable());
            }
            else if (item instanceof HueRule) {
                HueRule rule = (HueRule) item;
                myItem = new NamedItem(rule.name, getString(R.string.lbl_sensor_remote), "", R.drawable.rules);
            }
            assert myItem != null;
            // Every match starts out ticked, so by default all of them are selected.
            myItem.flagged = true;
            items.add(myItem);
        }

        // selector is null until onCreateView builds it; items is still filled for later display.
        if (selector != null) {
            selector.setItems(items);
            adapter.notifyDataSetChanged();
            if (recyclerView != null) {
                recyclerView.invalidate();
            }
        }
    }

    //----------------------------------------------------------------------------------------------





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
        recyclerView = view.findViewById(R.id.item_list);

        // A fresh adapter for each view keeps sections from piling up when the view is recreated.
        adapter = new ItemAdapter();
        ActionRowAdapter infoAdapter = new ActionRowAdapter(globalData, getString(R.string.sensors_intro), "", 0);
        adapter.addSection(infoAdapter);

        selector = new SelectableListAdapter3(globalData, items, getString(R.string.sensors_items), getString(R.string.sensors_no_items), 0,  R.layout.item_flaggable);
        selector.setClickListener(new SelectableListAdapter3.ItemClickListener() {
            @Override
            public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
                // Only toggles the flag; the selection in ruleConfig changes when refresh runs.
                item.flagged = !item.flagged;
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });
        adapter.addSection(selector);

        refreshItems();

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dividerHeightList)));
        recyclerView.setAdapter(adapter);

        return view;
    }
}
