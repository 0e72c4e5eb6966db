/*
 * Sends v1 requests to a bridge on an AsyncTask worker, one per Request, in the order given.
 * doInBackground opens a connection through HueClient, using the DELETE form or the request's
 * method. send then writes the body and reads the reply from the input or error stream. It reports
 * to the request's callback, tagged with the request path. A failure while opening is reported
 * with 10001 and the exception message. A null callback silences a request entirely.
 */
package bridge.api;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

// sends one v1 request (POST/PUT/DELETE with a JSON body) and reports 0 and the reply, or an error code
public class BridgeConfigTask extends AsyncTask<BridgeConfigTask.Request, Void, Void> {

    public static class Request {
        final String address, user, method, path, body;
        final int port;
        final boolean secure;
        final StatusCallback callback;

        public Request(String address, int port, String user, String method, String path, String body, boolean secure, StatusCallback callback) {
            this.address = address; this.port = port; this.user = user; this.method = method;
            this.path = path; this.body = body; this.secure = secure; this.callback = callback;
        }
    }

    public static class RuleUploadRequest extends Request {
        /**
         * Takes user before port, unlike Request, and passes them on in Request's order.
         */
        public RuleUploadRequest(String address, String user, int port, String method, String path, String body, boolean secure, StatusCallback callback) {
            super(address, port, user, method, path, body, secure, callback);
        }
    }

    // writes the body (if any), reads the reply; status 0 on HTTP 200, else the HTTP code, 10001 on failure
    static void send(HttpURLConnection conn, String body, String tag, StatusCallback callback) {
        int status;
        StringBuilder reply = new StringBuilder();
        try {
            // A null or empty body skips writing, so no output stream is opened.
            if (body != null && body.length() > 0) {
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(body);
                writer.close();
            }
            status = conn.getResponseCode();
            // Codes of 400 and above come from getErrorStream, which can be null; the reply then
            // stays empty.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) reply.append(line);
                reader.close();
            }
            conn.disconnect();
            // Example: 200 becomes 0, while 201 or 404 are reported unchanged.
            if (status == 200) status = 0;
        } catch (Exception e) {
            status = 10001;
            // String.valueOf turns a null message into the text "null" instead of throwing.
            reply = new StringBuilder(String.valueOf(e.getMessage()));
        }
        // Called on the worker thread.
        if (callback != null) callback.onStatus(tag, status, reply.toString());
    }

    @Override
    protected Void doInBackground(Request... requests) {
        for (Request r : requests) {
            try {
                send("DELETE".equals(r.method) ? HueClient.openDeleteConnection(r.address, r.port, r.user, r.path, r.secure)
                        : HueClient.openMethodConnection(r.address, r.port, r.user, r.method, r.path, r.secure), r.body, r.path, r.callback);
            } catch (Exception e) {
                // Covers failures while opening the connection, using the same path tag and
                // failure code as send.
                if (r.callback != null) r.callback.onStatus(r.path, 10001, String.valueOf(e.getMessage()));
            }
        }
        return null;
    }
}
