/*
 * Plays a color loop over a Hue entertainment stream. onBind reads the effect settings, resolves
 * the bridge and its credentials, creates the REST client and stream client, and precomputes a
 * looping table of interpolated colors. startStreaming asks the bridge to activate streaming for
 * the group and, on success, connects the stream and starts frameTask, which sends one frame every
 * 50 ms through the Handler. The loop runs until an error, stopStreaming or the license time limit
 * ends it. Outcomes are reported through EXTRA_ACTION_UPDATE_EFFECTS and EXTRA_ACTION_ERROR
 * broadcasts, and onBind must run before startStreaming because it creates the clients and frames.
 */
package de.dravilix.all4hue.effects.colorloop_entertain;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import app.hue.ui.Group;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.IOException;
import java.util.ArrayList;

import entertainment.LightState;
import entertainment.EntertainStream;

public class HueEffectColorLoopEntertainService extends Service {

	public boolean bound = false;

	private GlobalData app = null;

	private Handler handler = new Handler();
	private IBinder binder = new LocalBinder();

	public boolean streaming = false;

	private int speedSeconds = 30;
	private ArrayList colors = null;
	private int[] frames = null;
	private int frameIndex = 0;
	private LightState[] lights = null;
	private String groupId = "0";
	private int brightness = 65535;
	private boolean synch = true;
	/**
	 * Frames per color transition, set by initFrames and also used by sendFrame to offset unsynced
	 * lights.
	 */
	private int stepsPerColor = 0;

	private boolean paused = false;

	private HueClient streamApi = null;
	private Bridge bridge = null;

	private long startTime = 0;
	private long endTime = 0;

	private EntertainStream streamClient = null;
	private String bridgeIp = "";
	private int bridgePort = 443;
	private boolean secure = true;
	private String username = "";
	private String clientKey = "";
	private String mac = "";

	public class LocalBinder extends Binder {
		public HueEffectColorLoopEntertainService getService() {
			return HueEffectColorLoopEntertainService.this;
		}
	}

	/**
	 * Each color fades linearly into the next, wrapping from the last back to the first, over
	 * stepsPerColor frames of 50 ms; speedSeconds 30 gives 600 steps per color, so 3 colors make
	 * an 1800-frame, 90-second loop.
	 */
	private void initFrames()
	{
		stepsPerColor = (speedSeconds * 1000) / 50;

		frames = new int[stepsPerColor * colors.size()];

		int cursor = 0;

		for (int c = 0; c < colors.size(); c++)
		{
			int iColorStart = (Integer)colors.get(c);
			int iColorEnd = 0;

			if (c == colors.size() - 1)
				iColorEnd = (Integer)colors.get(0);
			else
				iColorEnd = (Integer)colors.get(c + 1);

			int startRed = Color.red(iColorStart);
			int startGreen = Color.green(iColorStart);
			int startBlue = Color.blue(iColorStart);

			int endRed = Color.red(iColorEnd);
			int endGreen = Color.green(iColorEnd);
			int endBlue = Color.blue(iColorEnd);

			int diffRed = endRed - startRed;
			int diffGreen = endGreen - startGreen;
			int diffBlue = endBlue - startBlue;

			for (int i = 0; i < stepsPerColor; i++)
			{
				// Integer interpolation adds i/n of the difference, so the target color itself
				// appears only as the first frame of the following segment.
				int newRed = startRed + (i * diffRed / stepsPerColor);
				int newGreen = startGreen + (i * diffGreen / stepsPerColor);
				int newBlue = startBlue + (i * diffBlue / stepsPerColor);

				frames[cursor] = Color.argb(255, newRed, newGreen, newBlue);

				cursor++;
			}
		}

		// Builds one LightState per light of the group whose id equals groupId; when no group
		// matches, lights is left unchanged.
		ArrayList<Group> availableGroups = bridge.getGroupsWithState();

		for (int g = 0; g < availableGroups.size(); g++)
		{
			Group group = availableGroups.get(g);
			if (!group.id.equals(groupId))
				continue;
			
			lights = new LightState[group.lightIds.size()];

			for (int h = 0; h < group.lightIds.size(); h++)
			{
				lights[h] = new LightState(Integer.parseInt((String)group.lightIds.get(h)), brightness, -1);
			}

			break;
		}
	}

	/**
	 * Colors every light from the shared frame table, sends them in one message, then advances
	 * frameIndex by one and wraps it at the table end.
	 */
	public void sendFrame() throws IOException
	{
		for (int i = 0; i < lights.length; i++)
		{
			int frameIndexCopy = frameIndex;

			// Without sync, light i is shifted by i whole color segments; with 3 colors of 600
			// steps, light 4 starts at 2400, which the loop wraps to 600.
			if (!synch)
			{
				frameIndexCopy = frameIndex + (i * stepsPerColor);

				while (frameIndexCopy >= frames.length)
					frameIndexCopy = frameIndexCopy - frames.length;
			}

			int currentFrame = frames[frameIndexCopy];
			lights[i].setColor(currentFrame);
		}

		streamClient.send( (byte)1, lights);

		frameIndex++;

		if (frameIndex >= frames.length)
			frameIndex = 0;
	}

