package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.bridges.LightsFragment2;
import app.hue.ui.IdLabel;
import de.dravilix.all4hue.activities.*;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

/** The Lights page on a paired, refreshed bridge stand-in: colour, gradient, power-on, rename, delete, search and switch a found light, touchlink. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.dravilix.all4hue.activities", "bridge.api"}) // the main screen's 10 s refresh reads the wall clock: the looper clock stands in for it
public class LightsTest {
    BridgeStub stub;
    GlobalData g;
    ActivityMain main;
    Intent opened;

    @Before
    public void openLightsPage() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = new Bridge(g, g.getBridgeCount()); // paired as in MainScreenTest
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        g.saveAll();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getLights().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_lights2, 0);
        for (int i = 0; i < 100 && !(main.currentFragment instanceof LightsFragment2 && main.currentFragment.isResumed()); i++) MainScreenTest.idle();
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        shadowOf(g).clearStartedServices();
    }

    @After
    public void stop() { stub.stop(); }

    @Test
    public void lightActionsReachTheBridge() throws Exception {
        // "Ceiling" -> menu -> Colour: a colour typed in the popup's hex editor goes to the light as xy
        Activity popup = openFromMenu("Ceiling", R.string.light_xy, ActivityPopupLight.class);
        popup.findViewById(R.id.imageButton1).performClick();
        answer(popup, "0000FF", R.id.btnNegative);
        runService(() -> "[0.1355,0.0399]".equals(at("lights.1.state.xy")));
        // Gradient: adding a point sends all three points (v2)
        openFromMenu("Ceiling", R.string.light_gradient, ActivityPopupLightGradient.class).findViewById(R.id.imageButtonAdd).performClick();
        runService(() -> gradientPoints() == 3);
        // Power-on behaviour: "Power failure", confirmed in the toolbar
        Activity startup = openFromMenu("Ceiling", R.string.action_startup_setup_btn, ActivityLightStartup.class);
        MainScreenTest.rows(startup.findViewById(R.id.recyclerViewForList)).get(3).performClick(); // header, then modes 0..
        shadowOf(startup).clickMenuItem(R.id.action_ok);
        shadowOf(main).receiveResult(opened, shadowOf(startup).getResultCode(), shadowOf(startup).getResultIntent());
        runService(() -> "powerfail".equals(at("lights.1.config.startup.mode")));
        // Rename and Delete
        openFromMenu("Ceiling", R.string.action_rename_btn, null);
        answer(main, "Desk", R.id.btnNegative);
        runService(() -> "Desk".equals(at("lights.1.name")));
        openFromMenu("Hallway", R.string.action_remove_btn, null);
        answer(main, null, R.id.btnPositive);
        runService(() -> at("lights.3") == null);
        // Search: the page's menu -> "Search for new lights" -> Apply; the bridge scans, the page polls /lights/new
        shadowOf(main).clickMenuItem(R.id.action_add_dev);
        pick(R.string.lights_menu_search);
        answer(main, null, R.id.btnPositive);
        runService(() -> message().equals(g.getString(R.string.search_newlights_running))); // after the bridge took the POST
        assertNotEquals("none", lastscan());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        runService(() -> message().equals(g.getString(R.string.search_result_success))); // the stand-in's scan found "Spot"
        // the next refresh lists the new light; its switch reaches the bridge
        View spot = null;
        for (int i = 0; i < 200 && spot == null; i++) {
            MainScreenTest.idle();
            for (View row : MainScreenTest.rows(main.findViewById(R.id.list))) if (MainScreenTest.texts(row, new ArrayList<>()).contains("Spot")) spot = row;
        }
        spot.findViewById(R.id.toggleSwitch).performClick();
        runService(() -> "true".equals(at("lights.6.state.on")));
    }

    @Test
    @Config(instrumentedPackages = "app.bridges") // the search's 90 s limit reads the wall clock: the looper clock stands in for it
    public void searchStopsWhenThePageIsGone() throws Exception {
        // a search is running and the screen is turned: the activity and the page are made anew; the old page's polls must end with it
        shadowOf(main).clickMenuItem(R.id.action_add_dev);
        pick(R.string.lights_menu_search);
        answer(main, null, R.id.btnPositive);
        runService(() -> message().equals(g.getString(R.string.search_newlights_running)));
        Fragment page = main.currentFragment;
        main.recreate();
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        assertNull(page.getActivity());
        ShadowLooper.idleMainLooper(95, TimeUnit.SECONDS);
    }

    @Test
    public void customPowerOnColourIsPickedInThePopup() throws Exception {
        // "Custom" selected, its Colour button opens the colour popup; the picked colour goes to the light's power-on setting
        Activity startup = openFromMenu("Ceiling", R.string.action_startup_setup_btn, ActivityLightStartup.class);
        MainScreenTest.rows(startup.findViewById(R.id.recyclerViewForList)).get(5).performClick(); // header, then modes 0..4
        MainScreenTest.rows(startup.findViewById(R.id.recyclerViewForList)).get(5).findViewById(R.id.BTN_ACTION1).performClick();
        Intent colour = shadowOf(startup).getNextStartedActivity();
        assertEquals(ActivityPopupLight.class.getName(), colour.getComponent().getClassName());
        shadowOf(startup).receiveResult(colour, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RETURN_BRI", 200).putExtra("EXTRA_RETURN_X", 0.3f).putExtra("EXTRA_RETURN_Y", 0.3f));
        shadowOf(startup).clickMenuItem(R.id.action_ok);
        shadowOf(main).receiveResult(opened, shadowOf(startup).getResultCode(), shadowOf(startup).getResultIntent());
        runService(() -> "custom".equals(at("lights.1.config.startup.mode")));
    }

    @Test
    public void touchlinkNeedsTheExtendedVersion() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_add_dev);
        pick(R.string.lights_menu_touchlink);
        assertEquals(g.getString(2132020148), message());
        assertNull(shadowOf(g).getNextStartedService());
        SchedulesTest.row(main.findViewById(R.id.list), R.id.btn_more).findViewById(R.id.btn_more).performClick(); // the tip's help
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SchedulesTest.row(main.findViewById(R.id.list), R.id.action_button).findViewById(R.id.action_button).performClick(); // Hide
        assertFalse(g.preferences.headerLights);
    }

    /** Opens the light's menu from its row, picks an entry and builds the screen the page then starts. */
    Activity openFromMenu(String light, int entry, Class<? extends Activity> screen) throws Exception {
        for (View row : MainScreenTest.rows(main.findViewById(R.id.list)))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains(light)) row.findViewById(R.id.switchLayout).performClick();
        pick(entry);
        if (screen == null) return null;
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, opened).setup().get();
        MainScreenTest.idle();
        return a;
    }

    /** Picks the entry of the popup menu the page started and hands the result back to the page. */
    void pick(int entry) throws Exception {
        Intent menu = shadowOf(main).getNextStartedActivity();
        ActivityPopup popup = Robolectric.buildActivity(ActivityPopup.class, menu).setup().get();
        ListView lv = popup.findViewById(R.id.lv_popup_entry_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((IdLabel) lv.getAdapter().getItem(i)).text.equals(g.getString(entry))) lv.performItemClick(null, i, i);
        assertTrue(popup.isFinishing());
        shadowOf(main).receiveResult(menu, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        MainScreenTest.idle();
    }

    /** The newest dialog: types into its input (if given) and presses a button. */
    void answer(Activity a, String text, int button) throws Exception {
        MainScreenTest.idle();
        View d = ((DialogFragment) a.getFragmentManager().findFragmentByTag("Test")).getView();
        if (text != null) ((EditText) d.findViewById(R.id.txtInput)).setText(text);
        d.findViewById(button).performClick();
        MainScreenTest.idle();
    }

    String message() {
        View d = main.getFragmentManager().findFragmentByTag("Test").getView();
        return d == null ? "" : ((TextView) d.findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Runs the commands the app sent through ServiceBridgeCommand and waits until the stand-in shows the result. */
    void runService(BooleanSupplier done) throws Exception {
        for (Intent sent; (sent = shadowOf(g).getNextStartedService()) != null; )
            Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        assertTrue(done.getAsBoolean());
    }

    String at(String path) {
        synchronized (stub.datastore()) {
            Object o = stub.datastore();
            for (String k : path.split("\\.")) o = o instanceof JSONObject ? ((JSONObject) o).opt(k) : null;
            return o == null ? null : o.toString();
        }
    }

    int gradientPoints() {
        synchronized (stub.datastore()) {
            JSONArray all = stub.datastore().optJSONArray("resources");
            for (int i = 0; i < all.length(); i++)
                if ("/lights/1".equals(all.optJSONObject(i).optString("id_v1"))) return all.optJSONObject(i).optJSONObject("gradient").optJSONArray("points").length();
            return -1;
        }
    }

    String lastscan() {
        try (InputStream in = new URL("http://127.0.0.1:" + stub.httpPort() + "/api/" + stub.username() + "/lights/new").openStream()) {
            return new JSONObject(new String(in.readAllBytes())).getString("lastscan");
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
