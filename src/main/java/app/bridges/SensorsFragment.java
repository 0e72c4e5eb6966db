/*
 * Lists the sensors of the currently selected bridge as a sectioned list and turns user choices
 * into bridge commands, started screens and generated rules. populateAdapters sorts
 * device.getSensors() and getSensorGroups() into sections. A tap stores selectedSensor and
 * selectedPosition and opens ActivitySensorInfo. The chosen action comes back through
 * onActivityResult, which dispatches by request code to rename, edit, delete, rule-list and wizard
 * paths that work on selectedSensor. Wizard results reach applyWizardConfig, which builds
 * condition and action lists per sensor type and sends one or more rules, chaining the rotary
 * rules through ruleCallback and the rotary fields. A sensor search started through
 * ServiceBridgeCommand is polled every 5 seconds by searchTimeoutTask and searchReceiver until the
 * service reports state -1 or 90 seconds pass, while onResume and onPause register and unregister
 * the receiver and pending polls.
 */
package app.bridges;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.action.edit.SelectionState;
import app.adapter.ActionRowAdapter;
import app.adapter.FlexItemAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.AppUtils;
import app.hue.ui.ColorOption;
import app.hue.ui.HueRule;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SwitchSensor;
import app.sensors.ui.SensorListAdapter;
import bridge.api.HueClient;
import bridge.api.ResponseCallback;

import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityRulesList;
import de.dravilix.all4hue.activities.ActivitySensorInfo;
import de.dravilix.all4hue.activities.ActivityWizardMain;
import de.dravilix.all4hue.activities.sensors.ActivityAmbientSensorEdit;
import de.dravilix.all4hue.activities.sensors.ActivityDayLightSensorEdit;
import de.dravilix.all4hue.activities.sensors.ActivityFohSensorEdit;
import de.dravilix.all4hue.activities.sensors.ActivityGenericFlagSensorEdit;
import de.dravilix.all4hue.activities.sensors.ActivityGenericSensorEdit;
import de.dravilix.all4hue.activities.sensors.ActivityMotionSensorEdit;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionHue;
import de.dravilix.all4hue.components.MyActionMemory;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionScene;
import de.dravilix.all4hue.components.MyActionScenelist;
import de.dravilix.all4hue.components.MyConditionAmbience;
import de.dravilix.all4hue.components.MyConditionDaylight;
import de.dravilix.all4hue.components.MyConditionGroup;
import de.dravilix.all4hue.components.MyConditionMemory;
import de.dravilix.all4hue.components.MyConditionPresence;
import de.dravilix.all4hue.components.MyConditionRotary2023;
import de.dravilix.all4hue.components.MyConditionSwitch2023;
import de.dravilix.all4hue.components.MyConditionTime;
import de.dravilix.all4hue.components.MyRecyclerView2023;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorAmbience;
import de.dravilix.all4hue.components.MySensorDaylight;
import de.dravilix.all4hue.components.MySensorGenericFlag;
import de.dravilix.all4hue.components.MySensorGenericStatus;
import de.dravilix.all4hue.components.MySensorPresence;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.components.MySensorTemperature;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.fragments.wizard2023.switches.ActivitySwitchMagicWizard;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as listener for the bottom bridge bar, the sensor rows, the optional header row and the
 * add-menu grid, so clicks from these views come back into its overridden methods. State that must
 * survive a round trip to another screen or dialog, such as selectedSensor, deleteSensorId and the
 * search start time, lives in fields. The answer arrives later in onActivityResult, a dialog
 * callback or a broadcast.
 */
public class SensorsFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener, SensorListAdapter.SensorClickListener, ActionRowAdapter.ButtonListener, FlexItemAdapter.OnFlexItemClickListener {

    private BottomNavigationView bnView = null;
    private View root = null;
    private MessageDialogFragment dialog = null;
    /**
     * Holds every section of the list. populateAdapters empties and refills it, and onCreateView
     * attaches it to listView once, so later rebuilds only need notifyDataSetChanged and
     * invalidate.
     */
    private ItemAdapter adapter = new ItemAdapter();
    private int editPosition = -1;
    /**
     * Id of the sensor awaiting delete confirmation. confirmDelete sets it, and
     * DeleteSensorListener sends the delete and resets it to empty. An empty value makes the
     * listener do nothing.
     */
    private String deleteSensorId = "";
    /**
     * Sensor that the last tap or info request was about. Result handlers for edit, info and
     * wizard screens read it after the other screen closes, and most of them skip their work when
     * it is null.
     */
    private MySensor selectedSensor = null;
    /**
     * List position paired with selectedSensor. It is passed on to renameSensor and editSensor
     * when the info screen returns choice 3 or 4.
     */
    private int selectedPosition = -1;

    /**
     * Schedules the search polling. Created with no looper argument, it posts to the looper of the
     * thread that constructs the fragment.
     */
    private Handler myHandler = new Handler();
    /**
     * Time in milliseconds when the running broadcast arrived; 0 means no search is being polled.
     * It outlives onPause, which lets onResume restart polling for a search still in progress.
     */
    private long searchStartTime = 0;
    /**
     * The three actions share searchReceiver. onResume registers it once per filter, and onPause
     * removes all three registrations with a single unregister call.
     */
    public IntentFilter filterResourcesUpdate = new IntentFilter("ACTION_UPDATE_RESOURCES");
    public IntentFilter filterSearchRunning = new IntentFilter("EXTRA_ACTION_SEARCH_RUNNING");
    public IntentFilter filterSearchUpdating = new IntentFilter("EXTRA_ACTION_SEARCH_UPDATING");

    // Aktions-Rule:
    private MyConditionRotary2023 rotaryTriggerCondition = null;
    /**
     * These rotary fields carry the rule chain from applyWizardConfig into ruleCallback, which
     * runs after the first rule has been answered. applyWizardConfig resets them all before each
     * rotary setup so an earlier chain leaves nothing behind. This list holds the smaller bound of
     * each follow-up rule, index-aligned with rotaryActions.
     */
    private ArrayList rotaryActionsConditions1 = new ArrayList();
    /**
     * Larger bound of each follow-up rule. It holds one entry fewer than rotaryActions, so the
     * last follow-up rule gets only its condition from rotaryActionsConditions1.
     */
    private ArrayList rotaryActionsConditions2 = new ArrayList();
    /**
     * Actions for the follow-up rules in send order. Its size decides how many rules ruleCallback
     * sends after the first.
     */
    private ArrayList rotaryActions = new ArrayList();
    /**
     * Client reused for every rule of one chain; applyWizardConfig creates it fresh with the
     * bridge's HTTPS setting.
     */
    private HueClient rotaryRuleSender = null;
    private String rotaryRuleName = "";
    /**
     * Optional time condition for the follow-up rules; null means they are sent without one.
     */
    private MyConditionTime rotaryTimeCondition = null;

