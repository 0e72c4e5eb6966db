/*
 * Lets the user edit the ordered list of colors for a color loop and returns it to the calling
 * activity. The list arrives in the launching intent as "EXTRA_DATA_COLORS" and is shown as
 * numbered markers on the hue/saturation selector, with a gradient preview below. The toolbar adds
 * a fixed color, deletes one chosen from a popup, or saves. Each edit sets a changed flag so that
 * back or home asks whether to save. Only the save path returns RESULT_OK, with the edited list
 * written back into the original intent.
 */
package de.dravilix.all4hue.effects.colorloop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.components.HueSatSelection;
import de.dravilix.all4hue.components.MenuEntry;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class HueEffectColorLoopActivityConfigColors extends AppCompatActivity implements HueSatSelection.OnMarkerColorChangedListener, HueSatSelection.OnMarkerDragStartedListener, HueSatSelection.OnMarkerDragStoppedListener {

	private static final String TAG = HueEffectColorLoopActivityConfigColors.class.getSimpleName();
	
	/**
	 * Set by every add, delete or marker edit; decides whether leaving the screen must ask for
	 * confirmation first.
	 */
	private boolean 			colorsChanged 		= false;
	private GlobalData 			globalData 			= null;
	private HueSatSelection 	colorSelection 		= null;
	private ImageView 			colorPreview 		= null;
	private ArrayList<Integer> 	colors 				= null;


	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 12345 is the request code used when the delete popup is started, so only that popup's
		// answer is handled here.
		if (requestCode == 12345 && resultCode == RESULT_OK)
		{
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				int selected = extras.getInt("EXTRA_SELECTED", -1);
				
				// The popup lists the colors in the same order as the colors list, so the returned
				// index maps straight to a list position; remove(int) removes by position, not by
				// value.
				if (selected > -1) {
					// delete color
					colors.remove(selected);
					colorsChanged = true;
					
					refreshMarkers();
				}
			}
		}
	}	
	
	
	@Override
	public void onBackPressed() {
		// handle back button as cancel
		
		if (colorsChanged) {
			showDialog(100);
		} else {
			finish();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_effects_colorloop_color_config);
		
		globalData = (GlobalData) getApplicationContext();
		
		// Setting a cancelled result up front means any exit that does not reach returnResult
		// reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED, getIntent());

		a((Toolbar) findViewById(R.id.main_toolbar));
		
		colorSelection = (HueSatSelection)findViewById(R.id.color_selection);
		colorSelection.setOnMarkerColorChangedListener(this);
		colorSelection.setOnMarkerDragStarted(this);
		colorSelection.setOnMarkerDragStopped(this);
		
		colorPreview = (ImageView)findViewById(R.id.effects_loop_colors);

		// get data
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// we are in edit mode
			colors = extras.getIntegerArrayList("EXTRA_DATA_COLORS");
		}
		
		// add markers and show preview
		refreshMarkers();
		
		g().b(true);
		g().c(true);
		
		// Cleared after setup so that a freshly opened screen counts as unchanged, whatever the
		// setup steps did to the flag.
		colorsChanged = false;
	}	

	
	@Override
    protected Dialog onCreateDialog(int id) {
		
		// Id 100 is requested only by onBackPressed when there are unsaved edits; the dialog is
		// built and shown here, and the superclass result is still returned.
		if (id == 100) {
			// create confirmation dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setCancelable(true);
			builder.setMessage(getString(R.string.dialog_confirmation_text));

			// "Yes" saves and returns the list; "no" closes the screen and keeps the cancelled
			// result set in onCreate.
			builder.setPositiveButton(getString(R.string.dialog_confirmation_yes), new SaveClickListener());
			builder.setNegativeButton(getString(R.string.dialog_confirmation_no), new CancelClickListener());
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		return super.onCreateDialog(id);
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_activity_effect_colorloop_config_colors, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.actionbar_check:
			// save values
			returnResult();
			break;

		case R.id.actionbar_add:
			// add a new color
			colorsChanged = true;
			
			// New colors are appended as the same opaque blue, so each addition becomes the last
			// marker and the last gradient stop.
			colors.add(0xFF5070FF);
			
			refreshMarkers();
			break;

		case R.id.actionbar_delete:
			// delete a color
			if (colors.size() > 0) {
				ArrayList<MenuEntry> list = new ArrayList<MenuEntry>();
				
				for (int i = 0; i < colors.size(); i++) {
					// Labels are numbered from 1, for example three colors give three entries
					// labelled 1 to 3, matching the marker names used in refreshMarkers.
					list.add(new MenuEntry(String.format(getString(R.string.effects_loop_config_color_marker), i + 1), R.drawable.color_selection_large));
				}
				
				Intent intent = new Intent(this, ActivityPopup.class);
				intent.putExtra("EXTRA_ENTRY_LIST", list);
				intent.putExtra("EXTRA_TITLE", getString(R.string.effects_loop_config_color_marker_title));	
				startActivityForResult(intent, 12345);
			}
			
			break;
			
			
		// The home arrow goes through the same confirmation logic as the hardware back button.
		case android.R.id.home:
			// back to main activity
			onBackPressed();
			break;

		}

		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onMarkerDragStarted(int index, int hue, int sat) {

	}


	
	/**
	 * The marker index matches the colors list position, because refreshMarkers adds one marker
	 * per list entry in order.
	 */
	@Override
	public void onMarkerColorChanged(int index, int hue, int sat, int bri) {
		// update color at this index
		colors.set(index, new Integer(sat));
		colorsChanged = true;
		
		// update preview
		updatePreview();
	}

	
	@Override
	public void onMarkerDragStopped(int index) {

	}	
	

	/**
	 * Rebuilds all markers from scratch after the list changes, so the marker names stay in step
	 * with list positions after a deletion.
	 */
	private void refreshMarkers() {
		colorSelection.clearMarkers();
		
		for (int i = 0; i < colors.size(); i++) {
			String name = Integer.toString(i + 1);
			colorSelection.addMarker(name, name, colors.get(i), true, false, -1, -1, 1);
		}
		
		updatePreview();
	}
	
	
	/**
	 * Shows a preview of the configured color loop.
	 */
	private void updatePreview() {
		Drawable d = createPreviewDrawable(this, colors);
		colorPreview.setImageDrawable(d);
	}
	
	
	/**
	 * Creates a GradientDrawable from an ArrayList of colors.
	 */
	public static Drawable createPreviewDrawable(Context context, ArrayList<Integer> colorList) {
		
		Drawable d = null;
		
		// An empty list shows the plain button background instead of a gradient.
		if (colorList.size() == 0) {
			d = (GradientDrawable) context.getResources().getDrawable(R.drawable.regular_button);
		} else if (colorList.size() == 1) {
			// A single color is copied into two gradient stops, so the preview draws as a solid
			// bar with the same black outline as the multi-color case.
			int size = 2;
			
			int colors[] = new int[size];
			for (int i = 0; i < size; i++) {
				colors[i] = colorList.get(0);
			}

			d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			((GradientDrawable)d).setShape(GradientDrawable.RECTANGLE);
			((GradientDrawable)d).setStroke((int)context.getResources().getDimension(R.dimen.frame_size_thin), Color.BLACK);
		} else {
			// With two or more colors each list entry becomes one evenly spaced stop from left to
			// right, in list order.
			int colors[] = new int[colorList.size()];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = colorList.get(i);
			}

			d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			((GradientDrawable)d).setShape(GradientDrawable.RECTANGLE);
			((GradientDrawable)d).setStroke((int)context.getResources().getDimension(R.dimen.frame_size_thin), Color.BLACK);
		}
		
		return d;
	}


	
	private void returnResult() {
		// The edited list goes back inside the intent that started this screen, under the same key
		// it was read from.
		Intent returnIntent = getIntent();
		returnIntent.putExtra("EXTRA_DATA_COLORS", colors);
		
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	
	private final class SaveClickListener implements DialogInterface.OnClickListener {		
		public void onClick(DialogInterface dialog, int which) {			
			returnResult();
		}
	}

	
	private final class CancelClickListener implements DialogInterface.OnClickListener {		
		public void onClick(DialogInterface dialog, int which) {			
			finish();
		}
	}
}
