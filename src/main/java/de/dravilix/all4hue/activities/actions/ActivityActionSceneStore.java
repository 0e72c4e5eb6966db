/*
 * Lets the user choose the target scene of a store action and, if EXTRA_APPEARANCE is set, a
 * display name. onCreate reads the extras, finds the bridge, loads its scenes and shows the
 * current one on a card. Tapping the card opens ActivitySelectScene under request code 1000; its
 * returned list and index set sceneId and sceneName. returnResultAndFinish writes the scene,
 * action index, bridge MAC and optional display name back into the launching intent and finishes
 * with RESULT_OK. The save menu item appears only in appearance mode; otherwise back is the way to
 * return.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.adapter.CardSectionAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.MessageDialogFragment;
import model.Scene;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivitySelectScene;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityActionSceneStore
        extends AppCompatActivity
        implements
            EditTextItemAdapter.OnTextEditListener,
            CardSectionAdapter.CardClickHandler

{
    private static final String tag = ActivityActionScene.class.getSimpleName();

    /**
     * The card for the target scene; setCard(null) clears it when the picker returns no selection.
     */
    private CardSectionAdapter sceneItem = null;
    private EditTextItemAdapter nameItem = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData app = null;
    /**
     * Handed to the picker and replaced by the list it returns; sceneIndex points into it, and -1
     * means none.
     */
    private ArrayList<Scene> scenes = new ArrayList<Scene>();

    private Scene selectedScene = null;

    /**
     * Returned as the chosen scene; both stay empty when no scene matches or one is deselected.
     */
    private String sceneId = "";
    private int sceneIndex = -1;
    private String sceneName = "";

    private int actionIndex = -1;
    private Bridge bridge = null;
    private String bridgeMac = "";
    private boolean showAppearance = false;
    private String displayName = "";

    /**
     * Edits from the name field, the only text section here, set displayName.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String data)
    {
        displayName = data;
    }

    @Override
    public void onCardClicked()
    {
        // Request code 1000 routes the picker's answer to onActivityResult.
        Intent intent = new Intent(this, ActivitySelectScene.class);
        intent.putExtra( "EXTRA_DATA_SCENE_LIST", this.scenes );
        intent.putExtra( "EXTRA_DATA_SCENE_INDEX", this.sceneIndex );
        startActivityForResult(intent, 1000);
    }

    public void returnResultAndFinish()
    {
        // Extras are added to the launching intent, the same object given to setResult in
        // onCreate.
        Intent resultIntent = getIntent();

        resultIntent.putExtra("EXTRA_SCENE_ID", sceneId );
        resultIntent.putExtra("EXTRA_SCENE_NAME", sceneName );
        resultIntent.putExtra("EXTRA_ACTION_INDEX", actionIndex );
        resultIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeMac );

        // Without a display name in appearance mode, a toast appears and the activity stays open.
        if(showAppearance)
        {
            if (this.displayName.length() == 0) {
                Toast toast = Toast.makeText(this, R.string.noname, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            resultIntent.putExtra("EXTRA_DISPLAYNAME", displayName);
        }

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
                        // The returned list replaces the local one, keeping the picker's flags.
                        this.scenes = (ArrayList<Scene>) bundle.getSerializable( "EXTRA_DATA_SCENE_LIST" );
                        this.sceneIndex = bundle.getInt( "EXTRA_DATA_SCENE_INDEX", -1 );
                        // For example, index 0 takes id and name from scenes.get(0); -1 empties
                        // them and the card. Unlike the scene screen, no display name is filled in
                        // here.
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


    @Override
    public void onBackPressed()
    {
        // In appearance mode, back asks whether to save or discard; otherwise it returns the
        // result at once.
        if( showAppearance )
        {
            // Dialog aufrufen
            MessageDialogFragment diag = MessageDialogFragment.createFromResources(this, R.string.discard_changes, R.string.discard_changes2);
            diag.setNegativeButton(R.string.save, new ActivityActionSceneStore.SaveClickListener());
            diag.setNeutralButton(R.string.discard, new ActivityActionSceneStore.DiscardClickListener());
            diag.showDialog(getFragmentManager());
        }
        else
        {
            // Daten ungeprüft weitereichen
            returnResultAndFinish();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recyclerview);

        {
            // Preset so that exits that skip returnResultAndFinish report RESULT_CANCELED.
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

            showAppearance = extras.getBoolean( "EXTRA_APPEARANCE", false );

            displayName = extras.getString( "EXTRA_DISPLAYNAME", "" );  // Anzeigename

            bridgeMac = extras.getString("EXTRA_BRIDGE_MAC","");
        }

        // If the MAC is empty or extras are missing, the bridge currently selected in GlobalData
        // is used.
        if( bridgeMac.length() == 0 )
        {
            bridgeMac = app.getSelectedBridgeId();
        }

        bridge = app.findBridgeByMac(bridgeMac);
        bridge.setAllGroupsSelected(false);

        scenes.addAll( bridge.getScenes() );
        // Null for an unknown or empty id; sceneName then stays empty.
        selectedScene = bridge.getScene( sceneId );

        if( selectedScene != null )
        {
            sceneName = selectedScene.name;
        }

        sceneItem = new CardSectionAdapter( this, getString( R.string.scene_to_store_to ), getString( R.string.select_target_scene ), selectedScene );
        sceneItem.setClickHandler( this );
        adapter.addSection( sceneItem );

        // Exact match; the hit is flagged active for the picker and its index kept, and with no
        // hit sceneIndex stays -1.
        for( int i=0; i<scenes.size(); i++ ) {
            if( scenes.get(i).sceneId.equals( sceneId ) ) {
                sceneIndex = i;
                scenes.get(i).active = true;
                break;
            }
        }

        // The name field exists only in appearance mode.
        if( showAppearance )
        {
            nameItem = new EditTextItemAdapter(this, getString(R.string.display_text), getString(R.string.device_name_note), this.displayName, 2345);
            nameItem.setListener( this );
            adapter.addSection(nameItem);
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
        // Inflate the menu; this adds items to the action bar if it is present.
        if( this.showAppearance ) {
            getMenuInflater().inflate(R.menu.menu_action_save, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        switch( id )
        {
            // Up reuses the back logic.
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

    /**
     * Put on the dialog's negative button; it stays open on an empty name.
     */
    private final class SaveClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Save:
            returnResultAndFinish();
        }
    }

    /**
     * Finishes with the preset RESULT_CANCELED.
     */
    private final class DiscardClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Discard:
            finish();
        }
    }
}
