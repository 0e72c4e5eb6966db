/*
 * Drives the Alarms and Timers pages and their editors under Robolectric against a BridgeStub, and
 * holds the static helpers that RulesTest imports. pair stores a paired bridge, and open builds
 * ActivityMain on a drawer page. row builds list items through their adapter. next builds the
 * activity just started, from its own intent, and back returns that screen's result to its
 * starter. runService executes the queued ServiceBridgeCommand and polls the datastore, usually
 * through find, until a check passes. The tests assert on the stored JSON, such as localtime
 * strings and commands, and on the upgrade dialog shown once the unpaid alarm limit is reached.
 */
package de.dravilix.all4hue;

import static de.dravilix.all4hue.MainScreenTest.idle;
import static de.dravilix.all4hue.MainScreenTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityScheduleAlarm;
import de.dravilix.all4hue.activities.ActivityScheduleTimer;
import de.dravilix.all4hue.activities.ActivityTimeslotItemNewEdit;
import de.dravilix.all4hue.activities.ActivityWeekItemNewEdit;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

/** Alarms and timers: made in their editors from the Alarms/Timers pages, switched and deleted on the bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        // This calls the static two-argument pair, not this @Before method of the same name.
        bridge = pair(g, stub);
    }

    @After
    public void stop() { stub.stop(); }

    /** A bridge paired over https with the stand-in, as the setup wizard stores it. */
    static Bridge pair(GlobalData g, BridgeStub stub) {
        Bridge bridge = Paired.bridge(g, stub);
        // saveAll runs before any activity is built, so screens built afterwards start from the
        // saved state.
        g.saveAll();
        return bridge;
    }

    /** ActivityMain, refreshed from the bridge, showing the drawer page navId. */
    static ActivityMain open(Bridge bridge, int navId) throws Exception {
        // setup drives the activity through create, start, resume and visible before the page is
        // switched.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits on awaitRefresh with a check on this bridge's lights before the drawer page is
        // chosen.
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getLights().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navId, 0);
        // Ten idle passes give the page's posted work a fixed allowance before callers read its
        // list.
        for (int i = 0; i < 10; i++) idle();
        return main;
    }

    /** The first row of the list showing a text matching textOrId (a regex) or holding view id textOrId, made and bound by its adapter. */
    static View row(RecyclerView list, Object textOrId) {
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each item gets a new view holder bound at its position, so clicks reach the
            // listeners the adapter sets, and items off screen count too.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            // An Integer is a view id; anything else is cast to String and used as a regex that
            // must match a whole text, so "\d\d:\d\d:\d\d" finds 21:30:00, while "Dimmer on" would
            // not find "Dimmer on later".
            if (textOrId instanceof Integer ? h.itemView.findViewById((Integer) textOrId) != null
                    : texts(h.itemView, new ArrayList<>()).stream().anyMatch(t -> t.matches((String) textOrId))) return h.itemView;
        }
        // Throwing AssertionError lets a test check that a row is absent, using assertThrows.
        throw new AssertionError(textOrId + " not in the list");
    }

    /** The screen the activity started last, built from the app's own intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // taken only once; if none was started, the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the app's intent gives the new screen the extras the app passed.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the finished screen's result to the activity (or its page) that started it. */
    static void back(Activity to, Activity done) {
        // The latest toast text becomes the failure message, so a screen kept open by a refusal
        // shows the reason.
        assertTrue(ShadowToast.getTextOfLatestToast() + "", done.isFinishing());
        // done's own intent is passed as the request, which Robolectric matches to the
        // startActivityForResult call that started it.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Runs the command the app sent to ServiceBridgeCommand and waits until the stand-in shows its effect. */
    static void runService(GlobalData g, BooleanSupplier done) throws Exception {
        // Takes the oldest queued service intent; a leftover intent from a page refresh would fail
        // the class check below, which is why the room test clears them first.
        Intent intent = shadowOf(g).getNextStartedService();
        assertEquals(ServiceBridgeCommand.class.getName(), intent.getComponent().getClassName());
        // Runs the command with flags 0 and start id 1.
        Robolectric.buildService(ServiceBridgeCommand.class, intent).create().startCommand(0, 1);
        // Polls for at most 100 idle passes and stops early once done holds; the assert checks it
        // one last time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) idle();
        assertTrue(done.getAsBoolean());
    }

    /** The stand-in's resource of the collection by name (the live object), or null. */
    static JSONObject find(BridgeStub stub, String collection, String name) {
        // Holds the datastore's monitor while iterating, so code that locks the same object cannot
        // change it mid-loop.
        synchronized (stub.datastore()) {
            JSONObject all = stub.datastore().optJSONObject(collection);
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                JSONObject r = all.optJSONObject(it.next());
                // The first entry with an exactly equal name is returned.
                if (r.optString("name").equals(name)) return r;
            }
        }
        return null;
    }

    JSONObject schedule(String name) { return find(stub, "schedules", name); }

    /** The time picker dialog the editor opened: sets hours and minutes, then OK. */
    static void pickTime(int hours, int minutes) throws Exception {
        idle();
        // Takes the latest dialog as the picker; the first child of its custom view holds the hour
        // picker and then the minute picker.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) fields.getChildAt(0)).setValue(hours);
        ((NumberPicker) fields.getChildAt(1)).setValue(minutes);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle after OK lets the editor show the picked time before the test goes on.
        idle();
    }

    @Test
    public void newAlarmReachesTheBridgeAndSwitches() throws Exception {
        ActivityMain main = open(bridge, R.id.nav_alarms);
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        row(list, "New alarm").findViewById(R.id.item_label_container).performClick();
        ActivityScheduleAlarm alarm = next(main, ActivityScheduleAlarm.class);
        RecyclerView form = alarm.findViewById(R.id.recyclerView);
        ((EditText) row(form, R.id.item_edittext).findViewById(R.id.item_edittext)).setText("Evening");
        row(form, "\\d\\d:\\d\\d:\\d\\d").performClick(); // the time row opens the time picker
        pickTime(21, 30);
        row(form, "Saturday").performClick(); // a new alarm rings every day: drop the weekend
        row(form, "Sunday").performClick();
        shadowOf(alarm).clickMenuItem(R.id.action_ok);
        back(main, alarm);
        runService(g, () -> schedule("Evening") != null);
        JSONObject sent = schedule("Evening");
        // The weekday part is a Hue weekday bitmask for Monday to Friday, 64+32+16+8+4 = 124, with
        // Saturday (2) and Sunday (1) cleared; T21:30:00 comes from the picker.
        assertEquals("W124/T21:30:00", sent.getString("localtime"));
        assertEquals("enabled", sent.getString("status"));
        JSONObject command = sent.getJSONObject("command");
        // The schedule command's address starts with /api/ and the stub's username, unlike the
        // rule action addresses, which have no such prefix.
        assertEquals("/api/" + stub.username() + "/groups/0/action", command.getString("address"));
        assertEquals("PUT", command.getString("method"));
        assertEquals("{\"on\":false}", command.getJSONObject("body").toString());
        // the refresh after the command lists the alarm; its switch disables it on the bridge
        for (int i = 0; i < 100 && bridge.getAllAlarms().size() < 2; i++) idle();
        for (int i = 0; i < 5; i++) idle();
        row(list, "Evening").findViewById(R.id.rgswitch).performClick();
        runService(g, () -> "disabled".equals(schedule("Evening").optString("status")));
        // two alarms are the unpaid limit: a third one shows the upgrade dialog instead of the editor
        row(list, "New alarm").findViewById(R.id.item_label_container).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        android.app.Fragment upgrade = main.getFragmentManager().findFragmentByTag("Test");
        assertTrue(texts(upgrade.getView(), new ArrayList<>()).contains(g.getString(R.string.string_7f140bb9)));
    }

    @Test
    public void newTimerRepeatsItsCountdownAndTimersAreDeleted() throws Exception {
        ActivityMain main = open(bridge, R.id.nav_schedules);
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        row(list, "New timer").findViewById(R.id.item_label_container).performClick();
        ActivityScheduleTimer timer = next(main, ActivityScheduleTimer.class);
        RecyclerView form = timer.findViewById(R.id.recyclerview);
        ((EditText) row(form, R.id.item_edittext).findViewById(R.id.item_edittext)).setText("Tea");
        shadowOf(timer).clickMenuItem(R.id.action_save); // a countdown of zero is refused
        // The refusal is shown as a toast and the editor stays open.
        assertEquals(timer.getString(R.string.string_7f14082b), ShadowToast.getTextOfLatestToast());
        row(form, "00:00:00").performClick();
        // Hours 0 and minutes 4 give a four-minute countdown, which is stored as PT00:04:00.
        pickTime(0, 4);
        SeekBar repeats = row(form, R.id.seekbar).findViewById(R.id.seekbar);
        // The seekbar value 3 becomes the R03 repeat prefix of localtime.
        repeats.setProgress(3);
        shadowOf(repeats).getOnSeekBarChangeListener().onProgressChanged(repeats, 3, true); // as a drag reports it
        shadowOf(timer).clickMenuItem(R.id.action_save);
        back(main, timer);
        runService(g, () -> schedule("Tea") != null);
        assertEquals("R03/PT00:04:00", schedule("Tea").optString("localtime"));
        // The default of true makes this fail if autodelete is missing, so the app must send
        // false.
        assertFalse(schedule("Tea").optBoolean("autodelete", true));
        // a timer's menu deletes it once the dialog is confirmed
        row(list, "Bedroom off").findViewById(R.id.id_7f0b00a7).performClick();
        ActivityPopup menu = next(main, ActivityPopup.class);
        ((ListView) menu.findViewById(R.id.lv_popup_entry_list)).performItemClick(null, 5, 5);
        back(main, menu);
        idle();
        android.app.Fragment confirm = main.getFragmentManager().findFragmentByTag("Test");
        assertTrue(texts(confirm.getView(), new ArrayList<>()).contains("Delete this schedule?"));
        // In this dialog the negative button carries out the delete.
        confirm.getView().findViewById(R.id.btnNegative).performClick();
        runService(g, () -> schedule("Bedroom off") == null);
    }

    @Test
    public void infoCardOpensHelpAndIsClosedForGood() throws Exception {
        ActivityMain main = open(bridge, R.id.nav_alarms);
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        row(list, R.id.action_button).findViewById(R.id.action_button).performClick();
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(list, R.id.btn_more).findViewById(R.id.btn_more).performClick();
        // Closing the card stores false in headerAlarms, and afterwards no list row holds
        // btn_more.
        assertFalse(g.preferences.headerAlarms);
        assertFalse(MainScreenTest.rows(list).stream().anyMatch(r -> r.findViewById(R.id.btn_more) != null));
    }

    @Test
    public void timeslotShowsItsTimeOnlyWhenByTimeIsPicked() throws Exception {
        // The week editor is built directly, with only GROUP_ID set to "1" in its intent.
        ActivityWeekItemNewEdit week = Robolectric.buildActivity(ActivityWeekItemNewEdit.class, new Intent().putExtra("GROUP_ID", "1")).setup().get();
        row(week.findViewById(R.id.list), R.id.schedule_add_button).findViewById(R.id.schedule_add_button).performClick();
        ActivityTimeslotItemNewEdit slot = next(week, ActivityTimeslotItemNewEdit.class);
        RecyclerView form = slot.findViewById(R.id.list);
        // Choosing the fixed-time card shows a time row reading 12:00:00.
        row(form, "At a fixed time").findViewById(R.id.CRD_CARD).performClick();
        row(form, "12:00:00"); // the time picker row stays
        row(form, "At sunset").findViewById(R.id.CRD_CARD).performClick();
        // After the sunset card is chosen, that time row is gone and row throws AssertionError.
        assertThrows(AssertionError.class, () -> row(form, "12:00:00"));
    }
}
