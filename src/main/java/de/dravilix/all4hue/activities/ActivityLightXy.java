package de.dravilix.all4hue.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.dravilix.all4hue.R;
import d2.LightInfo;
import de.dravilix.all4hue.components.HueSatSelection;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Edits one light's color and brightness in a window sized from the caller. Each change is sent
 * through HueLight as soon as it is made, and the edited light goes back to the caller on back.
 */
public class ActivityLightXy extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, HueSatSelection.OnMarkerDragStoppedListener {

	private static final String TAG = "ActivityLightXy";

	private GlobalData globalData = null;
	
	private LightInfo light 					= null;
	private HueSatSelection colorSelection 	= null;
	private SeekBar brightnessBar 			= null;
	private TextView rgbButton 					= null;
	
	private boolean colorSelectionInitialized = false;
	
	private String username = "";
	private String ipAddress = "";
	private String macAddress = "";
	
	
	
	/**
	 * Sends an update for one light 
	 */
	private void sendLightUpdate( String lightId ) {
		
		// Switches the light on when the editor opens, so changes are visible right away.
		LightInfo.sendOnState(ipAddress, username, macAddress, getApplicationContext(), lightId, true, "", 0);
	}
	
	
	/**
	 * Shows Dialog for entering RGB values as hex string
	 */
	private void showRgbInputDialog() {
		
		// get layout inflater for inflating custom view
		LayoutInflater inflater = LayoutInflater.from(this);

		// inflate our custom view containing the edit texts
		final View view = inflater.inflate(R.layout.dialog_rgb, null);

		// create dialog
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, 3);
	    dialogBuilder.setView(view);
        // The later setCancelable(false) in the button chain wins. The dialog then closes only
        // through its two buttons.
        dialogBuilder.setCancelable(true);
	        
        // set Dialog title
        dialogBuilder.setTitle(R.string.color_selection_actionbar_number);

        // controls defined in inflated view
        final EditText rgbInput = (EditText) view.findViewById(R.id.color_selection_dialog_rgb);
        
        // set initial data
        rgbInput.setText(Integer.toHexString(light.getColor() & 0xFFFFFF));

