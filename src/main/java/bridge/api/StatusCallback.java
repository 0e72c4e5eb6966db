package bridge.api;

/**
 * Reports a state string together with an error code and error text.
 */
public interface StatusCallback {
    public void onStatus(String state, int errorCode, String errorText);
}
