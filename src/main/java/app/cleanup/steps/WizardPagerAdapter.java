/*
 * Supplies the wizard's pages to a ViewPager2. The version passed in picks the full or the reduced
 * page list, and one fragment per class is created up front. A single SelectionState is shared by
 * all of them. createFragment hands back these prebuilt instances by position instead of creating
 * new ones, and indexOfPage maps a page class to its position.
 */
package app.cleanup.steps;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.HashMap;

public class WizardPagerAdapter extends FragmentStateAdapter {

    // pages used when version is 0
    private static final Class[] fullPages = {
            ItemPickerFragment.class,
            TargetSelectionFragment.class,
            SelectedCountFragment.class,
            ProgressFragment.class,
            CountSummaryFragment.class,
    };

    // pages used for any other version
    private static final Class[] reducedPages = {
                    ItemPickerFragment.class,
                    SensorsFragment.class,
                    RulesFragment.class,
                    SelectedCountFragment.class,
                    ProgressFragment.class,
                    CountSummaryFragment.class,
    };

    private Class[] pageClasses = null;
    private Context context = null;
    private SelectionState state = null;

    /**
     * Keyed by page position, starting at 0.
     */
    private HashMap fragments = new HashMap<Integer, WizardStepFragment>();

    // ------------------------------------------------------------------------------------------

    public WizardPagerAdapter(Context context, FragmentActivity activity, int version) {
        super(activity);
        this.context = context;
        this.state = new SelectionState(context);

        if (version == 0) {
            pageClasses = fullPages;
        } else {
            pageClasses = reducedPages;
        }
        populateFragments();
    }

    private void populateFragments() {
        // fragments for all pages
        fragments.clear();
        int key = 0;
        // key advances only when a fragment is actually created, so keys stay contiguous from 0
        // and getItemCount counts only the created pages.
        for (int i=0; i < pageClasses.length; i++) {
            try {
                WizardStepFragment f = (WizardStepFragment) pageClasses[i].newInstance();
                f.setState(state);
                fragments.put(key++, f);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public Fragment createFragment(int position) {
        return (Fragment) fragments.get(position);
    }

    public int indexOfPage(Class pageClass) {
        int index = 0;
        for (Class candidateClass : pageClasses) {
            // Classes are compared by identity, and a class that is not in the current page list
            // gives -1.
            if (candidateClass == pageClass) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
