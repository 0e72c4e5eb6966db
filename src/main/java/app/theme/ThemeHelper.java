/*
 * Loads the theme colours for an activity through the GlobalData application object; the
 * application must be a GlobalData instance or the cast throws.
 */
package app.theme;

import android.app.Activity;

import de.dravilix.all4hue.data.GlobalData;

/** Applies the app's theme colours to an activity. */
public final class ThemeHelper {
    public static void applyTheme(Activity activity) {
        ((GlobalData) activity.getApplicationContext()).loadThemeColors(activity);
    }
}
