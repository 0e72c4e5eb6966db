package de.dravilix.all4hue.effects.bonfire_entertain;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.app.Service;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import app.hue.ui.Group;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import entertainment.EntertainStream;
import entertainment.LightState;

public class HueEffectBonfireEntertainService extends Service {

    // Define connection and communication stuff for client
    private Handler handler = new Handler();
    private IBinder binder = new BonfireBinder();

    // define the shared global data and other globals
    GlobalData globalData = null;                  // contains the app configuration and state data
    public boolean running = false;                // true, if bonfire effect is up and running
    public boolean bound = false;                  // true, if service has been bound

    private boolean stopped = false;

    // Define configuration Items
    private int minBrightness  = 48;
    private int maxBrightness  = 254;
    private int brightnessVariance = 12;
    private int color = -24788;

    private int[]           brightnessValues = null;
    private LightState[]    lights = null;
    private String          groupId = "0";
    private Random          random = new Random();

    private HueClient api = null;

    private Bridge bridgeConfig = null;                   // HueBridge object

    private long lastStart = 0;
    private long stopTime = 0;

    private EntertainStream stream = null;

    private String mac = "";

    private String host = "";
    private int port = 443;
    private boolean synch = true;
    private String username = "";
    private String password = "";

    @Override
    public void onCreate() {
        globalData = (GlobalData) getApplicationContext();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return false;
    }

    // The service communicates through a binder
    public class BonfireBinder extends Binder {
        public HueEffectBonfireEntertainService getService() {
            return HueEffectBonfireEntertainService.this;
        }
    }

    /**
     * Reads the effect configuration from the binding intent. If the MAC is unknown, it falls back
     * to the current bridge. The connection details are copied into fields so that start and stop
     * use the same bridge.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // pick the bridge from the intent
        BaseBundle extras = intent.getExtras();

        groupId = extras.getString("EXTRA_DATA_GROUP", "0");

        minBrightness = extras.getInt("EXTRA_DATA_BRIGHTNESS_MIN", 48);
        maxBrightness = extras.getInt("EXTRA_DATA_BRIGHTNESS_MAX", 254);
        brightnessVariance = extras.getInt("EXTRA_DATA_BRIGHTNESS_VARIANCE", 12);
        color = extras.getInt("EXTRA_DATA_COLOR", color);

        mac = extras.getString("EXTRA_DATA_MAC", "");
        bridgeConfig = globalData.findBridgeByMac(mac);
        if (bridgeConfig == null) bridgeConfig = globalData.getSelectedBridge();

        host = bridgeConfig.getSettings().getSerialNumber();
        port = bridgeConfig.getSettings().getPort();
        synch = bridgeConfig.getSettings().supportsHttps();
        username = bridgeConfig.getSettings().getAppKey();
        password = bridgeConfig.getSettings().getSessionId();

        api = new HueClient(globalData, synch);
        stream = new EntertainStream(host, username, password);

        loadLights();

        // set a flag, that the service has been bound
        bound = true;

        return binder;
    }

    /**
     * Adds a random step to a brightness and clamps it to [minBrightness, maxBrightness]. With
     * variance 12, d lies in [-0.5, 0.5), so 12 * d is in [-6, 6) and the cast truncates it to
     * -6..+5. For example, old 100 and d 0.3 give 3.6, which becomes 3 and a result of 103.
     */
    private int jitterBrightness(int old) {

        double d = random.nextDouble() - 0.5d;
        int limitedDelta = (int) (brightnessVariance * d);

        int newBright = old + limitedDelta;

        // clamp to the configured range, the maximum wins if the range is inverted
        if (newBright < minBrightness) newBright = minBrightness;
        if (newBright > maxBrightness) newBright = maxBrightness;

        return newBright;
    }

    /**
     * Frame loop on the service's handler. It reposts itself every 25 ms, about 40 frames per
     * second plus send time, until stopped, an error, or the timeout ends it.
     */
    public Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // Exits a run that was already queued after the effect ended, so it can't repost
            // itself.
            if (stopped) return;

                // send current frame via streaming API
                try {
                    sendFrame();
                } catch (Exception e) {
                    // Stops first, so the UI receives the update broadcast before the error
                    // broadcast.
                    stopEffect();
                    globalData.logEvent(94, e.getMessage(), 10006);

                    // inform UI about the stop
                    Intent intent = new Intent("EXTRA_ACTION_ERROR");
                    intent.putExtra("EXTRA_DATA_ERROR_MESSAGE", e.getMessage());
                    intent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
                    sendBroadcast(intent);
                    return;
                }

