/*
 * Shows a scene list in single- or multi-select mode and returns the choice to the caller.
 * onCreate takes the index, list and mode from the intent, or copies the selected bridge's scenes
 * when no list was passed, and then marks the preselected scene. Taps go through toggleScene,
 * which flips Scene.active flags and, in single mode, keeps selectedIndex on the one active scene.
 * Back, up and save all end in returnResult, so leaving by any of them reports RESULT_OK.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import model.Scene;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.input.SceneListAdapter;

public class ActivitySelectScene extends AppCompatActivity implements SceneListAdapter.OnItemClickListener {
    private GlobalData globalData = null;
    private MyRecyclerView recyclerView = null;
    private ItemAdapter wrapperAdapter = null;
    private SceneListAdapter sceneAdapter = null;
    private ArrayList<Scene> scenes = null;
    /**
     * Position in scenes of the single selected scene, or -1 for none; taps in multi-select mode
     * leave it unchanged.
     */
    private int selectedIndex = -1;
    private boolean multiSelect = false;
    /**
     * Set only when the scenes come from the selected bridge rather than from the intent.
     */
    private Bridge sceneStore = null;

    @Override
    public void onItemClick(Scene item, int position, int action) {
        // toggle selection or select only one
        toggleScene(position);
    }

    // write result and return to caller activity
    public void returnResult() {
        // return choices as result
        Intent data = getIntent();
        // Both the index and the whole list are returned; in multi-select mode the list's active
        // flags carry the choice.
        data.putExtra("EXTRA_DATA_SCENE_INDEX", selectedIndex);
        data.putExtra("EXTRA_DATA_SCENE_LIST", scenes);
        // The id is read from the scene at selectedIndex, so the index must be valid for scenes.
        if (!multiSelect && (selectedIndex != -1)) {
            // return also the id
            data.putExtra("EXTRA_DATA_SCENE_ID", scenes.get(selectedIndex).sceneId);
        }

        setResult(RESULT_OK, data);
        finish();
    }

    // toggle scene selection or select only one behaviour
    public void toggleScene(int index) {
        Scene scene = sceneAdapter.getItem(index);
        // In multi-select mode each tap flips only the tapped scene, and any number of scenes may
        // be active.
        if (multiSelect) {
            scene.active = !scene.active;
        } else {
            // With scenes A, B, C and B selected (index 1), tapping C clears all flags, activates
            // C and stores 2; tapping C again deactivates it and stores -1.
            if (scene.active) {
                // un-select current scene
                scene.active = false;
                index = -1;
            } else {
                // select only one
                sceneAdapter.clearSelection();
                scene.active = true;
            }
            selectedIndex = index;
        }

        // refresh list
        wrapperAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Back counts as confirming the choice, so the canceled default from onCreate is overwritten
     * whenever the user leaves this way.
     */
    @Override
    public void onBackPressed() {
        // return result choices and finish activity
        returnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_scene);

        // set default result
        setResult(RESULT_CANCELED, new Intent());

        globalData = (GlobalData) getApplicationContext();

        // customized toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recycler_scenes);

        // get data from passed intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing index extra means no preselection.
            selectedIndex = extras.getInt("EXTRA_DATA_SCENE_INDEX", -1);
            scenes = (ArrayList<Scene>) extras.getSerializable("EXTRA_DATA_SCENE_LIST");
            multiSelect = extras.getBoolean("EXTRA_DATA_WITH_MULTISELECT", false);
        }

        // get data from bridge object
        if (scenes == null) {
            // Used when the intent brings no list: setScenesSelected(false) is called on the
            // bridge first, then its scenes are added to a new ArrayList. addAll copies element
            // references, so flags set here act on the same objects that getScenes returned.
            sceneStore = globalData.getSelectedBridge();
            sceneStore.setScenesSelected(false);
            scenes = new ArrayList<>();
            scenes.addAll(sceneStore.getScenes());
        }
        wrapperAdapter = new ItemAdapter();
        sceneAdapter = new SceneListAdapter(this, scenes);
        sceneAdapter.setClickListener(this);
        if (multiSelect) {
            // allow multi select
            sceneAdapter.setDisplayMode(2);
        } else {
            // show indicator only
            sceneAdapter.setDisplayMode(1);
        }
        wrapperAdapter.addSection(sceneAdapter);

        int spacing = getResources().getDimensionPixelOffset(R.dimen.listItemSpacing);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        recyclerView.setAdapter(wrapperAdapter);

        if (multiSelect) {
            setTitle(R.string.select_scenes);
        }

        // select existing choices from calling activity
        if (selectedIndex > -1) {
            // The passed index must lie inside the list, otherwise get throws
            // IndexOutOfBoundsException.
            Scene sc = scenes.get(selectedIndex);
            sc.active = true;
        }

        // init default options
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.action_save: {
                returnResult();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
