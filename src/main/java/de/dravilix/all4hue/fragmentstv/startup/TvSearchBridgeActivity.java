/*
 * Hosts the leanback bridge-search wizard, starting at DeviceSearchFragment with a fresh
 * WizardState built from the GlobalData application.
 */
package de.dravilix.all4hue.fragmentstv.startup;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import tv.startup.BaseStepFragment;
import tv.startup.DeviceSearchFragment;
import tv.startup.WizardState;

/**
 * Searches and authorizes one more HUE bridge from the TV bridge list
 */
public class TvSearchBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that it applies to the views this
        // activity creates.
        setTheme(R.style.Theme_Wizard_Tv);
        super.onCreate(savedInstanceState);

        // Only done on first creation. After a recreation the fragment manager restores the
        // wizard, and adding it again would stack a second root.
        if (savedInstanceState == null) {
            BaseStepFragment fragment = new DeviceSearchFragment();
            fragment.setState(new WizardState((GlobalData) getApplicationContext(), false));
            GuidedStepFragment.addAsRoot(this, fragment, android.R.id.content);
        }
    }
}
