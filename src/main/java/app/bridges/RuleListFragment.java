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
import app.hue.ui.HueRule;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.RuleResource;
import app.list.GroupAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityRuleGroupingNewEdit;
import de.dravilix.all4hue.activities.ActivityRuleInfo;
import de.dravilix.all4hue.activities.ActivityRuleNewEdit;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The list of rules belonging to a Bridge.
 */
public class RuleListFragment extends BaseFragment implements
		ActionRowAdapter.ButtonListener,
		BottomNavigationView.OnNavigationItemSelectedListener,
		GroupAdapter.OnItemClickListener,
		GroupAdapter.OnHeaderClickListener,
		FlexItemAdapter.OnFlexItemClickListener {

	// UI Elements
	private BottomNavigationView navigationView = null;
	private View rootView5 = null;

	// List Adapter
	private ItemAdapter adapter = null;

	// Keep group key or rule id of list items
	private String pendingKey = "";
	private String groupKey = "";
	private String selectedRuleId = "";
	private HueRule selectedRule = null;
	private GroupAdapter selectedGroup = null;


	// Broadcast Receiver for messages from the Bridge, e.g. Resource refresh
	public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
	public IntentFilter switchFilter = new IntentFilter("ACTION_RULE_SWITCH_DONE");

	// Keep a list of rules to be switched on or off
	private ArrayList rules = null;
	/**
	 * These three fields carry the state of one group switch chain between the broadcasts.
	 * Starting a new chain resets switchIndex and replaces the list, which abandons any chain
	 * still running.
	 */
	private int switchIndex = 0;
	boolean switchOn = false;

	// Receiver for in-app messages
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent data) {

			// Receive and handle intent depending on action
			String action = data.getAction();

			// Update the list only in case of Resource changes
			if (action.equals("ACTION_UPDATE_RESOURCES")) {
				// The view state is refreshed on every resource update. The list itself is rebuilt
				// only when the settings count is zero, which is the same case in which editing is
				// allowed.
				updateView(device.getSettings());

				// Rebuild the list if the settings count is zero
				if (device.getSettings().getStatus() == 0) {
					refreshOnUiThread();
				}
			}

			// Rule switching responses have arrived
			else if (action.equals("ACTION_RULE_SWITCH_DONE")) {

				// Initiate sending the next request
				switchIndex++;
				// Switching a whole group runs as a chain with one request in flight at a time.
				// Each ACTION_RULE_SWITCH_DONE response advances switchIndex and sends the next
				// rule, so the rules are switched strictly in list order.
				if (switchIndex < rules.size()) {
					HueRule rule = (HueRule) rules.get(switchIndex);
					String username = device.getSettings().getSerialNumber();
					String token = device.getSettings().getAppKey();
					String macId = device.getSettings().getMacRaw();
					HueRule.sendSetRuleEnabled(username, token, macId, context, rule.id, switchOn, "ACTION_RULE_SWITCH_DONE", 0);
				}

				// Refresh rules by resource web call when done
				else {
					// The chain is finished once the index passes the last rule. Only then are the
					// resources reloaded and the saved message shown, so the list reflects every
					// switch at once.
					device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity().getApplicationContext(), R.string.message_changes_saved, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	};


	/**
	 * Default class constructor.
	 */
	public RuleListFragment() {}


	/**
	 * Open dialog to edit rule elements.
	 */
	private void openGroupingEditor() {

		// Exit and display a message if the Bridge settings count is above zero
		if (device.getSettings().getStatus() > 0) {
			MessageDialogFragment dlg = MessageDialogFragment.createFromResources(getActivity(), R.string.message_title_special, R.string.message_instructions_newhueapp);
			dlg.setNegativeButton(R.string.button_close, null);
			dlg.showDialog(getFragmentManager());
		}

		// Show subscription activity if needed.
		else if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}

		// Open the edit activity for the current group
		else if (groupKey != null && groupKey.length() > 0) {
			GroupAdapter selectedGroup = (GroupAdapter) adapter.getSection(groupKey);
			if (selectedGroup != null) {
				ArrayList ruleList = selectedGroup.getItems();
				if (ruleList != null && ruleList.size() > 0) {
					ArrayList<NamedItem> extraRuleElements = new ArrayList<NamedItem>();
					for (int i=0; i < ruleList.size(); i++) {
						HueRule rule = (HueRule) ruleList.get(i);

						// Add the entry body
						int iconId = 0;
						// Rules in the ungrouped section that still have an owner matched no shown
						// group. They are marked with the settings icon.
						if (rule.owner.length() > 0) iconId = R.drawable.ic_settings_black_24dp;
						NamedItem elem = new NamedItem(rule.name, "", rule.id, iconId, false);
						extraRuleElements.add(elem);
					}
					Collections.sort(extraRuleElements);
					// Request 9877 opens the editor for a new group with an empty title. The
					// result is sent as a new group.
					Intent i = new Intent(context.getApplicationContext(), ActivityRuleGroupingNewEdit.class);
					i.putExtra("EXTRA_TITLE", "");
					i.putExtra("EXTRA_RULE_ELEMENTS_LIST", extraRuleElements);
					startActivityForResult(i, 9877);
					return;
				}
			}
			Toast.makeText(getActivity().getApplicationContext(), R.string.message_ruleelements_missing, Toast.LENGTH_LONG).show();
		}

		// No rule group at hand
		else {
			Toast.makeText(getActivity().getApplicationContext(), R.string.message_ruleelements_missing, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Open a dialog for editing a new rule or some notification.
	 */
	private void openNewRule() {

		// Exit and display a message if the Bridge settings count is above zero
		if (device.getSettings().getStatus() > 0) {
			MessageDialogFragment dlg = MessageDialogFragment.createFromResources(getActivity(), R.string.message_title_special, R.string.message_instructions_newhueapp);
			dlg.setNegativeButton(R.string.button_close, null);
			dlg.showDialog(getFragmentManager());
		}

		// Show subscription activity if the maximum number of rules is reached
		else if (adapter.getItemCount() >= globalData.licenseManager.getExtraAccess()) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 1, 0);
		}

		// Show subscription activity if needed.
		else if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
			LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
		}

		// Open the rule editor
		else {
			Intent i = new Intent(getActivity().getApplicationContext(), ActivityRuleNewEdit.class);
			startActivityForResult(i, 3000);
		}
	}


	/**
	 * Shows the online help (formatted in HTML)
	 */
	private void openHelp() {
		globalData.logContent("action", "rules_help");
		Intent i = new Intent(context, ActivityHelp.class);
		ArrayList<NamedItem> items = new ArrayList<NamedItem>();
		items.add(new NamedItem(context, R.string.help_rules_logic, R.string.help_rules_logic_details));
		items.add(new NamedItem(context, R.string.help_rules_actions, R.string.help_rules_actions_details));
		items.add(new NamedItem(context, R.string.help_rules_conditions, R.string.help_rules_conditions_details));
		items.add(new NamedItem(context, R.string.help_rules_modifiers, R.string.help_rules_modifiers_details));
		items.add(new NamedItem(context, R.string.help_performance, R.string.help_performance_details));
		items.add(new NamedItem(context, R.string.help_rules_switches, R.string.help_rules_switches_details));
		items.add(new NamedItem(context, R.string.help_interconnect_rules, R.string.help_interconnect_rules_details));
		i.putExtra("EXTRA_ITEMS", items);
		i.putExtra("EXTRA_LINK", "rules.htm");
		i.putExtra("EXTRA_TITLE", getString(R.string.heading_rules));
		startActivity(i);
	}


	/**
	 * Displays a popup menu to add rules and other items
	 */
	private void showAddMenu() {

		// Add items to the list
		ArrayList<IdLabel> items = new ArrayList<IdLabel>();
		items.add(new IdLabel(context.getString(R.string.rule_add_new), R.drawable.ic_add_black_24dp));
		items.add(new IdLabel(context.getString(R.string.rule_grouping), R.drawable.ic_add_black_24dp));
		items.add(new IdLabel(getString(R.string.notification_button), R.drawable.ic_notification_add_black_24dp));
		items.add(new IdLabel(context.getString(R.string.help), R.drawable.ic_info_black_24dp));

		Intent i = new Intent(context, ActivityPopup.class);
		i.putExtra("EXTRA_ENTRY_LIST", items);
		i.putExtra("EXTRA_TITLE", getString(R.string.notification_button_title));
		startActivityForResult(i, 234);
	}


	/**
	 * Create a list of rules for the main Activity
	 */
	private void populateList() {

		// Exit at first
		if (device == null) return;

		int itemLayout = R.layout.component_cardview_rule;			// The display mode
		ArrayList unassignedRules = new ArrayList();									// Compile a list from sub-lists

		// Get the list of Resources from the Device Object
		ArrayList rules = device.getRules();
		ArrayList<RuleResource> groups = device.getResources();

		// groupKey is cleared on every rebuild and set again only when an ungrouped section is
		// created. An empty groupKey therefore means there are no ungrouped rules.
		groupKey = "";
		adapter.removeAllSections();

		// Add the extra option row if switched on in settings.
		if (globalData.preferences.headerRules) {
			// The optional row is added first, so it stays above the action row and the groups.
			ActionRowAdapter arow = new ActionRowAdapter(
					context,
					getString(R.string.button_add_username),
					getString(R.string.button_add_username_toast),
					getString(R.string.button_instructions),
					0);
			arow.setActionListener(this);
			adapter.addSection(arow);
		}

		// Add action row for adding a resource
		ArrayList<ColorOption> colorOptions = new ArrayList<>();
		// The third value comes back from getSecondaryValue in onItemClick, where it selects the
		// handler.
		colorOptions.add(new ColorOption(getString(R.string.rule_add_button), R.drawable.ic_add_black_24dp, 1));
		colorOptions.add(new ColorOption(getString(R.string.rule_grouping_button), R.drawable.ic_add_black_24dp, 2));
		colorOptions.add(new ColorOption(getString(R.string.rule_more_button), R.drawable.ic_more_black_24dp, 3));

		// Show color options and add resource button
		FlexItemAdapter arow = new FlexItemAdapter(globalData, colorOptions);
		arow.setListener(this);
		adapter.addSection(arow);

		// Go through the list of groups
		if (groups != null && groups.size() > 0) {

			for (int i = 0; i < groups.size(); i++) {
				RuleResource group = (RuleResource) groups.get(i);

				// Exclude groups without valid Ids
				if (group.ruleIds != null && group.ruleIds.size() > 0) {

					// Add groups, start with empty list of items
					GroupAdapter groupAdapter = new GroupAdapter(context, group, new ArrayList(), itemLayout);
					groupAdapter.setItemClickListener(this);
					groupAdapter.setHeaderClickListener(this);

					// Add a label to the Resource
					group.label = adapter.addSection(groupAdapter);
				}
			}
		}

		// Use another card layout if there are no groups
		else {
			// Without any groups, every rule is shown with the simpler card layout.
			itemLayout = R.layout.component_cardview_rule_simple;
		}

		// Go through the list of rules from the Device Object
		if (rules != null) {
			parentloop:
			for (int i = 0; i < rules.size(); i++) {
				HueRule rule = (HueRule) rules.get(i);

				// Collect rules assigned to a group
				if (rule.owner != null && rule.owner.length() > 0) {

					// Add rule to collecting group
					for (int j = 0; j < groups.size(); j++) {
						RuleResource group = (RuleResource) groups.get(j);

						// Rules are matched to a group by owner id, ignoring case. The labelled
						// continue skips the unassigned list once a match is found. A rule whose
						// owner matches no added group falls through to the ungrouped section.
						if (group.id.equalsIgnoreCase(rule.owner)) {
							GroupAdapter groupAdapter = (GroupAdapter) adapter.getSection(group.label);
							if (groupAdapter != null) {
								groupAdapter.addItem(rule);
								continue parentloop;
							}
						}
					}
				}

				// Unassigned items
				unassignedRules.add(rule);
			}
		}

		// Collect unassigned rules
		if (unassignedRules.size() > 0) {
			// The placeholder resource for ungrouped rules has an empty id. It gets no header
			// click listener, so its header never opens the group menu that acts on selectedGroup.
			RuleResource group = new RuleResource(getString(R.string.ungrouped_rules), "", "", null);
			GroupAdapter groupAdapter = new GroupAdapter(context, group, unassignedRules, itemLayout);
			groupAdapter.setItemClickListener(this);
			groupKey = adapter.addSection(groupAdapter);
		}

		// The view is attached to the adapter above at creation time.
	}


	/**
	 * Confirm deletion of a rule.
	 */
	public void confirmDelete(HueRule rule) {
		selectedRuleId = rule.id;
		String txt = getString(R.string.message_rule_delete);

		// Create the delete dialog by frament
		MessageDialogFragment dlg = MessageDialogFragment.createSimple(getActivity(), rule.name, txt);
		dlg.setNegativeButton(R.string.button_OK, new DeleteRuleListener());
		dlg.setNeutralButton(R.string.button_cancel, null);

		dlg.showDialog(getFragmentManager());
	}


	// Send a request to edit the rule.
	public void editRule(HueRule rule) {
		Intent i = new Intent(getActivity().getApplicationContext(), ActivityRuleNewEdit.class);
		i.putExtra("EXTRA_RULE_NAME", rule.name);
		i.putExtra("EXTRA_CONDITIONS_LIST", rule.conditions);
		i.putExtra("EXTRA_ACTIONS_LIST", rule.actions);
		i.putExtra("EXTRA_RULE_ID", rule.id);
		startActivityForResult(i, 3001);
	}


	// Toggle rule activity.
	public void toggleRule(HueRule rule) {
		globalData.logContent("action", "rule_switch");
		boolean value = !rule.enabled;
		// The request uses selectedRule.id, not rule.id. Callers must set selectedRule to the same
		// rule first, as onItemClicked and the rule info result both do.
		HueRule.sendSetRuleEnabled(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedRule.id, value, "ACTION_UPDATE_RESOURCES", 3);
		// The local flag is flipped before the bridge answers, so the switch updates at once. The
		// ACTION_UPDATE_RESOURCES response brings the bridge's actual state later.
		rule.enabled = value;
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}


	// Show a dialog with some details of a rule.
	public void showRuleInfo(HueRule rule) {
		selectedRule = rule;
		Intent i = new Intent(context, ActivityRuleInfo.class);
		i.putExtra("EXTRA_RULE", rule);
		i.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
		startActivityForResult(i, 123);
	}


	/**
	 * Rebuilds the list on the UI thread.
	 */
	public void refreshOnUiThread() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateList();
				adapter.notifyDataSetChanged();
				listView.invalidate();
			}
		});
	}


	// Deletes the selected rule after user confirmation.
	private final class DeleteRuleListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// An empty id means no delete is pending. Clearing it after sending keeps a repeated
			// click from sending a second delete.
			if (selectedRuleId.length() > 0) {
				globalData.logContent("action", "rule_delete");
				HueRule.sendDeleteRule(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedRuleId, "ACTION_UPDATE_RESOURCES", 3);
				selectedRuleId = "";
			}
		}
	}


	// Deletes the selected rule group after user confirmation.
	private final class DeleteGroupListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// selectedGroup is cleared after the delete is sent, so the group cannot be deleted
			// twice from the same selection.
			if (selectedGroup != null) {
				globalData.logContent("action", "rulegrouping_delete");
				RuleResource.sendDeleteRule(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedGroup.getGroup().id, "ACTION_UPDATE_RESOURCES", 3);
				selectedGroup = null;
			}
		}
	}


	// Copies the id of the selected rule to the clipboard.
	private final class CopyRuleIdListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// This copies the id of selectedRule, which is the rule whose id dialog opened this
			// listener.
			ClipData clip = ClipData.newPlainText("ID", selectedRule.id);
			clipboard.setPrimaryClip(clip);
		}
	}


	// --- Member Classes: UI Menu Listener --- //


	/**
	 * Handles clicks on the buttons of the extra option row.
	 */
	@Override
	public void onButtonClicked(int buttonId) {

		switch (buttonId) {

			// Toggle the extra option row.
			case R.id.btn_more:
				// The flag is saved, then the list is rebuilt, so the optional row appears or
				// disappears at once.
				globalData.preferences.headerRules = !globalData.preferences.headerRules;
				globalData.saveAll();
				populateList();
				adapter.notifyDataSetChanged();
				listView.invalidate();
				break;

			case R.id.action_button:
				openHelp();
				break;
		}
	}


	/**
	 * Switches between Bridges in Multi-Bridge scenarios.
	 * @param item - the selected item.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		// Use the container Id to switch between bridges
		int id = item.getItemId() - 1;

		// Set the selected bridge as selected and start a new list fragment
		globalData.setSelectedBridgeIndex(id);
		// A new fragment is created for the newly selected bridge, so every field of this one is
		// dropped. The pending transaction is executed immediately, so the swap is done before
		// returning.
		RuleListFragment fragment = new RuleListFragment();
		mainActivity.fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
		mainActivity.fragmentManager.executePendingTransactions();

		// Done
		return true;
	}


	/**
	 * Handle clicks on the options of the action row.
	 */
	@Override
	public void onItemClick(ColorOption option, int id, int index, int[] data, int selection) {

		// ColorOption returns the secondary value
		switch (option.getSecondaryValue()) {

			// Call activites in case of special rows
			case 1: openNewRule(); break;
			case 2: openGroupingEditor(); break;
			case 3: showAddMenu(); break;
		}
	}


	/**
	 * Handle a click on an item in the list.
	 */
	@Override
	public void onItemClicked(HueRule rule, int groupPosition, int menuItem) {
		selectedRule = rule;

		switch (menuItem) {

			// Tap on the rule card.
			case R.id.container:
				// Every tap on a rule first passes the same subscription check used by the menus.
				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
				}
				else showRuleInfo(selectedRule);
				break;

			// Tap on the switch.
			case R.id.rgswitch:
				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
				}
				else toggleRule(selectedRule);
				break;

			// Tap on the info option.
			case R.id.rule_info:
				if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
					LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
				}
				else showRuleInfo(selectedRule);
				break;
		}
	}


	// Add and delete rules in reaction to the selected Activity result.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Rule info menu
		if (requestCode == 123) {
			if (resultCode != Activity.RESULT_OK) return;
			Bundle extras = data.getExtras();
			if (extras == null) return;

			// Collect selection / target index from the popup resources activity.
			int selectedId = extras.getInt("EXTRA_SELECTED", -1);
			// A value of -1 is the default when the popup returns no selection.
			if (selectedId <= -1) return;

			// Show subscription activity if needed.
			if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
				LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
			}

			// Direct processing of menu option
			else {

				// Toggle the rule
				if (selectedId == 0) {
					toggleRule(selectedRule);
				}

				// Edit the rule
				else if (selectedId == 1) {
					editRule(selectedRule);
				}

				// Copy a rule
				else if (selectedId == 2) {
					String newName = selectedRule.name;
					String postFix = " "+ getString(R.string.copy_postfix);

					// Limit the name to 32 characters including the postfix
					if (newName.length() + postFix.length() > 32) {
						// This cuts the name so that the name plus the postfix is at most 32
						// characters. For example, a 30-character name with a 5-character postfix
						// totals 35, so 3 characters are removed: 27 + 5 = 32.
						newName = newName.substring(0, newName.length() - (newName.length() + postFix.length() - 32));
					}
					newName += postFix;
					globalData.logContent("action", "rule_copy");
					// The copy is created disabled, so it does not run alongside the original
					// until it is switched on.
					HueRule.sendCreateRule(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, newName, false, selectedRule.conditions, selectedRule.actions, "ACTION_UPDATE_RESOURCES", 3);
				}

				// Mark the rule on the Bridge and save the settings
				else if (selectedId == 3) {
					// The mark is kept in the local settings, which are saved straight away.
					device.addRuleId(selectedRule.id);
					globalData.saveAll();
				}

				// Show id in dialog
				else if (selectedId == 4) {
					globalData.logContent("action", "rule_id");
					MessageDialogFragment dlg = MessageDialogFragment.createSimple(getActivity(), selectedRule.name, getString(R.string.rule_id) +":\n"+ selectedRule.id);
					dlg.setNegativeButton(R.string.button_close, null);
					dlg.setNeutralButton(R.string.menu_copy_to_clip, new CopyRuleIdListener());
					dlg.showDialog(getFragmentManager());
					return;
				}

				// Delete the rule
				else if (selectedId == 5) {
					confirmDelete(selectedRule);
				}
			}
		}

		// Add menu
		else if (requestCode == 234) {
			if (resultCode != Activity.RESULT_OK) return;
			Bundle extras = data.getExtras();
			if (extras == null) return;

			// Collect selection.
			int selectedId = extras.getInt("EXTRA_SELECTED", -1);
			// Positions 0 to 3 follow the order of the entries built in showAddMenu.
			if (selectedId <= -1) return;

			// Add rule
			if (selectedId == 0) {
				openNewRule();
			}

			// Add rule grouping
			else if (selectedId == 1) {
				openGroupingEditor();
			}

			// Switch to the notifications
			else if (selectedId == 2) {
				globalData.logContent("action", "rules_start");
				// Only the saved start mode changes here. No screen is switched within this
				// fragment.
				globalData.preferences.fragment = 10;
				globalData.saveAll();
			}

			// Show the help page
			else if (selectedId == 3) {
				openHelp();
			}
		}

		// Rule group menu
		else if (requestCode == 345) {
			if (resultCode != Activity.RESULT_OK) return;
			Bundle extras = data.getExtras();
			if (extras == null || selectedGroup == null) return;

			// Collect selection / target index from the popup resources activity.
			int selectedId = extras.getInt("EXTRA_SELECTED_ID", -1);
			if (selectedId <= -1) return;

			// Exit and display a message if the Bridge settings count is above zero
			if (device.getSettings().getStatus() > 0) {
				MessageDialogFragment dlg = MessageDialogFragment.createFromResources(getActivity(), R.string.message_title_special, R.string.message_instructions_newhueapp);
				dlg.setNegativeButton(R.string.button_close, null);
				dlg.showDialog(getFragmentManager());
				return;
			}

			// Show subscription activity if needed.
			else if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
				LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
				return;
			}

			// Edit - prepare the existing elements and some context and trigger the dialog
			if (selectedId == 0) {

				ArrayList<NamedItem> extraRuleElements = new ArrayList<NamedItem>();

				// Collect unassigned rules for grouping if there is a placeholder group
				String gid = groupKey;
				// The editor offers the ungrouped rules with false and the group's own rules with
				// true, so the group's current members come pre-marked. Both sets are sorted
				// together.
				if (gid != null && gid .length() > 0) {
					GroupAdapter unassignedGroup = (GroupAdapter) adapter.getSection(groupKey);
					if (unassignedGroup != null) {
						ArrayList ruleList = unassignedGroup.getItems();
						if (ruleList != null && ruleList.size() > 0) {

							// Collect unassigned rules for grouping if there is a placeholder group
							for (int i=0; i < ruleList.size(); i++) {
								HueRule rule = (HueRule) ruleList.get(i);

								// Add the entry body
								int extraIcon = 0;
								if (rule.owner.length() > 0) extraIcon = R.drawable.ic_settings_black_24dp;
								NamedItem elem = new NamedItem(rule.name, "", rule.id, extraIcon, false);
								extraRuleElements.add(elem);
							}
						}
					}
				}

				// Add rules from the selected item
				ArrayList ruleList = selectedGroup.getItems();
				if (ruleList != null && ruleList.size() > 0) {
					for (int i=0; i < ruleList.size(); i++) {
						HueRule rule = (HueRule) ruleList.get(i);

						// Add the entry body
						NamedItem elem = new NamedItem(rule.name, "", rule.id, 0, true);
						extraRuleElements.add(elem);
					}
				}

				Collections.sort(extraRuleElements);
				Intent i = new Intent(context.getApplicationContext(), ActivityRuleGroupingNewEdit.class);
				i.putExtra("EXTRA_TITLE", selectedGroup.getGroup().name);
				i.putExtra("EXTRA_DESCRIPTION", selectedGroup.getGroup().value);
				i.putExtra("EXTRA_RULE_ELEMENTS_LIST", extraRuleElements);
				// Request 9876 marks an edit. Its result updates the group held in selectedGroup,
				// so that must not change while the editor is open.
				startActivityForResult(i, 9876);
				return;
			}

			// Switch all on

			if (selectedId == 1) {
				rules = selectedGroup.getItems();
				switchIndex = 0;
				switchOn = true;
				// An empty group sends no request, so no ACTION_RULE_SWITCH_DONE follows and no
				// refresh or message happens.
				if (rules.size() <= 0) return;
				HueRule firstRule = (HueRule) rules.get(switchIndex);
				HueRule.sendSetRuleEnabled(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(), context, firstRule.id, switchOn, "ACTION_RULE_SWITCH_DONE", 0);
				return;
			}

			// Switch all off

			if (selectedId == 2) {
				rules = selectedGroup.getItems();
				switchIndex = 0;
				switchOn = false;
				if (rules.size() <= 0) return;
				HueRule firstRule = (HueRule) rules.get(switchIndex);
				HueRule.sendSetRuleEnabled(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(), context, firstRule.id, switchOn, "ACTION_RULE_SWITCH_DONE", 0);
				return;
			}

			// (Un)hide - simply execute and update the adapter
			else if (selectedId == 3 || selectedId == 4) {
				// This holds the new shown value, not a hidden flag. Both the hide (4) and show
				// (3) entries simply invert the current state.
				boolean hidden = !selectedGroup.getGroup().shown;
				// The change is made on the selected bridge's resource object, then the list is
				// rebuilt from it. Nothing is sent to the bridge here.
				RuleResource group = globalData.getSelectedBridge().getResource(selectedGroup.getGroup().id);
				if (group != null) {
					group.shown = hidden;
					populateList();
					adapter.notifyDataSetChanged();
					listView.invalidate();
				}
			}

			// Delete - simply trigger a saftey dialog.
			else if (selectedId == 5) {
				MessageDialogFragment dlg = MessageDialogFragment.createSimple(getActivity(), selectedGroup.getGroup().name, getString(R.string.message_ruleelements_delete));
				dlg.setNegativeButton(R.string.button_OK, new DeleteGroupListener());
				dlg.setNeutralButton(R.string.button_cancel, null);

				dlg.showDialog(getFragmentManager());
			}
		}

		// Create new rule
		else if (requestCode == 3000) {
			if (resultCode != Activity.RESULT_OK) return;
			Bundle extras = data.getExtras();
			if (extras == null) return;
			globalData.logContent("action", "rules_new_rule");

			// Collect name and value or exit.
			String ruleName = extras.getString("EXTRA_RULE_NAME", "");
			ArrayList conditions = (ArrayList) extras.getSerializable("EXTRA_CONDITIONS_LIST");
			ArrayList actions = (ArrayList) extras.getSerializable("EXTRA_ACTIONS_LIST");

			// Create and send the new rule
			if (ruleName.length() > 0 && conditions != null && actions != null) {
				HueRule.sendCreateRule(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, ruleName, true, conditions, actions, "ACTION_UPDATE_RESOURCES", 3);
			}
		}

		// Edit existing rule
		else if (requestCode == 3001) {
			if (resultCode != Activity.RESULT_OK) return;
			Bundle extras = data.getExtras();
			if (extras == null) return;
			globalData.logContent("action", "rule_edit");

			// Collect name and value.
			String ruleName = extras.getString("EXTRA_RULE_NAME", "");
			ArrayList conditions = (ArrayList) extras.getSerializable("EXTRA_CONDITIONS_LIST");
			ArrayList actions = (ArrayList) extras.getSerializable("EXTRA_ACTIONS_LIST");

			// Send the update request
			if (ruleName.length() > 0 && conditions != null && actions != null) {
				// Both the id and the enabled state come from selectedRule. It must still be the
				// rule passed to editRule when the editor returns, and the edit keeps the rule's
				// current on/off state.
				HueRule.sendUpdateRule(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, selectedRule.id, ruleName, selectedRule.enabled, conditions, actions, "ACTION_UPDATE_RESOURCES", 3);
			}
		}

		// Create new rule group
		else if (requestCode == 9877) {
			if (resultCode != Activity.RESULT_OK) return;
			Bundle extras = data.getExtras();
			if (extras == null) return;
			globalData.logContent("action", "rules_new_grouping");

			// Collect name and value.
			String ruleName = extras.getString("EXTRA_TITLE");
			String ruleDescription = extras.getString("EXTRA_DESCRIPTION");
			ArrayList<String> ruleIds = extras.getStringArrayList("EXTRA_RULE_IDS_LIST");

			RuleResource.sendCreateRule(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(), context, ruleName, ruleDescription, ruleIds, "ACTION_UPDATE_RESOURCES", 3);
			return;
		}

		// Edit rule group
		else if (requestCode == 9876) {
			if (resultCode != Activity.RESULT_OK) return;
			Bundle extras = data.getExtras();
			if (extras == null) return;
			globalData.logContent("action", "rulegrouping_edit");

			// Collect name and value.
			String ruleName = extras.getString("EXTRA_TITLE");
			String ruleDescription = extras.getString("EXTRA_DESCRIPTION");
			ArrayList<String> ruleIds = extras.getStringArrayList("EXTRA_RULE_IDS_LIST");

			RuleResource.sendUpdateRule(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(), device.getSettings().getMacRaw(), context, selectedGroup.getGroup().id, ruleName, ruleDescription, ruleIds, "ACTION_UPDATE_RESOURCES", 3);
			return;
		}
	}


	/**
	 * Creates the options menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.rules, menu);
	}


	/**
	 * Creates the list view and fills it with preliminary data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// --- Init ---  //

		// Inflate the main layout first
		rootView5 = inflater.inflate(R.layout.fragment_list, container, false);

		// Find UI Elements
		listView = rootView5.findViewById(R.id.listview_mainlist);
		navigationView = rootView5.findViewById(R.id.fragment_main_bottom_navigation);
		navigationView.setOnNavigationItemSelectedListener(this);
		emptyLayout = rootView5.findViewById(R.id.list_empty_layout);
		emptyText = rootView5.findViewById(R.id.list_empty_text);
		retryButton = rootView5.findViewById(R.id.list_empty_retry);

		// Set and get Bridge Data
		retryButton.setOnClickListener(this);
		// device must be set before populateList, which returns early on null. The adapter must
		// exist before populateList too, because it is cleared there.
		device = globalData.getSelectedBridge();
		updateView(device.getSettings());

		// Create the adapter to convert the list into elements for the ListView.
		adapter = new ItemAdapter();

		// Populate the list.
		populateList();

		// Connect the adapter to the ListView
		listView.setAdapter(adapter);

		// Allow menu.
		setHasOptionsMenu(true);

		// Display bridge menu in case of more bridges
		if (globalData.getBridgeCount() > 1) {

			for (int i=0; i < globalData.getBridgeCount(); i++) {
				Bridge bfound = globalData.getBridge(i);
				// Menu item ids are the bridge index plus one, so that id 0 is never used.
				// onNavigationItemSelected subtracts the one again.
				navigationView.getMenu().add(0, i + 1, 0, bfound.getSettings().name).setIcon(bfound.getBridgeIconResource());
			}

			// Display and listen to navigation clicks
			navigationView.setVisibility(View.VISIBLE);
		}

		// Hide the navigator otherwise.
		else {
			navigationView.setVisibility(View.GONE);
		}

		// Return the filled list view
		return rootView5;
	}


	/**
	 * Listens to a click on the + sign in the options menu.
	 * @param menuItem
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// Handle press on the + sign
		int id = menuItem.getItemId();
		if (id == R.id.action_add) {
			showAddMenu();
		}

		// Every options item is reported as handled, including ids other than action_add.
		return true;
	}


	/**
	 * Unregisters the broadcast receiver.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// A single unregister removes the receiver for both filters registered in onResume.
		getActivity().unregisterReceiver(receiver);
	}


	/**
	 * Registers the Broadcast Receiver and connects the Device Object to the Bridge.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Register the broadcast receiver, with flags from Android 8 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(receiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(receiver, switchFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			getActivity().registerReceiver(receiver, updateFilter);
			getActivity().registerReceiver(receiver, switchFilter);
		}

		// Each resume asks the bridge for fresh resources. The ACTION_UPDATE_RESOURCES broadcast
		// then reaches the receiver registered just above.
		device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);

		// Mark the selected item in the Bridge navigation
		if (globalData.getBridgeCount() > 1) {
			// The items were added in bridge index order, so the item position equals the selected
			// bridge index.
			navigationView.getMenu().getItem(globalData.getSelectedBridgeIndex()).setChecked(true);
		}
	}


	/**
	 * Listen to clicks on group headers (usually opens a menu).
	 */
	@Override
	public void onHeaderClicked(GroupAdapter group, int listPosition) {
		selectedGroup = group;
		RuleResource rgroup = group.getGroup();

		// Create a Popup menu and store context - similar to Lightgroup options menu.
		ArrayList<IdLabel> entries = new ArrayList<IdLabel>();

		// Add menu entries
		entries.add(new IdLabel(getString(R.string.rule_edit), R.drawable.ic_edit_black_24dp, 0));
		entries.add(new IdLabel(getString(R.string.rule_switch_all_on), R.drawable.ic_toggle_on, 1));
		entries.add(new IdLabel(getString(R.string.rule_switch_all_off), R.drawable.ic_toggle_off, 2));
		// Ids 0 to 5 are returned as EXTRA_SELECTED_ID under request 345. Only one of hide (4) or
		// show (3) is offered, depending on the group's current visibility.
		IdLabel entry = rgroup.shown ?
				new IdLabel(getString(R.string.rule_hide), R.drawable.ic_check_black_24dp, 4):
				new IdLabel(getString(R.string.rule_show), R.drawable.ic_check_box_outline_blank_black_24dp, 3);

		entries.add(entry);
		entries.add(new IdLabel(getString(R.string.schedule_delete), R.drawable.ic_delete_black_24dp, 5));

		Intent i = new Intent(context, ActivityPopup.class);
		i.putExtra("EXTRA_TITLE", rgroup.name);
		i.putExtra("EXTRA_ENTRY_LIST", entries);
		startActivityForResult(i, 345);
	}


	/**
	 * Returns the title to show in the HostActivity.
	 */
	@Override
	public int getTitleResId() {
		return R.string.menu_rules;
	}
}
