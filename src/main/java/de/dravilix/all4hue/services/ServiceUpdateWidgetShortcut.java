/*
 * Refreshes shortcut widgets. For each widget whose stored WidgetAction has type 2, it loads the
 * linked MyAction and draws that action's background as a square rounded bitmap sized from the
 * widget's current options. It then shows either the action's icon or its label, and if the
 * action's bridge is known, attaches a click PendingIntent that starts ServiceBridgeCommand with
 * extras filled by the action. Widgets with no stored action, another type, or a missing MyAction
 * are still pushed with the plain layout. On O and later the service first posts a foreground
 * notification, and it stops itself after the loop.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.WidgetAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

public class ServiceUpdateWidgetShortcut extends Service {

    private static final String TAG = "ServiceUpdateWidgetShortcut";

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

            Notification notification = new NotificationCompat.Builder(ServiceUpdateWidgetShortcut.this,"all4hue")
                    .a(getString(R.string.app_name))
                    .c(getString(R.string.app_name))
                    .b(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.bridge_v2)
                    .a(true).build();

            // Uses its own notification id, 34567, which differs from the ids the other widget
            // services use.
            startForeground(34567, notification);
        }

        int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        GlobalData globalData = (GlobalData)getApplicationContext();

        // Size for the bitmap (in dp), kept for the next widget if no options are available
        int x, y;
        // 300 by 200 dp is also the fallback passed to each getInt below when an option key is
        // absent.
        x = 300;
        y = 200;

        // set new intents
        for (int widgetId:widgetIds) {

            // get the RemoteViews
            RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_shortcut);

            // get the action for this widget
            WidgetAction widgetAction = globalData.findWidgetById(widgetId);

            // Empty - do nothing
            if (widgetAction != null) {
                // handle only shortcut
                if (widgetAction.type == 2) {

                    // get myAction
                    MyAction myAction = null;
                    // actionId links the widget to a MyAction. A null result is logged with code
                    // 203 further down and leaves the layout with no background, icon or click.
                    myAction = globalData.getAction(widgetAction.actionId);

                    // Display the icons image...
                    if (myAction != null) {

                        // define color used in stroke, corners and icon
                        int color = 0xFFFFFFFF;

                        // Load the GradientDrawable from myAction
                        GradientDrawable gradientDrawable = (GradientDrawable)myAction.getBackground(getApplicationContext(),color);
                        // The cast above needs getBackground to return a GradientDrawable. The
                        // corner radius, rectangle shape and stroke set here all use the same
                        // white color passed to getBackground.
                        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.corner_size_cardview_gradient));
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setStroke((int)getResources().getDimension(R.dimen.frame_size_widget_v4), color);

                        // Use width of the screen and crop it for landscape or for portrait stick to current size
                        Bundle info = appWidgetManager.getAppWidgetOptions(widgetId);
                        // The options hold the widget's size range in dp, or null, in which case
                        // the previous x and y are kept.
                        if (info != null) {

                            // Portrait
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                // In portrait a widget is shown at its minimum width and maximum
                                // height, and in landscape at its maximum width and minimum
                                // height, so these pairs pick the size actually on screen.
                                x = info.getInt("appWidgetMinWidth",300);
                                y = info.getInt("appWidgetMaxHeight",200);
                            }
                            // Landscape
                            else {
                                x = info.getInt("appWidgetMaxWidth",300);
                                y = info.getInt("appWidgetMinHeight",200);
                            }
                        }

                        // width and height in pixels
                        int width = (int) (x * getResources().getDisplayMetrics().density);
                        // Multiplying by the display density turns dp into pixels, and the cast
                        // truncates. For example, 300 by 200 dp at density 2.0 gives 600 by 400
                        // pixels.
                        int height = (int) (y * getResources().getDisplayMetrics().density);

                        // use a square bitmap
                        if (width > height) width = height;
                        // After the previous line, width is never above height, so this fires only
                        // when height was larger. Both end at the smaller side, 400 by 400 in the
                        // example.
                        if (height > width) height = width;

                        // Prepare Bitmap
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        // Bitmap as Canvas
                        Canvas canvas = new Canvas(bitmap);

                        // A Drawable draws only inside its bounds, so they must match the bitmap
                        // before draw is called.
                        gradientDrawable.setBounds( 0, 0, width, height);
                        gradientDrawable.draw(canvas);

                        // The background is sent as a bitmap because RemoteViews cannot carry the
                        // drawable itself.
                        updateViews.setImageViewBitmap(R.id.widget_shortcut_background, bitmap);

                        // set the icon
                        if (widgetAction.displayMode == 0) {
                            // displayMode 0 shows only the action's icon; any other value hides
                            // the icon and shows a text label instead.
                            updateViews.setViewVisibility(R.id.widget_shortcut_name, View.GONE);
                            updateViews.setViewVisibility(R.id.widget_shortcut_icon, View.VISIBLE);
                            updateViews.setImageViewResource(R.id.widget_shortcut_icon, myAction.getIconId());
                        } else {
                            updateViews.setViewVisibility(R.id.widget_shortcut_name, View.VISIBLE);
                            updateViews.setViewVisibility(R.id.widget_shortcut_icon, View.GONE);

                            String text = myAction.label;
                            // An empty action label falls back to the widget's own name.
                            if (text.length() == 0) {
                                text = widgetAction.name;
                            }
                            updateViews.setTextViewText(R.id.widget_shortcut_name, text);
                        }

                        // get the bridge
                        Bridge bridgeConfig = globalData.getBridge(myAction.bridgeMac);

                        // found?
                        if (bridgeConfig != null) {

                            // get an intent for the bridge communication service
                            Intent bridgeServiceIntent = new Intent(getApplicationContext(), ServiceBridgeCommand.class);
                            bridgeServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // fillIntent writes the action's extras first. The bridge extras and
                            // message type 3 put after it replace any values it set under the same
                            // keys.
                            myAction.fillIntent(bridgeServiceIntent, getApplicationContext());

                            bridgeServiceIntent.putExtra("EXTRA_IP", bridgeConfig.getSettings().getSerialNumber());
                            bridgeServiceIntent.putExtra("EXTRA_USERNAME", bridgeConfig.getSettings().getAppKey());
                            bridgeServiceIntent.putExtra("EXTRA_MAC", bridgeConfig.getSettings().getMacRaw());
                            bridgeServiceIntent.putExtra("EXTRA_MESSAGETYPE", 3);

                            // Start-Up with pending Intent
                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                bridgeServiceIntent.putExtra("EXTRA_FOREGROUND",true);
                                // widgetId as the request code keeps each widget's PendingIntent
                                // separate, and FLAG_UPDATE_CURRENT replaces its extras with the
                                // ones built on this run.
                                pendingIntent = PendingIntent.getForegroundService(getApplicationContext(), widgetId, bridgeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            else {
                                pendingIntent = PendingIntent.getService(getApplicationContext(), widgetId, bridgeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            // The click is bound to the whole shortcut layout, so a tap anywhere
                            // sends the action.
                            updateViews.setOnClickPendingIntent(R.id.widget_shortcut_complete, pendingIntent);
                        }
                        else {
                            // no bridge, display info....
                            globalData.showError(203, String.format(globalData.getString(R.string.widget_error_bridge_not_found), widgetAction.bridgeMac),3);
                        }
                    }
                    else {
                        // no action?
                        globalData.logEvent(203, globalData.getString(R.string.widget_error_action_missing),4);
                    }
                }
            }

            // refresh widget layout (icons, preview)
            appWidgetManager.updateAppWidget(widgetId, updateViews);
        }

        // Service has done it's job
        stopSelf();

        // stopSelf only requests the stop, so super.onStart still runs afterwards.
        super.onStart(intent, startId);
    }
}
