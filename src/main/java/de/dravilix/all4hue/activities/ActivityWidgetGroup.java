/*
 * Sets up a home-screen widget: the user picks a bridge account (a picker appears only when more
 * than one is stored) and then one of that bridge's groups. The choice is stored as a WidgetConfig
 * and pushed to WidgetGroup by an update broadcast. When the bridge's status is not 0, it connects
 * and reports back with an ACTION_UPDATE_RESOURCES broadcast; the receiver registered while the
 * screen is resumed then refreshes the status row and the group list. Sections are added to and
 * removed from one ItemAdapter by the keys addSection returns, kept in sceneSelectorKey and
 * groupSelectorKey. The picked group's id, name and type name wait in sceneId, sceneName and
 * sceneExtra until save.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.Group;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.WidgetConfig;
import app.ui.devices.BulbListAdapter;

import bridge.api.BridgeInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.widgets.WidgetGroup;

import app.bridges.BridgeAdapter;

import java.util.ArrayList;

public class ActivityWidgetGroup extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, BridgeAdapter.OnBridgeClickListener {


    // data
    private BridgeAdapter accountPicker = null;
    /**
     * Filled by onItemClick from the picked group and cleared every time the group list is
     * rebuilt.
     */
    private String sceneId = "";
    private String sceneName = "";
    private String sceneExtra = "";
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    /**
     * Keys returned by addSection for the group list and the status row; empty means that section
     * is not shown.
     */
    private String sceneSelectorKey = "";
    private String groupSelectorKey = "";

    private int widgetId = 0;

    private GlobalData app = null;
    /**
     * The bridge of the selected account, looked up by the MAC address kept in groupId.
     */
    private Bridge group = null;
    private String groupId = "";

    private int counter = 0;

    private ArrayList bridges = null;

    public IntentFilter updateFilter = new IntentFilter( "ACTION_UPDATE_RESOURCES" ) ;


    /**
     * On an update, refreshes the status row and rebuilds the group list only once the status is
     * 0.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if( intent.getAction().equals("ACTION_UPDATE_RESOURCES") )  {

                applyGroupState(group.getSettings());

                if (group.getSettings().getStatus() == 0) {
                    rebuildSceneList();
                }

            }
        }
    };


    /**
     * Clears the current pick and removes the old list first, so a group of a previously chosen
     * bridge cannot be saved. Groups are listed only when the status is 0, and the group with id
     * "0" is skipped.
     */
    private void rebuildSceneList() {


        sceneId = "";
        sceneName = "";
        sceneExtra = "";

        if (sceneSelectorKey.length() > 0) {
            adapter.removeSection(sceneSelectorKey);
            sceneSelectorKey = "";
        }

        ArrayList list = new ArrayList();

        if (group.getSettings().getStatus() == 0) {

            for (Group item : (ArrayList<Group>) group.getGroups()) {
                if (item.id.equalsIgnoreCase("0"))
                    continue;

                list.add(item);
            }
        }

        // The all-rooms entry is placed at index 0 and preselected only when at least one other
        // group exists; otherwise no list section is added at all.
        if (list.size() > 0) {
            list.add(0, new Group(getString(R.string.global_allRooms), ""));

            BulbListAdapter newListAdapter = new BulbListAdapter(app, list, getString(R.string.addWidget_pickGroupTitle), getString(R.string.addWidget_pickGroupInfo));
            newListAdapter.setItemClickListener(this);
            newListAdapter.setSelectedPosition(0);

            sceneSelectorKey = adapter.addSection(newListAdapter);
        }

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }


    private void saveWidgetAndFinish() {

        saveWidget(widgetId, sceneId, sceneName, sceneExtra, groupId);
        finish();

    }


    /**
     * Persists the config, sends APPWIDGET_UPDATE to WidgetGroup for this single id, and returns
     * RESULT_OK with EXTRA_APPWIDGET_ID as the widget host expects from a configuration screen.
     */
    private void saveWidget(int id, String lightId, String lightLabel, String extraLabel, String lightGroupId) {

        WidgetConfig item = new WidgetConfig(id, lightId, lightLabel, extraLabel, lightGroupId);

        app.addWidget(item);
        app.saveAll();

        Intent intent = new Intent(this, WidgetGroup.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = {id};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);


        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        setResult(RESULT_OK, resultValue);

    }


    /**
     * Shows the status text as a row when info is non-empty and removes that row when it is empty.
     * The row is added once and is not replaced when the text changes.
     */
    private void updateGroupSelector(String info) {

        if (info.length() > 0) {
            if (groupSelectorKey.length() == 0) {
                ActionRowAdapter item = new ActionRowAdapter(app, info, "", 0);
                groupSelectorKey = adapter.addSection(item);
            }
        } else {
            if (groupSelectorKey.length() > 0) {
                // delete group component
                adapter.removeSection(groupSelectorKey);
                groupSelectorKey = "";
            }
        }
    }



    //region BulbListAdapter.OnItemClickListener
    @Override
    public void onItemClick(Group item, int position, int id) {

        // Stores the picked group's fields and moves the list's highlight to the tapped position.
        sceneId = item.id;
        sceneName = item.name;
        sceneExtra = item.typeName;

        ((BulbListAdapter)adapter.getSection(sceneSelectorKey)).setSelectedPosition(position);

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }
    //endregion



    public void applyGroupState(de.dravilix.all4hue.data.BridgeInfo state) {

        int status = state.getStatus();

        String info = "";
        if (status != 0)
            info = state.getStatusText(app, false);

        updateGroupSelector(info);

    }


    /**
     * Without a licence, only the first account (position 0) may be picked; other positions show
     * the licence dialog and keep the current selection.
     */
    @Override
    public void onBridgeClick(BridgeInfo item, int position, int id) {

        // check for licence
        if (!app.licenseManager.isLicensed()) {
            if (position > 0) {
                de.dravilix.all4hue.data.LicenseManager.showDialog(this, this.getFragmentManager(), 9, 0);
                return;
            }
        }


        // set outgoing selected value
        accountPicker.clearSelection();
        item.selected = true;

        groupId = item.macAddress;
        // Switches to the picked bridge and connects it when its status is not 0. The list is
        // rebuilt at once (empty unless the status is 0) and again when the update broadcast
        // arrives.
        group = app.findBridgeByMac(groupId);
        group.setScenesSelected(false);

        applyGroupState(group.getSettings());
        if (group.getSettings().getStatus() != 0)
            group.connect(getApplicationContext(), "ACTION_UPDATE_RESOURCES", app.preferences.spareFlagH);

        rebuildSceneList();

    }


    /**
     * Finishes with the cancelled result set in onCreate.
     */
    @Override
    public void onBackPressed() {

        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setup);

        // 0 equals RESULT_CANCELED, so leaving without saving reports a cancel to the widget host.
        setResult(0, new Intent());

        app = (GlobalData) getApplicationContext();

        // setup actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // access GUI
        recyclerView = findViewById(R.id.itemList);


        // logic
        bridges = BridgeInfo.loadAll(app);

        // With no stored accounts there is nothing to pick, so the screen closes after a toast.
        if (bridges.size() == 0) {

            Toast.makeText(this, getString(R.string.text_accountsMissing), Toast.LENGTH_LONG).show();
            finish();
        }

        else {

            groupId = ((BridgeInfo)bridges.get(0)).macAddress;
            ((BridgeInfo)bridges.get(0)).selected = true;

            group = app.findBridgeByMac(groupId);

            // check widget limit
           if (app.getWidgets().size() >= app.licenseManager.getBasicAccess()) {
               Toast.makeText(this, R.string.widget_licenseExpired, Toast.LENGTH_LONG).show();
               finish();
            }


            // Section: prepare settings data

            if (bridges.size() > 1) {

                accountPicker = new BridgeAdapter(this, getString(R.string.text_selectAccount), getString(R.string.addWidget_pickGroupAccountInfo), bridges);
                accountPicker.setClickListener(this);
                adapter.addSection(accountPicker);

            }

            applyGroupState(group.getSettings());
            if (group.getSettings().getStatus() != 0)
                group.connect(getApplicationContext(), "ACTION_UPDATE_RESOURCES", app.preferences.spareFlagH);

            rebuildSceneList();

            recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.space_default)));
            recyclerView.setAdapter(adapter);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            // Falls back to INVALID_APPWIDGET_ID when the extra is absent.
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_g1_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                // back arrow
                onBackPressed();
                break;
            }

            case R.id.mnu_saveAndExit: {

                // Saving is allowed only while the bridge status is 0; otherwise a toast explains
                // that it was aborted.
                if (group.getSettings().getStatus() == 0) {

                    saveWidgetAndFinish();

                } else
                    Toast.makeText(this, R.string.text_errorSaveGroupingAborted, Toast.LENGTH_LONG).show();

                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The receiver lives only between onResume and onPause, so updates sent while the screen is
     * paused are not delivered to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(updateReceiver) ;
    }


    @Override
    public void onResume() {
        super.onResume();
        // From Android O on, the receiver is registered with RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(updateReceiver,updateFilter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(updateReceiver,updateFilter);
    }




}
