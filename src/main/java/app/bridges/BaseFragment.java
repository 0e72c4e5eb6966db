/*
 * Shared base for the app's list fragments. On attach it caches the host activity, the application
 * context and GlobalData, and updateView switches between a list and an empty-state panel
 * according to the selected bridge's status. The retry button on that panel leads to one of two
 * recovery flows: authorizing again through the push-link activity, or searching the network for
 * the bridge and storing its new host. The push-link activity returns with code 98765 to
 * onActivityResult, which saves the returned credentials and reconnects. Subclasses must assign
 * device and the empty-state and list views before updateView or onClick uses them.
 */
package app.bridges;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.hue.ui.MessageDialogFragment;
import bridge.api.BridgeDiscovery;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivityPushLink;
import de.dravilix.all4hue.components.MyRecyclerView2023;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.BridgeInfo;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    // App
    protected ActivityMain mainActivity = null;
    protected Context context = null;
    protected GlobalData globalData = null;
    protected View rootView = null;

    // GUI (Empty)
    protected LinearLayout emptyLayout = null;
    protected TextView emptyText = null;
    protected Button retryButton = null;

    // GUI (List)
    protected MyRecyclerView2023 listView = null;

    // Data
    protected Bridge device = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 98765 is the one PushLinkClickListener starts the activity with, so a
        // subclass that overrides onActivityResult must call super for this handling to run.
        super.onActivityResult(requestCode, resultCode, intent);

        // --- Return from PushLink-Activity
        if (requestCode == 98765) {
            if (resultCode == Activity.RESULT_OK) {
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    String userName = extras.getString("EXTRA_USERNAME", "");
                    String clientKey = extras.getString("EXTRA_CLIENTKEY", "");
                    String mac = extras.getString("EXTRA_MAC", "");
                    String ip = extras.getString("EXTRA_IP", "");
                    // User name, IP and MAC must all be non-empty, while the client key may be
                    // empty. Otherwise, as with a non-OK result or missing extras, control falls
                    // through to the push error dialog below.
                    if (userName.length() > 0 && ip.length() > 0 && mac.length() > 0) {

                        // The returned MAC chooses which stored bridge receives the credentials.
                        // If no bridge matches, the method returns without saving anything and
                        // without showing an error.
                        Bridge bridge = globalData.findBridgeByMac(mac);
                        if (bridge != null) {
                            bridge.getSettings().setAppKey(userName);
                            bridge.getSettings().setSessionId(clientKey);
                            globalData.saveAll();
                            device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
                        }
                        return;
                    }
                }
            }

            MessageDialogFragment dlgPL = MessageDialogFragment.createFromResources(getActivity(), R.string.push_error, R.string.push_error_retry);
            dlgPL.setNegativeButton(R.string.ok, null);
            dlgPL.showDialog(getFragmentManager());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the application context rather than the activity. The GlobalData cast needs the
        // app's Application class to be GlobalData, and the ActivityMain cast throws
        // ClassCastException under any other host activity.
        context = activity.getApplicationContext();
        globalData = (GlobalData) context.getApplicationContext();
        mainActivity = (ActivityMain) activity;
    }

    /**
     * Each subclass supplies the string resource for its screen title.
     */
    public abstract int getTitleResId();

    @Override
    public void onClick(View v) {
        // Same status lookup as in updateView: -1 means no bridge is set, which reaches the
        // default case and ignores the click.
        int status;
        if (device != null) {
            status = device.getSettings().getStatus();
        } else {
            status = -1;
        }
        if (v == retryButton) {
            MessageDialogFragment sncDlgCheck;
            DialogInterface.OnClickListener listener;
            switch (status) {
                // --- Authorize again with the link button
                case 1:
                    // Status 1 offers authorization again, and confirming runs
                    // PushLinkClickListener.
                    sncDlgCheck = MessageDialogFragment.createFromResources(context, R.string.settings_device_unavailable, R.string.settings_device_unavailable_text);
                    listener = new PushLinkClickListener();
                    break;

                // --- Connection
                case 10001:
                    // Checks the Wi-Fi network only. If it is missing or not connected, an OK
                    // dialog is shown and no recovery is offered.
                    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (info == null || !info.isConnected()) {
                        // --- Wireless not available
                        sncDlgCheck = MessageDialogFragment.createFromResources(context, R.string.settings_device_unavailable_wireless, R.string.settings_device_unavailable_wireless_text);
                        sncDlgCheck.setNegativeButton(R.string.ok, null);
                        sncDlgCheck.showDialog(getFragmentManager());
                        return;
                    }

                    // Only a model id equal to "BSB002", ignoring case, gets the sync offer; any
                    // other model ends with the plain failure dialog.
                    if (!device.getSettings().modelId.equalsIgnoreCase("BSB002")) {
                        // --- Standard failure
                        sncDlgCheck = MessageDialogFragment.createFromResources(context, R.string.settings_device_unavailable_bridge, R.string.settings_device_unavailable_bridge_text);
                        sncDlgCheck.setNegativeButton(R.string.ok, null);
                        sncDlgCheck.showDialog(getFragmentManager());
                        return;
                    }

                    // --- Sync
                    sncDlgCheck = MessageDialogFragment.createFromResources(context, R.string.settings_device_sync_confirm, R.string.settings_device_sync_confirm_text);
                    listener = new SyncClickListener();
                    break;

                default:
                    return;
            }
            // The chosen listener goes on the negative button slot with the yes label, and the
            // neutral abort button only closes the dialog.
            sncDlgCheck.setNegativeButton(R.string.yes, listener);
            sncDlgCheck.setNeutralButton(R.string.abort, null);
            sncDlgCheck.showDialog(getFragmentManager());
        }
    }

    /**
     * The parameter supplies only the status text; the status itself comes from device. For
     * example, status 0 shows the list, 1 or 10001 show the text with the retry button, and any
     * other status, or no device (-1), shows the text without it, matching the statuses onClick
     * can act on.
     */
    public void updateView(BridgeInfo bridge) {
        int status;
        if (device != null) {
            status = device.getSettings().getStatus();
        } else {
            status = -1;
        }
        if (status != -1) {

            if (status == 0) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                return;
            }

            if (status == 1 || status == 10001) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyText.setText(bridge.getStatusText(context, false));
                retryButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyText.setText(bridge.getStatusText(context, false));
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Runs once the user confirms the sync dialog. It shows a progress dialog, searches the
     * network for bridges and compares each result with the stored MAC address.
     */
    private final class SyncClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final MessageDialogFragment dlgSync = MessageDialogFragment.createWithResourceText(getActivity(), R.string.settings_device_sync, R.string.settings_device_sync_info);
            dlgSync.showDialog(getFragmentManager());
            new BridgeDiscovery(context, new BridgeDiscovery.OnBridgesFoundListener() {
                @Override
                public void onBridgesFound(ArrayList bridges) {
                    dlgSync.dismiss();
                    // The elements are bridge.api.BridgeInfo values; the first whose MAC matches,
                    // ignoring case, is used and the loop stops.
                    boolean found = false;
                    if (bridges.size() > 0) {
                        for (Object item : bridges) {
                            bridge.api.BridgeInfo info = (bridge.api.BridgeInfo) item;
                            if (info.macAddress.equalsIgnoreCase(device.getSettings().getMacAddress())) {
                                // A match writes the discovered host through setSerialNumber, the
                                // same value PushLinkClickListener later sends as EXTRA_IP, then
                                // saves and reconnects.
                                found = true;

                                // --- Set new IP
                                device.getSettings().setSerialNumber(info.host);

                                // --- Save
                                globalData.saveAll();

                                // --- Reload resources
                                device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);

                                // --- Show hint
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageDialogFragment dlgOK = MessageDialogFragment.createSimple(getActivity(), getString(R.string.settings_device_sync_OK), getString(R.string.settings_device_sync_OK_info));
                                        dlgOK.setNegativeButton(R.string.ok, null);
                                        dlgOK.showDialog(getFragmentManager());
                                    }
                                });
                                break;
                            }
                        }
                    }
                    // An empty result or no matching MAC leads here. Like the success hint, this
                    // dialog is posted with runOnUiThread, so it is built on the UI thread
                    // whichever thread delivers the discovery callback.
                    if (!found) {
                        // --- Show hint
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialogFragment dlgOK = MessageDialogFragment.createSimple(getActivity(), getString(R.string.settings_device_sync_failed), getString(R.string.settings_device_sync_failed_info2));
                                dlgOK.setNegativeButton(R.string.ok, null);
                                dlgOK.showDialog(getFragmentManager());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Starts the push-link activity with the selected bridge's address, port, HTTPS flag, MAC and
     * name, and expects the result under code 98765.
     */
    private final class PushLinkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getActivity(), ActivityPushLink.class);
            intent.putExtra("EXTRA_IP", BaseFragment.this.device.getSettings().getSerialNumber());
            intent.putExtra("EXTRA_PORT", BaseFragment.this.device.getSettings().getPort());
            intent.putExtra("EXTRA_SSL", BaseFragment.this.device.getSettings().supportsHttps());
            intent.putExtra("EXTRA_MAC", BaseFragment.this.device.getSettings().getMacAddress());
            intent.putExtra("EXTRA_NAME", BaseFragment.this.device.getSettings().name);

            int major = 0, minor = 0;
            // Only the first two dot-separated parts count, and parse errors are swallowed,
            // keeping whatever was parsed before the failure. For example, "1.24.0" gives major 1
            // and minor 24 and sets the flag, "1.21" does not, and "2.x" keeps major 2 after the
            // second parse fails, so the flag is still set.
            String[] div = BaseFragment.this.device.getSettings().apiVersion.split("\\.");
            if (div.length >= 2) {

                try {
                    major = Integer.parseInt(div[0]);
                    minor = Integer.parseInt(div[1]);
                } catch (Exception e) { }
            }
            if (major >= 2 || (major == 1 && minor >= 22)) {
                // The flag is added only for API 1.22 or later; the EXTRA_CLIENTKEY string that
                // comes back is stored as the session id in onActivityResult.
                intent.putExtra("EXTRA_CLIENTKEY", true);
            }
            startActivityForResult(intent, 98765);
        }
    }
}
