/*
 * Sends each PutRequestParams in turn from a worker thread. The method, path and body pass through
 * to BridgeConfigTask.send, and the result goes to the request's StatusCallback.
 */
package bridge.api;

import android.os.AsyncTask;

// PUT/POST/DELETE of one v2 resource on the bridge's https port (v1 on port 80 when not secure)
public class PutRequest extends AsyncTask<PutRequest.PutRequestParams, Void, Void> {

    public static class PutRequestParams {
        final String address, user, mac, method, path, body;
        final boolean secure;
        final StatusCallback callback;

        public PutRequestParams(String address, String user, String mac, String method, String path, String body, boolean secure, StatusCallback callback) {
            this.address = address; this.user = user; this.mac = mac; this.method = method; this.path = path;
            this.body = body; this.secure = secure; this.callback = callback;
        }
    }

    @Override
    protected Void doInBackground(PutRequestParams... requests) {
        for (PutRequestParams r : requests) {
            try {
                // The secure flag picks the connection: HueClient.requestResourceHttps on port
                // 443, or openMethodConnection on port 80 with its own flag false. No other port
                // is ever used here.
                BridgeConfigTask.send(r.secure ? HueClient.requestResourceHttps(r.address, 443, r.user, r.method, r.path)
                        : HueClient.openMethodConnection(r.address, 80, r.user, r.method, r.path, false), r.body, r.path, r.callback);
            } catch (Exception e) {
                // Failures become code 10001 keyed by the path, and are dropped when there is no
                // callback.
                if (r.callback != null) r.callback.onStatus(r.path, 10001, String.valueOf(e.getMessage()));
            }
        }
        return null;
    }
}
