/*
 * Edits one rule, made of a name, a list of conditions and a list of actions, and hands the result
 * back to the activity that launched it. onCreate reads the lists from the intent extras, or
 * starts with empty lists, and shows them as sections of one RecyclerView. Adding or editing an
 * entry starts a per-type editor activity under its own request code, and onActivityResult uses
 * that code to build or update a MyCondition or MyAction and refresh the adapters. Clicking a card
 * stores the item and its index as pending, so the popup's answer can edit or delete that entry.
 * saveRule checks the rule, may first send the user to a refresh picker, and then writes the lists
 * into the launching intent and finishes with RESULT_OK.
 */
package de.dravilix.all4hue.activities;


import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.StatefulAdapter;
import app.hue.ui.AppUtils;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.SwipeDragCallback;
import app.list.ActionAdapter;
import app.list.ConditionAdapter;

import de.dravilix.all4hue.R;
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
import de.dravilix.all4hue.activities.actions.ActivityActionUnknown;
import de.dravilix.all4hue.activities.conditions.ActivityConditionAmbienceSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionDaylightSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionFlagSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionGroupRefresh;
import de.dravilix.all4hue.activities.conditions.ActivityConditionGroupSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionGroupStreamSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionMemorySensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionMotionSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionRefresh;
import de.dravilix.all4hue.activities.conditions.ActivityConditionRotaryFOH;
import de.dravilix.all4hue.activities.conditions.ActivityConditionSelection;
import de.dravilix.all4hue.activities.conditions.ActivityConditionSensorSwitch;
import de.dravilix.all4hue.activities.conditions.ActivityConditionSwitchGeneral;
import de.dravilix.all4hue.activities.conditions.ActivityConditionTempSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionTimeSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionUnknown;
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
import de.dravilix.all4hue.components.MyActionUnknown;
import de.dravilix.all4hue.components.MyCondition;
import de.dravilix.all4hue.components.MyConditionAmbience;
import de.dravilix.all4hue.components.MyConditionDaylight;
import de.dravilix.all4hue.components.MyConditionFlag;
import de.dravilix.all4hue.components.MyConditionGroup;
import de.dravilix.all4hue.components.MyConditionGroupStream;
import de.dravilix.all4hue.components.MyConditionMemory;
import de.dravilix.all4hue.components.MyConditionPresence;
import de.dravilix.all4hue.components.MyConditionRotary2023;
import de.dravilix.all4hue.components.MyConditionSensorSwitch;
import de.dravilix.all4hue.components.MyConditionSwitch2023;
import de.dravilix.all4hue.components.MyConditionTemp;
import de.dravilix.all4hue.components.MyConditionTime;
import de.dravilix.all4hue.components.MyConditionUnknown;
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
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The activity is its own listener for every UI callback: text edits of the name field, card
 * clicks and add-button clicks in both sections, the drag filter, raw touches on the list and item
 * moves. All editing therefore funnels into the methods below, and the same lists and adapters are
 * shared between them.
 */
