/*
 * Supplies a five-page wizard to a view pager: item picking, hue and saturation, number entry,
 * color configuration, then name entry. One ActivityState, built with its last flag false, is
 * created in the constructor and injected into every page getItem makes, so edits on one page are
 * visible to the others. getItemPosition returns each page's fixed index from its class, which
 * keeps the pager from discarding existing pages when the data set changes. The index order in
 * getItem, getItemPosition and the count of 5 must stay in step.
 */
package app.hue;

import android.content.Context;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

public class FivePageAdapter extends FragmentStatePagerAdapter {
    private ActivityState pageData = null;

    public FivePageAdapter(FragmentManager fm, Context context,
                              Bridge bridge,
                              ArrayList lightArray, ArrayList groupArray,
                              int effect) {
        super(fm);
        
        pageData = new ActivityState(context, bridge, lightArray, groupArray,
                                                 effect, false);
    }

    @Override
    public int getItemPosition(Object object) {
        // An object that is not a BasePageFragment throws ClassCastException here; an unmatched
        // subclass maps to index 0.
        BasePageFragment  f = (BasePageFragment)object;
        
        if (f instanceof ItemPickerFragment) {
            return 0;
        } else if (f instanceof HueSatFragment) {
            return 1;
        } else if (f instanceof NumberEntryFragment) {
            return 2;
        } else if (f instanceof ColorConfigFragment) {
            return 3;
        } else if (f instanceof NameEntryFragment) {
            return 4;
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 to 4 leave f null and getItem returns null without injecting
        // state.
        BasePageFragment f = null;

        switch (position) {
            case 0:
                f = new ItemPickerFragment();
                break;
            case 1:
                f = new HueSatFragment();
                break;
            case 2:
                f = new NumberEntryFragment();
                break;
            case 3:
                f = new ColorConfigFragment();
                break;
            case 4:
                f = new NameEntryFragment();
                break;
        }
        
        if (f!= null) {
            f.setPageData(pageData);
        } else {
            return null;
        }
        
        return f;
    }

    @Override
    public int getCount() {
        // Matches the five cases in getItem.
        return 5;
    }
    
    
    /**
     * Gives the host the shared state that all five pages write into.
     */
    public ActivityState getPageData() {
        return pageData;
    }
    
}
