/*
 * Runs a music-synchronised disco effect by binding to HueEffectDiscoEntertainService and starting
 * it once the binder arrives. Starting needs microphone permission, and configuration travels as
 * intent extras (group, light config, MAC) to the config activity and the service, with
 * restoreState writing returned extras back into preferences. acquireLocks binds and shows a
 * notification; releaseLocks stops the effect, unbinds and cancels it. serviceLock guards
 * bindPending, which marks a bind still waiting for onServiceConnected, so releaseLocks can unbind
 * even when no service instance has arrived yet.
 */
package de.dravilix.all4hue.effects.disco_entertain;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.HueEffect;
import de.dravilix.all4hue.effects.HueEffectNotification;

import java.util.ArrayList;

/***********************************************************************************************
 * HueEffectDiscoEntertain
 *
 * Disco effect that controls the lights in sync with the music via the entertainment service.
 * The effect needs permission to record audio from the microphone.
 *
 */
public class HueEffectDiscoEntertain extends HueEffect {
    
    // --- members ---
    
    private HueEffectDiscoEntertainService service     = null;
    /**
     * Guards bindPending and the unbind decisions shared between releaseLocks and
     * onServiceConnected.
     */
    private final Object                   serviceLock = new Object();
    private              boolean                   active            = true;
    /** True from bindService until the binder arrives or the connection is unbound. */
    private              boolean                   bindPending       = false;

    // --- Constructor ---
    
