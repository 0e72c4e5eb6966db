/*
 * Drives the TV build under a television configuration with a 960 by 540 dp screen. The first test
 * launches through the leanback category with no bridge stored and walks from the first guided
 * step to the search and its retry step. It then calls pair() to start a BridgeStub, relaunches,
 * and checks the browse rows, a card's layout, a light toggled by a click, and the switch back
 * from the long-press action screen. The second test starts one action short of the free limit.
 * Robolectric only records service starts, so runService runs ServiceBridgeCommand by hand and
 * lightOn reads the result from the stub's datastore.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.ImageCardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.tv.TvMainFragment;
import de.dravilix.all4hue.activities.ActivityMainTv;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.fragmentstv.TvQueryLightsActivity;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;
import tv.startup.DeviceSearchFragment;
import tv.startup.RetryStepFragment;
import tv.startup.StartupGuidedStep;

/** The TV app: first guided step and search; on a paired bridge the TV main screen, its rows, a light switched from its card and its actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class TvTest {
    BridgeStub stub;
    GlobalData g = (GlobalData) RuntimeEnvironment.getApplication();
    Bridge bridge;

    /** A paired bridge as the authorize step stores it, here with the stand-in's ephemeral ports. */
    void pair() throws Exception {
        // Not a @Before method, because the first test must begin with no bridge stored and pairs
        // only halfway through.
        stub = BridgeStub.start(0, 0);
        bridge = Paired.bridge(g, stub);
        bridge.addGroupId("1"); // a room on quick access
        g.saveAll();
    }

    @After
    public void stop() { if (stub != null) stub.stop(); }

    ActivityMainTv launchMain() throws Exception {
        Activity start = AppStart.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        // The start activity only forwards: it records an intent for ActivityMainTv and finishes
        // itself.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityMainTv.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        ActivityMainTv main = Robolectric.buildActivity(ActivityMainTv.class, next).setup().get();
        // The lambda is true while the bridge has no lights yet, the state to be waited out before
        // rows are read.
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getLights().isEmpty());
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        return main;
    }

    /** Selects the header row at position and returns the texts its page shows. */
    static List<String> page(TvMainFragment browse, int position) throws Exception {
        // false selects without smooth scrolling; the idle rounds then let the row's page be built
        // before its texts are read.
        browse.setSelectedPosition(position, false);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        return MainScreenTest.texts(browse.getMainFragment().getView(), new ArrayList<>());
    }

    static ImageCardView card(View v, String title) {
        // Depth-first search through the view tree for the first card with this title, or null, on
        // which callers fail with a NullPointerException.
        if (v instanceof ImageCardView && title.equals(((ImageCardView) v).getTitleText())) return (ImageCardView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ImageCardView c = card(((ViewGroup) v).getChildAt(i), title);
            if (c != null) return c;
        }
        return null;
    }

    static GuidedStepFragment step(Activity a) {
        // Three 100 ms steps of the main looper let the fragment transaction of a new guided step
        // and its transition settle before the current step is read.
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return GuidedStepFragment.getCurrentGuidedStepFragment(a.getFragmentManager());
    }

    static void clickAction(GuidedStepFragment step, long id) {
        // performClick returns true only if a click listener ran, so the assertion also shows that
        // the action's view is wired.
        assertTrue(step.getActionItemView(step.findActionPositionById(id)).performClick());
        ShadowLooper.idleMainLooper();
    }

    void runService() throws Exception {
        // getNextStartedService pops the oldest recorded intent; the service is built from it and
        // given one start command with flags 0 and start id 1.
        Intent sent = shadowOf(g).getNextStartedService();
        assertEquals(ServiceBridgeCommand.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
    }

    boolean lightOn() throws Exception {
        // The stub's request threads change the datastore while holding its monitor, so reading
        // under the same lock never sees a half-done change.
        synchronized (stub.datastore()) {
            return stub.datastore().getJSONObject("lights").getJSONObject("1").getJSONObject("state").getBoolean("on");
        }
    }

    @Test
    public void setupSearchesThenMainScreenListsTheBridgeAndSwitchesALight() throws Exception {
        // no bridge stored: the first guided step; the TV search (NSD, bridges probed on 443) finds none here and offers a retry
        Activity start = AppStart.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        GuidedStepFragment first = step(start);
        assertTrue(first instanceof StartupGuidedStep);
        assertTrue(MainScreenTest.texts(start.getWindow().getDecorView(), new ArrayList<>()).contains("Connect a Hue bridge"));
        clickAction(first, 0);
        assertTrue(step(start) instanceof DeviceSearchFragment);
        // 60 steps of 100 ms move the main looper 6 s ahead, long enough for the search to end and
        // offer the retry step.
        for (int i = 0; i < 60; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(step(start) instanceof RetryStepFragment);

        // Pairing only now makes the next launch go straight to the main screen instead of the
        // guided steps.
        pair();
        ActivityMainTv main = launchMain();
        TvMainFragment browse = main.getMainFragment();
        List<String> headers = MainScreenTest.texts(browse.getHeadersFragment().getView(), new ArrayList<>());
        assertTrue(headers.toString(), headers.containsAll(Arrays.asList("Quick access", "Lights", "Rooms", "Scenes")));
        // rows: title, quick access (the stored room), lights, rooms, scenes, bridges, settings, upgrade
        assertTrue(page(browse, 1).contains("Living room"));
        assertTrue(page(browse, 3).containsAll(Arrays.asList("Bedroom", "Reading corner", "TV area")));
        assertTrue(page(browse, 4).containsAll(Arrays.asList("Bright", "Reading", "Relax")));
        assertTrue(page(browse, 5).contains("Bridge stand-in"));
        assertTrue(page(browse, 7).contains("Android TV"));
        // The Lights row is selected last so it stays current for the card checks below.
        assertTrue(page(browse, 2).containsAll(Arrays.asList("Bloom", "Ceiling", "Hallway", "Plug", "Reading lamp")));
        // the connected bridge's lights: readable cards, and the row's own description (not the Upgrade row's, shown before)
        List<String> lights = MainScreenTest.texts(main.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(lights.contains(main.getString(2132020209)));
        assertFalse(lights.contains(main.getString(R.string.fragment_purchase_empty_billing_unavailable)));
        browse.startHeadersTransition(false); // into the row: its first card is selected and shows its title
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        ImageCardView bloom = card(browse.getMainFragment().getView(), "Bloom");
        // The card's image is exactly as wide as the card_width dimension in pixels for the
        // configured screen.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.card_width), bloom.getMainImageView().getWidth());
        TextView title = bloom.findViewById(androidx.leanback.R.id.title_text);
        // The title must be visible, at least one line tall and wider than the measured text, so
        // it is neither hidden nor clipped.
        assertTrue(title.isShown() && title.getHeight() >= title.getLineHeight() && title.getWidth() > title.getPaint().measureText("Bloom"));
        // a click on a light card switches it, a long press opens its actions
        card(browse.getMainFragment().getView(), "Ceiling").performClick();
        // The click only records a service start; runService carries out the bridge command.
        runService();
        // Requests are served on the stub's own threads, so the loop idles up to 100 rounds until
        // the light reads off, and the assertion decides.
        for (int i = 0; i < 100 && lightOn(); i++) MainScreenTest.idle();
        assertFalse(lightOn());
        assertTrue(card(browse.getMainFragment().getView(), "Ceiling").performLongClick());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TvQueryLightsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("00:17:88:12:34:56", open.getStringExtra("EXTRA_BRIDGE"));
        Activity lightTv = Robolectric.buildActivity(TvQueryLightsActivity.class, open).setup().get();
        GuidedStepFragment actions = step(lightTv);
        List<String> shown = MainScreenTest.texts(lightTv.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ceiling", "Off", "Brightness")));
        // Action id 1 switches the light back on, again through a recorded service start.
        clickAction(actions, 1);
        runService();
        for (int i = 0; i < 100 && !lightOn(); i++) MainScreenTest.idle();
        assertTrue(lightOn());
        assertTrue(lightTv.isFinishing());
        assertEquals(2, g.licenseManager.getAttempts()); // each TV action counts against the free ones
    }

    @Test
    public void freeActionsEndAtTheLimit() throws Exception {
        pair();
        // 69 used actions leave one before the limit of 70 that the last assertion shows: the
        // first click is allowed and leaves none.
        g.licenseManager.setAttempts(69);
        ActivityMainTv main = launchMain();
        TvMainFragment browse = main.getMainFragment();
        page(browse, 2);
        card(browse.getMainFragment().getView(), "Ceiling").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0 free actions left", ShadowToast.getTextOfLatestToast());
        runService();
        for (int i = 0; i < 100 && lightOn(); i++) MainScreenTest.idle();
        assertFalse(lightOn());
        card(browse.getMainFragment().getView(), "Ceiling").performClick();
        ShadowLooper.idleMainLooper();
        // At 70 the click is refused with only a toast, and no service start is recorded.
        assertEquals("The free actions are used up. Upgrade to go on.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedService());
        assertEquals(70, g.licenseManager.getAttempts());
    }
}
