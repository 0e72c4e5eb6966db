/*
 * Sends backed-up groups to the bridge by setting the inherited path to "/groups".
 */
package app.backup;

import org.json.JSONObject;

/** Posts one backed-up item to the bridge's /groups collection; see SceneUploadTask. */
public class GroupRequestTask extends SceneUploadTask {

   /**
    * Takes the same arguments as SceneRequest and adds only a distinct type.
    */
   public static class GroupRequest extends SceneRequest {
      public GroupRequest(String host, int port, String key, String label, boolean secure, JSONObject payload, ResponseCallback callback) {
         super(host, port, key, label, secure, payload, callback);
      }
   }

   public GroupRequestTask() {
      path = "/groups";
   }
}
