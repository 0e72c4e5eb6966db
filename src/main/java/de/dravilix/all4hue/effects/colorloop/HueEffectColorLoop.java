/*
 * Connects the colour-loop effect to HueEffectColorLoopService. startEffect puts the loop settings
 * from globalData.effectData into an intent and binds the service. The loop only starts when
 * onServiceConnected hands back the binder and calls startLoop. stopEffect stops the loop and may
 * unbind. startConfig sends the same settings to the configuration activity, and restoreSettings
 * copies them from a bundle back into effectData. The service field is null before the connection
 * is made and after it is lost; in that time isRunning returns false and stopEffect leaves the
 * service alone.
 */
package de.dravilix.all4hue.effects.colorloop;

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
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.HueEffect;
import de.dravilix.all4hue.effects.HueEffectNotification;

public class HueEffectColorLoop extends HueEffect {
  @SuppressWarnings("unused")
  private static final String TAG = "HueEffectColorLoop";
  /**
   * Set and cleared only by the connection callbacks, so it may still be null just after
   * startEffect returns.
   */
  private HueEffectColorLoopService service = null;
  /**
   * Guards only the unbind check in stopEffect.
   */
  private final Object lock = new Object();
  public ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName arg0, IBinder service) {
      // We've bound to the service, cast the IBinder and get the service instance
      HueEffectColorLoopService.LocalBinder binder = (HueEffectColorLoopService.LocalBinder) service;
      HueEffectColorLoop.this.service = binder.getService();
      // startLoop is called here, after the bind completes, so the loop starts asynchronously and
      // not inside startEffect.
      HueEffectColorLoop.this.service.startLoop();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      // Android calls this only when the connection is lost, not on a normal unbind. After a
      // normal unbind the field keeps pointing at the old service.
      HueEffectColorLoop.this.service = null;
    }
  };

  public HueEffectColorLoop(Context context) {
    super(context, context.getString(R.string.effects_loop_title));
    title = context.getString(R.string.effects_loop_title);
    iconId = R.drawable.effect_loop;
    info = context.getString(R.string.effects_loop_info);
    this.context = context;
    globalData = (GlobalData) this.context.getApplicationContext();
  }

  @Override
  public void startEffect() {
    super.startEffect();
    GlobalData app = (GlobalData) context.getApplicationContext();
    prepareLaunch();
    Intent serviceIntent = new Intent(context, HueEffectColorLoopService.class);
    serviceIntent.putExtra("EXTRA_DATA_COLORS", app.effectData.loopColors);
    serviceIntent.putExtra("EXTRA_DATA_GROUP",  app.effectData.loopGroup);
    serviceIntent.putExtra("EXTRA_DATA_SPEED",  app.effectData.loopSpeed);
    serviceIntent.putExtra("EXTRA_DATA_BRIGHTNESS", app.effectData.loopBrightness);
    serviceIntent.putExtra("EXTRA_DATA_SYNCH",  app.effectData.loopSynch);
    // The service reads the MAC under EXTRA_DATA_MAC. The config activity and restoreSettings use
    // the key EXTRA_MAC.
    serviceIntent.putExtra("EXTRA_DATA_MAC",    app.effectData.loopMac);
    // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
    // connection stays bound.
    context.bindService(serviceIntent, connection, context.BIND_AUTO_CREATE);
    //show a notification for our effect service
    app.showNotification(HueEffectNotification.class, context.getString(R.string.effects_loop_toolbar_title), context.getString(R.string.effects_loop_toolbar_text), R.drawable.notify_effect);
  }

  public void prepareLaunch() {}
  
  @Override
  public void startConfig(Fragment fragment) {
    GlobalData app = (GlobalData) context.getApplicationContext();
    prepareLaunch();
    Intent configIntent = new Intent(context, HueEffectColorLoopActivityConfig.class);
    //add data to intent
    configIntent.putExtra("EXTRA_DATA_COLORS", app.effectData.loopColors);
    configIntent.putExtra("EXTRA_DATA_GROUP",  app.effectData.loopGroup);
    configIntent.putExtra("EXTRA_DATA_SPEED",  app.effectData.loopSpeed);
    configIntent.putExtra("EXTRA_DATA_BRIGHTNESS", app.effectData.loopBrightness);
    configIntent.putExtra("EXTRA_DATA_SYNCH", app.effectData.loopSynch);
    configIntent.putExtra("EXTRA_MAC",        app.effectData.loopMac);
    //finally start configuration activity
    fragment.startActivityForResult(configIntent, 1235);
  }

  @Override
  public void restoreSettings(Bundle savedInstanceState) {
    GlobalData app = (GlobalData) context.getApplicationContext();
  
    // getIntegerArrayList returns null when the key is missing, so loopColors can become null
    // here.
    app.effectData.loopColors = savedInstanceState.getIntegerArrayList("EXTRA_DATA_COLORS");
    app.effectData.loopGroup =     savedInstanceState.getString("EXTRA_DATA_GROUP",      "0");
    app.effectData.loopSpeed =        savedInstanceState.getInt("EXTRA_DATA_SPEED",        1);
    app.effectData.loopBrightness = savedInstanceState.getInt("EXTRA_DATA_BRIGHTNESS",  254);
    app.effectData.loopSynch =    savedInstanceState.getBoolean("EXTRA_DATA_SYNCH",   true);
    // When no MAC was saved, the currently selected bridge id is used.
    app.effectData.loopMac =     savedInstanceState.getString("EXTRA_MAC",    globalData.getSelectedBridgeId());
  }

  @Override
  public boolean markActivated(Activity activity) {
    // Always succeeds, whatever the activity.
    activated = true;
    return activated;
  }

  @Override
  public boolean isOneShot() {
    return false;
  }

  @Override
  public boolean isRepeating() {
    return true;
  }

  @Override
  public void stopEffect() {
    super.stopEffect();
    globalData.cancelNotification();
  
    // If the service has not connected yet, only the notification is cancelled.
    if (service != null) {
      service.stopLoop();
      synchronized (lock) {
        if (connection != null) {
          // service.running is read after stopLoop has returned. Unbinding happens only if it is
          // still true at that point.
          if (service.running) context.unbindService(connection);
        }
      }
    }
  }

  @Override
  public boolean isRunning() {
    if (service != null) {
      // Reports the service's active flag, not its running flag.
      return service.active;
    } else
      return false;
  }

  @Override
  public void showInfoDialog(Fragment fragment) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
  
    dialog.setTitle(R.string.effects_loop_info_title);
    dialog.setIconAttribute(android.R.attr.dialogIcon);
    dialog.setMessage(R.string.effects_loop_info_text);
    dialog.setCancelable(true);
    // The button only closes the dialog.
    dialog.setPositiveButton(R.string.dialog_neutral, new NoOpClickListener());
  
    AlertDialog alert = dialog.create();
    alert.show();
  }

  @Override
  public String getMac() {
    return ((GlobalData) context.getApplicationContext()).effectData.loopMac;
  }

  private final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {}
  }  
}