    /**
     * Polls the search every 5 seconds until 90 seconds after searchStartTime. Each run either
     * gives up and shows the timeout dialog, or asks ServiceBridgeCommand for the current search
     * state and schedules itself again. The answer to that request arrives as an updating
     * broadcast in searchReceiver.
     */
    public Runnable searchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // 90000 ms against a 5000 ms period allows about 18 polls. For example, a run 92
            // seconds after the start takes this branch, while one at 85 seconds polls again.
            if (System.currentTimeMillis() - searchStartTime > 90000) {
                dialog.dismiss();
                // Drops any other pending post of this task so no poll follows the timeout dialog.
                myHandler.removeCallbacks(searchTimeoutTask);
                // Back to 0 so onResume does not restart polling for a search that has timed out.
                searchStartTime = 0;

                // The timeout message uses a local dialog, leaving the field dialog to the
                // progress dialog that was just dismissed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialogFragment dialog;
                        dialog = MessageDialogFragment.createFromResources(
                                getActivity(),
                                2132019756,
                                2132019754);
                        dialog.setNegativeButton(2132017786, null);
                        dialog.showDialog(getFragmentManager());
                    }
                });

            } else {
                // Same command 27 as the start request in SearchSensorsListener, but with search
                // mode 1 and the updating broadcast name. The reply therefore lands in the
                // EXTRA_ACTION_SEARCH_UPDATING branch of searchReceiver.
                Intent intent = new Intent(context, ServiceBridgeCommand.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_COMMAND", 27);
                intent.putExtra("EXTRA_BROADCAST", "EXTRA_ACTION_SEARCH_UPDATING");
                intent.putExtra("EXTRA_SEARCH_MODE", 1);
                intent.putExtra("EXTRA_IP", device.getSettings().getSerialNumber());
                intent.putExtra("EXTRA_USERNAME", device.getSettings().getAppKey());
                intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
                context.startService(intent);

                // Re-arms the poll. A finished search stops the chain by removing this callback in
                // searchReceiver.
                myHandler.postDelayed(searchTimeoutTask, 5000);
            }
        }
    };
    /**
     * Receives the resource update and both search broadcasts. The running broadcast starts
     * polling and shows the progress dialog. An updating broadcast with state -1 ends the search;
     * any other state is ignored, so polling continues.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("ACTION_UPDATE_RESOURCES")) {
                // Refreshes the view from the bridge settings on every resource update, whatever
                // the status; the list itself is rebuilt only when the status is 0.
                updateView(device.getSettings());
                // Refill adapter with local data
                if (device.getSettings().getStatus() == 0) {
                    reloadOnUiThread();
                }

            } else if (action.equals("EXTRA_ACTION_SEARCH_RUNNING")) {
                // Poll the search state until it has finished or timed out
                searchStartTime = System.currentTimeMillis();
                // The start time is set before the first post, so searchTimeoutTask measures its
                // 90 seconds from this broadcast.
                myHandler.postDelayed(searchTimeoutTask, 5000);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored in the field rather than a local, because searchTimeoutTask and
                        // the updating branch dismiss it later.
                        dialog = MessageDialogFragment.createWithResourceText(
                                getActivity(),
                                2132019758,
                                2132019757);
                        dialog.showDialog(getFragmentManager());
                    }
                });

            } else if (action.equals("EXTRA_ACTION_SEARCH_UPDATING")) {

                // -1 doubles as the finished state, so an updating broadcast with no extras ends
                // the search with the not-found message.
                int searchState = -1;
                ArrayList foundSensors = new ArrayList();

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    searchState = bundle.getInt("EXTRA_SEARCH_STATE", -1);
                    // May be null when the key is missing; the null check below then keeps the
                    // not-found message.
                    foundSensors = bundle.getStringArrayList("EXTRA_SEARCH_RESULT");
                }

                if (searchState == -1) {
                    // Stops polling first, so a pending task cannot show the timeout dialog after
                    // this result.
                    myHandler.removeCallbacks(searchTimeoutTask);
                    searchStartTime = 0;
                    dialog.dismiss();
                    // Default message for an empty or missing result; it is replaced below when at
                    // least one sensor was found.
                    String message = getString(2132019754);

                    if (foundSensors != null) {
                        if (foundSensors.size() > 0) {
                            // With one or more sensors found, the device reconnects using
                            // ACTION_UPDATE_RESOURCES, the action that the first branch of this
                            // receiver turns into a view refresh and list rebuild.
                            message = getString(2132019755);

                            // load Sensor into App
                            device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
                        }
                    }
                    // Effectively final copy so the runnable below can read the message chosen
                    // above.
                    final String finalMessage = message;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialogFragment dialog = MessageDialogFragment.createSimple(
                                    getActivity(),
                                    getString(2132019756),
                                    finalMessage);
                            dialog.setNegativeButton(2132017786, null);
                            dialog.showDialog(getFragmentManager());
                        }
                    });
                }
            }
        }
    };

    /**
     * Opens the screen for a new flag sensor, or shows a dialog instead when the bridge status is
     * above 0 or the license does not cover this bridge. The flag itself is created later in
     * onActivityResult under request code 6789, from the name and state the screen returns.
     */
    private void addFlagSensor() {
        if (device.getSettings().getStatus() > 0) {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(
                    getActivity(), 2132017604, 2132017603);
            dialog.setNegativeButton(2132017786, null);
            dialog.showDialog(getFragmentManager());

        } else {
            // The first bridge, index 0, is open to everyone; later bridges need a basic or admin
            // license, otherwise the license dialog is shown. The same rule appears in
            // addGenericSensor, onSensorClick and the info and search results.
            if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
                // show dialog to create a new generic flag sensor
                Intent intent = new Intent(getActivity().getApplicationContext(), ActivityGenericFlagSensorEdit.class);
                // A new flag starts with state false; the screen may return a different state in
                // EXTRA_STATE.
                intent.putExtra("EXTRA_STATE", false);

                startActivityForResult(intent, 6789);
            } else {
                LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
            }
        }
    }

    /**
     * Same status and license gates as addFlagSensor. The new value sensor is sent under request
     * code 2008 with the returned name and number.
     */
    private void addGenericSensor() {
        if (device.getSettings().getStatus() > 0) {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(
                    getActivity(), 2132017604, 2132017603);
            dialog.setNegativeButton(2132017786, null);
            dialog.showDialog(getFragmentManager());

        } else {
            if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
                // show dialog to create a new generic value sensor
                Intent intent = new Intent(getActivity().getApplicationContext(), ActivityGenericSensorEdit.class);
                // Start value 0 for the new value sensor.
                intent.putExtra("EXTRA_NUMBER", 0);
                startActivityForResult(intent, 2008);
            } else {
                LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
            }
        }
    }

    /**
     * Only remembers the id and asks for confirmation. The delete itself happens in
     * DeleteSensorListener when the negative button is pressed; the neutral button closes the
     * dialog with no action.
     */
    public void confirmDelete(MySensor sensor) {
        deleteSensorId = sensor.sensorId;

        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(),
                sensor.name,
                getString(2132019730));
        dialog.setNegativeButton(2132017799, new DeleteSensorListener());
        dialog.setNeutralButton(2132017788, null);
        dialog.showDialog(getFragmentManager());
    }

    /**
     * Chooses the edit screen by the sensor's runtime type and passes its current values as
     * extras; the request code then decides in onActivityResult which bridge command applies the
     * returned values. Temperature sensors, rotary or switch sensors without rules, and any
     * unmatched type get a message dialog instead. The checks run in order, so a class matching
     * two branches takes the earlier one.
     */
    public void editSensor(MySensor sensor, int position) {
        editPosition = position;
        globalData.logContent("action", "sensor_edit");

        Intent intent;

        if (sensor instanceof MySensorDaylight) {
            MySensorDaylight sensorDaylight = (MySensorDaylight) sensor;

            intent = new Intent(getActivity().getApplicationContext(), ActivityDayLightSensorEdit.class);
            intent.putExtra("EXTRA_LATITUDE", sensorDaylight.latitude);
            intent.putExtra("EXTRA_LONGITUDE", sensorDaylight.longitude);
            intent.putExtra("EXTRA_SUNRISE", sensorDaylight.sunrise);
            intent.putExtra("EXTRA_SUNSET", sensorDaylight.sunset);
            intent.putExtra("EXTRA_CONFIGURED", sensorDaylight.configured);
            intent.putExtra("EXTRA_DAYTIME", sensorDaylight.daytime);
            intent.putExtra("EXTRA_LAST_CHANGE", sensorDaylight.getLastUpdatedText(context));
            // The result comes back as 2001 and is sent with sendSetSunOffsets for selectedSensor.
            startActivityForResult(intent, 2001);

        } else if (sensor instanceof MySensorPresence) {
            MySensorPresence sensorMotion = (MySensorPresence) sensor;

            intent = new Intent(getActivity().getApplicationContext(), ActivityMotionSensorEdit.class);
            intent.putExtra("EXTRA_NAME", sensorMotion.name);
            intent.putExtra("EXTRA_PRESENCE", sensorMotion.present);
            intent.putExtra("EXTRA_LAST_CHANGE", sensorMotion.getLastUpdatedText(context));
            intent.putExtra("EXTRA_SENSITIVITY", sensorMotion.daySensitivity);
            intent.putExtra("EXTRA_SENSITIVITY_MAX", sensorMotion.nightSensitivity);
            // Bridge credentials and the sensor id are passed in addition to the sensor values. A
            // returned EXTRA_SENSITIVITY is sent under request code 2010.
            intent.putExtra("EXTRA_BRIDGE_USERNAME", device.getSettings().getAppKey());
            intent.putExtra("EXTRA_BRIDGE_IP", device.getSettings().getSerialNumber());
            intent.putExtra("EXTRA_BRIDGE_MAC", device.getSettings().getMacRaw());
            intent.putExtra("EXTRA_SENSOR_ID", sensor.sensorId);
            startActivityForResult(intent, 2010);

        } else if (sensor instanceof MySensorTemperature) {
            // Temperature sensors have no edit screen, only a message dialog titled with the
            // sensor name.
            MessageDialogFragment dialog = MessageDialogFragment.createSimple(
                    getActivity(),
                    sensor.name,
                    getString(2132019752));
            dialog.setNegativeButton(2132017786, null);
            dialog.showDialog(getFragmentManager());

        } else if (sensor instanceof MySensorAmbience) {
            MySensorAmbience sensorAmbience = (MySensorAmbience) sensor;

            intent = new Intent(getActivity().getApplicationContext(), ActivityAmbientSensorEdit.class);
            intent.putExtra("EXTRA_NAME", sensor.name);
            intent.putExtra("EXTRA_LAST_CHANGE", sensorAmbience.getLastUpdatedText(context));
            intent.putExtra("EXTRA_LIGHTLEVEL", sensorAmbience.lightLevel);
            intent.putExtra("EXTRA_DARK", sensorAmbience.dark);
            intent.putExtra("EXTRA_DAYLIGHT", sensorAmbience.daylight);
            intent.putExtra("EXTRA_THRESHOLD", sensorAmbience.thresholdDark);
            intent.putExtra("EXTRA_OFFSET", sensorAmbience.thresholdDim);
            // Both threshold and offset must come back for request code 2013 to send anything.
            startActivityForResult(intent, 2013);

        } else if (sensor instanceof MySensorGenericStatus) {
            MySensorGenericStatus sensorGeneric = (MySensorGenericStatus) sensor;

            intent = new Intent(getActivity().getApplicationContext(), ActivityGenericSensorEdit.class);
            intent.putExtra("EXTRA_NAME", sensor.name);
            intent.putExtra("EXTRA_NUMBER", sensorGeneric.status);
            intent.putExtra("EXTRA_LAST_CHANGE", sensorGeneric.getLastUpdatedText(context));
            // The returned EXTRA_NUMBER is sent with sendSetSensorOffset under 2012.
            startActivityForResult(intent, 2012);

        } else if (sensor instanceof MySensorGenericFlag) {
            MySensorGenericFlag sensorFlag = (MySensorGenericFlag) sensor;

            intent = new Intent(getActivity().getApplicationContext(), ActivityGenericFlagSensorEdit.class);
            intent.putExtra("EXTRA_NAME", sensor.name);
            intent.putExtra("EXTRA_STATE", sensorFlag.flag);
            intent.putExtra("EXTRA_LAST_CHANGE", sensorFlag.getLastUpdatedText(context));
            // Flag, rotary and switch edits all share request code 5012, so their results go
            // through the same sendSetFlag call using EXTRA_STATE.
            startActivityForResult(intent, 5012);

        } else if (sensor instanceof MySensorRotary2023) {
            MySensorRotary2023 sensorRotary = (MySensorRotary2023) sensor;

            // Only a rotary sensor with rules gets the edit screen, and the whole sensor object
            // goes in EXTRA_SENSOR_DATA.
            if (sensor.rules != null) {
                intent = new Intent(getActivity().getApplicationContext(), ActivityFohSensorEdit.class);
                intent.putExtra("EXTRA_SENSOR_DATA", sensor);
                intent.putExtra("EXTRA_LAST_CHANGE", sensorRotary.getLastUpdatedText(context));
                startActivityForResult(intent, 5012);

            } else {
                MessageDialogFragment dialog = MessageDialogFragment.createSimple(
                        getActivity(),
                        sensor.name,
                        getString(2132019753));
                dialog.setNegativeButton(2132017786, null);
                dialog.showDialog(getFragmentManager());

            }

        } else if (sensor instanceof MySensorSwitch2023 && sensor.rules != null) {
            // The rules check sits in the branch condition, so a switch sensor with null rules
            // falls through to the final else dialog.
            MySensorSwitch2023 sensorSwitch = (MySensorSwitch2023) sensor;

            intent = new Intent(getActivity().getApplicationContext(), ActivityFohSensorEdit.class);
            intent.putExtra("EXTRA_SENSOR_DATA", sensor);
            intent.putExtra("EXTRA_LAST_CHANGE", sensorSwitch.getLastUpdatedText(context));
            startActivityForResult(intent, 5012);

        } else {
            // Fallback for every remaining type, showing the same message as a rotary sensor
            // without rules.
            MessageDialogFragment dialog = MessageDialogFragment.createSimple(
                    getActivity(),
                    sensor.name,
                    getString(2132019753));
            dialog.setNegativeButton(2132017786, null);
            dialog.showDialog(getFragmentManager());
        }
    }

    /**
     * Asks for a new name, with the current one as hint, and sends the rename when confirmed. The
     * id sent is selectedSensor's, so the sensor must have been selected first, as the info-screen
     * path does through onSensorClick.
     */
    public void renameSensor(MySensor sensor, int position) {
        MessageDialogFragment dialog = MessageDialogFragment.createWithHint(
                context,
                2132017796,
                2132017795,
                sensor.name);
        dialog.setPositiveCallback(2132017786, new MessageDialogFragment.DialogResultListener() {
            @Override
            public void onResult(String enteredString1, String enteredString2, boolean checkState, int which) {
                // Accepts 1 to 32 characters. An empty entry, or for example a 33-character one,
                // only shows a toast and sends nothing.
                if (enteredString1.length() == 0 || enteredString1.length() > 32) {
                    Toast.makeText(getActivity(), 2132017797, Toast.LENGTH_LONG).show();

                } else {
                    globalData.logContent("action", "sensor_rename");
                    // The length check runs on the raw input, before sanitizeName.
                    String validName = AppUtils.sanitizeName(enteredString1);
                    // The action name passed here matches the filter that searchReceiver turns
                    // into a view refresh.
                    MySensor.sendRenameSensor(
                            globalData.getSelectedBridgeIp(),
                            globalData.getSelectedBridgeKey(),
                            globalData.getSelectedBridgeId(),
                            context,
                            selectedSensor.sensorId,
                            validName,
                            "ACTION_UPDATE_RESOURCES",
                            3);
                }
            }
        });
        dialog.setNeutralCallback(2132017763, null);
        dialog.showDialog(getFragmentManager());
    }

    /**
     * Records the tapped sensor before dispatching, so later result handlers know which sensor the
     * info screen was about.
     */
    @Override
    public void onSensorClick(MySensor sensor, int position, int viewType) {
        // select current sensor (for delete or edit)
        selectedSensor = sensor;
        selectedPosition = position;

        // viewType is the id of the tapped view. Two ids open the info screen and one toggles the
        // sensor behind the license check; any other id does nothing beyond the selection above.
        switch (viewType) {
            case 2131427495:
            case 2131427817:
                showSensorInfo(sensor, position);
                break;

            case 2131427496:
                if (globalData.licenseManager.isBasicOrAdmin() || globalData.getSelectedBridgeIndex() <= 0) {
                    toggleSensor(selectedSensor);

                } else {
                    LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                }
                break;

        }
    }

    /**
     * Flips the enabled state. A sensor with an id is switched through sendSetEnabled, and a
     * SwitchSensor without an id through sendSetPortEnabled with the bridge port and its serial.
     * Any other sensor without an id sends nothing, yet its local flag is still flipped below.
     */
    public void toggleSensor(MySensor sensor) {
        boolean state = !sensor.reachable;

        // The id sent is selectedSensor's, which onSensorClick set to this same sensor just before
        // calling here.
        if (sensor.sensorId.length() > 0) {
            MySensor.sendSetEnabled(
                    globalData.getSelectedBridgeIp(),
                    globalData.getSelectedBridgeKey(),
                    globalData.getSelectedBridgeId(),
                    context,
                    selectedSensor.sensorId,
                    state,
                    "ACTION_UPDATE_RESOURCES", 3);

        } else if (sensor instanceof SwitchSensor) {
            SwitchSensor switchSensor = (SwitchSensor) sensor;

            MySensor.sendSetPortEnabled(
                    globalData.getSelectedBridgeIp(),
                    globalData.getSelectedBridgePort(),
                    globalData.getSelectedBridgeKey(),
                    globalData.getSelectedBridgeId(),
                    context,
                    switchSensor.serial,
                    state,
                    "ACTION_UPDATE_RESOURCES", 3);
        }

        // Local state changes right away without waiting for the bridge, so the row redraws with
        // the new value at once.
        sensor.reachable = state;
        adapter.notifyDataSetChanged();
        listView.invalidate();
    }

    /**
     * btn_more toggles the header row preference, saves it and rebuilds the sections so the header
     * appears or disappears; action_button opens the help screen.
     */
    @Override
    public void onButtonClicked(int id) {
        if (id == de.dravilix.all4hue.R.id.btn_more) {
            globalData.preferences.headerSensors = !(globalData.preferences.headerSensors);
            globalData.saveAll();
            // refresh screen
            populateAdapters();
            adapter.notifyDataSetChanged();
            listView.invalidate();

        } else if (id == de.dravilix.all4hue.R.id.action_button) {
            showSensorsHelp();

        }
    }

    /**
     * Bottom bar items carry ids i + 1 from onCreateView, so subtracting 1 gives the bridge index:
     * the third item has id 3 and selects index 2. The selection is stored globally, and a fresh
     * SensorsFragment replaces this one and reads the new bridge in its onCreateView.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int selectedIndex = menuItem.getItemId() - 1;

        // Switch current bridge
        globalData.setSelectedBridgeIndex(selectedIndex);

        // Reload the fragment for the selected bridge
        SensorsFragment dss = new SensorsFragment();
        mainActivity.fragmentManager.beginTransaction().replace(2131427876, dss).commit();
        // commit only schedules the replacement; this runs it immediately, before returning true
        // so the tapped item shows as selected.
        mainActivity.fragmentManager.executePendingTransactions();

        return true;
    }

    /**
     * Builds five labelled entries for ActivityPopup. The choice returns under request code 2345,
     * where values 0 to 4 are handled.
     */
    public void showAddSensorMenu() {
        ArrayList items = new ArrayList();
        items.add(new IdLabel(context.getString(2132019748), 2131230996));
        items.add(new IdLabel(context.getString(2132019749), 2131230996));
        items.add(new IdLabel(context.getString(2132019751), 2131231023));
        items.add(new IdLabel(getString(2132017411), 2131231026));
        items.add(new IdLabel(context.getString(2132019750), 2131231020));

        Intent intent = new Intent(context, ActivityPopup.class);
        intent.putExtra("EXTRA_ENTRY_LIST", items);
        intent.putExtra("EXTRA_TITLE", getString(2132017412));
        startActivityForResult(intent, 2345);
    }

    /**
     * Only sensors with an id get the info screen, and its chosen action returns under request
     * code 1234. Sensors without an id get a message dialog instead.
     */
    public void showSensorInfo(MySensor sensor, int position) {
        if (sensor.sensorId.length() > 0) {
            selectedSensor = sensor;
            selectedPosition = position;
            Intent intent = new Intent(context, ActivitySensorInfo.class);
            intent.putExtra("EXTRA_SENSOR", sensor);
            intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
            startActivityForResult(intent, 1234);

        } else {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(
                    getActivity(), 2132018684, 2132017998);
            dialog.setNegativeButton(2132017786, null);
            dialog.showDialog(getFragmentManager());
        }
    }

    /**
     * Dispatches the grid built in populateAdapters by each option's secondary value: 1 makes a
     * new flag, 2 a new value sensor, and 3 opens the full add menu. Any other value is ignored.
     */
    @Override
    public void onItemClick(ColorOption item, int position, int section, int[] location, int size) {
        int secondaryAction = item.getSecondaryValue();

        switch (secondaryAction) {
            case 1:
                addFlagSensor();
                break;
            case 2:
                addGenericSensor();
                break;
            case 3:
                showAddSensorMenu();
                break;
        }
    }

    /**
     * Rebuilds every section from the current device data. Sensors are sorted by runtime type into
     * lists, then one SensorListAdapter per non-empty list is added in a fixed order after the
     * optional header and the menu grid. An empty category therefore leaves no section header
     * behind.
     */
    private void populateAdapters() {
        ArrayList sensorsDaylight = new ArrayList();
        ArrayList sensorsSwitch = new ArrayList();
        ArrayList sensorsRotary = new ArrayList();

        ArrayList sensorsFlag = new ArrayList();
        ArrayList sensorsMotion = new ArrayList();

        ArrayList groupSwitches = new ArrayList();
        ArrayList sensorsOther = new ArrayList();

        ArrayList sensors = device.getSensors();
        ArrayList groups = device.getSensorGroups();

        // Clearing first lets this run repeatedly, from reloads and header toggles, without piling
        // up sections.
        adapter.removeAllSections();

        // Set header and add as entry to top
        if (globalData.preferences.headerSensors) {
            ActionRowAdapter myHeader = new ActionRowAdapter(
                    context,
                    getString(2132018473),
                    getString(2132019742),
                    getString(2132017776),
                    0);
            // Header buttons come back through onButtonClicked.
            myHeader.setActionListener(this);
            adapter.addSection(myHeader);
        }

        // Simple menu grid with one row only
        ArrayList items = new ArrayList();
        // The third argument is the secondary value read by onItemClick. This first tile is 2
        // (value sensor), the next is 1 (flag) and the last is 3 (add menu).
        items.add(new ColorOption(
                getString(2132019740),
                2131230996, 2));
        items.add(new ColorOption(
                getString(2132019738),
                2131230996, 1));
        items.add(new ColorOption(
                getString(2132019741),
                2131231416, 3));
        FlexItemAdapter menu = new FlexItemAdapter(globalData, items);
        menu.setListener(this);
        adapter.addSection(menu);

        // The first matching instanceof wins; for example, a presence sensor never reaches
        // sensorsOther.
        for (int i = 0; i < sensors.size(); i++) {
            MySensor sensor = (MySensor) sensors.get(i);

            if (sensor instanceof MySensorDaylight) {
                sensorsDaylight.add(sensor);

            } else if (sensor instanceof MySensorSwitch2023) {
                // Switch and rotary sensors both go to the switch section when isSupported() is
                // true, and to the rotary section otherwise.
                if (sensor.isSupported()) {
                    sensorsSwitch.add(sensor);
                } else {
                    sensorsRotary.add(sensor);
                }

            } else if (sensor instanceof MySensorRotary2023) {
                if (sensor.isSupported()) {
                    sensorsSwitch.add(sensor);
                } else {
                    sensorsRotary.add(sensor);
                }

            } else if (sensor instanceof MySensorGenericFlag || sensor instanceof MySensorGenericStatus) {
                // Flag and status sensors share one section, which is shown with its own row
                // layout.
                sensorsFlag.add(sensor);
            } else if (sensor instanceof MySensorPresence || sensor instanceof MySensorTemperature || sensor instanceof MySensorAmbience) {
                // Presence, temperature and ambience sensors share one section.
                sensorsMotion.add(sensor);

            } else {
                sensorsOther.add(sensor);
            }
        }

        // From the sensor groups, only SwitchSensor instances are listed; other group entries are
        // dropped.
        for (int i = 0; i < groups.size(); i++) {
            MySensor sensor = (MySensor) groups.get(i);

            if (sensor instanceof SwitchSensor) {
                groupSwitches.add(sensor);
            }
        }

        // Section order on screen: daylight, switch, rotary, presence and related, flags, group
        // switches, then all others.
        if (sensorsDaylight.size() > 0) {
            SensorListAdapter mySensorAdapter = new SensorListAdapter(context, device, sensorsDaylight, 2132017995, 2131624322);
            mySensorAdapter.setListener(this);
            adapter.addSection(mySensorAdapter);
        }
        if (sensorsSwitch.size() > 0) {
            SensorListAdapter mySensorAdapter = new SensorListAdapter(context, device, sensorsSwitch, 2132018000, 2131624322);
            mySensorAdapter.setListener(this);
            adapter.addSection(mySensorAdapter);
        }
        if (sensorsRotary.size() > 0) {
            SensorListAdapter mySensorAdapter = new SensorListAdapter(context, device, sensorsRotary, 2132017992, 2131624322);
            mySensorAdapter.setListener(this);
            adapter.addSection(mySensorAdapter);
        }
        if (sensorsMotion.size() > 0) {
            SensorListAdapter mySensorAdapter = new SensorListAdapter(context, device, sensorsMotion, 2132017994, 2131624322);
            mySensorAdapter.setListener(this);
            adapter.addSection(mySensorAdapter);
        }
        if (sensorsFlag.size() > 0) {
            SensorListAdapter mySensorAdapter = new SensorListAdapter(context, device, sensorsFlag, 2132017993, 2131624325);
            mySensorAdapter.setListener(this);
            adapter.addSection(mySensorAdapter);
        }
        if (groupSwitches.size() > 0) {
            // Group switches use a constructor with one more resource argument than the other
            // sections.
            SensorListAdapter mySensorAdapter = new SensorListAdapter(context, device, groupSwitches, 2132017999, 2132017998, 2131624322);
            mySensorAdapter.setListener(this);
            adapter.addSection(mySensorAdapter);
        }
        if (sensorsOther.size() > 0) {
            SensorListAdapter mySensorAdapter = new SensorListAdapter(context, device, sensorsOther, 2132017997, 2131624322);
            mySensorAdapter.setListener(this);
            adapter.addSection(mySensorAdapter);
        }
    }

    /**
     * searchReceiver calls this, so the rebuild is moved to the UI thread. Rebuild, notify and
     * invalidate stay together so the list view draws the new sections.
     */
    public void reloadOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateAdapters();
                adapter.notifyDataSetChanged();
                listView.invalidate();
            }
        });
    }

    /**
     * Logs the visit and opens the help screen with eight title and text pairs plus a page link.
     */
    private void showSensorsHelp() {
        globalData.logContent("action", "sensors_help");

        Intent intent = new Intent(context, ActivityHelp.class);
        ArrayList popupHelpItems = new ArrayList();
        popupHelpItems.add(new NamedItem(context, 2132018238, 2132018237));
        popupHelpItems.add(new NamedItem(context, 2132018244, 2132018243));
        popupHelpItems.add(new NamedItem(context, 2132018232, 2132018231));
        popupHelpItems.add(new NamedItem(context, 2132018242, 2132018241));
        popupHelpItems.add(new NamedItem(context, 2132018247, 2132018246));
        popupHelpItems.add(new NamedItem(context, 2132018240, 2132018239));
        popupHelpItems.add(new NamedItem(context, 2132018236, 2132018235));
        popupHelpItems.add(new NamedItem(context, 2132018234, 2132018233));

        intent.putExtra("EXTRA_ITEMS", popupHelpItems);
        intent.putExtra("EXTRA_LINK", "sensors.htm");
        intent.putExtra("EXTRA_TITLE", getString(2132018245));
        startActivity(intent);
    }

    /**
     * Starts the switch setup wizard for selectedSensor by id when it has rules; without rules,
     * only a message dialog appears. The wizard is started without a request code, so no result
     * comes back here.
     */
    private void startSwitchMagicWizard() {
        if (selectedSensor.rules != null) {
            Intent intent = new Intent(globalData, ActivitySwitchMagicWizard.class);
            intent.putExtra("EXTRA_SENSOR_ID", selectedSensor.sensorId);
            startActivity(intent);

        } else {
            MessageDialogFragment dia = MessageDialogFragment.createFromResources(
                    getActivity(),
                    2132018684,
                    2132019476);
            dia.setNegativeButton(2132017786, null);
            dia.showDialog(getFragmentManager());

        }
    }

    //-------------------------------------------------------------------//
    // -  WIZARDs and Rules -                                            //
    //-------------------------------------------------------------------//

    private void startWizard() {
        // Opens the rule wizard for selectedSensor with a request code per sensor type, and
        // onActivityResult hands the returned SelectionState to applyWizardConfig. Switch and
        // rotary sensors need rules first, and any other type gets an error dialog; both cases
        // return before a screen is started.
        Intent intent;
        int requestCode;
        // Codes: daylight 3001, presence 3010, ambience 3013, switch 5014, rotary 4014.
        // onActivityResult handles 5014 in its own case and the others in the shared wizard case.
        if (selectedSensor instanceof MySensorDaylight) {
            requestCode = 3001;
            intent = new Intent(getActivity().getApplicationContext(), ActivityWizardMain.class);
            intent.putExtra("EXTRA_SENSOR", selectedSensor);
            intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());

        } else if (selectedSensor instanceof MySensorPresence) {
            requestCode = 3010;
            intent = new Intent(getActivity().getApplicationContext(), ActivityWizardMain.class);
            intent.putExtra("EXTRA_SENSOR", selectedSensor);
            intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());

        } else if (selectedSensor instanceof MySensorAmbience) {
            requestCode = 3013;
            intent = new Intent(getActivity().getApplicationContext(), ActivityWizardMain.class);
            intent.putExtra("EXTRA_SENSOR", selectedSensor);
            intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());

        } else if (selectedSensor instanceof MySensorSwitch2023) {
            if (selectedSensor.rules != null) {
                requestCode = 5014;
                intent = new Intent(getActivity().getApplicationContext(), ActivityWizardMain.class);
                intent.putExtra("EXTRA_SENSOR", selectedSensor);
                intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
            } else {
                MessageDialogFragment dia2 = MessageDialogFragment.createFromResources(
                        getActivity(),
                        2132018684,
                        2132019476);
                dia2.setNegativeButton(2132017786, null);
                dia2.showDialog(getFragmentManager());
                return;
            }

        } else if (selectedSensor instanceof MySensorRotary2023) {
            if (selectedSensor.rules != null) {
                requestCode = 4014;
                intent = new Intent(getActivity().getApplicationContext(), ActivityWizardMain.class);
                intent.putExtra("EXTRA_SENSOR", selectedSensor);
                intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
            } else {
                MessageDialogFragment dia2 = MessageDialogFragment.createFromResources(
                        getActivity(),
                        2132018684,
                        2132019476);
                dia2.setNegativeButton(2132017786, null);
                dia2.showDialog(getFragmentManager());
                return;
            }

        } else {
            // Fehlermeldung
            MessageDialogFragment dia2 = MessageDialogFragment.createFromResources(
                    getActivity(),
                    2132017777,
                    2132020488);
            dia2.setNegativeButton(2132017786, null);
            dia2.showDialog(getFragmentManager());
            return;
        }
        // Reached only by the branches that built an intent and a request code; every other branch
        // has returned.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Turns the wizard's SelectionState into bridge rules for the given sensor. An optional time
     * condition is built once and appended to each rule, then each sensor type fills ruleCondition
     * and ruleAction. Daylight, the single switch rules and the second rule of two-rule types are
     * sent by the shared call at the end. Presence and ambience also send a first rule inline, the
     * scene list and rotary paths send through their own HueClient and return early, and unmatched
     * types return without sending.
     */
    private void applyWizardConfig(MySensor sensor, SelectionState state) {

        // Rule names are limited to 32 characters
        String name = sensor.name;
        // A non-empty note replaces the sensor name as the rule name; otherwise the sensor name is
        // used unchanged, even when it is longer than 32.
        if (state.note.length() > 0) {
            name = state.note;
            if (name.length() > 32) {
                // Cuts the excess from the end: a 40-character note gives tooLong 8 and keeps the
                // first 32 characters.
                int tooLong = name.length() - 32;
                name = name.substring(0, name.length() - tooLong);
            }
        }
        String ruleName = name;
        // flags doubles as the time range selector. 0 means no time condition; any higher value is
        // passed on as flags minus 1.
        int dayTimeRange = state.flags;
        int conditionValue = state.conditionValue;
        int conditionIndex = state.conditionIndex;
        int actionIndex = state.actionIndex;
        int timeSeconds = state.timeSeconds;
        int timeIndex = state.timeIndex;
        MyAction selectedAction = state.action;

        // -  Je nach Sensor erzeugen: Rule(s)                       //
        int repeats = 3;

        ArrayList ruleCondition = new ArrayList();
        ArrayList ruleAction = new ArrayList();

        MyConditionTime myCondition;
        if (dayTimeRange > 0) {
            Date myDate = new Date();
            // The first three entries of splitDuration are used as hours, minutes and seconds on
            // today's date; offset fills the first date and daySeconds the second.
            int[] timeValues = AppUtils.splitDuration(state.offset);
            myDate.setHours(timeValues[0]);
            myDate.setMinutes(timeValues[1]);
            myDate.setSeconds(timeValues[2]);
            Date myDate2 = new Date();
            timeValues = AppUtils.splitDuration(state.daySeconds);
            myDate2.setHours(timeValues[0]);
            myDate2.setMinutes(timeValues[1]);
            myDate2.setSeconds(timeValues[2]);
            if (state.weekdayMask == 0) state.weekdayMask = 127;      // every day of the week
            // The same object is appended to every rule this method sends, not a copy per rule.
            myCondition = new MyConditionTime(context, dayTimeRange - 1,
                    myDate, myDate2, state.weekdayMask);
        } else {
            // Stays null only when dayTimeRange is 0, and every append of myCondition checks
            // dayTimeRange > 0 first.
            myCondition = null;
        }

        // - Daylight - //
        if (sensor instanceof MySensorDaylight) {
            MySensorDaylight selector = (MySensorDaylight) sensor;

            {
                // The first daylight condition gets true when conditionIndex is 0 and false for
                // any other index; the second is built without that flag.
                ruleCondition.add(new MyConditionDaylight(
                        context,
                        selector.sensorId,
                        (conditionIndex == 0)));
                ruleCondition.add(new MyConditionDaylight(
                        context,
                        selector.sensorId));
                if (dayTimeRange > 0) {
                    ruleCondition.add(myCondition);
                }
                // One daylight rule, sent by the shared call at the end of the method.
                ruleAction.add(state.action);
            }

        } else if (sensor instanceof MySensorSwitch2023) {
            MySensorSwitch2023 selector = (MySensorSwitch2023) sensor;

            // baseCon1 and baseCon2 are shared by every rule of the switch branch; baseCon2 adds
            // the wizard's conditionValue and the sensor's rules.
            MyConditionSwitch2023 baseCon1 = new MyConditionSwitch2023(context, sensor.name, sensor.sensorId,
                    selector.mode);
            MyConditionSwitch2023 baseCon2 = new MyConditionSwitch2023(context, sensor.name, sensor.sensorId,
                    conditionValue, selector.rules, selector.mode);

            // Type 1 builds two toggle rules, type 3 a scene cycle with its own memory sensor, and
            // every other type a single rule with the selected action.
            if (state.type == 1) {
                // Two rules: switch the group on when it is off, and off when it is on

                ruleCondition.clear();
                ruleAction.clear();

                ruleCondition.add(baseCon1);
                ruleCondition.add(baseCon2);
                // A group condition with value 0 guards the rule whose action is on (true); the
                // second rule below uses 1 with the off action.
                ruleCondition.add(new MyConditionGroup(
                        context,
                        "",
                        state.action.state,
                        0,
                        1));
                ruleAction.add(
                        new MyActionOnOff(
                                context,
                                state.action.state,
                                "",
                                true));
                if (dayTimeRange > 0) {
                    ruleCondition.add(myCondition);
                }
                // The first rule goes out here. The lists are then cleared and refilled for the
                // second rule, which the shared call at the end sends.
                HueRule.sendCreateRule(
                        device.getSettings().getSerialNumber(),
                        device.getSettings().getAppKey(),
                        device.getSettings().getMacRaw(),
                        context,
                        ruleName,
                        true,
                        ruleCondition,
                        ruleAction,
                        "ACTION_UPDATE_RESOURCES",
                        3);

                // -------------   sende 2. Rule   -------------
                ruleCondition.clear();
                ruleAction.clear();
                ruleCondition.add(baseCon1);
                ruleCondition.add(baseCon2);
                // Second toggle rule: group value 1 and an off action, otherwise identical to the
                // first.
                ruleCondition.add(new MyConditionGroup(
                        context,
                        "",
                        state.action.state,
                        1,
                        1));
                ruleAction.add(
                        new MyActionOnOff(
                                context,
                                state.action.state,
                                "",
                                false));
                if (dayTimeRange > 0) {
                    ruleCondition.add(myCondition);
                }
            } else if (state.type == 3) {
                // A memory sensor counts through the scene list; one rule per scene
                HueClient myClient = new HueClient(this.context, device.getSettings().supportsHttps());
                // For type 3 the action must be a MyActionScenelist, or this cast throws; its
                // scenes list sets how many rules are made.
                MyActionScenelist selector2 = (MyActionScenelist) state.action;
                String bridgeIp = device.getSettings().getSerialNumber();
                String bridgeUser = device.getSettings().getAppKey();
                int bridgePort = device.getSettings().getPort();

                // First creates a sensor named like the rule with start value 0. Only after the
                // bridge answers with its id are the scene rules built, since each rule reads and
                // writes that sensor.
                myClient.createSensor(
                        bridgeIp,
                        bridgePort,
                        bridgeUser,
                        ruleName,
                        0,
                        new ResponseCallback() {
                            @Override
                            public void onResult(int resultCode, String message, String resultString) {

                                // A success code with an empty result also counts as failure,
                                // because the new id is needed for every rule.
                                if (resultCode == 0 && resultString.length() > 0) {
                                    String newSensorId = resultString;
                                    String buffer;
                                    int nextScene;
                                    //-------------   sende X. Rule   -------------
                                    for (int i = 0; i < selector2.scenes.size(); i++) {
                                        // Each rule moves the counter to the next scene, and the
                                        // last one wraps to 0: with three scenes, rule 0 sets 1,
                                        // rule 1 sets 2 and rule 2 sets 0.
                                        nextScene = i + 1;
                                        if (i == selector2.scenes.size() - 1) nextScene = 0;
                                        // Suffix built from a string resource with the 1-based
                                        // scene number.
                                        buffer = String.format(getString(2132020425), i + 1);
                                        // Keeps name, space and suffix within 32. With a
                                        // 28-character name and an 8-character suffix, the total
                                        // is 36 and 37 exceeds 32, so the cut becomes 5; 23 name
                                        // characters plus space plus suffix make exactly 32.
                                        int maxLength = ruleName.length() + buffer.length();
                                        if (maxLength + 1 > 32) {
                                            maxLength -= 31;
                                            String modName = ruleName;
                                            modName = modName.substring(0, modName.length() - maxLength);
                                            buffer = modName + " " + buffer;
                                        } else {
                                            buffer = ruleName + " " + buffer;
                                        }
                                        // Fresh lists per rule. These locals shadow the outer
                                        // ruleCondition and ruleAction, which stay untouched on
                                        // this path.
                                        ArrayList ruleCondition = new ArrayList();
                                        ArrayList ruleAction = new ArrayList();

                                        if (dayTimeRange > 0) {
                                            ruleCondition.add(myCondition);
                                        }
                                        // Rule i fires only when the memory sensor holds i,
                                        // together with both switch conditions.
                                        ruleCondition.add(
                                                new MyConditionMemory(
                                                        context,
                                                        "",
                                                        newSensorId,
                                                        i,
                                                        0));
                                        ruleCondition.add(baseCon1);
                                        ruleCondition.add(baseCon2);
                                        // The same scene id is passed for both id arguments.
                                        String mySceneId = (String) selector2.scenes.get(i);
                                        ruleAction.add(
                                                new MyActionScene(
                                                        context,
                                                        mySceneId,
                                                        mySceneId,
                                                        "0"));
                                        // The second action advances the memory sensor, so the
                                        // next press matches the next rule.
                                        ruleAction.add(new MyActionMemory(
                                                        context,
                                                        "",
                                                        newSensorId,
                                                        nextScene));

                                        // Each rule answer shows its own toast, so four scenes
                                        // yield four toasts, each reporting that rule's success or
                                        // failure.
                                        myClient.createRule(
                                                bridgeIp,
                                                bridgePort,
                                                bridgeUser,
                                                buffer,
                                                true,
                                                ruleCondition,
                                                ruleAction,
                                                new ResponseCallback() {
                                                    @Override
                                                    public void onResult(int resultCode, String message, String resultString) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (resultCode == 0) {
                                                                    Toast.makeText(getActivity(), 2132018326, Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Toast.makeText(getActivity(), 2132018271, Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        });

                                                    }
                                                });
                                    }
                                } else {
                                    // Failure toast when the memory sensor could not be created;
                                    // no scene rules are attempted.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), 2132018271, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                );
                // Rules are sent from the callback, so the shared send at the end must be skipped.
                return;

            } else {
                // Default switch rule: both base conditions, the optional time condition and the
                // wizard's action, sent at the end.
                ruleCondition.clear();
                ruleAction.clear();
                ruleCondition.add(baseCon1);
                ruleCondition.add(baseCon2);
                if (dayTimeRange > 0) {
                    ruleCondition.add(myCondition);
                }
                ruleAction.add(selectedAction);
            }

            // Presence
        } else if (sensor instanceof MySensorPresence) {
            // First presence rule: the plain presence condition plus one with true when
            // conditionIndex is 0, and false otherwise.
            ruleCondition.add(new MyConditionPresence(
                    context,
                    sensor.name,
                    sensor.sensorId));
            ruleCondition.add(new MyConditionPresence(
                    context,
                    sensor.name,
                    sensor.sensorId,
                    (conditionIndex == 0)));

            // actionIndex 1 to 3 adds light level conditions from the ambience sensor with the
            // same shortUniqueId; 0 adds none. Values 1 and 3 add one condition with value 3 or 1,
            // and value 2 adds two, with values 2 and 0.
            if (actionIndex > 0) {
                // additional light level condition from the paired ambience sensor
                MySensorAmbience myAmbience = (MySensorAmbience) device.getSensorByType(
                        "MySensorAmbience",
                        sensor.shortUniqueId);
                switch (actionIndex) {
                    case 1:
                        ruleCondition.add(new MyConditionAmbience(
                                context,
                                myAmbience.name,
                                myAmbience.sensorId,
                                3));
                        break;

                    case 2:
                        ruleCondition.add(new MyConditionAmbience(
                                context,
                                myAmbience.name,
                                myAmbience.sensorId,
                                2));
                        ruleCondition.add(new MyConditionAmbience(
                                context,
                                myAmbience.name,
                                myAmbience.sensorId,
                                0));
                        break;

                    case 3:
                        ruleCondition.add(new MyConditionAmbience(
                                context,
                                myAmbience.name,
                                myAmbience.sensorId,
                                1));
                        break;
                }
            }
            if (dayTimeRange > 0) {
                ruleCondition.add(myCondition);
            }
            ruleAction.add(state.action);

            // The first rule is sent here with the wizard's action; the second rule, if any, is
            // sent by the shared call at the end.
            HueRule.sendCreateRule(
                    device.getSettings().getSerialNumber(),
                    device.getSettings().getAppKey(),
                    device.getSettings().getMacRaw(),
                    context,
                    ruleName,
                    true,
                    ruleCondition,
                    ruleAction,
                    "ACTION_UPDATE_RESOURCES",
                    repeats);
            // timeIndex 0 or less means no follow-up rule, so nothing more is sent.
            if (timeIndex <= 0) return;

            // -------------   sende 2. Rule   -------------
            ruleCondition.clear();
            // Second rule conditions: presence false and a presence condition built from
            // timeSeconds, plus the optional time condition.
            ruleCondition.add(new MyConditionPresence(
                    context,
                    sensor.name,
                    sensor.sensorId,
                    false));
            ruleCondition.add(new MyConditionPresence(
                    context,
                    sensor.name,
                    sensor.sensorId,
                    timeSeconds));
            if (dayTimeRange > 0) {
                ruleCondition.add(myCondition);
            }
            ruleAction.clear();
            // the second rule always switches the target off
            ruleAction.add(new MyActionOnOff(
                    context,
                    state.action.state,
                    "",
                    false));

        } else if (sensor instanceof MySensorAmbience) {
            // Ambience rules: the plain ambience condition first, then extra conditions chosen by
            // conditionIndex.
            ruleCondition.add(new MyConditionAmbience(
                    context,
                    sensor.name,
                    sensor.sensorId));

            // state the second rule reacts to
            int newState;
            // Mapping used by both rules. Index 0 adds value 3 and makes 2 the follow-up state; 1
            // adds 2 and 0 with follow-up 3; 3 adds 1 with follow-up 0. Any other index, 2
            // included, adds nothing and uses follow-up 1.
            switch (conditionIndex) {
                case 0:
                    ruleCondition.add(new MyConditionAmbience(
                            context,
                            sensor.name,
                            sensor.sensorId,
                            3));
                    newState = 2;
                    break;
                case 1:
                    ruleCondition.add(new MyConditionAmbience(
                            context,
                            sensor.name,
                            sensor.sensorId,
                            2));
                    ruleCondition.add(new MyConditionAmbience(
                            context,
                            sensor.name,
                            sensor.sensorId,
                            0));
                    newState = 3;
                    break;
                case 3:
                    ruleCondition.add(new MyConditionAmbience(
                            context,
                            sensor.name,
                            sensor.sensorId,
                            1));
                    newState = 0;
                    break;
                default:
                    newState = 1;
                    break;
            }

            // actionIndex above 0 adds the presence sensor that shares shortUniqueId: true for
            // index 1, false for any higher index.
            if (actionIndex > 0) {
                MySensorPresence myPresence = (MySensorPresence) device.getSensorByType(
                        "MySensorPresence",
                        sensor.shortUniqueId);
                ruleCondition.add(new MyConditionPresence(
                        context,
                        myPresence.name,
                        myPresence.sensorId,
                        (actionIndex == 1)));
            }
            if (dayTimeRange > 0) {
                ruleCondition.add(myCondition);
            }
            ruleAction.add(state.action);

            HueRule.sendCreateRule(
                    device.getSettings().getSerialNumber(),
                    device.getSettings().getAppKey(),
                    device.getSettings().getMacRaw(),
                    context,
                    ruleName,
                    true,
                    ruleCondition,
                    ruleAction,
                    "ACTION_UPDATE_RESOURCES",
                    repeats);

            // Without a follow-up delay, only the first rule exists.
            if (timeIndex <= 0) return;

            // -------------   sende 2. Rule   -------------
            ruleCondition.clear();
            // The second rule waits for the follow-up state chosen above, for example state 2
            // after conditionIndex 0, combined with a condition built from timeSeconds.
            ruleCondition.add(new MyConditionAmbience(
                    context,
                    sensor.name,
                    sensor.sensorId,
                    newState));
            ruleCondition.add(new MyConditionAmbience(
                    context,
                    sensor.name,
                    sensor.sensorId,
                    "",
                    timeSeconds));
            if (dayTimeRange > 0) {
                ruleCondition.add(myCondition);
            }
            ruleAction.clear();
            // the second rule always switches the target off
            ruleAction.add(new MyActionOnOff(
                    context,
                    state.action.state,
                    "",
                    false));

        } else if (sensor instanceof MySensorRotary2023) {
            // Clears the chain state of any earlier rotary setup before building the new one,
            // since ruleCallback reads these fields later.
            rotaryTriggerCondition = null;
            rotaryActionsConditions1 = new ArrayList();
            rotaryActionsConditions2 = new ArrayList();
            rotaryActions = new ArrayList();
            rotaryRuleSender = null;
            rotaryRuleName = "";
            rotaryTimeCondition = null;

            // Trigger condition shared by the first rule and every follow-up rule.
            rotaryTriggerCondition = new MyConditionRotary2023(
                    context,
                    sensor.name,
                    sensor.sensorId);

            MyAction action1;
            MyAction action2;
            MyAction action3;
            MyAction action4;

            // Types 0 and 1 build brightness steps and every other type builds hue steps, giving
            // four actions for four rotation ranges.
            switch (state.type) {
                case 0:
                case 1:
                    // weakHue is 1 for type 0 and 2 for type 1, and goes into each brightness
                    // action alongside the target id.
                    int weakHue = 1;
                    if (state.type == 1) weakHue = 2;

                    // Brightness levels of 6, 16, 31 and 61 percent, converted by
                    // percentToBrightness, one per range from the first to the fourth rule.
                    action1 = new MyActionBrightness(context, state.selectedId, "", weakHue, AppUtils.percentToBrightness(6));
                    action2 = new MyActionBrightness(context, state.selectedId, "", weakHue, AppUtils.percentToBrightness(16));
                    action3 = new MyActionBrightness(context, state.selectedId, "", weakHue, AppUtils.percentToBrightness(31));
                    action4 = new MyActionBrightness(context, state.selectedId, "", weakHue, AppUtils.percentToBrightness(61));
                    break;

                default:
                    // Type 3 turns the hue steps negative, so 500, 1500, 3000 and 6000 become -500
                    // to -6000.
                    int direction = 1;
                    if (state.type == 3) {
                        direction = -1;
                    }
                    int changeA = 500 * direction;
                    int changeB = 1500 * direction;
                    int changeC = 3000 * direction;
                    int changeD = 6000 * direction;

                    action1 = new MyActionHue(context, state.selectedId, "", 1, changeA);
                    action2 = new MyActionHue(context, state.selectedId, "", 1, changeB);
                    action3 = new MyActionHue(context, state.selectedId, "", 1, changeC);
                    action4 = new MyActionHue(context, state.selectedId, "", 1, changeD);
            }
            // the first action goes into the first rule, the others are sent from ruleCallback
            rotaryActions.add(action2);
            rotaryActions.add(action3);
            rotaryActions.add(action4);

            // conditionIndex 0 keeps direction 1 with firstMode 0 and secondMode 2; any other
            // index uses direction -1, firstMode 2 and secondMode 0. In every range, the smaller
            // angle uses firstMode and the larger uses secondMode.
            int direction = 1;
            int firstMode = 2;
            int secondMode;
            if (conditionIndex != 0) {
                direction = -1;
                secondMode = 0;
            } else {
                secondMode = 2;
                firstMode = 0;
            }

            // Angles of 0 and 30 degrees, scaled by direction, bound the first rule. The follow-up
            // ranges are 30 and 90, 90 and 150, and 150 alone.
            MyConditionRotary2023 cond1 = new MyConditionRotary2023(context, sensor.name, sensor.sensorId,
                    direction * AppUtils.degreesToHue(context, 0), firstMode, sensor.rules);
            MyConditionRotary2023 cond2 = new MyConditionRotary2023(context, sensor.name, sensor.sensorId,
                    direction * AppUtils.degreesToHue(context, 30), secondMode, sensor.rules);

            MyConditionRotary2023 cond3 = new MyConditionRotary2023(context, sensor.name, sensor.sensorId,
                    direction * AppUtils.degreesToHue(context, 30), firstMode, sensor.rules);
            // rotaryActionsConditions1 gets the smaller angle of each follow-up range (30, 90,
            // 150) and rotaryActionsConditions2 the larger (90, 150), so the last range has no
            // upper bound.
            rotaryActionsConditions1.add(cond3);
            MyConditionRotary2023 cond4 = new MyConditionRotary2023(context, sensor.name, sensor.sensorId,
                    direction * AppUtils.degreesToHue(context, 90), secondMode, sensor.rules);
            rotaryActionsConditions2.add(cond4);
            MyConditionRotary2023 cond5 = new MyConditionRotary2023(context, sensor.name, sensor.sensorId,
                    direction * AppUtils.degreesToHue(context, 90), firstMode, sensor.rules);
            rotaryActionsConditions1.add(cond5);
            MyConditionRotary2023 cond6 = new MyConditionRotary2023(context, sensor.name, sensor.sensorId,
                    direction * AppUtils.degreesToHue(context, 150), secondMode, sensor.rules);
            rotaryActionsConditions2.add(cond6);
            MyConditionRotary2023 cond7 = new MyConditionRotary2023(context, sensor.name, sensor.sensorId,
                    direction * AppUtils.degreesToHue(context, 150), firstMode, sensor.rules);
            rotaryActionsConditions1.add(cond7);

            // Stored so ruleCallback can append it to each follow-up rule; it stays null
            // otherwise.
            if (dayTimeRange > 0) {
                rotaryTimeCondition = myCondition;
            }
            rotaryRuleName = ruleName;
            // Fresh client with the bridge's HTTPS setting, reused for the whole chain.
            rotaryRuleSender = new HueClient(context, device.getSettings().supportsHttps());

            ruleCondition.add(cond1);
            ruleCondition.add(cond2);
            ruleCondition.add(rotaryTriggerCondition);
            if (dayTimeRange > 0) {
                ruleCondition.add(myCondition);
            }

            ruleAction.add(action1);
            // Only the first rule is sent here. ruleCallback sends the next one after each
            // success, so the rules go out one at a time and in order.
            rotaryRuleSender.createRule(
                    device.getSettings().getSerialNumber(),
                    device.getSettings().getPort(),
                    device.getSettings().getAppKey(),
                    rotaryRuleName,
                    true,
                    ruleCondition,
                    ruleAction,
                    ruleCallback);
            // Remaining actions are sent one by one from ruleCallback
            return;

        } else {
            // Types without a wizard branch create nothing.
            return;
        }
        // Shared send for the daylight rule, the default switch rule, the second toggle rule, and
        // the follow-up presence and ambience rules.
        HueRule.sendCreateRule(
                device.getSettings().getSerialNumber(),
                device.getSettings().getAppKey(),
                device.getSettings().getMacRaw(),
                context,
                ruleName,
                true,
                ruleCondition,
                ruleAction,
                "ACTION_UPDATE_RESOURCES",
                repeats);
    }

    // Sends the next rotary rule after each successful response
    final ResponseCallback ruleCallback = new ResponseCallback() {
        // Index of the next follow-up rule. It survives between calls because the same callback
        // object serves the whole chain, and it is reset to 0 on completion or failure so the next
        // chain starts with the first follow-up.
        private int count = 0;

        @Override
        public void onResult(int resultCode, String message, String resultString) {
            if (resultCode == 0) {
                // Trace: after the first rule, count 0 sends bounds 30 and 90 with action2, count
                // 1 sends 90 and 150 with action3, and count 2 sends only 150 with action4. The
                // next success finds count 3 equal to the size and shows the success toast.
                if (count < rotaryActions.size()) {
                    ArrayList ruleCondition = new ArrayList();
                    // The size checks let the condition lists be shorter than rotaryActions; a
                    // missing entry just leaves that bound out.
                    if (count < rotaryActionsConditions1.size()) {
                        ruleCondition.add(rotaryActionsConditions1.get(count));
                    }
                    if (count < rotaryActionsConditions2.size()) {
                        ruleCondition.add(rotaryActionsConditions2.get(count));
                    }
                    ruleCondition.add(rotaryTriggerCondition);
                    if (rotaryTimeCondition != null) {
                        ruleCondition.add(rotaryTimeCondition);
                    }

                    ArrayList ruleAction = new ArrayList();
                    ruleAction.add(rotaryActions.get(count));

                    // Incremented before sending, since the answer to this send calls onResult
                    // again.
                    count++;

                    rotaryRuleSender.createRule(
                            device.getSettings().getSerialNumber(),
                            device.getSettings().getPort(),
                            device.getSettings().getAppKey(),
                            rotaryRuleName,
                            true,
                            ruleCondition,
                            ruleAction,
                            ruleCallback);

                } else {
                    // All follow-ups are done: count returns to 0 and a success toast shows.
                    count = 0;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), 2132018326, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // A failed answer stops the chain, so no further follow-up rule is sent.
                count = 0;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), 2132018271, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    //-------------------------------------------------------------------//
    // -  Listener -                                                     //
    //-------------------------------------------------------------------//
    private final class SearchSensorsListener implements DialogInterface.OnClickListener {
        /**
         * Starts the bridge search when the search dialog's negative button is pressed. Mode 0 and
         * the running broadcast name make searchReceiver start polling.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            globalData.logContent("action", "sensors_search");

            Intent intent = new Intent(context, ServiceBridgeCommand.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_COMMAND", 27);
            intent.putExtra("EXTRA_BROADCAST", "EXTRA_ACTION_SEARCH_RUNNING");
            intent.putExtra("EXTRA_SEARCH_MODE", 0);
            intent.putExtra("EXTRA_IP", device.getSettings().getSerialNumber());
            intent.putExtra("EXTRA_USERNAME", device.getSettings().getAppKey());
            intent.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());

            context.startService(intent);
        }
    }

    /**
     * Sends the delete stored by confirmDelete.
     */
    private final class DeleteSensorListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (deleteSensorId.length() > 0) {
                globalData.logContent("action", "sensor_delete");
                MySensor.sendDeleteSensor(
                        globalData.getSelectedBridgeIp(),
                        globalData.getSelectedBridgeKey(),
                        globalData.getSelectedBridgeId(),
                        context,
                        deleteSensorId,
                        "ACTION_UPDATE_RESOURCES",
                        3);
                // Cleared after sending, so a second press sends nothing.
                deleteSensorId = "";
            }
        }
    }

    /**
     * Override that supplies this screen's title as a resource id.
     */
    @Override
    public int getTitleResId() {
        return 2132018594;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131755016, menu);
    }

    /**
     * Only one item id opens the add menu; true is returned for every item, so each selection
     * counts as handled here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2131427422) {
            showAddSensorMenu();
        }
        return true;
    }

    /**
     * Inflates the layout, wires views and listeners, takes the selected bridge as device, and
     * builds the list before attaching the adapter. The bottom bar gets one item per bridge only
     * when there are at least two bridges; otherwise it is hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        root = inflater.inflate(2131624329, container, false);

        // listView and the empty-state views are inherited fields; listView must be set before any
        // rebuild calls invalidate on it.
        listView = (MyRecyclerView2023) root.findViewById(2131428093);
        bnView = (BottomNavigationView) root.findViewById(2131427477);
        bnView.setOnNavigationItemSelectedListener(this);

        emptyLayout = (LinearLayout) root.findViewById(2131427946);
        emptyText = (TextView) root.findViewById(2131427947);
        retryButton = (Button) root.findViewById(2131427945);
        retryButton.setOnClickListener(this);

        // device must be set before populateAdapters and updateView, which both read it.
        device = globalData.getSelectedBridge();
        populateAdapters();
        listView.setAdapter(adapter);
        updateView(device.getSettings());

        // Add menu button
        setHasOptionsMenu(true);

        if (globalData.getBridgeCount() > 1) {
            for (int i = 0; i < globalData.getBridgeCount(); i++) {
                Bridge myBridge = globalData.getBridge(i);
                // The item id is i + 1, which onNavigationItemSelected turns back into the index;
                // item order follows bridge order, which onResume relies on when checking an item.
                bnView.getMenu().add(Menu.NONE, i + 1, Menu.NONE, myBridge.getSettings().name).setIcon(myBridge.getBridgeIconResource());
            }
            bnView.setVisibility(View.VISIBLE);
        } else {
            bnView.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Handles the results of the screens this fragment starts for a result, keyed by request code.
     * Most cases return early on a cancelled result, missing extras or a missing selection.
     * Otherwise they send a bridge command that names ACTION_UPDATE_RESOURCES as its refresh
     * action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle extras;

        // set values to the currently selected Sensor
        switch (requestCode) {
            case 2010:
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                // -1 marks an absent sensitivity; any other value is sent as the threshold for
                // selectedSensor.
                int sensitivity = extras.getInt("EXTRA_SENSITIVITY", -1);
                if (sensitivity != -1) {
                    if (selectedSensor != null) {
                        MySensor.sendSetSensorThreshold(
                                globalData.getSelectedBridgeIp(),
                                globalData.getSelectedBridgeKey(),
                                globalData.getSelectedBridgeId(),
                                context,
                                selectedSensor.sensorId,
                                sensitivity,
                                "ACTION_UPDATE_RESOURCES",
                                3);
                    }
                }
                break;

            case 2011:
                if (resultCode == Activity.RESULT_OK) {
                    data.getExtras();
                }
                break;

            case 2013:
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;
                if (selectedSensor == null) return;

                int threshold = extras.getInt("EXTRA_THRESHOLD", -1);
                int offset = extras.getInt("EXTRA_OFFSET", -1);
                // Both values must be present; -1 for either one sends nothing.
                if (threshold != -1 && offset != -1) {

                    if (selectedSensor != null) {
                        MySensor.sendSetThreshold(
                                globalData.getSelectedBridgeIp(),
                                globalData.getSelectedBridgeKey(),
                                globalData.getSelectedBridgeId(),
                                context,
                                selectedSensor.sensorId,
                                threshold,
                                offset,
                                "ACTION_UPDATE_RESOURCES",
                                3);
                    }
                }
                break;

            case 6789:
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                // Nun ein neues Flag mit Namen und korrektem StartWert anlegen
                boolean newState = extras.getBoolean("EXTRA_STATE", false);
                // An empty name means no flag is created, even with a returned state.
                String newName = extras.getString("EXTRA_NAME", "");

                if (newName.length() > 0) {
                    globalData.logContent("action", "sensors_new_flag");
                    MySensor.sendSetValue(
                            globalData.getSelectedBridgeIp(),
                            globalData.getSelectedBridgeKey(),
                            globalData.getSelectedBridgeId(),
                            context,
                            newName,
                            newState,
                            "ACTION_UPDATE_RESOURCES",
                            3);
                }
                break;

            case 5012:
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                // Shared by the flag, rotary and switch edit screens, which all use 5012.
                newState = extras.getBoolean("EXTRA_STATE", false);
                if (selectedSensor != null) {
                    MySensor.sendSetFlag(
                            globalData.getSelectedBridgeIp(),
                            globalData.getSelectedBridgeKey(),
                            globalData.getSelectedBridgeId(),
                            context,
                            selectedSensor.sensorId,
                            newState, "ACTION_UPDATE_RESOURCES", 3);
                }
                break;

            case 2012:
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                // A missing number defaults to 0, which is then sent as the offset.
                int value = extras.getInt("EXTRA_NUMBER", 0);
                if (selectedSensor != null) {
                    // Send action
                    MySensor.sendSetSensorOffset(
                            globalData.getSelectedBridgeIp(),
                            globalData.getSelectedBridgeKey(),
                            globalData.getSelectedBridgeId(),
                            context,
                            selectedSensor.sensorId,
                            value,
                            "ACTION_UPDATE_RESOURCES",
                            3);
                }
                break;

            case 2008:
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                // A missing number defaults to 0, and the new value sensor is only created when a
                // name came back.
                int number = extras.getInt("EXTRA_NUMBER", 0);
                String name = extras.getString("EXTRA_NAME", "");
                if (name.length() > 0) {
                    globalData.logContent("action", "sensors_new_value");
                    MySensor.sendSetNameOffset(
                            globalData.getSelectedBridgeIp(),
                            globalData.getSelectedBridgeKey(),
                            globalData.getSelectedBridgeId(),
                            context,
                            name,
                            number,
                            "ACTION_UPDATE_RESOURCES",
                            3);
                }
                break;

            case 1234:
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                int selectedActionId = extras.getInt("EXTRA_SELECTED_ID", -1);
                // Negative ids mean no action was picked.
                if (selectedActionId <= -1) return;

                // Same license rule as elsewhere: bridge index 0 always passes, and later bridges
                // need basic or admin.
                if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
                    LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                    return;
                }

                MessageDialogFragment dialog;
                // Choices: 1 rule list, 2 rule wizard, 3 rename, 4 edit, 5 show id, 6 delete, 7
                // switch setup wizard, 8 store the sensor id through device.addSensorIdOf. Only
                // case 5 leaves the switch, to show its dialog below.
                switch (selectedActionId) {
                    case 1:
                        // edit rules without wizard
                        globalData.logContent("action", "sensor_usage");

                        Intent i = new Intent(getActivity(), ActivityRulesList.class);
                        i.putExtra("EXTRA_MAC", device.getSettings().getMacRaw());
                        i.putExtra("EXTRA_SENSOR", selectedSensor);
                        startActivity(i);
                        return;

                    case 2:
                        // Supported sensors need an advanced or admin license, and unsupported
                        // ones need support on top. Without it, an upgrade dialog appears whose
                        // negative button still starts the wizard; its result is later ignored
                        // unless isAdvancedOrAdmin holds.
                        boolean isGranted = false;
                        if (selectedSensor.isSupported()) {
                            isGranted = globalData.licenseManager.isAdvancedOrAdmin();
                        } else {
                            isGranted = globalData.licenseManager.isAdvancedOrAdmin() && globalData.licenseManager.isSupport();
                        }

                        if (isGranted) {
                            startWizard();
                            return;

                        } else {
                            // Show Upgrade Dialog
                            dialog = MessageDialogFragment.createSimple(
                                    getActivity(),
                                    getString(2132020512),
                                    getString(2132020510));
                            dialog.setNegativeButton(2132017798, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startWizard();
                                }
                            });
                            dialog.showDialog(getFragmentManager());
                        }
                        return;

                    case 3:
                        renameSensor(selectedSensor, selectedPosition);
                        return;

                    case 4:
                        editSensor(selectedSensor, selectedPosition);
                        return;

                    case 5:
                        globalData.logContent("action", "sensor_id");
                        dialog = MessageDialogFragment.createSimple(
                                getActivity(),
                                selectedSensor.name,
                                getString(2132019180) +
                                        ":\n"
                                        + selectedSensor.sensorId);
                        dialog.setNegativeButton(2132017786, null);
                        break;

                    case 6:
                        confirmDelete(selectedSensor);
                        return;

                    case 7:
                        // Only switch sensors have this wizard; other types return silently.
                        if (!(selectedSensor instanceof MySensorSwitch2023)) return;

                        // Same license rule as choice 2; here the wizard returns no result, so
                        // nothing checks the license again afterwards.
                        isGranted = false;
                        if (selectedSensor.isSupported()) {
                            isGranted = globalData.licenseManager.isAdvancedOrAdmin();
                        } else {
                            isGranted = globalData.licenseManager.isAdvancedOrAdmin() && globalData.licenseManager.isSupport();
                        }

                        if (isGranted) {
                            startSwitchMagicWizard();
                            return;

                        } else {
                            // Show Upgrade Dialog
                            dialog = MessageDialogFragment.createSimple(
                                    getActivity(),
                                    getString(2132020512),
                                    getString(2132020510));
                            dialog.setNegativeButton(2132017798, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSwitchMagicWizard();
                                }
                            });
                            dialog.showDialog(getFragmentManager());
                        }
                        return;

                    // Stores the sensor's id on the device and saves global data, with no bridge
                    // call.
                    case 8:
                        device.addSensorIdOf(selectedSensor);
                        globalData.saveAll();
                        return;

                    default:
                        return;
                }
                // Only case 5 reaches this line, with dialog set just above.
                dialog.showDialog(getFragmentManager());

                break;
            case 2001:
                if (resultCode != Activity.RESULT_OK) return;
                extras = data.getExtras();
                if (extras == null) return;
                String longitude = extras.getString("EXTRA_LONGITUDE", "");
                String latitude = extras.getString("EXTRA_LATITUDE", "");
                int sunriseOffset = extras.getInt("EXTRA_SUNRISE", 0);
                int sunsetOffset = extras.getInt("EXTRA_SUNSET", 0);

                // update sun offsets and location
                if (selectedSensor != null) {
                    // The sunset offset is passed before the sunrise offset in this call.
                    MySensor.sendSetSunOffsets(
                            globalData.getSelectedBridgeIp(),
                            globalData.getSelectedBridgeKey(),
                            globalData.getSelectedBridgeId(),
                            context,
                            selectedSensor.sensorId,
                            longitude,
                            latitude,
                            sunsetOffset,
                            sunriseOffset,
                            "ACTION_UPDATE_RESOURCES",
                            3);
                }
                break;

            // Shared wizard case. 3002, 3009 and 3014 are not produced by startWizard but are
            // still accepted and logged. The label only tags the log entry; applyWizardConfig
            // chooses the rules by the sensor's type.
            case 3001:
            case 3002:
            case 3009:
            case 3010:
            case 3013:
            case 3014:
            case 4014:
                // The license is checked before resultCode, so without an advanced license the
                // wizard's result is dropped.
                if (!globalData.licenseManager.isAdvancedOrAdmin()) return;
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                if (selectedSensor == null) return;

                // A missing entry gives null, and then nothing is applied.
                SelectionState preset = (SelectionState) extras.getSerializable("EXTRA_CONFIG_DATA");

                if (preset != null) {
                    String label = "";
                    switch (requestCode) {
                        case 3001:
                            label = "sensor_wizard_daylight";
                            break;
                        case 3002:
                            label = "sensor_wizard_tap";
                            break;
                        case 3009:
                            label = "sensor_wizard_dimmer";
                            break;
                        case 3010:
                            label = "sensor_wizard_presence";
                            break;
                        case 3013:
                            label = "sensor_wizard_ambient";
                            break;
                        case 3014:
                            label = "sensor_wizard_foh";
                            break;
                        case 4014:
                            label = "sensor_wizard_rotary";
                            break;
                    }
                    globalData.logContent("action", label);
                    applyWizardConfig(selectedSensor, preset);
                }
                break;

            // Switch wizard result, handled like the shared wizard case but with a fixed log
            // label.
            case 5014:
                if (!globalData.licenseManager.isAdvancedOrAdmin()) return;
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                if (selectedSensor == null) return;

                preset = (SelectionState) extras.getSerializable("EXTRA_CONFIG_DATA");
                if (preset != null) {
                    String label = "sensor_wizard_switch";

                    globalData.logContent("action", label);
                    applyWizardConfig(selectedSensor, preset);
                }
                break;

            // Entry from the popup built in showAddSensorMenu; values 0 to 4 each map to one
            // action, and others are ignored.
            case 2345:
                if (resultCode != Activity.RESULT_OK) return;

                extras = data.getExtras();
                if (extras == null) return;

                int selectedEntry = extras.getInt("EXTRA_SELECTED", -1);
                if (selectedEntry <= -1) return;

                switch (selectedEntry) {
                    case 0:
                        addGenericSensor();
                        return;

                    case 1:
                        addFlagSensor();
                        return;

                    case 2:
                        // The search is blocked the same way as adding sensors when the bridge
                        // status is above 0, and by the license rule on later bridges.
                        if (device.getSettings().getStatus() > 0) {
                            MessageDialogFragment versionDialog = MessageDialogFragment.createFromResources(
                                    getActivity(), 2132017604, 2132017603);
                            versionDialog.setNegativeButton(2132017786, null);
                            versionDialog.showDialog(getFragmentManager());
                            return;
                        }
                        if (!globalData.licenseManager.isBasicOrAdmin() && globalData.getSelectedBridgeIndex() > 0) {
                            LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                            return;
                        }
                        MessageDialogFragment searchDialog = MessageDialogFragment.createFromResources(
                                getActivity(), 2132019760, 2132019759);
                        // The negative button starts the search through SearchSensorsListener; the
                        // neutral one closes the dialog.
                        searchDialog.setNegativeButton(2132017799, new SearchSensorsListener());
                        searchDialog.setNeutralButton(2132017788, null);
                        searchDialog.showDialog(getFragmentManager());
                        return;

                    case 3:
                        globalData.logContent("action", "sensors_start");
                        // Sets the stored fragment preference to 11 and saves; nothing else
                        // happens here.
                        globalData.preferences.fragment = 11;
                        globalData.saveAll();
                        return;

                    case 4:
                        showSensorsHelp();
                        return;

                    default:
                        return;
                }
        }

    }

    /**
     * Registers searchReceiver for the three actions, resumes a search that was being polled,
     * reconnects the device and marks the current bridge in the bottom bar.
     */
    public void onResume() {
        super.onResume();

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; older versions use the plain
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8+
            getActivity().registerReceiver(searchReceiver, filterResourcesUpdate, Context.RECEIVER_NOT_EXPORTED);
            getActivity().registerReceiver(searchReceiver, filterSearchRunning, Context.RECEIVER_NOT_EXPORTED);
            getActivity().registerReceiver(searchReceiver, filterSearchUpdating, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(searchReceiver, filterResourcesUpdate);
            getActivity().registerReceiver(searchReceiver, filterSearchRunning);
            getActivity().registerReceiver(searchReceiver, filterSearchUpdating);
        }

        // A search that was still polling when the screen paused polls again.
        if (searchStartTime > 0) {
            // Only a search started earlier, with searchStartTime still set, is polled again. The
            // 90-second limit still counts from the original start, so after a long pause the
            // first poll ends it.
            myHandler.postDelayed(searchTimeoutTask, 5000);
        }

        // Connects with ACTION_UPDATE_RESOURCES as the action name, the one searchReceiver handles
        // for view refreshes.
        device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);

        // The bar is only filled with two or more bridges, so the item lookup is skipped
        // otherwise.
        if (globalData.getBridgeCount() > 1) {
            // activate current Bridge in menu
            bnView.getMenu().getItem(globalData.getSelectedBridgeIndex()).setChecked(true);
        }
    }

    /**
     * Mirror of onResume: the receiver is unregistered and pending polls are removed, while
     * searchStartTime stays set for the next onResume.
     */
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(searchReceiver);
        myHandler.removeCallbacks(searchTimeoutTask);
    }

}
