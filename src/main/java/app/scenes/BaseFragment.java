/*
 * Base for the scene screens, holding the HostState, context and GlobalData that subclasses read.
 * attachHost must run before those fields are used, since they start null and nothing else sets
 * them.
 */
package app.scenes;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import de.dravilix.all4hue.data.GlobalData;

public abstract class BaseFragment extends  Fragment {
    public Context    context = null;
    public GlobalData globalData = null;
    public HostState  host= null;

    public void attachHost (HostState h)  {
        this.host = h;
        context    = host.context;
        // Throws ClassCastException unless the Application object is a GlobalData, and throws
        // NullPointerException if h or its context is null.
        globalData  = (GlobalData) context.getApplicationContext();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    abstract public boolean canSelect();
    abstract public boolean isEditable();
    abstract public void setSelectedState(boolean b);
    abstract public void refreshContent();
}
