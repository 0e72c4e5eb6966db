package tv.startup;

import bridge.api.BridgeInfo;

import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import bridge.api.BridgeDiscovery;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Guided step fragment that looks up the address of a specific HUE bridge
 */
public class NameStepFragment extends BaseStepFragment {


    // Known HUE bridges
    private ArrayList<BridgeInfo> knownBridges = new ArrayList<>();
    private ArrayList pendingNames = new ArrayList<>();
    private ArrayList nameList = new ArrayList<>();

    // Current discovery position
    private int lookupIndex = 0;


    /***
     * Prepares the guidance for this step to inform the user on current state
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.step_search_title), getString(R.string.step_search_hint), "", null);
    }

    /***
     * Prepares the possible actions the user can execute in this step
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        GuidedAction action;

        // Close search
        action = new GuidedAction.Builder(getActivity())
                .id(0)
                .title(2132020185)
                .enabled(true)
                .build();

        actions.add(action);
    }

    /***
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

    /***
     * Provides the custom style resources for the guided step
     */
    @Override
    public int onProvideTheme() {
        return R.style.Theme_App_Leanback_Wizard;
    }


    /***
     * Initiates the lookup upon callback
     */
    @Override
    public void onStart() {
        super.onStart();

        // Load known bridges
        this.knownBridges.clear();
        this.knownBridges = BridgeInfo.loadAll(state.app);

        // The lookup runs on every start of this step.
        this.lookupBridgeName();
    }

    /***
     * Search for the address of a specific HUE bridge
     */
    private void lookupBridgeName() {

        // Clear current search status
        this.state.selectedBridges.clear();

        // Rescan the network
        new BridgeDiscovery(this.getActivity().getApplicationContext(), new BridgeDiscovery.OnBridgesFoundListener() {
            @Override
            public void onBridgesFound(ArrayList<BridgeInfo> bridges) {
                // selectedBridge must already be set, because its MAC is the key for this lookup.
                if (!bridges.isEmpty()) {
                    // Look for a bridge with matching MAC address to load its host
                    String bridgeName = "";
                    for (int l = 0; l < bridges.size(); l++) {
                        // MACs are compared ignoring case, and the first match wins.
                        if (bridges.get(l).macAddress.equalsIgnoreCase(state.selectedBridge.macAddress)) {
                            bridgeName = bridges.get(l).host;
                            break;
                        }
                    }

                    // The error text is the default and is kept when no MAC matched.
                    String bridgeInfo = globalData.getString(R.string.bridge_lookup_name_error);

                    // Update the host of the existing entry
                    if (bridgeName.isEmpty() == false) {
                        // The feedback includes the newly found host.
                        bridgeInfo = String.format(Locale.ROOT, globalData.getString(R.string.bridge_lookup_name), bridgeName);

                        // Only the stored entry's host changes; the username and other settings
                        // stay.
                        Bridge bridge = globalData.findBridgeByMac(state.selectedBridge.macAddress);
                        bridge.getSettings().setSerialNumber(bridgeName);

                        // Store the new configuration
                        globalData.saveAll();
                    }

                    // A final copy so the Runnable can capture it.
                    final String feedback = bridgeInfo;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Both outcomes show a toast and close the activity; this step offers
                            // no retry.
                            Toast.makeText(getActivity(), feedback, Toast.LENGTH_SHORT).show();

                            // Close itself
                            getActivity().finish();
                        }
                    });

                } else 
                {
                    // Discovery returned no bridges at all.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(getActivity(), R.string.bridge_lookup_name_error, Toast.LENGTH_SHORT).show();

                            // Close itself
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }
}
