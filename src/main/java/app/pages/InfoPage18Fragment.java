/*
 * A static wizard page that inflates the wizard_slide_infopage_18 layout and reports the fixed
 * step id 18. It holds no state, is never final and does nothing when shown.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravilix.all4hue.R;

/** Info Page: Step 18 of Wizard
 **/
public class InfoPage18Fragment extends WizardStepFragment {
    private View rootView=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        rootView = inflater.inflate(R.layout.wizard_slide_infopage_18, container,false);
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * PagerAdapter lists this class eighth, so its pager position is 7 while its step id is 18.
     */
    @Override
    public int getStepId() {
        return 18;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public void onStepShown() {

    }
}