                // check, if the effect timeout has been reached
                long now = System.currentTimeMillis();       // get the timestamp of now
                // A timeout of 0 or less disables the check, and the effect runs until stopEffect
                // is called. stopTime is set in startEffect, so a timeout of 60000 ends the loop
                // about a minute after the stream connected.
                if (globalData.licenseManager.getTimeLimit() > 0) {
                    // check, if time of timeout has been reached and we can stop
                    if (now > stopTime) {
                        stopped = true;
                        stopEffect();

                        // send broadcast to update UI
                        Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
                        sendBroadcast(intent);
                        return;
                    }
                }

                handler.postDelayed(this, 25);
        }
    };

    /**
     * Every light gets a new jittered brightness in each frame. lights and brightnessValues are
     * parallel arrays of equal length built by loadLights.
     */
    public void sendFrame() throws IOException {

        // jitter the brightness of every light
        for (int i = 0; i < brightnessValues.length; ++i) {
            brightnessValues[i] = jitterBrightness(brightnessValues[i]);
            lights[i].setBrightness(brightnessValues[i] * 255);
        }

        stream.send((byte) 1, lights);
    }

    /**
     * Builds the light array for the group whose id equals groupId, stopping at the first match.
     * If no group matches, both arrays keep their previous values, which are null on the first
     * bind. The start brightness is 128 plus a value truncated from [-15, 15), so it lies in
     * 113..142.
     */
    public void loadLights() {
        ArrayList<Group> groupsWithState = this.bridgeConfig.getGroupsWithState();
        for(int m = 0; m < groupsWithState.size(); m++) {
            Group group = groupsWithState.get(m);
            if (group.id.equals(groupId)) {
                lights = new LightState[group.lightIds.size()];
                brightnessValues = new int[lights.length];

                for (int n = 0; n < group.lightIds.size(); ++n) {
                    brightnessValues[n] = (int) (128 + ((random.nextDouble() - 0.5d) * 30));
                    lights[n] = new LightState(
                            Integer.parseInt((String) group.lightIds.get(n)),
                            brightnessValues[n] * 255,
                            color
                    );
                }
                break;
            }
        }
    }

    /**
     * running is set before the bridge answers and is reset to false on either failure path. The
     * frame loop starts only inside the callback, after the stream connects.
     */
    public void startEffect() {
        this.running = true;

        // set a flag, that the effect has been started (to show the effect notification)
        globalData.preferences.setBusy(true);

        // Start streaming API
        api.setStreamActive(host, port, username, groupId, true, 10000, new StatusCallback() {
            @Override
            public void onStatus(String ip, int httpStatus, String jsonStatus) {
                // Only status 0 counts as activated. Any other status is reported with the
                // bridge's JSON text.
                if (httpStatus == 0) {
                    // Stream has been activated
                    // Open the stream and start the frame transmission loop
                    try {
                        stream.connect();

                        lastStart = System.currentTimeMillis();       // get the timestamp of now
                        stopTime = lastStart + globalData.licenseManager.getTimeLimit();
                        // Cleared here because the timeout path leaves it true, and a later start
                        // would otherwise return at once.
                        stopped = false;

                        // post the runnable to the handler for the very first start
                        handler.postDelayed(frameRunnable, 25);

                        // send broadcast to update UI
                        Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        running = false;
                        globalData.logEvent(94, e.getMessage(), 10006);
                        Intent intent = new Intent("EXTRA_ACTION_ERROR");
                        intent.putExtra("EXTRA_DATA_ERROR_MESSAGE", e.getMessage());
                        intent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
                        sendBroadcast(intent);
                    }
                } else {
                    // Error occurred; send error notification and return
                    running = false;
                    Intent intent = new Intent("EXTRA_ACTION_ERROR");
                    intent.putExtra("EXTRA_DATA_ERROR_MESSAGE", jsonStatus);
                    intent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
                    sendBroadcast(intent);
                    return;
                }
            }
        });
    }

    /**
     * Safe to call more than once. Disconnecting and setting the group state happen only while
     * running, but removing the loop, deactivating streaming and the UI broadcast always happen.
     */
    public void stopEffect() {
        if (running) {
            // stop streaming
            try {
                stream.disconnect();
            } catch (Exception e) { /* ignored */ }

            // send the group state command
            api.setGroupState(host, port, username, groupId, 254, -1, 4, false, 10000, new StatusCallback() {
                @Override
                public void onStatus(String ip, int httpStatus, String jsonStatus) {
                    // result is ignored
                }
            });
        }

        // stop the frame transmission loop
        handler.removeCallbacks(frameRunnable);

        // deactivate streaming mode in bridge again
        api.setStreamActive(host, port, username, groupId, false, 10000, new StatusCallback() {
            @Override
            public void onStatus(String ip, int httpStatus, String jsonStatus) {
                // result is ignored
            }
        });

        this.running = false;

        // send broadcast to update UI
        Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
        sendBroadcast(intent);
    }
}
