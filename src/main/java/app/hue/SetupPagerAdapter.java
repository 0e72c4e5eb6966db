/*
 * Supplies a two-page setup wizard to a view pager: color configuration, then name entry. The
 * constructor builds the shared ActivityState from the bridge and a color array, then sets its
 * title to the image filename, its mode to 1 and its brightness bounds. getItem injects that same
 * state into both pages, and getItemPosition maps each page back to its fixed index by class so
 * the pager keeps existing pages when refreshed.
 */
package app.hue;

import android.content.Context;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.hue.ui.ColorValue;

import de.dravilix.all4hue.data.Bridge;

public class SetupPagerAdapter extends FragmentStatePagerAdapter {
    private ActivityState pageData = null;

    public SetupPagerAdapter(FragmentManager fm, Context context, Bridge bridge, ColorValue[] colorArray,
                             float brightnessMin, float brightnessMax, String imageFilename) {
        super(fm);

        pageData = new ActivityState(context, bridge, colorArray, 2);

        pageData.title = imageFilename;
        pageData.mode = 1;
        // The cast truncates toward zero, so 254.9f becomes 254 and 0.6f becomes 0.
        pageData.maxBrightness = (int) brightnessMax;
        pageData.minBrightness = (int) brightnessMin;
    }

    @Override
    public int getItemPosition(Object object) {
        // Any object that is not a BasePageFragment throws ClassCastException; an unmatched
        // subclass maps to index 0.
        BasePageFragment  f = (BasePageFragment)object;
        
        if (f instanceof ColorConfigFragment) {
            return 0;
        } else if (f instanceof NameEntryFragment) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A position other than 0 or 1 leaves f null, and getItem returns null.
        BasePageFragment f = null;

        switch (position) {
            case 0:
                f = new ColorConfigFragment();
                break;
            case 1:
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
        // Must equal the two cases in getItem.
        return 2;
    }
    
    
    public ActivityState getPageData() {
        return pageData;
    }
    
}
