package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityRuleInfo;
import de.dravilix.all4hue.activities.conditions.ActivityConditionMotionSensor;
import de.dravilix.all4hue.activities.conditions.ActivityConditionSelection;
import de.dravilix.all4hue.activities.ActivityRuleNewEdit;
import de.dravilix.all4hue.activities.ActivityRuleRefresh;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    ActivityMain open(int navId) throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < 200 && (bridge.getSettings().getStatus() != 0 || bridge.getLights().isEmpty()); i++) idle();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navId, 0);
        for (int i = 0; i < 10; i++) idle();
        return main;
    }

    /** The row of the list showing text, made and bound by its adapter as the list does while scrolling. */
    static View row(RecyclerView list, Object textOrId) {
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            if (textOrId instanceof Integer ? h.itemView.findViewById((Integer) textOrId) != null : texts(h.itemView, new ArrayList<>()).stream().anyMatch(t -> t.matches((String) textOrId))) return h.itemView;
        }
        throw new AssertionError(textOrId + " not in the list");
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    void runService(BooleanSupplier done) throws Exception {
        Intent intent = shadowOf(g).getNextStartedService();
        assertEquals(ServiceBridgeCommand.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ServiceBridgeCommand.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) idle();
        assertTrue(done.getAsBoolean());
    }

    JSONObject schedule(String name) {
        synchronized (stub.datastore()) {
            JSONObject all = stub.datastore().optJSONObject("schedules");
            for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
                JSONObject s = all.optJSONObject(it.next());
                if (s.optString("name").equals(name)) return s;
            }
        }
        return null;
    }

    JSONObject rule(String name) {
        synchronized (stub.datastore()) {
            JSONObject all = stub.datastore().optJSONObject("rules");
            for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
                JSONObject r = all.optJSONObject(it.next());
                if (r.optString("name").equals(name)) return r;
            }
        }
        return null;
    }

    /** Opens the next screen the page started, as the app's intent asks, in its started state. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen (or its page) that started it. */
    static void back(Activity to, Activity done) {
        assertTrue(ShadowToast.getTextOfLatestToast() + "", done.isFinishing());
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The rule's info popup, opened from its card, picks entry pos (1 edit, 2 copy). */
    void infoEntry(ActivityMain main, RecyclerView list, String rule, int pos) {
        row(list, rule).findViewById(R.id.container).performClick();
        ActivityRuleInfo info = next(main, ActivityRuleInfo.class);
        ((ListView) info.findViewById(R.id.id_7f0b033c)).performItemClick(null, pos, pos);
        back(main, info);
    }

    @Test
    public void ruleGetsAConditionOnTheBridge() throws Exception {
        ActivityMain main = open(R.id.nav_rules);
        RecyclerView list = main.findViewById(R.id.listview_mainlist);
        // a new rule is a paid feature: the unpaid app shows the upgrade dialog instead of the editor
        row(list, "New rule").findViewById(R.id.item_label_container).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        android.app.Fragment upgrade = main.getFragmentManager().findFragmentByTag("Test");
        assertTrue(texts(upgrade.getView(), new ArrayList<>()).contains(g.getString(R.string.string_7f140bb6)));
        // an existing rule is edited: its info popup's "Edit" opens the editor with its conditions and actions
        infoEntry(main, list, "Dimmer on", 1);
        ActivityRuleNewEdit edit = next(main, ActivityRuleNewEdit.class);
        RecyclerView form = edit.findViewById(R.id.recycler_view);
        ((EditText) row(form, R.id.item_edittext).findViewById(R.id.item_edittext)).setText("Dimmer when present");
        row(form, R.id.btn_primary).findViewById(R.id.btn_primary).performClick(); // add a condition
        ActivityConditionSelection choice = next(edit, ActivityConditionSelection.class);
        row(choice.findViewById(R.id.id_7f0b0057), "Motion").findViewById(R.id.CRD_CARD).performClick();
        back(edit, choice);
        idle();
        edit.getFragmentManager().findFragmentByTag("Test").getView().findViewById(R.id.btnPositive).performClick(); // a plain condition
        ActivityConditionMotionSensor motion = next(edit, ActivityConditionMotionSensor.class);
        motion.onBackPressed(); // presence detected, first motion sensor
        back(edit, motion);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        back(main, edit);
        runService(() -> rule("Dimmer when present") != null);
        JSONObject sent = rule("Dimmer when present");
        assertEquals("[{\"address\":\"/sensors/3/state/presence\",\"operator\":\"eq\",\"value\":\"true\"},"
                + "{\"address\":\"/sensors/2/state/buttonevent\",\"operator\":\"eq\",\"value\":\"1002\"},"
                + "{\"address\":\"/sensors/2/state/lastupdated\",\"operator\":\"dx\"}]", sent.getJSONArray("conditions").toString().replace("\\/", "/"));
        assertEquals("[{\"address\":\"/groups/1/action\",\"method\":\"PUT\",\"body\":{\"scene\":\"scnRelax0000001\"}}]",
                sent.getJSONArray("actions").toString().replace("\\/", "/"));
        assertEquals("enabled", sent.getString("status"));
        assertSame(sent, stub.datastore().getJSONObject("rules").getJSONObject("1")); // the rule was updated, not added
    }

    @Test
    public void ruleSwitchCopyAndSensorRefresh() throws Exception {
        ActivityMain main = open(R.id.nav_rules);
        RecyclerView list = main.findViewById(R.id.listview_mainlist);
        row(list, "Motion light").findViewById(R.id.rgswitch).performClick();
        runService(() -> "enabled".equals(rule("Motion light").optString("status")));
        // a copy is created disabled, with the conditions and actions the app's model writes back
        infoEntry(main, list, "Motion light", 2);
        runService(() -> rule("Motion light (copy)") != null);
        JSONObject copy = rule("Motion light (copy)"), original = rule("Motion light");
        assertEquals("disabled", copy.getString("status"));
        assertEquals(original.getJSONArray("conditions").toString(), copy.getJSONArray("conditions").toString());
        assertEquals(original.getJSONArray("actions").toString(), copy.getJSONArray("actions").toString());
        // sensor conditions without a refresh: saving offers one, and the chosen refresh is added
        infoEntry(main, list, "Motion light", 1);
        ActivityRuleNewEdit edit = next(main, ActivityRuleNewEdit.class);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        ActivityRuleRefresh refresh = next(edit, ActivityRuleRefresh.class);
        ((ListView) refresh.findViewById(R.id.id_7f0b0311)).performItemClick(null, 0, 0);
        back(edit, refresh);
        back(main, edit);
        runService(() -> rule("Motion light").optJSONArray("conditions").length() == 3);
        System.out.println(rule("Motion light"));
    }
}
