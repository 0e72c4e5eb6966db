/*
 * Sends a DELETE for each SensorUploadRequest from a worker thread. It opens the connection with
 * the request's port and secure flag, sends an empty body and passes the outcome to the request's
 * StatusCallback.
 */
package bridge.api;

import android.os.AsyncTask;

// removes one v1 resource (/sensors/<id> or /rules/<id>) from the bridge
public class SensorUploadTask extends AsyncTask<SensorUploadTask.SensorUploadRequest, Void, Void> {

    public static class SensorUploadRequest {
        final String address, user, path;
        final int port;
        final boolean secure;
        final StatusCallback callback;

        public SensorUploadRequest(String address, String user, int port, String path, boolean secure, StatusCallback callback) {
            this.address = address; this.user = user; this.port = port; this.path = path; this.secure = secure; this.callback = callback;
        }
    }

    @Override
    protected Void doInBackground(SensorUploadRequest... requests) {
        for (SensorUploadRequest r : requests) {
            try {
                // Each request is handled on its own: an exception here becomes onStatus(path,
                // 10001, message), and the loop goes on to the next request.
                BridgeConfigTask.send(HueClient.openDeleteConnection(r.address, r.port, r.user, r.path, r.secure), "", r.path, r.callback);
            } catch (Exception e) {
                if (r.callback != null) r.callback.onStatus(r.path, 10001, String.valueOf(e.getMessage()));
            }
        }
        return null;
    }
}
