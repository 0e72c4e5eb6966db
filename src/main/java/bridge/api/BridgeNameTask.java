/*
 * Probes one or more hosts in the background. For each ProbeParams it opens a GET on the host's
 * config resource and turns the reply into either onBridgeInfo or onError on that request's own
 * ConfigCallback. A reply counts as a bridge only when the call reported no error, the body parses
 * as a JSON object and that object carries a non-empty mac.
 */
package bridge.api;

import android.os.AsyncTask;

import org.json.JSONObject;

// asks a host for its unauthenticated /api/config and reports name, mac, model id and api version
public class BridgeNameTask extends AsyncTask<BridgeNameTask.ProbeParams, Void, Void> {

    public static class ProbeParams {
        final String host;
        final int port;
        final boolean secure;
        final ConfigCallback callback;

        public ProbeParams(String host, int port, boolean secure, ConfigCallback callback) {
            this.host = host; this.port = port; this.secure = secure; this.callback = callback;
        }
    }

    @Override
    protected Void doInBackground(final ProbeParams... params) {
        // Params run one after another; a failure on one host is caught inside the loop and does
        // not stop the rest.
        for (final ProbeParams p : params) {
            StatusCallback result = new StatusCallback() {
                @Override
                public void onStatus(String state, int errorCode, String reply) {
                    JSONObject json = null;
                    try { json = new JSONObject(reply); } catch (Exception ignored) {}
                    // Code 10000 marks a call that reported no error but gave no usable data. For
                    // example, errorCode 0 with the body "[]" fails to parse as an object, leaves
                    // json null and ends up here.
                    if (errorCode == 0 && json != null && json.optString("mac").length() > 0)
                        p.callback.onBridgeInfo(json.optString("name"), json.optString("mac"), json.optString("modelid"), json.optString("apiversion"));
                    else
                        p.callback.onError(errorCode != 0 ? errorCode : 10000, reply);
                }
            };
            try {
                BridgeConfigTask.send(HueClient.openGetConnection(p.host, p.port, "", "", "config", p.secure), "", "", result);
            } catch (Exception e) {
                // 10001 marks a failure to open or send; String.valueOf turns a null exception
                // message into the text "null".
                p.callback.onError(10001, String.valueOf(e.getMessage()));
            }
        }
        return null;
    }
}
