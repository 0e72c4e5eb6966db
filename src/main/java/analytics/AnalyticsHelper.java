/*
 * Switches the app's Firebase analytics collection off or back on.
 */
package analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

// opt-out switch of the analytics client
public class AnalyticsHelper {
    private final Context context;

    private AnalyticsHelper(Context context) {
        this.context = context;
    }

    public static AnalyticsHelper getInstance(Context context) {
        // Each call builds a new helper that holds the application context, not the caller's
        // context.
        return new AnalyticsHelper(context.getApplicationContext());
    }

    public void setOptOut(boolean optOut) {
        // The flag is inverted: setOptOut(true) turns collection off.
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(!optOut);
    }
}
