/*
 * Supplies the wizard's pages by position from a fixed class list and gives every page it creates
 * the same WizardState. getItem instantiates the class at a position and injects the state.
 * getItemPosition maps a page back to its index by class; these indexes are the numbering the
 * pages' getStepId values follow.
 */
package app.pages;

import android.content.Context;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.billing.PurchaseFragment;

public class WizardPagerAdapter extends FragmentStatePagerAdapter {

    // Pages of the wizard in order
    private static final Class[] FRAGMENT_CLASSES = {
            IntroFragment.class,
            ConnectionModeFragment.class,
            ManualBridgeFragment.class,
            GatewaySearchFragment.class,
            BridgeListFragment.class,
            BridgeAuthorizeFragment.class,
            ResourceLoadFragment.class,
            ThemeSettingsFragment.class,
            ConsentFragment.class,
            PurchaseFragment.class,
            InfoPage11Fragment.class,
            InfoPage12Fragment.class,
            InfoPage13Fragment.class,
            InfoPage14Fragment.class,
            InfoPage15Fragment.class,
            InfoPage16Fragment.class,
            InfoPage17Fragment.class,
            InfoPage18Fragment.class,
            InfoPage19Fragment.class,
            InfoPage20Fragment.class,
            LoadingFragment.class
    };

    private Context context;
    private WizardState state = null;

    public WizardPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // One state object per adapter; every page created here shares it, so a value stored by
        // one page is seen by later ones.
        state = new WizardState();
    }

    // ----------------------------------------------------------------------------
    // Overrides
    // ----------------------------------------------------------------------------

    @Override
    public Fragment getItem(int position) {
        WizardStepFragment res = null;

        try {
            // Each listed class needs a no-argument constructor and must be a WizardStepFragment.
            // If it is not, the exception is caught and null is returned.
            res = (WizardStepFragment) FRAGMENT_CLASSES[position].newInstance();
            res.setState(state);
        }
        catch(Exception e) {
            // Return whatever could be created
        }

        return(res);
    }

    @Override
    public int getCount() {
        return FRAGMENT_CLASSES.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Compares exact classes, not subclasses; an object whose class is not in the list gives
        // -1.
        for(int i=0; i<FRAGMENT_CLASSES.length; i++) {
            if (object.getClass().equals(FRAGMENT_CLASSES[i]))
                return(i);
        }

        return(-1);
    }
}
