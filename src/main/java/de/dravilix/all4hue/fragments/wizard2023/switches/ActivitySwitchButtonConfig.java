/*
 * Lets the user build and edit the ordered list of actions for one switch button, then hands the
 * list back to the activity that opened it. onCreate reads the list and the button name from the
 * launching intent, sorts the bridge's sensors into typed lists, and shows a reset row plus the
 * action list. Tapping an action opens a popup (edit, move up, move down, remove), and the add
 * button opens a class picker and then a type-specific editor. onActivityResult applies each
 * result to the shared actions list and repaints it: request codes in the 100s append a new action
 * and codes in the 1000s update the action at the returned index. The complete menu item returns
 * the list with RESULT_OK; leaving any other way keeps the RESULT_CANCELED set at start.
 */
package de.dravilix.all4hue.fragments.wizard2023.switches;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapters.ActionListAdapter;
import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.IdLabel;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.actions.ActivityActionBrightness;
import de.dravilix.all4hue.activities.actions.ActivityActionColor;
import de.dravilix.all4hue.activities.actions.ActivityActionColorloop;
import de.dravilix.all4hue.activities.actions.ActivityActionCt;
import de.dravilix.all4hue.activities.actions.ActivityActionFlag;
import de.dravilix.all4hue.activities.actions.ActivityActionFlash;
import de.dravilix.all4hue.activities.actions.ActivityActionHue;
import de.dravilix.all4hue.activities.actions.ActivityActionMemory;
import de.dravilix.all4hue.activities.actions.ActivityActionOff;
import de.dravilix.all4hue.activities.actions.ActivityActionScene;
import de.dravilix.all4hue.activities.actions.ActivityActionSceneStore;
import de.dravilix.all4hue.activities.actions.ActivityActionSelection;
import de.dravilix.all4hue.activities.actions.ActivityActionSensorSwitch;
import de.dravilix.all4hue.activities.actions.ActivityActionTimer;
import de.dravilix.all4hue.activities.actions.ActivityActionToggle;
import de.dravilix.all4hue.activities.actions.ActivityActionUnknown;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionColor;
import de.dravilix.all4hue.components.MyActionColorloop;
import de.dravilix.all4hue.components.MyActionCt;
import de.dravilix.all4hue.components.MyActionFlag;
import de.dravilix.all4hue.components.MyActionFlash;
import de.dravilix.all4hue.components.MyActionHue;
import de.dravilix.all4hue.components.MyActionMemory;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionScene;
import de.dravilix.all4hue.components.MyActionSceneStore;
import de.dravilix.all4hue.components.MyActionSensorSwitch;
import de.dravilix.all4hue.components.MyActionTimer;
import de.dravilix.all4hue.components.MyActionToggle;
import de.dravilix.all4hue.components.MyActionUnknown;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorAmbience;
import de.dravilix.all4hue.components.MySensorDaylight;
import de.dravilix.all4hue.components.MySensorGenericFlag;
import de.dravilix.all4hue.components.MySensorGenericStatus;
import de.dravilix.all4hue.components.MySensorLightstate;
import de.dravilix.all4hue.components.MySensorPresence;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.components.MySensorTemperature;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class ActivitySwitchButtonConfig extends AppCompatActivity {

    /**
     * Filled by sortSensorsByType; passed to the memory editor as its sensor list, and an empty
     * list stops that editor from opening and shows a toast instead.
     */
    private ArrayList statusSensors = new ArrayList();   // list of status sensors
    /**
     * Filled by sortSensorsByType; passed to the flag editor as its sensor list, and an empty list
     * blocks that editor with a toast.
     */
    private ArrayList flagSensors = new ArrayList();   // list of boolean flag generic sensors
    private ArrayList switchSensors = new ArrayList();   // list of switch sensors
    private ArrayList presenceSensors = new ArrayList();   // list of motion sensors
    private ArrayList temperatureSensors = new ArrayList();   // list of temp sensors
    private ArrayList ambienceSensors = new ArrayList();   // list of ambience sensors
    private ArrayList rotarySensors = new ArrayList();   // list of rotary dials
    /**
     * Holds the last daylight sensor met while scanning the bridge's sensors, or null if none was
     * found.
     */
    private MySensorDaylight daylightSensor = null;
    /**
     * Holds the last light state sensor met while scanning, or null if none was found.
     */
    private MySensorLightstate lightstateSensor = null; // light state sensor

    private GlobalData globalData = null;         // the global data class
    /**
     * Taken from the EXTRA_ACTIONS extra in onCreate; the popup, add and edit results change it in
     * place, and finishWithActions sends it back to the caller.
     */
    private ArrayList actions = null;         // working copy of actions
    private MyRecyclerView recyclerView = null;
    /**
     * Top-level adapter for the recycler view; it holds sections in the order they are added, so
     * the reset row appears above the action list.
     */
    private ItemAdapter adapter = new ItemAdapter();
    /**
     * Draws the action list section and reports taps on an action row or on its add button to the
     * listeners set in onCreate.
     */
    private ActionListAdapter actionAdapter = null;
    /**
     * Set in the action click listener and read in onActivityResult case 1, because the popup's
     * answer arrives later in a separate callback.
     */
    private MyAction pendingAction = null; // will be needed for PopupMenu result
    /**
     * Position of the tapped action in the list; the popup result uses it as the index for swap,
     * remove and edit.
     */
    private int selectedIndex = -1; // will be needed for PopupMenu result


    /**
     * Builds the screen and wires the listeners. The launching intent must carry extras with
     * EXTRA_ACTIONS (a serializable list) and EXTRA_BUTTON_NAME; getExtras returning null would
     * throw at the first getSerializable call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_list_data);
        // Sets a cancelled result first, so leaving by back or up navigation without pressing
        // complete tells the caller nothing changed; finishWithActions later replaces it with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED, getIntent());

        // The application object is cast to GlobalData, so the app's manifest must declare that
        // class as its application; the selected bridge's sensors and timers are read from it.
        globalData = ((GlobalData) getApplicationContext());

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The editor works on this deserialized list directly; all changes are only handed back
        // through finishWithActions.
        actions = (ArrayList) extras.getSerializable("EXTRA_ACTIONS"); // getting the passed actions
        String buttonName = extras.getString("EXTRA_BUTTON_NAME");

        // The button name becomes the activity title, which the toolbar shows once it is installed
        // as the support action bar below.
        setTitle(buttonName); // set switch name as toolbar title

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar as the support action bar is what lets getSupportActionBar at the
        // end of onCreate return a usable bar for up navigation.
        setSupportActionBar(toolbar);

        // retrieve recyclerView
        recyclerView = findViewById(R.id.genericListData);

        // Must run before any edit activity can start, because startEditActivity and
        // startEditActivityByClass check the typed sensor lists it fills to decide whether the
        // memory and flag editors may open.
        sortSensorsByType();
        // add extra data to the adapter
        ActionRowAdapter row1 = new ActionRowAdapter(globalData, getString(R.string.switchmapper_reset_label), "", 0);
        adapter.addSection(row1);

        // The action list section gets a header text, a hint text for an empty list, the label
        // "Button" and the same actions list that onActivityResult later changes.
        actionAdapter = new ActionListAdapter(globalData,
                                              getString(R.string.groupactivity_header_card_actions),
                                              getString(R.string.groupactivity_hint_no_actions),
                                              "Button",
                                              actions);
        // A tap on an action row opens a popup menu whose choice comes back to onActivityResult
        // with request code 1.
        actionAdapter.setActionListener(new ActionListAdapter.ActionClickListener() {
            @Override
            public void onActionClick(MyAction action, int position, int roleType) {
                // Both values are saved in fields because the popup runs as its own activity and
                // its choice only arrives later in onActivityResult.
                selectedIndex = position;
                pendingAction = action;

                // populate and call a popup menu
                ArrayList elements = new ArrayList();
                elements.add(new IdLabel(getString(R.string.action_edit), R.drawable.ic_pencil, 1));
                // Move up is offered only when the row has a row above it; for a list of three,
                // position 0 gets entries 1, 3 and 4, and position 2 gets 1, 2 and 4.
                if (position > 0)                         // not 1st element ? => add move up option
                    elements.add(new IdLabel(getString(R.string.action_move_up), R.drawable.ic_arrow_up_bold, 2));
                // Move down is offered only when a row follows; with one action, position 0 is
                // both first and last, so only edit and remove are offered.
                if (position < actions.size() - 1)        // not last element ? => add move down option
                    elements.add(new IdLabel(getString(R.string.action_move_down), R.drawable.ic_arrow_down_bold, 3));
                elements.add(new IdLabel(getString(R.string.action_remove), R.drawable.ic_delete, 4));

                // call popup menu
                Intent popupIntent = new Intent(getApplicationContext(), de.dravilix.all4hue.activities.ActivityPopup.class);
                // The header text is a format string filled with the one-based position, so
                // position 0 shows as 1; Locale.ROOT keeps the number format independent of the
                // device locale.
                popupIntent.putExtra("EXTRA_TITLE", String.format(Locale.ROOT, getString(R.string.sceneselect_action_header), position + 1));
                popupIntent.putExtra("EXTRA_ENTRY_LIST", elements);
                // Request code 1 routes the popup's answer to the first case of onActivityResult.
                ActivitySwitchButtonConfig.this.startActivityForResult(popupIntent, 1);
            }
        });
        // The add button of the action list starts the path for a brand-new action: class picker
        // first, then the matching editor.
        actionAdapter.setButtonListener(new ActionListAdapter.ButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                ActivitySwitchButtonConfig.this.startActionSelection();
            }
        });
        // Added after the reset row, so the action list appears as the second section of the
        // recycler view.
        adapter.addSection(actionAdapter); // sub list of actions with action buttons


        // Puts a small gap between items; the decoration is added before the adapter is attached.
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.small_spacing)));
        recyclerView.setAdapter(adapter);

        // Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // up navigation in toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Adds the complete menu item to the toolbar; onOptionsItemSelected reacts when it is pressed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.menu_wizard_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Handles the up arrow and the complete item; any other item goes only to the superclass
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // The up arrow behaves like back, so the activity ends with the cancelled result set in
        // onCreate and the edited list is not returned.
        if (itemID == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemID == R.id.menu_wizard_complete) {
            // There is no early return here, so after finishing, the same item is still passed on
            // to the superclass handler below.
            finishWithActions();
        }

        return super.onOptionsItemSelected(item);
    }


    // pick typed sensors from the global data list of sensors
    private void sortSensorsByType() {
        // Clearing first lets the method be called again without leaving duplicates from an
        // earlier run.
        statusSensors.clear();                    // we eliminate existing entries first
        flagSensors.clear();
        daylightSensor = null;
        lightstateSensor = null;
        presenceSensors.clear();
        temperatureSensors.clear();
        ambienceSensors.clear();
        switchSensors.clear();
        rotarySensors.clear();

        // Reads the sensors from the currently selected bridge in the global data; the list
        // elements are cast to MySensor below, so every entry must be a MySensor.
        ArrayList globalSensorList = globalData.getSelectedBridge().getSensors();

        // On an empty sensor list the loop is skipped, all typed lists stay empty and both single
        // sensors stay null.
        if (globalSensorList.size() > 0) {
            for (int i = 0; i < globalSensorList.size(); i++) {
                MySensor sensor = (MySensor) globalSensorList.get(i);
                // This check is separate from the else-if chain below, so a sensor matching it is
                // still tested against the chain.
                if (sensor instanceof MySensorGenericStatus) {
                    statusSensors.add(sensor);
                }
                // Start of an else-if chain: a sensor is placed in the first matching branch only,
                // so the order of the branches decides where a sensor that matches several types
                // ends up.
                if (sensor instanceof MySensorGenericFlag) {
                    flagSensors.add(sensor);
                }
                else if (sensor instanceof MySensorDaylight) {
                    // Only one daylight sensor is kept; if the bridge has several, each later one
                    // replaces the earlier, so the last in list order wins.
                    daylightSensor = (MySensorDaylight) sensor;
                }
                else if (sensor instanceof MySensorSwitch2023){
                    switchSensors.add(sensor);
                }
                else if (sensor instanceof MySensorRotary2023) {
                    rotarySensors.add(sensor);
                }
                else if (sensor instanceof MySensorLightstate) {
                    // Same as the daylight branch: later light state sensors overwrite earlier
                    // ones.
                    lightstateSensor = (MySensorLightstate) sensor;
                }
                else if (sensor instanceof MySensorPresence) {
                    presenceSensors.add(sensor);
                }
                else if (sensor instanceof MySensorTemperature) {
                    temperatureSensors.add(sensor);
                }
                else if (sensor instanceof MySensorAmbience) {
                    ambienceSensors.add(sensor);
                }

            }
        }
    }


    // set the result intent and leave the activity
    private void finishWithActions() {
        // pack the list of actions in the return intent
        Intent intent = getIntent();
        intent.putExtra("EXTRA_ACTIONS", actions);
        // Replaces the cancelled result set in onCreate; only this path reports RESULT_OK.
        setResult(Activity.RESULT_OK, intent);

        finish(); // done here, leave this activity and return result
    }


    // update list of actions in this data manager and in recycler view
    private void refreshActionList() {
        // Passes the current list to the action section; the adapter's own getAction(pos) is what
        // onActivityResult uses to find actions by index.
        actionAdapter.setActions(actions);
        // notifyDataSetChanged on the outer adapter redraws every section, since moves and
        // removals can shift many rows at once.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    // start the activity that allows selection by class
    private void startActionSelection() {
        Intent intent = new Intent(getApplicationContext(), ActivityActionSelection.class);

        // add a list of tags we need to ignore in this class selection ActivitySelector
        String[] ignoreTags = new String[]{"MyActionScenelist", "MyActionDelayed"};
        // The array is copied into an ArrayList so it can be put into the intent as a serializable
        // extra.
        intent.putExtra("EXTRA_IGNORE_CLASSES", new ArrayList<>(Arrays.asList(ignoreTags)));


        // Request code 550 routes the picked class name to startEditActivityByClass through
        // onActivityResult.
        startActivityForResult(intent, 550);
    }


    // start the edit activity by action item
    private void startEditActivity(MyAction action, int position) {
        Intent intent;
        int requestCode;
        Toast toast;

        // Scene actions send their scene id from the detail field; the result lands in case 1006.
        if (action instanceof MyActionScene) {
            intent = new Intent(getApplicationContext(), ActivityActionScene.class);
            intent.putExtra("EXTRA_SCENE_ID", action.detail);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1006;
        }
        else if (action instanceof MyActionSceneStore) {
            intent = new Intent(getApplicationContext(), ActivityActionSceneStore.class);
            intent.putExtra("EXTRA_SCENE_ID", action.detail);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1011;
        }
        else if (action instanceof MyActionMemory) {
            // The memory editor needs status sensors to choose from; with none, a toast is shown
            // and nothing opens, so the action stays unchanged.
            if (statusSensors.size() > 0) {
                intent = new Intent(getApplicationContext(), ActivityActionMemory.class);
                intent.putExtra("EXTRA_ACTION_VALUE", action.index);
                intent.putExtra("EXTRA_ACTION_ID", action.key);
                intent.putExtra("EXTRA_ACTION_INDEX", position);
                intent.putExtra("EXTRA_SENSOR_LIST", statusSensors);
                requestCode = 1004;
            }
            else {
                toast = Toast.makeText(this, R.string.no_matching_sensors_found, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (action instanceof MyActionFlag) {
            // The flag editor needs flag sensors; the current flag value, sensor key and position
            // travel to it, and its result lands in case 1012.
            if (flagSensors.size() > 0) {
                MyActionFlag myflag = (MyActionFlag) action;
                intent = new Intent(getApplicationContext(), ActivityActionFlag.class);
                intent.putExtra("EXTRA_ACTION_VALUE", myflag.flagValue);
                intent.putExtra("EXTRA_ACTION_ID", action.key);
                intent.putExtra("EXTRA_ACTION_INDEX", position);
                intent.putExtra("EXTRA_SENSOR_LIST", flagSensors);
                requestCode = 1012;
            }
            else {
                toast = Toast.makeText(this, R.string.no_matching_sensors_found, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (action instanceof MyActionOnOff) {
            intent = new Intent(getApplicationContext(), ActivityActionOff.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_ON", action.count);
            intent.putExtra("EXTRA_TRANSTIME", action.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1005;
        }
        else if (action instanceof MyActionToggle) {
            intent = new Intent(getApplicationContext(), ActivityActionToggle.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_TRANSTIME", action.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1015;
        }
        else if (action instanceof MyActionFlash) {
            MyActionFlash myflash = (MyActionFlash) action;
            intent = new Intent(getApplicationContext(), ActivityActionFlash.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_MODE", myflash.flashMode);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1003;
        }
        else if (action instanceof MyActionColorloop) {
            intent = new Intent(getApplicationContext(), ActivityActionColorloop.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_ON", action.count);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1002;
        }
        else if (action instanceof MyActionBrightness) {
            intent = new Intent(getApplicationContext(), ActivityActionBrightness.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_MODE", action.index);
            intent.putExtra("EXTRA_VALUE", action.count);
            intent.putExtra("EXTRA_TRANSTIME", action.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1000;
        }
        else if (action instanceof MyActionColor) {
            MyActionColor mycolor = (MyActionColor) action;
            intent = new Intent(getApplicationContext(), ActivityActionColor.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_MODE", action.index);
            intent.putExtra("EXTRA_COLOR_X", mycolor.colorX);
            intent.putExtra("EXTRA_COLOR_Y", mycolor.colorY);
            intent.putExtra("EXTRA_TRANSTIME", mycolor.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1001;
        }
        else if (action instanceof MyActionCt) {
            MyActionCt myct = (MyActionCt) action;
            intent = new Intent(getApplicationContext(), ActivityActionCt.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_MODE", action.index);
            intent.putExtra("EXTRA_CT", myct.ctValue);
            intent.putExtra("EXTRA_TRANSTIME", action.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1008;
        }
        else if (action instanceof MyActionHue) {
            MyActionHue myhue = (MyActionHue) action;
            intent = new Intent(getApplicationContext(), ActivityActionHue.class);
            intent.putExtra("EXTRA_GROUP_ID", action.state);
            intent.putExtra("EXTRA_ACTION_MODE", myhue.mode);
            intent.putExtra("EXTRA_HUE", myhue.hueValue);
            intent.putExtra("EXTRA_TRANSTIME", action.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", position);
            requestCode = 1014;
        }
        else if (action instanceof MyActionTimer) {
            // The timer list is read fresh from the selected bridge each time; with no timers a
            // toast is shown and the editor does not open.
            ArrayList timerActionsList = globalData.getSelectedBridge().getTimers();

            if (timerActionsList.size() > 0) {
                MyActionTimer mytimer = (MyActionTimer) action;
                intent = new Intent(getApplicationContext(), ActivityActionTimer.class);
                intent.putExtra("EXTRA_TIMERS_LIST", timerActionsList);
                intent.putExtra("EXTRA_ACTION_MODE", action.count);
                intent.putExtra("EXTRA_ACTION_SECONDS", mytimer.duration);
                intent.putExtra("EXTRA_ACTION_ID", mytimer.scheduleId);
                intent.putExtra("EXTRA_ACTION_INDEX", position);
                requestCode = 1009;
            }
            else {
                toast = Toast.makeText(this, R.string.no_hue_timer_actions, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (action instanceof MyActionSensorSwitch) {
            // The sensor switch editor gets the bridge's full sensor list rather than one of the
            // typed lists; the check here only blocks it when the bridge has no sensors at all.
            ArrayList stateSensors = globalData.getSelectedBridge().getSensors();

            if (stateSensors.size() > 0) {
                MyActionSensorSwitch myswitch = (MyActionSensorSwitch) action;
                intent = new Intent(getApplicationContext(), ActivityActionSensorSwitch.class);
                intent.putExtra("EXTRA_ACTION_VALUE", myswitch.flagValue);
                intent.putExtra("EXTRA_ACTION_ID", action.key);
                intent.putExtra("EXTRA_ACTION_INDEX", position);
                intent.putExtra("EXTRA_SENSOR_LIST", stateSensors);
                requestCode = 1013;
            }
            else {
                toast = Toast.makeText(this, R.string.no_switchable_sensors_found, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (action instanceof MyActionUnknown) {
            MyActionUnknown myunknown = (MyActionUnknown) action;
            intent = new Intent(getApplicationContext(), ActivityActionUnknown.class);

            intent.putExtra("EXTRA_ADDRESS", myunknown.source);
            intent.putExtra("EXTRA_BODY", myunknown.body);
            intent.putExtra("EXTRA_BODY_PARAM", myunknown.payloadText);
            intent.putExtra("EXTRA_METHOD", myunknown.kind);

            startActivityForResult(intent, 1010);
            return;
        }
        else {
            // Any other action type only shows a toast, and no editor is started.
            toast = Toast.makeText(this, R.string.sorry_not_implemented, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Reached only by branches that set both intent and requestCode; all others have returned.
        startActivityForResult(intent, requestCode);
    }


    // now an explicit start without data given before
    private void startEditActivityByClass(String className) {
        Intent intent;
        int requestCode;
        Toast toast;

        if (className.equalsIgnoreCase(MyActionScene.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionScene.class);
            requestCode = 106;
        }
        else if (className.equalsIgnoreCase(MyActionSceneStore.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionSceneStore.class);
            requestCode = 110;
        }
        else if (className.equalsIgnoreCase(MyActionMemory.class.getSimpleName())) {
            // The same sensor precondition as when editing: with no status sensors, a toast
            // appears and nothing opens.
            if (statusSensors.size() > 0) {
                intent = new Intent(getApplicationContext(), ActivityActionMemory.class);
                intent.putExtra("EXTRA_SENSOR_LIST", statusSensors);
                requestCode = 104;
            }
            else {
                toast = Toast.makeText(this, R.string.no_matching_sensors_found, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (className.equalsIgnoreCase(MyActionFlag.class.getSimpleName())) {
            // New flag actions also need at least one flag sensor, and the list is passed so the
            // editor can offer it.
            if (flagSensors.size() > 0) {
                intent = new Intent(getApplicationContext(), ActivityActionFlag.class);
                intent.putExtra("EXTRA_SENSOR_LIST", flagSensors);
                requestCode = 112;
            }
            else {
                toast = Toast.makeText(this, R.string.no_matching_sensors_found, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (className.equalsIgnoreCase(MyActionOnOff.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionOff.class);
            requestCode = 105;
        }
        else if (className.equalsIgnoreCase(MyActionToggle.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionToggle.class);
            requestCode = 114;
        }
        else if (className.equalsIgnoreCase(MyActionFlash.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionFlash.class);
            requestCode = 103;
        }
        else if (className.equalsIgnoreCase(MyActionColorloop.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionColorloop.class);
            requestCode = 102;
        }
        else if (className.equalsIgnoreCase(MyActionBrightness.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionBrightness.class);
            requestCode = 100;
        }
        else if (className.equalsIgnoreCase(MyActionColor.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionColor.class);
            requestCode = 101;
        }
        else if (className.equalsIgnoreCase(MyActionCt.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionCt.class);
            requestCode = 108;
        }
        else if (className.equalsIgnoreCase(MyActionHue.class.getSimpleName())) {
            intent = new Intent(getApplicationContext(), ActivityActionHue.class);
            requestCode = 113;
        }
        else if (className.equalsIgnoreCase(MyActionTimer.class.getSimpleName())) {
            // Timers are read from the bridge here too; an empty list blocks the new timer action
            // with a toast.
            ArrayList timerActionsList = globalData.getSelectedBridge().getTimers();
            if (timerActionsList.size() > 0) {
                intent = new Intent(getApplicationContext(), ActivityActionTimer.class);
                intent.putExtra("EXTRA_TIMERS_LIST", timerActionsList);
                requestCode = 109;
            }
            else {
                toast = Toast.makeText(this, R.string.no_hue_timer_actions, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (className.equalsIgnoreCase(MyActionSensorSwitch.class.getSimpleName())) {
            // The full bridge sensor list is sent, so any sensor may be chosen for a new sensor
            // switch action.
            ArrayList stateSensors = globalData.getSelectedBridge().getSensors();

            if (stateSensors.size() > 0) {
                intent = new Intent(getApplicationContext(), ActivityActionSensorSwitch.class);
                intent.putExtra("EXTRA_SENSOR_LIST", stateSensors);
                requestCode = 111;
            }
            else {
                toast = Toast.makeText(this, R.string.no_switchable_sensors_found, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }

        else {
            // unsupported action class, nothing to start
            return;
        }

        // Reached only after a matching branch set both values; an unmatched class name has
        // already returned silently, with no toast.
        startActivityForResult(intent, requestCode); // switch to the specific action edit class
    }


    // from each changed content edit activity, see what has changed
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call comes first, so any fragments or other handlers the base class
        // manages still get the result.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // Popup result: pendingAction and selectedIndex were saved when the row was tapped.
            case 1:    // result from button popup menu in click listener call
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Without a pending action there is no row to act on, so the result is ignored.
                if (pendingAction == null) return; // just for safety

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                // A missing id gives -1, which reaches the default case and returns without
                // changes.
                switch (extras.getInt("EXTRA_SELECTED_ID", -1)) // get the selected menu item
                {
                    case 1:    // edit action
                    {
                        // Editing does not change the list yet, so this returns without redrawing;
                        // the editor's answer comes back later with a code in the 1000s.
                        startEditActivity(pendingAction, selectedIndex);
                        return;
                    }
                    case 2:    // move action up the list
                    {
                        // Swaps with the row above; for selectedIndex 2, the elements at 2 and 1
                        // change places. The popup offers this only when the index is above 0.
                        Collections.swap(actions, selectedIndex, selectedIndex - 1);
                        break;
                    }
                    case 3:    // move action down the list
                    {
                        // Swaps with the row below; the popup offers this only when the index is
                        // below size - 1, so index + 1 stays in range.
                        Collections.swap(actions, selectedIndex, selectedIndex + 1);
                        break;
                    }
                    case 4:    // remove action from list
                    {
                        // Removes by index, so every later action moves up one position.
                        actions.remove(selectedIndex);
                        break;
                    }
                    default:
                        return;
                }

                break;
            }

            // New brightness action: group id falls back to "0" when missing, and the action is
            // appended without a check on the group.
            case 100:    // back from brightness, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "0");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_MODE", 0);
                int value = extras.getInt("EXTRA_VALUE", 0);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                // The transition time is not a constructor argument, so it is set on the new
                // object right after creation.
                MyActionBrightness myaction = new MyActionBrightness(this, groupId, groupName, action, value);
                myaction.priority = transTime;
                actions.add(myaction); // append new entry (at the end of list)

                break;
            }
            // Edited brightness action: the values are written into the action the adapter returns
            // at the position echoed by the editor.
            case 1000:    // back from brightness, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);
                String groupId = extras.getString("EXTRA_GROUP_ID", "0");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_MODE", 0);
                int value = extras.getInt("EXTRA_VALUE", 0);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                // A missing index gives -1, and then the result is dropped without a redraw.
                if (pos > -1) {
                    MyAction myaction = actionAdapter.getAction(pos);
                    myaction.index = action;
                    myaction.count = value;
                    myaction.state = groupId;
                    // setValue receives the group name, so the row's shown text follows the chosen
                    // group.
                    myaction.setValue(groupName);
                    myaction.priority = transTime;
                }
                else {
                    return;
                }

                break;
            }

            // New color action; when an extra is missing, the fixed fallback values in getDouble
            // and getInt are used.
            case 101:    // back from color, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "0");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                double colorX = extras.getDouble("EXTRA_COLOR_X", 0.3333);
                double colorY = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                MyActionColor myaction = new MyActionColor(this, groupId, groupName, action, colorX, colorY);
                myaction.priority = transTime;
                actions.add(myaction); // append new entry (at the end of list)

                break;
            }
            case 1001:    // back from color, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);
                String groupId = extras.getString("EXTRA_GROUP_ID", "0");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                double colorX = extras.getDouble("EXTRA_COLOR_X", 0.3333);
                double colorY = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                if (pos > -1) {
                    // The cast relies on the action at pos being a color action, which holds when
                    // the editor was opened from startEditActivity's color branch for that same
                    // index.
                    MyActionColor myaction = (MyActionColor) actionAdapter.getAction(pos);
                    myaction.index = action;
                    myaction.colorX = colorX;
                    myaction.colorY = colorY;
                    myaction.state = groupId;
                    myaction.setValue(groupName);
                    myaction.priority = transTime;
                }
                else {
                    return;
                }

                break;
            }

            // New colorloop action: an empty group id drops the result, and the on value becomes a
            // boolean, so 1 gives true and 0 gives false.
            case 102:    // back from colorloop, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_ON", 0);

                if (groupId.length() > 0) {
                    MyActionColorloop myaction = new MyActionColorloop(this, groupId, groupName, action > 0);
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited colorloop: the raw int goes back into count, the same field startEditActivity
            // sent as EXTRA_ACTION_ON.
            case 1002:    // back from colorloop, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "");
                int action = extras.getInt("EXTRA_ACTION_ON", 0);
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);

                // Only the group id is checked here, not the index; the position comes straight
                // from EXTRA_ACTION_INDEX.
                if (groupId.length() > 0) {
                    MyAction action2 = actionAdapter.getAction(pos);
                    action2.state = groupId;
                    action2.count = action;
                    action2.setValue(groupName);
                }
                else {
                    return;
                }

                break;
            }

            // New flash action: created only when a group id came back, with the mode int passed
            // as returned.
            case 103:    // back from flash, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);

                if (groupId.length() > 0) {
                    MyActionFlash myaction = new MyActionFlash(this, groupId, groupName, action);
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            case 1003:    // back from flash, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);

                if (groupId.length() > 0) {
                    // The cast relies on the action at pos being a flash action, as sent by
                    // startEditActivity's flash branch.
                    MyActionFlash action2 = (MyActionFlash) actionAdapter.getAction(pos);
                    action2.state = groupId;
                    action2.flashMode = action;
                    action2.setValue(groupName);
                }
                else {
                    return;
                }

                break;
            }

            // New memory action: both the id and the name must be non-empty, or nothing is added.
            case 104:    // back from memory, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String actionID = extras.getString("EXTRA_ACTION_ID", "");
                String actionName = extras.getString("EXTRA_ACTION_NAME", "");
                int actionByte = extras.getInt("EXTRA_ACTION_VALUE", 0);

                if (actionID.length() > 0 && actionName.length() > 0) {
                    MyActionMemory myaction = new MyActionMemory(this, actionName, actionID, actionByte);
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited memory action: index, key and name are all replaced, and the name is also set
            // as the shown value.
            case 1004:    // back from memory, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);
                int actionByte = extras.getInt("EXTRA_ACTION_VALUE", 0);
                String actionID = extras.getString("EXTRA_ACTION_ID", "");
                String actionName = extras.getString("EXTRA_ACTION_NAME", "");

                // All three checks must pass; a missing index, id or name leaves the list as it
                // was.
                if (pos > -1 && actionID.length() > 0 && actionName.length() > 0) {
                    MyAction action2 = actionAdapter.getAction(pos);
                    action2.index = actionByte;
                    action2.key = actionID;
                    action2.name = actionName;
                    action2.setValue(actionName);
                }
                else {
                    return;
                }

                break;
            }

            // New on/off action: any positive EXTRA_ACTION_ON value gives on, and 0 or a negative
            // value gives off.
            case 105:    // back from on/off, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int offsetData = extras.getInt("EXTRA_ACTION_ON", 0);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                if (groupId.length() > 0) {
                    MyActionOnOff myaction = new MyActionOnOff(this, groupId, groupName, offsetData > 0);
                    myaction.priority = transTime;
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited on/off action: the raw int goes back into count, matching the EXTRA_ACTION_ON
            // that startEditActivity sent from count.
            case 1005:    // back from on/off, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "");
                int action = extras.getInt("EXTRA_ACTION_ON", 0);
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);
                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);

                if (groupId.length() > 0) {
                    MyAction action2 = actionAdapter.getAction(pos);
                    action2.state = groupId;
                    action2.count = action;
                    action2.setValue(groupName);
                    action2.priority = transTime;
                }
                else {
                    return;
                }

                break;
            }

            // New scene action: both the scene id and the name are required; "0" is passed as the
            // last constructor argument.
            case 106:    // new action from sceneSelect
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String sceneID = extras.getString("EXTRA_SCENE_ID", "");
                String sceneName = extras.getString("EXTRA_SCENE_NAME", "");

                if (sceneID.length() > 0 && sceneName.length() > 0) {
                    MyActionScene myaction = new MyActionScene(this, sceneID, sceneName, "0");
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited scene action: the scene id goes into detail, and state is reset to "0", like
            // the value given to new scene actions.
            case 1006:    // back from sceneSelect, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String sceneID = extras.getString("EXTRA_SCENE_ID", "");
                String sceneName = extras.getString("EXTRA_SCENE_NAME", "");
                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);

                if (sceneID.length() > 0 && sceneName.length() > 0) {
                    MyAction action2 = actionAdapter.getAction(pos);
                    action2.detail = sceneID;
                    action2.state = "0";
                    action2.setValue(sceneName);
                }
                else {
                    return;
                }
                break;
            }

            // New ct action: missing values fall back to the defaults given in the getInt and
            // getString calls.
            case 108:    // new ct action, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "0");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                int ct = extras.getInt("EXTRA_CT", 5500);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                MyActionCt myaction = new MyActionCt(this, groupId, groupName, action, ct);
                myaction.priority = transTime;
                actions.add(myaction); // append new entry (at the end of list)

                break;
            }
            case 1008:    // ct back from reedit, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);
                String groupId = extras.getString("EXTRA_GROUP_ID", "0");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                int ct = extras.getInt("EXTRA_CT", 5500);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                if (pos > -1) {
                    // The cast relies on the action at pos being a ct action, as opened from the
                    // ct branch of startEditActivity.
                    MyActionCt myaction = (MyActionCt) actionAdapter.getAction(pos);
                    myaction.index = action;
                    myaction.ctValue = ct;
                    myaction.state = groupId;
                    myaction.setValue(groupName);
                    myaction.priority = transTime;
                }
                else {
                    return;
                }

                break;
            }

            // New timer action: only a non-empty timer id is required; an empty name is still
            // accepted.
            case 109:    // new action from timerstore
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String timerID = extras.getString("EXTRA_ACTION_ID", "");
                String timerName = extras.getString("EXTRA_ACTION_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                int seconds = extras.getInt("EXTRA_ACTION_SECONDS", 60);

                if (timerID.length() > 0) {
                    MyActionTimer myaction = new MyActionTimer(this, timerID, timerName, action, seconds);
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited timer action: count takes the mode, and scheduleId and duration take the
            // timer id and seconds, the same fields startEditActivity sent.
            case 1009:    // back from timer, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);
                String timerID = extras.getString("EXTRA_ACTION_ID", "");
                String timerName = extras.getString("EXTRA_ACTION_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                int seconds = extras.getInt("EXTRA_ACTION_SECONDS", 60);

                if (pos > -1 && timerID.length() > 0) {
                    MyActionTimer action2 = (MyActionTimer) actionAdapter.getAction(pos);
                    action2.count = action;
                    action2.scheduleId = timerID;
                    action2.duration = seconds;
                    action2.setValue(timerName);
                }
                else {
                    return;
                }

                break;
            }

            // New scene store action: both scene id and name must be non-empty.
            case 110:    // new action from sceneStore edit class
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String sceneID = extras.getString("EXTRA_SCENE_ID", "");
                String sceneName = extras.getString("EXTRA_SCENE_NAME", "");

                if (sceneID.length() > 0 && sceneName.length() > 0) {
                    MyActionSceneStore myaction = new MyActionSceneStore(this, sceneID, sceneName);
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited scene store action: only detail and the shown value change, and state is left
            // alone, unlike case 1006.
            case 1011:    // back from sceneStore edit class, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String sceneID = extras.getString("EXTRA_SCENE_ID", "");
                String sceneName = extras.getString("EXTRA_SCENE_NAME", "");
                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);

                if (sceneID.length() > 0 && sceneName.length() > 0) {
                    MyAction action2 = actionAdapter.getAction(pos);
                    action2.detail = sceneID;
                    action2.setValue(sceneName);
                }
                else {
                    return;
                }
                break;
            }

            // New sensor switch action: the boolean state and the sensor id and name come from the
            // editor; both strings are required.
            case 111:    // new action from sensor switch edit class
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String sensorID = extras.getString("EXTRA_ACTION_ID", "");
                String sensorName = extras.getString("EXTRA_ACTION_NAME", "");
                boolean sensorValue = extras.getBoolean("EXTRA_ACTION_VALUE", false);

                if (sensorID.length() > 0 && sensorName.length() > 0) {
                    MyActionSensorSwitch myaction = new MyActionSensorSwitch(this, sensorName, sensorID, sensorValue);
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited sensor switch action: the index and both strings must be valid before
            // anything is written back.
            case 1013:    // back from sensor switch edit class, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);
                String sensorID = extras.getString("EXTRA_ACTION_ID", "");
                String sensorName = extras.getString("EXTRA_ACTION_NAME", "");
                boolean sensorValue = extras.getBoolean("EXTRA_ACTION_VALUE", false);

                if (pos > -1 && sensorID.length() > 0 && sensorName.length() > 0) {
                    MyActionSensorSwitch action2 = (MyActionSensorSwitch) actionAdapter.getAction(pos);
                    action2.flagValue = sensorValue;
                    action2.key = sensorID;
                    action2.name = sensorName;
                    action2.setValue(sensorName);
                }
                else {
                    return;
                }
                break;
            }

            // New flag action: the same checks as the sensor switch case, but it builds a
            // MyActionFlag.
            case 112:    // new action from sensor flag edit class
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String sensorID = extras.getString("EXTRA_ACTION_ID", "");
                String sensorName = extras.getString("EXTRA_ACTION_NAME", "");
                boolean sensorValue = extras.getBoolean("EXTRA_ACTION_VALUE", false);

                if (sensorID.length() > 0 && sensorName.length() > 0) {
                    MyActionFlag myaction = new MyActionFlag(this, sensorName, sensorID, sensorValue);
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited flag action: the flag value, key and name are written back, and the name is
            // also set as the shown value.
            case 1012:    // back from flag edit class, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);
                boolean flagValue = extras.getBoolean("EXTRA_ACTION_VALUE", false);
                String sensorID = extras.getString("EXTRA_ACTION_ID", "");
                String sensorName = extras.getString("EXTRA_ACTION_NAME", "");

                if (pos > -1 && sensorID.length() > 0 && sensorName.length() > 0) {
                    MyActionFlag action2 = (MyActionFlag) actionAdapter.getAction(pos);
                    action2.flagValue = flagValue;
                    action2.key = sensorID;
                    action2.name = sensorName;
                    action2.setValue(sensorName);
                }
                else {
                    return;
                }
                break;
            }

            // New hue action: missing values fall back to the defaults given in the getInt and
            // getString calls.
            case 113:    // new action from hue edit class
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "0");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                int hue = extras.getInt("EXTRA_HUE", 32768);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                MyActionHue myaction = new MyActionHue(this, groupId, groupName, action, hue);
                myaction.priority = transTime;
                actions.add(myaction); // append new entry (at the end of list)

                break;
            }
            // Edited hue action: mode and hueValue are written into the subclass fields, not into
            // index.
            case 1014:    // hue back from reedit, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);
                String groupId = extras.getString("EXTRA_GROUP_ID", "0");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int action = extras.getInt("EXTRA_ACTION_MODE", 0);
                int hue = extras.getInt("EXTRA_HUE", 32768);
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                if (pos > -1) {
                    MyActionHue myaction = (MyActionHue) actionAdapter.getAction(pos);
                    myaction.mode = action;
                    myaction.hueValue = hue;
                    myaction.state = groupId;
                    myaction.setValue(groupName);
                    myaction.priority = transTime;
                }
                else {
                    return;
                }

                break;
            }


            // New toggle action: created only when a group id came back, and the transition time
            // is set after construction.
            case 114:    // back from toggle, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);

                if (groupId.length() > 0) {
                    MyActionToggle myaction = new MyActionToggle(this, groupId, groupName);
                    myaction.priority = transTime;
                    actions.add(myaction); // append new entry (at the end of list)
                }
                else {
                    return;
                }

                break;
            }
            // Edited toggle action: group, shown name and transition time are replaced at the
            // returned position.
            case 1015:    // back from toggle, copy over action info
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String groupId = extras.getString("EXTRA_GROUP_ID", "");
                String groupName = extras.getString("EXTRA_GROUP_NAME", "");
                int transTime = extras.getInt("EXTRA_TRANSTIME", 4);
                int pos = extras.getInt("EXTRA_ACTION_INDEX", -1);

                if (groupId.length() > 0) {
                    MyAction action2 = actionAdapter.getAction(pos);
                    action2.state = groupId;
                    action2.setValue(groupName);
                    action2.priority = transTime;
                }
                else {
                    return;
                }

                break;
            }

            // Class picker result: a non-empty class name opens the matching empty editor; this
            // returns without a redraw, since the list only changes when that editor answers.
            case 550:    // back from action class selection
            {
                if (resultCode != Activity.RESULT_OK) return;

                // Extra values from data intent
                Bundle extras = data.getExtras();
                if (extras == null) return;

                String requestedTag = extras.getString("EXTRA_DATA_ELEMENT_CLASS", "");
                if (requestedTag.length() > 0) {
                    startEditActivityByClass(requestedTag);
                }
                return;
            }

            // Unknown request codes, including 1010 from the unknown action editor, change nothing
            // and skip the redraw.
            default:
                return;
        }

        // Reached only after a case breaks out with a change applied, so the screen redraws only
        // when the list may have changed.
        refreshActionList(); // repaint list of actions
    }


}
