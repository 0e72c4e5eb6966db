/*
 * Sends a scene change as an HTTP PUT of a JSON body to /scene/<id> on an AsyncTask worker. It
 * reports a status code and the raw reply text through the request's ResponseCallback, called on
 * that worker thread with a null parsed object. The codes are 1000 when no body was supplied, 0
 * for HTTP 200, the status itself for other non-error replies, and 10001 for any exception.
 * Because HttpURLConnection.getInputStream throws on 4xx and 5xx statuses, those replies also end
 * as 10001.
 */
package app.scenes;

import app.backup.ResponseCallback;

import bridge.api.HueClient;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

public class SceneUpdateTask extends AsyncTask<SceneUpdateTask.SceneRequest, Void, Void> {
     protected Void sendUpdate(SceneRequest... sceneRequests) {
          SceneRequest sceneRequest = sceneRequests[0];
          JSONObject body = sceneRequest.body;
          if (body == null) {
               // Without a body no connection is opened, but the callback still fires, with the
               // message passed as the reply text.
               sceneRequest.callback.onResponse(1000, "", (JSONObject) null, "Not able to create JSON.");
          } else {
               String payload = body.toString();
               String response = "";
               int responseCode;
               try {
                    // A null sceneId still formats, giving "/scene/null", so the caller must
                    // supply a real id.
                    String path = String.format(Locale.ROOT, "/scene/%s", sceneRequests[0].sceneId);
                    SceneRequest request = sceneRequests[0];
                    HttpURLConnection connection = HueClient.requestResourceHttps(request.host, request.port, request.token, "PUT", path);
                    // The body must be written and the writer closed before getResponseCode, which
                    // completes the request and waits for the status line.
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(payload);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                    responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                         // Remapped so success uses 0, the same convention FetchTask uses for a
                         // successful read.
                         responseCode = 0;
                    }
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer();
                    while (true) {
                         String readLine = bufferedReader.readLine();
                         if (readLine == null) {
                              break;
                         }
                         stringBuffer.append(readLine);
                    }
                    bufferedReader.close();
                    // response is assigned only after the whole body has been read, so after an
                    // exception the callback receives an empty string rather than partial text.
                    response = stringBuffer.toString();
                    connection.disconnect();
               } catch (Exception e) {
                    e.getMessage();
                    responseCode = 10001;
               }
               // Strips one leading "[" and one trailing "]", so "[x]" becomes "x".
               if (response.length() > 0) {
                    if (response.startsWith("[")) {
                         response = response.substring(1);
                    }
                    if (response.endsWith("]")) {
                         response = response.substring(0, response.length() - 1);
                    }
               }
               sceneRequests[0].callback.onResponse(responseCode, "", (JSONObject) null, response);
          }
          return null;
     }

     protected void onResult(Void result) {
     }

     @Override
     protected Void doInBackground(SceneRequest... sceneRequests) {
          return sendUpdate(sceneRequests);
     }

     @Override
     protected void onPostExecute(Void result) {
          onResult(result);
     }

     public static class SceneRequest {
          public JSONObject body = null;
          public ResponseCallback callback = null;
          public String host = null;
          public int port = 0;
          public String sceneId = null;
          public boolean secure = false;
          public String token = null;
          public String username = null;

          public SceneRequest(String host, int port, String token, String username, boolean secure, String sceneId, JSONObject body, ResponseCallback responseCallback) {
               this.host = host;
               this.port = port;
               this.token = token;
               this.username = username;
               this.secure = secure;
               this.callback = responseCallback;
               this.sceneId = sceneId;
               this.body = body;
          }
     }
}
