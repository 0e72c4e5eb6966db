/*
 * Shows either the alarms or the timers of the selected bridge in one list, and lets the user add,
 * edit, copy, toggle and delete them. The mode comes from the EXTRA_MODE_ALARM argument.
 * onCreateView stacks an optional info card, a row of two flex buttons and the schedule list in
 * one ItemAdapter, and adds a bottom bar for switching bridges when there is more than one. Each
 * user action opens a popup or an editor activity with a request code, and onActivityResult
 * dispatches on that code to send add, update, enable or delete commands. Those commands carry the
 * ACTION_UPDATE_RESOURCES action, and updateReceiver reacts to it by refreshing the view while the
 * fragment sits between onResume and onPause.
 */
package app.bridges;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.adapter.ActionRowAdapter;
import app.adapter.FlexItemAdapter;
import app.adapter.ItemAdapter;
import app.alarms.AlarmListAdapter;
import app.hue.ui.ColorOption;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.Schedule;

import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityScheduleAlarm;
import de.dravilix.all4hue.activities.ActivityScheduleTimer;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;

public class SchedulesFragment extends BaseFragment
		implements
			BottomNavigationView.OnNavigationItemSelectedListener,
			AlarmListAdapter.ScheduleItemListener,
			ActionRowAdapter.ButtonListener,
			FlexItemAdapter.OnFlexItemClickListener
{
	/**
	 * Gets one menu item per bridge in onCreateView, with item id = bridge index + 1, and only
	 * when there are at least two bridges.
	 */
	private BottomNavigationView bottomNav = null;
	private View rootView7 = null;
	/**
	 * Holds its sections in order: the optional info card, the flex button row, then the schedule
	 * list. It is the adapter of listView, so every change to a section is followed by
	 * notifyDataSetChanged on it.
	 */
	private ItemAdapter concatAdapter = null;
		/**
		 * Its getScheduleCount is checked against the license limit before a new schedule may be
		 * created.
		 */
		private AlarmListAdapter scheduleAdapter = null;
	/**
	 * Set by confirmDelete and read by DeleteClickListener, because the dialog listener gets no
	 * schedule of its own. It is cleared after the delete is sent, so a second click does nothing.
	 */
	private String selectedId = "";
	/**
	 * Stored when a popup opens for a schedule, so the request 123 result, which returns only a
	 * number, knows which schedule it applies to.
	 */
	private Schedule selectedSchedule = null;
	private int selectedIndex = -1;
	/**
	 * Picks the source list, the editor texts, the help page and the log tags. It is read from the
	 * arguments in onCreateView and passed on when the bottom bar swaps bridges.
	 */
	private boolean alarmMode = false;
	/**
	 * Filled from device.getSensors() in onCreateView and passed to both editors.
	 */
	private ArrayList sensorsList = new ArrayList<>();
	/**
	 * The same list object is handed to AlarmListAdapter. reloadSchedules refills it in place
	 * instead of replacing it.
	 */
	private ArrayList schedulesList = new ArrayList<>();
	/**
	 * Key returned by addSection for the info card. It is empty when no card is shown, and then
	 * removeSection is skipped.
	 */
	private String pendingInfo = "";

	/**
	 * Matches the action string passed to every bridge command and to device.connect, so their
	 * completion broadcasts reach updateReceiver.
	 */
	public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent) {
			// Repeats the filter check before rebuilding the header and, under the status
			// condition, the list.
			if (intent.getAction().equals("ACTION_UPDATE_RESOURCES")) {

				// do a full update using the new settings
				updateView(device.getSettings());

				// reload schedules only in mode 0
				if (device.getSettings().getStatus() == 0) reloadSchedules();
			}
		}
	};

	// Listener for delete dialog
	private final class DeleteClickListener implements DialogInterface.OnClickListener {
		/**
		 * Runs for the negative button that confirmDelete attaches.
		 */
		public void onClick(DialogInterface dialog, int button) {
			// An empty id means nothing is pending, for example after a delete was already sent.
			if (selectedId.length() > 0) {
				globalData.logContent("action", alarmMode ? "alarm_delete" : "timer_delete");
				Schedule.sendDelete(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
						context, selectedId, "ACTION_UPDATE_RESOURCES", 3);
				selectedId = "";
			}
		}
	}

	// Listener for "Copy ID" dialog
	private final class CopyIdClickListener implements DialogInterface.OnClickListener {
		/**
		 * Copies the id of the schedule chosen in the item menu, which showItemMenu or
		 * onItemAction stored.
		 */
		public void onClick(DialogInterface dialog, int button) {
			ClipboardManager clipboard = (ClipboardManager)getActivity().getApplicationContext().
					getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("ID", selectedSchedule.id);
			clipboard.setPrimaryClip(clip);
		}
	}

	//***********************************************************************************************
	// Helpers
	//***********************************************************************************************


	//-----------------------------------------------------------------------------------------------
	// Start the alarm or timer editor
	//
	private void startScheduleEditor() {

		// Holds only the request code. onActivityResult matches 1001 for the alarm editor and 1002
		// for the timer editor.
		int id = 0;
		// The count is checked against getMaxAttempts with >=. For example, a limit of 5 and 5
		// listed schedules blocks a sixth one. The limit check comes before the premium check, so
		// the limit dialog wins when both apply.
		boolean limitReached = scheduleAdapter.getScheduleCount() >= globalData.licenseManager.getMaxAttempts();

		if (alarmMode) {

			// check for schedule limit
			if (limitReached) {
				LicenseManager.showDialog(getActivity(), getFragmentManager(),
						2, 0);
			// check for Premium
			} else if (!globalData.licenseManager.isPremium() && globalData.getSelectedBridgeIndex() > 0) {
				LicenseManager.showDialog(getActivity(), getFragmentManager(),
						9, 0);
			// all fine, launch alarm editor
			} else {
				// The alarm editor also receives the current timers list. The timer editor in
				// openEditor does not.
				ArrayList timersList = device.getTimers();
				Intent intent = new Intent(getActivity().getApplicationContext(),
						ActivityScheduleAlarm.class);
				intent.putExtra("EXTRA_SENSORS_LIST", sensorsList);
				intent.putExtra("EXTRA_SCHEDULES_LIST", timersList);
				id = 1001;
				startActivityForResult(intent, id);
			}

		}  else {

			// check for schedule limit
			if (limitReached) {
				LicenseManager.showDialog(getActivity(), getFragmentManager(),
						2, 0);
			// check for Premium
			} else if (!globalData.licenseManager.isPremium() && globalData.getSelectedBridgeIndex() > 0) {
				LicenseManager.showDialog(getActivity(), getFragmentManager(),
						9, 0);
			// all fine, launch timer editor
			} else {
				ArrayList timersList = device.getTimers();
				Intent intent = new Intent(getActivity().getApplicationContext(),
						ActivityScheduleTimer.class);
				intent.putExtra("EXTRA_SENSORS_LIST", sensorsList);
				intent.putExtra("EXTRA_SCHEDULES_LIST", timersList);
				id = 1002;
				startActivityForResult(intent, id);
			}
		}
	}


	/**
	 * Builds five title/text resource pairs for the help screen, plus the name of the help page to
	 * link and a title. It logs the action before opening the screen.
	 */
	private void showAlarmHelp() {
		globalData.logContent( "action", "alarms_help");

		Intent intent = new Intent(context, ActivityHelp.class);
		ArrayList entries = new ArrayList<>();

		entries.add(new NamedItem( context,2132018110, 2132018109));
		entries.add(new NamedItem( context,2132018102, 2132018101));
		entries.add(new NamedItem( context,2132018104, 2132018103));
		entries.add(new NamedItem( context,2132018108, 2132018107));
		entries.add(new NamedItem( context,2132018106, 2132018105));
		intent.putExtra("EXTRA_ITEMS", entries);
		intent.putExtra("EXTRA_LINK", "alarms.htm");
		intent.putExtra("EXTRA_TITLE", getString(2132018111));
		startActivity(intent);
	}


	/**
	 * Same as showAlarmHelp, but with the timer texts, the timer page and the timers_help log tag.
	 */
	private void showTimerHelp() {
		globalData.logContent( "action", "timers_help");

		Intent intent = new Intent(context, ActivityHelp.class);
		ArrayList entries = new ArrayList<>();

		entries.add(new NamedItem( context, 2132018257, 2132018256));
		entries.add(new NamedItem( context, 2132018249, 2132018248));
		entries.add(new NamedItem( context, 2132018251, 2132018250));
		entries.add(new NamedItem( context, 2132018255, 2132018254));
		entries.add(new NamedItem( context, 2132018253, 2132018252));
		intent.putExtra("EXTRA_ITEMS", entries);
		intent.putExtra("EXTRA_LINK", "timer.htm");
		intent.putExtra("EXTRA_TITLE", getString(2132018258));
		startActivity(intent);
	}


	//-----------------------------------------------------------------------------------------------
	// Show the edit menu with context-specific items like new alarm/timer or help
	//
	private void showAddMenu() {
		// The three entries differ by mode only in text. The result comes back under request code
		// 234, where onActivityResult reads EXTRA_SELECTED as 0 new, 1 start screen, 2 help, so
		// keep this order in step with those cases.
		ArrayList entries = new ArrayList<>();
		if (alarmMode) {
			entries.add(new IdLabel(
					context.getString(2132019333),
					2131230996));
			entries.add(new IdLabel(
					getString(2132017411),
					2131231026));
			entries.add(new IdLabel(
					context.getString(2132019335),
					2131231020));
		} else {
			entries.add(new IdLabel(
					context.getString(2132019334),
					2131230996));
			entries.add(new IdLabel(
					getString(2132017411),
					2131231026));
			entries.add(new IdLabel(
					context.getString(2132019336),
					2131231020));
		}

		Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", entries);
		intent.putExtra("EXTRA_TITLE", getString(2132017412));
		startActivityForResult(intent, 234);
	}


	//-----------------------------------------------------------------------------------------------
	// Open the delete dialog
	//
	public void confirmDelete(Schedule s) {

		// Stored for DeleteClickListener, which sends the delete only after the user confirms.
		selectedId = s.id;

		MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(),
				s.name, getString(2132019303));
		dialog.setNegativeButton(2132017799, new DeleteClickListener());
		dialog.setNeutralButton(2132017788, null);
		dialog.showDialog(getFragmentManager());
	}


	//-----------------------------------------------------------------------------------------------
	// Start the editor for the selected schedule
	public void openEditor(Schedule s, int idx) {

		// The editor is chosen by the schedule itself: delaySeconds == -1 goes to the alarm editor
		// with code 2001, and any other value goes to the timer editor with code 2002. Both codes
		// are handled as an update, not an add.
		if (s.delaySeconds == -1) {
			ArrayList timersList = device.getTimers();
			Intent intent = new Intent(getActivity().getApplicationContext(),
					ActivityScheduleAlarm.class);
			intent.putExtra("EXTRA_SCHEDULE_CLASS", s);
			intent.putExtra("EXTRA_SCHEDULE_EDITINDEX", idx);
			intent.putExtra("EXTRA_SENSORS_LIST", sensorsList);
			intent.putExtra("EXTRA_SCHEDULES_LIST", timersList);
			startActivityForResult(intent, 2001);

		} else {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					ActivityScheduleTimer.class);
			intent.putExtra("EXTRA_SCHEDULE_CLASS", s);
			intent.putExtra("EXTRA_SCHEDULE_EDITINDEX", idx);
			intent.putExtra("EXTRA_SENSORS_LIST", sensorsList);
			startActivityForResult(intent, 2002);
		}
	}


	//***********************************************************************************************
	// Public stuff
	//***********************************************************************************************

	//-------------------------------------------------------------------------------------------------------
	// Show context menu (popup) with contextual items for this schedule
	//
	public void showItemMenu(Schedule s, int idx) {

		// Kept in fields because the popup answer arrives later in onActivityResult under code
		// 123.
		selectedSchedule = s;
		selectedIndex = idx;

		ArrayList entries = new ArrayList<>();

		// The third IdLabel argument (0 to 5) is the EXTRA_SELECTED_ID that the code 123 handler
		// maps to toggle, edit, copy, hand-over, show ID and delete. The first entry's text and
		// icon follow the current active state.
		entries.add(selectedSchedule.active ?
				new IdLabel(context.getString(2132019298),
						2131231016, 0)
				:
				new IdLabel(context.getString(2132019299),
						2131231017, 0));


		entries.add(new IdLabel(context.getString(2132019297),
				2131231000, 1));

		// Only the text of the copy entry depends on the mode.
		String msg = getString(2132019300);
		if (alarmMode) msg = getString(2132019295);

		entries.add(new IdLabel(msg, 2131230998, 2));

		entries.add(new IdLabel(context.getString(2132019187),
				2131231138, 3));

		entries.add(new IdLabel(context.getString(2132019178),
				2131231005, 4));

		entries.add(new IdLabel(context.getString(2132019296),
				2131230999, 5));

		Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", entries);
		intent.putExtra("EXTRA_TITLE", selectedSchedule.name);

		// A countdown is shown only for active timers, measured against the bridge's local time.
		// An empty text leaves EXTRA_INFO unset.
		if (!alarmMode && selectedSchedule.active) {
			String timerInfo = selectedSchedule.getCountdownText(
					context, device.getSettings().localTime);
			if (timerInfo.length() > 0) {
				intent.putExtra("EXTRA_INFO", timerInfo);
			}
		}
		startActivityForResult(intent, 123);
	}


	//-----------------------------------------------------------------------------------------------
	// Send command to toggle timer/alarm
	//
	public void toggleSchedule(Schedule s, int idx) {

		globalData.logContent("action", alarmMode ? "alarm_switch" : "timer_switch");

		// The local flag is flipped right after sending, so the row shows the new state at once.
		// The ACTION_UPDATE_RESOURCES broadcast later brings the bridge's own data.
		boolean enable = !s.active;
		Schedule.sendEnable(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
				context, s.id, enable, "ACTION_UPDATE_RESOURCES", 3);
		s.active = enable;
		concatAdapter.notifyDataSetChanged();
		listView.invalidate();
	}


	//-----------------------------------------------------------------------------------------------
	// Rebuild the schedules (timers or alarms) list and update adapters
	//
	public void reloadSchedules() {

		// run the update on the UI thread
		getActivity().runOnUiThread(new Runnable() {
			// Posted to the UI thread because the adapters and the list view may only be changed
			// there.
			public void run() {
				// Clears and refills the same list object that the adapter also gets, so no stale
				// reference stays in use.
				schedulesList.clear();
				schedulesList.addAll(alarmMode ?
						device.getAllAlarms() : device.getTimers());
				scheduleAdapter.setSchedules(schedulesList);
				concatAdapter.notifyDataSetChanged();
				listView.invalidate();
			}
		});
	}


	//***********************************************************************************************
	// Overridden methods
	//***********************************************************************************************


	//-----------------------------------------------------------------------------------------------
	// store the current item
	//
	@Override
	public void onItemAction(Schedule s, int idx, int action) {

		// Stored before the switch so a later popup result acts on this row. Action ids other than
		// the three listed only update the selection.
		selectedSchedule = s;
		selectedIndex = idx;

		switch (action) {
			case 2131427496:
			    toggleSchedule(s, idx);
				break;

			case 2131427495:
				// Premium users, or anyone on bridge index 0, get the item menu. Others get the
				// license dialog.
				if (globalData.licenseManager.isPremium() || globalData.getSelectedBridgeIndex() == 0) {
					showItemMenu(selectedSchedule, idx);
				} else {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
							9, 0);
				}
				break;

			case 2131427502:
				if (globalData.licenseManager.isPremium() || globalData.getSelectedBridgeIndex() == 0) {
					showItemMenu(selectedSchedule, idx);
				} else {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
							9, 0);
				}
				break;
		}
	}


	//-----------------------------------------------------------------------------------------------
	// Start the editor if the add button is pressed
	//
	@Override
	public void onAddButtonClick(int id) {
		// A status above 0 shows a message instead of the editor. The same test guards entry 0 of
		// the add menu.
		if (id == 2131427745) {
			if (device.getSettings().getStatus() > 0) {
				MessageDialogFragment dialog = MessageDialogFragment.createFromResources(
						getActivity(), 2132017604, 2132017603);
				dialog.setNegativeButton(2132017786, null);
				dialog.showDialog(getFragmentManager());
			} else {
				startScheduleEditor();
			}
		}
	}


	@Override
	public void onButtonClicked(int id) {

		switch (id) {

			// Clears the mode's header flag and saves it, so the next onCreateView does not add
			// the card again. Then it removes the card from the current list.
			case de.dravilix.all4hue.R.id.btn_more:
				// user wants to close the info card
				if (alarmMode) {
					globalData.preferences.headerAlarms = false;
				} else {
					globalData.preferences.headerTimers = false;
				}
				// pendingInfo is emptied after removal, so a repeated click does not remove a
				// section twice.
				if (pendingInfo.length() > 0) {
					concatAdapter.removeSection(pendingInfo);
					pendingInfo = "";
				}
				globalData.saveAll();
				concatAdapter.notifyDataSetChanged();
				listView.invalidate();
				break;

			case de.dravilix.all4hue.R.id.action_button:
				// user wants to see the help page
				if (alarmMode) {
					showAlarmHelp();
				} else {
					showTimerHelp();
				}
				break;
		}
	}


	//-----------------------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------------------
	// Called when an item in the bottom menu is selected.
	//
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		// Menu item ids were set to index + 1 in onCreateView. For example, the third bridge has
		// id 3, which gives index 2.
		int newIndex = item.getItemId() - 1;
		// The bridge must be selected before the new fragment is created, because onCreateView
		// reads globalData.getSelectedBridge().
		globalData.setSelectedBridgeIndex(newIndex);
		// Builds a fresh fragment in the same mode, so the whole screen is rebuilt from the newly
		// selected bridge.
		Fragment frag = new SchedulesFragment();
		Bundle datab = new Bundle();
		datab.putBoolean("EXTRA_MODE_ALARM", alarmMode);
		frag.setArguments(datab);
		mainActivity.fragmentManager.beginTransaction().replace( 2131427876, frag ).commit();
		// Runs the replacement right away rather than on a later pass of the main thread.
		mainActivity.fragmentManager.executePendingTransactions();
		return false;  // false means the item is not shown as selected
	}


	//-----------------------------------------------------------------------------------------------
	// User has clicked on a flex button
	//
	@Override
	public void onItemClick(ColorOption color, int index, int totalSize, int[] viewId, int longClick) {
		// The secondary value is the third ColorOption argument from onCreateView: 1 is the create
		// button, 2 is the add menu.
		int id = color.getSecondaryValue();

		switch (id) {
			case 1:
				startScheduleEditor();
				break;

			case 2:
				showAddMenu();
				break;
		}
	}


	//-----------------------------------------------------------------------------------------------
	// Handle the results of the editors and popups
	//
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle extras;
		int id = 0;

		switch (requestCode) {

			case 1002:
			case 1001:

				// A cancelled editor, missing extras or a missing schedule end the handler with no
				// command sent.
				if (resultCode != Activity.RESULT_OK) return;
				extras = data.getExtras();
				if (extras == null) return;
				Schedule schedule = (Schedule) extras.getSerializable(
						"EXTRA_SCHEDULE_CLASS");

				if (schedule == null) return;
				globalData.logContent("action",
						alarmMode ?  "alarms_new_alarm" : "timers_new_timer");

				// A new schedule and a copy both go through sendAdd. The bridge's answer reaches
				// updateReceiver through the action string.
				Schedule.sendAdd(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
						context, schedule,
						"ACTION_UPDATE_RESOURCES", 3);
				break;


			case 2002:
			case 2001:
				if (resultCode != Activity.RESULT_OK) return;
				extras = data.getExtras();
				if (extras == null) return;
				Schedule s = (Schedule) extras.getSerializable(
						"EXTRA_SCHEDULE_CLASS");
				if (s == null) return;

				globalData.logContent("action",  alarmMode ?  "alarm_edit" : "timer_edit" );

				// Updates the schedule under the id carried by the edited object that the editor
				// returned.
				Schedule.sendUpdate(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
						context, s.id, s,
						"ACTION_UPDATE_RESOURCES", 3);
				break;


			case 234:
				if (resultCode != Activity.RESULT_OK) return;
				extras = data.getExtras();
				if (extras == null) return;
				id = extras.getInt("EXTRA_SELECTED", -1);
				if (id <= -1) return;

				switch (id) {
					case 0:
						if (device.getSettings().getStatus() > 0) {
							MessageDialogFragment dialog = MessageDialogFragment.createFromResources(
									getActivity(), 2132017604,
									2132017603);
							dialog.setNegativeButton(2132017786, null);
							dialog.showDialog(getFragmentManager());
						} else {
							startScheduleEditor();
						}
						break;

					// Logs the choice, stores a mode-dependent value in preferences.fragment, and
					// saves it at once.
					case 1:
						if (alarmMode) {
							globalData.logContent("action","alarms_start");
							globalData.preferences.fragment = 8;
						} else {
							globalData.logContent("action","timers_start");
							globalData.preferences.fragment = 9;
						}
						globalData.saveAll();
						break;

					case 2:
						if (alarmMode) {
							showAlarmHelp();
						} else {
							showTimerHelp();
						}
						break;
				}
				// Returning here instead of breaking has the same effect, because nothing follows
				// the outer switch.
				return;


			case 123:
				if (resultCode != Activity.RESULT_OK) return;
				extras = data.getExtras();

				if (extras == null) return;
				id = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (id <= -1) return;

				// Premium is checked again when the answer arrives, so no menu choice bypasses the
				// license dialog.
				if (!globalData.licenseManager.isPremium() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
							9, 0);

				} else {
					// toggle the state
					if (id == 0) {
						toggleSchedule(selectedSchedule, selectedIndex);

					// open the editor
					} else if (id == 1) {
						openEditor(selectedSchedule, selectedIndex);

					// make a copy of the schedule
					} else if (id == 2) {

						// shorten the name so that name and suffix fit into 32 characters
						String oldName = selectedSchedule.name;
						// If the name plus suffix is longer than 32 characters, the name is cut by
						// the overflow. For example, a 30-character name and a 5-character suffix
						// give 35, so 3 characters are cut and 27 remain.
						String suffix = " " + getString(2132019025);
						if (oldName.length() + suffix.length() > 32) {
							oldName = oldName.substring(0, oldName.length()-(oldName.length() + suffix.length() - 32));
						}
						String newName = oldName + suffix;

						// Copies the selected schedule and changes only its name before sending it
						// as a new one.
						Schedule newSchedule = new Schedule(selectedSchedule);
						newSchedule.name = newName;
						globalData.logContent("action",
								alarmMode ?  "alarm_copy" : "timer_copy");
						Schedule.sendAdd(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
								context, newSchedule, "ACTION_UPDATE_RESOURCES", 3);

					// hand the schedule to the bridge data and save the settings
					} else if (id == 3) {
						// Sends no command to the bridge. It passes the schedule to the device
						// data for the current mode and saves all settings.
						if (alarmMode) {
							device.addAlarmId(selectedSchedule);
						} else {
							device.addTimerId(selectedSchedule);
						}
						globalData.saveAll();

					// show the schedule ID with an option to copy it to the clipboard
					} else if (id == 4) {
						globalData.logContent("action",
								alarmMode ?  "alarm_id" : "timer_id");
						MessageDialogFragment dialog = MessageDialogFragment.createSimple(
								getActivity(), selectedSchedule.name,
								getString(2132019180) + ":\n" + selectedSchedule.id);
						// The ID text is built from a resource string, a colon, a line break and
						// selectedSchedule.id.
						dialog.setNegativeButton(2132017786, null);
						dialog.setNeutralButton(2132019179, new CopyIdClickListener());
						dialog.showDialog(getFragmentManager());

					// Delete the schedule
					} else if (id == 5) {
						confirmDelete(selectedSchedule);
					}
				}
				break;
		}
	}


	/**
	 * Both lists are cleared here because onCreateView appends to them, so attaching again would
	 * otherwise duplicate entries.
	 */
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );

		// reset the lists
		schedulesList.clear();
		sensorsList.clear();
	}


	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		inflater.inflate( 2131755016, menu );
	}


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		// check if bundle contains alarm mode
		super.onCreateView( inflater, container, savedInstanceState );

		// Without arguments, alarmMode keeps its previous value, which is false on a new instance.
		Bundle bundle = getArguments();
		if (bundle != null) {
			alarmMode = bundle.getBoolean( "EXTRA_MODE_ALARM", false );
		}

		// inflate the common layout
		rootView7 = inflater.inflate(2131624329, container, false);
		listView = rootView7.findViewById( 2131428093 );
		bottomNav = rootView7.findViewById( 2131427477 );
		bottomNav.setOnNavigationItemSelectedListener(this);
		emptyLayout = rootView7.findViewById( 2131427946 );
		emptyText = rootView7.findViewById( 2131427947 );
		retryButton = rootView7.findViewById( 2131427945 );
		retryButton.setOnClickListener( this);
		// The selected bridge is read once here. All later commands and list reloads use this
		// device.
		device = globalData.getSelectedBridge();
		sensorsList.addAll(device.getSensors());

		// update settings in our screen
		updateView(device.getSettings());

		// get copy of the alarms or timers list
		schedulesList.addAll(alarmMode ?
				device.getAllAlarms() : device.getTimers());

		// create the adapter and add items to it
		concatAdapter = new ItemAdapter();

		// add the info card if it is enabled
		ActionRowAdapter batteryAlarmAdapter;

		// The info card is added only while the mode's header flag is set, and its key is kept in
		// pendingInfo so the close button can remove it.
		if (alarmMode) {
			if (globalData.preferences.headerAlarms) {
				batteryAlarmAdapter = new ActionRowAdapter(context,
						getString(2132018473),
						getString(2132019304),
						getString(2132017776), 0);
				batteryAlarmAdapter.setActionListener(this);
				pendingInfo = concatAdapter.addSection(batteryAlarmAdapter);
			}
		} else {
			if (globalData.preferences.headerTimers) {
				batteryAlarmAdapter = new ActionRowAdapter(context,
						getString(2132018473),
						getString(2132019309),
						getString(2132017776), 0);
				batteryAlarmAdapter.setActionListener(this);
				pendingInfo = concatAdapter.addSection(batteryAlarmAdapter);
			}
		}

		ArrayList headings = new ArrayList<>();
		// The third ColorOption argument sets the secondary value that onItemClick switches on.
		headings.add( alarmMode ?
				new ColorOption( getString(2132019306), 2131230996, 1 ) :
				new ColorOption(getString(2132019308), 2131230996, 1));
		headings.add( new ColorOption( getString(2132019741), 2131231416, 2 ) );
		FlexItemAdapter flexAdapter = new FlexItemAdapter(globalData, headings);
		flexAdapter.setListener(this);
		concatAdapter.addSection(flexAdapter);
		// The adapter gets schedulesList itself, which reloadSchedules later refills.
		scheduleAdapter = new AlarmListAdapter(context, schedulesList, alarmMode);
		scheduleAdapter.setScheduleItemListener(this);
		concatAdapter.addSection(scheduleAdapter);

		listView.setAdapter(concatAdapter);

		setHasOptionsMenu(true);

		// Menu items are added in bridge order with id i + 1, and the bar is shown only for two or
		// more bridges.
		if (globalData.getBridgeCount() > 1) {
			Bridge b;
			for (int i=0; i < globalData.getBridgeCount(); i++) {
				b = globalData.getBridge(i);
				bottomNav.getMenu().add(0, i+1, 0,
						b.getSettings().name).setIcon(b.getBridgeIconResource());
			}
			bottomNav.setVisibility(View.VISIBLE);
		} else {
			bottomNav.setVisibility(View.GONE);
		}
		return rootView7;
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		// Only the add item opens a menu, but every item is reported as handled.
		if (item.getItemId() == 2131427422) {
			showAddMenu();
		}

		// always return true
		return true;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no broadcast reaches this fragment while it
		// is paused.
		getActivity().unregisterReceiver( updateReceiver );
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// From API 26 the flags overload is used with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps are not delivered to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(updateReceiver, updateFilter);
		}

		// connect to the bridge
		device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);

		if (globalData.getBridgeCount() > 1) {
			// Checks the bottom-bar item at the selected bridge index, which matches because the
			// items were added in bridge order.
			bottomNav.getMenu().getItem(globalData.getSelectedBridgeIndex()).setChecked(true);
		}
	}


	@Override
	public int getTitleResId() { return alarmMode ? 2132018578 : 2132018598; }
}
