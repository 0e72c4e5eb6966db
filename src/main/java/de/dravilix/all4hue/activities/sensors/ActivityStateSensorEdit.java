/*
 * Shows the current state of a sensor read-only. It unpacks the status int from the intent into a
 * button code (low byte) and an on/off flag (second byte), then shows both as two lines of text in
 * one InfoDialog section. Nothing is returned to the caller except the cancelled result set at
 * start.
 */
package de.dravilix.all4hue.activities.sensors;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.dravilix.all4hue.R;
import androidx.appcompat.app.AppCompatActivity;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.SpacingItemDecoration;
import app.adapter.ItemAdapter;
import de.dravilix.all4hue.components.list.InfoDialog;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Zeigt Details des Condition-Sensors an
 */

public class ActivityStateSensorEdit extends AppCompatActivity {

    private static final String TAG = "ActivityStateSensorEdit";

    private InfoDialog      infoDialog  = null;

    private ItemAdapter   adapter     = new ItemAdapter();
    private MyRecyclerView  recyclerView = null;
    private GlobalData      globalData  = null;
    /**
     * Packed value. Bits 0-7 hold a button code and bits 8-15 an on flag.
     */
    private int             status      = 0;
    private String          lastChange  = "";

    /**
     * Zurueck-Button gedrueckt
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Wird beim Erzeugen der Activity aufgerufen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Init
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        globalData = (GlobalData)getApplicationContext();
        // No other result is ever set, so the caller always receives RESULT_CANCELED.
        setResult(RESULT_CANCELED, getIntent());
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        // View vorbereiten
        recyclerView = (MyRecyclerView) findViewById(R.id.list_view);

        // Daten aus dem Intent
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            status     = extras.getInt   ("EXTRA_STATUS",      0);
            lastChange = extras.getString("EXTRA_LAST_CHANGE", "");
        }

        // Example: status 0x0111 gives button 0x11 and on 1, so the text is the btn_3 label over
        // the "on" label. A code not listed below leaves buttonText empty, and the first line is
        // then blank.
        int button = (status&0x000000FF);
        int on     = (status&0x0000FF00)>>8;
        String buttonText = "";
        switch (button) {
            case 0x10:
                buttonText = getString(R.string.sensor_state_current_btn_2);
                break;
            case 0x11:
                buttonText = getString(R.string.sensor_state_current_btn_3);
                break;
            case 0x12:
                buttonText = getString(R.string.sensor_state_current_btn_4);
                break;
            case 0x28:
                buttonText = getString(R.string.sensor_state_current_btn_dimmer_1);
                break;
            case 0x29:
                buttonText = getString(R.string.sensor_state_current_btn_dimmer_2);
                break;
            case 0x2a:
                buttonText = getString(R.string.sensor_state_current_btn_dimmer_3);
                break;
            case 0x2b:
                buttonText = getString(R.string.sensor_state_current_btn_dimmer_4);
                break;
            case 0x58:
                buttonText = getString(R.string.sensor_state_current_btn_sunrise);
                break;
            case 0x59:
                buttonText = getString(R.string.sensor_state_current_btn_sunset);
                break;
            case 0x22:
                buttonText = getString(R.string.sensor_state_current_btn_1);
                break;
        }
        // Any nonzero second byte counts as on.
        String stateText = getString((on > 0 ? R.string.sensor_state_current_on : R.string.sensor_state_current_off));
        stateText = buttonText + "\n" + stateText;

        // Sensor
        infoDialog = new InfoDialog(this, getString(R.string.sensor_state_current_title), getString(R.string.sensor_state_current_text), stateText, 0);
        adapter.addSection(infoDialog);

        // Darstellung
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.RecyclerViewSpacing)));
        recyclerView.setAdapter(adapter);

        // Navigations-Buttons
        getSupportActionBar().b(true);
        getSupportActionBar().c(true);

    }


    /**
     * Menueeintrag wurde ausgewaehlt
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow just finishes the activity, the same as the back button.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
