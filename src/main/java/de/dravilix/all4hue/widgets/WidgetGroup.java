/*
 * Serves home-screen widgets that each show one light group's name and icon and, when tapped, open
 * the loading activity for that widget. onUpdate builds each widget's view from its stored
 * WidgetConfig, preferring live group data from the bridge once that bridge has its groups loaded,
 * and attaches a broadcast back to this same provider. onReceive takes that broadcast, checks the
 * config and bridge again, and only then starts the activity. onDeleted updates the app's widget
 * list and saves it.
 */
package de.dravilix.all4hue.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.widget.RemoteViews;

import app.hue.ui.Group;
import app.hue.ui.WidgetConfig;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityLoading;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

public class WidgetGroup extends AppWidgetProvider {
	//--------------------------------------------------------------------------------------------------
    private static void launchWidgetActivity(Context context, WidgetConfig config, Bridge bridge) {
        Intent dialogIntent = new Intent(context, ActivityLoading.class);

        // FLAG_ACTIVITY_NEW_TASK is needed because the context here belongs to a broadcast
        // receiver, not an activity; Android rejects starting an activity from such a context
        // without a new-task flag.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the widget id travels with the intent.
        dialogIntent.putExtra("EXTRA_WIDGET_ID", config.widgetId);
        context.startActivity(dialogIntent);
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        GlobalData global = (GlobalData) context.getApplicationContext();
        // The list is refreshed before everything is saved, so the save sees the refreshed list.
        global.refreshWidgetList();
        global.saveAll();
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so AppWidgetProvider can dispatch the standard widget broadcasts; it
        // does not handle the custom ACTION_EXECUTE, which is handled below.
        super.onReceive(context, intent);

        GlobalData global = (GlobalData) context.getApplicationContext();

        if ("ACTION_EXECUTE".equalsIgnoreCase(intent.getAction())) {
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                // -1 is the fallback when the extra is absent, so any id of 0 or more passes the
                // check below.
                int mAppWidgetId = extras.getInt("EXTRA_WIDGET_ID", -1);
                if (mAppWidgetId > -1) {

                    WidgetConfig config = global.findWidgetById(mAppWidgetId);
                    // mode 4: group widget
                    if (config != null && config.mode == 4) {
                        // If no bridge matches the key stored in config.bridge, the tap is dropped
                        // without feedback.
                        Bridge bridge = global.findBridgeByMac(config.bridge);
                        if (bridge != null) {
                            launchWidgetActivity(context, config, bridge);
                        }
                    }
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        GlobalData global = (GlobalData) context.getApplicationContext();

        /* update group widgets */
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // A fresh layout is built on every pass, so a widget whose config is missing or is not
            // mode 4 is still pushed, only without text, icon or click handler.
            RemoteViews views = new RemoteViews(global.getPackageName(), R.layout.widget_group_layout);

            WidgetConfig config = global.findWidgetById(appWidgetId);
            if (config != null && config.mode == 4) {

                String grpName = config.groupName;
                // Name and icon start from the values saved in the config, so the widget shows
                // something while the bridge's groups are not loaded yet.
                int grpIcon = Group.findIconIgnoreCase(config.className);

                // update the name if loaded
                Bridge bridge = global.findBridgeByMac(config.bridge);
                if (bridge != null && bridge.isGroupsLoaded()) {
                    Group group = bridge.getGroup(config.group);
                    // A live group named "Dummy", in any letter case, does not replace the stored
                    // name and icon.
                    if (group != null && !group.name.equalsIgnoreCase("Dummy")) {
                        grpName = group.name;
                        grpIcon = group.iconRes;
                    }
                }

                views.setTextViewText(R.id.tvGroupName, grpName);
                views.setImageViewResource(R.id.ivGroupIcon, grpIcon);

                // Register an onClickListener
                Intent intent = new Intent(context, WidgetGroup.class);

                intent.setAction("ACTION_EXECUTE");
                intent.putExtra("EXTRA_WIDGET_ID", appWidgetId);

                // Using the widget id as request code gives each widget its own PendingIntent;
                // with FLAG_UPDATE_CURRENT, a later update for the same widget only replaces its
                // extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                views.setOnClickPendingIntent(R.id.group_widget_layout, pendingIntent);
            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
