/*
 * Creates a schedule on the bridge by posting one JSON payload to /schedules in a background task,
 * then reports through the request's callback. sendRequest writes the payload, reads the body only
 * on HTTP 200, strips the outer brackets of the bridge's array reply and takes the new id from
 * success.id. Unlike SceneUploadTask, the method and path here are fixed. The callback runs on the
 * background thread inside doInBackground; onResult is an empty hook that runs on the main thread
 * afterwards.
 */
package app.backup;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import bridge.api.HueClient;

import org.json.JSONObject;

public class ScheduleUploadTask extends AsyncTask<ScheduleUploadTask.ScheduleRequest, Void, Void> {

   /**
    * Only the first request passed to execute is used; label is stored but never read here.
    */
   public static class ScheduleRequest
   {
      public String host;
      public int port;
      public String key;
      public String label;
      public boolean secure;
      public JSONObject payload;
      public ResponseCallback callback;

      public ScheduleRequest(String host, int port, String key, String label, boolean secure, JSONObject payload, ResponseCallback callback)
      {
         this.host = host;
         this.port = port;
         this.key  = key;
         this.label = label;
         this.secure = secure;
         this.payload = payload;
         this.callback = callback;
      }
   }

   @Override
   protected Void doInBackground(ScheduleRequest... request) {
      return sendRequest(request);
   }

   @Override
   protected void onPostExecute(Void result)
   {
      onResult(result);
   }

   protected void onResult(Void result)
   {
   }

   /**
    * errorCode ends as 0 on HTTP 200, the HTTP status for other replies, -1 after an exception and
    * 1000 for a null payload, where jsonString holds a short message instead of a reply.
    */
   protected Void sendRequest(ScheduleRequest... request) {
      HttpURLConnection connection = null;
      JSONObject jsonResponse = null;
      String id = "";
      String jsonString = null;
      int errorCode = 0;

      // No connection is opened for a null payload, yet the callback is still called.
      if (request[0].payload == null)
      {
         errorCode = 1000;
         jsonString = "Not able to create JSON.";
      }
      else
      {
         String payloadString = request[0].payload.toString();

         // -------------------------------------------
         // Post the payload and read the response
         //
         try {
            connection = HueClient.openMethodConnection(request[0].host, request[0].port, request[0].key, "POST", "/schedules", request[0].secure);

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(payloadString);
            wr.flush();
            wr.close();

            errorCode = connection.getResponseCode();

            // Any other status, 201 included, is reported unchanged with an empty body.
            if (errorCode == HttpURLConnection.HTTP_OK)
            {
               StringBuffer sb = new StringBuffer();
               BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
               String line;

               while ((line = in.readLine()) != null) {
                  sb.append(line);
               }

               in.close();
               jsonString = sb.toString();
               errorCode = 0;
            }
            else
            {
               jsonString = "";
            }

            try { connection.disconnect(); } catch (Exception ignore) {}
         } catch (Exception e) {
            // Same value getResponseCode() reports when no valid HTTP response was received.
            errorCode = -1;
            jsonString = "";
         }

         // -------------------------------------------
         // The bridge answers with an array of result objects.
         // Strip the brackets so the result can be parsed as a single object.
         //
         if (jsonString != null && jsonString.length() > 0) {
            // Example: [{"success":{"id":"7"}}] is reduced to {"success":{"id":"7"}} before
            // parsing.
            if (jsonString.startsWith("["))
               jsonString = jsonString.substring(1);

            if (jsonString.endsWith("]"))
               jsonString = jsonString.substring(0, jsonString.length() - 1);
         }

         // -------------------------------------------
         // try to get JSON object from string
         //
         if (errorCode == 0) {
            // Parsing is skipped on failure codes, leaving jsonResponse null and id empty.
            try {
               jsonResponse = new JSONObject(jsonString);
            } catch (Exception ignore) {
            }
         }

         // -------------------------------------------
         // Retrieve the id of the newly created schedule
         //
         if (jsonResponse != null) {
            JSONObject successObj = null;

            try {
               successObj = jsonResponse.getJSONObject("success");
            }
            catch (Exception ignore)
            {}

            if (successObj != null) {
               try {
                  id = successObj.getString("id");
               }
               catch (Exception ignore)
               {}
            }
         }
      }

      // Reached on every path, so each request gets exactly one callback; callback must not be
      // null.
      request[0].callback.onResponse(errorCode, id, jsonResponse, jsonString);

      return null;
   }
}
