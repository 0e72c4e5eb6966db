/*
 * On each job run, replaces the shared NetworkHelper on the application and, when connected, runs
 * the matching wifi events of every bridge. It then schedules the next job.
 */
package de.dravilix.all4hue.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.NetworkHelper;
import de.dravilix.all4hue.data.WifiEvent;

// job 1978: runs the wifi events of every bridge after a network change, then waits for the next
public class JobWifiReceiver extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        GlobalData app = (GlobalData) getApplicationContext();
        NetworkHelper net = new NetworkHelper(app);
        app.networkHelper = net;
        if (net.connected) {
            for (int i = 0; i < app.getBridgeCount(); i++) {
                Bridge b = app.getBridge(i);
                for (Object o : b.wifiEvents) {
                    WifiEvent ev = (WifiEvent) o;
                    // An event runs when its mode is above 0 and it either applies to any network
                    // (selection 0) or its netname matches the current SSID, ignoring case.
                    if (ev.mode > 0 && (ev.selection == 0 || ev.netname.equalsIgnoreCase(net.ssid)))
                        ev.execute(app, b.getSettings().getSerialNumber(), b.getSettings().getPort(), b.getSettings().getAppKey(),
                                b.getSettings().getSessionId(), b.getSettings().supportsHttps());
                }
            }
        }
        // Rescheduled even when not connected, so a later network change is still seen.
        app.scheduleWifiJob();
        // false tells the JobService that all work finished within this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
