/*
 * Controls the entertainment color-loop effect from the app side by binding to
 * HueEffectColorLoopEntertainService and driving it through the returned binder. start() copies
 * six color-loop preference values into the bind intent, and the connection callback starts
 * streaming as soon as the binder arrives. stop() stops streaming and unbinds a connected service,
 * or cancels a bind that has not connected yet. openConfig() sends the same six values to the
 * config activity, and restoreState() writes returned values back into the preferences.
 */
package de.dravilix.all4hue.effects.colorloop_entertain;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import app.hue.ui.MessageDialogFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.HueEffect;
import de.dravilix.all4hue.effects.HueEffectNotification;

public class HueEffectColorLoopEntertain extends HueEffect {

    /**
     * Set only by onServiceConnected and cleared by onServiceDisconnected; while it is null,
     * stop() cannot stop streaming and isRunning() reports false.
     */
    private HueEffectColorLoopEntertainService service = null;

    private final Object lock = new Object();                           // A lock object for locking the service reference access
    /**
     * Lets stop() unbind even when no binder has arrived yet, since service is still null then.
     */
    private boolean bindPending = false;                                // True from bindService until the binder arrives or the connection is unbound

    /**
     * Starting the effect is tied to binder arrival, so streaming begins asynchronously after
     * start() has already returned.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cast the IBinder and get HueEffectColorLoopEntertainService instance
            HueEffectColorLoopEntertainService.LocalBinder binder = (HueEffectColorLoopEntertainService.LocalBinder) service;
            // Cleared before the service is stored, so a later stop() takes the connected-service
            // branch and does not unbind this connection a second time.
            bindPending = false;
            HueEffectColorLoopEntertain.this.service = binder.getService();

            // if the service is finally up, we can start the effect
            HueEffectColorLoopEntertain.this.service.startStreaming();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            HueEffectColorLoopEntertain.this.service = null;
        }
    };

    /**
     * Only marks the effect as started and reports success; streaming is begun by start(), not
     * here.
     */
    @Override
    public boolean startFromActivity(Activity activity) {
        // enable headless mode
        started = true;

        return true;
    }

    @Override
    public void openConfig(Fragment fragment) {
        GlobalData app = (GlobalData) context.getApplicationContext();

        // clean up
        reset();

        // start the activity
        Intent intent = new Intent(context, HueEffectColorLoopEntertainActivityConfig.class);
        intent.putExtra("EXTRA_DATA_COLORS", app.preferences.loopEtColors);
        intent.putExtra("EXTRA_DATA_GROUP", app.preferences.loopEtGroup);
        intent.putExtra("EXTRA_DATA_SPEED_SECONDS", app.preferences.loopEtSpeed);
        intent.putExtra("EXTRA_DATA_BRIGHTNESS", app.preferences.loopEtBrightness);
        intent.putExtra("EXTRA_DATA_SYNCH", app.preferences.loopEtSynch);
        intent.putExtra("EXTRA_DATA_MAC", app.preferences.loopEtMac);
        // Request code 1235 identifies this activity's result when it returns to the fragment.
        fragment.startActivityForResult(intent, 1235);
    }

    @Override
    public void showHelp(Fragment fragment) {
        MessageDialogFragment dialog = MessageDialogFragment.createFromResources(context, R.string.title_dialog_help, R.string.message_dialog_help_colorloop_entertain);
        dialog.setNegativeButton(R.string.button_close, null);
        dialog.showDialog(fragment.getFragmentManager());
    }

    @Override
    public boolean isConfigured() {
        // "0" is the group default used by restoreState, so the effect counts as configured only
        // once a real group id has been stored.
        return !globalData.preferences.loopEtGroup.equals("0");
    }

    @Override
    public String getMac() {
        return ((GlobalData) context.getApplicationContext()).preferences.loopEtMac;
    }

    @Override
    public void restoreState(Bundle bundle) {
        GlobalData app = (GlobalData) context.getApplicationContext();
        // Bundle.getIntegerArrayList returns null when the key is missing, so the stored color
        // list can become null.
        app.preferences.loopEtColors = bundle.getIntegerArrayList("EXTRA_DATA_COLORS");
        app.preferences.loopEtGroup = bundle.getString("EXTRA_DATA_GROUP", "0");
        app.preferences.loopEtSpeed = bundle.getInt("EXTRA_DATA_SPEED_SECONDS", 30);
        app.preferences.loopEtBrightness = bundle.getInt("EXTRA_DATA_BRIGHTNESS", 254);
        app.preferences.loopEtSynch = bundle.getBoolean("EXTRA_DATA_SYNCH", true);
        // Without a MAC in the bundle, the currently selected bridge id is stored instead.
        app.preferences.loopEtMac = bundle.getString("EXTRA_DATA_MAC", globalData.getSelectedBridgeId());
    }

    @Override
    public void start() {
        super.start();
        GlobalData app = (GlobalData) context.getApplicationContext();

        // clean up
        reset();

        // send a GTM event
        globalData.logContent("action", "effect_colorloop_start");

        // bind the service
        Intent intent = new Intent(context, HueEffectColorLoopEntertainService.class);
        intent.putExtra("EXTRA_DATA_COLORS", app.preferences.loopEtColors);
        intent.putExtra("EXTRA_DATA_GROUP", app.preferences.loopEtGroup);
        intent.putExtra("EXTRA_DATA_SPEED_SECONDS", app.preferences.loopEtSpeed);
        intent.putExtra("EXTRA_DATA_BRIGHTNESS", app.preferences.loopEtBrightness);
        intent.putExtra("EXTRA_DATA_SYNCH", app.preferences.loopEtSynch);
        intent.putExtra("EXTRA_DATA_MAC", app.preferences.loopEtMac);
        // bindService returns before the connection exists, so the flag set next is what lets
        // stop() cancel this bind before onServiceConnected runs.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bindPending = true;

        // show notification
        app.showNotification(HueEffectNotification.class, this.context.getString(R.string.notification_colorloop_entertain_started), context.getString(R.string.notification_tap_here_to_stop_bonfire_entert), R.drawable.ic_stat_colorloop);
    }

    @Override
    public void stop() {
        super.stop();
        globalData.cancelNotification();

        // With a connected service, streaming is stopped first and the connection is unbound only
        // when the service's bound flag is set.
        if (service != null) {
            service.stopStreaming();

            synchronized (lock) {
                // unbind service (otherwise service keeps alive when user quits the app)
                if (connection != null && service.bound) context.unbindService(connection);
            }
        }
        // a bind that has not connected yet would otherwise start the effect later
        if (bindPending) {
            context.unbindService(connection);
            bindPending = false;
        }
    }

    @Override
    public boolean isBackgroundCapable() {
        return true;
    }

    public void reset() {
    }

    @Override
    public boolean isRunning() {
        // Reflects the bound flag of the connected service; with no binder received yet, the
        // effect reports not running even while a bind is pending.
        boolean isRunning = false;

        if (service != null) isRunning = service.bound;

        return isRunning;
    }

    public HueEffectColorLoopEntertain(Context context) {
        super(context, context.getString(R.string.title_effect_colorloop_entert));

        this.title = context.getString(R.string.title_effect_colorloop_entert);
        this.iconRes = R.drawable.ic_colorloop;
        this.description = context.getString(R.string.message_effect_hint_colorloop_entert);
        this.context = context;

        // data holder for all global data
        this.globalData = (GlobalData) this.context.getApplicationContext();
    }
}
