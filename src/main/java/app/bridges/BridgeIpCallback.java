/*
 * Checks the address and port typed into the bridge IP dialog and, when both are usable, passes
 * them to BridgeIpRunnable on the UI thread; otherwise it shows one of two error toasts. The
 * stored bridge is null when a new bridge is being added.
 */
package app.bridges;

import android.widget.Toast;

import app.hue.ui.MessageDialogFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BridgeIpCallback implements MessageDialogFragment.DialogResultListener {
    final BridgeListFragment fragment;
    final Bridge bridge;

    BridgeIpCallback(BridgeListFragment f, Bridge b)
    {
        this.fragment = f;
        this.bridge = b;
    }

    @Override
    public void onResult(String ip, String port, boolean secure, int resultCode)
    {
        Pattern r = Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
        Matcher m = r.matcher(ip);

        if (m.find())
        {
            boolean validPort = true;
            int portValue = 443;
            try {
                // An empty field means 443; text such as "80a" throws and leads to the error2
                // toast.
                portValue = port.length() > 0 ? Integer.parseInt(port) : 443;
            } catch (Exception e) { validPort = false; }

            if (validPort) {
                this.fragment.getActivity().runOnUiThread(new BridgeIpRunnable(this, m, portValue, secure));
            } else {
                Toast.makeText(this.fragment.getActivity(), R.string.app_bridges_set_error2, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.fragment.getActivity(), R.string.app_bridges_set_error1, Toast.LENGTH_LONG).show();
        }
    }
}
