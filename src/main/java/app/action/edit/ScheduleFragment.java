package app.action.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.hue.ui.AppUtils;
import app.hue.ui.NamedItem;
import app.hue.ui.Schedule;
import app.hue.ui.SpacingDecoration;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.lists.ChoiceAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.TimePicker2022;
import de.dravilix.all4hue.components.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Allows to pick recurring times.
 *
 */
public class ScheduleFragment extends ActionFragmentBase
		implements SelectableListAdapter3.ItemClickListener, ChoiceAdapter.OnChoiceSelectedListener,
					TimePickerDialog.TimePickerListener {

	/**
	 * These list ids tell onItemClick which section was clicked, so they must differ.
	 */
	private static final int DIALOG_FOR_SCHEDULE_FLAGS = 1234;
	private static final int DIALOG_FOR_WEEK_DAYS = 2345;

	private View rootView = null;
	private MyRecyclerView recyclerView = null;

	/**
	 * An item's position is the value stored in helper.flags: 0 at a time, 1 once, 2 weekly.
	 */
	private ArrayList recurringItems = new ArrayList<NamedItem>();
	private SelectableListAdapter3 settingsList = null;

	private ArrayList weekdayItems = new ArrayList<NamedItem>();
	private SelectableListAdapter3 weekdayList = null;

	/**
	 * startTime holds the key of the time list section, and endTime holds the key of the weekday
	 * section. An empty string means that section is not shown.
	 */
	private String endTime = "";
	private ChoiceAdapter timeList = null;
	private String startTime = "";

	private ItemAdapter adapter = new ItemAdapter();

	/**
	 * Selects the field that onTimeSet writes: true for helper.offset, false for helper.daySeconds.
	 */
	private boolean editingStart = false;


	/**
	 * Uses settingsList and weekdayList, which onCreateView creates, so it must run after
	 * onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// restore selection in settings checklist
		if (helper.flags > -1) {
			// -1 means no mode has been chosen yet, so nothing is selected.
			settingsList.selectItem(helper.flags);
		}

		// store the weekday mask of the current selection
		updateRecurrence();
	}


	@Override
	public void onItemClick(NamedItem item, int position, int viewId, int listId) {

		switch (listId) {
		case DIALOG_FOR_SCHEDULE_FLAGS:
			// The clicked row position becomes the schedule mode, and the time sections are shown
			// or hidden to match.
			helper.flags = position;
			settingsList.selectItem(position);
			syncTimeFields();
			break;

		case DIALOG_FOR_WEEK_DAYS:
			item.flagged = !item.flagged;
			updateRecurrence();
			break;

		// Clicks from unknown lists return without refreshing.
		default:
			return;
		}

		// update list
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);

		// inflate view & initialize ui components
		rootView = inflater.inflate(R.layout.recyclerview, container, false);
		recyclerView = (MyRecyclerView) rootView.findViewById(R.id.my_recycler_view);

		getArguments();

		// --- MENU ---
		// recurrence period
		recurringItems.clear();
		// The list is cleared first, so a repeated onCreateView does not duplicate the rows.
		recurringItems.add(new NamedItem(getString(R.string.option_schedule_at), getString(R.string.option_schedule_at_summary), "", R.drawable.ic_clock));
		recurringItems.add(new NamedItem(getString(R.string.schedule_mode_once), getString(R.string.schedule_mode_once_summary), "", R.drawable.ic_clock));
		recurringItems.add(new NamedItem(getString(R.string.option_schedule_weekly), getString(R.string.option_schedule_weekly_summary), "", R.drawable.ic_clock));

		// menu title
		String title = getString(R.string.option_schedule);

		// menu description
		String desc = getString(R.string.option_schedule_summary);

		// build list and set click listener
		settingsList = new SelectableListAdapter3(context, recurringItems, title, desc,
				DIALOG_FOR_SCHEDULE_FLAGS, R.layout.my_recycler_header, R.layout.my_recycler_item);
		settingsList.setUseAltIcons(true);
		settingsList.setSelectable(true);
		settingsList.setClickListener(this);
		adapter = new ItemAdapter();
		startTime = "";
		endTime = "";
		adapter.addSection(settingsList);


		// add list of scheduled times
		Integer[] vals = { helper.offset, helper.daySeconds };
		// Index 0 is helper.offset and index 1 is helper.daySeconds, matching choices 0 and 1 in
		// onChoiceSelected.
		ArrayList prefs = new ArrayList<Integer>(Arrays.asList(vals));
		
		// create choices list
		timeList = new ChoiceAdapter(context, prefs, R.string.option_schedule_simple_summary);
		timeList.setListener(this);

		// set initial recurrence settings
		weekdayItems.clear();
		weekdayItems.add(new NamedItem(getString(R.string.week_day_monday), "", "", 0, (helper.weekdayMask & Schedule.Recurrence.RECURRING_MONDAY.getFlags()) > 0));
		weekdayItems.add(new NamedItem(getString(R.string.week_day_tuesday), "", "", 0, (helper.weekdayMask & Schedule.Recurrence.RECURRING_TUESDAY.getFlags()) > 0));
		weekdayItems.add(new NamedItem(getString(R.string.week_day_wednesday), "", "", 0, (helper.weekdayMask & Schedule.Recurrence.RECURRING_WEDNESDAY.getFlags()) > 0));
		weekdayItems.add(new NamedItem(getString(R.string.week_day_thursday), "", "", 0, (helper.weekdayMask & Schedule.Recurrence.RECURRING_THURSDAY.getFlags()) > 0));
		weekdayItems.add(new NamedItem(getString(R.string.week_day_friday), "", "", 0, (helper.weekdayMask & Schedule.Recurrence.RECURRING_FRIDAY.getFlags()) > 0));              
		weekdayItems.add(new NamedItem(getString(R.string.week_day_saturday), "", "", 0, (helper.weekdayMask & Schedule.Recurrence.RECURRING_SATURDAY.getFlags()) > 0));              
		weekdayItems.add(new NamedItem(getString(R.string.week_day_sunday), "", "", 0, (helper.weekdayMask & Schedule.Recurrence.RECURRING_SUNDAY.getFlags()) > 0));              
		// Item index maps to a weekday flag as in updateRecurrence, from 0 for Monday to 6 for
		// Sunday. Each item starts flagged when its bit is set in helper.weekdayMask.
		weekdayList = new SelectableListAdapter3(context, weekdayItems,
				getString(R.string.schedule_weekly_hint), getString(R.string.schedule_weekly_summary), DIALOG_FOR_WEEK_DAYS);
		// Not added to the adapter here; syncTimeFields adds or removes it.
		weekdayList.setClickListener(this);

		// make sure that the time items show or are removed as needed
		syncTimeFields();

		// add as recyclerview's adapter
		int sep = getResources().getDimensionPixelOffset(R.dimen.dist_s);
		// The recycler view is new on each call, so decorations do not stack.
		recyclerView.addItemDecoration(new SpacingDecoration(sep));
		recyclerView.setAdapter(adapter);
		setHasOptionsMenu(true);

		return rootView;
	}


	/**
	 * Stores hours, minutes and seconds as total seconds. For example, 1:30:15 gives
	 * (1*60+30)*60+15 = 5415.
	 */
	@Override
	public void onTimeSet(TimePicker2022 picker, int hour, int minute, int seconds) {

		if (editingStart) {
			helper.offset = (((hour*60) + minute) * 60) + seconds;
		} else {
			helper.daySeconds = (((hour*60) + minute) * 60) + seconds;
		}

		// update list
		Integer[] vals = { helper.offset, helper.daySeconds };
		// Both values are rebuilt so both rows show the current times.
		ArrayList prefs = new ArrayList<Integer>(Arrays.asList(vals));
		timeList.setChoices(prefs);
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}


	/**
	 * editingStart is set before the dialog opens, so onTimeSet knows which field to write.
	 * Choices other than 0 and 1 are ignored.
	 */
	@Override
	public void onChoiceSelected(int choice) {

		// identify chosen setting, launch time picker dialog
		switch (choice) {
		case 0:
			editingStart = true;
			// Elements 0, 1 and 2 of splitDuration's result are passed to the dialog as hour,
			// minute and second.
			int[] offset = AppUtils.splitDuration(helper.offset);
			TimePickerDialog.create(context, this, offset[0], offset[1], offset[2], true).show(getActivity().getFragmentManager());
			break;

		case 1:
			editingStart = false;
			int[] duration = AppUtils.splitDuration(helper.daySeconds);
			TimePickerDialog.create(context, this, duration[0], duration[1], duration[2], true).show(getActivity().getFragmentManager());
			break;
		}
	}


	/**
	 * Collect the selected week days into the weekday mask.
	 */
	private void updateRecurrence() {

		// The mask is rebuilt from scratch each time, so a deselected day drops out. No selected
		// days gives 0.
		int flags = 0;
		flags = (weekdayList.isItemSelected(0)) ? flags | Schedule.Recurrence.RECURRING_MONDAY.getFlags() : flags;
		flags = (weekdayList.isItemSelected(1)) ? flags | Schedule.Recurrence.RECURRING_TUESDAY.getFlags() : flags;
		flags = (weekdayList.isItemSelected(2)) ? flags | Schedule.Recurrence.RECURRING_WEDNESDAY.getFlags() : flags;
		flags = (weekdayList.isItemSelected(3)) ? flags | Schedule.Recurrence.RECURRING_THURSDAY.getFlags() : flags;
		flags = (weekdayList.isItemSelected(4)) ? flags | Schedule.Recurrence.RECURRING_FRIDAY.getFlags() : flags;
		flags = (weekdayList.isItemSelected(5)) ? flags | Schedule.Recurrence.RECURRING_SATURDAY.getFlags() : flags;
		flags = (weekdayList.isItemSelected(6)) ? flags | Schedule.Recurrence.RECURRING_SUNDAY.getFlags() : flags;

		helper.weekdayMask = flags;
	}
	
	
	/**
	 * Show the time and weekday sections while a schedule mode above the first one is selected, hide them otherwise.
	 */
	private void syncTimeFields() {
		
		// Only modes 1 and 2 show the time and weekday sections. Mode 0 and -1 hide them.
		if (helper.flags > 0) {
			// show if not yet there
			if (startTime.length() == 0) {
				// addSection returns the key needed for removeSection later. The empty check keeps
				// a section from being added twice.
				startTime = adapter.addSection(timeList);
			}
			if (endTime.length() == 0) {
				endTime = adapter.addSection(weekdayList);
			}
		} else {
			// hide if still shown
			if (startTime.length() > 0) {
				adapter.removeSection(startTime);
				startTime = "";
			}
			if (endTime.length() > 0) {
				adapter.removeSection(endTime);
				endTime = "";
			}
		}
	}


	@Override
	public boolean isFinished() {
		return false;
	}


	@Override
	public boolean isPageValid() {
		return true;
	}


	@Override
	public void onPageSelected() {
	}
}
