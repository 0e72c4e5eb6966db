/*
 * Lists the rules, alarms and timers that belong to one sensor, group or scene of a bridge, and
 * lets the user toggle, edit, copy, inspect or delete them. onCreate reads the target object and
 * the bridge MAC from the intent, looks up the Bridge and fills sectioned adapters through
 * reloadItems. The adapter callbacks remember the clicked rule or schedule, then open popups, info
 * screens or editors under separate request codes. onActivityResult dispatches on those codes and
 * sends changes to the bridge, passing the "ACTION_UPDATE_RESOURCES" action. The receiver,
 * registered from onResume to onPause, listens for that action and rebuilds the lists. Every
 * action except toggling goes through a license check first.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.HueRule;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import model.Scene;
import app.hue.ui.Schedule;
import app.adapter.ItemAdapter;
import app.list.GroupAdapter;
import app.alarms.AlarmListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView2023;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;

public class ActivityRulesList extends AppCompatActivity implements GroupAdapter.OnItemClickListener, AlarmListAdapter.ScheduleListener {

	private GlobalData globalData = null;
	private MyRecyclerView2023 recyclerView = null;
	private ItemAdapter adapter = null;
	/**
	 * Id of the rule or schedule waiting for delete confirmation. The confirm methods set it, and
	 * the delete listeners read it and reset it to "". While it is empty, a listener sends
	 * nothing.
	 */
	private String pendingId = "";

	/**
	 * Rule last clicked or opened. The results for request codes 123 and 3001 act on this object,
	 * so it has to be set before those screens are started.
	 */
	private HueRule selectedRule = null;
	/**
	 * Schedule last clicked. The popup result (request code 234) acts on this object.
	 */
	private Schedule selectedSchedule = null;

	/**
	 * Rebuilt from the bridge on every reloadItems call. The adapters show these lists.
	 */
	private ArrayList rules = new ArrayList();
	private ArrayList alarms = new ArrayList();
	private ArrayList timers = new ArrayList();

	/**
	 * The list is filtered by whichever of sensor, group and scene is non-null, checked in that
	 * order.
	 */
	private MySensor sensor = null;
	private Group group = null;
	private Scene scene = null;
	private String title = "";

	/**
	 * Bridge MAC from EXTRA_MAC. onCreate uses it to find the bridge that every lookup and request
	 * goes to.
	 */
	private String mac = "";

	private Bridge bridge = null;

	/**
	 * Matches the action name passed to every send call in this class, so the bridge's replies
	 * reach updateReceiver.
	 */
	public IntentFilter rulesFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");

	// Ressourcen wurden aktualisiert, also Listen neu aufbereiten und Anzeige aktualisieren
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The lists are rebuilt only when the bridge settings report status 0. Broadcasts at
			// any other status are ignored.
			if (intent.getAction().equals("ACTION_UPDATE_RESOURCES") && bridge.getSettings().getStatus() == 0) {

				// Ressourcen neu bereitstellen
				refreshOnUiThread();
			}
		}
	};

	// ***********************************************************
	// Löschung eines Timers oder Alarms bestätigen
	// ***********************************************************
	public void confirmDeleteSchedule(Schedule schedule) {

		// The id is stored before the dialog opens because the click listener only receives the
		// dialog, not the schedule.
		pendingId = schedule.id;

		MessageDialogFragment dialog = MessageDialogFragment.createSimple(this, schedule.name, getString(R.string.dialog_delete_schedule));

		// Delete sits on the negative button. Cancel has no listener, so pendingId stays set until
		// the next confirm call overwrites it.
		dialog.setNegativeButton(R.string.dialog_button_delete, new DeleteScheduleClickListener());
		dialog.setNeutralButton(R.string.dialog_button_cancel, null);
		dialog.showDialog(getFragmentManager());
	}

	// ***********************************************************
	// Timer oder Alarm bearbeiten bzw. anlegen
	// ***********************************************************
	public void openScheduleEditor(Schedule schedule) {

		Intent intent = null;
		int requestCode = 0;

		ArrayList sensors = bridge.getSensors();

		// A delaySeconds of -1 marks an alarm, which opens the alarm editor with code 2001. Any
		// other value opens the timer editor with code 2002. onActivityResult treats both results
		// the same way.
		if (schedule.delaySeconds == -1) {
			// Alarm
			intent = new Intent(this, ActivityScheduleAlarm.class);
			intent.putExtra("EXTRA_SCHEDULE_CLASS", schedule);
			intent.putExtra("EXTRA_SENSORS_LIST", sensors);
			requestCode = 2001;
		} else {
			// Timer
			intent = new Intent(this, ActivityScheduleTimer.class);
			intent.putExtra("EXTRA_SCHEDULE_CLASS", schedule);
			intent.putExtra("EXTRA_SENSORS_LIST", sensors);
			requestCode = 2002;
		}

		startActivityForResult(intent, requestCode);
	}

	// ***********************************************************
	// Löschung einer Regel bestätigen
	// ***********************************************************
	public void confirmDeleteRule(HueRule rule) {

		pendingId = rule.id;

		MessageDialogFragment dialog = MessageDialogFragment.createSimple(this, rule.name, getString(R.string.dialog_delete_rule));

		dialog.setNegativeButton(R.string.dialog_button_delete, new DeleteRuleClickListener());
		dialog.setNeutralButton(R.string.dialog_button_cancel, null);
		dialog.showDialog(getFragmentManager());
	}

	// ***********************************************************
	// Regeleditor starten
	// ***********************************************************
	public void openRuleEditor(HueRule rule) {
		// The editor receives the name, conditions, actions and id. The 3001 result returns name,
		// conditions and actions, while the rule id and enabled state are taken from selectedRule.
		Intent intent = new Intent(getApplicationContext(), ActivityRuleNewEdit.class);
		intent.putExtra("EXTRA_RULE_NAME", rule.name);
		intent.putExtra("EXTRA_CONDITIONS_LIST", rule.conditions);
		intent.putExtra("EXTRA_ACTIONS_LIST", rule.actions);
		intent.putExtra("EXTRA_RULE_ID", rule.id);

		startActivityForResult(intent, 3001);
	}

	// ***********************************************************
	// Regeln de-/aktivieren
	// ***********************************************************

	// De-/aktivieren vorbereiten
	public void toggleRuleEnabled(HueRule rule) {
		// The new state is the inverse of the current one.
		boolean enabled = !rule.enabled;

		String app = globalData.getSelectedBridgeIp();
		String dev = globalData.getSelectedBridgeKey();
		String key = globalData.getSelectedBridgeId();

		// The request is addressed by selectedRule.id, not by the id of the rule argument. Callers
		// therefore set selectedRule to the same rule first, as onItemClicked and the 123 result
		// do.
		HueRule.sendSetRuleEnabled(app, dev, key, getApplicationContext(), selectedRule.id, enabled, "ACTION_UPDATE_RESOURCES", 3);

		// Objekt direkt manipulieren, damit die Liste nicht auf den Refresh warten muss
		rule.enabled = enabled;

		// The local object already holds the new state, so the list redraws now without waiting
		// for the bridge's broadcast.
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	// ***********************************************************
	// Detailanzeige einer Regel öffnen
	// ***********************************************************
	public void openRuleInfo(HueRule rule) {
		// Kept so the 123 result knows which rule the chosen action applies to.
		selectedRule = rule;

		Intent intent = new Intent(this, ActivityRuleInfo.class);
		intent.putExtra("EXTRA_RULE", selectedRule);
		intent.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw());
		// The info screen returns an EXTRA_SELECTED index, which case 123 of onActivityResult
		// interprets.
		startActivityForResult(intent, 123);
	}

	// ***********************************************************
	// Kontextmenüs
	// ***********************************************************
	public void showScheduleMenu(Schedule schedule) {
		selectedSchedule = schedule;

		// Menüeinträge für das Popup
		ArrayList entries = new ArrayList();
		// The first entry's label and icon depend on the current active state. The popup reports
		// the chosen position, which case 234 interprets.
		if (selectedSchedule.active) {
			entries.add(new IdLabel(getString(R.string.popup_schedule_deactivate), R.drawable.ic_info));
		} else {
			entries.add(new IdLabel(getString(R.string.popup_schedule_activate), R.drawable.ic_ok));
		}
		entries.add(new IdLabel(getString(R.string.popup_schedule_edit), R.drawable.ic_edit));

		String tmpName = getString(R.string.popup_schedule_convert_time);
		// The conversion entry is labelled according to whether the schedule uses an absolute
		// time.
		if (selectedSchedule.isAbsoluteTime()) {
			tmpName = getString(R.string.popup_schedule_convert_relative);
		}
		entries.add(new IdLabel(tmpName, R.drawable.ic_sensor));

		entries.add(new IdLabel(getString(R.string.popup_schedule_copy), R.drawable.ic_copy));
		entries.add(new IdLabel(getString(R.string.popup_schedule_delete), R.drawable.ic_clear));

		Intent intent = new Intent(this, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", entries);
		intent.putExtra("EXTRA_TITLE", selectedSchedule.name);
		// A countdown line is added only for active, non-absolute schedules, and only when the
		// countdown text is non-empty.
		if (!selectedSchedule.isAbsoluteTime() && selectedSchedule.active) {
			String str = selectedSchedule.getCountdownText(this, bridge.getSettings().localTime);

			if (str.length() > 0) {
				intent.putExtra("EXTRA_INFO", str);
			}
		}
		// The chosen index comes back as EXTRA_SELECTED under request code 234.
		startActivityForResult(intent, 234);

	}

	// ***********************************************************
	// Timer / Alarm de-/aktivieren
	// ***********************************************************
	public void toggleScheduleEnabled(Schedule schedule) {

		// Works like toggleRuleEnabled, except the request uses the id of the schedule passed in.
		boolean active = !schedule.active;

		String app = globalData.getSelectedBridgeIp();
		String dev = globalData.getSelectedBridgeKey();
		String key = globalData.getSelectedBridgeId();

		Schedule.sendEnable(app, dev, key,getApplicationContext(), schedule.id, active, "ACTION_UPDATE_RESOURCES", 3);
		// Objekt direkt manipulieren, damit die Liste nicht auf den Refresh warten muss
		schedule.active = active;

		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	// ***********************************************************
	// Listen im UI-Thread neu aufbauen und Anzeige aktualisieren
	// ***********************************************************
	public void refreshOnUiThread() {

		// The rebuild and the adapter notification are posted to the UI thread, because they
		// change what the RecyclerView displays.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				reloadItems();
				adapter.notifyDataSetChanged();
				recyclerView.invalidate();
			}
		});
	}

	// ***********************************************************
	// Bereitet die Adapter auf
	// ***********************************************************
	public void reloadItems() {

		// Everything is cleared first, so repeated calls do not add duplicate entries or sections.
		rules.clear();
		alarms.clear();
		timers.clear();
		adapter.removeAllSections();

		// ***********************************************************
		// Je nach Fall die Regeln, Timer und Alarme filtern. Der Titel wird aus einem String mit %s (Item-Name) befüllt
		// ***********************************************************
		if (sensor != null) {
			// With a sensor, rules are matched by target and timers and alarms by memory actions.
			// If none of the three objects is set, the lists stay empty and the title keeps its
			// previous value.
			rules.addAll(bridge.getRulesByTarget(sensor.id));
			timers.addAll(bridge.getTimerMemoryActions(sensor.id));
			alarms.addAll(bridge.getAlarmMemoryActions(sensor.id));

			// The format string's %s receives the item name.
			this.title = String.format(getString(R.string.title_activity_rules), sensor.name);

		} else if (group != null) {
			// Group: rules are matched by light, and timers and alarms by light actions, all keyed
			// on the group id.
			rules.addAll(bridge.getRulesByLight(group.id));
			timers.addAll(bridge.getTimerLightActions(group.id));
			alarms.addAll(bridge.getAlarmLightActions(group.id));

			this.title = String.format(getString(R.string.title_activity_rules), group.name);

		} else if (scene != null) {
			// Scene: rules are matched by condition, and timers and alarms by scene actions, keyed
			// on sceneId.
			rules.addAll(bridge.getRulesByCondition(scene.sceneId));
			timers.addAll(bridge.getTimerSceneActions(scene.sceneId));
			alarms.addAll(bridge.getAlarmSceneActions(scene.sceneId));

			this.title = String.format(getString(R.string.title_activity_rules), scene.name);
		}

		// ***********************************************************
		// Die Adapter befüllen
		// ***********************************************************

		if (rules.size() > 0) {
			// A section is added only for a non-empty list, in the order rules, alarms, timers.
			// The rule section gets a null title.
			GroupAdapter ruleAdapter = new GroupAdapter(this, null, rules, true, true);
			ruleAdapter.setItemClickListener(this);
			adapter.addSection(ruleAdapter);
		}

		if (alarms.size() > 0) {
			AlarmListAdapter alarmAdapter = new AlarmListAdapter(this, getString(R.string.title_activity_alarms_all), alarms, false, true);
			alarmAdapter.setScheduleListener(this);
			adapter.addSection(alarmAdapter);
		}

		if (timers.size() > 0) {
			AlarmListAdapter timerAdapter = new AlarmListAdapter(this, getString(R.string.title_activity_timers_all), timers, true, true);
			timerAdapter.setScheduleListener(this);
			adapter.addSection(timerAdapter);
		}
	}

	// ***********************************************************
	// Adapter-Klick: Icon beim Timer- oder Alarm-Adapter wurde geklickt
	// ***********************************************************
	@Override
	public void onScheduleAction(Schedule schedule, int position, int resId) {

		// Objekt merken
		selectedSchedule = schedule;

		// Welches Icon wurde geklickt?
		switch (resId) {
			// The switch toggles immediately without a license check. The other icon opens the
			// context menu only after the check passes.
			case R.id.rgswitch:
				toggleScheduleEnabled(schedule);
				break;
			case R.id.id_7f0b00a7:
				// Access is allowed with a basic or admin license, or while the trial has zero or
				// fewer overdue days. For example, 3 overdue days without a license shows the
				// license dialog instead.
				if (globalData.licenseManager.isBasicOrAdmin() || globalData.getTrialOverdueDays() <= 0) {
					// Wenn Basic oder Lizenz oder noch Testzeit, dann Menü anzeigen...
					showScheduleMenu(selectedSchedule);
				} else {
					// ...sonst Lizenz-Dialog
					LicenseManager.showDialog(this, getFragmentManager(), 9, 0);
				}
				break;
		}
	}

	// ***********************************************************
	// Adapter-Klick: Regel-Infoicon
	// ***********************************************************
	@Override
	public void onItemClicked(HueRule rule, int position, int resId) {

		selectedRule = rule;

		switch (resId) {
			// The switch toggles without a license check. Tapping the container opens the info
			// screen, subject to the same license rule as for schedules.
			case R.id.rgswitch:
				toggleRuleEnabled(rule);
				break;
			case R.id.container:
				if (globalData.licenseManager.isBasicOrAdmin() || globalData.getTrialOverdueDays() <= 0) {
					// Wenn Basic oder Lizenz oder noch Testzeit, dann Details anzeigen...
					openRuleInfo(selectedRule);
				} else {
					// ...sonst Lizenz-Dialog
					LicenseManager.showDialog(this, getFragmentManager(), 9, 0);
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle extras = null;

		// Request codes: 123 rule info, 2001/2002 alarm or timer editor, 3001 rule editor, 234
		// schedule popup.
		switch (requestCode) {
			// ***********************************************************
			case 123:
				// Rückgabe aktualisiert Regel
			{
				// Cancelled results change nothing.
				if (resultCode != RESULT_OK) {
					return;
				}

				extras = data.getExtras();
				if (extras == null) {
					return;
				}

				// A missing EXTRA_SELECTED defaults to -1, which means cancel.
				int actionId = extras.getInt("EXTRA_SELECTED", -1);

				// -1 = Abbruch
				if (actionId > -1) {

					// Prüfen, ob die Lizenz nicht abgelaufen ist. Dann können Regeln nicht mehr bearbeitet werden!
					if (globalData.licenseManager.isBasicOrAdmin() || globalData.getTrialOverdueDays() <= 0) {
						// Wenn Basic oder Lizenz oder noch Testzeit, dann weiter...
					} else {
						// ...sonst Lizenz-Dialog
						LicenseManager.showDialog(this, getFragmentManager(), 9, 0);
						// Returns before any action runs when the license check fails.
						return;
					}

					// Index mapping: 0 toggles, 1 opens the editor, 2 copies, 3 shows the id and 4
					// asks before deleting.
					if (actionId == 0) {
						// De-/aktivieren
						toggleRuleEnabled(selectedRule);

					} else if (actionId == 1) {
						// Bearbeiten (Editor starten)
						openRuleEditor(selectedRule);

					} else if (actionId == 2) {
						// Kopieren (Name-Suffix erweitern)

						String suffix = " " + this.getString(R.string.default_copy_chars);

						// The copy name is cut so that name plus suffix fit in 32 characters.
						// Example: a 30-character name with a 5-character suffix gives l=35, so
						// the name is cut by 3 to 27 characters, and 27+5 gives 32.
						String schedulename = selectedRule.name;

						int l = schedulename.length() + suffix.length();
						if (l > 32) {
							schedulename = selectedRule.name.substring(0, selectedRule.name.length() - (l - 32));
						}
						schedulename = schedulename + suffix;

						// Kopie wird deaktiviert angelegt
						String app = globalData.getSelectedBridgeIp();
						String dev = globalData.getSelectedBridgeKey();
						String key = globalData.getSelectedBridgeId();

						// The false argument creates the copy disabled, with the original's
						// conditions and actions.
						HueRule.sendCreateRule(app, dev, key,getApplicationContext(), schedulename, false, selectedRule.conditions, selectedRule.actions, "ACTION_UPDATE_RESOURCES", 3);

					} else if (actionId == 3) {
						// ID anzeigen und kopieren
						MessageDialogFragment dialog = MessageDialogFragment.createSimple(this, selectedRule.name,
								getString(R.string.ui_Id) + ":\n" + selectedRule.id);
						dialog.setNegativeButton(R.string.dialog_button_ok, null);
						// The neutral button puts the shown id on the clipboard.
						dialog.setNeutralButton(R.string.popup_copy, new CopyIdClickListener(selectedRule.id));
						dialog.showDialog(getFragmentManager());

					} else if (actionId == 4) {
						// Löschen mit Rückfrage
						confirmDeleteRule(selectedRule);
					}
				}
			}
			break;
			case 2001:
			// Both editors return the edited Schedule under EXTRA_SCHEDULE_CLASS. It is sent as an
			// update under its own id. A null schedule or missing extras send nothing.
			case 2002: {
				// Rückgabe vom Timer- oder Alarm-Editor
				if (resultCode != RESULT_OK) {
					return;
				}

				String app = globalData.getSelectedBridgeIp();
				String dev = globalData.getSelectedBridgeKey();
				String key = globalData.getSelectedBridgeId();

				extras = data.getExtras();
				if (extras != null) {

					Schedule schedule = (Schedule) extras.getSerializable("EXTRA_SCHEDULE_CLASS");

					if (schedule != null) {
						Schedule.sendUpdate(app, dev, key,getApplicationContext(), schedule.id, schedule, "ACTION_UPDATE_RESOURCES", 3);
					}
				}
			}
			break;
			// The update is sent only when the name is non-empty and both lists are present. The
			// rule id and enabled state come from selectedRule, so that field must still refer to
			// the edited rule.
			case 3001: {
				// Rückgabe von der Regel-Bearbeitung
				if (resultCode != RESULT_OK) {
					return;
				}

				extras = data.getExtras();
				if (extras != null) {
					String ruleName = extras.getString("EXTRA_RULE_NAME", "");
					ArrayList conditions = (ArrayList) extras.getSerializable("EXTRA_CONDITIONS_LIST");
					ArrayList actions = (ArrayList) extras.getSerializable("EXTRA_ACTIONS_LIST");

					if (ruleName.length() > 0 && conditions != null && actions != null) {

						String app = globalData.getSelectedBridgeIp();
						String dev = globalData.getSelectedBridgeKey();
						String key = globalData.getSelectedBridgeId();

						HueRule.sendUpdateRule(app, dev, key,getApplicationContext(), selectedRule.id, ruleName, selectedRule.enabled, conditions, actions, "ACTION_UPDATE_RESOURCES", 3);
					}
				}
			}
			break;
			// ***********************************************************
			case 234:
				// Rückgabe aktualisiert Timer oder Alarm
			{
				// Same cancel and license handling as case 123, but acting on selectedSchedule.
				if (resultCode != RESULT_OK) {
					return;
				}

				extras = data.getExtras();
				if (extras == null) {
					return;
				}

				int actionId = extras.getInt("EXTRA_SELECTED", -1);

				// -1 = Abbruch
				if (actionId > -1) {

					// Prüfen, ob die Lizenz nicht abgelaufen ist. Dann können Timer nicht mehr bearbeitet werden!
					if (globalData.licenseManager.isBasicOrAdmin() || globalData.getTrialOverdueDays() <= 0) {
						// Wenn Basic oder Lizenz oder noch Testzeit, dann weiter...
					} else {
						// ...sonst Lizenz-Dialog
						LicenseManager.showDialog(this, getFragmentManager(), 9, 0);
						return;
					}

					if (actionId == 0) {
						// De-/aktivieren
						toggleScheduleEnabled(selectedSchedule);

					} else if (actionId == 1) {
						// Bearbeiten (Editor starten)
						openScheduleEditor(selectedSchedule);

					} else if (actionId == 2) {
						// Kopieren (Name-Suffix erweitern)

						String suffix = " " + this.getString(R.string.default_copy_chars);

						String schedulename = selectedSchedule.name;

						int l = schedulename.length() + suffix.length();
						// Same 32-character truncation as for rule copies.
						if (l > 32) {
							schedulename = selectedSchedule.name.substring(0, selectedSchedule.name.length() - (l - 32));
						}
						schedulename = schedulename + suffix;

						// The copy is built from the selected schedule, gets the new name, and is
						// sent as a new schedule.
						Schedule copySchedule = new Schedule(selectedSchedule);
						copySchedule.name = schedulename;

						Schedule.sendAdd(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), getApplicationContext(), copySchedule, "ACTION_UPDATE_RESOURCES", 3);

					} else if (actionId == 3) {
						// ID anzeigen und kopieren
						MessageDialogFragment dialog = MessageDialogFragment.createSimple(this, selectedSchedule.name,
								getString(R.string.ui_Id) + ":\n" + selectedSchedule.id);
						dialog.setNegativeButton(R.string.dialog_button_ok, null);
						dialog.setNeutralButton(R.string.popup_copy, new CopyIdClickListener(selectedSchedule.id));
						dialog.showDialog(getFragmentManager());

					} else if (actionId == 4) {
						// Löschen mit Rückfrage
						confirmDeleteSchedule(selectedSchedule);
					}
				}
			}
			break;
			default:
				break;
		}
	}

	// ***********************************************************
	// Regel löschen mit Rückfrage
	// ***********************************************************
	private final class DeleteRuleClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The empty check skips the request when no id is pending. Afterwards the id is reset,
			// so a second click sends nothing.
			if (pendingId.length() > 0) {
				HueRule.sendDeleteRule(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),getApplicationContext(), pendingId, "ACTION_UPDATE_RESOURCES", 3);
				pendingId = "";
			}
		}
	}

	// ***********************************************************
	// Timer / Alarm löschen mit Rückfrage
	// ***********************************************************
	private final class DeleteScheduleClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same guard and reset as for rules, but it deletes a schedule.
			if (pendingId.length() > 0) {
				Schedule.sendDelete(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),getApplicationContext(), pendingId, "ACTION_UPDATE_RESOURCES", 3);
				pendingId = "";
			}
		}
	}

	// ***********************************************************
	// Klick auf "ID kopieren"
	// ***********************************************************
	private final class CopyIdClickListener implements DialogInterface.OnClickListener {

		private final String id;

		CopyIdClickListener(String id) {
			this.id = id;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Copies the id as plain text with the label "ID".
			ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("ID", id);
			clipboard.setPrimaryClip(clip);
		}
	}

	@Override
	public void onBackPressed() {

		// The activity finishes with the RESULT_CANCELED result set in onCreate.
		finish();
	}

	// ***********************************************************
	// Activity wird erstellt
	// ***********************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recyclerview);

		// The default result is RESULT_CANCELED with the original intent. Nothing in this class
		// sets another result.
		setResult(RESULT_CANCELED, this.getIntent());

		// ***********************************************************
		// Globale Variablen herstellen
		// ***********************************************************
		globalData = (GlobalData) getApplicationContext();

		// ***********************************************************
		// Toolbar
		// ***********************************************************
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);

		// ***********************************************************
		// Übergebene Übersichtsobjekt-Information lesen
		// ***********************************************************
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Only one of the three objects is expected to be set. reloadItems takes the first
			// non-null one, in the order sensor, group, scene.
			mac = extras.getString("EXTRA_MAC");

			sensor = (MySensor) extras.getSerializable("EXTRA_SENSOR");
			group = (Group) extras.getSerializable("EXTRA_GROUP");
			scene = (Scene) extras.getSerializable("EXTRA_SCENE");
		}

		// ***********************************************************
		// Adapter bereitstellen
		// ***********************************************************
		bridge = globalData.findBridgeByMac(mac);

		// Adapter instanzieren
		adapter = new ItemAdapter();

		// Listen und Adapter befüllen
		reloadItems();

		// The title is set after reloadItems because reloadItems fills it in.
		setTitle(title);

		recyclerView.setAdapter(adapter);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	// ***********************************************************
	// Receiver für Ressourcen-Aktualisierungen registrieren
	// ***********************************************************
	@Override
	public void onResume() {
		super.onResume();

		// From API 26 on, the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= 26) {
			this.registerReceiver(updateReceiver, rulesFilter, RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(updateReceiver, rulesFilter);
		}

	}
	// ***********************************************************
	// Receiver wieder entfernen
	// ***********************************************************
	@Override
	public void onPause() {
		// Unregistering here pairs with registering in onResume, so while paused the lists are not
		// refreshed.
		super.onPause();

		// Receiver entfernen
		this.unregisterReceiver(updateReceiver);
	}

	// ***********************************************************
	// Klick auf Button in der Actionbar
	// ***********************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// The home arrow behaves like back.
		if (itemId == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
