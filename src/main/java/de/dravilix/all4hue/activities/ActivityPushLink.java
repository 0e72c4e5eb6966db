/*
 * Waits about 30 seconds for the user to press the bridge's link button, asking
 * ServiceBridgeCommand once per second to try authorization and passing the result back to the
 * caller. onCreate reads the bridge connection data from the extras and schedules pollRunnable on
 * the handler. Each tick advances the progress bar and starts the service with command 54 and
 * broadcast action ACTION_AUTHORIZED. The receiver, registered only between onResume and onPause,
 * stops polling on the first non-empty username. Each exit here goes through finishWithResult, and
 * an empty username means timeout or cancel.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

/**
 * This class waits for the Push-Link button of the bridge.
 * Once per second it asks ServiceBridgeCommand for an authorization
 * and returns the received credentials to the caller.
 */
public class ActivityPushLink extends AppCompatActivity
{
	private ProgressBar progressBar = null;    
    private TextView statusText = null;
    
    private GlobalData appData = null;       		
    /**
     * Wall-clock start of polling, compared by pollRunnable to detect the timeout.
     */
    private long startTime = 0;
    
    /**
     * Built during construction on the main thread, so the posted runnables run on the UI thread
     * and may touch the progress bar.
     */
    private Handler handler = new Handler();
        
    private String ip = "";
    private int port = 80;
    private boolean ssl = false;    
    private String mac = "";
    
    private String deviceName = "";
    /**
     * Passed back unchanged to the caller when non-empty.
     */
    private String api = "";
    
    //internal flag if the client key should also be requested   
    private boolean clientKeyEnabled = false;
    
    //intent filter that listens for broadcasts when bridge has been authorized
    public IntentFilter authorizedFilter = new IntentFilter("ACTION_AUTHORIZED");
        
    //runnable requests the authorization once per second until timeout
    public Runnable pollRunnable = new Runnable() 
    {   
        public void run() 
        {
            //cancel after 30 seconds
            if(System.currentTimeMillis() - startTime > 30000)
            {
                // Timeout branch: the first tick runs about 1 s after start, so with 1000 ms steps
                // roughly 30 requests go out before elapsed time passes 30000 ms and the loop ends
                // with an empty result.
                handler.removeCallbacks(pollRunnable);   
                finishWithResult("", "");               
            }
            else
            {
                // One step per tick against setMax(30), so the bar is about full when the timeout
                // hits.
                progressBar.incrementProgressBy(1);
                startBridgeService(ip, port, ssl, mac); 
                // The runnable reposts itself, so the loop only ends through the timeout or
                // removeCallbacks.
                handler.postDelayed(pollRunnable, 1000);           
            }                            
        }        
    }; 
    
    
    //broadcast receiver handles the result of the authorization
    private BroadcastReceiver authorizedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();  
               
            // Only the ACTION_AUTHORIZED action with extras is considered; anything else is
            // ignored.
            if(action.equals("ACTION_AUTHORIZED") && extras != null)
            {
                String username = extras.getString("EXTRA_USERNAME", "");
                String clientkey = extras.getString("EXTRA_CLIENTKEY", "");
                
                // An empty username leaves the poll loop running until a later broadcast or the
                // timeout.
                if(username.length() > 0)
                {
                    // Polling is stopped first so no further service starts are queued after
                    // finishing.
                    handler.removeCallbacks(pollRunnable);   
                    finishWithResult(username, clientkey);
                }
            }          
        }
    };
    
    
	@Override
	public void onBackPressed() 
	{
		// Back also returns through finishWithResult with empty credentials, so the caller sees
		// RESULT_OK without EXTRA_USERNAME.
		finishWithResult("", "");
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	  
		super.onCreate(savedInstanceState);
		setContentView(2131624006);    
        // Default result in case the activity ends without reaching finishWithResult.
        setResult(Activity.RESULT_CANCELED, getIntent());
		
		appData = (GlobalData)getApplicationContext();
		
        //get extras      
        Bundle extras = getIntent().getExtras();
        ip = extras.getString("EXTRA_IP", "");        
        port = extras.getInt("EXTRA_PORT", 80);  
        ssl = extras.getBoolean("EXTRA_SSL", false);  
        mac = extras.getString("EXTRA_MAC", "");
        deviceName = extras.getString("EXTRA_NAME", "");        
        clientKeyEnabled = extras.getBoolean("EXTRA_CLIENTKEY", false);        
        api = extras.getString("EXTRA_API", "");       
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        statusText = findViewById(R.id.statusText);
        // The status line names the device and its IP from the extras.
        statusText.setText(String.format(getString(2132018833), deviceName, ip));      
        
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(30);
        
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        
        //start waiting and authorization process, start timer right away
        startTime = System.currentTimeMillis();        
        // The first request goes out one second after start, not immediately.
        handler.postDelayed(pollRunnable, 1000);  
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		    
	    int id = item.getItemId();
	    if (id == android.R.id.home) onBackPressed();
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		//unregister broadcast receiver
		unregisterReceiver(authorizedReceiver);  	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	    //register broadcast receiver with intent filter to get action "ACTION_AUTHORIZED"	    
		if (android.os.Build.VERSION.SDK_INT >= 26) registerReceiver(authorizedReceiver, authorizedFilter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(authorizedReceiver, authorizedFilter);
	}    


    /* Start service to poll the Bridge  
     * 
     */
    private void startBridgeService(String ip, int port, boolean ssl, String mac)
    {        
        // The device type is a string resource, a "#" and the phone model.
        String deviceType = getString(2132017414) + "#" + Build.MODEL;
        Intent intent = new Intent(appData, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 54);
        intent.putExtra("EXTRA_BROADCAST", "ACTION_AUTHORIZED");
        intent.putExtra("EXTRA_DEVICETYPE", deviceType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_PORT", port);
        intent.putExtra("EXTRA_SSL", ssl);
        intent.putExtra("EXTRA_MAC", mac);
        intent.putExtra("EXTRA_CLIENTKEY", clientKeyEnabled);
        // Started through the application context; each tick starts the service again with an
        // identical intent.
        appData.startService(intent);   
    }
    
    /* Build a intent to return extras back 
     * 
     */
    private void finishWithResult(String username, String clientkey)
    {
        // Reusing the launching intent returns the caller's own extras plus the connection data.
        Intent intent = getIntent();
        
        intent.putExtra("EXTRA_IP", ip); 
        intent.putExtra("EXTRA_PORT", port);
        intent.putExtra("EXTRA_MAC", mac);
        intent.putExtra("EXTRA_NAME", deviceName);
        
        // Optional values are added only when non-empty, so an empty value reaches the caller as a
        // missing key.
        if(api.length() > 0) intent.putExtra("EXTRA_API", api);
        if(username.length() > 0) intent.putExtra("EXTRA_USERNAME", username);
        if(clientkey.length() > 0) intent.putExtra("EXTRA_CLIENTKEY", clientkey);
        
        setResult(Activity.RESULT_OK, intent);           
        finish();         
    }
    
    
}
