/*
 * Lets the user type a bridge's IPv4 address and port, checks them, and asks the bridge for its
 * configuration before moving on to authorization. connect validates the input, shows a searching
 * dialog and calls HueClient.fetchBridgeConfig. On success the callback replaces the wizard's
 * bridge list with the one bridge that answered and jumps to page 5. Port and SSL start from the
 * shared WizardState, the checkbox writes straight back to it, and the Next button stays disabled,
 * so the callback's goToPage is how the user moves forward.
 */
package app.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.hue.ui.MessageDialogFragment;
import bridge.api.BridgeInfo;
import bridge.api.HueClient;
import bridge.api.ConfigCallback;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityStartup2020;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManualBridgeFragment extends WizardStepFragment {

    // Layout elements
    private View rootView = null;
    private EditText ipField = null;
    private EditText portField = null;
    private Button connectButton = null;
    private CheckBox sslBox = null;

    // Dialog
    private MessageDialogFragment progressDialog = null;

    // State
    private String ip = "";
    private int port = 80;
    private boolean ssl = false;
    private boolean ready = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);

        // Init values from state
        port = state.port;
        ssl = state.useSsl;

        // Get layout
        rootView = inflater.inflate(R.layout.page_manual, container, false);

        // Initialize elements
        ipField = rootView.findViewById(R.id.manual_ip_address);
        portField = rootView.findViewById(R.id.manual_ip_port);
        portField.setText(String.format(Locale.ROOT, "%d", port));

        sslBox = rootView.findViewById(R.id.chkbox_ssl);
        sslBox.setChecked(ssl);
        sslBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box follows state.useSsl rather than its own toggle: the flag is flipped and
                // the box is set to match, so the two stay equal. connect later reads the box.
                state.useSsl = !state.useSsl;
                sslBox.setChecked(state.useSsl);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sslBox.invalidate();
                    }
                });
            }
        });

        connectButton = rootView.findViewById(R.id.button);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });

        getArguments();

        setHasOptionsMenu(true);

        return(rootView);
    }

    /**
     * Returns 5, the authorization page, only while ready is true; connect sets it to false at its
     * start.
     */
    @Override
    public int getStepId() {
        // Authorize the entered bridge
        if (ready)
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
        // Set wizard navigation buttons
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityStartup2020 ma = (ActivityStartup2020) getActivity();
                // With Next disabled, the only way forward from this page is the fetch callback.
                ma.setNextEnabled(false);
            }
        });
    }

    // ----------------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------------

    private void connect() {
        // Get values
        state.bridges.clear();
        // The bridge list is cleared just above, so an earlier search result is gone even if the
        // input then fails validation.
        ready = false;
        String ipStr = ipField.getText().toString();
        String portStr = portField.getText().toString();
        boolean useSsl = sslBox.isChecked();

        // Validate IP address and port
        Pattern ptrn = Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}"+
                "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
        Matcher mtch = ptrn.matcher(ipStr);
        if (mtch.find()) {
            ip = mtch.group();
        }
        else {
            Toast.makeText(getActivity(), R.string.setting_invalid_address, Toast.LENGTH_LONG).show();
            return;
        }
        // Empty text and anything Integer.parseInt rejects, such as "80a", show the same
        // invalid-address toast and return before any network call.
        if (portStr.length() > 0) {
            try {
                port = Integer.parseInt(portStr);
            }
            catch(Exception e) {
                Toast.makeText(getActivity(), R.string.setting_invalid_address, Toast.LENGTH_LONG).show();
                return;
            }
        }
        else {
            Toast.makeText(getActivity(), R.string.setting_invalid_address, Toast.LENGTH_LONG).show();
            return;
        }

        // Show a progress dialog
        progressDialog = MessageDialogFragment.createWithResourceText(getActivity(),
                R.string.setting_dialog_searching_caption,
                R.string.setting_dialog_searching_text);
        // Shown before the request is sent; both callback paths dismiss it.
        progressDialog.showDialog(getActivity().getFragmentManager());

        // Fetch bridge information from given address:port
        final ConfigCallback showdownCallback = new ConfigCallback() {
            @Override
            public void onBridgeInfo(final String name, final String macAddress,
                                     final String modelId, final String softwareVersion) {
                // The reply can arrive after the fragment has left its activity, when getActivity
                // returns null; in that case the result is dropped.
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No longer busy
                        progressDialog.dismiss();

                        // Create information for bridge object
                        BridgeInfo b = new BridgeInfo(ip, port, useSsl, macAddress,
                                "", modelId);
                        // BridgeAuthorizeFragment.startCountdown splits this version into major
                        // and minor. For example, "1.22.0" gives 1 and 22, which makes it request
                        // a client key.
                        b.version = softwareVersion;
                        b.name = name;

                        // Add bridge to list
                        state.bridges.add(b);
                        // connect cleared the list, so this bridge is the only entry and index 0
                        // selects it for BridgeAuthorizeFragment.
                        state.selectedIndex = 0;
                        state.isFirstRun = true;

                        // Go forward to authorization page
                        ActivityStartup2020 ma = (ActivityStartup2020) activity;
                        ma.setNextEnabled(true);
                        // Page 5 is BridgeAuthorizeFragment in WizardPagerAdapter. Because
                        // isFirstRun is true, cancelling there returns to page 1.
                        ma.goToPage(5);
                    }
                });
            }

            @Override
            public void onError(int responseCode, String error) {
                // Show an error message
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // The dialog is closed first so the toast shows, and the fields stay as
                        // typed for another attempt.
                        Toast.makeText(activity, R.string.setting_invalid_validate, Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        // The SSL flag is read from the checkbox when the button is tapped, and ip and port are
        // the values just validated.
        new HueClient(getActivity(), useSsl).fetchBridgeConfig(ip, port, showdownCallback);
    }
}
