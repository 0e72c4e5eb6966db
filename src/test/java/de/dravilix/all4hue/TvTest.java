package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.ImageCardView;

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

import java.util.ArrayList;
import java.util.List;

import app.tv.TvMainFragment;
import de.dravilix.all4hue.activities.ActivityMainTv;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.fragmentstv.TvQueryLightsActivity;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

/** The TV app: the leanback launcher opens the TV main screen on a paired bridge, its rows list the bridge, a light card opens its actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class TvTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        bridge.addGroupId("1"); // a room on quick access
        g.saveAll();
    }

    @After
    public void stop() { if (stub != null) stub.stop(); }

    ActivityMainTv launchMain() throws Exception {
        Activity start = AppStart.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityMainTv.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        ActivityMainTv main = Robolectric.buildActivity(ActivityMainTv.class, next).setup().get();
        for (int i = 0; i < 200 && (bridge.getSettings().getStatus() != 0 || bridge.getLights().isEmpty()); i++) MainScreenTest.idle();
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        return main;
    }

    /** Selects the header row at position and returns the texts its page shows. */
    static List<String> page(TvMainFragment browse, int position) throws Exception {
        browse.setSelectedPosition(position, false);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        return MainScreenTest.texts(browse.getMainFragment().getView(), new ArrayList<>());
    }

    static ImageCardView card(View v, String title) {
        if (v instanceof ImageCardView && title.equals(((ImageCardView) v).getTitleText())) return (ImageCardView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ImageCardView c = card(((ViewGroup) v).getChildAt(i), title);
            if (c != null) return c;
        }
        return null;
    }

    static GuidedStepFragment step(Activity a) {
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return GuidedStepFragment.getCurrentGuidedStepFragment(a.getFragmentManager());
    }

    static void clickAction(GuidedStepFragment step, long id) {
        assertTrue(step.getActionItemView(step.findActionPositionById(id)).performClick());
        ShadowLooper.idleMainLooper();
    }

    void runService() throws Exception {
        Intent sent = shadowOf(g).getNextStartedService();
        assertEquals(ServiceBridgeCommand.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
    }

    boolean lightOn() throws Exception {
        synchronized (stub.datastore()) {
            return stub.datastore().getJSONObject("lights").getJSONObject("1").getJSONObject("state").getBoolean("on");
        }
    }

    @Test
    public void setupSearchesThenMainScreenListsTheBridgeAndSwitchesALight() throws Exception {
        g = (GlobalData) RuntimeEnvironment.getApplication();
        Activity start = AppStart.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        GuidedStepFragment first = step(start);
        System.out.println(first + " " + MainScreenTest.texts(start.getWindow().getDecorView(), new ArrayList<>()));
        clickAction(first, 0);
        System.out.println(step(start));
        for (int i = 0; i < 60; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        System.out.println(step(start) + " " + MainScreenTest.texts(start.getWindow().getDecorView(), new ArrayList<>()));

        pair();
        ActivityMainTv main = launchMain();
        TvMainFragment browse = main.getMainFragment();
        for (int p = 0; p < browse.getAdapter().size(); p++) System.out.println(p + " " + page(browse, p) + " " + browse.getMainFragment());
        System.out.println(MainScreenTest.texts(main.getWindow().getDecorView(), new ArrayList<>()));
        page(browse, 2);
        card(browse.getMainFragment().getView(), "Ceiling").performClick();
        runService();
        for (int i = 0; i < 100 && lightOn(); i++) MainScreenTest.idle();
        assertFalse(lightOn());
        assertTrue(card(browse.getMainFragment().getView(), "Ceiling").performLongClick());
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity lightTv = Robolectric.buildActivity(TvQueryLightsActivity.class, open).setup().get();
        GuidedStepFragment actions = step(lightTv);
        System.out.println(MainScreenTest.texts(lightTv.getWindow().getDecorView(), new ArrayList<>()));
        clickAction(actions, 1);
        runService();
        for (int i = 0; i < 100 && !lightOn(); i++) MainScreenTest.idle();
        assertTrue(lightOn());
        assertTrue(lightTv.isFinishing());
        assertEquals(2, g.licenseManager.getAttempts());
    }

    static List<ImageCardView> cards(View v, List<ImageCardView> out) {
        if (v instanceof ImageCardView) out.add((ImageCardView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cards(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    void open(Activity from, boolean skipOnStack) throws Exception {
        Intent open = shadowOf(from).getNextStartedActivity();
        if (open == null) { System.out.println("  nothing opened"); return; }
        System.out.println("  -> " + open.getComponent().getShortClassName() + " " + open.getExtras());
        try {
            @SuppressWarnings("unchecked") Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, open).setup().get();
            for (int i = 0; i < 5; i++) MainScreenTest.idle();
            System.out.println("     " + MainScreenTest.texts(a.getWindow().getDecorView(), new ArrayList<>()));
            GuidedStepFragment st = GuidedStepFragment.getCurrentGuidedStepFragment(a.getFragmentManager());
            if (st != null && !skipOnStack) for (androidx.leanback.widget.GuidedAction act : st.getActions()) {
                if (act.getId() == 1 || act.getId() == 5) continue;
                Activity again = Robolectric.buildActivity(c, open).setup().get();
                GuidedStepFragment s2 = step(again);
                System.out.println("   action " + act.getTitle());
                try { clickAction(s2, act.getId()); open(again, true); } catch (Throwable e) { e.printStackTrace(); }
            }
        } catch (Throwable e) { e.printStackTrace(); }
    }

    @Test
    public void explore() throws Exception {
        g = (GlobalData) RuntimeEnvironment.getApplication();
        pair();
        ActivityMainTv main = launchMain();
        TvMainFragment browse = main.getMainFragment();
        for (int p = 1; p < browse.getAdapter().size(); p++) {
            System.out.println("PAGE " + p + " " + page(browse, p));
            List<ImageCardView> cs = cards(browse.getMainFragment().getView(), new ArrayList<>());
            for (ImageCardView c : new ImageCardView[]{cs.get(0), cs.get(cs.size() - 1)}) {
                System.out.println(" long " + c.getTitleText());
                try { c.performLongClick(); open(main, false); } catch (Throwable e) { e.printStackTrace(); }
                System.out.println(" click " + c.getTitleText());
                try { c.performClick(); open(main, false); } catch (Throwable e) { e.printStackTrace(); }
            }
        }
    }
}