		// set buttons
        dialogBuilder
         .setCancelable(false)
         .setPositiveButton(R.string.dialog_neutral, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int id) {
            	 
         		// vars
         		int rgb 			= 0;
         		boolean rgbValid 	= false;
         		
         		// check and convert rgb value
         		String hex = rgbInput.getText().toString();
         		try
         		{
         			// Parsing as long and then casting keeps the low 32 bits, so eight-digit
         			// values above 7FFFFFFF still parse: "FFFFFFFF" gives 4294967295, which
         			// becomes -1. An empty or non-hex string throws and shows the error toast. The
         			// top byte is then forced to 0xFF, so "ff8800" becomes 0xFFFF8800.
         			rgb = (int) Long.parseLong(hex, 16);
         			rgbValid = true;
         		} 
         		catch (Exception e) 
         		{
         	    	Toast.makeText(getApplicationContext(), R.string.color_selection_rgb_error, Toast.LENGTH_LONG).show();
         		}
         		
         		// do processing only if everything is ok
         		if ( rgbValid ) 
         		{
             		// correct alpha value
        			rgb = rgb | 0xFF000000;
        			
        			// update color selection
        			light.setColor(rgb);
        			// Moves the marker to the typed color, so the circle and the light stay in
        			// step.
        			colorSelection.setMarkerColor(0, rgb, true, true);
        			
        			// update lights
        			LightInfo.sendColor(ipAddress, username, macAddress,
        					getApplicationContext(), light.lightId, light.getColor(), "", 0, light.gamutType);
         		}
             }})
         .setNegativeButton(R.string.dialog_cancel,
           new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int id) {
          		// do nothing
             }
           });

        // create alert dialog
        AlertDialog alertDialog = dialogBuilder.create();

        // show it
        alertDialog.show();			
	}
	

	/**
	 * Does initial positioning and setting of color selection stuff
	 */
	private void initColorSelection() {
		// Must only run once the view has been measured, because the marker is placed from its
		// size. That is why it is called from the layout listener in onStart rather than from
		// onCreate.
		colorSelection.setup(
				light.name,
				light.lightId,
				light.getColor(),
				true,
				! light.ignoreGamut,
				light.gamut,
				-1,
				1);
	}
	
	
	// *************************
	// * callback implementations
	// *************************
	
	
	/**
	 * Callback from color selection view
	 */
	@Override
	public void onMarkerDragStopped(int x, int y, int rgb, int adjustment) {
		
		// update color
		light.setColor(rgb);
		
		// update lights
		LightInfo.sendColor(ipAddress, username, macAddress,
				getApplicationContext(), light.lightId, light.getColor(), "", 0, light.gamutType);
	}

	
	/**
	 * onBackPressed 
	 */
	@Override
	public void onBackPressed() {
		
		// prepare returning light data object to parent activity
		Intent intent = getIntent();
		// Reuses the launching intent, so the caller also gets back every extra it sent, plus the
		// edited light.
		intent.putExtra("EXTRA_LIGHT", light);
		setResult(Activity.RESULT_OK, intent);

		// close activity
		finish();
	}


	/**
	 * Click on rgb values button clicked
	 */
	@Override
	public void onClick(View view) {

		// for controls only
		switch ( view.getId() ) {
		
			// Opens the same hex dialog as the action bar number item.
			case R.id.light_rgb:
				showRgbInputDialog();
				break;
		}
	}
	
	
	/**
	 * CREATE 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// call parent
		super.onCreate(savedInstanceState);
		
		// set content view from layout
		setContentView(R.layout.activity_light_xy);
		
		// get global data
		globalData = (GlobalData) getApplicationContext();
		
        // get data from intent
        Intent intent = getIntent();
        // Extras and EXTRA_LIGHT are required here. Without them the calls below fail on null.
        Bundle extras = intent.getExtras();

        // get light object
        light = (LightInfo) extras.getSerializable("EXTRA_LIGHT");
        // Connection values default to empty strings when the caller omits them.
        username = extras.getString("EXTRA_USERNAME", "");
        ipAddress = extras.getString("EXTRA_IP", "");
        macAddress = extras.getString("EXTRA_MAC", "");
		
        // get parent view size
        int parentHeight	= extras.getInt("EXTRA_PARENT_HEIGHT", 0);
        int parentWidth		= extras.getInt("EXTRA_PARENT_WIDTH", 0);

        // set area for the activity according to calling activity
        if ( parentHeight > 0 && parentWidth > 0 ) {
        	
        	// create layout params for activity
        	WindowManager.LayoutParams params = getWindow().getAttributes();
            // Window size is the parent size minus one frame dimension, for example 1000 - 40 =
            // 960. This only applies when the caller passed both sizes.
            params.height	= (int) (parentHeight - getResources().getDimension(R.dimen.DialogFrameSize)); 	
            params.width 	= (int) (parentWidth  - getResources().getDimension(R.dimen.DialogFrameSize));
            
            // apply 
            getWindow().setAttributes( params );
        }
        
        
        // get references to the controls
		colorSelection	= (HueSatSelection) 	findViewById(R.id.light_colorselection);
		colorSelection.setOnMarkerDragStopped(this);
		
		brightnessBar 	= (SeekBar) 			findViewById(R.id.light_brightness);	
		brightnessBar.setOnSeekBarChangeListener(this);
		
		rgbButton 		= (TextView) 			findViewById(R.id.light_rgb);
		rgbButton.setOnClickListener(this);
		
        // set activity title
        setTitle( light.name );

        // set initial controls values --------------------------
        
        // set initial brightness
        brightnessBar.setProgress(light.brightness);
        
        // update light 
        sendLightUpdate(light.lightId);
	}
	
	

	/**
	 * Create action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.actionbar_activity_color_xy, menu);
      
      return super.onCreateOptionsMenu(menu);
    }    	
	
	
	
	/**
	 * Pressed an item in the action bar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch ( item.getItemId() ) {

			case android.R.id.home:
				// Routed through onBackPressed, so the home button also returns the edited light.
				onBackPressed();
				break;

			case R.id.actionbar_number:
				showRgbInputDialog();
				break;
		} 

		return super.onOptionsItemSelected(item);
	}	

	
	/**
	 * Brightness bar changed
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {} 

	
	/**
	 * onStart
	 */
	@Override
	public void onStart() {
		
		// call parent first
		super.onStart();
		
        // We use an observer to get notified when the layout container for the circle image is properly measured 
		// and its dimensions are known. ONLY then we can set the initial positions for crosses in circle image.
		ViewTreeObserver observer = colorSelection.getViewTreeObserver();
	       
		// observer Callback
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
	           	// onGlobalLayout fires on every layout pass, and onStart adds a new listener each
	           	// time. This flag keeps setup to the first pass, so later layouts do not reset the
	           	// marker the user has moved.
	           	if ( ! colorSelectionInitialized ) {

	    			// initialize color selection
	    			initColorSelection();
	       			
	    			colorSelectionInitialized = true;
           		}
			}
		});
	}
	
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {} 
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		switch( seekBar.getId() ) {
		
			case R.id.light_brightness:

				// Brightness is sent only when the touch ends, so a drag produces one request
				// instead of one per progress step.
				light.brightness = seekBar.getProgress();
				
				LightInfo.sendBrightness(ipAddress, username, macAddress, getApplicationContext(), light.lightId, light.brightness, "", 0);
				break;
		}			
	} 
}
