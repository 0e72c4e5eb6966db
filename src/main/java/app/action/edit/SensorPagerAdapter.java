/*
 * Supplies the seven pages of the sensor editor: conditions, action list, action option picker,
 * action editor, time window, schedule, and note or tag choice. The constructor creates one
 * SelectionState and three fixed item lists. getItem builds a fresh fragment per position,
 * attaches a Bundle of arguments and gives it that shared state. getItemPosition maps a fragment
 * back to its index by class, so its checks mirror the switch in getItem. Unlike the rotary and
 * switch adapters, it has a separate action list page ahead of the option picker.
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

public class SensorPagerAdapter extends BaseFragment {

	private Context context = null;
	private Bridge sensorData = null;

	/**
	 * conditionItems feeds page 0, actionItems page 1 and optionItems page 2; each is filled once
	 * in the constructor.
	 */
	private ArrayList conditionItems = new ArrayList<NamedItem>();
	private ArrayList actionItems = new ArrayList<NamedItem>();
	private ArrayList optionItems = new ArrayList<NamedItem>();


	public SensorPagerAdapter(Context context, FragmentManager fm, Bridge sensorData, MySensor sensor) {

		super(fm);

		this.context = context;
		this.sensorData = sensorData;

		// make selection helper
		helper = new SelectionState(context, sensorData, sensor);

		// init condition items
		conditionItems.clear();
		// Two conditions, active first and inactive second, both with an empty third argument.
		conditionItems.add(new NamedItem(context.getString(R.string.hint_condition_active),
				context.getString(R.string.summary_condition_active), "", R.drawable.ic_new));
		conditionItems.add(new NamedItem(context.getString(R.string.hint_condition_inactive),
				context.getString(R.string.summary_condition_inactive), "", R.drawable.ic_new));

		// init action items
		actionItems.clear();
		// The scene action comes first; the remaining three take their strings from resources
		// given as numeric ids and share the ic_temp drawable.
		actionItems.add(new NamedItem(context.getString(R.string.hint_scene_action),
				context.getString(R.string.summary_scene_action), "", R.drawable.ic_scene));
		actionItems.add(new NamedItem(context.getString(2132020454),
				context.getString(2132020453), "", R.drawable.ic_temp));
		actionItems.add(new NamedItem(context.getString(2132020456),
				context.getString(2132020455), "", R.drawable.ic_temp));
		actionItems.add(new NamedItem(context.getString(2132020452),
				context.getString(2132020451), "", R.drawable.ic_temp));

		// init settings items
		optionItems.clear();
		// Eight options, each built from a title, summary and extra string resource.
		optionItems.add(new NamedItem(context.getString(R.string.option_delay),
				context.getString(R.string.option_delay_summary), context.getString(R.string.option_delay_extra), R.drawable.ic_skip));
		optionItems.add(new NamedItem(context.getString(R.string.option_auto_off),
				context.getString(R.string.option_auto_off_summary), context.getString(R.string.option_auto_off_extra), R.drawable.ic_auto));
		optionItems.add(new NamedItem(context.getString(R.string.option_settings),
				context.getString(R.string.option_settings_summary), context.getString(R.string.option_settings_extra), R.drawable.ic_hue));
		optionItems.add(new NamedItem(context.getString(R.string.option_apply),
				context.getString(R.string.option_apply_summary), context.getString(R.string.option_apply_extra), R.drawable.ic_params));
		optionItems.add(new NamedItem(context.getString(R.string.option_schedule_once),
				context.getString(R.string.option_schedule_once_summary), context.getString(R.string.option_schedule_once_extra), R.drawable.ic_hue));
		optionItems.add(new NamedItem(context.getString(R.string.option_schedule_recurring),
				context.getString(R.string.option_schedule_recurring_summary), context.getString(R.string.option_schedule_recurring_extra), R.drawable.ic_repeat));
		optionItems.add(new NamedItem(context.getString(R.string.option_window),
				context.getString(R.string.option_window_summary), context.getString(R.string.option_window_extra), R.drawable.ic_bri_inc));
		optionItems.add(new NamedItem(context.getString(R.string.option_order),
				context.getString(R.string.option_order_summary), context.getString(R.string.option_order_extra), R.drawable.ic_sort));
	}

	/**
	 * Seven pages, positions 0 to 6; this must match the cases in getItem, since any other
	 * position returns null there.
	 */
	@Override
	public int getCount() {

		return 7;
	}


	@Override
	public int getItemPosition(Object object) {

		// An argument that is not an ActionFragmentBase makes this cast throw ClassCastException.
		ActionFragmentBase frame = (ActionFragmentBase) object;
		
		// For example, a TimeWindowFragment maps to 4 and a ChoiceFragment to 6; unknown types
		// fall back to 0.
		if (frame instanceof ConditionListFragment) {
			return 0;
		} else if (frame instanceof ActionListFragment) {
			return 1;
		} else if (frame instanceof ActionTypePickerFragment) {
			return 2;
		} else if (frame instanceof ActionEditorFragment) {
			return 3;
		} else if (frame instanceof TimeWindowFragment) {
			return 4;
		} else if (frame instanceof ScheduleFragment) {
			return 5;
		} else if (frame instanceof ChoiceFragment) {
			return 6;
		} else {
			return 0;
		}
	}

	@Override
	public Fragment getItem(int position) {

		ActionFragmentBase frame = null;
		Bundle extras = null;

		// Pages 0 to 2 each get a list plus title and info strings; pages 3 to 6 get an empty
		// Bundle.
		switch (position) {
		case 0:
			frame = new ConditionListFragment();
			extras = new Bundle();
			extras.putSerializable("EXTRA_CONDITIONS_LIST", conditionItems);
			extras.putString("EXTRA_TITLE", context.getString(R.string.action_edit_conditions));
			extras.putString("EXTRA_INFO", context.getString(R.string.condition_hint));
			frame.setArguments(extras);
			break;

		case 1:
			frame = new ActionListFragment();
			extras = new Bundle();
			extras.putSerializable("EXTRA_LIST", actionItems);
			extras.putString("EXTRA_TITLE", context.getString(R.string.action_edit_actions));
			extras.putString("EXTRA_INFO", context.getString(R.string.action_list_hint));
			frame.setArguments(extras);
			break;

		case 2:
			frame = new ActionTypePickerFragment();
			extras = new Bundle();
			// The picker page shows the option list, while the action list page before it shows
			// actionItems.
			extras.putSerializable("EXTRA_LIST", optionItems);
			extras.putString("EXTRA_TITLE", context.getString(R.string.pick_action_option));
			extras.putString("EXTRA_INFO", context.getString(R.string.action_pick_option_info));
			frame.setArguments(extras);
			break;

		case 3:
			frame = new ActionEditorFragment();
			extras = new Bundle();
			frame.setArguments(extras);
			break;

		case 4:
			frame = new TimeWindowFragment();
			extras = new Bundle();
			frame.setArguments(extras);
			break;

		case 5:
			frame = new ScheduleFragment();
			extras = new Bundle();
			frame.setArguments(extras);
			break;

		case 6:
			frame = new ChoiceFragment();
			extras = new Bundle();
			frame.setArguments(extras);
			break;

		default: return null;
		}

		// One SelectionState instance is shared by all pages created here.
		frame.setSelectionState(helper);

		return frame;
	}
}
