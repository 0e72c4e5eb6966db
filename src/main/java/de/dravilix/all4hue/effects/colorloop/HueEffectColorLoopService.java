/*
 * Runs a color loop on one Hue light or group as a bound service. onBind reads the colors, target
 * id, speed, brightness, sync mode and bridge MAC from the intent, picks the bridge and client,
 * and precomputes a table of interpolated colors, so it must run before startLoop. startLoop sends
 * the first color and then reposts a task every 2 seconds, and each run sends the next table
 * entry. In asynchronous mode each light gets its own offset into the table. Failed requests from
 * both senders feed one shared error counter. Too many failures, or passing the license time
 * limit, stop the loop and notify the effect containers.
 */
package de.dravilix.all4hue.effects.colorloop;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import de.dravilix.all4hue.api.BridgeCallback2;
import bridge.api.HueClient;
import app.hue.ui.Group;
import d2.LightInfo;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Color loop for a light or group of lights.
 */
public class HueEffectColorLoopService extends Service {

	private static final String TAG = HueEffectColorLoopService.class.getSimpleName();

	
	/**
	 * True between onBind and onUnbind; active tracks whether the loop is actually posting steps.
	 */
	public boolean running = false;
	
	private GlobalData globalData = null;
	private Handler handler = new Handler();	
	
	private IBinder binder = new LocalBinder();
	public boolean active = false;
	
	private int speed = 1;
    private ArrayList<Integer> colors = null;
    private int[] colorTable = null;
    private int tableIndex = 0;
    private String groupId = "0";
    private int brightness = 254;
    private boolean synchronous = true;
    private ArrayList<String> groupLights = null;
    /**
     * Number of 2-second steps spent fading from one configured color to the next.
     */
    private int stepsPerCycle = 0;
    private long elapsedMillis = 0L;
	
	private HueClient apiClient = null;
	/**
	 * Goes up by one on each failed request and down by one on each success (never below zero). It
	 * stops the loop only once failures outrun successes by more than 30.
	 */
	private int errorCount = 0;
	
	private Bridge bridge = null;
	private String bridgeUser = "";
	private String bridgeKey = "";
	private String macAddress = "";
	
	
	/**
	 * Sends one color to a single id taken from groupLights, using setLightState; empty ids are
	 * skipped.
	 */
	private void sendGroupColor(String groupId, int color, boolean transition) {
		if (groupId.length() == 0) return;

    	apiClient.setLightState(bridgeUser, bridgeKey, groupId, brightness, color, 20, transition, globalData.effectState.requestMode, new BridgeCallback2() {

			@Override
			public void onResult(String id, int errorCode,
					String errorMessage) {
				
				if (errorCode != 0) {
					errorCount += 1;
					
					// Giving up removes the pending task, logs event 92, disables the effect
					// everywhere, resets the saved effect state so it does not resume on the next
					// start, and broadcasts the update.
					if (errorCount > 30) {
						// stop color loop
						handler.removeCallbacks(colorLoopTask);
						
						globalData.logEvent(92, errorMessage, errorCode);
						
						// disable effect on all containers
						for (int i = 0; i < globalData.effectContainers.size(); i++) {
							globalData.effectContainers.get(i).disableEffect();
						}
						
						// disable effect in globalData for next startup
						globalData.effectState.reset();
						globalData.effectState.setRunning(false);
						
						Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
						sendBroadcast(intent);
					}
				} else {
					if (errorCount > 0) errorCount -= 1;
				}
			}
    	});
	}			
	

