package tv.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityStartupTv;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.util.List;
import java.util.Locale;

/**
 * Guided step fragment that handles the authorization of a specific HUE bridge
 */
public class AuthorizeStepFragment extends BaseStepFragment {

    // Do we need to use the client key feature of the current firmware version? (>= 1.22)
    private boolean usesClientKey = false;

    // Store the current HUE bridge
    private String macAddress = "";
    /**
     * These copies of the selected bridge's fields are taken in onStart. The polling and the save
     * step read them.
     */
    private String bridgeName = "";
    private String bridgeVersion = "";
    private String clientKey = "";

    /**
     * Start of the 30-second authorization window, set in onStart.
     */
    private long lastSeenTime = 0;

    /**
     * Drives the once-per-second polling through timeoutChecker.
     */
    private Handler handler = new Handler();


    /***
     * Prepares the guidance for this step to inform the user on current state
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // When the bridge has no name, the host is shown in the text instead.
        String description = state.selectedBridge.name.length() == 0 ? String.format(Locale.ROOT, getString(R.string.step_authorize_novendor), state.selectedBridge.host) : String.format(Locale.ROOT, getString(R.string.step_authorize_vendor), state.selectedBridge.name);
        return new GuidanceStylist.Guidance(getString(R.string.step_authorize_title), description, "", null);
    }

    /***
     * Prepares the possible actions the user can execute in this step
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // Show cancel option
        actions.add(new GuidedAction.Builder(getActivity())
                .id(0)
                .title(getString(R.string.action_cancel))
                .enabled(true)
                .build());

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /***
     * Provides the custom style resources for the guided step
     */
    @Override
    public int onProvideTheme() {
        return R.style.Theme_App_Leanback_Wizard;
    }

