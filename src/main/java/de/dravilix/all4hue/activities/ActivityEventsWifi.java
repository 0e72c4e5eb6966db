/*
 * Edits a list of WifiEvent objects received in EXTRA_EVENTS_LIST and returns the edited list
 * under the same key. The events are shown through a LightListAdapter inside a sectioned
 * ItemAdapter. Tapping a row opens ActivityPopup (request 123) with edit and delete entries, and
 * the header button opens ActivityEventWifi to create an event (300). Editing also uses
 * ActivityEventWifi (301). onActivityResult applies each returned result to events and the adapter
 * and sets changed, which makes back navigation show the leave dialog.
 */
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
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;
import app.lists.LightListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.data.WifiEvent;

import java.util.ArrayList;

/*
  Lets the user edit the list of WiFi events
 */
public class ActivityEventsWifi extends AppCompatActivity implements LightListAdapter.OnLightActionListener, LightListAdapter.OnHeaderButtonListener {

    // State of our data model
    private ArrayList<WifiEvent> events = new ArrayList<>();
    /**
     * Backed by events; setLights is called after structural changes so it sees the current list.
     */
    private LightListAdapter eventAdapter = null;

    /**
     * Set only in onActivityResult after an add, delete or edit is applied.
     */
    private boolean changed = false;

    private Bridge bridge = null;
    private String mac = "";

    /**
     * Remembered by onLightAction so the popup result (request 123) knows which row to edit or
     * delete.
     */
    private WifiEvent selectedEvent = null;
    private int selectedIndex = -1;

