/*
 * Checks that intents sent by other apps reach ActivityExternalEvent and change the BridgeStub's
 * datastore. The setup pairs a Bridge with the stub over https. `send` first asks the package
 * manager where the intent resolves, then creates the activity. Each test then runs the
 * ServiceBridgeCommand that the activity started, and polls the datastore through
 * EffectsTest.waitFor until the expected state appears. `group` and `light` read that datastore
 * under its lock, because the stub's own threads change it at the same time.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dravilix.all4hue.activities.ActivityExternalEvent;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import stubs.bridge.BridgeStub;

/** Intents of other apps (automation tools) switch the stand-in's groups and start or stop an effect. */
@RunWith(RobolectricTestRunner.class)
public class ExternalEventTest {
    BridgeStub stub;
    GlobalData g;

    @Before
    public void pair() throws Exception {
        // This is a JVM-wide system property, so `stop` clears it again; otherwise it would carry
        // over to test classes that run later in the same JVM.
        System.setProperty("robolectric.bindRealServices", "true");
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        // Unlike the other paired setups, this one also stores the whitelist entry's clientkey as
        // the session id, alongside the app key. The streaming test in
        // effectActionTogglesThatEffect starts an effect on this bridge.
        bridge.getSettings().setSessionId(stub.datastore().getJSONObject("config").getJSONObject("whitelist").getJSONObject(stub.username()).getString("clientkey"));
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
    }

    @After
    public void stop() {
        stub.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The intent as another app sends it: the manifest routes it to ActivityExternalEvent. */
    Intent send(String action, String key, Object value) {
        Intent intent = new Intent(action);
        // Only Integer and String values are handled; any other type fails with a
        // ClassCastException at the String cast.
        if (value instanceof Integer) intent.putExtra(key, (Integer) value); else intent.putExtra(key, (String) value);
        ResolveInfo target = g.getPackageManager().resolveActivity(intent, 0);
        // Asserts that the manifest's intent filter routes this action, so a lost filter fails
        // here instead of silently doing nothing.
        assertEquals(ActivityExternalEvent.class.getName(), target.activityInfo.name);
        // Only onCreate runs: the activity is never started or resumed, so the test depends on the
        // work being triggered during creation.
        Robolectric.buildActivity(ActivityExternalEvent.class, intent).create();
        return intent;
    }

    @Test
    public void actionOnSwitchesTheGroupOn() throws Exception {
        // Precondition: light 4 starts off, so the later wait can only pass if the intent switched
        // it on.
        assertFalse(light("4").getBoolean("on"));
        send("de.dravilix.all4hue.action.on", "group_id", 3); // "Bedroom": lights 3 and 4
        EffectsTest.waitFor(() -> light("3").getBoolean("on") && light("4").getBoolean("on"));
    }

    @Test
    public void effectActionTogglesThatEffect() throws Exception {
        stub.startStream(2100);
        // The effect needs the groups loaded first; the wait below holds until exactly one group
        // with state is known.
        g.getBridge(0).connect(g, "ACTION_UPDATE_RESOURCES", false); // the groups the effect streams to
        EffectsTest.waitFor(() -> g.getBridge(0).getGroupsWithState().size() == 1);
        g.preferences.bonfireEtGroup = "4"; // as the bonfire's settings store the "TV area" group
        send("de.dravilix.all4hue.effect.bonfire_entertain", "status", "on");
        // Robolectric only records the service start, so the test builds the service from the
        // recorded intent and runs its command itself.
        Intent command = shadowOf(g).getNextStartedService();
        Robolectric.buildService(ServiceBridgeCommand.class, command).create().startCommand(0, 1);
        // Passes once group 4's stream is active and light 4 has received a colour whose first xy
        // coordinate is above 0.5.
        EffectsTest.waitFor(() -> group("4").getJSONObject("stream").getBoolean("active") && light("4").getJSONArray("xy").getDouble(0) > 0.5);
        shadowOf(g).clearStartedServices(); // binding the effect's service is listed there too
        send("de.dravilix.all4hue.effect.bonfire_entertain", "status", "off");
        // The second command gets start id 2, after the first command's start id 1.
        Robolectric.buildService(ServiceBridgeCommand.class, shadowOf(g).getNextStartedService()).create().startCommand(0, 2);
        EffectsTest.waitFor(() -> !group("4").getJSONObject("stream").getBoolean("active"));
    }

    JSONObject group(String id) throws Exception {
        // Returns a copy made through toString, so the caller reads a snapshot that the stub's
        // threads cannot change afterwards.
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("groups").getJSONObject(id).toString()); }
    }

    JSONObject light(String id) throws Exception {
        synchronized (stub.datastore()) { return new JSONObject(stub.datastore().getJSONObject("lights").getJSONObject(id).getJSONObject("state").toString()); }
    }
}
