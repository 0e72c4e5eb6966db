/*
 * Runs a flickering-light effect as a bound service. onBind reads the light ids, level range,
 * variance, speed and bridge MAC from the intent, picks a bridge (the selected one if the MAC has
 * no match), creates a HueClient and gives each light a random starting level. start() turns the
 * lights on and posts loopRunnable every speed ms. Each tick moves every level by a random step,
 * clamps it to minValue..maxValue and sends it. The loop ends through stop(), through the licence
 * time limit, or once errorCount passes 30. onBind must run before start, stop or updateLights,
 * because it fills lightIds, lightValues and lightClient.
 */
package de.dravilix.all4hue.effects.bonfire;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import de.dravilix.all4hue.bridge.BridgeCallback2;
import bridge.api.HueClient;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.List;
import java.util.Random;

public class HueEffectBonfireService extends Service {
  @SuppressWarnings("unused")
  private static final String TAG = "HueEffectBonfireService";
  /**
   * The no-argument Handler uses the looper of the thread that builds the service. loopRunnable is
   * only posted and removed through this handler.
   */
  private Handler handler = new Handler();
  private IBinder binder = new LocalBinder();
  GlobalData globalData = null;
  public boolean running = false;
  public boolean bound  = false;
  private long elapsedTime = 0;
  private int minValue =  32;
  private int maxValue = 254;
  /**
   * The random step is variance * (r - 0.5), truncated toward zero. With the default of 96, each
   * step lies between -48 and 47.
   */
  private int variance =  32 * 3;
  private int value =  -24788;
  private int speed =  200;
  private int[] lightValues = null;
  private List<String> lightIds  = null;
  private Random random = new Random();
  private HueClient lightClient = null;
  private int errorCount = 0; //counting errors ... too much error will stop the service
  private String mac ="";
  private String bridgeUser ="";
  private String bridgePassword ="";

  public HueEffectBonfireService() {}

  @Override
  public void onCreate() {
  globalData = (GlobalData) getApplicationContext();
  }

  //binder for activity
  public class LocalBinder extends Binder {
    public HueEffectBonfireService getService() {
      // Return this instance so clients can call public methods
      return HueEffectBonfireService.this;
    }
  }

  /**
   * Runs one tick and then reposts itself, so the effect keeps going until something removes it
   * from the handler.
   */
  public Runnable loopRunnable = new Runnable() {
    @Override
    public void run() {
      boolean repeat = true;
      updateLights();
      // elapsedTime adds up the scheduled delays, not the real time that has passed. With speed
      // 200 and a limit of 60000, tick 300 gives exactly 60000, which does not exceed the limit,
      // so tick 301 stops the effect.
      elapsedTime += speed;
      long duration = globalData.licenseManager.getTimeLimit();
      // A limit of zero or below means there is no time limit.
      if (duration > 0) {
        if (elapsedTime > duration) {
          for (int i = 0; i < globalData.effects.size(); i++) {
            globalData.effects.get(i).stopEffect();
          }
          Intent dataIntent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
          sendBroadcast(dataIntent);
          repeat = false;
        }
      }
      // The tick is reposted only when the time limit did not stop the effects.
      if (repeat) handler.postDelayed(loopRunnable, speed);
    }
  };


