/*
 * Drives the Bridges page of the main screen in Robolectric against a local BridgeStub that is
 * paired before each test and stopped after it. The tests cover four flows: a bridge's options
 * popup leading to its info screen, where name and timezone edits are checked in the stub's
 * config; the expert screen's prompt for an unsaved access mode, and its state after recreation;
 * the toolbar options and the header tip; and adding a second stub by address through the select
 * and push-link screens. Screens are chained by taking the Intent the app started for a result,
 * building that activity from it, and handing its result back with receiveResult. Each step
 * therefore depends on the step before it having started exactly the expected screen with the
 * expected request code.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.bridges.BridgeListFragment;
import app.hue.ui.MessageDialogFragment;
import de.dravilix.all4hue.activities.ActivityBridgeExpert;
import de.dravilix.all4hue.activities.ActivityBridgeInfo;
import de.dravilix.all4hue.activities.ActivityBridgeTimezone;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityPushLink;
import de.dravilix.all4hue.activities.ActivitySelectAP;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

/** The Bridges page: a bridge's menu opens its info screen, where its name and timezone are changed on the bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    /**
     * A fresh stub is started in pair for each test, so tests do not share bridge data; config and
     * the other tests lock its datastore object around every read and write.
     */
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        // The Robolectric application is the app's GlobalData, so the activities built below see
        // the same bridge list and preferences the test sets up.
        g = (GlobalData) RuntimeEnvironment.getApplication();
        // saveAll runs before any activity is built, so ActivityMain starts with this paired
        // bridge already stored.
        bridge = Paired.bridge(g, stub);
        g.saveAll();
    }

    /**
     * JUnit runs this even when a test fails, so the stub's server is always shut down.
     */
    @After
    public void stop() { stub.stop(); }

    /** The screen a click started for a result, built from the Intent the app made. */
    static <T extends Activity> T started(Activity from, Class<T> cls, int requestCode, ShadowActivity.IntentForResult[] out) {
        // getNextStartedActivityForResult removes the entry from the shadow's queue, so two calls
        // in a row yield two different screens; out[0] keeps the Intent so the caller can route
        // the result back with receiveResult.
        out[0] = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the app started another screen or used another request code, instead of
        // building the wrong activity.
        assertEquals(cls.getName(), out[0].intent.getComponent().getClassName());
        assertEquals(requestCode, out[0].requestCode);
        // The screen is built from the app's own Intent, so its extras reach it; setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(cls, out[0].intent).setup().get();
    }

    /**
     * Returns the first row whose collected texts contain text exactly; the list must be a
     * RecyclerView because of the cast.
     */
    static View rowWith(View list, String text) {
        for (View row : MainScreenTest.rows((androidx.recyclerview.widget.RecyclerView) list))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains(text)) return row;
        // Failing here names the missing text, which is clearer than a null pointer later.
        throw new AssertionError("no row " + text);
    }

    /** Clicks the row's first view that listens for clicks. */
    static boolean click(View v) {
        // Depth-first: the view itself wins over its children, and the first child subtree with a
        // listener is clicked; false means no view in the tree listens, a result the callers here
        // do not check.
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
            if (click(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /**
     * Builds the main screen and switches the drawer to the Bridges page.
     */
    ActivityMain bridgesPage() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits at most 200 idle rounds for the bridge's status to read 0; if it never does, the
        // method still goes on, and only the fragment check below can fail.
        for (int i = 0; i < 200 && bridge.getSettings().getStatus() != 0; i++) MainScreenTest.idle();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_bridges, 0);
        // Ten idle rounds let the drawer's fragment change complete before currentFragment is
        // read.
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof BridgeListFragment);
        return main;
    }

    @Test
    public void renameAndTimezoneReachTheBridge() throws Exception {
        ActivityMain main = bridgesPage();
        rowWith(main.findViewById(R.id.recycler_view), "Bridge stand-in").findViewById(R.id.btn_options).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        ActivityPopup menu = started(main, ActivityPopup.class, 12345, req);
        ((ListView) menu.findViewById(R.id.lv_popup_entry_list)).performItemClick(null, 0, 0); // edit the bridge
        // The popup's result goes back to main under the same Intent, and main then starts the
        // info screen with request code 1234.
        shadowOf(main).receiveResult(req[0].intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());

        ActivityBridgeInfo info = started(main, ActivityBridgeInfo.class, 1234, req);
        // Kept apart because req[0] is overwritten when the timezone screen is taken from the
        // queue, yet main's result must later be routed with the info screen's Intent.
        Intent infoRequest = req[0].intent;
        View list = info.findViewById(R.id.id_recycler);
        ((EditText) rowWith(list, "Bridge stand-in").findViewById(R.id.item_edittext)).setText("Attic bridge");
        click(rowWith(list, "Europe/Berlin")); // the timezone chip opens the picker
        // The timezone picker is started from the info screen, not from main, with code 7876.
        ActivityBridgeTimezone zones = started(info, ActivityBridgeTimezone.class, 7876, req);
        click(rowWith(zones.findViewById(R.id.recycleview), "America/New_York"));
        // The zone picked by the row click is only handed back through the result this back press
        // leaves; receiveResult then gives it to the info screen.
        zones.onBackPressed();
        shadowOf(info).receiveResult(req[0].intent, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
        // Done must finish the info screen, as the assertion checks, before its result intent is
        // complete.
        shadowOf(info).clickMenuItem(R.id.id_done);
        assertTrue(info.isFinishing());
        shadowOf(main).receiveResult(infoRequest, Activity.RESULT_OK, shadowOf(info).getResultIntent());

        // the page sends the new name and the timezone as two bridge commands
        Intent sent;
        // Empties the queue of started services: every Intent except those whose EXTRA_COMMAND is
        // 25 is run once through a freshly created ServiceBridgeCommand.
        while ((sent = shadowOf(g).getNextStartedService()) != null)
            if (sent.getIntExtra("EXTRA_COMMAND", 0) != 25) Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
        // Waits at most 100 idle rounds for the timezone only; the name is asserted after this
        // wait without a wait of its own.
        for (int i = 0; i < 100 && !config().optString("timezone").equals("America/New_York"); i++) MainScreenTest.idle();
        assertEquals("America/New_York", config().getString("timezone"));
        assertEquals("Attic bridge", config().getString("name"));
    }

    @Test
    public void changedAccessModeAsksBeforeLeavingExpertSettings() throws Exception {
        // The access mode extra is 0 when the bridge uses https and 1 otherwise, so the screen
        // starts on the current mode.
        Intent in = new Intent(g, ActivityBridgeExpert.class).putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw())
                .putExtra("EXTRA_ACCESS_MODE", bridge.getSettings().useHttps ? 0 : 1);
        org.robolectric.android.controller.ActivityController<ActivityBridgeExpert> screen = Robolectric.buildActivity(ActivityBridgeExpert.class, in).setup();
        ActivityBridgeExpert expert = screen.get();
        // Takes the label of the mode not in use (the indirect title when https is on, the direct
        // title otherwise), so the click below really changes the setting.
        String other = g.getString(bridge.getSettings().useHttps ? R.string.bridge_possible_state_indirect_title : R.string.bridge_possible_state_direct_title);
        click(rowWith(expert.findViewById(R.id.list_scroller), other));
        expert.onBackPressed();
        MainScreenTest.idle();
        assertFalse(expert.isFinishing()); // the change is not dropped silently
        boolean asked = false;
        // Looks through the framework fragment manager, where MessageDialogFragment lives, for any
        // such dialog.
        for (android.app.Fragment f : expert.getFragmentManager().getFragments()) asked |= f instanceof MessageDialogFragment;
        assertTrue(asked);
        // recreate tears the activity down and builds it again, as a rotation would.
        screen.recreate(); // rotation: the system rebuilds the dialog without its texts and listeners
        MainScreenTest.idle();
        // Passes when no MessageDialogFragment is left showing after the rebuild.
        for (android.app.Fragment f : screen.get().getFragmentManager().getFragments())
            assertFalse(f instanceof MessageDialogFragment && ((MessageDialogFragment) f).getDialog().isShowing()); // no blank dialog left
    }

    /**
     * Returns null when the datastore has no config object, since optJSONObject is used.
     */
    JSONObject config() {
        synchronized (stub.datastore()) { return stub.datastore().optJSONObject("config"); }
    }

    @Test
    public void toolbarOptionsOfferAddingABridge() throws Exception {
        ActivityMain main = bridgesPage();
        android.view.MenuItem options = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_options);
        // Calls the activity's menu handler directly with the toolbar's options item, as a tap on
        // it would.
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, options);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        // The toolbar's popup uses request code 234, unlike 12345 for a row's options.
        ActivityPopup menu = started(main, ActivityPopup.class, 234, req);
        ((ListView) menu.findViewById(R.id.lv_popup_entry_list)).performItemClick(null, 0, 0); // add a bridge
        shadowOf(main).receiveResult(req[0].intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        MainScreenTest.idle();
        boolean asked = false;
        for (android.app.Fragment f : main.getFragmentManager().getFragments())
            if (f instanceof MessageDialogFragment) asked |= ((MessageDialogFragment) f).getDialog().findViewById(R.id.txtInput) != null;
        assertTrue(asked); // the address dialog
        // SchedulesTest.row finds the page's row that holds the given view id, here the tip
        // header's action button.
        SchedulesTest.row(main.findViewById(R.id.recycler_view), R.id.action_button).findViewById(R.id.action_button).performClick(); // Help
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SchedulesTest.row(main.findViewById(R.id.recycler_view), R.id.btn_more).findViewById(R.id.btn_more).performClick(); // hides the tip
        // The tip's other button clears headerBridges in the preferences, so the header stays
        // hidden.
        assertFalse(g.preferences.headerBridges);
    }

    @Test
    public void anotherBridgeAddedByAddressIsPaired() throws Exception {
        // A second stub with its own mac and name; renaming group 1 to "Attic" gives a room name
        // to look for on the Rooms page.
        BridgeStub two = BridgeStub.start(0, 0);
        synchronized (two.datastore()) {
            two.datastore().getJSONObject("config").put("mac", "00:17:88:ab:cd:ef").put("name", "Second bridge");
            two.datastore().getJSONObject("groups").getJSONObject("1").put("name", "Attic");
        }
        // The finally block stops the second stub even when an assertion fails, since @After stops
        // only the first.
        try {
            ActivityMain main = bridgesPage();
            click(rowWith(main.findViewById(R.id.recycler_view), g.getString(R.string.app_bridges_button3))); // "add"
            MainScreenTest.idle();
            View dialog = null;
            // When several message dialogs exist, the last one found is used.
            for (android.app.Fragment f : main.getFragmentManager().getFragments())
                if (f instanceof MessageDialogFragment) dialog = ((MessageDialogFragment) f).getDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.txtInput)).setText("127.0.0.1");
            ((EditText) dialog.findViewById(R.id.txtInput2)).setText("" + two.httpsPort());
            ((CheckBox) dialog.findViewById(R.id.chk)).setChecked(true); // https
            // btnNegative is the button that accepts the address in this dialog.
            dialog.findViewById(R.id.btnNegative).performClick();
            ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1], link = new ShadowActivity.IntentForResult[1];
            // The address check finishes a few idle rounds later; peek leaves the started screen
            // in the queue for started to take.
            for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) MainScreenTest.idle();
            ActivitySelectAP select = started(main, ActivitySelectAP.class, 2000, req); // the new bridge, offered alone
            // The new bridge's row is matched by its mac text.
            click(rowWith(select.findViewById(R.id.recyclerViewBridgeList), "00:17:88:ab:cd:ef"));
            for (int i = 0; i < 100 && shadowOf(select).peekNextStartedActivityForResult() == null; i++) MainScreenTest.idle();
            ActivityPushLink push = started(select, ActivityPushLink.class, 98765, link);
            // Advancing the main looper by one second triggers the push-link screen's first poll,
            // which queues a service command.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // its first poll
            // Runs that queued command; afterwards the user it creates should be in the second
            // stub's whitelist.
            Robolectric.buildService(ServiceBridgeCommand.class, shadowOf(g).getNextStartedService()).create().startCommand(0, 1);
            for (int i = 0; i < 100 && !push.isFinishing(); i++) MainScreenTest.idle();
            String user = shadowOf(push).getResultIntent().getStringExtra("EXTRA_USERNAME");
            synchronized (two.datastore()) { assertTrue(two.datastore().getJSONObject("config").getJSONObject("whitelist").has(user)); }
            shadowOf(select).receiveResult(link[0].intent, Activity.RESULT_OK, shadowOf(push).getResultIntent());
            shadowOf(select).clickMenuItem(R.id.action_save);
            // Main gets the select screen's own result code and Intent, so a save that did not
            // report OK would show up in the bridge count.
            shadowOf(main).receiveResult(req[0].intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            Bridge added = g.findBridgeByMac("00:17:88:ab:cd:ef");
            assertEquals(2, g.getBridgeCount());
            assertEquals("Second bridge", added.getSettings().name);
            assertEquals(user, added.getSettings().getAppKey());
            // it keeps the port it was found on, connects there, and its rooms show when the Rooms page's bottom bar picks it
            assertEquals(two.httpsPort(), added.getSettings().getPort());
            // Waits at most 200 idle rounds for status 0 and loaded groups; only the status is
            // asserted afterwards.
            for (int i = 0; i < 200 && (added.getSettings().getStatus() != 0 || added.getGroups().isEmpty()); i++) MainScreenTest.idle();
            assertEquals(0, added.getSettings().getStatus());
            ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_rooms, 0);
            for (int i = 0; i < 10; i++) MainScreenTest.idle();
            ((BottomNavigationView) main.findViewById(R.id.navigation_devices)).getMenu().performIdentifierAction(2, 0); // bridge index 1
            for (int i = 0; i < 10; i++) MainScreenTest.idle();
            ArrayList<String> shown = new ArrayList<>();
            // Collects the texts of every row shown for the second bridge into one list, which the
            // assertion message prints when it fails.
            for (View row : MainScreenTest.rows(main.findViewById(R.id.recyclerview))) MainScreenTest.texts(row, shown);
            assertTrue(shown.toString(), shown.contains("Attic"));
        } finally {
            two.stop();
        }
    }
}
