package tv.startup;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import de.dravilix.all4hue.data.GlobalData;

/**
 * Parent guided step fragment that provides the shared state
 */
public abstract class BaseStepFragment extends GuidedStepFragment {

    // Current state of the wizard
    protected WizardState state = null;
    /**
     * Set in onAttach from the application context, so the application must be a GlobalData.
     */
    protected GlobalData globalData = null;

    /**
     * Sets the state that holds the data for all steps
     */
    public void setState(WizardState state)
    {
        // Must be called before the fragment is added, because every step dereferences state in
        // its callbacks.
        this.state = state;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.globalData = (GlobalData)context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
