/*
 * Turns navigation ids into new fragment instances, and turns numeric screen codes received from
 * the watch into those navigation ids. The result of mapFragmentId is a navigation id of the kind
 * createFragment accepts, so a watch code can be turned into a screen in two steps. Both methods
 * are static, keep no state and build a new fragment or id on every call.
 */
package app.bridges;

import android.content.Context;
import android.os.Bundle;

import app.billing.PurchaseFragment2;
import app.defaults.Defaults;
import de.dravilix.all4hue.R;

import de.dravilix.all4hue.data.GlobalData;

/**
 * Creates the fragments for navigation ids and converts ids received from the watch to navigation ids.
 **/

public abstract class FragmentFactory
{
    // 1. return required fragment by given resource id from navigation view
    public static BaseFragment createFragment(final int fragmentId, final Context context)
    {
        final GlobalData globalData = (GlobalData) context.getApplicationContext();

        // Every call builds a fresh fragment, so a caller never gets back an instance it already
        // holds. Any id without a case falls through to RoomsFragment.
        switch (fragmentId)
        {
            case R.id.nav_about:
                return (new AboutFragment());

            case R.id.nav_backup:
                return (new BackupFragment());

            case R.id.nav_bridges:
                return (new BridgeListFragment());

            case R.id.nav_cleanup:
                return (new CleanupFragment());

            case R.id.nav_general_settings:
                return (new GeneralSettingsFragment());

            case R.id.nav_dashboard:
                return (new DashboardFragment());

            case R.id.nav_effects:
                return (new EffectsFragment());

            case R.id.nav_general_help:
                return (new HelpFragment());

            case R.id.nav_home:
                return (new HomeFragment());

            case R.id.nav_lights2:
                return (new LightsFragment2());

            case R.id.nav_purchase:
                return (new PurchaseFragment2());

            case R.id.nav_rooms:
                return (new RoomsFragment());

            case R.id.nav_rules:
                return (new RuleListFragment());

            case R.id.nav_scenes:
                return (new SceneListFragment());

            case R.id.nav_sch_events:
                return (new EventsFragment());

            case R.id.nav_shortcuts:
                return (new ShortcutsFragment());

            case R.id.nav_smartwatch:
                // The smartwatch entry depends on Defaults.defaultFlag(): when it is true the full
                // watch screen is built, otherwise the fragment that only shows a message.
                if (Defaults.defaultFlag())
                    return (new SmartwatchFragment());
                else
                    return (new SmartwatchUnsupportedFragment());

            case R.id.nav_schedules:
                return (new SchedulesFragment());

            case R.id.nav_alarms:
                // Alarms have no fragment class of their own. They use a SchedulesFragment whose
                // arguments carry EXTRA_MODE_ALARM = true, while nav_schedules gives one with no
                // arguments at all.
                final SchedulesFragment fragment = new SchedulesFragment();

                final Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_MODE_ALARM", true);

                fragment.setArguments(bundle);
                return (fragment);

            case R.id.nav_sensors:
                return (new SensorsFragment());

            // The id -1 is the only input that yields the older LightsFragment rather than
            // LightsFragment2.
            case -1:
                return (new LightsFragment());

            default:
                return (new RoomsFragment());
        }
    }


    // 2. convert IDs from wear to fragment IDs
    public static int mapFragmentId(final Context context, final int wearId)
    {
        final GlobalData globalData = (GlobalData) context.getApplicationContext();

        // Default is written first but is only taken when no case matches, so codes such as 0, 1,
        // 15 or 18 all map to nav_lights2. Some screens have two watch codes: 2 and 4 both give
        // rooms, 3 and 12 both give scenes, and 5 and 11 both give sensors.
        switch (wearId)
        {
            default:
                return (R.id.nav_lights2);

            case 2:
            case 4:
                return(R.id.nav_rooms);

            case 3:
            case 12:
                return (R.id.nav_scenes);

            case 5:
            case 11:
                return (R.id.nav_sensors);

            case 6:
                return (R.id.nav_sch_events);

            case 7:
                return (R.id.nav_effects);

            case 8:
                return (R.id.nav_alarms);

            case 9:
                return (R.id.nav_schedules);

            case 10:
                return (R.id.nav_rules);

            case 13:
                return (R.id.nav_shortcuts);

            case 14:
                return (R.id.nav_dashboard);

            case 16:
                return (R.id.nav_home);

            case 17:
                return (R.id.nav_general_help);
        }
    }
}
