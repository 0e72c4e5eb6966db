/*
 * Shows the lights of the currently selected bridge as a sectioned list and turns taps on it into
 * bridge commands. buildLightList fills one ItemAdapter with sections: an optional header row, a
 * row of view options, one LampListAdapter per non-empty group, and a section for lights in no
 * group. Menus and popups are separate activities started with request codes, and onActivityResult
 * routes each result by that code. Those results rely on selectedLight, selectedPosition and
 * selectedGroup, which are set just before the popup opens. A broadcast receiver, registered in
 * onResume and removed in onPause, rebuilds the list on resource updates and drives the new-light
 * search, which is polled every 5 seconds until a final state arrives or 90 seconds pass.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityLightStartup;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityPopupLight;
import de.dravilix.all4hue.activities.ActivityPopupLightGradient;
import de.dravilix.all4hue.components.MyRecyclerView2023;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import app.adapter.ActionRowAdapter;
import app.adapter.FlexItemAdapter;
import app.adapter.ItemAdapter;
import ColorMath.ApiErrors;
import app.hue.ui.ColorOption;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import d2.LightInfo;
import app.hue.ui.LightState;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.lamps.LampListAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles the bottom bar, lamp row clicks, brightness sliders, group headers, the header action
 * row and the view-option row, so every list callback comes back to this one object.
 */
