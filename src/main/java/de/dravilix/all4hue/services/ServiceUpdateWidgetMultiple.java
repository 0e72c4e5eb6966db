/*
 * Refreshes four-slot scene widgets. For each widget id it builds a layout whose widget_start view
 * opens the app. It then reads each slot's stored value from GlobalData, shows an icon and name
 * for it, and, if the value is non-empty and the widget's bridge is known, attaches a click
 * PendingIntent that starts ServiceBridgeCommand with the matching command. Without a stored
 * action or a known bridge, only the app-start click is set. On O and later the service first
 * posts a foreground notification, and it stops itself after every widget has been pushed.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityStartup;
import de.dravilix.all4hue.components.SceneInfo;
import de.dravilix.all4hue.components.WidgetAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

public class ServiceUpdateWidgetMultiple extends Service {

    private static final String TAG = "ServiceUpdateWidgetMultiple";

    // Store as array
    int sceneIconIds[] = {R.id.widget_icon_scene_1, R.id.widget_icon_scene_2, R.id.widget_icon_scene_3, R.id.widget_icon_scene_4};
    /**
     * sceneIconIds and sceneTextIds are parallel: index i in both belongs to slot i, the same
     * index passed to getWidgetValue and findSceneForWidget. The slot loop runs four times, so
     * each array needs four entries.
     */
    int sceneTextIds[] = {R.id.widget_text_scene_1, R.id.widget_text_scene_2, R.id.widget_text_scene_3, R.id.widget_text_scene_4};

    /**
     * Returning null means the service cannot be bound; it works only through onStart.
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
            NotificationChannel notificationChannel = new NotificationChannel("all4hue",getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(ServiceUpdateWidgetMultiple.this,"all4hue")
                    .a(getString(R.string.app_name))
                    .c(getString(R.string.app_name))
                    .b(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.bridge_v2)
                    .a(true).build();

            // Uses its own notification id, 23456, which differs from the ids the other widget
            // services pass to startForeground.
            startForeground(23456, notification);
        }

        int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        GlobalData globalData = (GlobalData)getApplicationContext();

        // Set correct image (error or correct)
        for (int widgetId:widgetIds)
        {
            // get the RemoteViews
            RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_multiple);

            // On click Start App
            Intent startapp = new Intent(getApplicationContext(), ActivityStartup.class);
            startapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every widget gets the same app-start intent, so request code 0 and no flags are
            // enough. Slot clicks are bound to the icon views, not to widget_start.
            PendingIntent startAppPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, startapp, 0);
            updateViews.setOnClickPendingIntent(R.id.widget_start, startAppPendingIntent);

            // get the action for this widget
            WidgetAction widgetAction = globalData.findWidgetById(widgetId);

            // A widget with no stored action is pushed with only the app-start click and the
            // layout's default slot content.
            if (widgetAction != null) {

                // get the bridge
                Bridge bridgeConfig = globalData.getBridge(widgetAction.bridgeMac);

                // found?
                if (bridgeConfig != null) {

                    // Display sceneIds
                    for (int id=0; id < 4; id++) {

                        // get the scene Id
                        String sceneName = globalData.getString(R.string.scenes_unknown);
                        // The value is compared and length-checked below, so getWidgetValue must
                        // not return null for slots 0 to 3.
                        String sceneId = globalData.getWidgetValue(widgetId, id);

                        // if all off or on - otherwise scene
                        if (sceneId.equalsIgnoreCase("PFHS_ALL_ON")) {
                            // PFHS_ALL_ON and PFHS_ALL_OFF both use the item_scene_off drawable;
                            // only the label differs. These checks ignore case, unlike the command
                            // choice in the single-action widget service.
                            updateViews.setImageViewResource(sceneIconIds[id], R.drawable.item_scene_off);
                            sceneName = getString(R.string.scenes_lights_on);
                        }
                        else if (sceneId.equalsIgnoreCase("PFHS_ALL_OFF")) {
                            updateViews.setImageViewResource(sceneIconIds[id], R.drawable.item_scene_off);
                            sceneName = getString(R.string.scenes_lights_off);
                        }
                        else {
                            // Show information about scene
                            SceneInfo sceneInfo = globalData.findSceneForWidget(bridgeConfig, widgetId, id);

                            // Display scene with unknown scene
                            if (sceneInfo != null) {

                                // The looked-up id replaces the stored value, so the click command
                                // carries sceneInfo.id rather than the raw slot value.
                                sceneId = sceneInfo.id;
                                sceneName = sceneInfo.name;

                                // Prepare Bitmap
                                int width  = (int) getResources().getDimension(R.dimen.list_icon_size_verysmall);
                                // The bitmap is square, using the very-small list icon size for
                                // both sides.
                                int height = width;
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                                // Bitmap as Canvas
                                Canvas canvas = new Canvas(bitmap);

                                // set Bitmap
                                Drawable icon = SceneInfo.createIcon(getApplicationContext(), sceneInfo, width, height, true);

                                // display the scene ?
                                if (icon != null) {
                                    // createIcon received the same width and height as the bitmap,
                                    // so drawing here fills the bitmap that RemoteViews then sends
                                    // to the launcher.
                                    icon.draw(canvas);
                                    updateViews.setImageViewBitmap(sceneIconIds[id], bitmap);
                                }
                                else {
                                    // no scene image, display Icon
                                    updateViews.setImageViewResource(sceneIconIds[id], R.drawable.item_scene);
                                }
                            }
                            else {
                                // Not applicable
                                updateViews.setImageViewResource(sceneIconIds[id], R.drawable.item_na);
                            }
                        }

                        // sceneId available
                        if (sceneId.length() > 0) {

                            // get an intent for the bridge communication service
                            Intent bridgeServiceIntent = new Intent(getApplicationContext(), ServiceBridgeCommand.class);
                            // A slot whose scene lookup failed still gets a click intent carrying
                            // its raw stored value, as long as that value is non-empty; only an
                            // empty value leaves the slot without a click and with just the icon
                            // and label.
                            bridgeServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // set message type and bridge mac, ip and user
                            bridgeServiceIntent.putExtra("EXTRA_MESSAGETYPE", 3);
                            bridgeServiceIntent.putExtra("EXTRA_MAC", bridgeConfig.getSettings().getMacRaw());
                            bridgeServiceIntent.putExtra("EXTRA_IP", bridgeConfig.getSettings().getSerialNumber());
                            bridgeServiceIntent.putExtra("EXTRA_USERNAME", bridgeConfig.getSettings().getAppKey());

                            // set command depending on "SceneId: all off, all on or other
                            if (sceneId.equalsIgnoreCase("PFHS_ALL_OFF")) {
                                // Matching again ignores case, so a value such as pfhs_all_off
                                // still selects command 5. Any other value is sent as a scene id
                                // with command 1.
                                bridgeServiceIntent.putExtra("EXTRA_COMMAND", 5);
                            }
                            else if (sceneId.equalsIgnoreCase("PFHS_ALL_ON")) {
                                bridgeServiceIntent.putExtra("EXTRA_COMMAND", 4);
                            }
                            else {
                                bridgeServiceIntent.putExtra("EXTRA_COMMAND", 1);
                                bridgeServiceIntent.putExtra(("EXTRA_SCENE_ID"), sceneId);
                            }

                            PendingIntent pendingIntent;
                            // Each slot needs its own PendingIntent, because intents that differ
                            // only in extras are matched as one. Shifting the slot into the upper
                            // bits gives distinct codes; for example, slot 2 of widget 37 gives
                            // 131072 + 37 = 131109. Codes stay unique while widget ids are below
                            // 65536.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                // Set only on this path, where the start goes through
                                // getForegroundService.
                                bridgeServiceIntent.putExtra("EXTRA_FOREGROUND", true);
                                // use RequestCode = (id<<16) + widgetId
                                pendingIntent = PendingIntent.getForegroundService(getApplicationContext(), ( (id<<16) + widgetId), bridgeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            } else {

                                // Start-Up with pending Intent - RequestCode = (id<<16) + widgetId
                                pendingIntent = PendingIntent.getService(getApplicationContext(), ((id << 16) + widgetId), bridgeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            // overwrite the pendingIntent for start app
                            updateViews.setOnClickPendingIntent(sceneIconIds[id], pendingIntent);
                        }

                        // set text
                        updateViews.setTextViewText(sceneTextIds[id], sceneName);
                    }
                }
                else {
                    // no bridge, display info....
                    globalData.showError(202, String.format(globalData.getString(R.string.widget_error_bridge_not_found), widgetAction.bridgeMac),3);
                }
            }

            // refresh widget layout (icons, preview)
            appWidgetManager.updateAppWidget(widgetId, updateViews);
        }

        // Service has done it's job
        stopSelf();
        // stopSelf only requests the stop, so super.onStart still runs after it.
        super.onStart(intent, startId);
    }
}
