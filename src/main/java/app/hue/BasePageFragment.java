/*
 * Base for the wizard pages: it caches the application context and GlobalData when the page
 * attaches, holds the ActivityState the pager adapter injects, and declares the navigation hooks
 * each page must answer.
 */
package app.hue;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import de.dravilix.all4hue.data.GlobalData;

public abstract class BasePageFragment extends Fragment {
    public Context  context = null;
    public ActivityState  pageData = null;
    public GlobalData  globalData = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity.getApplicationContext();
        // The cast throws at attach time unless the application object is a GlobalData.
        globalData = (GlobalData)context.getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract void resetPosition();
    
    public void setPageData(ActivityState pageData) {
        this.pageData = pageData;
    }
    
    public abstract boolean allowsSkip();

    
    public abstract boolean allowsEdit();
}
