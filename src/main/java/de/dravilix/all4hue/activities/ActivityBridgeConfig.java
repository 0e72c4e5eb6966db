/*
 * Shows a bridge configuration screen with up to three warning panels: software, timezone and
 * local time. onCreate reads the three error flags from the launching intent's extras, wires every
 * button to onClick, and hides the panels whose flag is false. A "don't show" button clears its
 * flag and the matching check bit in globalData.preferences, then the screen re-hides panels and
 * saves through globalData.saveAll(). The timezone "set" button instead opens a yes/no dialog
 * whose yes handler is TimezoneSetListener.
 */
package de.dravilix.all4hue.activities;

import android.app.AlertDialog;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

/**
 * A Bridge Configuration Wizard with some automatic fix options.
 */

public class ActivityBridgeConfig extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    // GlobalData holds all application wide data//settings and objects
    GlobalData globalData = null;

    // ActionBar
    private android.support.v7.app.a_2 actionBar = null;

    // Flags for the different errors
    private boolean swError = false;
    private boolean timezoneError = false;
    private boolean localtimeError = false;

    // LinearLayout that can be made visible or invisible
    private LinearLayout swLayout = null;
    private LinearLayout timezoneLayout = null;
    private LinearLayout localtimeLayout = null;

    // Buttons to dismiss/fix the errors
    private Button swDontShowButton = null;
    private Button timezoneSetButton = null;
    private Button timezoneDontShowButton = null;
    private Button localtimeDontShowButton = null;

    // Spinner for Timezones
    Spinner timezoneSpinner = null;


    /**
     * Dispatches on the clicked view's id. After the switch, every click runs
     * updateLayoutVisibility and saveAll, including the timezone-set click. Because show() does
     * not block, that save runs while the timezone dialog is still waiting for an answer.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Don't display Software Update Warning anymore
            case R.id.config_sw_dontshow: {
                swError = false;
                // The local flag only drives this screen; the preference bit is what makes the
                // choice last, once saveAll below writes it.
                globalData.preferences.bridgeCheckBit1 = false;
                break;
            }

            // Set selected Timezone (with confirmation dialog)
            case R.id.config_timezone_set: {
                // The cast requires the spinner's adapter to hold Strings; the value is final so
                // the dialog message can use it.
                final String tz = (String) timezoneSpinner.getSelectedItem();

                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(getString(R.string.config_timezone_set));
                // The localized text must contain one format placeholder, which receives the
                // selected timezone name.
                builder.setMessage(String.format(getString(R.string.config_timezone_set_text), tz));
                builder.setCancelable(true);

                builder.setPositiveButton(getString(R.string.dialog_confirmation_yes), new TimezoneSetListener(this));
                // A null listener on "no" just dismisses the dialog without changing anything.
                builder.setNegativeButton(getString(R.string.dialog_confirmation_no), null);

                AlertDialog abandonDialog = builder.create();
                abandonDialog.show();
                break;
            }

            // Don't display Timezone Warning anymore
            case R.id.config_timezone_dontshow: {
                timezoneError = false;
                globalData.preferences.bridgeCheckBit2 = false;
                break;
            }

            // Don't display Localtime Warning anymore
            case R.id.config_localtime_dontshow: {
                localtimeError = false;
                globalData.preferences.bridgeCheckBit4 = false;
                break;
            }
        }

        // Update layout visibility
        updateLayoutVisibility();

        // Save changes
        globalData.saveAll();
    }


    // Apply the correct layout visibility according to the errors present
    private void updateLayoutVisibility() {
        // This only ever hides panels and never sets VISIBLE, so a panel whose flag is true keeps
        // the visibility given in the layout file.
        if (!swError) swLayout.setVisibility(View.GONE);
        if (!timezoneError) timezoneLayout.setVisibility(View.GONE);
        if (!localtimeError) localtimeLayout.setVisibility(View.GONE);
    }


    // onCreate fires up the Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_config);

        // Use global data
        globalData = ((GlobalData) getApplicationContext());

        swLayout = (LinearLayout) findViewById(R.id.config_sw_layout);
        timezoneLayout = (LinearLayout) findViewById(R.id.config_timezone_layout);
        localtimeLayout = (LinearLayout) findViewById(R.id.config_localtime_layout);

        swDontShowButton = (Button) findViewById(R.id.config_sw_dontshow);
        swDontShowButton.setOnClickListener(this);

        timezoneDontShowButton = (Button) findViewById(R.id.config_timezone_dontshow);
        timezoneDontShowButton.setOnClickListener(this);

        timezoneSetButton = (Button) findViewById(R.id.config_timezone_set);
        timezoneSetButton.setOnClickListener(this);

        localtimeDontShowButton = (Button) findViewById(R.id.config_localtime_dontshow);
        localtimeDontShowButton.setOnClickListener(this);

        timezoneSpinner = (Spinner) findViewById(R.id.config_timezone_spinner);

        Bundle extras = getIntent().getExtras();
        // With no extras all three flags stay false, and updateLayoutVisibility below hides every
        // panel.
        if (extras != null) {
            swError = extras.getBoolean("EXTRA_ERROR_SW", false);
            timezoneError = extras.getBoolean("EXTRA_ERROR_TIMEZONE", false);
            localtimeError = extras.getBoolean("EXTRA_ERROR_LOCALTIME", false);
        }

        updateLayoutVisibility();

        // Prepare actionbar
        actionBar = f();
        actionBar.a(true);
        actionBar.b(true);
        // This must run after actionBar is assigned, because applyActionBarBackground passes the
        // finished drawable to it.
        applyActionBarBackground();
    }


    // Apply the ActionBar Background
    private void applyActionBarBackground() {
        // Builds a rectangle PaintDrawable whose shader comes from BridgeConfigShaderFactory and
        // swaps it into the actionbar_bg layer list.
        BridgeConfigShaderFactory shaderFactory = new BridgeConfigShaderFactory(this);

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(shaderFactory);

        // The cast requires actionbar_bg to be a layer-list drawable that contains a layer with id
        // actionbar_layer_line.
        LayerDrawable d = (LayerDrawable) getResources().getDrawable(R.drawable.actionbar_bg);
        d.setDrawableByLayerId(R.id.actionbar_layer_line, p);
        actionBar.a(d);
    }


    // Handler for selection of ActionBar-Items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Action on Actionbar-Back-Button: finish activity
            case android.R.id.home: {
                // The home arrow goes through onBackPressed, which here just finishes without a
                // result.
                onBackPressed();
                break;
            }

        }
        // The super call still runs after home has been handled.
        return super.onOptionsItemSelected(item);
    }


    // Exit activity on back button press
    @Override
    public void onBackPressed() {
        finish();
    }

}
