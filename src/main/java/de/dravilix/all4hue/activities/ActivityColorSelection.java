/*
 * Lets the user pick a color with a ColorPickerView and returns it as EXTRA_COLOR. The picker
 * reports changes to onColorChanged, which only repaints the preview swatch; the chosen value is
 * read back from the picker when leaving. Back and the home button always return RESULT_OK with
 * the picker's current color. The reset item puts the resource default back into the picker and
 * the preview.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.ColorPickerView;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityColorSelection extends AppCompatActivity implements ColorPickerView.ColorChangedListener {

	private GlobalData				app				= null;
	private ColorPickerView			colorPicker		= null;
	/**
	 * Used when no extras arrive. If extras exist but lack EXTRA_COLOR, the resource default is
	 * used instead.
	 */
	private int						selectedColor	= 0xff616161;
	private ImageView				preview			= null;
	

	/**
	 * Only sets the result; callers finish the activity themselves.
	 */
	private void saveResult() {
		Intent activityResult;
		
		activityResult = getIntent();
		activityResult.putExtra("EXTRA_COLOR", selectedColor);
		setResult(Activity.RESULT_OK, activityResult);
	}
	

	/*
	 * sets the preview color
	 */
	@Override
	public void onColorChanged(int color) {
		// change preview color while picking
		int[] colorRange = new int[2];
		colorRange[0] = color;
		colorRange[1] = color;
		// Both gradient stops are the same color, so the swatch is a solid rectangle with 7-pixel
		// rounded corners.
		GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colorRange);
		fill.setShape(GradientDrawable.RECTANGLE);
		fill.setCornerRadius(7f);
		preview.setBackgroundDrawable(fill);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	
	@Override
	public void onBackPressed() {
		// Reads the picker directly because onColorChanged never updates selectedColor.
		selectedColor = colorPicker.getColor();
		saveResult();
		finish();
	}
	

	/*
	 * called on activity creation
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseBundle		  				extras;
		
		setContentView(2131623971);
		
		// result code default in case user cancels
		setResult(Activity.RESULT_CANCELED, getIntent());
		
		// set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		app = (GlobalData)getApplicationContext();

		colorPicker = (ColorPickerView)findViewById(R.id.colorpicker);
		colorPicker.setOnColorChangedListener(this);
		colorPicker.setAlpha(1.0f);

		preview = (ImageView)findViewById(R.id.colorpreview);

		// see if we have received extra data
		extras = getIntent().getExtras();
		if (extras != null) {
			selectedColor = extras.getInt("EXTRA_COLOR", getResources().getColor(2131099648));
		}
		
		colorPicker.setColor(selectedColor);
		// Called once directly so the preview shows the starting color before any picker event
		// arrives.
		onColorChanged(selectedColor);
		
        // display home as up with "<" style button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(2131755009, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
        case android.R.id.home:
			onBackPressed();
            break;

		case R.id.action_reset:
			// Reset changes only the picker and the preview; nothing is returned until the user
			// leaves.
			selectedColor = getResources().getColor(2131099648);
			colorPicker.setColor(selectedColor);
			onColorChanged(selectedColor);
			break;

		default:
			break;
        }
        return super.onOptionsItemSelected(item);
    }
	
}
