/*
 * Shows the help layout and nothing else. The result is set to cancelled, carrying the starting
 * intent, before the user does anything, so leaving the screen by any path reports a cancel.
 */
package de.dravilix.all4hue.activities;

import android.os.Bundle;

import de.dravilix.all4hue.R;

//--------------------------------------------------------------------------------------------------
public class ActivityHelpUI extends androidx.appcompat.app.AppCompatActivity {
//--------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_ui);  
        
        // back button has the same effect as cancel
        setResult(RESULT_CANCELED, getIntent());        
    }
    
}
