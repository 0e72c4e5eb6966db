/*
 * Robolectric tests of the events page against a fresh BridgeStub paired and saved before each
 * test. The first test composes a WiFi event through the list, editor and scene picker, and finds
 * that saving it while unpaid only shows the licence dialog. Another schedules job 1978 and runs
 * JobWifiReceiver on a faked WiFi connection. Others store a "Bedroom on" action, pick it on the
 * call or notification editor, and fire a ringing broadcast or a posted notification. Robolectric
 * does not chain activities, so each next screen is built from the captured intent and its result
 * is handed back with receiveResult.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import app.bridges.EventsFragment;
import de.dravilix.all4hue.activities.ActivityEventWifi;
import de.dravilix.all4hue.activities.ActivityEventsCall;
import de.dravilix.all4hue.activities.ActivityEventsNotification;
import de.dravilix.all4hue.activities.ActivityEventsWifi;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivitySelectApps;
import de.dravilix.all4hue.activities.ActivitySelectScene;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.WifiEvent;
import de.dravilix.all4hue.services.AppNotificationListener;
import de.dravilix.all4hue.services.JobWifiReceiver;
import stubs.bridge.BridgeStub;

/** Events page: a WiFi event is put together (name, scene, group), saving it needs the licence; a stored event runs from job 1978;
 *  a call and a chosen app's notification run the action chosen on their editors. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = Paired.bridge(g, stub);
        // Saved so that ActivityMain, built by the tests, loads this bridge.
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    @Test
    public void wifiEventIsComposedAndSavingShowsTheLicenceCheck() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits out the refresh while no scenes are loaded, because the editor needs the Relax
        // scene.
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getScenes().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_sch_events, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof EventsFragment);
        SchedulesTest.row(main.findViewById(R.id.recyclerView), R.id.action_button).findViewById(R.id.action_button).performClick(); // Hide
        // The hidden header is kept in preferences.
        assertFalse(g.preferences.headerEvents);
        // The empty-state card opens the list of WiFi events.
        click(main.findViewById(R.id.recyclerView), "No WiFi events", R.id.card);
        Intent toList = shadowOf(main).getNextStartedActivity();
        ActivityEventsWifi list = Robolectric.buildActivity(ActivityEventsWifi.class, toList).setup().get();
        // The first row's button opens a new event in the editor.
        MainScreenTest.rows(list.findViewById(R.id.event_recycler)).get(0).findViewById(R.id.twoPane_btnConnect).performClick();
        Intent toEvent = shadowOf(list).getNextStartedActivity();
        ActivityEventWifi edit = Robolectric.buildActivity(ActivityEventWifi.class, toEvent).setup().get();
        RecyclerView form = edit.findViewById(R.id.id_7f0b021f);
        // Every row of the form that has a text field gets the event's name.
        for (View row : MainScreenTest.rows(form)) if (row.findViewById(R.id.item_edittext) != null) ((EditText) row.findViewById(R.id.item_edittext)).setText("Coming home");
        String sceneRow = "Recall a scene";
        // Selecting the row first enables its action button.
        click(form, sceneRow, R.id.CRD_CARD);
        click(form, sceneRow, R.id.BTN_ACTION1); // opens the scene list
        Intent toScenes = shadowOf(edit).getNextStartedActivity();
        ActivitySelectScene scenes = Robolectric.buildActivity(ActivitySelectScene.class, toScenes).setup().get();
        click(scenes.findViewById(R.id.recycler_scenes), "Relax", R.id.main_content);
        shadowOf(scenes).clickMenuItem(R.id.action_save);
        shadowOf(edit).receiveResult(toScenes, Activity.RESULT_OK, shadowOf(scenes).getResultIntent());
        click(form, "Living room", R.id.bulb_card);
        shadowOf(edit).clickMenuItem(2131427417);
        assertTrue(edit.isFinishing());
        WifiEvent ev = (WifiEvent) shadowOf(edit).getResultIntent().getSerializableExtra("EXTRA_EVENT");
        // The event carries the typed name, action 1 from the scene row, the Relax scene's id and
        // Living room's group "1".
        assertEquals("Coming home|1|scnRelax0000001|1", ev.name + "|" + ev.action + "|" + ev.scene + "|" + ev.group);
        shadowOf(list).receiveResult(toEvent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The new event appears after the list's first row.
        assertTrue(MainScreenTest.texts(MainScreenTest.rows(list.findViewById(R.id.event_recycler)).get(1), new ArrayList<>()).contains("Coming home"));
        // unpaid: saving the list shows the licence dialog and hands nothing back
        shadowOf(list).clickMenuItem(R.id.action_save);
        // The licence dialog is posted to the main looper and shows only after it idles.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog's message must match that resource's string.
        assertEquals(g.getString(2132020148), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        assertFalse(list.isFinishing());
    }

    @Test
    public void storedWifiEventRunsFromJob1978OnItsNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) g.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected WiFi network, because the job checks for one before it runs events.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Android reports SSIDs wrapped in quotes, so the value is set that way.
        shadowOf(wifi).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) g.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // as Data.txt holds them: "Relax" on any network, Bedroom off only on another network
        bridge.wifiEvents.add(event("Home", 0, "", 1, "scnRelax0000001", "0"));
        bridge.wifiEvents.add(event("Office", 1, "OfficeNet", 0, "", "3"));
        // Registers job 1978, which is checked to point at JobWifiReceiver.
        g.scheduleWifiJob();
        JobInfo job = shadowOf(g.getSystemService(JobScheduler.class)).getPendingJob(1978);
        assertEquals(JobWifiReceiver.class.getName(), job.getService().getClassName());
        // Runs the job directly instead of waiting for the scheduler.
        Robolectric.buildService(JobWifiReceiver.class).create().get().onStartJob(null);
        for (int i = 0; i < 100 && !light("2").getBoolean("on"); i++) MainScreenTest.idle();
        assertTrue(light("2").getBoolean("on"));
        // Light 2 shows the colour temperature of the recalled Relax scene.
        assertEquals(447, light("2").getInt("ct"));
        assertTrue(light("3").getBoolean("on"));
    }

    @Test
    public void ringingCallRunsTheActionChosenOnTheCallScreen() throws Exception {
        bedroomOnAction();
        g.licenseManager.setExpired(true); // paid path: the editor hands its choice back only with the licence
        ActivityMain main = eventsPage();
        click(main.findViewById(R.id.recyclerView), "No action on calls", R.id.card);
        Intent toCall = shadowOf(main).getNextStartedActivity();
        ActivityEventsCall edit = Robolectric.buildActivity(ActivityEventsCall.class, toCall).setup().get();
        chooseBedroomOn(edit, edit.findViewById(R.id.recyclerView));
        shadowOf(main).receiveResult(toCall, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // Light 4 must still be off before the call, so the later change comes from the call.
        assertFalse(light("4").getBoolean("on"));
        // The same broadcast the system sends for an incoming call.
        g.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        EffectsTest.waitFor(() -> light("4").getBoolean("on"));
    }

    @Test
    public void notificationOfAChosenAppRunsItsActionAndOtherAppsNone() throws Exception {
        bedroomOnAction();
        g.licenseManager.setExpired(true);
        // Both apps are installed, so the picker lists one that will be chosen and one that will
        // not.
        for (String app : new String[]{"com.example.chat", "com.example.news"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = app;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = app;
            shadowOf(g.getPackageManager()).installPackage(p);
        }
        // notification access granted in the system settings
        Settings.Secure.putString(g.getContentResolver(), "enabled_notification_listeners", new ComponentName(g, AppNotificationListener.class).flattenToString());
        ActivityMain main = eventsPage();
        click(main.findViewById(R.id.recyclerView), "No apps chosen", R.id.card);
        Intent toNotif = shadowOf(main).getNextStartedActivity();
        ActivityEventsNotification edit = Robolectric.buildActivity(ActivityEventsNotification.class, toNotif).setup().get();
        RecyclerView form = edit.findViewById(R.id.notificationRecyclerView);
        // The apps row reads "0 selected" until apps are picked.
        click(form, String.format(g.getString(R.string.select_apps_selected), 0), R.id.quote_entry_button);
        Intent toApps = shadowOf(edit).getNextStartedActivity();
        ActivitySelectApps apps = Robolectric.buildActivity(ActivitySelectApps.class, toApps).setup().get();
        // Waits for the app list, which loads in the background.
        EffectsTest.waitFor(() -> MainScreenTest.rows(apps.findViewById(R.id.recycler_view)).size() > 2);
        click(apps.findViewById(R.id.recycler_view), "com.example.chat", R.id.item_card);
        shadowOf(apps).clickMenuItem(R.id.action_save);
        // Handed back through a parcel, as real delivery would copy it.
        shadowOf(edit).receiveResult(toApps, Activity.RESULT_OK, parceled(shadowOf(apps).getResultIntent()));
        chooseBedroomOn(edit, form);
        shadowOf(main).receiveResult(toNotif, Activity.RESULT_OK, parceled(shadowOf(edit).getResultIntent()));
        AppNotificationListener listener = Robolectric.buildService(AppNotificationListener.class).create().get();
        listener.onNotificationPosted(posted(listener, "com.example.news"));
        // 25 idle rounds give any wrongly started action time to reach the stub.
        for (int i = 0; i < 25; i++) MainScreenTest.idle();
        assertFalse(light("4").getBoolean("on"));
        listener.onNotificationPosted(posted(listener, "com.example.chat"));
        EffectsTest.waitFor(() -> light("4").getBoolean("on"));
    }

    /** The result as another activity receives it: its extras copied through a parcel, not the sender's lists. */
    static Intent parceled(Intent result) {
        Parcel p = Parcel.obtain();
        // The whole intent, extras included, is written and read back from position 0.
        result.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    static StatusBarNotification posted(AppNotificationListener listener, String app) {
        // The key returned is used to fetch the posted StatusBarNotification back from the
        // listener.
        String key = shadowOf(listener).addActiveNotification(app, 1, new Notification());
        return listener.getActiveNotifications(new String[]{key})[0];
    }

    /** A stored "Bedroom on" action, as the actions page keeps one. */
    void bedroomOnAction() {
        // An on/off action for group "3", Bedroom, switching it on. Its description holds the
        // paired bridge's MAC.
        MyActionOnOff a = new MyActionOnOff(g, "3", "Bedroom", true);
        a.sortKey = "Bedroom on";
        a.description = Paired.MAC;
        // nextActionIndex gives the new action an index not yet used.
        a.groupIndex = g.nextActionIndex();
        g.actions.add(a);
    }

    ActivityMain eventsPage() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits out the refresh while no groups are loaded.
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getGroups().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_sch_events, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof EventsFragment);
        return main;
    }

    /** On an event editor: "Run an action", the action "Bedroom on", accept. */
    static void chooseBedroomOn(Activity edit, RecyclerView form) {
        // Choosing "Run an action" makes the stored actions appear in the form.
        ShortcutsTest.click(row(form, "Run an action"));
        ShortcutsTest.click(row(form, "Bedroom on"));
        shadowOf(edit).clickMenuItem(R.id.action_accept);
        // The editor finishes only once the choice has been accepted.
        assertTrue(edit.isFinishing());
    }

    static View row(RecyclerView list, String label) {
        for (View row : MainScreenTest.rows(list)) if (MainScreenTest.texts(row, new ArrayList<>()).contains(label)) return row;
        throw new AssertionError(label + " not in list");
    }

    static WifiEvent event(String name, int selection, String net, int action, String scene, String group) {
        // Only the fields the events need are set after construction.
        WifiEvent e = new WifiEvent(0);
        e.name = name; e.selection = selection; e.netname = net; e.action = action; e.scene = scene; e.group = group;
        return e;
    }

    JSONObject light(String id) throws Exception {
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("lights").getJSONObject(id).getJSONObject("state").toString()); }
    }

    static void click(RecyclerView list, String label, int viewId) {
        // Clicks the given view of the first row whose texts contain the label; fails if no row
        // matches.
        for (View row : MainScreenTest.rows(list))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains(label)) { row.findViewById(viewId).performClick(); return; }
        fail(label + " not in list");
    }
}
