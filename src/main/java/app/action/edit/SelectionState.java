/*
 * Holds every choice made across the editor pages in public fields that the pages read and write
 * directly, with defaults set by the field initializers.
 */
package app.action.edit;

import android.content.Context;

import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionUnknown;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.Bridge;

import java.io.Serializable;
import java.util.ArrayList;

//
//
// class to store the user choices between the pager steps
//
//
public class SelectionState
        implements Serializable {

    public String name = "";
    public int type = 0;
    public MyAction action = null;
    public boolean enabled = false;

    // conditions
    public int conditionIndex = 0;
    public int conditionValue = 0;

    public int actionIndex = 0;

    // time
    public int timeIndex = 0;
    public int timeSeconds = 0;

    public int flags = 0;

    public int offset = 0;
    /**
     * 24 * 3600 = 86400, the number of seconds in a day.
     */
    public int daySeconds = (24 * 3600);
    /**
     * All seven low bits set (0x7F = 127).
     */
    public int weekdayMask = 0x7F;

    public ArrayList sensors = new ArrayList();

    public MySensor sensor = null;

    public String selectedId = "0";

    public String note = "";

    // create a default state
    public SelectionState(Context c, Bridge b, MySensor sx) {
        // The bridge's raw MAC becomes name; ValueChoiceFragment later looks the bridge up again
        // by this value.
        name = b.getSettings().getMacRaw();
        sensors = b.getScenes();
        action = new MyActionUnknown(c, "", "", "", null, "");
        sensor = sx;
    }


}
