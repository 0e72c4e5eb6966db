/*
 * Exercises the group widget, with the widget host played by Robolectric's ShadowAppWidgetManager
 * and a BridgeStub server paired before each test. Setup unregisters the manifest providers, so a
 * broadcast reaches a provider only when deliver() hands it over. Each test therefore calls
 * deliver() after every step that sends one. The first test configures a widget for a room,
 * renders it, follows its tap through the loading and popup screens, and checks the group on the
 * stub. The second checks that a second widget is refused once the bridge's settings status is 0.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import de.dravilix.all4hue.activities.ActivityLoading;
import de.dravilix.all4hue.activities.ActivityPopupLight;
import de.dravilix.all4hue.activities.ActivityWidgetGroup;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import de.dravilix.all4hue.widgets.WidgetGroup;
import stubs.bridge.BridgeStub;

/** A group widget: configured through its configure screen, drawn by its provider, its click switches the group. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;
    ShadowAppWidgetManager widgets;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = Paired.bridge(g, stub);
        g.saveAll();
        // The shadow creates widget ids, binds them to a provider and renders their views for the
        // tests.
        widgets = shadowOf(AppWidgetManager.getInstance(g));
        // Robolectric hands a broadcast to every manifest receiver whose filter has its action, ignoring the
        // component an explicit intent names; the providers get them through deliver() as the system gives them
        for (ShadowApplication.Wrapper w : shadowOf(g).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof AppWidgetProvider) g.unregisterReceiver(w.broadcastReceiver);
    }

    void deliver() throws Exception {
        // Only broadcasts naming a component are delivered, each to a new receiver made by
        // reflection, so instance fields of a provider never last from one delivery to the next;
        // implicit broadcasts are dropped.
        for (Intent i : shadowOf(g).getBroadcastIntents())
            if (i.getComponent() != null) ((BroadcastReceiver) Class.forName(i.getComponent().getClassName()).newInstance()).onReceive(g, i);
        // Clearing the record keeps the next deliver() from sending the same broadcasts again.
        shadowOf(g).clearBroadcastIntents();
    }

    @After
    public void stop() { stub.stop(); }

    /** The host places a widget and starts the provider's configure screen with its id, as the launcher does. */
    ActivityWidgetGroup configure(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(g, ActivityWidgetGroup.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(ActivityWidgetGroup.class, intent).setup().get();
    }

    @Test
    public void configuredGroupWidgetSwitchesTheGroup() throws Exception {
        // createWidget returns the new widget's id, which the configure screen receives as
        // EXTRA_APPWIDGET_ID.
        int id = widgets.createWidget(WidgetGroup.class, R.layout.widget_group_layout);
        ActivityWidgetGroup screen = configure(id);
        // Up to 200 idle rounds until the groups are loaded, then five more for the list to show
        // them.
        for (int i = 0; i < 200 && !bridge.isGroupsLoaded(); i++) MainScreenTest.idle();
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        for (View row : MainScreenTest.rows(screen.findViewById(R.id.itemList)))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains("Reading corner")) row.findViewById(R.id.bulb_card).performClick();
        shadowOf(screen).clickMenuItem(R.id.mnu_saveAndExit);
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A host keeps a configured widget only when the result is OK and names the same widget
        // id.
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(4, g.findWidgetById(id).mode);
        deliver(); // the update broadcast to WidgetGroup
        View view = widgets.getViewFor(id);
        assertEquals("Reading corner", ((TextView) view.findViewById(R.id.tvGroupName)).getText().toString());
        // a tap on the widget: the provider opens the loading screen, which refreshes and opens the group's popup
        view.findViewById(R.id.group_widget_layout).performClick();
        // The tap's broadcast reaches the provider only through deliver(); the activity it starts
        // is then taken from the application's record.
        deliver();
        Intent loading = shadowOf(g).getNextStartedActivity();
        assertEquals(ActivityLoading.class.getName(), loading.getComponent().getClassName());
        ActivityLoading loader = Robolectric.buildActivity(ActivityLoading.class, loading).setup().get();
        Intent popupIntent = null;
        // Polls up to 200 rounds for the loader to start the popup; if it never does, popupIntent
        // stays null and the next line fails.
        for (int i = 0; i < 200 && popupIntent == null; i++) { MainScreenTest.idle(); popupIntent = shadowOf(loader).getNextStartedActivity(); }
        assertEquals(ActivityPopupLight.class.getName(), popupIntent.getComponent().getClassName());
        ActivityPopupLight popup = Robolectric.buildActivity(ActivityPopupLight.class, popupIntent).setup().get();
        assertFalse(groupOn());
        popup.findViewById(R.id.imageButton3).performClick();
        // The button only records a service start, which is run by hand.
        Intent sent = shadowOf(g).getNextStartedService();
        Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !groupOn(); i++) MainScreenTest.idle();
        assertTrue(groupOn()); // all_on was false: the popup switches the zone on
    }

    @Test
    public void unlicensedAppHasOneWidget() throws Exception {
        int first = widgets.createWidget(WidgetGroup.class, R.layout.widget_group_layout);
        // Set before the first widget is configured, so even that one is saved under status 0.
        bridge.getSettings().setStatus(0);
        ActivityWidgetGroup screen = configure(first);
        shadowOf(screen).clickMenuItem(R.id.mnu_saveAndExit);
        // The second configure screen finishes at once with the expired toast and a cancelled
        // result, and the widget count stays at one.
        ActivityWidgetGroup second = configure(widgets.createWidget(WidgetGroup.class, R.layout.widget_group_layout));
        assertTrue(second.isFinishing());
        assertEquals(g.getString(R.string.widget_licenseExpired), ShadowToast.getTextOfLatestToast());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertEquals(1, g.getWidgets().size());
    }

    boolean groupOn() throws Exception {
        // Same lock as the stub's request threads, which change group 2's action when the group is
        // switched.
        synchronized (stub.datastore()) {
            return stub.datastore().getJSONObject("groups").getJSONObject("2").getJSONObject("action").getBoolean("on");
        }
    }
}
