/*
 * Shows the selected bridge's scenes in a sectioned list, optionally grouped by room, and turns
 * taps into activating, editing, creating, deleting, NFC writing and syncing scenes. Bridge work
 * goes through static send methods on Scene, Group and LightInfo, which answer with broadcasts
 * carrying one of three action strings. updateReceiver is registered in onResume and unregistered
 * in onPause, and turns those answers into list refreshes, editors or the next step of a fetch-all
 * chain. Popups and editors are started for a result and handled in onActivityResult by request
 * code, which reads the scene and row stored in selectedScene and selectedPosition before the
 * launch.
 */
package app.bridges;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcManager;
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
import app.hue.ui.ColorOption;
import app.hue.ui.ColorValue;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import model.Scene;
import app.input.SceneListAdapter;
import bridge.api.HueClient;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityNfcWrite2022;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityRulesList;
import de.dravilix.all4hue.activities.ActivitySceneDynamicNewEdit;
import de.dravilix.all4hue.activities.ActivitySceneEdit;
import de.dravilix.all4hue.activities.ActivitySceneGroupEdit;
import de.dravilix.all4hue.activities.ActivitySceneNewWizard;
import de.dravilix.all4hue.activities.ActivitySceneNewWizardApiV2;
import de.dravilix.all4hue.activities.ActivityScenesOrderSelection;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.BridgeInfo;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.fragments.scenes2022.ActivitySceneTemplates;

import java.util.ArrayList;

/**
 * Registers itself as the listener of the bottom bridge navigation, the scene rows, the header row
 * button and the flex button row, so list clicks land in the callbacks below.
 */
public class SceneListFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener, SceneListAdapter.OnItemClickListener, SceneListAdapter.OnItemLongClickListener, ActionRowAdapter.ButtonListener, FlexItemAdapter.OnFlexItemClickListener {

	// Variables
	private BottomNavigationView bottomNav = null;
	/**
	 * Root of the inflated layout; writeNfcTag passes its current height and width to the NFC
	 * writer.
	 */
	private View rootView6 = null;
	/**
	 * Top-level sectioned adapter; rebuildSceneList clears and refills its sections, while the
	 * redraw paths only call notifyDataSetChanged on it.
	 */
	private ItemAdapter adapter = null;
	/**
	 * Id of the scene awaiting delete confirmation; the empty string means nothing is pending, and
	 * DeleteSceneListener resets it after sending.
	 */
	private String pendingSceneId = "";
	/**
	 * Scene that the last tap, popup or edit broadcast referred to; result handlers read it after
	 * the launched activity returns, so it must still point to that scene then.
	 */
	private Scene selectedScene = null;
	/**
	 * Row of selectedScene, -1 while none is chosen; the edit result cases 1981, 9981 and 10101
	 * refuse to act while it is -1 or lower.
	 */
	private int selectedPosition = -1;

	// Attributes
	public IntentFilter resourcesFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
	/**
	 * The receiver matches these action strings literally, and the same strings are handed to the
	 * Scene send methods, so replies to those requests come back here.
	 */
	public IntentFilter editSceneFilter = new IntentFilter("EXTRA_ACTION_UPDATE_EDIT_SCENE");
	public IntentFilter allScenesFilter = new IntentFilter("EXTRA_ACTION_UPDATE_ALL_SCENES");
	/**
	 * Position in pendingSceneIds of the fetch request currently in flight during a fetch-all run.
	 */
	private int updateIndex = 0;
    /**
     * Ids of the scenes to fetch in a fetch-all run; it stays null until updateAllScenes first
     * fills it, and the receiver ignores fetch-all broadcasts while it is null.
     */
    ArrayList pendingSceneIds = null;
    /**
     * Shared by updateAllScenes and syncFromBridge, so the dialog created last replaces the
     * earlier one; DismissProgressRunnable reaches it through getProgressDialog.
     */
    private MessageDialogFragment progressDialog = null;


	// === Lifecycle ===

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Get view, initialize basic objects
		rootView6 = inflater.inflate(R.layout.fragment_list, container, false);
		// listView, emptyLayout, emptyText, retryButton and device are inherited fields; they are
		// assigned here before updateView and rebuildSceneList use them.
		listView = rootView6.findViewById(R.id.listview_mainlist);

		bottomNav = rootView6.findViewById(R.id.fragment_main_bottom_navigation);
		// Selecting a bridge tab calls onNavigationItemSelected on this fragment.
		bottomNav.setOnNavigationItemSelectedListener(this);

		emptyLayout = rootView6.findViewById(R.id.list_empty_layout);
		emptyText = rootView6.findViewById(R.id.list_empty_text);
		retryButton = rootView6.findViewById(R.id.list_empty_retry);
		retryButton.setOnClickListener(this);

		// Find the right bridge to work with
		device = globalData.getSelectedBridge();
		// device must be set before this call and before rebuildSceneList, which adds no sections
		// while device is null.
		updateView(device.getSettings());

		// Prepare list
		adapter = new ItemAdapter();
		// The adapter is created first because rebuildSceneList starts by clearing its sections;
		// it is filled before being attached, so the first layout already shows the scenes.
		rebuildSceneList();
		listView.setAdapter(adapter);

		// Menu
		setHasOptionsMenu(true);

		// Prepare navigation
		if (globalData.getBridgeCount() > 1) {
			// Item ids are bridge index plus one, which onNavigationItemSelected reverses; for
			// example the third bridge (index 2) gets id 3. Each label comes from that bridge's
			// settings model.
			for (int i = 0 ; i < globalData.getBridgeCount(); i++) {
				Bridge b = globalData.getBridge(i);
				bottomNav.getMenu().add(0, i + 1, 0, b.getSettings().model).setIcon(b.getBridgeIconResource());
			}
			bottomNav.setVisibility(View.VISIBLE);
		} else {
			// With a single bridge there is nothing to switch, so the bar is hidden and its menu
			// left without bridge items.
			bottomNav.setVisibility(View.GONE);
		}

