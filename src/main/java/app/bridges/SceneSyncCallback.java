/*
 * Receives the answer to the timed scene recall started by syncFromBridge and starts a bridge
 * refresh whose result goes to SceneSyncResultCallback, which reaches fragment and scene through
 * this object.
 */
package app.bridges;

import model.Scene;
import bridge.api.BridgeRefreshTask;
import bridge.api.StatusCallback;

class SceneSyncCallback implements StatusCallback {
    final SceneListFragment fragment;
    final Scene scene;

    SceneSyncCallback(SceneListFragment fragment, Scene scene) {
        this.fragment = fragment;
        this.scene = scene;
    }

    // === Process result ===

    @Override
    public void onStatus(String body, int statusCode, String url) {

        // Pause some time
        try {
            // Waits 200 ms before refreshing; an interrupt only shortens the wait.
            Thread.sleep(200);
        } catch (Exception e) { }

        // Update the bridge data
        BridgeRefreshTask.RefreshRequest request = new BridgeRefreshTask.RefreshRequest(
                fragment.device,
                fragment.globalData.preferences.spareFlagH,
                new SceneSyncResultCallback(this)
        );
        new BridgeRefreshTask().execute(request);
    }
}
