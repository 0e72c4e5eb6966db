/*
 * Mutable data shared by the pages of one WizardPagerAdapter. A selectedIndex of -1 means no
 * bridge has been chosen, and mode 1 matches ConnectionModeFragment's default.
 */
package app.pages;

import bridge.api.BridgeInfo;

import java.util.ArrayList;

public class WizardState {
    // Current state
    public ArrayList<BridgeInfo> bridges = new ArrayList<>();
    public int selectedIndex = -1;

    // "Global" wizard parameters
    public boolean isFirstRun = true;
    public int mode = 1;
    public String ip = "";
    public String mac = "";
    public String name = "";
    public boolean useSsl = false;
    public int port = 80;
}
