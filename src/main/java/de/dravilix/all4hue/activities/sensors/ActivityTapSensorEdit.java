package de.dravilix.all4hue.activities.sensors;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.EditText;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Shows a tap sensor
 *
 * <br><br><b>Bundle parameters:</b>
 * <ul>
 * <li>(stringExtra) EXTRA_NAME: name of the sensor
 * <li>(stringExtra) EXTRA_LAST_CHANGE: last change of the sensor (shown read-only)
 * </ul>
 * 
 */
public class ActivityTapSensorEdit
	extends AppCompatActivity
{
	/**
	 * The tag is not read anywhere in this class.
	 */
	private static final String TAG = ActivityTapSensorEdit.class.getSimpleName();
	GlobalData globalData = null;
	
	private ActionBar actionBar = null;
	
	private String title = "";
	
	private EditText lastChangeField = null;
	private String lastChange = "";
	
	
	//=========
	// METHODS
	//=========
	/**
	 * Applies a specific gradient to the actionbar bottom line
	 */
	private void applyActionBarGradient()
	{		
		// 1. generate the gradient
		android.graphics.drawable.ShapeDrawable.ShaderFactory tapGradient = new android.graphics.drawable.ShapeDrawable.ShaderFactory() {
			public android.graphics.Shader resize(int width, int height) { return new android.graphics.LinearGradient(0, 0, width, 0, globalData.getThemeColor(), globalData.getThemeAccent(), android.graphics.Shader.TileMode.CLAMP); }
		};
		
		// prepare a drawable and add the gradient
		PaintDrawable paintDrawable = new PaintDrawable();
		// The shader factory gets the layer bounds, so the gradient stretches across the whole
		// bottom line.
		paintDrawable.setShape(new RectShape());		
		paintDrawable.setShaderFactory(tapGradient);
		
		// 2. apply the gradient drawable to the ActionBar line
		LayerDrawable progressWithGradient = (LayerDrawable)getResources().getDrawable(R.drawable.actionbar_bg);
		// Only the layer with id actionbar_layer_line is swapped; the rest of actionbar_bg is
		// kept.
		progressWithGradient.setDrawableByLayerId(R.id.actionbar_layer_line, paintDrawable);
	
		// set the new gradient
		actionBar.setBackgroundDrawable(progressWithGradient);
	}

	
	//===============================================================
	// Listener
	//===============================================================
	@Override
	public void onBackPressed()
	{
		// Finishing directly leaves the RESULT_CANCELED from onCreate as the result.
		finish();
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before findViewById, or the lookups return null and the following
		// calls throw.
		this.setContentView(R.layout.activity_sensor_tap);
		
		// GlobalData application object
	    this.globalData = (GlobalData)this.getApplicationContext();
	    
		// 1. Initialize the result state to 'CANCELED'
	    this.setResult(Activity.RESULT_CANCELED, this.getIntent());
		
	    // 2. Set app specific variables
	    this.lastChangeField = (EditText)this.findViewById(R.id.sensor_tap_change);
	    // Disabled so that the last-change value can be seen but not edited.
	    this.lastChangeField.setEnabled(false);	    

	    // 3. Get the bundle from the intent via extras and fill the UI with the extracted data
	    Bundle data = this.getIntent().getExtras();
	    // With no extras at all, the title stays empty and the field stays blank. The default
	    // title applies only when extras exist but lack EXTRA_NAME.
	    if (data != null) 
	    {
	    	// 4. Read the incoming values
	    	this.title = data.getString("EXTRA_NAME", this.getString(R.string.title_activity_sensor_tap));
	    	this.lastChange = data.getString("EXTRA_LAST_CHANGE", "");
	    }
	    
	    // 5. Apply the values to the views
	    this.setTitle(this.title);
	    this.lastChangeField.setText(this.lastChange);
	    
	    // 6. Use the special toolbar of AppCompat library
	    this.actionBar = getSupportActionBar();	    
	    
	    // 6a. Enable a button to reach the home activity
	    this.actionBar.setHomeButtonEnabled(true);
	    
	    // 6b. Place a back arrow on the home button
	    this.actionBar.setDisplayHomeAsUpEnabled(true);
	    
	    // 6c. Apply a gradient effect to the bottom hairline of the toolbar 
	    this.applyActionBarGradient();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		switch (item.getItemId())
		{
			// The up arrow in the toolbar behaves exactly like the back key.
			case android.R.id.home:
			   	// 1. If we got a back button => call the method as if BACK button was pressed
				this.onBackPressed();
				
				break;			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
