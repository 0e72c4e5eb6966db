package app.hue.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.dravilix.all4hue.data.GlobalData;

import java.util.Date;

// This file implements some common utility functions
// that could be use in all other classes
public abstract class AppUtils {

    // ----------------------------------------------------
    // 0..1000 hue value to degrees 0..360
    public static int hueToDegrees(Context context, int hue) {
        // Example: 500 gives 180 and 1000 gives 360.
        return (int) Math.round((hue * 360. / 1000.));
    }

    // 0..360 degrees value to 0..1000 hue value
    public static int degreesToHue(Context context, int degree) {
        // Example: 90 gives 250.
        return (int) Math.round((degree * 1000. / 360.));
    }

    // ----------------------------------------------------------------
    // Color temperature helpers
    // Routines to convert the internal temperature value
    // to Centigrades or to Fahrenheit for the GUI and back

    public static double toDisplayTemp(Context context, double mireds) {
        // Example: 2150 gives 21.5, or 70.7 with Fahrenheit.
        double d = (mireds * 0.01);

        if (((GlobalData) context.getApplicationContext()).preferences.usSystem)
            d = (d * 1.8) + 32.0;      // Fahrenheit

        return d;
    }

    // Convert user temp from setup to the internal value
    public static double fromDisplayTemp(Context context, double value) {
        double d = value;

        if (((GlobalData) context.getApplicationContext()).preferences.usSystem)
            d = (d - 32.0) / 1.8;

        // Inverse of toDisplayTemp. Example: 70.7 in Fahrenheit gives 21.5 and then 2150.
        return (100.0 * d);
    }

    // Get the App install time
    public static long getInstallTime(Context context) {
        long time = -1;

        try {
            // Stays -1 if the package info lookup throws.
            time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
        }

        return time;
    }

    // Make a string name that does not contain '%'
    // Replace % with _
    public static String sanitizeName(String name) {
        // Replace all % by _ in the name
        String s = name.replace('%', '_');

        return s;
    }


    // Return an integer array with hours, minutes and seconds broken out of the
    // duration
    public static int[] splitDuration(long dur) {
        int[] retval = new int[3];
        int h, m, s, t;

        // Truncated to int. Example: 3725 gives 1 h, 2 min and 5 s.
        t = (int) dur;
        h = t / 3600;
        t = t - h * 3600;
        m = t / 60;
        t = t - m * 60;
        s = t;

        retval[0] = h;
        retval[1] = m;
        retval[2] = s;

        return retval;
    }


    // Scale a percent brightness value to the 1..254 range
    // Min brightness value is 1

    public static int percentToBrightness(int percent) {
        // 0% gives 1, 50% gives 127 and 100% gives 254.
        return ((percent * 253) / 100 + 1);
    }

    public static int toBrightnessPercent(int bright) {
        // 1 gives 0 and 254 gives 100. The integer division truncates, so 50% becomes 127 and then
        // 49%.
        return ((bright - 1) * 100) / 253;
    }


    // Show a short Toast from a non-UI thread
    public static void showShortToast(final Context context, final String message) {
        // Posting to the main looper lets this be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Show a long Toast from a non-UI thread
    public static void showLongToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    public static long dateToMillis(int y, int m, int d) {
        // The Date constructor takes the year minus 1900 and a zero-based month, so m here is
        // 1-based. The result is local midnight in the default time zone.
        Date dt = new Date(y - 1900, m - 1, d, 0, 0, 0);

        return dt.getTime();
    }

}
