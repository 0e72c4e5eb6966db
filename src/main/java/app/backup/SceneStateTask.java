/*
 * Reads one scene in doInBackground and calls the callback there, so the callback runs off the UI
 * thread. Only the first request passed to execute is used.
 */
package app.backup;

import android.os.AsyncTask;

import org.json.JSONObject;

/** Reads one scene with its light states (GET /scenes/<id>) and hands code, id and parsed reply to the request's callback. */
public class SceneStateTask extends AsyncTask<BackupProgressFragment.SceneLightRequest, Void, Void> {

   @Override
   protected Void doInBackground(BackupProgressFragment.SceneLightRequest... request) {
      int errorCode = 0;
      String text = "";
      JSONObject json = null;
      try {
         text = GetFullConfigTask.read(request[0].host, request[0].port, request[0].key, "/scenes/" + request[0].sceneId, request[0].secure);
         json = new JSONObject(text);
      } catch (Exception e) {
         // If read failed, text stays empty; if only the JSON parse failed, text keeps the raw
         // body. In both cases json is null.
         errorCode = 10001;
      }
      request[0].callback.onResponse(errorCode, request[0].sceneId, json, text);
      return null;
   }
}
