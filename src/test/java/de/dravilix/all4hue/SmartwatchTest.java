/*
 * Runs the smartwatch page against a BridgeStub server, which each test starts on free loopback
 * ports and @After stops. The app is paired with it and saved before any activity is built. The
 * test reads the page's rows and follows the help link. It then opens the dashboard editor for the
 * bridge's row, picks a light, a room and a scene, saves, and checks the chosen ids in the app's
 * bridge JSON. Robolectric only records started activities, so each next screen is built by hand
 * from the recorded intent.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.bridges.SmartwatchFragment;
import d2.LightInfo;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivitySmartwatchDashboard;
import de.dravilix.all4hue.activities.ActivitySmartwatchHistory;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** The smartwatch page without a watch, and the choice of the watch's dashboard lights for the paired bridge. */
@RunWith(RobolectricTestRunner.class)
public class SmartwatchTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        // Port 0 for both lets the system pick free ports, so tests never collide on a fixed one;
        // this start runs no SSDP responder and loads the default datastore file.
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = Paired.bridge(g, stub);
        g.preferences.fragment = 16; // starts on Home
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    @Test
    public void noWatchIsShownAndTheDashboardLightsAreChosen() throws Exception {
        ActivityMain main = MainScreenTest.openPage(bridge, R.id.nav_smartwatch);
        // Several idle rounds rather than one, so that work posted while earlier work runs has
        // also finished before the rows are read.
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof SmartwatchFragment);
        List<String> shown = new ArrayList<>();
        List<View> rows = MainScreenTest.rows(main.findViewById(R.id.rv_rooms));
        for (View row : rows) MainScreenTest.texts(row, shown);
        assertTrue(shown.contains(main.getString(2132019957))); // no watch node: the status row stays "not connected"
        rows.get(0).findViewById(R.id.action_button).performClick(); // the header's button opens the help
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("/help/faq_smartwatch.htm"));
        // The row's text is built from the same format string and the bridge's name, so it matches
        // the shown text exactly.
        String bridgeRow = String.format(main.getString(2132019950), "Bridge stand-in");
        // If no row matches, nothing is clicked and the next recorded activity is null, so the
        // following lines fail on a null intent.
        for (View row : rows) if (MainScreenTest.texts(row, new ArrayList<>()).contains(bridgeRow)) row.findViewById(R.id.CRD_CARD).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySmartwatchDashboard.class.getName(), intent.getComponent().getClassName());
        // The dashboard is opened for the paired bridge's MAC, the same value TvTest expects as
        // EXTRA_BRIDGE.
        assertEquals("00:17:88:12:34:56", intent.getStringExtra("MAC_ADDRESS"));

        ActivitySmartwatchDashboard dash = Robolectric.buildActivity(ActivitySmartwatchDashboard.class, intent).setup().get();
        List<String> dashTexts = new ArrayList<>();
        for (View row : MainScreenTest.rows(dash.findViewById(R.id.recyclerView))) {
            List<String> texts = MainScreenTest.texts(row, new ArrayList<>());
            dashTexts.addAll(texts);
            if (texts.contains("Ceiling")) row.findViewById(R.id.card_view).performClick();
            // a room and a scene, each tapped on the part of its row that shows its name
            View room = row.findViewById(R.id.bulb_card), scene = row.findViewById(R.id.main_content);
            // Rows are of different kinds, so either view can be missing in a row and both lookups
            // are checked for null.
            if (room != null && MainScreenTest.texts(room, new ArrayList<>()).contains("Living room")) room.performClick();
            if (scene != null && MainScreenTest.texts(scene, new ArrayList<>()).contains("Relax")) scene.performClick();
        }
        // Template texts left in a row would mean it was never bound; the message lists every
        // shown text on failure.
        assertFalse(dashTexts.toString(), dashTexts.contains("Header text") || dashTexts.contains("Bulb name"));
        shadowOf(dash).clickMenuItem(R.id.item_save_changes);
        assertTrue(dash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dash).getResultCode());
        // The cast is needed because the stream's elements are not typed as LightInfo; get()
        // throws if no light is named Ceiling.
        LightInfo ceiling = (LightInfo) bridge.getLights().stream().filter(l -> "Ceiling".equals(((LightInfo) l).name)).findFirst().get();
        assertTrue(ceiling.dashed);
        // The match is exact down to the spaces of the JSON layout; light 1 is the Ceiling light
        // that TvTest switches through lights/1.
        assertTrue(g.buildBridgesJson().contains("\"dashboard\" : { \"lights\" : [ \"1\" ], \"groups\" : [ \"1\" ], \"scenes\" : [ \"scnRelax0000001\" ] }")); // what the watch is sent
        for (View row : rows) if (MainScreenTest.texts(row, new ArrayList<>()).contains(main.getString(2132019959))) row.findViewById(R.id.CRD_CARD).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        RecyclerView history = Robolectric.buildActivity(ActivitySmartwatchHistory.class, intent).setup().get().findViewById(R.id.recyclerViewHistory);
        // Compared with the app's own stored history, so the check holds whether that history is
        // empty or not.
        assertEquals(g.getSmartWatchHistory().size(), history.getAdapter().getItemCount());
    }
}
