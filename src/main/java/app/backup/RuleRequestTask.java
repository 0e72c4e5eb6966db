/*
 * Sends backed-up rules to the bridge by setting the inherited path to "/rules".
 */
package app.backup;

import org.json.JSONObject;

/** Posts one backed-up item to the bridge's /rules collection; see SceneUploadTask. */
public class RuleRequestTask extends SceneUploadTask {

   /**
    * Takes the same arguments as SceneRequest and adds only a distinct type.
    */
   public static class RuleRequest extends SceneRequest {
      public RuleRequest(String host, int port, String key, String label, boolean secure, JSONObject payload, ResponseCallback callback) {
         super(host, port, key, label, secure, payload, callback);
      }
   }

   public RuleRequestTask() {
      path = "/rules";
   }
}
