/*
 * Runs one GET per GetRequestParams on a worker thread. It opens the connection with
 * HueClient.getResourceHttps and hands it, with an empty body, to BridgeConfigTask.send, which
 * reports to the request's StatusCallback.
 */
package bridge.api;

import android.os.AsyncTask;

// GET of one v2 resource (https://host:port/clip/v2/resource<path>)
public class GetRequest extends AsyncTask<GetRequest.GetRequestParams, Void, Void> {

    public static class GetRequestParams {
        final String address, user, mac, path;
        final int port;
        final StatusCallback callback;

        public GetRequestParams(String address, String user, int port, String mac, String path, StatusCallback callback) {
            this.address = address; this.user = user; this.port = port; this.mac = mac; this.path = path; this.callback = callback;
        }
    }

    @Override
    protected Void doInBackground(GetRequestParams... requests) {
        for (GetRequestParams r : requests) {
            try {
                BridgeConfigTask.send(HueClient.getResourceHttps(r.address, r.port, r.user, r.path), "", r.path, r.callback);
            } catch (Exception e) {
                // Open or send failures come back as code 10001 with the path as the state; when
                // the callback is null they are dropped and the loop goes on.
                if (r.callback != null) r.callback.onStatus(r.path, 10001, String.valueOf(e.getMessage()));
            }
        }
        return null;
    }
}
