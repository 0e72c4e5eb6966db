/*
 * Shows the selected bridge's light groups as a sectioned list and turns user actions into bridge
 * requests or into editor and popup activities. Taps, switches, brightness sliders and flex
 * buttons call the static Group senders, or they start an activity whose result comes back to
 * onActivityResult under a fixed request code. While the fragment is resumed, broadcasts with the
 * actions "ACTION_UPDATE_RESOURCES" and "ACTION_UPDATE_GROUP_0" update the model and call
 * refreshUi, which rebuilds every section. The chosenGroup/chosenIndex, tempGroupId and tempIndex
 * fields carry the target group across each popup, dialog or editor round trip. onCreateView sets
 * device, adapter and bottomNav, and onResume depends on all three.
 */
package app.bridges;

import android.app.Activity;
import android.content.BroadcastReceiver;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ColorMath.ApiErrors;
import app.hue.ui.ColorOption;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.ui.devices.LightListAdapter;
import app.adapter.ActionRowAdapter;
import app.adapter.FlexItemAdapter;
import app.adapter.ItemAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityGroupNewEdit;
import de.dravilix.all4hue.activities.ActivityGroupsOrderSelection;
import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityPopupLight;
import de.dravilix.all4hue.activities.ActivityRulesList;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;

public class RoomsFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener, LightListAdapter.ItemClickListener, LightListAdapter.BrightnessListener, ActionRowAdapter.ButtonListener, FlexItemAdapter.OnFlexItemClickListener {

    /**
     * Holds one menu item per bridge, each with item id = bridge index + 1, and is visible only
     * when more than one bridge is known.
     */
    private BottomNavigationView bottomNav = null;
    /**
     * Root of the inflated fragment_item19 layout, returned by onCreateView.
     */
    private View rootView19 = null;


    private Handler handler = new Handler();
    /**
     * Sectioned adapter that rebuildList empties and refills; it is created in onCreateView, so it
     * is null before the view exists.
     */
    private ItemAdapter adapter = null;
    /**
     * Id of the group waiting for delete confirmation; confirmDeleteGroup sets it before the
     * dialog opens and DeleteConfirmListener reads it, doing nothing while it is empty.
     */
    private String tempGroupId = "";
    /**
     * Row passed to editGroup; result 3001 is ignored while this is still -1, meaning no edit was
     * started from this instance.
     */
    private int tempIndex = -1;
    /**
     * Group that the popup result (123), the color picker result (345) and toggleGroupEnabled act
     * on; onItemAction and showGroupPopup set it, and result 345 is dropped while it is null.
     */
    private Group chosenGroup = null;
    /**
     * Row of chosenGroup, passed along to toggleGroupEnabled and editGroup from the popup result.
     */
    private int chosenIndex = -1;


    /**
     * Registered in onResume and unregistered in onPause; the action string matches the reply
     * action that requestGroupUpdate passes to Group.sendGroupRequest.
     */
    public IntentFilter filter = new IntentFilter("ACTION_UPDATE_GROUP_0");
    /**
     * Matches the reply action given to every create, update, delete and switch request in this
     * class, so each of those replies causes a list refresh here.
     */
    public IntentFilter filterUpdate = new IntentFilter("ACTION_UPDATE_RESOURCES");