		return rootView6;
	}

	/////// Receivers to communicate with background threads

	// BroadcastReceiver to handle resource updates
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		// Dispatches on the action string; each action belongs to a family of requests this
		// fragment sent with that same string.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Deal with the results by action
			if (action.equals("ACTION_UPDATE_RESOURCES")){
				// Resource updates always refresh the status views, but the scene list is rebuilt
				// only when the status is 0; the action methods below block work when the status
				// is above 0.
				updateView(device.getSettings());
				if (device.getSettings().getStatus() == 0)
					refreshOnUiThread();
			}

			else if (action.equals("EXTRA_ACTION_UPDATE_EDIT_SCENE")) {
				Bundle bundle = intent.getExtras();
				if (bundle == null)
					return;

				// The scene from the broadcast replaces selectedScene even when it is null, so
				// later result handlers work on that scene.
				selectedScene = (Scene) bundle.getSerializable("EXTRA_DATA_MYSCENE");
				// With EXTRA_DATA_EDIT set the reply opens the matching editor for the scene;
				// otherwise the rows are only redrawn and the data saved, without rebuilding the
				// sections.
				if (bundle.getBoolean("EXTRA_DATA_EDIT", false) ) {
					if (selectedScene != null)
						openSceneByType(selectedScene);
				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							listView.invalidate();
							globalData.saveAll();
						}
					});
				}
			}

			else if (action.equals("EXTRA_ACTION_UPDATE_ALL_SCENES")) {
				Bundle bundle = intent.getExtras();
				// A null pendingSceneIds means no fetch-all run was started in this fragment, so
				// such broadcasts are ignored.
				if (bundle == null || pendingSceneIds == null)
					return;

				// A missing error code counts as 0, which is treated as success.
				int errorCode = bundle.getInt("EXTRA_DATA_ERRORCODE", 0);
				if (errorCode == 0) {
					// Fetching data was successful
					updateIndex++;
					// updateIndex was advanced just before this check; with three ids, the replies
					// to ids 0 and 1 send ids 1 and 2, and the reply to id 2 makes updateIndex 3
					// and ends the run.
					if (updateIndex < pendingSceneIds.size()) {
						String id = (String) pendingSceneIds.get(updateIndex);
						// Sending with the same action string makes the reply re-enter this
						// branch, so the run keeps one request outstanding at a time.
						Scene.sendSceneEdit(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), SceneListFragment.this.context, id, false, "EXTRA_ACTION_UPDATE_ALL_SCENES", 3);
					} else {
						// Finished
						progressDialog.dismiss();
						// After the last id the progress dialog is closed and the rows are redrawn
						// and saved on the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								listView.invalidate();
								globalData.saveAll();
							}
						});
					}
				} else {
					// Fetching data was not successful
					progressDialog.dismiss();
					// An error ends the chain: the remaining ids are not fetched, the progress
					// dialog closes and an error dialog is shown.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Present dialog
							MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), getString(R.string.dialog_fetch_scene_error_title), getString(R.string.dialog_fetch_scene_error_message));
							dialog.setNegativeButton(R.string.btn_ok, null);
							dialog.showDialog(getFragmentManager());
						}
					});
				}
			}
		}
	};

	/**
	 * Package-level static accessor so DismissProgressRunnable can read the private field; it
	 * returns null if no progress dialog has been created yet.
	 */
	static MessageDialogFragment getProgressDialog(SceneListFragment fragment) {
		return fragment.progressDialog;
	}

	/**
	 * Unregisters the receiver registered in onResume before saving, keeping registration paired
	 * with the resume and pause cycle; unregisterReceiver drops all three filter registrations of
	 * this receiver at once.
	 */
	@Override
	public void onPause() {
		getActivity().unregisterReceiver(updateReceiver);
		globalData.saveAll();
		super.onPause();
	}

	/**
	 * Registers one receiver object under three filters, then connects the bridge with
	 * ACTION_UPDATE_RESOURCES as the action the receiver handles, and finally checks the tab of
	 * the selected bridge.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Register the receivers
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API level O and above the registrations pass RECEIVER_NOT_EXPORTED; lower levels
			// use the two-argument overload.
			getActivity().registerReceiver(updateReceiver, resourcesFilter, Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(updateReceiver, editSceneFilter, Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(updateReceiver, allScenesFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(updateReceiver, resourcesFilter);
			getActivity().registerReceiver(updateReceiver, editSceneFilter);
			getActivity().registerReceiver(updateReceiver, allScenesFilter);
		}

		// Connect to the bridge
		device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);


		// Enable the right bridge button
		if (globalData.getBridgeCount() > 1) {
			// Relies on the menu holding the bridge items in the order onCreateView added them, so
			// item position equals bridge index.
			MenuItem bridgeButton = bottomNav.getMenu().getItem(globalData.getSelectedBridgeIndex());
			bridgeButton.setChecked(true);
		}
	}

	@Override
	public int getTitleResId() {
		return R.string.page_title_scenes;
	}


	// === Actions ===

	private void toggleGroupByRooms() {
		// Flipping room grouping changes which sections exist, so the list is rebuilt rather than
		// only redrawn, and the preference is saved.
		globalData.logContent("action", "scenes_group_by_rooms");
		globalData.preferences.scenesSections = !globalData.preferences.scenesSections;
		rebuildSceneList();
		adapter.notifyDataSetChanged();
		listView.invalidate();
		globalData.saveAll();
	}

	/**
	 * Opens the dynamic scene editor after the same checks as openNewSceneWizard; its result
	 * returns under request code 121212.
	 */
	private void openNewDynamicScene(Scene template) {
		Bridge b = device;
		if ((b == null))
			return;

		// Has the bridge reacted on the transmission?
		if (device.getSettings().getStatus() > 0) {
			// A bridge status above 0 blocks creation with an explanation dialog.
			MessageDialogFragment dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_scene_novalidbridge_title, R.string.dialog_scene_novalidbridge_message);
			dialog.setNegativeButton(R.string.btn_ok, null);
			dialog.showDialog(getFragmentManager());
			return;
		}

		// Is the scene limit reached?
		ArrayList<Scene> scenes = new ArrayList<Scene>(device.getScenes());
		int counter = 0;
		for (int i = 0; i < scenes.size(); i++) {
			Scene s = scenes.get(i);
			if (s.isSpecial())
				counter++;
		}
		// With getAdvancedAccess returning 3, two special scenes pass, while three show the
		// license dialog with code 12 and the count.
		if (counter >= globalData.licenseManager.getAdvancedAccess()) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 12, counter);
			return;
		}

		// Is the scene creation allowed by license?
		if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
			return;
		}

		// Everything fine - open the new activity with parameters
		Intent intent = new Intent(getActivity().getApplicationContext(), ActivitySceneDynamicNewEdit.class);
		// Only the template's name is passed; the 121212 result handler takes group code and name
		// from selectedScene, so that field must still hold the template.
		intent.putExtra("EXTRA_NAME", template.name);
		startActivityForResult(intent, 121212);
	}

	/**
	 * Checks bridge presence, bridge status, the special-scene limit and the license in that
	 * order, each failure showing its own dialog and stopping, then opens a creation wizard by
	 * type.
	 */
	private void openNewSceneWizard(int sceneType) {
		Bridge b = device;
		if ((b == null))
			return;

		// Has the bridge reacted on the transmission?
		if (device.getSettings().getStatus() > 0) {
			MessageDialogFragment dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_scene_novalidbridge_title, R.string.dialog_scene_novalidbridge_message);
			dialog.setNegativeButton(R.string.btn_ok, null);
			dialog.showDialog(getFragmentManager());
			return;
		}

		// Is the scene limit reached?
		ArrayList<Scene> scenes = new ArrayList<Scene>(device.getScenes());
		int counter = 0;
		for (int i = 0; i < scenes.size(); i++) {
			Scene s = scenes.get(i);
			if (s.isSpecial())
				counter++;
		}
		if (counter >= globalData.licenseManager.getAdvancedAccess()) {
			// Same limit as openNewDynamicScene, but reported with dialog code 0.
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 0, counter);
			return;
		}

		// Is the scene creation allowed by license?
		if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
			return;
		}

		// Everything fine - open the new activity with parameters
		Intent intent;

		// Group scenes (type 2) on a bridge with a valid expiry use the V2 wizard with the active
		// groups, answered under 2022; other cases use the classic wizard with all groups,
		// answered under 1983, so type 1 goes the classic way.
		if (device.getSettings().hasValidExpiry() && sceneType == 2) {
			// The lights and groups are copied into ArrayLists, which go into the intent as
			// serializable extras.
			ArrayList<LightInfo> lights = new ArrayList<LightInfo>(device.getLights());
			ArrayList<Group> groups = new ArrayList<Group>(device.getActiveGroups());
			intent = new Intent(getActivity().getApplicationContext(), ActivitySceneNewWizardApiV2.class);
			intent.putExtra("EXTRA_LIGHT_LIST", lights);
			intent.putExtra("EXTRA_GROUP_LIST", groups);
			intent.putExtra("EXTRA_SCENE_TYPE", sceneType);
			startActivityForResult(intent, 2022);
		} else {
			ArrayList<LightInfo> lights = new ArrayList<LightInfo>(device.getLights());
			ArrayList<Group> groups = new ArrayList<Group>(device.getGroups());
			intent = new Intent(getActivity().getApplicationContext(), ActivitySceneNewWizard.class);
			intent.putExtra("EXTRA_LIGHT_LIST", lights);
			intent.putExtra("EXTRA_GROUP_LIST", groups);
			intent.putExtra("EXTRA_SCENE_TYPE", sceneType);
			startActivityForResult(intent, 1983);
		}
	}

	/**
	 * The order screen receives the bridge's raw MAC and is started for a result under request
	 * code 345.
	 */
	private void openOrderSelection() {
		Intent intent = new Intent(context, ActivityScenesOrderSelection.class);
		intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
		startActivityForResult(intent, 345);
	}

	/**
	 * Builds the help page from ten header and content string pairs in display order, plus a page
	 * link and a title.
	 */
	private void showHelp() {
		globalData.logContent("action", "scenes_help");
		Intent intent = new Intent(context, ActivityHelp.class);
		ArrayList<NamedItem> items = new ArrayList<>();
		items.add(new NamedItem(context, R.string.help_header_scene_lights, R.string.help_content_scene_lights));
		items.add(new NamedItem(context, R.string.help_header_scene_groups, R.string.help_content_scene_groups));
		items.add(new NamedItem(context, R.string.help_header_scene_dynamic, R.string.help_content_scene_dynamic));
		items.add(new NamedItem(context, R.string.help_header_scene_nfc, R.string.help_content_scene_nfc));
		items.add(new NamedItem(context, R.string.help_header_scene_buttons, R.string.help_content_scene_buttons));
		items.add(new NamedItem(context, R.string.help_header_scene_overview, R.string.help_content_scene_overview));
		items.add(new NamedItem(context, R.string.help_header_scene_rooms, R.string.help_content_scene_rooms));
		items.add(new NamedItem(context, R.string.help_header_scene_adjust, R.string.help_content_scene_adjust));
		items.add(new NamedItem(context, R.string.help_header_scene_sort, R.string.help_content_scene_sort));
		items.add(new NamedItem(context, R.string.help_header_scene_header, R.string.help_content_scene_header));
		intent.putExtra("EXTRA_ITEMS", items);
		intent.putExtra("EXTRA_LINK", "scenes.htm");
		intent.putExtra("EXTRA_TITLE", getString(R.string.fragment_scenes_help_title));
		startActivity(intent);
	}

	/**
	 * Each popup entry carries an id, and that id, not its list position, comes back as
	 * EXTRA_SELECTED_ID to the 234 case of onActivityResult.
	 */
	private void showAddMenu() {

		// Prepare entries
		ArrayList<IdLabel> items = new ArrayList<>();
		items.add(new IdLabel(context.getString(R.string.dialog_add_scene_light_title), R.drawable.scenes24_add, 0));
		// The group scene entry (id 1) appears only when the bridge settings report feature 28.
		if ((device != null) && (device.getSettings().supportsFeature28()))
			items.add(new IdLabel(context.getString(R.string.dialog_add_scene_group_title), R.drawable.scenes24_add, 1));
		items.add(new IdLabel(context.getString(R.string.dialog_add_scene_getcolors_title), 2131230997, 2));
		// The checkbox icons show the current room grouping and compact preferences; choosing id 4
		// or 9 flips them.
		int resId1 = (globalData.preferences.scenesSections ? R.drawable.scenes24_checkbox_on : R.drawable.scenes24_checkbox_off);
		items.add(new IdLabel(getString(R.string.scenes_section_modes), resId1, 4));
		int resId2 = (!globalData.preferences.scenesSmall ? R.drawable.scenes24_checkbox_off : R.drawable.scenes24_checkbox_on);
		items.add(new IdLabel(getString(R.string.dialog_add_scene_compact_mode), resId2, 9));
		items.add(new IdLabel(getString(R.string.dialog_add_scene_order_button), R.drawable.scenes24_sort, 10));
		items.add(new IdLabel(getString(R.string.dialog_add_scene_templates_title), R.drawable.scenes24_morescenes, 8));
		items.add(new IdLabel(getString(R.string.dialog_add_scene_fragment_title), R.drawable.scenes24_fragment_transparent, 6));
		items.add(new IdLabel(context.getString(R.string.dialog_add_scene_help_title), R.drawable.scenes24_help, 7));

		// Start the list activity
		Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", items);
		intent.putExtra("EXTRA_TITLE", getString(R.string.dialog_add_scene_popup_title));
		startActivityForResult(intent, 234);
	}

	/**
	 * The group scene editor gets name, transition time and type; its result arrives under 9981
	 * and is applied to selectedScene.
	 */
	private void openGroupSceneEdit(Scene scene) {
		Intent intent = new Intent(getActivity().getApplicationContext(), ActivitySceneGroupEdit.class);
		intent.putExtra("EXTRA_SCENE_NAME", scene.name);
		intent.putExtra("EXTRA_SCENE_TRANSTIME", scene.transitionTime);
		intent.putExtra("EXTRA_TYPE", scene.type);
		startActivityForResult(intent, 9981);
	}

	/**
	 * Uses each light's reachable flag as a selection marker for the editor rather than as
	 * reachability.
	 */
	private void openSceneEdit(Scene scene) {

		// Unmark all lights, then mark the lights of the scene
		ArrayList<LightInfo> lights = new ArrayList<LightInfo>(device.getLights());
		for (int i = 0; i < lights.size(); i++) {
			LightInfo light = lights.get(i);
			light.reachable = false;
		}
		// Marks lights whose lightId equals a scene color's name; lights 1, 2 and 3 with scene
		// entries named 2 and 3 leave 1 unmarked and mark 2 and 3. Entry names without a matching
		// light are skipped.
		for (int i = 0; i < scene.lights.length; i++) {
			ColorValue cv = scene.lights[i];
			for (int j = 0; j < lights.size(); j++) {
				LightInfo l = lights.get(j);
				if (l.lightId.equals(cv.getName())) {
					l.reachable = true;
					break;
				}
			}
		}

		// Open the editor
		Intent intent = new Intent(getActivity().getApplicationContext(), ActivitySceneEdit.class);
		intent.putExtra("EXTRA_LIGHT_LIST", lights);
		intent.putExtra("EXTRA_SCENE_NAME", scene.name);
		intent.putExtra("EXTRA_SCENE_TRANSTIME", scene.transitionTime);
		// The light editor answers under 1981.
		startActivityForResult(intent, 1981);
	}

	/**
	 * Fills the dynamic scene editor with the scene's current values; the 121213 handler reads
	 * back the same extra keys.
	 */
	private void openDynamicSceneEdit(Scene scene) {
		Intent intent = new Intent(getActivity().getApplicationContext(), ActivitySceneDynamicNewEdit.class);
		ArrayList<Integer> intList = new ArrayList<Integer>();
		// Only channel 0 of each group color goes to the editor; an empty palette has no entries.
		for (int i = 0; scene.group.entries != null && i < scene.group.entries.length; i++)
			intList.add(scene.group.entries[i].getColor(0));
		intent.putExtra("EXTRA_COLORS", intList);
		// group.version, group.longitude and group.latitude are passed as EXTRA_CT,
		// EXTRA_BRIGHTNESS and EXTRA_SPEED respectively.
		intent.putExtra("EXTRA_CT", scene.group.version);
		intent.putExtra("EXTRA_BRIGHTNESS", scene.group.longitude);
		intent.putExtra("EXTRA_SPEED", scene.group.latitude);
		intent.putExtra("EXTRA_NAME", scene.name);
		startActivityForResult(intent, 121213);
	}

	/**
	 * Rebuilds all sections from scratch: an optional header, the button row, one room section per
	 * group with lights, then a section for scenes no room took. With rooms of ids 1 and 2, a type
	 * 2 scene A described as 1 and a type 1 scene B, A goes under room 1, room 2 is removed as
	 * empty, and B lands in the no-room section.
	 */
	private void rebuildSceneList() {
		// Adapter for descriptions
		if (device == null)
			return;

		ArrayList<Scene> scenesToAdd = new ArrayList<Scene>();
		ArrayList<Group> groups = device.getSelectableGroups();
		ArrayList<Scene> scenes = device.getScenes();

		// Old sections are dropped first, so repeated rebuilds do not stack rows.
		adapter.removeAllSections();

		// Add header to list
		if (globalData.preferences.headerScenes) {
			ActionRowAdapter headerRow = new ActionRowAdapter(context, getString(R.string.scenes_header_title), getString(R.string.scenes_header_message), getString(R.string.hue_read_help_title), 0);
			headerRow.setActionListener(this);
			adapter.addSection(headerRow);
		}

		// Compact mode swaps the row layout passed to each scene section.
		int lightRowId = R.layout.row_scene_button;
		if (globalData.preferences.scenesSmall)
			lightRowId = R.layout.row_scene_button2;
		// Stays true only when room sections are built; it decides which layout the leftover
		// section gets.
		boolean sectioned = true;
		int layoutId = R.layout.row_flex_item;
		ArrayList<ColorOption> flexItems = new ArrayList<>();
		// Each button's secondary value (1 to 6) selects the action in onItemClick(ColorOption,
		// ...). Toggle buttons show the opposite of the current state, so with grouping on the
		// label offers the list without rooms.
		flexItems.add(new ColorOption(getString(R.string.dialog_add_scene_button), R.drawable.scenes24_add, 1));
		flexItems.add(new ColorOption(getString(R.string.dialog_add_group_scene_button), R.drawable.scenes24_add, 2));
		if (globalData.preferences.scenesSections)
			flexItems.add(new ColorOption(getString(R.string.scenes_list_without_rooms), R.drawable.scenes24_unwrap, 3));
		else
			flexItems.add(new ColorOption(getString(R.string.scenes_list_with_rooms), R.drawable.scenes24_wrap, 3));
		if (globalData.preferences.scenesSmall)
			flexItems.add(new ColorOption(getString(R.string.scenes_expand_view), R.drawable.lights24_expand, 5));
		else
			flexItems.add(new ColorOption(getString(R.string.scenes_compress_view), R.drawable.lights24_compress, 5));
		flexItems.add(new ColorOption(getString(2132019227), R.drawable.scenes24_sort, 6));
		flexItems.add(new ColorOption(getString(R.string.menu_more), R.drawable.scenes24_more, 4));
		FlexItemAdapter buttonRow = new FlexItemAdapter(globalData, flexItems, layoutId);
		buttonRow.setListener(this);
		adapter.addSection(buttonRow);

		// Prepare group rows
		if ((groups != null) && (groups.size() > 0) && globalData.preferences.scenesSections) {
			// Only groups with at least one light get a section, created empty here and filled
			// below.
			for (int i = 0; i < groups.size(); i++) {
				Group g = groups.get(i);
				if ((g.lightIds != null) && (g.lightIds.size() > 0)) {
					SceneListAdapter groupAdapter = new SceneListAdapter(context, g, new ArrayList<Scene>(), lightRowId, R.layout.row_section_simple);
					groupAdapter.setClickListener(this);
					groupAdapter.setLongClickListener(this);
					// The key returned by addSection is stored on the group as dashTag, so the
					// scene loop and the cleanup can find that group's section later.
					String position = adapter.addSection(groupAdapter);
					g.dashTag = position;
				}
			}
		} else
			sectioned = false;

		// Fill with scenes, create sections as required
		if (scenes != null) {

			for (int i = 0; i < scenes.size(); i++) {
				Scene s = scenes.get(i);

				// Decide, where to place this scene
				boolean added = false;

				// Is there a suitable group?
				if ((groups != null) && (groups.size() > 0) && (globalData.preferences.scenesSections)) {
					for (int j = 0; j < groups.size(); j++) {
						Group g = groups.get(j);
						// A scene joins a room only if it is type 2 and its description equals the
						// group id, ignoring case; the first matching group that has a section
						// takes it.
						if (s.type == 2 && s.description.equalsIgnoreCase(g.id)) {
							SceneListAdapter groupAdapter = (SceneListAdapter) adapter.getSection(g.dashTag);
							// A null section means this group got none in this build, so the
							// search goes on and the scene may end up in the leftover list.
							if (groupAdapter != null) {
								added = true;
								groupAdapter.addItem(s);
								break;
							}
						}
					}
				}

				// Everything else goes into the scenesToAdd list
				if (!added)
					scenesToAdd.add(s);
			}

			// Cleanup empty sections
			for (int j = 0; j < groups.size(); j++) {
				// Room sections that received no scenes are removed again.
				Group g = groups.get(j);
				SceneListAdapter groupAdapter = (SceneListAdapter) adapter.getSection(g.dashTag);
				if ((groupAdapter != null) && (groupAdapter.getItemCount() == 0)) {
					adapter.removeSection(g.dashTag);
				}
			}
		}

		// Add scenes to adapters
		if (scenesToAdd.size() > 0) {

			// Section without any rooms
			Group g = new Group(getString(R.string.section_rooms_no_room), "");

			// List header or plain?
			int layoutItem = R.layout.row_section_simple;
			// With room sections the leftover group uses the section header layout; without them
			// it uses row_mylight_scene.
			if (!sectioned)
				layoutItem = R.layout.row_mylight_scene;

			// Create the adapter
			SceneListAdapter groupAdapter = new SceneListAdapter(context, g, scenesToAdd, lightRowId, layoutItem);
			groupAdapter.setClickListener(this);
			groupAdapter.setLongClickListener(this);
			adapter.addSection(groupAdapter);
		}
	}

	// === Actions on scenes ===

	public void activateScene(Scene scene, int position) {

		// Is the action allowed by license?
		if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			// Same license gate as openNewDynamicScene: without a basic or admin license only the
			// first bridge may be used.
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		} else {
			globalData.logContent("action", "scene_activate");
			// Scenes with a group are recalled by group code through sendSceneSync with the port;
			// others by scene id through sendSceneActivate. Both replies come back as
			// EXTRA_ACTION_UPDATE_EDIT_SCENE.
			if (scene.group != null)
				Scene.sendSceneSync(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, scene.group.code, "EXTRA_ACTION_UPDATE_EDIT_SCENE", 3);
			else
				Scene.sendSceneActivate(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, scene.sceneId, "EXTRA_ACTION_UPDATE_EDIT_SCENE", 3);
		}
	}

	/**
	 * Stores the scene by its group code with sendSceneStore, so scene.group must be non-null
	 * here.
	 */
	public void activateDynamicScene(Scene scene, int position) {
		globalData.logContent("action", "scene_dyn_activate");

		// Is the action allowed by license?
		if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		} else {
			globalData.logContent("action", "scene_dyn_activate");
			Scene.sendSceneStore(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, scene.group.code, "EXTRA_ACTION_UPDATE_EDIT_SCENE", 3);
		}
	}

	public void confirmSceneDelete(Scene scene) {
		// Save the scene for later processing
		pendingSceneId = scene.sceneId;
		// The scene id was saved before the dialog because DeleteSceneListener runs later and
		// reads pendingSceneId.
		MessageDialogFragment dialog;

		// Deleting is offered with a premium or admin license, or for special scenes; otherwise a
		// license hint is shown.
		if (globalData.licenseManager.isPremiumOrAdmin() || scene.isSpecial()) {
			BridgeInfo settings = device.getSettings();
			// Version gate, major 2 or above or 1.11 and later: bridge 1.10 shows the upgrade
			// hint, 1.11 and 2.0 ask for confirmation.
			if ((settings.versionMajor >= 2) || ((settings.versionMajor == 1) && (settings.versionMinor >= 11))) {
				dialog = MessageDialogFragment.createSimple(getActivity(), scene.name, getString(R.string.scenes_delete_scene_question));
				// The yes answer sits on the negative button and triggers the delete listener;
				// cancel is neutral and does nothing.
				dialog.setNegativeButton(R.string.btn_yes, new DeleteSceneListener());
				dialog.setNeutralButton(R.string.btn_cancel, null);
			} else {
				dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_hint_title, R.string.dynamic_scenes_upgrade);
				dialog.setNegativeButton(R.string.btn_hint_ok, null);
			}
		} else {
			dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_hint_title, R.string.license_advanced_nopremium);
			dialog.setNegativeButton(R.string.btn_ok, null);
		}
		dialog.showDialog(getFragmentManager());

	}

	/**
	 * Same license and version gates as confirmSceneDelete, but its listener acts on
	 * selectedScene, so that field must still hold this scene when the user confirms.
	 */
	public void confirmDynamicSceneDelete(Scene scene) {
		// Save the scene for later processing
		pendingSceneId = scene.sceneId;
		MessageDialogFragment dialog;
		if (globalData.licenseManager.isPremiumOrAdmin() || scene.isSpecial()) {
			BridgeInfo settings = device.getSettings();
			if ((settings.versionMajor >= 2) || ((settings.versionMajor == 1) && (settings.versionMinor >= 11))) {
				dialog = MessageDialogFragment.createSimple(getActivity(), scene.name, getString(R.string.scenes_delete_dynamic_scene_question));
				dialog.setNegativeButton(R.string.btn_yes, new DeleteDynamicSceneListener());
				dialog.setNeutralButton(R.string.btn_cancel, null);
			} else {
				dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_hint_title, R.string.dynamic_scenes_upgrade);
				dialog.setNegativeButton(R.string.btn_hint_ok, null);
			}
		} else {
			dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_hint_title, R.string.license_advanced_nopremium);
			dialog.setNegativeButton(R.string.btn_ok, null);
		}
		dialog.showDialog(getFragmentManager());
	}

	/**
	 * Without an NFC manager nothing happens; without an NFC adapter a toast explains; without
	 * credits a license dialog appears; otherwise the NFC writer opens with the serialized scene.
	 */
	public void writeNfcTag(Scene scene) {

		// Initialisation
		NfcManager manager = (NfcManager) getActivity().getApplicationContext().getSystemService(Context.NFC_SERVICE);
		if (manager != null) {

			// Phone has no NFC
			if (manager.getDefaultAdapter() == null) {
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.nfc_missing_toptip), Toast.LENGTH_LONG).show();
				return;
			}

			// Do we have a credit for the tag?
			if (globalData.licenseManager.hasCredits()) {
				// Write NFC tag
				globalData.logContent("action", "scene_nfc");
				Intent intent = new Intent(getActivity().getApplicationContext(), ActivityNfcWrite2022.class);
				// The parent view size and the bridge's raw MAC go along with the scene.
				intent.putExtra("EXTRA_PARENT_HEIGHT", rootView6.getHeight());
				intent.putExtra("EXTRA_PARENT_WIDTH", rootView6.getWidth());
				intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
				intent.putExtra("EXTRA_SCENE", scene);
				startActivity(intent);
			} else {
				LicenseManager.showDialog(getActivity(), getFragmentManager(), 6, 0);
			}
		}
	}

	/**
	 * Sends a scene edit with the given flag; the popup sends true to sync a scene without a group
	 * and false to deactivate one.
	 */
	public void setSceneEnabled(Scene scene, int position, boolean doActivate) {

		// Enable scene
		Scene.sendSceneEdit(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, scene.sceneId, doActivate, "EXTRA_ACTION_UPDATE_EDIT_SCENE", 3);

	}

	/**
	 * Starts a fetch-all run over scenes without a group: their ids go into pendingSceneIds,
	 * updateIndex is reset, a progress dialog opens and the first request is sent, and
	 * updateReceiver sends each next one. Five scenes with two grouped give three requests.
	 */
	public void updateAllScenes() {

		// Variables
		Bridge b = device;
		if ((b == null))
			return;

		ArrayList<Scene> scenes = b.getScenes();
		// An empty scene list, or one where every scene has a group, ends here without any dialog.
		if (scenes.size() == 0)
			return;

		// Filter the scenes
		pendingSceneIds = new ArrayList<String>();
		for (int i = 0; i < scenes.size(); i++) {
			Scene s = scenes.get(i);
			if (s.group == null)
				pendingSceneIds.add(s.sceneId);
		}

		// Is there anything to do?
		if (pendingSceneIds.size() == 0)
			return;

		// Initiate  mass-fetch
		updateIndex = 0;
		// The first id is taken here; later ones are sent from updateReceiver as replies arrive.
		String id = (String) pendingSceneIds.get(updateIndex);

		// Dialog before starting
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is created and shown on the UI thread, and the first request is sent
				// right after scheduling it.
				progressDialog = MessageDialogFragment.createWithResourceText(getActivity(), R.string.dialog_get_colors_progress_title, R.string.dialog_get_colors_progress_message);
				progressDialog.showDialog(getFragmentManager());
			}
		});

		// Start the machine
		Scene.sendSceneEdit(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, id, false, "EXTRA_ACTION_UPDATE_ALL_SCENES", 3);
	}

	public void showScenePopup(Scene scene, int position) {
		// Save the scene for later processing
		selectedScene = scene;
		// Scene and row are stored for the 123 result handler, which switches on the returned
		// EXTRA_SELECTED_ID.
		selectedPosition = position;
		Intent intent;
		ArrayList<IdLabel> items = new ArrayList<>();

		items.add(new IdLabel(context.getString(R.string.popup_scene_activate_button_title), R.drawable.scenes24_on, 0));
		// The dynamic scene entries (ids 1, 11 and 10) need group lights and a bridge with a valid
		// expiry.
		if (scene.hasGroupLights() && (device.getSettings().hasValidExpiry()))
			items.add(new IdLabel(context.getString(R.string.popup_dynamic_scene_activate_button_title), R.drawable.scenes24_on, 1));
		items.add(new IdLabel(context.getString(R.string.popup_scene_pin_button_title), R.drawable.scenes24_pin, 8));
		items.add(new IdLabel(context.getString(R.string.popup_scene_sync_button_title), R.drawable.scenes24_sync_blue, 2));

		if (scene.hasGroupLights() && (device.getSettings().hasValidExpiry()))
			items.add(new IdLabel(context.getString(R.string.popup_dynamic_scene_edit_button_title), R.drawable.lights24_fx, 11));
		// Id 9 is offered for type 2 scenes without group lights on such a bridge.
		if ((scene.type == 2) && (!scene.hasGroupLights()) && (device.getSettings().hasValidExpiry()))
			items.add(new IdLabel(context.getString(R.string.popup_dynamic_scene_addmore_button_title), R.drawable.lights24_fx, 9));

		items.add(new IdLabel(context.getString(R.string.popup_scene_off_button_title), R.drawable.scenes24_off, 3));
		items.add(new IdLabel(context.getString(R.string.popup_usage_button_title), R.drawable.scenes24_nfc_blue, 12));
		items.add(new IdLabel(context.getString(R.string.popup_lights_button_title), R.drawable.menu24_light, 4));
		// Id 5 appears only for scenes without a group.
		if (scene.group == null)
			items.add(new IdLabel(context.getString(R.string.popup_scene_deactivate_button_title), 2131230997, 5));
		items.add(new IdLabel(context.getString(R.string.popup_id_button_title), R.drawable.scenes24_details, 6));
		if (scene.hasGroupLights() && (device.getSettings().hasValidExpiry()))
			items.add(new IdLabel(context.getString(R.string.popup_dynamic_scene_deactivate_button_title), R.drawable.lights24_delete, 10));
		items.add(new IdLabel(context.getString(R.string.popup_delete_button_title), R.drawable.lights24_delete, 7));

		// Start the list activity
		intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", items);
		intent.putExtra("EXTRA_TITLE", selectedScene.name);
		// Answered under request code 123.
		startActivityForResult(intent, 123);

	}

	/**
	 * Type 2 scenes open the group scene editor (9981), other types the light scene editor (1981).
	 */
	public void openSceneByType(Scene s) {
		// Which type is selected?
		if (s.type == 2)
			openGroupSceneEdit(s);
		else
			openSceneEdit(s);
	}

	/**
	 * Shows a progress dialog, then recalls the scene's group code on the bridge;
	 * SceneSyncCallback refreshes the bridge data and SceneSyncResultCallback closes the dialog
	 * and opens the V2 editor, whose result returns under 10101.
	 */
	public void syncFromBridge(Scene s) {

		// Show a progress dialog
		progressDialog = MessageDialogFragment.createWithResourceText(getActivity(), R.string.dialog_get_group_progress_title, R.string.dialog_get_group_progress_message);
		progressDialog.showDialog(getFragmentManager());

		// Prepare command
		HueClient api = new HueClient(globalData, true);
		api.recallSceneTimed(
				device.getSettings().getSerialNumber(),
				device.getSettings().getPort(),
				device.getSettings().getAppKey(),
				device.getSettings().getMacRaw(),
				s.group.code,
				50,
				new SceneSyncCallback(SceneListFragment.this, s)
		);
	}

	/**
	 * Posts a full rebuild, redraw and save to the UI thread; used by receiver updates and the
	 * compact-mode toggles.
	 */
	public void refreshOnUiThread() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				rebuildSceneList();
				adapter.notifyDataSetChanged();
				listView.invalidate();
				globalData.saveAll();
			}
		});
	}

	// === Options menu ===

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(2131755016, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Add button of the options menu
		if (item.getItemId() == 2131427422) {
			showAddMenu();
		}
		// Returns true for every item, so the selection counts as handled even when it matched
		// nothing.
		return true;
	}

    // === ButtonListener ===

	@Override
	public void onButtonClicked(int viewResource) {

		// Open help dialog
		if (viewResource == R.id.action_button) {
			// Header row: action_button opens help, btn_more flips the header preference, saves it
			// and rebuilds so the header section disappears or reappears.
			showHelp();
		}

		// Hide the blurb
		if (viewResource == R.id.btn_more) {
			globalData.preferences.headerScenes = !globalData.preferences.headerScenes;
			globalData.saveAll();
			rebuildSceneList();
			adapter.notifyDataSetChanged();
			listView.invalidate();
		}
	}

	// === Selection in navigation ===

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {

		// Find the number of the selected bridge and save it
		int index = menuItem.getItemId() -1;
		// Item id minus one gives the bridge index, reversing the numbering from onCreateView.
		globalData.setSelectedBridgeIndex(index);

		// Load the new bridge
		SceneListFragment mainFragment = new SceneListFragment();
		// A new fragment replaces this one so its onCreateView reads the newly selected bridge;
		// executePendingTransactions performs the swap at once.
		mainActivity.fragmentManager.beginTransaction().replace(R.id.container, mainFragment).commit();
		mainActivity.fragmentManager.executePendingTransactions();
		return true;
	}

	// === Item listener of the list ===

	@Override
	public void onItemLongClick(Scene item, int rowPosition, int viewResource) {
		// Long clicks only record the selection; no popup opens here.
		selectedScene = item;
		selectedPosition = rowPosition;
	}

	@Override
	public void onItemClick(Scene item, int rowPosition, int viewResource) {
		// Save the scene for later processing
		selectedScene = item;
		selectedPosition = rowPosition;
		// The clicked view decides: the icons open the action popup, the main content or text icon
		// activates the scene, any other view only updates the selection.
		switch (viewResource) {
			case R.id.card_icon2:
			case R.id.card_second_icon: {
				showScenePopup(item, rowPosition);
				break;
			}
			case R.id.main_content:
			case R.id.card_text_icon: {
				activateScene(item, rowPosition);
				break;
			}
		}
	}

	// === Item listener of the section row ===

	@Override
	public void onItemClick(ColorOption item, int rowPosition, int clickedViewId, int[] indexSpan, int maxColumns) {
		// Values match the secondary values given to the button row in rebuildSceneList; 5 toggles
		// compact mode just like add menu id 9.
		switch (item.getSecondaryValue()) {
			case 1:
				openNewSceneWizard(1);
				break;
			case 2:
				openNewSceneWizard(2);
				break;
			case 3:
				toggleGroupByRooms();
				break;
			case 4:
				showAddMenu();
				break;
			case 5:
				globalData.preferences.scenesSmall = !globalData.preferences.scenesSmall;
				globalData.saveAll();
				refreshOnUiThread();
				break;
			case 6:
				openOrderSelection();
				break;
		}
	}

	// === Utilities ===

	private final class GetColorsListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirmation from add menu entry 2 starts the fetch-all run.
			globalData.logContent("action", "scenes_getcolors");
			updateAllScenes();
		}
	}

	private final class DeleteSceneListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Execute the prepared command
			if (pendingSceneId.length() > 0) {
				// Runs only while a scene id is pending and clears it after sending, so a repeated
				// click sends nothing; the reply arrives as ACTION_UPDATE_RESOURCES and refreshes
				// the list.
				globalData.logContent("action", "scene_delete");
				Scene.sendSceneRequest(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, pendingSceneId, "ACTION_UPDATE_RESOURCES", 3);
				pendingSceneId = "";
			}
		}
	}

	private final class DeleteDynamicSceneListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Execute the prepared command
			if (selectedScene != null) {
				globalData.logContent("action", "scene_dyn_delete");
				// Sends an empty color list for the scene's group code and name with 50, 0.5 and
				// 4000, addressed through the bridge settings rather than the selected-bridge
				// getters.
				Scene.sendSceneColorSpeed(device.getSettings().getSerialNumber(), device.getSettings().getPort(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(), context, selectedScene.group.code, selectedScene.name, new ArrayList<>(), 50, 0.5, 4000, "ACTION_UPDATE_RESOURCES", 3);
			}
		}
	}

	private final class CopyIdListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies selectedScene's id to the clipboard as plain text labelled ID.
			ClipData clip = ClipData.newPlainText("ID", selectedScene.sceneId);
			clipboard.setPrimaryClip(clip);
		}
	}

	// === Results of called activities ===

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request code; each case gives up on a result other than OK or on missing
		// extras.
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;

		switch (requestCode) {

			// ==== Interactive selection
			case 123: {
				if ((resultCode != Activity.RESULT_OK))
					return;

				bundle = data.getExtras();
				if (bundle == null)
					return;
				// -1 means no entry was chosen.
				int itemId = bundle.getInt("EXTRA_SELECTED_ID", -1);
				if ((itemId > -1)) {
					// The license gate runs before any popup action.
					if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
						LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
					} else {
						switch (itemId) {

							// Activate scene
							case 0: {
								activateScene(selectedScene, selectedPosition);
								break;
							}

							// Activate DynamicScene
							case 1: {
								activateDynamicScene(selectedScene, selectedPosition);
								break;
							}

							// Sync back from bridge
							case 2: {
								// Id 2: scenes with a group are synced from the bridge, others get
								// a scene edit with the activate flag set.
								if (selectedScene.group != null) {
									syncFromBridge(selectedScene);
								} else {
									setSceneEnabled(selectedScene, selectedPosition, true);
								}
								break;
							}

							// Write NFC Tag
							case 3: {
								writeNfcTag(selectedScene);
								break;
							}

							// View ID
							case 4: {
								// Id 4 shows the scene id with a button that copies it.
								String id = selectedScene.sceneId;
								globalData.logContent("action", "scene_id");
								MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), selectedScene.name, getString(R.string.detail_id) + ":\n" + id);
								dialog.setNegativeButton(R.string.btn_ok, null);
								dialog.setNeutralButton(R.string.btn_copy_clipboard, new CopyIdListener());
								dialog.showDialog(getFragmentManager());
								break;
							}

							// De-Activate scene
							case 5: {
								setSceneEnabled(selectedScene, selectedPosition, false);
								break;
							}

							// Display the usage
							case 6: {
								globalData.logContent("action", "scene_usage");
								Intent intent = new Intent(getActivity(), ActivityRulesList.class);
								intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
								intent.putExtra("EXTRA_SCENE", selectedScene);
								startActivity(intent);
								break;
							}

							// Deletion
							case 7: {
								confirmSceneDelete(selectedScene);
								break;
							}

							// Switch off
							case 8: {
								globalData.logContent("action", "scene_off");
								// Type 2 scenes switch their whole group off, using description as
								// the group id as rebuildSceneList does; other scenes switch off
								// each listed light with one request per light.
								if (selectedScene.type == 2) {
									Group.sendSwitchGroup(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(), context, selectedScene.description, false, "", 3);
								} else {
									if (selectedScene.lights != null && selectedScene.lights.length > 0) {
										for (int i = 0; i < selectedScene.lights.length; i++) {
											String lid = selectedScene.lights[i].getName();
											LightInfo.sendEnabled(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(), context, lid, false, "", 3);
										}
									}
								}
								break;
							}

							// Pin it
							case 12: {
								// Id 12 hands the scene to device.addSceneIdOf and saves.
								device.addSceneIdOf(selectedScene);
								globalData.saveAll();
								break;
							}

							// Add a dynamic scene
							case 9: {
								// selectedScene serves as the template; 121212 later reads its
								// group code and name.
								openNewDynamicScene(selectedScene);
								break;
							}

							// Edit DynamicScene
							case 11: {
								openDynamicSceneEdit(selectedScene);
								break;
							}

							// Delete DynamicScene
							case 10: {
								confirmDynamicSceneDelete(selectedScene);
								break;
							}
						}
					}
				}
				break;
			}

			// V2 wizard result: EXTRA_NAME is sent as the scene id, and the scene is activated
			// unless groupType is 3, so 2 activates and 3 does not. The transition time defaults
			// to -1.
			case 2022: {
				if ((resultCode != Activity.RESULT_OK))
					return;
				bundle = data.getExtras();
				if (bundle == null)
					return;

				ArrayList<LightInfo> lights = (ArrayList<LightInfo>) bundle.getSerializable("EXTRA_LIGHT_LIST");
				String sceneId = bundle.getString("EXTRA_NAME", "");
				String groupId = bundle.getString("EXTRA_GROUP_ID", "");
				int groupType = bundle.getInt("EXTRA_GROUP_TYPE", 0);
				int transTime = bundle.getInt("EXTRA_TRANSTIME", -1);

				// Nothing is sent without a name or a light list.
				if ((sceneId.length() > 0) && (lights != null)) {
					boolean activate = (groupType != 3);
					globalData.logContent("action", "scenes_new_groupscene");
					Scene.sendGroupClassScene(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, sceneId, groupId, activate, lights, transTime, "ACTION_UPDATE_RESOURCES", 3);
				}
				break;
			}

			// ==== Editing scenes
			case 1981: {
				// Light editor result, applied to selectedScene; the transition time defaults to
				// 4.
				if ((resultCode != Activity.RESULT_OK) || (selectedScene == null) || (selectedPosition <= -1))
					return;

				bundle = data.getExtras();
				if (bundle == null)
					return;
				ArrayList<String> ids = bundle.getStringArrayList("EXTRA_LIGHT_IDENTIFIER");
				String sceneName = bundle.getString("EXTRA_SCENE_NAME", "");
				int transTime = bundle.getInt("EXTRA_SCENE_TRANSTIME", 4);

				// send new scene and name
				if (sceneName.length() > 0) {
					globalData.logContent("action", "scene_edit");
					Scene.sendSceneUpdateLights(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedScene.sceneId, sceneName, ids, transTime, "ACTION_UPDATE_RESOURCES", 3);
				}
				break;
			}

			case 9981: {
				if ((resultCode != Activity.RESULT_OK) || (selectedScene == null) || (selectedPosition <= -1))
					return;

				bundle = data.getExtras();
				if (bundle == null)
					return;
				String sceneName = bundle.getString("EXTRA_SCENE_NAME", "");
				int transTime = bundle.getInt("EXTRA_SCENE_TRANSTIME", 4);
				// Group editor result: a light-state mode above 0 sends activate true, while 0 or
				// a missing value sends false.
				int state = bundle.getInt("EXTRA_SCENE_MODE_LIGHTSTATES", 0);

				// send new scene name and status
				if (sceneName.length() > 0) {
					globalData.logContent("action", "scene_edit");
					boolean activate = (state > 0);
					Scene.sendSceneUpdateLight(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedScene.sceneId, sceneName, activate, transTime, "ACTION_UPDATE_RESOURCES", 3);
				}
				break;
			}

			case 1983: {
				if ((resultCode != Activity.RESULT_OK))
					return;
				bundle = data.getExtras();
				if (bundle == null)
					return;

				int sceneType = bundle.getInt("EXTRA_SCENE_TYPE", -1);
				ArrayList<String> ids = bundle.getStringArrayList("EXTRA_LIGHT_IDS");
				ArrayList lights = (ArrayList) bundle.getSerializable("EXTRA_LIGHT_LIST");
				String sceneName = bundle.getString("EXTRA_NAME", "");
				String groupId = bundle.getString("EXTRA_GROUP_ID", "");
				int transTime = bundle.getInt("EXTRA_TRANSTIME", 4);

				// Classic wizard result: type 2 with a group id recalls a group scene; otherwise a
				// light scene is built from the light ids if any, so type 2 without a group id but
				// with ids becomes a light scene.
				if ((sceneName.length() > 0) && (sceneType > -1)) {

					if ((sceneType == 2) && (groupId.length() > 0)) {
						globalData.logContent("action", "scenes_new_groupscene");
						Scene.sendGroupSceneRecall(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, sceneName, groupId, transTime, "ACTION_UPDATE_RESOURCES", 3);
					} else if ((ids != null) && (ids.size() > 0)) {
						globalData.logContent("action", "scenes_new_lightscene");
						Scene.sendLightIdsScene(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, sceneName, ids, transTime, "ACTION_UPDATE_RESOURCES", 3);
					}
				}
				break;
			}

			// === Add menu
			case 234: {
				if (resultCode != Activity.RESULT_OK)
					return;
				bundle = data.getExtras();
				if (bundle == null)
					return;

				// Ids are the ones given in showAddMenu.
				int itemId = bundle.getInt("EXTRA_SELECTED_ID", -1);
				if (itemId > -1) {
					switch (itemId) {
						case 0:
							openNewSceneWizard(1);
							break;
						case 1:
							openNewSceneWizard(2);
							break;
						// Entry 2 checks bridge status and license, then asks for confirmation;
						// yes runs GetColorsListener and thus updateAllScenes.
						case 2:

							// Has the bridge reacted on the transmission?
							if (device.getSettings().getStatus() > 0) {
								MessageDialogFragment dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_scene_novalidbridge_title, R.string.dialog_scene_novalidbridge_message);
								dialog.setNegativeButton(R.string.btn_ok, null);
								dialog.showDialog(getFragmentManager());
								return;
							}

							// Is the action allowed by license?
							if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
								LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
								return;
							}

							MessageDialogFragment dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_get_colors_title, R.string.dialog_scene_needs_getcolors_message);
							dialog.setNegativeButton(R.string.btn_yes, new GetColorsListener());
							dialog.setNeutralButton(2132017763, null);
							dialog.showDialog(getFragmentManager());
							break;
						case 4:
							toggleGroupByRooms();
							break;
						case 6: // Fragment2022
							globalData.logContent("action", "scenes_start");
							// Entry 6 stores 3 as the fragment preference and saves; nothing else
							// changes here.
							globalData.preferences.fragment = 3;
							globalData.saveAll();
							break;
						case 7:  // Help
							showHelp();
							break;
						// Entry 8 needs the same checks plus a premium or admin license; otherwise
						// the license dialog with code 10 appears.
						case 8: {
							// Has the bridge reacted on the transmission?
							if (device.getSettings().getStatus() > 0) {
								MessageDialogFragment dialog2 = MessageDialogFragment.createFromResources(getActivity(), R.string.dialog_scene_novalidbridge_title, R.string.dialog_scene_novalidbridge_message);
								dialog2.setNegativeButton(R.string.btn_ok, null);
								dialog2.showDialog(getFragmentManager());
								return;
							}

							// Is the action allowed by license?
							if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
								LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
								return;
							}

							if (globalData.licenseManager.isPremiumOrAdmin()) {
								globalData.logContent("action", "scenes_install_pack1");
								Intent intent = new Intent(getActivity().getApplicationContext(), ActivitySceneTemplates.class);
								startActivityForResult(intent, 99999);
							} else
								LicenseManager.showDialog(getActivity(), getFragmentManager(), 10, 0);
							break;
						}
						// Entries 9 and 10 repeat the button row's compact toggle and order
						// screen.
						case 9: // Compact mode
							globalData.preferences.scenesSmall = !globalData.preferences.scenesSmall;
							globalData.saveAll();
							refreshOnUiThread();
							break;
						case 10: // Order
							openOrderSelection();
							break;
					}
				}
				break;
			}

			// Create a new dynamic scene
			case 121212: {
				// New dynamic scene: defaults are brightness 100, speed 0.5 and 4000 for EXTRA_CT.
				if (resultCode != Activity.RESULT_OK)
					return;
				bundle = data.getExtras();
				if (bundle == null || selectedScene == null)
					return;

				// Get the data
				globalData.logContent("action", "scene_dyn_add");
				double brightness = bundle.getDouble("EXTRA_BRIGHTNESS", 100);
				double speed = bundle.getDouble("EXTRA_SPEED", 0.5);
				int ct = bundle.getInt("EXTRA_CT", 4000);
				ArrayList<Integer> colors = bundle.getIntegerArrayList("EXTRA_COLORS");
				// Without a color list nothing is sent; otherwise brightness is truncated to int,
				// so 75.9 becomes 75, and the order targets selectedScene's group code and name.
				if (colors == null)
					return;

				// Send the order
				Scene.sendSceneColorSpeed(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedScene.group.code, selectedScene.name, colors, (int) brightness, speed, ct, "ACTION_UPDATE_RESOURCES", 3);
				break;
			}

			// Edit a dynamic scene
			case 121213: {

				// Dynamic scene edit: same defaults, truncation and sending as 121212, targeting
				// selectedScene.
				if (resultCode != Activity.RESULT_OK)
					return;
				bundle = data.getExtras();
				if (bundle == null || selectedScene == null)
					return;

				// Get the data
				globalData.logContent("action", "scene_dyn_edit");
				double brightness = bundle.getDouble("EXTRA_BRIGHTNESS", 100);
				double speed = bundle.getDouble("EXTRA_SPEED", 0.5);
				int ct = bundle.getInt("EXTRA_CT", 4000);
				ArrayList<Integer> colors = bundle.getIntegerArrayList("EXTRA_COLORS");
				if (colors == null)
					return;

				// Send the order
				Scene.sendSceneColorSpeed(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedScene.group.code, selectedScene.name, colors, (int) brightness, speed, ct, "ACTION_UPDATE_RESOURCES", 3);
				break;
			}

			// Result of the group scene editing
			case 10101: {
				// Result of the V2 editor opened by SceneSyncResultCallback; it needs a selected
				// scene and row.
				if (resultCode != Activity.RESULT_OK)
					return;
				bundle = data.getExtras();
				if (bundle == null || selectedScene == null || selectedPosition <= -1)
					return;

				// Get the data
				String sceneName = bundle.getString("EXTRA_SCENE_NAME", "");
				// This editor returns its time under EXTRA_TRANS_TIME, -1 when missing, and the
				// lights are sent with the scene's group code.
				int transTime = bundle.getInt("EXTRA_TRANS_TIME", -1);
				ArrayList lights = (ArrayList) bundle.getSerializable("EXTRA_LIGHT_LIST");

				// Send the order
				if (sceneName.length() > 0) {
					globalData.logContent("action", "scene_edit");
					Scene.sendSceneLightsV2(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedScene.group.code, sceneName, lights, transTime, "ACTION_UPDATE_RESOURCES", 3);
				}
				break;
			}
		}
	}
}
