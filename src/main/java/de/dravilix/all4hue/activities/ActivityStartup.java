package de.dravilix.all4hue.activities;
import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.bridge.BridgeCallback;
import bridge.api.HueClient;
import bridge.api.BridgeInfo;
import de.dravilix.all4hue.bridge.BridgeSearchListener;
import bridge.api.HostScanTask;
import de.dravilix.all4hue.components.DialogBuilder;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.WidgetAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Startup flow. With no stored bridge it searches the network. With one bridge that has no MAC it
 * queries that bridge. Otherwise it opens the main activity. PushLink results come back with
 * request code 1000 and bridge selection results with request code 2000.
 */
public class ActivityStartup
    extends AppCompatActivity
    implements BridgeSearchListener
{


    // Logging tag
    private static final String TAG = "ActivityStartup";


    private GlobalData globalData = null;
    private TextView statusText = null;


    /**
     * Listener for the dialog button
     */
    private final class ExitListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // Exit the application
            finish();
        }
    }


    /**
     * Listener to allow the user to enter the IP manually.
     */
    private final class ManualIpListener implements DialogInterface.OnClickListener
    {
        /**
         * A null bridge means no bridge is stored yet. A valid IP then starts a new query and
         * PushLink instead of updating an existing entry.
         */
        Bridge bridge = null;
        String ipAddress    = "";


        /**
         * Constructor
         * @param config    The bridge to test.
         */
        public ManualIpListener(Bridge config)
        {
            // With a null config the input field starts empty. Otherwise it is prefilled with the
            // IP currently stored for that bridge.
            if (config != null)
            {
                bridge = config;
                ipAddress = config.getSettings().getSerialNumber();
            }
        }


        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // Show the dialog to enter the IP
            DialogBuilder dialogBuilder = DialogBuilder.newInputInstance(getApplicationContext(), R.string.dialog_ip_hint, R.string.dialog_ip_text, ipAddress);
            dialogBuilder.setCancelable(false);

            dialogBuilder.setPositiveButton(R.string.dialog_neutral, new DialogBuilder.DialogButtonListener()
            {
                @Override
                public void onButtonClick(String text, int id)
                {

                    // Validate the IP
                    String pattern = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
                    Pattern p = Pattern.compile(pattern);
                    Matcher m = p.matcher(text);
                    if (m.find())
                    {
                        // Valid IP
                        final String ip = m.group();
                        // A known bridge only gets its IP replaced. refreshConnectionState() then
                        // decides again whether a query or the main screen follows.
                        if (bridge != null)
                        {
                            // bridge already known. Save IP and continue
                            bridge.getSettings().setSerialNumber(ip);
                            globalData.saveAll();
                            refreshConnectionState();
                        }
                        else
                        {
                            // Query the bridge and start PushLink
                            BridgeCallback callback = new BridgeCallback()
                            {
                                // The IP typed by the user is passed on, not the ip_is value
                                // reported back.
                                @Override
                                public void onSuccess(String name, String mac, String ip_is, String version)
                                {
                                    // Launch the push link activity
                                    startPushLink(ip, mac, name, version);
                                }


                                @Override
                                public void onError(int error, String message)
                                {
                                    // The dialog is posted with runOnUiThread so it is shown on
                                    // the UI thread whichever thread reports the error.
                                    runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            showConnectFailedDialog();
                                        }
                                    });
                                }
                            };

                            // Always false here, because no BridgeConfig exists yet to supply
                            // isSecure().
                            HueClient bridgeClient = new HueClient(getApplicationContext(), false);
                            bridgeClient.queryBridge(ip, callback);
                        }
                    }
                    else
                    {
                        // invalid IP
                        Toast.makeText(ActivityStartup.this, R.string.startup_dialog_ip_invalid, Toast.LENGTH_LONG).show();
                        // An invalid IP returns to the dialog that offered manual entry, so the
                        // user is never left without a dialog.
                        if (bridge == null)
                            showNoBridgeDialog();
                        else
                            showBridgeNotRespondingDialog(bridge);
                    }
                }
            });
            dialogBuilder.setNeutralButton(R.string.dialog_cancel, new DialogBuilder.DialogButtonListener()
            {
                @Override
                public void onButtonClick(String text, int id)
                {
                    // Cancel also returns to the dialog that opened this one.
                    if (bridge == null)
                        showNoBridgeDialog();
                    else
                        showBridgeNotRespondingDialog(bridge);
                }
            });
            dialogBuilder.show(getFragmentManager());
        }
    }


    /**
     * Connects to the given bridge to read its MAC address and assigns it to the stored actions and widgets.
     *
     * @param config    The bridge to connect to.
     */
    private void createUser(final Bridge config)
    {
        // The client uses the bridge's own isSecure() setting, unlike the new-bridge queries,
        // which always pass false.
        HueClient bridgeClient = new HueClient(getApplicationContext(), config.isSecure());

        BridgeCallback callback = new BridgeCallback()
        {
            @Override
            public void onSuccess(String user, String key, String api, String config_is)
            {

                // Update the bridge definition
                config.getSettings().setMacRaw(key);

                // Assign the bridge to all stored actions without a bridge
                for(int actionId = 0; actionId < globalData.actions.size(); actionId++ )
                {
                    MyAction action = globalData.actions.get(actionId);
                    // Only actions without a bridge get this MAC, so actions already bound to
                    // another bridge keep theirs.
                    if(action.bridgeMac.length() == 0)
                        action.bridgeMac = key;
                }

                ArrayList<WidgetAction> widgets = globalData.getWidgetActions();
                // Every widget is rebound to this bridge, even one that already had a MAC.
                for (int i = 0; i < widgets.size(); i++)
                    widgets.get(i).bridgeMac = key;

                // Delete old settings.txt
                deleteFile("Settings.txt");

                // Save the settings
                globalData.saveAll();

                // The settings are saved before openMain() finishes this activity.
                openMain();
            }


            @Override
            public void onError(int error, String message)
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The config passed in is reused, so "again" retries the same bridge and
                        // "enter IP" prefills its IP.
                        showBridgeNotRespondingDialog(config);
                    }
                });
            }
        };

        bridgeClient.queryBridge(config.getSettings().getSerialNumber(), callback);
    }


    /**
     * Launch the activity pushlink
     *
     * @param ip        The IP to connect to
     * @param mac       The MAC address (if known) or empty string
     * @param name      The bridge name (if known) or empty string
     * @param api       The api version (if known) or empty string
     */
    private void startPushLink(String ip, String mac, String name, String api)
    {
        // Open the PushLink activity
        Intent newActivity = new Intent(getApplicationContext(), ActivityPushLink.class);
        // ActivityPushLink reads these keys, and onActivityResult() reads the same names back for
        // request code 1000.
        newActivity.putExtra("EXTRA_IP", ip);
        newActivity.putExtra("EXTRA_MAC", mac);
        newActivity.putExtra("EXTRA_NAME", name);

        // try to extract the API version number
        if (api.length() > 0)
        {
            newActivity.putExtra("EXTRA_API", api);
            int major = 0;
            int minor = 0;
            // The version is parsed as "major.minor[.x]". If parsing fails, major and minor stay
            // 0, so no client key is flagged. If only the minor part fails, major is kept.
            String[] s = api.split("\\.");
            if (s.length >= 2)
            {
                try
                {
                    major = Integer.parseInt(s[0]);
                    minor = Integer.parseInt(s[1]);
                }
                catch (Exception e)
                {
                }
            }

            // If a API version >= 1.22 is found, the ClientKey is supported
            if (major >= 2 || (major == 1 && minor >= 22))
                newActivity.putExtra("EXTRA_CLIENTKEY", true);
        }
        // Request code 1000 is handled in onActivityResult().
        startActivityForResult(newActivity, 1000);
    }


    /**
     * Listener for the dialog button.
     */
    private final class RetryBridgeListener implements DialogInterface.OnClickListener
    {

        Bridge config = null;


        /**
         * Constructor.
         *
         * @param config    The bridge to connect to
         */
        public RetryBridgeListener(Bridge config)
        {
            this.config = config;
        }


        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // Try to connect to the bridge again
            createUser(config);
        }
    }


    /**
     * Show an information dialog that the connection to the bridge failed.
     *
     * @param bridge    The bridge that did not respond.
     */
    private void showBridgeNotRespondingDialog(Bridge bridge)
    {

        // The bridge must not be null because its IP is formatted into the message. The dialog
        // cannot be dismissed, so one of the three buttons must be used.
        DialogBuilder builder = DialogBuilder.newInstance(this, getString(R.string.startup_dialog_bridge_notresponding_title), String.format(getString(R.string.startup_dialog_bridge_notresponding_text), bridge.getSettings().getSerialNumber()));
        builder.setDismissible(false);

        builder.setPositiveButton(R.string.startup_dialog_bridge_notresponding_again, new RetryBridgeListener(bridge));
        builder.setNeutralButton(R.string.startup_dialog_bridge_notresponding_enterip, new ManualIpListener(bridge));
        builder.setNegativeButton(R.string.dialog_exit, new ExitListener());
        builder.show(getFragmentManager());
    }


    /**
     * Listener for the dialog button.
     */
    private final class TryAgainListener implements DialogInterface.OnClickListener
    {

        private String ip = "";
        private String mac = "";
        private String name = "";
        private String apiVersion = "";


        /**
         * Constructor.
         *
         * @param ip        The IP to connect to
         * @param mac       The MAC address (if known) or empty string
         * @param name      The bridge name (if known) or empty string
         * @param api       The api version (if known) or empty string
         *
         */
        public TryAgainListener(String ip, String mac, String name, String api)
        {
            this.ip = ip;
            this.mac = mac;
            this.name = name;
            this.apiVersion = api;
        }


        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // Launch the PushLink Activity again to create the username
            startPushLink(ip, mac, name, apiVersion);
        }

    }


    /**
     * Show an information dialog that no valid authorization is found for the found bridge.
     *
     * @param ip            The IP to connect to
     * @param mac           The MAC address (if known) or empty string
     * @param name          The bridge name (if known) or empty string
     * @param apiVersion    The api version (if known) or empty string
     *
     */
    private void showNoAuthorizationDialog(String ip, String mac, String name, String apiVersion)
    {

        DialogBuilder builder = DialogBuilder.newInstance(this, R.string.startup_dialog_noauthorization_title, R.string.startup_dialog_noauthorization_text);
        builder.setDismissible(false);

        // TryAgain repeats PushLink with the same values as the failed attempt.
        builder.setPositiveButton(R.string.startup_dialog_tryagain, new TryAgainListener(ip, mac, name, apiVersion));
        builder.setNegativeButton(R.string.startup_dialog_exit, new ExitListener());
        builder.show(getFragmentManager());
    }


    // ===========================================================================
    // Recheck the state of the connection and start over

    private final class RetryConnectListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            refreshConnectionState();
        }
    }

    private void refreshConnectionState()
    {

        // A single bridge with an empty MAC has not been queried yet. createUser() then opens the
        // main activity itself, which is why this method returns early.
        int num_bridges = globalData.getBridgeCount();
        if (num_bridges == 0)
        {
            // No bridges defined yet
            statusText.setText(R.string.startup_dialog_searching);
            searchBridges();
        }
        else
        {
            if (num_bridges == 1)
            {
                // We have a single bridge that has to be checked.
                statusText.setText(R.string.startup_dialog_connecting_1);
                final Bridge bridge = globalData.getSelectedBridge();
                String user = bridge.getSettings().getMacRaw();
                boolean hasUser = (user.length() > 0);
                if (!hasUser)
                {
                    createUser(bridge);
                    return;
                }
            }
            else if (num_bridges > 1)
            {
                statusText.setText(String.format(getString(R.string.startup_dialog_connecting), globalData.getBridgeCount()));
            }
            else
                return;

            // Everything is fine. Go to the main activity
            openMain();
        }
    }


    // ===========================================================================
    // Bridge search

    private void searchBridges()
    {
        // Search for the bridges on the network
        HostScanTask bridgeSearcher = new HostScanTask();
        // Results arrive through onBridgesFound() or onSearchError() on this activity.
        bridgeSearcher.search(true, true, true, this, false);
    }


    /**
     * This method is called if no bridge could be found. Show a information dialog.
     */
    private void showNoBridgeDialog()
    {

        DialogBuilder builder = DialogBuilder.newInstance(this, R.string.startup_dialog_nobridge_title, R.string.startup_dialog_nobridge_text);
        builder.setDismissible(false);

        builder.setPositiveButton(R.string.startup_dialog_tryagain, new RetryConnectListener());
        builder.setNeutralButton(R.string.startup_dialog_manual, new ManualIpListener(null));
        builder.setNegativeButton(R.string.startup_dialog_exit, new ExitListener());
        builder.show(getFragmentManager());
    }


    @Override
    public void onSearchError(int error, String message)
    {
        // The event is logged before the dialog so the error message is kept even if the user
        // exits.
        globalData.logEvent(62, message, error);
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                showNoBridgeDialog();
            }
        });
    }


    /**
     * Method for the bridge search listener. This method is called if a bridge was found.
     *
     * @param ipAddresses List of IP addresses
     */
    @Override
    public void onBridgesFound(ArrayList<BridgeInfo> ipAddresses)
    {
        // Only an exact single hit is queried directly. An empty list and several hits both go to
        // ActivitySelectAP.
        if (ipAddresses.size() == 1)
        {
            // If only a single bridge was found, continue with this bridge to get the mac address
            BridgeInfo entry = ipAddresses.get(0);
            HueClient bridgeClient = new HueClient(getApplicationContext(), false);
            // The final copy lets the callback fill in the entry's name, MAC and version.
            final BridgeInfo e = entry;
            BridgeCallback callback = new BridgeCallback()
            {
                @Override
                public void onSuccess(String user_name, String mac, String ip_is, String version)
                {
                    e.macAddress = mac;
                    e.name = user_name;
                    e.apiVersion = version;

                    // Launch the push link activity
                    startPushLink(e.ip, e.macAddress, e.name, e.apiVersion);
                }


                @Override
                public void onError(int error, String message)
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            showConnectFailedDialog();
                        }
                    });
                }
            };

            bridgeClient.queryBridge(entry.ip, callback);

        }
        else
        {
            // Let the user select the bridges
            Intent newActivity = new Intent(getApplicationContext(), ActivitySelectAP.class);
            newActivity.putExtra("EXTRA_ACCESSPOINTS_LIST", ipAddresses);
            newActivity.putExtra("EXTRA_CONFIRMCLOSE", true);
            // EXTRA_CONFIRMCLOSE is set to true for ActivitySelectAP. Request code 2000 is handled
            // in onActivityResult().
            startActivityForResult(newActivity, 2000);
        }
    }


    /**
     * Show a dialog that the connection to a bridge failed
     */
    private void showConnectFailedDialog()
    {

        DialogBuilder builder = DialogBuilder.newInstance(this, R.string.select_ap_connect_failed_title, R.string.select_ap_connect_failed_text);
        builder.setDismissible(false);

        // The only button exits the application.
        builder.setPositiveButton(R.string.dialog_neutral, new ExitListener());
        builder.show(getFragmentManager());
    }


    // ===========================================================================
    // Open the main activity

    private void openMain()
    {
        // Open the MainActivity when done
        Intent newActivity = new Intent(getApplicationContext(), ActivityMain.class);
        startActivity(newActivity);

        // Finishing here keeps Back from returning to the startup screen.
        finish();
    }


    // ===========================================================================
    // Activity results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        boolean handled = false;

        if (requestCode == 1000)
        {
            if (resultCode == RESULT_OK)
            {
                // Get arguments
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    // Get the fields
                    String user = extras.getString("EXTRA_USERNAME", "");
                    String clientKey = extras.getString("EXTRA_CLIENTKEY", "");
                    String mac = extras.getString("EXTRA_MAC", "");
                    String ip = extras.getString("EXTRA_IP", "");
                    String name = extras.getString("EXTRA_NAME", "");
                    String api = extras.getString("EXTRA_API", "");

                    // Username, IP and MAC are required. Client key, name and API version may be
                    // empty.
                    if ((user.length() > 0) && (ip.length() > 0) && (mac.length() > 0))
                    {
                        // Save the access point and continue.
                        Bridge bridgeConfig = new Bridge(globalData, globalData.getBridgeCount());
                        bridgeConfig.getSettings().setSerialNumber(ip);
                        bridgeConfig.getSettings().setMacRaw(mac);
                        bridgeConfig.getSettings().setAppKey(user);
                        bridgeConfig.getSettings().setSessionId(clientKey);
                        bridgeConfig.getSettings().name = name;

                        // With 5 or more stored bridges the new config is not added. The settings
                        // are still saved and the state rechecked.
                        if (globalData.getBridgeCount() < 5)
                            globalData.addBridge(bridgeConfig);
                        // Save the settings
                        globalData.saveAll();
                        refreshConnectionState();
                    }
                    else
                    {
                        // No valid authorization found. Show dialog that suggests to try again
                        showNoAuthorizationDialog(ip, mac, name, api);
                    }
                    handled = true;
                }
            }

            // A cancelled PushLink or a result without extras ends the activity, and with it the
            // startup.
            if (handled)
                return;
            else
                finish();
        }

        if (requestCode == 2000)
        {
            if (resultCode == RESULT_OK)
            {
                // Get arguments
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    // Get the fields
                    ArrayList<BridgeInfo> entries = (ArrayList<BridgeInfo>) extras.getSerializable("EXTRA_ACCESSPOINTS_LIST");
                    if (entries != null)
                    {
                        boolean skipped = false;
                        for (int i = 0; i < entries.size(); i++)
                        {
                            // Create the accesspoint
                            BridgeInfo entry = entries.get(i);
                            // Each config is indexed by the count before it is added, so entries
                            // get consecutive indexes.
                            Bridge bridgeConfig = new Bridge(globalData, globalData.getBridgeCount());
                            bridgeConfig.getSettings().setIp(entry.ip);
                            bridgeConfig.getSettings().setMacRaw(entry.macAddress);
                            bridgeConfig.getSettings().setUsername(entry.username);
                            bridgeConfig.getSettings().setClientKey(entry.clientKey);
                            bridgeConfig.getSettings().name = entry.name;

                            globalData.addBridge(bridgeConfig);

                            // Called only after the config is added to globalData.
                            bridgeConfig.registerUser("", getString(R.string.app_name) + "#" + android.os.Build.MODEL);
                            // The loop stops as soon as 5 bridges are stored, so later entries are
                            // not added.
                            if (globalData.getBridgeCount() < 5)
                                continue;

                            // The bridge limit is reached
                            skipped = (i >= entries.size() - 2);
                            break;
                        }

                        if (skipped)
                            Toast.makeText(globalData, R.string.bridges_limit_error, Toast.LENGTH_LONG).show();

                        // Stay in this activity (does not call finish()), just refresh the state.
                        refreshConnectionState();
                        return;
                    }
                }
            }
            else
                finish();
        }
    }


    // ===========================================================================
    //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        // Get the global data
        globalData = (GlobalData) getApplicationContext();

        // Set the status view text
        statusText = (TextView) findViewById(R.id.startup_text);

        // globalData and statusText must be set before this call, because refreshConnectionState()
        // uses both.
        refreshConnectionState();
    }

}
