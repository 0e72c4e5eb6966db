/*
 * Lets the user edit a rotary-sensor condition made of a sensor, a sign, a comparison operator and
 * a threshold amount, each shown as one section of a single ItemAdapter in the recycler view.
 * onCreate reads the incoming condition from the intent extras, splits a negative amount into a
 * magnitude plus sign row 1 and mirrors the operator code. The click and slider callbacks then
 * update the fields. onBackPressed reverses that split and returns the values as RESULT_OK extras,
 * unless the chosen sensor is unsupported and the preferences do not allow that.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.AppUtils;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.list.SeekBarAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

/**
 * This Activity gives choices to create a new condition for a rotary sensor.
 *
 *
 */
public class ActivityConditionRotaryFOH extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, SeekBarAdapter.OnProgressChangedListener {


    /**
     * Sensors offered for selection. onCreate replaces this list with the EXTRA_SENSOR_LIST extra,
     * and sensorIndex indexes into it when the result is built.
     */
    private ArrayList sensors = new ArrayList();


    private ArrayList sensorItems = new ArrayList();

    private SelectableListAdapter3 sensorList = null;

    private ArrayList operatorItems = new ArrayList();

    private SelectableListAdapter3 operatorList = null;

    private ArrayList signItems = new ArrayList();

    private SelectableListAdapter3 signList = null;

    private SeekBarAdapter thresholdSlider = null;

    private ItemAdapter adapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;


    private GlobalData globalData = null;


    /**
     * Copied from EXTRA_CONDITION_INDEX and returned unchanged; stays -1 when no extras arrive.
     */
    private int conditionIndex = -1;
    private int sensorIndex = 0;
    /**
     * Operator code from the caller, swapped between 0 and 2 in onCreate for a negative amount;
     * used only to preselect the operator row and to seed the slider.
     */
    private int initialOperator = 0;
    /**
     * Row selected in the operator list, not an operator code; toOperator converts it.
     */
    private int operatorIndex = 0;
    /**
     * Magnitude of the threshold, taken from AppUtils.hueToDegrees in onCreate and from the
     * slider's absValue afterwards; after onCreate it is never negative, because the sign is kept
     * in negative.
     */
    private int promille = 45;
    /**
     * Selected row of the sign list, 0 or 1; any value above 0 makes onBackPressed negate the
     * amount.
     */
    private int negative = 0;


    /**
     * Maps an operator row to an operator code: row 0 gives 2, row 1 gives 1, row 2 gives 0, and
     * any other value falls back to 2. The switch on initialOperator in onCreate is the inverse of
     * this mapping.
     */
    private int toOperator(int ix) {

        switch (ix) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 2:
                return 0;
        }

