/*
 * A static first wizard page that inflates wizard_slide_1 and reports step id 1. It is never final
 * and does nothing when shown.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravilix.all4hue.R;

/** Info page: Step 1 of Wizard
 **/
public class IntroFragment extends WizardStepFragment {
    private View rootView=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The layout is inflated with attachToRoot false, so the fragment framework, not this
        // method, adds the view to the container.
        rootView = inflater.inflate(R.layout.wizard_slide_1, container,false);

        getArguments();

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Unlike the info pages, this class is not in PagerAdapter's page list.
     */
    @Override
    public int getStepId() {
        return 1;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public void onStepShown() {

    }
}