	public void startStreaming()
	{
		streaming = true;

		app.preferences.setBusy(true);

		// Activation runs asynchronously; frames start only in this callback once rc is 0 and the
		// stream client connects.
		streamApi.setStreamActive(bridgeIp, bridgePort, username, groupId, true, 10000, new StatusCallback(){ @Override public void onStatus(String fullUrl, int rc, String message)
		{
			// something went wrong
			if (rc != 0)
			{
				streaming = false;

				Intent broadcastIntent = new Intent("EXTRA_ACTION_ERROR");
				broadcastIntent.putExtra("EXTRA_DATA_ERROR_MESSAGE", message);
				broadcastIntent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
				sendBroadcast(broadcastIntent);

				return;
			}

			// stream activation succeeded, start the stream client
			try {
				streamClient.connect();

				startTime = System.currentTimeMillis();
				// endTime is consulted by frameTask only when the license time limit is positive.
				endTime = startTime + app.licenseManager.getTimeLimit();
				paused = false;

				handler.postDelayed(frameTask, 50);

				Intent broadcastIntent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
				sendBroadcast(broadcastIntent);
			}
			catch (Exception e)
			{
				streaming = false;

				app.logEvent(94, e.getMessage(), 10006);

				Intent broadcastIntent = new Intent("EXTRA_ACTION_ERROR");
				broadcastIntent.putExtra("EXTRA_DATA_ERROR_MESSAGE", e.getMessage());
				broadcastIntent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
				sendBroadcast(broadcastIntent);
			}
		}
		});
	}

	/**
	 * A running stream is disconnected, with errors ignored, and sent a final group state; pending
	 * frames are then always cancelled and streaming deactivated.
	 */
	public void stopStreaming()
	{
		if (streaming)
		{
			try { streamClient.disconnect(); } catch (Exception exx) {}

			streamApi.setGroupState(bridgeIp, bridgePort, username, groupId, 254, -1, 4, false, 10000, new StatusCallback(){ @Override public void onStatus(String fullUrl, int rc, String message) {} } );
		}

		handler.removeCallbacks(frameTask);

		streamApi.setStreamActive(bridgeIp, bridgePort, username, groupId, false, 10000, new StatusCallback(){ @Override public void onStatus(String fullUrl, int rc, String message) {} } );

		streaming = false;

		Intent broadcastIntent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
		sendBroadcast(broadcastIntent);
	}

	@Override public IBinder onBind(Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			colors = extras.getIntegerArrayList("EXTRA_DATA_COLORS");
			groupId = extras.getString("EXTRA_DATA_GROUP", "0");
			speedSeconds = extras.getInt("EXTRA_DATA_SPEED_SECONDS", 30);
			// The 1..254 setting is scaled by 255 for LightState, e.g. 254 becomes 64770; a
			// missing extra gives 255 * 255.
			brightness = extras.getInt("EXTRA_DATA_BRIGHTNESS", 255) * 255;
			synch = extras.getBoolean("EXTRA_DATA_SYNCH", true);
			mac = extras.getString("EXTRA_DATA_MAC", "");
		}

		// An unknown or empty MAC falls back to the app's currently selected bridge.
		bridge = app.findBridgeByMac(mac);
		if (bridge == null)
			bridge = app.getSelectedBridge();

		bridgeIp = bridge.getSettings().getSerialNumber();
		bridgePort = bridge.getSettings().getPort();
		secure = bridge.getSettings().supportsHttps();
		username = bridge.getSettings().getAppKey();
		clientKey = bridge.getSettings().getSessionId();

		streamApi = new HueClient(app, secure);
		streamClient = new EntertainStream(bridgeIp, username, clientKey);

		initFrames();

		bound = true;

		return binder;
	}

	/**
	 * app must be set here because onBind and every later step read it.
	 */
	@Override public void onCreate()
	{
		app = (GlobalData)getApplicationContext();
	}

	@Override
	public void onDestroy() {
		if (streaming)
			stopStreaming();
		streaming = false;
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;

		// Returning false means a later bind goes through onBind again, which reloads the settings
		// and rebuilds the frames.
		return false;
	}

	/**
	 * Reschedules itself every 50 ms; once paused is set, a pending run returns without sending or
	 * rescheduling.
	 */
	public Runnable frameTask = new Runnable() {
		@Override
		public void run() {
			if (paused)
				return;

			try { sendFrame(); }
			catch (Exception e)
			{
				// A failed send stops the stream before the error is logged and broadcast.
				stopStreaming();

				app.logEvent(94, e.getMessage(), 10006);

				Intent broadcastIntent = new Intent("EXTRA_ACTION_ERROR");
				broadcastIntent.putExtra("EXTRA_DATA_ERROR_MESSAGE", e.getMessage());
				broadcastIntent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
				sendBroadcast(broadcastIntent);

				return;
			}

			long currentTime = System.currentTimeMillis();

			// With a positive license time limit, the first frame after endTime stops the effect
			// instead of scheduling the next one.
			if (app.licenseManager.getTimeLimit() > 0 && currentTime > endTime)
			{
				paused = true;

				stopStreaming();

        		Intent broadcastIntent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
        		sendBroadcast(broadcastIntent);
			}
			else
			{
				handler.postDelayed(this, 50);
			}
		}
	};
}
