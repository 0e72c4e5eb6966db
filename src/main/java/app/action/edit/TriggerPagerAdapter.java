/*
 * Supplies the seven pages of the trigger editor by index and gives each of them the same
 * SelectionState, so a choice on one page is visible to the others. The constructor builds three
 * fixed NamedItem lists from string resources: three conditions, three trigger kinds, and the same
 * eight action types the action editor uses. getItem creates a new fragment per call, passes list
 * pages their list, title and info through a fresh Bundle, and attaches the shared state after the
 * switch. getItemPosition gives the fixed page index for each page class.
 */
package app.action.edit;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.hue.ui.BaseFragment;
import app.hue.ui.NamedItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

//
//
// Pager for the Action creator tabs
//
//
public class TriggerPagerAdapter extends BaseFragment {

    private Context context = null;
    private Bridge store = null;

    private ArrayList conditions = new ArrayList();
    private ArrayList triggers = new ArrayList();
    private ArrayList actions = new ArrayList();

    // creates the pager
    public TriggerPagerAdapter(Context c, FragmentManager fm, Bridge s, MySensor sx) {

        super(fm);

        context = c;
        store = s;
        // One shared state for all seven pages. The condition page, the trigger page and the time
        // page each write their own fields of it.
        helper = new SelectionState(c, store, sx);

        conditions.clear();
        // Three condition entries at positions 0 to 2. ConditionListFragment stores the position
        // as conditionIndex and the entry's order as conditionValue.
        conditions.add(new NamedItem(context.getString(R.string.condition_title_conditionals), context.getString(R.string.condition_info_conditionals), "", R.drawable.ic_clock_outline_black_24dp));
        conditions.add(new NamedItem(context.getString(R.string.condition_title_multi_trigger), context.getString(R.string.condition_info_multi_trigger), "", R.drawable.ic_clock_outline_black_24dp));
        conditions.add(new NamedItem(context.getString(R.string.condition_title_autodelete), context.getString(R.string.condition_info_autodelete), "", R.drawable.ic_clock_outline_black_24dp));

        triggers.clear();
        // Shown on page 1 by ActionListFragment, which stores the tapped position in actionIndex.
        // Here, then, actionIndex refers to this trigger list; for example, it is 2 for the third
        // entry.
        triggers.add(new NamedItem(context.getString(R.string.trigger_title_triggered), context.getString(R.string.trigger_info_triggered), "", R.drawable.ic_link));
        triggers.add(new NamedItem(context.getString(R.string.trigger_title_switched_on), context.getString(R.string.trigger_info_switched_on), "", R.drawable.ic_bulb_lightswitch_on_black_24dp));
        triggers.add(new NamedItem(context.getString(R.string.trigger_title_switched_off), context.getString(R.string.trigger_info_switched_off), "", R.drawable.ic_bulb_lightswitch_on_black_24dp));

        actions.clear();
        // Same eight entries, in the same order, as in ActionPagerAdapter, so a given position
        // names the same action type in both editors.
        actions.add(new NamedItem(context.getString(R.string.action_title_scene), context.getString(R.string.action_info_scene), context.getString(R.string.action_detail_scene), R.drawable.ic_scene_black_24dp));
        actions.add(new NamedItem(context.getString(R.string.action_title_send_sensor), context.getString(R.string.action_info_send_sensor), context.getString(R.string.action_detail_send_sensor), R.drawable.ic_group_black));
        actions.add(new NamedItem(context.getString(R.string.action_title_sleep_group), context.getString(R.string.action_info_sleep_group), context.getString(R.string.action_detail_sleep_group), R.drawable.ic_bulb_lightswitch_off_black_24dp));
        actions.add(new NamedItem(context.getString(R.string.action_title_compound), context.getString(R.string.action_info_compound), context.getString(R.string.action_detail_compound), R.drawable.ic_view_module_black_24dp));
        actions.add(new NamedItem(context.getString(R.string.action_title_pause), context.getString(R.string.action_info_pause), context.getString(R.string.action_detail_pause), R.drawable.ic_bulb_lightswitch_off_black_24dp));
        actions.add(new NamedItem(context.getString(R.string.action_title_random_sensor), context.getString(R.string.action_info_random_sensor), context.getString(R.string.action_detail_random_sensor), R.drawable.ic_call_split_grey_24dp));
        actions.add(new NamedItem(context.getString(R.string.action_title_state_based), context.getString(R.string.action_info_state_based), context.getString(R.string.action_detail_state_based), R.drawable.ic_device_unknown_grey_24dp));
        actions.add(new NamedItem(context.getString(R.string.action_title_send_request), context.getString(R.string.action_info_send_request), context.getString(R.string.action_detail_send_request), R.drawable.ic_static_analysis));
    }

