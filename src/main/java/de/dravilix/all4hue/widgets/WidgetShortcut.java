/*
 * Serves single-action shortcut widgets, where mode 2 marks a config as a shortcut widget.
 * onUpdate draws the action's icon as a square bitmap sized to the widget and adds either a
 * caption or a kind image. It wires a tap broadcast back to this provider only when the action's
 * bridge is known. onReceive takes that tap, checks the widget id, config, mode and action in
 * turn, and runs the action. A failed step shows a toast with a numeric code for that step.
 */
package de.dravilix.all4hue.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import app.hue.ui.AppUtils;
import app.hue.ui.WidgetConfig;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.Locale;

public class WidgetShortcut extends AppWidgetProvider {

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts are dispatched before the custom
        // action is checked.
        super.onReceive(context, intent);

        GlobalData global = (GlobalData) context.getApplicationContext();
        // Error codes: 5 no extras, 1 widget id missing or negative, 2 no config, 3 config not
        // mode 2, 4 no action at config.shortcut. 0 means the action ran or the broadcast was not
        // ACTION_EXECUTE.
        int error = 0;

        if ("ACTION_EXECUTE".equalsIgnoreCase(intent.getAction())) {
            BaseBundle extras = intent.getExtras();
            if (extras == null) {
                error = 5;
            } else {
                int widgetId = extras.getInt("EXTRA_WIDGET_ID", -1);
                if (widgetId <= -1) {
                    error = 1;
                } else {
                    WidgetConfig config = global.findWidgetById(widgetId);
                    if (config == null) {
                        error = 2;
                    } else {
                        // mode 2: shortcut widget
                        if (config.mode != 2) {
                            error = 3;
                        } else {
                            MyAction action = global.findActionByIndex(config.shortcut);
                            if (action == null) {
                                error = 4;
                            } else {
                                global.sendAnalytics("action", "widget_shortcut_execute", action.getClass().getSimpleName());
                                // The action's class name is sent to analytics before apply runs.
                                action.apply(context, true);
                            }
                        }
                    }
                }
            }
        }

        if (error != 0) {
            // Locale.ROOT keeps the formatted code independent of the device language; error 3,
            // for example, always appears as 3.
            AppUtils.showShortToast(context, String.format(Locale.ROOT, context.getString(R.string.debug_widget_command), error));
        }
    }

    //--------------------------------------------------------------------------------------------------
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        GlobalData global = (GlobalData) context.getApplicationContext();
        int width;
        int height;

        float cornerRadius = context.getResources().getDimension(R.dimen.widget_item_corner_radius);

        // in android 12+ use the system default radius for widgets
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 31
            // On Android 12 and later the system widget radius replaces the app's own dimension.
            cornerRadius = context.getResources().getDimension(android.R.dimen.system_app_widget_background_radius);
        }

        /* update shortcut widgets */

        width = 300;
        // 300 by 200 are fallback sizes in dp, used when the widget manager returns no options;
        // they are set once, before the loop.
        height = 200;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(global.getPackageName(), R.layout.widget_shortcut_layout);

            WidgetConfig config = global.findWidgetById(appWidgetId);

            // mode 2: shortcut widget
            if (config != null && config.mode == 2) {
                // load widget config
                MyAction action = global.findActionByIndex(config.shortcut);

                if (action != null) {
                    // get the icon
                    GradientDrawable gd = (GradientDrawable) action.getIcon(context, Color.WHITE);

                    gd.setCornerRadius(cornerRadius);
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setStroke((int) context.getResources().getDimension(R.dimen.widget_item_stroke_width), Color.WHITE);

                    // Get the widget info
                    BaseBundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    if (options != null) {
                        // Portrait reads the minimum width with the maximum height, and landscape
                        // reads the opposite pair.
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
                            height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
                        } else // Landscape
                        {
                            width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
                            height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
                        }

                        // Just in case
                        if (width == 0) width = 300;
                        // A reported size of 0 is replaced by the same fallback as a missing
                        // bundle.
                        if (height == 0) height = 200;
                    }

                    // The option sizes are in dp and are converted to pixels here; for example,
                    // 110 by 40 dp at density 2.75 gives 302 by 110 px, which the next step
                    // squares to 110 by 110.
                    int w = (int) (width * context.getResources().getDisplayMetrics().density);
                    int h = (int) (height * context.getResources().getDisplayMetrics().density);

                    // use the smaller side, so the icon is always square
                    if (w > h) w = h;
                    if (h > w) h = w;

                    Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    gd.setBounds(0, 0, w, h);
                    gd.draw(canvas);

                    views.setImageViewBitmap(R.id.shortcut_icon, bm);

                    // caption mode 0: icon only
                    if (config.viewMode == 0) {
                        views.setViewVisibility(R.id.shortcut_text, View.GONE);
                        views.setViewVisibility(R.id.shortcut_img, View.VISIBLE);
                        // action.getKind() is used as a drawable resource id for the icon-only
                        // mode.
                        views.setImageViewResource(R.id.shortcut_img, action.getKind());
                    } else {
                        views.setViewVisibility(R.id.shortcut_text, View.VISIBLE);
                        views.setViewVisibility(R.id.shortcut_img, View.GONE);

                        // Use the shortcut name, but if empty, use the fallback one
                        String caption = action.name;
                        // An empty action name falls back to backupName stored in the config.
                        if (caption.length() == 0) {
                            caption = config.backupName;
                        }

                        views.setTextViewText(R.id.shortcut_text, caption);
                    }

                    // action.description is used as the bridge key; when no bridge matches, the
                    // widget is still drawn but gets no click handler.
                    Bridge bridge = global.findBridgeByMac(action.description);

                    if (bridge != null) {
                        // Register an onClickListener
                        int pFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

                        Intent intent = new Intent(context, WidgetShortcut.class);
                        intent.setAction("ACTION_EXECUTE");
                        intent.putExtra("EXTRA_WIDGET_ID", appWidgetId);

                        // The widget id is the request code, so each shortcut widget keeps its own
                        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras on later
                        // updates.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, pFlags);
                        views.setOnClickPendingIntent(R.id.shortcut_widget_layout, pendingIntent);
                    }
                }
            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
