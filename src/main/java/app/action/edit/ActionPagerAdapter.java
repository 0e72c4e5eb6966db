/*
 * Builds the pages of a five-step action editor by index and hands every page the same
 * SelectionState, so choices made on one page are read by the others. The constructor fills two
 * fixed NamedItem lists from string resources, two condition choices and eight action types, and
 * creates the shared state from the bridge and sensor. getItem creates a new fragment on each call
 * and passes list pages their list, title and info through arguments. It attaches the shared state
 * last. getItemPosition maps an existing fragment back to its page index by class.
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
public class ActionPagerAdapter extends BaseFragment {

    private Context context = null;
    private Bridge store = null;

    private ArrayList conditions = new ArrayList();
    private ArrayList actions = new ArrayList();


    // creates the pager
    public ActionPagerAdapter(Context c, FragmentManager fm, Bridge s, MySensor sx) {

        super(fm);

        context = c;
        store = s;
        // helper is the single state object for the whole editor. It is created before any getItem
        // call can run, and every page receives this same reference.
        helper = new SelectionState(c, store, sx);

        conditions.clear();
        // Two condition entries. Their positions 0 and 1 become conditionIndex, and
        // ConditionListFragment also copies each entry's order into conditionValue.
        conditions.add(new NamedItem(context.getString(R.string.condition_title_basic), context.getString(R.string.condition_info_basic), "", R.drawable.ic_motion_sensor_24dp));
        conditions.add(new NamedItem(context.getString(R.string.condition_title_advanced), context.getString(R.string.condition_info_advanced), "", R.drawable.ic_motion_sensor_24dp));

        actions.clear();
        // Eight action types in display order. The picker page receives this list, so reordering
        // it changes which position stands for which type.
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
        // Equals the number of cases in getItem, 0 through 4; a larger count would make getItem
        // return null for the extra pages.
        return 5;
    }

    // allow for updating the pages
    @Override
    public int getItemPosition(Object currentFragmentObject) {
        // The cast runs before any instanceof test, so every object passed in must be an
        // ActionFragmentBase or a ClassCastException is thrown.
        final ActionFragmentBase afb = (ActionFragmentBase) currentFragmentObject;

        if (afb instanceof ConditionListFragment)
            return (0);

        if (afb instanceof ActionTypePickerFragment)
            return (1);

        if (afb instanceof ActionEditorFragment)
            return (2);

        if (afb instanceof ScheduleFragment)
            return (3);

        if (afb instanceof ChoiceFragment)
            return (4);

        // Any other page type falls back to index 0; for example, a TimeOfDayFragment would report
        // position 0.
        return (0);
    }

    @Override
    public Fragment getItem(int index) {

        ActionFragmentBase f = null;
        // Each call gets its own Bundle. Pages 2 to 4 receive it empty and take everything from
        // the shared state.
        final Bundle args = new Bundle();

        switch (index) {

            // first page : conditions
            case 0: {
                f = new ConditionListFragment();
                // This key must match the one ConditionListFragment reads in onCreateView.
                args.putSerializable("EXTRA_CONDITIONS_LIST", conditions);
                args.putString("EXTRA_TITLE", context.getString(R.string.title_drop_action));
                args.putString("EXTRA_INFO", context.getString(R.string.action_condition_list_info));
                f.setArguments(args);
                break;
            } // end case page 1

            // second page : action type
            case 1: {
                f = new ActionTypePickerFragment();
                args.putSerializable("EXTRA_LIST", actions);
                args.putString("EXTRA_TITLE", context.getString(R.string.title_drop_action_pick));
                args.putString("EXTRA_INFO", context.getString(R.string.action_pick_list_info));
                f.setArguments(args);
                break;
            } // end case page 2

            // 3rd page : variable action values
            case 2: {
                f = new ActionEditorFragment();
                f.setArguments(args);
                break;
            } // end case page 3

            // 4th page : schedule creation
            case 3: {
                f = new ScheduleFragment();
                f.setArguments(args);
                break;
            } // end case page 4

            // last page : choice from set
            case 4: {
                f = new ChoiceFragment();
                f.setArguments(args);
                break;
            } // end case page 5

            default:
                // Returns before setSelectionState, so an index outside 0..4 yields null rather
                // than dereferencing a null f.
                return null;

        } // end switch

        // Done after the switch so every created page, whatever its type, shares helper.
        f.setSelectionState(helper);

        return f;

    }


} // end class
