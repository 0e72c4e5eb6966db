/*
 * Refreshes scene widgets. For each widget id in the start intent, it looks up the stored
 * WidgetAction and sets the scene icon. When the action's bridge is known, it also attaches a
 * click PendingIntent that starts ServiceBridgeCommand with the bridge data and an immediate
 * command, a delayed command, or both. On Android O and later the service first goes to the
 * foreground with a notification. Every widget id is pushed with updateAppWidget even when no
 * action or bridge is found, and the service stops itself after the loop.
 */
package de.dravilix.all4hue.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.WidgetAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

public class ServiceUpdateWidgetAction extends Service {

    private static final String TAG = "ServiceUpdateWidgetAction";

    /**
     * Returning null means clients cannot bind, so all work happens in the start path in onStart.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // Service need a notifications on O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists keeps the existing channel, so this can
            // run on every start; the builder below must use the same "all4hue" id.
            NotificationChannel notificationChannel = new NotificationChannel("all4hue",getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(ServiceUpdateWidgetAction.this,"all4hue")
                    .a(getString(R.string.app_name))
                    .c(getString(R.string.app_name))
                    .b(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.bridge_v2)
                    .a(true).build();

            // On O and later a service started in the foreground state must call startForeground
            // soon after it starts, so this runs before the widget loop. The id 12345 differs from
            // the ids the other widget services pass.
            startForeground(12345, notification);
        }

        // "appWidgetIds" is the key AppWidgetManager uses for widget id arrays; the loop below
        // expects the extra to be present.
        int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        GlobalData globalData = (GlobalData)getApplicationContext();

        // set new intents
        for (int widgetId:widgetIds) {

            // get the RemoteViews
            RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_action);

            // get the action for this widget
            WidgetAction widgetAction = globalData.findWidgetById(widgetId);

            // Empty - do nothing
            if (widgetAction != null) {

                // it is a scene widget
                if (widgetAction.type == 1) {
                    // get the icon id
                    int icon_id = widgetAction.iconIndex;
                    // iconIndex is used directly as an array index, so it must lie within
                    // WidgetAction.icons.
                    updateViews.setImageViewResource(R.id.widget_icon_scene, WidgetAction.icons[icon_id]);

                    // get the bridge
                    Bridge bridgeConfig = globalData.getBridge(widgetAction.bridgeMac);

                    // found?
                    if (bridgeConfig != null) {

                        // get an intent for the bridge communication service
                        Intent bridgeServiceIntent = new Intent(getApplicationContext(), ServiceBridgeCommand.class);
                        bridgeServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Message type 3 and the bridge MAC, serial number (sent as EXTRA_IP) and
                        // app key are shared by the immediate and delayed commands set below.
                        bridgeServiceIntent.putExtra("EXTRA_MESSAGETYPE", 3);
                        bridgeServiceIntent.putExtra("EXTRA_MAC", bridgeConfig.getSettings().getMacRaw());
                        bridgeServiceIntent.putExtra("EXTRA_IP", bridgeConfig.getSettings().getSerialNumber());
                        bridgeServiceIntent.putExtra("EXTRA_USERNAME", bridgeConfig.getSettings().getAppKey());

                        // immediate action? then set command
                        if (widgetAction.immediate) {
                            // Slot 0 holds the immediate action. PFHS_ALL_OFF selects command 5,
                            // PFHS_ALL_ON selects 4, and any other value is sent as a scene id
                            // with command 1. The match is case-sensitive, and because the
                            // constant comes first, a null slot falls through to the scene branch.
                            if ("PFHS_ALL_OFF".equals(widgetAction.sceneIds[0])) {
                                bridgeServiceIntent.putExtra("EXTRA_COMMAND", 5);
                            }
                            else if ("PFHS_ALL_ON".equals(widgetAction.sceneIds[0])) {
                                bridgeServiceIntent.putExtra("EXTRA_COMMAND", 4);
                            }
                            else {
                                bridgeServiceIntent.putExtra("EXTRA_COMMAND", 1);
                                bridgeServiceIntent.putExtra(("EXTRA_SCENE_ID"), widgetAction.sceneIds[0]);
                            }

                            // The group id comes from the same slot as the scene id, so sceneIds
                            // and groupIds must be filled in parallel.
                            bridgeServiceIntent.putExtra(("EXTRA_GROUP_ID"), widgetAction.groupIds[0]);
                        }

                        // delayed action? then set delayed command
                        if (widgetAction.delayed && (widgetAction.delayTime > 0)) {
                            // if more actions parameter 1 is used
                            int j = (widgetAction.immediate) ? 1 : 0;
                            // The delayed action uses slot 1 when an immediate action is also set,
                            // otherwise slot 0. For example, immediate and delayed both true with
                            // delayTime 10 reads sceneIds[1] and groupIds[1]. A delayTime of 0 or
                            // less drops the delayed command entirely.
                            if ("PFHS_ALL_OFF".equals(widgetAction.sceneIds[j])) {
                                bridgeServiceIntent.putExtra("EXTRA_DELAYED_COMMAND", 5);
                            }
                            else if ("PFHS_ALL_ON".equals(widgetAction.sceneIds[j])) {
                                bridgeServiceIntent.putExtra("EXTRA_DELAYED_COMMAND", 4);
                            }
                            else {
                                bridgeServiceIntent.putExtra("EXTRA_DELAYED_COMMAND", 1);
                                bridgeServiceIntent.putExtra(("EXTRA_DELAYED_SCENE_ID"), widgetAction.sceneIds[j]);
                            }
                            bridgeServiceIntent.putExtra(("EXTRA_DELAYED_GROUP_ID"), widgetAction.groupIds[j]);
                            bridgeServiceIntent.putExtra("EXTRA_DELAYED_ACTION_TIMER", widgetAction.delayTime);
                        }

                        // Start-Up with pending Intent
                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            bridgeServiceIntent.putExtra("EXTRA_FOREGROUND",true);
                            // PendingIntents whose intents differ only in extras are matched as
                            // the same one, so using widgetId as the request code keeps one per
                            // widget. FLAG_UPDATE_CURRENT swaps in the extras built on this run.
                            pendingIntent = PendingIntent.getForegroundService(getApplicationContext(), widgetId, bridgeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        else {
                            pendingIntent = PendingIntent.getService(getApplicationContext(), widgetId, bridgeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        // The click is bound to the whole widget layout, so a tap anywhere sends
                        // the commands.
                        updateViews.setOnClickPendingIntent(R.id.widget_complete, pendingIntent);
                    }
                    else {
                        // no bridge, display info....
                        globalData.showError(201, String.format(globalData.getString(R.string.widget_error_bridge_not_found), widgetAction.bridgeMac),3);
                    }
                }
                else {
                    // this is wrong widget type - error message
                    globalData.logEvent(201, globalData.getString(R.string.widget_error_widget_type_wrong),2);
                }
            }

            // refresh widget layout (icons, preview)
            appWidgetManager.updateAppWidget(widgetId, updateViews);
        }

        // Service has done it's job
        stopSelf();
        // stopSelf only asks the system to stop the service, so super.onStart still runs
        // afterwards.
        super.onStart(intent, startId);
    }
}
