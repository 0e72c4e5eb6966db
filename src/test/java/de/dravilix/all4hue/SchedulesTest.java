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
import de.dravilix.all4hue.activities.ActivityScheduleAlarm;
import de.dravilix.all4hue.activities.ActivityScheduleTimer;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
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

    @Test
    public void newAlarmReachesTheBridgeAndSwitches() throws Exception {
        ActivityMain main = open(R.id.nav_alarms);
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        row(list, "New alarm").findViewById(R.id.item_label_container).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityScheduleAlarm.class.getName(), editor.getComponent().getClassName());
        ActivityScheduleAlarm alarm = Robolectric.buildActivity(ActivityScheduleAlarm.class, editor).setup().get();
        RecyclerView form = alarm.findViewById(R.id.recyclerView);
        ((EditText) row(form, R.id.item_edittext).findViewById(R.id.item_edittext)).setText("Evening");
        row(form, "\\d\\d:\\d\\d:\\d\\d").performClick(); // the time row opens the time picker
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) fields.getChildAt(0)).setValue(21);
        ((NumberPicker) fields.getChildAt(1)).setValue(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        row(form, "Saturday").performClick(); // a new alarm rings every day: drop the weekend
        row(form, "Sunday").performClick();
        shadowOf(alarm).clickMenuItem(R.id.action_ok);
        assertTrue(ShadowToast.getTextOfLatestToast() + "", alarm.isFinishing());
        shadowOf(main).receiveResult(editor, Activity.RESULT_OK, shadowOf(alarm).getResultIntent());
        runService(() -> schedule("Evening") != null);
        JSONObject sent = schedule("Evening");
        assertEquals("W124/T21:30:00", sent.getString("localtime"));
        assertEquals("enabled", sent.getString("status"));
        JSONObject command = sent.getJSONObject("command");
        assertEquals("/api/" + stub.username() + "/groups/0/action", command.getString("address"));
        assertEquals("PUT", command.getString("method"));
        assertEquals("{\"on\":false}", command.getJSONObject("body").toString());
        // the refresh after the command lists the alarm; its switch disables it on the bridge
        for (int i = 0; i < 100 && bridge.getAllAlarms().size() < 2; i++) idle();
        for (int i = 0; i < 5; i++) idle();
        row(list, "Evening").findViewById(R.id.id_7f0b00a8).performClick();
        runService(() -> "disabled".equals(schedule("Evening").optString("status")));
        // two alarms are the unpaid limit: a third one shows the upgrade dialog instead of the editor
        row(list, "New alarm").findViewById(R.id.item_label_container).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        android.app.DialogFragment upgrade = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("Test");
        assertTrue(texts(upgrade.getDialog().getWindow().getDecorView(), new ArrayList<>()).contains(g.getString(R.string.string_7f140bb9)));
    }

    @Test
    public void newTimerRepeatsItsCountdown() throws Exception {
        ActivityMain main = open(R.id.nav_schedules);
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        row(list, "New timer").findViewById(R.id.item_label_container).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        ActivityScheduleTimer timer = Robolectric.buildActivity(ActivityScheduleTimer.class, editor).setup().get();
        RecyclerView form = timer.findViewById(R.id.recyclerview);
        ((EditText) row(form, R.id.item_edittext).findViewById(R.id.item_edittext)).setText("Tea");
        shadowOf(timer).clickMenuItem(R.id.action_save); // a countdown of zero is refused
        assertEquals(timer.getString(R.string.string_7f14082b), ShadowToast.getTextOfLatestToast());
        row(form, "00:00:00").performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1)).setValue(4);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        SeekBar repeats = row(form, R.id.seekbar).findViewById(R.id.seekbar);
        repeats.setProgress(3);
        shadowOf(repeats).getOnSeekBarChangeListener().onProgressChanged(repeats, 3, true); // as a drag reports it
        shadowOf(timer).clickMenuItem(R.id.action_save);
        assertTrue(timer.isFinishing());
        shadowOf(main).receiveResult(editor, Activity.RESULT_OK, shadowOf(timer).getResultIntent());
        runService(() -> schedule("Tea") != null);
        assertEquals("R03/PT00:04:00", schedule("Tea").optString("localtime"));
        assertFalse(schedule("Tea").optBoolean("autodelete", true));
        // a timer's menu deletes it once the dialog is confirmed
        row(list, "Bedroom off").findViewById(R.id.id_7f0b00a7).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        ActivityPopup popup = Robolectric.buildActivity(ActivityPopup.class, menu).setup().get();
        ((ListView) popup.findViewById(R.id.lv_popup_entry_list)).performItemClick(null, 5, 5);
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        idle();
        android.app.Fragment confirm = main.getFragmentManager().findFragmentByTag("Test");
        assertTrue(texts(confirm.getView(), new ArrayList<>()).contains("Delete this schedule?"));
        confirm.getView().findViewById(R.id.btnNegative).performClick();
        runService(() -> schedule("Bedroom off") == null);
    }
}
