/*
 * Performs an HTTPS GET described by a FetchRequest on an AsyncTask worker and passes the outcome
 * to the request's ResponseCallback. The reply text is read in full, one outer pair of square
 * brackets is removed, and the rest is parsed as a single JSON object. The callback runs on the
 * worker thread, not in onPostExecute.
 */
package app.scenes;

import app.backup.ResponseCallback;

import bridge.api.HueClient;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class FetchTask extends AsyncTask<FetchTask.FetchRequest, Void, Void> {
     protected Void fetch(FetchRequest... fetchRequests) {
          String str = "";
          int i;
          try {
               FetchRequest request = fetchRequests[0];
               HttpURLConnection connection = HueClient.getResourceHttps(request.host, request.port, request.token, request.path);
               InputStream inputStream = connection.getInputStream();
               BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
               str = "";
               while (true) {
                    // readLine drops line terminators, so the joined text has no newlines between
                    // lines.
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                         break;
                    }
                    str = str + readLine;
               }
               bufferedReader.close();
               inputStream.close();
               connection.disconnect();
               i = 0;
          } catch (Exception e) {
               e.getMessage();
               // Any failure, including connecting, maps to code 10001, and str keeps whatever was
               // read before the exception.
               i = 10001;
          }
          // Example: "[{...}]" becomes "{...}", so a one-element array reply can be parsed as an
          // object.
          if (str.length() > 0) {
               if (str.startsWith("[")) {
                    str = str.substring(1);
               }
               if (str.endsWith("]")) {
                    str = str.substring(0, str.length() - 1);
               }
          }
          JSONObject result;
          // Parsing is tried only when the read succeeded. A parse failure still yields a null
          // result with code 0, so callers must check the object as well as the code.
          if (i == 0) {
               try {
                    result = new JSONObject(String.valueOf(str));
               } catch (Exception e2) {
                    result = null;
               }
          } else {
               result = null;
          }
          // Touches no views itself; callback code that updates the UI must switch to the main
          // thread.
          fetchRequests[0].callback.onResponse(i, "", result, str);
          return null;
     }

     protected void onResult(Void result) {
     }

     @Override
     protected Void doInBackground(FetchRequest... fetchRequests) {
          return fetch(fetchRequests);
     }

     @Override
     protected void onPostExecute(Void result) {
          onResult(result);
     }

     public static class FetchRequest {
          public ResponseCallback callback = null;
          public String host = null;
          public String path = null;
          public int port = 0;
          public boolean secure = false;
          public String token = null;
          public String username = null;

          public FetchRequest(String host, int port, String token, String username, boolean secure, String path, ResponseCallback responseCallback) {
               this.host = host;
               this.port = port;
               this.token = token;
               this.username = username;
               this.secure = secure;
               this.path = path;
               this.callback = responseCallback;
          }
     }
}
