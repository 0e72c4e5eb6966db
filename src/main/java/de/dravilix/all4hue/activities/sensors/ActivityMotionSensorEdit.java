/*
 * Shows a motion sensor's presence, lets the user set its sensitivity on a slider, and offers a
 * reset action. onCreate takes every value, including bridge address, user name and sensor id,
 * from the Intent extras. It then builds three sections in one ItemAdapter: a read-only presence
 * chip, a SeekBar and an action chip. Moving the slider updates sensitivity and marks the screen
 * changed. Tapping the action chip immediately sends a reset to the sensor through MySensor using
 * the stored bridge fields. Saving returns only the sensitivity with RESULT_OK; every other exit
 * keeps the RESULT_CANCELED set at startup.
 */
package de.dravilix.all4hue.activities.sensors;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.adapter.ColorChipAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;
import app.sensors.ui.SeekBarAdapter;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityMotionSensorEdit extends AppCompatActivity implements SeekBarAdapter.ProgressListener, ColorChipAdapter.TagClickListener {

    /**
     * Display only: no listener is set, so the presence chip just shows a state string.
     */
    private ColorChipAdapter presenceDialog = null;
    /**
     * The action chip, whose tag listener triggers the sensor reset.
     */
    private ColorChipAdapter actionDialog = null;
    private SeekBarAdapter sensitivitySlider = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    private GlobalData globalData = null;

    private boolean presence = false;
    private String sensorName = "";
    private boolean changed = false;
    private String lastChange = "";
    /**
     * The slider's current value, sent back by saveAndFinish; the slider's upper bound comes from
     * sensitivityMax.
     */
    private int sensitivity = 0;
    private int sensitivityMax = 10;
    /**
     * The bridge address, MAC, user name and sensor id are used only to send the reset request and
     * are never returned.
     */
    private String bridgeIp = "";
    private String bridgeMac = "";
    private String bridgeUsername = "";
    private String sensorId = "";


    @Override
    public void onSeekBarChanged(int flags, int progress) {
        // Any slider movement counts as a change, even a return to the starting value, so back
        // will then prompt.
        changed = true;
        sensitivity = progress;
    }


    @Override
    public void onTagClicked(int flags, int index) {
        // The reset is sent for any chip and index without asking for confirmation, and it does
        // not mark the screen changed, so it takes effect even if the user later discards.
        MySensor.sendResetSensor(bridgeIp, bridgeUsername, bridgeMac, getApplicationContext(), sensorId, "", 3);
    }


    @Override
    public void onBackPressed() {
        if (changed)
            showDialog(100);
        else
            finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(de.dravilix.all4hue.R.layout.activity_sensor_list);

        globalData = (GlobalData) this.getApplicationContext();
        // Only the fallback title; a provided EXTRA_NAME replaces it, and the name also falls back
        // to this string when that key is missing.
        sensorName = getString(2132020119);
        setResult(RESULT_CANCELED, getIntent());

        this.setSupportActionBar(findViewById(2131427882));

        recyclerView = (MyRecyclerView) findViewById(2131427871);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            presence = extras.getBoolean("EXTRA_PRESENCE", false);
            sensorName = extras.getString("EXTRA_NAME", getString(2132020119));
            lastChange = extras.getString("EXTRA_LAST_CHANGE", "");
            sensitivity = extras.getInt("EXTRA_SENSITIVITY", 0);
            // If the extra is absent, the slider's maximum defaults to 10, the same as the field's
            // initial value.
            sensitivityMax = extras.getInt("EXTRA_SENSITIVITY_MAX", 10);
            bridgeIp = extras.getString("EXTRA_BRIDGE_IP", "");
            bridgeMac = extras.getString("EXTRA_BRIDGE_MAC", "");
            bridgeUsername = extras.getString("EXTRA_BRIDGE_USERNAME", "");
            sensorId = extras.getString("EXTRA_SENSOR_ID", "");
        }

        // Chooses the chip text from the incoming presence flag: one string for present, another
        // for absent.
        String logicalState = getString(2132019542);
        if (presence)
            logicalState = getString(2132019544);

        presenceDialog = new ColorChipAdapter(this, getString(2132019547),
                getString(2132019546), logicalState, 0);
        adapter.addSection(presenceDialog);

        sensitivitySlider = new SeekBarAdapter(this, getString(2132019555),
                getString(2132019554), sensitivity, sensitivityMax);
        sensitivitySlider.setListener(this);
        adapter.addSection(sensitivitySlider);

        // 1234 is passed as this chip's id, but onTagClicked ignores the id it receives.
        actionDialog = new ColorChipAdapter(this, getString(2132019691),
                getString(2132019690), getString(2132019689), 1234);
        actionDialog.setTagListener(this);
        adapter.addSection(actionDialog);

        // The screen title is the sensor's name, which cannot be edited here.
        this.setTitle(sensorName);

        int padding = getResources().getDimensionPixelOffset(2131165212);
        this.recyclerView.addItemDecoration(new SpacingDecoration(padding));

        this.recyclerView.setAdapter(this.adapter);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    // Dialog 100 offers saving or leaving without saving
    protected Dialog onCreateDialog(int whichDialog) {
        // The negative button saves the sensitivity and the neutral button leaves; other ids reach
        // only the superclass.
        if (whichDialog == 100) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.createFromResources(this, 2132017773, 2132017772);
            messageDialogFragment.setNegativeButton(2132017799, (DialogInterface.OnClickListener) new SaveDialogListener());
            messageDialogFragment.setNeutralButton(2132017788, new FinishDialogListener());
            messageDialogFragment.showDialog(this.getFragmentManager());
        }
        return super.onCreateDialog(whichDialog);
    }


    private final class FinishDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            ActivityMotionSensorEdit.this.finish();
        }
    }


    private final class SaveDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            ActivityMotionSensorEdit.this.saveAndFinish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(2131755013, m);
        return super.onCreateOptionsMenu(m);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem ) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            // The save menu item stores the sensitivity at once, with no prompt.
            case 2131427417:
                saveAndFinish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    private void saveAndFinish() {
        // Only sensitivity is added to the reused launching Intent; presence and name go back
        // exactly as the caller sent them.
        Intent intent = this.getIntent();
        intent.putExtra("EXTRA_SENSITIVITY", sensitivity);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }


}
