package app.bridges;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.adapter.ActionRowAdapter;
import app.adapter.FlexItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.PlaceholderAdapter;
import app.alarms.AlarmListAdapter;
import app.hue.ui.Group;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.ColorOption;
import app.hue.ui.HueRule;
import app.hue.ui.IdLabel;
import model.Scene;
import app.hue.ui.Schedule;
import app.hue.ui.SwitchSensor;
import app.input.SceneListAdapter;
import app.lamps.LampListAdapter;
import app.list.GroupAdapter;
import app.sensors.ui.SensorListAdapter;
import app.ui.devices.LightListAdapter;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityPopupLight;
import de.dravilix.all4hue.activities.ActivityPopupLightGradient;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Main page listing the lights, groups, scenes, alarms, timers, rules and sensors of the selected bridge.
 */
public class HomeFragment extends BaseFragment implements
		BottomNavigationView.OnNavigationItemSelectedListener, ActionRowAdapter.ButtonListener {

	private BottomNavigationView bottomNavigation = null;
	private View rootView4 = null;
	private ItemAdapter adapter = null;
	public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
	private LightInfo selectedLight = null;
	private Group selectedGroup = null;
	private Scene selectedScene = null;
	private Schedule selectedAlarm = null;
	private MySensor selectedSensor = null;
	private HueRule selectedRule = null;
	/**
	 * Runs for each refresh broadcast while registered between onResume and onPause. The settings
	 * are applied on every broadcast, but the whole list is rebuilt only once no requests are
	 * pending. This avoids rebuilding on each partial answer.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string must match the one in updateFilter and the one passed to
			// device.connect and the send calls, or no refresh arrives.
			if ("ACTION_UPDATE_RESOURCES".equalsIgnoreCase(intent.getAction())) {
				// if we got called to refresh see if we need to do anything
				updateView(device.getSettings());
				if (device.getSettings().getStatus() == 0) {
					// refresh the display once nothing is pending anymore
					refreshOnUiThread();
				}
			}
		}
	};

	/**
	 * Opens the light popup with request code 100. The third IdLabel value is the entry id that
	 * onActivityResult reads back as EXTRA_SELECTED_ID, so 1 to 7 must stay in step with the
	 * switch there.
	 */
	private void showLightOptions(LightInfo light) {
		selectedLight = light;
		final ArrayList<IdLabel> itemList = new ArrayList<>();
		// Entry 1 keeps its id in both branches; only the label and icon follow the current on
		// state.
		if (light.state.isOn()) {
			itemList.add(new IdLabel(context.getString(2132018046), 2131231019, 1));
		} else {
			itemList.add(new IdLabel(context.getString(2132018047), 2131231010, 1));
		}

		// plugs have no color and detail options
		if (!light.isPlug()) {
			itemList.add(new IdLabel(context.getString(2132018040), 2131230997, 2));
			// Entry 3 opens the gradient popup, so it is offered only for lights in a group. The
			// ids can skip a number, which is why they are not list positions.
			if (light.isInGroup()) {
				itemList.add(new IdLabel(context.getString(2132018041), 2131230770, 3));
			}
			itemList.add(new IdLabel(context.getString(2132018042), 2131231027, 4));
		}
		if (!light.isPlug()) {
			itemList.add(new IdLabel(context.getString(2132018451), 2131231013, 5));
		}
		// Entry 6 opens the effect list, which reads groupLights. It is offered only when both the
		// group name and that list are non-empty.
		if (light.groupName.length() > 0 && light.groupLights.size() > 0) {
			itemList.add(new IdLabel(context.getString(2132018452), 2131231135, 6));
		}
		itemList.add(new IdLabel(context.getString(2132020197), 2131230999, 7));

		final Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", itemList);
		intent.putExtra("EXTRA_TITLE", selectedLight.name);
		startActivityForResult(intent, 100);
	}

	private void showAddMenu() {
		final ArrayList<IdLabel> itemList = new ArrayList<>();
		// This menu's IdLabels carry no id. Its result is read as the list position
		// EXTRA_SELECTED, so 0 and 1 depend on the order of the two adds below.
		int groupIcon = globalData.preferences.qaSections ? 2131230959 : 2131230957;
		itemList.add(new IdLabel(getString(2132018075), groupIcon));
		itemList.add(new IdLabel(getString(2132017411), 2131231026));

		final Intent intent4 = new Intent(context, ActivityPopup.class);
		intent4.putExtra("EXTRA_ENTRY_LIST", itemList);
		intent4.putExtra("EXTRA_TITLE", getString(2132017412));
		// the result of this intent will be processed in onActivityResult below
		startActivityForResult(intent4, 234);
	}

	/**
	 * The first bridge (index 0, or below) is always allowed. Any other bridge needs
	 * mainHolder.isAllowed(), otherwise the license dialog is shown. The same test gates every
	 * action in this class.
	 */
	private void toggleLightState(LightInfo light) {
		if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
			globalData.logContent("action", "light_switch");
			boolean newState = !light.state.isOn();
			LightInfo.sendEnabled(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
												context, light.lightId, newState, "", 3);
			// The new state is set locally right after sending, without waiting for the bridge's
			// answer. The next refresh broadcast then replaces it with the bridge's value.
			mainActivity.schedulePeriodicUpdate();
			light.state.setOn(newState);
			adapter.notifyDataSetChanged();
			listView.invalidate();
		} else {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}
	}

	/**
	 * Flips the preference, saves it and rebuilds the list, so section headers and row layouts
	 * switch at once.
	 */
	private void toggleGroupingByRoomsState() {
		globalData.logContent("action", "lights_group_by_rooms");
		globalData.preferences.qaSections = !globalData.preferences.qaSections;
		// store the new preference
		globalData.saveAll();
		refreshUi();
	}

	/**
	 * Fills the list view with all lights, groups, scenes, schedules, timers, rules and sensors
	 */
	private void refreshUi() {
		// Does nothing before onCreateView has set device. The adapter is created there as well.
		if (device == null) return;

		// The list is always rebuilt from scratch, so every call re-adds the option row and all
		// non-empty sections.
		adapter.removeAllSections();

		if (globalData.preferences.headerQa) {
			// Show a hint for hidden elements
			final ActionRowAdapter adapter2 = new ActionRowAdapter(
				context, getString(2132018835),
				getString(2132018834), "", 0);
			adapter2.setActionListener(this);
			adapter.addSection(adapter2);
		}


		// Create the popup menu row for grouping by rooms or not and adding new items
		final ArrayList<ColorOption> optionsList = new ArrayList<>();
		// The row entries are dispatched by their secondary value, 5000 for the grouping toggle
		// and 6000 for the add menu, not by position.
		if (globalData.preferences.qaSections) {
			optionsList.add(new ColorOption(getString(2132018057), 2131231011,
																			5000));
		} else {
			optionsList.add(new ColorOption(getString(2132018058), 2131231012,
																			5000));
		}
		optionsList.add(new ColorOption(getString(2132019741), 2131231416, 6000));

		final FlexItemAdapter options = new FlexItemAdapter(globalData, optionsList, 2131624313);
		options.setListener(new FlexItemAdapter.OnFlexItemClickListener() {
			@Override
			public void onItemClick(ColorOption item, int position, int v, int[] xy, int size) {
				switch (item.getSecondaryValue()) {
					case 5000:
						// toggle between the two modes, store the preference and refresh the list
						toggleGroupingByRoomsState();
						break;
					case 6000:
						showAddMenu();
						break;
				}
			}
		});
		adapter.addSection(options);
		if (!globalData.preferences.qaSections) {
			// add a placeholder row when the list is not grouped by rooms
			PlaceholderAdapter placeholderAdapter = new PlaceholderAdapter(context);
			adapter.addSection(placeholderAdapter);
		}

		// Sections are added in a fixed order: lights, groups, scenes, alarms, timers, rules,
		// sensors. A section with no entries adds no adapter at all, not even a header.
		final ArrayList<LightInfo> lights = device.getLightsByIds();
		final ArrayList<Group> groups = device.getGroupsByIds();
		final ArrayList<Scene> scenes = device.getScenesByIds();
		final ArrayList<Schedule> alarms = device.getAlarmsByIds();
		final ArrayList<Schedule> timers = device.getTimersByIds();
		final ArrayList<HueRule> rules = device.getRulesByIds();
		final ArrayList<MySensor> sensors = device.getSensorsByIds();
		final String emptyText = "";
		String groupText;
		int listLayout;

		/*
		 * Fill all sections
		 */
		if (lights.size() > 0) {
			// prepare the display in room view or just a list
			if (globalData.preferences.qaSections) {
				groupText = getString(2132018587);
				listLayout = 2131624053;
			} else {
				groupText = emptyText;
				listLayout = 2131624054;
			}
			// In room view the section gets a header text, otherwise an empty header and a
			// different row layout.
			final LampListAdapter adapter1 = new LampListAdapter(globalData, groupText, lights, listLayout);
			adapter1.setItemClickListener(new LampListAdapter.ItemClickListener() {
				@Override
				public void onItemClick(LightInfo light, int position, int type) {
					selectedLight = light;
					switch (type) {
						case R.id.switchLayout:
						case R.id.imageIcon:
							showLightOptions(light);
							break;
						case R.id.sliderLayout:
						case R.id.toggleSwitch:
							toggleLightState(light);
							break;
					}
				}
			});
			adapter1.setBrightnessListener(new LampListAdapter.BrightnessListener() {
				@Override
				public void onBrightnessChanged(LightInfo light, int position) {
					// Brightness changes on unreachable lights are dropped and neither sent nor
					// stored locally.
					if (!light.state.isReachable()) return;
					LightInfo.sendBrightness(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
															 context, light.lightId, position, "", 0);
					mainActivity.schedulePeriodicUpdate();
					// update local data
					light.state.setBrightness(position);
					adapter.notifyDataSetChanged();
					listView.invalidate();
				}
			});
			adapter.addSection(adapter1);
		}


		/*
		 * Groups
		 */
		if (groups.size() > 0) {
			// prepare the display in room view or just a list
			if (globalData.preferences.qaSections) {
				groupText = getString(2132018066);
				listLayout = 2131624053;
			} else {
				groupText = emptyText;
				listLayout = 2131624040;
			}
			final LightListAdapter adapter2 = new LightListAdapter(globalData, groupText, groups, listLayout, true);
			adapter2.setItemClickListener(new LightListAdapter.ItemClickListener() {
				@Override
				public void onItemAction(Group group, int position, int type) {
					selectedGroup = group;
					switch (type) {
						case R.id.toggleSwitch:
							toggleGroup(group);
							break;
						case R.id.switchLayout:
						case R.id.cardView:
							showGroupOptions(group, position);
							break;
					}
				}
			});
			adapter2.setBrightnessListener(new LightListAdapter.BrightnessListener() {
				@Override
				public void onBrightnessChanged(Group group, int position) {
					Group.sendBrightness(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
															 context, group.id, position, "", 0);
					// The local value is updated so the slider keeps its position until the next
					// refresh.
					group.brightness = position;
					adapter.notifyDataSetChanged();
					listView.invalidate();
				}
			});
			adapter.addSection(adapter2);
		}

		/*
		 * Scenes
		 */
		if (scenes.size() > 0) {
			// prepare the display in room view or just a list
			if (globalData.preferences.qaSections) {
				groupText = getString(2132018593);
				listLayout = 2131624065;
			} else {
				groupText = emptyText;
				listLayout = 2131624066;
			}
			final SceneListAdapter adapter3 = new SceneListAdapter(globalData, groupText, scenes, listLayout);
			adapter3.setClickListener(new SceneListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(Scene scene, int position, int type) {
					selectedScene = scene;
					switch (type) {
						case R.id.card_icon2:
						case R.id.card_second_icon:
							showSceneOptions(scene, position);
							break;
						case R.id.main_content:
						case R.id.card_text_icon:
							activateScene(selectedScene);
							break;
					}
				}
			});
			adapter3.setLongClickListener(new SceneListAdapter.OnItemLongClickListener() {
				@Override
				public void onItemLongClick(Scene scene, int position, int type) {
					// not used
				}
			});
			adapter.addSection(adapter3);
		}


		/*
		 * Schedules (Alarms)
		 */
		if (alarms.size() > 0) {
			// prepare the display in room view or just a list
			if (globalData.preferences.qaSections) {
				groupText = getString(2132018578);
				listLayout = 2131624319;
			} else {
				groupText = emptyText;
				listLayout = 2131624321;
			}
			// The first boolean is true here and false for the timer section below, telling the
			// adapter alarms from timers.
			final AlarmListAdapter alarmAdapter = new AlarmListAdapter(globalData, groupText, alarms, true, true, true, listLayout);
			alarmAdapter.setScheduleListener(new AlarmListAdapter.ScheduleListener() {
				@Override
				public void onScheduleAction(Schedule schedule, int position, int type) {
					selectedAlarm = schedule;
					switch (type) {
						case 2131427496:
							// The alarm can be activated / deactivated
							toggleAlarm(selectedAlarm, true);
							break;
						case 2131427495:
						case 2131427502:
							// The other schedule actions are gated here. The on/off toggle above
							// is not.
							if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
								showAlarmOptions(selectedAlarm, true);
							} else {
								LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
							}
							break;
						default:
							break;
					}
				}
			});
			adapter.addSection(alarmAdapter);
		}


		/*
		 * Timers
		 */
		if (timers.size() > 0) {
			// prepare the display in room view or just a list
			if (globalData.preferences.qaSections) {
				groupText = getString(2132018598);
				listLayout = 2131624319;
			} else {
				groupText = emptyText;
				listLayout = 2131624321;
			}
			final AlarmListAdapter adapter4 = new AlarmListAdapter(globalData, groupText, timers, false, true, true, listLayout);
			adapter4.setScheduleListener(new AlarmListAdapter.ScheduleListener() {
				@Override
				public void onScheduleAction(Schedule schedule, int position, int type) {
					selectedAlarm = schedule;
					switch (type) {
						case 2131427496:
							// The timer can be activated / deactivated
							toggleAlarm(selectedAlarm, false);
							break;
						case 2131427495:
						case 2131427502:
							if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
								showAlarmOptions(selectedAlarm, false);
							} else {
								LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
							}
							break;
						default:
							break;
					}
				}
			});
			adapter.addSection(adapter4);
		}


		/*
		 * Rules
		 */
		if (rules.size() > 0) {
			// prepare the display in room view or just a list
			if (globalData.preferences.qaSections) {
				groupText = getString(2132018592);
				listLayout = 2131624317;
			} else {
				groupText = emptyText;
				listLayout = 2131624318;
			}
			final GroupAdapter adapter5 = new GroupAdapter(globalData, groupText, rules, listLayout);
			adapter5.setItemClickListener(new GroupAdapter.OnItemClickListener() {
				@Override
				public void onItemClicked(HueRule rule, int position, int type) {
					selectedRule = rule;
					switch (type) {
						case 2131427488:
						case 2131427496:
							toggleRule(rule);
							break;
						case 2131427495:
						case 2131427817:
							showRuleOptions(rule);
							break;
					}
				}
			});
			adapter.addSection(adapter5);
		}

		/*
		 * Sensors
		 */
		if (sensors.size() > 0) {
			// prepare the display in room view or just a list
			if (globalData.preferences.qaSections) {
				groupText = getString(2132018594);
				listLayout = 2131624322;
			} else {
				groupText = emptyText;
				listLayout = 2131624326;
			}
			final SensorListAdapter adapter6 = new SensorListAdapter(globalData, groupText, sensors, listLayout);
			adapter6.setListener(new SensorListAdapter.SensorClickListener() {
				@Override
				public void onSensorClick(MySensor sensor, int position, int type) {
					selectedSensor = sensor;
					switch (type) {
						case 2131427495:
						case 2131427817:
							showSensorOptions(sensor);
							break;
						case 2131427488:
						case 2131427496:
							toggleSensor(sensor);
							break;
					}
				}
			});
			adapter.addSection(adapter6);
		}

		/*
		 * Show the fully prepared adapter list in the ui
		 */
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * Activates a scene, through its group if it has one.
	 *
	 * @param selectedScene The scene to activate.
	 */
	public void activateScene(Scene selectedScene) {
		// A scene with a group is applied through that group's id. Otherwise it is activated by
		// its own sceneId.
		if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
			globalData.logContent("action", "scene_activate");
			if (selectedScene.group != null) {
				Scene.sendSceneSync(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context,
														selectedScene.group.code, "EXTRA_ACTION_UPDATE_EDIT_SCENE", 3);
			} else {
				Scene.sendSceneActivate(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
																context, selectedScene.sceneId, "EXTRA_ACTION_UPDATE_EDIT_SCENE", 3);
			}
		} else {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}
	}

	/**
	 * Activates the dynamic variant of a scene through its group.
	 *
	 * @param selectedScene The dynamic scene.
	 */
	public void activateDynamicScene(Scene selectedScene) {
		// This reads selectedScene.group.code, so the scene must have a group. The popup offers this
		// entry only for scenes with group lights while the bridge settings are enabled.
		globalData.logContent("action", "scene_dyn_activate");
		if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
			globalData.logContent("action", "scene_dyn_activate");
			Scene.sendSceneStore(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context,
													 selectedScene.group.code, "EXTRA_ACTION_UPDATE_EDIT_SCENE", 3);
		} else {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}
	}

	/**
	 * Display a popup to show the options for a specific group.
	 *
	 * @param myGroup The group.
	 */
	public void showGroupOptions(Group myGroup, int position) {
		// Opens the group popup with request code 200 and ids 1 to 4. locked is read as the
		// group's on state, the same flag toggleGroup flips.
		selectedGroup = myGroup;
		final ArrayList<IdLabel> itemList = new ArrayList<>();
		if (selectedGroup.locked) {
			itemList.add(new IdLabel(context.getString(2132018046), 2131231019, 1));
		} else {
			itemList.add(new IdLabel(context.getString(2132018047), 2131231010, 1));
		}

		itemList.add(new IdLabel(context.getString(2132018040), 2131230997, 2));
		itemList.add(new IdLabel(context.getString(2132018042), 2131231027, 3));
		itemList.add(new IdLabel(context.getString(2132020197), 2131230999, 4));

		final Intent intent2 = new Intent(context, ActivityPopup.class);
		intent2.putExtra("EXTRA_ENTRY_LIST", itemList);
		intent2.putExtra("EXTRA_TITLE", myGroup.name);
		startActivityForResult(intent2, 200);
	}

	/**
	 * Displays a popup window with the color settings of the group.
	 *
	 * @param myGroup The light group object.
	 */
	public void openGroupColorPopup(Group myGroup, boolean useColor) {
		if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
			globalData.logContent("action", useColor ? "room_color" : "room_ct");
			// The popup gets 90 percent of the window height, truncated by the int cast. For
			// example, a 2000 px high decor view gives 1800. The width is passed unscaled. The
			// result comes back with request code 2000, which onActivityResult leaves to its
			// default branch.
			final Intent intent2 = new Intent(getActivity(), ActivityPopupLight.class);
			intent2.putExtra("EXTRA_GROUP", myGroup);
			intent2.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
			intent2.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
			intent2.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
			// pass the size of the main activity's window
			intent2.putExtra("EXTRA_PARENT_HEIGHT", (int) (getActivity().getWindow().getDecorView().getHeight() * 0.9f));
			intent2.putExtra("EXTRA_PARENT_WIDTH", getActivity().getWindow().getDecorView().getWidth());
			intent2.putExtra("EXTRA_START_MODE_XY", useColor);
			intent2.putExtra("EXTRA_LARGE_VIEW", true);
			startActivityForResult(intent2, 2000);
		} else {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}
	}

	/**
	 * Displays a popup window with the settings of the light.
	 *
	 * @param myLight The light object.
	 */
	public void openLightPopup(LightInfo myLight, boolean useColor) {
		if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
			final Intent intent2 = new Intent(getActivity(), ActivityPopupLight.class);
			intent2.putExtra("EXTRA_LIGHT", myLight);
			intent2.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
			intent2.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
			intent2.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
			// pass the size of the main activity's window
			intent2.putExtra("EXTRA_PARENT_HEIGHT", (int) (getActivity().getWindow().getDecorView().getHeight() * 0.9f));
			intent2.putExtra("EXTRA_PARENT_WIDTH", getActivity().getWindow().getDecorView().getWidth());
			intent2.putExtra("EXTRA_START_MODE_XY", useColor);
			intent2.putExtra("EXTRA_LARGE_VIEW", true);
			// Request code 1000 is shared with the gradient popup. onActivityResult does not
			// handle it.
			startActivityForResult(intent2, 1000);
		} else {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}
	}

	/**
	 * Shows a popup with the effects the light supports.
	 *
	 * @param myLight The light object.
	 */
	public void showEffectPopup(LightInfo myLight) {
		final ArrayList<IdLabel> itemList = new ArrayList<>();
		// groupLights holds the effect names here. The entry id i is the list index that the 3456
		// branch uses to read the chosen effect back.
		for (int i = 0; i < myLight.groupLights.size(); i++) {
			String effect = (String) myLight.groupLights.get(i);
			// use a translated label if there is a string resource for this effect
			String resourceName = String.format(Locale.ROOT, "lights_brightness_effects_%s", effect);
			// getIdentifier returns 0 when no string resource exists. The raw effect name is then
			// shown instead of a translated label.
			int identifier = getResources().getIdentifier(resourceName, "string", globalData.getPackageName());
			String label = identifier != 0 ? context.getString(identifier) : effect;
			// Only "no_effect" gets its own icon, compared without regard to case.
			int icon = effect.equalsIgnoreCase("no_effect") ? 2131231139 : 2131231135;
			itemList.add(new IdLabel(label, icon, i));
		}
		final Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", itemList);
		intent.putExtra("EXTRA_TITLE", String.format(Locale.ROOT, getString(2132018462), myLight.name));
		startActivityForResult(intent, 3456);
	}

	/**
	 * Displays a popup window with the color gradient settings of the light.
	 *
	 * @param myLight The light object.
	 */
	public void openGradientPopup(LightInfo myLight) {
		if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
			final Intent intent2 = new Intent(getActivity(), ActivityPopupLightGradient.class);
			intent2.putExtra("EXTRA_LIGHT", myLight);
			intent2.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
			intent2.putExtra("EXTRA_PORT", globalData.getSelectedBridgePort());
			intent2.putExtra("EXTRA_SSL", globalData.isSelectedBridgeSsl());
			intent2.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
			intent2.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
			// pass the size of the main activity's window
			intent2.putExtra("EXTRA_PARENT_HEIGHT", (int) (getActivity().getWindow().getDecorView().getHeight() * 0.9f));
			intent2.putExtra("EXTRA_PARENT_WIDTH", getActivity().getWindow().getDecorView().getWidth());
			intent2.putExtra("EXTRA_LARGE_VIEW", true);
			startActivityForResult(intent2, 1000);
		} else {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}
	}

	/**
	 * Show the rule options popup.
	 *
	 * @param myRule A rule with {@code id}, {@code name} and {@code enabled}.
	 */
	public void showRuleOptions(HueRule myRule) {
		// Opens the rule popup with request code 500. Entry 1 toggles and entry 2 deletes.
		selectedRule = myRule;
		final ArrayList<IdLabel> itemList = new ArrayList<>();
		if (selectedRule.enabled) {
			itemList.add(new IdLabel(context.getString(2132019298), 2131231016, 1));
		} else {
			itemList.add(new IdLabel(context.getString(2132019299), 2131231017, 1));
		}
		itemList.add(new IdLabel(context.getString(2132020197), 2131230999, 2));

		final Intent intent2 = new Intent(context, ActivityPopup.class);
		intent2.putExtra("EXTRA_ENTRY_LIST", itemList);
		intent2.putExtra("EXTRA_TITLE", myRule.name);
		startActivityForResult(intent2, 500);
	}

	/**
	 * Fill a list of values and pass it to the ActivityPopup.
	 *
	 * @param myScene The scene whose options to show.
	 */
	public void showSceneOptions(Scene myScene, int position) {
		selectedScene = myScene;
		final ArrayList<IdLabel> itemList = new ArrayList<>();
		itemList.add(new IdLabel(context.getString(2132019172), 2131231017, 1));

		// the dynamic variant is only offered for scenes with group lights
		if (selectedScene.hasGroupLights() && device.getSettings().modeV2) {
			// Entry 2 may be missing, so entry ids 1 to 4 are not list positions.
			itemList.add(new IdLabel(context.getString(2132019173), 2131231017, 2));
		}

		itemList.add(new IdLabel(context.getString(2132019185), 2131231019, 3));
		itemList.add(new IdLabel(context.getString(2132020197), 2131230999, 4));
		final Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", itemList);
		intent.putExtra("EXTRA_TITLE", selectedScene.name);

		startActivityForResult(intent, 300);
	}

	/**
	 * Show the available alarm options: Enable/disable, Delete
	 *
	 * @param mySchedule The alarm which is selected by the user.
	 * @param isAlarm    true = an alarm, false = a timer
	 */
	public void showAlarmOptions(Schedule mySchedule, boolean isAlarm) {
		final ArrayList<IdLabel> itemList = new ArrayList<>();
		selectedAlarm = mySchedule;
		if (selectedAlarm.active) {
			itemList.add(new IdLabel(context.getString(2132019298), 2131231016, 1));
		} else {
			itemList.add(new IdLabel(context.getString(2132019299), 2131231017, 1));
		}
		itemList.add(new IdLabel(context.getString(2132020197), 2131230999, 2));
		final Intent intent2 = new Intent(context, ActivityPopup.class);
		intent2.putExtra("EXTRA_ENTRY_LIST", itemList);
		intent2.putExtra("EXTRA_TITLE", selectedAlarm.name);

		// add the remaining time for active timers
		if (!isAlarm && selectedAlarm.active) {
			// The remaining time is added only for active timers, and only when the countdown text
			// is non-empty.
			String text = selectedAlarm.getCountdownText(context,
																									 device.getSettings().localTime);
			if (text.length() > 0) {
				intent2.putExtra("EXTRA_INFO", text);
			}
		}
		startActivityForResult(intent2, 400);
	}

	// buttons

	@Override
	public void onButtonClicked(int buttonId) {
		// refreshUi already refreshes and invalidates, so the two calls after it repeat that work.
		if (buttonId == R.id.btn_more) {
			// toggle the setting for hidden resources
			globalData.preferences.headerQa = !globalData.preferences.headerQa;
			// store it
			globalData.saveAll();
			refreshUi();
			adapter.notifyDataSetChanged();
			listView.invalidate();
		}
	}

	/**
	 * Present the options for a sensor: Enable/disable, delete
	 *
	 * @param mySensor The sensor the user selected.
	 */
	public void showSensorOptions(MySensor mySensor) {
		// reachable is used as the sensor's enabled flag here and in toggleSensor.
		selectedSensor = mySensor;
		final ArrayList<IdLabel> itemList = new ArrayList<>();
		if (selectedSensor.reachable) {
			itemList.add(new IdLabel(context.getString(2132019298), 2131231016, 1));
		} else {
			itemList.add(new IdLabel(context.getString(2132019299), 2131231017, 1));
		}
		itemList.add(new IdLabel(context.getString(2132020197), 2131230999, 2));
		final Intent intent2 = new Intent(context, ActivityPopup.class);
		intent2.putExtra("EXTRA_ENTRY_LIST", itemList);
		intent2.putExtra("EXTRA_TITLE", selectedSensor.name);
		startActivityForResult(intent2, 600);
	}


	/**
	 * Callback method from {@link BottomNavigationView.OnNavigationItemSelectedListener}
	 *
	 * @param item The menu item in the bottom navigation bar.
	 * @return always false
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Menu item ids are the bridge index plus 1, as added in onCreateView. For example, item 3
		// selects bridge index 2.
		int bridgeIndex = item.getItemId() - 1;
		globalData.setSelectedBridgeIndex(bridgeIndex);
		// A new HomeFragment replaces this one, so the whole page is built again for the newly
		// selected bridge.
		HomeFragment fragment2 = new HomeFragment();
		mainActivity.fragmentManager.
			beginTransaction().
			replace(R.id.container, fragment2).commit();

		// Runs the replace at once instead of queuing it.
		mainActivity.fragmentManager.executePendingTransactions();
		// Returning false leaves the item unchecked. onResume of the new fragment checks the
		// selected bridge's item.
		return false;
	}

	/**
	 * Turns a group on or off and updates the local state without waiting for the bridge.
	 * The command is sent for the currently selected group.
	 *
	 * @param group The group whose local state is toggled.
	 */
	public void toggleGroup(Group group) {
		if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
			globalData.logContent("action", "room_switch");
			// The local state and the sent state are taken from group. The command itself goes to
			// selectedGroup.id, so callers set selectedGroup first.
			boolean newState = !group.locked;
			Group.sendSwitchGroup(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
													 context, selectedGroup.id, newState, "ACTION_UPDATE_RESOURCES",
													 3);
			// reverse its state locally without asking the bridge again
			group.locked = newState;
			adapter.notifyDataSetChanged();
			listView.invalidate();
		} else {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}
	}

	/**
	 * Turns a rule on or off and updates the local state without waiting for the bridge.
	 *
	 * @param selectedRule The rule to change
	 */
	public void toggleRule(HueRule selectedRule) {
		globalData.logContent("action", "rule_switch");
		// Unlike the other toggles, no license check is done here. Callers from the popup have
		// already checked.
		final boolean newState = !selectedRule.enabled;
		HueRule.sendSetRuleEnabled(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
															 context, selectedRule.id, newState, "ACTION_UPDATE_RESOURCES", 3);
		// reverse the rule's state locally without asking the bridge again
		selectedRule.enabled = newState;
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * Enable or disable an alarm or timer.
	 *
	 * @param myAlarm The alarm/timer to change
	 * @param frmAlrm true = it's a regular alarm, false = a timer
	 */
	public void toggleAlarm(Schedule myAlarm, boolean frmAlrm) {
		globalData.logContent("action", frmAlrm ? "alarm_switch" : "timer_switch");
		final boolean newState = !myAlarm.active;
		// Schedules are addressed by their description, which also serves as the key for
		// removeTimerId and removeAlarmId.
		Schedule.sendEnable(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context,
												myAlarm.id, newState, "ACTION_UPDATE_RESOURCES", 3);
		// reverse the alarm's state locally without contacting the bridge again
		myAlarm.active = newState;
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * Enable or disable a sensor.
	 *
	 * @param mySensor The sensor to change
	 */
	public void toggleSensor(MySensor mySensor) {
		final boolean newState = !mySensor.reachable;
		// Sensors with a non-empty sensorId are switched by that value. Switch sensors
		// without one are switched by serial. When neither applies, no command is sent, yet the
		// local flag is still flipped.
		if (mySensor.sensorId.length() > 0) {
				MySensor.sendSetEnabled(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context,
																mySensor.sensorId, newState,
																"ACTION_UPDATE_RESOURCES", 3);
		} else if (mySensor instanceof SwitchSensor) {
			final SwitchSensor switchSensor = (SwitchSensor) mySensor;
			MySensor.sendSetPortEnabled(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(),
																					globalData.getSelectedBridgeId(), context, switchSensor.serial,
																					newState,
																					"ACTION_UPDATE_RESOURCES", 3);
		}
		// reverse the sensor's state locally without asking the bridge for the update
		mySensor.reachable = newState;
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * Refresh the ui. This method will call refreshUi inside a runOnUiThread call.
	 */
	public void refreshOnUiThread() {
		// Broadcasts may arrive while the fragment is not the one drawing. The rebuild is always
		// posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUi();
				adapter.notifyDataSetChanged();
				listView.invalidate();
			}
		});
	}

	/**
	 * Handles the selections made in the popups.
	 *
	 * @param requestCode The request code the popup was started with
	 * @param resultCode  The result of the popup
	 * @param data        Its bundle holds the selected entry.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle extras;
		// Each request code belongs to one popup: 100 light, 200 group, 300 scene, 400 schedule,
		// 500 rule, 600 sensor, 234 add menu, 3456 effects.
		switch (requestCode) {

			case 100:
				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				if (extras == null) {
					Toast.makeText(getActivity().getApplicationContext(), getString(2132018325), Toast.LENGTH_LONG).show();
					return;
				}

				// A missing id reads as -1 and is treated as no selection.
				int itemId = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (itemId <= -1) return;

				// The license test is repeated here because the toggle, rule and sensor helpers do
				// not all check it themselves.
				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
																		9, 0);
					return;
				}
				// Every branch returns except delete, which is the only one that needs the list
				// rebuilt.
				switch (itemId) {
					case 1: // toggle
						toggleLightState(selectedLight);
						return;
					case 2: // advanced dialog in color mode
						openLightPopup(selectedLight, true);
						return;
					case 3: // gradient
						openGradientPopup(selectedLight);
						return;
					case 4: // advanced dialog in color temperature mode
						openLightPopup(selectedLight, false);
						return;
					case 5:
						// Color loop is switched on when it is currently off (0), and off for any
						// other value.
						boolean enableColorloop = selectedLight.state.getTransitionTime() == 0;
						globalData.logContent("action", "light_colorloop");
						LightInfo.sendOn(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
												 context, selectedLight.lightId, enableColorloop,
												 "ACTION_UPDATE_RESOURCES", 3);
						return;
					case 6:
						// Effects can only be chosen for a light that is on. Otherwise an
						// explanation dialog is shown.
						if (selectedLight.state.isOn()) {
							showEffectPopup(selectedLight);
						} else {
							// show an error dialog
							final MessageDialogFragment frag = MessageDialogFragment.createFromResources(getActivity(),
																																													 2132018454,
																																													 2132018453);
							frag.setNegativeButton(2132017786, null);
							// show the dialog
							frag.showDialog(getFragmentManager());
						}
						return;
					case 7: // delete
						device.removeLightId(selectedLight.lightId);
						break;
					default:
						return;
				}
				// refresh display
				refreshUi();
				break;

			case 200:
				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				if (extras == null) {
					Toast.makeText(getActivity().getApplicationContext(), getString(2132018325), Toast.LENGTH_LONG).show();
					return;
				}

				// The ids match showGroupOptions: 1 toggle, 2 color, 3 color temperature, 4
				// remove.
				itemId = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (itemId <= -1) return;

				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
																		9, 0);
					return;
				}
				switch (itemId) {
					case 1:
						toggleGroup(selectedGroup);
						break;
					case 2: // color mode
						openGroupColorPopup(selectedGroup, true);
						break;
					case 3: // color temperature mode
						openGroupColorPopup(selectedGroup, false);
						break;
					case 4: // remove group
						device.removeGroupId(selectedGroup.id);
						refreshUi();
						break;
				}
				break;

			case 300:
				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				if (extras == null) {
					Toast.makeText(getActivity().getApplicationContext(), getString(2132018325), Toast.LENGTH_LONG).show();
					return;
				}

				itemId = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (itemId <= -1) return;

				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
																		9, 0);
					return;
				}

				// The ids match showSceneOptions. Id 3 switches the scene off: for type 2 through
				// the group whose id is held in description, otherwise light by light. A scene
				// with no lights sends nothing.
				if (itemId == 1) {
					// activate the scene
					activateScene(selectedScene);
				} else if (itemId == 2) {
					// activate the dynamic scene managed by the selectedScene's group
					activateDynamicScene(selectedScene);
				} else if (itemId == 3) {
					// turn the scene's lights off
					if (selectedScene.type == 2) {
						// group
						Group.sendSwitchGroup(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(),
																 context, selectedScene.description, false, "", 3);
					} else if (selectedScene.lights != null && selectedScene.lights.length > 0) {
						for (int i = 0; i < selectedScene.lights.length; i++) {
							final String lightId = selectedScene.lights[i].getName();
							LightInfo.sendEnabled(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(),
																context, lightId, false, "", 3);
						}
					}
				} else if (itemId == 4) {
					// Only the local entry is removed and the list is rebuilt from what remains.
					device.removeSceneId(selectedScene.sceneId);
					refreshUi();
				}
				break;

			case 400:
				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				if (extras == null) {
					Toast.makeText(getActivity().getApplicationContext(), getString(2132018325), Toast.LENGTH_LONG).show();
					return;
				}

				itemId = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (itemId <= -1) return;

				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
																		9, 0);
					return;
				}

				// a negative delay marks an alarm, otherwise it is a timer
				boolean isTimer = selectedAlarm.delaySeconds >= 0;
				// Alarms are passed true so that the alarm event name is logged.
				if (itemId == 1) { // enable/disable
					toggleAlarm(selectedAlarm, !isTimer);
				} else if (itemId == 2) { // delete

					// remove this item from the list of alarms
					if (isTimer) {
						device.removeTimerId(selectedAlarm.id);
					} else {
						device.removeAlarmId(selectedAlarm.id);
					}
					refreshUi();
				}
				break;

			case 500:
				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				if (extras == null) {
					Toast.makeText(getActivity().getApplicationContext(), getString(2132018325), Toast.LENGTH_LONG).show();
					return;
				}

				itemId = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (itemId <= -1) return;

				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
																		9, 0);
					return;
				}

				if (itemId == 1) { // enable/disable
					toggleRule(selectedRule);
				} else if (itemId == 2) { // delete
					// remove this item from the list of rules
					device.removeRuleId(selectedRule.id);
					refreshUi();
				}
				break;

			case 600:
				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				if (extras == null) {
					Toast.makeText(getActivity().getApplicationContext(), getString(2132018325), Toast.LENGTH_LONG).show();
					return;
				}

				itemId = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (itemId <= -1) return;

				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(),
																		9, 0);
					return;
				}

				if (itemId == 1) { // enable/disable
					toggleSensor(selectedSensor);
				} else if (itemId == 2) { // delete
					// remove this item from the list of sensors
					device.removeSensorId(selectedSensor.sensorId);
					refreshUi();
				}
				break;

			case 234: // toggle grouping and add menu

				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				if (extras == null) return;

				// Positions 0 and 1 follow the order of the entries added in showAddMenu.
				int selectedPosition = extras.getInt("EXTRA_SELECTED", -1);
				if (selectedPosition > -1) {
					switch (selectedPosition) {
						case 0:
							// toggle between the two modes, store the preference and refresh the list
							toggleGroupingByRoomsState();
							break;
						case 1: // assistant
							globalData.logContent("action", "quickaccess_start");
							// Only the stored start page changes. The current page stays as it is.
							globalData.preferences.fragment = 17;
							globalData.saveAll();
							break;
					}
				}
				break;

			case 3456:
				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				if (extras == null) return;

				// The selected position is the index into selectedLight.groupLights, because
				// showEffectPopup used the index as the entry id.
				itemId = extras.getInt("EXTRA_SELECTED", -1);
				if (itemId <= -1) return;

				// find the effect in the list of the light's effects
				String newEffect = (String) selectedLight.groupLights.get(itemId);
				// The effect is addressed by the light's groupName, not by its lightId.
				LightInfo.sendEffectStatus(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context,
															 selectedLight.groupName, newEffect, "ACTION_UPDATE_RESOURCES", 3);
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(2131755016, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate the layout
		rootView4 = inflater.inflate(2131624329, container, false);

		// Get the RecyclerView and set it up
		listView = rootView4.findViewById(R.id.main_recycler_view);

		// bottom navigation bar (menu)
		bottomNavigation = rootView4.findViewById(R.id.bottom_navigation);
		bottomNavigation.setOnNavigationItemSelectedListener(this);

		// get the views for dealing with list items
		emptyLayout = rootView4.findViewById(R.id.main_layout_empty);
		emptyText = rootView4.findViewById(R.id.main_text_empty2);
		retryButton = rootView4.findViewById(R.id.main_button_retry);
		retryButton.setOnClickListener(this);

		// get the selected bridge
		device = globalData.getSelectedBridge();
		// device must be set before updateView and refreshUi, which both read it.
		updateView(device.getSettings());

		// fill the empty ui
		adapter = new ItemAdapter();
		// The adapter has to exist first, because refreshUi clears and fills it. listView has to
		// be set, because refreshUi invalidates it.
		refreshUi();

		// Set up the custom adapter for the listView
		listView.setAdapter(adapter);

		// Tell Android that this fragment has a menu
		this.setHasOptionsMenu(true);

		// bottom navigation bar preparing
		if (globalData.getBridgeCount() > 1) {
			// Menu ids start at 1, so item id minus 1 gives the bridge index in
			// onNavigationItemSelected. With a single bridge the bar is hidden and left empty.
			for (int i = 0; i < globalData.getBridgeCount(); i++) {
				final Bridge bridge = globalData.getBridge(i);
				bottomNavigation.getMenu().
					add(0, i + 1, 0, bridge.getSettings().name).setIcon(bridge.getBridgeIconResource());
			}
			bottomNavigation.setVisibility(View.VISIBLE);
		} else {
			bottomNavigation.setVisibility(View.GONE);
		}

		return rootView4;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// get the item the user clicked
		switch (item.getItemId()) {
			case R.id.main_action_add:
				showAddMenu();
				break;
			default:
				break;
		}

		// Every item counts as handled, including unknown ones.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is registered only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(updateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The registerReceiver overload that takes flags exists only from API 26 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(updateReceiver, updateFilter);
		}
		// Starts the periodic refresh of the selected bridge. Each update reports back through the
		// ACTION_UPDATE_RESOURCES broadcast.
		device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);

		// Menu item order equals bridge order, so the selected bridge index is also the item's
		// position.
		if (globalData.getBridgeCount() > 1) {
			// activate the selected bridge menu item
			bottomNavigation.getMenu().getItem(globalData.getSelectedBridgeIndex()).setChecked(true);
		}
	}

	@Override
	public int getTitleResId() {
		// Returns a resource string ID
		return 2132018591;
	}
}
