package app.hue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ColorMath.ApiErrors;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import d2.LightInfo;

import app.adapter.ItemAdapter;
import app.lamps.LampListAdapter;
import app.ui.devices.LightListAdapter;
import bridge.api.BridgeRefreshTask;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityPopupLight;
import de.dravilix.all4hue.activities.ActivityPopupLightGradient;
import de.dravilix.all4hue.components.MyRecyclerView2023;

import java.util.ArrayList;

/**
 * Dialog to select lights from a list, has tabs with light or group selection.
 */

public class LightListFragment extends BasePageFragment implements
        LampListAdapter.ItemClickListener,
        LampListAdapter.BrightnessListener,
        LightListAdapter.ItemClickListener,
        LightListAdapter.BrightnessListener,
        LightListAdapter.ButtonListener,
        LampListAdapter.ActionListener {

    /**
     * refreshTask is posted to and removed from this one Handler, so every postDelayed and
     * removeCallbacks for it must go through this field.
     */
    private Handler handler = new Handler();
    private View rootView = null;
    private MyRecyclerView2023 recyclerView = null;

    private LampListAdapter groupSelector = null;
    /**
     * An empty key means the group section is not in listAdapter at the moment.
     */
    private String groupKey = "";

    private LightListAdapter lightSelector = null;
    /**
     * An empty key means the light section is not in listAdapter at the moment.
     */
    private String lightKey = "";

    private Group selectedGroup = null;
    private LightInfo selectedLight = null;

    /**
     * This flag gates both refreshTask and reloadLights. Only resetPosition sets it; allowsEdit
     * and c1 clear it.
     */
    private boolean refreshing = false;
    /**
     * When true the group selector section is shown, otherwise the light selector section.
     */
    private boolean groupMode = true;

    // adapter
    private ItemAdapter listAdapter = new ItemAdapter();

    // reloads the lights when the resources were updated
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a reload, and reloadLights still returns early unless
            // refreshing is set.
            if (intent.getAction().equals("ACTION_UPDATE_RESOURCES")) {
                reloadLights();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_listview_2023, container, false);
        recyclerView = rootView.findViewById(R.id.listview);

        // create and add light selector
        ArrayList empty = new ArrayList<LightInfo>();
        // The light selector starts with an empty list. resetPosition and reloadLights later fill
        // it with the page's group as its only item.
        lightSelector = new LightListAdapter(context, getString(R.string.txt_tab_all),
                getString(R.string.txt_tab_all_desc), empty, true);
        lightSelector.setItemClickListener(this);
        lightSelector.setBrightnessListener(this);
        lightSelector.setButtonListener(this);

        // create and add group selector
        groupSelector = new LampListAdapter(context, getString(R.string.header_group_lights),
                getString(R.string.txt_group_lights), pageData.selectedLights, true);
        groupSelector.setItemClickListener(this);
        groupSelector.setBrightnessListener(this);
        groupSelector.setActionListener(this);

        // Starts in group mode, so only the group section is added before the adapter is attached.
        updateAdapterData();

        recyclerView.setAdapter(listAdapter);
        setHasOptionsMenu(true);

        return rootView;
    }


    /**
     * Shows the section of the current mode and removes the other one
     */
    private void updateAdapterData() {
        // Afterwards exactly one key is non-empty. A section is only added while its key is empty,
        // so repeated calls never add it twice.
        if (groupMode) {
            if (groupKey.length() == 0)
                groupKey = listAdapter.addSection(groupSelector);
            if (lightKey.length() > 0) {
                listAdapter.removeSection(lightKey);
                lightKey = "";
            }
        } else {
            if (lightKey.length() == 0)
                lightKey = listAdapter.addSection(lightSelector);
            if (groupKey.length() > 0) {
                listAdapter.removeSection(groupKey);
                groupKey = "";
            }
        }
        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    /**
     * Skipping this page is not allowed
     */
    @Override
    public boolean allowsSkip() {
        return false;
    }


    /**
     * The page can always be left
     */
    @Override
    public boolean allowsEdit() {

        // stop the refresh task to prevent refreshing the data while editing
        handler.removeCallbacks(refreshTask);
        // Clearing the flag also makes reloadLights return early for a refresh already started or
        // a broadcast arriving later. removeCallbacks only cancels a run that is still queued.
        refreshing = false;

        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        // Stops the periodic refresh: a queued run of refreshTask sees the flag and neither
        // refreshes nor re-posts.
        refreshing = false;
        super.onPause();
    }


    @Override
    public void resetPosition() {
        // add the selected group as the 1st item at list 0
        ArrayList selectedGroup = new ArrayList<LightInfo>();
        selectedGroup.add(pageData.group);
        lightSelector.setItems(selectedGroup);

        groupSelector.setItems(pageData.selectedLights);

        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();

        // The first refresh runs 10 s (10000 ms) after the page is shown. After that each run
        // re-posts itself.
        refreshing = true;
        handler.postDelayed(refreshTask, 10000);
    }




    /**
     * Periodic task to update the settings of lights shown in the list
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The flag is checked when the run starts. Once it is cleared the chain ends, because
            // nothing re-posts the task.
            if (refreshing) {
                startUpdateTask();
                handler.postDelayed(refreshTask, 10000);
            }
        }
    };


    /**
     * Start an asynchronous task to update all resources from the bridge
     */
    private void startUpdateTask() {
        // start the update task
        BridgeRefreshTask.RefreshRequest refreshRequest = new BridgeRefreshTask.RefreshRequest(
                pageData.bridge, globalData.preferences.spareFlagH,
                new BridgeRefreshTask.ResultCallback() {
                    @Override
                    public void onResult(int result, String ip, String username) {
                        // Only the result status is kept; ip and username are not used here.
                        pageData.bridge.getSettings().setStatus(result);
                        reloadLights();
                    }
                }
        );
        // The refresh runs asynchronously. Its callback reaches reloadLights, which posts the list
        // update to the UI thread.
        new BridgeRefreshTask().execute(refreshRequest);
    }


    /**
     * Read light data again to refresh status
     */
    public void reloadLights() {
        // Also guards broadcast-triggered reloads, so nothing is rebuilt while the page is not
        // refreshing.
        if (!refreshing)
            return;

        // add the selected group as the 1st item at list 0
        ArrayList selectedGroup = new ArrayList<LightInfo>();
        // The group is fetched again by its stored id so that states from the last refresh are
        // shown. This replaces pageData.group.
        pageData.group = pageData.bridge.getGroup(pageData.groupId);
        selectedGroup.add(pageData.group);
        lightSelector.setItems(selectedGroup);

        // create the list of lights of the group
        ArrayList<LightInfo> selectedLights = new ArrayList<>();

        // add the lights identified by the stored IDs
        for (int l = 0; l < pageData.group.lightIds.size(); l++) {
            // Lights follow the group's lightIds order. Here every entry is added as returned,
            // with no reachable filter and no group entry.
            String id = (String) pageData.group.lightIds.get(l);
            selectedLights.add(pageData.bridge.getLight(id));
        }

        groupSelector.setItems(selectedLights);

        // request update on the mainthread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });

    }


    /**
     * Handle the return values from the sub-activities
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes match the startActivityForResult calls: 123 light menu, 234 light control,
        // 345 group menu, 456 group control, 567 gradient.
        switch (requestCode) {
            case 123: // menu actions for lamp entries
                if (resultCode != Activity.RESULT_OK) break;
                Bundle extras = data.getExtras();
                if (extras == null) break;
                // -1 means no entry was chosen. 1, 2 and 3 are the IdLabel ids given in
                // showLightMenu.
                int selected = extras.getInt("EXTRA_SELECTED_ID", -1);
                if (selected > -1){
                    switch (selected) {
                        case 1 :
                            // selectedLight was set in onItemClick before the menu opened; the
                            // result carries no light.
                            openLightPopup(selectedLight, true);
                            break;
                        case 2 :
                            openGradientPopup(selectedLight);
                            break;
                        case 3 :
                            openLightPopup(selectedLight, false);
                            break;
                    }
                }
                break;
            case 234: // control dialog for lights
                if (resultCode != Activity.RESULT_OK) break;
                if (selectedLight == null) break;
                // The switch body is one scope, so later cases assign extras, selected, bri and ct
                // declared in earlier cases.
                extras = data.getExtras();
                if (extras == null) break;

                // bri is 0 when the extra is missing.
                int bri = extras.getInt("EXTRA_RETURN_BRI");
                // A ct of -1 marks an xy colour result; any other value is a colour temperature.
                int ct = extras.getInt("EXTRA_RETURN_CT", -1);

                if (ct == -1) {
                    // set bri and color
                    float[] xy = new float[2];
                    xy[0] = extras.getFloat("EXTRA_RETURN_X");
                    xy[1] = extras.getFloat("EXTRA_RETURN_Y");

                    // set the values of the light
                    selectedLight.state.setBrightness(bri);
                    selectedLight.state.setXy(xy);
                } else {
                    // set bri and color temperature
                    selectedLight.state.setBrightness(bri);
                    selectedLight.setColorTemp(ct);
                }
                // The bulb is enabled now!
                selectedLight.state.setOn(true);

                listAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
                break;
            case 345: // menu actions for group entries
                if (resultCode != Activity.RESULT_OK) break;
                extras = data.getExtras();
                if (extras == null) break;
                selected = extras.getInt("EXTRA_SELECTED_ID", -1);
                if (selected > -1){
                    // The group menu only offers ids 1 and 3, so there is no gradient case.
                    switch (selected) {
                        case 1 :
                            openGroupPopup(selectedGroup, true);
                            break;
                        case 3 :
                            openGroupPopup(selectedGroup, false);
                            break;
                    }
                }
                break;
            case 456: // control dialog for groups
                if (resultCode != Activity.RESULT_OK) break;
                if (selectedGroup == null) break;
                extras = data.getExtras();
                if (extras == null) break;

                bri = extras.getInt("EXTRA_RETURN_BRI");
                ct = extras.getInt("EXTRA_RETURN_CT", -1);

                if (ct == -1) {
                    // set bri and color
                    float[] xy = new float[2];
                    xy[0] = extras.getFloat("EXTRA_RETURN_X");
                    xy[1] = extras.getFloat("EXTRA_RETURN_Y");

                    // set the values of the group
                    selectedGroup.brightness = bri;
                    selectedGroup.setColor(ApiErrors.xyToColor(xy, ""));
                } else {
                    // set bri and color temperature
                    selectedGroup.brightness = bri;
                    selectedGroup.setColorTemp(ct);
                }
                // The group is assumed enabled now
                selectedGroup.locked = true;

                listAdapter.notifyDataSetChanged();
                recyclerView.invalidate();

                // Pulls the new states from the bridge after a group change. The list is only
                // rebuilt when refreshing is set.
                startUpdateTask();

                break;
            case 567: // gradient dialog for lights
                if (resultCode != Activity.RESULT_OK) break;
                if (selectedLight == null) break;
                extras = data.getExtras();
                if (extras == null) break;

                bri = extras.getInt("EXTRA_RETURN_BRI");

                // The cast is unchecked, and a missing extra gives null, which is passed on
                // unchanged.
                ArrayList gradientPoints = (ArrayList) extras.getSerializable("EXTRA_RETURN_POINTS");
                // set the values of the light
                selectedLight.state.setBrightness(bri);
                selectedLight.setColorStops(gradientPoints);

                selectedLight.state.setOn(true);
                listAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
                break;
        }
    }


    /**
     * Brightness was changed by slider directly in the list item
     * This sends the selected value and updates the list
     */
    @Override
    public void onBrightnessChanged(LightInfo light, int value) {
        // Non-dimmable lights are ignored entirely: nothing is sent and local state is left
        // unchanged.
        if (!light.state.isBrightnessSet())
            return;

        // Passes the same action string the update receiver matches. Local state is updated at
        // once instead of waiting for a refresh.
        LightInfo.sendBrightness(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, light.lightId,
                value, "ACTION_UPDATE_RESOURCES", 0);
        light.state.setBrightness(value);

        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    /**
     * Brightness was changed by slider directly in the list item
     * This sends the selected value and updates the list
     */
    @Override
    public void onBrightnessChanged(Group group, int value) {
        // Unlike the light case, there is no dimmable check for groups.
        Group.sendBrightness(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context, group.id,
                value, "ACTION_UPDATE_RESOURCES", 0);
        group.brightness = value;

        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    /**
     * Button was pressed. This can be the "Lights" or "Groups" button
     * This just sets the new mode and updates the lists
     * @param resourceId id of the pressed button
     */
    @Override
    public void onButtonClicked(int resourceId) {
        // The "Room or group" button of either header (btnSecond, negative_button) sets groupMode
        // false, which shows lightSelector; the "Lights" button (btnFirst, positive_button) sets it true.
        groupMode = resourceId != R.id.btnSecond && resourceId != R.id.negative_button;
        updateAdapterData();
    }


    @Override
    public void onItemClick(LightInfo light, int position, int resourceId) {
        // Stored before dispatch, because later menu and popup results refer to selectedLight
        // rather than to position.
        selectedLight = light;
        switch (resourceId) {
            case R.id.toggleSwitch :
            case R.id.sliderLayout :
                toggleLight(light, position);
                break;
            case R.id.switchLayout :
            case R.id.imageIcon :
                showLightMenu(light, position);
                break;
        }
    }


    @Override
    public void onItemAction(Group group, int position, int resourceId) {
        // Stored before dispatch, because later menu and popup results refer to selectedGroup.
        selectedGroup = group;
        switch (resourceId) {
            case R.id.toggleSwitch :
            case R.id.cardView :
                toggleGroup(group, position);
                break;
            case R.id.switchLayout :
                showGroupMenu(group, position);
                break;
        }
    }


    public void showLightMenu(LightInfo light, int position) {
        // Plugs get no menu at all.
        if (light.isPlug()) return;
        ArrayList menuItems = new ArrayList<IdLabel>();
        menuItems.add(new IdLabel(context.getString(R.string.txt_action_set_values), R.drawable.hue_app_96, 1));
        // The gradient entry (id 2) is offered only for lights where isInGroup() holds.
        if (light.isInGroup())
            menuItems.add(new IdLabel(context.getString(R.string.txt_action_gradient), R.drawable.hue_gradient, 2));
        menuItems.add(new IdLabel(context.getString(R.string.txt_action_default_settings), R.drawable.ic_settings, 3));
        Intent lightMenu = new Intent(context, ActivityPopup.class);
        lightMenu.putExtra("EXTRA_ENTRY_LIST", menuItems);
        lightMenu.putExtra("EXTRA_TITLE", selectedLight.name);
        startActivityForResult(lightMenu, 123);
    }


    public void showGroupMenu(Group group, int position) {
        ArrayList menuItems = new ArrayList<IdLabel>();
        menuItems.add(new IdLabel(context.getString(R.string.txt_action_set_values), R.drawable.hue_app_96, 1));
        menuItems.add(new IdLabel(context.getString(R.string.txt_action_default_settings), R.drawable.ic_settings, 3));
        Intent lightMenu = new Intent(context, ActivityPopup.class);
        lightMenu.putExtra("EXTRA_ENTRY_LIST", menuItems);
        lightMenu.putExtra("EXTRA_TITLE", selectedGroup.name);
        startActivityForResult(lightMenu, 345);
    }


    public void toggleLight(LightInfo light, int position) {
        boolean on = !light.state.isOn();
        LightInfo.sendEnabled(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context,
                light.lightId, on, "ACTION_UPDATE_RESOURCES", 0);

        // Update data for the list
        light.state.setOn(on);

        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    public void toggleGroup(Group group, int position) {
        // locked serves as the group's on state here. The command goes to pageData.groupId, not to
        // group.id.
        boolean on = !group.locked;
        Group.sendSwitchGroup(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(), context,
                pageData.groupId, on, "ACTION_UPDATE_RESOURCES", 0);

        // Update data for the list
        group.locked = on;

        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    /**
     * Open the control dialog for the group.
     * The result is handled in onActivityResult().
     *
     * @param defaultXy value passed as EXTRA_START_MODE_XY
     */
    public void openGroupPopup(Group group, boolean defaultXy) {
        Intent lightColorWheel = new Intent(getActivity(), ActivityPopupLight.class);

        lightColorWheel.putExtra("EXTRA_GROUP", group);

        lightColorWheel.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
        lightColorWheel.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
        lightColorWheel.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());

        // The popup gets 90% of the window height, e.g. 2000 px becomes 1800 px. The width is
        // passed in full.
        int parentHeight = (int) (0.9F * getActivity().getWindow().getDecorView().getHeight());
        int parentWidth = getActivity().getWindow().getDecorView().getWidth();

        lightColorWheel.putExtra("EXTRA_PARENT_HEIGHT", parentHeight);
        lightColorWheel.putExtra("EXTRA_PARENT_WIDTH", parentWidth);

        lightColorWheel.putExtra("EXTRA_START_MODE_XY", defaultXy);
        lightColorWheel.putExtra("EXTRA_LARGE_VIEW", true);

        startActivityForResult(lightColorWheel, 456);
    }


    /**
     * Open the control dialog for the light.
     * The result is handled in onActivityResult().
     *
     * @param defaultXy value passed as EXTRA_START_MODE_XY
     */
    public void openLightPopup(LightInfo light, boolean defaultXy) {
        Intent lightColorWheel = new Intent(getActivity(), ActivityPopupLight.class);

        lightColorWheel.putExtra("EXTRA_LIGHT", light);

        lightColorWheel.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
        lightColorWheel.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
        lightColorWheel.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());

        int parentHeight = (int) (0.9F * getActivity().getWindow().getDecorView().getHeight());
        int parentWidth = getActivity().getWindow().getDecorView().getWidth();

        lightColorWheel.putExtra("EXTRA_PARENT_HEIGHT", parentHeight);
        lightColorWheel.putExtra("EXTRA_PARENT_WIDTH", parentWidth);

        lightColorWheel.putExtra("EXTRA_START_MODE_XY", defaultXy);
        lightColorWheel.putExtra("EXTRA_LARGE_VIEW", true);

        startActivityForResult(lightColorWheel, 234);
    }


    /**
     * Open the gradient dialog for the light.
     * The result is handled in onActivityResult().
     */
    public void openGradientPopup(LightInfo light) {
        Intent lightGradient = new Intent(getActivity(), ActivityPopupLightGradient.class);

        lightGradient.putExtra("EXTRA_LIGHT", light);

        lightGradient.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
        // Only the gradient popup also receives port and SSL.
        lightGradient.putExtra("EXTRA_PORT", globalData.getSelectedBridgePort());
        lightGradient.putExtra("EXTRA_SSL", globalData.isSelectedBridgeSsl());
        lightGradient.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
        lightGradient.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());

        int parentHeight = (int) (0.9F * getActivity().getWindow().getDecorView().getHeight());
        int parentWidth = getActivity().getWindow().getDecorView().getWidth();

        lightGradient.putExtra("EXTRA_PARENT_HEIGHT", parentHeight);
        lightGradient.putExtra("EXTRA_PARENT_WIDTH", parentWidth);

        lightGradient.putExtra("EXTRA_LARGE_VIEW", true);

        startActivityForResult(lightGradient, 567);
    }

}
