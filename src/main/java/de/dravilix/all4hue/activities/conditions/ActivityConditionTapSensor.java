/*
 * Lets the user pick one sensor from a list handed in through the intent, and one of four buttons,
 * then returns both to the caller. onCreate reads the extras, fills one ItemAdapter with two
 * SelectionDialog sections, and preselects the sensor and button that were passed in.
 * onSelectionChanged keeps the two selection indices current. onBackPressed, also reached from the
 * home arrow, turns the button index back into a button code and returns RESULT_OK with the chosen
 * sensor.
 */
package de.dravilix.all4hue.activities.conditions;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import de.dravilix.all4hue.R;
import androidx.appcompat.app.AppCompatActivity;
import de.dravilix.all4hue.components.ListItem;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.SpacingItemDecoration;
import app.adapter.ItemAdapter;
import de.dravilix.all4hue.components.list.SelectionDialog;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Auswahl eines Tap-Sensors und seiner Taste
 */

public class ActivityConditionTapSensor extends AppCompatActivity implements SelectionDialog.OnSelectionListener {

    private static final String TAG = "ActivityConditionTapSensor";

    /**
     * Replaced in onCreate by the list from EXTRA_SENSOR_LIST. sensorItems is built in the same
     * order, so sensorSelection indexes both lists.
     */
    private ArrayList<MySensor> sensors           = new ArrayList<>();
    private ArrayList<ListItem> sensorItems       = new ArrayList<>();
    private SelectionDialog     sensorDialog      = null;
    private ArrayList<ListItem> buttonItems       = new ArrayList<>();
    private SelectionDialog     buttonDialog      = null;

    private ItemAdapter       adapter           = new ItemAdapter();
    private MyRecyclerView      recyclerView      = null;
    private GlobalData          globalData        = null;

    /**
     * Handed back unchanged in EXTRA_CONDITION_INDEX, and stays -1 when the extra is absent.
     */
    private int                 conditionIndex    = -1;
    /**
     * Button code taken from the intent. It is only read in onCreate to preselect a row; the
     * returned code comes from buttonSelection.
     */
    private int                 conditionButton   = 0x22;
    /**
     * buttonSelection is a row index 0-3 into buttonItems, not a button code. sensorSelection is
     * an index into sensors.
     */
    private int                 buttonSelection   = 0;
    private int                 sensorSelection   = 0;


    /**
     * Hat der Benutzer auf das Element geklickt?
     */
    @Override
    public void onSelectionChanged(ListItem selected, int index, int old, int action) {

        // 123 and 234 are the action values passed to the button and sensor SelectionDialog
        // constructors in onCreate, so they tell which section was clicked. Any other action
        // returns without refreshing the view.
        switch (action) {
            case 123:
                // Button-Auswahl
                buttonSelection = index;
                buttonDialog.setSelection(index);
                break;

            case 234:
                // Sensor-Auswahl
                sensorSelection = index;
                sensorDialog.setSelection(index);
                break;

            default:
                return;
        }

        // View ist veraltet
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();

    }


    /**
     * Wurde der Back-Button gedrueckt?
     */
    @Override
    public void onBackPressed() {

        // Inverse of the preselection switch in onCreate. Index 1 gives 0x10, 2 gives 0x11, 3
        // gives 0x12, and index 0 or any other value keeps 0x22.
        int selectedButton = 0x22;
        switch (buttonSelection) {
            case 1: selectedButton = 0x10; break;
            case 2: selectedButton = 0x11; break;
            case 3: selectedButton = 0x12; break;
        }

        // sensorSelection starts at 0, so the first sensor is returned if the user never picked
        // one. This needs at least one sensor in the list.
        MySensor selectedSensor = sensors.get(sensorSelection);

        // Return data
        Intent resultIntent = getIntent();
        // The launching intent is reused, so any extras the caller put in it are still there
        // beside the four result values.
        resultIntent.putExtra("EXTRA_CONDITION_BUTTON", selectedButton);
        resultIntent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
        resultIntent.putExtra("EXTRA_SENSOR_ID", selectedSensor.id);
        resultIntent.putExtra("EXTRA_SENSOR_NAME", selectedSensor.name);
        setResult(RESULT_OK, resultIntent);
        finish();

    }


