/*
 * Base class for the pages of an action wizard. The pager hands every page the same
 * SelectionState, so a choice made on one page is visible on the others. It calls onPageSelected,
 * isPageValid and isFinished to show pages, block or allow moving on, and decide whether Next
 * saves.
 */
package app.action.edit;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.dravilix.all4hue.data.GlobalData;

/**
 * Base of the wizard pages. All pages of one pager share the SelectionState.
 */
public abstract class ActionFragmentBase extends Fragment {

    /**
     * context and appData stay null until onAttach runs.
     */
    protected Context context = null;
    protected GlobalData appData = null;
    protected SelectionState helper = null;

    public void setSelectionState(SelectionState state) {
        helper = state;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
        // The cast only works while the application object is a GlobalData.
        appData = (GlobalData) c.getApplicationContext();
    }

    /** Whether Next saves the wizard on this page. */
    public abstract boolean isFinished();

    /** Whether the page allows to go on; tells the user otherwise. */
    public abstract boolean isPageValid();

    /** Called when the pager shows this page. */
    public abstract void onPageSelected();
}
