package de.dravilix.all4hue.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import java.util.ArrayList;

import model.Scene;
import model.Schedule;
import v.l_2;

/**
 * Service that turns the extras of one intent into a single bridge call. "EXTRA_COMMAND" selects
 * the call. Nearly every command names its bridge with "EXTRA_IP", "EXTRA_USERNAME" and
 * "EXTRA_MAC", and forwards "EXTRA_BROADCAST" and "EXTRA_MESSAGETYPE" unchanged.
 */
public class ServiceBridgeCommand extends IntentService {
	private GlobalData globalData = null;
	
	/**
	 * Reads the command and its parameters from extras and runs at most one call. An intent with
	 * missing required fields is dropped silently; this method sends no broadcast of its own.
	 * extras must not be null, because every read goes through it.
	 */
	private void dispatchCommand(Bundle extras) {
		boolean doForeground = extras.getBoolean("EXTRA_FOREGROUND",  false);
		// The foreground notification is posted only on API 26 and up, and only when the caller
		// asks for it. Below API 26 the flag is ignored and the command runs without a
		// notification. startForeground is called before any command work, because a service
		// started with startForegroundService must enter the foreground soon after it starts.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && doForeground ) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel whose id already exists does not add a second channel, so
				// doing this on every foreground command is allowed.
				notificationChannel = new NotificationChannel("all4hue", getString(2132017414), NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			
			String notificationText = extras.getString("EXTRA_FOREGROUND_TEXT", "");
			// An absent or empty text falls back to a string resource, so the notification body is
			// never empty.
			if(notificationText.length() == 0) notificationText = getString(2132018012);
			
			// The channel id given here must match the one passed to NotificationChannel above. On
			// API 26+ a notification on a channel that was never created is not shown.
			l_2.d_2 notificationBuilder = new l_2.d_2(this, "all4hue");
			notificationBuilder.i(getString(2132017414));
			notificationBuilder.p(getString(2132017414));
			notificationBuilder.h(notificationText);
			notificationBuilder.n(2131230897);
			notificationBuilder.l(true);
			
			// Start the service in the foreground
			this.startForeground(1234, notificationBuilder.b());
		}
		
		// A missing command reads as -1, which matches no case, so the intent is ignored. Any
		// other unknown number is ignored the same way.
		int command = extras.getInt("EXTRA_COMMAND", -1);
		String broadcastId;
		Schedule schedule;
		// The switch body is one block, so a local declared in an earlier case is still in scope
		// in later cases. That is why later cases assign ip, username, mac, messageType and the
		// rest instead of redeclaring them. Each case must still assign every such variable before
		// reading it, because only the case that ran has given it a value.
		switch( command ) {
			case 4:
			case 5:
				String scheduleId;
				String groupId;
				boolean on;
				int transitionTimeInt;
				
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				// A missing group id falls back to "0", so the command still goes out, addressed
				// to group "0". The same fallback applies in 11, 7, 9, 8, 10, 12, 13, 6, 1 and 36.
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// Command 4 switches the group on, command 5 switches it off
				on = command == 4;
				// The transition time defaults to 4 when absent, here and in most commands below.
				// Commands 326 and 327 default to -1 instead and pass that value on unchecked.
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				int messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				String ip = extras.getString("EXTRA_IP", "");
				String username = extras.getString("EXTRA_USERNAME", "");
				String mac = extras.getString("EXTRA_MAC", "");
				
				// This guard recurs in almost every case: ip, username and mac must all be
				// non-empty, or nothing is sent. getString with a default never returns null here,
				// so length() is always callable on these three.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setGroupOnOff(ip, username, mac, groupId, on, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
					
			case 11:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				int temp = extras.getInt("EXTRA_COLOR_TEMP", 5500);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setGroupColorTemperature(ip, username, mac, groupId, temp, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
			
			case 66:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				// Command 11 calls the same method, but 66 defaults the group id to "" and refuses
				// to send without one. So 66 never falls back to group "0".
				groupId = extras.getString("EXTRA_GROUP_ID", "");
				temp = extras.getInt("EXTRA_COLOR_TEMP", 5500);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupId.length() > 0 ) {
					setGroupColorTemperature(ip, username, mac, groupId, temp, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
			
			case 7:
				
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// -1 marks an absent brightness. The check below accepts 0 and up, so 0 is sent
				// but a missing value drops the command.
				int brightnessInt = extras.getInt("EXTRA_BRIGHTNESS_VALUE", -1);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && brightnessInt > -1 ) {
					setGroupBrightness(ip, username, mac, groupId, brightnessInt, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 9:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				double x = extras.getDouble("EXTRA_COLOR_X", 0.3333);
				double y = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setGroupColorXY(ip, username, mac, groupId, x, y, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 8:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// An absent increment reads as 0 and is still sent.
				int bri_inc = extras.getInt("EXTRA_BRIGHTNESS_VALUE", 0);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					incrementGroupBrightness(ip, username, mac, groupId, bri_inc, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 10:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// These increments default to 0.3333, the same defaults as the absolute values in
				// command 9, not 0. A missing value is therefore passed on as 0.3333.
				double colorX_inc = extras.getDouble("EXTRA_COLOR_X", 0.3333);
				double colorY_inc = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					incrementGroupColorXY(ip, username, mac, groupId, colorX_inc, colorY_inc, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 12:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// The increment defaults to 5500, the same value the absolute temperature commands
				// 11, 66 and 57 use.
				int colorTempInc = extras.getInt("EXTRA_COLOR_TEMP", 5500);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					sendGroupCtIncrement(ip, username, mac, groupId, colorTempInc, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 13:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				int cl_mode = extras.getInt("EXTRA_COLORLOOP_MODE", 1);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setColorLoop(ip, username, mac, groupId, cl_mode, broadcastId, messageType);
				}
				
				break;
				
			case 14:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				groupId = extras.getString("EXTRA_GROUP_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				// The group id defaults to "" here, so unlike the group set commands a state fetch
				// needs an explicit group id.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupId != null && groupId.length() > 0 ) {
					fetchGroupState(ip, username, mac, groupId, broadcastId, messageType);
				}
				break;
				
			case 18:
				// The effect toggles 18 to 20 read no bridge fields. They receive the application
				// context and the flag, which defaults to true when absent.
				boolean status = extras.getBoolean("EXTRA_EFFECT_STATUS", true);
				toggleColorLoop(this.getApplicationContext(), status);
				break;
			
			case 19:
				status = extras.getBoolean("EXTRA_EFFECT_STATUS", true);
				toggleBonfire(this.getApplicationContext(), status);
				break;
				
			case 20:
				status = extras.getBoolean("EXTRA_EFFECT_STATUS", true);
				toggleDisco(this.getApplicationContext(), status);
				break;
				
			case 6:
				boolean flash = extras.getBoolean("EXTRA_FLASH_MODE_LONG", false);
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					sendGroupAlert(ip, username, mac, groupId, flash, broadcastId, messageType);
				}
				break;
				
			case 3:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String sceneId = extras.getString("EXTRA_SCENE_ID", "");
				String sceneName = extras.getString("EXTRA_SCENE_NAME", "");
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				ArrayList<String> lightIDs = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				// This reads "EXTRA_LIGHT_ID" as a boolean, while the light commands store a
				// String under the same key. Bundle returns the default false when the stored
				// value has another type, so the sender of command 3 must put a boolean here.
				boolean safeLightNow = extras.getBoolean("EXTRA_LIGHT_ID", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				// The scene must already be in the cached Bridge for this mac. If the bridge or
				// the scene id is unknown locally, the command is dropped without any request.
				// globalData must be non-null before commands 3, 0, 111, 325 or 1 arrive, since
				// each of them dereferences it.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					Bridge thisBridge = globalData.getBridge(mac);
					if(thisBridge != null) {
						Scene scene = thisBridge.getScene(sceneId);
						if(scene != null) {
							updateGroupScene(ip, username, mac, scene, sceneName, lightIDs, safeLightNow, transitionTimeInt, broadcastId, messageType);
						}
					}
				}
				
				break;
				
			case 0:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				boolean edit = extras.getBoolean("EXTRA_EDIT_AFTER_READING", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					Bridge thisBridge = globalData.getBridge(mac);
					if(thisBridge != null) {
						Scene scene = thisBridge.getScene(sceneId);
						if(scene != null) {
							fetchScene(ip, username, mac, scene, edit, broadcastId, messageType);
						}
					}
				}
				break;
			
			case 39:
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId.length() > 0 ) {
					deleteScene(ip, username, mac, sceneId, broadcastId, messageType);
				}
				break;
			
			case 111:
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				// The port defaults to 443, the standard HTTPS port, here and in 325 and 326.
				// Commands 223, 327, 224, 157 and 54 default to 80, the standard HTTP port.
				int port = extras.getInt("EXTRA_PORT", 443);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					// Only the cached bridge is checked here, not the scene; the scene id is
					// passed on as given.
					Bridge thisBridge = globalData.getBridge(mac);
					if(thisBridge != null) {
						recallActiveScene(ip, port, username, mac, sceneId, broadcastId, messageType);
					}
				}
				break;
			
			case 325:
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 443);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					Bridge thisBridge = globalData.getBridge(mac);
					if(thisBridge != null) {
						recallDynamicScene(ip, port, username, mac, sceneId, broadcastId, messageType);
					}
				}
				break;
				
			case 223:
				// The scene id comes from "EXTRA_SCENE_ID_V2", not "EXTRA_SCENE_ID". An absent or
				// empty id drops the command.
				String newSceneId = extras.getString("EXTRA_SCENE_ID_V2", "");
				String newSceneName = extras.getString("EXTRA_SCENE_NAME", "");
				// getSerializable returns whatever was stored. The cast throws ClassCastException
				// if the value is not an ArrayList, and the element type is not checked here at
				// all. An absent extra gives null, which the guard below rejects.
				ArrayList newLightColors = (ArrayList)extras.getSerializable("EXTRA_COLOR");
				int newSceneBri = extras.getInt("EXTRA_BRIGHTNESS_VALUE", 100);
				int newSceneCT = extras.getInt("EXTRA_COLOR_TEMP", 4000);
				double newSceneSpeed = extras.getDouble("EXTRA_SPEED_DOUBLE", 0.5);
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 80);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && newSceneName != null && newSceneName.length() > 0 && newLightColors != null && newSceneId.length() > 0) {
					updateScene(ip, port, username, mac, newSceneId, newSceneName, newLightColors, newSceneBri, newSceneSpeed, newSceneCT, broadcastId, messageType);
				}
				break;
				
			case 38:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				groupId = extras.getString("EXTRA_GROUP_ID", "");
				String name = extras.getString("EXTRA_NAME", "");
				ArrayList<String> lightIds = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				String groupTypeString = extras.getString("EXTRA_GROUP_CLASS", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupId.length() > 0 && name.length() > 0 ) {
					updateGroup(ip, username, mac, groupId, name, lightIds, groupTypeString, broadcastId, messageType);
				}
				break;
				
			case 326:
				String createSceneName = extras.getString("EXTRA_SCENE_NAME", "");
				ArrayList lightList = (ArrayList)extras.getSerializable("EXTRA_LIGHTS");
				String owner = extras.getString("EXTRA_GROUP_ID_V2", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 443);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				// "EXTRA_GROUP_CLASS" is read as a boolean here but as a String in commands 37,
				// 38, 239 and 240. A String stored under this key reads back as the default true.
				boolean v2Scene = extras.getBoolean("EXTRA_GROUP_CLASS", true);
				// The transition time defaults to -1 here, not 4.
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", -1);
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && createSceneName != null && createSceneName.length() > 0 && lightList != null) {
					createScene(ip, port, username, mac, createSceneName, owner, v2Scene, lightList, transitionTimeInt, broadcastId, messageType);
				}
				break;
				
