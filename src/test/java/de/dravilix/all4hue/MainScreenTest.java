/*
 * Exercises ActivityMain against a BridgeStub paired over https, with one light, one group and one
 * scene added to Home. `launch` and the static `openPage` build the activity and wait through
 * `awaitRefresh` until the bridge is connected and has lights. They then idle a few more times so
 * the refresh's broadcast reaches the page that is shown. `rows` and `texts` read list contents
 * without a real layout pass. Service starts recorded by Robolectric are run by hand, and `on`
 * reads light state from the datastore under its lock. LightsTest and other tests reuse the static
 * helpers.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import app.bridges.DashboardFragment;
import app.bridges.HomeFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.bridge.BridgeStub;

/** The main screen on a paired, refreshed bridge stand-in: Home, its light toggle, Dashboard, every drawer page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    BridgeStub stub;
    GlobalData g;
    /**
     * Kept as a field so tests can add Home entries and read sensors after launch.
     */
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        // as BridgeAuthorizeFragment.saveAuthorizedBridge stores a bridge paired over https (MAC of the datastore's config)
        bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort(); // a bridge's stored settings hold both ports
        g.addBridge(bridge);
        // what "add to Home" on the Lights, Rooms and Scenes pages stores
        bridge.addLightId("1");
        bridge.addGroupId("1");
        bridge.addSceneId("scnRelax0000001");
        g.preferences.fragment = 16;
        // Saved before any test builds ActivityMain, so the activity loads these Home entries and
        // preferences.
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    ActivityMain launch() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getLights().isEmpty());
        for (int i = 0; i < 5; i++) idle();
        return main;
    }

    /** Waits for the bridge's first refresh, then lets its broadcast reach the page that is shown. */
    static void awaitRefresh(Bridge bridge, java.util.function.BooleanSupplier empty) throws InterruptedException {
        // Idles up to 200 times while the bridge status is not 0 or the supplied check still
        // reports empty; the two extra idles let the refresh broadcast be delivered.
        for (int i = 0; i < 200 && (bridge.getSettings().getStatus() != 0 || empty.getAsBoolean()); i++) idle();
        idle();
        idle();
    }

    /** Starts ActivityMain on Home, waits for the first refresh and opens the drawer page with that id. */
    static ActivityMain openPage(Bridge bridge, int navId) throws InterruptedException {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        awaitRefresh(bridge, () -> bridge.getLights().isEmpty());
        for (int i = 0; i < 5; i++) idle(); // the refresh's broadcast reaches Home before it is left
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navId, 0);
        for (int i = 0; i < 10; i++) idle();
        return main;
    }

    static void idle() throws InterruptedException {
        // Each step advances the main looper by 100 ms, then sleeps 20 ms of real time so
        // background threads talking to the stub can progress.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /** Every row of the list, made and bound by its adapter as the list does while scrolling. */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Builds and binds a fresh view holder per position instead of asking the RecyclerView
            // for laid-out children, so off-screen rows are included and no layout pass is needed.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            // These views come from new holders, so clicks on them reach the listeners that the
            // adapter set while binding them.
            rows.add(h.itemView);
        }
        return rows;
    }

    @Test
    public void homeListsTheBridgeAndTogglesALight() throws Exception {
        ActivityMain main = launch();
        assertTrue(main.currentFragment instanceof HomeFragment);
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) texts(row, shown);
        // Each assertion carries the missing name as its message.
        for (String name : new String[]{"Ceiling", "Living room", "Relax"}) assertTrue(name, shown.contains(name));
        // the toggle of the light "Ceiling" (on in the datastore) sends the switch through ServiceBridgeCommand
        for (View row : rows(list)) if (texts(row, new ArrayList<>()).contains("Ceiling")) row.findViewById(R.id.toggleSwitch).performClick();
        Intent sent = Shadows.shadowOf(g).getNextStartedService();
        assertEquals(ServiceBridgeCommand.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1); // its worker thread sends
        // Waits up to 100 idle steps for the datastore to show light 1 switched off.
        for (int i = 0; i < 100 && lightOn(); i++) idle();
        assertFalse(lightOn());
        // Pressing the Home tip's button must turn off the headerQa preference.
        SchedulesTest.row(list, R.id.btn_more).findViewById(R.id.btn_more).performClick(); // the tip's button hides it
        assertFalse(g.preferences.headerQa);
    }

    @Test
    public void homeShownAsListShowsItsSensorAndRuleRows() throws Exception {
        ActivityMain main = launch();
        for (Object s : bridge.getSensors()) if (((MySensor) s).name.equals("Hallway motion")) bridge.addSensorIdOf((MySensor) s); // the Sensors page's "add to Home"
        bridge.addRuleId("2"); // and a rule, whose switch on Home enables it on the bridge
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        BackupTest.row(list, main.getString(2132018057)).findViewById(R.id.item_label_container).performClick(); // "Show as list"
        // Switching Home to list view clears the qaSections preference.
        assertFalse(g.preferences.qaSections);
        assertTrue(texts(BackupTest.row(list, "Hallway motion"), new ArrayList<>()).contains("Motion sensor"));
        BackupTest.row(list, "Motion light").findViewById(R.id.rgswitch).performClick();
        // The rule's switch must enable it on the bridge, so the wait reads the rule named "Motion
        // light" from the stub until its status is "enabled".
        SchedulesTest.runService(g, () -> "enabled".equals(SchedulesTest.find(stub, "rules", "Motion light").optString("status")));
        BackupTest.row(list, "Motion light").findViewById(R.id.container).performClick(); // its card opens the rule's options
        assertEquals("Motion light", org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("EXTRA_TITLE"));
    }

    @Test
    public void drawerOpensDashboardWithTheRooms() throws Exception {
        ActivityMain main = launch();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        // Waits up to 100 idle steps for DashboardFragment to be current and resumed before
        // reading its list.
        for (int i = 0; i < 100 && !(main.currentFragment instanceof DashboardFragment && main.currentFragment.isResumed()); i++) idle();
        for (int i = 0; i < 5; i++) idle();
        List<String> shown = new ArrayList<>();
        for (View row : rows(main.findViewById(R.id.my_list))) texts(row, shown);
        for (String room : new String[]{"Living room", "Bedroom"}) assertTrue(room, shown.contains(room));
        RecyclerView list = main.findViewById(R.id.my_list);
        SchedulesTest.row(list, R.id.btn_more).findViewById(R.id.btn_more).performClick(); // the tip's help
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SchedulesTest.row(list, R.id.action_button).findViewById(R.id.action_button).performClick(); // Hide tip
        // Hiding the Dashboard tip must clear the headerOutlook preference.
        assertFalse(g.preferences.headerOutlook);
    }

    @Test
    public void dashboardTapSwitchesARoomAndHoldOpensItsPopup() throws Exception {
        ActivityMain main = launch(); // as Android restores the task: no start screen loaded the theme colours
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        for (int i = 0; i < 10; i++) idle();
        View card = null;
        for (View row : rows(main.findViewById(R.id.my_list)))
            if (card == null && row.findViewById(R.id.color_card) != null && texts(row, new ArrayList<>()).contains("Bedroom")) card = row.findViewById(R.id.color_card);
        assertEquals(0xff, ((TextView) card.findViewById(R.id.text_color_name)).getCurrentTextColor() >>> 24); // readable, not alpha 0
        assertFalse(on("4"));
        card.performClick(); // the room (lights 3 and 4) shows off: the tap switches it on
        List<Intent> all = Shadows.shadowOf(g).getAllStartedServices();
        // The last recorded start is taken, because the tap is the most recent command.
        Intent sent = all.get(all.size() - 1);
        assertEquals(4, sent.getIntExtra("EXTRA_COMMAND", -1)); // switch group on
        Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !on("4"); i++) idle();
        assertTrue(on("4"));
        card.performLongClick(); // the hold opens the room's popup
        Intent popup = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(de.dravilix.all4hue.activities.ActivityPopupLight.class.getName(), popup.getComponent().getClassName());
        // The popup receives the room as a serialized Group extra with id "3".
        assertEquals("3", ((app.hue.ui.Group) popup.getSerializableExtra("EXTRA_GROUP")).id);
    }

    @Test
    public void everyDrawerEntryShowsItsPage() throws Exception {
        ActivityMain main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        List<String> failed = new ArrayList<>();
        // Every drawer entry is tried, and failures are collected instead of stopping at the first
        // one, so a single run reports every page that breaks.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            android.view.MenuItem item = nav.getMenu().getItem(i);
            try {
                drawer.openDrawer(GravityCompat.START, false); // unanimated: nothing draws frames here
                idle();
                assertTrue(drawer.isDrawerOpen(GravityCompat.START));
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                for (int j = 0; j < 10; j++) idle();
                // A page counts as shown only when the current fragment is resumed and has a view.
                if (!main.currentFragment.isResumed() || main.currentFragment.getView() == null) failed.add(item.getTitle() + ": not shown");
            } catch (Throwable e) {
                StringBuilder b = new StringBuilder(item.getTitle() + ": " + e);
                // Keeps only stack frames of classes whose names start with app, de, d2, model or
                // bridge, leaving out this test's own frames, so each report points into the app's
                // code.
                for (StackTraceElement t : e.getStackTrace()) if (t.getClassName().matches("(app|de|d2|model|bridge)\\..*") && !t.getClassName().contains("MainScreenTest")) b.append("\n   @ ").append(t);
                failed.add(b.toString());
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }

    boolean lightOn() throws Exception { return on("1"); }

    boolean on(String light) throws Exception {
        synchronized (stub.datastore()) {
            // Read under the datastore's lock, because the stub's threads update light state while
            // tests poll.
            return stub.datastore().getJSONObject("lights").getJSONObject(light).getJSONObject("state").getBoolean("on");
        }
    }

    static List<String> texts(View v, List<String> out) {
        // Collects texts depth-first in child order, appending to the list it was given and
        // returning that same list, so callers can pass a fresh list per row or share one across
        // rows.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
