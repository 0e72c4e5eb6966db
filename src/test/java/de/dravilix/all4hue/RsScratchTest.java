package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import java.util.*;
import de.dravilix.all4hue.activities.*;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

@RunWith(RobolectricTestRunner.class)
public class RsScratchTest {
    BridgeStub stub; GlobalData g; Bridge bridge; ActivityMain main;

    @Before public void setUp() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge); g.saveAll();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < 200 && (bridge.getSettings().getStatus() != 0 || bridge.getScenes().isEmpty()); i++) MainScreenTest.idle();
    }
    @After public void stop() { stub.stop(); }

    void nav(int id) throws Exception {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
    }
    Intent popup(ShadowActivity.IntentForResult s, String label) throws Exception {
        ActivityPopup p = Robolectric.buildActivity(ActivityPopup.class, s.intent).setup().get();
        ListView lv = p.findViewById(R.id.lv_popup_entry_list);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            List<String> t = MainScreenTest.texts(v, new ArrayList<>()); all.addAll(t);
            if (t.contains(label)) { lv.performItemClick(v, i, i); return shadowOf(p).getResultIntent(); }
        }
        throw new AssertionError(all.toString());
    }

    @Test public void roomsOrder() throws Exception {
        nav(R.id.nav_rooms);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        RoomsTest.click(list, "Order", R.id.item_label_container);
        ShadowActivity.IntentForResult s = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("ORDER " + s.intent);
        Activity a = Robolectric.buildActivity(ActivityGroupsOrderSelection.class, s.intent).setup().get();
        List<String> t = new ArrayList<>(); MainScreenTest.texts(a.getWindow().getDecorView(), t); System.out.println("ORDERTXT " + t);
    }

    @Test public void roomEdit() throws Exception {
        nav(R.id.nav_rooms);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        RoomsTest.click(list, "Living room", R.id.light_item_more);
        ShadowActivity.IntentForResult s = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(s.intent, Activity.RESULT_OK, popup(s, "Edit"));
        s = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("EDIT " + s.intent + s.intent.getExtras());
        Activity a = Robolectric.buildActivity(ActivityGroupNewEdit.class, s.intent).setup().get();
        List<String> t = new ArrayList<>(); MainScreenTest.texts(a.getWindow().getDecorView(), t); System.out.println("EDITTXT " + t);
    }

    @Test public void sceneEditAndDelete() throws Exception {
        nav(R.id.nav_scenes);
        RecyclerView list = main.findViewById(R.id.listview_mainlist);
        RoomsTest.click(list, "Reading", R.id.card_icon2);
        ShadowActivity.IntentForResult s = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(s.intent, Activity.RESULT_OK, popup(s, "Delete"));
        MainScreenTest.idle();
        System.out.println("DELETE " + RoomsTest.dialogText());
        RoomsTest.click(list, "Reading", R.id.card_icon2);
        s = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(s.intent, Activity.RESULT_OK, popup(s, "Edit"));
        RoomsTest.runLastService(g);
        for (int i = 0; i < 50; i++) MainScreenTest.idle();
        s = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("SCEDIT " + (s == null ? null : s.intent));
        Activity a = Robolectric.buildActivity(ActivitySceneEdit.class, s.intent).setup().get();
        List<String> t = new ArrayList<>(); MainScreenTest.texts(a.getWindow().getDecorView(), t); System.out.println("SCEDITTXT " + t);
    }

    @Test public void roomScene() throws Exception {
        nav(R.id.nav_scenes);
        RecyclerView list = main.findViewById(R.id.listview_mainlist);
        RoomsTest.click(list, "Add room scene", R.id.item_label_container);
        ShadowActivity.IntentForResult s = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("RSCENE " + s.intent);
        Activity a = Robolectric.buildActivity((Class<Activity>) (Class) Class.forName(s.intent.getComponent().getClassName()), s.intent).setup().get();
        List<String> t = new ArrayList<>(); MainScreenTest.texts(a.getWindow().getDecorView(), t); System.out.println("RSCENETXT " + t);
    }
}