    // deal with resource updates and changes of single groups
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver serves both filters; the branch decides whether refreshUi runs at the
            // end, and any other action returns before it.
            String intentAction = intent.getAction();
            if (intentAction.equals("ACTION_UPDATE_RESOURCES")) {
                // The current settings, including an error status, go to updateView first, so a
                // failed connection is reported even though the list itself is only rebuilt for
                // status 0.
                updateView(device.getSettings());

                // rebuild the list only if there are no errors
                if (device.getSettings().getStatus() != 0)
                    return;

            } else if (intentAction.equals("ACTION_UPDATE_GROUP_0")) {
                String chgGroupId;
                Bundle intentExtra = intent.getExtras();
                // Without extras there is no group data to apply, so the list is left untouched.
                if (intentExtra == null)
                    return;

                // Missing extras fall back to: id "", color grey500, color temperature 5500, color
                // mode 1, brightness 128 and enabled false; an empty id then aborts below.
                chgGroupId = intentExtra.getString("EXTRA_GROUP_ID", "");
                int color = intentExtra.getInt("EXTRA_COLOR", getResources().getColor(R.color.grey500));
                boolean color_ok = intentExtra.getBoolean("EXTRA_COLOR_OK", false);
                int color_temp = intentExtra.getInt("EXTRA_COLOR_TEMP", 5500);
                boolean color_temp_ok = intentExtra.getBoolean("EXTRA_COLOR_TEMP_OK", false);
                int lastColorMode = intentExtra.getInt("EXTRA_LASTCOLORMODE", 1);
                int brightness = intentExtra.getInt("EXTRA_BRIGHTNESS_VALUE", 128);
                boolean enabled = intentExtra.getBoolean("EXTRA_ENABLED", false);

                // An empty id cannot match any group, so the broadcast is ignored.
                if (chgGroupId.length() <= 0)
                    return;


                // react only on the changes of our groups
                Group chgGroup = device.getGroup(chgGroupId);

                if (chgGroup == null)
                    return;

                // it was a change in the list, we just change the values and update the view
                // no need to reload the whole group
                chgGroup.setColor(color);
                chgGroup.setColorTemp(color_temp);
                chgGroup.setColorMode(lastColorMode);
                // Fields are written in place on the shared Group object, so the rebuilt list
                // shows the new values without reloading the group from the bridge.
                chgGroup.brightness = brightness;
                // The "enabled" extra is stored in locked, the same field that toggleGroupEnabled
                // flips and showGroupPopup reads to choose the switch label.
                chgGroup.locked = enabled;
            } else {
                return;
            }
            // Reached only after a status-0 resources update or after a group was patched; it
            // rebuilds all sections on the UI thread.
            refreshUi();
        }
    };


    /**
     * Opens the editor for a new plain group (type 0, request 3000), which onActivityResult turns
     * into sendCreateGroup. Only a positive status blocks it with the "nothing scanned" dialog, so
     * zero or negative statuses proceed. After that, users without a basic or admin license may
     * only use bridge index 0; any other index shows license dialog 9.
     */
    private void openNewGroupEditor() {
        if (device.getSettings().getStatus() > 0) {
            MessageDialogFragment dialogX = MessageDialogFragment.createFromResources( getActivity(), R.string.dialog_no_scanned_found_title,  R.string.dialog_no_scanned_found_text);
            dialogX.setNegativeButton( R.string.button_ok, null);
            dialogX.showDialog(getFragmentManager());
            return;
        }

        if(!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
            LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
            return;
        }

        Intent intent = new Intent(getActivity().getApplicationContext(), ActivityGroupNewEdit.class);

        // Current lights and groups are placed in fresh ArrayLists so they can be passed as
        // Serializable extras for the editor to choose from.
        ArrayList<Object> lightList = new ArrayList<>();
        lightList.addAll(device.getLights());

        ArrayList<Group> groupList = new ArrayList<>();
        groupList.addAll(device.getGroups());

        intent.putExtra("EXTRA_LIGHT_LIST", lightList);
        intent.putExtra("EXTRA_GROUP_LIST", groupList);
        intent.putExtra("EXTRA_GROUP_TYPE", 0);
        startActivityForResult(intent, 3000);
    }


    /**
     * Same guards and extras as openNewGroupEditor, but with group type 1 and request 3010; the
     * result goes to sendGroupDefinition.
     */
    private void openNewRoomEditor() {
        if (device.getSettings().getStatus() > 0) {
            MessageDialogFragment dialogX = MessageDialogFragment.createFromResources( getActivity(), R.string.dialog_no_scanned_found_title,  R.string.dialog_no_scanned_found_text);
            dialogX.setNegativeButton( R.string.button_ok, null);
            dialogX.showDialog(getFragmentManager());
            return;
        }

        if(!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
            LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
            return;
        }

        Intent intent = new Intent(getActivity().getApplicationContext(), ActivityGroupNewEdit.class);

        ArrayList<Object> lightList = new ArrayList<>();
        lightList.addAll(device.getLights());

        ArrayList<Group> groupList = new ArrayList<>();
        groupList.addAll(device.getGroups());

        intent.putExtra("EXTRA_LIGHT_LIST", lightList);
        intent.putExtra("EXTRA_GROUP_LIST", groupList);
        intent.putExtra("EXTRA_GROUP_TYPE", 1);
        startActivityForResult(intent, 3010);
    }

    /**
     * Same guards and extras as openNewGroupEditor, but with group type 3 and request 3020; the
     * result goes to sendGroupDefinitionAlternate.
     */
    private void openNewZoneEditor() {
        if (device.getSettings().getStatus() > 0) {
            MessageDialogFragment dialogX = MessageDialogFragment.createFromResources( getActivity(), R.string.dialog_no_scanned_found_title,  R.string.dialog_no_scanned_found_text);
            dialogX.setNegativeButton( R.string.button_ok, null);
            dialogX.showDialog(getFragmentManager());
            return;
        }

        if(!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
            LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
            return;
        }

        Intent intent = new Intent(getActivity().getApplicationContext(), ActivityGroupNewEdit.class);

        ArrayList<Object> lightList = new ArrayList<>();
        lightList.addAll(device.getLights());

        ArrayList<Group> groupList = new ArrayList<>();
        groupList.addAll(device.getGroups());

        intent.putExtra("EXTRA_LIGHT_LIST", lightList);
        intent.putExtra("EXTRA_GROUP_LIST", groupList);
        intent.putExtra("EXTRA_GROUP_TYPE", 3);
        startActivityForResult(intent, 3020);
    }

    /**
     * Asks the bridge for group "0" and has the reply broadcast as "ACTION_UPDATE_GROUP_0", which
     * updateReceiver applies to the matching group in place; it is called from onResume and after
     * a delete.
     */
    private void requestGroupUpdate() {

        Group.sendGroupRequest(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, "0", "ACTION_UPDATE_GROUP_0", 0);
    }

    /**
     * The order-selection screen identifies the bridge only by its raw MAC from the current
     * settings.
     */
    private void openGroupsOrderSelection() {
        Intent intent = new Intent(context, ActivityGroupsOrderSelection.class);

        intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
        startActivityForResult(intent, 456);
    }

    /**
     * Shown when edit or delete is chosen for group id "0", which the popup result refuses to
     * change.
     */
    private void showLockedDialog() {
        MessageDialogFragment dialog = MessageDialogFragment.createFromResources( getActivity(), R.string.dialog_locked_title,  R.string.dialog_locked_group_text);
        dialog.setNeutralButton( R.string.button_ok, null);
        dialog.showDialog(getFragmentManager());
        return;
    }

    /**
     * Starts the help screen with eight title/text pairs, the "groups.htm" page and the groups
     * help title; no result is expected back.
     */
    private void openHelp() {
        globalData.logContent("action", "rooms_help");

        Intent intent = new Intent(context, ActivityHelp.class);
        ArrayList<NamedItem> list = new ArrayList<>();
        list.add(new NamedItem(context, R.string.info_d15_tap_title, R.string.info_d15_tap_text));
        list.add(new NamedItem(context, R.string.info_d2_light_title, R.string.info_d2_light_text));
        list.add(new NamedItem(context, R.string.info_d3_edit_title, R.string.info_d3_edit_text));
        list.add(new NamedItem(context, R.string.info_d10_title, R.string.info_d10_text));
        list.add(new NamedItem(context, R.string.info_d11_title, R.string.info_d11_text));
        list.add(new NamedItem(context, R.string.info_d16_options_title, R.string.info_d16_options_text));
        list.add(new NamedItem(context, R.string.info_d12_title, R.string.info_d12_text));
        list.add(new NamedItem(context, R.string.info_d17_filter_title, R.string.info_d17_filter_text));
        intent.putExtra("EXTRA_ITEMS", list);
        String link = "groups.htm";
        intent.putExtra("EXTRA_LINK", link);

        String titleString = getString(R.string.action_help_groups);
        intent.putExtra("EXTRA_TITLE", titleString);

        startActivity(intent);
    }



    /**
     * Builds the overflow menu; the third IdLabel argument is the id returned as EXTRA_SELECTED_ID
     * to result 234. The add-zone (6) and add-room (1) entries appear only when device is set and
     * supportsFeature33 is true.
     */
    private void showRoomMenu() {
        ArrayList<IdLabel> list = new ArrayList<>();

        // always add the item for new groups, rooms and zones only if supported
        list.add(new IdLabel(context.getString(R.string.action_group_new), R.drawable.icon_action_add, 0));

        // device is checked here because this menu can also be opened from the options menu.
        if(device != null && device.getSettings().supportsFeature33()) {
            list.add(new IdLabel(context.getString(R.string.action_zone_add), R.drawable.icon_action_add, 6));
            list.add(new IdLabel(context.getString(R.string.action_room_add), R.drawable.icon_action_add, 1));
        }

        // always add checkbox items
        int icon = globalData.preferences.groupsSections ? R.drawable.icon_checkbox_checked_white : R.drawable.icon_checkbox_empty_white;
        // Ids 3 and 7 toggle groupsSections and groupsSmall in result 234, and their checkbox
        // icons mirror the current preference values.
        list.add(new IdLabel(getString(R.string.rooms_filter_group_by_type), icon, 3));
        icon = globalData.preferences.groupsSmall ? R.drawable.icon_checkbox_checked_white : R.drawable.icon_checkbox_empty_white;
        list.add(new IdLabel(getString(R.string.rooms_show_hidden_groups), icon, 7));

        // always add normal items
        list.add(new IdLabel(getString(R.string.action_groups_order), R.drawable.icon_sync_white, 8));
        // Id 4 makes this screen the start fragment (preference value 2), id 8 opens group
        // ordering, and id 5 opens help.
        list.add(new IdLabel(getString(R.string.action_set_start), R.drawable.icon_start_white, 4));

        list.add(new IdLabel(context.getString(R.string.action_help), R.drawable.icon_info_white, 5));

        Intent intent = new Intent(context, ActivityPopup.class);
        intent.putExtra("EXTRA_ENTRY_LIST", list);
        intent.putExtra("EXTRA_TITLE", this.getString(R.string.action_room_menu));
        // The choice comes back to onActivityResult under request 234.
        startActivityForResult(intent, 234);
    }



    @Override
    public int getTitleResId() {
        return R.string.drawer_rooms_list;
    }



    /**
     * Rebuilds all sections in order: an optional tip header, the flex button row, then the group
     * sections. It returns before clearing anything when there is no device. Callers must still
     * notify the adapter; refreshUi and onButtonClicked do this right after calling it.
     */
    private void rebuildList() {
        if (device == null)
            return;

        adapter.removeAllSections();

        // headerGroups is flipped by the tip's hide button (action_button in onButtonClicked),
        // which removes this header on the next rebuild.
        if (globalData.preferences.headerGroups) {
            ActionRowAdapter headerNoHeaders = new ActionRowAdapter( context, getString(R.string.groups_tip),  getString(R.string.groups_tip_first_line), getString(R.string.button_hide_tip), 0);
            headerNoHeaders.setActionListener(this);
            adapter.addSection(headerNoHeaders);
        }

        // groupsSmall selects the compact row layout, and the same flag switches the hidden on/off
        // button below.
        int layout = globalData.preferences.groupsSmall ? R.layout.list_item_light_dual : R.layout.list_item_light_large_dual;

        // the ids are handled in onItemClick
        ArrayList<ColorOption> list = new ArrayList<>();
        // The third argument becomes the secondary value that onItemClick switches on: 0 group, 1
        // zone, 2 room, 3 sectioning, 5 hidden/small, 6 order, 4 room menu. These ids differ from
        // the ones showRoomMenu uses.
        list.add(new ColorOption( getString(R.string.menu_group_add), R.drawable.icon_action_add, 0));
        list.add(new ColorOption( getString(R.string.menu_zone_add), R.drawable.icon_action_add, 1));
        list.add(new ColorOption( getString(R.string.menu_room_add), R.drawable.icon_action_add, 2));
        // The label and checkbox icon show the current groupsSections value; the id stays 3 either
        // way.
        list.add( globalData.preferences.groupsSections ?  new ColorOption(getString(R.string.menu_group_by_on), R.drawable.icon_checkbox_checked, 3) :  new ColorOption(getString(R.string.menu_group_by_off), R.drawable.icon_checkbox_empty, 3));
        list.add( globalData.preferences.groupsSmall ? new ColorOption(getString(R.string.menu_hidden_on), R.drawable.icon_invisible_white, 5) : new ColorOption( getString(R.string.menu_hidden_off), R.drawable.icon_visible_white, 5));
        list.add(new ColorOption( getString(R.string.menu_groups_order), R.drawable.icon_sync_white, 6));
        list.add(new ColorOption( getString(R.string.info), R.drawable.icon_more_white, 4));

        FlexItemAdapter topItemsAdapter = new FlexItemAdapter( globalData, list, R.layout.row_flex_item_button);
        topItemsAdapter.setListener(this);
        adapter.addSection(topItemsAdapter);

        // The bridge's own list is read here, and in unsectioned mode the adapter receives it
        // directly rather than a copy.
        ArrayList<Group> groupList = device.getGroups();

        // In sectioned mode, groups split by type: 1 goes to rooms, 3 to zones and anything else
        // to others, each keeping its source order. For example, types [1, 3, 0, 1] give 2 rooms,
        // 1 zone and 1 other, added in the order rooms, zones, others. Empty sections are skipped.
        if (globalData.preferences.groupsSections) {

            ArrayList<Group> otherGroups = new ArrayList<Group>();
            ArrayList<Group> zoneGroups = new ArrayList<Group>();
            ArrayList<Group> roomGroups = new ArrayList<Group>();

            for (int i = 0; i < groupList.size(); i++) {
                Group lm = groupList.get(i);

                // group type 1 = room, 3 = zone
                if (lm.type == 1) {
                    roomGroups.add(groupList.get(i));
                    continue;
                }

                if (lm.type == 3) {
                    zoneGroups.add(groupList.get(i));
                    continue;
                }

                otherGroups.add(groupList.get(i));
            }


            if(roomGroups.size() > 0) {
                LightListAdapter roomAdapter= new LightListAdapter(this.context, getString(R.string.group_headline_rooms), roomGroups, layout);
                roomAdapter.setItemClickListener(this);
                roomAdapter.setBrightnessListener(this);
                adapter.addSection(roomAdapter);
            }


            if(zoneGroups.size() > 0) {
                LightListAdapter zoneAdapter = new LightListAdapter(this.context, getString(R.string.group_headline_zones), zoneGroups, layout);
                zoneAdapter.setItemClickListener(this);
                zoneAdapter.setBrightnessListener(this);
                adapter.addSection(zoneAdapter);
            }


            if(otherGroups.size() > 0) {
                LightListAdapter otherAdapter= new LightListAdapter(this.context, getString(R.string.group_headline_others), otherGroups, layout);
                otherAdapter.setItemClickListener(this);
                otherAdapter.setBrightnessListener(this);
                adapter.addSection(otherAdapter);
            }

        } else {

            // In unsectioned mode, every group goes into one section with an empty headline.
            LightListAdapter roomAdapter= new LightListAdapter(this.context, "" , groupList, true, layout);
            roomAdapter.setItemClickListener(this);
            roomAdapter.setBrightnessListener(this);
            adapter.addSection(roomAdapter);
        }

    }

    /**
     * Runs on the dialog's "yes" button: it sends a delete for tempGroupId, with the reply action
     * set to the resources update, then requests group "0" again. tempGroupId is not reset
     * afterwards.
     */
    private final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // An empty id means no group was stored by confirmDeleteGroup, so nothing is sent.
            if (tempGroupId.length() <= 0)
                return;

            globalData.logContent("action", "room_delete");

            String ip = globalData.getSelectedBridgeIp();
            String username = globalData.getSelectedBridgeKey();
            String mac = globalData.getSelectedBridgeId();

            Group.sendDeleteGroup(ip, username, mac, context, tempGroupId, "ACTION_UPDATE_RESOURCES", 3);
            requestGroupUpdate();
        }
    }


    /**
     * The id is stored in the field before the dialog opens because the listener runs later and
     * reads only that field; "yes" is the negative button and "no" is the neutral one.
     */
    public void confirmDeleteGroup(Group dstGroup) {

        tempGroupId  = dstGroup.id;

        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), dstGroup.name, getString(R.string.group_delete_qap));
        dialog.setNegativeButton(R.string.button_yes, new DeleteConfirmListener());
        dialog.setNeutralButton(R.string.button_no, null);
        dialog.showDialog(getFragmentManager());
    }


    /**
     * Records the row in tempIndex, which result 3001 requires, and passes the group's id, name,
     * type and class so the editor can return the id for sendUpdateGroup.
     */
    public void editGroup(Group group, int position) {
        tempIndex = position;

        ArrayList<Object> lightList = new ArrayList<Object>();
        lightList.addAll(device.getLights());

        ArrayList<Group> groupList = new ArrayList<Group>();
        groupList.addAll(device.getGroups());

        Intent intent = new Intent(getActivity().getApplicationContext(), ActivityGroupNewEdit.class);
        intent.putExtra("EXTRA_GROUP_LIST", groupList);
        intent.putExtra("EXTRA_LIGHT_LIST", lightList);
        intent.putExtra("EXTRA_GROUP_ID", group.id);
        intent.putExtra("EXTRA_GROUP_NAME", group.name);
        intent.putExtra("EXTRA_GROUP_TYPE", group.type);
        intent.putExtra("EXTRA_GROUP_CLASS", group.typeName);
        startActivityForResult(intent, 3001);
    }


    /**
     * Sends the new brightness with an empty reply action, then updates the local group and
     * redraws without rebuilding the sections.
     */
    @Override
    public void onBrightnessChanged(Group item, int brightness) {

        // there was a brightness change
        Group.sendBrightness(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, item.id, brightness, "", 0);

        item.brightness = brightness;

        adapter.notifyDataSetChanged();
        listView.invalidate();
    }


    /**
     * Remembers the group and row for result 123. The list order fixes the returned position: 0
     * switch, 1 color, 2 color temperature, 3 edit, 4 delete, 5 dependencies, 6 id info, 7 copy.
     * The first label depends on locked.
     */
    public void showGroupPopup(Group group, int row) {

        chosenGroup = group;
        chosenIndex = row;

        ArrayList<IdLabel> list = new ArrayList<>();

        if (chosenGroup.locked)
            list.add(new IdLabel(context.getString(R.string.group_switch_on), R.drawable.icon_power_on_white));
        else
            list.add(new IdLabel(context.getString(R.string.group_switch_off), R.drawable.icon_power_off_white));

        list.add(new IdLabel(context.getString(R.string.group_color_picker), R.drawable.icon_palette_white));
        list.add(new IdLabel(context.getString(R.string.group_color_temp), R.drawable.icon_temperature_white));
        list.add(new IdLabel(context.getString(R.string.group_edit), R.drawable.icon_edit_white));
        list.add(new IdLabel(context.getString(R.string.group_delete), R.drawable.icon_delete_white));
        list.add(new IdLabel(context.getString(R.string.group_dependencies), R.drawable.icon_view_grid_white));
        list.add(new IdLabel(context.getString(R.string.group_info_id), R.drawable.icon_info_id_white));
        list.add(new IdLabel(context.getString(R.string.group_copy), R.drawable.icon_copy_white));

        Intent intent = new Intent(context, ActivityPopup.class);
        intent.putExtra("EXTRA_ENTRY_LIST", list);
        intent.putExtra("EXTRA_TITLE", chosenGroup.name);
        startActivityForResult(intent, 123);
    }


    /**
     * After the license check, opens the color popup with the group and the bridge's ip, key and
     * id. isXY picks the starting mode, and the result comes back to request 345.
     */
    public void openColorPicker(Group dstGroup, boolean isXY) {
        if(!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
            LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
            return;

        }
        globalData.logContent("action", (isXY ? "room_color" : "room_ct"));

        Intent intent = new Intent(getActivity(), ActivityPopupLight.class);

        intent.putExtra("EXTRA_GROUP", dstGroup);
        intent.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
        intent.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
        intent.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
        // The popup height is 90% of the window's decor view height; for example, a decor height
        // of 2000 px gives 1800, while the width is passed unscaled.
        intent.putExtra("EXTRA_PARENT_HEIGHT", (int) (getActivity().getWindow().getDecorView().getHeight() * 0.90f));
        intent.putExtra("EXTRA_PARENT_WIDTH", (int) (getActivity().getWindow().getDecorView().getWidth()));

        intent.putExtra("EXTRA_START_MODE_XY", isXY);
        intent.putExtra("EXTRA_LARGE_VIEW", true);

        startActivityForResult(intent, 345);
    }

    // simple toggle
    public void toggleGroupEnabled(Group group, int row) {

        // Same license rule as the editors: users without a basic or admin license may only switch
        // groups on bridge index 0.
        if(!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
            LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
            return;
        }
        globalData.logContent("action", "room_switch");

        // The request uses chosenGroup's id. Both callers reach this point with chosenGroup
        // already set to this group, from onItemAction or from the popup result. The local locked
        // value is set before any reply arrives, so the switch moves at once, and the resources
        // reply rebuilds the list later.
        boolean newValue = !group.locked;
        Group.sendSwitchGroup(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, chosenGroup.id, newValue, "ACTION_UPDATE_RESOURCES", 3);
        group.locked = newValue;

        // update the view
        adapter.notifyDataSetChanged();
        listView.invalidate();
    }


    /**
     * Runs the rebuild, notify and invalidate together on the UI thread, so it can be called from
     * any thread; it needs the fragment to be attached to an activity.
     */
    public void refreshUi() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    rebuildList();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                }
            });
    }

    /**
     * Records the group and row first so later popup results know their target. The toggle switch
     * flips the group, the switch layout or card opens the popup, and any other id is ignored.
     */
    @Override
    public void onItemAction(Group group, int position, int actionId) {
        chosenGroup = group;
        chosenIndex = position;

        switch (actionId) {
            case R.id.toggleSwitch:
                toggleGroupEnabled(group, position);
                break;

            case R.id.switchLayout:
            case R.id.cardView:
                showGroupPopup(group, position);
                break;
        }
    }

    /**
     * btn_more opens help; action_button flips the tip-header preference, saves it and rebuilds at
     * once so the header appears or disappears.
     */
    @Override
    public void onButtonClicked(int id) {
        switch (id) {

            case R.id.btn_more:
                openHelp();
                break;

            case R.id.action_button:
                globalData.preferences.headerGroups = !globalData.preferences.headerGroups;
                globalData.saveAll();
                rebuildList();
                adapter.notifyDataSetChanged();
                listView.invalidate();
                break;
        }
    }


    /**
     * Menu item ids are bridge index + 1, as added in onCreateView; for example, item id 3 selects
     * bridge index 2. The fragment is then replaced by a fresh instance and the transaction runs
     * immediately. Returning false leaves the check mark to the new fragment's onResume.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int position = item.getItemId() - 1;
        globalData.setSelectedBridgeIndex(position);

        RoomsFragment newFragment = new RoomsFragment();
        mainActivity.fragmentManager.beginTransaction().replace(R.id.container, newFragment).commit();
        mainActivity.fragmentManager.executePendingTransactions();

        return false;
    }

    /**
     * Cases that open an editor, menu or screen return at once; the two preference toggles break
     * out so the preferences are saved and the list is rebuilt.
     */
    @Override
    public void onItemClick(ColorOption item, int position, int id, int[] arr, int state) {
        switch(item.getSecondaryValue()) {
            case 0:
                openNewGroupEditor();
                return;


            case 2:
                openNewRoomEditor();
                return;


            case 1:
                openNewZoneEditor();
                return;

            case 3:
                globalData.logContent("action", "rooms_group_by_type");
                globalData.preferences.groupsSections = !globalData.preferences.groupsSections;
                break;


            case 4:
                showRoomMenu();
                return;


            case 5:
                globalData.preferences.groupsSmall = !globalData.preferences.groupsSmall;
                break;


            case 6:
                openGroupsOrderSelection();
                return;

            default:
                return;
        }

        globalData.saveAll();
        refreshUi();
    }

    /**
     * Dispatches on the request codes used above; every branch first requires RESULT_OK and
     * non-null extras, and any unmatched code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The new-group editor returns the chosen light identifiers, the name and the group class.
        if (requestCode == 3000) {
            if (resultCode != Activity.RESULT_OK)
                return;

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            globalData.logContent("action", "rooms_new_group");

            ArrayList<String> lightIdentifierList = extras.getStringArrayList("EXTRA_LIGHT_IDENTIFIER");
            String name = extras.getString("EXTRA_GROUP_NAME", "");
            String group_type = extras.getString("EXTRA_GROUP_CLASS", "");

            // Nothing is sent unless the name is non-empty and a light list was returned; the
            // resources broadcast that follows refreshes the list.
            if (name.length() > 0 && lightIdentifierList != null) {
                Group.sendCreateGroup(
                        globalData.getSelectedBridgeIp(),
                        globalData.getSelectedBridgeKey(),
                        globalData.getSelectedBridgeId(), context, name,
                        lightIdentifierList,
                        group_type,
                        "ACTION_UPDATE_RESOURCES", 3);
            }
            return;
        }


        // The new-room result has the same checks as 3000 but sends a group definition instead.
        if (requestCode == 3010) {
            if (resultCode != Activity.RESULT_OK)
                return;

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            globalData.logContent("action", "rooms_new_room");
            ArrayList<String> lightIdentifierList = extras.getStringArrayList("EXTRA_LIGHT_IDENTIFIER");
            String name = extras.getString("EXTRA_GROUP_NAME", "");
            String group_type = extras.getString("EXTRA_GROUP_CLASS", "");

            if (name.length() > 0 && lightIdentifierList != null) {
                Group.sendGroupDefinition(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, name, lightIdentifierList, group_type, "ACTION_UPDATE_RESOURCES", 3);
            }
            return;
        }

        // The new-zone result has the same checks as 3000 but uses the alternate definition
        // request.
        if (requestCode == 3020) {
            if (resultCode != Activity.RESULT_OK)
                return;

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            globalData.logContent("action", "rooms_new_zone");
            ArrayList<String> lightIdentifierList = extras.getStringArrayList("EXTRA_LIGHT_IDENTIFIER");
            String name = extras.getString("EXTRA_GROUP_NAME", "");
            String group_type = extras.getString("EXTRA_GROUP_CLASS", "");

            if (name.length() > 0 && lightIdentifierList != null) {
                Group.sendGroupDefinitionAlternate(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, name, lightIdentifierList, group_type, "ACTION_UPDATE_RESOURCES", 3);
            }
            return;
        }

        // The edit result applies only when editGroup ran in this instance, shown by tempIndex not
        // being -1.
        if (requestCode == 3001) {
            if (resultCode != Activity.RESULT_OK)
                return;

            if (tempIndex <= -1)
                return;

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            globalData.logContent("action", "room_edit");

            ArrayList<String> lightIdentifierList = extras.getStringArrayList("EXTRA_LIGHT_IDENTIFIER");
            String name = extras.getString("EXTRA_GROUP_NAME", "");
            String group_class = extras.getString("EXTRA_GROUP_CLASS", "");
            String group_id = extras.getString("EXTRA_GROUP_ID", "");

            // Both the name and the group id must be non-empty; the light list is passed as
            // returned.
            if (name.length() > 0 && group_id.length() > 0) {
                Group.sendUpdateGroup(
                        globalData.getSelectedBridgeIp(),
                        globalData.getSelectedBridgeKey(),
                        globalData.getSelectedBridgeId(),
                        context,
                        group_id,
                        name,
                        lightIdentifierList,
                        group_class,
                        "ACTION_UPDATE_RESOURCES", 3);
            }
            return;
        }


        // The group popup result: a single license check here covers every popup action, including
        // those that have no check of their own.
        if (requestCode == 123) {
            if (resultCode != Activity.RESULT_OK)
                return;

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            int position = extras.getInt("EXTRA_SELECTED", -1);

            // A missing EXTRA_SELECTED gives -1, meaning nothing was picked.
            if (position <= -1)
                return;

            // license check
            if(!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
                LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                return;

            }

            // Positions follow the entry order built in showGroupPopup.
            switch (position) {
                case 0:
                    toggleGroupEnabled(chosenGroup, chosenIndex);
                    return;

                case 1:
                    openColorPicker(chosenGroup, true);
                    return;

                case 2:
                    openColorPicker(chosenGroup, false);
                    return;

                case 3:
                    // Group id "0" cannot be edited; the locked dialog is shown instead.
                    if (chosenGroup.id.equals("0")) {
                        showLockedDialog();
                        return;
                    }
                    editGroup(chosenGroup, chosenIndex);
                    return;

                // Opens the list of rules that use this group on this bridge, identified by its
                // raw MAC.
                case 5:
                    globalData.logContent("action", "room_usage");

                    Intent intent = new Intent(getActivity(), ActivityRulesList.class);
                    intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
                    intent.putExtra("EXTRA_GROUP", chosenGroup);
                    startActivity(intent);
                    return;

                // Copy is the only popup action that falls through to saveAll after calling
                // device.addGroupIdOf.
                case 7:
                    device.addGroupIdOf(chosenGroup);
                    break;

                case 6:
                    // Shows the group's id under the type-info label.
                    MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), chosenGroup.name, getString(R.string.group_type_info) + ":\n" + chosenGroup.id);
                    dialog.setNeutralButton(R.string.button_ok, null);
                    dialog.showDialog(getFragmentManager());
                    return;

                case 4:
                    // Group id "0" cannot be deleted; otherwise the confirmation dialog decides.
                    if (chosenGroup.id.equals("0")) {
                        showLockedDialog();
                        return;
                    }

                    confirmDeleteGroup(chosenGroup);
                    return;

                default:
                    return;
            }

            globalData.saveAll();
            return;
        }

        // The room menu result: ids come from showRoomMenu, not from list positions.
        if (requestCode == 234) {
            if (resultCode != Activity.RESULT_OK)
                return;

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            int position = extras.getInt("EXTRA_SELECTED_ID", -1);
            // A missing EXTRA_SELECTED_ID gives -1, meaning nothing was picked.
            if (position <= -1)
                return;

            switch (position) {
                case 0:
                    openNewGroupEditor();
                    return;

                case 1:
                    openNewRoomEditor();
                    return;

                case 6:
                    openNewZoneEditor();
                    return;

                // Flips sectioning and rebuilds the sections, then saves after the switch.
                case 3:
                    globalData.logContent("action", "rooms_group_by_type");
                    globalData.preferences.groupsSections = !globalData.preferences.groupsSections;
                    rebuildList();
                    break;

                case 5:
                    openHelp();
                    return;

                case 8:
                    openGroupsOrderSelection();
                    return;

                // Flips the compact layout, then saves and refreshes itself instead of falling
                // through.
                case 7:
                    globalData.preferences.groupsSmall = !globalData.preferences.groupsSmall;
                    globalData.saveAll();
                    refreshUi();
                    return;

                case 4:
                    globalData.logContent("action", "rooms_start");
                    // Stores 2 as the start fragment preference, which is saved after the switch.
                    globalData.preferences.fragment = 2;
                    break;

                default:
                    return;
            }

            globalData.saveAll();
            return;
        }

        // The color picker result: it is ignored unless it succeeded and a chosen group is still
        // set.
        if (requestCode == 345) {
            if (resultCode != Activity.RESULT_OK || chosenGroup == null)
                return;

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            // Brightness defaults to 0 if missing; a color temperature of -1 means none was
            // returned, so the x/y pair is used instead.
            int bri = extras.getInt("EXTRA_RETURN_BRI");
            int ct = extras.getInt("EXTRA_RETURN_CT", -1);

            if (ct == -1) {
                float x = extras.getFloat("EXTRA_RETURN_X");
                float y = extras.getFloat("EXTRA_RETURN_Y");
                chosenGroup.brightness = bri;
                // x and y go through ApiErrors.xyToColor to give the color stored on the group.
                chosenGroup.setColor(ApiErrors.xyToColor(new float[]{x, y}, ""));

            } else {
                chosenGroup.brightness = bri;
                chosenGroup.setColorTemp(ct);
            }

            // update the view
            chosenGroup.locked = true;
            // The group is marked locked, the same state toggleGroupEnabled treats as switched on,
            // and the rows are redrawn without a rebuild.
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the devices menu, whose devices_action item opens showRoomMenu.
        inflater.inflate( R.menu.devices, menu);
    }


    /**
     * Inflates the layout and binds the inherited listView, empty-state and retry views. It then
     * takes the selected bridge as device and fills the adapter before attaching it. device must
     * be set here because onResume uses it right away.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView19 = inflater.inflate( R.layout.fragment_item19, container, false);

        listView = rootView19.findViewById( R.id.recyclerview);

        bottomNav = (BottomNavigationView) rootView19.findViewById( R.id.navigation_devices);
        bottomNav.setOnNavigationItemSelectedListener(this);

        emptyLayout = rootView19.findViewById( R.id.connect_failed_layout);
        emptyText = rootView19.findViewById( R.id.connect_failed_text);

        retryButton = rootView19.findViewById( R.id.connect_failed_retry);
        retryButton.setOnClickListener(this);

        device = globalData.getSelectedBridge();
        adapter = new ItemAdapter();


        // updateView runs before rebuildList so the connection status is shown together with the
        // first list.
        updateView(device.getSettings());
        rebuildList();

        listView.setAdapter(adapter);

        setHasOptionsMenu(true);

        // more than one bridge -> bottomnavigationview
        if (globalData.getBridgeCount() > 1) {

            // Each bridge becomes a menu item with id i + 1, order 0, its settings name as the
            // label and its bridge icon; onNavigationItemSelected undoes the + 1.
            for (int i = 0; i < globalData.getBridgeCount(); i++) {
                Bridge dstBridge = globalData.getBridge(i);
                Menu bridges = bottomNav.getMenu();
                bridges.add(0, i + 1, 0, dstBridge.getSettings().name).setIcon(dstBridge.getBridgeIconResource());
            }
            bottomNav.setVisibility(View.VISIBLE);
        } else
            bottomNav.setVisibility(View.GONE);


        return rootView19;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {

        // Only devices_action opens the menu, but true is returned for every item.
        if (item.getItemId() ==  R.id.devices_action)
            showRoomMenu();
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the two registrations in onResume, which leaves no broadcasts arriving while
        // paused.
        getActivity().unregisterReceiver(updateReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();

        // From Android O on, the receiver is registered as not exported, so only broadcasts from
        // within the app reach it; the same receiver is registered once for each filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            getActivity().registerReceiver(updateReceiver, filterUpdate, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
            getActivity().registerReceiver(updateReceiver, filterUpdate);
        }

        // reconnect to the bridge and request group 0
        device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
        // The group "0" request is sent after registration, so its "ACTION_UPDATE_GROUP_0" reply
        // can reach updateReceiver.
        requestGroupUpdate();

        // update the bottom navigationview - select the current bridge
        if (globalData.getBridgeCount() > 1)
            bottomNav.getMenu().getItem(globalData.getSelectedBridgeIndex()).setChecked(true);
    }

}
