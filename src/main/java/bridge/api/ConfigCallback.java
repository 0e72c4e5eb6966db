/*
 * Receives a probed bridge's identity fields, or an error code and message.
 */
package bridge.api;

public interface ConfigCallback {
    public void onBridgeInfo(String name, String macAddress, String modelId, String softwareVersion);

    public void onError(int errorCode, String errorMessage);
}
