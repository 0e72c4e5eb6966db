package app.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.hue.ui.MessageDialogFragment;
import bridge.api.BridgeInfo;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityStartup2020;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

/**
 * Wizard step that asks the bridge command service to authorize the selected bridge once per
 * second for up to 30 seconds. It stores the bridge when an "ACTION_AUTHORIZED" broadcast arrives
 * with a non-empty username.
 */
public class BridgeAuthorizeFragment extends WizardStepFragment {

    // Layout elements
    private View rootView = null;
    private TextView messageText = null;

    // State
    private BridgeInfo bridge = null;
    private ProgressBar progressBar = null;
    private long startTime = 0;
    private Handler handler = new Handler();
    private boolean clientKeyRequested = false;

    // Bridge parameters
    private String mac = "";
    private String ip = "";
    private int port = 80;
    private boolean ssl = false;
    private String name = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stop the countdown and release the receiver when the wizard goes away
        handler.removeCallbacks(countdownTask);
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(authReceiver);
            }
            catch (IllegalArgumentException e) {
                // Already unregistered after saving or cancelling
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);

        // Get layout
        rootView = inflater.inflate(R.layout.page_authorize, container, false);

        // Initialize elements
        messageText = rootView.findViewById(R.id.authorizeMessage);
        progressBar = rootView.findViewById(R.id.progressBar);
        // A maximum of 30 matches one increment per request over the 30000 ms window.
        progressBar.setMax(30);

        getArguments();

        setHasOptionsMenu(true);

        return(rootView);
    }

    @Override
    public int getStepId() {
        // Page that follows a successful authorization
        return 6;
    }

    @Override
    public boolean isFinal() {
            return(false);
    }

    @Override
    public void onStepShown() {
        // Init values
        bridge = state.bridges.get(state.selectedIndex);

        // Update texts
        messageText.setText(String.format(getString(R.string.add_text_authorize2),
                bridge.name, bridge.host));

        // Register broadcast receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every onStepShown registers the receiver. It is unregistered in
            // saveAuthorizedBridge, in CancelListener and in onDestroy.
            getActivity().registerReceiver(authReceiver, authFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            getActivity().registerReceiver(authReceiver, authFilter);
        }

        // Set wizard navigation buttons
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityStartup2020 ma = (ActivityStartup2020) getActivity();
                // Navigation stays disabled until authorization succeeds or the user cancels.
                ma.setNextEnabled(false);
            }
        });

        // Start countdown
        startCountdown();
    }

    // ----------------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------------

    private void startAuthorizationService(String ip, int port,
                                           boolean ssl, String mac) {
        // Update progress
        progressBar.incrementProgressBy(1);

        // Build the HUE service parameters
        String deviceType = getString(R.string.app_name) + "#" + android.os.Build.MODEL;

        // Set up the calling intent
        Intent intent = new Intent(globalData,  ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 54);
        // This action must equal the one in authFilter, or the service reply never reaches
        // authReceiver.
        intent.putExtra("EXTRA_BROADCAST", "ACTION_AUTHORIZED");
        intent.putExtra("EXTRA_DEVICETYPE", deviceType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_PORT", port);
        intent.putExtra("EXTRA_SSL", ssl);
        intent.putExtra("EXTRA_MAC", mac);
        // startCountdown sets this from the bridge software version before the first request.
        intent.putExtra("EXTRA_CLIENTKEY", clientKeyRequested);

        // Request authentication
        globalData.startService(intent);
    }

    /**
     * The dialog cannot be dismissed, so the user has to pick retry or cancel.
     */
    private void showTimeoutDialog() {
        // Show a dialog to retry or cancel
        MessageDialogFragment dlg = MessageDialogFragment.createFromResources(
                getActivity(), R.string.add_caption_nolink,
                R.string.add_text_nolink);
        dlg.setDismissible(false);
        dlg.setNegativeButton(R.string.common_buttonretry, new RetryListener());
        dlg.setNeutralButton(R.string.common_buttoncancel, new CancelListener());
        dlg.showDialog(getActivity().getFragmentManager());
    }

    // A small runnable to provide a countdown
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Each tick sends one request until more than 30000 ms have passed since startTime.
            // With the first tick at 1000 ms, that gives about 30 requests before the timeout
            // dialog.
            if ((System.currentTimeMillis() - startTime) > 30000) {
                // Drops any tick still queued, so no request follows the timeout dialog.
                handler.removeCallbacks(countdownTask);

                // Ask the user how to go on
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTimeoutDialog();
                    }
                });
            }
            else {
                // Start the service again
                startAuthorizationService(ip, port, ssl, mac);

                // Call again in a second
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /**
     * Resets the client key flag, copies the bridge parameters and restarts the 30-second window;
     * RetryListener relies on this. A version of "1.22.0" gives major 1, minor 22 and requests a
     * key, while "1.21" does not. "2" has fewer than two parts and stays at 0.0. For "2.x", major
     * 2 is parsed before minor fails, so a key is requested.
     */
    private void startCountdown() {
        // Get version
        clientKeyRequested = false;
        // An empty version string skips parsing, and no client key is requested.
        if (bridge.version.length() > 0) {
            // Split the version string
            int major = 0;
            int minor = 0;
            try {
                String[] parts = bridge.version.split("\\.");
                if (parts.length >= 2) {
                    major = Integer.parseInt(parts[0]);
                    minor = Integer.parseInt(parts[1]);
                }
            }
            catch (Exception e) {
                // Keep the minor version at 0
            }

            // Request a client key from version 1.22 on
            if ((major >= 2) || ((major == 1) && (minor >= 22)))
                clientKeyRequested = true;
        }

        // Get bridge parameters
        mac = bridge.macAddress;
        // countdownTask and authReceiver read these fields rather than bridge.
        ip = bridge.host;
        port = bridge.port;
        ssl = bridge.secure;
        name = bridge.name;

        // Set up the progress bar
        progressBar.setMax(30);
        progressBar.setProgress(0);

        // Start
        startTime = System.currentTimeMillis();
        // The first request goes out after one second, not immediately.
        handler.postDelayed(countdownTask, 1000);
    }
    
    /**
     * Returns without saving, unregistering or moving on when status, ip or mac is empty.
     * authReceiver passes "" as sessionId, so the stored model and state.name end up empty.
     */
    private void saveAuthorizedBridge(String status, String ip, int port,
                                      boolean ssl, String mac, String sessionId, String clientKey) {
        // Check parameters
        if ((status.length() <= 0) || (ip.length() <= 0) || (mac.length() <= 0))
            return;

        // Save the information about the detected bridge
        Bridge b = new Bridge(globalData, globalData.getBridgeCount());
        b.getSettings().setSerialNumber(ip);
        b.getSettings().setMacRaw(mac);
        b.getSettings().setAppKey(status);
        b.getSettings().setSessionId(clientKey);
        b.getSettings().model = sessionId;

        // Depending on SSL, the connection parameters are different
        if (ssl) {
            // SSL uses protocol 1 with httpsPort, plain uses protocol 0 with httpPort; only the
            // matching port field is set.
            b.getSettings().useHttps = true;
            b.getSettings().httpsPort = port;
        }
        else {
            b.getSettings().useHttps = false;
            b.getSettings().httpPort = port;
        }

        // Register the current bridge
        globalData.addBridge(b);

        // Update wizard state
        state.ip = ip;
        state.mac = mac;
        state.name = sessionId;
        state.useSsl = ssl;
        state.port = port;

        // Save the current global data
        globalData.saveAll();

        // Unregister broadcast receiver
        getActivity().unregisterReceiver(authReceiver);

        // Notify the main activity and go ahead
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Navigation is re-enabled before moving to the next page.
                ActivityStartup2020 ma = (ActivityStartup2020) getActivity();
                ma.setNextEnabled(true);
                ma.goNext();
            }
        });
    }

    /**
     * Must carry the same action as EXTRA_BROADCAST in startAuthorizationService.
     */
    public IntentFilter authFilter = new IntentFilter("ACTION_AUTHORIZED");
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Check intent
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();
            // Other actions and intents without extras are ignored. An empty username leaves the
            // countdown running, so the next tick asks again.
            if ("ACTION_AUTHORIZED".equals(action) && (extras != null)) {
                // Get username and client key
                final String status = extras.getString("EXTRA_USERNAME", "");
                final String clientKey = extras.getString("EXTRA_CLIENTKEY", "");

                // Check if we got something in status
                if (status.length() > 0) {
                    // Stop the handler
                    handler.removeCallbacks(countdownTask);

                    // Store the current bridge information in globalData
                    saveAuthorizedBridge(status, ip, port, ssl, mac, "", clientKey);
                }
            }
        }
    };

    // ----------------------------------------------------------------------------
    // Callbacks to handle dialogs
    // ----------------------------------------------------------------------------

    private final class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The countdown already stopped at the timeout, so this only unregisters, re-enables
            // navigation and leaves. On a first run it returns to page 1, otherwise it closes the
            // wizard.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unregister broadcast receiver
                    getActivity().unregisterReceiver(authReceiver);

                    // Notify the main activity that we are done
                    ActivityStartup2020 ma = (ActivityStartup2020) getActivity();
                    ma.setNextEnabled(true);

                    // Back to the connection mode page
                    if (state.isFirstRun)
                        ma.goToPage(1);
                    else
                        ma.openMain();
                }
            });
        }
    }

    /**
     * Restarts the 30-second window. The receiver from onStepShown is still registered, so it is
     * not registered again.
     */
    private final class RetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Restart the process again
            startCountdown();
        }
    }
}
