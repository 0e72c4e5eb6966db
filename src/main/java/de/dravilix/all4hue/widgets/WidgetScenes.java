/*
 * Runs a scene-list widget whose rows come from WidgetScenesFactoryService; tapping a row recalls
 * that scene on the widget's bridge. onUpdate pushes a layout with a refresh button at once, then
 * refreshes the bridge. Its callback attaches the list adapter, one click template shared by all
 * rows, and a caption, then pushes the views again. onReceive handles row taps, which take the
 * scene id from the tapped row's intent, and refresh taps, which rerun onUpdate for that widget.
 */
package de.dravilix.all4hue.widgets;

import bridge.api.BridgeRefreshTask;
import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import app.hue.ui.Group;
import app.hue.ui.AppUtils;
import app.hue.ui.WidgetConfig;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetScenes extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("de.dravilix.all4hue.CLICK_ACTION".equals(action)) {
            GlobalData globalData = (GlobalData) context.getApplicationContext();
            globalData.logContent("action", "widget_scenes_execute");

            // EXTRA_SCENE_ID is not set on the click template built in onUpdate, so it can arrive
            // only through the row's fill-in intent merged into that template.
            String sceneId = intent.getStringExtra("EXTRA_SCENE_ID");
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            WidgetConfig config = globalData.findWidgetById(widgetId);
            // With no config or no matching bridge, super is called and handling ends, so the tap
            // is dropped without a toast.
            Bridge bridge = (config != null) ? globalData.findBridgeByMac(config.bridge) : null;
            if (bridge == null) {
                super.onReceive(context, intent);
                return;
            }

            String ip = bridge.getSettings().getSerialNumber();
            int port = bridge.getSettings().getPort();
            String username = bridge.getSettings().getAppKey();
            String mac = bridge.getSettings().getMacRaw();
            boolean ssl = bridge.getSettings().supportsHttps();

            HueClient client = new HueClient(context, ssl);
            client.recallGroupScene(ip, port, username, sceneId, new StatusCallback() {
                @Override
                public void onStatus(String uid, int responseCode, String responseMessage) {
                    String message = context.getString(R.string.widget_hue_scene);
                    // A response code of 0 keeps the scene text; any other code shows the client's
                    // message instead.
                    if (responseCode != 0) {
                        message = responseMessage;
                    }
                    AppUtils.showShortToast(context, message);
                }
            });
        } else if ("de.dravilix.all4hue.REFRESH_ACTION".equals(action)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

            if (appWidgetId != -1) {
                AppUtils.showShortToast(context, context.getString(R.string.widget_refresh));
                // The refresh reruns onUpdate for this single widget id, which rebuilds the layout
                // and starts a new bridge refresh.
                onUpdate(context, mgr, new int[]{appWidgetId});
            }
        }
        // super dispatches the standard widget broadcasts; the two custom actions are not among
        // those it handles.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        GlobalData global = (GlobalData) context.getApplicationContext();
        int flags = 0;
        int pFlags;

        // Flags for the widget click events (have to be different for android version 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 31
            // From Android 12 on, the refresh intent is immutable, while the list template gets
            // FLAG_MUTABLE because the rows' fill-in intents must be merged into it. Before
            // Android 12 the template carries only FLAG_UPDATE_CURRENT.
            pFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            flags = PendingIntent.FLAG_MUTABLE;
        } else {
            pFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        /* update scene widgets */

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (final int appWidgetId : appWidgetIds) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_scenes_layout);

            // --- refresh button ---------

            Intent refreshIntent = new Intent(context, WidgetScenes.class);
            refreshIntent.setAction("de.dravilix.all4hue.REFRESH_ACTION");
            refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id is the request code, so each widget gets its own refresh
            // PendingIntent.
            views.setOnClickPendingIntent(R.id.button_refresh,
                    PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, pFlags));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // --- scene buttons ---------
            WidgetConfig config = global.findWidgetById(appWidgetId);

            if (config != null) {
                final Bridge bridge = global.findBridgeByMac(config.bridge);

                if (bridge != null) {
                    final int mFlags = flags;

                    BridgeRefreshTask.RefreshRequest request = new BridgeRefreshTask.RefreshRequest(bridge, global.preferences.spareFlagH,
                            new BridgeRefreshTask.ResultCallback() {
                                @Override
                                public void onResult(int syncStatus, String syncMsg, String syncDetail) {
                                    // The sync status is stored on the bridge settings whatever
                                    // its value.
                                    bridge.getSettings().setStatus(syncStatus);

                                    // status 0: bridge valid and loaded
                                    if (syncStatus == 0) {
                                        // hook the adapter
                                        Intent intent = new Intent(context, WidgetScenesFactoryService.class);

                                        // The factory service receives this intent in
                                        // onGetViewFactory, so the widget id is how it knows which
                                        // widget it fills.
                                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                        // When intents are compared, the extras are ignored, so we need to embed the extras
                                        // into the data so that the extras will not be ignored.
                                        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                                        // setRemoteAdapter binds the scene list of this widget to
                                        // the factory service named in the intent.
                                        views.setRemoteAdapter(appWidgetId, R.id.scene_list, intent);

                                        // Set up the click handler
                                        Intent clickIntent = new Intent(context, WidgetScenes.class);

                                        clickIntent.setAction("de.dravilix.all4hue.CLICK_ACTION");
                                        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                        // Request code appWidgetId << 16 keeps the template's code
                                        // apart from the refresh intent's code; for widget 5 it is
                                        // 327680.
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(global, (appWidgetId << 16),
                                                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | mFlags);
                                        // One template serves all rows; each row adds only its own
                                        // extras when tapped.
                                        views.setPendingIntentTemplate(R.id.scene_list, pendingIntent);

                                        // set up the widget caption
                                        String t = context.getString(R.string.group_all);

                                        // An empty config.group keeps the "all" caption, and so
                                        // does a group id the bridge does not know.
                                        if (config.group.length() > 0) {
                                            Group group = bridge.getGroup(config.group);

                                            if (group != null) {
                                                t = group.name;
                                            }
                                        }

                                        views.setTextViewText(R.id.widget_caption, t);

                                        // set up and show the content
                                        views.setViewVisibility(R.id.layout_content, View.GONE);
                                        views.setViewVisibility(R.id.widget_layout, View.VISIBLE);
                                    } else {
                                        // show the bridge info
                                        views.setEmptyView(R.id.widget_list, R.id.layout_content);
                                        // On any non-zero status the bridge info panel is shown
                                        // and the list area is hidden.
                                        views.setViewVisibility(R.id.layout_content, View.VISIBLE);
                                        views.setViewVisibility(R.id.widget_layout, View.GONE);
                                    }

                                    // Tell the widget manager to update the whole data thing
                                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.scene_list);

                                    // Instruct the widget manager to update the widget
                                    appWidgetManager.updateAppWidget(appWidgetId, views);
                                }
                            });
                    // Widgets without a config or known bridge get no refresh and keep the layout
                    // pushed above.
                    new BridgeRefreshTask().execute(request);
                }
            }
        }
    }
}
