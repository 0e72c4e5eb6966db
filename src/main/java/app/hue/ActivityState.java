/*
 * Holds page data shared between pages and kept Serializable: bridge identity strings, the chosen
 * group, a color-mode tab, a color list with two brightness bounds, and lists of lights and
 * groups. The first constructor stores the caller's light and group lists and sets mode to -1 for
 * a new state. The second constructor replaces the colors with the first color of each ColorValue.
 * The selection is replaced wholesale by the two selection methods.
 */
package app.hue;

import android.content.Context;

import app.hue.ui.ColorValue;
import app.hue.ui.Group;
import d2.LightInfo;

import de.dravilix.all4hue.data.Bridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class collects the data shared by the pages
 */

public class ActivityState implements Serializable {

    public boolean isNew = false;

    // bridge data
    public String bridgeName = "";
    public String bridgeIp = "";
    public String bridgeMac = "";
    public Bridge bridge = null;

    public String title = "";
    public int mode = 4;

    public int viewMode = 1;

    // group data
    public String groupId = "";
    public String groupKeyName = "";
    public Group group = null;

    public int tab = 0;

    /**
     * Two default colors; the ColorValue constructor clears them before adding its own, so three
     * ColorValues yield a list of exactly three.
     */
    public ArrayList colors = new ArrayList<>(Arrays.asList(-956,  -45060));
    public int minBrightness = 100;
    public int maxBrightness = 100;

    private ArrayList lights = new ArrayList<LightInfo>();
    private ArrayList groups = new ArrayList<Group>();
    public ArrayList selectedLights = new ArrayList<LightInfo>();

    public void setSelectedLights(ArrayList src) {
        selectedLights.clear();
        selectedLights.addAll(src);
    }

    public ArrayList getGroups() {
        return groups;
    }

    public ArrayList getLights() {
        return lights;
    }

    public ArrayList getSelectedLights() {
        return selectedLights;
    }

    /**
     * Clears first, so an empty source leaves nothing selected; each element is cast to LightInfo
     * and kept only when reachable.
     */
    public void selectMarkedLights(ArrayList src) {
        selectedLights.clear();
        for(int p = 0; p < src.size(); p++) {
            LightInfo light = (LightInfo)src.get(p);
            if (light.reachable)
                selectedLights.add(light);
        }
    }

    /**
     * The lights and groups lists are stored as given, not copied.
     */
    public ActivityState(Context context, Bridge bridge, ArrayList lights, ArrayList groups, int mode, boolean newState) {
        this.bridgeName = bridge.getSettings().name;
        this.bridgeIp = bridge.getSettings().getSerialNumber();
        this.bridgeMac = bridge.getSettings().getMacRaw();
        this.lights = lights;
        this.groups = groups;
        this.viewMode = mode;
        this.bridge = bridge;
        this.isNew = newState;
        // Only a new state gets mode -1; otherwise mode keeps its default of 4.
        if (newState) this.mode = -1;
    }


    /**
     * Unlike the other constructor, this one leaves bridge null and the lights and groups lists
     * empty.
     */
    public ActivityState(Context context, Bridge bridge, ColorValue[] colors, int viewMode) {
        this.bridgeName = bridge.getSettings().name;
        this.bridgeIp = bridge.getSettings().getSerialNumber();
        this.bridgeMac = bridge.getSettings().getMacRaw();
        this.viewMode = viewMode;
        this.colors.clear();
        for(int s = 0; s < colors.length; s++)
            this.colors.add(colors[s].getColor(0));
    }

}
