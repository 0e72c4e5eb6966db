package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bridges.SceneListFragment;
import app.hue.NameEntryFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivitySceneNewWizard;
import de.dravilix.all4hue.activities.ActivityScenesOrderSelection;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Scenes page: a tap recalls a scene on the bridge stand-in; the wizard's new light scene is stored there. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;
    ActivityMain main;
    RecyclerView list;

    @Before
    public void openScenes() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = Paired.bridge(g, stub);
        g.saveAll();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getScenes().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_scenes, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof SceneListFragment);
        list = main.findViewById(R.id.listview_mainlist);
    }

    @After
    public void stop() { stub.stop(); }

    @Test
    public void recallAndCreateScenes() throws Exception {
        List<String> shown = new ArrayList<>();
        for (View row : MainScreenTest.rows(list)) MainScreenTest.texts(row, shown);
        for (String name : new String[]{"Relax", "Bright", "Reading"}) assertTrue(shown.toString(), shown.contains(name));
        // a tap on the scene recalls it: the stand-in sets the scene's light states
        RoomsTest.click(list, "Reading", R.id.main_content);
        RoomsTest.runLastService(g);
        for (int i = 0; i < 100 && !light("2").getBoolean("on"); i++) MainScreenTest.idle();
        assertEquals(233, light("2").getInt("ct"));
        assertFalse(light("3").getBoolean("on"));

        // "add scene" opens the wizard: lights, colours, transition time, name
        RoomsTest.click(list, g.getString(R.string.dialog_add_scene_button), R.id.item_label_container);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivitySceneNewWizard wizard = Robolectric.buildActivity(ActivitySceneNewWizard.class, started.intent).setup().get();
        RecyclerView lights = page(wizard, 0).getView().findViewById(R.id.list);
        RoomsTest.click(lights, "Ceiling", R.id.card_view);
        RoomsTest.click(lights, "Plug", R.id.card_view);
        for (int p = 0; p < 3; p++) { wizard.onOptionsItemSelected(new RoboMenuItem(R.id.next_page)); MainScreenTest.idle(); }
        Fragment name = page(wizard, 3);
        assertTrue(name instanceof NameEntryFragment);
        for (View row : MainScreenTest.rows(name.getView().findViewById(R.id.list)))
            if (row.findViewById(R.id.item_edittext) != null) ((EditText) row.findViewById(R.id.item_edittext)).setText("Evening");
        wizard.onOptionsItemSelected(new RoboMenuItem(R.id.next_page));
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        RoomsTest.runLastService(g);
        JSONObject scene = null;
        for (int i = 0; i < 100 && (scene = scene("Evening")) == null; i++) MainScreenTest.idle();
        assertNotNull(scene);
        assertEquals("[\"1\",\"5\"]", scene.getJSONArray("lights").toString());
    }

    @Test
    public void deletingNeedsTheLicence() throws Exception {
        // unpaid: the scene's menu offers "Delete", which shows the licence hint and sends nothing
        RoomsTest.click(list, "Relax", R.id.card_icon2);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, RoomsTest.choose(started.intent, g.getString(R.string.popup_delete_button_title)));
        assertEquals(g.getString(R.string.license_advanced_nopremium), RoomsTest.dialogText());
        for (android.content.Intent sent : shadowOf(g).getAllStartedServices()) assertNotEquals(39, sent.getIntExtra("EXTRA_COMMAND", -1)); // no DELETE /scenes
    }

    @Test
    public void orderOfScenesIsDraggedAndStored() throws Exception {
        RoomsTest.click(list, g.getString(2132019227), R.id.item_label_container); // "Order"
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityScenesOrderSelection order = Robolectric.buildActivity(ActivityScenesOrderSelection.class, started.intent).setup().get();
        RecyclerView rows = order.findViewById(R.id.recyclerViewGroupList);
        assertEquals("[Bright, Reading, Relax]", RoomsTest.names(rows).toString());
        RoomsTest.drag(rows, 3, 1); // Relax to the top
        assertEquals("[Relax, Bright, Reading]", RoomsTest.names(rows).toString());
        assertEquals(0, RoomsTest.storedPos(g, bridge, "scene", "scnRelax0000001"));
    }

    static Fragment page(ActivitySceneNewWizard wizard, int position) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments())
            if (((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem() == position && f.isResumed() && f.getUserVisibleHint()) return f;
        throw new AssertionError("page " + position);
    }

    JSONObject light(String id) throws Exception {
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("lights").getJSONObject(id).getJSONObject("state").toString()); }
    }

    JSONObject scene(String name) throws Exception {
        synchronized (stub.datastore()) {
            JSONObject scenes = stub.datastore().getJSONObject("scenes");
            for (Iterator<String> it = scenes.keys(); it.hasNext(); ) {
                JSONObject s = scenes.getJSONObject(it.next());
                if (s.getString("name").equals(name)) return new JSONObject(s.toString());
            }
        }
        return null;
    }
}