    /**
     * Activity wird erzeugt
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // init
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        globalData = (GlobalData) getApplicationContext();
        // The result stays cancelled unless onBackPressed replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, getIntent());
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        // View vorbereiten
        recyclerView = (MyRecyclerView) findViewById(R.id.list_view);

        // Daten aus dem Intent
        String selectSensorID = "";
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            conditionButton = extras.getInt("EXTRA_CONDITION_BUTTON", 0x22);
            conditionIndex  = extras.getInt("EXTRA_CONDITION_INDEX",  -1);
            selectSensorID  = extras.getString("EXTRA_SENSOR_ID",     "");
            // Unchecked cast of the serialized list. It only runs when extras exist.
            sensors = (ArrayList<MySensor>) extras.getSerializable("EXTRA_SENSOR_LIST");
        }

        // Liste der Sensoren
        for (int i = 0; i < sensors.size(); i++) {
            MySensor sensor = sensors.get(i);
            sensorItems.add( new ListItem(sensor.name, sensor.id, "", 0) );
        }
        // Action value 234 routes clicks on this section to the sensor case in onSelectionChanged.
        sensorDialog = new SelectionDialog(this, sensorItems, getString(R.string.sensor_tap_sensor_title), getString(R.string.sensor_tap_sensor_text), 234);
        sensorDialog.setSelectable(true);
        sensorDialog.setOnSelectionListener(this);
        adapter.addSection(sensorDialog);
        // Row 0 is the default. The loop below moves the selection only when the previous sensor
        // ID is found.
        sensorDialog.setSelection(0);

        // Vorherigen Sensor selektieren
        if (selectSensorID.length() > 0) {
            // The ID match ignores case and stops at the first hit. With no match, the selection
            // stays at 0.
            for (int i = 0; i < sensors.size(); i++) {
                if (sensors.get(i).id.equalsIgnoreCase(selectSensorID)) {
                    sensorSelection = i;
                    sensorDialog.setSelection(i);
                    break;
                }
            }
        }

        // Liste der Knoepfe
        buttonItems.add(new ListItem(getString(R.string.sensor_tap_button_1), "", "", 0));
        buttonItems.add(new ListItem(getString(R.string.sensor_tap_button_2), "", "", 0));
        buttonItems.add(new ListItem(getString(R.string.sensor_tap_button_3), "", "", 0));
        buttonItems.add(new ListItem(getString(R.string.sensor_tap_button_4), "", "", 0));
        // Action value 123 routes clicks on this section to the button case in onSelectionChanged.
        buttonDialog = new SelectionDialog(this, buttonItems, getString(R.string.sensor_tap_info), getString(R.string.sensor_tap_text), 123);
        buttonDialog.setSelectable(true);
        buttonDialog.setOnSelectionListener(this);
        adapter.addSection(buttonDialog);
        buttonDialog.setSelection(0);


        // Knopf zum Start selektieren
        switch (conditionButton) {
            case 0x10:
                buttonSelection = 1; buttonDialog.setSelection(1); break;
            case 0x11:
                buttonSelection = 2; buttonDialog.setSelection(2); break;
            case 0x12:
                buttonSelection = 3; buttonDialog.setSelection(3); break;
            case 0x22:
                buttonSelection = 0; buttonDialog.setSelection(0); break;
        }

        // Darstellung
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.RecyclerViewSpacing)));
        // The adapter is attached after both sections are added, so the list shows the sensor
        // section first.
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }


    /**
     * Auswahl eines Menueeintrages
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so it also returns the selection with
        // RESULT_OK.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