    // Our 'GUI'
    private GlobalData app = null;

    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = null;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_events_wifi );

        app = (GlobalData) getApplicationContext();

        // get the current list of existing events
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Replaces the empty default list with the caller's events.
            events =  (ArrayList<WifiEvent>) extras.getSerializable("EXTRA_EVENTS_LIST");
            mac = extras.getString("EXTRA_MAC", "");
        }
        // A missing or empty EXTRA_MAC falls back to the bridge currently selected in GlobalData.
        if (mac.length()==0) {
            mac = app.getSelectedBridgeId();
        }
        // The bridge is needed later for its raw MAC when ActivityEventWifi is launched.
        bridge = app.findBridgeByMac(mac);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = (MyRecyclerView) findViewById(R.id.event_recycler);

        adapter = new ItemAdapter();

        eventAdapter = new LightListAdapter(this, events, true);
        eventAdapter.setItemListener(this);
        eventAdapter.setHeaderListener(this);

        adapter.addSection(eventAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.space_vertical)));
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void saveEventList() {

        // When isLiteOnly() is false only the license dialog is shown and nothing is returned;
        // otherwise the list goes back and the activity finishes.
        if (!app.licenseManager.isLiteOnly())
            LicenseManager.showDialog(this, getFragmentManager(), 10, 0);

        else {
            Intent data = getIntent();
            // The whole current list, with every add, delete and edit applied, replaces the
            // caller's list.
            data.putExtra("EXTRA_EVENTS_LIST", events);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // =========================  Listeners ========================= //

    @Override
    public void onLightAction( final WifiEvent event, int position, int viewId ) {

        selectedEvent = event;
        selectedIndex = position;

        final ArrayList<IdLabel> list = new ArrayList<>();
        // Entry order is the contract with onActivityResult: position 0 means edit and position 1
        // means delete.
        list.add( new IdLabel( getString( R.string.list_edit ), R.drawable.ic_edit_item ) );
        list.add( new IdLabel( getString( R.string.list_delete ), R.drawable.ic_delete_item ) );

        Intent intent = new Intent( ActivityEventsWifi.this, ActivityPopup.class );
        intent.putExtra( "EXTRA_ENTRY_LIST", list );
        intent.putExtra( "EXTRA_TITLE", event.name );
        // Request 123 routes the popup's EXTRA_SELECTED back to the edit/delete branch.
        startActivityForResult( intent, 123);
    }

    @Override
    public void onHeaderButtonClicked() {

        // create a new event
        Intent intent2 = new Intent(getApplicationContext(), ActivityEventWifi.class);
        // Request 300 marks the result as a new event to append.
        intent2.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw() );
        startActivityForResult(intent2, 300);

    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes are handled: 123 popup choice, 300 new event, 301 edited event; any
        // other code returns before the refresh.
        if (requestCode == 123 ) {
            // returning from the popup ...

            if (resultCode != RESULT_OK) return;

            Bundle extras = data.getExtras();
            // A null selectedEvent means no row was tapped before the popup returned.
            if ((extras == null) || (selectedEvent==null)) return;

            int selected = extras.getInt("EXTRA_SELECTED", -1);
            // A missing or negative selection, such as the popup closed without a choice, changes
            // nothing.
            if (selected <= -1) return;

            if (selected == 0) {
                // edit this event
                Intent intent = new Intent( getApplicationContext(), ActivityEventWifi.class );
                // The index travels to the editor and comes back in EXTRA_INDEX with request 301
                // to find the row to update.
                intent.putExtra("EXTRA_EVENT", selectedEvent );
                intent.putExtra("EXTRA_INDEX", selectedIndex );
                intent.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw() );
                startActivityForResult( intent, 301);  // use unique request code for event editing!
                // Returns early so changed is set only when the edited event comes back.
                return;
            }

            else if (selected==1) {
                // Delete this Event
                events.remove( selectedIndex );
                // inform the list adapter
                eventAdapter.setLights(events);
            }
            else return;
        }

        else if (requestCode == 300) {
            // New Event should be created ...

            if (resultCode != RESULT_OK) return;
            Bundle extras = data.getExtras();

            // A result without extras or without EXTRA_EVENT adds nothing.
            if (extras==null) return;

            WifiEvent event = (WifiEvent) extras.getSerializable("EXTRA_EVENT" );
            if (event != null) {
                // New events are appended at the end of the list.
                events.add(event);
                // inform the list adapter
                eventAdapter.setLights(events);
            }
            else return;

        }
        else if ( requestCode == 301 ) {
            // existing Event was changed ...

            if (resultCode != RESULT_OK) return;
            Bundle extras = data.getExtras();
            if (extras==null) return;

            WifiEvent event = (WifiEvent) extras.getSerializable("EXTRA_EVENT" );
            // -1 when the editor did not send EXTRA_INDEX.
            int index = extras.getInt("EXTRA_INDEX", -1 );
            // copyFrom overwrites the existing event object in place, so events and the adapter
            // keep the same reference and no setLights call is needed.
            if ((event!= null) && (index>=0)) {
                // overwrite the data in our array!!
                eventAdapter.getLight(index).copyFrom(event);
            }
            else return;

        }
        else return;

        // Reached only after a delete, add or edit was applied; every early return leaves changed
        // untouched.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
        changed = true;
    }


    @Override
    public void onBackPressed() {

        // Unsaved changes open dialog 100; otherwise the activity closes without a result.
        if (changed) showDialog(100);
        else
            finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Save data before leaving the activity
        switch (id) {

            case 100:
                MessageDialogFragment dialog3 = MessageDialogFragment.createFromResources( this, R.string.discard, R.string.discard_message );
                // The negative button runs saveEventList through ConfirmClickListener; the neutral
                // button finishes without setting a result.
                dialog3.setNegativeButton( R.string.discard_ok, new ConfirmClickListener() );
                dialog3.setNeutralButton(R.string.cancel, new FinishClickListener() );
                dialog3.showDialog( getFragmentManager() );
                break;
        }

        return super.onCreateDialog( id );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {

        getMenuInflater().inflate(R.menu.menu_activity_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_save:

                saveEventList();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // bring the "Discard" button to life
    private final class ConfirmClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick( DialogInterface dialog, int which ) {
            confirmFromDialog( ActivityEventsWifi.this );
        }
    }

    private final class FinishClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick( DialogInterface dialog, int which ) {
            finish();
        }
    }

    /**
     * Static entry point used by ConfirmClickListener to reach the private saveEventList.
     */
    static void confirmFromDialog( ActivityEventsWifi activity) {
        activity.saveEventList();
    }

}