public class ActivityRuleNewEdit
        extends AppCompatActivity
        implements EditTextItemAdapter.OnTextEditListener,
            ActionAdapter.OnActionClickListener,
            ConditionAdapter.OnConditionClickListener,
            ActionAdapter.OnButtonClickListener,
            ConditionAdapter.OnButtonClickListener,
            ItemAdapter.DragFilter,
            View.OnTouchListener,
            ItemAdapter.MoveListener
{
    /**
     * The root ItemAdapter holds three sections in a fixed order: the rule-name text item, the
     * conditions and the actions. The section adapters are kept as fields so result handlers can
     * call setItems on the right one after changing the lists.
     */
    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = null;
    private EditTextItemAdapter ruleNameItem = null;
    private ActionAdapter actionsAdapter = null;
    private ConditionAdapter conditionsAdapter = null;
    //
    private ArrayList<MyCondition> conditions = null;
    /**
     * These two lists are the working copy of the rule. Handlers add to them, remove from them,
     * sort them or change their elements, then pass them again through setItems. saveRule writes
     * them back into the result intent.
     */
    private ArrayList<MyAction> actions = null;
    //
    private GlobalData globalData = null;
    /**
     * Set to true by the common tail of onActivityResult, by a delete from a popup and by the
     * touch handler after a drag. It is reset to false at the end of onCreate. onBackPressed reads
     * it to decide between a save prompt and closing at once.
     */
    private boolean hasChanges = false;
    /**
     * Filled in onCreate with the scenes of the selected bridge.
     */
    private ArrayList<Object> existingNames = new ArrayList<>();
    //
    private String ruleName = "";
    /**
     * ruleName is kept in sync with the text field through onTextEdited and is checked by
     * saveRule. ruleId is read from the extras when the activity is launched.
     */
    private String ruleId = "";
    //
    private MyCondition pendingCondition = null;
    /**
     * Set together with pendingCondition when a condition card is clicked. The popup result with
     * code 456 uses both to decide which list entry to edit or remove. -1 means no card has been
     * clicked yet.
     */
    private int pendingConditionIndex = -1;
    //
    private MyAction pendingAction = null;
    /**
     * The action counterpart of the pending condition pair, used when the popup result with code
     * 345 comes back.
     */
    private int pendingActionIndex = -1;
    //
    private Bridge dataManager = null;
    /**
     * loadSensors sorts the bridge's sensors into these buckets. The add, edit and refresh paths
     * check the size of the matching bucket before they start an editor, and pass the bucket to it
     * as EXTRA_SENSOR_LIST.
     */
    private ArrayList<MySensor> memorySensors = new ArrayList<>();  // for condition general memory
    private ArrayList<MySensor> flagSensors = new ArrayList<>();     // for condition general flag
    private ArrayList<MySensor> presenceSensors = new ArrayList<>();
    private ArrayList<MySensor> temperatureSensors = new ArrayList<>();
    private ArrayList<MySensor> ambienceSensors = new ArrayList<>();
    private ArrayList<MySensor> switchSensors = new ArrayList<>();
    private ArrayList<MySensor> rotarySensors = new ArrayList<>();
    /**
     * Holds the last daylight sensor found by loadSensors. Null means no daylight sensor exists,
     * and then adding a daylight condition or a daylight refresh condition does nothing.
     */
    private MySensorDaylight daylightSensor = null;
    /**
     * Holds the last light-state sensor found by loadSensors, or null.
     */
    private MySensorLightstate lightstateSensor = null;
    //
    private ItemTouchHelper itemTouchHelper = null;
    /**
     * The callback is built on the root adapter, so a drag or swipe reaches the adapter, which
     * reports moves back through onItemMoved.
     */
    private SwipeDragCallback touchCallback = null;
    /**
     * Set by onItemMoved during a drag and cleared by onTouch when the finger lifts. The list is
     * therefore redrawn once per finished drag and not on every intermediate move.
     */
    private boolean orderChanged = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            intent.getExtras();
        } //onreceive
    };
    /**
     * Builds the screen in a fixed order. The bridge and sensor buckets come first, then the lists
     * from the extras, then the three sections, and finally the touch helper. The section adapters
     * need the lists, and the list needs the root adapter before the touch helper is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set by its resource id. Right after it, the result is preset to
        // RESULT_CANCELED with the launching intent, so every finish() that does not go through
        // saveRule, or the 12345 result branch, reports a cancel to the caller.
        setContentView(2131624008);
        //
        setResult(RESULT_CANCELED, getIntent());
        //
        globalData = (GlobalData) getApplicationContext();
        // The application object is cast to GlobalData to reach the selected bridge. The bridge's
        // scene-selection flag is cleared and its scenes are copied into existingNames before the
        // sensors are sorted into buckets.
        dataManager = globalData.getSelectedBridge();
        dataManager.setScenesSelected(false);
        existingNames.addAll(dataManager.getScenes());
        // Must run after dataManager is assigned and before any add or edit path, because all of
        // them read the sensor buckets.
        loadSensors();
        //
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_rules_toolbar);
        // The toolbar becomes the action bar that holds the save menu and the home-as-up button.
        setSupportActionBar(toolbar);
        //
        recyclerView = findViewById(R.id.recycler_view);
        // If the intent carries extras, both lists and the rule name and id come from them. A
        // missing name or id becomes an empty string. If there are no extras, both lists start
        // empty and ruleName stays the empty default, which saveRule rejects until the user types
        // a name.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.conditions = (ArrayList<MyCondition>) extras.getSerializable("EXTRA_CONDITIONS_LIST");
            this.actions = (ArrayList<MyAction>) extras.getSerializable("EXTRA_ACTIONS_LIST");
            this.ruleName = extras.getString("EXTRA_RULE_NAME", "");
            this.ruleId = extras.getString("EXTRA_RULE_ID", "");
        } else {
            this.conditions = new ArrayList<>();
            this.actions = new ArrayList<>();
        }
        //
        adapter = new ItemAdapter();
        // The root adapter reports drags to onItemMoved and asks canDrag which rows may be
        // dragged. Only condition and action cards qualify, so the name field and the section
        // headers stay in place.
        adapter.setMoveListener(this); // we listen to changes
        adapter.setDragFilter(this); // we check what items can be dragged
        //
        ruleNameItem = new EditTextItemAdapter(this, getString(2132019267),
                getString(2132019263), ruleName, 0);
        // The name section is added first so it sits above the condition and action sections. It
        // starts with the current ruleName and reports each edit to onTextEdited.
        ruleNameItem.setListener(this);
        adapter.addSection(ruleNameItem);
        // conditions
        String title = getString(2132018892);
        // The last argument, 234, is the alert id the conditions section reports to
        // onButtonClicked when its add button is pressed. That method uses it to tell a condition
        // add from an action add.
        conditionsAdapter = new ConditionAdapter(this, title,
                getString(2132018899),
                getString(2132018889), conditions, 234);
        conditionsAdapter.setConditionListener(this);
        conditionsAdapter.setButtonListener(this);
        adapter.addSection(conditionsAdapter);
        // actions
        actionsAdapter = new ActionAdapter(this, getString(2132018883),
                getString(2132018884),
                getString(2132018881), actions, 123);
        // The actions section is built the same way with alert id 123. Its card clicks go to
        // onActionClicked and its add button to onButtonClicked.
        actionsAdapter.setActionListener(this);
        actionsAdapter.setButtonListener(this);
        adapter.addSection(actionsAdapter);
        //
        int offset = getResources().getDimensionPixelOffset(2131165212);
        // The spacing between rows is read from a dimension resource in pixels and applied with a
        // SpacingDecoration.
        recyclerView.addItemDecoration(new SpacingDecoration(offset));
        recyclerView.setAdapter(adapter);
        // create ItemTouchHelper with SwipeDragCallback and attach to recycler view
        touchCallback = new SwipeDragCallback(adapter);
        // The ItemTouchHelper wires the SwipeDragCallback into the RecyclerView, so drags reach
        // the adapter while the activity's canDrag decides which rows may move.
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The activity also listens to raw touches, so it sees the ACTION_UP that ends a drag and
        // can redraw once.
        recyclerView.setOnTouchListener(this);
        //
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar shows the home arrow. Tapping it goes through onOptionsItemSelected to
        // onBackPressed.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The flag is reset after setup, so opening a rule and leaving unchanged closes without
        // the save prompt.
        hasChanges = false;
    }
    @Override
    public void onResume () {
        super.onResume();
    }
    @Override
    public void onPause () {
        super.onPause();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(de.dravilix.all4hue.R.menu.generic_save_menu, menu);
        // The save menu item is inflated here and handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every context item is reported as consumed without any other effect.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so unsaved changes still trigger the prompt. Save runs
        // saveRule, which may stay on this screen if validation fails or the refresh picker opens.
        // Every item, handled or not, is then passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                // home button pressed
                onBackPressed();
                break;
            }
            case R.id.action_save: {
                // Save rule
                saveRule();
                break;
            }
            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    } // menu handler

    @Override
    public void onBackPressed() {       
        // With changes pending, dialog id 100 is requested, and onCreateDialog shows the
        // save-or-discard prompt. Otherwise the activity closes with the RESULT_CANCELED result
        // preset in onCreate.
        if(hasChanges) {
            showDialog(100);
        } else {
            this.finish(); // close activity
        } //changes
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // ask whether to save the changed rule
        if(id==100) {
            // For id 100 a MessageDialogFragment is built from string resources and shown through
            // the fragment manager. Its positive button runs saveRule through SaveRuleListener,
            // and its negative button closes without saving through CancelListener. The superclass
            // result is returned for every id.
            MessageDialogFragment fragment = MessageDialogFragment.createFromResources(this, 2132017773, 2132017255);
            fragment.setPositiveButton(2132017799, new SaveRuleListener());
            fragment.setNegativeButton(2132017788, new CancelListener());
            fragment.showDialog(getFragmentManager());
        }
        return super.onCreateDialog(id);
    }

    private void openConditionSelection() {
        // Starts the condition picker under request code 1550, passing the simple class names to
        // leave out. MyConditionAlarm is always left out. MyConditionSwitch2023 is also left out
        // when loadSensors found no switch sensors, so it cannot be picked without a sensor.
        Intent i = new Intent(getApplicationContext(), ActivityConditionSelection.class);
        ArrayList<String> ignored = new ArrayList<>();
        ignored.add("MyConditionAlarm");
        if(switchSensors.size()==0) {
            ignored.add(MyConditionSwitch2023.class.getSimpleName());
        }
        i.putExtra("EXTRA_IGNORE_CLASSES", ignored);
        startActivityForResult(i, 1550);
    }

    /**
     * Chooses the editor for an existing condition by its class and then by its type. Type 0 opens
     * the sensor-specific editor under that class's edit code. Types 1 and 2 open the refresh
     * editor under code 1301, except groups, which use 99998. Any other type returns without
     * starting anything. Every editor gets the list index, so the result handler can find the same
     * condition again.
     */
    private void editCondition(MyCondition myC, int index) {
        Intent i;
        int requestCode;
        // Daylight conditions get no sensor list because loadSensors keeps at most one daylight
        // sensor. The editor gets the enabled flag and the sensor's uniqueId.
        if(myC instanceof MyConditionDaylight) {
            requestCode = 11;
            switch (myC.type) {
                case 0: {
                    i = new Intent(getApplicationContext(), ActivityConditionDaylightSensor.class);
                    i.putExtra("EXTRA_CONDITION_BOOLEAN", myC.enabled);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    break;
                }
                // Cases 1 and 2 share the refresh editor. type goes out as the mode, secondary as
                // the timer seconds, mode as the mode type, and getOptions as the labels. The 1301
                // handler writes these fields back under the same names.
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX",index);
                    i.putExtra("EXTRA_CONDITION_MODE",myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE",myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS",myC.getOptions());
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
        }
        else if(myC instanceof MyConditionSwitch2023) {
            // Switch2023 edits use code 4951. Its result branch reloads the sensor by id to
            // refresh the name, entries and sensor type, and sends only the event value here.
            requestCode = 4951;
            switch (myC.type) {
                case 0: {
                    i = new Intent(getApplicationContext(), ActivityConditionSwitchGeneral.class);
                    i.putExtra("EXTRA_EVENT_VALUE", myC.value);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", switchSensors);
                    break;
                }
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX",index);
                    i.putExtra("EXTRA_CONDITION_MODE",myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE",myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS",myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", switchSensors);
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
        }
        else if(myC instanceof MyConditionRotary2023) {
            // The cast gives access to the rotary-only fields rotation and comparison, sent as
            // EXTRA_PROMILLE and EXTRA_OPERATOR. The result branch with code 211 writes them back
            // and takes the name and rules from the sensor looked up by id.
            MyConditionRotary2023 foh = (MyConditionRotary2023) myC;
            requestCode = 211;
            switch (myC.type) {
                case 0: {
                    i = new Intent(getApplicationContext(), ActivityConditionRotaryFOH.class);
                    i.putExtra("EXTRA_PROMILLE", foh.rotation);
                    i.putExtra("EXTRA_OPERATOR", foh.comparison);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", rotarySensors);
                    break;
                }
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX",index);
                    i.putExtra("EXTRA_CONDITION_MODE",myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE",myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS",myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", rotarySensors);
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
        }

        else if(myC instanceof MyConditionMemory) {
            // For memory conditions, value is the compared value and tertiary is sent as the
            // operator. The 41 branch writes both back together with the id and name.
            requestCode = 41;
            switch (myC.type){
                case 0: {
                    i = new Intent(getApplicationContext(), ActivityConditionMemorySensor.class);
                    i.putExtra("EXTRA_CONDITION_VALUE", myC.value);
                    i.putExtra("EXTRA_CONDITION_OPERATOR", myC.tertiary);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", memorySensors);
                    break;
                }
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_CONDITION_MODE", myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS", myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE", myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS", myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", memorySensors);
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
        }
        else if(myC instanceof MyConditionFlag) {
            // Flag conditions send their enabled flag as EXTRA_CONDITION_STATE and the flag sensor
            // bucket as the choices.
            requestCode = 341;
            switch (myC.type) {
                case 0: {
                    i = new Intent(getApplicationContext(), ActivityConditionFlagSensor.class);
                    i.putExtra("EXTRA_CONDITION_STATE", myC.enabled);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", flagSensors);
                    break;
                }
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_CONDITION_MODE", myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS", myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE", myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS", myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", flagSensors);
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
        }
        else if(myC instanceof MyConditionPresence) {
            // Presence conditions send their enabled flag and the presence bucket. The 61 branch
            // writes back only the flag and the sensor id.
            requestCode = 61;
            switch (myC.type) {
                case 0: {
                    i = new Intent(getApplicationContext(), ActivityConditionMotionSensor.class);
                    i.putExtra("EXTRA_CONDITION_BOOLEAN", myC.enabled);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", presenceSensors);
                    break;
                }
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_CONDITION_MODE", myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS", myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE", myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS", myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", presenceSensors);
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
        }

        else if(myC instanceof MyConditionGroup) {
            // Groups differ from sensor conditions in two ways. Type 0 sends no list, only
            // expectedValue and stateIndex. Types 1 and 2 open ActivityConditionGroupRefresh with
            // the bridge's groups as the list, under code 99998 instead of 1301, so the group
            // handler writes the id and name back.
            ArrayList groups;
            requestCode = 71;
            switch (myC.type) {
                case 0: {
                    MyConditionGroup myGS = (MyConditionGroup) myC;
                    i = new Intent(getApplicationContext(), ActivityConditionGroupSensor.class);
                    i.putExtra("EXTRA_CONDITION_INDEX",index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_CONDITION_VALUE", myGS.expectedValue);
                    i.putExtra("EXTRA_CONDITION_MODE", myGS.stateIndex);
                    break;
                }
                case 1:
                case 2: {
                    groups = dataManager.getGroups();
                    i = new Intent(getApplicationContext(), ActivityConditionGroupRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX",index);
                    i.putExtra("EXTRA_CONDITION_MODE",myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE",myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS",myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", groups);
                    requestCode = 99998;
                    break;
                }
                default: {
                    return;
                }
            }
        }
        else if(myC instanceof MyConditionGroupStream) {
            // Group stream conditions have no type switch. Every one opens the stream editor with
            // its active flag under code 171.
            MyConditionGroupStream myGS = (MyConditionGroupStream) myC;
            requestCode = 171;
            i = new Intent(getApplicationContext(), ActivityConditionGroupStreamSensor.class);
            i.putExtra("EXTRA_CONDITION_INDEX",index);
            i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
            i.putExtra("EXTRA_CONDITION_STREAM", myGS.active);
        }
        else if(myC instanceof MyConditionTemp) {
            // Temperature conditions send comparison as the operator and threshold as
            // EXTRA_TEMP_SCALED. The add branch with code 80 uses 2000 and 1 as defaults for these
            // two values.
            requestCode = 81;
            switch (myC.type) {
                case 0: {
                    MyConditionTemp myTS = (MyConditionTemp) myC;
                    i = new Intent(getApplicationContext(), ActivityConditionTempSensor.class);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", temperatureSensors);
                    i.putExtra("EXTRA_OPERATOR", myTS.comparison);
                    i.putExtra("EXTRA_TEMP_SCALED", myTS.threshold);
                    break;
                }
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_CONDITION_MODE", myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS", myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE", myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS", myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", temperatureSensors);
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
        }
        else if(myC instanceof MyConditionAmbience) {
            // Ambience conditions send their mode2 field as EXTRA_MODE. The base-class mode field
            // goes only to the refresh editor, as the mode type.
            requestCode = 91;
            switch (myC.type) {
                case 0: {
                    MyConditionAmbience myAS = (MyConditionAmbience) myC;
                    i = new Intent(getApplicationContext(), ActivityConditionAmbienceSensor.class);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", ambienceSensors);
                    i.putExtra("EXTRA_MODE", myAS.mode2);
                    break;
                }
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX", index);
                    i.putExtra("EXTRA_CONDITION_MODE", myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS", myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE", myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS", myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", ambienceSensors);
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
            }
        else if(myC instanceof MyConditionTime) {
            // Time conditions have no sensor and no type switch. The editor gets negated, the
            // start and end times and the weekdays, and returns them under code 201.
            requestCode = 201;
            MyConditionTime myTS = (MyConditionTime) myC;
            i = new Intent(getApplicationContext(), ActivityConditionTimeSensor.class);
            i.putExtra("EXTRA_CONDITION_INDEX", index);
            i.putExtra("EXTRA_CONDITION_OPERATOR", myTS.negated);
            i.putExtra("EXTRA_CONDITION_START", myTS.startTime);
            i.putExtra("EXTRA_CONDITION_END", myTS.endTime);
            i.putExtra("EXTRA_CONDITION_DAYS", myTS.weekdays);
        }
        else if(myC instanceof MyConditionSensorSwitch) {
            // Sensor-switch conditions are offered every sensor of the bridge, not one bucket, in
            // both the plain editor and the refresh editor.
            ArrayList<MySensor> sensors = dataManager.getSensors();
            requestCode = 351;
            switch (myC.type) {
                case 0: {
                    i = new Intent(getApplicationContext(), ActivityConditionSensorSwitch.class);
                    i.putExtra("EXTRA_CONDITION_STATE", myC.enabled);
                    i.putExtra("EXTRA_CONDITION_INDEX",index);
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", sensors);
                    break;
                }
                case 1:
                case 2: {
                    i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                    i.putExtra("EXTRA_CONDITION_INDEX",index);
                    i.putExtra("EXTRA_CONDITION_MODE",myC.type);
                    i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",myC.secondary);
                    i.putExtra("EXTRA_CONDITION_MODE_TYPE",myC.mode);
                    i.putExtra("EXTRA_CONDITION_MODE_STRINGS",myC.getOptions());
                    i.putExtra("EXTRA_SENSOR_ID", myC.uniqueId);
                    i.putExtra("EXTRA_SENSOR_LIST", sensors);
                    requestCode = 1301;
                    break;
                }
                default: {
                    return;
                }
            }
        }
        else if(myC instanceof MyConditionUnknown) {
            // Conditions the app cannot model are edited as raw address, operator and value
            // strings. The 191 branch passes them to setRule.
            requestCode = 191;
            MyConditionUnknown myUS = (MyConditionUnknown) myC;
            i = new Intent(getApplicationContext(), ActivityConditionUnknown.class);
            i.putExtra("EXTRA_CONDITION_INDEX", index);
            i.putExtra("EXTRA_ADDRESS", myUS.getAddress());
            i.putExtra("EXTRA_OPERATOR", myUS.getOperator());
            i.putExtra("EXTRA_VALUE", myUS.getValue());
        }
        else {
            // Any condition class not handled above only gets a toast, and no editor starts.
            Toast.makeText(this, 2132018928, Toast.LENGTH_LONG).show();
            return;
        }
        // Every branch that reaches this line has set both the intent and the request code.
        // Branches without an editor have already returned.
        startActivityForResult(i, requestCode);
    }

    /**
     * Maps the simple class name chosen in the action picker, compared without regard to case, to
     * an editor activity and an add code between 100 and 113. Memory, flag, timer and
     * sensor-switch actions need data from the bridge. When their list is empty a toast is shown
     * and nothing starts. An unmatched name returns silently.
     */
    private void addActionByClass (String actionClass){
        Intent i;
        int requestCode;
        Toast toast;
        if(actionClass.equalsIgnoreCase(MyActionOnOff.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionOff.class);
            requestCode = 105;
        }
        else if(actionClass.equalsIgnoreCase(MyActionScene.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionScene.class);
            requestCode = 106;
        }
        else if(actionClass.equalsIgnoreCase(MyActionSceneStore.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionSceneStore.class);
            requestCode = 110;
        }
        else if(actionClass.equalsIgnoreCase(MyActionFlash.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionFlash.class);
            requestCode = 103;
        }
        else if(actionClass.equalsIgnoreCase(MyActionBrightness.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionBrightness.class);
            requestCode = 100;
        }
        else if(actionClass.equalsIgnoreCase(MyActionColorloop.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionColorloop.class);
            requestCode = 102;
        }
        else if(actionClass.equalsIgnoreCase(MyActionMemory.class.getSimpleName())) {
            // Memory actions need at least one memory sensor. The bucket is sent so the editor can
            // offer only those sensors.
            if(memorySensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityActionMemory.class);
                i.putExtra("EXTRA_SENSOR_LIST", memorySensors);
                requestCode = 104;
            } else {
                toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

        }
        else if(actionClass.equalsIgnoreCase(MyActionFlag.class.getSimpleName())) {
            if(flagSensors.size()>0) {
                // Flag actions follow the same pattern with the flag bucket and code 112. With no
                // flag sensors the same toast resource as the memory case is shown.
                i = new Intent(getApplicationContext(), ActivityActionFlag.class);
                i.putExtra("EXTRA_SENSOR_LIST", flagSensors);
                requestCode = 112;
            } else {
                toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(actionClass.equalsIgnoreCase(MyActionColor.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionColor.class);
            requestCode = 101;
        }
        else if(actionClass.equalsIgnoreCase(MyActionCt.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionCt.class);
            requestCode = 108;
        }
        else if(actionClass.equalsIgnoreCase(MyActionHue.class.getSimpleName())) {
            i = new Intent(getApplicationContext(), ActivityActionHue.class);
            requestCode = 113;
        }
        else if(actionClass.equalsIgnoreCase(MyActionTimer.class.getSimpleName())) {
            // Timer actions are offered only when the bridge has timers. The timer list itself is
            // sent to the editor.
            ArrayList timers = dataManager.getTimers();
            if(timers.size()>0) {
                i = new Intent(getApplicationContext(), ActivityActionTimer.class);
                i.putExtra("EXTRA_TIMERS_LIST", timers);
                requestCode = 109;
            } else {
                toast = Toast.makeText(this, 2132018932, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(actionClass.equalsIgnoreCase(MyActionSensorSwitch.class.getSimpleName())) {
            // Sensor-switch actions offer every sensor of the bridge and need at least one.
            ArrayList<MySensor> sensors = dataManager.getSensors();
            if(sensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityActionSensorSwitch.class);
                i.putExtra("EXTRA_SENSOR_LIST", sensors);
                requestCode = 111;
            } else {
                toast = Toast.makeText(this, 2132018924, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }

        else {
            // A name that matches no known action returns without feedback.
            return;
        }
        startActivityForResult(i,requestCode);

    }

    /**
     * Maps the simple class name chosen in the condition picker to an editor and an add code. Each
     * add code is one below the matching edit code used by editCondition: daylight 10/11, switch
     * 4950/4951, rotary 210/211, memory 40/41, flag 340/341, presence 60/61, group 70/71, stream
     * 170/171, temperature 80/81, ambience 90/91, time 200/201, sensor switch 350/351.
     */
    private void addConditionByClass (String conditionClass){
        Intent i;
        int requestCode;
        Toast toast;
        if (conditionClass.equalsIgnoreCase(MyConditionDaylight.class.getSimpleName())) {
            // Without a daylight sensor this returns with no toast. With one, its id is preset
            // because only one daylight sensor is kept.
            if(daylightSensor!=null) {
                i = new Intent(getApplicationContext(), ActivityConditionDaylightSensor.class);
                i.putExtra("EXTRA_SENSOR_ID", daylightSensor.id);
                requestCode = 10;
            } else {
                return;
            }
        }
        else if (conditionClass.equalsIgnoreCase(MyConditionSwitch2023.class.getSimpleName())) {
            // Switch2023 conditions need a switch sensor. openConditionSelection already hides
            // this class when the bucket is empty, so the toast path is reached only through the
            // refresh dialog.
            if (switchSensors.size() > 0) {
                i = new Intent(getApplicationContext(), ActivityConditionSwitchGeneral.class);
                i.putExtra("EXTRA_SENSOR_LIST", switchSensors);
                requestCode = 4950;
            } else {
                toast = Toast.makeText(this, 2132018925, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionRotary2023.class.getSimpleName())){
            if (rotarySensors.size() > 0) {
                i = new Intent(getApplicationContext(), ActivityConditionRotaryFOH.class);
                i.putExtra("EXTRA_SENSOR_LIST", rotarySensors);
                requestCode = 210;
            } else {
                toast = Toast.makeText(this, 2132018920, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionMemory.class.getSimpleName())) {
            if(memorySensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionMemorySensor.class);
                i.putExtra("EXTRA_SENSOR_LIST", memorySensors);
                requestCode = 40;
            } else {
                toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

        }
        else if(conditionClass.equalsIgnoreCase(MyConditionFlag.class.getSimpleName())) {
            if(flagSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionFlagSensor.class);
                i.putExtra("EXTRA_SENSOR_LIST", flagSensors);
                requestCode = 340;
            } else {
                toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionPresence.class.getSimpleName())) {
            if(presenceSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionMotionSensor.class);
                i.putExtra("EXTRA_SENSOR_LIST", presenceSensors);
                requestCode = 60;
            } else {
                toast = Toast.makeText(this, 2132018922, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionGroup.class.getSimpleName())) {
            // Group conditions need no bucket. The editor starts with id "0", and the 70 branch
            // reads the chosen group id and name from the result.
            i = new Intent(getApplicationContext(), ActivityConditionGroupSensor.class);
            i.putExtra("EXTRA_SENSOR_ID","0"); // use all lights
            requestCode = 70;
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionGroupStream.class.getSimpleName())) {
            // Group stream conditions start the same way as groups, with id "0", under add code
            // 170.
            i = new Intent(getApplicationContext(), ActivityConditionGroupStreamSensor.class);
            i.putExtra("EXTRA_SENSOR_ID","0"); // use all lights
            requestCode = 170;
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionTemp.class.getSimpleName())) {
            if(temperatureSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionTempSensor.class);
                i.putExtra("EXTRA_SENSOR_LIST", temperatureSensors);
                requestCode = 80;
            } else {
                toast = Toast.makeText(this, 2132018931, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionAmbience.class.getSimpleName())) {
            if(ambienceSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionAmbienceSensor.class);
                i.putExtra("EXTRA_SENSOR_LIST", ambienceSensors);
                requestCode = 90;
            } else {
                toast = Toast.makeText(this, 2132018918, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionTime.class.getSimpleName())) {
            // Time conditions have no prerequisite, and the editor starts with no extras.
            i = new Intent(getApplicationContext(), ActivityConditionTimeSensor.class);
            requestCode = 200;
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionSensorSwitch.class.getSimpleName())) {
            ArrayList<MySensor> sensors = dataManager.getSensors();
            if(sensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionSensorSwitch.class);
                i.putExtra("EXTRA_SENSOR_LIST", sensors);
                requestCode = 350;
            } else {
                toast = Toast.makeText(this, 2132018924, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else {
            return;
        }
        startActivityForResult(i,requestCode);

    }

    /**
     *  Creates only refresh conditions.
     * @param conditionClass simple class name of the condition
     */

    private void refreshConditionByClass (String conditionClass){
        // Every branch opens the refresh editor with mode 1 and timer 0 and passes the class's own
        // label array as the mode strings. Groups use ActivityConditionGroupRefresh. The codes
        // 13003 to 13012 and 99999 each select one result branch, which builds a new refresh
        // condition of the same class from the returned sensor id.
        Intent i;
        int requestCode;
        Toast toast;
        // Memory refresh needs a memory sensor. The labels come from MyConditionMemory.stateNames
        // and the result returns under 13003.
        if (conditionClass.equalsIgnoreCase(MyConditionMemory.class.getSimpleName())) {
            if(memorySensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionMemory.stateNames);
                i.putExtra("EXTRA_SENSOR_LIST", memorySensors);
                requestCode = 13003;
            } else {
                toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionFlag.class.getSimpleName())) {
            // Flag refresh uses code 13004. When the flag bucket is empty the same toast resource
            // as the memory case is shown.
            if(flagSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionFlag.stateNames);
                i.putExtra("EXTRA_SENSOR_LIST", flagSensors);
                requestCode = 13004;
            } else {
                toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionPresence.class.getSimpleName())) {
            if(presenceSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionPresence.stateNames);
                i.putExtra("EXTRA_SENSOR_LIST", presenceSensors);
                requestCode = 13005;
            } else {
                toast = Toast.makeText(this, 2132018922, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (conditionClass.equalsIgnoreCase(MyConditionTemp.class.getSimpleName())) {
            // Temperature and Switch2023 refresh pass a keys array as labels, and sensor-switch
            // refresh passes configKeys. The other kinds pass stateNames.
            if(temperatureSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionTemp.keys);
                i.putExtra("EXTRA_SENSOR_LIST", temperatureSensors);
                requestCode = 13006;
            } else {
                toast = Toast.makeText(this, 2132018931, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionAmbience.class.getSimpleName())) {
            if(ambienceSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionAmbience.stateNames);
                i.putExtra("EXTRA_SENSOR_LIST", ambienceSensors);
                requestCode = 13007;
            } else {
                toast = Toast.makeText(this, 2132018918, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }

        else if(conditionClass.equalsIgnoreCase(MyConditionRotary2023.class.getSimpleName())) {
            if(rotarySensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionRotary2023.stateNames);
                i.putExtra("EXTRA_SENSOR_LIST", rotarySensors);
                requestCode = 13009;
            } else {
                toast = Toast.makeText(this, 2132018923, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(conditionClass.equalsIgnoreCase(MyConditionSwitch2023.class.getSimpleName())) {
            if(switchSensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionSwitch2023.keys);
                i.putExtra("EXTRA_SENSOR_LIST", switchSensors);
                requestCode = 13010;
            } else {
                toast = Toast.makeText(this, 2132018926, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if (conditionClass.equalsIgnoreCase(MyConditionSensorSwitch.class.getSimpleName())) {
            ArrayList<MySensor> sensors = dataManager.getSensors();
            if(sensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionSensorSwitch.configKeys);
                i.putExtra("EXTRA_SENSOR_LIST", sensors);
                requestCode = 13011;
            } else {
                toast = Toast.makeText(this, 2132018924, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }

        else if (conditionClass.equalsIgnoreCase(MyConditionDaylight.class.getSimpleName())) {
            if(daylightSensor!=null) {
                i = new Intent(getApplicationContext(), ActivityConditionRefresh.class);
                i.putExtra("EXTRA_CONDITION_MODE", 1);
                i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
                i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionDaylight.stateNames);
                // The single daylight sensor is wrapped in a one-element list, so the refresh
                // editor gets the same list extra as the other kinds.
                i.putExtra("EXTRA_SENSOR_LIST", new ArrayList<>(Arrays.asList(daylightSensor)));
                requestCode = 13012;

            } else {
                return;
            }
        }
        else if (conditionClass.equalsIgnoreCase(MyConditionGroup.class.getSimpleName())) {
            // Group refresh needs no sensor check. The bridge's groups are passed as the list, and
            // the result returns under 99999.
            i = new Intent(getApplicationContext(), ActivityConditionGroupRefresh.class);
            i.putExtra("EXTRA_CONDITION_MODE", 1);
            i.putExtra("EXTRA_CONDITION_TIMER_SECONDS",0); // seconds, disable Timer
            i.putExtra("EXTRA_CONDITION_MODE_STRINGS", MyConditionGroup.stateNames);
            ArrayList groups = dataManager.getGroups();
            i.putExtra("EXTRA_SENSOR_LIST", groups);
            requestCode = 99999;
        }
        else {
            return;
        }
        startActivityForResult(i,requestCode);
    }

    private void loadSensors () {
        /*
            Load sensors and store the sensors needed for the conditions and actions.
         */
        memorySensors.clear();
        flagSensors.clear();
        daylightSensor = null;
        lightstateSensor = null;
        presenceSensors.clear();
        temperatureSensors.clear();
        ambienceSensors.clear();
        switchSensors.clear();
        rotarySensors.clear();
        //
        ArrayList<MySensor> sensors = dataManager.getSensors();
        // Each sensor is tested against the types in order, and continue stops at the first bucket
        // it joins. The generic-status test has no continue, so a sensor added to memorySensors is
        // still tested against the later types. Daylight and light-state sensors overwrite their
        // field, so the last match wins.
        if(sensors.size()>0) {
            for(int j=0; j< sensors.size(); j++) {
                MySensor mySensor = sensors.get(j);
                if(mySensor instanceof MySensorGenericStatus) {
                    memorySensors.add(mySensor);
                }
                if(mySensor instanceof MySensorGenericFlag) {
                    flagSensors.add(mySensor);
                    continue;
                }
                if(mySensor instanceof MySensorDaylight) {
                    daylightSensor = (MySensorDaylight) mySensor;
                    continue;
                }
                if(mySensor instanceof MySensorSwitch2023) {
                    switchSensors.add(mySensor);
                    continue;
                }
                if(mySensor instanceof MySensorRotary2023) {
                    rotarySensors.add(mySensor);
                    continue;
                }
                if(mySensor instanceof MySensorLightstate) {
                    lightstateSensor = (MySensorLightstate) mySensor;
                    continue;
                }
                if(mySensor instanceof MySensorPresence) {
                    presenceSensors.add(mySensor);
                    continue;
                }
                if(mySensor instanceof MySensorTemperature) {
                    temperatureSensors.add(mySensor);
                    continue;
                }
                if(mySensor instanceof MySensorAmbience) {
                    ambienceSensors.add(mySensor);
                    continue;
                }
            } // all sensors
        }
    }

    /**
     * Refuses to save with a toast when the name is empty or longer than 32 characters, or when
     * either list is empty. It then counts refresh conditions per sensor kind. If some kind has a
     * plain condition but the rule has no refresh condition at all, it opens the refresh picker
     * instead of saving.
     */
    private void saveRule() {
        // check name
        int len = ruleName.length();
        // The length checks accept 1 to 32 characters. A 32-character name passes, and a
        // 33-character name hits the second check.
        if(len<=0) {
            Toast.makeText(this, 2132018915, Toast.LENGTH_LONG).show();
            return;
        }
        if(len>=33) {
            Toast.makeText(this, 2132018909, Toast.LENGTH_LONG).show();
            return;
        }
        // A rule needs at least one condition and one action. Each empty list has its own toast,
        // and the condition check runs first.
        if(conditions.size()<=0) {
            Toast.makeText(this, 2132018914, Toast.LENGTH_LONG).show();
            return;
        }
        if(actions.size()<=0) {
            Toast.makeText(this, 2132018913, Toast.LENGTH_LONG).show();
            return;
        }
        //
        // check if presence condition should be refreshed!
        // check if temp condition should be refreshed!
        // check if ambience condition should be refreshed!
        // check if memory condition should be refreshed!
        // check if flag condition should be refreshed!
        // check if switch condition should be refreshed!
        //
        String presenceId = "";
        // The same scan repeats for each kind. A condition whose hasCompoundType is true counts as
        // a refresh condition, both for that kind and in the shared refreshConditions total.
        // Otherwise its uniqueId and id are remembered, so the last plain condition of that kind
        // names the picker entry.
        String presenceName = "";
        int presenceRefreshConditionPresent = 0;
        int refreshConditions = 0; // refresh conditions already in the rule
        int missingRefreshes = 0; // sensor conditions without a refresh condition
        // Presence uses an int flag, 0 or 1, where the other kinds use a boolean. Only the test
        // against 0 matters.
        for(int i=0; i<conditions.size(); i++) {
            MyCondition myCondition = conditions.get(i);
            if(myCondition instanceof MyConditionPresence) {
                if(myCondition.hasCompoundType()) {
                    refreshConditions++;
                    presenceRefreshConditionPresent = 1; // noted
                } else {
                    presenceId = myCondition.uniqueId;
                    presenceName = myCondition.id;
                }
            }
        }
        // A kind adds one to missingRefreshes only when it has a plain condition and no refresh
        // condition of its own.
        if(presenceId.length()>0) {
            if(presenceRefreshConditionPresent == 0) {
                missingRefreshes++; // requires presence refresh!
            }
        }
        //
        String tempId = "";
        String tempName = "";
        boolean tempRefreshPresent = false;
        for(int i=0; i<conditions.size(); i++) {
            MyCondition myCondition = conditions.get(i);
            if(myCondition instanceof MyConditionTemp) {
                if(myCondition.hasCompoundType()) {
                    refreshConditions++;
                    tempRefreshPresent = true; // noted
                } else {
                    tempId = myCondition.uniqueId;
                    tempName = myCondition.id;
                }
            }
        }
        if(tempId.length()>0) {
            if(!tempRefreshPresent) {
                missingRefreshes++; // requires temp refresh!
            }
        }
        //
        String ambienceId = "";
        String ambienceName = "";
        boolean ambienceRefreshPresent = false;
        for(int i=0; i<conditions.size(); i++) {
            MyCondition myCondition = conditions.get(i);
            if(myCondition instanceof MyConditionAmbience) {
                if(myCondition.hasCompoundType()) {
                    refreshConditions++;
                    ambienceRefreshPresent = true; // noted
                } else {
                    ambienceId = myCondition.uniqueId;
                    ambienceName = myCondition.id;
                }
            }
        }
        if(ambienceId.length()>0) {
            if(!ambienceRefreshPresent) {
                missingRefreshes++; // requires ambience refresh!
            }
        }
        //
        String memoryId = "";
        String memoryName = "";
        boolean memoryRefreshPresent = false;
        for(int i=0; i<conditions.size(); i++) {
            MyCondition myCondition = conditions.get(i);
            if(myCondition instanceof MyConditionMemory) {
                if(myCondition.hasCompoundType()) {
                    refreshConditions++;
                    memoryRefreshPresent = true; // noted
                } else {
                    memoryId = myCondition.uniqueId;
                    memoryName = myCondition.id;
                }
            }
        }
        if(memoryId.length()>0) {
            if(!memoryRefreshPresent) {
                missingRefreshes++; // requires memory refresh!
            }
        }
        //
        String flagId = "";
        String flagName = "";
        boolean flagRefreshPresent = false;
        for(int i=0; i<conditions.size(); i++) {
            MyCondition myCondition = conditions.get(i);
            if(myCondition instanceof MyConditionFlag) {
                if(myCondition.hasCompoundType()) {
                    refreshConditions++;
                    flagRefreshPresent = true; // noted
                } else {
                    flagId = myCondition.uniqueId;
                    flagName = myCondition.id;
                }
            }
        }
        if(flagId.length()>0) {
            if(!flagRefreshPresent) {
                missingRefreshes++; // requires flag refresh!
            }
        }
        //
        String switchId = "";
        String switchName = "";
        boolean switchRefreshPresent = false;
        // The switch entry's icon starts from a fixed drawable resource. getTypeCode of the last
        // plain switch condition replaces it, so the picker shows that switch's icon.
        int iconId = 2131231337;
        for(int i=0; i<conditions.size(); i++) {
            MyCondition myCondition = conditions.get(i);
            if (myCondition instanceof MyConditionSwitch2023) {
                if (myCondition.hasCompoundType()) {
                    refreshConditions++;
                    switchRefreshPresent = true; // noted
                } else {
                    switchId = myCondition.uniqueId;
                    switchName = myCondition.id;
                    iconId = myCondition.getTypeCode();
                }
            }
        }
        if(switchId.length()>0) {
            if(!switchRefreshPresent) {
                missingRefreshes++; // requires switch refresh!
            }
        }
        // rotary
        String rotaryID = "";
        String rotaryName = "";
        boolean rotaryRefreshPresent = false;
        for(int i=0; i<conditions.size(); i++) {
            MyCondition myCondition = conditions.get(i);
            if (myCondition instanceof MyConditionRotary2023) {
                if (myCondition.hasCompoundType()) {
                    refreshConditions++;
                    rotaryRefreshPresent = true; // noted
                } else {
                    rotaryID = myCondition.uniqueId;
                    rotaryName = myCondition.id;
                }
            }
        }
        if(rotaryID.length()>0) {
            if(!rotaryRefreshPresent) {
                missingRefreshes++; // requires rotary refresh!
            }
        }

        //
        String daylightId = "";
        // Daylight is the last kind scanned. Only conditions of the kinds scanned above can add to
        // missingRefreshes.
        String daylightName = "";
        boolean daylightRefreshPresent = false;
        for(int i=0; i<conditions.size(); i++) {
            MyCondition myCondition = conditions.get(i);
            if(myCondition instanceof MyConditionDaylight) {
                if(myCondition.hasCompoundType()) {
                    refreshConditions++;
                    daylightRefreshPresent = true; // noted
                } else {
                    daylightId = myCondition.uniqueId;
                    daylightName = myCondition.id;
                }
            }
        }
        if(daylightId.length()>0) {
            if(!daylightRefreshPresent) {
                missingRefreshes++; // requires daylight refresh!
            }
        }

        // offer refresh conditions only if the rule has none yet
        if(missingRefreshes>0 && refreshConditions==0) {
            // show refresh list and return
            ArrayList<IdLabel> refreshes = new ArrayList<>();
            // The picker is offered only when missingRefreshes is positive and refreshConditions
            // is zero. For example, two plain conditions for presence and temperature give missing
            // 2 and refresh 0, so the picker shows both kinds. A plain presence condition next to
            // a temperature refresh condition gives refresh 1, so the rule saves without asking.
            if(presenceId.length()>0 && (presenceRefreshConditionPresent==0)) {
                // Each entry gets the sensor's display name, an icon and the condition's simple
                // class name. The 12345 result branch compares the returned item's label with
                // these same class names.
                refreshes.add(new IdLabel(presenceName, 2131230994,
                        MyConditionPresence.class.getSimpleName()));
            }
            // The remaining kinds are listed in the same order as they were scanned.
            if(tempId.length()>0 && !tempRefreshPresent) {
                refreshes.add(new IdLabel(tempName, 2131231346,
                        MyConditionTemp.class.getSimpleName()));
            }
            if(ambienceId.length()>0 && !ambienceRefreshPresent) {
                refreshes.add(new IdLabel(ambienceName, 2131230993,
                        MyConditionAmbience.class.getSimpleName()));
            }
            if(memoryId.length()>0 && !memoryRefreshPresent) {
                refreshes.add(new IdLabel(memoryName, 2131231341,
                        MyConditionMemory.class.getSimpleName()));
            }
            if(flagId.length()>0 && !flagRefreshPresent) {
                refreshes.add(new IdLabel(flagName, 2131231336,
                        MyConditionFlag.class.getSimpleName()));
            }
            if(switchId.length()>0 && !switchRefreshPresent) {
                refreshes.add(new IdLabel(switchName, iconId,
                        MyConditionSwitch2023.class.getSimpleName()));
            }
            if(rotaryID.length()>0 && !rotaryRefreshPresent) {
                refreshes.add(new IdLabel(rotaryName, 2131231342,
                        MyConditionRotary2023.class.getSimpleName()));
            }

            if(daylightId.length()>0 && !daylightRefreshPresent) {
                refreshes.add(new IdLabel(daylightName, 2131231334,
                        MyConditionDaylight.class.getSimpleName()));
            }
            // free texts
            refreshes.add(new IdLabel(getString(2132018939), 2131231130, "none"));
            // The last entry is labelled "none" and matches no class branch of the 12345 handler.
            // Choosing it saves the rule without adding anything.
            Intent i = new Intent(getApplicationContext(), ActivityRuleRefresh.class);
            i.putExtra("EXTRA_ENTRY_LIST", refreshes);
            // Returns at once. Saving finishes in onActivityResult when the picker answers under
            // 12345. If the picker is cancelled the user stays here with the rule unsaved.
            startActivityForResult(i, 12345);
            return;
        }
        else {
            // assemble result back
            Intent intent = getIntent();
            // The launching intent is reused for the result, so its other extras, such as the rule
            // id, stay next to the sanitized name and both lists.
            intent.putExtra("EXTRA_RULE_NAME", AppUtils.sanitizeName(ruleName));
            intent.putExtra("EXTRA_CONDITIONS_LIST", conditions);
            intent.putExtra("EXTRA_ACTIONS_LIST", actions);
            setResult(RESULT_OK, intent);
            finish();
        }
    } // saveRule method

    private void openActionSelection () {
        // Starts the action picker under code 550 and hides three action classes by their simple
        // names.
        Intent i = new Intent(getApplicationContext(), ActivityActionSelection.class);
        String[] ignore = new String[] {
                "MyActionScenelist"
                , "MyActionDelayed"
                , "MyActionToggle"
        };
        i.putExtra("EXTRA_IGNORE_CLASSES", new ArrayList<>(Arrays.asList(ignore)));
        startActivityForResult(i, 550);
    }

    /**
     * Chooses the editor for an existing action by its class. The index goes out as
     * EXTRA_ACTION_INDEX. Edit codes lie in the 1000 range. Many are the add code plus 900
     * (brightness 100/1000, ct 108/1008), but not all (scene store 110/1011, sensor switch
     * 111/1013, flag 112/1012, hue 113/1014).
     */
    private void editAction(MyAction myA, int index) {
        Intent i;
        int requestCode;
        if(myA instanceof MyActionScene) {
            requestCode = 1006;
            i = new Intent(getApplicationContext(), ActivityActionScene.class);
            // Scene and scene-store actions keep the scene id in detail. The 1006 and 1011
            // handlers write the chosen scene back into detail.
            i.putExtra("EXTRA_SCENE_ID", myA.detail);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if(myA instanceof MyActionSceneStore) {
            requestCode = 1011;
            i = new Intent(getApplicationContext(), ActivityActionSceneStore.class);
            i.putExtra("EXTRA_SCENE_ID", myA.detail);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if( myA instanceof MyActionMemory ) {
            Toast toast;
            // The memory editor needs the bucket even when editing, so with no memory sensors left
            // the action cannot be opened.
            if(memorySensors.size()>0) {
                i = new Intent(getApplicationContext(), ActivityActionMemory.class);
                i.putExtra("EXTRA_ACTION_VALUE", myA.index);
                i.putExtra("EXTRA_ACTION_ID", myA.key);
                i.putExtra("EXTRA_ACTION_INDEX", index);
                i.putExtra("EXTRA_SENSOR_LIST", memorySensors);
                requestCode = 1004;
            } else {
                toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if( myA instanceof MyActionFlag ) {
            Toast toast;
            if(flagSensors.size()>0) {
                MyActionFlag myF = (MyActionFlag) myA;
                i = new Intent(getApplicationContext(), ActivityActionFlag.class);
                i.putExtra("EXTRA_ACTION_VALUE", myF.flagValue);
                i.putExtra("EXTRA_ACTION_ID", myA.key);
                i.putExtra("EXTRA_ACTION_INDEX", index);
                i.putExtra("EXTRA_SENSOR_LIST", flagSensors);
                requestCode = 1012;
            } else {
                toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }
        else if(myA instanceof MyActionOnOff) {
            requestCode = 1005;
            i = new Intent(getApplicationContext(), ActivityActionOff.class);
            // On/off actions reuse generic MyAction fields. state holds the group id, count the on
            // flag and priority the transition time. The 1005 handler writes them back under the
            // same mapping.
            i.putExtra("EXTRA_GROUP_ID",myA.state);
            i.putExtra("EXTRA_ACTION_ON",myA.count);
            i.putExtra("EXTRA_TRANSTIME",myA.priority);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if(myA instanceof MyActionFlash) {
            // Flash actions send the group id and flashMode. The 1003 handler casts back to
            // MyActionFlash to update flashMode.
            MyActionFlash myF = (MyActionFlash) myA;
            requestCode = 1003;
            i = new Intent(getApplicationContext(), ActivityActionFlash.class);
            i.putExtra("EXTRA_GROUP_ID", myA.state);
            i.putExtra("EXTRA_ACTION_MODE", myF.flashMode);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if(myA instanceof MyActionColorloop) {
            requestCode = 1002;
            i = new Intent(getApplicationContext(), ActivityActionColorloop.class);
            i.putExtra("EXTRA_GROUP_ID", myA.state);
            i.putExtra("EXTRA_ACTION_ON", myA.count);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if(myA instanceof MyActionBrightness) {
            requestCode = 1000;
            i = new Intent(getApplicationContext(), ActivityActionBrightness.class);
            i.putExtra("EXTRA_GROUP_ID", myA.state);
            // Brightness actions send index as the mode and count as the value, together with the
            // group id and the transition time in priority.
            i.putExtra("EXTRA_MODE", myA.index);
            i.putExtra("EXTRA_VALUE", myA.count);
            i.putExtra("EXTRA_TRANSTIME",myA.priority);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if(myA instanceof MyActionColor) {
            // Color actions add the CIE x and y coordinates from MyActionColor to the generic
            // mode, group and transition fields.
            MyActionColor myCL = (MyActionColor) myA;
            requestCode = 1001;
            i = new Intent(getApplicationContext(), ActivityActionColor.class);
            i.putExtra("EXTRA_GROUP_ID",myA.state);
            i.putExtra("EXTRA_ACTION_MODE", myA.index);
            i.putExtra("EXTRA_COLOR_X", myCL.colorX);
            i.putExtra("EXTRA_COLOR_Y", myCL.colorY);
            i.putExtra("EXTRA_TRANSTIME",myA.priority);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if(myA instanceof MyActionCt) {
            // Colour-temperature actions send ctValue. The add branch uses 5500 as its default.
            MyActionCt myCT = (MyActionCt) myA;
            requestCode = 1008;
            i = new Intent(getApplicationContext(), ActivityActionCt.class);
            i.putExtra("EXTRA_GROUP_ID", myA.state);
            i.putExtra("EXTRA_ACTION_MODE", myA.index);
            i.putExtra("EXTRA_CT", myCT.ctValue);
            i.putExtra("EXTRA_TRANSTIME", myA.priority);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if(myA instanceof MyActionHue) {
            // Hue actions send their own mode field and hueValue. Unlike the other light actions
            // they do not use index.
            MyActionHue myHUE = (MyActionHue) myA;
            requestCode = 1014;
            i = new Intent(getApplicationContext(), ActivityActionHue.class);
            i.putExtra("EXTRA_GROUP_ID", myA.state);
            i.putExtra("EXTRA_ACTION_MODE", myHUE.mode);
            i.putExtra("EXTRA_HUE", myHUE.hueValue);
            i.putExtra("EXTRA_TRANSTIME", myA.priority);
            i.putExtra("EXTRA_ACTION_INDEX", index);
        }
        else if(myA instanceof MyActionTimer) {
            Toast toast;
            // Timer edits need the bridge to have timers. count holds the mode, and duration and
            // scheduleId come from the cast.
            ArrayList timers = dataManager.getTimers();
            if(timers.size()>0) {
                MyActionTimer myTimer = (MyActionTimer) myA;
                i = new Intent(getApplicationContext(), ActivityActionTimer.class);
                i.putExtra("EXTRA_TIMERS_LIST", timers);
                i.putExtra("EXTRA_ACTION_MODE", myA.count);
                i.putExtra("EXTRA_ACTION_SECONDS", myTimer.duration);
                i.putExtra("EXTRA_ACTION_ID", myTimer.scheduleId);
                i.putExtra("EXTRA_ACTION_INDEX", index);
                requestCode = 1009;
            } else {
                toast = Toast.makeText(this, 2132018932, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

        }
        else if(myA instanceof MyActionSensorSwitch) {
            Toast toast;
            // Sensor-switch actions are edited against every sensor of the bridge, with flagValue
            // as the value and key as the id.
            ArrayList<MySensor> sensors = dataManager.getSensors();
            if(sensors.size()>0) {
                MyActionSensorSwitch myCondition = (MyActionSensorSwitch) myA;
                i = new Intent(getApplicationContext(), ActivityActionSensorSwitch.class);
                i.putExtra("EXTRA_ACTION_VALUE", myCondition.flagValue);
                i.putExtra("EXTRA_ACTION_ID", myA.key);
                i.putExtra("EXTRA_ACTION_INDEX", index);
                i.putExtra("EXTRA_SENSOR_LIST", sensors);
                requestCode = 1013;
            } else {
                toast = Toast.makeText(this, 2132018924, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

        }

        else if(myA instanceof MyActionUnknown) {
            requestCode = 1010;
            // Unknown actions are shown as raw strings taken from label2, body, kind and source.
            MyActionUnknown myUS = (MyActionUnknown) myA;
            i = new Intent(getApplicationContext(), ActivityActionUnknown.class);
            i.putExtra("EXTRA_ADDRESS", myUS.label2);
            i.putExtra("EXTRA_BODY", myUS.body);
            i.putExtra("EXTRA_BODY_PARAM", myUS.kind);
            i.putExtra("EXTRA_METHOD", myUS.source);
        }
        else {
            // An action class not handled above only gets a toast.
            Toast.makeText(this, 2132018927, Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(i, requestCode);
    }
    /*
        Interface ItemAdapter.MoveListener
        Rotate the moved data element into its new place and update the adapter
     */
    @Override
    public void onItemMoved(StatefulAdapter adapter, int from, int to) {
        // Turns a drag into a rotation of the section's list between the two positions. from and
        // to are used as indices into that list. For example, moving from 0 to 2 in [A,B,C,D]
        // rotates [A,B,C] by -1 to give [B,C,A,D]. Moving from 2 to 0 swaps the bounds and rotates
        // [A,B,C] by +1 to give [C,A,B,D].
        int shift;
        int tmp;
        // Swapping puts the smaller index first, so subList always gets a valid range. The sign of
        // shift keeps the direction of the move.
        if(to<from) {
            shift = 1;
            tmp = from;
            from = to;
            to = tmp;
        }
        else {
            shift = -1;
        }
        // Only the section adapter whose row moved is updated. orderChanged defers the full redraw
        // and the hasChanges flag to onTouch.
        if(adapter instanceof ActionAdapter) {
            orderChanged = true;
            // shift actions
            Collections.rotate(actions.subList(from, to + 1), shift);
            actionsAdapter.setItems(actions);
        }
        else if(adapter instanceof ConditionAdapter) {
            orderChanged = true;
            // shift conditions
            Collections.rotate(conditions.subList(from, to + 1), shift);
            conditionsAdapter.setItems(conditions);
        }
    } // move item and notify list

    /**
     *  Allow drag on specific conditions and actions only.
     * @param holder col line
     * @return can be dragged
     */
    @Override
    public boolean canDrag(RecyclerView.ViewHolder holder) {
        // Rows other than condition and action cards cannot be dragged, so the name field and the
        // section headers stay fixed.
        return (holder instanceof ActionAdapter.ActionCardHolder)
                || (holder instanceof ConditionAdapter.ConditionCardHolder);
    }

    @Override
    public void onTextEdited(int adapterId, int viewId, String realname) {
        // Only ruleName is updated. The length limits are checked in saveRule.
        ruleName = realname;
    }


    @Override
    public void onButtonClicked(int alertId) {
        // Alert ids 123 and 234 come from the action and condition sections built in onCreate.
        // With fewer than 8 entries the picker opens at once. With 8 or more a dialog is shown
        // instead, and its positive button still opens the picker. For example, 7 actions open the
        // picker and 8 show the dialog.
        MessageDialogFragment dialog;
        DialogInterface.OnClickListener listener;
        switch (alertId) {
            case 123: {
                // Check if max size reached.
                if (actions.size() < 8) {
                    openActionSelection();
                    return;
                }
                dialog = MessageDialogFragment.createFromResources(this,
                        2132017773,
                        2132018886);
                listener = new AddActionListener();
                break;
            }
            case 234: {
                // Check if max size reached.
                if (conditions.size() < 8) {
                    openConditionSelection();
                    return;
                }
                dialog = MessageDialogFragment.createFromResources(this,
                        2132017773,
                        2132018887);
                listener = new AddConditionListener();
                break;
            }
            default: {
                return;
            }
        }
        dialog.setPositiveButton(2132017799, listener);
        // A null negative listener only closes the dialog.
        dialog.setNegativeButton(2132017788, null);
        dialog.showDialog(getFragmentManager());
    }

    /*
        Handle condition click
     */
    @Override
    public void onConditionClicked(MyCondition condition, int index, int resId) {
        // Stores the clicked condition and its index for the 456 result. The popup is titled with
        // the condition's id. Its first entry (index 0) edits and its second (index 1) deletes, as
        // decided by the 456 branch.
        pendingCondition = condition;
        pendingConditionIndex = index;
        ArrayList<IdLabel> entries = new ArrayList<>();
        entries.add(new IdLabel(getString(2132018901), 2131231000));
        entries.add(new IdLabel(getString(2132018900), 2131230999));
        Intent i = new Intent(getApplicationContext(), ActivityPopup.class);
        i.putExtra("EXTRA_TITLE", condition.id);
        i.putExtra("EXTRA_ENTRY_LIST", entries);
        startActivityForResult(i, 456);
    }

    /*
        Handle action click
     */
    @Override
    public void onActionClicked(MyAction action, int index, int resId) {
        // Same flow for actions. The title is the action's name, and the answer returns under 345.
        pendingAction = action;
        pendingActionIndex = index;
        ArrayList<IdLabel> entries = new ArrayList<>();
        entries.add(new IdLabel(getString(2132018901), 2131231000));
        entries.add(new IdLabel(getString(2132018900), 2131230999));
        Intent i = new Intent(getApplicationContext(), ActivityPopup.class);
        i.putExtra("EXTRA_TITLE", action.name);
        i.putExtra("EXTRA_ENTRY_LIST", entries);
        startActivityForResult(i, 345);
    }

    /*
        Handle results of the started activities
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code. The popups (456, 345), the refresh picker (12345) and
        // the two class pickers (550, 1550) handle everything themselves and return. Every branch
        // of the following add-and-edit chain that does not return falls through to a shared tail,
        // which redraws the list and sets hasChanges.
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        String name = "";
        String dataId = "";
        // if returning from condition popup
        if (requestCode == 456) {
            // The popup is ignored if it was cancelled, if no condition was stored, or if the
            // returned index is missing or negative.
            if(resultCode != RESULT_OK) {
                return;
            }
            if (pendingCondition == null) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            int selected = extras.getInt("EXTRA_SELECTED", -1);
            if (selected <= -1) {
                return;
            }
            // Choosing edit returns at once, because editCondition starts another activity whose
            // own result updates the list later. Only a delete goes on to the redraw below.
            switch (selected) {
                case 0: {
                    // edit condition
                    editCondition(pendingCondition, pendingConditionIndex);
                    return;
                }
                case 1: {
                    // Removal uses the index stored when the card was clicked.
                    conditions.remove(pendingConditionIndex);
                    break;
                }
                default: {
                    return; // nothing to do
                }
            }
            // A delete marks the rule changed and repeats the common tail here, because this
            // branch returns before reaching it.
            conditionsAdapter.setItems(conditions);
            // notify adapters for visual refresh
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
            hasChanges = true;
            return;
        }

        // if returning from action popup
        if (requestCode == 345) {
            // Same checks and flow as the condition popup, applied to the action list.
            if(resultCode != RESULT_OK) {
                return;
            }
            if(pendingAction==null) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int selected = extras.getInt("EXTRA_SELECTED", -1);
            if(selected <= -1) {
                return;
            }
            switch (selected) {
                case 0: {
                    // edit action
                    editAction(pendingAction, pendingActionIndex);
                    return;
                }
                case 1: {
                    actions.remove(pendingActionIndex);
                    break;
                }
                default: {
                    return;
                }
            }
            actionsAdapter.setItems(actions);
            // notify adapters for visual refresh
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
            hasChanges = true;
            return;
        }

        // Answers the refresh picker opened by saveRule. For the chosen kind the conditions are
        // scanned again. If a plain condition exists and no refresh condition of that kind does, a
        // refresh condition built from that sensor's name and id is appended. Once a non-null item
        // comes back, the rule is saved and the activity finishes, whether or not anything was
        // added.
        if (requestCode == 12345) {
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            IdLabel refresh = (IdLabel) extras.getSerializable("EXTRA_SELECTED_ITEM");
            if(refresh==null) {
                return;
            }
            if(refresh.label.equalsIgnoreCase(MyConditionPresence.class.getSimpleName())) {
                // add new presence refresh condition
                String id = "";
                String sensorName = "";
                boolean found = false;
                for(int i=0; i< conditions.size(); i++) {
                    MyCondition myC = conditions.get(i);
                    if (myC instanceof MyConditionPresence) {
                        if(myC.hasCompoundType()) {
                            found = true;
                        } else {
                            id = myC.uniqueId;
                            sensorName = myC.id;
                        }
                    }
                }
                if(id.length()>0) {
                    if(!found) {
                        // The three-argument constructor takes only the name and id. saveRule's
                        // scan expects it to report hasCompoundType, so a second save does not
                        // offer this kind again.
                        MyCondition newCondition = new MyConditionPresence(getApplicationContext(), sensorName, id);
                        conditions.add(newCondition);
                        Toast.makeText(this, 2132018911, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(refresh.label.equalsIgnoreCase(MyConditionTemp.class.getSimpleName())) {
                // add new temp refresh condition
                String id = "";
                String sensorName = "";
                boolean found = false;
                for(int i=0; i< conditions.size(); i++) {
                    MyCondition myC = conditions.get(i);
                    if (myC instanceof MyConditionTemp) {
                        if(myC.hasCompoundType()) {
                            found = true;
                        } else {
                            id = myC.uniqueId;
                            sensorName = myC.id;
                        }
                    }
                }
                if(id.length()>0) {
                    if(!found) {
                        MyCondition newCondition = new MyConditionTemp(getApplicationContext(), sensorName, id);
                        conditions.add(newCondition);
                        Toast.makeText(this, 2132018911, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(refresh.label.equalsIgnoreCase(MyConditionAmbience.class.getSimpleName())) {
                // add new AMBIENCE refresh condition
                String id = "";
                String sensorName = "";
                boolean found = false;
                for(int i=0; i< conditions.size(); i++) {
                    MyCondition myC = conditions.get(i);
                    if (myC instanceof MyConditionAmbience) {
                        if(myC.hasCompoundType()) {
                            found = true;
                        } else {
                            id = myC.uniqueId;
                            sensorName = myC.id;
                        }
                    }
                }
                if(id.length()>0) {
                    if(!found) {
                        MyConditionAmbience newCondition = new MyConditionAmbience(getApplicationContext(), sensorName, id);
                        conditions.add(newCondition);
                        Toast.makeText(this, 2132018888, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(refresh.label.equalsIgnoreCase(MyConditionMemory.class.getSimpleName())) {
                // add new memory refresh condition
                String id = "";
                String sensorName = "";
                boolean found = false;
                for(int i=0; i< conditions.size(); i++) {
                    MyCondition myC = conditions.get(i);
                    if (myC instanceof MyConditionMemory) {
                        if(myC.hasCompoundType()) {
                            found = true;
                        } else {
                            id = myC.uniqueId;
                            sensorName = myC.id;
                        }
                    }
                }
                if(id.length()>0) {
                    if(!found) {
                        MyCondition newCondition = new MyConditionMemory(getApplicationContext(), sensorName, id);
                        conditions.add(newCondition);
                        Toast.makeText(this, 2132018910, Toast.LENGTH_LONG).show();
                    }
                }
            }

            else if(refresh.label.equalsIgnoreCase(MyConditionFlag.class.getSimpleName())) {
                // add new flag refresh condition
                String id = "";
                String sensorName = "";
                boolean found = false;
                for(int i=0; i< conditions.size(); i++) {
                    MyCondition myC = conditions.get(i);
                    if (myC instanceof MyConditionFlag) {
                        if(myC.hasCompoundType()) {
                            found = true;
                        } else {
                            id = myC.uniqueId;
                            sensorName = myC.id;
                        }
                    }
                }
                if(id.length()>0) {
                    if(!found) {
                        MyCondition newCondition = new MyConditionFlag(getApplicationContext(), sensorName, id);
                        conditions.add(newCondition);
                        Toast.makeText(this, 2132018910, Toast.LENGTH_LONG).show();
                    }
                }
            }

            else if(refresh.label.equalsIgnoreCase(MyConditionSwitch2023.class.getSimpleName())) {
                // add new general switch refresh condition
                String id = "";
                String sensorName = "";
                boolean found = false;
                for(int i=0; i< conditions.size(); i++) {
                    MyCondition myC = conditions.get(i);
                    if (myC instanceof MyConditionSwitch2023) {
                        if(myC.hasCompoundType()) {
                            found = true;
                        } else {
                            id = myC.uniqueId;
                            sensorName = myC.id;
                        }
                    }
                }
                if(id.length()>0) {
                    if(!found) {
                        // A refresh condition for a switch is built with SwitchMode.UNKNOWN
                        // because no sensor is looked up here. The 13010 and 1301 branches take
                        // the mode from the sensor instead.
                        MyCondition newCondition = new MyConditionSwitch2023(getApplicationContext(), sensorName, id, MySensorSwitch2023.SwitchMode.UNKNOWN);
                        conditions.add(newCondition);
                        Toast.makeText(this, 2132018906, Toast.LENGTH_LONG).show();
                    }
                }
            }

            else if(refresh.label.equalsIgnoreCase(MyConditionRotary2023.class.getSimpleName())) {
                // add new rotary refresh condition
                String id = "";
                String sensorName = "";
                boolean found = false;
                for(int i=0; i< conditions.size(); i++) {
                    MyCondition myC = conditions.get(i);
                    if (myC instanceof MyConditionRotary2023) {
                        if(myC.hasCompoundType()) {
                            found = true;
                        } else {
                            id = myC.uniqueId;
                            sensorName = myC.id;
                        }
                    }
                }
                if(id.length()>0) {
                    if(!found) {
                        MyCondition newCondition = new MyConditionRotary2023(getApplicationContext(), sensorName, id);
                        conditions.add(newCondition);
                        Toast.makeText(this, 2132018906, Toast.LENGTH_LONG).show();
                    }
                }
            }

            else if(refresh.label.equalsIgnoreCase(MyConditionDaylight.class.getSimpleName())) {
                // The daylight refresh condition is built from the sensor id alone. The name found
                // in the loop is not passed on.
                String id = "";
                boolean found = false;
                for(int i=0; i< conditions.size(); i++) {
                    MyCondition myC = conditions.get(i);
                    if (myC instanceof MyConditionDaylight) {
                        if(myC.hasCompoundType()) {
                            found = true;
                        } else {
                            id = myC.uniqueId;
                            String sensorName = myC.id;
                        }
                    }
                }
                if(id.length()>0) {
                    if(!found) {
                        MyConditionDaylight newCondition = new MyConditionDaylight(getApplicationContext(), id);
                        conditions.add(newCondition);
                        Toast.makeText(this, 2132018904, Toast.LENGTH_LONG).show();
                    }
                }
            }
            //
            // return the rule and close
            Intent i = getIntent();
            // Same result assembly as saveRule's direct path. The picker has already been
            // answered, so no further check runs.
            i.putExtra("EXTRA_RULE_NAME", AppUtils.sanitizeName(ruleName));
            i.putExtra("EXTRA_CONDITIONS_LIST", conditions);
            i.putExtra("EXTRA_ACTIONS_LIST", actions);
            setResult(RESULT_OK, i);
            finish(); // quit activity and save rule
            return;
        } // return from rule refresh selector

        // handle selected element from action list
        if (requestCode == 550) {
            // The picked action class goes straight to addActionByClass, which may still refuse
            // with a toast when its sensor or timer list is empty.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            String className = extras.getString("EXTRA_DATA_ELEMENT_CLASS","");
            if(className.length()>0) {
                addActionByClass(className);
            }
            return;
        }

        // handle selected element from condition list
        if (requestCode == 1550) {
            // For the listed classes the user chooses between a normal condition and a refresh
            // condition. Every other class is added directly.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                // no data element
                return;
            }
            String className = extras.getString("EXTRA_DATA_ELEMENT_CLASS","");
            if(className.length()<=0) {
                return; //
            }
            // conditions that can also be added as refresh condition
            if (className.equalsIgnoreCase(MyConditionPresence.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionTemp.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionAmbience.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionMemory.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionFlag.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionSwitch2023.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionRotary2023.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionSensorSwitch.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionDaylight.class.getSimpleName())
                    || className.equalsIgnoreCase(MyConditionGroup.class.getSimpleName())
                    )
            {
                //
                MessageDialogFragment fragment = MessageDialogFragment.createFromResources(this,
                2132018896, 2132018895);
                // Dialog type 1 shows three buttons. Positive adds a normal condition through
                // addConditionByClass, neutral adds a refresh condition through
                // refreshConditionByClass, and negative only closes the dialog.
                fragment.setDialogType(1);
                fragment.setPositiveButton(2132018894, new ConditionClassListener(className));
                fragment.setNeutralButton(2132018897, new RefreshClassListener(className));
                fragment.setNegativeButton(2132018893, null);
                fragment.showDialog(getFragmentManager());
                return;
            }
            // add condition directly when class was not in the list
            addConditionByClass(className);
            return;
        }  // end new element

        // return from brightness
        if(requestCode == 100) {
            // New brightness action. The group defaults to "0", and mode and value default to 0,
            // with 4 as the transition time. The action is appended without sorting, unlike the
            // other add branches.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "0");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int mode = extras.getInt("EXTRA_MODE", 0);
            int value = extras.getInt("EXTRA_VALUE", 0);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            MyAction myA = new MyActionBrightness(this, dataId, name, mode, value);
            myA.priority = transtime;
            actions.add(myA);
            // brightness actions are appended without sorting
            actionsAdapter.setItems(actions);
        }
        // return from brightness edit
        else if(requestCode == 1000) {
            // Edits change the object returned by getAction at the stored index and then pass the
            // actions list to setItems. The group id is not checked here, only the index.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            dataId = extras.getString("EXTRA_GROUP_ID", "0");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int mode = extras.getInt("EXTRA_MODE", 0);
            int value = extras.getInt("EXTRA_VALUE", 0);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            //
            if(index <= -1) {
                return; //
            }
            MyAction myA = actionsAdapter.getAction(index);
            myA.index = mode;
            myA.count = value;
            myA.state = dataId;
            myA.setValue(name);
            myA.priority = transtime;
            actionsAdapter.setItems(actions);
        }

        // return from colorloop
        else if(requestCode == 102) {
            // New colorloop action. A missing group id cancels the add. Any positive
            // EXTRA_ACTION_ON value means on, so 0 builds an off loop and 1 builds an on loop.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int mode = extras.getInt("EXTRA_ACTION_ON", 0);
            //
            if(dataId.length() <=0) {
                return; //
            }
            MyActionColorloop myA = new MyActionColorloop(this, dataId, name, mode > 0);
            actions.add(myA);
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from edit colorloop
        else if(requestCode == 1002) {
            // count stores the on value as an int, the same way the editor received it in
            // editAction.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "");
            int mode = extras.getInt("EXTRA_ACTION_ON", 0);
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            //
            if(dataId.length() <=0) {
                return; //
            }
            MyAction myA = actionsAdapter.getAction(index);
            myA.state = dataId;
            myA.count = mode;
            myA.setValue(name);
            actionsAdapter.setItems(actions);
        }
        // return from flashing
        else if(requestCode == 103) {
            // New flash action. It is skipped when no group was selected. Adds are sorted so the
            // list keeps the order defined by the action type's comparison.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
            //
            if(dataId.length() <=0) {
                // no selection
                return; //
            }
            MyAction myA = new MyActionFlash(this, dataId, name, mode);
            actions.add(myA);
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from flashing edit
        else if(requestCode == 1003) {
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "");
            int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            //
            if(dataId.length() <=0) {
                // no selection
                return; //
            }
            // The cast is needed to reach flashMode. The name is written through setValue, like
            // the other group-based actions.
            MyActionFlash myA = (MyActionFlash) actionsAdapter.getAction(index);
            myA.state = dataId;
            myA.flashMode = mode;
            myA.setValue(name);
            actionsAdapter.setItems(actions);
        }
        // return from action memory
        else if(requestCode == 104) {
            // New memory action. Both the sensor id and the name must be non-empty, otherwise
            // nothing is added and the tail is skipped.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            String actionId = extras.getString("EXTRA_ACTION_ID", "");
            String actionName = extras.getString("EXTRA_ACTION_NAME", "");
            int mode = extras.getInt("EXTRA_ACTION_VALUE", 0);
            if(actionId.length() >0 && actionName.length() >0) {
                MyAction myA = new MyActionMemory(this, actionName, actionId, mode);
                actions.add(myA);
            } else {
                return;
            }
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from edit action memory
        else if(requestCode == 1004) {
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            int mode = extras.getInt("EXTRA_ACTION_VALUE", 0);
            String actionId = extras.getString("EXTRA_ACTION_ID", "");
            String actionName = extras.getString("EXTRA_ACTION_NAME", "");
            // Edits need a valid index, id and name. Both label and setValue get the sensor name.
            if(index <= -1 || actionId.length() <=0 || actionName.length() <= 0) {
                return; //
            }
            MyAction myA = actionsAdapter.getAction(index);
            myA.index = mode;
            myA.key = actionId;
            myA.label = actionName;
            myA.setValue(actionName);
            actionsAdapter.setItems(actions);
        }
        // return from action selection: color (xy)
        else if(requestCode == 101) {
            // New color action. The xy coordinates default to 0.3333 each, and the transition time
            // defaults to 4.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "0");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int actionMode = extras.getInt("EXTRA_ACTION_MODE", 0);
            double x = extras.getDouble("EXTRA_COLOR_X", 0.3333);
            double y = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            MyActionColor myA = new MyActionColor(this, dataId, name, actionMode, x ,y);
            myA.priority = transtime;
            actions.add(myA);
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from color edit
        else if(requestCode == 1001) {
            // Color edits write the mode, coordinates, group, name and transition time onto the
            // existing MyActionColor.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            dataId = extras.getString("EXTRA_GROUP_ID", "0");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
            double x = extras.getDouble("EXTRA_COLOR_X", 0.3333);
            double y = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            //
            if(index <=-1) {
                return; //
            }
            MyActionColor myA = (MyActionColor)actionsAdapter.getAction(index);
            myA.index = mode;
            myA.colorX = x;
            myA.colorY = y;
            myA.state = dataId;
            myA.setValue(name);
            myA.priority = transtime;
            actionsAdapter.setItems(actions);
        }

        // return from action selection: color temperature
        else if(requestCode == 108) {
            // New colour-temperature action, with ct defaulting to 5500 and the transition time to
            // 4.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "0");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int actionMode = extras.getInt("EXTRA_ACTION_MODE", 0);
            int ct = extras.getInt("EXTRA_CT", 5500);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            MyActionCt myA = new MyActionCt(this, dataId, name, actionMode, ct);
            myA.priority = transtime;
            actions.add(myA);
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from color temperature edit
        else if(requestCode == 1008) {
            // ct edits write into ctValue and index, the same fields editAction read.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            dataId = extras.getString("EXTRA_GROUP_ID", "0");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
            int ct = extras.getInt("EXTRA_CT", 5500);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            //
            if(index <= -1) {
                return; //
            }
            MyActionCt myA = (MyActionCt)actionsAdapter.getAction(index);
            myA.index = mode;
            myA.ctValue = ct;
            myA.state = dataId;
            myA.setValue(name);
            myA.priority = transtime;
            actionsAdapter.setItems(actions);
        }

        // return from action selection: hue (sat)
        else if(requestCode == 113) {
            // New hue action. The hue value defaults to 32768 when the extra is missing.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "0");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int actionMode = extras.getInt("EXTRA_ACTION_MODE", 0);
            int hue = extras.getInt("EXTRA_HUE", 32768);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            MyActionHue myA = new MyActionHue(this, dataId, name, actionMode, hue);
            myA.priority = transtime;
            actions.add(myA);
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from hue edit
        else if(requestCode == 1014) {
            // Hue edits write into the action's own mode field, matching the field editAction
            // sent.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            dataId = extras.getString("EXTRA_GROUP_ID", "0");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
            int hue = extras.getInt("EXTRA_HUE", 32768);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            //
            if(index <= -1) {
                return; //
            }
            MyActionHue myA = (MyActionHue)actionsAdapter.getAction(index);
            myA.mode = mode;
            myA.hueValue = hue;
            myA.state = dataId;
            myA.setValue(name);
            myA.priority = transtime;
            actionsAdapter.setItems(actions);
        }

        // return from timer
        else if(requestCode == 109) {
            // New timer action. Only the schedule id is required, and the duration defaults to 60
            // seconds.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            String actionId = extras.getString("EXTRA_ACTION_ID", "");
            String actionName =  extras.getString("EXTRA_ACTION_NAME", "");
            int seconds = extras.getInt("EXTRA_ACTION_SECONDS", 60);
            int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
            if(actionId.length()>0) {
                MyAction myA = new MyActionTimer(this, actionId, actionName, mode, seconds);
                actions.add(myA);
            } else {
                return;
            }
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from timer edit
        else if(requestCode == 1009) {
            // Timer edits need an index and a schedule id. count, scheduleId and duration mirror
            // the extras editAction sent.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            int seconds = extras.getInt("EXTRA_ACTION_SECONDS", 60);
            String actionId = extras.getString("EXTRA_ACTION_ID", "");
            String actionName =  extras.getString("EXTRA_ACTION_NAME", "");
            int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
            //
            if(index <= -1 || actionId.length() <= 0) {
                return; //
            }
            MyActionTimer myA = (MyActionTimer)actionsAdapter.getAction(index);
            myA.count = mode;
            myA.scheduleId = actionId;
            myA.duration = seconds;
            myA.setValue(actionName);
            actionsAdapter.setItems(actions);
        }


        // return from action create on/off
        else if(requestCode == 105) {
            // New on/off action. A positive EXTRA_ACTION_ON means on. The transition time goes
            // into priority, as for the other light actions.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "");
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int mode = extras.getInt("EXTRA_ACTION_ON", 0);
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            //
            if(dataId.length() <= 0) {
                // no selection
                return; //
            }
            MyAction myA = new MyActionOnOff(this, dataId, name, mode > 0);
            myA.priority = transtime;
            actions.add(myA);
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from action edit on/off
        else if(requestCode == 1005) {
            // On/off edits write back with the same mapping editAction used: state holds the
            // group, count the on value and priority the transition time.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_GROUP_ID", "");
            int mode = extras.getInt("EXTRA_ACTION_ON", 0);
            name = extras.getString("EXTRA_GROUP_NAME", "");
            int transtime = extras.getInt("EXTRA_TRANSTIME", 4);
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            //
            if(dataId.length() <=0) {
                // no selection
                return; //
            }
            MyAction myA = actionsAdapter.getAction(index);
            myA.state = dataId;
            myA.count = mode;
            myA.setValue(name);
            myA.priority = transtime;
            actionsAdapter.setItems(actions);
        }

        // return from flag
        else if(requestCode == 112) {
            // New flag action. It needs both a sensor id and a name. The boolean flag defaults to
            // false.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            String actionId = extras.getString("EXTRA_ACTION_ID", "");
            String actionName =  extras.getString("EXTRA_ACTION_NAME", "");
            boolean flag = extras.getBoolean("EXTRA_ACTION_VALUE", false);
            if(actionId.length()>0 && actionName.length()>0) {
                MyAction myA = new MyActionFlag(this, actionName, actionId, flag);
                actions.add(myA);
            } else {
                return;
            }
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from flag edit
        else if(requestCode == 1012) {
            // Flag edits need a valid index, id and name, and cast to MyActionFlag to reach
            // flagValue.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            boolean flag = extras.getBoolean("EXTRA_ACTION_VALUE", false);
            String actionId = extras.getString("EXTRA_ACTION_ID", "");
            String actionName =  extras.getString("EXTRA_ACTION_NAME", "");
            //
            if(index <= -1 || actionId.length() <=0 || actionName.length() <= 0) {
                return; //
            }
            MyActionFlag myA = (MyActionFlag)actionsAdapter.getAction(index);
            myA.flagValue = flag;
            myA.key = actionId;
            myA.label = actionName;
            myA.setValue(actionName);
            actionsAdapter.setItems(actions);
        }

        // return from action selection: sensor switch
        else if(requestCode == 111) {
            // New sensor-switch action. It needs an id and a name. The local variable holds a
            // MyAction despite its name.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            String actionId = extras.getString("EXTRA_ACTION_ID", "");
            String actionName = extras.getString("EXTRA_ACTION_NAME", "");
            boolean flag = extras.getBoolean("EXTRA_ACTION_VALUE", false);
            if(actionId.length()>0 && actionName.length()>0 ) {
                MyAction myCondition = new MyActionSensorSwitch(this, actionName, actionId, flag);
                actions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return from action edit sensor switch
        else if(requestCode == 1013) {
            // Sensor-switch edits cast to MyActionSensorSwitch and update flagValue, key, label
            // and the displayed value.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            boolean actionValue = extras.getBoolean("EXTRA_ACTION_VALUE", false);
            String actionId = extras.getString("EXTRA_ACTION_ID", "");
            String actionName = extras.getString("EXTRA_ACTION_NAME", "");
            //
            if(index <=-1 || actionId.length()<=0 || actionName.length()<=0) {
                return; //
            }
            MyActionSensorSwitch myAction = (MyActionSensorSwitch)actionsAdapter.getAction(index);
            myAction.flagValue = actionValue;
            myAction.key = actionId;
            myAction.label = actionName;
            myAction.setValue(actionName);
            actionsAdapter.setItems(actions);
        }

        // return from action selection: scene store
        else if( requestCode == 110 ) {
            // New scene-store action. The scene id and the name must both be present.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_SCENE_ID", "");
            name = extras.getString("EXTRA_SCENE_NAME", "");
            if(dataId.length()>0 && name.length()>0) {
                MyAction myA = new MyActionSceneStore(this, dataId, name);
                actions.add(myA);
            } else {
                return;
            }
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // action edit store
        else if(requestCode == 1011) {
            // Scene-store edits replace detail and the displayed name at the stored index. An
            // empty answer returns before the tail.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_SCENE_ID", "");
            name = extras.getString("EXTRA_SCENE_NAME", "");
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            if(dataId.length()>0 && name.length()>0) {
                MyAction myA = actionsAdapter.getAction(index);
                myA.detail = dataId;
                myA.setValue(name);
            } else {
                return;
            }
            actionsAdapter.setItems(actions);
        }

        // return from scene selection within actions
        else if( requestCode == 106 ) {
            // New scene action. The fourth constructor argument is "0", and the 1006 edit branch
            // resets state to the same "0".
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_SCENE_ID", "");
            name = extras.getString("EXTRA_SCENE_NAME", "");
            if(dataId.length()>0 && name.length()>0) {
                MyAction myA = new MyActionScene(this, dataId, name, "0");
                actions.add(myA);
            } else {
                return;
            }
            Collections.sort(actions);
            actionsAdapter.setItems(actions);
        }
        // return when edit scene action
        else if(requestCode == 1006) {
            // Scene edits replace the scene id in detail, set state back to "0" and show the new
            // name.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_SCENE_ID", "");
            name = extras.getString("EXTRA_SCENE_NAME", "");
            int index = extras.getInt("EXTRA_ACTION_INDEX", -1);
            if(dataId.length()>0 && name.length()>0) {
                MyAction myA = actionsAdapter.getAction(index);
                myA.detail = dataId;
                myA.state = "0";
                myA.setValue(name);
            } else {
                return;
            }
            actionsAdapter.setItems(actions);
        }

        // return from daylight condition add
        else if(requestCode == 10) {
            // New daylight condition from the enabled flag and sensor id. This branch checks
            // neither the index nor the name.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_BOOLEAN", false);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            MyCondition myC = new MyConditionDaylight(getApplicationContext(), sensorId, flag);
            conditions.add(myC);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from daylight condition edit
        else if(requestCode == 11) {
            // Daylight edits change only the enabled flag of the condition at the returned index.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_BOOLEAN", false);
            int index = extras.getInt("EXTRA_CONDITION_INDEX", -1);
            if(index <= -1) {
                return;
            }
            conditionsAdapter.getCondition(index).enabled = flag;
            conditionsAdapter.setItems(conditions);
        }

        // return from ActivityConditionMotionSensor (create presence condition on success)
        else if(requestCode == 60) {
            // New presence condition. A missing boolean defaults to true here, while the flag and
            // sensor-switch adds default to false.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_BOOLEAN", true);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME", "");
            MyCondition myC = new MyConditionPresence(getApplicationContext(), sensorName, sensorId, flag);
            conditions.add(myC);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from condition group sensor
        else if(requestCode == 70) {
            // New group condition. The returned value and mode become the expected state and the
            // state index.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 0);
            int state = extras.getInt("EXTRA_CONDITION_VALUE", 0);
            String groupId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            MyCondition myC = new MyConditionGroup(getApplicationContext(), name, groupId, state, mode);
            conditions.add(myC);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        // return from edit group condition
        else if(requestCode == 71) {
            // Group edits need a valid index, group id and name before they update the
            // MyConditionGroup fields.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int state = extras.getInt("EXTRA_CONDITION_VALUE", 0);
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 0);
            int index = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            String groupId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            if(index<=-1 || groupId.length()<=0 || name.length()<=0) {
                return; //
            }
            MyConditionGroup myC = (MyConditionGroup) conditionsAdapter.getCondition(index);
            myC.expectedValue = state;
            myC.stateIndex = mode;
            myC.uniqueId = groupId;
            myC.id = name;
            conditionsAdapter.setItems(conditions);
        }

        // return from edit group condition refresh
        else if(requestCode == 99998) {
            // Answers the group refresh editor opened by editCondition. type, secondary and the
            // mode type are always written. The group id and name are replaced only when both come
            // back non-empty.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            String groupId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
            int index = extras.getInt("EXTRA_CONDITION_INDEX", -1);

            if(index<=-1) {
                return; //
            }
            MyCondition myC = conditionsAdapter.getCondition(index);
            myC.type = mode;
            myC.secondary = seconds;
            myC.setMode(type);
            if(groupId.length()>0 && name.length()>0) {
                myC.uniqueId = groupId;
                myC.id = name;
            }
            conditionsAdapter.setItems(conditions);
        }


        // return from condition stream group sensor
        else if(requestCode == 170) {
            // New group stream condition from the stream flag and the chosen group.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean streamstate = extras.getBoolean("EXTRA_CONDITION_STREAM", false);
            String groupId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            MyCondition myCondition = new MyConditionGroupStream(getApplicationContext(), name, groupId, streamstate);
            conditions.add(myCondition);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from edit group stream condition
        else if(requestCode == 171) {
            // Stream edits need a valid index, id and name before they update active, uniqueId and
            // id.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_STREAM", false);
            int index = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            String groupId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            if(index<=-1 || groupId.length()<=0 || name.length()<=0) {
                return; //
            }
            MyConditionGroupStream myCondition = (MyConditionGroupStream) conditionsAdapter.getCondition(index);
            myCondition.active = flag;
            myCondition.uniqueId = groupId;
            myCondition.id = name;
            conditionsAdapter.setItems(conditions);
        }


        // return from condition time add
        else if(requestCode == 200) {
            // New time condition. The start and end dates arrive as serialized Date values, and
            // the weekday mask arrives as an int.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int operator = extras.getInt("EXTRA_CONDITION_OPERATOR", 0);
            int days = extras.getInt("EXTRA_CONDITION_DAYS", 0);
            Date start = (Date) extras.getSerializable("EXTRA_CONDITION_START");
            Date end = (Date) extras.getSerializable("EXTRA_CONDITION_END");
            MyCondition myCondition = new MyConditionTime(getApplicationContext(), operator, start, end, days);
            conditions.add(myCondition);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from edit time condition
        else if(requestCode == 201) {
            // Time edits overwrite negated, both times and weekdays on the MyConditionTime at the
            // returned index.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int operator = extras.getInt("EXTRA_CONDITION_OPERATOR", 0);
            int days = extras.getInt("EXTRA_CONDITION_DAYS", 0);
            Date start = (Date) extras.getSerializable("EXTRA_CONDITION_START");
            Date end = (Date) extras.getSerializable("EXTRA_CONDITION_END");
            int index = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            //
            if(index<=-1) {
                return; //
            }
            MyConditionTime myCondition = (MyConditionTime) conditionsAdapter.getCondition(index);
            myCondition.negated = operator;
            myCondition.startTime = start;
            myCondition.endTime = end;
            myCondition.weekdays = days;
            conditionsAdapter.setItems(conditions);
        }

        // return from condition temp sensor
        else if(requestCode == 80) {
            // New temperature condition. The scaled threshold defaults to 2000 and the operator to
            // 1.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME", "");
            int state = extras.getInt("EXTRA_TEMP_SCALED", 2000);
            int operator = extras.getInt("EXTRA_OPERATOR", 1);
            MyCondition myCondition = new MyConditionTemp(getApplicationContext(), sensorName, sensorId, state, operator);
            conditions.add(myCondition);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from condition temp sensor edit
        else if(requestCode == 81) {
            // Temperature edits need an index and a sensor id. The sensor name is not updated in
            // this branch.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_CONDITION_INDEX", -1);
            int state = extras.getInt("EXTRA_TEMP_SCALED", 2000);
            int operator = extras.getInt("EXTRA_OPERATOR", 1);
            String sensorId = extras.getString("EXTRA_SENSOR_ID","");
            if(index > -1 && sensorId.length()>0) {
                MyConditionTemp myCondition = (MyConditionTemp) conditionsAdapter.getCondition(index);
                myCondition.comparison = operator;
                myCondition.threshold = state;
                myCondition.uniqueId = sensorId;
            } else {
                return;
            }
            conditionsAdapter.setItems(conditions);
        }

        // return from condition flag add
        else if(requestCode == 340) {
            // New flag condition, with the state defaulting to false.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_STATE", false);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME", "");
            MyCondition myCondition = new MyConditionFlag(getApplicationContext(), sensorName, sensorId, flag);
            conditions.add(myCondition);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from condition flag edit
        else if(requestCode == 341) {
            // Flag edits need a valid index, sensor id and name before they update enabled, id and
            // uniqueId.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_STATE", false);
            int index = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            String sensorId = extras.getString("EXTRA_SENSOR_ID","");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME","");
            if(index > -1 && sensorId.length()>0 && sensorName.length()>0) {
                MyCondition myCondition = conditionsAdapter.getCondition(index);
                myCondition.enabled = flag;
                myCondition.id = sensorName;
                myCondition.uniqueId = sensorId;
            } else {
                return;
            }
            conditionsAdapter.setItems(conditions);
        }

        // return from condition sensor switch add
        else if(requestCode == 350) {
            // New sensor-switch condition, built from the flag and the chosen sensor.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_STATE", false);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME", "");
            MyCondition myCondition = new MyConditionSensorSwitch(getApplicationContext(), sensorName, sensorId, flag);
            conditions.add(myCondition);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // edit sensor switch condition
        else if(requestCode == 351) {
            // Sensor-switch edits check index, id and name together before they update the
            // condition.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_STATE", false);
            int index = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            String sensorId = extras.getString("EXTRA_SENSOR_ID","");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME","");
            //
            if(index <= -1 || sensorId.length() <= 0 || sensorName.length() <= 0) {
                return; // invalid data
            }
            MyCondition myCondition = conditionsAdapter.getCondition(index);
            myCondition.enabled = flag;
            myCondition.id = sensorName;
            myCondition.uniqueId = sensorId;
            conditionsAdapter.setItems(conditions);
        }

        // return from condition unknown edit
        else if(requestCode == 191) {
            // Unknown-condition edits pass the address, operator and value strings to setRule on
            // the condition at the returned index.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int index = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            String operator = extras.getString("EXTRA_OPERATOR", "");
            String value = extras.getString("EXTRA_VALUE", "");
            String address = extras.getString("EXTRA_ADDRESS", "");
            if(index > -1) {
                MyConditionUnknown myCondition = (MyConditionUnknown)conditionsAdapter.getCondition(index);
                myCondition.setRule(address, operator, value);
            } else {
                return;
            }
            conditionsAdapter.setItems(conditions);
        }
        // return from condition memory add
        else if(requestCode == 40) {
            // New memory condition with a value and an operator. Both default to 0.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int value = extras.getInt("EXTRA_CONDITION_VALUE", 0);
            int operator = extras.getInt("EXTRA_CONDITION_OPERATOR", 0);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME", "");
            MyCondition myCondition = new MyConditionMemory(getApplicationContext(), sensorName, sensorId, value, operator);
            conditions.add(myCondition);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from condition memory edit
        else if(requestCode == 41) {
            // Memory edits write value and tertiary, matching what editCondition sent, together
            // with the sensor id and name.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int value = extras.getInt("EXTRA_CONDITION_VALUE", 0);
            int operator = extras.getInt("EXTRA_CONDITION_OPERATOR", 0);
            int index = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            String sensorId = extras.getString("EXTRA_SENSOR_ID","");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME","");
            if(index > -1 && sensorId.length()>0 && sensorName.length()>0) {
                MyCondition myCondition = conditionsAdapter.getCondition(index);
                myCondition.value = value;
                myCondition.tertiary = operator;
                myCondition.id = sensorName;
                myCondition.uniqueId = sensorId;
            } else {
                return;
            }
            conditionsAdapter.setItems(conditions);
        }

        // return from condition ambience add
        else if(requestCode == 90) {
            // New ambience condition. The returned mode goes to the constructor.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int mode = extras.getInt("EXTRA_MODE", 0);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME", "");
            MyCondition myCondition = new MyConditionAmbience(getApplicationContext(), sensorName, sensorId, mode);
            conditions.add(myCondition);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from condition ambience edit
        else if(requestCode == 91) {
            // Ambience edits write mode2, the same field editCondition read, not the base-class
            // mode.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            int mode = extras.getInt("EXTRA_MODE", 0);
            int index = extras.getInt("EXTRA_CONDITION_INDEX",-1);
            String sensorId = extras.getString("EXTRA_SENSOR_ID","");
            String sensorName = extras.getString("EXTRA_SENSOR_NAME","");
            if(index > -1 && sensorId.length()>0 && sensorName.length()>0) {
                MyConditionAmbience myCondition = (MyConditionAmbience) conditionsAdapter.getCondition(index);
                myCondition.mode2 = mode;
                myCondition.uniqueId = sensorId;
                myCondition.id = sensorName;
            } else {
                return;
            }
            conditionsAdapter.setItems(conditions);
        }

        // return from condition presence edit
        else if(requestCode == 61) {
            // Presence edits update only the enabled flag and the sensor id. The boolean defaults
            // to true, as in the add branch.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            boolean flag = extras.getBoolean("EXTRA_CONDITION_BOOLEAN", true);
            int index = extras.getInt("EXTRA_CONDITION_INDEX", -1);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            if(index > -1 && sensorId.length()>0) {
                MyCondition myCondition = conditionsAdapter.getCondition(index);
                myCondition.enabled = flag;
                myCondition.uniqueId = sensorId;
            } else {
                return;
            }
            conditionsAdapter.setItems(conditions);
        }

        //  return from presence refresh add
        else if(requestCode == 13005) {
            // New presence refresh condition. The mode type is always applied. type and secondary
            // are overwritten only when the editor returns mode 2. For example, mode 2 with 300
            // seconds gives type 2 and secondary 300, while mode 1 keeps the constructor's type
            // and ignores the seconds.
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);

            if (sensorId.length() > 0) {
                MyCondition myCondition = new MyConditionPresence(globalData, name, sensorId);
                myCondition.setMode(type);
                if (mode == 2) { // overwrite
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);

            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        //  return from temp refresh
        else if(requestCode == 13006) {
        // Temperature refresh follows the same pattern as presence under code 13006.
        if (resultCode != RESULT_OK) {
            return;
        }
        extras = data.getExtras();
        if (extras == null) {
            return;
        }
        String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
        name = extras.getString("EXTRA_SENSOR_NAME", "");
        int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
        int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
        int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);

        if (sensorId.length() > 0) {
            MyCondition myCondition = new MyConditionTemp(globalData, name, sensorId);
            myCondition.setMode(type);
            if (mode == 2) { // overwrite
                myCondition.type = mode;
                myCondition.secondary = seconds;
            }
            conditions.add(myCondition);
        } else {
            return;
        }
        Collections.sort(conditions);
        conditionsAdapter.setItems(conditions);
    }
        //  return from ambience refresh
        else if(requestCode == 13007) {
            // Ambience refresh, same pattern under code 13007.
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);

            if (sensorId.length() > 0) {
                MyCondition myCondition = new MyConditionAmbience(globalData, name, sensorId);
                myCondition.setMode(type);
                if (mode == 2) { // overwrite
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        //  return from memory refresh
        else if(requestCode == 13003) {
            // Memory refresh, same pattern under code 13003.
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
            if (sensorId.length() > 0) {
                MyCondition myCondition = new MyConditionMemory(globalData, name, sensorId);
                myCondition.setMode(type);
                if (mode == 2) { // overwrite
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        //  return from flag refresh
        else if(requestCode == 13004) {
            // Flag refresh, same pattern under code 13004.
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
            if (sensorId.length() > 0) {
                MyCondition myCondition = new MyConditionFlag(globalData, name, sensorId);
                myCondition.setMode(type);
                if (mode == 2) {
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        //  return from rotary refresh
        else if(requestCode == 13009) {
            // Rotary refresh, same pattern under code 13009.
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
            if (sensorId.length() > 0) {
                MyCondition myCondition = new MyConditionRotary2023(globalData, name, sensorId);
                myCondition.setMode(type);
                if (mode == 2) {
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        //  Return from Switch Refresh 2023
        else if(requestCode == 13010) {
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
            //
            MyCondition myCondition;
            // The sensor is looked up by id so the new condition gets the switch's mode. If the id
            // is empty or no sensor is found, nothing is added.
            MySensorSwitch2023 mySensor = (MySensorSwitch2023) globalData.getSelectedBridge().getSensorById(sensorId);
            if (sensorId.length() > 0 && mySensor!=null) {
                myCondition = new MyConditionSwitch2023(globalData, name, sensorId, mySensor.mode);
                myCondition.setMode(type);
                if (mode == 2) {
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        //  Switch2023 edit
        else if(requestCode == 4951) {
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            // getInt without a default returns 0 when the extra is missing. The sensor lookup
            // supplies the name, rules and mode, so these stay in step with the bridge.
            int eventValue = extras.getInt("EXTRA_EVENT_VALUE");
            int index = extras.getInt("EXTRA_CONDITION_INDEX", -1);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            MySensorSwitch2023 mySensor = (MySensorSwitch2023) globalData.getSelectedBridge().getSensorById(sensorId);
            //
            if(index<=-1 || sensorId.length()<=0 || mySensor==null) {
                return; //
            }
            MyConditionSwitch2023 myC = (MyConditionSwitch2023) conditionsAdapter.getCondition(index);
            myC.value = eventValue;
            myC.id = mySensor.name;
            myC.uniqueId = sensorId;
            myC.entries = mySensor.rules;
            myC.sensorType = mySensor.mode;
            conditionsAdapter.setItems(conditions);
        }

        //  Switch2023 add
        else if(requestCode == 4950) {
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            int eventValue = extras.getInt("EXTRA_EVENT_VALUE", 0);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");

            // New Switch2023 condition. The name, rules and mode come from the bridge sensor.
            // Without a matching sensor, nothing is added.
            MySensorSwitch2023 mySensor = (MySensorSwitch2023) globalData.getSelectedBridge().getSensorById(sensorId);
            if (mySensor!=null) {
                MyCondition myC = new MyConditionSwitch2023(getApplicationContext(), mySensor.name, sensorId,
                eventValue, mySensor.rules, mySensor.mode);
                conditions.add(myC);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        //  Rotary2023 add
        else if(requestCode == 210) {
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            int promille = extras.getInt("EXTRA_PROMILLE", 100);
            int operator = extras.getInt("EXTRA_OPERATOR", 0);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            // New rotary condition. The sensor is looked up by id for its name and rules. The
            // rotation defaults to 100 and the operator to 0.
            MySensor mySensor = (MySensorRotary2023) globalData.getSelectedBridge().getSensorById(sensorId);
            MyCondition myC = new MyConditionRotary2023(getApplicationContext(), mySensor.name, sensorId,
                    promille, operator, mySensor.rules);
            conditions.add(myC);
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        //  Rotary2023 edit
        else if(requestCode == 211) {
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            int promille = extras.getInt("EXTRA_PROMILLE", 100);
            int operator = extras.getInt("EXTRA_OPERATOR", 0);
            int index = extras.getInt("EXTRA_CONDITION_INDEX", -1);
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            // Rotary edits need a valid index, id and sensor. The sensor's rules are stored in the
            // condition's history field.
            MySensor mySensor = (MySensorRotary2023) globalData.getSelectedBridge().getSensorById(sensorId);
            //
            if(index<=-1 || sensorId.length()<=0 || mySensor==null) {
                return; //
            }
            MyConditionRotary2023 myC = (MyConditionRotary2023) conditionsAdapter.getCondition(index);
            myC.rotation = promille;
            myC.comparison = operator;
            myC.id = mySensor.name;
            myC.uniqueId = sensorId;
            myC.history = mySensor.rules;
            conditionsAdapter.setItems(conditions);
        }

        //  return from sensor switch refresh
        else if(requestCode == 13011) {
            // Sensor-switch refresh, same pattern as the other refresh adds under code 13011.
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
            //
            if (sensorId.length() > 0) {
                //
                MyCondition myCondition = new MyConditionSensorSwitch(globalData, name, sensorId);
                myCondition.setMode(type);
                if (mode == 2) {
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        //  return from daylight refresh
        else if(requestCode == 13012) {
            // Daylight refresh builds the condition from the sensor id only, then applies the mode
            // type and, for mode 2, type and seconds.
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
            //
            if (sensorId.length() > 0) {
                MyCondition myCondition = new MyConditionDaylight(globalData, sensorId);
                myCondition.setMode(type);
                if (mode == 2) { // overwrite
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }

        //  return from group refresh
        else if(requestCode == 99999) {
            // Group refresh, same pattern under code 99999, built from the group's name and id.
            if (resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
            name = extras.getString("EXTRA_SENSOR_NAME", "");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);

            if (sensorId.length() > 0) {
                MyCondition myCondition = new MyConditionGroup(globalData, name, sensorId);
                myCondition.setMode(type);
                if (mode == 2) { // overwrite
                    myCondition.type = mode;
                    myCondition.secondary = seconds;
                }
                conditions.add(myCondition);
            } else {
                return;
            }
            Collections.sort(conditions);
            conditionsAdapter.setItems(conditions);
        }
        // return from condition refresh edit
        else if(requestCode == 1301) {
            // Shared answer for every sensor refresh editor opened by editCondition. type,
            // secondary and the mode type are always written. A Switch2023 condition also takes
            // the mode of the sensor found by id. The id and name change only when both come back
            // non-empty.
            if(resultCode != RESULT_OK) {
                return;
            }
            extras = data.getExtras();
            if(extras==null) {
                return;
            }
            dataId = extras.getString("EXTRA_SENSOR_ID","");
            MySensor mySensor = globalData.getSelectedBridge().getSensorById(dataId);
            name = extras.getString("EXTRA_SENSOR_NAME","");
            int mode = extras.getInt("EXTRA_CONDITION_MODE", 1);
            int type = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
            int seconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
            int index = extras.getInt("EXTRA_CONDITION_INDEX", -1);
            //
            if(index<=-1) {
                return; //
            }
            MyCondition myC = conditionsAdapter.getCondition(index);
            myC.type = mode;
            myC.secondary = seconds;
            myC.setMode(type);
            if (mySensor!=null && (mySensor instanceof MySensorSwitch2023) &&
            myC instanceof MyConditionSwitch2023) {
                MySensorSwitch2023 mss = (MySensorSwitch2023) mySensor;
                ((MyConditionSwitch2023) myC).sensorType = mss.mode;
            }
            if(dataId.length()>0 && name.length()>0) {
                myC.uniqueId = dataId;
                myC.id = name;
            }
            conditionsAdapter.setItems(conditions);
        }

        else {
            // Request codes without a branch return here and skip the common tail.
            return;
        }
        //
        // notify adapters for visual refresh
        adapter.notifyDataSetChanged();
        // Every add or edit branch that did not return ends here with a full redraw of the root
        // adapter. hasChanges is set so back asks whether to save.
        recyclerView.invalidate();
        hasChanges = true;
    } // main return handler

    /**
     * Redraws once when a finger lifts after a drag that changed the order. It returns false so
     * the touch still reaches the RecyclerView and the ItemTouchHelper.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // refresh once a drag has ended and the order was changed
        if (event.getActionMasked() == MotionEvent.ACTION_UP && orderChanged) {
            orderChanged = false;
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
            hasChanges = true;
        }
        return false;
    }

    /*
        Inline listeners
     */
    private final class AddConditionListener implements DialogInterface.OnClickListener {
        /**
         * Positive button of the limit dialog from onButtonClicked, which opens the condition
         * picker anyway.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            openConditionSelection();
        }
    }
    private final class AddActionListener implements DialogInterface.OnClickListener {
        /**
         * Positive button of the action limit dialog, which opens the action picker anyway.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            openActionSelection();
        }
    }
    /**
     * Keeps the picked class name until the user presses the positive button of the
     * normal-or-refresh dialog, then adds a normal condition.
     */
    private final class ConditionClassListener implements DialogInterface.OnClickListener {
        private String className = "";

        public ConditionClassListener(String className) {
            this.className = className;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            addConditionByClass(className);
        }
    }
    /**
     * Keeps the picked class name for the neutral button of the same dialog, which starts a
     * refresh condition instead.
     */
    private final class RefreshClassListener implements DialogInterface.OnClickListener {
        private String className = "";

        public RefreshClassListener(String className) {
            this.className = className;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            refreshConditionByClass(className);
        }
    }

    /**
     * Save button of the back prompt. saveRule can still stay on this screen if validation fails
     * or the refresh picker opens.
     */
    private final class SaveRuleListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            saveRule();
        }
    }
    /**
     * Discard button of the back prompt. finish() returns the RESULT_CANCELED preset in onCreate,
     * so no rule data is reported.
     */
    private final class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish(); // close view without saving
        }
    }

}
