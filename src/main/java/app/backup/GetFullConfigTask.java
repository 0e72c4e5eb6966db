/*
 * Reads the bridge's full configuration for the backup. load starts a plain thread, calls read,
 * and reports through StatusCallback: code 0 and the body on success, code 10001 and an empty
 * string on any exception. The callback runs on that worker thread, not the UI thread. read is
 * also used by SceneStateTask.
 */
package app.backup;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/** Reads the bridge's whole datastore (GET /api/<key>) off the UI thread for the backup; error 0 and the JSON text on success. */
public class GetFullConfigTask {

   public static void load(final String host, final int port, final String key, final String label, final boolean secure, final StatusCallback callback) {
      new Thread(new Runnable() {
         @Override
         public void run() {
            int errorCode = 0;
            String text;
            try {
               text = read(host, port, key, "", secure);
            } catch (Exception e) {
               errorCode = 10001;
               text = "";
            }
            callback.onStatus(label, errorCode, text);
         }
      }).start();
   }

   /** GET of one path below /api/<key>; throws on any status but 200. */
   static String read(String host, int port, String key, String path, boolean secure) throws Exception {
      HttpURLConnection connection = HueClient.openGetConnection(host, port, key, "", path, secure);
      // Any status other than 200 throws before the body is read.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
         throw new Exception("HTTP " + connection.getResponseCode());
      StringBuilder sb = new StringBuilder();
      BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      while ((line = in.readLine()) != null) sb.append(line);
      in.close();
      connection.disconnect();
      return sb.toString();
   }
}