public class LightsFragment2 extends BaseFragment
		implements BottomNavigationView.OnNavigationItemSelectedListener,
		LampListAdapter.ItemClickListener,
		LampListAdapter.BrightnessListener,
		LampListAdapter.HeaderClickListener,
		ActionRowAdapter.ButtonListener,
		FlexItemAdapter.OnFlexItemClickListener {

	/**
	 * Gets one menu item per bridge when more than one bridge exists, with item id equal to the
	 * bridge index plus one.
	 */
	private BottomNavigationView bottomNav = null;
	private View rootView20 = null;

	private ItemAdapter adapter = null;

	/**
	 * Set before a light menu or popup opens and read again when its result arrives in
	 * onActivityResult, so it must still point at the light the popup was opened for.
	 */
	private LightInfo selectedLight = null;
	private int selectedPosition = -1;

	/**
	 * The handler binds to the thread that constructs the fragment, and searchTimeoutTask is
	 * queued on it.
	 */
	private Handler handler = new Handler();

	/**
	 * The group section whose header menu is open; request 345 acts on it.
	 */
	private LampListAdapter selectedGroup = null;

	/**
	 * Created when the search-running broadcast arrives; dismissed either on timeout or when a
	 * final search state comes in.
	 */
	private MessageDialogFragment progressDialog = null;

	/**
	 * Set when the search-running broadcast arrives; the 90-second limit is measured from this
	 * time.
	 */
	private long searchStartMillis = 0;

	/**
	 * Each run does one of two things: after more than 90000 ms since searchStartMillis it ends
	 * the search with a failure dialog, otherwise it asks the service for the current search state
	 * and re-posts itself 5000 ms later. With a start at 0 s, polls go out at about 5, 10, 15 s
	 * and so on. The first run that finds more than 90 s elapsed stops the loop.
	 */
	public Runnable searchTimeoutTask = new Runnable() {

		@Override
		public void run() {

			// give up after 90 seconds
			if (System.currentTimeMillis() - searchStartMillis > 90000) {

				progressDialog.dismiss();
				// Drops any copy still queued, and the early return skips the re-post below, so
				// polling ends here.
				handler.removeCallbacks(searchTimeoutTask);

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MessageDialogFragment md = MessageDialogFragment.createFromResources(context,
								R.string.action_search_lights_btn, R.string.search_result_failure);
						md.setPositiveButton(R.string.dialog_btn_ok,null);
						md.showDialog(getFragmentManager());
					}
				});
				return;
			}

			// Search mode 1 with reply action ACTION_LIGHT_SEARCH_UPDATING makes the service
			// answer through the receiver's third branch, which decides whether polling stops.
			Intent intent = new Intent(context, ServiceBridgeCommand.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_COMMAND", 28);
			intent.putExtra("EXTRA_BROADCAST", "ACTION_LIGHT_SEARCH_UPDATING");
			intent.putExtra("EXTRA_SEARCH_MODE", 1);
			// The bridge is addressed by its settings: serial number as EXTRA_IP, app key as
			// EXTRA_USERNAME and raw MAC as EXTRA_MAC. The touchlink and search listeners use the
			// same scheme.
			intent.putExtra("EXTRA_IP", device.getSettings().getSerialNumber());
			intent.putExtra("EXTRA_USERNAME", device.getSettings().getAppKey());
			intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
			context.startService(intent);

			// repeat after 5 sec
			handler.postDelayed(searchTimeoutTask, 5000);
		}
	};

	/**
	 * All three filters feed the single resourceReceiver, which tells them apart by action string.
	 */
	public IntentFilter updateResourcesFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
	public IntentFilter lightSearchRunningFilter = new IntentFilter("ACTION_LIGHT_SEARCH_RUNNING");
	public IntentFilter lightSearchUpdatingFilter = new IntentFilter("ACTION_LIGHT_SEARCH_UPDATING");

	/**
	 * Dispatches on the intent action: a resource update refreshes the view, search-running starts
	 * polling, and search-updating may end the search.
	 */
	private BroadcastReceiver resourceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("ACTION_UPDATE_RESOURCES")) {

				// updateView runs for every resource update, but the light list is rebuilt only in
				// status 0. A status above 0 is also the state in which onActivityResult refuses
				// search, touchlink and group actions.
				updateView(device.getSettings());

				if (device.getSettings().getStatus() == 0) {
					refreshLightsOnUi();
				}
			}

			else if (action.equals("ACTION_LIGHT_SEARCH_RUNNING")) {

				// LightSearch successfully started
				searchStartMillis = System.currentTimeMillis();
				// The first poll is scheduled 5 seconds after the search is reported as started;
				// searchTimeoutTask then keeps rescheduling itself.
				handler.postDelayed(searchTimeoutTask, 5000);

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog = MessageDialogFragment.createWithResourceText(getActivity(),
								R.string.search_newlights_progress, R.string.search_newlights_running);
						progressDialog.showDialog(getFragmentManager());
					}
				});
			}

			else if (action.equals("ACTION_LIGHT_SEARCH_UPDATING")) {

				String resultMsg;
				// State stays -1 when the broadcast has no extras. Bundle.getStringArrayList
				// returns null when the key is absent, so devices can be null afterwards, which
				// the size check below allows for.
				int state = -1;
				ArrayList<String> devices = new ArrayList<>();

				Bundle extras = intent.getExtras();

				if (extras != null) {
					state = extras.getInt("EXTRA_SEARCH_STATE", -1);
					devices = extras.getStringArrayList("EXTRA_SEARCH_RESULT");
				}

				// Only state -1 is treated as final. Any other state value leaves the dialog open
				// and the 5-second poll running.
				if (state == -1) {

					// Cancel ongoing searchTimer
					handler.removeCallbacks(searchTimeoutTask);
					// close progressDialog
					progressDialog.dismiss();

					resultMsg = getString(R.string.search_result_failure);
					// Success means at least one entry in EXTRA_SEARCH_RESULT. Only then is the
					// list rebuilt; an empty or missing result keeps the failure text.
					if (devices != null && devices.size() > 0) {
						resultMsg = getString(R.string.search_result_success);
						refreshLightsOnUi();
					}

					// A final copy so the UI-thread Runnable below can read the chosen message.
					final String msg = resultMsg;

					// show final message
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MessageDialogFragment md = MessageDialogFragment.createSimple(LightsFragment2.this.context,
									getString(R.string.action_search_lights_btn), msg);
							md.setPositiveButton(R.string.dialog_btn_ok, null);
							md.showDialog(getFragmentManager());
						}
					});
				}
			}
		}
	};

	/**
	 * Opens the help screen with eight title/description pairs (four header, four footer) plus the
	 * page name lights.htm and the help title.
	 */
	private void showHelp() {

		globalData.logContent("action","lights_help");

		Intent intent = new Intent(context, ActivityHelp.class);

		ArrayList<NamedItem> helpItems = new ArrayList<NamedItem>();
		helpItems.add(new NamedItem(context,R.string.help_lights_header0_title,R.string.help_lights_header0_desc));
		helpItems.add(new NamedItem(context,R.string.help_lights_header1_title,R.string.help_lights_header1_desc));
		helpItems.add(new NamedItem(context,R.string.help_lights_header2_title,R.string.help_lights_header2_desc));
		helpItems.add(new NamedItem(context,R.string.help_lights_header3_title,R.string.help_lights_header3_desc));
		helpItems.add(new NamedItem(context,R.string.help_lights_footer0_title,R.string.help_lights_footer0_desc));
		helpItems.add(new NamedItem(context,R.string.help_lights_footer1_title,R.string.help_lights_footer1_desc));
		helpItems.add(new NamedItem(context,R.string.help_lights_footer2_title,R.string.help_lights_footer2_desc));
		helpItems.add(new NamedItem(context,R.string.help_lights_footer3_title,R.string.help_lights_footer3_desc));

		intent.putExtra("EXTRA_ITEMS",helpItems);
		intent.putExtra("EXTRA_LINK",  "lights.htm");
		intent.putExtra("EXTRA_TITLE", getString(R.string.action_help));

		startActivity(intent);
	}

	/**
	 * Builds the "more" popup. Entry positions 0 to 5 (search, touchlink, rooms, small items,
	 * start page, help) match the cases of request 234, which reads the chosen position from
	 * EXTRA_SELECTED. The rooms and small entries get a green check when their preference is on
	 * and a grey one when it is off.
	 */
	private void showAddMenu() {

		ArrayList<IdLabel> entries = new ArrayList<IdLabel>();

		entries.add(new IdLabel(getString(R.string.lights_menu_search), R.drawable.ic_search_24dp));
		entries.add(new IdLabel(getString(R.string.lights_menu_touchlink), R.drawable.ic_description_24dp));

		int imgId = R.drawable.ic_done_grey_24dp;
		if (globalData.preferences.lightsSections) imgId = R.drawable.ic_done_green_24dp;
		entries.add(new IdLabel(getString(R.string.action_rooms_btn), imgId));

		imgId = R.drawable.ic_done_grey_24dp;
		if (globalData.preferences.lightsSmall) imgId = R.drawable.ic_done_green_24dp;
		entries.add(new IdLabel(getString(R.string.action_small_btn), imgId));

		entries.add(new IdLabel(getString(R.string.action_start_page), R.drawable.ic_home_24dp));
		entries.add(new IdLabel(getString(R.string.lights_menu_help), R.drawable.ic_help_green_24dp));

		Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", entries);
		intent.putExtra("EXTRA_TITLE", getString(R.string.popup_menu_bottombar_title));
		startActivityForResult(intent, 234);
	}

	/**
	 * Rebuilds every section from the bridge's current lights and groups. Section order is the
	 * optional action row, the option row, one section per group that has light ids (when
	 * lightsSections is on), and finally the "not in group" section. Callers must call
	 * notifyDataSetChanged and invalidate afterwards, as refreshLightsOnUi does. Returns without
	 * touching the adapter when no device is set.
	 */
	private void buildLightList() {

		if (device == null) return;

		// hold any light that is not within a group
		ArrayList<LightInfo> ungrouped = new ArrayList<>();
		// Small rows are used when lightsSmall is on; the chosen layout applies to every lamp
		// section.
		int itemRes = R.layout.rv_listitem_light;
		if (globalData.preferences.lightsSmall) itemRes = R.layout.rv_listitem_light_small;

		ArrayList<LightInfo> lights = device.getLights();
		ArrayList<Group> groups = device.getLightGroups();

		// Clears the old sections so a rebuild does not stack a second copy of each section onto
		// the adapter.
		adapter.removeAllSections();

		// Header - Controls
		if (globalData.preferences.headerLights) {

			ActionRowAdapter sa = new ActionRowAdapter(context, getString(R.string.lights_header_title),
					getString(R.string.lights_header_desc),getString(R.string.dialog_btn_hide),0);
			sa.setActionListener(this);
			adapter.addSection(sa);
		}

		// FlexItem - view options
		ArrayList<ColorOption> searchEntries = new ArrayList<>();
		// The third ColorOption argument (1 rooms, 3 small, 2 more) is the value switched on in
		// the flex onItemClick. The label and icon show the current preference state.
		searchEntries.add(globalData.preferences.lightsSections ?
				new ColorOption(getString(R.string.flex_rooms_on), R.drawable.ic_view_headline_24dp, 1) :
				new ColorOption(getString(R.string.flex_rooms_off), R.drawable.ic_view_headline_white_24dp, 1));
		searchEntries.add(globalData.preferences.lightsSmall ?
				new ColorOption(getString(R.string.flex_small_on), R.drawable.ic_wrap_text_blue_24dp, 3) :
				new ColorOption(getString(R.string.flex_small_off), R.drawable.ic_wrap_text_grey_24dp, 3));
		searchEntries.add(new ColorOption(getString(R.string.flex_more),R.drawable.ic_six_full_days_24dp,2));

		FlexItemAdapter fadapter = new FlexItemAdapter(globalData,searchEntries,R.layout.grid_simple_box_horizontal);
		fadapter.setListener(this);
		adapter.addSection(fadapter);

		String dashTag;
		boolean groupSections = false;

		// Group sections exist only when groups are present and lightsSections is on. With the
		// preference off, every light falls through to the single ungrouped section below.
		if (groups != null && groups.size() > 0 && globalData.preferences.lightsSections) {

			for (int m = 0; m < groups.size(); m++) {

				Group currentGroup = groups.get(m);

				// Groups with no light ids get no section, so no empty headers appear.
				if (currentGroup.lightIds == null || currentGroup.lightIds.size() <= 0) continue;

				LampListAdapter la = new LampListAdapter(context, currentGroup, new ArrayList<>(), itemRes,R.layout.rv_header);
				la.setItemClickListener(this);
				la.setBrightnessListener(this);
				la.setHeaderClickListener(this);
				// The tag returned by addSection is stored on the group so the light loop below
				// can find that group's section again.
				dashTag = adapter.addSection(la);
				currentGroup.dashTag = dashTag;
			}
			groupSections = true;
		}

		if (lights != null) for (int i = 0; i < lights.size(); i++) {

			LightInfo currentLight = lights.get(i);
			boolean found = false;

			// Searches the groups in list order and stops at the first match, comparing ids
			// without regard to case. For example, a light with id 5 listed in groups A and B
			// appears only under A.
			if (groups != null && groups.size() > 0 && globalData.preferences.lightsSections) {

				multigroup:
				for (int m = 0; m < groups.size(); m++) {

					Group currentGroup = groups.get(m);

					for (int l = 0; l < currentGroup.lightIds.size(); l++) {

						if (((String) currentGroup.lightIds.get(l)).equalsIgnoreCase(currentLight.lightId)) {

							// A match counts only when the group's section exists; otherwise the
							// light ends up in the ungrouped list.
							LampListAdapter templa = (LampListAdapter) adapter.getSection(currentGroup.dashTag);
							if (templa != null) {
								templa.addItem(currentLight);
								found = true;
								// a light is only listed in the first matching group
								break multigroup;
							}
						}
					}
				}
			}
			if (!found) ungrouped.add(currentLight);
		}

		if (ungrouped.size() > 0) {

			Group ugroup = new Group(getString(R.string.not_in_group), "");
			// The normal header layout is used only when group sections exist beside it. In a flat
			// list the ungrouped section uses rv_header_empty.
			int headerRes = groupSections ? R.layout.rv_header : R.layout.rv_header_empty;

			LampListAdapter la = new LampListAdapter(context, ugroup, ungrouped, itemRes,headerRes);
			la.setItemClickListener(this);
			la.setBrightnessListener(this);
			// No header click listener is set here, so the ungrouped section's header opens no
			// group menu.
			adapter.addSection(la);
		}
	}

	//////////////////////////////////////////////////
	// Light Actions
	//////////////////////////////////////////////////

	private final class DeleteLightListener implements DialogInterface.OnClickListener {

		/**
		 * Deletes the light whose id confirmDeleteLight stored, by calling LightInfo.sendSelect
		 * with reply action ACTION_UPDATE_RESOURCES so the list refreshes when the bridge answers.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (pendingLightId.length() > 0) {

				globalData.logContent("action","light_delete");

				LightInfo.sendSelect(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
						context, pendingLightId, "ACTION_UPDATE_RESOURCES", 3);

				// Clearing the id makes a second press, or a stale dialog, send nothing because of
				// the length check above.
				pendingLightId = "";
			}
		}
	}

	private final class TouchlinkListener implements DialogInterface.OnClickListener {

		/**
		 * Starts touchlink through the service with command 77 and message type 3, using the same
		 * bridge addressing as the search poll.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

			globalData.logContent("action","lights_touchlink");

			Intent intent = new Intent(context, ServiceBridgeCommand.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_COMMAND", 77);
			intent.putExtra("EXTRA_IP", device.getSettings().getSerialNumber());
			intent.putExtra("EXTRA_USERNAME", device.getSettings().getAppKey());
			intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
			intent.putExtra("EXTRA_MESSAGETYPE", 3);
			context.startService(intent);
		}
	}

	private final class SearchLightsListener implements DialogInterface.OnClickListener {

		/**
		 * Starts a light search in mode 0. The reply action ACTION_LIGHT_SEARCH_RUNNING makes the
		 * receiver record the start time, begin 5-second polling and show the progress dialog.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

			globalData.logContent("action", "lights_search");

			Intent intent = new Intent(context, ServiceBridgeCommand.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_COMMAND", 28);
			intent.putExtra("EXTRA_BROADCAST", "ACTION_LIGHT_SEARCH_RUNNING");
			intent.putExtra("EXTRA_SEARCH_MODE", 0);
			intent.putExtra("EXTRA_IP", device.getSettings().getSerialNumber());
			intent.putExtra("EXTRA_USERNAME", device.getSettings().getAppKey());
			intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
			context.startService(intent);
		}
	}

	private final class CopyIdListener implements DialogInterface.OnClickListener {

		/**
		 * Copies the id of selectedLight, the light whose menu opened the id dialog, to the
		 * clipboard as plain text labelled "ID".
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

			ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("ID", selectedLight.lightId);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Slider callback from a lamp row. The command is sent first, then a periodic refresh is
	 * scheduled, and the local state is set to the new brightness so the row shows it before the
	 * bridge reports back.
	 */
	@Override
	public void onBrightnessChanged(LightInfo light, int brightness) {

		// only send this when the light state allows it
		if (!light.state.isBrightnessSet()) return;

		LightInfo.sendBrightness(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
				context, light.lightId, brightness,"", 0);

		mainActivity.schedulePeriodicUpdate();

		light.state.setBrightness(brightness);
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * On any bridge other than index 0 this requires a basic or admin license; otherwise license
	 * dialog 9 is shown. The startup screen opens with request 1004, and its result is sent from
	 * onActivityResult.
	 */
	public void openStartupSettings(LightInfo selItem, int position) {

		if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
			return;
		}

		// check the bridge API version
		if ((device.getSettings().versionMajor < 2) &&
				(device.getSettings().versionMajor != 1 || device.getSettings().versionMinor < 26)) {

			MessageDialogFragment md = MessageDialogFragment.createFromResources(context,
					R.string.startup_setup_title, R.string.action_startup_setup_failure);
			md.setNegativeCallback(R.string.dialog_btn_ok, null);
			md.showDialog(getFragmentManager());
			return;
		}

		globalData.logContent("action","light_startup");

		Intent intent = new Intent(getActivity().getApplicationContext(), ActivityLightStartup.class);
		intent.putExtra("EXTRA_LIGHT",selItem);
		startActivityForResult(intent, 1004);
	}

	/**
	 * Written by confirmDeleteLight and consumed, then cleared, by DeleteLightListener.
	 */
	private String pendingLightId = "";

	/**
	 * Stores the id first because the dialog's listener reads pendingLightId rather than the light
	 * object.
	 */
	public void confirmDeleteLight(LightInfo selItem) {

		pendingLightId = selItem.lightId;

		MessageDialogFragment md = MessageDialogFragment.createSimple(getActivity(),
				selItem.name, getString(R.string.remove_message));

		md.setPositiveButton(R.string.dialog_btn_apply, new DeleteLightListener());
		md.setNeutralButton(R.string.dialog_btn_cancel, null);
		md.showDialog(getFragmentManager());
	}

	/**
	 * The OK callback renames selectedLight, not selItem. Every caller passes selectedLight, so
	 * both refer to the same light.
	 */
	public void showRenameDialog(LightInfo selItem, int position) {

		MessageDialogFragment md = MessageDialogFragment.createWithHint(context,
				R.string.rename_dialog_title, R.string.rename_dialog_message, selItem.name);

		md.setNegativeCallback(R.string.dialog_btn_ok, new MessageDialogFragment.DialogResultListener() {
			@Override
			public void onResult(String userInput, String tag, boolean checkbox, int which) {

				// an empty or too long name changes nothing
				if (userInput.length() == 0 || userInput.length() > 32) {
					Toast.makeText(getActivity(), R.string.rename_too_short, Toast.LENGTH_LONG).show();
					return;
				}
				globalData.logContent("action", "light_rename");
				LightInfo.sendRename(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
						context, selectedLight.lightId, userInput, "ACTION_UPDATE_RESOURCES", 3);
			}
		});
		md.setNeutralCallback(R.string.dialog_btn_abort, null);
		md.showDialog(getFragmentManager());
	}

	/**
	 * Lists the strings in groupLights as effect entries with id equal to their index. Request 567
	 * uses that index to read the same list again, so the list must not change while the popup is
	 * open.
	 */
	public void showEffectsMenu(LightInfo selItem) {

		ArrayList<IdLabel> entries = new ArrayList<IdLabel>();

		for (int i = 0; i < selItem.groupLights.size(); i++) {

			// String translation
			// known effect names are translated, unknown ones are shown as they are
			String key = (String) selItem.groupLights.get(i);
			// Looks up a string resource named after the key. For key no_effect the name is
			// lights_brightness_effects_no_effect; if getIdentifier finds nothing it returns 0 and
			// the raw key is shown. no_effect also gets the "off" icon.
			String resKey = String.format(Locale.ROOT, "lights_brightness_effects_%s", key);
			int res = getResources().getIdentifier(resKey, "string", globalData.getPackageName());
			String translation = (res != 0) ? context.getString(res) : key;

			int imgId = key.equalsIgnoreCase("no_effect") ? R.drawable.ic_wb_incandescent_off_24dp : R.drawable.ic_wb_incandescent_grey_24dp;
			entries.add(new IdLabel(translation, imgId, i));
		}

		Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", entries);
		intent.putExtra("EXTRA_TITLE", String.format(Locale.ROOT, getString(R.string.dialog_title_light_effect), selItem.name));
		startActivityForResult(intent, 567);
	}

	/**
	 * Remembers the light and position for request 123, then builds the light menu. Entry ids, not
	 * positions, select the action because the ids are not in list order (9 sits between 1 and 2)
	 * and some entries are left out. Ids 1, 2, 4 and 9 are left out for TYPE_NONE lights; 9 also
	 * needs isInGroup(); 8 needs a non-empty groupName and groupLights.
	 */
	public void showLightMenu(LightInfo selItem, int position) {

		selectedLight = selItem;
		selectedPosition = position;

		ArrayList<IdLabel> entries = new ArrayList<IdLabel>();

		if (selectedLight.state.isOn())
			entries.add(new IdLabel(context.getString(R.string.action_switch_on), R.drawable.ic_power_on_24dp, 0));
		else
			entries.add(new IdLabel(context.getString(R.string.action_switch_off), R.drawable.ic_power_off_24dp, 0));

		if (!(selItem.type == LightInfo.LightType.TYPE_NONE)) {
			entries.add(new IdLabel(context.getString(R.string.light_xy), R.drawable.ic_archive_24dp, 1));
			if (selItem.isInGroup())
				entries.add(new IdLabel(context.getString(R.string.light_gradient), R.drawable.ic_device_gradient_24dp, 9));
			entries.add(new IdLabel(context.getString(R.string.light_temp), R.drawable.ic_photo_library_24dp, 2));
		}

		entries.add(new IdLabel(context.getString(R.string.action_rename_btn), R.drawable.ic_power_settings_new_24dp, 3));

		if (!(selItem.type == LightInfo.LightType.TYPE_NONE))
			entries.add(new IdLabel(context.getString(R.string.action_colorloop), R.drawable.ic_autorenew_24dp, 4));
		if (selItem.groupName.length() > 0 && selItem.groupLights.size() > 0)
			entries.add(new IdLabel(context.getString(R.string.action_effect_btn), R.drawable.ic_wb_incandescent_grey_24dp, 8));
		entries.add(new IdLabel(context.getString(R.string.action_startup_setup_btn), R.drawable.ic_find_replace_24dp, 5));
		entries.add(new IdLabel(context.getString(R.string.action_add_all_to_main_group), R.drawable.ic_view_week_24dp, 10));
		entries.add(new IdLabel(context.getString(R.string.action_show_id_btn), R.drawable.ic_insert_comment_blue_24dp, 6));
		entries.add(new IdLabel(context.getString(R.string.action_remove_btn), R.drawable.ic_delete_forever_red_24dp, 7));

		Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", entries);
		intent.putExtra("EXTRA_TITLE", selectedLight.name);
		startActivityForResult(intent, 123);
	}

	// Gradient Popup

	public void openGradientPopup(LightInfo selItem) {

		if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
			return;
		}

		Intent intent = new Intent(getActivity(), ActivityPopupLightGradient.class);
		intent.putExtra("EXTRA_LIGHT", selItem);
		intent.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
		intent.putExtra("EXTRA_PORT", globalData.getSelectedBridgePort());
		intent.putExtra("EXTRA_SSL", globalData.isSelectedBridgeSsl());
		intent.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
		intent.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
		intent.putExtra("EXTRA_PARENT_HEIGHT", (int) (getActivity().getWindow().getDecorView().getHeight() * 0.9f));
		intent.putExtra("EXTRA_PARENT_WIDTH", getActivity().getWindow().getDecorView().getWidth());
		intent.putExtra("EXTRA_LARGE_VIEW", true);
		startActivityForResult(intent, 456);
	}

	// xy: if true the popup starts in xy mode, else in ct mode

	public void openLightPopup(LightInfo selItem, boolean xy) {

		if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
			return;
		}

		Intent intent = new Intent(getActivity(), ActivityPopupLight.class);
		intent.putExtra("EXTRA_LIGHT", selItem);
		intent.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
		intent.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
		intent.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
		intent.putExtra("EXTRA_PARENT_HEIGHT", (int) (getActivity().getWindow().getDecorView().getHeight() * 0.9f));
		intent.putExtra("EXTRA_PARENT_WIDTH", getActivity().getWindow().getDecorView().getWidth());
		intent.putExtra("EXTRA_START_MODE_XY", xy);
		intent.putExtra("EXTRA_LARGE_VIEW", true);
		startActivityForResult(intent, 456);
	}

	/**
	 * Inverts the light's current on-state, sends it, schedules a periodic refresh, and updates
	 * the local state at once so the row redraws before the bridge confirms.
	 */
	public void toggleLight(LightInfo selItem, int position) {

		if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
			return;
		}

		globalData.logContent("action","light_switch");

		boolean lightOn = !selItem.state.isOn();
		LightInfo.sendEnabled(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
				context, selItem.lightId, lightOn,"", 3);

		mainActivity.schedulePeriodicUpdate();

		selItem.state.setOn(lightOn);
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * Rebuilds and redraws on the UI thread, because broadcasts and result handlers call it. It
	 * needs the fragment to still have an activity.
	 */
	public void refreshLightsOnUi() {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buildLightList();
				adapter.notifyDataSetChanged();
				listView.invalidate();
			}
		});
	}

	//////////////////////////////////////////////////
	// interface LampListAdapter.ItemClickListener
	//////////////////////////////////////////////////

	/**
	 * ClickListener from {@link LampListAdapter} for the lights list
	 * @param selItem selected Light object that was clicked
	 * @param position ListItem position in the adapter list
	 * @param pFlags id of the clicked view
	 */

	@Override
	public void onItemClick(LightInfo selItem, int position, int pFlags) {

		selectedLight = selItem;

		switch (pFlags) {

			case R.id.toggleSwitch:

			case R.id.sliderLayout:
				toggleLight(selectedLight, position);
				break;

			case R.id.switchLayout:

			case R.id.imageIcon:
				showLightMenu(selectedLight, position);
				break;
		}
	}

	///////////////////// ActionRow interface ////////////////////

	@Override
	public void onButtonClicked(int id) {

		if (id == R.id.action_button) {

			globalData.preferences.headerLights = !globalData.preferences.headerLights;
			globalData.saveAll();
			buildLightList();
			adapter.notifyDataSetChanged();
			listView.invalidate();
		}

		else if (id == R.id.btn_more)
			showHelp();
	}

	// Menu listener

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {

		int index = menuItem.getItemId() - 1;
		globalData.setSelectedBridgeIndex(index);

		// get a new Fragment
		LightsFragment2 frag = new LightsFragment2();
		mainActivity.fragmentManager.beginTransaction().replace(R.id.container, frag).commit();
		mainActivity.fragmentManager.executePendingTransactions();

		return false;
	}

	///////////////////////////////////////////////////
	// interface FlexItemAdapter.OnFlexItemClickListener
	///////////////////////////////////////////////////

	@Override
	public void onItemClick(ColorOption selItem, int position, int pFlags, int[] adapterVerSize, int draggedToPosition) {

		switch (selItem.getSecondaryValue()) {

			// group by rooms
			case 1: {

				globalData.logContent("action", "lights_group_by_rooms");
				globalData.preferences.lightsSections = !globalData.preferences.lightsSections;
				globalData.saveAll();
				refreshLightsOnUi();
				break;
			}
			// small list items
			case 3: {
				globalData.preferences.lightsSmall = !globalData.preferences.lightsSmall;
				globalData.saveAll();
				refreshLightsOnUi();
				break;
			}
			// more options
			case 2: {
				showAddMenu();
				break;
			}
		}
	}

	////////////////////// Group header click ///////////////////

	@Override
	public void onHeaderClick(LampListAdapter sender, int position) {

		selectedGroup = sender;
		Group group = sender.getGroup();
		ArrayList<IdLabel> entries = new ArrayList<IdLabel>();

		entries.add(new IdLabel(getString(R.string.dialog_menu_add_all_sendgroup), R.drawable.ic_speaker_grey_24dp, 0));
		entries.add(new IdLabel(getString(R.string.dialog_menu_rename_sendgroup), R.drawable.ic_edit_24dp, 1));

		if (group.shown) entries.add(new IdLabel(getString(R.string.dialog_menu_hidegroup), R.drawable.ic_visibility_24dp, 2));
		else entries.add(new IdLabel(getString(R.string.dialog_menu_showgroup), R.drawable.ic_visibility_off_24dp, 3));

		Intent intent = new Intent(context, ActivityPopup.class);
		intent.putExtra("EXTRA_TITLE", group.name);
		intent.putExtra("EXTRA_ENTRY_LIST", entries);
		startActivityForResult(intent, 345);
	}

	//////////////////////////////////////////////////
	// Receiver callbacks
	//////////////////////////////////////////////////

	@Override
	public void onActivityResult(int callCode, int resultCode, Intent data) {

		super.onActivityResult(callCode, resultCode, data);

		Bundle extras;
		int selectedItem;
		MessageDialogFragment df = null;

		switch(callCode) {

			case 456:

				if (resultCode != Activity.RESULT_OK || selectedLight == null) return;

				extras = data.getExtras();
				if (extras == null) return;

				int returnBri = extras.getInt("EXTRA_RETURN_BRI");
				// A missing EXTRA_RETURN_CT (-1) means the popup returned an xy colour; any other
				// value is a colour temperature. The light is marked on in both cases, and no
				// command is sent from here.
				int returnTemp = extras.getInt("EXTRA_RETURN_CT",-1);

				if (returnTemp == -1) {
					float returnX = extras.getFloat("EXTRA_RETURN_X");
					float returnY = extras.getFloat("EXTRA_RETURN_Y");
					selectedLight.state.setBrightness(returnBri);
					selectedLight.state.setXy(new float[]{returnX,returnY});
				}
				else {
					selectedLight.state.setBrightness(returnBri);
					selectedLight.setColorTemp(returnTemp);
				}
				selectedLight.state.setOn(true);
				break;

			case 234:

				if (resultCode != Activity.RESULT_OK) return;
				extras = data.getExtras();
				if (extras == null) return;
				// The "more" popup reports the chosen position in EXTRA_SELECTED, whereas the
				// light and group menus use EXTRA_SELECTED_ID.
				selectedItem = extras.getInt("EXTRA_SELECTED", -1);
				if (selectedItem <= -1) return;

				switch (selectedItem) {
					case 0:
						// A bridge status above 0 blocks the search and touchlink entries with a
						// "not allowed" dialog before any license check.
						if (device.getSettings().getStatus() > 0) {
							df = MessageDialogFragment.createFromResources(getActivity(),
									R.string.action_notallowed_btn, R.string.action_notallowed_failure);
							df.setPositiveButton(R.string.dialog_btn_ok, null);
							df.showDialog(getFragmentManager());
							return;
						}

						if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
							LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
							return;
						}

						df = MessageDialogFragment.createFromResources(getActivity(),
								R.string.search_newlights_title, R.string.search_newlights_message);
						df.setPositiveButton(R.string.dialog_btn_apply, new SearchLightsListener());
						df.setNeutralButton(R.string.dialog_btn_cancel, null);
						break;

					case 1:

						if (device.getSettings().getStatus() > 0) {
							df = MessageDialogFragment.createFromResources(getActivity(),
									R.string.action_notallowed_btn, R.string.action_notallowed_failure);
							df.setPositiveButton(R.string.dialog_btn_ok, null);
							df.showDialog(getFragmentManager());
							return;
						}

						if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
							LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
							return;
						}

						// Touchlink also needs isPartial(), and shows license dialog 10 when it is
						// not met.
						if (!globalData.licenseManager.isPartial()) {
							LicenseManager.showDialog(getActivity(), getFragmentManager(), 10, 0);
							return;
						}

						df = MessageDialogFragment.createFromResources(getActivity(),
								R.string.touchlink_title, R.string.action_search_touchlink_wizard);
						df.setPositiveButton(R.string.dialog_btn_apply, new TouchlinkListener());
						df.setNeutralButton(R.string.dialog_btn_cancel, null);
						break;

					case 2:
						globalData.logContent("action", "lights_group_by_rooms");
						globalData.preferences.lightsSections = !globalData.preferences.lightsSections;
						globalData.saveAll();
						refreshLightsOnUi();
						return;

					case 3:
						globalData.preferences.lightsSmall = !globalData.preferences.lightsSmall;
						globalData.saveAll();
						refreshLightsOnUi();
						return;

					case 4:
						globalData.logContent("action", "lights_start");
						// Saves 1 as the preferred start fragment; the list itself does not
						// change.
						globalData.preferences.fragment = 1;
						globalData.saveAll();
						return;

					case 5:
						showHelp();
						return;

					default:
						return;
				}
				// Cases 0 and 1 only build their confirmation dialog; it is shown here, and the
				// command is sent by its listener.
				if (df != null) df.showDialog(getFragmentManager());
				return;

			case 123:

				if (resultCode != Activity.RESULT_OK) return;
				extras = data.getExtras();
				if (extras == null) {
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_no_data), Toast.LENGTH_LONG).show();
					return;
				}
				selectedItem = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (selectedItem <= -1) return;

				// This license check covers every light menu action, including rename, show id and
				// remove.
				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
					return;
				}

				switch (selectedItem) {
					case 0:
						toggleLight(selectedLight, selectedPosition);
						return;

					case 1:
						openLightPopup(selectedLight, true);
						return;

					case 2:
						openLightPopup(selectedLight, false);
						return;

					case 3:
						showRenameDialog(selectedLight, selectedPosition);
						return;

					case 4:
						// loopStatus is true when the light's transition time is 0; it is passed
						// to sendOn with a resource-update reply so the list refreshes afterwards.
						boolean loopStatus = selectedLight.state.getTransitionTime() == 0;
						globalData.logContent("action","light_colorloop");
						LightInfo.sendOn(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
								context, selectedLight.lightId, loopStatus, "ACTION_UPDATE_RESOURCES", 3);
						return;

					case 5:
						openStartupSettings(selectedLight, selectedPosition);
						return;

					case 6:
						globalData.logContent("action","light_id");
						df = MessageDialogFragment.createSimple(getActivity(),
								selectedLight.name, getString(R.string.hint_light_id) + ":\n" +selectedLight.lightId);

						df.setPositiveButton(R.string.dialog_btn_ok, null);
						df.setNeutralButton(R.string.dialog_btn_copy, new CopyIdListener());
						break;

					case 7:
						confirmDeleteLight(selectedLight);
						return;

					case 8:

						// Effects are offered only while the light is on; otherwise an info dialog
						// is shown instead.
						if (selectedLight.state.isOn()) {
							showEffectsMenu(selectedLight);
							return;
						}
						df = MessageDialogFragment.createFromResources(getActivity(),
								R.string.light_effect_title, R.string.light_is_off);
						df.setPositiveButton(R.string.dialog_btn_ok, null);
						break;

					case 9:
						openGradientPopup(selectedLight);
						return;

					case 10:
						// Stores the light's id through addLightIdOf and saves everything; nothing
						// is sent to the bridge.
						device.addLightIdOf(selectedLight);
						globalData.saveAll();
						return;

					default:
						return;
				}
				if (df != null) df.showDialog(getFragmentManager());
				return;

			case 345:

				if (resultCode != Activity.RESULT_OK) return;

				extras = data.getExtras();
				// Needs the section from onHeaderClick; without it the result is dropped.
				if (extras == null || selectedGroup == null) return;

				selectedItem = extras.getInt("EXTRA_SELECTED_ID", -1);
				if (selectedItem <= -1) return;

				if (device.getSettings().getStatus() > 0) {
					df = MessageDialogFragment.createFromResources(getActivity(),
							R.string.action_notallowed_btn, R.string.action_notallowed_failure);
					df.setPositiveButton(R.string.dialog_btn_ok, null);
					df.showDialog(getFragmentManager());
					return;
				}

				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
					return;
				}

				if (selectedItem == 0) {
					Group.sendSwitchGroup(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
							context, selectedGroup.getGroup().id, true,"ACTION_UPDATE_RESOURCES", 3);
				}
				else if (selectedItem == 1) {
					Group.sendSwitchGroup(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
							context, selectedGroup.getGroup().id, false, "ACTION_UPDATE_RESOURCES", 3);
				}

				else if (selectedItem == 2 || selectedItem == 3) {
					// Show or hide a group in the LightsList
					boolean newState = !selectedGroup.getGroup().shown;
					// The shown flag is changed on the group the selected bridge holds for that
					// id, then the list is rebuilt. If the bridge has no such group, nothing
					// changes.
					Group dataGroup = globalData.getSelectedBridge().getGroup(selectedGroup.getGroup().id);

					if (dataGroup == null) return;
					dataGroup.shown = newState;
					buildLightList();
					adapter.notifyDataSetChanged();
					listView.invalidate();
				}
				return;

			case 567:
				if (resultCode == Activity.RESULT_OK) {

					extras = data.getExtras();
					if (extras == null) return;
					selectedItem = extras.getInt("EXTRA_SELECTED", -1);

					if (selectedItem > -1) {

						// The returned index is the one given in showEffectsMenu. The effect is
						// sent for the light's groupName together with the bridge port.
						String effect = (String) selectedLight.groupLights.get(selectedItem);
						LightInfo.sendEffectStatus(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgePort(), globalData.getSelectedBridgeKey(),
								globalData.getSelectedBridgeId(),context, selectedLight.groupName, effect,
								"ACTION_UPDATE_RESOURCES", 3);
					}
				}
				return;


			case 1004:

				if (resultCode != Activity.RESULT_OK || selectedLight == null) return;
				extras = data.getExtras();
				if (extras == null) return;

				LightInfo resultLight = (LightInfo) extras.getSerializable("EXTRA_LIGHT");
				LightState resultState = (LightState) extras.getSerializable("EXTRA_LIGHTSTATE_STARTUP");
				int selectedMode = extras.getInt("EXTRA_STARTUP_MODE", -1);
				// All three values must be present, with mode 0 or above, otherwise nothing is
				// sent.
				if (resultLight == null || resultState == null || selectedMode <= -1) return;

				String mode = "unknown";
				String resultData = "";

				// Modes 1 to 4 map to safety, powerfail, lastonstate and custom; only custom also
				// sends the returned state as JSON. For example, mode 3 sends "lastonstate" with
				// empty data, and an unlisted mode is sent as "unknown".
				switch (selectedMode) {
					case 1: mode = "safety"; break;
					case 2: mode = "powerfail"; break;
					case 3: mode = "lastonstate"; break;
					case 4: mode = "custom";
						resultData = resultState.toJson();
						break;
				}

				LightInfo.sendStartupValue(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
						context, resultLight.lightId, mode, resultData, "", 3);
				break;

			default:
				return;
		}

		// Reached only from cases 456 and 1004, so their changed local state is redrawn.
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	//////////////////////////////////////////////////
	// View Callbacks
	//////////////////////////////////////////////////

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		infl.inflate(R.menu.main_menu, menu);
	}

	/**
	 * Inflates the layout, binds the list and empty-state views, and takes the selected bridge as
	 * device. The list is built before the adapter is attached. With more than one bridge, one
	 * bottom-bar item per bridge is added with id index plus one; otherwise the bar is hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle savedInstanceState) {

		super.onCreateView(inf, cont, savedInstanceState);

		rootView20 = inf.inflate(R.layout.fragment_light_bottom,cont,false);
		listView = (MyRecyclerView2023) rootView20.findViewById(R.id.list);
		bottomNav = rootView20.findViewById(R.id.bottom_navigation);
		bottomNav.setOnNavigationItemSelectedListener(this);

		emptyLayout = (LinearLayout) rootView20.findViewById(R.id.list_empty_view);
		emptyText = (TextView) rootView20.findViewById(R.id.list_empty_view_text);
		retryButton = (Button) rootView20.findViewById(R.id.list_empty_view_retry);
		retryButton.setOnClickListener(this);

		device = globalData.getSelectedBridge();
		updateView(device.getSettings());

		adapter = new ItemAdapter();
		buildLightList();
		listView.setAdapter(adapter);
		setHasOptionsMenu(true);

		if (globalData.getBridgeCount() > 1) {

			for (int i = 0; i < globalData.getBridgeCount(); i++) {

				Bridge b = globalData.getBridge(i);
				Menu m = bottomNav.getMenu();
				m.add(0, i + 1, 0, b.getSettings().name).setIcon(b.getBridgeIconResource());
			}
			bottomNav.setVisibility(View.VISIBLE);
		}
		else bottomNav.setVisibility(View.GONE);

		return rootView20;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the add item opens the "more" popup, but every item is reported as handled.
		if (item.getItemId() == R.id.action_add_dev) {
			showAddMenu();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A single unregister removes all three filter registrations made in onResume, so
		// broadcasts sent while paused are not received.
		getActivity().unregisterReceiver(resourceReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running search poll would outlive the page and call getActivity() after it is gone.
		handler.removeCallbacks(searchTimeoutTask);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers the same receiver for all three actions; the newer-SDK branch adds
		// RECEIVER_NOT_EXPORTED so these actions are not taken from other apps.
		if (Build.VERSION.SDK_INT>=26){
			getActivity().registerReceiver(resourceReceiver, updateResourcesFilter, Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(resourceReceiver, lightSearchRunningFilter, Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(resourceReceiver, lightSearchUpdatingFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			getActivity().registerReceiver(resourceReceiver, updateResourcesFilter);
			getActivity().registerReceiver(resourceReceiver, lightSearchRunningFilter);
			getActivity().registerReceiver(resourceReceiver, lightSearchUpdatingFilter);
		}

		// Connects after the receiver is registered, so the ACTION_UPDATE_RESOURCES broadcasts
		// this triggers reach it.
		device.connect(globalData,"ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);

		if (globalData.getBridgeCount() > 1) {
			// Bottom-bar items were added in bridge order, so the selected bridge index is also
			// the position of its item.
			bottomNav.getMenu().getItem(globalData.getSelectedBridgeIndex()).setChecked(true);
		}
	}

	@Override
	public int getTitleResId() {
		return R.string.app_name;
	}

}
