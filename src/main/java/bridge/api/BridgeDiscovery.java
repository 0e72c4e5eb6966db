/*
 * Finds bridges on the local network through Android NSD discovery of "_hue._tcp", then probes
 * each resolved address in turn over HTTPS on port 443. Discovery stops once no new service has
 * appeared for 5 s. The stop callback then starts sequential fetching, which reports the collected
 * BridgeInfo list to the listener once every host has been tried.
 */
package bridge.api;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import java.net.InetAddress;
import java.util.ArrayList;

public class BridgeDiscovery  implements NsdManager.DiscoveryListener {
    private Context context = null;
    private ArrayList foundBridges = new ArrayList();
    private ArrayList pendingHosts = new ArrayList();
    private int index = 0;
    private OnBridgesFoundListener listener = null;
    private NsdManager nsdManager = null;
    /**
     * Created in a field initializer, so the object must be constructed on a thread with a Looper;
     * the timeout runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The timeout's only job is to stop discovery. The resulting onDiscoveryStopped or
     * onStopDiscoveryFailed callback then begins fetching.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            nsdManager.stopServiceDiscovery(BridgeDiscovery.this);
        }
    };

    public BridgeDiscovery(Context context, OnBridgesFoundListener listener) {
        this.context = context;
        this.listener = listener;
        nsdManager = (android.net.nsd.NsdManager) context.getSystemService(Context.NSD_SERVICE);
        handler.postDelayed(timeoutRunnable, 5000);
        nsdManager.discoverServices("_hue._tcp", NsdManager.PROTOCOL_DNS_SD, this);
    }

    // from onDiscoveryStopped + onStopDiscoveryFailed + onServiceLost
    private void startFetching() {
        if (pendingHosts.size() > 0) {
            fetchNextHost();
        } else {
            listener.onBridgesFound(foundBridges);
        }
    }

    @Override
    public void onDiscoveryStarted(String regType) {
    }

    @Override
    public void onDiscoveryStopped(String regType) {
        startFetching();
    }

    @Override
    public void onServiceFound(final NsdServiceInfo service) {
        // Each found service removes the pending timeout and posts it again. The 5 s window
        // therefore restarts with every new service.
        handler.removeCallbacks(timeoutRunnable);
        nsdManager.resolveService(service, new AddressResolver());
        handler.postDelayed(timeoutRunnable, 5000);
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        startFetching();
    }

    @Override
    public void onStartDiscoveryFailed(String regType, int errorCode) {
        // Discovery never started, so the timeout is removed and the listener gets the list as it
        // is, without any probing.
        handler.removeCallbacks(timeoutRunnable);
        listener.onBridgesFound(foundBridges);
    }

    @Override
    public void onStopDiscoveryFailed(String regType, int errorCode) {
        startFetching();
    }

    private void fetchNextHost() {
        // index counts hosts already probed. When it reaches the list size, every host has had its
        // turn and the results are delivered.
        if (index == pendingHosts.size()) {
            listener.onBridgesFound(foundBridges);
            return;
        }

        final String host = (String) pendingHosts.get(index);

        // Both outcomes advance index and call fetchNextHost again, so probes run one after
        // another and one failing host does not stop the rest.
        BridgeNameTask.ProbeParams params = new BridgeNameTask.ProbeParams(host, 443, true, new ConfigCallback() {
            @Override
            public void onBridgeInfo(String name, String macAddress, String modelId, String softwareVersion) {
                // The bridge id is left empty because the name probe does not supply one.
                BridgeInfo info = new BridgeInfo(host, 443, true, macAddress, "", modelId);
                info.name = name;
                info.softwareVersion = softwareVersion;
                foundBridges.add(info);
                index++;
                fetchNextHost();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                index++;
                fetchNextHost();
            }
        });
        BridgeNameTask nameTask = new BridgeNameTask();
        nameTask.execute(params);
    }

    public interface OnBridgesFoundListener {
        public void onBridgesFound(ArrayList<BridgeInfo> pFoundBridgesList);
    }

    private class AddressResolver implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo pServiceInfo, int pErrorCode) {
        }

        @Override
        public void onServiceResolved(NsdServiceInfo pServiceInfo) {
            InetAddress host = pServiceInfo.getHost();
            String ipv4 = host.getHostAddress();
            // Only resolved services are added. A failed resolution is ignored, so that service is
            // never probed.
            pendingHosts.add(ipv4);
        }
    }
}
