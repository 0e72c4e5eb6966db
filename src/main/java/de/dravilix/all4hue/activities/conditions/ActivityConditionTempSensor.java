/*
 * Edits a temperature condition with a sensor list, a three-row operator list and a text field for
 * the threshold. The threshold is kept as tempScaled and converted to and from the display unit
 * with AppUtils.toDisplayTemp and fromDisplayTemp. onBackPressed returns it with the operator
 * code, sensor id, sensor name and condition index as RESULT_OK extras.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.AppUtils;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

/**
 * This Activity gives choices to create a new condition that depends on the temperature
 * reading of a sensor.
 *
 *
 */
public class ActivityConditionTempSensor extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, EditTextItemAdapter.OnTextEditListener
 {


    /**
     * Replaced by EXTRA_SENSOR_LIST in onCreate; sensorIndex indexes into it.
     */
    private ArrayList sensors = new ArrayList();


    private ArrayList sensorItems = new ArrayList();

    private SelectableListAdapter3 sensorList = null;

    private ArrayList operatorItems = new ArrayList();

    private SelectableListAdapter3 operatorList = null;


    private EditTextItemAdapter tempInput = null;

    private ItemAdapter adapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;


    private GlobalData globalData = null;

    private int conditionIndex = -1;
    private boolean isNew = true;


    private int sensorIndex = 0;
    /**
     * Operator code from the caller, used only to choose the initial operator row.
     */
    private int operator = 0;
    /**
     * Row in the operator list; onBackPressed turns it into the operator code.
     */
    private int operatorIndex = 0;
    /**
     * Threshold in the stored scale, 2000 by default; it keeps the last value that parsed and
     * converted successfully.
     */
    private int tempScaled = 2000;


    /**
     * Group 123 is the operator list and 234 the sensor list; other ids return without refreshing.
     */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {

        switch(groupId) {

            case 123:

                operatorIndex = position;
                operatorList.selectItem(position);
                break;

            case 234:
                sensorIndex = position;
                sensorList.selectItem(position);
                break;

            default:
                return;
        }

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }



    /**
     * Parses the text as a whole number in the display unit and converts it to the stored scale.
     * Empty text, a decimal point or anything else that is not an integer throws, and the catch
     * keeps the previous tempScaled; "21" updates it, while "21.5" leaves it unchanged. Both ids
     * are ignored, so any edit from the input adapter lands here.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String value) {


        try {

            double tempDeg = Integer.parseInt(value);
            // The cast drops any fraction that fromDisplayTemp returns.
            tempScaled = (int)AppUtils.fromDisplayTemp(globalData,tempDeg);

        }
        catch(Exception ex) {
        }

    }


    @Override
    public void onBackPressed() {

        if (sensors.isEmpty()) {
            // No sensor to return, so the cancelled result from onCreate stands.
            finish();
            return;
        }
        Intent intent = getIntent();
        // The extras added below go into the same Intent object passed to setResult, so they reach
        // the caller.
        setResult(Activity.RESULT_OK, intent);
        intent.putExtra("EXTRA_CONDITION_INDEX",conditionIndex);
        intent.putExtra("EXTRA_TEMP_SCALED",tempScaled);

        int operator = 0;
        // Row 0 gives code 2, row 1 code 1, and row 2 or any other value code 0; the switch in
        // onCreate is the inverse.
        switch (operatorIndex) {

            case 0:
                operator = 2;
                break;

            case 1:
                operator = 1;
                break;

            default:
                operator = 0;
        }

        intent.putExtra("EXTRA_OPERATOR",operator);

        // The sensor list is not empty here, since an empty list returned above.
        MySensor  s = (MySensor)sensors.get(sensorIndex);
        intent.putExtra("EXTRA_SENSOR_ID",s.sensorId);

        intent.putExtra("EXTRA_SENSOR_NAME",s.name);


        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(de.dravilix.all4hue.R.layout.activity_sensor_list);


        globalData = (GlobalData)getApplicationContext();

        Intent resultIntent = getIntent();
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

            operator = extras.getInt("EXTRA_OPERATOR", 0);
            // Without this extra the threshold stays at the field default of 2000.
            tempScaled = extras.getInt("EXTRA_TEMP_SCALED", 2000);

        }


        // only offer sensors
        for (int j = 0; j < sensors.size(); j++) {

            MySensor s = (MySensor) sensors.get(j);
            sensorItems.add(new NamedItem(s.name, s.sensorId, "", 0));
        }

        sensorList = new SelectableListAdapter3(this, sensorItems,
                getString(2132019684), getString(2132019674), 234);
        sensorList.setUseAltIcons(true);
        sensorList.setClickListener(this);
        adapter.addSection(sensorList);

        // Row 0 is highlighted first, so a sensor appears chosen even when the initial id is not
        // found.
        if (sensors.size() > 0)
            sensorList.selectItem(0);

        if (initialSensorId.length() > 0) {

            for(int i = 0; i < sensors.size(); ++i) {
                MySensor ts = (MySensor) sensors.get(i);
                // The first sensor whose id matches without regard to case becomes the selection.
                if (ts.sensorId.equalsIgnoreCase(initialSensorId)) {
                    sensorIndex = i;
                    sensorList.selectItem(i);
                    break;
                }
            }
        }


        operatorItems.add(new NamedItem(getString(2132019682), "", "", 0));
        operatorItems.add(new NamedItem(getString(2132019679), "", "", 0));
        operatorItems.add(new NamedItem(getString(2132019680), "", "", 0));

        operatorList = new SelectableListAdapter3(this, operatorItems, getString(2132019681), getString(2132019683), 123);
        operatorList.setUseAltIcons(true);
        operatorList.setClickListener(this);
        adapter.addSection(operatorList);


        // Inverse of the mapping in onBackPressed; other codes keep operatorIndex 0 and select no
        // row here.
        switch (operator) {

            case 0:
                operatorIndex = 2;
                operatorList.selectItem(2);
                break;

            case 1:
                operatorIndex = 1;
                operatorList.selectItem(1);
                break;

            case 2:
                operatorIndex = 0;
                operatorList.selectItem(0);
                break;


        }

        // placeholder for the temperature input, depending on the unit setting
        String hm = getString(2132019685);

        if (globalData.preferences.usSystem) {
            hm = getString(2132019686);
        }

        // create List adapter to input a temperature
        String  toInput = getString(2132019687);
        // Shows the stored value in the display unit, truncated to an int, so a display value of
        // 20.9 appears as 20. Locale.ROOT keeps the digits independent of the device locale.
        String  initialVal = String.format(Locale.ROOT, "%d", (int)AppUtils.toDisplayTemp(globalData,tempScaled));

        tempInput = new EditTextItemAdapter(this,toInput, hm, initialVal, 345);
        tempInput.setListener(this);
        adapter.addSection(tempInput);



        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Up in the toolbar goes through onBackPressed, so it returns the same extras as Back.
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
