package de.dravilix.all4hue.activities.sensors;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ColorChipAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Edit screen for an ambient sensor: shows light level, dark and daylight state, lets the user
 * edit threshold and offset, and returns those two in the result intent.
 */
public class ActivityAmbientSensorEdit extends AppCompatActivity implements EditTextItemAdapter.OnTextEditListener {

	private ColorChipAdapter		lightLevelItem = null;
	private ColorChipAdapter		darkItem       = null;
	private ColorChipAdapter		daylightItem   = null;
	private EditTextItemAdapter		thresholdItem  = null;
	private EditTextItemAdapter		offsetItem     = null;

	private ItemAdapter				adapter        = new ItemAdapter();
	private MyRecyclerView			recyclerView   = null;
	private GlobalData				app            = null;

	private String					name           = "";
	private boolean					changed        = false;
	private String					lastChange     = "";
	private int						lightLevel     = 0;
	private boolean					dark           = false;
	private boolean					daylight       = false;
	private int						threshold      = 0;
	private int						offset         = 0;

	/**
	 * The Listener for "Save" after the user has been notified about unsaved changes
	 */
	private final class SaveClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			saveAndFinish();
		}
	}

	/**
	 * The Listener for "Cancel" after the user has been notified about unsaved changes
	 */
	private final class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	/**
	 * Checks if all required data is available and returns to Caller
	 */
	private void saveAndFinish() {
		// Get calling intent, fill with data
		Intent intent = this.getIntent();

		// Check for all required data
		if(threshold < 0 || offset < 1) {
			// Threshold must be zero or more and offset at least 1; otherwise a message is shown,
			// the screen stays open and no result is set.
			Toast.makeText(this.getApplicationContext(),
					this.getString(2132019394), Toast.LENGTH_LONG).show();

			return;
		}

		// The calling intent is reused, so the caller's other extras go back unchanged and only
		// these two values are replaced.
		intent.putExtra("EXTRA_THRESHOLD", threshold);
		intent.putExtra("EXTRA_OFFSET", offset);

		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onTextEdited(int adapterId, int viewId, String data) {
		try {
			// The ids 234 and 123 must match the ids passed to thresholdItem and offsetItem in
			// onCreate.
			switch(adapterId) {

			case 234:
				threshold = Integer.parseInt(data);
				break;

			case 123:
				offset = Integer.parseInt(data);
				break;
			}
		} catch(Exception e) {
			// Keep the previous value on invalid input
		}

		// This is set even when parsing failed, so any edit at all makes leaving ask about saving.
		changed = true;

		return;
	}

	@Override
	public void onBackPressed() {
		// Pending edits lead to dialog 100, whose buttons either save through saveAndFinish or
		// close with RESULT_CANCELED.
		if(changed) {
			// Ask the user if he/she has to save pending changes
			this.showDialog(100);

		} else {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_toolbar_recycler);

		// Save application class instance reference
		app = (GlobalData) this.getApplicationContext();

		// Prepare layout and data adapters
		name = this.getString(2132020109);

		// Default result if the user leaves without saving
		this.setResult(RESULT_CANCELED, this.getIntent());

		// Configure Action Bar
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		recyclerView = this.findViewById(R.id.recyclerView);

		// Get data from intent
		Bundle extras = this.getIntent().getExtras();
		// Without extras every field keeps its default; offset then stays 0, which saveAndFinish
		// rejects until the user enters 1 or more.
		if(extras != null) {
			name        = extras.getString("EXTRA_NAME", this.getString(2132020109));
			lightLevel  = extras.getInt("EXTRA_LIGHTLEVEL", 0);
			dark        = extras.getBoolean("EXTRA_DARK", false);
			daylight    = extras.getBoolean("EXTRA_DAYLIGHT", false);
			threshold   = extras.getInt("EXTRA_THRESHOLD", 0);
			offset      = extras.getInt("EXTRA_OFFSET", 0);
			lastChange  = extras.getString("EXTRA_LAST_CHANGE", "");
		}

		// Add Light level field
		lightLevelItem = new ColorChipAdapter(this,
				this.getString(2132019387),
				this.getString(2132019385),
				Integer.toString(lightLevel),
				0);

		adapter.addSection(lightLevelItem);

		// Add Dark (config field)
		boolean ifDark = dark? true : false;
		String isDark = ifDark? this.getString(2132019396) : this.getString(2132019395);

		darkItem = new ColorChipAdapter(this,
				"",
				this.getString(2132019382),
				isDark,
				0);

		adapter.addSection(darkItem);

		// Add Daylight (config field)
		boolean ifDaylight = daylight? true : false;
		String isDaylight = ifDaylight? this.getString(2132019396) : this.getString(2132019395);

		daylightItem = new ColorChipAdapter(this,
				"",
				this.getString(2132019383),
				isDaylight,
				0);

		adapter.addSection(daylightItem);

		// Add Threshold and Offset (config fields)
		thresholdItem = new EditTextItemAdapter(this,
				this.getString(2132019381),
				this.getString(2132019380),
				Integer.toString(threshold),
				234);
		// Only the two edit items get a listener; the chip items never report changes here.
		thresholdItem.setListener(this);
		adapter.addSection(thresholdItem);

		offsetItem = new EditTextItemAdapter(this,
				"",
				this.getString(2132019378),
				Integer.toString(offset),
				123);
		offsetItem.setListener(this);
		adapter.addSection(offsetItem);

		// Set Action Bar values
		this.setTitle(name);

		// Prepare RecyclerView
		recyclerView.addItemDecoration(new SpacingDecoration(
				getResources().getDimensionPixelOffset(2131165212)));

		//Configure RecyclerView
		recyclerView.setAdapter(adapter);

		// Enable the 'up' navigation button on the toolbar
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		// Prompt for unsaved changes: Save runs the same checks as the toolbar button, Cancel
		// closes without setting RESULT_OK.
		case 100:
			MessageDialogFragment dlgQuestion =
				MessageDialogFragment.createFromResources(this,
						2132017773, 2132017772);
			dlgQuestion.setNegativeButton(2132017799, new SaveClickListener());
			dlgQuestion.setNeutralButton(2132017788, new CancelClickListener());
			dlgQuestion.showDialog(getFragmentManager());
			break;
		}

		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(de.dravilix.all4hue.R.menu.generic_save_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Handle clicks on Save button
		case R.id.action_save:
			this.saveAndFinish();
			break;

		// Upon selecting the back/home button in Action Bar
		case android.R.id.home:
			// Home goes through onBackPressed so the unsaved-changes prompt also covers the
			// toolbar up button.
			this.onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
