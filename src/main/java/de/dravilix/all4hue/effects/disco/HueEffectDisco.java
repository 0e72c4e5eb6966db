package de.dravilix.all4hue.effects.disco;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import de.dravilix.all4hue.R;
import d2.LightInfo;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.HueEffect;
import de.dravilix.all4hue.effects.HueEffectNotification;

import java.util.ArrayList;

/**
 * Disco effect. The effect itself runs in HueEffectDiscoService: start() binds it and stop()
 * unbinds it. The light assigned to each frequency band is kept in the shared
 * globalData.bridgeConfig.freqBands.
 */
public class HueEffectDisco extends HueEffect {
	
	private static final String tag = "HueEffectDisco";
	
	private HueEffectDiscoService service = null;
	/**
	 * Guards stop(), so the connected check and unbindService run as one step.
	 */
	private final Object lock = new Object();
	/**
	 * True from bindService in start() until stop() has released the binding.
	 */
	private volatile boolean bound = false;

	/**
	 * Sent to the service as EXTRA_DATA_DYNAMIC_COLORS and to the config screen as
	 * EXTRA_DATA_LOOPOFFSET. restoreState falls back to false when the key is absent.
	 */
	private boolean loopOffset = true;
	
	// Class to bind services (communication with service)
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) { 
        	// The cast requires the binder to come from HueEffectDiscoService in this process; any
        	// other binder throws ClassCastException.
        	if (!bound) return;	// stop() ran before the connection arrived
        	HueEffectDiscoService.LocalBinder binder = (HueEffectDiscoService.LocalBinder) service;
        	HueEffectDisco.this.service = binder.getService();
        	// The effect starts here, not in start(), because bindService is asynchronous and
        	// service stays null until this callback.
        	HueEffectDisco.this.service.startEffect();	// start effect in service
        }
        @Override
        public void onServiceDisconnected(ComponentName className) { 
        	// With service null, isRunning() reports false and stop() skips the service.
        	HueEffectDisco.this.service = null;
        }
    };  
    
    /********************************************************************
	 * Creates the disco effect.
	 ********************************************************************/
	public HueEffectDisco(Context context) {
		super(context, context.getString(R.string.effects_disco_title));
		
		title 	= context.getString(R.string.effects_disco_title);
		iconRes		= R.drawable.effect_disco;
		info   		= context.getString(R.string.effects_disco_info);
		
		this.context = context;
		globalData =((GlobalData) this.context.getApplicationContext());
	}

	/********************************************************************
	 * Initializes the effect for independent execution
	 ********************************************************************/
	@Override
	public void start() {
		super.start();
		
		// Read config: 9 frequency bands.  
		// If none of them contains a light ID at this point, they are filled here from the bridge's lights
		if (!fillFrequencyBands()) return;
		
		// Bind to the effect service
		Intent intent = new Intent(context, HueEffectDiscoService.class); 
		// FFT size is fixed; the config screen offers no way to change it.
		intent.putExtra("EXTRA_DATA_FFT_SIZE", 1024);
		intent.putExtra("EXTRA_DATA_DYNAMIC_COLORS", loopOffset);
		intent.putExtra("EXTRA_DATA_MAC", globalData.bridgeConfig.mac);
		// BIND_AUTO_CREATE creates the service if it is not running yet.
		bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE); 
		
		/* Show notification */
		((GlobalData) context.getApplicationContext()).showNotification(HueEffectNotification.class,
				context.getString(R.string.effects_disco_toolbar_title),
				context.getString(R.string.effects_disco_toolbar_text), R.drawable.notify_effect);
	}

	/*****************************************************************
	 * Opens the configuration activity.
	 *****************************************************************/
	@Override
	public void openConfig(Fragment caller) {

		// Read config
		fillFrequencyBands();
		
		// Start configuration activity 
		Intent intent = new Intent (context, HueEffectDiscoActivityConfig.class);
		intent.putExtra("EXTRA_DATA_LOOPOFFSET", loopOffset);
		// The config activity reads exactly nine entries from this array.
		intent.putExtra("EXTRA_DATA_FREQ_BANDS", globalData.bridgeConfig.freqBands);
		
		// Pass the MAC of the bridge used
		intent.putExtra("EXTRA_MAC",	globalData.bridgeConfig.mac);	
	
		// Results come back in the caller fragment under request code 1235, using the same extra
		// keys as the config activity returns.
		caller.startActivityForResult(intent, 1235);
	}

	/*****************************************************************
	 * Restores the saved state.
	 *****************************************************************/
	@Override
	public void restoreState(Bundle savedInstanceState) {
	
		GlobalData globalData = ((GlobalData) context.getApplicationContext());
		
		// Config
		loopOffset = savedInstanceState.getBoolean("EXTRA_DATA_LOOPOFFSET", false);
		// Writes into the app-wide config. A missing key falls back to the default bridge MAC.
		globalData.bridgeConfig.mac = savedInstanceState.getString("EXTRA_MAC", this.globalData.getSelectedBridgeId());
		
		// Bands (array)
		String bands[] = savedInstanceState.getStringArray("EXTRA_DATA_FREQ_BANDS");
		// The bundle must contain the bands array, and it must be no longer than freqBands. A
		// shorter array leaves the remaining bands unchanged.
		for (int i=0; i<bands.length; i++) {
			globalData.bridgeConfig.freqBands[i] = bands[i];
		}
	}

	
	/**
	 * Returns true only if recording is already allowed. Otherwise it asks the user and returns
	 * false; the answer arrives in the activity's permission callback with code 10001.
	 */
	@Override
	public boolean requestAudioPermission(Activity caller) {
		
		/* request permissions (necessary for Android 6 and above */
		if ((Build.VERSION.SDK_INT >= 23) &&
				(context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED))  {
			caller.requestPermissions(
					new String[]{Manifest.permission.RECORD_AUDIO}, 10001);
			permissionGranted = false;
		} else permissionGranted = true;
		
		return permissionGranted;
	}
	
	/********************************************************************
	 * Shuts down the effect.
	 ********************************************************************/
	@Override
	public void stop() {
		super.stop();
		// Config is saved before the service is touched, so the bands persist even if no service
		// is bound.
		globalData.saveAll();
		
		// Stop the effect in the service
		if (service != null) {
			// Stops the effect before unbinding, so it halts even if the service outlives the
			// binding.
			service.stopEffect();
			
			synchronized (lock) {
				// unbindService throws IllegalArgumentException for a connection that is not
				// bound; the connected flag avoids that.
				if (serviceConnection != null && service.connected) { // If we are still connected..
					context.unbindService(serviceConnection);
				}
			}
		} else if (bound) {
			// Bound but not yet connected: release the pending binding.
			context.unbindService(serviceConnection);
		}
		bound = false;
	}
	
	/*****************************************************************
	 * Info text
	 *****************************************************************/
	@Override
	 public void showInfo(Fragment caller) {
		
		 AlertDialog.Builder build = new AlertDialog.Builder(caller.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		 build.setTitle(R.string.effects_disco_info_title);
		 build.setIconAttribute(android.R.attr.dialogIcon);
		 build.setMessage(R.string.effects_disco_info_text);
		 build.setCancelable(true);
		 build.setPositiveButton(R.string.dialog_neutral, new HueEffectDisco.DismissListener());
		 build.create().show();
	 }
	
	/*****************************************************************
	 * Returns whether the effect is running or not.
	 *****************************************************************/
	@Override
	public boolean isRunning() {
		// Stays false until onServiceConnected has run.
		if (service != null) 	return	service.running;
		else 					return	false;
	}
	
	/*****************************************************************
	 * The effect has no preview.
	 *****************************************************************/
	@Override
	public boolean hasPreview() {
		return false;
	}
	
	/*****************************************************************
	 * The effect has a configuration.
	 *****************************************************************/
	@Override
	public boolean hasConfig() {
		return true;
	}

	/*****************************************************************
	 * Returns the MAC of the bridge used for the effect.
	 *****************************************************************/
	@Override
	public String getBridgeMac() {
		GlobalData globalData = ((GlobalData) context.getApplicationContext());
		return globalData.bridgeConfig.mac;
	}
	
	/*****************************************************************
	 * Fills the frequency bands if none of them holds a light yet.
	 * 
	 * The lights of the bridge are put into the bands starting at
	 * index 5, as long as there are bands left.
	 *****************************************************************/
	public boolean fillFrequencyBands() {
		// Fills bands only when every band is empty; any configured band leaves all of them
		// untouched. Lights start at index 5: with 9 bands and 6 lights, lights 0-3 go to bands
		// 5-8 and the rest are dropped. Always returns true.
		GlobalData globalData = ((GlobalData) context.getApplicationContext());

		int found = 0;
		for (int i=0; i< globalData.bridgeConfig.freqBands.length; i++) {
			// Every entry must be non-null; an empty string means no light.
			if (globalData.bridgeConfig.freqBands[i].length()==0) {
				found++;
			}
		}
		
		// No bands configured yet -> fill the bands from available lights
		if (found == globalData.bridgeConfig.freqBands.length){
			
			// An unknown MAC falls back to the default bridge.
			Bridge bridgeConfig = globalData.findBridge(globalData.bridgeConfig.mac);
			if (bridgeConfig == null)
				bridgeConfig=this.globalData.getSelectedBridge();
			ArrayList<LightInfo> lights = bridgeConfig.getLights();
			
			for (int i=0; i<lights.size(); i++) {
				LightInfo light = lights.get(i);
				// Stops once the bands run out; returning here still counts as success.
				if (i+5>=globalData.bridgeConfig.freqBands.length) return true;
				globalData.bridgeConfig.freqBands[i+5] = light.lightId;				
			}
			
		}
		
		return true;
	}
	
	/*****************************************************************
	 * DismissListener (does nothing)
	 *****************************************************************/
	private final class DismissListener implements android.content.DialogInterface.OnClickListener {
		 @Override
		 public void onClick(final DialogInterface dialog, final int id) {

		 }
	 }
}