        return 2;
    }



    /**
     * Dispatches on the group id each adapter was created with: 123 is the operator list, 234 the
     * sensors and 456 the sign. Changing the operator or the sign pushes the new code, the sign
     * and the current promille into the slider so its display follows. Unknown groups return
     * before the refresh at the end.
     */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {

        switch(groupId) {

            case 123:

                operatorIndex = position;
                operatorList.selectItem(position);
                int operator = toOperator(operatorIndex);
                thresholdSlider.updateValues(operator, negative, promille);
                break;

            case 234:
                sensorIndex = position;
                sensorList.selectItem(position);
                break;

            case 456:

                negative  = position;
                signList.selectItem(position);

                // Reuses the operator variable declared in case 123, which compiles because all
                // switch cases share one scope.
                operator = toOperator(operatorIndex);
                thresholdSlider.updateValues(operator, negative, promille);

                break;

            default:
                return;
        }

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }

    /**
     * Keeps only the unsigned value from the slider, so the sign stays under the sign list's
     * control.
     */
    @Override
    public void onProgressChanged2(int progress, int intValue, int absValue) {
        promille = absValue;
    }


    /**
     * Target of the dialog's negative button; it closes the screen with the RESULT_CANCELED preset
     * in onCreate still in place.
     */
    private void finishActivity(DialogInterface dialog, int which) {
        finish();
    }


    @Override
    public void onBackPressed() {


        // without any sensor there is nothing to return, keep the cancelled result
        if (sensors.isEmpty()) {
            finish();
            return;
        }
        // sensorIndex stays 0 unless a click or the initial sensor id moved it, so with a
        // non-empty list it is in range.
        MySensor  s = (MySensor)sensors.get(sensorIndex);

        // check if sensor is supported?
        if (!s.isSupported() && (s.isSupported() || !globalData.preferences.allowUnsupported)) {

            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132020146, 2132020145);
            dialog.setNegativeButton(2132017786,this::finishActivity);
            dialog.showDialog(this.getFragmentManager());
            return;

        }
        else {

            Intent intent = getIntent();
            // The extras put below still reach the caller, because they are added to the same
            // Intent object that was passed to setResult.
            setResult(Activity.RESULT_OK, intent);

            intent.putExtra("EXTRA_CONDITION_INDEX",conditionIndex);

            // Converts the magnitude back to the unit the caller sent in EXTRA_PROMILLE, the
            // reverse of the hueToDegrees call in onCreate.
            int hue = AppUtils.degreesToHue(getApplicationContext(), promille);

            // Undoes onCreate's split: a negative sign negates the amount and swaps rows 0 and 2.
            // Example: sign row 1 with operator row 0 (code 2) becomes row 2, so EXTRA_OPERATOR
            // carries code 0 together with a negative amount.
            if (negative>0) {

                hue = -hue;

                if (operatorIndex == 0) {
                    operatorIndex = 2;
                } else if (operatorIndex == 2) {
                    operatorIndex = 0;
                }

            }

            intent.putExtra("EXTRA_PROMILLE",hue);
            intent.putExtra("EXTRA_OPERATOR",toOperator(operatorIndex));
            intent.putExtra("EXTRA_SENSOR_ID",s.sensorId);


            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(de.dravilix.all4hue.R.layout.activity_sensor_list);

        globalData = (GlobalData)getApplicationContext();

        Intent resultIntent = getIntent();
        // Presets a cancelled result, so any exit that does not reach setResult(RESULT_OK) reports
        // cancel.
        setResult(Activity.RESULT_CANCELED, resultIntent);

        Toolbar toolbar = findViewById(2131427882);
        setSupportActionBar(toolbar);

        // Recycler View
        recyclerView = findViewById(2131427871);

        String initialSensorId = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1);
            initialSensorId = extras.getString("EXTRA_SENSOR_ID", "");
            sensors = (ArrayList) extras.getSerializable("EXTRA_SENSOR_LIST");
            initialOperator = extras.getInt("EXTRA_OPERATOR", 0);

            // The default is 45 converted with degreesToHue, so a missing extra sends the initial
            // 45 through both conversions.
            int turnDegrees = extras.getInt("EXTRA_PROMILLE", AppUtils.degreesToHue(getApplicationContext(),promille));
            promille = AppUtils.hueToDegrees(getApplicationContext(),turnDegrees);

            // A negative stored amount becomes a magnitude plus sign row 1, and operator codes 0
            // and 2 swap; onBackPressed performs the mirror step.
            if (promille < 0) {

                promille = -promille;

                negative = 1;

                if (initialOperator == 2) {
                    initialOperator = 0;
                } else if (initialOperator == 0) {
                    initialOperator = 2;
                }


            }


        }

        // put sensors to the selection list
        for (int j = 0; j < sensors.size(); j++) {

            MySensor s = (MySensor) sensors.get(j);
            sensorItems.add(new NamedItem(s.name, s.sensorId, "", 0));
        }

        sensorList = new SelectableListAdapter3(this, sensorItems, getString(2132019599), getString(2132019598), 234);
        sensorList.setUseAltIcons(true);
        sensorList.setClickListener(this);
        adapter.addSection(sensorList);

        // Highlights row 0 first so that a sensor appears chosen even if the id search below finds
        // nothing; sensorIndex already defaults to 0.
        if (!sensors.isEmpty()) sensorList.selectItem(0);

        if (initialSensorId.length() > 0) {

            for(int i = 0; i < sensors.size(); ++i) {
                MySensor ts = (MySensor) sensors.get(i);
                // Ids match without regard to case, and the first match wins.
                if (ts.sensorId.equalsIgnoreCase(initialSensorId)) {
                    sensorIndex = i;
                    sensorList.selectItem(i);
                    break;
                }
            }
        }

        signItems.add(new NamedItem(getString(2132019586), "", "", 0));
        signItems.add(new NamedItem(getString(2132019585), "", "", 0));

        signList = new SelectableListAdapter3(this, signItems, getString(2132019584), getString(2132019587), 456);
        signList.setUseAltIcons(true);
        signList.setClickListener(this);
        adapter.addSection(signList);
        // negative is 0 or 1 here, which matches the two sign rows added above.
        signList.selectItem(negative);

        operatorItems.add(new NamedItem(getString(2132019595), "", "", 0));
        operatorItems.add(new NamedItem(getString(2132019592), "", "", 0));
        operatorItems.add(new NamedItem(getString(2132019593), "", "", 0));

        operatorList = new SelectableListAdapter3(this, operatorItems, getString(2132019594), getString(2132019596), 123);
        operatorList.setUseAltIcons(true);
        operatorList.setClickListener(this);
        adapter.addSection(operatorList);

        // Inverse of toOperator: code 1 selects row 1, code 0 row 2 and code 2 row 0. Any other
        // code leaves operatorIndex at 0 and selects no row here.
        switch(initialOperator) {

            case 1:
                operatorIndex = 1;
                operatorList.selectItem(1);
                break;

            case 0:
                operatorIndex = 2;
                operatorList.selectItem(2);
                break;

            case 2:
                operatorIndex = 0;
                operatorList.selectItem(0);
                break;
        }

        // Seeded with the magnitude, the possibly mirrored operator code and the sign; 345 is its
        // group id.
        thresholdSlider = new SeekBarAdapter(this, getString(2132019601), getString(2132019600), promille, initialOperator, negative, 345);
        thresholdSlider.setProgressListener(this);
        adapter.addSection(thresholdSlider);


        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Handles the toolbar Up button like Back, so it passes through the same result logic; the
     * super call still runs afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home://Respond to the action bar's Up/Home button
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }
}
