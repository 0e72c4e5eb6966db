/*
 * Dialog-style screen that writes a scene to an NFC tag. onCreate reads the scene, an optional MAC
 * and the parent size from the intent, sizes the window, and prepares a pending intent plus
 * filters. onResume and onPause enable and disable foreground dispatch, so while the screen is
 * visible any scanned tag comes back to this activity through onNewIntent. There the tag is
 * probed, writeMessage writes the scene's payload or a fallback message, and a successful write
 * spends one credit. The radio buttons only toggle the secure flag passed to the payload builder.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import model.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.io.IOException;

public class ActivityNfcWrite2022 extends AppCompatActivity implements View.OnClickListener {


	private NfcAdapter nfcAdapter = null;
 	private PendingIntent pendingIntent = null;
 	private IntentFilter[] intentFilters = null;
 	
	private Scene scene = null;
	private String  macAddress = "";
	/**
	 * Passed to buildPayload. It is false by default, matching the unsecured radio checked in
	 * onCreate.
	 */
	private boolean secure = false;
 	
	private TextView titleView = null;
	
	private GlobalData data = null;
	
	// Buttons
	private Button backButton = null;
	private RadioGroup modeGroup = null;
	private RadioButton plainRadio = null;
	private RadioButton secureRadio = null;


	/**
	 * Returns true only after a successful write or format. An NDEF tag must be writable and offer
	 * at least the message's byte size; for example, a 120-byte message fails on a 100-byte tag. A
	 * tag without NDEF is formatted with the message if it supports formatting. Any exception,
	 * including I/O during connect or write, yields false.
	 */
	public boolean writeMessage(NdefMessage message, Tag tag) {
 		int iSize = message.toByteArray().length;
 		
 		try {
 			
 			// Write the message, if the tag is already Ndef-formated 
 			Ndef ndef = Ndef.get(tag);
 			if(ndef != null) {
 			 			
 			    ndef.connect();
 			    
 			    // Check size and support
 			    if( !ndef.isWritable() ) return false;
 			    int iMaxSize = ndef.getMaxSize();
 			    if( iMaxSize < iSize ) {
 			    	iMaxSize = ndef.getMaxSize();

 			    	return false;
 			    }

 			    // Write message to card
 			    ndef.writeNdefMessage(message);

 			    return true;
 			    
 			} else { 
 				
 				// If the tag is not yet Ndef-formated, try to format it
 				NdefFormatable format = NdefFormatable.get(tag);
 				if(format != null) {
 					try {
 						format.connect();
 						format.format(message);
 						return true;
 					} catch (IOException e) {
 					}
 				}
 			} 
 			
 		} catch (Exception e){
 		}
 		return false;
 	}



	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
			case R.id.nfcb_write_button_back:
				// Close application
				onBackPressed();
				break;

			// Radio clicks only set the flag; the RadioGroup itself keeps the visible selection.
			case R.id.rd_nfc_write_op_unsecured:
				secure = false;
				break;

			case R.id.rd_nfc_write_op_secured:
				secure = true;
				break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
 		setContentView(R.layout.activity_nfc_write2022);

 		// Remove window background
 		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

 		data = (GlobalData) getApplicationContext();
 		
		titleView = (TextView) findViewById(R.id.nfc_write_text);

		backButton 		= (Button) findViewById(R.id.nfcb_write_button_back);
		plainRadio 		= (RadioButton)findViewById(R.id.rd_nfc_write_op_unsecured);
		secureRadio 	= (RadioButton)findViewById(R.id.rd_nfc_write_op_secured);
        modeGroup 		= (RadioGroup)findViewById(R.id.rd_nfc_oper_group);

        backButton.setOnClickListener(this);
		plainRadio.setOnClickListener(this);
		secureRadio.setOnClickListener(this);
        modeGroup.check(R.id.rd_nfc_write_op_unsecured);

     	// Get the currently selected scene
     	Bundle sceneBundle = getIntent().getExtras();
     	// The caller must supply EXTRA_SCENE, while EXTRA_MAC falls back to an empty string.
     	scene = (Scene) sceneBundle.getSerializable("EXTRA_SCENE");
        macAddress = sceneBundle.getString("EXTRA_MAC", "");

     	// Display the scene name as text in the dialog
 		titleView.setText(String.format(getString(R.string.txt_nfc_write_text) , scene.name) );
 		
 		// Get display-size from calling activity
 		int iPrntHeight = sceneBundle.getInt("EXTRA_PARENT_HEIGHT", 0);
 		int iPrntWidth  = sceneBundle.getInt("EXTRA_PARENT_WIDTH", 0);
 		// Sizes the dialog to 90% of the caller's size only when both values are positive; for
 		// example, 1080 x 1920 becomes 972 x 1728. Otherwise the layout's own size stays.
 		if( iPrntHeight > 0 && iPrntWidth > 0 ) {
 		    WindowManager.LayoutParams lp  = getWindow().getAttributes();
 		    lp.height        = (int)(iPrntHeight * 0.9);
 		    lp.width         = (int)(iPrntWidth  * 0.9);
 		    getWindow().setAttributes(lp);
 		}
 		
 		// At least a single group in the group settings?
 		if( scene.hasGroupLights() ) {
 			// The secure choice is offered only for scenes with group lights; when it is hidden,
 			// secure keeps its current value.
 			modeGroup.setVisibility(View.VISIBLE);
 		} else {
 			modeGroup.setVisibility(View.GONE);
 		}

 		// Set up the pending intent
		pendingIntent = PendingIntent.getActivity(
 				getApplicationContext(), 
 				0,
 				new Intent(getApplicationContext(), getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 
 				PendingIntent.FLAG_MUTABLE);

		// The pending intent uses SINGLE_TOP, so a dispatched tag reaches this running instance
		// through onNewIntent instead of starting a new activity. FLAG_MUTABLE lets the NFC
		// service add the tag to that intent. Each of the three filters below uses priority 1 and
		// the default category.
		IntentFilter tag_detected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
 		tag_detected.setPriority(1);
        tag_detected.addCategory(Intent.CATEGORY_DEFAULT);
 		
 		IntentFilter ndef_detected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
 		ndef_detected.setPriority(1);
        ndef_detected.addCategory(Intent.CATEGORY_DEFAULT);

 		IntentFilter tech_detected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
 		tech_detected.setPriority(1);
        tech_detected.addCategory(Intent.CATEGORY_DEFAULT);

		// This array is passed to enableForegroundDispatch in onResume.
		intentFilters = new IntentFilter[] { ndef_detected, tag_detected, tech_detected };
    	
		// Null on devices without NFC; onResume and onPause check for that before touching
		// dispatch.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
 	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return true;
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		// Get the intent data
		String action = intent.getAction();
		Tag mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		// A tag was discovered
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

        	boolean bNfcSupported = false;
        	int iMaxTagSize = 0;
        	// Probes the tag: it counts as supported only if it exposes NDEF and is writable. Any
        	// exception resets both values, so the error toast is shown.
        	try {
        		
        	    // Get nfc or nfcf device
        		Ndef ndef = Ndef.get(mytag);
            	if( ndef != null ) {
            		ndef.connect();

            		bNfcSupported = ndef.isWritable();
        		    iMaxTagSize = ndef.getMaxSize();

        		    ndef.close();
            	}   
            } catch (Exception e) {
        		bNfcSupported = false;
        		iMaxTagSize   = 0;
    		}

 
			String strResultText  = "";
        	if( bNfcSupported ) {

				// Let the scene create the ndef message
				byte[] plainData           = scene.buildPayload(macAddress, secure);
				NdefMessage ndefMessage = null;
				// Uses the scene's payload only when it is strictly smaller than the tag capacity,
				// for example 40 bytes on a 137-byte tag. Otherwise the scene's default message is
				// written instead.
				if (plainData.length < iMaxTagSize) {
					ndefMessage = scene.toNdefMessageWith(getApplicationContext(), plainData);
				} else {
					ndefMessage = scene.toNdefMessage(getApplicationContext());
				}

				// Write the message to the tag
				if (writeMessage(ndefMessage, mytag)) {

					strResultText = String.format(getString(R.string.txt_nfc_write_sceneok), scene.name);
					// Credits are spent only after writeMessage reports success.
					data.licenseManager.decrementCredits();
				} else {
					strResultText = getString(R.string.txt_nfc_write_error);
				}

			} else {
				strResultText = getString(R.string.txt_nfc_write_error);
			}
			
			// Show result as toast
			Toast.makeText(this, strResultText, Toast.LENGTH_LONG).show();
		} 
	    return;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
 		if( nfcAdapter != null ) nfcAdapter.disableForegroundDispatch(this);
	}

 	@Override
    protected void onResume(){
 		super.onResume();
 		// Dispatch is enabled only while resumed and disabled again in onPause, which foreground
 		// dispatch requires.
 		if( nfcAdapter!=null ) nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
	}

 }
