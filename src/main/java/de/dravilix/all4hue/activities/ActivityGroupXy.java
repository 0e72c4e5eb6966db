/*
 * Lets the user pick the colour and brightness of one light group on a hue/saturation selector,
 * and sends each change to the hub at once. onCreate reads the group and the hub address and
 * credentials from the intent extras, sizes the window, wires up the selector, seek bar and RGB
 * text, and requests the group's state. onStart places the group's marker once, after layout.
 * Releasing a dragged marker, confirming a hex colour in the dialog, or releasing the seek bar
 * each update the shared group object before the value is sent. Back or home hands the edited
 * group back to the caller.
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
import app.hue.ui.Group;
import de.dravilix.all4hue.components.HueSatSelection;
import de.dravilix.all4hue.data.GlobalData;

/**
 * The activity itself receives view clicks, seek bar events and marker-drag releases, so all
 * handlers share the group and credential fields.
 */
public class ActivityGroupXy extends androidx.appcompat.app.AppCompatActivity 
                             implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, HueSatSelection.DragStoppedListener {
//--------------------------------------------------------------------------------------------------

    private static final String TAG = "ActivityGroupXy";


    private GlobalData globalData = null;

    // hue specific variables
    private         Group               group     = null;
    
    // local UI elements
    private         HueSatSelection     hueSatSelection = null;
    /**
     * Brightness from this bar is sent only when a touch on it ends.
     */
    private         SeekBar             brightnessSeekBar = null;
    /**
     * Tapping this text opens the hex colour dialog through onClick.
     */
    private         TextView            rgbButton  = null;
    

    // private global variables
    private boolean initialized           = false;
 
    // authentication data
    private String  username              = "";
    /**
     * Hub address and credentials are taken from the intent extras in onCreate. Each defaults to
     * an empty string when its extra is missing and is passed unchanged to every Group request.
     */
    private String  ip                    = "";
    private String  mac                   = ""; 
    
//--------------------------------------------------------------------------------------------------
    private void fetchState(String light) {
//--------------------------------------------------------------------------------------------------
        Group.sendGroupRequest(ip, username, mac, this.getApplicationContext(), light, "", 0);
    }

    
//--------------------------------------------------------------------------------------------------
    private void showRgbDialog() {
//--------------------------------------------------------------------------------------------------

        View dialogView = LayoutInflater.from(ActivityGroupXy.this).inflate(R.layout.dialog_rgb, null);
        
        // The Holo-light builder shows the dialog_rgb layout, with the group's colour prefilled as
        // hex.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityGroupXy.this, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setView(dialogView);
        // setCancelable(false) further down replaces this, so only the two buttons can close the
        // dialog.
        dialog.setCancelable(true);
        
        dialog.setTitle(R.string.color_selection_actionbar_number);

        // wire up the HEX input field to control the color
        final EditText editText = (EditText) dialogView.findViewById(R.id.color_selection_dialog_rgb);                                                         
        // Masking drops the alpha byte, and toHexString adds no leading zeros. For example,
        // 0xFF00FF80 becomes 0x00FF80 and is shown as "ff80".
        editText.setText(Integer.toHexString(group.getColor() & 0x00ffffff));

        dialog.setCancelable(false)
            .setPositiveButton(R.string.dialog_neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    // parsed stays false when the text cannot be read, and then the group is left
                    // untouched.
                    long    rgb           = 0;
                    boolean parsed        = false;
                    String  parsedColor   = editText.getText().toString();
                    
                    try {
                        // parse as long so that values with the top bit set do not fail;
                        // the alpha channel is forced to 0xFF further below
                        rgb    = Long.parseLong(parsedColor, 16);
                        parsed = true;
                    } catch (Exception e) {
                        // Empty or non-hex text ends up here. The user sees the error toast and
                        // nothing is sent.
                        Toast.makeText(getApplicationContext(), R.string.color_selection_rgb_error, Toast.LENGTH_LONG).show();                                                                                
                    }
                    
                    // Any text that parseLong accepts counts as a colour here; no range check is
                    // applied.
                    if (parsed) {
                        
                        // complete ARGB with Alpha channel as first byte
                        int rgbap = (0xFF000000 | (int)rgb);
                        
                        // The int cast keeps the low 32 bits, and the OR then forces the top byte
                        // to 0xFF. For example, "ff8000" becomes 0xFFFF8000, and so does
                        // "123ff8000", whose extra leading digits are cut off.
                        group.setColor(rgbap);
                        // The local model is updated, then marker 0 (the only marker this activity
                        // adds) is moved, and then the colour is sent, so the view and the hub
                        // show the same colour.
                        hueSatSelection.updateMarker(0, rgbap, true, true);                        
                        Group.sendColor(ip, username, mac, getApplicationContext(), group.id, group.getColor(), "", 0);
                    }
                }
            })
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   // do nothing for cancel
                }                                                        
        });
        
        // show() returns at once; the value is handled later, in the positive-button callback.
        AlertDialog hexDialog = dialog.create();
        hexDialog.show();
    }    
    
    
