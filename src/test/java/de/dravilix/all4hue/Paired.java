/*
 * Builds a Bridge whose settings point at a running BridgeStub, with the stub's username as app
 * key, HTTPS switched on and both of the stub's ports, then registers it in GlobalData so a test
 * starts with a bridge already paired.
 */
package de.dravilix.all4hue;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** A bridge paired with the stand-in and stored in GlobalData, as the app stores one after pairing. */
final class Paired {
    static final String MAC = "00:17:88:12:34:56";

    static Bridge bridge(GlobalData g, BridgeStub stub) {
        Bridge bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw(MAC);
        bridge.getSettings().setAppKey(stub.username());
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        return bridge;
    }
}
