/*
 * Shows the wizard's found bridges as one selectable section in a recycler view and records which
 * one the user picks. onStepShown refreshes the adapter from a copy of state.bridges each time the
 * page appears. onBridgeClick writes the tapped position into state.selectedIndex, which
 * BridgeAuthorizeFragment later uses to fetch the bridge from state.bridges. getStepId lets the
 * wizard move on only once a bridge has been chosen.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.bridges.BridgeAdapter;
import app.hue.ui.SpacingDecoration;
import bridge.api.BridgeInfo;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BridgeListFragment extends WizardStepFragment
    implements BridgeAdapter.OnBridgeClickListener {

    // Layout elements
    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    // State
    private BridgeAdapter bridgeAdapter = null;
    private ItemAdapter wrapperAdapter = new ItemAdapter();
    private BridgeInfo selectedBridge = null;

    @Override
    public void onBridgeClick(BridgeInfo bridge, int pos, int variant) {
        // Set selected bridge
        selectedBridge = bridge;

        // Update the selection
        bridgeAdapter.setSelectedPosition(pos);
        // The adapter position equals the index in state.bridges because onStepShown gives the
        // adapter a copy in the same order.
        state.selectedIndex = pos;

        // Update the dataset
        wrapperAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);

        // Get layout
        rootView = inflater.inflate(R.layout.page_bridgelist, container, false);

        // Initialize recycler view
        recyclerView = rootView.findViewById(R.id.addBridgeList);

        getArguments();

        // Starts with an empty list; the real items arrive in onStepShown, so the list stays empty
        // until the step is displayed.
        bridgeAdapter = new BridgeAdapter(appContext,
                getString(R.string.add_text_bridgetitle),
                getString(R.string.add_text_bridgesubtitle),
                new ArrayList<>(), R.layout.list_item_bridge);
        bridgeAdapter.setClickListener(this);
        bridgeAdapter.setHeaderShown(false);

        wrapperAdapter.addSection(bridgeAdapter);

        // Wire the adapter to the view
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing_total)));
        recyclerView.setAdapter(wrapperAdapter);

        setHasOptionsMenu(true);

        return(rootView);
    }

    /**
     * Returns 5 once a bridge is picked, which is the position of BridgeAuthorizeFragment in
     * WizardPagerAdapter's page list. Otherwise it returns -1, which matches no page.
     */
    @Override
    public int getStepId() {
        // Authorize the selected bridge
        if (selectedBridge != null)
            return 5;
        else
            return -1;
    }

    @Override
    public boolean isFinal() {
        return(false);
    }

    @Override
    public void onStepShown() {
        // Create a copy of the bridge list
        List<BridgeInfo> list = new ArrayList<>();
        // Copying keeps the adapter's list apart from state.bridges, so later changes to the
        // shared list reach the adapter only on the next onStepShown.
        list.addAll(state.bridges);

        // Send copy of the bridge list to the adapter
        bridgeAdapter.setItems(list);

        // Keep the selection only if the picked bridge is still in the list
        if (selectedBridge != null) {
            // indexOf compares with equals. If the earlier pick is no longer in the list, pos is
            // -1, the selection is dropped and getStepId goes back to -1, while
            // state.selectedIndex keeps its old value.
            int pos = list.indexOf(selectedBridge);
            if (pos < 0)
                selectedBridge = null;
            else
                state.selectedIndex = pos;
            bridgeAdapter.setSelectedPosition(pos);
        }

        // Reload the recycler view to show new items
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refreshes through the wrapper adapter, which holds bridgeAdapter as its only
                // section.
                wrapperAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });
    }
}
