/*
 * Decides on a TV device whether to run the guided startup wizard or go straight to
 * ActivityMainTv, based on GlobalData's startup state. Only state 0 shows the wizard. The wizard
 * is a StartupGuidedStep fragment added as root over the content view and handed one WizardState.
 * Back presses are swallowed, so the wizard cannot be dismissed with the back key.
 */
package de.dravilix.all4hue.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import app.theme.ThemeHelper;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import tv.startup.BaseStepFragment;
import tv.startup.StartupGuidedStep;
import tv.startup.WizardState;

public class ActivityStartupTv extends Activity {

    private WizardState presenter = null;
    private GlobalData globalData = null;


    private void showStartupStep() {

        presenter = new WizardState((GlobalData) getApplicationContext(), true);

        // create the initial GuidedStepFragment and attach the presenter
        BaseStepFragment fragment = new StartupGuidedStep();
        fragment.setState(presenter);
        GuidedStepFragment.addAsRoot(this, fragment, android.R.id.content);

    }


    public void openMainTv() {

        Intent overViewActivity = new Intent(getApplicationContext(), ActivityMainTv.class);
        startActivity(overViewActivity);
        finish();

    }

    @Override
    public void onBackPressed() {

        // back presses are ignored

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The wizard theme is set before super.onCreate so that it applies when the window is
        // created.
        setTheme(R.style.Theme_Wizard_Tv);
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);

        // get references to globalData
        globalData = (GlobalData) getApplicationContext();

        // check if we have to show the startup dialog
        int startResult = globalData.getStartupState();
        if (startResult == 0) {

            // prepare the guided step fragment
            showStartupStep();

        } else {

            openMainTv();

        }

    }

}
