/*
 * Lets the user set up a scene action together with a light group. onCreate reads the scene id,
 * action index, group id and bridge MAC, and finds the bridge. It then builds a scene card and a
 * group list into one ItemAdapter. The card opens ActivitySelectScene under request code 1000, and
 * its result updates the scene fields; group clicks update groupId. There is no validation: back,
 * up and save all go straight to returnResultAndFinish. That method returns scene, group, action
 * index and MAC in the launching intent with RESULT_OK.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.adapter.CardSectionAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.Group;
import model.Scene;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivitySelectScene;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityActionScenelist
    extends AppCompatActivity
    implements BulbListAdapter.OnItemClickListener, CardSectionAdapter.CardClickHandler
{
    private CardSectionAdapter sceneItem = null;
    /**
     * Copied from the bridge in onCreate; the group click position indexes into it.
     */
    private ArrayList<Group> groups = new ArrayList<Group>();
    private BulbListAdapter groupAdapter = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData app = null;
    /**
     * Sent to the picker and replaced by its returned list; sceneIndex indexes it, and -1 means
     * none.
     */
    private ArrayList<Scene> scenes = new ArrayList<Scene>();
    private Scene selectedScene = null;
    /**
     * sceneId and sceneName are returned; they stay empty if nothing matches or the pick is
     * cleared.
     */
    private String sceneId = "";
    private int sceneIndex = -1;
    private String sceneName = "";
    /**
     * Returned as EXTRA_GROUP_ID; the default "0" goes back if no extra or click changes it.
     */
    private String groupId = "0";
    private int groupIndex = 0;
    private int actionIndex = -1;
    private Bridge bridge = null;
    private String bridgeMac = "";

    /**
     * The position a indexes groups, so groupId, groupIndex and the highlighted row stay in step.
     */
    @Override
    public void onItemClick( Group item, int a, int b )
    {
        Group groupInfo = (Group) groups.get(a);
        groupId = groupInfo.id;
        groupIndex = a;
        groupAdapter.setSelectedPosition( a );
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onCardClicked()
    {
        // Request code 1000 is the one onActivityResult handles.
        Intent intent = new Intent(this, ActivitySelectScene.class);
        intent.putExtra( "EXTRA_DATA_SCENE_LIST", this.scenes );
        intent.putExtra( "EXTRA_DATA_SCENE_INDEX", this.sceneIndex );
        startActivityForResult(intent, 1000);
    }

    public void returnResultAndFinish()
    {
        // Writes into the launching intent, the same object given to setResult in onCreate; extras
        // not set here return as they came.
        Intent resultIntent = getIntent();

        resultIntent.putExtra("EXTRA_SCENE_ID", sceneId );
        resultIntent.putExtra("EXTRA_SCENE_NAME", sceneName );
        resultIntent.putExtra("EXTRA_ACTION_INDEX", actionIndex );
        resultIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeMac );
        resultIntent.putExtra("EXTRA_GROUP_ID", groupId );

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch( requestCode)
        {
            case 1000:
                if(resultCode == RESULT_OK) {
                    Bundle bundle= data.getExtras();
                    if(bundle != null)
                    {
                        this.scenes = (ArrayList<Scene>) bundle.getSerializable( "EXTRA_DATA_SCENE_LIST" );
                        this.sceneIndex = bundle.getInt( "EXTRA_DATA_SCENE_INDEX", -1 );
                        // Index n takes id and name from scenes.get(n); -1 clears them and the
                        // card.
                        if( sceneIndex > -1 )
                        {
                            Scene selectedScene = (Scene) scenes.get(this.sceneIndex);
                            sceneId = selectedScene.sceneId;
                            sceneName = selectedScene.name;
                            sceneItem.setCard( selectedScene );
                        }
                        else
                        {
                            sceneId = "";
                            sceneName = "";
                            sceneItem.setCard( null );
                        }

                        adapter.notifyDataSetChanged();
                        recyclerView.invalidate();

                    }

                }
                break;
        }
    }


    /**
     * Back always returns the current choices with RESULT_OK, since this screen has no dialog or
     * checks.
     */
    @Override
    public void onBackPressed()
    {
        // Daten ungeprüft weitereichen
        returnResultAndFinish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recyclerview);

        {
            // Preset so that a finish that skips returnResultAndFinish reports RESULT_CANCELED.
            Intent returnIntent = getIntent();
            setResult(RESULT_CANCELED, returnIntent);
        }

        app = (GlobalData) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recycler_view);

        Bundle extras = getIntent().getExtras();
        if( extras != null )
        {
            sceneId = extras.getString( "EXTRA_SCENE_ID", "" );
            actionIndex = extras.getInt( "EXTRA_ACTION_INDEX", -1 );

            groupId = extras.getString( "EXTRA_GROUP_ID", "0" );

            bridgeMac = extras.getString("EXTRA_BRIDGE_MAC","");
        }

        // If the MAC is empty or extras are missing, the selected bridge from GlobalData is used.
        if( bridgeMac.length() == 0 )
        {
            bridgeMac = app.getSelectedBridgeId();
        }

        bridge = app.findBridgeByMac(bridgeMac);
        bridge.setAllGroupsSelected(false);

        groups.addAll(bridge.getGroups());
        scenes.addAll( bridge.getScenes() );
        // Null for an unknown or empty id, leaving sceneName empty and the card blank.
        selectedScene = bridge.getScene( sceneId );

        if( selectedScene != null )
        {
            sceneName = selectedScene.name;
        }

        sceneItem = new CardSectionAdapter( this, getString( R.string.scene ), getString( R.string.select_scene ), selectedScene );
        sceneItem.setClickHandler( this );
        adapter.addSection( sceneItem );

        // Exact, case-sensitive id match; the hit is flagged active and indexed for the picker.
        for( int i=0; i<scenes.size(); i++ ) {
            if( scenes.get(i).sceneId.equals( sceneId ) ) {
                sceneIndex = i;
                scenes.get(i).active = true;
                break;
            }
        }

        this.groupAdapter = new BulbListAdapter(this, groups, getString(R.string.all_lights), getString(R.string.selected) );
        this.groupAdapter.setItemClickListener(this);
        adapter.addSection(  this.groupAdapter );

        // Stays at position 0 when no group id matches.
        this.groupAdapter.setSelectedPosition(0); // Defaultposition -> 0=alle Lampen

        // Group ids are matched case-insensitively, and the first hit wins.
        if( this.groupId.length() > 0 )
        {
            // Aktuelle Gruppen-ID sollte vorselektiert sein:
            for( int i=0; i<groups.size(); i++ )
            {
                Group group = (Group) groups.get(i);
                if( group.id.equalsIgnoreCase(groupId) )
                {
                    // Gruppe gefunden:
                    this.groupIndex = i;
                    this.groupAdapter.setSelectedPosition( i );
                    break;
                }
            }
        }


        SpacingDecoration itemDecoration = new SpacingDecoration( getResources().getDimensionPixelOffset(R.dimen.cardview_global_margin) );
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter( adapter );

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_action_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        switch( id )
        {
            // Up behaves like back and saves at once.
            case android.R.id.home:
                // App Icon
                onBackPressed();
                break;

            case R.id.menu_save_data:
                returnResultAndFinish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
