/*
 * Builds the three save-step fragments once, in the constructor, all sharing one BackupState, and
 * hands back the same instance for each position. indexOf maps a fragment class to its page
 * position.
 */
package backup;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.backup.BackupProgressFragment;
import app.backup.BackupState;
import app.backup.BaseFragment;
import app.backup.ExportBackupFragment;
import app.backup.LampListFragment;

import de.dravilix.all4hue.R;

/**
 * ViewPager2 adapter of the save steps (bridge, download, export), sharing one BackupState.
 */
public class SavePagerAdapter extends FragmentStateAdapter {
    private static final Class[] FRAGMENT_CLASSES = { LampListFragment.class, BackupProgressFragment.class, ExportBackupFragment.class };
    private final Fragment[] fragments = new Fragment[FRAGMENT_CLASSES.length];

    public SavePagerAdapter(Context context, FragmentActivity activity) {
        super(activity);
        BackupState state = new BackupState(context, context.getString(R.string.title_backup_only));
        for (int i = 0; i < FRAGMENT_CLASSES.length; i++) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; any exception
                // leaves this slot null.
                BaseFragment fragment = (BaseFragment) FRAGMENT_CLASSES[i].newInstance();
                fragment.setState(state);
                fragments[i] = fragment;
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the pre-built instance rather than creating a new one per call.
        return fragments[position];
    }

    /**
     * Example: indexOf(BackupProgressFragment.class) returns 1, and a class not in the list gives
     * -1. Classes are compared by identity, so a subclass does not match.
     */
    public int indexOf(Class fragmentClass) {
        for (int i = 0; i < FRAGMENT_CLASSES.length; i++) {
            if (FRAGMENT_CLASSES[i] == fragmentClass) return i;
        }
        return -1;
    }
}
