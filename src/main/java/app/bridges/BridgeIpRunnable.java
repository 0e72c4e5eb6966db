/*
 * Runs on the UI thread once BridgeIpCallback has validated the input, logs whether an existing
 * bridge is being updated or a new one added, and starts the fragment's address check. The matcher
 * has already matched, so group() yields the whole entered address.
 */
package app.bridges;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.regex.Matcher;

class BridgeIpRunnable implements Runnable {
    final BridgeIpCallback callback;
    final Matcher matcher;
    final int port;
    final boolean secure;

    BridgeIpRunnable(BridgeIpCallback c, Matcher m, int p, boolean s)
    {
        this.callback = c;
        this.matcher = m;
        this.port = p;
        this.secure = s;
    }

    @Override
    public void run() {
        Bridge bridge = callback.bridge;
        GlobalData globalData = callback.fragment.globalData;
        if (bridge != null) {
            // Update existing entry
            globalData.logContent("action", "bridge_ip_set");
            callback.fragment.checkBridgeAddress(this.matcher.group(), this.port, bridge.getSettings().getMacRaw(), this.secure);
        } else {
            // Add new entry
            globalData.logContent("action", "bridges_new_bridge");
            // An empty id makes checkBridgeAddress treat the responder as a new bridge instead of
            // comparing it with a stored one.
            callback.fragment.checkBridgeAddress(this.matcher.group(), this.port, "", this.secure);
        }
    }
}
