/*
 * Sends one DELETE request off the UI thread through AsyncTask and hands the outcome to the
 * request's callback. The executor calls doInBackground, which calls fetchInBackground. That
 * method opens the connection through HueClient.openDeleteConnection, reads the body only when the
 * reply is HTTP 200, works out an error text, and calls ResponseCallback.onResponse from the
 * worker thread. onPostExecute then calls the empty onResult hook on the UI thread.
 */
package app.cleanup.steps;

import ColorMath.ApiErrors;
import app.backup.ResponseCallback;
import bridge.api.HueClient;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class HttpRequestTask extends AsyncTask<HttpRequestTask.Request, Void, Void> {

    /**
     * Holds everything one call needs: where to connect, the path and token passed to the
     * connection helper, and the callback that receives the result.
     */
    public static class Request {
        public ResponseCallback callback;
        public String host;
        public int port;
        public boolean secure;
        public String token;
        public String path;
        public String body;

        public Request(String host, int port, String path, String body, boolean secure, String token, ResponseCallback callback) {
            this.host = host;
            this.port = port;
            this.path = path;
            this.body = body;
            this.secure = secure;
            this.token = token;
            this.callback = callback;
        }
    }

    // Handle HTTP request in the background to be asynchronous.
    protected Void fetchInBackground(Request ... repos) {
        // error stays 0 unless an exception is thrown, and the callback receives it as its first
        // argument.
        int error = 0;
        String errormsg = "";
        String buf = "";

        try {
            // Only repos[0] is read, so any further Request objects passed to execute have no
            // effect.
            HttpURLConnection proxy = HueClient.openDeleteConnection(repos[0].host, repos[0].port, repos[0].token, repos[0].path, repos[0].secure);

            // For any status other than 200, buf stays empty and no exception is raised, so error
            // remains 0.
            if (proxy.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(proxy.getInputStream()));
                StringBuffer response = new StringBuffer();

                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    response.append(inputLine);
                }

                reader.close();
                buf = response.toString();
                proxy.disconnect();
            }
        } catch (Exception e) {
            error = 10001;
            // Some exceptions have a null message, so toString() is used to keep errormsg
            // non-empty.
            errormsg = e.getMessage() != null ? e.getMessage() : e.toString();
        }

        if(errormsg.length() == 0) {
            // When no exception occurred, the message comes from ApiErrors.getErrorText applied to
            // the response body, which may be the empty string.
            errormsg = ApiErrors.getErrorText(null, -1, buf);
        }

        // Runs on the background thread, so a callback that touches views has to post back to the
        // UI thread itself.
        repos[0].callback.onResponse(error, "", null, errormsg);

        return null;
    }

    protected void onResult(Void result) {}

    @Override
    protected Void doInBackground(Request ... requests) {
        return fetchInBackground(requests);
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }
}
