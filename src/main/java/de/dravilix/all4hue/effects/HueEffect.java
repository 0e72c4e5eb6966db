/*
 * Base class for light effects. It holds the display fields (title, icon, description), the
 * application-wide GlobalData, a started flag and optional partial wake and high-performance Wi-Fi
 * locks. start sets started and calls acquireLocks; stop clears it and calls releaseLocks.
 * Subclasses override those two methods to tie their own work, such as a bound service, to the
 * same lifecycle. Locks are taken only when a tag was given and the keepAwake preference is on.
 */
package de.dravilix.all4hue.effects;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;

import de.dravilix.all4hue.data.GlobalData;

public abstract class HueEffect {
    public String title = "";
    public int iconRes = 0;
    public String description = "";

    public Context context;
    public GlobalData globalData = null;
    public boolean started = false;
    public PowerManager.WakeLock wakeLock = null;
    public WifiManager.WifiLock wifiLock = null;

    /**
     * Passed as the tag to both locks; an empty tag turns off lock acquisition in acquireLocks.
     */
    private String wakeLockTag = "";

	public abstract String getMac(); 
    public abstract boolean isBackgroundCapable();
    public abstract boolean isConfigured();
    public abstract boolean isRunning();
    	
    public abstract boolean startFromActivity(Activity activity);
    
    public abstract void openConfig(Fragment fragment);
    public abstract void restoreState(Bundle savedInstanceState);
    public abstract void showHelp(Fragment fragment);

    /**
     * The application context of ctxt must be the GlobalData application object, or the cast
     * throws ClassCastException.
     */
    public HueEffect(Context ctxt, String wakeLockTag) {
        super();
        this.context = ctxt;
        this.globalData = ((GlobalData) ctxt.getApplicationContext());
        this.wakeLockTag = wakeLockTag;
    }

    public void acquireLocks() {
        if (wakeLockTag.length() <= 0 || !globalData.preferences.keepAwake) return;

        // Only this class's own locks: subclasses override releaseLocks to stop their service.
        releaseOwnLocks();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
            if (wakeLock != null) {
                // The locks are not reference counted, so a single release frees each one however
                // many times acquire ran; together with the releaseOwnLocks call above, repeated
                // calls never stack holds.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, wakeLockTag);
            if (wifiLock != null) {
                wifiLock.setReferenceCounted(false);
                wifiLock.acquire();
            }
        }
    }

    public void releaseLocks() {
        releaseOwnLocks();
    }

    private void releaseOwnLocks() {
        // The isHeld checks keep this callable when nothing was acquired, for example when
        // keepAwake is off.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    }

    public void start() { started = true; acquireLocks(); }

    public void stop() { started = false; releaseLocks(); }

}