//--------------------------------------------------------------------------------------------------
    private void updateColorSelection() {
//--------------------------------------------------------------------------------------------------

        hueSatSelection.addMarker(group.name, group.id, group.getColor(), true, false, -1, -1, 1, true);
    }
    
 
    
//--------------------------------------------------------------------------------------------------
    // user touched selector and released dot (touch=up)
    @Override
    public void onDragStopped(int selectedId, int hue, int rgb, int bri) { 
        
        // selectedId, hue and bri are not used. Only the rgb value of the released marker is
        // stored and sent to the hub.
        group.setColor(rgb);
        Group.sendColor(ip, username, mac, this.getApplicationContext(), group.id, group.getColor(), "", 0);            
    }
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Return to calling activity
        Intent intent = getIntent();
        // The possibly changed group is returned on the starting intent, so the caller receives it
        // with RESULT_OK.
        intent.putExtra("EXTRA_GROUP", group);
        setResult(RESULT_OK, intent);
        finish();
    }    
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        
            // Only the RGB text opens the dialog; other views fall through to the default case and
            // do nothing.
            case R.id.group_rgb:
                showRgbDialog();
                break;  
            
            default:
                break;
        }
    }
  
    
//--------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    //--------------------------------------------------------------------------------------------------

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_xy);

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
        // Both parent sizes must be positive before the window is shrunk. For example, a 1000 x
        // 800 px parent with a 40 px frame size gives a 960 x 760 px window.
        if (   (height > 0)
            && (width  > 0) ) {
        
            // leave some room around the dialog by setting it to slightly lower than the parent
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = (int)(height - getResources().getDimension(R.dimen.DialogFrameSize));
            lp.width  = (int)(width  - getResources().getDimension(R.dimen.DialogFrameSize));        
            getWindow().setAttributes(lp);
        }

        // add a listener for the color selection marker-drag on the selector         
        hueSatSelection = (HueSatSelection)findViewById(R.id.group_colorselection);
        // Marker-drag releases come back through onDragStopped.
        hueSatSelection.setOnMarkerDragStopped(this);
        
        
        // click on the dimming seek bar for brightness changes       
        brightnessSeekBar = (SeekBar)findViewById(R.id.group_brightness);        
        // The three SeekBar callbacks below receive this bar's events.
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        
        // click on the "RGB" text
        rgbButton  = (TextView)findViewById(R.id.group_rgb);        
        rgbButton.setOnClickListener(this);        
        
        // put data in GUI
        setTitle(group.name);
        // The starting progress triggers only the empty onProgressChanged, so opening the screen
        // sends no brightness.
        brightnessSeekBar.setProgress(group.brightness);
        
        // fetch the current group state
        fetchState(group.id);
    }
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_activity_color_xy, menu);        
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
                
            // The action-bar number item opens the same hex dialog as the RGB text.
            case R.id.actionbar_number:
                // pop up dialog
                showRgbDialog();
                break;                
            
            default:
                break;
        }   
        // super runs after every item, whether or not a case above handled it.
        return super.onOptionsItemSelected(item);
    }
        
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        // Only delegates to the framework; nothing is saved here.
        super.onPause();
    }
    
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
//--------------------------------------------------------------------------------------------------
        // do nothing here
    }
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // Only delegates to the framework; the state is not fetched again on resume.
        super.onResume();
    }
    
    
//--------------------------------------------------------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();
        
        // wait for the layout pass, after which the selector has its final dimensions,
        // and set up the color selection once
        hueSatSelection.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each onStart adds a listener that is never removed, and layout passes repeat.
                // This flag limits marker setup to one call per activity instance.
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
        
        if (seekBar.getId() == R.id.group_brightness) {
            
            // update the locally stored brightness
            group.brightness = seekBar.getProgress();
                
            // send the updated value to the hub
            Group.sendBrightness(ip, username, mac, this.getApplicationContext(), group.id, group.brightness, "", 0);
        }    
    }

}
