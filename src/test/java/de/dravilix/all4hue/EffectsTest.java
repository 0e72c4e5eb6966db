/*
 * Robolectric tests that drive the effects page against a BridgeStub that also accepts the
 * entertainment stream. Before each test the bridge is registered with the stub's app key, client
 * key and ports and then saved. Each test builds ActivityMain, moves to EffectsFragment, walks the
 * popup menus into an effect's settings screen and hands its result back, flips the row's switch,
 * and polls the stub's datastore. waitFor advances the looper clock and also sleeps in real time,
 * so the effect services, driven by that clock, and the stub threads both make progress.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ColorMath.ApiErrors;
import app.bridges.EffectsFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.disco_entertain.HueEffectDiscoEntertainActivityConfig;
import effects.EffectLight;
import stubs.bridge.BridgeStub;

/** Effects page: configure the bonfire or the disco, start it, its DTLS frames light the stand-in's group, the licence's time limit or the switch ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "de.dravilix.all4hue.effects") // the effect services read the wall clock: the looper clock stands in for it
public class EffectsTest {
    BridgeStub stub;
    GlobalData g;

    @Before
    public void pair() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the service and hands its binder over
        stub = BridgeStub.start(0, 0);
        // The stub listens for the DTLS frames as well as HTTP requests; the value passed selects
        // where.
        stub.startStream(2100);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        // The bridge count serves as the new bridge's index, so it takes the next free slot.
        Bridge bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        // BridgeAuthorizeFragment stores the client key the bridge generated at pairing
        bridge.getSettings().setSessionId(user().getString("clientkey"));
        // HTTPS is enabled and both ports point at the stub, so a request reaches it whichever
        // scheme it uses.
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        // Saved before ActivityMain is built, so that screen finds this bridge as bridge 0.
        g.saveAll();
    }

    @After
    public void stop() {
        stub.stop();
        // Cleared so that tests run later in the same process do not bind real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    JSONObject user() throws Exception {
        // The whitelist entry under the app key also holds the client key that the stream needs.
        return stub.datastore().getJSONObject("config").getJSONObject("whitelist").getJSONObject(stub.username());
    }

    @Test
    public void bonfireStreamsToTheGroupUntilTheTimeLimit() throws Exception {
        ActivityMain main = effectsPage();
        String bonfire = g.getString(R.string.effect_name_bonfire);
        Intent config = openConfig(main, bonfire);
        Activity settings = Robolectric.buildActivity(de.dravilix.all4hue.effects.bonfire_entertain.HueEffectBonfireEntertainActivityConfig.class, config).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_save_configuration); // the only entertainment group, "TV area", is chosen
        shadowOf(main).receiveResult(config, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // "4" is the id of the TV area group in the stub's datastore.
        assertEquals("4", g.preferences.bonfireEtGroup);
        // the switch starts it: the stream is activated on the group and the frames colour its lights
        row(main, bonfire).findViewById(R.id.effect_toggle).performClick();
        // The expected xy comes from the configured colour through the same conversion the effect
        // uses.
        float[] xy = ApiErrors.colorToXy(g.preferences.bonfireEtColor, "");
        // Polls until the stream is active and light 4's x has arrived; light 1's y is then
        // checked directly.
        waitFor(() -> group4("stream").optBoolean("active") && Math.abs(light("4").getJSONArray("xy").getDouble(0) - xy[0]) < 1e-3);
        assertEquals(xy[1], light("1").getJSONArray("xy").getDouble(1), 1e-3);
        assertTrue(row(main, bonfire).<android.widget.Switch>findViewById(R.id.effect_toggle).isChecked());
        // unpaid: the stream ends after the licence's time limit, the group is switched off and leaves streaming mode
        ShadowLooper.idleMainLooper(g.licenseManager.getTimeLimit() + 1000, TimeUnit.MILLISECONDS);
        waitFor(() -> !group4("stream").optBoolean("active") && !light("1").getBoolean("on") && !light("4").getBoolean("on"));
        assertFalse(row(main, bonfire).<android.widget.Switch>findViewById(R.id.effect_toggle).isChecked());
    }

    @Test
    public void discoStreamsTheBandsUntilStopped() throws Exception {
        // the microphone hears a 172 Hz tone (FFT bin 4 of 1024 at 44.1 kHz): the bass band only
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] b, int off, int n, boolean blocking) {
                // Four sine periods per 1024 samples at amplitude 16000 put all the energy in one
                // low bin.
                for (int i = 0; i < n; i++) b[off + i] = (short) (16000 * Math.sin(2 * Math.PI * 4 * i / 1024));
                // 1024 samples at 44.1 kHz last about 23.2 ms, so each read blocks that long.
                try { Thread.sleep(23); } catch (InterruptedException e) { return 0; } // a block lasts 23 ms
                return n;
            }
        });
        shadowOf(g).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityMain main = effectsPage();
        String disco = g.getString(R.string.disco_effect_et_name);
        Intent config = openConfig(main, disco);
        Activity settings = Robolectric.buildActivity(HueEffectDiscoEntertainActivityConfig.class, config).setup().get();
        // a light's row opens the mode list: the ceiling gets the bass band, the bloom band 3 (750 to 1500 Hz)
        String[] names = {"Ceiling", "Bloom"};
        int[] bands = {1, 3};
        for (int l = 0; l < 2; l++) {
            for (View r : MainScreenTest.rows(settings.findViewById(R.id.list)))
                if (MainScreenTest.texts(r, new java.util.ArrayList<>()).contains(names[l])) r.findViewById(R.id.CRD_CARD).performClick();
            Intent modes = shadowOf(settings).getNextStartedActivity();
            // The popup entry index is used directly as the band number.
            shadowOf(settings).receiveResult(modes, Activity.RESULT_OK, pick(modes, bands[l]));
        }
        shadowOf(settings).clickMenuItem(R.id.action_ok);
        shadowOf(main).receiveResult(config, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("4", g.preferences.discoEtGroup);
        assertEquals(2, g.preferences.discoEtLights.size());
        EffectLight ceiling = (EffectLight) g.preferences.discoEtLights.get(0), bloom = (EffectLight) g.preferences.discoEtLights.get(1);
        // Ceiling is light 1 with band 1 and Bloom is light 4 with band 3.
        assertEquals("1:1 4:3", ceiling.lightId + ":" + ceiling.mode + " " + bloom.lightId + ":" + bloom.mode);
        // the switch starts it: the frames give each light its colour, at the level of its band
        row(main, disco).findViewById(R.id.effect_toggle).performClick();
        float[] xy1 = ApiErrors.colorToXy(ceiling.color, ""), xy4 = ApiErrors.colorToXy(bloom.color, "");
        // A brightness above 100 on light 1 shows that the bass tone reached the ceiling.
        waitFor(() -> group4("stream").optBoolean("active") && light("1").getInt("bri") > 100
                && Math.abs(light("1").getJSONArray("xy").getDouble(0) - xy1[0]) < 1e-3 && Math.abs(light("4").getJSONArray("xy").getDouble(0) - xy4[0]) < 1e-3);
        assertEquals(xy4[1], light("4").getJSONArray("xy").getDouble(1), 1e-3);
        assertEquals(1, light("4").getInt("bri")); // nothing heard in band 3
        assertTrue(row(main, disco).<android.widget.Switch>findViewById(R.id.effect_toggle).isChecked());
        // the switch stops it: the group leaves streaming mode and is switched off
        row(main, disco).findViewById(R.id.effect_toggle).performClick();
        waitFor(() -> !group4("stream").optBoolean("active") && !light("1").getBoolean("on") && !light("4").getBoolean("on"));
        assertFalse(row(main, disco).<android.widget.Switch>findViewById(R.id.effect_toggle).isChecked());
    }

    @Test
    public void discoStoppedBeforeItsServiceConnectsDoesNotStream() throws Exception {
        shadowOf(g).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Configured directly in preferences, skipping the settings screen.
        g.preferences.discoEtMac = g.getSelectedBridgeId();
        g.preferences.discoEtGroup = "4";
        g.preferences.discoEtLights.add(new EffectLight("4", "1", 0xffff0000, 1));
        ActivityMain main = effectsPage();
        row(main, g.getString(R.string.disco_effect_et_name)).findViewById(R.id.effect_toggle).performClick();
        // the notification's tap stops it at once, before the service has connected
        Robolectric.buildActivity(de.dravilix.all4hue.effects.HueEffectNotification.class).setup();
        // 40 rounds give 2 s of looper time and 0.8 s of real time, for a late connection to show
        // up.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertFalse(group4("stream").optBoolean("active"));
        // No running effect may be left behind after the early stop.
        assertFalse(g.countRunningEffects() > 0);
    }

    @Test
    public void helpPanelButtonOpensTheEffectsHelp() throws Exception {
        ActivityMain main = effectsPage();
        RecyclerView list = main.currentFragment.getView().findViewById(R.id.my_recycler_view);
        // Clicks every row that has an action button; the help panel's button starts ActivityHelp.
        for (View r : MainScreenTest.rows(list)) if (r.findViewById(R.id.action_button) != null) r.findViewById(R.id.action_button).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), help.getComponent().getClassName());
        assertEquals("effects.htm", help.getStringExtra("EXTRA_LINK"));
        Activity page = Robolectric.buildActivity(de.dravilix.all4hue.activities.ActivityHelp.class, help).setup().get();
        SchedulesTest.row(page.findViewById(R.id.itemRecyclerView), R.id.action_button).findViewById(R.id.action_button).performClick(); // Website: Open
        assertTrue(shadowOf(g).getNextStartedActivity().getDataString().endsWith("/help/effects.htm")); // the help page's address
    }

    ActivityMain effectsPage() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits until the refresh has finished and exactly one group with state is loaded.
        waitFor(() -> g.getBridge(0).getSettings().getStatus() == 0 && g.getBridge(0).getGroupsWithState().size() == 1);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_effects, 0);
        // The fragment must be resumed for its view and recycler to exist.
        waitFor(() -> main.currentFragment instanceof EffectsFragment && main.currentFragment.isResumed());
        return main;
    }

    /** The row's texts open the effect's menu; "reconfigure" starts the effect's settings: their intent. */
    static Intent openConfig(ActivityMain main, String title) {
        // Tapping the texts opens a popup of the effect's actions; entry 2 is reconfigure.
        row(main, title).findViewById(R.id.effect_texts_container).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, pick(menu, 2));
        // The second started activity is the effect's settings screen, and its intent is the one
        // returned.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks an entry of the popup list the intent opens: its result. */
    static Intent pick(Intent menu, int entry) {
        Activity popup = Robolectric.buildActivity(de.dravilix.all4hue.activities.ActivityPopup.class, menu).setup().get();
        ListView entries = popup.findViewById(R.id.lv_popup_entry_list);
        // The entry view is created fresh so the list's click listener receives a real view for
        // that position.
        entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
        return shadowOf(popup).getResultIntent();
    }

    JSONObject group4(String key) throws Exception {
        // Copied while holding the lock, so the caller reads a snapshot while the stub thread
        // keeps writing.
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("groups").getJSONObject("4").getJSONObject(key).toString()); }
    }

    JSONObject light(String id) throws Exception {
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("lights").getJSONObject(id).getJSONObject("state").toString()); }
    }

    /** The row showing the effect, made and bound by the list's adapter as the list does while scrolling. */
    static View row(ActivityMain main, String title) {
        RecyclerView list = main.currentFragment.getView().findViewById(R.id.my_recycler_view);
        // Returns the first bound row whose texts contain the title; fails if none does.
        for (View row : MainScreenTest.rows(list)) if (MainScreenTest.texts(row, new java.util.ArrayList<>()).contains(title)) return row;
        throw new AssertionError("no row " + title);
    }

    /**
     * Unlike BooleanSupplier, this lets checks throw JSON exceptions.
     */
    interface Check { boolean ok() throws Exception; }

    static void waitFor(Check c) throws Exception {
        // At most 200 rounds: 10 s on the looper clock and at least 4 s of real time.
        for (int i = 0; i < 200 && !c.ok(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checked once more so that a timeout fails the test instead of passing silently.
        assertTrue(c.ok());
    }
}
