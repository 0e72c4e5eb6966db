/*
 * Supplies the wizard pages to a ViewPager2: group picker, item list, scene creation and summary.
 * Each page is created once in the constructor and attached to one shared HostState, which is how
 * the pages pass the group id, counters and error codes. Pages are numbered in order among those
 * that were built successfully. indexOfPageClass counts positions in the static class list.
 */
package app.scenes;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.dravilix.all4hue.data.Bridge;

import java.util.HashMap;

public class SceneFragmentAdapter extends FragmentStateAdapter
{
    private static final Class[] pageClasses =
    {
        GroupPickerFragment.class,
        ItemListFragment.class,
        SceneCreationFragment.class,
        SummaryFragment.class
    };

    private Context context = null;
    private HostState state = null;

    private HashMap fragments = new HashMap();

    public SceneFragmentAdapter(Context context, FragmentActivity activity, Bridge bridge)
    {
        super(activity);
        this.context = context;

        // A single host state is shared by every page built below.
        state = new HostState(context, bridge);
        populateFragments();
    }

    private void populateFragments()
    {
        fragments.clear();

        // only successfully created fragments get a position
        for(int i = 0, fc = 0; i < pageClasses.length; i++)
        {
            try
            {
                // Needs a public no-argument constructor. A page that fails to build is skipped,
                // and the pages after it move up one position.
                BaseFragment bf = (BaseFragment)pageClasses[i].newInstance();
                bf.attachHost(state);
                fragments.put(fc, bf);
                fc++;
            }
            catch(Exception e)
            {
                // ignore
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment createFragment(int index)
    {
        // Returns the prebuilt instance, so the same object comes back for an index every time. An
        // index with no page returns null.
        return (Fragment)fragments.get(index);
    }

    public int indexOfPageClass(Class cls)
    {
        int pageIndex = 0;

        for(Class pageCls : pageClasses)
        {
            if(pageCls == cls)
                return pageIndex;

            pageIndex++;
        }

        // -1 means the class is not one of the page classes.
        return -1;
    }
}
