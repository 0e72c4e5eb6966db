package de.dravilix.all4hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ColorMath.ApiErrors;
import app.bridges.EffectsFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Effects page: configure the bonfire, start it, its DTLS frames light the stand-in's group, the licence's time limit ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "de.dravilix.all4hue.effects") // the effect services read the wall clock: the looper clock stands in for it
public class EffectsTest {
    BridgeStub stub;
    GlobalData g;

    @Before
    public void pair() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the service and hands its binder over
        stub = BridgeStub.start(0, 0);
        stub.startStream(2100);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        // BridgeAuthorizeFragment stores the client key the bridge generated at pairing
        bridge.getSettings().setSessionId(user().getString("clientkey"));
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        g.saveAll();
    }

    @After
    public void stop() {
        stub.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    JSONObject user() throws Exception {
        return stub.datastore().getJSONObject("config").getJSONObject("whitelist").getJSONObject(stub.username());
    }

    @Test
    public void bonfireStreamsToTheGroupUntilTheTimeLimit() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> g.getBridge(0).getSettings().getStatus() == 0 && g.getBridge(0).getGroupsWithState().size() == 1);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_effects, 0);
        waitFor(() -> main.currentFragment instanceof EffectsFragment && main.currentFragment.isResumed());
        String bonfire = g.getString(R.string.effect_name_bonfire);
        // the row's texts open the effect's menu; "reconfigure" opens the bonfire's settings
        row(main, bonfire).findViewById(R.id.effect_texts_container).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(de.dravilix.all4hue.activities.ActivityPopup.class, menu).setup().get();
        ListView entries = popup.findViewById(R.id.lv_popup_entry_list);
        entries.performItemClick(entries.getAdapter().getView(2, null, entries), 2, 2);
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        Intent config = shadowOf(main).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(de.dravilix.all4hue.effects.bonfire_entertain.HueEffectBonfireEntertainActivityConfig.class, config).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_save_configuration); // the only entertainment group, "TV area", is chosen
        shadowOf(main).receiveResult(config, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("4", g.preferences.bonfireEtGroup);
        // the switch starts it: the stream is activated on the group and the frames colour its lights
        row(main, bonfire).findViewById(R.id.effect_toggle).performClick();
        float[] xy = ApiErrors.colorToXy(g.preferences.bonfireEtColor, "");
        waitFor(() -> group4("stream").optBoolean("active") && Math.abs(light("4").getJSONArray("xy").getDouble(0) - xy[0]) < 1e-3);
        assertEquals(xy[1], light("1").getJSONArray("xy").getDouble(1), 1e-3);
        assertTrue(row(main, bonfire).<android.widget.Switch>findViewById(R.id.effect_toggle).isChecked());
        // unpaid: the stream ends after the licence's time limit, the group is switched off and leaves streaming mode
        ShadowLooper.idleMainLooper(g.licenseManager.getTimeLimit() + 1000, TimeUnit.MILLISECONDS);
        waitFor(() -> !group4("stream").optBoolean("active") && !light("1").getBoolean("on") && !light("4").getBoolean("on"));
        assertFalse(row(main, bonfire).<android.widget.Switch>findViewById(R.id.effect_toggle).isChecked());
    }

    JSONObject group4(String key) throws Exception {
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("groups").getJSONObject("4").getJSONObject(key).toString()); }
    }

    JSONObject light(String id) throws Exception {
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("lights").getJSONObject(id).getJSONObject("state").toString()); }
    }

    /** The row showing the effect, made and bound by the list's adapter as the list does while scrolling. */
    static View row(ActivityMain main, String title) {
        RecyclerView list = main.currentFragment.getView().findViewById(R.id.my_recycler_view);
        for (View row : MainScreenTest.rows(list)) if (MainScreenTest.texts(row, new java.util.ArrayList<>()).contains(title)) return row;
        throw new AssertionError("no row " + title);
    }

    interface Check { boolean ok() throws Exception; }

    static void waitFor(Check c) throws Exception {
        for (int i = 0; i < 200 && !c.ok(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(c.ok());
    }
}
