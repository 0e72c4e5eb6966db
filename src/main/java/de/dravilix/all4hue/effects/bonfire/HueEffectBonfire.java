package de.dravilix.all4hue.effects.bonfire;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import de.dravilix.all4hue.R;
import app.hue.ui.Group;
import d2.LightInfo;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.HueEffect;
import de.dravilix.all4hue.effects.HueEffectNotification;

import java.util.ArrayList;

/**
 * Bonfire effect, drives the lights of a bridge or of a group through the HueEffectBonfireService
 */
public class HueEffectBonfire extends HueEffect {
  
  @SuppressWarnings("unused")
  private static final String TAG = HueEffectBonfire.class.getSimpleName();
  /**
   * Set once onServiceConnected has run and cleared on disconnect; while null, isRunning reports
   * false and stop leaves the service alone.
   */
  private HueEffectBonfireService service = null;
  /**
   * Guards the check of the service's bound flag together with the unbind in stop.
   */
  private final Object lock = new Object();


  /**
   * Constructor
   */
  public HueEffectBonfire(Context c) {
    super(c, c.getString( R.string.effects_bonfire_title ) );
    this.title = c.getString( R.string.effects_bonfire_title );
    this.icon = R.drawable.effect_bonfire;
    this.description = c.getString( R.string.effects_bonfire_info );
    this.context = c;
    this.globalData = (GlobalData) this.context.getApplicationContext();
  }
  
  
  /**
   * This is the code called when the effect is activated
   */
  @Override
  public void start() {
    super.start();

    // The bridge is looked up by the stored MAC; an unknown MAC falls back to the default bridge.
    Bridge bridge = globalData.getBridge( globalData.preferences.bonfireMac );
    if ( bridge == null )
      bridge = globalData.getSelectedBridge();
    final ArrayList<LightInfo> lights = bridge.getLights();
    
    ArrayList<String> lightIds = new ArrayList<String>();
    // Group id "0" means every light of the bridge. Any other id takes that group's lights; if no
    // group matches, the list stays empty and is sent anyway.
    if ( ! globalData.preferences.bonfireGroupId.equals( "0" ) ) {
      ArrayList<Group> groups = bridge.getGroups();
      for ( int i = 0; i<groups.size(); i++ ) {
        final Group group = groups.get( i );
        // Group ids compare case-insensitively and the first match wins.
        if ( group.id.equalsIgnoreCase( globalData.preferences.bonfireGroupId ) ) {
          for ( int j = 0; j<group.lightIds.size(); j++ )
            lightIds.add( group.lightIds.get( j ) );
          break;
        }
      }
    } else {
      for ( int i = 0; i<lights.size(); i++ )
        lightIds.add( lights.get( i ).lightId );
    }


    // create intent for service
    Intent i = new Intent( this.context, HueEffectBonfireService.class );
    // These extra keys are a separate set from the EXTRA_DATA_BRIGHTNESS_* keys used by the config
    // screen. Only minimum and variance go out here; the stored maximum is not part of this
    // intent.
    i.putExtra( "EXTRA_DATA_LIGHT_IDS", lightIds );
    i.putExtra( "EXTRA_DATA_LIGHT_MIN", globalData.preferences.bonfireBrightnessMin );
    i.putExtra( "EXTRA_DATA_LIGHT_VAR", globalData.preferences.bonfireBrightnessVariance );
    i.putExtra( "EXTRA_DATA_SPEED", globalData.preferences.bonfireSpeed );
    i.putExtra( "EXTRA_DATA_LIGHT_VALUE", globalData.preferences.bonfireColor );
    i.putExtra( "EXTRA_DATA_MAC", globalData.preferences.bonfireMac );

    // start and bind service
    this.context.bindService( i, serviceConnection, Context.BIND_AUTO_CREATE );
    
    // create a notification for this screen
    globalData.showNotification( HueEffectNotification.class,
        this.context.getString( R.string.effects_bonfire_toolbar_title ), 
        this.context.getString( R.string.effects_bonfire_toolbar_text ),
        R.drawable.notify_effect );
  }

  
  /**
   * This is the code called when the config-menu is called
   */
  @Override
  public void openConfig( Fragment fragment ) {
    // Settings go out under the same keys that restoreSettings reads and the config screen
    // returns, so its result bundle can be applied directly.
    GlobalData g = (GlobalData) this.context.getApplicationContext();
    Intent i = new Intent( this.context, HueEffectBonfireActivityConfig.class );
    i.putExtra( "EXTRA_DATA_BRIGHTNESS_MIN", g.preferences.bonfireBrightnessMin );
    i.putExtra( "EXTRA_DATA_BRIGHTNESS_MAX", g.preferences.bonfireBrightnessMax );
    i.putExtra( "EXTRA_DATA_BRIGHTNESS_VARIANCE", g.preferences.bonfireBrightnessVariance );
    i.putExtra( "EXTRA_DATA_BRIGHTNESS_SPEED", g.preferences.bonfireSpeed );
    i.putExtra( "EXTRA_DATA_COLOR", g.preferences.bonfireColor );
    i.putExtra( "EXTRA_DATA_GROUP_ID", g.preferences.bonfireGroupId );
    i.putExtra( "EXTRA_MAC", g.preferences.bonfireMac );
    // Request code 1235 identifies this screen's result to the fragment.
    fragment.startActivityForResult( i, 1235 );
  }


