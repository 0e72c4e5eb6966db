/*
 * A mutable holder handed between the pages of the scene template wizard, so they share the
 * context, target bridge, selected group and running counts. All fields are public and start at
 * zero or empty, and pages read and update them directly.
 */
package app.scenes;

import android.content.Context;

import de.dravilix.all4hue.data.Bridge;

/**
 * State shared by the pages of the scene template wizard.
 */
public class HostState {
    public Context context;
    public Bridge bridge;
    public String groupId = "";
    public int mode = 0;
    public int templateType = 0;
    public int errorCode = 0;
    public int errorCount = 0;
    public int createdCount = 0;
    public int paletteCount = 0;
    public int sceneCount = 0;
    public int lightCount = 0;
    public int groupCount = 0;
    public int extraCount = 0;

    public HostState(Context context, Bridge bridge) {
        this.context = context;
        this.bridge = bridge;
    }
}
