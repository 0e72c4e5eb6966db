/*
 * Activity opened from the effect notification: it releases the locks of each entry in
 * GlobalData.effects, broadcasts the update action and closes without showing any UI.
 */
package de.dravilix.all4hue.effects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.dravilix.all4hue.data.GlobalData;

public class HueEffectNotification extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GlobalData globalData = (GlobalData) getApplicationContext();
		for (int i = 0; i < globalData.effects.size(); i++) {			
			// stop every effect
			((HueEffect) globalData.effects.get(i)).releaseLocks();
		}
		
		// notify listeners that the effect states changed
		sendBroadcast(new Intent("EXTRA_ACTION_UPDATE_EFFECTS"));
		
		finish();
	}
}
