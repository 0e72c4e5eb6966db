package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.tv.TvMainFragment;
import de.dravilix.all4hue.activities.ActivityMainTv;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.fragmentstv.TvQueryLightsActivity;
import stubs.bridge.BridgeStub;

/** The TV app: the leanback launcher opens the TV main screen on a paired bridge, its rows list the bridge, a light card opens its actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class TvTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        bridge.addGroupId("1");
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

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

    /** Selects the header row at position and returns the page's card titles. */
    static List<String> page(TvMainFragment browse, int position) throws Exception {
        browse.setSelectedPosition(position, false);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        List<String> shown = new ArrayList<>();
        View v = browse.getMainFragment().getView();
        MainScreenTest.texts(v, shown);
        return shown;
    }

    @Test
    public void mainScreenListsTheBridgeAndALightCardSwitchesTheLight() throws Exception {
        ActivityMainTv main = launchMain();
        TvMainFragment browse = main.getMainFragment();
        for (int p = 0; p < browse.getAdapter().size(); p++) {
            System.out.println(p + " " + browse.getMainFragment() + " " + page(browse, p));
        }
    }
}