  public void updateLights() {
    for (int i =0; i< lightValues.length; i++) {
      // Example: with variance 96 and r = 0.9, add is (int) 38.4 = 38.
      int add = (int) (variance * (random.nextDouble() - 0.5));
      // Example: a level of 240 plus 30 is clamped to maxValue 254. A level of 20 minus 10 is
      // raised to minValue 32.
      lightValues[i] = Math.min(Math.max(lightValues[i] + add, minValue), maxValue);
      // Every light gets a new callback on every tick, and all of them share errorCount. A failure
      // adds one and a success takes one away, down to zero. So the loop stops only after failures
      // outnumber successes by more than 30.
      BridgeCallback2 callback = new BridgeCallback2() {
        @Override
        public void onResult(String result, int errorCode, String comand) {
          if (errorCode != 0) {
            errorCount++;
            if (errorCount > 30) {
              handler.removeCallbacks(loopRunnable);
              globalData.logEvent(91, comand, errorCode);
              for (int i = 0; i < globalData.effects.size(); i++) {
                globalData.effects.get(i).stopEffect();
              }

              globalData.effectData.resetEffect();
              globalData.effectData.setEffectRunning(false);

              Intent dataIntent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
              sendBroadcast(dataIntent);
            }
          } else {
            if (errorCount > 0) errorCount--;
          }
        }
      };
      // speed / 100 is integer division: 200 gives 2, and any speed below 100 gives 0.
      lightClient.setLight(bridgeUser, bridgePassword, lightIds.get(i), lightValues[i], value, speed / 100, true,  globalData.effectData.lightMode, callback);
    }
  }

  /**
   * Sends the current levels with the on flag, resets the time counter and schedules the first
   * tick speed ms later.
   */
  public void start() {
    running = true;
    globalData.effectData.setEffectRunning(true);
    applyLights(true);
    elapsedTime = 0;
    handler.postDelayed(loopRunnable, speed);
    //send an update for effects screen
    Intent dataIntent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
    sendBroadcast(dataIntent);
  }

  /**
   * Removes the pending tick before switching the lights off, so no later tick can turn them back
   * on.
   */
  public void stop() {
    handler.removeCallbacks(loopRunnable);
    applyLights(false);
    running = false;
    Intent dataIntent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
    sendBroadcast(dataIntent);
  }

  @Override
  public IBinder onBind(Intent intent) {
    Bundle extras = intent.getExtras();
    lightIds = extras.getStringArrayList("EXTRA_DATA_LIGHT_IDS");
    minValue = extras.getInt("EXTRA_DATA_LIGHT_MIN", 32);
    maxValue = extras.getInt("EXTRA_DATA_LIGHT_MAX", 254);
    variance = extras.getInt("EXTRA_DATA_LIGHT_VAR", 32 * 3);
    // value keeps its field value when the extra is missing. The other settings fall back to the
    // same defaults as their fields.
    value    = extras.getInt("EXTRA_DATA_LIGHT_VALUE", value);
    speed    = extras.getInt("EXTRA_DATA_SPEED",  200);
    mac      = extras.getString("EXTRA_DATA_MAC",  "");

    //get a bridge for the selected mac
    Bridge bridge = globalData.findBridgeByMac(mac);
    if (bridge == null) {
      // A MAC with no match, or an empty one, falls back to the bridge currently selected in the
      // app.
      bridge = globalData.getSelectedBridge();
    }
    bridgeUser = bridge.getAccount().getUser();
    bridgePassword =  bridge.getAccount().getPassword();
    lightClient = new HueClient(globalData, bridge.getAddress());

    // lightValues[i] belongs to lightIds.get(i); both are indexed together everywhere.
    lightValues  = new int[lightIds.size()];

    for (int i =0; i < lightValues.length; i++) {
      // The starting level is 0..252 and is not clamped here. The first tick's clamp raises it to
      // at least minValue.
      lightValues[i] = (int) (random.nextDouble() * 253);
      // These first sends have no callback, so they never change errorCount.
      lightClient.setLight(bridgeUser, bridgePassword, lightIds.get(i), lightValues[i], value, speed / 100, true, globalData.effectData.lightMode, null);
    }
    bound = true;
    return binder;
  }

  @Override
  public boolean onUnbind(Intent arg0) {
    bound = false;
    // Returning false means the system will not call onRebind for later bindings.
    return false;
  }

  /**
   * Sends each light its current level with the given on/off state. It uses a fixed timing
   * argument of 4 and no callback, so errors here are not counted.
   */
  private void applyLights(boolean state) {
    for (int i =0; i < lightValues.length; i++) {
      lightClient.setLight(bridgeUser, bridgePassword, lightIds.get(i), lightValues[i], value, 4, state, globalData.effectData.lightMode, null);
    }
  }
}
