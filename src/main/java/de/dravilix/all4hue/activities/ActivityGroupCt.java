/*
 * Lets the user set the colour temperature and brightness of one light group, and sends each
 * change to the hub as soon as it is made. onCreate reads the group and the hub address and
 * credentials from the intent extras, sizes the window, wires up the selector, seek bar and CT
 * text, and requests the group's state. onStart waits until the selector is laid out and then
 * places the group's marker once. Dragging the marker, confirming the CT dialog and releasing the
 * seek bar each update the shared group object before sending the value. Back or home returns the
 * edited group to the caller.
 */
package de.dravilix.all4hue.activities;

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
import de.dravilix.all4hue.components.ColorTempSelection;
import app.hue.ui.Group;
import de.dravilix.all4hue.data.GlobalData;

/**
 * The activity is its own listener for view clicks, seek bar events and marker-drag releases, so
 * every handler works on the same group and credential fields below.
 */
public class ActivityGroupCt extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorTempSelection.ColorTempDragStoppedListener {
//--------------------------------------------------------------------------------------------------

    private static final String TAG = "ActivityGroupCt";

    private GlobalData globalData = null;

    // hue specific variables
    private         Group       group     = null;
    
    // local UI elements
    private         ColorTempSelection colorTempSelection = null;
    /**
     * Tapping this text opens the numeric colour-temperature dialog through onClick.
     */
    private         TextView    ctButton  = null;
    /**
     * Brightness from this bar is sent only when a touch on it ends, not while it moves.
     */
    private         SeekBar     brightnessSeekBar = null;
    

    // private global variables
    private boolean initialized           = false;
 
    // authentication data
    private String  username              = "";
    /**
     * Hub address and credentials are copied from the intent in onCreate. Each defaults to an
     * empty string when its extra is missing and is passed unchanged to every Group request.
     */
    private String  ip                    = "";
    private String  mac                   = ""; 
  
    
//--------------------------------------------------------------------------------------------------
    private void fetchState(String group) {
//--------------------------------------------------------------------------------------------------
        Group.sendGroupRequest(ip, username, mac, this.getApplicationContext(), group, "", 0);
    }

    
//--------------------------------------------------------------------------------------------------
    private void showCtDialog() {
//--------------------------------------------------------------------------------------------------

        View dialogView = LayoutInflater.from(ActivityGroupCt.this).inflate(R.layout.dialog_ct, null);
                
        // The Holo-light builder shows the dialog_ct layout, with the group's current colour
        // temperature prefilled.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityGroupCt.this, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setView(dialogView);
        // The setCancelable(false) call below overrides this, so the dialog can only be closed
        // with its two buttons, not by back or by tapping outside it.
        dialog.setCancelable(true);
        
        dialog.setTitle(R.string.color_selection_actionbar_number_ct);

        // wire up the CT input field to control the color temperature
        final EditText editText = (EditText) dialogView.findViewById(R.id.color_selection_dialog_ct);                                                         
        // The current value is shown as decimal text, so 4000 appears as "4000".
        editText.setText(Integer.toString(group.getColorTemp()));

        dialog.setCancelable(false)
            .setPositiveButton(R.string.dialog_neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    boolean parsed  = false;          
                    String ctString = editText.getText().toString();
                    
                    int ct =0;
                    try {
                        // Empty or non-numeric text throws here. The exception is swallowed and
                        // parsed stays false, which leads to the same error toast as an
                        // out-of-range value.
                        ct = Integer.parseInt(ctString);
                        parsed = true;
                    } catch (Exception e) {
                        ;
                    }
                    
                    // Only values from 2000 to 6500 inclusive are accepted. For example, 1999 or
                    // 6501 falls to the toast, and nothing is changed or sent.
                    if (   (parsed)
                        && (ct >= 2000)
                        && (ct <= 6500) ) {
                        
                        // The model is updated first, then marker 0 (the single marker this
                        // activity adds) is moved, and then the value is sent to the hub, so the
                        // view, the model and the hub hold the same value.
                        group.setColorTemp(ct);
                        colorTempSelection.updateMarker(0, ct, true, true);
                        Group.sendColorTemperature(ip, username, mac, getApplicationContext(), group.id, ct, "", 0);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.color_selection_ct_error, Toast.LENGTH_LONG).show();                                                                                
                    }
                }
            })
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   // do nothing for cancel
                }                                                        
        });
        
        // show() returns at once; the entered text is read later, in the positive-button callback.
        AlertDialog hexDialog = dialog.create();
        hexDialog.show();
    }    
    
    
//--------------------------------------------------------------------------------------------------
    private void updateColorSelection() {
//--------------------------------------------------------------------------------------------------
        colorTempSelection.addMarker(group.name, group.id, group.getColorTemp(), true, false, -1, -1, 2);
    }
    
 
    
