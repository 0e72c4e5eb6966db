/*
 * Puts a fixed ANDROID_ID into the secure settings before GlobalData's own onCreate runs, so
 * start-up code that reads it finds that value.
 */
package de.dravilix.all4hue.data;

import android.provider.Settings;

/** Robolectric's device: gives it the ANDROID_ID that every real device has, then starts the app as usual. */
public class TestGlobalData extends GlobalData {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
