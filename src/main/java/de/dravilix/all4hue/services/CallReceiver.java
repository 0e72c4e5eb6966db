/*
 * Reacts only to a ringing phone state. It then runs apply(app, false) for every bridge whose call
 * shortcut resolves to an action and which is within its time window.
 */
package de.dravilix.all4hue.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

// PHONE_STATE: when a call rings, runs each bridge's call shortcut (flashOnCallShortcut) within its device times
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing with the constant first also covers a missing state extra, which returns early
        // just like the offhook and idle states.
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
            return;
        GlobalData app = (GlobalData) context.getApplicationContext();
        for (int i = 0; i < app.getBridgeCount(); i++) {
            Bridge b = app.getBridge(i);
            MyAction action = app.findActionByIndex(b.flashOnCallShortcut);
            if (b.flashOnCallShortcut > -1 && action != null && b.isWithinTimeWindow())
                action.apply(app, false);
        }
    }
}
