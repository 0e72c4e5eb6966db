/*
 * Drives the bridge search step of a setup wizard. On showing it disables Next and runs either
 * discovery (mode 1) or a host scan. Discovery results go straight into the wizard state. Scan
 * results are probed one by one by processCandidate, which shares index, foundDevices and
 * selectedDevices with the search methods and calls itself again from each fetch callback. One
 * answering bridge jumps to page 5, several go to the next page, and none opens a dialog offering
 * retry, manual IPv4 entry or closing the wizard; UI work is posted through runOnUiThread.
 */
package app.pages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.hue.ui.MessageDialogFragment;
import bridge.api.BridgeDiscovery;
import bridge.api.BridgeInfo;
import bridge.api.ConfigCallback;
import bridge.api.HostScanTask;
import bridge.api.HueClient;
import bridge.api.ListCallback;
import de.dravilix.all4hue.activities.ActivityStartup2020;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wizard step that searches for bridges, either by discovery or by the scan task, and lets the
 * user enter an IP address when nothing was found.
 */

public class GatewaySearchFragment extends WizardStepFragment
{
    /**
     * Held only so onCreateView can return it.
     */
    private View rootView = null;
    /**
     * Candidates from the last scan, read by position in processCandidate; selectedDevices
     * collects those that answered a config fetch, or every discovered bridge on the discovery
     * path.
     */
    private ArrayList foundDevices = new ArrayList();
    private ArrayList selectedDevices = new ArrayList();
    /**
     * Position of the next candidate to probe; when it equals foundDevices.size() probing is
     * finished, so each search resets it to 0 before filling the lists.
     */
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated by resource id without attaching it to the container, because the
        // fragment framework adds the returned view itself.
        rootView = inflater.inflate(2131624159, container, false);
        this.setHasOptionsMenu(true);
        return rootView;
    }

    // Implementation of abstract base class methods
    @Override
    public int getStepId() { return 4; }

    @Override
    public boolean isFinal() { return false; }



    // Setup the start condition of the page
    @Override
    public void onStepShown() {
        // Next stays disabled until a search outcome enables it again.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                ((ActivityStartup2020) getActivity()).setNextEnabled(false);
            }
        });

        // Based on the mode, we run the discovery or the scan
        runSearch();
    }


    // Probes the found devices one after the other. When all were probed, the answering
    // bridges are handed to the next pages or the result dialog is shown.
    private void processCandidate() {
        // Termination check for the probe chain: with three candidates index runs 0, 1, 2, 3 and
        // only at 3 is the outcome chosen; an empty scan list hits this at once and leads to the
        // dialog.
        if(index == foundDevices.size()) {
            if (selectedDevices.size() == 1) {
                // Exactly one bridge: select it and go to the verification step
                this.state.bridges.clear();
                this.state.bridges.addAll(selectedDevices);
                // Index 0 points at the only entry just copied into state.bridges.
                this.state.selectedIndex = 0;
                this.state.isFirstRun = true;

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        ActivityStartup2020 activity = ((ActivityStartup2020) getActivity());
                        activity.setNextEnabled(true);
                        activity.goToPage(5);
                    }
                });
            } else if (selectedDevices.size() > 1) {
                // Several bridges: let the user choose in the next step
                this.state.bridges.clear();
                this.state.bridges.addAll(selectedDevices);
                // selectedIndex is left unchanged here; the next page receives the full list.
                this.state.isFirstRun = false;

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        ActivityStartup2020 activity = ((ActivityStartup2020) getActivity());
                        activity.setNextEnabled(true);
                        activity.goNext();
                    }
                });
            } else {
                // No candidate answered, so the user is asked how to go on.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        buildResultDialog();
                    }
                });
            }
        } else {
            // Probe the next candidate
            BridgeInfo info = (BridgeInfo) foundDevices.get(index);
            // bi is final so the callback can fill in version and name on the same object that is
            // then added to selectedDevices.
            final BridgeInfo bi = info;
            final String host = info.host;
            final int port = info.port;
            final boolean secure = info.secure;
            // A new client is built for each probe with that candidate's secure flag; the next
            // probe only starts from inside this callback, so probes run strictly one after
            // another.
            new HueClient(globalData, secure).fetchBridgeConfig(host, port,
                    new ConfigCallback()
                    {
                        @Override
                        public void onBridgeInfo(String name, String macAddress, String modelId, String softwareVersion) {
                            bi.version = softwareVersion;
                            bi.name = name;
                            selectedDevices.add(bi);
                            // Advancing before the recursive call is required, otherwise the same
                            // candidate would be probed again without end.
                            index++;

                            // Continue with the next entry
                            processCandidate();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Skip devices that did not answer
                            index++;
                            processCandidate();
                        }
                    });
        }
    }


    // Dialog shown when no bridge was found
    private void buildResultDialog() {
        // Not dismissible, so the user must pick one of the three buttons to leave it.
        MessageDialogFragment dd = MessageDialogFragment.createFromResources(getActivity(),
                2132020043,
                2132020042);
        dd.setDismissible(false);
        // Negative retries the search, positive opens manual entry, neutral closes the wizard.
        dd.setNegativeButton(2132020045, new RetryListener());
        dd.setPositiveButton(2132020039, new ManualEntryListener());
        dd.setNeutralButton(2132020037, new FinishListener());
        dd.showDialog(getActivity().getFragmentManager());
    }


    // Callback action that closes the wizard
    private final class FinishListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Finishing the hosting activity ends the whole wizard, not just this step.
            getActivity().finish();
        }
    }


    // Callback action for Retry
    private final class RetryListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Repeats the search in the same mode; both search methods clear state.bridges first.
            runSearch();
        }
    }


    // Callback action for manual IP address entry
    private final class ManualEntryListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Ask user for the IP address
            MessageDialogFragment dd = MessageDialogFragment.createWithHint(globalData,
                    2132017779, 2132017781, "");
            dd.setCancelable(false);
            MessageDialogFragment.DialogResultListener negPos = new MessageDialogFragment.DialogResultListener() {
                @Override
                public void onResult(String resultString, String hint, boolean isPositive, int action) {
                    // Only an IPv4 address is accepted
                    Pattern hostname = Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
                    Matcher mh = hostname.matcher(resultString);
                    // Because the pattern is anchored at both ends, find() only succeeds on the
                    // whole input, so group() returns the full entered text.
                    if(mh.find()) {
                        String host = mh.group();

                        // Fetch the configuration of the entered host and use it as bridge entry
                        int port = state.port;
                        boolean secure = state.useSsl;

                        HueClient client = new HueClient(globalData, secure);
                        client.fetchBridgeConfig(host, port, new ConfigCallback()
                        {
                            @Override
                            public void onBridgeInfo(String name, String macAddress, String modelId, String softwareVersion) {
                                // The entry is built from the entered host and the answer's MAC
                                // address and model id, then appended to state.bridges.
                                BridgeInfo bi = new BridgeInfo(host, port, secure, macAddress, "", modelId);
                                state.bridges.add(bi);
                                state.selectedIndex = 0;
                                state.isFirstRun = true;

                                // Continue with the verification step
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        ActivityStartup2020 activity = ((ActivityStartup2020) getActivity());
                                        activity.setNextEnabled(true);
                                        activity.goToPage(5);
                                    }
                                });
                            }

                            @Override
                            public void onError(int errorType, String errorString) {
                                // A failed fetch returns to the result dialog so the user can
                                // retry or enter another address.
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        buildResultDialog();
                                    }
                                });
                            }
                        });
                    } else {
                        // Invalid input shows a toast and reopens the result dialog for another
                        // choice.
                        Toast.makeText(getActivity(), 2132020038, Toast.LENGTH_LONG).show();
                        buildResultDialog();
                    }
                }
            };
            // The validating listener is attached to the negative button of the entry dialog.
            dd.setNegativeCallback(2132017786, negPos);
            MessageDialogFragment.DialogResultListener neutral = new MessageDialogFragment.DialogResultListener() {
                @Override
                public void onResult(String s, String s1, boolean b, int i) {
                    // Leaving the entry dialog through the neutral button goes back to the result
                    // dialog.
                    buildResultDialog();
                }
            };
            dd.setNeutralCallback(2132017763, neutral);
            dd.showDialog(getActivity().getFragmentManager());
        }
    }


    // Starts the search in the configured mode
    private void runSearch() {
        // Mode 1 selects discovery; any other value uses the host scan.
        if (state.mode == 1) {
            searchByList();
        } else {
            searchByAddress();
        }
    }


    // Search the bridges by discovery
    private void searchByList() {
        // Cleared first so bridges from an earlier run do not stay in the state.
        this.state.bridges.clear();
        new BridgeDiscovery(appContext, new BridgeDiscovery.OnBridgesFoundListener() {
            @Override
            public void onBridgesFound(final ArrayList bridgeArray) {
                // Discovery results skip probing: both lists receive the same entries and no
                // config is fetched.
                if (!bridgeArray.isEmpty()) {
                    // One bridge is selected directly, with several the user must decide
                    foundDevices.clear();
                    selectedDevices.clear();
                    index = 0;
                    foundDevices.addAll(bridgeArray);
                    selectedDevices.addAll(bridgeArray);

                    // A non-empty list always takes one of these two branches, since its size is
                    // at least one.
                    if (selectedDevices.size() == 1) {
                        state.bridges.clear();
                        state.bridges.addAll(selectedDevices);
                        state.selectedIndex = 0;
                        state.isFirstRun = true;
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                ActivityStartup2020 activity = ((ActivityStartup2020) getActivity());
                                activity.setNextEnabled(true);
                                activity.goToPage(5);
                            }
                        });
                    } else if (selectedDevices.size() > 1) {
                        state.bridges.clear();
                        state.bridges.addAll(selectedDevices);
                        state.isFirstRun = false;

                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                ActivityStartup2020 activity = ((ActivityStartup2020) getActivity());
                                activity.setNextEnabled(true);
                                activity.goNext();
                            }
                        });
                    }
                } else {
                    // Nothing has been found
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            buildResultDialog();
                        }
                    });
                }
            }
        });
    }


    // Search the bridges with the scan task
    private void searchByAddress() {
        // Cleared first so bridges from an earlier run do not stay in the state.
        this.state.bridges.clear();
        HostScanTask scan = new HostScanTask();
        // Results arrive in onList, failures in onError; the wizard's SSL flag is passed as the
        // last argument.
        scan.findBridges(true, true, true, new ListCallback() {
            @Override
            public void onList(ArrayList resultList) {
                // The shared probe state must be reset here: a leftover index past the new list
                // size would never equal it, and get() would then fail.
                foundDevices.clear();
                selectedDevices.clear();
                index = 0;
                foundDevices.addAll(resultList);

                // Probe the found devices for their bridge names
                processCandidate();
            }

            @Override
            public void onError(int errorCode, String message) {
                // A scan error goes straight to the result dialog, like a scan that finds no
                // bridge.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        buildResultDialog();
                    }
                });
            }
        }, state.useSsl);
    }
}
