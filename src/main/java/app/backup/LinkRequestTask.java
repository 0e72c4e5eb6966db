/*
 * Sends backed-up resource links to the bridge by setting the inherited path to "/resourcelinks".
 */
package app.backup;

import org.json.JSONObject;

/** Posts one backed-up item to the bridge's /resourcelinks collection; see SceneUploadTask. */
public class LinkRequestTask extends SceneUploadTask {

   /**
    * Takes the same arguments as SceneRequest and adds only a distinct type.
    */
   public static class LinkRequest extends SceneRequest {
      public LinkRequest(String host, int port, String key, String label, boolean secure, JSONObject payload, ResponseCallback callback) {
         super(host, port, key, label, secure, payload, callback);
      }
   }

   public LinkRequestTask() {
      path = "/resourcelinks";
   }
}
