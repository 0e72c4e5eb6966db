/*
 * For every posted notification, checks each bridge in turn and runs its notification shortcut
 * when four things hold: the posting app's package is in the bridge's flashOnAppList, the shortcut
 * index is set, it resolves to an action, and the bridge is within its time window. Several
 * bridges can fire for one notification.
 */
package de.dravilix.all4hue.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

// a notification of an app in a bridge's flashOnAppList runs that bridge's notification shortcut within its device times
public class AppNotificationListener extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        GlobalData app = (GlobalData) getApplicationContext();
        for (int i = 0; i < app.getBridgeCount(); i++) {
            Bridge b = app.getBridge(i);
            MyAction action = app.findActionByIndex(b.flashOnAppShortcut);
            if (b.flashOnAppShortcut > -1 && action != null && b.flashOnAppList.contains(sbn.getPackageName()) && b.isWithinTimeWindow())
                action.apply(app, false);
        }
    }
}
