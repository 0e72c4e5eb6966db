/*
 * Drives a four-slot scene widget in which each slot shows a generated image and a name. A tap on
 * a slot switches all lights on or off, or recalls a scene on the widget's bridge. onUpdate first
 * pushes a bare layout with a working refresh button, then starts a BridgeRefreshTask. Its
 * callback fills the same RemoteViews with the slots and pushes the views again. onReceive handles
 * the two custom broadcasts built here: a slot tap, which finds the bridge through the widget's
 * config and calls HueClient, and a refresh tap, which reruns onUpdate for that one widget.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import app.hue.ui.GradientSpec;
import model.Scene;
import app.hue.ui.AppUtils;
import app.hue.ui.WidgetConfig;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetMultiple extends AppWidgetProvider {
    /**
     * Slot index n, from 0 to 3, picks the image view here and the caption view at the same
     * position in itemTextIds; both arrays must keep the four entries that the onUpdate loop
     * indexes.
     */
    private static final int[] itemViewIds = {
            R.id.ivItem0, R.id.ivItem1, R.id.ivItem2, R.id.ivItem3
    };
    private static final int[] itemTextIds = {
            R.id.tvItem0, R.id.tvItem1, R.id.tvItem2, R.id.tvItem3
    };

    static int[] getItemViewIds() {
        return itemViewIds;
    }

    static int[] getItemTextIds() {
        return itemTextIds;
    }

    /**
     * @param context recieving context
     * @param intent  incoming intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Slot taps carry the slot value (a scene id or one of the two PFHS_ markers) and the
        // widget id; the other extras put on the click intent are not read here, so the bridge
        // details come from the current config.
        if ("de.dravilix.all4hue.WidgetMultiple.ITEM_SELECTION".equals(action)) {
            GlobalData globalData = (GlobalData) context.getApplicationContext();
            globalData.logContent("action", "widget_multiple_execute");

            String sceneId = intent.getStringExtra("EXTRA_SCENE_ID");
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            WidgetConfig config = globalData.findWidgetById(widgetId);
            // A missing config or bridge ends handling after a single super call, so
            // super.onReceive still runs exactly once on this path.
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

            // The two PFHS_ markers are slot values for all on and all off; any other value is
            // passed directly to recallGroupScene as a scene id.
            if (sceneId.equalsIgnoreCase("PFHS_ALL_ON")) {
                // Both marker branches call setGroupOn on group "0" and differ only in the boolean
                // right after it: true here, false in the branch below.
                client.setGroupOn(ip, port, username, "0", true, false, 4, new StatusCallback() {
                    @Override
                    public void onStatus(String uid, int responseCode, String responseMessage) {
                        String message = context.getString(R.string.widget_hue_on);
                        // A response code of 0 keeps the fixed text; any other code shows the
                        // message returned by the client instead.
                        if (responseCode != 0) {
                            message = responseMessage;
                        }
                        AppUtils.showShortToast(context, message);
                    }
                });
            } else if (sceneId.equalsIgnoreCase("PFHS_ALL_OFF")) {
                client.setGroupOn(ip, port, username, "0", false, false, 4, new StatusCallback() {
                    @Override
                    public void onStatus(String uid, int responseCode, String responseMessage) {
                        String message = context.getString(R.string.widget_hue_on);
                        if (responseCode != 0) {
                            message = responseMessage;
                        }
                        AppUtils.showShortToast(context, message);
                    }
                });
            } else {
                client.recallGroupScene(ip, port, username, sceneId, new StatusCallback() {
                    @Override
                    public void onStatus(String uid, int responseCode, String responseMessage) {
                        String message = context.getString(R.string.widget_hue_scene);
                        if (responseCode != 0) {
                            message = responseMessage;
                        }
                        AppUtils.showShortToast(context, message);
                    }
                });
            }
        } else if ("de.dravilix.all4hue.REFRESH_MULTIPLE_ACTION".equals(action)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

            if (appWidgetId != -1) {
                AppUtils.showShortToast(context, context.getString(R.string.widget_refresh));

                // The refresh reuses onUpdate for just this widget id, which rebuilds the whole
                // layout and starts a new bridge refresh.
                onUpdate(context, mgr, new int[]{appWidgetId});
            }
        }

        // super lets AppWidgetProvider dispatch the standard widget broadcasts; the two custom
        // actions above are not among those it handles.
        super.onReceive(context, intent);
    }

    /**
     * @param context          the current context
     * @param appWidgetManager the widget manager to update
     * @param appWidgetIds     the ids of the widgets that should be updated
     */
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int textColor;
        float cornerRadius;
        final GlobalData globalData;
        int flags;

        globalData = (GlobalData) context.getApplicationContext();
        // Text color and corner radius are read once and shared by every widget and slot in this
        // pass; textColor is also the default fill for slot backgrounds.
        textColor = context.getResources().getColor(R.color.textBridgeInfo);
        cornerRadius = context.getResources().getDimension(R.dimen.widget_item_corner_radius);
        flags = 0;

        // Flags for the widget click events (have to be different for android version 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 31
            // From Android 12 on, a PendingIntent must declare itself mutable or immutable.
            // FLAG_UPDATE_CURRENT is added on every version so that a later update replaces the
            // extras of an existing PendingIntent that has the same request code.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        flags |= PendingIntent.FLAG_UPDATE_CURRENT;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (final int appWidgetId : appWidgetIds) {
            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            final RemoteViews views = new RemoteViews(globalData.getPackageName(), R.layout.widget_multiple_layout);

            // --- refresh button ---------

            Intent refreshIntent = new Intent(globalData, WidgetMultiple.class);
            refreshIntent.setAction("de.dravilix.all4hue.REFRESH_MULTIPLE_ACTION");
            refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The refresh broadcast uses the widget id as request code, so each widget gets its
            // own refresh PendingIntent.
            views.setOnClickPendingIntent(R.id.button_refresh,
                    PendingIntent.getBroadcast(globalData, appWidgetId, refreshIntent, flags));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // --- scene buttons ---------
            WidgetConfig config = globalData.findWidgetById(appWidgetId);

            if (config != null) {

                final Bridge bridge = globalData.findBridgeByMac(config.bridge);

                if (bridge != null) {
                    // flags is copied into an effectively final local so the anonymous callback
                    // can read it.
                    final int mFlags = flags;
                    // The callback runs when the refresh task reports back. It captures views,
                    // appWidgetId and bridge from this loop pass, so each widget's result fills
                    // that widget's own views.
                    BridgeRefreshTask.RefreshRequest request = new BridgeRefreshTask.RefreshRequest(bridge, globalData.preferences.spareFlagH,
                            new BridgeRefreshTask.ResultCallback() {
                                @Override
                                public void onResult(int syncStatus, String syncMsg, String syncDetail) {
                                    // The sync status is stored on the bridge settings first,
                                    // whatever its value.
                                    bridge.getSettings().setStatus(syncStatus);
                                    // status 0: bridge valid and loaded
                                    if (syncStatus == 0) {
                                        // set up the scene buttons
                                        for (int n = 0; n < 4; n++) {
                                            // Each slot starts from defaults: textColor as fill,
                                            // the no-scene name, and the stored slot value as id.
                                            int tColor = textColor;

                                            String sName = globalData.getString(R.string.scene_name_no);
                                            String sId = globalData.getWidgetValue(appWidgetId, n);

                                            Scene scene = null;

                                            int imageSize = (int) globalData.getResources().getDimension(R.dimen.widget_item_image_size);
                                            // Each slot gets a new square bitmap; it is later
                                            // either painted with a scene gradient or filled with
                                            // a rounded rectangle.
                                            Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            boolean needsBg = true;

                                            if (sId.equalsIgnoreCase("PFHS_ALL_ON")) {
                                                // All-on slots use the fixed fill 0xffaaaaaa;
                                                // all-off slots keep textColor.
                                                tColor = 0xffaaaaaa;
                                                sName = globalData.getString(R.string.scene_name_all_on);
                                            } else if (sId.equalsIgnoreCase("PFHS_ALL_OFF")) {
                                                sName = globalData.getString(R.string.scene_name_all_off);
                                            } else {
                                                // When findSceneForWidget finds a scene, its id and
                                                // name replace the stored value and the default
                                                // name; otherwise the stored value stays as id and
                                                // the slot keeps the no-scene name.
                                                scene = globalData.findSceneForWidget(bridge, appWidgetId, n);

                                                if (scene != null) {
                                                    sId = scene.sceneId;
                                                    sName = scene.name;

                                                    Drawable d = null;
                                                    GradientSpec group = scene.group;
                                                    // Gradient entries on the scene's group take
                                                    // priority. Otherwise a gradient is built from the
                                                    // lights only when at least one light exists and
                                                    // hasColorLight is true. Scenes without color lights
                                                    // fall back to the plain background.
                                                    if (group != null) {
                                                        d = Scene.createGradient(globalData, group.entries, imageSize, imageSize, true, false);
                                                    } else {
                                                        if (scene.lights != null && scene.lights.length > 0 && scene.hasColorLight()) {
                                                            d = Scene.createGradient(globalData, scene.lights, imageSize, imageSize, true, false);
                                                        }
                                                    }

                                                    if (d != null) {
                                                        d.draw(canvas);
                                                        // needsBg is cleared only when a gradient was
                                                        // actually drawn.
                                                        needsBg = false;
                                                    }
                                                }
                                            }

                                            if (needsBg) {
                                                // no gradient, so the background with rounded corners
                                                Paint paint = new Paint();
                                                paint.setColor(tColor);
                                                RectF rectF = new RectF(0, 0, imageSize, imageSize);
                                                // The rounded rectangle covers the whole bitmap, so
                                                // only the rounded-off corners stay transparent.
                                                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                                            }

                                            // draw the image
                                            views.setImageViewBitmap(WidgetMultiple.getItemViewIds()[n], bitmap);

                                            // A click handler is attached only for a non-empty id;
                                            // a slot with an empty id still shows its image and
                                            // name, but tapping it does nothing.
                                            if (sId.length() > 0) {
                                                Intent clickIntent = new Intent(globalData, WidgetMultiple.class);
                                                clickIntent.setAction("de.dravilix.all4hue.WidgetMultiple.ITEM_SELECTION");
                                                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                clickIntent.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw());
                                                clickIntent.putExtra("EXTRA_IP", bridge.getSettings().getSerialNumber());
                                                clickIntent.putExtra("EXTRA_PORT", bridge.getSettings().getPort());
                                                clickIntent.putExtra("EXTRA_SSL", bridge.getSettings().supportsHttps());
                                                clickIntent.putExtra("EXTRA_USERNAME", bridge.getSettings().getAppKey());
                                                clickIntent.putExtra("EXTRA_SCENE_ID", sId);
                                                clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                                                // Request code (n << 16) + appWidgetId keeps each
                                                // slot of each widget apart; for widget 7, slot 2
                                                // gives 131072 + 7 = 131079. Slot 0 gives 7, the
                                                // same code as the refresh intent, but the different
                                                // action still makes it a separate PendingIntent.
                                                PendingIntent sceneIntent = PendingIntent.getBroadcast(globalData, (n << 16) + appWidgetId,
                                                        clickIntent, mFlags);

                                                views.setOnClickPendingIntent(WidgetMultiple.getItemViewIds()[n], sceneIntent);
                                            }

                                            // set the name
                                            views.setTextViewText(WidgetMultiple.getItemTextIds()[n], sName);
                                        }

                                        // set up and show the content
                                        views.setViewVisibility(R.id.layout_content, View.GONE);
                                        // On status 0 the bridge info panel is hidden and the slot
                                        // area is shown; any other status does the reverse.
                                        views.setViewVisibility(R.id.widget_layout, View.VISIBLE);
                                    } else {
                                        // show the bridge info
                                        views.setViewVisibility(R.id.layout_content, View.VISIBLE);
                                        views.setViewVisibility(R.id.widget_layout, View.GONE);
                                    }

                                    // Instruct the widget manager to update the widget
                                    appWidgetManager.updateAppWidget(appWidgetId, views);
                                }
                            });

                    // Each widget that has a config and a known bridge starts its own refresh
                    // task, so several widgets trigger several bridge refreshes.
                    BridgeRefreshTask refreshTask = new BridgeRefreshTask();
                    refreshTask.execute(request);
                }
            }
        }
    }
}
