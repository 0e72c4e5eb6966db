/*
 * Edits one color on a hue and saturation selector and returns it as EXTRA_DATA_COLOR. onCreate
 * reads the start color and whether the saturation background is shown, then adds a single marker
 * for that color. A finished marker drag, or an accepted hex entry, updates color and sets
 * changed. Save returns the color, and back with changes asks to save or discard through dialog id
 * 100.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.MessageDialogFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.HueSatSelection;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityConfigColor extends AppCompatActivity implements HueSatSelection.ColorChangedListener, HueSatSelection.DragStartedListener, HueSatSelection.DragStoppedListener {
	private GlobalData				app					= null;
	private HueSatSelection			hueSatSelector		= null;
	private int						color				= 0;
	/**
	 * True after a drag ends or a hex value is accepted; cleared at the end of onCreate.
	 */
	private boolean					changed				= false;
	private boolean					showSaturation		= true;
	

	/*
	 * saves the color value as activity result
	 */
	private void saveResult() {
		final Intent intent;
		intent = getIntent();
		intent.putExtra("EXTRA_DATA_COLOR", color);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	private void showHexDialog() {
		final EditText hexInput;
		View inputView;
		inputView = LayoutInflater.from(ActivityConfigColor.this).inflate(2131624114, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setView(inputView);
        alertDialog.setTitle(2132017716);
        hexInput = (EditText)inputView.findViewById(R.id.edit_hex);
        // The field starts with the color's low 24 bits in lowercase hex without leading zeros, so
        // 0x000080ff shows as "80ff".
        hexInput.setText(Integer.toHexString(color & 0x00ffffff));
        
        // With setCancelable(false), the dialog closes only through its two buttons, and the
        // negative one does nothing.
        alertDialog.setCancelable(false).setPositiveButton(2132017786, new DialogInterface.OnClickListener() 	{
			public void onClick(DialogInterface dialog, int id) {
				String hex;
				boolean success;
				int newHex;
				hex = hexInput.getText().toString();
		        success = false;

		        try {
		        	// Parsing as long accepts more than eight hex digits before the cast to int;
		        	// for example, "ff8800" gives 0xff8800. Empty or non-hex text throws and lands
		        	// in the catch.
		        	newHex = ((int)Long.parseLong(hex, 16));
		        	success = true;
				}
				catch (Exception e) {
					newHex = 0;
					success	= false;
					// On bad input the toast appears, and color and changed keep their previous
					// values.
					Toast.makeText(ActivityConfigColor.this.getApplicationContext(), 2132017726, Toast.LENGTH_LONG).show();
				}
		        
		        if (success) {
		        	changed = true;
		        	// Alpha is forced to 0xff and only the low 24 bits of the input are kept, so
		        	// "1ff8800" also gives 0xffff8800.
		        	color = (0xff << 24) | (newHex & 0x00ffffff);
		        	// Pushes the typed color to the selector so its marker shows the new value.
		        	hueSatSelector.updateMarker(0, color, true, true);
		        }
			}
		})
		.setNegativeButton(2132017763, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	

	/*
	 * discard changes and close activity
	 */
	private final class DiscardListener implements Dialog.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	
	/*
	 * save changes and close activity
	 */
	private final class ConfirmListener implements Dialog.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			saveResult();
		}
	}

	
	/**
	 * Live color updates during a drag are ignored; only the value at the end of the drag is kept.
	 */
	@Override
	public void onColorChanged(int id, int frame, int color) {
	}
	

	@Override
	public void onDragStarted(int id) {
	}


	@Override
	public void onDragStopped(int id, int frame, int color, int flags) {
		// The color reported by the selector replaces the stored one as it is.
		this.color = color;
		this.changed = true;
	}


	@Override
	public void onBackPressed() {
		if (changed) {
            showDialog(100);
		}
		else {
			finish();
		}
	}
	

	/*
	 * called on activity creation
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseBundle		  				extras;
		
		setContentView(2131623980);
		app = (GlobalData)getApplicationContext();
		

		// default result code in case user cancels
		setResult(Activity.RESULT_CANCELED, getIntent());

		extras = getIntent().getExtras();
		// The start color has no fallback; a missing key gives 0.
		color = extras.getInt("EXTRA_DATA_COLOR");
		showSaturation = extras.getBoolean("EXTRA_DATA_SATURATION", true);

		// set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		hueSatSelector = (HueSatSelection)findViewById(R.id.colorselect);
		hueSatSelector.setOnMarkerColorChangedListener(this);
		hueSatSelector.setOnMarkerDragStarted(this);
		hueSatSelector.setOnMarkerDragStopped(this);
		// The same flag also goes to the marker added below.
		hueSatSelector.setBackgroundEnabled(showSaturation);

        // display home as up with "<" style button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

		// add the marker for the current color
		hueSatSelector.addMarker("0", "0", color, true, false, -1, -1, 1, showSaturation);

		// Setup above must not count as a user change, so the flag is cleared last.
		changed = false;
	}
	

    @Override
    protected Dialog onCreateDialog(int id) {
        MessageDialogFragment dialog;
        if (id == 100) {
            // Negative saves and neutral discards, through the listener classes above.
            dialog = MessageDialogFragment.createFromResources(this, 2132017773, 2132017772);
            dialog.setNegativeButton(2132017774, new ConfirmListener());
            dialog.setNeutralButton(2132017770, new DiscardListener());
            dialog.showDialog(getFragmentManager());
        }

        return super.onCreateDialog(id);
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(2131755008, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
        case android.R.id.home:
			onBackPressed();
            break;

		case R.id.action_save:
			saveResult();
            break;

		case R.id.action_hex:
			showHexDialog();
            break;

		default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
