/*
 * Single callback through which the backup request tasks report each result.
 */
package app.backup;

import org.json.JSONObject;

/** Result of one bridge request: code 0 on success, the returned id or text, the parsed reply and the raw reply or error text. */
public interface ResponseCallback {
    void onResponse(int responseCode, String content, JSONObject json, String errorMessage);
}
