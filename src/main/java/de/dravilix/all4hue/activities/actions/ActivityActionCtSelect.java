/*
 * Lets the user pick a color temperature between 2000 and 6500 on a ColorTempSelection view or by
 * typing a number, and returns it as EXTRA_CT. onCreate reads the starting value, pulls it into
 * that range and hooks the picker's drag-stopped callback. The first marker is placed only on the
 * first global layout after onStart. Drags and valid typed values both update ct. Leaving by back
 * or home always sets RESULT_OK with the current ct, so the caller gets a value even if nothing
 * was changed.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.ColorTempSelection;
import de.dravilix.all4hue.data.GlobalData;

//
// Activity for selecting a color temperature
//

public class ActivityActionCtSelect extends AppCompatActivity implements ColorTempSelection.ColorTempDragStoppedListener {

    private GlobalData globalData = null;

    // General call variables
    private ColorTempSelection picker = null;
    /**
     * Also keeps later layout passes, and the listeners added on each onStart, from adding another
     * marker.
     */
    private boolean initialized = false;	// UI init done, gets true on the first global layout

    /**
     * Current temperature; it always holds a value between 2000 and 6500 except when a drag
     * reports one outside that range.
     */
    private int ct = 0;

    //
    // Picker initialization
    //

    private void pushCtToPicker() {
        // Adds the single marker at ct, which the typed-value dialog later moves through index 0.
        picker.addMarker("0", "0", ct, true, false, 0, -1, 2);
    }

    //
    // User interaction
    //

    private void showCtInputDialog() {

        final View dNumericInput = LayoutInflater
                .from(this)
                .inflate(R.layout.dialog_set_ct, null);

        AlertDialog.Builder dNumericBuilder = new AlertDialog
                .Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        dNumericBuilder.setView(dNumericInput);
        dNumericBuilder.setCancelable(true);
        dNumericBuilder.setTitle(R.string.dialog_math_numeric);

        final EditText editText = (EditText) dNumericInput.findViewById(R.id.dialog_input_text);
        // The dialog opens showing the current value.
        editText.setText(Integer.toString(ct));


        dNumericBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.button_set, new DialogInterface.OnClickListener() {

                    // OnClick handler for set button
                    public void onClick(DialogInterface dialog, int id) {
                        String textValue = editText.getText().toString();					// get text input as string
                        boolean valid;														// test if we have a valid value
                        int value = 0;														// the real value
                        try {
                            value = Integer.parseInt(textValue);
                            valid = true;
                        } catch (Exception e) {
                            valid = false;
                        }
                        // Only integers from 2000 to 6500 inclusive are taken, e.g. "7000" and
                        // "abc" both show the range toast and leave ct and the marker as they
                        // were.
                        if (!valid || value < 2000 || value > 6500) {
                            Toast toastVal = Toast.makeText(getApplicationContext(), R.string.message_valid_range, Toast.LENGTH_LONG);
                            toastVal.show();
                        } else {
                            ct = value;
                            // Moves marker 0, the one added by pushCtToPicker, to the typed value.
                            picker.updateMarker(0, value, true, true);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog dNumeric = dNumericBuilder.create();
        dNumeric.show();
    }

    @Override
    public void onDragStopped(int toneIndex, int putFrequency) {
        // The reported value is stored as the new ct; the index is ignored because only one marker
        // exists.
        ct = putFrequency;
    }

    @Override
    public void onBackPressed() {
        // This is the only path that sets a result, so the caller always receives RESULT_OK with
        // the current ct.
        Intent output = getIntent();
        output.putExtra("EXTRA_CT", ct);
        setResult(RESULT_OK, output);

        finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctselect);

        // Access to global data
        globalData = (GlobalData) getApplicationContext();

        // Evaluate command intent
        Bundle extras = getIntent().getExtras();
        // getExtras is used without a null check, so this activity must be started with an extras
        // bundle, as ActivityActionCt does.
        ct = extras.getInt("EXTRA_CT", 5500);

        // Verify
        if (ct > 6500)
            ct = 6500;
        if (ct < 2000)
            ct = 2000;

        // Set the toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar_actionlist);
        setSupportActionBar(myToolbar);

        // set up for color temperature picking
        {
            picker = findViewById(R.id.colortemp_select);
            picker.setOnMarkerDragStoppedColorTemp(this);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    //
    // Options menu handling
    //

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ctselect, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home returns the value the same way back does.
                onBackPressed();
                break;
            case R.id.action_onceband_numeric:
                // Opens the typed-value dialog as an alternative to dragging.
                showCtInputDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Push the start value to the picker once its layout is done
        picker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!initialized) {
                    pushCtToPicker();
                    initialized = true;
                }
            }
        });
    }
}
