package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.List;

import app.bridges.BridgeListFragment;
import de.dravilix.all4hue.activities.ActivityBridgeInfo;
import de.dravilix.all4hue.activities.ActivityBridgeTimezone;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

/** The Bridges page: a bridge's menu opens its info screen, where its name and timezone are changed on the bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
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

    /** The screen a click started for a result, built from the Intent the app made. */
    static <T extends Activity> T started(Activity from, Class<T> cls, int requestCode, ShadowActivity.IntentForResult[] out) {
        out[0] = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), out[0].intent.getComponent().getClassName());
        assertEquals(requestCode, out[0].requestCode);
        return Robolectric.buildActivity(cls, out[0].intent).setup().get();
    }

    static View rowWith(View list, String text) {
        for (View row : MainScreenTest.rows((androidx.recyclerview.widget.RecyclerView) list))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains(text)) return row;
        throw new AssertionError("no row " + text);
    }

    /** Clicks the row's first view that listens for clicks. */
    static boolean click(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
            if (click(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    @Test
    public void renameAndTimezoneReachTheBridge() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < 200 && bridge.getSettings().getStatus() != 0; i++) MainScreenTest.idle();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_bridges, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof BridgeListFragment);
        rowWith(main.findViewById(R.id.recycler_view), "Bridge stand-in").findViewById(R.id.btn_options).performClick();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        ActivityPopup menu = started(main, ActivityPopup.class, 12345, req);
        ((ListView) menu.findViewById(R.id.lv_popup_entry_list)).performItemClick(null, 0, 0); // edit the bridge
        shadowOf(main).receiveResult(req[0].intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());

        ActivityBridgeInfo info = started(main, ActivityBridgeInfo.class, 1234, req);
        Intent infoRequest = req[0].intent;
        View list = info.findViewById(R.id.id_recycler);
        ((EditText) rowWith(list, "Bridge stand-in").findViewById(R.id.item_edittext)).setText("Attic bridge");
        click(rowWith(list, "Europe/Berlin")); // the timezone chip opens the picker
        ActivityBridgeTimezone zones = started(info, ActivityBridgeTimezone.class, 7876, req);
        click(rowWith(zones.findViewById(R.id.recycleview), "America/New_York"));
        zones.onBackPressed();
        shadowOf(info).receiveResult(req[0].intent, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
        shadowOf(info).clickMenuItem(R.id.id_done);
        assertTrue(info.isFinishing());
        shadowOf(main).receiveResult(infoRequest, Activity.RESULT_OK, shadowOf(info).getResultIntent());

        // the page sends the new name and the timezone as two bridge commands
        Intent sent;
        while ((sent = shadowOf(g).getNextStartedService()) != null)
            if (sent.getIntExtra("EXTRA_COMMAND", 0) != 25) Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !config().optString("timezone").equals("America/New_York"); i++) MainScreenTest.idle();
        assertEquals("America/New_York", config().getString("timezone"));
        assertEquals("Attic bridge", config().getString("name"));
    }

    JSONObject config() {
        synchronized (stub.datastore()) { return stub.datastore().optJSONObject("config"); }
    }
}
