/*
 * Robolectric tests that run against a fresh local BridgeStub paired through Paired.bridge. They
 * check that a refresh loads the stub's datastore into the Bridge model, and that light commands
 * pass through ServiceBridgeCommand to either change the stub's light state or land in the app's
 * error log. They also check that the ApiErrors colour conversions round-trip and that ItemAdapter
 * maps flat list positions onto its sections. setUp starts the stub and tearDown stops it, so no
 * test sees another test's datastore changes.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ColorMath.ApiErrors;
import app.adapter.ItemAdapter;
import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;
import app.hue.ui.LogEntry;
import d2.LightInfo;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

/** The core the screens rest on: refresh from the bridge, commands to it, colour maths, sectioned lists. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Passed with every light command. The same value is given to the commands that succeed and to
     * the one that fails.
     */
    static final String MAC = "00:17:88:12:34:56";
    BridgeStub stub;
    GlobalData app;
    Bridge bridge;

    @Before
    public void setUp() throws Exception {
        // A new stub for every test, so a command sent by one test cannot leave its mark on the
        // datastore read by the next.
        stub = BridgeStub.start(0, 0);
        app = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = Paired.bridge(app, stub);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void refreshParsesTheDatastoreIntoTheModel() throws Exception {
        // connect only starts the refresh; the status stays -1 until its results reach the model.
        bridge.connect(app, "ACTION_UPDATE_RESOURCES", false);
        // Polls at most 200 times 50 ms, about 10 s. Idling the main looper delivers results the
        // refresh posted to it.
        for (int i = 0; i < 200 && bridge.getSettings().getStatus() == -1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, bridge.getSettings().getStatus());
        assertEquals("Bridge stand-in", bridge.getSettings().name);
        assertEquals("1960000000", bridge.getSettings().swVersion);
        assertEquals(60, bridge.getSettings().versionMinor);
        assertEquals("BSB002", bridge.getSettings().modelId);
        // The bridge is reached at the local address, so the serial number read back is that
        // address.
        assertEquals("127.0.0.1", bridge.getSettings().getSerialNumber());
        assertEquals("[Bloom, Ceiling, Hallway, Plug, Reading lamp]", names(bridge.getLights()));
        assertEquals(5, ((LightInfo) bridge.getLights().get(1)).groupId); // points_capable, from the v2 resources
        assertEquals("[Bedroom, Bridge, Living room, Reading corner, TV area]", names(bridge.getGroups()));
        assertEquals("[Bright, Reading, Relax]", names(bridge.getScenes()));
        assertEquals(9, bridge.getSensors().size());
        // Timers and alarms come back as two lists, joined here so one string checks both.
        assertEquals("[Bedroom off][Wake up]", names(bridge.getTimers()) + names(bridge.getAllAlarms()));
        assertEquals("[Dimmer on, Motion light]", names(bridge.getRules()));
    }

    @Test
    public void lightCommandReachesTheBridge() throws Exception {
        JSONObject state = stub.datastore().getJSONObject("lights").getJSONObject("1").getJSONObject("state");
        // The call only queues a service intent; runService is what executes it against the stub.
        LightInfo.sendColorXy("127.0.0.1", stub.username(), MAC, app, "1", 0.2f, 0.3f, "", 0);
        // The stub writes the datastore from its own thread, so reads here lock the same object.
        runService(() -> { synchronized (stub.datastore()) { return state.optJSONArray("xy").optDouble(0) == 0.2; } });
        synchronized (stub.datastore()) { assertEquals(0.3, state.getJSONArray("xy").getDouble(1), 1e-9); }
        // an unknown user gets the bridge's error 1, which the app logs under the request's code
        LightInfo.sendEnabled("127.0.0.1", "nobody", MAC, app, "1", false, "", 0);
        runService(() -> { synchronized (app.getErrorLog()) { return app.getErrorLog().size() > 0; } });
        LogEntry entry = (LogEntry) app.getErrorLog().get(0);
        assertEquals(55, entry.category);
        assertEquals("1unauthorizeduserunauthorizeduser", entry.message);
        // The rejected request left the light's "on" untouched.
        synchronized (stub.datastore()) { assertTrue(state.getBoolean("on")); }
    }

    /**
     * Takes the next queued service intent and runs it in ServiceBridgeCommand. The intents are
     * consumed in the order they were sent, so each send needs exactly one runService. The request
     * completes off this thread, so done is polled for up to 10 s.
     */
    void runService(BooleanSupplier done) throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(ServiceBridgeCommand.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void colourMathsRoundTrip() {
        for (int c : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.rgb(255, 140, 20), Color.rgb(90, 30, 255)}) {
            int back = ApiErrors.xyToColor(ApiErrors.colorToXy(c, ""), "");
            // Each channel may drift by 2 because of rounding through xy. The hex string names the
            // failing colour.
            assertTrue(Integer.toHexString(back), Math.abs(Color.red(back) - Color.red(c)) <= 2
                    && Math.abs(Color.green(back) - Color.green(c)) <= 2 && Math.abs(Color.blue(back) - Color.blue(c)) <= 2);
        }
        // Black has no chromaticity, so it maps to the D65 white point.
        assertArrayEquals(new float[]{0.3127f, 0.329f}, ApiErrors.colorToXy(Color.BLACK, ""), 1e-4f);
        int edge = ApiErrors.xyToColor(new float[]{0.75f, 0.25f}, ""); // outside the gamut: scaled and clamped
        // An x of 0.75 lies past the red corner, so red saturates at 255 and green drops to 0.
        assertTrue(Color.red(edge) == 255 && Color.green(edge) == 0);
        float[] d65 = ApiErrors.temperatureToXy(6500, "");
        assertArrayEquals(new float[]{0.3135f, 0.3237f}, d65, 1e-3f);
        // 1e6 / 6500 is about 153.8, which is 6500 K expressed in mired.
        assertArrayEquals(d65, ApiErrors.temperatureToXy(1e6 / 6500, ""), 1e-5f); // mired in, same point
        assertArrayEquals(new float[]{0.5267f, 0.4133f}, ApiErrors.temperatureToXy(2000, ""), 1e-3f);
    }

    @Test
    public void itemAdapterMapsPositionsAcrossSections() {
        // A one-element array lets the anonymous sections record the last bound position.
        int[] bound = {-1};
        ItemAdapter adapter = new ItemAdapter();
        // Header plus 3 items gives 4 rows. The second section, with header, 2 items and footer,
        // adds 4 more, for 8 in total.
        String first = adapter.addSection(section(new ListItemConfig.Builder(1).setHeaderLayout(2).build(), 3, bound));
        StatefulAdapter second = section(new ListItemConfig.Builder(1).setHeaderLayout(2).setFooterLayout(3).build(), 2, bound);
        adapter.addSection(second);
        assertEquals(8, adapter.getItemCount());
        assertEquals(ItemAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(ItemAdapter.VIEW_TYPE_ITEM, adapter.getItemViewType(3));
        // Positions 4 to 7 belong to the second section, whose view types are the base types plus
        // 6.
        assertEquals(6 + ItemAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(4));
        assertEquals(6 + ItemAdapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(7));
        assertSame(second, adapter.getListItem(5));
        // Position 3 is the first section's third item, after its header at 0.
        assertEquals(2, adapter.getSubIndex(3));
        // In the second section the header is at 4 and the items at 5 and 6, so position 6 is item
        // 1.
        assertEquals(1, adapter.getSubIndex(6));
        adapter.onBindViewHolder(new ItemAdapter.PlaceholderViewHolder(new View(app)), 6);
        // Binding is passed on to the owning section with its local index.
        assertEquals(1, bound[0]);
        adapter.removeSection(first);
        // Only the second section's 4 rows remain, and they keep their offset view types.
        assertEquals(4, adapter.getItemCount());
        assertEquals(6 + ItemAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(0, adapter.getSubIndex(1));
    }

    /**
     * The holders can be null because the test binds through a PlaceholderViewHolder.
     */
    StatefulAdapter section(ListItemConfig config, int count, int[] bound) {
        return new StatefulAdapter(config) {
            public RecyclerView.ViewHolder createHeaderHolder(View v) { return null; }
            public RecyclerView.ViewHolder createItemHolder(View v) { return null; }
            public int getLoadedCount() { return count; }
            public void onBindLoaded(RecyclerView.ViewHolder h, int position) { bound[0] = position; }
            public void onBindHeader(RecyclerView.ViewHolder h) { }
        };
    }

    static String names(ArrayList<?> list) throws Exception {
        ArrayList<Object> out = new ArrayList<>();
        // Reads each element's public field "name" by reflection; an element without such a field
        // makes this throw.
        for (Object o : list) out.add(o.getClass().getField("name").get(o));
        return out.toString();
    }
}
