package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter2;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.Group;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import model.Scene;
import app.hue.ui.SpacingDecoration;
import app.input.SceneListAdapter;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Picks which lights, groups and scenes appear on the smartwatch dashboard. While editing, the
 * choice lives in reachable, changed and active. It is copied into dashed and dashboard only in
 * saveAndExit.
 */
@SuppressWarnings("unchecked")
public class ActivitySmartwatchDashboard extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, SelectableListAdapter2.ItemActionListener, SceneListAdapter.OnItemClickListener {

    private GlobalData globalData = null;
    private ArrayList lights = new ArrayList();
    private SelectableListAdapter2 lightAdapter = null;
    /**
     * The tokens come from addAdapter; an empty token means that section was not added. They let
     * loadData remove a section before adding it again.
     */
    private String lightToken = "";
    private ArrayList groups = new ArrayList();
    private BulbListAdapter groupAdapter = null;
    private String groupToken = "";
    private ArrayList scenes = new ArrayList();
    private SceneListAdapter sceneAdapter = null;
    private String sceneToken = "";
    private ArrayList extraList = new ArrayList();
    private SelectableListAdapter3 spareAdapter = null;
    private ItemAdapter itemAdapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;


    private boolean dirty = false;
    private String macAddress = "";  // the bridge MAC address


    // this is called when a group in the group list is clicked
    @Override
    public void onItemClick(Group group, int position, int action) {

        // flip the button state and refresh the ui
        group.changed = !group.changed;
        dirty = true;
        // Only the working flag and dirty change here. dashboard is written only in saveAndExit, so leaving
        // without saving drops the click.
        itemAdapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }


    // this is called when a light in the light list is clicked
    @Override
    public void onItemAction(LightInfo light, int position, int action) {

        // flip the button state and refresh the ui
        light.reachable = !light.reachable;
        dirty = true;
        // While this screen is open, reachable holds the dashboard choice; loadData overwrote it
        // from dashed.
        itemAdapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }


    // this is called when an entry (scene) in the scene list is clicked
    @Override
    public void onItemClick(Scene scene, int position, int index) {

        // flip the button state and refresh the ui
        scene.active = !scene.active;
        dirty = true;
        // active holds the dashboard choice here, copied from dashed in loadData.
        itemAdapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }


    /**
     * Writes the working flags into dashed and dashboard on the same objects loadData filled the
     * lists with.
     */
    public void saveAndExit() {

        // update the original device lists with values from the adapter lists
        for (int i = 0; i < lights.size(); i++) {

            LightInfo l = (LightInfo)lights.get(i);
            l.dashed = l.reachable;

        }

        for (int i = 0; i < groups.size(); i++) {

            Group g = (Group)groups.get(i);
            g.dashboard = g.changed;

        }

        for (int i = 0; i < scenes.size(); i++) {

            Scene s = (Scene)scenes.get(i);
            s.dashed = s.active;

        }

        // The result carries no data; the caller only sees RESULT_OK.
        setResult(RESULT_OK, getIntent());
        finish();

    }


    @Override
    public void onBackPressed() {

        if (dirty) {

            // Id 100 is handled in onCreateDialog.
            showDialog(100);

        } else {

            finish();

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartwatch_dashboard);
        // Any exit other than saveAndExit reports RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());  // pre-occupy result data

        // get access to the data store
        globalData = (GlobalData) getApplicationContext();

        // configure toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // get access to the recyclerView
        recyclerView = findViewById(R.id.recyclerView);

        // read extras sent with the intent
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras. A missing key gives "", which makes loadData fall back to
        // the first bridge.
        macAddress = extras.getString("MAC_ADDRESS", "");

        loadData();

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dp08)));
        recyclerView.setAdapter(itemAdapter);

        // setup the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


    @SuppressWarnings("unchecked")
    private void loadData() {

        // get access to the reference bridge
        Bridge bridge = null;
        // An empty or unknown MAC falls back to the bridge at index 0.
        if (macAddress.length() > 0) {

            bridge = globalData.findBridgeByMac(macAddress);

        }

        if (bridge == null) {

            bridge = globalData.getBridge(0);

        }

        // clear any previous items
        if (lightToken.length() > 0) {

            // Removing the old section first lets loadData run again without adding the section
            // twice.
            itemAdapter.removeSection(lightToken);
            lightToken = "";

        }

        // add an extra adapter for the dashboard lights...
        lights.clear();
        lights.addAll(bridge.getLights());

        // An empty list adds no section and leaves the token empty.
        if (lights.size() > 0) {

            // iterate over all lights and initialize the dash items state
            for (int i = 0; i < lights.size(); i++) {

                LightInfo l = (LightInfo)lights.get(i);
                // The working flag starts from the saved choice.
                l.reachable = l.dashed;

            }

            lightAdapter = new SelectableListAdapter2(this, lights,
                    getString(R.string.dashboard_lights),
                    getString(R.string.dash_desc_lights));
            lightAdapter.setItemListener(this);
            lightToken = itemAdapter.addSection(lightAdapter);

        }


        // clear any previous items
        if (groupToken.length() > 0) {

            itemAdapter.removeSection(groupToken);
            groupToken = "";

        }

        // add an extra adapter for the dashboard groups...
        groups.clear();
        groups.addAll(bridge.getGroups());

        if (groups.size() > 0) {

            // iterate over all groups and initialize the dash items state
            for (int i = 0; i < groups.size(); i++) {

                Group g = (Group)groups.get(i);
                g.changed = g.dashboard;

            }

            groupAdapter = new BulbListAdapter(this, groups,
                    getString(R.string.mn_dashboard_groups), getString(R.string.desc_dash_configure_groups));
            groupAdapter.setItemClickListener(this);
            groupAdapter.setSelectionMode(true);

            groupToken = itemAdapter.addSection(groupAdapter);

        }

        // clear any previous items
        if (sceneToken.length() > 0) {

            itemAdapter.removeSection(sceneToken);
            sceneToken = "";

        }

        // add an extra adapter for the dashboard scenes...
        scenes.clear();
        scenes.addAll(bridge.getScenes());

        if (scenes.size() > 0) {

            // iterate over all scenes and initialize the dash items state
            for (int i = 0; i < scenes.size(); i++) {

                Scene s = (Scene)scenes.get(i);
                s.active = s.dashed;

            }

            sceneAdapter = new SceneListAdapter(this, getString(R.string.mn_dashboard_scenes),
                    getString(R.string.desc_dash_configure_scenes), scenes);
            sceneAdapter.setClickListener(this);
            sceneAdapter.setDisplayMode(2);

            sceneToken = itemAdapter.addSection(sceneAdapter);

        }


    }


    // create a confirmation dialog
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {

            case 100:
                // a dialog asking to save any changes in the device list
                MessageDialogFragment msg = MessageDialogFragment.createFromResources(this, R.string.lbl_warning, R.string.lead_data_changed);
                msg.setNegativeButton(R.string.label_yes, new SaveClickListener());
                msg.setNeutralButton(R.string.label_no, new ExitClickListener());
                msg.showDialog(getFragmentManager());
                break;

        }

        return super.onCreateDialog(id);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_smartscene, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.item_save_changes:
                saveAndExit();
                break;

        }

        return super.onOptionsItemSelected(item);

    }


    private final class SaveClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            saveAndExit();

        }

    }


    private final class ExitClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            finish();

        }

    }


}
