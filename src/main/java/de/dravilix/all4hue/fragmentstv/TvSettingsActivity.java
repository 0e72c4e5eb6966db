/*
 * Hosts the TV settings layout under the leanback guided-step theme.
 */
package de.dravilix.all4hue.fragmentstv;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;

import de.dravilix.all4hue.R;

public class TvSettingsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Apply the theme before calling super.onCreate.
        //
        setTheme(R.style.Theme_Leanback_GuidedStep);

        super.onCreate(savedInstanceState);
        // The layout is inflated after the theme is set, so its views take the guided-step
        // styling.
        setContentView(R.layout.activity_tvsettings);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
