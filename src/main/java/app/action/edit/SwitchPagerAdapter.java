/*
 * Supplies the five pages of the switch editor: conditions, action option picker, action editor,
 * schedule, and note or tag choice. The constructor derives the condition list from the sensor's
 * button events and builds a fixed option list. getItem then creates a new fragment per position
 * with a Bundle of arguments and the one shared SelectionState. getItemPosition maps a fragment
 * back to its page index by class and must follow the same order as getItem.
 */
package app.action.edit;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.hue.ui.BaseFragment;
import app.hue.ui.ButtonEvent;
import app.hue.ui.NamedItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

public class SwitchPagerAdapter extends BaseFragment {

	private Context context = null;
	private Bridge sensorData = null;

	/**
	 * switchItems feeds page 0 and actionItems page 1; both are built once in the constructor.
	 */
	private ArrayList switchItems = new ArrayList<NamedItem>();
	private ArrayList actionItems = new ArrayList<NamedItem>();


	public SwitchPagerAdapter(Context context, FragmentManager fm, Bridge sensorData, MySensorSwitch2023 sensor) {

		super(fm);

		this.context = context;
		this.sensorData = sensorData;

		// make selection helper
		helper = new SelectionState(context, sensorData, sensor);

		// init condition items from the button events with code 0
		switchItems.clear();
		// sensor.rules is walked as a list of groups, and each entry is cast to a list of
		// ButtonEvent, so an entry of another type throws ClassCastException.
		for (Object entry : sensor.rules) {
			for (ButtonEvent rule : (ArrayList<ButtonEvent>) entry) {
				// Only events whose code is 0 become conditions; groups holding codes 0,1 and 0,2,
				// for example, yield two items.
				if (rule.getCode() == 0) {
					String label = rule.getLabel();
					String summary = rule.getDescription(context);
					// Label and summary come from the event, the icon from the sensor itself, and
					// the third argument stays empty.
					NamedItem event = new NamedItem(label, summary, "", sensor.getIconDrawable());
					// The event's value becomes the item's order.
					event.setOrder(rule.getValue());
					switchItems.add(event);
				}
			}
		}

		// init action items
		actionItems.clear();
		// Ten options, each built from a title, summary and extra string resource; unlike the
		// sensor adapter, this list includes auto on and repeat.
		actionItems.add(new NamedItem(context.getString(R.string.option_delay),
				context.getString(R.string.option_delay_summary), context.getString(R.string.option_delay_extra), R.drawable.ic_skip));
		actionItems.add(new NamedItem(context.getString(R.string.option_auto_on),
				context.getString(R.string.option_auto_on_summary), context.getString(R.string.option_auto_on_extra), R.drawable.ic_skip));
		actionItems.add(new NamedItem(context.getString(R.string.option_auto_off),
				context.getString(R.string.option_auto_off_summary), context.getString(R.string.option_auto_off_extra), R.drawable.ic_auto));
		actionItems.add(new NamedItem(context.getString(R.string.option_repeat),
				context.getString(R.string.option_repeat_summary), context.getString(R.string.option_repeat_extra), R.drawable.ic_toggle));
		actionItems.add(new NamedItem(context.getString(R.string.option_settings),
				context.getString(R.string.option_settings_summary), context.getString(R.string.option_settings_extra), R.drawable.ic_hue));
		actionItems.add(new NamedItem(context.getString(R.string.option_apply),
				context.getString(R.string.option_apply_summary), context.getString(R.string.option_apply_extra), R.drawable.ic_params));
		actionItems.add(new NamedItem(context.getString(R.string.option_schedule_once),
				context.getString(R.string.option_schedule_once_summary), context.getString(R.string.option_schedule_once_extra), R.drawable.ic_hue));
		actionItems.add(new NamedItem(context.getString(R.string.option_schedule_recurring),
				context.getString(R.string.option_schedule_recurring_summary), context.getString(R.string.option_schedule_recurring_extra), R.drawable.ic_repeat));
		actionItems.add(new NamedItem(context.getString(R.string.option_window),
				context.getString(R.string.option_window_summary), context.getString(R.string.option_window_extra), R.drawable.ic_bri_inc));
		actionItems.add(new NamedItem(context.getString(R.string.option_order),
				context.getString(R.string.option_order_summary), context.getString(R.string.option_order_extra), R.drawable.ic_sort));
	}

	/**
	 * Five pages, positions 0 to 4, matching getItem; any other position returns null there.
	 */
	@Override
	public int getCount() {

		return 5;
	}

	@Override
	public int getItemPosition(Object object) {
		
		// Throws ClassCastException for an object that is not an ActionFragmentBase.
		ActionFragmentBase frame = (ActionFragmentBase) object;
		
		if (frame instanceof ConditionListFragment) {
			return 0;
		} else if (frame instanceof ActionTypePickerFragment) {
			return 1;
		} else if (frame instanceof ActionEditorFragment) {
			return 2;
		} else if (frame instanceof ScheduleFragment) {
			return 3;
		} else if (frame instanceof ChoiceFragment) {
			return 4;
		} else {
			// Unknown page types fall back to position 0.
			return 0;
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		
		ActionFragmentBase frame = null;
		Bundle extras = null;

		// Page 0 gets the button-event conditions, page 1 the option list, and pages 2 to 4 an
		// empty Bundle.
		switch (position) {
		case 0:
			frame = new ConditionListFragment();
			extras = new Bundle();
			extras.putSerializable("EXTRA_CONDITIONS_LIST", switchItems);
			extras.putString("EXTRA_TITLE", context.getString(R.string.action_edit_conditions));
			// The info text is taken from the condition_rotary_hint resource.
			extras.putString("EXTRA_INFO", context.getString(R.string.condition_rotary_hint));
			frame.setArguments(extras);
			break;

		case 1:
			frame = new ActionTypePickerFragment();
			extras = new Bundle();
			extras.putSerializable("EXTRA_LIST", actionItems);
			extras.putString("EXTRA_TITLE", context.getString(R.string.pick_action_option));
			extras.putString("EXTRA_INFO", context.getString(R.string.action_pick_option_info));
			frame.setArguments(extras);
			break;

		case 2:
			frame = new ActionEditorFragment();
			extras = new Bundle();
			frame.setArguments(extras);
			break;

		case 3:
			frame = new ScheduleFragment();
			extras = new Bundle();
			frame.setArguments(extras);
			break;

		case 4:
			frame = new ChoiceFragment();
			extras = new Bundle();
			frame.setArguments(extras);
			break;

		default: return null;
		}
		// Every page created here shares the same SelectionState instance.
		frame.setSelectionState(helper);
		
		return frame;
	}
}