	/**
	 * Used for the whole target (groupId) in synchronous mode and for the reset; it calls
	 * setGroupState with the same error handling as sendGroupColor.
	 */
	private void sendLightColor(String id, int color, boolean transition) {
		if (id.length() == 0) return;
		
		apiClient.setGroupState(bridgeUser, bridgeKey, id, brightness, color, 20, transition, globalData.effectState.requestMode, new BridgeCallback2() {
			
			@Override
			public void onResult(String id, int errorCode, String errorMessage) {

				if (errorCode != 0) {
					errorCount += 1;
					
					if (errorCount > 30) {
						// stop color loop
						handler.removeCallbacks(colorLoopTask);
						
						globalData.logEvent(92, errorMessage, errorCode);
						
						// disable effect on all containers
						for (int i = 0; i < globalData.effectContainers.size(); i++) {
							globalData.effectContainers.get(i).disableEffect();
						}						
						
						// disable effect in globalData for next startup
						globalData.effectState.reset();
						globalData.effectState.setRunning(false);
						
						Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
						sendBroadcast(intent);
					}
				} else {
					if (errorCount > 0) errorCount -= 1;
				}				
			}
			
		});
	}
	
	
	private void buildColorTable() {
		// Steps per segment equal speed minutes divided by the 2-second interval. For example,
		// speed 1 gives 60000 / 2000 = 30 steps, so with 3 colors the table holds 90 entries and a
		// full loop lasts 3 minutes.
		stepsPerCycle = speed * 60 * 1000 / 2000; 
		colorTable = new int[stepsPerCycle * colors.size()];

		// create a coloured 'rainbow'
		int position = 0;
		
		for (int i = 0; i < colors.size(); i++) {
			
			int colorStart = colors.get(i);
			// The last color fades back into the first, so the table wraps seamlessly.
			int colorEnd = i == colors.size()-1 ? colors.get(0) : colors.get(i+1);
			
			int r1 = Color.red(colorStart);
			int g1 = Color.green(colorStart);
			int b1 = Color.blue(colorStart);
			
			int r2 = Color.red(colorEnd);
			int g2 = Color.green(colorEnd);
			int b2 = Color.blue(colorEnd);
			
			int rd = r2 - r1;
			int gd = g2 - g1;
			int bd = b2 - b1;
			
			for (int j = 0; j < stepsPerCycle; j++) {
				// Integer interpolation goes from the start color at j = 0 up to just short of the
				// end color. For example, red 0 to 255 over 30 steps gives 0, 8, 17 … 246, and the
				// next segment then begins exactly at the end color.
				int color = Color.argb(255, r1 + (rd * j) / stepsPerCycle, g1 + (gd * j) / stepsPerCycle, b1 + (bd * j) / stepsPerCycle);

				colorTable[position++] = color;
			}
		}
		
		
		// get group lights for asynchronous mode
		if (!synchronous) {
			// Group "0" is treated as all lights on the bridge. Any other id uses that group's
			// light list; if no group matches, groupLights stays unset and advanceColors falls
			// back to synchronous sending.
			if (groupId.equals("0")) {
				// create a list with all lights
				groupLights = new ArrayList<String>();
				ArrayList<LightInfo> lights = bridge.getLights();
				
				for (int i = 0; i < lights.size(); i++) {
					LightInfo hl = lights.get(i);
					groupLights.add(hl.lightId);
				}
			} else {
				// find the selected group
				ArrayList<Group> groups = bridge.getGroups();
				
				for (int i = 0; i < groups.size(); i++) {
					Group group = groups.get(i);
					
					if (group.id.equals(groupId)) {
						groupLights = group.lightIds;
						break;
					}
				}
			}			
		} else {
			groupLights = null;
		}
	}
	

