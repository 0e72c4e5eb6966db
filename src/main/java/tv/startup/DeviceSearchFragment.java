package tv.startup;

import bridge.api.BridgeDiscovery;
import bridge.api.BridgeInfo;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import de.dravilix.all4hue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Guided step fragment that handles the search of HUE bridges
 */
public class DeviceSearchFragment extends BaseStepFragment {

    // Repack the available HUE bridges
    private ArrayList<BridgeInfo> foundBridges = new ArrayList<BridgeInfo>();

    /**
     * Prepares the guidance for this step to inform the user on current state
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.step_search_title), getString(R.string.step_search_hint), "", null);
    }

    /**
     * Prepares the possible actions the user can execute in this step
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // Close search
        GuidedAction action;
        action = new GuidedAction.Builder(getActivity())
                .id(0)
                .title(2132020185)
                .enabled(true)
                .build();

        actions.add(action);
    }

    /**
     * Assigns the custom style to the guided step
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new GuidedActionsStylist() {
            @Override
            public int onProvideItemLayoutId() {
                return 2131624354;
            }
        };
    }

    /**
     * Provides the custom style resources for the guided step
     */
    @Override
    public int onProvideTheme() {
        return R.style.Theme_App_Leanback_Wizard;
    }


    /**
     * Initiates the search upon callback
     */
    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this step searches again.
        this.searchBridges();
    }

    /**
     * Search for HUE bridge on the network
     */
    private void searchBridges() {
        // Clear current search status
        state.selectedBridges.clear();

        // Step changes inside this callback go through runOnUiThread.
        new BridgeDiscovery(getActivity().getApplicationContext(), new BridgeDiscovery.OnBridgesFoundListener() {
            @Override
            public void onBridgesFound(ArrayList<BridgeInfo> bridges) {
                // An empty result leads to the retry step.
                if (!bridges.isEmpty()) {
                    // Load known bridges and repack the available HUE bridges
                    foundBridges.clear();
                    for (int l = 0; l < bridges.size(); l++) {

                        // Is this bridge already known?
                        boolean isNew = true;
                        // MACs are compared ignoring case. Bridges already stored are skipped, so
                        // only new ones reach foundBridges.
                        for (int k = 0; k < globalData.getBridgeCount(); k++) {
                            if (globalData.getBridge(k).getSettings().getMacAddress().equalsIgnoreCase(bridges.get(l).macAddress)) {
                                isNew = false;
                                break;
                            }
                        }

                        // If every found bridge is already stored, foundBridges stays empty,
                        // neither branch below runs, and this step remains on screen.
                        if (isNew) {
                            foundBridges.add(bridges.get(l));
                        }
                    }

                    // Just one bridge on the network, proceed to authorization of that bridge
                    if (foundBridges.size() == 1) {
                        // Exactly one new bridge: it is selected automatically and goes straight
                        // to authorization.
                        state.selectedBridges.clear();
                        state.selectedBridges.addAll(foundBridges);
                        state.selectedBridge = foundBridges.get(0);
                        state.autoSelect = true;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                BaseStepFragment nextFragment = new AuthorizeStepFragment();
                                nextFragment.setState(state);
                                GuidedStepFragment.add(getFragmentManager(), nextFragment);
                            }
                        });
                    }

                    // Display bridge selection with a list of possible HUE bridges
                    else if (foundBridges.size() > 1) {
                        // Several new bridges: the list is stored with no selection, so the user
                        // picks one.
                        state.selectedBridges.clear();
                        state.selectedBridges.addAll(foundBridges);
                        state.autoSelect = false;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseStepFragment nextFragment = new BackupListAdapter();
                                nextFragment.setState(state);
                                GuidedStepFragment.add(getFragmentManager(), nextFragment);
                            }
                        });
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No bridge was found at all.
                            BaseStepFragment nextFragment = new RetryStepFragment();
                            nextFragment.setState(state);
                            GuidedStepFragment.add(getFragmentManager(), nextFragment);
                        }
                    });
                }
            }
        });
    }
}
