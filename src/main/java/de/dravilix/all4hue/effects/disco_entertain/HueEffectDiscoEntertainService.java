package de.dravilix.all4hue.effects.disco_entertain;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.IOException;
import java.util.ArrayList;

import effects.EffectLight;
import audio.EffectSession;
import entertainment.EntertainStream;
import entertainment.LightState;

/**
 * Bound service that turns audio band levels into entertainment light states for one bridge group.
 * onBind prepares the bridge and lights, startEffect streams, and stopEffect ends streaming and
 * restores the group.
 */
public class HueEffectDiscoEntertainService extends Service {


	// flag for pause/resume
	private boolean paused = false;

	private HueClient appData = null;
	private de.dravilix.all4hue.data.GlobalData appData2 = null;

	private Handler handler = new Handler();
	private final IBinder binder = new LocalBinder();
	public boolean streaming = false;
	public boolean bound = false;
	private LightState[] lights = null;	
	
	private EffectSession session = null;
	private double[] samples = new double[1024];
	/**
	 * Upper edges of the six bands, ascending; the length must match bands.
	 */
	private int[] bandEdges = {375,750,1500,2500,5500,44100};
	private EffectBand[] bands = new EffectBand[6];
	private Bridge bridgeConfig = null;
	private long startTime = 0;
	private long endTime = 0;	
	
	// entertainment stream to the bridge
	private EntertainStream effectSender = null;

	// effect parameters
	private String groupId = "0";
	private String macAddress = "";
	private String bridgeIp = "";
	private int bridgePort = 443;
	private boolean secure = true;
	private String username = "";
	private String password = "";
		

	public class LocalBinder extends Binder {
		public HueEffectDiscoEntertainService getService() {
			// Return this instance of LocalService so clients can call public methods
			return HueEffectDiscoEntertainService.this;
		}
	}
	
	private void initBands(ArrayList lightsConfig) {
		
		// 6 bands, each ending at the sample index of its upper frequency
		for(int i = 0;i<bands.length;i++){
			// Worked: 375→8, 750→17, 1500→34, 2500→57, 5500→127, 44100→1023 (truncated).
			int sampleCount = (int)(bandEdges[i] * 1023.0 / 44100.0);
			bands[i] = new EffectBand(bandEdges[i],sampleCount);
		}

		
		// init lights array for stream (order of lightsConfig needs to match order of light array in stream)
		lights = new LightState[lightsConfig.size()];
		// List position i is the light's slot in the stream array, so bands store positions, not
		// light ids.
		for(int i = 0;i<lightsConfig.size();i++){
			EffectLight light = (EffectLight)lightsConfig.get(i);
			// light.id must be numeric; parseInt throws otherwise.
			lights[i] = new LightState(Integer.parseInt(light.lightId), 0,light.color);
			// Band 0 means no band; 1 to 6 select bands[0] to bands[5].
			if(light.mode>0)bands[light.mode-1].addLight(i);
		}
	}
		
		
	public void sendBandLevels() throws IOException{
		
		// calculate the level of each band
		// decrease levels step by step to get a soft "waving" effect
		int start = 0;
		// Each band sums squared samples from the previous band's end up to, but excluding, its
		// own sampleCount.
		for(int i = 0;i<bands.length;i++){
			double sum = 0;
			for(int j = start;j<bands[i].sampleCount;j++){
				sum += samples[j] * samples[j];
			}
			double level = Math.sqrt(sum);
			
			// convert to dB
			int levelA = 0;	
			// A silent band (sum 0) stays at 0; log10(0) would be negative infinity.
			if(level>0){
				level = 20*Math.log10(level); // 20log10()
				if(level < -40)level = -40;
				if(level>0)level = 0;
				// Maps -40..0 dB linearly onto 0..65535, e.g. -20 dB gives 32767.
				levelA = (int)((65535 * (level-(-40))/40));
			}

			// soft / fade down	
			if(levelA<bands[i].level){
				// Any drop becomes a fixed step of 816 below the previous level, whatever the new
				// value. At one tick per 25 ms, 65535 falls to 0 in 81 ticks, about 2 s. Rises
				// apply at once.
				levelA = bands[i].level-816;
				if(levelA<0)levelA=0;
			}	
				
			bands[i].level = levelA;
			
			// assign levels to lights
			for(int j = 0;j<bands[i].lightIndexes.size();j++){
				int id = (Integer)bands[i].lightIndexes.get(j);	
				lights[id].setBrightness(bands[i].level);
			}
		
			start = bands[i].sampleCount + 1;
		}

		// send levels
		effectSender.send((byte)0x01, lights);

	}
	
	

