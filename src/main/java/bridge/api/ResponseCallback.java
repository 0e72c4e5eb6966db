/*
 * Delivers a request's error code and response, plus a nonce string.
 */
package bridge.api;

public interface ResponseCallback {
    public void onResult(int errorCode, String response, String nonce);
}
