/*
 * Edits a switch-button condition. A sensor list picks the switch, and a second list shows every
 * event of every button of that switch, built from its rules. Each event row keeps the event's
 * value in its order field. refreshValueItems rebuilds the event list whenever the sensor changes,
 * onCreate uses EXTRA_EVENT_VALUE to find the initial row by order, and onBackPressed returns the
 * chosen row's order with the sensor id.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.ButtonEvent;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

//
 // An activity that allows to select from a list of available switches which one to take
 // and a list subsequent list with possible actions for the chosen switch.
 //
 //
public class ActivityConditionSwitchGeneral extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener {

    private ArrayList sensors = new ArrayList();

    private ArrayList sensorItems = new ArrayList();

    private SelectableListAdapter3 sensorList = null;

    private ArrayList valueItems = new ArrayList();

    private SelectableListAdapter3 valueList = null;

    private ItemAdapter adapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;


    private GlobalData globalData = null;


    /**
     * Event value from the caller, used once in onCreate to preselect the row with a matching
     * order; 0 or below skips that search.
     */
    private int eventValue = 0;
    /**
     * Row in valueItems, or -1 when the chosen switch has no rules; -1 keeps onBackPressed from
     * setting RESULT_OK.
     */
    private int valueIndex = 0;
    private int sensorIndex = 0;
    private int conditionIndex = -1;




    @Override
    public void onItemClick(NamedItem item, int position, int viewId , int groupId) {

        switch(groupId) {

            case 123:
                valueIndex = position;
                valueList.selectItem(position);
                break;

            // Compares the current sensor with the clicked one before sensorIndex moves.
            case 234:

                // any difference in sensor type or number of buttons?
                MySensor  s = (MySensor)sensors.get(sensorIndex);
                MySensor  other = (MySensor)sensors.get(position);
                // Switches count as different when their classes differ, either one has no rules,
                // or their rule lists differ in size. Only then the event choice resets to row 0;
                // otherwise the same row index carries over to the new switch.
                boolean differ = (s.getClass() != other.getClass()) || (s.rules == null) || (other.rules == null) || (s.rules.size() != other.rules.size());

                sensorIndex = position;
                sensorList.selectItem(position);

                if (differ) {
                    valueIndex = 0;
                }

                // The event list always belongs to the newly selected switch, so it is rebuilt
                // after sensorIndex changes.
                refreshValueItems();
                break;

            default:
                return;
        }

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }

    /**
     * Rebuilds valueItems from the current sensor's rules, one row per ButtonEvent, labelled with
     * its button's label and described by the event, with the event value stored as order. Rows
     * are flattened button by button; for example, two buttons with four events each give rows 0
     * to 7, and row 5 is the second event of the second button.
     */
    private void refreshValueItems() {

        valueItems.clear();


        // The cast requires the selected sensor to be a MySensorSwitch2023.
        MySensorSwitch2023  ms = (MySensorSwitch2023) sensors.get(sensorIndex);

        // check valid rules
        if ( ms.rules != null) {




            // for each button
            int buttonIdx = 0;
            // rules is a list of per-button lists; buttonIdx counts the outer list to fetch each
            // label.
            for (ArrayList rs : (ArrayList<ArrayList>) ms.rules) {

                String label = ms.getButtonLabel(globalData, buttonIdx);

                // iterate over buttonRules of this button
                for (ButtonEvent buttonRules : (ArrayList<ButtonEvent>) rs) {


                    NamedItem item = new NamedItem(label, buttonRules.getDescription(globalData), "", 0);

                    // onBackPressed and the preselection in onCreate read this order as the event
                    // value.
                    item.setOrder(buttonRules.getValue());

                    valueItems.add(item);
                }
                buttonIdx++;

            }


            // Reselects valueIndex as the caller left it; onItemClick resets it to 0 only when the
            // switch layout differs.
            valueList.setItems(valueItems);
            valueList.selectItem(valueIndex);
        }
        else {

            // With no rules, the event list is emptied, valueIndex marks no selection, and a
            // message dialog with a dismiss-only button is shown.
            valueIndex = -1;

            valueList.setItems(valueItems);

            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132018684, 2132019476);
            dialog.setNegativeButton(2132017786,null);
            dialog.showDialog(this.getFragmentManager());
        }

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();


    }



    /**
     * Target of the unsupported-sensor dialog's button; it closes with the cancelled result from
     * onCreate.
     */
    private void finishActivity(DialogInterface dialog, int which) {
        finish();
    }



    @Override
    public void onBackPressed() {


        MySensor  s = (MySensor)sensors.get(sensorIndex);

        // check if sensor is supported?
        if (!s.isSupported() && (s.isSupported() || !globalData.preferences.allowUnsupported)) {

            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132020146, 2132020145);
            dialog.setNegativeButton(2132017786,this::finishActivity);
            dialog.showDialog(this.getFragmentManager());
            return;

        }
        else {

            // With valueIndex -1 the screen closes with the cancelled result from onCreate.
            if (valueIndex != -1 ) {

                // get selected event value
                int hueVal = ((NamedItem) valueItems.get(valueIndex)).order;

                Intent intent = getIntent();
                intent.putExtra("EXTRA_EVENT_VALUE", hueVal);
                intent.putExtra("EXTRA_SENSOR_ID", s.sensorId);
                intent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
                setResult(Activity.RESULT_OK, intent);
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(de.dravilix.all4hue.R.layout.activity_sensor_list);

        globalData = (GlobalData)getApplicationContext();

        Intent resultIntent = getIntent();
        // Presets a cancelled result for every exit that does not reach setResult(RESULT_OK).
        setResult(Activity.RESULT_CANCELED, resultIntent);

        Toolbar toolbar = findViewById(2131427882);
        setSupportActionBar(toolbar);

        // Recycler View
        recyclerView = findViewById(2131427871);

        String initialSensorId = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            eventValue = extras.getInt("EXTRA_EVENT_VALUE", 0);
            conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1);

            initialSensorId = extras.getString("EXTRA_SENSOR_ID", "");

            sensors = (ArrayList) extras.getSerializable("EXTRA_SENSOR_LIST");
        }

        // create list of switches
        for (int j = 0; j < sensors.size(); j++) {

            MySensor s = (MySensor) sensors.get(j);
            sensorItems.add(new NamedItem(s.name, s.sensorId, "",s.getIconDrawable()));
        }

        // create the List Adapter of switches
        sensorList = new SelectableListAdapter3(this, sensorItems, getString(2132019646), getString(2132019645), 234, 2131624081);
        sensorList.setUseAltIcons(true);
        sensorList.setClickListener(this);
        adapter.addSection(sensorList);
        // Row 0 is selected before the search for the initial sensor id, so a missing id leaves
        // the first switch.
        sensorList.selectItem(0);

        if (initialSensorId.length() > 0) {

            for(int i = 0; i < sensors.size(); ++i) {
                MySensor ts = (MySensor) sensors.get(i);
                if (ts.sensorId.equalsIgnoreCase(initialSensorId)) {
                    sensorIndex = i;
                    sensorList.selectItem(i);
                    break;
                }
            }
        }

        // create the List Adapter of Events
        valueList = new SelectableListAdapter3(this, valueItems, getString(2132019644), getString(2132019647), 123, 2131624082);
        valueList.setUseAltIcons(true);
        valueList.setClickListener(this);
        adapter.addSection(valueList);

        // collect available buttons
        refreshValueItems();


        // The search runs only when rows exist; the first row whose order equals eventValue
        // overrides the row-0 selection.
        if (valueList.getItemCount() > 0) {

            valueList.selectItem(0);

            if (eventValue > 0) {
                // select the one of initial rules
                for (int c = 0; c < valueItems.size(); c++) {
                    if (((NamedItem) valueItems.get(c)).order == eventValue) {
                        valueIndex = c;
                        valueList.selectItem(c);
                        break;
                    }

                }
            }

        }


        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Up in the toolbar goes through onBackPressed, including the support check.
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
