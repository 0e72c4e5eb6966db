/*
 * Drives the Rules page of ActivityMain under Robolectric against a BridgeStub started for each
 * test, then checks what the app wrote into the stub's datastore. Each test walks a chain of
 * screens. next builds the activity that the previous screen started, from that screen's own
 * intent. back hands the finished screen's result to its starter. runService executes the
 * ServiceBridgeCommand intent the app queued, then idles until a check on the datastore holds.
 * openRules pairs the app, opens the rules page and keeps its list, so every test starts from that
 * screen; infoEntry, rule and addAction read those fields.
 */
package de.dravilix.all4hue;

import static de.dravilix.all4hue.MainScreenTest.idle;
import static de.dravilix.all4hue.MainScreenTest.texts;
import static de.dravilix.all4hue.SchedulesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityRuleInfo;
import de.dravilix.all4hue.activities.ActivityRuleNewEdit;
import de.dravilix.all4hue.activities.ActivityRuleRefresh;
import de.dravilix.all4hue.activities.ActivityRulesList;
import de.dravilix.all4hue.activities.actions.ActivityActionFlash;
import de.dravilix.all4hue.activities.actions.ActivityActionScene;
import de.dravilix.all4hue.activities.ActivitySelectScene;
import de.dravilix.all4hue.activities.actions.ActivityActionSelection;
import de.dravilix.all4hue.activities.conditions.ActivityConditionFlagSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionMotionSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionSelection;
import de.dravilix.all4hue.activities.conditions.ActivityConditionTempSensor;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Rules page: the licence check on new rules, editing a rule with a new condition, switching, copying, refresh conditions; a room's usage list. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Started in openRules and stopped in stop, so each test gets a newly started BridgeStub; rule
     * and find read its datastore.
     */
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;
    ActivityMain main;
    RecyclerView list;

    @Before
    public void openRules() throws Exception {
        stub = BridgeStub.start(0, 0);
        // The Robolectric application is cast to the app's GlobalData; the cast throws
        // ClassCastException if it is anything else.
        g = (GlobalData) RuntimeEnvironment.getApplication();
        // Pairing must come before open, because open builds ActivityMain and then waits on
        // awaitRefresh for this bridge's lights.
        bridge = pair(g, stub);
        main = open(bridge, R.id.nav_rules);
        // The list is read through its adapter each time row is called, so this reference still
        // works if the adapter's data changes after a refresh.
        list = main.findViewById(R.id.listview_mainlist);
    }

    @After
    public void stop() { stub.stop(); }

    /**
     * Looks the rule up by name in the stub's live rules object and returns null when it is
     * absent, so runService checks can poll it for a created or renamed rule.
     */
    JSONObject rule(String name) { return find(stub, "rules", name); }

    /**
     * Android's org.json writes each / as \/; undoing that lets expected strings hold plain
     * addresses such as /sensors/3/state/presence. It takes Object so both JSONObject and
     * JSONArray can be passed.
     */
    static String json(Object o) { return o.toString().replace("\\/", "/"); }

    /** The rule's card opens its info popup; entry pos is picked there (1 edit, 2 copy). */
    void infoEntry(String rule, int pos) {
        // row builds the card through the adapter, so the click reaches the listener bound on its
        // container view.
        row(list, rule).findViewById(R.id.container).performClick();
        ActivityRuleInfo info = next(main, ActivityRuleInfo.class);
        ((ListView) info.findViewById(R.id.id_7f0b033c)).performItemClick(null, pos, pos);
        // The popup finishes after the pick and its result goes to main, which then starts the
        // chosen screen or queues the command, so callers follow with next(main, ...) or
        // runService.
        back(main, info);
    }

    @Test
    public void ruleEditedWithANewConditionReachesTheBridge() throws Exception {
        // a new rule is a paid feature: the unpaid app shows the upgrade dialog instead of the editor
        row(list, "New rule").findViewById(R.id.item_label_container).performClick();
        // idle runs the pending work so the dialog fragment tagged Test is in place before it is
        // looked up.
        idle();
        // No screen was queued: the check stops at the dialog and never starts
        // ActivityRuleNewEdit.
        assertNull(shadowOf(main).getNextStartedActivity());
        android.app.Fragment upgrade = main.getFragmentManager().findFragmentByTag("Test");
        // The dialog is identified by one of the texts that texts collects from its view tree,
        // compared with the app's own string resource.
        assertTrue(texts(upgrade.getView(), new ArrayList<>()).contains(g.getString(R.string.string_7f140bb6)));
        // an existing rule opens in the editor with its conditions and actions; a motion condition is added
        infoEntry("Dimmer on", 1);
        ActivityRuleNewEdit edit = next(main, ActivityRuleNewEdit.class);
        RecyclerView form = edit.findViewById(R.id.recycler_view);
        ((EditText) row(form, R.id.item_edittext).findViewById(R.id.item_edittext)).setText("Dimmer when present");
        // row returns the first row that has btn_primary, which opens the condition choice;
        // addAction keeps the last such row instead.
        row(form, R.id.btn_primary).findViewById(R.id.btn_primary).performClick();
        ActivityConditionSelection choice = next(edit, ActivityConditionSelection.class);
        // Cards in the choice list are matched by their text, and the click goes to the row's
        // CRD_CARD view.
        row(choice.findViewById(R.id.id_7f0b0057), "Motion").findViewById(R.id.CRD_CARD).performClick();
        back(edit, choice);
        idle();
        edit.getFragmentManager().findFragmentByTag("Test").getView().findViewById(R.id.btnPositive).performClick(); // plain, not a refresh
        ActivityConditionMotionSensor motion = next(edit, ActivityConditionMotionSensor.class);
        motion.onBackPressed(); // its defaults: the first motion sensor, presence detected
        back(edit, motion);
        // Saving from the toolbar finishes the editor; its result reaches main, which queues the
        // bridge command that runService then executes.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        back(main, edit);
        runService(g, () -> rule("Dimmer when present") != null);
        JSONObject sent = rule("Dimmer when present");
        // find returns the live object, so it is identical to entry "1" of the rules collection
        // only if that entry now carries the new name.
        assertSame(stub.datastore().getJSONObject("rules").getJSONObject("1"), sent); // updated, not added
        // The new presence condition comes first, ahead of the rule's button-event and lastupdated
        // conditions, which keep their order.
        assertEquals("[{\"address\":\"/sensors/3/state/presence\",\"operator\":\"eq\",\"value\":\"true\"},"
                + "{\"address\":\"/sensors/2/state/buttonevent\",\"operator\":\"eq\",\"value\":\"1002\"},"
                + "{\"address\":\"/sensors/2/state/lastupdated\",\"operator\":\"dx\"}]", json(sent.getJSONArray("conditions")));
        // The actions are unchanged: the scene recall on group 1.
        assertEquals("[{\"address\":\"/groups/1/action\",\"method\":\"PUT\",\"body\":{\"scene\":\"scnRelax0000001\"}}]", json(sent.getJSONArray("actions")));
        assertEquals("enabled", sent.getString("status"));
    }

    @Test
    public void ruleSwitchedCopiedAndGivenARefreshCondition() throws Exception {
        // The switch toggles the status, and the check waits for enabled, so this rule starts in
        // the stub with some other status.
        row(list, "Motion light").findViewById(R.id.rgswitch).performClick();
        runService(g, () -> "enabled".equals(rule("Motion light").optString("status")));
        // a copy is created disabled, from the conditions and actions of the app's model
        infoEntry("Motion light", 2);
        // The copy's name is the original's name with " (copy)" appended.
        runService(g, () -> rule("Motion light (copy)") != null);
        JSONObject copy = rule("Motion light (copy)");
        assertEquals("disabled", copy.getString("status"));
        assertEquals(json(rule("Motion light").getJSONArray("conditions")), json(copy.getJSONArray("conditions")));
        // an action is read by the first key of its body ("on" before "bri"): the copy switches on only
        assertEquals("[{\"address\":\"/groups/3/action\",\"method\":\"PUT\",\"body\":{\"on\":true}}]", json(copy.getJSONArray("actions")));
        // sensor conditions without a refresh condition: saving offers one, and the chosen one is added
        infoEntry("Motion light", 1);
        ActivityRuleNewEdit edit = next(main, ActivityRuleNewEdit.class);
        // row checks that the condition row is shown; it throws AssertionError if no row's text
        // matches.
        row(edit.findViewById(R.id.recycler_view), "It is dark"); // its light-level condition (dark eq true)
        shadowOf(edit).clickMenuItem(R.id.action_save);
        ActivityRuleRefresh refresh = next(edit, ActivityRuleRefresh.class);
        ((ListView) refresh.findViewById(R.id.id_7f0b0311)).performItemClick(null, 0, 0); // the motion sensor
        back(edit, refresh);
        back(main, edit);
        // Three conditions mean the chosen refresh condition was appended after the rule's two
        // existing ones.
        runService(g, () -> rule("Motion light").optJSONArray("conditions").length() == 3);
        assertEquals("{\"address\":\"/sensors/3/state/lastupdated\",\"operator\":\"dx\"}", json(rule("Motion light").getJSONArray("conditions").get(2)));
    }

    @Test
    public void roomUsageListsAndSwitchesItsRulesAndTimers() throws Exception {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_rooms, 0);
        for (int i = 0; i < 10; i++) idle();
        RecyclerView rooms = main.findViewById(R.id.recyclerview);
        // The room's card starts a menu for a result instead of opening the usage list directly.
        RoomsTest.click(rooms, "Bedroom", R.id.cardView);
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        // Answers the menu as if the group_dependencies entry had been picked; RoomsTest.choose
        // builds the reply intent.
        shadowOf(main).receiveResult(menu.intent, Activity.RESULT_OK, RoomsTest.choose(menu.intent, g.getString(R.string.group_dependencies)));
        ActivityRulesList usage = next(main, ActivityRulesList.class);
        RecyclerView used = usage.findViewById(R.id.recyclerview);
        shadowOf(g).clearStartedServices(); // the pages' own refreshes
        // The usage list holds both the room's rules and its schedules, and each row's switch
        // queues its own command.
        row(used, "Motion light").findViewById(R.id.rgswitch).performClick();
        runService(g, () -> "enabled".equals(rule("Motion light").optString("status")));
        row(used, "Bedroom off").findViewById(R.id.rgswitch).performClick();
        // The schedule is looked up in the schedules collection, unlike the rule just above.
        runService(g, () -> "enabled".equals(find(stub, "schedules", "Bedroom off").optString("status")));
    }

    @Test
    public void plusOpensTheAddMenuAndTheInfoCardItsHelp() throws Exception {
        // The plus item starts ActivityPopup titled with notification_button_title, not an editor.
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPopup.class.getName(), menu.getComponent().getClassName());
        assertEquals(g.getString(R.string.notification_button_title), menu.getStringExtra("EXTRA_TITLE"));
        // The info card is the list row that holds action_button; that button starts ActivityHelp.
        row(list, R.id.action_button).findViewById(R.id.action_button).performClick();
        assertEquals(ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(list, R.id.btn_more).findViewById(R.id.btn_more).performClick(); // hides the card
        // Closing the card stores false in the headerRules preference.
        assertFalse(g.preferences.headerRules);
    }

    /** Opens the rule's editor from its info entry and picks the action type on its add-action choice. */
    ActivityRuleNewEdit addAction(String rule, String type) throws Exception {
        infoEntry(rule, 1);
        ActivityRuleNewEdit edit = next(main, ActivityRuleNewEdit.class);
        View addAction = null; // the second header's button adds an action
        // The loop keeps the last row that has btn_primary, which skips the earlier condition
        // button; if no row has one, addAction stays null and the click throws
        // NullPointerException.
        for (View r : MainScreenTest.rows(edit.findViewById(R.id.recycler_view))) if (r.findViewById(R.id.btn_primary) != null) addAction = r.findViewById(R.id.btn_primary);
        addAction.performClick();
        ActivityActionSelection choice = next(edit, ActivityActionSelection.class);
        // The action type is matched against the card texts of action_list_view.
        row(choice.findViewById(R.id.action_list_view), type).findViewById(R.id.CRD_CARD).performClick();
        back(edit, choice);
        // The action type's own screen has been started but not yet built; callers take it with
        // next(edit, ...).
        return edit;
    }

    @Test
    public void flashActionConfirmedInItsToolbarReachesTheBridge() throws Exception {
        ActivityRuleNewEdit edit = addAction("Dimmer on", "Flash");
        ActivityActionFlash flash = next(edit, ActivityActionFlash.class);
        flash.onOptionsItemSelected(shadowOf(flash).getOptionsMenu().findItem(R.id.meCmd_Confirm)); // its defaults: flash once, the first room
        back(edit, flash);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        back(main, edit);
        // Two actions means the rule's existing scene action plus the new one.
        runService(g, () -> rule("Dimmer on").optJSONArray("actions").length() == 2);
        // The message argument prints the actions if the check fails; only the method and body are
        // matched, not the room address.
        assertTrue(json(rule("Dimmer on").getJSONArray("actions")), json(rule("Dimmer on").getJSONArray("actions")).contains("\"method\":\"PUT\",\"body\":{\"alert\":\"select\"}}"));
    }

    @Test
    public void sceneActionChosenInItsPickerReachesTheBridge() throws Exception {
        ActivityRuleNewEdit edit = addAction("Dimmer on", "Scene");
        ActivityActionScene scene = next(edit, ActivityActionScene.class);
        RecyclerView form = scene.findViewById(R.id.recycler_view);
        // The first row that has a CRD_CARD opens the scene picker.
        row(form, R.id.CRD_CARD).findViewById(R.id.CRD_CARD).performClick();
        ActivitySelectScene picker = next(scene, ActivitySelectScene.class);
        ShortcutsTest.click(row(picker.findViewById(R.id.recycler_scenes), "Bright"));
        // Pressing back in the picker finishes it and returns the picked scene to the action
        // screen.
        picker.onBackPressed();
        back(scene, picker);
        // the card shows the chosen scene on a background (the scenes have no palette: the plain one)
        View card = row(form, "Bright");
        assertNotNull(card.findViewById(R.id.VIW_DIVIDER).getBackground());
        // menu_save_data finishes the action screen with its result for the editor.
        shadowOf(scene).clickMenuItem(R.id.menu_save_data);
        back(edit, scene);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        back(main, edit);
        runService(g, () -> rule("Dimmer on").optJSONArray("actions").length() == 2);
        // The picked scene is sent as a scene recall on group 0.
        assertTrue(json(rule("Dimmer on").getJSONArray("actions")).contains("{\"address\":\"/groups/0/action\",\"method\":\"PUT\",\"body\":{\"scene\":\"scnBright000002\"}}"));
    }

    @Test
    public void conditionEditorsWithNoSensorLeftAreLeftCancelled() throws Exception {
        // editing a rule's flag or temperature condition hands over the bridge's sensors of that kind: here there are none
        Intent intent = new Intent(g, ActivityConditionFlagSensor.class).putExtra("EXTRA_CONDITION_INDEX", 0).putExtra("EXTRA_SENSOR_ID", "7").putExtra("EXTRA_SENSOR_LIST", new ArrayList<>());
        ActivityConditionFlagSensor flag = Robolectric.buildActivity(ActivityConditionFlagSensor.class, intent).setup().get();
        // With no sensor to choose, back finishes the screen without a result, as the asserts
        // below check.
        flag.onBackPressed();
        assertTrue(flag.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(flag).getResultCode());
        Intent i = new Intent(g, ActivityConditionTempSensor.class);
        i.putExtra("EXTRA_CONDITION_INDEX", 0);
        i.putExtra("EXTRA_SENSOR_ID", "5");
        i.putExtra("EXTRA_SENSOR_LIST", new ArrayList<>());
        // The temperature screen also gets an operator and a scaled value; it still cancels on
        // back.
        i.putExtra("EXTRA_OPERATOR", 2);
        i.putExtra("EXTRA_TEMP_SCALED", 2100);
        ActivityConditionTempSensor temp = Robolectric.buildActivity(ActivityConditionTempSensor.class, i).setup().get();
        temp.onBackPressed();
        assertTrue(temp.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(temp).getResultCode());
    }
}