//--------------------------------------------------------------------------------------------------
    // user touched selector and released dot (touch=up)
    @Override
    public void onDragStopped(int selectedId, int ct) { 

        // selectedId is not used, because updateColorSelection adds only this group's marker. The
        // released colour temperature is stored locally and then sent to the hub.
        group.setColorTemp(ct);
        Group.sendColorTemperature(ip, username, mac, this.getApplicationContext(), group.id, ct, "", 0);            
    }
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Return to calling activity
        Intent intent = getIntent();
        // The group, including every change made here, goes back on the starting intent so the
        // caller can read its new state from the result.
        intent.putExtra("EXTRA_GROUP", group);
        setResult(RESULT_OK, intent);
        finish();
    }    
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
    //--------------------------------------------------------------------------------------------------
        switch (v.getId()) {
            // Only the CT text is handled; clicks on any other view do nothing.
            case R.id.light_ct:
                showCtDialog();
                break;             
        }
    }
  
    
//--------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    //--------------------------------------------------------------------------------------------------

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_ct);

        globalData = (GlobalData)getApplicationContext();

        // first receive the group passed via the activity intent
        Bundle extras = getIntent().getExtras();

        
        // onCreate needs a Group under EXTRA_GROUP, because its name, brightness and id are read
        // further down.
        group        = (Group)extras.getSerializable("EXTRA_GROUP");
        
        username     = extras.getString("EXTRA_USERNAME",       "");
        ip           = extras.getString("EXTRA_IP",             "");
        mac          = extras.getString("EXTRA_MAC",            "");

        // force a reasonable dialog dimension
        int height = extras.getInt("EXTRA_PARENT_HEIGHT",         0);
        int width  = extras.getInt("EXTRA_PARENT_WIDTH",          0);
        // The window is resized only when both parent sizes were passed; otherwise it keeps its
        // default size. For example, a 1000 x 800 px parent with a 40 px frame size gives a 960 x
        // 760 px window, and any fractional pixels are dropped by the int cast.
        if (   (height > 0)
            && (width  > 0) ) {
        
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = (int)(height - getResources().getDimension(R.dimen.DialogFrameSize));
            lp.width  = (int)(width  - getResources().getDimension(R.dimen.DialogFrameSize));        
            getWindow().setAttributes(lp);
        }

        // add a listener for the color selection marker-drag on the selector         
        colorTempSelection = (ColorTempSelection)findViewById(R.id.light_colorselection);
        // Marker-drag releases come back through onDragStopped.
        colorTempSelection.setOnMarkerDragStoppedColorTemp(this);
        
        // the dimming seek bar for brightness changes
        brightnessSeekBar = (SeekBar)findViewById(R.id.light_brightness);        
        // Registering the activity here sends all of the bar's events to the three SeekBar
        // callbacks below.
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        // click on the CT text
        ctButton      = (TextView)findViewById(R.id.light_ct);        
        ctButton.setOnClickListener(this);        
        
        
        // put data in GUI
        setTitle(group.name);
        // Setting the starting progress triggers only onProgressChanged, which does nothing, so no
        // brightness request is sent at start-up.
        brightnessSeekBar.setProgress(group.brightness);
        
        // fetch the current group state
        fetchState(group.id);
    }
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_activity_ct, menu);        
        return super.onCreateOptionsMenu(menu);
    }

 
//--------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Handle presses on the action bar items
        switch (item.getItemId()) {
        
            case android.R.id.home:
                // home is handled as "back" to exit
                onBackPressed();
                break;
                
            // The action-bar number item opens the same CT dialog as tapping the CT text.
            case R.id.actionbar_number:
                // pop up dialog
                showCtDialog();
                break;                
            
            default:
                break;
        }   
        // super is called after every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
        
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
//--------------------------------------------------------------------------------------------------
        // do nothing here
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        
        // wait for the layout pass, after which the selector has its final dimensions,
        // and set up the color selection once
        colorTempSelection.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // onStart runs each time the activity becomes visible and adds a new listener that
                // is not removed afterwards. This flag keeps the marker from being added more than
                // once per activity instance.
                if (initialized == false) {                   
                    updateColorSelection();
                    initialized = true;
                }
            }
        });        
    }
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {   
//--------------------------------------------------------------------------------------------------
        // do nothing here; first capture the complete movement, then send the data to the group
    }
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
//--------------------------------------------------------------------------------------------------
        
        if (seekBar.getId() == R.id.light_brightness) {
            
            // update the locally stored brightness
            group.brightness = seekBar.getProgress();
                
            // send the updated value to the hub
            Group.sendBrightness(ip, username, mac, this.getApplicationContext(), group.id, group.brightness, "", 0);
        }    
    }

}
