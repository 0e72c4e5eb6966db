/*
 * Runs a paged wizard that configures a switch sensor, plus a rotary sensor found by the switch's
 * shortUniqueId, and then writes the result to the bridge through a chain of asynchronous
 * requests. The pages are BaseFragment instances built once per mode and bound to one shared
 * RuleConfig, which the pages and the creation steps all read. After the final confirmation and a
 * license check, creation runs in a fixed order: push the selected sensors and rules, create
 * helper status sensors, build the rule list, post the rules one at a time, then optionally post a
 * resource link grouping them. Each step starts the next one from its network callback, so the
 * activity's counters and lists carry the progress, and any failure ends the chain with an error
 * dialog.
 */
package de.dravilix.all4hue.fragments.wizard2023.switches;

import app.hue.ui.AppUtils;
import app.hue.ui.HueRule;
import app.hue.ui.MessageDialogFragment;
import app.switches.GatedListFragment;
import app.switches.ItemListFragment;
import app.switches.LayerListFragment;
import app.switches.MagicSwitchFragment;
import app.switches.PresetListFragment;
import app.switches.SensorListFragment;
import app.switches.SwitchConfigFragment;
import app.ui.BaseFragment;
import app.ui.LightGroup;
import app.ui.RuleConfig;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import bridge.api.BridgeConfigTask;
import bridge.api.SensorUploadTask;
import bridge.api.StatusCallback;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionFlash;
import de.dravilix.all4hue.components.MyActionHue;
import de.dravilix.all4hue.components.MyActionMemory;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionToggle;
import de.dravilix.all4hue.components.MyCondition;
import de.dravilix.all4hue.components.MyConditionGroup;
import de.dravilix.all4hue.components.MyConditionMemory;
import de.dravilix.all4hue.components.MyConditionRotary2023;
import de.dravilix.all4hue.components.MyConditionSwitch2023;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ActivitySwitchMagicWizard extends AppCompatActivity {

    /**
     * Page sequences, one row per wizard mode. The adapter indexes pageMaps by
     * wizardState.getModeValue(), so row order must match the mode values. Here the first row
     * yields five pages and the second yields six.
     */
    private static final Class[][] pageClassTable = {
            {
                    MagicSwitchFragment.class,
                    SwitchConfigFragment.class,
                    ItemListFragment.class,
                    SensorListFragment.class,
                    GatedListFragment.class
            },
            {
                    MagicSwitchFragment.class,
                    PresetListFragment.class,
                    LayerListFragment.class,
                    ItemListFragment.class,
                    SensorListFragment.class,
                    GatedListFragment.class
            }
    };

    /**
     * Holds one HashMap per row of pageClassTable, each mapping a pager position to its fragment
     * instance. fillPageMaps builds these maps, and the adapter serves pages only from the map of
     * the current mode.
     */
    private ArrayList pageMaps = new ArrayList();

    private ViewPager2 pager = null;
    private WizardPagerAdapter pagerAdapter = null;

    private GlobalData appData = null;
    /**
     * Shared wizard configuration. Every page fragment is bound to it in fillPageMaps, and
     * buildRules derives all bridge content from it.
     */
    private RuleConfig wizardState = null;

    /**
     * Read only when the options menu is built. The previous item is also disabled on the first
     * page, whatever this flag says.
     */
    private boolean nextEnabled = true;
    private boolean previousEnabled = true;

    private int loadCounter = 0;

    /**
     * totalHelpers is set by prepareHelpers. helperIndex counts the helpers created so far, and
     * createHelperResources stops when the two are equal.
     */
    private int totalHelpers = 0;
    private int helperIndex = 0;

    /**
     * Bridge ids of the created helper sensors, in creation order. In magic mode buildRules takes
     * entry 0 as the layer helper. The following entries go one per multi-entry button list, in
     * the same group and button order in which prepareHelpers counted them.
     */
    private ArrayList helperIds = new ArrayList();

    /**
     * Filled by buildRules and uploaded by createRules in list order. ruleIndex points at the next
     * rule to send, and createdRuleCount counts the rules the bridge accepted.
     */
    private ArrayList rules = new ArrayList();
    private int ruleIndex = 0;
    private int createdRuleCount = 0;

    /**
     * Created in startCreation. The completion and error dialogs dismiss it, so they assume
     * creation has already started.
     */
    private MessageDialogFragment progressDialog = null;

    /**
     * Instantiates every page class through its no-argument constructor and binds it to appData
     * and wizardState. A class that fails to instantiate or bind is skipped without advancing
     * counter. The later pages shift down, so keys stay contiguous from 0, as createFragment and
     * containsItem expect. It needs wizardState to be set; the adapter constructor calls it, and
     * onCreate creates the adapter only after building wizardState.
     */
    private void fillPageMaps() {
        pageMaps.clear();
        HashMap map;

        for(int i = 0; i < 2; i++) {
            int counter = 0;
            map = new HashMap();

            for(int j = 0; j < pageClassTable[i].length; j++) {
                try {
                    BaseFragment fragment = (BaseFragment) pageClassTable[i][j].newInstance();
                    fragment.bindData(appData, wizardState);

                    // Keys are the pager positions. containsItem walks them from 0 to size-1, so
                    // they must not have gaps.
                    map.put(counter, fragment);
                    counter++;

                } catch(Exception e) {
                    // ignore
                }
            }

            pageMaps.add(map);
        }
    }

    /**
     * Looks up the page now shown; createFragment returns the stored instance, not a new one. A
     * page that reports itself as not editable blocks moving forward. refresh runs before isActive
     * is read, so that decision sees the page's refreshed state.
     */
    public void onNextClicked() {
        int currentPage = pager.getCurrentItem();
        BaseFragment fragment = (BaseFragment) pagerAdapter.createFragment(currentPage);

        if(fragment.isEditable()) {
            fragment.refresh();

            // An active page triggers the final confirmation. Yes runs the license check and then
            // creation, and cancel closes the activity without creating anything.
            if(fragment.isActive()) {
                MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, R.string.common_confirm, R.string.wizard_exit_confirm);
                dialog.setNegativeButton(
                        R.string.common_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                checkPermissionsAndStart();
                            }
                        }
                );

                dialog.setNeutralButton(
                        R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }
                );

                dialog.showDialog(getFragmentManager());

            } else {
                //
                // otherwise we move forward
                //

                int nextPage = pager.getCurrentItem() + 1;
                // Moves to the following page with its loading flag set, then rebuilds the menu so
                // the enabled states follow the new position.
                goToPage(nextPage, true);

                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Going back skips the editable check used by onNextClicked, so the user can always return one
     * page unless already on page 0. The page being left is still refreshed first.
     */
    public void onPreviousClicked() {
        int currentPage = pager.getCurrentItem();
        int nextPage = currentPage - 1;

        if(nextPage >= 0) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.createFragment(pager.getCurrentItem());
            fragment.refresh();

            goToPage(nextPage, true);

            invalidateOptionsMenu();
        }
    }

    /**
     * Optionally flags the target page as loading before switching to it, then rebuilds the title.
     * The title uses the sensor name, the 1-based page number and the page count of the current
     * mode. For example, index 2 in the six-page mode passes 3 and 6 to the format string.
     */
    public void goToPage(int page, boolean load) {
        BaseFragment fragment = (BaseFragment) pagerAdapter.createFragment(page);

        if(load) {
            fragment.setLoading(true);
        }

        pager.setCurrentItem(page);

        setTitle(String.format(
                Locale.ROOT,
                getString(R.string.wizard_switch_magic_title),
                wizardState.getSwitchSensor().name,
                page + 1,
                pagerAdapter.getItemCount()
        ));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard2);

        // The application object is expected to be the GlobalData instance that holds the selected
        // bridge and the license manager.
        appData = (GlobalData)getApplicationContext();

        Bundle b = getIntent().getExtras();

        // Requires the EXTRA_SENSOR_ID extra naming a switch sensor on the selected bridge. The
        // rotary partner is looked up by its type name and the switch's shortUniqueId. Later code
        // checks getRotarySensor() against null before adding rotary rules.
        MySensorSwitch2023 sensor = (MySensorSwitch2023) appData.getSelectedBridge().getSensorById(b.getString("EXTRA_SENSOR_ID"));
        MySensorRotary2023 rotary = (MySensorRotary2023) appData.getSelectedBridge().getSensorByType(MySensorRotary2023.class.getSimpleName(), sensor.shortUniqueId);

        // Must come before the adapter is created. The adapter constructor binds the pages to this
        // object, and getItemCount reads its mode.
        wizardState = new RuleConfig(sensor, rotary);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        pager = findViewById(R.id.pager_wizard);
        // Swiping is disabled, so pages change only through next and previous, which apply the
        // page checks.
        pager.setUserInputEnabled(false);

        pagerAdapter = new WizardPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(String.format(
                Locale.ROOT,
                getString(R.string.wizard_switch_magic_title),
                sensor.name,
                1,
                pagerAdapter.getItemCount()
        ));
    }

    /**
     * The toolbar home button also ends up here. Yes closes the activity; cancel has no listener,
     * so it only leaves the dialog.
     */
    @Override
    public void onBackPressed() {
        //
        // confirm exit
        //

        MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, R.string.common_confirm, R.string.wizard_exit_abort);
        dialog.setNegativeButton(
                R.string.common_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }
        );

        dialog.setNeutralButton(
                R.string.common_cancel,
                null
        );

        dialog.showDialog(getFragmentManager());
    }

    /**
     * Makes ViewPager2 re-read the count and item ids. getItemId returns fragment timestamps and
     * containsItem checks only the current mode's map, so after a mode change the pages of the
     * other mode are no longer recognised.
     */
    public void refreshPages() {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.wizard_menu, menu);

        menu.findItem(R.id.wizard_next).setEnabled(nextEnabled);
        // The menu is rebuilt through invalidateOptionsMenu after each page change, so this check
        // follows the pager position.
        menu.findItem(R.id.wizard_previous).setEnabled(pager.getCurrentItem() > 0 && previousEnabled);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.wizard_next:
                onNextClicked();
                return true;

            case R.id.wizard_previous:
                onPreviousClicked();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from bridge callbacks. The progress dialog is dismissed on the calling thread, while
     * the new dialog is posted to the UI thread. Its OK button closes the activity.
     */
    public void showCompletionDialog() {
        progressDialog.dismiss();

        runOnUiThread(new Runnable() {
            public void run() {
                MessageDialogFragment dialog = MessageDialogFragment.createFromResources(ActivitySwitchMagicWizard.this, R.string.wizard_switch_magic_performed_title, R.string.wizard_switch_magic_performed_message);
                dialog.setNegativeButton(
                        R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }
                );

                dialog.showDialog(getFragmentManager());
            }
        });
    }

    /**
     * Callers post this to the UI thread. The dialog is not dismissible and its only button closes
     * the activity, so the creation chain ends here without a retry.
     */
    private void showErrorDialog(String text) {
        progressDialog.dismiss();

        MessageDialogFragment dialog = MessageDialogFragment.createSimple(this, getString(R.string.common_error), text);
        dialog.setDismissible(false);
        dialog.setNegativeButton(
                R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }
        );

        dialog.showDialog(getFragmentManager());
    }

    /**
     * Entry point of creation, reached only after checkPermissionsAndStart succeeds. The chain
     * continues as pushNextSensor, prepareHelpers, createHelperResources, buildRules, createRules,
     * createRuleGroup and finally showCompletionDialog.
     */
    private void startCreation() {
        if(wizardState.getModeValue() == RuleConfig.RuleMode.MAGIC.getValue()) {
            appData.logContent("action", "sensor_magic_wizard_magic");
        } else {
            appData.logContent("action", "sensor_magic_wizard_normal");
        }

        progressDialog = MessageDialogFragment.createWithResourceText(this, R.string.wizard_switch_magic_performing_title, R.string.wizard_switch_magic_performing_message);
        progressDialog.showDialog(getFragmentManager());

        pushNextSensor();
    }

    //
    // the following methods implement the wizard progress step by step
    //

    private void pushNextSensor() {
        // getMatchCount() is both the number of entries pushed so far and the index of the next
        // one. When it reaches the selection size, and at once for an empty selection, the helper
        // stage begins.
        if(wizardState.getMatchCount() == wizardState.getSelection().size()) {
            //
            // prepare the emulated resources
            //

            prepareHelpers();

        } else {
            //
            // timeout for the bridge
            //

            try {
                // The first call comes from a dialog click and so sleeps on the UI thread. Later
                // calls come from the upload callback.
                Thread.sleep(50);

            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            SensorUploadTask.SensorUploadRequest request;

            // With a selection of three entries and a match count of 1, the second entry is
            // pushed. Objects that are neither MySensor nor HueRule leave uploadTo empty.
            Object o = wizardState.getSelection().get(wizardState.getMatchCount());
            String uploadTo = "";

            if(o instanceof MySensor) {
                uploadTo = String.format(Locale.ROOT, "/sensors/%1$s", ((MySensor)o).sensorId);

            } else if(o instanceof HueRule) {
                uploadTo = String.format(Locale.ROOT, "/rules/%1$s", ((HueRule)o).id);
            }

            request = new SensorUploadTask.SensorUploadRequest(
                    appData.getSelectedBridge().getSettings().getSerialNumber(),
                    appData.getSelectedBridge().getSettings().getAppKey(),
                    appData.getSelectedBridge().getSettings().getPort(),
                    uploadTo,
                    appData.getSelectedBridge().getSettings().supportsHttps(),
                    new StatusCallback() {
                        public void onStatus(String request, int result, String response) {
                            // A result of 0 counts as success. Both the step and the match count
                            // advance before recursing, so the next call picks the next selection
                            // entry.
                            if(result == 0) {
                                //
                                // increment wizard progress
                                //

                                wizardState.incrementStep();
                                wizardState.incrementMatchCount();

                                pushNextSensor();

                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Runs on the UI thread because it shows a dialog; this
                                        // also stops the push chain.
                                        showErrorDialog(getString(R.string.wizard_switch_magic_error_sensors));
                                    }
                                });
                            }
                        }
                    }
            );

            // The thread-pool executor lets these tasks run without waiting behind AsyncTask's
            // default serial executor.
            new SensorUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    private void prepareHelpers() {
        // Every mode other than normal gets one layer helper. Each button list with more than one
        // entry adds a helper that remembers the list position. Example: in magic mode, with group
        // A's lists sized 2, 1, 0, 0 and group B's lists sized 3, 0, 0, 0, the total is 1 + 1 + 1
        // = 3.
        totalHelpers = (wizardState.getModeValue() == RuleConfig.RuleMode.NORMAL.getValue()) ? 0 : 1;	// one global layer helper in magic mode

        //
        // the amount of secondary helpers depends on the amount of contents per layer / button
        //

        for(LightGroup group : (ArrayList<LightGroup>) wizardState.getGroups()) {
            for(int btn = 0; btn < group.getListCount(); btn++) {
                if(group.getList(btn).size() > 1) {
                    totalHelpers++;
                }
            }
        }

        // Starts empty, so the stored ids line up with the order used later by buildRules.
        helperIndex = 0;
        helperIds.clear();

        createHelperResources();
    }

    private void createHelperResources() {
        // With zero helpers this goes straight to buildRules. Otherwise the method recurses from
        // each success callback until every helper exists.
        if(helperIndex == totalHelpers) {
            //
            // all helpers present
            // -> continue
            //

            buildRules();
        } else {
            // Helpers are numbered from 1 after the switch sensor id. The first helper gets
            // helperIndex + 1 = 1.
            String name = String.format(Locale.ROOT, "%s-Helper-%d", wizardState.getSwitchSensor().sensorId, helperIndex + 1);
            // Request body for a CLIPGenericStatus sensor whose status starts at 0. The rules
            // later compare and set that status.
            String request = String.format(Locale.ROOT, "{ \"name\":\"%1$s\", \"type\": \"CLIPGenericStatus\", \"modelid\": \"%2$s\", \"manufacturername\": \"%3$s\", \"swversion\": \"1.0\", \"uniqueid\": \"%4$s\", \"state\": { \"status\": %5$d } }", name, "MW Helper", "all 4 hue", "PFHS-MEMORY-STATE", 0);

            BridgeConfigTask.RuleUploadRequest data = new BridgeConfigTask.RuleUploadRequest(
                    appData.getSelectedBridge().getSettings().getSerialNumber(),
                    appData.getSelectedBridge().getSettings().getAppKey(),
                    appData.getSelectedBridge().getSettings().getPort(),
                    "POST",
                    "/sensors",
                    request,
                    appData.getSelectedBridge().getSettings().supportsHttps(),
                    new StatusCallback() {
                        public void onStatus(String request, int result, String response) {
                            String id = "";

                            if(result == 0) {
                                //
                                // try to parse the response
                                //

                                if(response.startsWith("[")) {
                                    response = response.substring(1);
                                }

                                if(response.endsWith("]")) {
                                    response = response.substring(0, response.length() - 1);
                                }

                                JSONObject json = null;

                                try {
                                    json = new JSONObject(String.valueOf(response));

                                } catch(Exception e) {
                                    // no parsable response ...
                                }

                                // Any parse failure, or a reply without a success object or id,
                                // leaves id empty. That is treated as a failed creation below.
                                if(json != null && json.length() > 0) {
                                    JSONObject success = null;

                                    try {
                                        success = (JSONObject)json.get("success");
                                    } catch(Exception e) {
                                        // no success object ...
                                    }

                                    if(success != null) {
                                        try {
                                            id = success.getString("id");
                                        } catch(Exception e) {
                                            // no id field ...
                                        }
                                    }
                                }
                            }

                            // Only a non-empty id advances the chain. The id is stored at the
                            // position matching helperIndex before the next helper is requested.
                            if(id.length() > 0) {
                                //
                                // helper resource created
                                // -> continue
                                //

                                helperIds.add(id);

                                helperIndex++;
                                createHelperResources();

                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        showErrorDialog(getString(R.string.wizard_switch_magic_error_helper));
                                    }
                                });
                            }
                        }
                    }
            );

            new BridgeConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    /**
     * Turns wizardState into in-memory HueRule objects; their ids are filled in only by
     * createRules. The helper variable walks helperIds in the same group and button order that
     * prepareHelpers counted. It starts at 1 in magic mode so the layer helper is skipped.
     */
    private void buildRules() {
        //
        // build the rules without IDs yet
        //

        int index = 0;
        int helper = 0;

        String preferredId = "";

        MyConditionGroup hGroup;
        MyActionOnOff hAction;
        MyConditionMemory hLayer;

        String uniqueName;

        ruleIndex = 0;
        createdRuleCount = 0;
        rules.clear();

        // Magic mode adds one layer-advance rule per group. Each fires on the configured button
        // while the layer helper equals that group's index, moves the helper to the next index
        // (wrapping to 0) and flashes the next group's label when it has one. With three groups
        // the helper goes 0 to 1, 1 to 2 and 2 to 0, and the rules are named Layer-1 to Layer-3
        // because group is incremented before the name is formatted.
        if(wizardState.getModeValue() == RuleConfig.RuleMode.MAGIC.getValue()) {
            //
            // global layer + reset rules, with our helper
            //

            int buttonId = wizardState.getSwitchSensor().findValue(wizardState.getPosition(), 0);

            MyConditionSwitch2023 hButton = new MyConditionSwitch2023(appData, "Name (irrelevant)", wizardState.getSwitchSensor().sensorId, buttonId, wizardState.getSwitchSensor().rules, wizardState.getSwitchSensor().mode);
            MyConditionSwitch2023 hMode = new MyConditionSwitch2023(appData, "Name (irrelevant)", wizardState.getSwitchSensor().sensorId, wizardState.getSwitchSensor().mode);

            preferredId = (String) helperIds.get(0);

            int group = 0;
            for(LightGroup item : (ArrayList<LightGroup>) wizardState.getGroups()) {
                ArrayList conditions = new ArrayList();
                conditions.add(hButton);
                conditions.add(hMode);

                conditions.add(new MyConditionMemory(appData, "Name (irrelevant)", preferredId, group, 0));

                ArrayList actions = new ArrayList();
                group++;
                actions.add(new MyActionMemory(appData, "Name (irrelevant)", preferredId, (group == wizardState.getGroups().size()) ? 0 : group));

                LightGroup effect = (LightGroup) wizardState.getGroups().get(group == wizardState.getGroups().size() ? 0 : group);
                if(effect.getLabel().length() > 0) {
                    actions.add(new MyActionFlash(appData, effect.getLabel(), "Name (irrelevant)", 0));
                }

                uniqueName = String.format(Locale.ROOT, "%s-Layer-%d", wizardState.getSwitchSensor().sensorId, group);
                HueRule rule = new HueRule(uniqueName, "", true, conditions, actions);
                rules.add(rule);
            }

            // A positive max group count adds a rule that sets the layer helper back to 0. The
            // switch condition is built from that count.
            if(wizardState.getMaxGroupCount() > 0) {
                ArrayList conditions = new ArrayList();
                ArrayList actions = new ArrayList();

                MyConditionSwitch2023 sensor = new MyConditionSwitch2023(appData, "", wizardState.getSwitchSensor().sensorId, wizardState.getMaxGroupCount(), wizardState.getSwitchSensor().mode);
                conditions.add(sensor);

                actions.add(new MyActionMemory(appData, "", preferredId, 0));

                uniqueName = String.format(Locale.ROOT, "%s-Layer-Reset", wizardState.getSwitchSensor().sensorId);
                HueRule rule = new HueRule(uniqueName, "", true, conditions, actions);
                rules.add(rule);
            }

            // the first helper is the global layer helper
            helper = 1;
        }

        for(LightGroup group : (ArrayList<LightGroup>) wizardState.getGroups()) {
            // hLayer exists only when a layer helper was taken. It limits every rule of this group
            // to the layer whose index equals the group's position.
            hLayer = preferredId.length() > 0 ? new MyConditionMemory(appData, "Name (irrelevant)", preferredId, index, 0) : null;

            for(int i = 0; i < group.getListCount(); i++) {
                ArrayList content = group.getList(i);

                // Empty button lists produce no rules. The button id for list i comes from
                // findValue(i, 0).
                if(content.size() > 0) {
                    int buttonId = wizardState.getSwitchSensor().findValue(i, 0);

                    ArrayList conditions = new ArrayList();
                    ArrayList actions = new ArrayList();

                    MyConditionSwitch2023 hButton = new MyConditionSwitch2023(appData, "Name (irrelevant)", wizardState.getSwitchSensor().sensorId, buttonId, wizardState.getSwitchSensor().rules, wizardState.getSwitchSensor().mode);
                    MyConditionSwitch2023 hMode = new MyConditionSwitch2023(appData, "Name (irrelevant)", wizardState.getSwitchSensor().sensorId, wizardState.getSwitchSensor().mode);

                    // Only lists with more than one entry consume a helper id, which matches the
                    // size check in prepareHelpers.
                    String contentHelperId = content.size() > 1 ? (String) helperIds.get(helper) : "";
                    helper = content.size() > 1 ? helper + 1 : helper;

                    int contentCounter = 0;
                    for(MyAction action : (ArrayList<MyAction>) content) {
                        if(action instanceof MyActionToggle) {
                            // A toggle entry becomes two rules. The rule for val 0 matches the
                            // group condition with 0 and switches on, and the rule for val 1
                            // matches 1 and switches off.
                            for(int val = 0; val < 2; val++) {
                                conditions.clear();
                                actions.clear();

                                // A multi-entry list cycles on each press. An entry's rule
                                // requires the helper to equal its position and then advances it,
                                // wrapping to 0. For three entries the steps are 0 to 1, 1 to 2
                                // and 2 to 0.
                                if(contentHelperId.length() > 0) {
                                    conditions.add(new MyConditionMemory(appData, "Name (irrelevant)", contentHelperId, contentCounter, 0));
                                    actions.add(new MyActionMemory(appData, "Name (irrelevant)", contentHelperId, (contentCounter + 1 == content.size()) ? 0 : contentCounter + 1));
                                }

                                hGroup = new MyConditionGroup(appData, "Name (irrelevant)", action.state, val, 1);

                                conditions.add(hButton);
                                conditions.add(hMode);
                                conditions.add(hGroup);

                                if(hLayer != null) {
                                    conditions.add(hLayer);
                                }

                                hAction = new MyActionOnOff(appData, action.state, "Name (irrelevant)", val == 0);
                                actions.add(hAction);

                                uniqueName = String.format(Locale.ROOT, "%s-Ly-%d-Btn-%d-%d", wizardState.getSwitchSensor().sensorId, index, buttonId, contentCounter);
                                HueRule rule = new HueRule(uniqueName, "", true, conditions, actions);
                                rules.add(rule);
                            }
                        } else {
                            conditions.clear();
                            actions.clear();

                            if(contentHelperId.length() > 0) {
                                conditions.add(new MyConditionMemory(appData, "Name (irrelevant)", contentHelperId, contentCounter, 0));
                                actions.add(new MyActionMemory(appData, "Name (irrelevant)", contentHelperId, (contentCounter + 1 == content.size()) ? 0 : contentCounter + 1));
                            }

                            conditions.add(hButton);
                            conditions.add(hMode);

                            if(hLayer != null) {
                                conditions.add(hLayer);
                            }

                            actions.add(action);

                            uniqueName = String.format(Locale.ROOT, "%s-Ly-%d-Btn-%d-%d", wizardState.getSwitchSensor().sensorId, index, buttonId, contentCounter);
                            HueRule rule = new HueRule(uniqueName, "", true, conditions, actions);
                            rules.add(rule);
                        }

                        contentCounter++;
                    }

                    //
                    // check for a reset rule
                    //

                    if(wizardState.getDelay() > 0 && contentHelperId.length() > 0) {
                        conditions.clear();
                        actions.clear();

                        MyConditionSwitch2023 sensor = new MyConditionSwitch2023(appData, "", wizardState.getSwitchSensor().sensorId, wizardState.getDelay(), wizardState.getSwitchSensor().mode);
                        conditions.add(sensor);

                        actions.add(new MyActionMemory(appData, "", contentHelperId, 0));

                        uniqueName = String.format(Locale.ROOT, "%s-Rule-Reset", wizardState.getSwitchSensor().sensorId);
                        HueRule rule = new HueRule(uniqueName, "", true, conditions, actions);
                        rules.add(rule);
                    }
                }
            }

            //
            // rotary control
            //

            if(wizardState.getRotarySensor() != null) {
                // Each brightness or hue group with a rotary sensor gets eight rules: two
                // directions times four bands. Band entry pairs degrees[entry] with degrees[entry
                // + 1]. For example, entry 1 spans 30 to 90 and steps brightness by 16 percent.
                if(group.getKind() == LightGroup.ColorKind.BRIGHTNESS) {
                    String[] suffix = new String[] { "dec", "inc" };
                    int[] values = new int[] { 6, 16, 31, 61 };
                    int[] degrees = new int[] { 0, 30, 90, 150, 10000 };

                    for(int direction = 0; direction < 2; direction++) {
                        for(int entry = 0; entry < 4; entry++) {
                            HueRule hRule = createBrightnessRule(group.getValue(), direction == 0, degrees[entry], degrees[entry + 1], values[entry], index, entry + 1, suffix[direction]);
                            if(hLayer != null) {
                                hRule.conditions.add(hLayer);
                            }

                            rules.add(hRule);
                        }
                    }

                } else if(group.getKind() == LightGroup.ColorKind.HUE) {
                    String[] suffix = new String[] { "dec", "inc" };
                    int[] values = new int[] { 500, 1500, 3000, 6000 };
                    int[] degrees = new int[] { 0, 30, 90, 150, 10000 };

                    for(int direction = 0; direction < 2; direction++) {
                        for(int entry = 0; entry < 4; entry++) {
                            HueRule hRule = createHueRule(group.getValue(), direction == 0, degrees[entry], degrees[entry + 1], values[entry], index, entry + 1, suffix[direction]);
                            if(hLayer != null) {
                                hRule.conditions.add(hLayer);
                            }

                            rules.add(hRule);
                        }
                    }
                }
            }

            index++;
        }

        //
        // now upload them one by one
        //

        createRules();
    }

    /**
     * Builds a band from two rotary threshold conditions, converted with AppUtils.degreesToHue.
     * For the negative direction the values are sign-flipped and the two operators swap. An upper
     * bound of 10000 or more drops the second threshold, so the top band is open-ended. The third
     * condition carries only the sensor id. The direction picks digit 1 or 2 for the brightness
     * action.
     */
    private HueRule createBrightnessRule(String id, boolean negative, int from, int to, int percent, int layer, int pos, String dir) {
        int fromOperator;
        int toOperator;
        int digit;
        int value;

        if(negative) {
            value = -1;

            toOperator = 0;
            fromOperator = 2;
            digit = 2;
        } else {
            value = 1;

            digit = 1;
            fromOperator = 0;
            toOperator = 2;
        }

        ArrayList conditions = new ArrayList();
        ArrayList actions = new ArrayList();

        conditions.add(new MyConditionRotary2023(appData, "", wizardState.getRotarySensor().sensorId, value * AppUtils.degreesToHue(appData, from), fromOperator, wizardState.getRotarySensor().rules));
        if(to < 10000) {
            conditions.add(new MyConditionRotary2023(appData, "", wizardState.getRotarySensor().sensorId, value * AppUtils.degreesToHue(appData, to), toOperator, wizardState.getRotarySensor().rules));
        }
        conditions.add(new MyConditionRotary2023(appData, "", wizardState.getRotarySensor().sensorId));

        actions.add(new MyActionBrightness(appData, id, "", digit, AppUtils.percentToBrightness(percent)));

        String name = String.format(Locale.ROOT, "%s-Layer-%d-%d-%s", wizardState.getSwitchSensor().sensorId, layer, pos, dir);
        HueRule rule = new HueRule(name, "", true, conditions, actions);

        return rule;
    }

    /**
     * Uses the same band scheme as createBrightnessRule, but the direction is expressed by
     * negating the hue step r while the action's digit stays 1. Example: entry 2 decreasing gives
     * a band from 90 to 150 and a step of -3000.
     */
    private HueRule createHueRule(String id, boolean negative, int from, int to, int r, int layer, int pos, String dir) {
        int fromOperator;
        int toOperator;
        int value;

        if(negative) {
            r = -r;
            value = -1;

            toOperator = 0;
            fromOperator = 2;
        } else {
            value = 1;

            fromOperator = 0;
            toOperator = 2;
        }

        ArrayList conditions = new ArrayList();
        ArrayList actions = new ArrayList();

        conditions.add(new MyConditionRotary2023(appData, "", wizardState.getRotarySensor().sensorId, value * AppUtils.degreesToHue(appData, from), fromOperator, wizardState.getRotarySensor().rules));
        if(to < 10000) {
            conditions.add(new MyConditionRotary2023(appData, "", wizardState.getRotarySensor().sensorId, value * AppUtils.degreesToHue(appData, to), toOperator, wizardState.getRotarySensor().rules));
        }
        conditions.add(new MyConditionRotary2023(appData, "", wizardState.getRotarySensor().sensorId));

        actions.add(new MyActionHue(appData, id, "", 1, r));

        String name = String.format(Locale.ROOT, "%s-Layer-%d-%d-%s", wizardState.getSwitchSensor().sensorId, layer, pos, dir);
        HueRule rule = new HueRule(name, "", true, conditions, actions);

        return rule;
    }

    /**
     * When ruleIndex reaches the list size, including for an empty list, the chain moves on to
     * grouping. Otherwise one rule is posted, and its callback advances ruleIndex and recurses.
     */
    private void createRules() {
        if(ruleIndex == rules.size()) {
            //
            // all rules completed
            // -> continue
            //

            createRuleGroup();
        } else {
            try {
                // timeout for not slowing down our bridge
                Thread.sleep(50);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            HueRule rule = (HueRule)rules.get(ruleIndex);
            String state = rule.enabled ? "enabled" : "disabled";

            String actions = "";
            for(int i = 0; i < rule.actions.size(); i++) {
                // Each action and condition serialises itself. The parts are joined with ", " and
                // no separator follows the last one.
                actions = actions + ((MyAction)rule.actions.get(i)).formatValue("");
                if(i < rule.actions.size() - 1) {
                    actions += ", ";
                }
            }

            String conditions = "";
            for(int i = 0; i < rule.conditions.size(); i++) {
                conditions = conditions + ((MyCondition)rule.conditions.get(i)).describeValue("");
                if(i < rule.conditions.size() - 1) {
                    conditions += ", ";
                }
            }

            String request = String.format(
                    "{ \"name\": \"" + rule.name + "\", \"status\": \"" + state + "\", \"conditions\": [ %1$s ], \"actions\": [ %2$s ] }",
                    conditions, actions
            );

            //
            // send the rule generating request to the bridge
            //

            BridgeConfigTask.RuleUploadRequest data = new BridgeConfigTask.RuleUploadRequest(
                    appData.getSelectedBridge().getSettings().getSerialNumber(),
                    appData.getSelectedBridge().getSettings().getAppKey(),
                    appData.getSelectedBridge().getSettings().getPort(),
                    "POST",
                    "/rules",
                    request,
                    appData.getSelectedBridge().getSettings().supportsHttps(),
                    new StatusCallback() {
                        public void onStatus(String request, int result, String response) {
                            String id = "";

                            if(result == 0) {
                                //
                                // try to parse the response
                                //

                                if(response.startsWith("[")) {
                                    response = response.substring(1);
                                }

                                if(response.endsWith("]")) {
                                    response = response.substring(0, response.length() - 1);
                                }

                                JSONObject json = null;

                                try {
                                    json = new JSONObject(String.valueOf(response));

                                } catch(Exception e) {
                                    // no parsable response ...
                                }

                                if(json != null && json.length() > 0) {
                                    JSONObject success = null;

                                    try {
                                        success = (JSONObject)json.get("success");
                                    } catch(Exception e) {
                                        // no success object
                                    }

                                    if(success != null) {
                                        try {
                                            id = success.getString("id");
                                        } catch(Exception e) {
                                            // no id field
                                        }
                                    }
                                }
                            }

                            if(id.length() > 0) {
                                //
                                // rule creation successful
                                // -> continue
                                //

                                createdRuleCount++;

                                // The id is kept on the rule so createRuleGroup can link to it.
                                rule.id = id;

                                ruleIndex++;
                                createRules();

                            } else {
                                // The first rejected rule stops the chain. Rules before it stay on
                                // the bridge with their ids recorded.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        showErrorDialog(getString(R.string.wizard_switch_magic_error_rules));
                                    }
                                });
                            }
                        }
                    }
            );

            new BridgeConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    /**
     * Builds a resource link only when the wizard name is non-empty. Only rules with a non-empty
     * id become "/rules/<id>" links.
     */
    private void createRuleGroup() {
        String rules = "";
        if(wizardState.getName().length() > 0) {
            for(int i = 0; i < this.rules.size(); i++) {
                HueRule rule = (HueRule)this.rules.get(i);

                if(rule.id.length() > 0) {
                    rules = rules + "\"/rules/" + rule.id + "\"";

                    if(i < this.rules.size() - 1) {
                        rules += ", ";
                    }
                }
            }
        }

        if(rules.length() > 0) {
            // The name is escaped with JSONObject.quote, and the link list is inserted into the
            // array.
            String request = String.format("{ \"name\": %1$s, \"description\": \"all4hue_rules_grouping\", \"recycle\": true, \"classid\": 8192, \"links\": [ %2$s ] }",
                    JSONObject.quote(wizardState.getName()), rules);

            //
            // send the rule generating request to the bridge
            //

            BridgeConfigTask.RuleUploadRequest data = new BridgeConfigTask.RuleUploadRequest(
                    appData.getSelectedBridge().getSettings().getSerialNumber(),
                    appData.getSelectedBridge().getSettings().getAppKey(),
                    appData.getSelectedBridge().getSettings().getPort(),
                    "POST",
                    "/resourcelinks",
                    request,
                    appData.getSelectedBridge().getSettings().supportsHttps(),
                    new StatusCallback() {
                        public void onStatus(String request, int result, String response) {
                            String id = "";

                            if(result == 0) {
                                //
                                // try to parse the response
                                //

                                if(response.startsWith("[")) {
                                    response = response.substring(1);
                                }

                                if(response.endsWith("]")) {
                                    response = response.substring(0, response.length() - 1);
                                }

                                JSONObject json = null;

                                try {
                                    json = new JSONObject(String.valueOf(response));

                                } catch(Exception e) {
                                    // no parsable response ...
                                }

                                if(json != null && json.length() > 0) {
                                    JSONObject success = null;

                                    try {
                                        success = (JSONObject)json.get("success");
                                    } catch(Exception e) {
                                        // no success object
                                    }

                                    if(success != null) {
                                        try {
                                            id = success.getString("id");
                                        } catch(Exception e) {
                                            // no id field
                                        }
                                    }
                                }
                            }

                            // The completion dialog follows whatever the bridge answered to the
                            // grouping request.
                            showCompletionDialog();
                        }
                    }
            );

            new BridgeConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

        } else {
            showCompletionDialog();
        }
    }

    /**
     * Supported sensors need the advanced-or-admin license. Other sensors also need the support
     * flag. Without these, a non-dismissible prerequisites dialog closes the activity.
     */
    private void checkPermissionsAndStart() {
        boolean ok = false;

        if(wizardState.getSwitchSensor().isSupported()) {
            ok = appData.licenseManager.isAdvancedOrAdmin();
        } else {
            ok = appData.licenseManager.isAdvancedOrAdmin() && appData.licenseManager.isSupport();
        }

        if(ok) {
            startCreation();
        } else {
            MessageDialogFragment dialog = MessageDialogFragment.createSimple(this, getString(R.string.common_prerequisites), getString(R.string.wizard_switch_magic_prerequisites));
            dialog.setDismissible(false);
            dialog.setNegativeButton(
                    R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }
            );

            dialog.showDialog(getFragmentManager());
        }
    }

    /**
     * Serves pages from the current mode's map. Item ids are fragment timestamps, so after a mode
     * change and refreshPages, ViewPager2 replaces the pages of the other mode.
     */
    private class WizardPagerAdapter extends FragmentStateAdapter {
        public WizardPagerAdapter(FragmentActivity parent) {
            super(parent);

            // Building the maps here makes the adapter depend on wizardState being ready at
            // construction time.
            fillPageMaps();
        }

        @Override
        public int getItemCount() {
            return ((HashMap) pageMaps.get(wizardState.getModeValue())).size();
        }

        @Override
        public Fragment createFragment(int pos) {
            // Returns the stored instance rather than a new one. The activity relies on this to
            // reach the live page at a position.
            return (Fragment) ((HashMap) pageMaps.get(wizardState.getModeValue())).get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return ((BaseFragment) ((HashMap) pageMaps.get(wizardState.getModeValue())).get(pos)).getTimestamp();
        }

        @Override
        public boolean containsItem(long id) {
            // Scans the keys 0 to size-1 of the current mode's map for a page with this timestamp.
            boolean r = false;

            HashMap map = (HashMap) pageMaps.get(wizardState.getModeValue());
            for(int i = 0; i < map.size(); i++) {
                if(((BaseFragment)map.get(i)).getTimestamp() == id) {
                    r = true;
                    break;
                }
            }

            return r;
        }
    }
}
