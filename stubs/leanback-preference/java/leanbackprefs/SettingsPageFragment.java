// Stand-in for the leanback-preference library (androidx.leanback:leanback-preference, not served on the
// registries this project reaches): the settings host the TV settings screen needs, on androidx.preference.
package leanbackprefs;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

/** One settings page; nested screens are handed to the hosting SettingsContainerFragment. */
public abstract class SettingsPageFragment extends PreferenceFragmentCompat {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
