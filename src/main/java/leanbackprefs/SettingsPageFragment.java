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
