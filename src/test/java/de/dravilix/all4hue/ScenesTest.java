/*
 * Tests the Scenes page against a BridgeStub. The tests cover recalling a scene, creating one with
 * ActivitySceneNewWizard, the licence check on delete, and editing light and room scenes. They
 * also cover the API v2 wizard and the recall of its scene, the dynamic-scene palette editor and
 * drag ordering. openScenes pairs and saves a bridge, builds ActivityMain, waits for the first
 * refresh to fill the scenes and opens the page; each test then works on list. Commands the page
 * queues are run through RoomsTest.runLastService and checked by polling copies of the stub's
 * datastore taken under its lock. edit() chains the menu pick, the scene sync and the editor
 * start, and save() chains the editor result, the command and the wait for lastupdated to change.
 */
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bridges.SceneListFragment;
import app.hue.GroupSelectFragment;
import app.hue.NameEntryFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivitySceneEdit;
import de.dravilix.all4hue.activities.ActivitySceneGroupV2Edit;
import de.dravilix.all4hue.activities.ActivityConfigColors;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivitySceneDynamicNewEdit;
import de.dravilix.all4hue.activities.ActivitySceneNewWizard;
import de.dravilix.all4hue.activities.ActivitySceneNewWizardApiV2;
import de.dravilix.all4hue.activities.ActivityScenesOrderSelection;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Scenes page: a tap recalls a scene on the bridge stand-in; the wizard's new light scene is stored there. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.dravilix.all4hue.activities", "bridge.api"}) // the main screen's 10 s refresh reads the wall clock: the looper clock stands in for it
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
        // Waits until the first refresh has filled the bridge's scenes, so the page lists them
        // when opened.
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getScenes().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_scenes, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        // Fails early if the navigation did not put SceneListFragment on screen.
        assertTrue(main.currentFragment instanceof SceneListFragment);
        list = main.findViewById(R.id.listview_mainlist);
    }

    @After
    public void stop() { stub.stop(); }

    @Test
    public void recallAndCreateScenes() throws Exception {
        List<String> shown = new ArrayList<>();
        for (View row : MainScreenTest.rows(list)) MainScreenTest.texts(row, shown);
        // All three of the stub's scenes must be listed before anything is clicked.
        for (String name : new String[]{"Relax", "Bright", "Reading"}) assertTrue(shown.toString(), shown.contains(name));
        // a tap on the scene recalls it: the stand-in sets the scene's light states
        RoomsTest.click(list, "Reading", R.id.main_content);
        // The tap only queues a service; running it sends the recall to the stub.
        RoomsTest.runLastService(g);
        // Polls until light 2 reports on; Reading then leaves it at ct 233 with light 3 off.
        for (int i = 0; i < 100 && !light("2").getBoolean("on"); i++) MainScreenTest.idle();
        assertEquals(233, light("2").getInt("ct"));
        assertFalse(light("3").getBoolean("on"));

        // "add scene" opens the wizard: lights, colours, transition time, name
        RoomsTest.click(list, g.getString(R.string.dialog_add_scene_button), R.id.item_label_container);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivitySceneNewWizard wizard = Robolectric.buildActivity(ActivitySceneNewWizard.class, started.intent).setup().get();
        // Page 0 of the wizard lists the lights to include.
        RecyclerView lights = page(wizard, 0).getView().findViewById(R.id.list);
        RoomsTest.click(lights, "Ceiling", R.id.card_view);
        RoomsTest.click(lights, "Plug", R.id.card_view);
        // Three next_page steps walk from the lights past colours and transition time to the name
        // page at index 3.
        for (int p = 0; p < 3; p++) { wizard.onOptionsItemSelected(new RoboMenuItem(R.id.next_page)); MainScreenTest.idle(); }
        Fragment name = page(wizard, 3);
        assertTrue(name instanceof NameEntryFragment);
        for (View row : MainScreenTest.rows(name.getView().findViewById(R.id.list)))
            if (row.findViewById(R.id.item_edittext) != null) ((EditText) row.findViewById(R.id.item_edittext)).setText("Evening");
        // next_page on the name page finishes the wizard with RESULT_OK and its result intent.
        wizard.onOptionsItemSelected(new RoboMenuItem(R.id.next_page));
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        // The page turned the wizard's result into a create command; running it sends the new
        // scene to the stub.
        RoomsTest.runLastService(g);
        JSONObject scene = null;
        for (int i = 0; i < 100 && (scene = scene("Evening")) == null; i++) MainScreenTest.idle();
        assertNotNull(scene);
        // Ceiling and Plug are lights 1 and 5, so the scene holds exactly those, in that order.
        assertEquals("[\"1\",\"5\"]", scene.getJSONArray("lights").toString());
    }

    @Test
    public void deletingNeedsTheLicence() throws Exception {
        // unpaid: the scene's menu offers "Delete", which shows the licence hint and sends nothing
        RoomsTest.click(list, "Relax", R.id.card_icon2);
        // card_icon2 opened the scene's menu popup, whose pick is fed back as its result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, RoomsTest.choose(started.intent, g.getString(R.string.popup_delete_button_title)));
        assertEquals(g.getString(R.string.license_advanced_nopremium), RoomsTest.dialogText());
        // Every service started so far is checked, not just the last, so any path that sent the
        // command fails the test.
        for (android.content.Intent sent : shadowOf(g).getAllStartedServices()) assertNotEquals(39, sent.getIntExtra("EXTRA_COMMAND", -1)); // no DELETE /scenes
    }

    @Test
    public void editLightScene() throws Exception {
        // "Edit" on a light scene reads it from the bridge and opens the light scene editor
        ActivitySceneEdit editor = edit("Reading", ActivitySceneEdit.class);
        // The name is cleared first: action_next must refuse it with a toast and keep the editor.
        RecyclerView rows = editor.findViewById(R.id.newscene_new_list);
        name(rows, "");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
        assertEquals(g.getString(R.string.scene_empty_name_msg), ShadowToast.getTextOfLatestToast());
        name(rows, "Night reading");
        // Switching the editor to individual mode makes single lights such as Ceiling selectable.
        RoomsTest.click(rows, g.getString(R.string.scene_wizard_mode_title_individual), R.id.CRD_CARD);
        RoomsTest.click(rows, "Ceiling", R.id.card_view);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
        // save() waits until Reading's lastupdated changes on the stub, then returns a copy of the
        // scene.
        JSONObject scene = save(editor, "scnReading00003");
        assertEquals("Night reading", scene.getString("name"));
        // Three lights: Ceiling was added to Reading's two, and each of ids 1 to 3 has a stored
        // light state.
        assertEquals(3, scene.getJSONArray("lights").length());
        for (String id : new String[]{"1", "2", "3"}) assertTrue(scene.toString(), scene.getJSONObject("lightstates").has(id));
    }

    @Test
    public void editRoomScene() throws Exception {
        // "Edit" on a room scene recalls it and opens the room scene editor with the room's lights
        ActivitySceneGroupV2Edit editor = edit("Relax", ActivitySceneGroupV2Edit.class);
        // The room scene editor lists the room's lights in mainView.
        RecyclerView rows = editor.findViewById(R.id.mainView);
        name(rows, "");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // An empty name is refused with a toast here as well, through action_done.
        assertEquals(g.getString(2132019068), ShadowToast.getTextOfLatestToast());
        name(rows, "Calm");
        // Ceiling's toggle switches light 1 off in the scene; lights 1, 2 and 5 stay in it, 1 off
        // and 2 on.
        RoomsTest.click(rows, "Ceiling", R.id.toggleSwitch);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        JSONObject scene = save(editor, "scnRelax0000001");
        assertEquals("Calm", scene.getString("name"));
        assertEquals("[\"1\",\"2\",\"5\"]", scene.getJSONArray("lights").toString());
        assertFalse(scene.getJSONObject("lightstates").getJSONObject("1").getBoolean("on"));
        assertTrue(scene.getJSONObject("lightstates").getJSONObject("2").getBoolean("on"));
    }

    @Test
    public void roomSceneOnANewerBridgeUsesTheV2Wizard() throws Exception {
        // the stand-in's swversion (1960000000) is at or above 1948086000: "New room scene" opens the API v2 wizard
        RoomsTest.click(list, g.getString(R.string.menu_more), R.id.item_label_container);
        // The menu entry opens a popup; choosing the room-scene entry then starts the wizard
        // checked below.
        ShadowActivity.IntentForResult more = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(more.intent, Activity.RESULT_OK, RoomsTest.choose(more.intent, g.getString(R.string.dialog_add_scene_group_title)));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivitySceneNewWizardApiV2.class.getName(), started.intent.getComponent().getClassName());
        android.os.Parcel parcel = android.os.Parcel.obtain(); // as on a device, the wizard gets copies of the lists, not the page's own objects
        started.intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        ActivitySceneNewWizardApiV2 wizard = Robolectric.buildActivity(ActivitySceneNewWizardApiV2.class, android.content.Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // bulb_card selects Bedroom on the wizard's group page.
        RoomsTest.click(shown(wizard, GroupSelectFragment.class).findViewById(R.id.listview), "Bedroom", R.id.bulb_card);
        wizard.onOptionsItemSelected(new RoboMenuItem(R.id.next_page)); MainScreenTest.idle();
        RoomsTest.click(shown(wizard, app.hue.LightListFragment.class).findViewById(R.id.listview), "Bloom", R.id.toggleSwitch); // the lights page's switch turns Bloom on at the stand-in
        RoomsTest.runLastService(g);
        // Polls until light 4 reports on at the stub.
        for (int i = 0; i < 100 && !light("4").getBoolean("on"); i++) MainScreenTest.idle();
        assertTrue(light("4").getBoolean("on"));
        // Two more next_page steps reach the name page.
        for (int p = 0; p < 2; p++) { wizard.onOptionsItemSelected(new RoboMenuItem(R.id.next_page)); MainScreenTest.idle(); }
        for (View row : MainScreenTest.rows(shown(wizard, NameEntryFragment.class).findViewById(R.id.list)))
            if (row.findViewById(R.id.item_edittext) != null) ((EditText) row.findViewById(R.id.item_edittext)).setText("Night");
        // next_page on the name page finishes the wizard.
        wizard.onOptionsItemSelected(new RoboMenuItem(R.id.next_page));
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        // Runs the create command; the scene then appears among the stub's API v2 resources.
        RoomsTest.runLastService(g);
        JSONObject scene = null;
        for (int i = 0; i < 100 && (scene = v2Scene("Night")) == null; i++) MainScreenTest.idle();
        assertNotNull(scene);
        assertEquals("00000000-0000-4000-8000-000000000303", scene.getJSONObject("group").getString("rid")); // Bedroom
        assertEquals(2, scene.getJSONArray("actions").length()); // its lights Hallway and Bloom
        // the next refresh lists it on the Scenes page; a tap recalls it: Hallway back on at its stored brightness
        List<String> shown = new ArrayList<>();
        // Re-collects the row texts on every pass, up to 200, until a refresh lists Night.
        for (int i = 0; i < 200 && !shown.contains("Night"); i++) {
            MainScreenTest.idle();
            shown.clear();
            for (View row : MainScreenTest.rows(list)) MainScreenTest.texts(row, shown);
        }
        assertTrue(shown.toString(), shown.contains("Night"));
        // Light 3 is set off with brightness 1, so the recall must restore both; 120 is then
        // checked as its brightness.
        synchronized (stub.datastore()) { stub.datastore().getJSONObject("lights").getJSONObject("3").getJSONObject("state").put("on", false).put("bri", 1); }
        RoomsTest.click(list, "Night", R.id.main_content);
        RoomsTest.runLastService(g);
        // Polls until the recall has switched light 3 back on.
        for (int i = 0; i < 100 && !light("3").getBoolean("on"); i++) MainScreenTest.idle();
        assertEquals(120, light("3").getInt("bri"));
        // a room scene's menu offers the dynamic-scene entries on this bridge
        RoomsTest.click(list, "Relax", R.id.card_icon2);
        ActivityPopup menu = Robolectric.buildActivity(ActivityPopup.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        android.widget.ListView entries = menu.findViewById(R.id.lv_popup_entry_list);
        List<String> labels = new ArrayList<>();
        // Gathers every popup entry's texts through getView, without laying out the ListView.
        for (int i = 0; i < entries.getCount(); i++) MainScreenTest.texts(entries.getAdapter().getView(i, null, entries), labels);
        for (int id : new int[]{R.string.popup_dynamic_scene_activate_button_title, R.string.popup_dynamic_scene_edit_button_title, R.string.popup_dynamic_scene_deactivate_button_title})
            assertTrue(labels.toString(), labels.contains(g.getString(id)));
    }

    @Test
    public void dynamicSceneEditorOpensThePalette() throws Exception {
        // "Edit dynamic scene" on a room scene with an empty palette opens the editor; its palette card opens the colour editor
        RoomsTest.click(list, "Relax", R.id.card_icon2);
        // The picked entry starts ActivitySceneDynamicNewEdit without a result request, so
        // getNextStartedActivity is read.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, RoomsTest.choose(started.intent, g.getString(R.string.popup_dynamic_scene_edit_button_title)));
        android.content.Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySceneDynamicNewEdit.class.getName(), opened.getComponent().getClassName());
        ActivitySceneDynamicNewEdit editor = Robolectric.buildActivity(ActivitySceneDynamicNewEdit.class, opened).setup().get();
        // The calculate_points row's gradient_area opens the colour editor, which gets the palette
        // in EXTRA_DATA_COLORS.
        RoomsTest.click(editor.findViewById(R.id.recyclerview_scene), g.getString(R.string.calculate_points), R.id.gradient_area);
        opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityConfigColors.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) opened.getSerializableExtra("EXTRA_DATA_COLORS")).size()); // the editor's two default colours
    }

    /** The stand-in's API v2 scene resource of that name, or null. */
    JSONObject v2Scene(String name) throws Exception {
        // Matches resources of type scene by metadata name and returns a copy, so assertions read
        // it outside the lock.
        synchronized (stub.datastore()) {
            org.json.JSONArray all = stub.datastore().getJSONArray("resources");
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                if (r.optString("type").equals("scene") && r.optJSONObject("metadata") != null && r.getJSONObject("metadata").optString("name").equals(name)) return new JSONObject(r.toString());
            }
        }
        return null;
    }

    static View shown(androidx.fragment.app.FragmentActivity wizard, Class<?> type) {
        // Only a resumed fragment visible to the user counts, since the pager keeps neighbouring
        // pages alive; the assertion fails when none of the type is shown.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isResumed() && f.getUserVisibleHint()) return f.getView();
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void orderOfScenesIsDraggedAndStored() throws Exception {
        RoomsTest.click(list, g.getString(2132019227), R.id.item_label_container); // "Order"
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityScenesOrderSelection order = Robolectric.buildActivity(ActivityScenesOrderSelection.class, started.intent).setup().get();
        RecyclerView rows = order.findViewById(R.id.recyclerViewGroupList);
        assertEquals("[Bright, Reading, Relax]", RoomsTest.names(rows).toString());
        // Rows 1 to 3 hold the names, with the header at 0, so dragging row 3 onto row 1 moves
        // Relax to the top.
        RoomsTest.drag(rows, 3, 1); // Relax to the top
        assertEquals("[Relax, Bright, Reading]", RoomsTest.names(rows).toString());
        // Relax's stored pos is 0, its new index at the top.
        assertEquals(0, RoomsTest.storedPos(g, bridge, "scene", "scnRelax0000001"));
        SchedulesTest.row(list, R.id.action_button).findViewById(R.id.action_button).performClick(); // Help
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SchedulesTest.row(list, R.id.btn_more).findViewById(R.id.btn_more).performClick(); // hides the tip
        // Hiding the tip turns off preferences.headerScenes.
        assertFalse(g.preferences.headerScenes);
    }

    static Fragment page(ActivitySceneNewWizard wizard, int position) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments())
            if (((androidx.viewpager.widget.ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem() == position && f.isResumed() && f.getUserVisibleHint()) return f;
        throw new AssertionError("page " + position);
    }

    JSONObject light(String id) throws Exception {
        // Returns a copy of the light's state, so later changes at the stub cannot alter what a
        // test holds.
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("lights").getJSONObject(id).getJSONObject("state").toString()); }
    }

    /** Picks "Edit" in the scene's menu; the editor the page then starts, which must be of the given class. */
    <T extends Activity> T edit(String scene, Class<T> editor) throws Exception {
        RoomsTest.click(list, scene, R.id.card_icon2);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // ran counts the services already started; each new one that appears while waiting is run,
        // so the sync with the bridge finishes and the page can start the editor.
        int ran = shadowOf(g).getAllStartedServices().size();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, RoomsTest.choose(started.intent, g.getString(R.string.popup_scene_sync_button_title)));
        // Up to 100 passes wait for the page to start the editor for a result.
        for (int i = 0; i < 100 && (started = shadowOf(main).getNextStartedActivityForResult()) == null; i++) {
            if (shadowOf(g).getAllStartedServices().size() > ran) { ran++; RoomsTest.runLastService(g); }
            MainScreenTest.idle();
        }
        assertNotNull(started);
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        // The editor is built from the page's intent, so save() can later hand its result back
        // under that intent.
        return Robolectric.buildActivity(editor, started.intent).setup().get();
    }

    /** Hands the editor's result to the page and runs the command it sends; the stand-in's scene then. */
    JSONObject save(Activity editor, String id) throws Exception {
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Keeps the scene's lastupdated from before the save, so the wait below can notice the
        // change.
        String before = scene(id, null).getString("lastupdated");
        shadowOf(main).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        RoomsTest.runLastService(g);
        // Polls until lastupdated differs from before, or 100 passes have run.
        for (int i = 0; i < 100 && scene(id, null).getString("lastupdated").equals(before); i++) MainScreenTest.idle();
        return scene(id, null);
    }

    static void name(RecyclerView rows, String text) {
        // Sets the text of every row that holds an item_edittext; an empty text clears the name.
        for (View row : MainScreenTest.rows(rows))
            if (row.findViewById(R.id.item_edittext) != null) ((EditText) row.findViewById(R.id.item_edittext)).setText(text);
    }

    JSONObject scene(String name) throws Exception { return scene(null, name); }

    // With an id, returns that scene directly, and getJSONObject throws if it is missing;
    // otherwise returns the first scene with the name, or null. Every scene returned is a copy.
    JSONObject scene(String id, String name) throws Exception {
        synchronized (stub.datastore()) {
            JSONObject scenes = stub.datastore().getJSONObject("scenes");
            if (id != null) return new JSONObject(scenes.getJSONObject(id).toString());
            for (Iterator<String> it = scenes.keys(); it.hasNext(); ) {
                JSONObject s = scenes.getJSONObject(it.next());
                if (s.getString("name").equals(name)) return new JSONObject(s.toString());
            }
        }
        return null;
    }
}