			case 327:
				String updateSceneV1Name = extras.getString("EXTRA_SCENE_NAME", "");
				ArrayList updateSceneV1LightList = (ArrayList)extras.getSerializable("EXTRA_LIGHTS");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 80);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				// This read has no default, so an absent id is null. The guard tests only for
				// null, so an empty id is still sent.
				String updateSceneV1Id = extras.getString("EXTRA_SCENE_ID_V2");
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", -1);
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && updateSceneV1Name != null && updateSceneV1Name.length() > 0 && updateSceneV1LightList != null && updateSceneV1Id != null) {
					updateSceneV1(ip, port, username, mac, updateSceneV1Id, updateSceneV1Name, updateSceneV1LightList, transitionTimeInt, broadcastId, messageType);
				}
				break;
				
			case 44:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				boolean rule_enabled = extras.getBoolean("EXTRA_ENABLED", true);
				ArrayList actions = (ArrayList)extras.getSerializable("EXTRA_ACTIONS");
				ArrayList conditions = (ArrayList)extras.getSerializable("EXTRA_CONDITIONS");
				name = extras.getString("EXTRA_NAME", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && actions != null && conditions != null && name != null && name.length() > 0 ) {
					createRule(ip, username, mac, name, rule_enabled, conditions, actions, broadcastId, messageType);
				}
				break;
				
			case 45:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				rule_enabled = extras.getBoolean("EXTRA_ENABLED", true);
				actions = (ArrayList)extras.getSerializable("EXTRA_ACTIONS");
				conditions = (ArrayList)extras.getSerializable("EXTRA_CONDITIONS");
				name = extras.getString("EXTRA_NAME", "");
				String rule_id = extras.getString("EXTRA_RULE_ID");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && actions != null && conditions != null && name != null && name.length() > 0 && rule_id.length() > 0 ) {
					updateRule(ip, username, mac, rule_id, name, rule_enabled, conditions, actions, broadcastId, messageType);
				}
				break;
				
			case 43:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String fetchRuleId = extras.getString("EXTRA_RULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && fetchRuleId.length() > 0 ) {
					getRule(ip, username, mac, fetchRuleId, broadcastId, messageType);
				}
				break;
				
			case 42:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				fetchRuleId = extras.getString("EXTRA_RULE_ID", "");
				// The enabled flag defaults to false here but to true in 44 and 45. A missing flag
				// therefore sends false with this command.
				rule_enabled = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && fetchRuleId.length() > 0 ) {
					setRuleStatus(ip, username, mac, fetchRuleId, rule_enabled, broadcastId, messageType);
				}
				break;
				
			case 102:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				// The resource link id travels under "EXTRA_RULE_ID", the same key the rule
				// commands use for a rule id.
				String resourceLinkId = extras.getString("EXTRA_RULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				String classId = extras.getString("EXTRA_VALUE", "");
				String linkName = extras.getString("EXTRA_NAME", "");
				ArrayList<String> ruleIds = extras.getStringArrayList("EXTRA_RULE_IDS");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && ruleIds != null && linkName != null && linkName.length() > 0 && resourceLinkId.length() > 0 ) {
					fetchResourceLink(ip, username, mac, linkName, classId, resourceLinkId, ruleIds, broadcastId, messageType);
				}
				break;
				
			case 103:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				resourceLinkId = extras.getString("EXTRA_RULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && resourceLinkId.length() > 0 ) {
					updateResourceLink(ip, username, mac, resourceLinkId, broadcastId, messageType);
				}
				break;
				
			case 101:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				linkName = extras.getString("EXTRA_NAME", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				classId = extras.getString("EXTRA_VALUE", "");
				ruleIds = extras.getStringArrayList("EXTRA_RULE_IDS");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && ruleIds != null && linkName != null && linkName.length() > 0 ) {
					createResourceLink(ip, username, mac, linkName, classId, ruleIds, broadcastId, messageType);
				}
				break;
				
			case 40:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				scheduleId = extras.getString("EXTRA_SCHEDULE_ID", "");
				boolean schedule_enabled = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && scheduleId.length() > 0 ) {
					setScheduleStatus(ip, username, mac, scheduleId, schedule_enabled, broadcastId, messageType);
				}
				break;
				
			case 41:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				scheduleId = extras.getString("EXTRA_SCHEDULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && scheduleId.length() > 0 ) {
					getSchedule(ip, username, mac, scheduleId, broadcastId, messageType);
				}
				break;
				
			case 23:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				schedule = (Schedule)extras.getSerializable("EXTRA_SERIALIZABLE");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && schedule != null ) {
					createSchedule(ip, username, mac, schedule, broadcastId, messageType);
				}
				break;
				
			case 24:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				scheduleId = extras.getString("EXTRA_SCHEDULE_ID", "");
				schedule = (Schedule)extras.getSerializable("EXTRA_SERIALIZABLE");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && schedule != null && scheduleId.length() > 0 ) {
					updateSchedule(ip, username, mac, schedule, scheduleId, broadcastId, messageType);
				}
				break;
				
			case 25:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					// This call takes no message type, and "EXTRA_MESSAGETYPE" is not read for
					// command 25.
					fetchBridgeState(ip, username, mac, broadcastId);
				}
				break;
				
			case 1:
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					Bridge thisBridge = globalData.getBridge(mac);
					// The scene must exist in the cached bridge, but only its id and the group id
					// are passed on, not the Scene object.
					if(thisBridge != null && thisBridge.getScene(sceneId) != null) {
						recallScene(ip, username, mac, groupId, sceneId, broadcastId, messageType);
					}
				}
				break;
				
			case 37:
				String groupName = extras.getString("EXTRA_NAME", "");
				ArrayList<String> stringList = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				String groupClassLCA = extras.getString("EXTRA_GROUP_CLASS", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupName != null && groupName.length() > 0 && stringList != null ) {
					// Commands 37, 240 and 239 read the same extras and differ only in the
					// trailing int passed to createGroup: 0, 1 and 2 respectively.
					createGroup(ip, username, mac, groupName, stringList, groupClassLCA, 0, broadcastId, messageType);
				}
				break;
				
			case 240:
				String entertainmenGrouptName = extras.getString("EXTRA_NAME", "");
				ArrayList<String> entertainmenGroupList = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				String entertainmenGroupClassLCA = extras.getString("EXTRA_GROUP_CLASS", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && entertainmenGrouptName != null && entertainmenGrouptName.length() > 0 && entertainmenGroupList != null ) {
					createGroup(ip, username, mac, entertainmenGrouptName, entertainmenGroupList, entertainmenGroupClassLCA, 1, broadcastId, messageType);
				}
				break;
				
			case 2:
				String createSceneNameGroup = extras.getString("EXTRA_SCENE_NAME", "");
				int transitionTime = extras.getInt("EXTRA_TRANSTIME", 4);
				lightIds = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				String groupIdScene = extras.getString("EXTRA_GROUP_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && createSceneNameGroup != null && createSceneNameGroup.length() > 0 ) {
					// An explicit light list takes precedence, and "" is passed as the group id
					// with it. The group id is used only when "EXTRA_LIGHT_IDS" is absent. An
					// empty list still counts as present. With neither a list nor a group id,
					// nothing is sent.
					if(lightIds != null) {
						createGroupScene(ip, username, mac, createSceneNameGroup, lightIds, "", transitionTime, broadcastId, messageType);
					} else if(groupIdScene.length() > 0) {
						createGroupScene(ip, username, mac, createSceneNameGroup, null, groupIdScene, transitionTime, broadcastId, messageType);
					}
				}
				break;
				
			case 30:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String lightId = extras.getString("EXTRA_LIGHT_ID", "");
				boolean enabled = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId.length() > 0 ) {
					setLightPower(ip, username, mac, lightId, enabled, broadcastId, messageType);
				}
				break;
				
			case 56:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				double lightX = extras.getDouble("EXTRA_COLOR_X", 0.3333);
				double lightY = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					setColorXy(ip, username, mac, lightId, lightX, lightY, broadcastId, messageType);
				}
				break;
				
			case 57:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				int colorTemp = extras.getInt("EXTRA_COLOR_TEMP", 5500);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					setColorTemperature(ip, username, mac, lightId, colorTemp, broadcastId, messageType);
				}
				break;
				
			case 31:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// An absent brightness reads as 0 and is still sent; no range check happens here.
				int brightness = extras.getInt("EXTRA_BRIGHTNESS_VALUE", 0);
				transitionTime = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					setBrightness(ip, username, mac, lightId, brightness, transitionTime, broadcastId, messageType);
				}
				break;
				
			case 32:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				int brightnessAdjust = extras.getInt("EXTRA_BRIGHTNESS_VALUE", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					adjustBrightness(ip, username, mac, lightId, brightnessAdjust, broadcastId, messageType);
				}
				break;
				
			case 34:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				enabled = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					setLightColorLoop(ip, username, mac, lightId, enabled, broadcastId, messageType);
				}
				break;
				
			case 33:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				name = extras.getString("EXTRA_NAME", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 && name.length() > 0 ) {
					renameLight(ip, username, mac, lightId, name, broadcastId, messageType);
				}
				break;
				
			case 77:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					triggerTouchlink(ip, username, mac, broadcastId, messageType);
				}
				break;
				
			case 79:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				String startupMode = extras.getString("EXTRA_STARTUP_MODE", "");
				String startupModeValue = extras.getString("EXTRA_VALUE", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId.length() > 0 && startupMode.length() > 0 ) {
					setStartupMode(ip, username, mac, lightId, startupMode, startupModeValue, broadcastId, messageType);
				}
				break;
				
			case 224:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// "EXTRA_EFFECT_STATUS" is a String for this command but a boolean for commands 18
				// to 20. This command is sent only when the String is non-empty.
				String effDat = extras.getString("EXTRA_EFFECT_STATUS", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 80);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId.length() > 0 && effDat.length() > 0 ) {
					setLightEffect(ip, port, username, mac, lightId, effDat, broadcastId, messageType);
				}
				break;
				
			case 61:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId.length() > 0 ) {
					getLight(ip, username, mac, lightId, broadcastId, messageType);
				}
				break;
				
			case 36:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupId.length() > 0 ) {
					getGroup(ip, username, mac, groupId, broadcastId, messageType);
				}
				break;
				
			case 153:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String memoryName = extras.getString("EXTRA_NAME", "");
				// "EXTRA_VALUE" is a boolean here, a String in 79, 101 and 102, and an int in 71.
				// The sender must store the type each command reads, because a mismatched type
				// yields the default.
				boolean memoryFlag = extras.getBoolean("EXTRA_VALUE", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && memoryName.length() > 0 ) {
					setMemoryFlag(ip, username, mac, memoryName, memoryFlag, broadcastId, messageType);
				}
				break;
				
			case 156:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				boolean sensorOnState = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					setSensorOn(ip, username, mac, sensorId, sensorOnState, broadcastId, messageType);
				}
				break;
				
			case 157:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				sensorOnState = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 80);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					setContactEnabled(ip, port, username, mac, sensorId, sensorOnState, broadcastId, messageType);
				}
				break;
				
			case 50:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				// -1 is the absent marker and is checked below, so -1 itself can never be sent as
				// a sensitivity.
				int sensorLevel = extras.getInt("EXTRA_THRESHOLD", -1);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 && sensorLevel != -1 ) {
					setSensorSensitivity(ip, username, mac, sensorId, sensorLevel, broadcastId, messageType);
				}
				break;
				
			case 27:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				// Only search modes 0 and 1 do anything. An absent mode reads as -1; that value,
				// or any other, matches nothing in the inner switch, so no request is made. The
				// search commands 27 and 28 read no message type.
				int serachMode = extras.getInt("EXTRA_SEARCH_MODE", -1);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					switch(serachMode) {
						case 0: searchLights(ip, username, mac, broadcastId); break;
						case 1: getNewLights(ip, username, mac, broadcastId); break;
					}
				}
				break;
				
			case 28:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				serachMode = extras.getInt("EXTRA_SEARCH_MODE", -1);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					switch(serachMode) {
						case 0: searchSensors(ip, username, mac, broadcastId); break;
						case 1: searchForSensors(ip, username, mac, broadcastId); break;
					}
				}
				break;
				
			case 239:
				groupName = extras.getString("EXTRA_NAME", "");
				stringList = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				groupClassLCA = extras.getString("EXTRA_GROUP_CLASS", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupName != null && groupName.length() > 0 && stringList != null ) {
					createGroup(ip, username, mac, groupName, stringList, groupClassLCA, 2, broadcastId, messageType);
				}
				break;
				
			case 71:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				sensorLevel = extras.getInt("EXTRA_VALUE", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					setSensorStatus2(ip, username, mac, sensorId, sensorLevel, broadcastId, messageType);
				}
				break;
				
			case 154:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				sensorOnState = extras.getBoolean("EXTRA_VALUE", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					setSensorFlag(ip, username, mac, sensorId, sensorOnState, broadcastId, messageType);
				}
				break;
				
			case 72:
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				sensorOnState = extras.getBoolean("EXTRA_VALUE", false);
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					setSensorFlag2(ip, username, mac, sensorId, sensorOnState, broadcastId, messageType);
				}
				break;
				
			case 52:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				memoryName = extras.getString("EXTRA_NAME", "");
				int memoryOffset = extras.getInt("EXTRA_OFFSET", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && memoryName.length() > 0 ) {
					setMemoryStatus(ip, username, mac, memoryName, memoryOffset, broadcastId, messageType);
				}
				break;
				
			case 46:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					fetchSensor(ip, username, mac, sensorId, broadcastId, messageType);
				}
				break;
				
			case 47:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				sensorLevel = extras.getInt("EXTRA_THRESHOLD", -1);
				// Both threshold and offset use -1 as the absent marker, and both must be present
				// for the command to be sent.
				int offset = extras.getInt("EXTRA_OFFSET", -1);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 && sensorLevel != -1 && offset != -1 ) {
					setSensorThresholds(ip, username, mac, sensorId, sensorLevel, offset, broadcastId, messageType);
				}
				break;
				
			case 48:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				// Unlike command 47, an absent offset here reads as 0 and is still sent.
				offset = extras.getInt("EXTRA_OFFSET", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					setSensorOffset(ip, username, mac, sensorId, offset, broadcastId, messageType);
				}
				break;
				
			case 155:
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					runSensorUserTest(ip, username, mac, sensorId, broadcastId, messageType);
				}
				break;
				
			case 51:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				String sensorName = extras.getString("EXTRA_NAME", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 && sensorName.length() > 0 ) {
					renameSensor(ip, username, mac, sensorId, sensorName, broadcastId, messageType);
				}
				break;
				
			case 55:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				memoryName = extras.getString("EXTRA_NAME", "");
				memoryOffset = extras.getInt("EXTRA_OFFSET", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && memoryName.length() > 0 ) {
					setSensorStatus(ip, username, mac, memoryName, memoryOffset, broadcastId, messageType);
				}
				break;
				
			case 54:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String devicetype = extras.getString("EXTRA_DEVICETYPE", "");
				boolean generateclientkey = extras.getBoolean("EXTRA_CLIENTKEY", false);
				
				ip = extras.getString("EXTRA_IP", "");
				port = extras.getInt("EXTRA_PORT", 80);
				mac = extras.getString("EXTRA_MAC", "");
				boolean ssl = extras.getBoolean("EXTRA_SSL", false);
				// No username is read or required here, unlike the other bridge commands; ip, mac
				// and a non-empty device type are enough. The SSL flag is read separately from the
				// port, and the port still defaults to 80 when absent.
				if( mac.length() > 0 && ip.length() > 0 && devicetype.length() > 0 ) {
					createUser(ip, port, ssl, mac, devicetype, generateclientkey, broadcastId);
				}
				break;
				
			case 60:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				name = extras.getString("EXTRA_NAME", "");
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && name.length() > 0 ) {
					setBridgeName(ip, username, mac, name, broadcastId, messageType);
				}
				break;
				
			case 53:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String wleusername = extras.getString("EXTRA_USERNAME_WLE", "");
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && wleusername.length() > 0 ) {
					deleteWhitelistEntry(ip, username, mac, wleusername, broadcastId, messageType);
				}
				break;
				
			case 65:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String net_ip = extras.getString("EXTRA_NET_IP", "");
				String net_gateway = extras.getString("EXTRA_NET_GATEWAY", "");
				String net_subnet = extras.getString("EXTRA_NET_MASK", "");
				// DHCP defaults to true. The address, gateway and mask default to "" and are
				// passed on without checks.
				boolean net_DHCP = extras.getBoolean("EXTRA_NET_DHCP", true);
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setNetworkConfig(ip, username, mac, net_DHCP, net_ip, net_gateway, net_subnet, broadcastId, messageType);
				}
				break;
				
			case 64:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String tz = extras.getString("EXTRA_NAME", "");
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && tz != null && tz.length() > 0 ) {
					setTimezone(ip, username, mac, tz, broadcastId, messageType);
				}
				break;
				
			case 49:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String sensorId_SensorSunOffsets = extras.getString("EXTRA_SENSOR_ID", "");
				// Only the sensor id is required. Latitude and longitude are passed on even when
				// empty, and both sun offsets default to 0.
				String longitude = extras.getString("EXTRA_LONGITUDE", "");
				String latitude = extras.getString("EXTRA_LATITUDE", "");
				int sunrise_offset = extras.getInt("EXTRA_SUNRISE_OFFSET", 0);
				int sunset_offset = extras.getInt("EXTRA_SUNSET_OFFSET", 0);
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId_SensorSunOffsets.length() > 0 ) {
					setSensorSunOffsets(ip, username, mac, sensorId_SensorSunOffsets, latitude, longitude, sunrise_offset, sunset_offset, broadcastId, messageType);
				}
				break;
				
			case 400:
				// A shortcut id must be 0 or more. An absent id reads as -1 and does nothing. No
				// bridge fields are read for this command.
				int action = extras.getInt("EXTRA_SHORTCUT_ID", -1);
				if(action > -1) {
					runAction(getApplicationContext(), action);
				}
				break;
		}
	}
}
