/*
 * Drives the settings and help pages of ActivityMain under Robolectric against a BridgeStub, and
 * checks both what the pages show and what reaches Data.txt. The helper page pairs a Bridge with
 * the stub and switches the drawer. click taps a list row's card, and started builds whatever
 * activity a page launched so that shown can read its window. Each test puts its own stub into the
 * stub field, and stop shuts it down afterwards. The tests read and change GlobalData.preferences
 * directly, on the application object that Robolectric creates anew for each test.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Settings and help from their drawer pages: a setting is saved to Data.txt and read back; help opens the tutorial, history and protocol. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by each test; the null check in stop covers a test that failed before starting it.
     */
    BridgeStub stub;

    @After
    public void stop() { if (stub != null) stub.stop(); }

    /** ActivityMain on a paired bridge stand-in, switched to the drawer page navId. */
    static ActivityMain page(BridgeStub stub, int navId) throws Exception {
        // The Robolectric application is cast to GlobalData, and the new Bridge gets the next free
        // index, which is 0 when no bridge is stored yet.
        GlobalData g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = new Bridge(g, g.getBridgeCount());
        // The serial number, MAC and app key make the bridge count as already paired, and the app
        // key is the stub's own username.
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        // Points the bridge at the HTTP port the stub reports, so every request of the app reaches
        // the stub.
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        // Set before the activity is built, so setup opens on this start page; the drawer action
        // below then moves to navId.
        g.preferences.fragment = 16;
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Uses the lights list being empty as the condition to wait out, so the page is drawn only
        // after the bridge's data is loaded.
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getLights().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navId, 0);
        // Repeated idling also runs work that earlier rounds posted for the page switch.
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        return main;
    }

    /** Clicks the card of the row that shows text in the list. */
    static void click(Activity a, int listId, String text) throws Exception {
        // Every row whose texts include text has its card clicked, not just the first; found only
        // records that at least one row matched.
        boolean found = false;
        for (View row : MainScreenTest.rows(a.findViewById(listId)))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains(text)) { row.findViewById(R.id.CRD_CARD).performClick(); found = true; }
        // The text is the failure message, so a missing row names what was looked for.
        assertTrue(text, found);
        MainScreenTest.idle();
    }

    /** Builds the activity of the intent the page started, as the system would. */
    static Activity started(Activity from) throws Exception {
        // Takes the next intent the activity started; if there is none, intent is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class named by the intent's component is loaded and built with that same intent, so
        // its extras reach onCreate.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        MainScreenTest.idle();
        return a;
    }

    /**
     * Collects every text under the window's decor view, toolbar included.
     */
    static List<String> shown(Activity a) { return MainScreenTest.texts(a.getWindow().getDecorView(), new ArrayList<>()); }

    @Test
    public void settingIsSavedAndReloaded() throws Exception {
        stub = BridgeStub.start(0, 0);
        ActivityMain main = page(stub, R.id.nav_general_settings);
        GlobalData g = (GlobalData) main.getApplication();
        // The default is off, so the click below is what turns it on.
        assertFalse(g.preferences.lightsFastOff);
        click(main, R.id.rv_rooms, main.getString(2132019831)); // "Switch off at once"
        assertTrue(g.preferences.lightsFastOff);
        // leaving the page saves the settings to Data.txt, which the app's own load reads back
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_general_help, 0);
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        // Reads the file straight from the app's files directory, not through the app's own
        // loader.
        String data = new String(java.nio.file.Files.readAllBytes(g.getFileStreamPath("Data.txt").toPath()));
        assertTrue(data, data.contains("setting lights_fast_off true"));
        // Clearing the field first shows that loadAllData really read the value back from the
        // file.
        g.preferences.lightsFastOff = false;
        g.loadAllData();
        assertTrue(g.preferences.lightsFastOff);
    }

    @Test
    public void optionsResetTheSettings() throws Exception {
        stub = BridgeStub.start(0, 0);
        ActivityMain main = page(stub, R.id.nav_general_settings);
        GlobalData g = (GlobalData) main.getApplication();
        click(main, R.id.rv_rooms, main.getString(2132019831)); // "Switch off at once"
        assertTrue(g.preferences.lightsFastOff);
        // the toolbar's Options item -> "Reset settings" -> confirmed: the defaults are back
        android.view.MenuItem options = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_overflow);
        // Calls the activity's menu handler as the framework would for the overflow item; the menu
        // then shows up as an activity started for a result.
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, options);
        org.robolectric.shadows.ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        // The reply is built by RoomsTest.choose for the entry with that text and delivered as if
        // the menu had finished with RESULT_OK.
        shadowOf(main).receiveResult(menu.intent, Activity.RESULT_OK, RoomsTest.choose(menu.intent, main.getString(2132019836)));
        assertEquals(main.getString(2132019837), RoomsTest.dialogText());
        // In this dialog btnNegative is the button that confirms: after it, the setting is back at
        // its default.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        MainScreenTest.idle();
        assertFalse(g.preferences.lightsFastOff);
    }

    @Test
    public void helpOpensTheTutorialTheHistoryAndTheProtocol() throws Exception {
        stub = BridgeStub.start(0, 0);
        ActivityMain main = page(stub, R.id.nav_general_help);
        click(main, R.id.recycler_view, main.getString(R.string.help_tutorial));
        Activity intro = started(main);
        assertTrue(shown(intro).contains(main.getString(R.string.intro_title_11)));
        // isFinishing is checked before each tap, so the first nine taps only move on and the
        // tenth is the one that closes the tour.
        for (int i = 0; i < 10; i++) { assertFalse(intro.isFinishing()); shadowOf(intro).clickMenuItem(R.id.mnu_next_step); MainScreenTest.idle(); }
        assertTrue(shown(intro).contains(main.getString(R.string.intro_title_20)));
        assertTrue(intro.isFinishing()); // Next on the last page closes the tour
        click(main, R.id.recycler_view, main.getString(R.string.help_website));
        assertTrue(shown(started(main)).contains("First release.")); // release notes of res/xml/about.xml
        // the protocol's hint card: Hide is kept in the saved settings
        click(main, R.id.recycler_view, main.getString(R.string.help_feedback));
        Activity protocol = started(main);
        // The string checked here must be shown before Hide and gone after it.
        assertTrue(shown(protocol).contains(main.getString(2132018830)));
        protocol.findViewById(R.id.button_dismiss).performClick();
        MainScreenTest.idle();
        assertFalse(shown(protocol).contains(main.getString(2132018830)));
        String data = new String(java.nio.file.Files.readAllBytes(main.getFileStreamPath("Data.txt").toPath()));
        // The value is in the file right after the dismiss, without leaving the page first.
        assertTrue(data, data.contains("setting header_log false"));
    }
}
