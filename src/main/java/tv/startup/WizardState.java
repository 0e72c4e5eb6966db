/*
 * Carries the wizard data that each step receives through setState and reads or changes in place.
 * The constructor fills title and subtitle from the app's string resources, so app must not be
 * null.
 */
package tv.startup;

import bridge.api.BridgeInfo;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Information shared amongst all steps
 */
public class WizardState {

    public ArrayList<BridgeInfo> selectedBridges = new ArrayList<>();
    public BridgeInfo selectedBridge = null;
    public boolean autoSelect = true;
    public boolean forceRename = false;

    // Shared by all steps
    public String title = "";
    public String subtitle = "";
    public GlobalData app;
    public boolean tvMode;

    public WizardState(GlobalData app, boolean tvMode) {
        this.app = app;
        this.tvMode = tvMode;
        this.title = app.getString(R.string.step_connect_title);
        this.subtitle = app.getString(R.string.step_connect_hint);
    }
}
