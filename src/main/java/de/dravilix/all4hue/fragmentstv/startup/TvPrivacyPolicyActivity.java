/*
 * Shows no screen of its own. onCreate asks the GlobalData application to open the privacy policy
 * help page and then finishes at once, returning to the caller.
 */
package de.dravilix.all4hue.fragmentstv.startup;

import android.app.Activity;
import android.os.Bundle;

import de.dravilix.all4hue.data.GlobalData;

/**
 * Shows the privacy policy page, then returns to the calling screen
 */
public class TvPrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplicationContext()).openHelpPage("privacy-policy_android.htm");
        finish();
    }
}