	private void resetGroup() {
		// reset light(s) by sending color 0
		sendLightColor(groupId, 0, false);
	}
	
	
	public void advanceColors() {
		// send color to group or light
		if (synchronous || groupLights == null) {
			// In synchronous mode one request colors the whole target with the current entry.
			int color = colorTable[tableIndex]; 
			
			sendLightColor(groupId, color, true);
		} else {
			for (int k = 0; k < groupLights.size(); k++) {
				// Light k is shifted by k whole segments. For example, with 30 steps and 90
				// entries, tableIndex 80 for light 1 gives 110, which wraps to 20.
				int i = tableIndex + (stepsPerCycle * k);
				
				// correct overflow
				while (i >= colorTable.length) {
					i -= colorTable.length;
				}
				
				int color = colorTable[i]; 
				
				sendGroupColor(groupLights.get(k), color, true);
			}
		}

		// increase position and correct overflow
		tableIndex += 1;
		// The position wraps to the start, so the loop repeats indefinitely.
		if (tableIndex >= colorTable.length) tableIndex = 0;
	}
	
	
	/**
	 * Requires onBind to have built colorTable and apiClient first; the first color is sent
	 * immediately rather than after the first 2-second delay.
	 */
	public void startLoop() {
		// start color loop
		advanceColors();
		active = true;
		globalData.effectState.setRunning(true);
		
		// start handler for interval sending
		elapsedMillis = 0;
		
		handler.postDelayed(colorLoopTask, 2000L);
		
		Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
		sendBroadcast(intent);		
	}
	
	
	public void stopLoop() {
		// stop color loop
		handler.removeCallbacks(colorLoopTask);
		// Sending color 0 without a transition is how the lights are reset when the loop stops.
		resetGroup();
		active = false;
		
		Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
		sendBroadcast(intent);
	}
	
	
	public Runnable colorLoopTask = new Runnable() {
		public void run() {
			// send next color and restart timing
			advanceColors();
			
			elapsedMillis += 2000L;
			
			boolean restartTask = true;
			long timeout = globalData.licenseManager.getTimeLimit();
			
			// A positive time limit from the license manager ends the loop once the accumulated
			// run time exceeds it; zero or less means no limit.
			if (timeout > 0 && elapsedMillis > timeout) {
				// time to stop
				restartTask = false;
				
				// disable on all containers
				for (int i = 0; i < globalData.effectContainers.size(); i++) {
					globalData.effectContainers.get(i).disableEffect();
				}					
				
				Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
				sendBroadcast(intent);					
			}

			// Not reposting is what stops the loop here.
			if (restartTask) {
				// wait for next start
				handler.postDelayed(colorLoopTask, 2000L);
			}
		}
	};
	

	@Override
	public IBinder onBind(Intent intent) {		
		// combine data from extras
		Bundle extras = intent.getExtras();
		
		if (extras != null) {
			// Missing keys fall back to the field defaults: group "0", speed 1, brightness 254,
			// synchronous.
			colors = extras.getIntegerArrayList("EXTRA_DATA_COLORS");
			groupId = extras.getString("EXTRA_DATA_GROUP", "0");
			speed = extras.getInt("EXTRA_DATA_SPEED", 1);
			brightness = extras.getInt("EXTRA_DATA_BRIGHTNESS", 254);
			synchronous = extras.getBoolean("EXTRA_DATA_SYNCH", true);
			macAddress = extras.getString("EXTRA_DATA_MAC", "");
		}
		
		// find used brigde
		bridge = globalData.findBridgeByMac(macAddress);
		
		// If no bridge matches the MAC, the currently selected bridge is used.
		if (bridge == null) {
			// take first available
			bridge = globalData.getSelectedBridge();
		}
		
		bridgeUser = bridge.getCredentials().getUser();
		bridgeKey = bridge.getCredentials().getKey();
		apiClient = new HueClient(globalData, bridge.getAddress());
		
		// create color tabe
		buildColorTable();
		
		running = true;
		return binder;
	}
	
	
	@Override
	public void onCreate() {
		globalData = (GlobalData) getApplicationContext();
	}
	
	
	@Override
	public void onDestroy() {
		handler.removeCallbacks(colorLoopTask);
		active = false;
		super.onDestroy();
	}
	
	
	@Override
	public boolean onUnbind(Intent intent) {
		running = false;
		// Returning false means onRebind is not requested for later bindings.
		return false;
	}


	public class LocalBinder extends Binder {
		
		public HueEffectColorLoopService getService() {
			return HueEffectColorLoopService.this;
		}
	}
}
