/*
 * Wraps a Scene as a card, either plain or dynamic. The dynamic form shows a palette label and the
 * dynamic icon, and takes its gradient from the scene group's entries instead of the scene's
 * lights. When createGradient returns null, the background falls back to defaultColor. execute
 * chooses between three scene requests according to the form and whether the scene has a group.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.R;
import model.Scene;

/** A scene card; dynamic cards start the dynamic variant of the scene's group */
public class SceneItem extends BridgeCardData {
    private final Scene scene;
    private final boolean dynamic;

    public SceneItem(Scene scene) {
        this(scene, false);
    }

    public SceneItem(Scene scene, boolean dynamic) {
        this.scene = scene;
        this.dynamic = dynamic;
    }

    public Scene getScene() {
        return scene;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    @Override
    public String getTitle(Context context) {
        return scene.name;
    }

    @Override
    public String getDescription(Context context) {
        return dynamic ? context.getString(R.string.scene_dynamic_palette) : scene.getSummary(context);
    }

    @Override
    public int getIconResource() {
        return dynamic ? R.drawable.neo_dynscene : R.drawable.ic_scene;
    }

    @Override
    public Drawable getBackground(Context context, int defaultColor) {
        // A dynamic card reads scene.group.entries, so it needs a non-null group.
        Drawable d = Scene.createGradient(context, dynamic ? scene.group.entries : scene.lights, -1, -1, false, false);
        return d != null ? d : new ColorDrawable(defaultColor);
    }

    @Override
    public void execute(Context context, String ip, int port, String user, String mac) {
        // Dynamic cards are checked first. A plain scene with a group sends the group code through
        // sendSceneSync. A plain scene without a group sends its sceneId through
        // sendSceneActivate.
        if (dynamic) {
            Scene.sendSceneStore(ip, port, user, mac, context, scene.group.code, "ACTION_UPDATE_RESOURCES", 3);
        } else if (scene.group != null) {
            Scene.sendSceneSync(ip, port, user, mac, context, scene.group.code, "ACTION_UPDATE_RESOURCES", 3);
        } else {
            Scene.sendSceneActivate(ip, user, mac, context, scene.sceneId, "ACTION_UPDATE_RESOURCES", 3);
        }
    }
}
