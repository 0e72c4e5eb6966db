/*
 * Final wizard page; it only inflates a loading layout, reports itself as last through isFinal,
 * and sets up no navigation.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravilix.all4hue.R;

public class LoadingFragment extends WizardStepFragment {

    // Layout elements
    private View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);

        // Get layout
        rootView = inflater.inflate(R.layout.page_loading, container, false);

        getArguments();

        setHasOptionsMenu(true);

        return(rootView);
    }

    /**
     * 1000 is beyond every position in WizardPagerAdapter's 21-page list, so it names no following
     * page.
     */
    @Override
    public int getStepId() {
        // This is the last step
        return 1000;
    }

    @Override
    public boolean isFinal() {
            return(true);
    }

    @Override
    public void onStepShown() {
        // No wizard navigation applicable
    }
}
