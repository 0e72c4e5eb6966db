/*
 * Bonfire effect that runs inside HueEffectBonfireEntertainService. acquireLocks, reached through
 * start, takes the base locks, binds the service with the stored bonfire preferences as extras and
 * shows a notification whose tap opens HueEffectNotification. The effect itself starts only once
 * the binder arrives in the connection. releaseLocks undoes this in order: base locks,
 * notification, stopEffect, then unbinding. Settings live in GlobalData.preferences, are edited
 * through HueEffectBonfireEntertainActivityConfig and are read back by restoreState.
 */
package de.dravilix.all4hue.effects.bonfire_entertain;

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

public class HueEffectBonfireEntertain extends HueEffect {

    /**
     * Set only while connected; isRunning and the stop branch of releaseLocks act only when it is
     * non-null.
     */
    private HueEffectBonfireEntertainService service = null;
    /**
     * Guards the bound check and the unbindService call in releaseLocks.
     */
    private final Object lock = new Object();
    /** True from bindService until the binder arrives or the connection is unbound. */
    private boolean bindPending = false;

    // connection to the effect service
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName cn, IBinder binder) {
            // cast the IBinder and get the service instance
        	HueEffectBonfireEntertainService.BonfireBinder localBinder = (HueEffectBonfireEntertainService.BonfireBinder) binder;
            // Cleared before the effect starts so that a later releaseLocks does not unbind this
            // connection a second time through its bindPending branch.
            bindPending = false;
            service = localBinder.getService();
            service.startEffect();
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            // Called when the service connection is lost; from then on isRunning reports false.
            service = null;
        }
    };

    public HueEffectBonfireEntertain(Context ctx) {
    	// The effect name doubles as the wake and Wi-Fi lock tag, so locks are used whenever that
    	// string is non-empty and keepAwake is on.
    	super(ctx, ctx.getString(R.string.effect_name_bonfire));
        this.title = ctx.getString(R.string.effect_name_bonfire);
        this.iconRes = R.drawable.ic_bonfire;
        this.description = ctx.getString(R.string.effect_description_bonfire); 
        
    	this.context = ctx;
        this.globalData = ((GlobalData) ctx.getApplicationContext());
    }

    @Override
	public boolean startFromActivity(Activity activity) {
        // Only marks the effect as started; no locks are taken and no service is bound here.
        this.started = true;
        return true;
	}
	

    @Override
	public void openConfig(Fragment fragment) {
        GlobalData currentData = (GlobalData) context.getApplicationContext();

        // The current preferences go out as extras so the config screen opens on the saved values;
        // the result comes back to the fragment under request code 1235.
        Intent intent = new Intent(context, HueEffectBonfireEntertainActivityConfig.class);
        intent.putExtra("EXTRA_DATA_BRIGHTNESS_MIN", currentData.preferences.bonfireEtBrMin);
        intent.putExtra("EXTRA_DATA_BRIGHTNESS_MAX", currentData.preferences.bonfireEtBrMax);
        intent.putExtra("EXTRA_DATA_BRIGHTNESS_VARIANCE", currentData.preferences.bonfireEtBrVar);
        intent.putExtra("EXTRA_DATA_COLOR", currentData.preferences.bonfireEtColor);
        intent.putExtra("EXTRA_DATA_GROUP", currentData.preferences.bonfireEtGroup);
        intent.putExtra("EXTRA_DATA_MAC", currentData.preferences.bonfireEtMac);
        
        // open configuration dialog with result
        fragment.startActivityForResult(intent, 1235);        
	}

    @Override
    public boolean isConfigured() {
        // "0" is the default group id used across these settings, so only an explicitly chosen
        // group counts as configured.
        if (globalData.preferences.bonfireEtGroup.equals("0")) {
            return false;
        }
        return true;
    }

    @Override
    public String getMac() {
        GlobalData globalData = (GlobalData) context.getApplicationContext();
        return globalData.preferences.bonfireEtMac;
    }

    @Override
    public void showHelp(Fragment fragment) {
        MessageDialogFragment dialogFragment = MessageDialogFragment.createFromResources(context, R.string.effect_bonfire_help_title,
                R.string.effect_bonfire_help);
        dialogFragment.setNegativeButton(R.string.message_dialog_button_close, null);
        dialogFragment.showDialog(fragment.getFragmentManager());
    }

    @Override
    public boolean isRunning() {
        return (service != null) ? service.running : false;
    }

    @Override
	public void restoreState(Bundle savedInstanceState) {
        GlobalData currentData = (GlobalData) context.getApplicationContext();
        // These defaults match those of the config activity; the MAC falls back to the currently
        // selected bridge.
        currentData.preferences.bonfireEtBrMin = savedInstanceState.getInt("EXTRA_DATA_BRIGHTNESS_MIN", 48);
        currentData.preferences.bonfireEtBrMax = savedInstanceState.getInt("EXTRA_DATA_BRIGHTNESS_MAX", 254);
        currentData.preferences.bonfireEtBrVar = savedInstanceState.getInt("EXTRA_DATA_BRIGHTNESS_VARIANCE", 12);
        currentData.preferences.bonfireEtColor = savedInstanceState.getInt("EXTRA_DATA_COLOR", -24788);
        currentData.preferences.bonfireEtGroup = savedInstanceState.getString("EXTRA_DATA_GROUP", "0");
        currentData.preferences.bonfireEtMac = savedInstanceState.getString("EXTRA_DATA_MAC", globalData.getSelectedBridgeId());
    }

    @Override
    public boolean isBackgroundCapable() {
        return true;
    }

    @Override
	public void acquireLocks() {
        super.acquireLocks();

        GlobalData currentData = (GlobalData) context.getApplicationContext();

        globalData.logContent("action", "effect_bonfire_start");

        // bind the effect service
        Intent intent = new Intent(context, HueEffectBonfireEntertainService.class);
        intent.putExtra("EXTRA_DATA_GROUP", currentData.preferences.bonfireEtGroup);
        intent.putExtra("EXTRA_DATA_BRIGHTNESS_MIN", currentData.preferences.bonfireEtBrMin);
        intent.putExtra("EXTRA_DATA_BRIGHTNESS_MAX", currentData.preferences.bonfireEtBrMax);
        intent.putExtra("EXTRA_DATA_BRIGHTNESS_VARIANCE", currentData.preferences.bonfireEtBrVar);
        intent.putExtra("EXTRA_DATA_COLOR", currentData.preferences.bonfireEtColor);
        intent.putExtra("EXTRA_DATA_MAC", currentData.preferences.bonfireEtMac);
        // BIND_AUTO_CREATE creates the service if needed; the effect only starts later, in
        // onServiceConnected.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bindPending = true;

        // shutdown button for background use
        currentData.showNotification(HueEffectNotification.class,
                context.getString(R.string.notification_bonfire_title),
                context.getString(R.string.notification_bonfire_summary),
                R.drawable.ic_launcher_notification);
    }

    @Override
	public void releaseLocks() {
        // These steps run even if nothing was started: the lock release checks isHeld, and the
        // service steps check service and bindPending.
        super.releaseLocks();

        globalData.cancelNotification();

        // stop service
        if (service != null) {
            service.stopEffect();
            synchronized (lock) {
                // Unbinds only if the service's own bound flag is set, checking and unbinding
                // under lock.
                if (connection != null && service.bound) context.unbindService(connection);
            }
        }
        // a bind that has not connected yet would otherwise start the effect later
        if (bindPending) {
            context.unbindService(connection);
            bindPending = false;
        }
    }
}
