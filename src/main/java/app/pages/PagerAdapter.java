/*
 * Supplies the ten info pages, steps 11 to 20, to a ViewPager by instantiating their classes
 * reflectively in array order. One WizardState is created with the adapter and handed to every
 * page it builds, so all of those pages share it. getItemPosition maps a fragment back to its
 * index by class.
 */
package app.pages;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** A pager adapter that creates the wizard info pages.
 **/

public class PagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private static final Class[] pageClasses = new Class[]{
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
    };

    private Context context = null;
    private WizardState sharedState=null; // Shared state passed to every page

    // ------------- Methods --------------------

    public PagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context=context;
        sharedState = new WizardState();
    }

    @Override
    public int getCount() {
        return (pageClasses.length);
    }

    @Override
    public int getItemPosition(Object object) {
        // This is an exact class comparison, so subclasses do not match. For example, an
        // InfoPage13Fragment yields 2, and an unlisted fragment falls through to -1.
        for(int i=0; i<pageClasses.length;i++) {
            if (object.getClass().equals(pageClasses[i])) return(i);
        }
        // Object not found
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        WizardStepFragment f = null;
        try {
            // newInstance needs a public no-argument constructor. If it throws, the exception is
            // swallowed and null is returned.
            f = (WizardStepFragment) pageClasses[position].newInstance();
            f.setState(sharedState); // pass shared state object
        } catch(Exception e) {
            // could not load fragment class -- should not happen
        }
        return f;
    }
}
