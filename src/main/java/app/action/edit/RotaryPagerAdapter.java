/*
 * Supplies the five pages of the rotary sensor editor as fragments: conditions, action type, value
 * entry, schedule, and note or tag choice. The constructor builds one SelectionState and both item
 * lists once. getItem then creates a new fragment for a position, packs its arguments into a
 * Bundle and hands it that same SelectionState, so all pages read and write shared state.
 * getItemPosition maps a live fragment back to its index by class and must stay in step with
 * getItem and getCount.
 */
package app.action.edit;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.hue.ui.BaseFragment;
import app.hue.ui.NamedItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

public class RotaryPagerAdapter extends BaseFragment {

	private Context context = null;
	private Bridge sensorData = null;

	/**
	 * Both lists hold NamedItem entries whose third constructor argument is a string tag carried
	 * with the item.
	 */
	private ArrayList rotaryItems = new ArrayList<NamedItem>();
	private ArrayList actionItems = new ArrayList<NamedItem>();


	public RotaryPagerAdapter(Context context, FragmentManager fm, Bridge sensorData, MySensorRotary2023 sensor) {

		super(fm);

		this.context = context;
		this.sensorData = sensorData;

		// make selection helper
		helper = new SelectionState(context, sensorData, sensor);

		// init condition items
		rotaryItems.clear();
		// Two conditions in this order: position 0 clockwise, position 1 counterclockwise.
		rotaryItems.add(new NamedItem(context.getString(R.string.hint_condition_rotary),
				context.getString(R.string.summary_condition_rotary_cw), "clockwise", R.drawable.ic_dial));
		rotaryItems.add(new NamedItem(context.getString(R.string.hint_condition_rotary),
				context.getString(R.string.summary_condition_rotary_ccw), "counterclockwise", R.drawable.ic_dial));

		// init action items
		actionItems.clear();
		// Four actions, brightness before hue, each as an increase followed by a decrease.
		actionItems.add(new NamedItem(context.getString(R.string.hint_brightness_inc),
				context.getString(R.string.summary_brightness_inc), "MyActionBrightnessInc", R.drawable.ic_bri_inc));
		actionItems.add(new NamedItem(context.getString(R.string.hint_brightness_dec),
				context.getString(R.string.summary_brightness_dec), "MyActionBrightnessDec", R.drawable.ic_bri_inc));
		actionItems.add(new NamedItem(context.getString(R.string.hint_hue_inc),
				context.getString(R.string.summary_hue_inc), "MyActionHueInc", R.drawable.ic_hue));
		actionItems.add(new NamedItem(context.getString(R.string.hint_hue_dec),
				context.getString(R.string.summary_hue_dec), "MyActionHueDec", R.drawable.ic_hue));
	}

	/**
	 * Must equal the number of cases in getItem; any higher position reaches the default branch
	 * and gets null.
	 */
	@Override
	public int getCount() {

		return 5;
	}

	@Override
	public int getItemPosition(Object object) {
		
		// The cast throws ClassCastException for any object that is not an ActionFragmentBase.
		ActionFragmentBase frame = (ActionFragmentBase) object;
		
		if (frame instanceof ConditionListFragment) {
			return 0;
		} else if (frame instanceof ActionTypePickerFragment) {
			return 1;
		} else if (frame instanceof ValueChoiceFragment) {
			return 2;
		} else if (frame instanceof ScheduleFragment) {
			return 3;
		} else if (frame instanceof ChoiceFragment) {
			return 4;
		} else {
			// Any other page type falls back to position 0.
			return 0;
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		
		ActionFragmentBase frame = null;
		Bundle extras = null;

		// Positions 0 and 1 receive an item list plus title and info strings, position 2 only the
		// strings, and positions 3 and 4 an empty Bundle.
		switch (position) {
		case 0:
			frame = new ConditionListFragment();
			extras = new Bundle();
			extras.putSerializable("EXTRA_CONDITIONS_LIST", rotaryItems);
			extras.putString("EXTRA_TITLE", context.getString(R.string.action_edit_conditions));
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
			frame = new ValueChoiceFragment();
			extras = new Bundle();
			extras.putString("EXTRA_TITLE", context.getString(R.string.option_value_enter));
			extras.putString("EXTRA_INFO", context.getString(R.string.option_value_enter_hint));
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

		// Positions outside 0 to 4 return null before any shared state is attached.
		default: return null;
		}
		// Every page created here gets the same SelectionState instance, so the note
		// ChoiceFragment writes, for example, is seen by the other pages.
		frame.setSelectionState(helper);
		
		return frame;
	}
}
