/*
 * Walks sensor screens from the Sensors page of ActivityMain into info, editor and rule-wizard
 * activities, and checks what reaches the BridgeStub's datastore. openInfo builds ActivityMain
 * into the field main and taps a sensor's card; choose builds the info screen and picks an option,
 * and later steps hand each screen's result back to main or the wizard through SchedulesTest's
 * next and back. Results become rules or settings only through ServiceBridgeCommand, so tests poll
 * the datastore under its lock until the expected JSON shows up. Licence flags on g.licenseManager
 * decide which wizard pages and dialogs appear.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.SeekBar;
import android.view.View;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.action.edit.ActionEditorFragment;
import app.action.edit.ActionTypePickerFragment;
import app.action.edit.ConditionListFragment;
import app.action.edit.ValueChoiceFragment;
import app.bridges.SensorsFragment;
import app.hue.ui.IdLabel;
import de.dravilix.all4hue.activities.ActivitySensorInfo;
import de.dravilix.all4hue.activities.ActivitySelectScene;
import de.dravilix.all4hue.activities.ActivityWizardMain;
import de.dravilix.all4hue.activities.actions.ActivityActionOff;
import de.dravilix.all4hue.activities.actions.ActivityActionSelection;
import de.dravilix.all4hue.fragments.wizard2023.switches.ActivitySwitchButtonConfig;
import de.dravilix.all4hue.fragments.wizard2023.switches.ActivitySwitchMagicWizard;
import de.dravilix.all4hue.activities.actions.ActivityActionScene;
import de.dravilix.all4hue.activities.sensors.ActivityFohSensorEdit;
import de.dravilix.all4hue.activities.sensors.ActivityMotionSensorEdit;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Sensors page: a motion sensor's card -> info -> editor -> sensitivity on the bridge; the unpaid wizard shows the upgrade and makes no rule. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        // The pairing is done inline here, with saveAll, so ActivityMain loads the bridge.
        bridge = Paired.bridge(g, stub);
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    /**
     * Set by openInfo and used by every later step as the screen that receives results, so
     * openInfo must run first.
     */
    ActivityMain main;

    /** Opens the Sensors page and taps the card of the named sensor; returns the info screen it starts. */
    Intent openInfo(String sensor) throws Exception {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The refresh must have filled the bridge's sensors before the page opens, or the sensor
        // cards would be missing.
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getSensors().isEmpty());
        for (int i = 0; i < 5; i++) MainScreenTest.idle(); // the refresh's broadcast reaches the Lights page before it goes
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_sensors, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        // Fails early when the drawer did not switch to the Sensors page.
        assertTrue(main.currentFragment instanceof SensorsFragment);
        // Every row showing the name gets its container clicked; the returned intent is the next
        // started activity, or null when no row matched.
        for (View row : MainScreenTest.rows(main.findViewById(R.id.main_recycler_view)))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains(sensor)) row.findViewById(R.id.container).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks the info screen's option with the given id and hands its result back to the page. */
    void choose(Intent toInfo, int option) {
        ActivitySensorInfo info = Robolectric.buildActivity(ActivitySensorInfo.class, toInfo).setup().get();
        ListView options = info.findViewById(R.id.sensor_options);
        // Options are matched by IdLabel.order, not by position, so the right entry is picked
        // wherever it sits; an order that is not listed clicks nothing.
        for (int i = 0; i < options.getCount(); i++)
            if (((IdLabel) options.getItemAtPosition(i)).order == option) options.performItemClick(null, i, i);
        // The result is handed back as RESULT_OK, whatever code the info screen set, together with
        // the intent it set.
        shadowOf(main).receiveResult(toInfo, Activity.RESULT_OK, shadowOf(info).getResultIntent());
    }

    @Test
    public void motionSensitivityReachesTheBridge() throws Exception {
        choose(openInfo("Hallway motion"), 4); // "edit" opens the motion sensor editor with the sensor's sensitivity
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMotionSensorEdit.class.getName(), toEdit.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; the sensor starts at sensitivity 2.
        assertEquals(2, toEdit.getIntExtra("EXTRA_SENSITIVITY", -1));
        ActivityMotionSensorEdit edit = Robolectric.buildActivity(ActivityMotionSensorEdit.class, toEdit).setup().get();
        SeekBar bar = null;
        // Every row of the editor's list is bound and the last one holding a seek_bar is kept; bar
        // stays null if none has one.
        for (View row : MainScreenTest.rows(edit.findViewById(R.id.id_7f0b021f))) if (row.findViewById(R.id.seek_bar) != null) bar = row.findViewById(R.id.seek_bar);
        // Reports progress 1 as a user drag, which sets the value that the done action returns.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1, true);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The page's handling of the editor's result queues the service intent that carries the
        // new sensitivity.
        Intent sent = shadowOf(g).getNextStartedService();
        Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
        // The command is applied to the stub asynchronously, so sensitivity is polled until it
        // reads 1.
        for (int i = 0; i < 100 && sensitivity() != 1; i++) MainScreenTest.idle();
        assertEquals(1, sensitivity());
    }

    @Test
    public void unpaidWizardShowsTheUpgradeAndItsResultMakesNoRule() throws Exception {
        // Option 2 opens the rule wizard; without the advanced licence it shows an upgrade dialog
        // first, read here as the latest dialog.
        choose(openInfo("Hallway motion"), 2);
        // Idling the main looper lets the dialog show.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals(g.getString(2132020510), ((TextView) upgrade.findViewById(R.id.txtMessage)).getText().toString());
        // No activity yet: the wizard waits on the dialog's answer.
        assertNull(shadowOf(main).getNextStartedActivity());
        ((Button) upgrade.findViewById(R.id.btnNegative)).performClick(); // "try it" still opens the wizard
        Intent toWizard = shadowOf(main).getNextStartedActivity();
        ActivityWizardMain wizard = Robolectric.buildActivity(ActivityWizardMain.class, toWizard).setup().get();
        shadowOf(wizard).clickMenuItem(R.id.menu_next);
        // saveConfig is called directly after one page, so the wizard produces a result without
        // being walked to its end.
        wizard.saveConfig();
        // Clearing earlier started services means a null below can only mean that this result
        // started none.
        shadowOf(g).clearStartedServices();
        shadowOf(main).receiveResult(toWizard, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        assertNull(shadowOf(g).getNextStartedService());
    }

    @Test
    public void motionWizardMakesTheRuleOfItsChosenAction() throws Exception {
        // The advanced licence skips the upgrade dialog, so option 2 goes straight to the wizard.
        g.licenseManager.setAdvanced(true);
        // first run: action "Scene" with the scene Relax; second run: action "On/off" with Bedroom
        String[][] runs = {{"Scene", "Relax"}, {"On/off", "Bedroom"}};
        // Each run builds a new ActivityMain through openInfo, so the second rule is made on fresh
        // screens while the first stays in the stub.
        for (String[] run : runs) {
            choose(openInfo("Hallway motion"), 2);
            Intent toWizard = shadowOf(main).getNextStartedActivity();
            ActivityWizardMain wizard = Robolectric.buildActivity(ActivityWizardMain.class, toWizard).setup().get();
            shadowOf(wizard).clickMenuItem(R.id.menu_next); // condition: motion
            shadowOf(wizard).clickMenuItem(R.id.menu_next); // no light level condition
            // Picks run[0] as the action type on the type picker page.
            ShortcutsTest.click(ShortcutsTest.row(page(wizard, ActionTypePickerFragment.class), R.id.list_items, run[0]));
            shadowOf(wizard).clickMenuItem(R.id.menu_next);
            // the action card opens the editor of the chosen type; its choice comes back to the wizard
            SchedulesTest.row(page(wizard, ActionEditorFragment.class).findViewById(R.id.list_items), R.id.item_card).findViewById(R.id.item_card).performClick();
            if (run[0].equals("Scene")) {
                // Scene: the editor's card opens ActivitySelectScene; the chosen scene flows back
                // to the editor, then the editor's result back to the wizard.
                ActivityActionScene editor = SchedulesTest.next(wizard, ActivityActionScene.class);
                SchedulesTest.row(editor.findViewById(R.id.recycler_view), R.id.CRD_CARD).findViewById(R.id.CRD_CARD).performClick();
                ActivitySelectScene scenes = SchedulesTest.next(editor, ActivitySelectScene.class);
                EventsTest.click(scenes.findViewById(R.id.recycler_scenes), run[1], R.id.main_content);
                shadowOf(scenes).clickMenuItem(R.id.action_save);
                SchedulesTest.back(editor, scenes);
                shadowOf(editor).clickMenuItem(R.id.menu_save_data);
                SchedulesTest.back(wizard, editor);
            } else {
                // On/off: both "Switch on" and the group are picked before saving.
                ActivityActionOff editor = SchedulesTest.next(wizard, ActivityActionOff.class);
                ShortcutsTest.click(ShortcutsTest.row(editor.getWindow().getDecorView(), R.id.recycler_view, "Switch on"));
                ShortcutsTest.click(ShortcutsTest.row(editor.getWindow().getDecorView(), R.id.recycler_view, run[1]));
                shadowOf(editor).clickMenuItem(R.id.menu_save_data);
                SchedulesTest.back(wizard, editor);
            }
            for (int p = 3; p < 7; p++) shadowOf(wizard).clickMenuItem(R.id.menu_next); // action, time window, schedule, finish
            SchedulesTest.back(main, wizard);
            // Scene expects the scene id put on group 0; On/off expects group 3 with "on":true,
            // left open so other body fields may follow.
            String action = run[0].equals("Scene") ? "\"actions\":[{\"address\":\"/groups/0/action\",\"method\":\"PUT\",\"body\":{\"scene\":\"scnRelax0000001\"}}]"
                    : "\"actions\":[{\"address\":\"/groups/3/action\",\"method\":\"PUT\",\"body\":{\"on\":true";
            // wizardRule only looks at rules named "Hallway motion", so each run finds its own
            // rule by its action.
            SchedulesTest.runService(g, () -> wizardRule(action) != null);
            // Both actions share the motion condition: presence of sensor 3 equals true.
            assertTrue(wizardRule(action), wizardRule(action).contains("{\"address\":\"/sensors/3/state/presence\",\"operator\":\"eq\",\"value\":\"true\"}"));
        }
    }

    @Test
    public void rotaryWizardWalkedToItsEndMakesTheDialsRules() throws Exception {
        g.licenseManager.setAdvanced(true); // a stand-in dial is not a supported make: the extended wizard licence too
        g.licenseManager.setTrialPlus(true);
        // rotaryWizardDimming leaves the wizard on the group page with Living room picked.
        ActivityWizardMain wizard = rotaryWizardDimming(openInfo("Rotary dial"), "Living room");
        for (int p = 2; p < 5; p++) shadowOf(wizard).clickMenuItem(R.id.menu_next); // group, schedule, note and finish
        SchedulesTest.back(main, wizard);
        // Polling for the last rule's value means the whole sequence has been stored before the
        // first step is checked.
        String rules = rulesOnceThey("\"bri_inc\":-155"); // one rule per step of the turn, sent one after the other; the last one dims the most
        // The first step covers an expected rotation between -83 and 0, dims group 1 (Living room)
        // by 16 and fires on each lastupdated change.
        assertTrue(rules, rules.contains("\"conditions\":[{\"address\":\"/sensors/9/state/expectedrotation\",\"operator\":\"lt\",\"value\":\"0\"},"
                + "{\"address\":\"/sensors/9/state/expectedrotation\",\"operator\":\"gt\",\"value\":\"-83\"},{\"address\":\"/sensors/9/state/lastupdated\",\"operator\":\"dx\"}],"
                + "\"actions\":[{\"address\":\"/groups/1/action\",\"method\":\"PUT\",\"body\":{\"bri_inc\":-16}}]"));
        assertTrue(rules, rules.contains("\"bri_inc\":-155"));
    }

    @Test
    public void rotaryWizardRunTwiceMakesTheDialsRulesBothTimes() throws Exception {
        g.licenseManager.setAdvanced(true);
        g.licenseManager.setTrialPlus(true);
        // openInfo runs once, so main stays the same page across both runs.
        Intent toInfo = openInfo("Rotary dial");
        String[] groups = {"Living room", "Bedroom"}; // the second run, on the same page, dims group 3
        for (String group : groups) {
            ActivityWizardMain wizard = rotaryWizardDimming(toInfo, group);
            for (int p = 2; p < 5; p++) shadowOf(wizard).clickMenuItem(R.id.menu_next);
            SchedulesTest.back(main, wizard);
            String last = group.equals("Bedroom") ? "/groups/3/action" : "/groups/1/action";
            String rules = rulesOnceThey(last + "\",\"method\":\"PUT\",\"body\":{\"bri_inc\":-155}");
            assertTrue(rules, rules.contains(last + "\",\"method\":\"PUT\",\"body\":{\"bri_inc\":-155}"));
            // After a run the dial's card is tapped again on the same page to get a fresh info
            // intent for the next run.
            for (View row : MainScreenTest.rows(main.findViewById(R.id.main_recycler_view)))
                if (MainScreenTest.texts(row, new ArrayList<>()).contains("Rotary dial")) row.findViewById(R.id.container).performClick();
            toInfo = shadowOf(main).getNextStartedActivity();
        }
    }

    @Test
    public void noteTypedInTheWizardStaysInItsFieldAfterGoingBack() throws Exception {
        g.licenseManager.setAdvanced(true);
        g.licenseManager.setTrialPlus(true);
        g.licenseManager.setPremium(true); // the note field instead of the tag chips
        g.licenseManager.setExpired(true);
        ActivityWizardMain wizard = rotaryWizardDimming(openInfo("Rotary dial"), "Living room");
        for (int p = 2; p < 4; p++) shadowOf(wizard).clickMenuItem(R.id.menu_next); // group, schedule: the note page
        noteField(wizard).setText("Desk dial");
        // The idles let each fragment transaction finish, so the page is really removed and then
        // built anew.
        for (int p = 0; p < 2; p++) { shadowOf(wizard).clickMenuItem(R.id.menu_prev); MainScreenTest.idle(); } // the note page goes
        for (int p = 0; p < 2; p++) { shadowOf(wizard).clickMenuItem(R.id.menu_next); MainScreenTest.idle(); } // and is built again
        // The field is a new view on a rebuilt page, so the typed note has to come back from the
        // wizard's state.
        assertEquals("Desk dial", noteField(wizard).getText().toString());
    }

    /** Opens the rotary wizard from the dial's info screen and picks: the dial turns left, darker, the given group. */
    ActivityWizardMain rotaryWizardDimming(Intent toInfo, String group) {
        // Needs main from openInfo; with the advanced licence option 2 opens the wizard directly.
        choose(toInfo, 2);
        Intent toWizard = shadowOf(main).getNextStartedActivity();
        ActivityWizardMain wizard = Robolectric.buildActivity(ActivityWizardMain.class, toWizard).setup().get();
        // Each page is found by its fragment type through page, so a page that is not shown fails
        // with an AssertionError instead of clicking elsewhere.
        ShortcutsTest.click(ShortcutsTest.row(page(wizard, ConditionListFragment.class), R.id.select_list_1, "When the dial turns to the left"));
        shadowOf(wizard).clickMenuItem(R.id.menu_next);
        ShortcutsTest.click(ShortcutsTest.row(page(wizard, ActionTypePickerFragment.class), R.id.list_items, "Darker"));
        shadowOf(wizard).clickMenuItem(R.id.menu_next);
        ShortcutsTest.click(ShortcutsTest.row(page(wizard, ValueChoiceFragment.class), R.id.select_list_1, group));
        return wizard;
    }

    /** The stand-in's rules as JSON, once they hold the given part (or after waiting for it). */
    String rulesOnceThey(String part) throws Exception {
        // Starts empty, so the loop reads the datastore at least once.
        String rules = "";
        for (int i = 0; i < 100 && !rules.contains(part); i++) {
            MainScreenTest.idle();
            // Slashes that the JSON text escapes as \/ are unescaped, so the parts can be written
            // with plain API paths.
            synchronized (stub.datastore()) { rules = stub.datastore().getJSONObject("rules").toString().replace("\\/", "/"); }
        }
        // If the part never appears, the last snapshot is returned and the caller's assertion
        // prints it.
        return rules;
    }

    static android.widget.EditText noteField(ActivityWizardMain wizard) {
        // The note is the row holding an item_edittext on the ChoiceFragment page.
        for (View row : MainScreenTest.rows(page(wizard, app.action.edit.ChoiceFragment.class).findViewById(R.id.my_recycler_view)))
            if (row.findViewById(R.id.item_edittext) != null) return row.findViewById(R.id.item_edittext);
        throw new AssertionError("no note field");
    }

    /** The stand-in's rule named after the sensor whose JSON holds the given part, or null. */
    String wizardRule(String part) {
        synchronized (stub.datastore()) {
            JSONObject rules = stub.datastore().optJSONObject("rules");
            for (java.util.Iterator<String> it = rules.keys(); it.hasNext(); ) {
                // Each rule is checked on its own, so the name and the part must be in the same
                // rule.
                String rule = rules.optJSONObject(it.next()).toString().replace("\\/", "/");
                if (rule.contains("\"name\":\"Hallway motion\"") && rule.contains(part)) return rule;
            }
        }
        return null;
    }

    static View page(ActivityWizardMain wizard, Class<?> type) {
        // Returns the view of the first matching fragment in the fragment manager's list.
        for (androidx.fragment.app.Fragment f : wizard.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type + " not shown");
    }

    int sensitivity() throws Exception {
        synchronized (stub.datastore()) {
            // Sensor 3 is the motion sensor whose presence the wizard rules test; the edit test
            // reads its config sensitivity.
            return stub.datastore().getJSONObject("sensors").getJSONObject("3").getJSONObject("config").getInt("sensitivity");
        }
    }

    @Test
    public void switchEditorListsItsButtonEvents() throws Exception {
        // Option 4 on the dimmer switch opens ActivityFohSensorEdit.
        choose(openInfo("Dimmer switch"), 4);
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        ActivityFohSensorEdit edit = Robolectric.buildActivity(ActivityFohSensorEdit.class, toEdit).setup().get();
        ArrayList<String> shown = new ArrayList<>();
        // The texts of all rows are collected into one list, so one assertion covers the whole
        // editor.
        for (View row : MainScreenTest.rows(edit.findViewById(R.id.recyclerView))) MainScreenTest.texts(row, shown);
        // endsWith allows text in front of the event name within a row.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith(g.getString(R.string.str_event_initial_press))));
        assertTrue(shown.toString(), shown.contains("RWL021")); // the info rows show their values (model id)
    }

    @Test
    public void switchWizardWalkedToItsEndMakesTheButtonsRule() throws Exception {
        g.licenseManager.setAdvanced(true); // a stand-in switch is not a supported make: the extended wizard licence too
        g.licenseManager.setTrialPlus(true);
        // Option 7 opens the switch wizard.
        choose(openInfo("Dimmer switch"), 7);
        ActivitySwitchMagicWizard wizard = SchedulesTest.next(main, ActivitySwitchMagicWizard.class);
        androidx.viewpager2.widget.ViewPager2 pager = wizard.findViewById(R.id.pager_wizard);
        // The idles let the pager create its first page.
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        View simple = SchedulesTest.row(wizardList(wizard, app.switches.MagicSwitchFragment.class), "Simple on and off");
        assertNotNull(((android.widget.ImageView) simple.findViewById(R.id.ICO_IMAGE)).getDrawable()); // its select mark
        SchedulesTest.row(wizardList(wizard, app.switches.MagicSwitchFragment.class), R.id.action_button).findViewById(R.id.action_button).performClick(); // Help
        // Help is started through the application, whose started activities shadowOf(g) records;
        // its data ends with the help page's file name.
        assertTrue(shadowOf(g).getNextStartedActivity().getDataString().endsWith("sensor_magic_wizard.htm"));
        shadowOf(wizard).clickMenuItem(R.id.wizard_next); // mode: simple on and off
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        // the buttons page: Next stays until a button has actions; the On button gets "switch on" for Bedroom
        shadowOf(wizard).clickMenuItem(R.id.wizard_next);
        // Still page 1: the second next is refused because no button has actions yet.
        assertEquals(1, pager.getCurrentItem());
        ShortcutsTest.click(SchedulesTest.row(wizardList(wizard, app.switches.SwitchConfigFragment.class), "Set up"));
        // The button setup is started for a result from the wizard, so its intent comes from the
        // for-result queue.
        Intent toButton = shadowOf(wizard).getNextStartedActivityForResult().intent;
        ActivitySwitchButtonConfig button = Robolectric.buildActivity(ActivitySwitchButtonConfig.class, toButton).setup().get();
        SchedulesTest.row(button.findViewById(R.id.genericListData), R.id.actionButton).findViewById(R.id.actionButton).performClick();
        ActivityActionSelection types = SchedulesTest.next(button, ActivityActionSelection.class);
        // Choosing the type only returns to the button screen, which then starts the matching
        // editor itself.
        SchedulesTest.row(types.findViewById(R.id.action_list_view), "Switch on/off").findViewById(R.id.CRD_CARD).performClick();
        SchedulesTest.back(button, types);
        ActivityActionOff editor = SchedulesTest.next(button, ActivityActionOff.class);
        ShortcutsTest.click(ShortcutsTest.row(editor.getWindow().getDecorView(), R.id.recycler_view, "Switch on"));
        ShortcutsTest.click(ShortcutsTest.row(editor.getWindow().getDecorView(), R.id.recycler_view, "Bedroom"));
        shadowOf(editor).clickMenuItem(R.id.menu_save_data);
        SchedulesTest.back(button, editor);
        // menu_wizard_complete finishes the button screen with its actions, which back hands to
        // the wizard.
        shadowOf(button).clickMenuItem(R.id.menu_wizard_complete);
        SchedulesTest.back(wizard, button);
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        for (int p = 1; p < 4; p++) { // buttons, delay and name, rules to delete
            shadowOf(wizard).clickMenuItem(R.id.wizard_next);
            for (int i = 0; i < 5; i++) MainScreenTest.idle();
        }
        // the rules to delete: the switch's rule, marked
        View old = SchedulesTest.row(wizardList(wizard, app.switches.SensorListFragment.class), "Dimmer on");
        assertNotNull(((android.widget.ImageView) old.findViewById(R.id.id_7f0b013a)).getDrawable());
        shadowOf(wizard).clickMenuItem(R.id.wizard_next); // the last page asks before it creates the rules
        MainScreenTest.idle();
        // btnNegative confirms in this dialog too; it lives in the platform fragment manager under
        // the tag "Test".
        wizard.getFragmentManager().findFragmentByTag("Test").getView().findViewById(R.id.btnNegative).performClick();
        String rules = "";
        // Polls until the new button rule with buttonevent 1000 is stored.
        for (int i = 0; i < 100 && !rules.contains("\"value\":\"1000\""); i++) {
            MainScreenTest.idle();
            synchronized (stub.datastore()) { rules = stub.datastore().getJSONObject("rules").toString().replace("\\/", "/"); }
        }
        {
            // The new rule fires on buttonevent 1000 of sensor 2 and switches group 3 on, with the
            // lastupdated dx condition so each press fires it.
            assertTrue(rules, rules.contains("\"conditions\":[{\"address\":\"/sensors/2/state/buttonevent\",\"operator\":\"eq\",\"value\":\"1000\"},"
                    + "{\"address\":\"/sensors/2/state/lastupdated\",\"operator\":\"dx\"}],\"actions\":[{\"address\":\"/groups/3/action\",\"method\":\"PUT\",\"body\":{\"on\":true}}]"));
            // The marked old rule "Dimmer on" has been deleted from the stub.
            assertFalse(rules.contains("Dimmer on"));
        }
    }

    /** The list of the switch wizard's page of the given type. */
    static androidx.recyclerview.widget.RecyclerView wizardList(ActivitySwitchMagicWizard wizard, Class<?> type) {
        // Returns the item_list of the first fragment of that type, or fails when no such page is
        // attached.
        for (androidx.fragment.app.Fragment f : wizard.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView().findViewById(R.id.item_list);
        throw new AssertionError(type + " not shown");
    }
}
