/*
 * Edits the bonfire settings that arrive as intent extras (brightness range, variance, speed,
 * color, bridge MAC and group id) and returns them as a RESULT_OK intent with the same keys, which
 * HueEffectBonfire.openConfig sends and restoreSettings reads back. Sliders store each setting as
 * an offset from its minimum, so onCreate clamps and subtracts and saveAndFinish adds the offsets
 * back. Picking a bridge reloads that bridge's groups through populateLists, which expects
 * bridgeAdapter and bridges to be set up first. Colors are chosen in
 * HueEffectBonfireActivityConfigColor under request code 1000. Leaving with changes shows a
 * save-or-discard dialog.
 */
package de.dravilix.all4hue.effects.bonfire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dravilix.all4hue.R;
import bridge.api.BridgeInfo;
import de.dravilix.all4hue.components.BridgeAdapter;
import de.dravilix.all4hue.components.GroupAdapter;
import app.hue.ui.Group;
import de.dravilix.all4hue.components.ListItem;
import de.dravilix.all4hue.components.ListStyler;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Config activity for the HueEffectBonfire class
 */
public class HueEffectBonfireActivityConfig extends AppCompatActivity
                                            implements AdapterView.OnItemClickListener,
                                                       View.OnClickListener,
                                                       SeekBar.OnSeekBarChangeListener {

  @SuppressWarnings("unused")
  private static final String TAG = HueEffectBonfireActivityConfig.class.getSimpleName();
  private ArrayList<ListItem> bridgeItems = null;
  private BridgeAdapter bridgeAdapter = null;
  private ListView bridgeList = null;
  private ArrayList<Group> groups = new ArrayList<Group>();
  private GroupAdapter groupAdapter = null;
  private ListView groupList = null;
  /**
   * Set by user slider moves and by a returned color; onBackPressed also sets it by comparing
   * group, MAC and color with their initial values.
   */
  private boolean changed = false;

  private GlobalData app = null;
  private TextView colorView = null;
  private SeekBar brightnessMinBar = null;
  private SeekBar brightnessMaxBar = null;
  private SeekBar varianceBar = null;
  private SeekBar speedBar = null;
  /**
   * Initial values are snapshots taken in onCreate and only compared in onBackPressed; color and
   * mac start from them only so they have defaults before the extras are read.
   */
  private String initialGroupId = "0";
  private int initialColor = 0xffff9f2c, color = initialColor;
  private String initialMac = "", mac = initialMac;
  private Bridge bridge = null;
  private String groupId = "0";
  private ArrayList<BridgeInfo> bridges = null;
  

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_effects_bonfire_config );

    app = (GlobalData) getApplicationContext();
    // The default result is a cancel carrying the original intent, so back, discard or any other
    // exit reports RESULT_CANCELED; only saveAndFinish replaces it with RESULT_OK.
    setResult( RESULT_CANCELED, getIntent() );
    
    // register our custom toolbar
    Toolbar toolBar = (Toolbar) findViewById( R.id.main_toolbar );
    super.a( toolBar );
    
    /* 
     * find controls
     */
    colorView = (TextView) findViewById( R.id.effects_bonfire_color );
    colorView.setOnClickListener( this );
    
    brightnessMinBar = (SeekBar) findViewById( R.id.effects_bonfire_config_mode_br_min );
    brightnessMinBar.setOnSeekBarChangeListener( this );
    brightnessMaxBar = (SeekBar) findViewById( R.id.effects_bonfire_config_mode_br_max );
    brightnessMaxBar.setOnSeekBarChangeListener( this );
    varianceBar = (SeekBar) findViewById( R.id.effects_bonfire_config_mode_br_var );
    varianceBar.setOnSeekBarChangeListener( this );
    speedBar = (SeekBar) findViewById( R.id.effects_bonfire_config_mode_speed );
    speedBar.setOnSeekBarChangeListener( this );
    
    groupList = (ListView) findViewById( R.id.effects_bonfire_config_group_list );
    groupList.setOnItemClickListener( this );
    
    bridgeList = (ListView) findViewById( R.id.effects_bonfire_config_bridge_list );
    bridgeList.setOnItemClickListener( this );
    
    /* 
     * receive intent
     */
    int min = 32;
    // These defaults apply when the intent has no extras at all; they match the fallbacks used by
    // restoreSettings.
    int max = 254;
    int var = 96;
    int spd = 200;
    Bundle extras = getIntent().getExtras();
    if ( extras != null ) {
      groupId = extras.getString( "EXTRA_DATA_GROUP_ID", 
          "0" );
      min = extras.getInt( "EXTRA_DATA_BRIGHTNESS_MIN", 32 );
      max = extras.getInt( "EXTRA_DATA_BRIGHTNESS_MAX", 254 );
      var = extras.getInt( "EXTRA_DATA_BRIGHTNESS_VARIANCE", 96 );
      spd = extras.getInt( "EXTRA_DATA_BRIGHTNESS_SPEED", 200 );
      color = extras.getInt( "EXTRA_DATA_COLOR", 0xffff9f2c );
      // An empty MAC makes populateLists skip the lookup by MAC and fall back to the first bridge.
      mac = extras.getString( "EXTRA_MAC", "" );
    }
    
    /* 
     * populate list of bridges/groups
     */
    bridges = BridgeInfo.getBridges( app );
    // One row per bridge, in the same order as bridges, so a list position in onItemClick indexes
    // bridges directly.
    bridgeItems = new ArrayList<ListItem>();
    for ( int i = 0; i < bridges.size(); i++ ) {
      BridgeInfo be = bridges.get( i );
      ListItem li = new ListItem( be.name, "", "", 0 );
      bridgeItems.add( li );
    }
    bridgeAdapter = new BridgeAdapter( getApplicationContext(), bridgeItems, 0 );
    bridgeList.setAdapter( bridgeAdapter );
    ListStyler.apply( bridgeList );
    
    // The MAC and group id are captured before populateLists, which may replace mac or reset
    // groupId to "0"; such a fallback then counts as a change when leaving.
    this.initialMac = mac;
    this.initialGroupId = groupId;
    populateLists();
    this.initialColor = this.color;
    
    // set values on the sliders
    spd = ( spd > 1000 ) ? 1000 : spd;
    spd = ( spd < 200 )  ? 200  : spd;
    speedBar.setProgress( spd - 200 );

    // Minimum brightness is clamped to 1..128 and stored minus 1, e.g. 32 gives progress 31.
    min = ( min > 128 ) ? 128 : min;
    min = ( min < 1 )   ? 1   : min;
    brightnessMinBar.setProgress( min - 1 );

    // Maximum brightness is clamped to 129..254 and stored minus 129, e.g. 254 gives progress 125.
    max = ( max > 254 ) ? 254 : max;
    max = ( max < 129 ) ? 129 : max;
    brightnessMaxBar.setProgress( max - 129 );

    // Variance is clamped to 32..128 and stored minus 32, e.g. 96 gives progress 64.
    var = ( var > 128 ) ? 128 : var;
    var = ( var < 32 )  ? 32  : var;
    varianceBar.setProgress( var - 32 );

    // load color
    updateColorPreview();

    // configure the home button of the action bar
    g().b( true );
    g().c( true );
    
    // The programmatic setProgress calls above report fromUser as false, and this reset makes sure
    // setup itself never counts as a change.
    this.changed = false;
  }


  /**
   * Loads lists of groups and lights
   */
  private void populateLists() {

    // The bridge object is looked up by MAC only when one is known; when the lookup finds nothing,
    // the first bridge of the app is used.
    if ( mac.length() > 0 )
      bridge = app.findBridgeByMac( mac );
    // if bridge is not found, go for the first one
    if ( bridge == null )
      bridge = app.getBridge( 0 );

    // select bridge
    bridgeAdapter.setSelectedIndex( 0 );
    // Selects the bridge row whose MAC matches case-insensitively; otherwise row 0 stays selected
    // and mac is taken from that entry, so bridges must not be empty here.
    boolean found = false;
    for ( int i = 0; i < bridges.size(); i++ ) {
      BridgeInfo be = bridges.get( i );
      if ( be.macAddress.equalsIgnoreCase( mac ) ) {
        bridgeAdapter.setSelectedIndex( i );
        found = true;
        break;
      }
    }
    if ( ! found )
      mac = bridges.get( bridgeAdapter.getSelectedIndex() ).mac;

    // load the groups of the bridge
    bridge.loadGroups();

    // populate lists
    groups.clear();
    // The groups list is refilled in place and a new adapter is built each time, so the group rows
    // always belong to the current bridge.
    groups.addAll( bridge.getGroups() );
    groupAdapter = new GroupAdapter( getApplicationContext(), groups );
    groupList.setAdapter( groupAdapter );
    ListStyler.apply( groupList );
    
    // set selected group
    groupAdapter.setSelectedIndex( 0 );
    // Selects the group whose id matches case-insensitively; with no match row 0 is selected and
    // groupId falls back to "0".
    found = false;
    if ( groupId.length() > 0 ) {
      for ( int i = 0; i < groups.size(); i++ ) {
        if ( groups.get( i ).id.equalsIgnoreCase( groupId ) ) {
          groupAdapter.setSelectedIndex( i );
          found = true;
          break;
        }
      }
    }
    if ( ! found ) groupId = "0";
  }
  

  /**
   * Updates the color preview
   */
  private void updateColorPreview() {
    colorView.setBackgroundColor( color );
  }


  /**
   * Returns the selected settings to the caller and finishes
   */
  private void saveAndFinish() {
    // The launching intent is reused, so every key is overwritten with the edited value; progress
    // plus each offset reverses the mapping in onCreate, e.g. min progress 31 returns 32.
    Intent i = getIntent();
    i.putExtra( "EXTRA_DATA_GROUP_ID", groupId );
    i.putExtra( "EXTRA_DATA_BRIGHTNESS_MIN", brightnessMinBar.getProgress() + 1 );
    i.putExtra( "EXTRA_DATA_BRIGHTNESS_MAX", brightnessMaxBar.getProgress() + 129 );
    i.putExtra( "EXTRA_DATA_BRIGHTNESS_VARIANCE", varianceBar.getProgress() + 32 );
    i.putExtra( "EXTRA_DATA_COLOR", color );
    i.putExtra( "EXTRA_DATA_BRIGHTNESS_SPEED", speedBar.getProgress() + 200 );
    i.putExtra( "EXTRA_MAC", mac );
    setResult( RESULT_OK, i );
    finish();
  }


  /**
   * This method collects the result of the HueEffectBonfireActivityConfigColor 
   * activity and assigns it to the respective variables.
   */
  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data ) {
      super.onActivityResult( requestCode, resultCode, data );
      // Only results from the color picker started in onClick with request code 1000 are accepted;
      // a cancelled picker leaves the color unchanged.
      if ( requestCode == 1000 && resultCode == RESULT_OK ) {
          Bundle extras = data.getExtras();
          if ( extras != null ) {
            // Without a default, a missing key yields 0.
            color = extras.getInt( "EXTRA_DATA_COLOR" );
            updateColorPreview();
            changed = true;
          }
      }
  }
  

  /**
   * The click event for the color container bar
   */
  @Override
  public void onClick( View v ) {

    switch ( v.getId() ) {
      
      case R.id.effects_bonfire_color:
        Intent i = new Intent( this, HueEffectBonfireActivityConfigColor.class );
        i.putExtra( "EXTRA_DATA_COLOR", color );
        startActivityForResult( i, 1000 );
        break;
    }
    
  }
  

  /**
   * This action is called on a click on the back button or on a click on the 
   * Navigate Home/Up button in the Actionbar or Toolbar
   */
  @Override
  public void onBackPressed() {
    // Group, bridge and color are compared with their snapshots; slider changes have already set
    // changed directly.
    if ( ! initialGroupId.equals( groupId ) ) changed = true;
    if ( ! mac.equals( initialMac ) ) changed = true;
    if ( initialColor != color ) changed = true;
    
    if ( changed ) {
      // ask whether to save the changes
      showDialog( 100 );
    } else {
      // No changes, so the activity finishes with the cancel result set in onCreate.
      finish();
    }
  }


  /**
   * Creates the confirmation dialog for unsaved changes
   */
  @Override
  protected Dialog onCreateDialog( int id ) {

    switch( id ) {
      case 100:
        // The builder shows its dialog directly and the method returns the result of super instead
        // of that dialog.
        AlertDialog.Builder adbc = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );
        adbc.setCancelable( true );
        adbc.setMessage( getString( R.string.dialog_confirmation_text ) );
        adbc.setPositiveButton( getString( R.string.dialog_confirmation_yes ), new SaveOnConfirmListener() );
        adbc.setNegativeButton( getString( R.string.dialog_confirmation_no ), new DiscardOnConfirmListener() );
        adbc.create().show();    
        break;
    }

    return super.onCreateDialog(id);
}


  /**
   * Initialize the action bar with a menu of options (or icons)
   */
  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate( R.menu.actionbar_activity_only_save, menu );


    return super.onCreateOptionsMenu( menu );
  }


  /**
   * This method is called when an element on the list is clicked
   */
  @Override
  public void onItemClick( AdapterView<?> l, View v, int position, long id ) {

    // Both lists share this listener, so the list id decides whether a group or a bridge was
    // picked.
    switch ( l.getId() ) {

      // Group list element
      case R.id.effects_bonfire_config_group_list:
        // The chosen group id is stored and the adapter redraws the selection mark.
        groupId = groups.get( position ).id;
        groupAdapter.setSelectedIndex( position );
        groupAdapter.notifyDataSetChanged();
        groupList.invalidate();
        break;

      // Bridge list element
      case R.id.effects_bonfire_config_bridge_list:
        BridgeInfo be = bridges.get( position );
        // Clicking the already selected bridge does nothing; a new bridge clears groupId before
        // populateLists, so the first group row becomes selected.
        if ( ! mac.equals( be.macAddress ) ) {
          mac = be.macAddress;
          bridgeAdapter.setSelectedIndex( position );
          bridgeAdapter.notifyDataSetChanged();
          bridgeList.invalidate();

          groupId = "0";
          populateLists();
        }
        break;
      
    }
  }


  /**
   * Handles the items of the action bar
   */
  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    switch ( item.getItemId() ) {
      
      // The home button goes through onBackPressed so it gets the same save-or-discard check.
      case android.R.id.home:
        onBackPressed();
        break;
        
      case R.id.actionbar_check:
        saveAndFinish();
        break;
    }
    // Super is still called after handling the item.
    return super.onOptionsItemSelected( item );
  }


  /**
   * Marks the settings as changed when the user moves a slider
   */
  @Override
  public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
    // Only user drags mark a change; the setProgress calls in onCreate report fromUser as false.
    if ( fromUser )
      changed = true;
  }


  @Override public void onStartTrackingTouch( SeekBar seekBar ) {}
  @Override public void onStopTrackingTouch( SeekBar seekBar ) {}


  /**
   * Listener for the discard button of the confirmation dialog
   */
  private final class DiscardOnConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Discard finishes with the cancel result set in onCreate.
     */
    @Override
    public void onClick( DialogInterface dialog, int which ) {
      finish();
    }

  }


  /**
   * Listener for the save button of the confirmation dialog
   */
  private final class SaveOnConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Save returns the current settings exactly as the save action in the toolbar does.
     */
    @Override
    public void onClick( DialogInterface dialog, int which ) {
      saveAndFinish();
    }

  }
  
}
