/*
 * Base for every wizard page. It holds the shared selection state plus the context and app data
 * taken from it, and it declares the hooks each step implements for validation, skipping, showing
 * and leaving.
 */
package app.cleanup.steps;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import de.dravilix.all4hue.data.GlobalData;

public abstract class WizardStepFragment extends Fragment {

    public Context context = null;
    public GlobalData appData = null;
    public SelectionState state = null;

    public boolean enabled = true;
    public boolean changed = false;
    public boolean pending = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be called before the page uses context or appData. appData is the application context
     * cast to GlobalData.
     */
    public void setState(SelectionState state) {
        this.state = state;
        this.context = state.context;
        this.appData  = (GlobalData) context.getApplicationContext();
    }

    public abstract boolean isSkippable();
    public abstract boolean isValid();
    public abstract void onShown(boolean visible);
    public abstract void onLeave();

}
