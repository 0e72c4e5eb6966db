/*
 * Exercises the Rooms page against a BridgeStub paired before each test. The tests create a room
 * in ActivityGroupNewEdit and look for it in the stub's groups, delete a room through its popup
 * and a confirmation, drag rows in ActivityGroupsOrderSelection and read the stored position back
 * from the bridge's file, check a room row's light count, and check the unsaved-changes prompt of
 * a named new room. Most tests open ActivityMain through openRooms, build each started screen from
 * its Intent and hand results back with receiveResult. Bridge commands the app queues as services
 * are run by hand through ServiceBridgeCommand, and the outcome is then read from the stub's
 * datastore under a lock.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bridges.RoomsFragment;
import de.dravilix.all4hue.activities.ActivityGroupNewEdit;
import de.dravilix.all4hue.activities.ActivityGroupsOrderSelection;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

/** Rooms page: a new room made in ActivityGroupNewEdit reaches the bridge stand-in as a Room group. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;
    /**
     * Set only by openRooms, so every test builds the page before it reads main.
     */
    ActivityMain main;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        // Paired.bridge adds a bridge bound to this stub; saveAll stores it before ActivityMain is
        // built.
        bridge = Paired.bridge(g, stub);
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    RecyclerView openRooms() throws Exception {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits for the first refresh, with the condition that the bridge has no groups yet.
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getGroups().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_rooms, 0);
        // Ten idle rounds let the drawer's fragment change finish before the type check.
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof RoomsFragment);
        return main.findViewById(R.id.recyclerview);
    }

    @Test
    public void newRoomReachesTheBridge() throws Exception {
        // Edited before the page opens, so the first refresh already reads the changed group 3;
        // JSONArray.remove shifts the later entries down.
        synchronized (stub.datastore()) { stub.datastore().getJSONObject("groups").getJSONObject("3").getJSONArray("lights").remove(1); } // Bloom in no room
        RecyclerView list = openRooms();
        List<String> shown = new ArrayList<>();
        for (View row : MainScreenTest.rows(list)) MainScreenTest.texts(row, shown);
        for (String name : new String[]{"Living room", "Bedroom", "Reading corner"}) assertTrue(shown.toString(), shown.contains(name));
        click(list, g.getString(R.string.menu_room_add), R.id.item_label_container);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityGroupNewEdit.class.getName(), started.intent.getComponent().getClassName());
        // The default of -1 makes a missing group-type extra fail the assertion.
        assertEquals(1, started.intent.getIntExtra("EXTRA_GROUP_TYPE", -1));

        ActivityGroupNewEdit editor = Robolectric.buildActivity(ActivityGroupNewEdit.class, started.intent).setup().get();
        RecyclerView form = editor.findViewById(R.id.editRecyclerView);
        // Types "Study" into every row that has an edit field; the form is expected to have only
        // the name field.
        for (View row : MainScreenTest.rows(form)) if (row.findViewById(R.id.item_edittext) != null) ((EditText) row.findViewById(R.id.item_edittext)).setText("Study");
        click(form, "Hallway", R.id.card_view); // already in the room Bedroom: a light sits in one room only
        // A rejected light shows an error dialog instead of being added to the new room.
        assertEquals(g.getString(R.string.txt_error_group_lights), dialogText());
        click(form, "Bloom", R.id.card_view);
        // Saving through onOptionsItemSelected sets RESULT_OK, which is checked before the result
        // goes back to main.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_save));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // Runs only the newest queued service, the create command sent after main got the editor's
        // result.
        runLastService(g);
        JSONObject room = null;
        // Waits at most 100 idle rounds for a group named Study to appear in the stub.
        for (int i = 0; i < 100 && (room = group("Study")) == null; i++) MainScreenTest.idle();
        assertNotNull(room);
        assertEquals("Room", room.getString("type"));
        // A single id: the Hallway click added nothing, and only the light in no room joined.
        assertEquals("[\"4\"]", room.getJSONArray("lights").toString());
    }

    @Test
    public void deleteRemovesTheRoom() throws Exception {
        RecyclerView list = openRooms();
        // The room's card opens its popup menu, started for a result.
        click(list, "Bedroom", R.id.cardView);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, choose(started.intent, g.getString(R.string.group_delete)));
        assertEquals(g.getString(R.string.group_delete_qap), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick(); // "Yes"
        List<Intent> all = shadowOf(g).getAllStartedServices();
        // size() minus 2 picks the delete command just before that re-read, so at least two
        // services must have been queued.
        Robolectric.buildService(ServiceBridgeCommand.class, all.get(all.size() - 2)).create().startCommand(0, 1); // then group 0 is read again
        for (int i = 0; i < 100 && group("Bedroom") != null; i++) MainScreenTest.idle();
        assertNull(group("Bedroom"));
    }

    @Test
    public void orderOfGroupsIsDraggedAndStored() throws Exception {
        click(openRooms(), g.getString(R.string.menu_groups_order), R.id.item_label_container);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityGroupsOrderSelection order = Robolectric.buildActivity(ActivityGroupsOrderSelection.class, started.intent).setup().get();
        RecyclerView rows = order.findViewById(R.id.orderRecyclerView);
        assertEquals("[Bedroom, Bridge, Living room, Reading corner, TV area]", names(rows).toString());
        // Adapter positions count the header row as 0, so 1 is Bedroom and 3 is Living room.
        drag(rows, 1, 3); // Bedroom (row 1, under the header) onto Living room
        assertEquals("[Bridge, Living room, Bedroom, Reading corner, TV area]", names(rows).toString());
        // Bedroom is group 3; after the move the list reads Bridge 0, Living room 1, Bedroom 2, so
        // its stored position is 2.
        assertEquals(2, storedPos(g, bridge, "group", "3"));
        // The tip buttons still belong to main's page, which stays built while the order screen is
        // used.
        SchedulesTest.row(main.findViewById(R.id.recyclerview), R.id.btn_more).findViewById(R.id.btn_more).performClick(); // the tip's help
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SchedulesTest.row(main.findViewById(R.id.recyclerview), R.id.action_button).findViewById(R.id.action_button).performClick(); // Hide tip
        assertFalse(g.preferences.headerGroups);
    }

    @Test
    public void aRoomRowShowsItsLightCount() throws Exception {
        List<String> shown = new ArrayList<>();
        for (View row : MainScreenTest.rows(openRooms()))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains("Living room")) MainScreenTest.texts(row, shown);
        // Only the Living room row's texts are collected, so the count cannot come from another
        // row.
        assertTrue(shown.toString(), shown.contains("3 lights")); // the row's second line
    }

    /** The names the order list's rows show. */
    static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        // Only CardView rows count, so the header row is skipped; each card's first text is taken
        // as its name.
        for (View row : MainScreenTest.rows(rows)) if (row instanceof androidx.cardview.widget.CardView) names.add(MainScreenTest.texts(row, new ArrayList<>()).get(0));
        return names;
    }

    /** Drags the row at from onto the row at to, as the touch helper does, and lifts the finger. */
    static void drag(RecyclerView rows, int from, int to) {
        // Without a measure and layout pass no view holders exist, and
        // findViewHolderForAdapterPosition would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        // Calls the callback's onMove directly with the two holders instead of a touch gesture.
        new app.hue.ui.SwipeDragCallback((app.adapter.ItemAdapter) rows.getAdapter())
                .onMove(rows, rows.findViewHolderForAdapterPosition(from), rows.findViewHolderForAdapterPosition(to));
        // The ACTION_UP event ends the drag; the stored position is only read after it.
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The position the bridge's stored file holds for the group or scene. */
    static int storedPos(GlobalData g, Bridge bridge, String kind, String id) throws Exception {
        // The delimiter \A makes the Scanner return the whole file as a single token.
        try (java.util.Scanner in = new java.util.Scanner(g.openFileInput(bridge.getSettings().getFileName())).useDelimiter("\\A")) {
            // For kind group and id 3, this matches text such as group "3" pos 2 and captures 2.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(kind + " \"" + id + "\" pos (\\d+)").matcher(in.next());
            assertTrue(m.find());
            return Integer.parseInt(m.group(1));
        }
    }

    /**
     * Returns the first group whose name matches exactly, or null when none does; getString throws
     * if a group has no name.
     */
    JSONObject group(String name) throws Exception {
        synchronized (stub.datastore()) {
            JSONObject groups = stub.datastore().getJSONObject("groups");
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                JSONObject gr = groups.getJSONObject(it.next());
                if (gr.getString("name").equals(name)) return gr;
            }
        }
        return null;
    }

    /** Runs the command the page sent last through ServiceBridgeCommand, as the system would. */
    static void runLastService(GlobalData g) {
        List<Intent> all = shadowOf(g).getAllStartedServices();
        // The command is run at once in a freshly created service with start id 1, as the system
        // would run it.
        Robolectric.buildService(ServiceBridgeCommand.class, all.get(all.size() - 1)).create().startCommand(0, 1);
    }

    /** Picks the entry with the given label in the ActivityPopup the page started; its result. */
    static Intent choose(Intent started, String label) {
        ActivityPopup popup = Robolectric.buildActivity(ActivityPopup.class, started).setup().get();
        ListView entries = popup.findViewById(R.id.lv_popup_entry_list);
        for (int i = 0; i < entries.getCount(); i++) {
            // getView builds a fresh row view for each entry, so labels are read even for entries
            // not laid out on screen.
            View v = entries.getAdapter().getView(i, null, entries);
            // Every entry whose texts contain the label is clicked, not just the first one.
            if (MainScreenTest.texts(v, new ArrayList<>()).contains(label)) entries.performItemClick(v, i, i);
        }
        return shadowOf(popup).getResultIntent();
    }

    static String dialogText() {
        // Idles the main looper first so a dialog posted by the last click is showing before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    static void click(RecyclerView list, String label, int viewId) {
        // Clicks the view in the first matching row only and returns; if no row matches, the test
        // fails with the label.
        for (View row : MainScreenTest.rows(list))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains(label)) { row.findViewById(viewId).performClick(); return; }
        fail(label + " not in list");
    }

    @Test
    public void aNamedNewRoomAsksBeforeItIsLeft() throws Exception {
        click(openRooms(), g.getString(R.string.menu_room_add), R.id.item_label_container);
        ActivityGroupNewEdit editor = Robolectric.buildActivity(ActivityGroupNewEdit.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        for (View row : MainScreenTest.rows(editor.findViewById(R.id.editRecyclerView))) if (row.findViewById(R.id.item_edittext) != null) ((EditText) row.findViewById(R.id.item_edittext)).setText("Study");
        // Back is pressed after a name was typed and without saving.
        editor.onBackPressed();
        assertFalse(editor.isFinishing()); // the typed name is not dropped without asking
        assertEquals(g.getString(R.string.act_unsaved_message), dialogText());
    }
}
