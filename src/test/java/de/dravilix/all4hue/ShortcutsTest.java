/*
 * Exercises the My actions page of ActivityMain against a BridgeStub that pair links through
 * Paired.bridge before every test. New actions are put together through the action-type selection
 * and an editor activity, saved and run, and their effect is checked in the stub's light states.
 * Robolectric does not launch the activities the page starts, so each test builds a started
 * activity from its intent and passes its result back with receiveResult, as the system would. row
 * finds a list row by its texts, click taps a row's first clickable view, and light copies a
 * light's state out of the stub under its lock. Further tests cover the page's menu, its tip card
 * and importing an actions file.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.bridges.ShortcutsFragment;
import app.hue.ui.MessageDialogFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** My actions: a new "switch on/off" action is put together, saved and run against the stand-in; the licence allows one. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * Set in pair before every test; g is the Robolectric application, shared by all the
     * activities a test builds.
     */
    BridgeStub stub;
    GlobalData g;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = Paired.bridge(g, stub);
    }

    @After
    public void stop() { stub.stop(); }

    @Test
    public void newOnOffActionSwitchesTheGroupOn() throws Exception {
        // Built after pairing, so the activity starts with the bridge already stored.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits until the bridge's groups are loaded, because the editors below offer groups such
        // as Bedroom.
        MainScreenTest.awaitRefresh(g.getBridge(0), () -> g.getBridge(0).getGroups().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_shortcuts, 0);
        // The drawer switch does not finish at once, so the page's view is used only after the
        // fragment is resumed.
        EffectsTest.waitFor(() -> main.currentFragment instanceof ShortcutsFragment && main.currentFragment.isResumed());
        String newAction = g.getString(R.string.shortcutslist_newaction_title);
        click(row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, newAction));
        // the action types; "switch on/off" opens its editor for the only bridge
        Intent select = shadowOf(main).getNextStartedActivity();
        // The selection activity is built from the exact intent that main started, so
        // receiveResult below can match its reply.
        Activity types = Robolectric.buildActivity(de.dravilix.all4hue.activities.actions.ActivityActionSelection.class, select).setup().get();
        click(row(types.getWindow().getDecorView(), R.id.action_list_view, "Switch on/off"));
        // The result code and intent are passed back to main, which then starts the editor for the
        // chosen type.
        shadowOf(main).receiveResult(select, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        Intent edit = shadowOf(main).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(de.dravilix.all4hue.activities.actions.ActivityActionOff.class, edit).setup().get();
        View form = editor.getWindow().getDecorView();
        // Each click selects one option row of the form: first the on state, then the group.
        click(row(form, R.id.recycler_view, "Switch on"));
        click(row(form, R.id.recycler_view, "Bedroom"));
        ((EditText) row(form, R.id.recycler_view, null).findViewById(R.id.entry_item_input)).setText("Bedroom on");
        shadowOf(editor).clickMenuItem(R.id.menu_save_data);
        // Passing the editor's result back is what adds the action to g.actions.
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The saved action is the only one, and the typed name became its sortKey.
        assertEquals(1, g.actions.size());
        MyActionOnOff action = (MyActionOnOff) g.actions.get(0);
        assertEquals("Bedroom on", action.sortKey);
        // a tap on the action runs it: the group's lights go on
        assertFalse(light("4").getBoolean("on"));
        // The tap goes to detailsLayout, the part of the row that runs the action.
        row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, "Bedroom on").findViewById(R.id.detailsLayout).performClick();
        EffectsTest.waitFor(() -> light("3").getBoolean("on") && light("4").getBoolean("on"));
        // unpaid: a second action needs the licence
        click(row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, newAction));
        MainScreenTest.idle();
        // The notice is a MessageDialogFragment under the tag Test, and its texts must include the
        // string resource checked below.
        MessageDialogFragment dialog = (MessageDialogFragment) main.getFragmentManager().findFragmentByTag("Test");
        assertTrue(MainScreenTest.texts(dialog.getView(), new ArrayList<>()).contains(g.getString(2132020139)));
        // Nothing was started, so no second editor opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newColourLoopActionStartsTheLoopOnTheGroup() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(g.getBridge(0), () -> g.getBridge(0).getGroups().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_shortcuts, 0);
        EffectsTest.waitFor(() -> main.currentFragment instanceof ShortcutsFragment && main.currentFragment.isResumed());
        click(row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, g.getString(R.string.shortcutslist_newaction_title)));
        Intent select = shadowOf(main).getNextStartedActivity();
        Activity types = Robolectric.buildActivity(de.dravilix.all4hue.activities.actions.ActivityActionSelection.class, select).setup().get();
        // Same path as the on/off test, but with the colour loop type and its own editor, which
        // saves through action_accept.
        click(row(types.getWindow().getDecorView(), R.id.action_list_view, "Color loop"));
        shadowOf(main).receiveResult(select, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        Intent edit = shadowOf(main).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(de.dravilix.all4hue.activities.actions.ActivityActionColorloop.class, edit).setup().get();
        View form = editor.getWindow().getDecorView();
        click(row(form, R.id.recyclerview_generic, "Start the colour loop"));
        click(row(form, R.id.recyclerview_generic, "Bedroom"));
        ((EditText) row(form, R.id.recyclerview_generic, null).findViewById(R.id.entry_item_input)).setText("Bedroom loop");
        shadowOf(editor).clickMenuItem(R.id.action_accept);
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(g.actions.get(0) instanceof de.dravilix.all4hue.components.MyActionColorloop);
        row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, "Bedroom loop").findViewById(R.id.detailsLayout).performClick();
        // optString does not throw while effect is still missing, so the wait keeps polling until
        // colorloop is set.
        EffectsTest.waitFor(() -> "colorloop".equals(light("4").optString("effect")));
    }

    @Test
    public void menuEntriesReachTheirHandlers() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(g.getBridge(0), () -> g.getBridge(0).getGroups().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_shortcuts, 0);
        EffectsTest.waitFor(() -> main.currentFragment instanceof ShortcutsFragment && main.currentFragment.isResumed());
        // Start page before the menu is used, to show below that Help leaves it unchanged.
        int start = g.preferences.fragment;
        // "Help" opens the help screen and leaves the start page as it is
        click(row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, g.getString(R.string.heading3_import)));
        Intent menu = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, RoomsTest.choose(menu, g.getString(R.string.help)));
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(start, g.preferences.fragment);
        // the entry before it makes My actions the start page
        click(row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, g.getString(R.string.heading3_import)));
        menu = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, RoomsTest.choose(menu, g.getString(R.string.shortcutslistmenu_receivequickaction)));
        // 13 is the value this entry stores, and no activity opens for it.
        assertEquals(13, g.preferences.fragment);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tipButtonsHideTheTipAndOpenHelp() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(g.getBridge(0), () -> g.getBridge(0).getGroups().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_shortcuts, 0);
        EffectsTest.waitFor(() -> main.currentFragment instanceof ShortcutsFragment && main.currentFragment.isResumed());
        // The tip card is the row showing hint_close, and both of its buttons are in that row.
        View tip = row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, g.getString(R.string.hint_close));
        tip.findViewById(R.id.btn_more).performClick();
        assertEquals(de.dravilix.all4hue.activities.ActivityHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tip.findViewById(R.id.action_button).performClick();
        assertFalse(g.preferences.headerShortcuts);
        // After hiding, no row has an action_button, so the card is gone from the list and not
        // just its flag cleared.
        for (View r : MainScreenTest.rows(main.currentFragment.getView().findViewById(R.id.recyclerViewRemoteL))) assertNull(r.findViewById(R.id.action_button));
    }

    @Test
    public void importedFileWithoutFinalNewlineKeepsItsLastValue() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(g.getBridge(0), () -> g.getBridge(0).getGroups().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_shortcuts, 0);
        EffectsTest.waitFor(() -> main.currentFragment instanceof ShortcutsFragment && main.currentFragment.isResumed());
        click(row(main.currentFragment.getView(), R.id.recyclerViewRemoteL, g.getString(R.string.heading3_import)));
        Intent menu = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, RoomsTest.choose(menu, g.getString(R.string.shortcutslistmenu_import)));
        // The picker's intent is kept only to answer it. The stream for the content URI is
        // registered before the reply because the import reads it when the result arrives.
        Intent pick = shadowOf(main).getNextStartedActivity(); // the file picker
        // a file written by hand: its last line has no newline
        android.net.Uri file = android.net.Uri.parse("content://downloads/actions.act");
        shadowOf(g.getContentResolver()).registerInputStream(file, new java.io.ByteArrayInputStream(
                "ACTION 1 ACTION_CLASS MyActionOnOff ACTION_DISPLAYNAME \"Bedroom on\"\nACTION 1 ACTION_CLASS MyActionOnOff ACTION_GROUP 4".getBytes()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, g.actions.size());
        assertEquals("4", ((MyActionOnOff) g.actions.get(0)).state);
    }

    JSONObject light(String id) throws Exception {
        // Copied through toString under the datastore's lock, so the returned object cannot change
        // while the stub updates the light, and callers read it without the lock.
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("lights").getJSONObject(id).getJSONObject("state").toString()); }
    }

    /** The list row showing the text (any edit row when text is null), made and bound by the list's adapter. */
    static View row(View root, int listId, String text) {
        // MainScreenTest.rows gives the rows the adapter made and bound, and the first match wins.
        for (View row : MainScreenTest.rows(root.findViewById(listId)))
            if (text == null ? row.findViewById(R.id.entry_item_input) != null : MainScreenTest.texts(row, new ArrayList<>()).contains(text)) return row;
        // The message names the missing text, and a null text prints as null.
        throw new AssertionError("no row " + text);
    }

    /** Taps the row's first view that listens for taps. */
    static boolean click(View v) {
        // The view itself is tried before its children, so a clickable row is tapped as a whole.
        if (v.hasOnClickListeners()) return v.performClick();
        // Depth first; only a performClick that returns true stops the search, so children whose
        // tap is not handled are passed over.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }
}
