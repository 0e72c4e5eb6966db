package de.dravilix.all4hue.activities.sensors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Shows a temperature sensor and lets the user rename it
 *
 * <br><br><b>Bundle parameters:</b>
 * <ul>
 * <li>(stringExtra) EXTRA_NAME: name of the sensor
 * <li>(intExtra) EXTRA_TEMPERATURE: current temperature as raw data (divide by 100, default: 0)
 * <li>(stringExtra) EXTRA_LAST_CHANGE: last change of the sensor (shown read-only)
 * </ul>
 * 
 */
public class ActivityTempSensorEdit
	extends AppCompatActivity
	implements TextWatcher
{
	private static final String TAG = ActivityTempSensorEdit.class.getSimpleName();
	GlobalData globalData = null;
	
	private ActionBar actionBar = null;
	
	private EditText contentField = null;
	private EditText descriptionField = null;
	
	private int temperature = 0;
	private String title = "";
	
	/**
	 * Set by any text change in the content or description field; it decides whether leaving asks
	 * for confirmation.
	 */
	private boolean changed = false;
	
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
		android.graphics.drawable.ShapeDrawable.ShaderFactory tempGradient = new android.graphics.drawable.ShapeDrawable.ShaderFactory() {
			public android.graphics.Shader resize(int width, int height) { return new android.graphics.LinearGradient(0, 0, width, 0, globalData.getThemeColor(), globalData.getThemeAccent(), android.graphics.Shader.TileMode.CLAMP); }
		};
		
		// prepare a drawable and add the gradient
		PaintDrawable paintDrawable = new PaintDrawable();
		paintDrawable.setShape(new RectShape());		
		paintDrawable.setShaderFactory(tempGradient);
		
		// 2. apply the gradient drawable to the ActionBar line
		LayerDrawable progressWithGradient = (LayerDrawable)getResources().getDrawable(R.drawable.actionbar_bg);
		progressWithGradient.setDrawableByLayerId(R.id.actionbar_layer_line, paintDrawable);
	
		// set the new gradient
		actionBar.setBackgroundDrawable(progressWithGradient);
	}

	
	/**
	 * Validates the entered values, end the activity and set result to "OK"
	 */
	final void saveName()
	{
		// get the name entered by the user
		String name = this.descriptionField.getText().toString();
		
		// A) we got an empty name field
		if (name.length() == 0)
		{
			// Only a zero-length name is rejected; the activity stays open so the user can correct
			// it.
			Toast.makeText(this.getApplicationContext(), this.getString(R.string.sensor_temp_name_error), Toast.LENGTH_LONG).show();
		}
		// B) we got a valid name
		else
		{
			// 1. Put the name into the resultset
			Intent resultIntent = this.getIntent();
			// The incoming intent is reused as the result, so the caller gets back its own extras
			// with EXTRA_NAME replaced by the new name.
			resultIntent.putExtra("EXTRA_NAME", name);
			
			// 2. Return intent to the calling activity and end activity
			this.setResult(Activity.RESULT_OK, resultIntent);
			this.finish();
		}
		
		return;
	}
	
	
	//===============================================================
	// Listener
	//===============================================================
	@Override
	public void afterTextChanged(Editable data)
	{
		// do nothing
	}


	@Override
	public void beforeTextChanged(CharSequence data, int start, int count, int after)
	{
		// do nothing
	}

	
	/**
	 * Without changes the RESULT_CANCELED from onCreate stays. With changes, dialog id 100 is
	 * requested, and it must match the case in onCreateDialog.
	 */
	@Override
	public void onBackPressed()
	{
		// ask for confirmation before leaving if something was changed
		if (this.changed)
			this.showDialog(100);
		else
			this.finish();
		
		return;
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_sensor_temp);
		
		// GlobalData application object
	    this.globalData = (GlobalData)this.getApplicationContext();
	    
		// Set before the extras are read, so the title is the default when the intent carries no
		// extras.
		this.title = this.getString(R.string.title_activity_sensor_temp);
		
	    // Initialize the result state to 'CANCELED'
	    this.setResult(Activity.RESULT_CANCELED, this.getIntent());
		
	    // Set app specific variables
	    this.contentField = (EditText)this.findViewById(R.id.sensor_temp_content);
	    // The watchers are registered before the fields are filled, so the initial setText calls
	    // mark the screen as changed. This is why onCreate resets the flag at its end.
	    this.contentField.addTextChangedListener(this);
	    
	    this.descriptionField = (EditText)this.findViewById(R.id.sensor_temp_descr);
	    this.descriptionField.addTextChangedListener(this);
	    
	    this.lastChangeField = (EditText)this.findViewById(R.id.sensor_temp_change);
	    this.lastChangeField.setEnabled(false);
	    
	    //===============================================
	    // Get the extras from the intent
	    //===============================================
	    Bundle extras = this.getIntent().getExtras();
	    if (extras != null) 
	    {
	    	// The value is in hundredths of a degree, e.g. 2150 is shown as 21.50 and a missing
	    	// value as 0.00. The format uses the default locale, so the separator may be a comma.
	    	this.temperature = extras.getInt("EXTRA_TEMPERATURE", 0);
	    	this.title = extras.getString("EXTRA_NAME", this.getString(R.string.title_activity_sensor_temp));
	    	this.lastChange = extras.getString("EXTRA_LAST_CHANGE", "");
	    }
	    
	    //===============================================
	    // init and fill the views
	    //===============================================
	    this.contentField.setText(String.format("%.2f", this.temperature * 0.01));
	    // Shown read-only; only the description can be edited and saved.
	    this.contentField.setEnabled(false);
	    
	    this.setTitle(this.title);
	    this.descriptionField.setText(this.title);
	    this.lastChangeField.setText(this.lastChange);
	    
	    //===============================================
	    // Init action bar content
	    //===============================================
	    // Use the special toolbar of AppCompat library
	    this.actionBar = getSupportActionBar();
	    
	    // Enable a button to reach the home activity
	    this.actionBar.setHomeButtonEnabled(true);
	    
	    // Place a back arrow on the home button
	    this.actionBar.setDisplayHomeAsUpEnabled(true);
	    
	    // Apply a gradient effect to the bottom hairline of the toolbar 
	    this.applyActionBarGradient();
	    
	    // reset the "changed" state
	    this.changed = false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id) 
		{
			// confirmation popup before leaving with unsaved changes
			case 100:
						
				// Cancelable, so back or an outside tap closes only the dialog and the activity
				// stays open.
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setCancelable(true);
				builder.setMessage(this.getString(R.string.dialog_confirmation_text));
				builder.setPositiveButton(this.getString(R.string.dialog_confirmation_yes), (dialogInterface, which) -> saveName());
				builder.setNegativeButton(this.getString(R.string.dialog_confirmation_no), (dialogInterface, which) -> finish());
				AlertDialog dialog = builder.create();
				dialog.show();
				
				break;
		}
		
		return super.onCreateDialog(id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();
	    inflater.inflate(R.menu.actionbar_activity_only_save, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		switch (item.getItemId())
		{
			case android.R.id.home:
			   	// If we got a back button => call the method as if BACK button was pressed
				this.onBackPressed();
				
				break;
				
			// Finishes with RESULT_OK only when the entered name is not empty.
			case R.id.actionbar_check:
				// We got an "OK" click => validate entries and exit the activity
				this.saveName();
				
				break;
		
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onTextChanged(CharSequence data, int start, int before, int count)
	{
		// Fires for every edit in either watched field, programmatic setText included.
		this.changed = true;
	}
}