	// periodic task: analyse the samples and send the band levels to the bridge
	public Runnable updateTask = new Runnable() {
					
		@Override
		public void run() {
			
			// Returning without reposting ends the loop.
			if(paused)return;
			
			session.readSpectrum(samples);
			
			// safely send band levels
			try{
				// Any exception ends the effect and reports error 10006 instead of rescheduling.
				sendBandLevels();
			}catch(Exception e){

				stopEffect();
				appData2.logEvent(94, e.getMessage(),10006);
				Intent errorintent = new Intent("EXTRA_ACTION_ERROR");
				errorintent.putExtra("EXTRA_DATA_ERROR_MESSAGE", e.getMessage());
				errorintent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
				sendBroadcast(errorintent);

				return;
			}

			
			long now = System.currentTimeMillis();
			// A runtime of 0 means no limit; otherwise the effect stops once endTime passes.
			if(appData2.licenseManager.getTimeLimit() > 0 && now>endTime) {	
				paused = true;
				// notify stop tasks to main view
				stopEffect();

            	// notify about the changed effect state
				Intent updateintent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
				sendBroadcast(updateintent);
				return;
				
			} else {
				// repeat this task
				handler.postDelayed(HueEffectDiscoEntertainService.this.updateTask, 25);
			}
		}
	};

	
	// startEffect methods
	public void startEffect(){
		// Already true while the bridge request is pending, so a stopEffect in that time also
		// disconnects and restores the group.
		streaming = true;
		
		appData2.preferences.setBusy(true);
		
		startTime = System.currentTimeMillis();
		endTime = startTime+appData2.licenseManager.getTimeLimit();
		
		// new audio session
        session = new EffectSession();
        
		appData.setStreamActive(bridgeIp, bridgePort, username, groupId, true, 10000, new StatusCallback(){
			@Override
			public void onStatus(String hostAddress, int errorCode, String message) {
				if(errorCode == 0) {
					try {
						effectSender.connect();
						// Runtime counts from the connected stream, not from the request.
						startTime = System.currentTimeMillis();
						endTime = startTime+appData2.licenseManager.getTimeLimit();

						// start processing
						new Thread(session).start();
						
						paused = false;
						// Each run reposts itself after 25 ms, about 40 updates per second.
						handler.postDelayed(updateTask, 25);
						// notify about the changed effect state
						Intent updateintent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
						sendBroadcast(updateintent);
					} catch(Exception e) {
						
						streaming = false;

						appData2.logEvent(94, e.getMessage(), 10006);
						Intent errorintent = new Intent("EXTRA_ACTION_ERROR");
						errorintent.putExtra("EXTRA_DATA_ERROR_MESSAGE", e.getMessage());
						errorintent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
						sendBroadcast(errorintent);
					}
				} else {
					streaming = false;

					Intent errorintent = new Intent("EXTRA_ACTION_ERROR");
					errorintent.putExtra("EXTRA_DATA_ERROR_MESSAGE", message);
					errorintent.putExtra("EXTRA_DATA_ERROR_CODE", 10006);
					sendBroadcast(errorintent);
				}
			}
		});
	}

	
	public void stopEffect(){
		session.setRunning(false);
		// stop running effect if there is one
		if(streaming){
			
			// close the entertainment stream
			try{
				// Errors are ignored so the group state is still restored.
				effectSender.disconnect();
			}catch(Exception e){
			}

			// restore the group state
			appData.setGroupState(bridgeIp,bridgePort,username,groupId,65535,-1,4,false,10000,new StatusCallback(){
				@Override
				public void onStatus(String hostAddress, int errorCode, String message) {
				}
			});

		}
		// Drops any pending update so the loop cannot continue after stopping.
		handler.removeCallbacks(updateTask);

		// deactivate streaming mode in the bridge again
		appData.setStreamActive(bridgeIp, bridgePort, username, groupId, false, 10000, new StatusCallback(){
			@Override
			public void onStatus(String hostAddress, int errorCode, String message) {
			}
		});
		streaming = false;
		
		// notify about the changed effect state
		Intent updateintent = new Intent("EXTRA_ACTION_UPDATE_EFFECTS");
		sendBroadcast(updateintent);	
	}
	
	
    // called when a client binds to the service
	@Override
	public IBinder onBind(Intent intent) {
		
		ArrayList lightsConfig = new ArrayList();
    	
		Bundle extras = intent.getExtras();
        if(extras != null){
        	groupId = extras.getString("EXTRA_DATA_GROUP", "0");
        	lightsConfig = (ArrayList)extras.getSerializable("EXTRA_DATA_LIGHTS_CONFIG");
        	macAddress = extras.getString("EXTRA_DATA_MAC", "");
        }	
        
        // select the selected bridge
        bridgeConfig = appData2.findBridgeByMac(macAddress);

       // set bridge to default bridge if not set
        if(bridgeConfig == null) {
        	bridgeConfig = appData2.getSelectedBridge();
        }
        bridgeIp = bridgeConfig.getSettings().getSerialNumber();
        bridgePort = bridgeConfig.getSettings().getPort();
        secure = bridgeConfig.getSettings().supportsHttps();
        username = bridgeConfig.getSettings().getAppKey();
        password = bridgeConfig.getSettings().getSessionId();

		// init a light client for effects
		appData = new HueClient(appData2, secure);
		
		effectSender = new EntertainStream(bridgeIp,username,password);

		initBands(lightsConfig);	
		
		bound = true;
        return binder;

	}
	
	
	@Override
	public void onCreate() {
        // onCreate runs before onBind, so appData2 is set there.
        appData2 = (GlobalData)getApplicationContext();

	}
	
	@Override
	public void onDestroy() {
		if(streaming)stopEffect();
		streaming = false;
		super.onDestroy();
	}


	
	// called when last client unbinds from the current service
	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		return false;
	}
	
}
