// Stand-in for the leanback-preference library (androidx.leanback:leanback-preference, not served on the
// registries this project reaches): the settings host the TV settings screen needs, on androidx.preference.
package leanbackprefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import de.dravilix.all4hue.R;

/**
 * Hosts the settings pages: the first page comes from onPreferenceStartInitialScreen, every further
 * page replaces the current one on the back stack.
 */
public abstract class SettingsContainerFragment extends Fragment
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
                   PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a bare frame in code that carries only the page container id, unlike the leanback
        // library, which inflates its own styled settings layout for this host.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.settings_page_container);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) onPreferenceStartInitialScreen();
    }

    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentById(R.id.settings_page_container) != null) transaction.addToBackStack(null);
        transaction.replace(R.id.settings_page_container, fragment).commit();
    }
}