    public HueEffectDiscoEntertain(Context context) {
        super(context, context.getString(R.string.disco_effect_et_name) );
        
        title        = context.getString(R.string.disco_effect_et_name);
        iconRes      = R.drawable.ic_effect_disco_et;
        description  = context.getString(R.string.disco_effect_et_description);
        this.context = context;
        globalData   = ((GlobalData)context.getApplicationContext());
    }
    
    
    @Override
    public boolean startFromActivity(Activity parentActivity) {

        // we need permission to use the microphone for recording
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so this call reports not started; a later start after
            // the user grants permission takes the else branch.
            parentActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10001);
            started = false;
        } else {
            started = true;
        }
        return started;
    }


    @Override
    public void openConfig(Fragment owner) {
        prepareData();
        Intent intent = new Intent(context, HueEffectDiscoEntertainActivityConfig.class);
        intent.putExtra("EXTRA_DATA_GROUP",         globalData.preferences.discoEtGroup);
        intent.putExtra("EXTRA_DATA_LIGHTS_CONFIG", globalData.preferences.discoEtLights);
        intent.putExtra("EXTRA_DATA_MAC",           globalData.preferences.discoEtMac);
        // The extras use the same keys that restoreState reads back, so the returned result can be
        // passed straight to it.
        owner.startActivityForResult(intent, 1235);
    }
    
    
    @Override
    public boolean isConfigured() {
        // Configured only if all three hold: non-empty MAC, group other than "0", and at least one
        // light entry. For example, group "0" gives false whatever the MAC and lights are.
        boolean valid = globalData.preferences.discoEtMac.length() != 0 ;
        valid = globalData.preferences.discoEtGroup.equals("0") ? false : valid;
        valid = globalData.preferences.discoEtLights.size() != 0 ? valid : false;
        return valid;
    }
    
    
    /**
     * Get a MAC address related to this effect.
     *
     * @return The MAC stored in the preferences.
     */
    @Override
    public String getMac() {
       return ((GlobalData)context.getApplicationContext()).preferences.discoEtMac;
    }
    
    
    @Override
    public void showHelp(Fragment owner) {
        MessageDialogFragment help = MessageDialogFragment.createFromResources(context, R.string.app_help_title, R.string.disco_effect_et_help);
        help.setNegativeButton(R.string.ok, null);
        help.showDialog(owner.getFragmentManager());
    }


    /**
     * True while the connected service is streaming.
     */
    @Override
    public boolean isRunning() {
        if (service != null) {
            return service.streaming;
        } else {
            return false;
        }
    }


    @Override
    public void restoreState(Bundle extras) {

        // restore data from activity result intent
        GlobalData globals = (GlobalData) context.getApplicationContext();

        // A missing group falls back to "0", which isConfigured treats as unconfigured.
        globals.preferences.discoEtGroup   = extras.getString("EXTRA_DATA_GROUP", "0");
        globals.preferences.discoEtLights  = (ArrayList) extras.getSerializable("EXTRA_DATA_LIGHTS_CONFIG");
        // A missing MAC falls back to the currently selected bridge id.
        globals.preferences.discoEtMac = extras.getString ("EXTRA_DATA_MAC", globalData.getSelectedBridgeId());
    }


    // --- Service management ---


    @Override
    public void acquireLocks() {
        super.acquireLocks();

        // assure that we are configured properly
        if (!prepareData()) {
            // Without valid preparation no service is bound and no notification is shown.
            return;
        }

        // track usage
        globalData.logContent("action", "effect_disco_start");

        // now start the ET service
        Intent etIntent = new Intent(context, HueEffectDiscoEntertainService.class);
        etIntent.putExtra("EXTRA_DATA_GROUP", globalData.preferences.discoEtGroup);
        etIntent.putExtra("EXTRA_DATA_LIGHTS_CONFIG", globalData.preferences.discoEtLights);
        etIntent.putExtra("EXTRA_DATA_MAC", globalData.preferences.discoEtMac);

        synchronized (serviceLock) {
            // BIND_AUTO_CREATE creates the service if needed; the effect itself only starts in
            // onServiceConnected.
            context.bindService(etIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Set under the lock so releaseLocks can tell a bind is outstanding before any service
            // instance exists.
            bindPending = true;
        }

        // display the foreground notification
        ((GlobalData) context.getApplicationContext()).showNotification(
                                    HueEffectNotification.class,
                                    context.getString(R.string.disco_effect_et_notification_title),
                                    context.getString(R.string.disco_effect_et_notification_text),
                                    R.drawable.ic_notification_disco);
    }


    @Override
    public void releaseLocks() {
        super.releaseLocks();
        globalData.cancelNotification();

        // service may still point at an earlier run's instance, so stopping and unbinding depend
        // on its bound flag.
        if (service != null) {
            service.stopEffect();
            synchronized (serviceLock) {
                if ((serviceConnection != null) && (service.bound)) {
                    context.unbindService(serviceConnection);
                }
            }
        }
        // service still holds the previous run's instance while a new bind is pending.
        synchronized (serviceLock) {
            // If the binder never arrived, the connection is still registered and must be unbound
            // here; clearing the flag stops a second unbind on the next release.
            if (bindPending) {
                context.unbindService(serviceConnection);
                bindPending = false;
            }
        }
    }
    
    
    @Override
    public boolean isBackgroundCapable() {
        return true;
    }

    
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            
            synchronized (serviceLock) {
                // The bind has been answered, so releaseLocks no longer needs the pending-bind
                // unbind path.
                bindPending = false;
            }
            // The cast relies on the service returning its LocalBinder, which is possible because
            // it runs in the same process.
            HueEffectDiscoEntertainService.LocalBinder binder = (HueEffectDiscoEntertainService.LocalBinder) service;
            HueEffectDiscoEntertain.this.service = binder.getService();
            // Streaming begins only here, so isRunning stays false between bindService and this
            // callback.
            HueEffectDiscoEntertain.this.service.startEffect();
        }
        
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Dropping the reference makes isRunning report false and skips stopEffect on the next
            // release.
            HueEffectDiscoEntertain.this.service = null;
        }
    };


    /**
     * Prepare for this effect.
     *
     * @return
     *      True, if preparation was ok.
     */
    public boolean prepareData() {

        GlobalData globals = (GlobalData) context.getApplicationContext();

        // count empty lightIds to find out if we need to (re-)populate the array
        int count = 0;
        // Counts empty band entries; the array is filled only when every entry is empty, so
        // existing assignments are never overwritten.
        for (int i=0; i < globals.preferences.discoFreqBands.length; i++) {
            if (globals.preferences.discoFreqBands[i].length() == 0 ) count++;
        }

        // copy the lightIds of the lights of the bridge into the (empty)
        // frequency band array, beginning with index 5
        if (count == globals.preferences.discoFreqBands.length) {
            // The bridge is looked up by the disco MAC, falling back to the selected bridge when
            // no match exists.
            Bridge bridge = globals.findBridgeByMac(globals.preferences.discoMac);
            if (bridge == null) {
                bridge = globalData.getSelectedBridge();
            }
            ArrayList<LightInfo> lights = bridge.getLights();
            for (int i=0; i < lights.size(); i++) {
                LightInfo l = lights.get(i);
                // Lights start at slot 5 and stop at the array end: with 10 slots and 8 lights,
                // lights 0 to 4 go to slots 5 to 9 and the rest are ignored.
                if ((i + 5) >= globals.preferences.discoFreqBands.length) {
                    break;
                }
                globals.preferences.discoFreqBands[i+5] = l.lightId;
            }
        }


        // Preparation reports success unconditionally, so acquireLocks always continues to the
        // bind.
        return true;
    }
}
