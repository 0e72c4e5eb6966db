/*
 * Shows the TV settings as leanback preference pages and keeps three check boxes in step with the
 * app-wide preferences held by GlobalData. The container builds every page from the same prefs_tv
 * XML. The first page gets no root, and each nested screen is shown by passing that screen's key
 * as the root through the fragment arguments. On a page, clicking a group copies the stored values
 * into its check boxes. Clicking a check box writes its new state back and saves everything, and
 * one key opens the privacy policy screen.
 */
package de.dravilix.all4hue.fragmentstv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.fragmentstv.startup.TvPrivacyPolicyActivity;

import leanbackprefs.SettingsContainerFragment;
import leanbackprefs.SettingsPageFragment;

public class TvFragmentSettings extends SettingsContainerFragment {

    /* ---------------- [ Class Members ] ---------------- */

    private GlobalData globalData = null;


    /* ---------------- [ Inner Classes ] ---------------- */

    public static class TvSettingsFragment extends SettingsPageFragment {
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Looked up again on each click from the application context, which must be the
            // GlobalData application class for the cast to succeed.
            GlobalData globalData = ((GlobalData)getActivity().getApplicationContext());

            // A PreferenceScreen is also a PreferenceGroup, so opening a sub-page refreshes its
            // direct check boxes from the stored values before the base class handles the click.
            if (preference instanceof PreferenceGroup) {
                // Load the current settings into the check boxes of the group
                PreferenceGroup pg = (PreferenceGroup)preference;
                for (int ii = 0; ii < pg.getPreferenceCount(); ++ii) {
                    Preference pref = pg.getPreference(ii);
                    // Keys are matched ignoring case, and children with any other key are left
                    // untouched. A child carrying one of these three keys must be a
                    // CheckBoxPreference, or the cast throws ClassCastException.
                    if (pref.getKey().equalsIgnoreCase("prefs_scenes_showall")) {
                        CheckBoxPreference cb = ((CheckBoxPreference)pref);
                        cb.setChecked(globalData.preferences.showAllScenes2020);
                    }
                    else if (pref.getKey().equalsIgnoreCase("prefs_quickaccess_show")) {
                        CheckBoxPreference cb = ((CheckBoxPreference)pref);
                        cb.setChecked(globalData.preferences.tvShowQa);
                    }
                    else if (pref.getKey().equalsIgnoreCase("prefs_dataanalytics_usage")) {
                        CheckBoxPreference cb = ((CheckBoxPreference)pref);
                        cb.setChecked(globalData.preferences.analytics);
                    };
                }
            }
            else if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference pref = (CheckBoxPreference) preference;
                // isChecked() already reflects the toggle made by this click, so the stored flag
                // receives the new state.
                if (pref.getKey().equalsIgnoreCase("prefs_scenes_showall")) {
                    globalData.preferences.showAllScenes2020 = pref.isChecked();
                }
                else if (pref.getKey().equalsIgnoreCase("prefs_quickaccess_show")) {
                    globalData.preferences.tvShowQa = pref.isChecked();
                }
                else if (pref.getKey().equalsIgnoreCase("prefs_dataanalytics_usage")) {
                    globalData.preferences.analytics = pref.isChecked();
                    // The analytics flag is applied at once through GlobalData, not only stored.
                    globalData.updateAnalytics();
                }
                // Runs for any check box click, even one whose key matches none of the three, so
                // all preferences are persisted together.
                globalData.saveAll();
            }
            else if (preference.getKey().equalsIgnoreCase("prefs_dataanalytics_read")) {
                Intent intent = new Intent(getActivity().getBaseContext(), TvPrivacyPolicyActivity.class);
                startActivity(intent);
            };
            // Always delegated, so the base class still reacts to groups, check boxes and the
            // policy link alike.
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The root key is optional. Null means the whole resource is loaded, otherwise only
            // the subtree under that key.
            String root = getArguments().getString("root", null);
            int xmlId = getArguments().getInt("preferenceResource");

            if (root == null) {
                addPreferencesFromResource(xmlId);
            } else {
                // setPreferencesFromResource makes the preference with this key the root of the
                // page, so the key has to exist in the resource.
                setPreferencesFromResource(xmlId, root);
            }
        }
    };


    /* ---------------- [ Lifecycle ] ---------------- */

    private PreferenceFragmentCompat createPreferenceFragment(int preferenceResource, String root) {
        // Packs the resource id and the optional root key into arguments so the page can build
        // itself in onCreatePreferences, also after the fragment is recreated.
        TvSettingsFragment prefFragment = new TvSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResource);
        args.putString("root", root);
        prefFragment.setArguments(args);
        return prefFragment;
    }


    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Returning false leaves fragment-type preferences unhandled; this container only
        // navigates between screens.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // The clicked screen's key becomes the root, so a screen with key X opens as its own page
        // that holds only X's children.
        PreferenceFragmentCompat prefFragment =
            createPreferenceFragment(R.xml.prefs_tv, pref.getKey());
        startPreferenceFragment(prefFragment);
        return true;
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // The initial page passes a null root and therefore shows the whole prefs_tv resource.
        PreferenceFragmentCompat prefFragment =
            createPreferenceFragment(R.xml.prefs_tv, null);
        startPreferenceFragment(prefFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached once the fragment is attached, taken from the application context.
        globalData = (GlobalData)context.getApplicationContext();
    }

}