    @Override
    public int getCount() {
        // Equals the seven cases 0 to 6 in getItem; a larger value would make getItem return null
        // for the extra pages.
        return 7;
    }

    // allow for updating the pages
    @Override
    public int getItemPosition(Object currentFragmentObject) {
        // The cast happens before the instanceof checks, so only ActionFragmentBase objects may be
        // passed in; anything else throws ClassCastException.
        final ActionFragmentBase afb = (ActionFragmentBase) currentFragmentObject;

        if (afb instanceof ConditionListFragment)
            return (0);

        if (afb instanceof ActionListFragment)
            return (1);

        if (afb instanceof ActionTypePickerFragment)
            return (2);

        if (afb instanceof ActionEditorFragment)
            return (3);

        // Index 4 is TimeOfDayFragment, which writes helper.timeIndex and helper.timeSeconds.
        if (afb instanceof TimeOfDayFragment)
            return (4);

        if (afb instanceof ScheduleFragment)
            return (5);

        if (afb instanceof ChoiceFragment)
            return (6);

        // Unlisted page types, such as TimeWindowFragment or ValueChoiceFragment, fall back to 0.
        return (0);
    }

    @Override
    public Fragment getItem(int index) {

        ActionFragmentBase f = null;
        final Bundle args = new Bundle();

        switch (index) {

            // first page : conditions
            case 0: {
                f = new ConditionListFragment();
                // Same key as in ActionPagerAdapter, read back by ConditionListFragment.
                args.putSerializable("EXTRA_CONDITIONS_LIST", conditions);
                args.putString("EXTRA_TITLE", context.getString(R.string.title_drop_action));
                args.putString("EXTRA_INFO", context.getString(R.string.condition_list_info));
                f.setArguments(args);
                break;
            } // end case page 1

            // second page : triggers
            case 1: {
                f = new ActionListFragment();
                // ActionListFragment reads EXTRA_LIST, so the triggers list arrives there. The
                // picker on page 2 gets the actions list under the same key in its own Bundle.
                args.putSerializable("EXTRA_LIST", triggers);
                args.putString("EXTRA_TITLE", context.getString(R.string.title_drop_trigger));
                args.putString("EXTRA_INFO", context.getString(R.string.trigger_list_info));
                f.setArguments(args);
                break;
            } // end case page 2

            // third page : action type
            case 2: {
                f = new ActionTypePickerFragment();
                args.putSerializable("EXTRA_LIST", actions);
                args.putString("EXTRA_TITLE", context.getString(R.string.title_drop_action_pick));
                args.putString("EXTRA_INFO", context.getString(R.string.action_pick_list_info));
                f.setArguments(args);
                break;
            } // end case page 3

            // 4th page : variable action values
            case 3: {
                f = new ActionEditorFragment();
                // Pages 3 to 6 get an empty Bundle and rely only on the shared state.
                f.setArguments(args);
                break;
            } // end case page 4

            // 5th page : time of day choice
            case 4: {
                f = new TimeOfDayFragment();
                f.setArguments(args);
                break;
            } // end case page 5

            // 6th page : schedule creation
            case 5: {
                f = new ScheduleFragment();
                f.setArguments(args);
                break;
            } // end case page 6

            // last page : choice from set
            case 6: {
                f = new ChoiceFragment();
                f.setArguments(args);
                break;
            } // end case page 7

            default:
                // Out-of-range indexes return here, before setSelectionState, so f is never
                // dereferenced while null.
                return null;

        } // end switch

        // Runs for every page built above, so all seven share helper.
        f.setSelectionState(helper);

        return f;

    }


} // end class