    /***
     * Registers the broadcast receiver when the activity is resumed
     */
    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so results that arrive while paused are not
        // received.
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getActivity().registerReceiver(this.authorizedReceiver, this.authorizedFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getActivity().registerReceiver(this.authorizedReceiver, this.authorizedFilter);
        }
    }

    /***
     * Handles the broadcast from the background service responsible for communication with the HUE bridge
     */
    public IntentFilter authorizedFilter = new IntentFilter("ACTION_AUTHORIZED");
    private BroadcastReceiver authorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // Broadcasts with another action or without extras are ignored.
            if ("ACTION_AUTHORIZED".equals(action) && bundle != null) {
                String username = bundle.getString("EXTRA_USERNAME", "");
                String clientKey = bundle.getString("EXTRA_CLIENTKEY", "");

                // An empty username means the bridge has not authorized yet, so polling continues
                // until the timeout.
                if (username.length() > 0) {
                    // Stop polling before saving so no further requests go out for this bridge.
                    handler.removeCallbacks(timeoutChecker);
                    saveBridgeAndFinish(username, bridgeName, macAddress, "", clientKey);
                }
            }
        }
    };


    /***
     * Pauses the broadcast receiver
     */
    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, because unregistering a receiver that is
        // not registered throws.
        this.getActivity().unregisterReceiver(this.authorizedReceiver);
    }

    /**
     * Stops the polling; onStart begins it again
     */
    @Override
    public void onStop() {
        this.handler.removeCallbacks(this.timeoutChecker);
        super.onStop();
    }

    /**
     * Loads necessary informations when the activity starts
     */
    @Override
    public void onStart() {
        super.onStart();

        // Determine if this bridge requires to use the client key feature of the current firmware version
        this.usesClientKey = false;
        // "1.22.0" gives major 1, minor 22, so the client key is used; "1.21" does not. A
        // single-part or unparseable version leaves 0 and gives false. If only the minor fails to
        // parse, the major alone decides, so "2.x" gives true.
        if (state.selectedBridge.softwareVersion.isEmpty() == false) {
            int major = 0;
            int minor = 0;
            String[] version = state.selectedBridge.softwareVersion.split("\\.");
            if (version.length >= 2) {
                try {
                    major = Integer.parseInt(version[0]);
                    minor = Integer.parseInt(version[1]);
                } catch (Exception ignored) {
                }
            }

            // Firmware 1.22 or newer uses the client key
            usesClientKey = major >= 2 || (major == 1 && minor >= 22);
        }

        // Store the current bridge for further use
        macAddress = state.selectedBridge.macAddress;
        bridgeName = state.selectedBridge.host;
        bridgeVersion = state.selectedBridge.name;
        clientKey = state.selectedBridge.meta;

        // Initiate a look out for the push button trigger
        this.lastSeenTime = System.currentTimeMillis();
        // The first check runs after one second. lastSeenTime marks the start of the 30 seconds.
        this.handler.postDelayed(this.timeoutChecker, 1000);
    }


    /**
     * Executed every second: cancels after 30 seconds, else resends the authorization request
     */
    public Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {

            // Check for timeout and cancel after 30 seconds
            if (System.currentTimeMillis() - lastSeenTime > 30000) {
                handler.removeCallbacks(timeoutChecker);

                // The step change is handed to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseStepFragment nextFragment = new ConfirmStepFragment();
                        nextFragment.setState(state);
                        GuidedStepFragment.add(getFragmentManager(), nextFragment);
                    }
                });
            } else {
                // Resends the request and re-arms itself every second. The loop ends only on
                // timeout or on a broadcast with a username.
                startAuthorizeService(bridgeName, macAddress);
                handler.postDelayed(timeoutChecker, 1000);
            }
        }
    };

    /***
     * Starts the background service that requests the authorization at the HUE bridge
     */
    private void startAuthorizeService(String host, String macAddress) {

        // App name and device model joined by '#', e.g. "App#Model".
        String devicetype = getString(R.string.app_name) + "#" + Build.MODEL;

        // Launch the device authorization (background service)
        Intent serviceIntent = new Intent(this.globalData, ServiceBridgeCommand.class);

        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        serviceIntent.putExtra("EXTRA_COMMAND", 54);
        // The service reports back with this action, which authorizedFilter listens for.
        serviceIntent.putExtra("EXTRA_BROADCAST", "ACTION_AUTHORIZED");
        serviceIntent.putExtra("EXTRA_DEVICETYPE", devicetype);
        serviceIntent.putExtra("EXTRA_IP", host);
        serviceIntent.putExtra("EXTRA_MAC", macAddress);
        serviceIntent.putExtra("EXTRA_PORT", 443);
        serviceIntent.putExtra("EXTRA_SSL", true);
        // Boolean decided in onStart from the firmware version.
        serviceIntent.putExtra("EXTRA_CLIENTKEY", this.usesClientKey);

        this.globalData.startService(serviceIntent);
    }


    /***
     * Adds or updates the new HUE bridge, then closes the current activity
     */
    private void saveBridgeAndFinish(String username, String host, String macAddress, String extra, String clientKey)
    {
        // Is this a force rename of an existing Bridge?
        if (state.forceRename)
        {
            // Update the account of the existing bridge
            Bridge bridge = this.globalData.findBridgeByMac(macAddress);
            // The existing entry keeps its host and MAC; only the username and client key are
            // replaced.
            bridge.getSettings().setAppKey(username);

            bridge.getSettings().setSessionId(clientKey);
        }
        else
        {
            // Add global hue bridge configuration
            Bridge bridge = new Bridge(this.globalData, this.globalData.getBridgeCount());
            bridge.getSettings().setSerialNumber(host);
            bridge.getSettings().setMacRaw(macAddress);
            bridge.getSettings().setAppKey(username);
            bridge.getSettings().setSessionId(clientKey);

            bridge.getSettings().extra = extra;
            // Taken from the field set in onStart from the selected bridge's model id, not from
            // the broadcast key.
            bridge.getSettings().modelId = this.clientKey;

            this.globalData.addBridge(bridge);
        }

        // Store the bridges
        this.globalData.saveAll();

        // Notify the user and close the activity
        if (state.tvMode) {
            // In TV mode the hosting activity must be an ActivityStartupTv, as this cast requires.
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((ActivityStartupTv) getActivity()).openMainTv();
                }
            });
        } else {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    // The message depends on whether an existing bridge was updated or a new one
                    // was added.
                    Toast.makeText(getActivity(), state.forceRename ? 2132020192 : 2132020191, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            });
        }
    }
}
