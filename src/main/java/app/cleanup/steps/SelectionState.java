package app.cleanup.steps;

import android.content.Context;

import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.Bridge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mutable state for one wizard run. The pager creates one instance and hands it to every page.
 */
public class SelectionState implements Serializable {

    public Context context = null;                      // context during wizard
    public Bridge bridge = null;                        // current bridge

    /**
     * Filled by TargetSelectionFragment.isValid with paths like "/groups/3". ProgressFragment
     * sends one request per entry.
     */
    public ArrayList<String> targets = new ArrayList<>();  // request paths, without base
    /**
     * Reset to 0 at the start of every progress run.
     */
    public int failures = 0;
    public int successes = 0;

    /**
     * A rule is listed when the whole days since its last trigger are at least this value.
     */
    public int staleDays = 30;                          // days after which a rule counts as stale
    public MySensor sensor = null;

    public SelectionState(Context context) {
        this.context = context;
    }
}
