/*
 * Lets the user set up a turn-off action: pick an entry from the transtime_names option list, a
 * light group, a transition time and, if EXTRA_APPEARANCE is set, a display name and color.
 * onCreate reads the launching intent's extras, finds the bridge and stacks the sections into one
 * ItemAdapter shown by the RecyclerView. Click, text and slider callbacks only update fields and
 * redraw. returnResultAndFinish writes those fields back into the launching intent and finishes
 * with RESULT_OK; any other exit keeps the RESULT_CANCELED preset from onCreate.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TextEntryAdapter;
import app.hue.ui.Group;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.input.TimeInputAdapter;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityActionOff
        extends AppCompatActivity
        implements
        BulbListAdapter.OnItemClickListener,
        SelectableListAdapter3.ItemClickListener,
        TextEntryAdapter.TextChangeListener,
        TextEntryAdapter.ClearListener,
        TimeInputAdapter.ValueListener
{
    /**
     * Filled from the bridge in onCreate; the position passed to group row clicks indexes into
     * this list, and so does groupIndex.
     */
    private  ArrayList<Group> groups = new ArrayList<Group>();
    private  BulbListAdapter groupAdapter = null;

    private  ArrayList<NamedItem> transTimeOptions = new ArrayList<NamedItem>();
    private  SelectableListAdapter3 transTimeAdapter = null;

    private  TimeInputAdapter transTimeSlider = null;

    /**
     * Only this section gets this activity as clear listener, so onClearClicked, and with it the
     * color picker result, can only come about when it exists.
     */
    private TextEntryAdapter displayItemAdapter = null;  // Item wird nur angezeigt,
    // wenn EXTRA_APPEARANCE gesetzt ist

    private  ItemAdapter adapter = new ItemAdapter();
    private  MyRecyclerView recyclerView = null;
    private  GlobalData app = null;

    /**
     * Sent back by returnResultAndFinish; its default of 0 matches the default selected position 0
     * set in onCreate.
     */
    private  String groupId = "0";
    private  int groupIndex = 0;
    /**
     * Index of the chosen entry in transTimeOptions, set from EXTRA_ACTION_ON and changed by row
     * clicks.
     */
    private  int actionOn = 0;
    /**
     * Taken from the extras and returned unchanged; nothing on this screen edits it.
     */
    private  int actionIndex = -1;
    /**
     * Starts at 4 unless EXTRA_TRANSTIME is given; the slider overwrites it through onTextEdited.
     */
    private  int transTime = 4;
    private  Bridge bridge = null;
    private String bridgeMac = "";
    private boolean showAppearance = false;  // zusätzliche Farbauswahl- und Text-Eingabezeilen anzeigen
    /**
     * This start value is used only when the intent has no extras; otherwise the extra or the
     * hue_gray resource replaces it.
     */
    private int displayColor = 0xFF616161;
    private String displayName = "";

    /**
     * Fired by transTimeAdapter: the clicked index is stored and marked as selected, then the list
     * is redrawn so the check mark moves.
     */
    @Override
    public void onItemClick( NamedItem item, int index, int viewId, int groupId )
    {
        actionOn = index;
        transTimeAdapter.selectItem(index);
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * The position a indexes groups, so groupId and groupIndex always describe the same row.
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

    /**
     * Slider values go through the same switch as text entry; only the view ids matched there have
     * any effect.
     */
    @Override
    public void onValueChanged(int adapterId, int viewId, String text) { onTextEdited(adapterId, viewId, text); }

    @Override
    public void onTextEdited(int adapterId, int viewId, String data)
    {
        // Text wurde eingegeben!
        switch( viewId )
        {
            case R.id.entry_item_input:
                displayName = data;
                break;

            case R.id.time_in_milliseconds:
                // Text that can't be parsed, such as "" or "1.5", leaves the last good transTime
                // in place.
                try
                {
                    transTime = Integer.parseInt(data);
                }
                catch( Exception e )
                {

                }
                break;

        }
    }

    /**
     * Opens the color picker with the current color; request code 100 is what onActivityResult
     * matches.
     */
    @Override
    public void onClearClicked()
    {
        // Farbauswahl anzeigen
        Intent intent = new Intent( getApplicationContext(), ActivityColorSelection.class );
        intent.putExtra( "EXTRA_COLOR", displayColor );
        startActivityForResult( intent, 100 );
    }



    /**
     * Writes into the same intent that launched the screen, so extras not set here go back as they
     * came.
     */
    public void returnResultAndFinish()
    {
        Intent resultIntent = getIntent();

        resultIntent.putExtra("EXTRA_GROUP_ID", groupAdapter.getItem(groupIndex).id );

        // The id and the name both come from the row at groupIndex.
        Group groupInfo = (Group) groupAdapter.getItem(groupIndex);
        resultIntent.putExtra("EXTRA_GROUP_NAME", groupInfo.name );
        resultIntent.putExtra("EXTRA_ACTION_ON", actionOn );
        resultIntent.putExtra("EXTRA_ACTION_INDEX", actionIndex );

        resultIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeMac );

        resultIntent.putExtra("EXTRA_TRANSTIME", transTime );

        // A display name is required only while the appearance rows are shown; if it is missing, a
        // toast appears and the screen stays open without a new result.
        if(showAppearance)
        {
            if (this.displayName.length() == 0) {
                Toast toast = Toast.makeText(this, R.string.noname, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // Parameter übergeben!
            resultIntent.putExtra("EXTRA_DISPLAYCOLOR", displayColor);
            resultIntent.putExtra("EXTRA_DISPLAYNAME", displayName);
        }

        // Replaces the RESULT_CANCELED preset from onCreate.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // A cancelled picker leaves displayColor alone; if the extra is missing, hue_gray is
            // used and the row tint is updated to match.
            case 100:
                if(resultCode == RESULT_OK) {
                    Bundle bundle= data.getExtras();
                    if(bundle != null)
                    {
                        int color = bundle.getInt("EXTRA_COLOR", getResources().getColor(R.color.hue_gray) );
                        displayColor = color;
                        displayItemAdapter.setTintColor(color);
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
        // With appearance rows shown, back asks whether to save or discard; otherwise it saves at
        // once without checks.
        if( showAppearance )
        {
            // Dialog aufrufen
            MessageDialogFragment diag = MessageDialogFragment.createFromResources(this, R.string.discard_changes, R.string.discard_changes2);
            diag.setNegativeButton(R.string.save, new SaveClickListener());
            diag.setNeutralButton(R.string.discard, new DiscardClickListener());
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
            // The cancel result is preset so that discard, or any finish that skips
            // returnResultAndFinish, reports RESULT_CANCELED.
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
            groupId = extras.getString( "EXTRA_GROUP_ID", "0" );
            actionOn = extras.getInt( "EXTRA_ACTION_ON", 0 );
            actionIndex = extras.getInt( "EXTRA_ACTION_INDEX", -1 );

            showAppearance = extras.getBoolean( "EXTRA_APPEARANCE", false );

            displayName = extras.getString( "EXTRA_DISPLAYNAME", "" );  // Anzeigename
            displayColor = extras.getInt( "EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.hue_gray) );  // Anzeigefarbe

            transTime = extras.getInt( "EXTRA_TRANSTIME", 4 );

            bridgeMac = extras.getString("EXTRA_BRIDGE_MAC","");
        }

        // Also used when there were no extras at all: the bridge currently selected in GlobalData
        // is used.
        if( bridgeMac.length() == 0 )
        {
            bridgeMac = app.getSelectedBridgeId();
        }

        bridge = app.findBridgeByMac(bridgeMac);
        // The bridge's group selection flags are cleared; on this screen the selection lives in
        // groupAdapter's selected position.
        bridge.setAllGroupsSelected( false );

        groups.addAll(bridge.getGroups()); // Gruppenbezeichnungen

        // Optionen für Übergangszeit auslesen:
        TypedArray transTimes = getResources().obtainTypedArray(R.array.transtime_names);
        // One option per array string, in array order, so actionOn matches the array index.
        for( int i=0; i<transTimes.length(); i++)
        {
            NamedItem option = new NamedItem(transTimes.getString(i), "", "",0 );
            transTimeOptions.add( option );
        }

        transTimeAdapter = new SelectableListAdapter3( this, transTimeOptions, getString(R.string.right_now), getString(R.string.slow_speed), 1234 );
        transTimeAdapter.setUseAltIcons( true );
        transTimeAdapter.setClickListener(this);

        adapter.addSection(transTimeAdapter);

        // Marks the incoming actionOn; this needs transTimeAdapter to exist already.
        transTimeAdapter.selectItem(actionOn);

        groupAdapter = new BulbListAdapter(this, groups, getString(R.string.all_lights), getString(R.string.selected) );
        groupAdapter.setItemClickListener(this);
        adapter.addSection(  groupAdapter );

        groupAdapter.setSelectedPosition(0); // Defaultposition -> 0=alle Lampen

        // Case-insensitive match where the first hit wins; with no hit, position 0 and groupIndex
        // 0 stay.
        if( groupId.length() > 0 )
        {
            // Aktuelle Gruppen-ID sollte vorselektiert sein:
            for( int i=0; i<groups.size(); i++ )
            {
                Group group = (Group) groups.get(i);
                if( group.id.equalsIgnoreCase(groupId) )
                {
                    // Gruppe gefunden:
                    groupIndex = i;
                    groupAdapter.setSelectedPosition( i );
                    break;
                }
            }
        }

        // Slider für Übergangszeit:
        transTimeSlider = new TimeInputAdapter(this, getString( R.string.transition_time ), getString( R.string.transition_time_text ), transTime, 4567, false );
        transTimeSlider.setListener(this);
        adapter.addSection( transTimeSlider );

        // Zusätzliche Einstellungen (Farbauswahl und Text für die Anzeige der Aktion)
        if( showAppearance )
        {
            this.displayItemAdapter = new TextEntryAdapter(this, getString( R.string.display_text ), getString( R.string.display_text_note ), displayName, displayColor, 2345 );
            this.displayItemAdapter.setTextListener(this);
            displayItemAdapter.setClearListener(this);
            adapter.addSection(displayItemAdapter);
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
            // Up goes through onBackPressed, so it shows the same save/discard dialog.
            case android.R.id.home:
                // App Icon
                onBackPressed();
                break;

            // Save runs the same validation as the dialog's save button.
            case R.id.menu_save_data:
                returnResultAndFinish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Put on the dialog's negative button; if validation fails, the activity stays open.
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
     * Finishes with the preset RESULT_CANCELED, so the caller gets no edits.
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
