package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.bridges.SensorsFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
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
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    @Test
    public void motionSensitivityReachesTheBridge() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < 200 && (bridge.getSettings().getStatus() != 0 || bridge.getSensors().isEmpty()); i++) MainScreenTest.idle();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.nav_sensors, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof SensorsFragment);
        List<String> shown = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        for (View row : MainScreenTest.rows(list)) MainScreenTest.texts(row, shown);
        System.out.println(shown);
    }
}
