/*
 * Edits a WifiEvent in one RecyclerView made of four sections: a name field, a two-row header
 * choice, a four-row action choice and a group list. The incoming event, or a new WifiEvent(-1),
 * is copied; callbacks write name, network name, scene and group straight into the copy. The
 * header and action positions are kept in headerChoice and actionChoice and are folded into the
 * copy only by readFormIntoEvent. Back folds them in, compares the copy with the untouched
 * original and asks to save or discard only if they differ. Saving checks the name, and the scene
 * when action 1 is chosen, then returns the event and its index with RESULT_OK.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.Group;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import model.Scene;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.WifiEvent;

import java.util.ArrayList;
import java.util.List;

// activity to edit/manage a WiFi event
public class ActivityEventWifi extends AppCompatActivity implements EditTextItemAdapter.OnTextEditListener,
                                                                SelectableListAdapter3.ItemClickListener,
                                                                SelectableListAdapter3.SelectionListener,
                                                                BulbListAdapter.OnItemClickListener,
                                                                BulbListAdapter.SelectionListener {

    /**
     * Root adapter that shows the sections in the order onCreate adds them: name, header, action,
     * group.
     */
    private ItemAdapter                 adapter;

    private EditTextItemAdapter         nameRow;
    /**
     * Header rows; row 1 holds the network name, and its title is rewritten when that name is
     * edited.
     */
    private ArrayList<NamedItem>        headerRows;
    private SelectableListAdapter3      headerSection;
    /**
     * Action rows; row 1 holds the chosen scene, and its title is rewritten when a scene is
     * picked.
     */
    private ArrayList<NamedItem>        actionRows;
    private SelectableListAdapter3      actionSection;
    private ArrayList<Group>            wifiItems;
    private BulbListAdapter             wifiSection;

    private MyRecyclerView              recyclerView;
    private GlobalData                  globalData;

    /**
     * The original is never written to and serves only as the baseline for isDifferent; event is
     * the working copy.
     */
    private WifiEvent                   originalEvent;
    private WifiEvent                   event;
    private List                        pendingList;
    /**
     * Passed back unchanged with the result so the caller knows which entry to replace; -1 when
     * the extra is absent.
     */
    private int                         eventIndex;

    /**
     * Scenes from the bridge, replaced by the list that ActivitySelectScene returns.
     */
    private ArrayList<Scene>            scenes;
    private Bridge                      deviceConfig;
    /**
     * Bridge MAC from the intent; when empty, the selected bridge id from GlobalData is used.
     */
    private String                      mac;

    /**
     * List positions picked in the header and action sections, turned into event fields only by
     * readFormIntoEvent.
     */
    private int                         headerChoice;
    private int                         actionChoice;
    // --------------------------------------------------------------------------------------
    public ActivityEventWifi() {
        super();
        adapter = null;
        nameRow = null;
        headerRows = new ArrayList<NamedItem>();
        headerSection = null;
        actionRows = new ArrayList<NamedItem>();
        actionSection = null;
        wifiItems = new ArrayList<Group>();
        wifiSection = null;
        recyclerView = null;
        globalData = null;
        originalEvent = null;
        event = null;
        pendingList = null;
        eventIndex = -1;

        scenes = new ArrayList<Scene>();
        deviceConfig = null;
        mac = "";

        headerChoice = 0;
        actionChoice = 0;
    }

    // --------------------------------------------------------------------------------------
    private void saveIfValid() {

        // An empty name shows a toast and returns before any result is set, so the activity stays
        // open.
        if( event.name.length() == 0 ) {
            Toast.makeText(getApplicationContext(), getString(2132017955), Toast.LENGTH_SHORT).show();
            return;
        }

        // Action 1 is the scene row, so choosing it without a scene is refused in the same way.
        if( event.action == 1 && event.scene.length() == 0 ) {
            Toast.makeText(getApplicationContext(), getString(2132017956), Toast.LENGTH_SHORT).show();
            return;
        }

        // The result is set before finish so the caller receives it.
        putResult();

        finish();
    }

    // --------------------------------------------------------------------------------------
    private void putResult() {
        // just return all data as part of the intent
        Intent returnIntent = getIntent();
        returnIntent.putExtra("EXTRA_EVENT", event);
        returnIntent.putExtra("EXTRA_INDEX", eventIndex);
        setResult(RESULT_OK, returnIntent);
    }

    // --------------------------------------------------------------------------------------
    private final class DiscardClickListener implements DialogInterface.OnClickListener {
        // ---------------------------------------------------------------------------------
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // DISCARD pressed
            finish();
        }
    }
    // --------------------------------------------------------------------------------------
    private final class SaveClickListener implements DialogInterface.OnClickListener {
        /**
         * Calls saveIfValid without readFormIntoEvent, because onBackPressed has already folded
         * the choices in before showing the dialog.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // SAVE pressed

            saveIfValid();
        }
    }

    // -------------------------------------------------------------------------------------
    public void readFormIntoEvent() {
        // Mode is forced to 1 on every read.
        event.mode = 1;

        // Any nonzero header position becomes selection 1; position 0 becomes selection 0.
        if( headerChoice != 0 ) {
            event.selection = 1;
        }
        else {
            event.selection = 0;
        }

        // Positions 0 to 2 map to the same action number; any other position becomes action 3.
        switch( actionChoice ) {
            case 0: event.action = 0; break;
            case 1: event.action = 1; break;
            case 2: event.action = 2; break;
            default: event.action = 3; break;
        }
    }

    // -------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------
    // SelectableListAdapter3 callbacks
    // ----------------------------------------------------------------------------------------
    @Override
    public void onItemClick(NamedItem node, int position, int viewId, int groupId) {

        // Group ids 123 and 234 are the ids given to the header and action sections when onCreate
        // built them.
        if( groupId == 123 ) {
            // header section
            if( viewId == 2131427488 ) {
                // edit the SSID String
                MessageDialogFragment editTable = MessageDialogFragment.createWithHint(getApplicationContext(),
                                                                                          2132017969,
                                                                                          2132017968,
                                                                                          event.netname);
                // The callback stores the entered text as netname, then sets row 1 back to the
                // default title and formats in the name only when it is non-empty. Clearing the
                // name therefore restores the placeholder.
                editTable.setNegativeCallback(2132017786, new MessageDialogFragment.DialogResultListener() {
                    @Override
                    public void onResult(String str, String extra, boolean isChecked, int position) {
                        // update node and its name
                        event.netname = str;
                        NamedItem node = headerSection.getItem(1);
                        node.title = getString(2132017964);
                        if( event.netname.length() > 0 ) {
                            node.title = String.format( getString(2132017965),
                                                                 event.netname);
                        }
                        // updating the view must be done on the main thread
                        runOnUiThread(new Runnable() {
                            // Done through runOnUiThread because view updates must happen on the
                            // main thread.
                            public void run() {
                                adapter.notifyDataSetChanged();
                                recyclerView.invalidate();
                            }
                        });
                    }
                });
                // Neutral button with no callback: closing leaves netname as it was.
                editTable.setNeutralCallback(2132017763, null);
                editTable.showDialog(getFragmentManager());
            }
            else if( viewId == 2131427502 ) {
                // select that header value
                headerSection.selectItem(position);
                // Only the position is stored; event.selection changes later, in
                // readFormIntoEvent.
                headerChoice = position;

                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }
        else if( groupId == 234 ) {
            // The scene picker gets the index of the current scene, or -1 if no scene id matches.
            if( viewId == 2131427488 ) {
                // find the index of the currently selected scene in the list
                int idx = -1;
                for(int i=0; i<scenes.size(); i++) {
                    if( scenes.get(i).sceneId.equals(event.scene) ) {
                        idx = i;
                        break;
                    }
                }

                // put some data to the intent
                Intent intent = new Intent(this, ActivitySelectScene.class);
                intent.putExtra("EXTRA_DATA_SCENE_LIST", scenes);
                intent.putExtra("EXTRA_DATA_SCENE_INDEX", idx);
                // Request code 1000 is matched in onActivityResult.
                startActivityForResult(intent, 1000);
            }
            else if( viewId == 2131427502 ) {
                actionSection.selectItem(position);
                actionChoice = position;

                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }
    }

    // -------------------------------------------------------------------------------------
    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {
        // Each edit writes the name straight into the copy, so saveIfValid always sees the latest
        // text.
        event.name = text;
    }

    // -------------------------------------------------------------------------------------
    // BulbListAdapter callbacks
    // -------------------------------------------------------------------------------------
    @Override
    public void onItemClick( Group grp, int idx, int id ) {
        // The group id is stored immediately and the tapped row highlighted; nothing else changes.
        event.group = grp.id;
        wifiSection.setSelectedPosition(idx);
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    // --------------------------------------------------------------------------------------
    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data) {

        super.onActivityResult( requestCode, resultCode, data);

        if( requestCode == 1000 ) {
            if( resultCode == RESULT_OK ) {
                // get data from the ActivitySelectScene result
                Bundle extras = data.getExtras();
                if( extras != null ) {
                    // The scene list is replaced by the returned one, so the returned index refers
                    // to that list.
                    scenes = (ArrayList<Scene>) extras.getSerializable( "EXTRA_DATA_SCENE_LIST" );
                    int sceneIndex = extras.getInt("EXTRA_DATA_SCENE_INDEX", -1 );
                    // A returned index of -1 clears the scene and restores the placeholder title
                    // on row 1.
                    if( sceneIndex > -1 ) {
                        Scene scene = scenes.get(sceneIndex);
                        event.scene = scene.sceneId;

                        // the second row shows the name of the selected scene
                        NamedItem item = actionSection.getItem(1);
                        item.title = String.format( getString(2132017946), scene.name );
                    }
                    else {
                        // no scene selected
                        event.scene = "";
                        NamedItem item = actionSection.getItem(1);
                        item.title = getString(2132017944);
                    }
                    adapter.notifyDataSetChanged();
                    recyclerView.invalidate();
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {

        // Choices are folded in first so isDifferent also sees header and action changes, not only
        // the fields written directly.
        readFormIntoEvent();
        if( event.isDifferent(originalEvent) ) {
            // modified - so ask for saving or discarding
            showDialog(100);
        }
        else {
            // or just quit if nothing has been modified
            finish();
        }
    }

    // ---------------------------------------------------------------------------------
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        setContentView( 2131623989 );
        globalData = (GlobalData) getApplicationContext();

        // The toolbar becomes the action bar; the up-navigation calls at the end of onCreate
        // depend on it.
        setSupportActionBar( (Toolbar)findViewById(2131427882) );

        recyclerView = (MyRecyclerView)findViewById(2131427871);
        adapter = new ItemAdapter();

        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
            originalEvent = (WifiEvent)extras.getSerializable("EXTRA_EVENT");
            eventIndex = extras.getInt("EXTRA_INDEX", -1);

            mac = extras.getString("EXTRA_MAC", "");
        }

        // Without an incoming event, a new WifiEvent(-1) is both the baseline and the source of
        // the copy.
        if( originalEvent == null ) {
            // create a new one if no existing was passed
            originalEvent = new WifiEvent(-1);
        }

        if( mac.length() == 0 ) {
            mac = globalData.getSelectedBridgeId();
        }

        // Scenes, groups and scene names are all read from this bridge.
        deviceConfig = globalData.findBridgeByMac(mac);

        // work on a copy
        event = new WifiEvent(originalEvent);

        // Scene selection flags are cleared on the bridge before its scenes are copied into the
        // local list.
        deviceConfig.setScenesSelected(false);

        // prepare scene list
        scenes.addAll( deviceConfig.getScenes() );

        // groups available for selection
        wifiItems.addAll( deviceConfig.getGroups() );

        // name Section
        nameRow = new EditTextItemAdapter( this, getString(2132017954), getString(2132017953), event.name, 0 );
        // Edits to the name field reach onTextEdited through this listener.
        nameRow.setListener(this);
        adapter.addSection(nameRow);

        // header list
        // prepare header text
        headerRows.add( new NamedItem( getString(2132017960), "", "", 0 ));

        // The default title is used unless netname is set; in that case it is formatted into the
        // title.
        String      headerLabel = getString(2132017964);
        if( event.netname.length() > 0 )
            headerLabel = String.format( getString(2132017965), event.netname );

        // network name row
        headerRows.add( new NamedItem( headerLabel, "", "", 0, getString(2132017963) ));

        // create selection and attach callbacks
        headerSection = new SelectableListAdapter3( this, headerRows, getString(2132017967), getString(2132017966), 123, 2131624036 );
        headerSection.setUseAltIcons(true);
        headerSection.setClickListener(this);
        headerSection.setSelectionListener(this);
        adapter.addSection(headerSection);

        // choose which item is to be highlighted / checked
        switch(event.selection) {
            // Selection 0 or 1 highlights the matching row; any other value leaves no row
            // highlighted and headerChoice at 0.
            case 0:
                headerSection.selectItem(0);
                headerChoice = 0;
                break;

            case 1:
                headerSection.selectItem(1);
                headerChoice = 1;
                break;
        }

        // action Section
        // prepare action text
        actionRows.add( new NamedItem( getString(2132017943), "", "", 0 ));
        // The placeholder stays when the scene id is empty or the bridge has no scene with that
        // id.
        String sceneLabel = getString(2132017944);
        if( event.scene.length() > 0 ) {
            Scene scene = deviceConfig.getScene( event.scene );
            if( scene != null ) {
                sceneLabel = String.format( getString(2132017946), scene.name );
            }
        }
        actionRows.add( new NamedItem( sceneLabel, "", "", 0, getString(2132017947) ));
        actionRows.add( new NamedItem( getString(2132017942), "", "", 0 ));
        actionRows.add( new NamedItem( getString(2132017941), "", "", 0 ));

        // create selection and attach callbacks
        actionSection = new SelectableListAdapter3(this, actionRows, getString(2132017949), getString(2132017948), 234, 2131624036 );
        actionSection.setUseAltIcons(true);
        actionSection.setSelectionListener(this);
        actionSection.setClickListener(this);
        adapter.addSection(actionSection);

        // choose which item is to be highlighted / checked
        switch(event.action) {
            // Reverse of the mapping in readFormIntoEvent. An action outside 0 to 3 highlights
            // nothing and leaves actionChoice at 0.
            case 0: actionSection.selectItem(0); actionChoice = 0; break;
            case 1: actionSection.selectItem(1); actionChoice = 1; break;
            case 2: actionSection.selectItem(2); actionChoice = 2; break;
            case 3: actionSection.selectItem(3); actionChoice = 3; break;
        }

        // group select section
        wifiSection = new BulbListAdapter( this, wifiItems, getString(2132017259), getString(2132017258) );
        wifiSection.setItemClickListener(this);
        wifiSection.setSelectionListener(this);
        adapter.addSection(wifiSection);

        // highlight the corresponding item
        wifiSection.setSelectedPosition(0); // first one by default

        // find the entry if any group is selected
        if( event.group.length() > 0 ) {
            // Group ids are compared ignoring case. Without a match the first row stays
            // highlighted while event.group keeps its value.
            for( int i=0; i<wifiItems.size(); i++ ) {
                Group g = (Group)wifiItems.get(i);
                if( g.id.equalsIgnoreCase( event.group ) ) {
                    // highlight and select the corresponding item
                    wifiSection.setSelectedPosition(i);
                    break;
                }
            }
        }

        // mark the scene of the event as active
        for( int i2 = 0; i2 < scenes.size(); i2++ ) {
            // Marks only the first scene whose id matches the event's scene as active.
            if( scenes.get(i2).sceneId.equals(event.scene) ) {
                scenes.get(i2).active = true;
                break;
            }
        }

        // decorations
        recyclerView.addItemDecoration(new SpacingDecoration( getResources().getDimensionPixelOffset(2131165212)));
        // The adapter is attached after all four sections are added, so the first layout shows
        // them all.
        recyclerView.setAdapter(adapter);

        // enable up-navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up-navigation is sent to onBackPressed by onOptionsItemSelected, so it takes the same
        // compare-and-prompt path.
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    // ---------------------------------------------------------------------------------
    @Override protected Dialog onCreateDialog( int id ) {

        switch( id ) {
            case 100:
                MessageDialogFragment discardDialog = MessageDialogFragment.createFromResources(this, 2132017773, 2132017772);
                // Same dialog as in the color editor: the negative button saves and the neutral
                // button discards.
                discardDialog.setNegativeButton(2132017799, new SaveClickListener() );
                discardDialog.setNeutralButton(2132017788, new DiscardClickListener() );
                discardDialog.showDialog(getFragmentManager());
                break;
        }

        return super.onCreateDialog( id );
    }

    // --------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131755013, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // --------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == 2131427417) {
            // The choices are folded in before validation, so saving from the menu checks the
            // current header and action picks.
            readFormIntoEvent();
            saveIfValid();
        }
        else if (i == android.R.id.home) {
            onBackPressed();
        }

        // Every item, handled or not, still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }
}
