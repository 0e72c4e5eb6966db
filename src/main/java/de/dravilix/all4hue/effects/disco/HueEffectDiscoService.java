package de.dravilix.all4hue.effects.disco;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import de.dravilix.all4hue.bridge.BridgeCallback2;
import bridge.api.HueClient;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.disco.bands.BandEffect;

/**
 * Bound service that turns the analyzer spectrum into light colors. Every 333 ms it sums nine
 * frequency bands, converts them to dB and sends one light state per band that has a light id.
 */
public class HueEffectDiscoService extends Service {

    private static final String TAG = "HueEffectDiscoService";

    private int fftSize = 1024;
    /**
     * Band levels in dB are clamped to at most maxLevel. Below minLevel the band's light is
     * switched off. The hue mapping divides by minLevel - maxLevel, so the two must differ.
     */
    int maxLevel = 5;
    int minLevel = -20;
    private boolean dynamicColors = false;

    private HueClient   bridgeClient = null;
    private GlobalData     globalData = null;
    private Handler        handler = new Handler();
    private IBinder        binder = new LocalBinder();

    public  FftAnalyzer    analyzer = null;
    public  boolean        running = false;
    public  boolean        connected = false;
    /**
     * bandEffects, bandFrequencyRanges, bandBinRanges and bandLevels all use the same band index,
     * so all four must keep nine entries.
     */
    public  BandEffect bandEffects[] = new BandEffect[9];

    /**
     * Band edges in Hz. initBands turns them into FFT bin indices assuming a 44100 Hz sample rate.
     */
    private float bandFrequencyRanges[][] = { {0, 47}, {48, 94}, {95, 187}, {188, 375}, {376, 750}, {751, 1500}, {1501, 2500}, {2501, 4000}, {4001, 6000} };
    /**
     * Filled by initBands. In updateBands the end index is exclusive.
     */
    private int   bandBinRanges[][] = { {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0} };
    private float bandLevels[] = new float[9];
    private long  elapsedTime = 0L;
    private int   errorCount  = 0;

    private Bridge bridgeConfig = null;
    private String mac  = "";
    private String ip   = "";
    private String username = "";

    public class LocalBinder extends Binder {
        public HueEffectDiscoService getService() {
            // Return this instance so clients can call public methods
            return HueEffectDiscoService.this;
        }
    }

