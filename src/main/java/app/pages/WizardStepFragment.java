/*
 * Base class for wizard pages. On attach it takes the application context and casts it to
 * GlobalData, and it receives the shared WizardState through setState. Subclasses report the next
 * page, say whether they are last, and react when shown.
 */
package app.pages;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import de.dravilix.all4hue.data.GlobalData;

public abstract class WizardStepFragment extends Fragment {

    // Context
    public Context appContext = null;
    public GlobalData globalData = null;
    public WizardState state = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // The cast requires the app's Application object to be a GlobalData; otherwise it throws
        // ClassCastException.
        globalData = (GlobalData) appContext.getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract int getStepId();
    public abstract boolean isFinal();

    public void setState(WizardState m) {
        state = m;
    }

    public abstract void onStepShown();
}