  /**
   * Applies the settings from the given bundle
   */
  @Override
  public void restoreSettings( Bundle save ) {
    GlobalData g = (GlobalData) this.context.getApplicationContext();
    // Missing keys fall back to the same defaults the config screen uses: min 32, max 254,
    // variance 96, speed 200.
    g.preferences.bonfireBrightnessMin = save.getInt( "EXTRA_DATA_BRIGHTNESS_MIN", 32 );
    g.preferences.bonfireBrightnessMax = save.getInt( "EXTRA_DATA_BRIGHTNESS_MAX", 254 );
    g.preferences.bonfireBrightnessVariance = save.getInt( "EXTRA_DATA_BRIGHTNESS_VARIANCE", 96 );
    g.preferences.bonfireSpeed = save.getInt( "EXTRA_DATA_BRIGHTNESS_SPEED", 200 );
    // Same default ARGB color as the config screen starts with.
    g.preferences.bonfireColor = save.getInt( "EXTRA_DATA_COLOR", 0xffff9f2c );
    g.preferences.bonfireGroupId = save.getString( "EXTRA_DATA_GROUP_ID", "0" );
    // Without a stored MAC the default bridge's MAC is used.
    g.preferences.bonfireMac = save.getString( "EXTRA_MAC", globalData.getSelectedBridgeId() );
  }


  /**
   * This method is executed when the effects list-entry is clicked.
   * 
   * @return Returns true
   */
  @Override
  public boolean activate( Activity activity ) {
    // Activation only sets the flag; the service is bound in start.
    this.activated = true;

    return this.activated;
  }
  

  /**
   * This is the code called when the effect is deactivated
   */
  @Override
  public void stop() {
    super.stop();
    globalData.cancelNotification();
    
    // Nothing to stop until the binding has completed and set the service.
    if ( service != null ) {
      // The service is told to stop before the binding is released.
      service.stop();
      synchronized ( lock ) {
        // Unbinds only while the service reports itself bound; the check and the unbind happen
        // under the lock.
        if ( serviceConnection != null && service.bound ) {
          // unbind from service
          this.context.unbindService( serviceConnection );
        }
      }
    }
  }
  

  /**
   * This is the code called when the info-menu for the effect is called
   */
  @Override
  public void showInfo( Fragment fragment ) {
    AlertDialog.Builder ad = new AlertDialog.Builder( fragment.getActivity(), AlertDialog.THEME_HOLO_LIGHT );
    ad.setTitle( R.string.effects_bonfire_info_title );
    ad.setIconAttribute( android.R.attr.dialogIcon );
    ad.setMessage( R.string.effects_bonfire_info_text );
    ad.setCancelable( true );
    ad.setPositiveButton( R.string.dialog_neutral, new DismissDialogListener() );
    ad.create().show(); 
  }


  /**
   * @return Returns true, if the effect is running
   */
  @Override
  public boolean isRunning() {
    // Not bound yet, or disconnected, counts as not running.
    return ( this.service != null ) ? service.running : false;
  }


  /**
   * @return Returns false, this effect can't be toggled
   */
  @Override
  public boolean isToggleable() {
    return false;
  }


  /**
   * @return Returns true, because this effect has a config menu
   */
  @Override
  public boolean isConfigurable() {
    return true;
  }


  /**
   * @return Returns the MAC address of the bridge used by this effect
   */
  @Override
  public String getMac() {
    GlobalData g = (GlobalData) this.context.getApplicationContext();
    return g.preferences.bonfireMac;
  }
  
  
  /**
   * Listener for the button of the info dialog, does nothing
   */
  private final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick( DialogInterface dialog, int which ) {
      // does nothing
    }
    
  }
  
  
  /**
   * Defines callbacks for service binding, passed to bindService()
   */
  public ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected( ComponentName className,
        IBinder service ) {
      // cast the IBinder and get the service instance
      HueEffectBonfireService.LocalBinder binder = (HueEffectBonfireService.LocalBinder) service;
      // The binder is this service's LocalBinder, so the cast yields the service instance
      // directly.
      HueEffectBonfire.this.service = binder.getService();
      // The effect begins once the binding completes, not when bindService returns.
      HueEffectBonfire.this.service.start();
    }

    @Override
    public void onServiceDisconnected( ComponentName arg0 ) {
      // Clearing the reference makes isRunning return false and stop skip the service.
      HueEffectBonfire.this.service = null;
    }
  };

}
