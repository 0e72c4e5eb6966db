/*
 * Handles an NDEF tag scan without showing UI, then finishes at once. It parses a custom payload
 * from the first record of the first message and picks the target bridge. It then sends either a
 * scene activate or a scene store command, spending one credit. Without credits, or when the
 * payload yields no usable combination of name and flags, it only shows a toast. Parsed values
 * live in fields that start empty or false, so any field the payload doesn't fill keeps that
 * default.
 */
package de.dravilix.all4hue.activities;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import model.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityNfcReadInvisible extends AppCompatActivity {
	
	private GlobalData data   = null;
	
	private String sceneName  = "";
	private String deviceMac  = "";
	private boolean isProtected 	= false;
	private boolean isEncrypted		= false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		data = (GlobalData) this.getApplicationContext();
		Intent launchIntent = getIntent();
		String action = launchIntent.getAction();

		
		// Use the ndef intern of an unsupported nfc-tag
		if( action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) && launchIntent.getExtras() != null ) {
        	Parcelable[] rawMessages = launchIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        	NdefMessage ndefMessage  = (NdefMessage) rawMessages[0];
        	
        	if( data.licenseManager.hasCredits() ) {
            
        		// Parse the unsupported ndef-message in an own format
         		byte[] rawMsg = ndefMessage.getRecords()[0].getPayload();
        		int iNameLen  = 0;
        		int iCodeLen  = 0;
        		
        		// The format is different for version 1 and 2 (encrypted); unknown headers are ignored
        		int iDataVersion = 0;
        		// A version is read only when the payload is longer than 5 bytes and starts with
        		// the two expected header bytes. Otherwise iDataVersion stays 0, neither branch
        		// below parses, sceneName stays empty and the toast path is taken.
        		if( rawMsg.length > 5 ) {
        			if( rawMsg[0] == 8 && rawMsg[1] == 1 ) {
        				iDataVersion = rawMsg[2];
        			}
        		}
        		
                // Read name according to the content-version
       			if( iDataVersion == 1 ) {
       				// Fixed for all-lights / all-groups
       				iNameLen = rawMsg[4];
       				int iStart = 5;
       				
       				// Get name
       				if( iNameLen >= 0 && iNameLen <= rawMsg.length - iStart ) {
       					byte[] sceneArr = new byte[iNameLen];
       					System.arraycopy(rawMsg, iStart, sceneArr, 0, iNameLen);
       					sceneName = new String(sceneArr);
       				}

					isProtected = false;
					isEncrypted = false;
       				
            	} else if( iDataVersion == 2 ) {
            		// Mode (encrypted, store,...)
            		isEncrypted = rawMsg[3] == 1;
            		isProtected = rawMsg[4] == 1;
               		
          		    // Name
            		iNameLen = rawMsg[5];
           		    int iStart = 6;
           		    
                    // Get name
                    if( iNameLen >= 0 && iNameLen <= rawMsg.length - iStart ) {
                        byte[] sceneArr = new byte[iNameLen];
                        System.arraycopy(rawMsg, iStart, sceneArr, 0, iNameLen);
                        sceneName = new String(sceneArr);

                        // Version 2 layout: flags at bytes 3 and 4, name length at byte 5, name
                        // from byte 6, then a code length byte followed by the code. Example: a
                        // name length of 4 gives name bytes 6 to 9; iStart becomes 11, so the code
                        // length is read at byte 10 and the code is copied from byte 11.
                        iStart  += iNameLen + 1;

                        // Code
                        if( iStart - 1 < rawMsg.length ) {
                            iCodeLen = rawMsg[iStart-1];

                            // Get device mac
                            if( iCodeLen >= 0 && iCodeLen <= rawMsg.length - iStart ) {
                                byte[] codeArr = new byte[iCodeLen];
                                System.arraycopy(rawMsg, iStart, codeArr, 0, iCodeLen);
                                deviceMac = new String(codeArr);
                            }
                        }
                    }
               		
            	}
        		
        		// Selected device
        		Bridge matchedBridge = data.getSelectedBridge();
        		// A non-empty code replaces the selected bridge with the one whose MAC matches the
        		// code.
        		if( deviceMac.length() > 0 ) {
        			matchedBridge = data.findBridgeByMac(deviceMac);
        		}

        		// Send the command
				if( sceneName.length() > 0 && !isEncrypted && !isProtected) {

					// The credit is spent before the command is sent. This path needs both flags
					// false and the store path below needs both true. A mixed pair, or an empty
					// name, falls through to the toast.
					data.licenseManager.decrementCredits();

					// Send action to desired device
					Scene.sendSceneActivate(matchedBridge.getSettings().getSerialNumber(),
							matchedBridge.getSettings().getAppKey(), matchedBridge.getSettings().getMacRaw(), data.getApplicationContext(), sceneName, "",
							3);
				}
				else if( sceneName.length() > 0 && isEncrypted && isProtected ) {

					data.licenseManager.decrementCredits();
					
					// Send action to desired device
					Scene.sendSceneStore(matchedBridge.getSettings().getSerialNumber(), matchedBridge.getSettings().getPort(),
							matchedBridge.getSettings().getAppKey(), matchedBridge.getSettings().getMacRaw(), data.getApplicationContext(), sceneName, "",
							3);
				}
				else {
					Toast.makeText(getApplicationContext(), getString(R.string.txt_subscroption_req_tag_read), Toast.LENGTH_LONG).show();
				}
        		
        	} else {
    			Toast.makeText(getApplicationContext(), getString(R.string.txt_subscription_req), Toast.LENGTH_LONG).show();
        	}
 		}
 		
 		// Immediately finish again, without trying to render a view
 		finish();
 		return;
 	}

}
