/*
 * Sends backed-up sensors to the bridge by setting the inherited path to "/sensors".
 */
package app.backup;

import org.json.JSONObject;

/** Posts one backed-up item to the bridge's /sensors collection; see SceneUploadTask. */
public class SensorRequestTask extends SceneUploadTask {

   /**
    * Takes the same arguments as SceneRequest and adds only a distinct type.
    */
   public static class SensorRequest extends SceneRequest {
      public SensorRequest(String host, int port, String key, String label, boolean secure, JSONObject payload, ResponseCallback callback) {
         super(host, port, key, label, secure, payload, callback);
      }
   }

   public SensorRequestTask() {
      path = "/sensors";
   }
}
