/*
 * Holds the display and connection data for one bridge, whether it came from discovery or from a
 * configured Bridge. The constructor lowercases the MAC address and bridge id so that equals,
 * which compares only host and MAC, matches entries from different sources. loadAll builds one
 * entry per configured bridge and sorts them by sortOrder and then by name.
 */
package bridge.api;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class BridgeInfo implements Serializable, Comparable {
    public String host = "";
    public int port = 0;
    public boolean secure = false;
    public String macAddress = "";
    public String bridgeId = "";
    public String name = "";
    public String serialNumber = "";
    public String version = "";
    public String softwareVersion = "";
    public int type = 0;
    public int iconResId = 2131230896; // drawable resource id
    public String meta = "";
    public String subtitle = "";
    public int sortOrder = -1;
    public boolean selected = false;

    /**
     * A null or empty MAC or bridge id leaves the field as "". The MAC is passed through
     * HostScanTask.formatMacAddress before lowercasing, and an empty result also keeps "". modelId
     * is stored in meta.
     */
    public BridgeInfo(String host, int port, boolean secure, String macAddress, String bridgeId, String modelId) {
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.meta = modelId;

        if (macAddress != null && macAddress.length() > 0) {
            macAddress = HostScanTask.formatMacAddress(macAddress);
            if (macAddress != null && macAddress.length() > 0) {
                this.macAddress = macAddress.toLowerCase();
            }
        }
        if (bridgeId != null && bridgeId.length() > 0) {
            this.bridgeId = bridgeId.toLowerCase();
        }
    }

    public static BridgeInfo fromBridge(GlobalData app, Bridge bridge) {
        // The host field is filled from the settings' getSerialNumber(), and the bridge id is left
        // empty.
        BridgeInfo result = new BridgeInfo(
                bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().supportsHttps(),
                bridge.getSettings().getMacAddress(), "", bridge.getSettings().extra);

        result.name = bridge.getSettings().name;
        result.iconResId = bridge.getBridgeSmallIconResource();
        // type is 0 when modelId is empty or starts with "BSB", and 1 otherwise.
        result.type = bridge.getSettings().modelId.length() == 0 || bridge.getSettings().modelId.startsWith("BSB") ? 0 : 1;
        result.subtitle = bridge.getSettings().getStatusText(app, true);
        result.sortOrder = bridge.sortOrder;
        result.softwareVersion = bridge.getSettings().swVersion;
        result.version = bridge.getSettings().apiVersion;

        return result;
    }

    public static ArrayList loadAll(GlobalData app) {
        ArrayList<BridgeInfo> result = new ArrayList<BridgeInfo>();
        int bc = app.getBridgeCount();
        for (int i = 0; i < bc; i++) {
            result.add(BridgeInfo.fromBridge(app, app.getBridge(i)));
        }
        Collections.sort(result);

        return result;
    }

    public int compareWith(BridgeInfo o) {
        // Orders by ascending sortOrder and breaks ties by name, ignoring case. For example,
        // sortOrder 1 against 3 gives -2, so the first entry sorts first; equal orders fall back
        // to comparing "alpha" with "Beta".
        int result = sortOrder - o.sortOrder;
        if (result == 0) {
            result = name.compareToIgnoreCase(o.name);
        }
        return result;
    }

    public int compareTo(Object other) {
        return compareWith((BridgeInfo) other);
    }

    /**
     * Two entries are equal when host and macAddress match, even if their names, ports or ids
     * differ.
     */
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;

        BridgeInfo otherBi = (BridgeInfo) other;
        if (host == null) {
            if (otherBi.host != null)
                return false;
        } else {
            if (!host.equals(otherBi.host))
                return false;
        }

        if (macAddress == null) {
            if (otherBi.macAddress != null)
                return false;
        } else {
            if (!macAddress.equals(otherBi.macAddress))
                return false;
        }

        return true;
    }

    public String toString() {
        return name + " (" + macAddress + ")";
    }
}
