/*
 * Handles the finished bridge refresh after a scene sync: it stores the status code in the
 * fragment's bridge settings, posts the progress dialog dismissal to the UI thread and opens the
 * V2 group scene editor for the synced scene. The editor's result returns to the fragment's
 * onActivityResult under request code 10101.
 */
package app.bridges;

import android.content.Intent;

import app.hue.ui.ColorValue;
import model.Scene;
import bridge.api.BridgeRefreshTask;
import de.dravilix.all4hue.activities.ActivitySceneGroupV2Edit;

class SceneSyncResultCallback implements BridgeRefreshTask.ResultCallback {
    final SceneSyncCallback callback;

    SceneSyncResultCallback(SceneSyncCallback scenesynccallback) {
        this.callback = scenesynccallback;
    }

    @Override
    public void onResult(int statusCode, String body, String url) {
        callback.fragment.device.getSettings().setStatus(statusCode);

        // Reset progress
        callback.fragment.getActivity().runOnUiThread(new DismissProgressRunnable(this));

        // Calculate maximum transition time
        int maxTime = -1;
        // The scene is looked up again in the refreshed data; maxTime becomes the largest
        // non-negative level among its expanded extras, so levels 4, -1 and 10 give 10, and -1
        // stays when none qualify or the scene is gone.
        Scene group = callback.fragment.device.getScene(callback.scene.sceneId);
        if ((group != null) && (group.group != null)) {
            for (int i = 0; i <  group.group.extras.length; i++) {
                ColorValue color = group.group.extras[i];
                if (color.isExpanded()) {
                    int newTime = color.getLevel();
                    if ((newTime > -1) && (newTime > maxTime))
                        maxTime = newTime;
                }
            }
        }

        // Create Intent
        Intent intent = new Intent(callback.fragment.getActivity().getApplicationContext(), ActivitySceneGroupV2Edit.class);
        intent.putExtra("EXTRA_SCENE_NAME", callback.scene.name);
        intent.putExtra("EXTRA_GROUP_ID", callback.scene.description);
        intent.putExtra("EXTRA_TRANS_TIME", maxTime);
        intent.putExtra("EXTRA_BRIDGE_MAC", callback.fragment.device.getSettings().getMacRaw());
        callback.fragment.startActivityForResult(intent, 10101);
    }
}