    //======================================================================
    // Init the bands with the correct Frequency - index range
    //======================================================================
    private void initBands(int fftSize)
    {
        for (int i=0; i < bandFrequencyRanges.length; i++)
        {
            // calc the start/end index of the frequency range for each band
            float fl = bandFrequencyRanges[i][0];
            float fh = bandFrequencyRanges[i][1];
            // Integer division truncates. With fftSize 1024, 95 Hz gives 97280/44100 = 2 and 187
            // Hz gives 191488/44100 = 4, so band 2 sums bins 2 and 3. Band 0 (0..47 Hz) gives 0
            // and 1, so it sums bin 0 only.
            bandBinRanges[i][0] = (int)fl*fftSize/44100;
            bandBinRanges[i][1] = (int)fh*fftSize/44100;

            // one effect per band with its light and a hue offset
            bandEffects[i] = new BandEffect(globalData.discoEffect.bandLights[i], i*30);
        }
    }

    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {

            updateBands();
            // elapsedTime counts ticks of 333, not wall-clock time.
            elapsedTime += 333;

            boolean repeat = true;

            // Check if time has elapsed and we have to stop the service...
            long timeLimit = globalData.licenseManager.getTimeLimit();
            // A limit of zero or less means no limit. Not reposting is what ends the loop, so
            // removeCallbacks is not needed here.
            if ( (timeLimit > 0) && (elapsedTime > timeLimit) ) {

                // Stop service (mark outside, because of boolean repeat)
                repeat = false;

                // Stop all effects
                for (int i=0; i < globalData.effects.size(); i++) {
                    globalData.effects.get(i).stop();
                }

                // inform menu
                Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
                sendBroadcast(intent);
            }

            if (repeat) {
                handler.postDelayed(updateTask, 333);
            }
        }
    };

    /**
     * Sends brightness 254 with color d and on/off state b to one light. Failures raise errorCount
     * and successes lower it back toward zero. Once it passes 30, the effect is stopped and the
     * user is told.
     */
    private void sendColor(String id, int d, boolean b) {

        // Empty or not set colors
        if (id.length() == 0) {
            return;
        }

        int transitionTime = 4;
        bridgeClient.setLightState(ip, username, id, 254, d, transitionTime, b, globalData.discoEffect.colorMode, new BridgeCallback2() {
            @Override
            public void onResult(String result, int resultcode, String bridgeId) {
                // no user feedback, just control communication errors

                if (resultcode != 0) {
                    // Something went wrong - error counting
                    errorCount++;
                    // Successes decrement the count, so this takes more than 30 failures net of
                    // successes, not 31 in a row.
                    if (errorCount > 30) {
                        // stop Update
                        handler.removeCallbacks(HueEffectDiscoService.this.updateTask);
                        // inform the user
                        globalData.logEvent(93, bridgeId, resultcode);

                        // reset the effect in the main menu
                        for (int i=0; i < globalData.effects.size(); i++) {
                            globalData.effects.get(i).stop();
                        }
                        globalData.discoEffect.stop();
                        globalData.discoEffect.setRunning(false);

                        Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
                        sendBroadcast(intent);
                    }
                }
                else if (errorCount > 0) {
                    // communication works again
                    errorCount--;
                }

            }
        });
    }

    /**
     * Switches every band light that has an id on or off at once, with transition 0 and a fixed
     * grey color. No callback is given, so results are ignored.
     */
    private void sendEffectState(boolean b) {
        for (int i=0; i < bandEffects.length; i++) {

            // just add the lights if id is set
            if (bandEffects[i].lightId.length() > 0) {
                bridgeClient.setLightState(ip, username, bandEffects[i].lightId, 254, 0xFF616161, 0, b, globalData.discoEffect.colorMode, null);
            }
        }
    }

    /**
     * Needs a non-null analyzer, so it may only run between startEffect and stopEffect.
     */
    public void updateBands() {

        // get the result
        float[] fft = analyzer.getSpectrum();

        // calc the band values
        for (int i=0; i < bandLevels.length; i++) {

            // Calc from the bin values band values
            bandLevels[i] = 0;

            // add all bin values for the frequency range
            for (int bin = bandBinRanges[i][0]; bin < bandBinRanges[i][1]; bin++) {
                // Sums bins from start up to, but not including, end. When start equals end, or
                // all bins are silent, the sum is 0. log10(0) is negative infinity, which is below
                // minLevel and switches the light off.
                bandLevels[i] += fft[bin];
            }

            // convert to dB
            bandLevels[i] = (float)Math.log10((double)bandLevels[i])*20;

            // Bands
            bandEffects[i].level = bandLevels[i];
        }

        // step through all configured bands
        for (int i=0; i < bandEffects.length; i++)
        {
            // just add the lights if id is set
            if (bandEffects[i].lightId.length() > 0) {

                // maybe configure the lights
                if (bandEffects[i].level < minLevel) {
                    // too quiet -> switch off
                    sendColor(bandEffects[i].lightId, bandEffects[i].color, false);
                }
                else {

                    // limit to maximum (just in case of some weird changes)
                    float volume = bandEffects[i].level;
                    // Only the top is clamped; levels below minLevel never reach this branch.
                    if (volume > maxLevel) {
                        volume = maxLevel;
                    }

                    // calc with the volume the color between start and end color value -
                    // 0 (red) ... 299 (blue)
                    float angle = bandEffects[i].hueOffset + 60.0f + 299.0f - (299*(volume - maxLevel))/(minLevel-maxLevel);
                    // Maps volume linearly onto hue: maxLevel (5 dB) gives hueOffset + 359,
                    // minLevel (-20 dB) gives hueOffset + 60. Example: -7.5 dB gives
                    // 299*(-12.5)/(-25) = 149.5, so hueOffset + 209.5. One wrap suffices while
                    // hueOffset stays at or below 360.
                    if (angle > 360) {
                        angle = angle - 360;
                    }

                    float[] hsv = new float[3];
                    hsv[0] = angle;
                    hsv[1] = 1.0f;
                    hsv[2] = 1.0f;
                    bandEffects[i].color = Color.HSVToColor(hsv);

                    // Send the set color event
                    sendColor(bandEffects[i].lightId, bandEffects[i].color, true);

                    // add some to the hue offset, for cyclic color change
                    if (dynamicColors) {
                        // 5 degrees per tick is about 15 degrees per second. The offset is kept
                        // within 0..360.
                        bandEffects[i].hueOffset += 5;
                        if (bandEffects[i].hueOffset > 360) {
                            bandEffects[i].hueOffset -= 360;
                        }
                    }
                }
            }
        }
    }

    /**
     * The analyzer must exist before the first tick, which runs 333 ms later. elapsedTime is reset
     * so the time limit counts from this start.
     */
    public void startEffect() {
        // switch on all lights
        sendEffectState(true);

        // restart the FFT analyzer
        analyzer = new FftAnalyzer(fftSize, false, getApplicationContext());
        analyzer.start();

        // handle the timing...
        running = true;

        // Update every 333 msec
        globalData.discoEffect.setRunning(true);
        elapsedTime = 0;
        handler.postDelayed(updateTask, 333);

        // inform menu
        Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
        sendBroadcast(intent);
    }

    public void stopEffect() {
        // Removing the pending tick first keeps updateBands from running against the analyzer
        // nulled below.
        handler.removeCallbacks(updateTask);

        if (analyzer != null) {
            analyzer.stop();
            analyzer = null;
        }

        // switch off all lights
        sendEffectState(false);

        // handle the timing...
        running = false;

        // update the menu
        Intent intent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // load parameter for effect
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without extras the previous values stay. With extras, absent keys give an unchanged
            // fftSize, false, and an empty mac.
            fftSize        = extras.getInt("EXTRA_DATA_FFT_SIZE",fftSize);
            dynamicColors  = extras.getBoolean("EXTRA_DATA_DYNAMIC_COLORS",false);
            mac            = extras.getString("EXTRA_DATA_MAC","");
            initBands(fftSize);
        }

        bridgeConfig = globalData.findBridgeByMac(mac);

        // Default bridge
        if (bridgeConfig == null)
        {
            bridgeConfig = globalData.getSelectedBridge();
        }

        // ip, username and the client are taken once per bind and used by every later light call.
        ip = bridgeConfig.getSettings().getSerialNumber();
        username = bridgeConfig.getSettings().getAppKey();
        bridgeClient = new HueClient(globalData, bridgeConfig.getConnectionType());

        // Indicator that service is connected
        connected = true;
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        connected = false;
        // Returning false asks for no onRebind call when clients bind again.
        return false;
    }

    @Override
    public void onCreate() {
        // The application object must be a GlobalData. initBands reads globalData, so this
        // assignment must come first.
        globalData = (GlobalData) getApplicationContext();

        // init all ranges
        initBands(fftSize);
    }

    @Override
    public void onDestroy() {
        // Covers destruction without a prior stopEffect.
        handler.removeCallbacks(updateTask);
        if (analyzer != null) {
            analyzer.stop();
            analyzer = null;
        }
        running = false;
        super.onDestroy();
    }
}
