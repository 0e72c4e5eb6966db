/*
 * Builds the backup wizard's pages for a ViewPager2, one instance per class in FRAGMENT_CLASSES.
 * Every page receives the single BackupState made in the constructor, so all pages read and write
 * the same backup data. The instances are created once, up front, and handed out by position;
 * indexOf finds a page's position by its class.
 */
package app.backup;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragments.backup2022.BackupCategoryFragment;
import de.dravilix.all4hue.fragments.backup2022.BackupGroupsFragment;
import de.dravilix.all4hue.fragments.backup2022.BackupLightsFragment;
import de.dravilix.all4hue.fragments.backup2022.BackupRulesFragment;
import de.dravilix.all4hue.fragments.backup2022.BackupScenesFragment;
import de.dravilix.all4hue.fragments.backup2022.ResourceLinkBackupFragment;
import de.dravilix.all4hue.fragments.backup2022.ScheduleBackupFragment;
import de.dravilix.all4hue.fragments.backup2022.SensorBackupFragment;
import de.dravilix.all4hue.fragments.backup2022.SensorBackupFragment2;

import java.util.HashMap;

public class BackupPagerAdapter extends FragmentStateAdapter {
    /**
     * Array order is page order. A class here needs a public no-argument constructor and must
     * extend BaseFragment, or populateFragments skips it.
     */
    private static final Class[]    FRAGMENT_CLASSES = { LampListFragment.class, ImportBackupFragment.class, BackupLightsFragment.class, SensorBackupFragment2.class, SensorBackupFragment.class, BackupGroupsFragment.class, BackupScenesFragment.class, ScheduleBackupFragment.class, BackupRulesFragment.class, ResourceLinkBackupFragment.class, BackupCategoryFragment.class, NameSettingsFragment.class, RestoreFragment.class, BackupStatusFragment.class };
    private Context                 context = null;
    private BackupState             state = null;
    private HashMap<Integer, Fragment>      fragments = new HashMap<Integer, Fragment>();

    public BackupPagerAdapter(Context context, FragmentActivity activity) {
        super(activity);
        this.context = context;
        // This is created before populateFragments, which hands this one object to every page.
        state = new BackupState(context, context.getString(R.string.title_backup_only));

        populateFragments();
    }

    private void populateFragments() {
        fragments.clear();
        int index = 0;

        // index only advances after a successful put, so a skipped class leaves no gap. Keys stay
        // 0..n-1, which matches getItemCount.
        for(int i = 0; i < FRAGMENT_CLASSES.length; i++ ) {
            try {
                BaseFragment fragment = (BaseFragment)FRAGMENT_CLASSES[i].newInstance();

                // pass backup state to fragment
                fragment.setState(state);

                fragments.put(index, fragment);
                index++;

            } catch (Exception ex) {
                // ignore
            }
        }
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the instance built in the constructor rather than a new one.
        return fragments.get(position);
    }

    public int indexOf(Class fragmentClass) {
        int result = -1;

        // Searches the class array, so the result is a position in FRAGMENT_CLASSES. It is -1 when
        // the class is not listed.
        for(int i = 0; i < FRAGMENT_CLASSES.length; i++) {
            if(FRAGMENT_CLASSES[i] == fragmentClass) {
                result = i;
                break;
            }
        }

        return result;
    }

}
