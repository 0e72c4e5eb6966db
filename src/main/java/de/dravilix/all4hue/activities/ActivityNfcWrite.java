package de.dravilix.all4hue.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import de.dravilix.all4hue.R;
import model.Scene;
import de.dravilix.all4hue.data.GlobalData;

import java.io.IOException;

/**
 * Writes the passed scene as an NDEF message to a tag held to the device. Tags are only received
 * while the activity is in the foreground.
 */
public class ActivityNfcWrite extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ActivityNfcWrite";

	private NfcAdapter nfcAdapter 	= null;
	private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    
    private boolean foregroundEnabled = false;
	
	private TextView commentText = null;
	private Scene scene = null;
	
	private GlobalData globalData = null;
	
	private Button doneButton = null;
	

	

	/**
	 * Toggles the foreground dispatch mode
	 */
	private void setForegroundDispatch( boolean enabled ) {
		
		foregroundEnabled = enabled;
        
    	// Without NFC hardware the adapter is null and dispatch is skipped, so onNewIntent never
    	// receives a tag.
    	if ( nfcAdapter != null ) {

            if ( foregroundEnabled ) {

                // start foreground dispatch
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);

            } else {

            	// disable foreground dispatch
            	nfcAdapter.disableForegroundDispatch(this);
            }		
    	}
	}

	
    /**
     * Check if Tag is writable
     */
    private boolean isTagWritable( Tag tag ) {
        
    	// Starts true, so a tag without Ndef passes through. writeMessageToTag then tries to
    	// format it.
    	boolean result = true;
    	
    	try {
  
    		// Get an instance of Ndef for the tag.
            Ndef ndef = Ndef.get(tag);			
            
            if ( ndef != null ) {
            	
            	// connect to tag
            	ndef.connect();
            	
            	// check writeable status
            	result = ndef.isWritable();
            	
            	// close connection
            	ndef.close();
            }
            
            
    	} catch ( Exception e ) {
    		
    		// Any connect or I/O failure counts as not writable.
    		result = false;
    	}
    	
		return result;
    }
    
    
    /**
     * @param ndefMessage
     * @param tag
     * @return true on success, false if failed.
     */
    public boolean writeMessageToTag( NdefMessage ndefMessage, Tag tag ){
    	
    	boolean result = false; 
    	
        // Make sure the message size will fit.
        int size = ndefMessage.toByteArray().length;
        
        try {
        	
          // Check if the tag supports NDEF.
          Ndef ndef = Ndef.get(tag);
          
          if ( ndef != null ) {
        	  
            // Connect to the tag
            ndef.connect();

            if ( ! ndef.isWritable() ) {
            	return false;
            }
            
              // A message larger than the tag capacity is rejected before anything is written.
              if (ndef.getMaxSize() < size) {
            	  
            	  String msg = "Tag capacity is "+ndef.getMaxSize()+" bytes, message is "+size+" bytes.";
                return false;
              } else {
                ndef.writeNdefMessage(ndefMessage); 
                result = true; 
              }
          } else {
            // If the tag is not already formatted, try to format it.
            NdefFormatable format = NdefFormatable.get(tag);
            // An unformatted tag is formatted and written with the message in one step.
            if (format != null) {
              try {
                format.connect();
                format.format(ndefMessage);
                result = true; 
              } catch (IOException e) {
                // Probably a problem with the tag, try again.
                return false;
              }
            } else {
              // The tag does not support NDEF. 
              return false;
            }
          }
        } catch( Exception e2) {
          	// Any exception while connecting or writing is reported as a failed write.
          	return false;
        }

        return result;
      }
    
    
	
	/**
	 * Click on some control in custom layout
	 */
	@Override
	public void onClick( View view ) {
		
		switch ( view.getId() ) {
		
	        // close dialog
			case R.id.nfc_write_done:
		    	onBackPressed();
				break;
		}
	}
	
	
	/**
	 * onCreate
	 */
  	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// define and set content view
		setContentView(R.layout.activity_nfc_write);
        
        // get global data object
  		globalData = (GlobalData) getApplicationContext();
  		
		// get references to layout controls
  		commentText = (TextView) findViewById(R.id.nfc_write_text);
  		doneButton = (Button) findViewById(R.id.nfc_write_done);
  		doneButton.setOnClickListener(this);
		
		// get data from intent
		Bundle extras = getIntent().getExtras();		
		scene 		= (Scene) extras.getSerializable("EXTRA_SCENE");
		
		commentText.setText(String.format(getString(R.string.nfc_write_comment1), scene.name));
		
		// get parent view size
        int parentHeight	= extras.getInt("EXTRA_PARENT_HEIGHT", 0);
        int parentWidth		= extras.getInt("EXTRA_PARENT_WIDTH", 0);

        // set area for the activity according to calling activity
        if ( parentHeight > 0 && parentWidth > 0 ) {
        	
        	// create layout params for activity
        	WindowManager.LayoutParams params = getWindow().getAttributes();
            // Window takes 90 percent of the parent size, for example 1000x600 becomes 900x540.
            params.height	= (int) ((float) parentHeight * 0.9);
            params.width 	= (int) ((float) parentWidth  * 0.9);
            
            // apply 
            getWindow().setAttributes( params );
        }
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		if ( nfcAdapter != null ) {
			
			// Handle all of our received NFC intents in this activity.
		    pendingIntent = PendingIntent.getActivity(
		            this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		     
	        // Intent filter for discovered tags.
	        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
	        tagDetected.setPriority(1);
	        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);

	        // With SINGLE_TOP in the pending intent, discovered tags reach this instance through
	        // onNewIntent rather than starting a new activity.
	        intentFilters = new IntentFilter[] { tagDetected };
		}
	}


  	
	/**
	 * Create action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
      // Returns true without inflating a menu, so no action items are shown.
      return true;
    }    	
    
	
	
	/**
	 * NEW INTENT
	 * Handles a new incoming intent received during the activity's lifetime.
	 */
	@Override
	protected void onNewIntent( Intent incomingIntent ) {

		String msg = "";

        // Intents other than TAG_DISCOVERED are ignored without a message.
        if ( NfcAdapter.ACTION_TAG_DISCOVERED.equals(incomingIntent.getAction()) ) { 

    		// Get the discovered tag
    		Tag tag = incomingIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    		
			if ( isTagWritable(tag) ) {

				// Write the scene as NDEF message to the tag
				if ( writeMessageToTag( scene.toNdefMessage(getApplicationContext()), tag ) ) {
            		
					// show toast
					msg = String.format(getString(R.string.nfc_write_success), scene.name);
					
					// Storage is saved only after a successful write.
					globalData.saveAll();
            		
            	} else {
            		
            		msg = getString(R.string.nfc_write_error);
            	}
				
			} else {
				
				msg = getString(R.string.nfc_write_error);
			}
			
	    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}  
	
	
	/**
	 * Pressed an item in the action bar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch ( item.getItemId() ) {
			
			case android.R.id.home:
				onBackPressed();
				break;
		} 

		return super.onOptionsItemSelected(item);
	}  	
	
	
	/**
	 * Foreground dispatch must be turned off before the activity leaves the foreground. It is
	 * turned on again only in onResume.
	 */
	@Override
	public void onPause() {
		
		// call parent
		super.onPause();
		
		// disable foreground dispatch
		setForegroundDispatch(false);
	}
	
	
	/**
	 * onResume
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// enable foreground dispatch
		setForegroundDispatch(true);
	}		
}
