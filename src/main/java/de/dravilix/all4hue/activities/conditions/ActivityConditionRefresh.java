/*
 * Edits a condition made of an optional sensor, an optional mode type, one of two mode rows and a
 * duration. The sensor section appears only when the caller passes sensors (list id 234), and the
 * mode-type section only when it passes mode strings (345). The mode rows (123) are always there.
 * The time picker section is in the list only while mode row 1 is selected. onItemClick adds or
 * removes the picker and keeps the selections in fields, and onTimeChanged keeps the total in
 * seconds. onBackPressed may stop at a dialog for an unsupported sensor; otherwise it returns
 * everything through the launching Intent with RESULT_OK.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.AppUtils;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TimePickerItem;

public class ActivityConditionRefresh extends AppCompatActivity
		implements SelectableListAdapter3.ItemClickListener, TimePickerItem.TimeListener {

	private ArrayList<MySensor> sensors = new ArrayList<MySensor>();
	private ArrayList<NamedItem> sensorRows = new ArrayList<NamedItem>();
	private SelectableListAdapter3 sensorAdapter = null;
	/**
	 * The id passed in, used only in onCreate to find the starting row.
	 */
	private String sensorId = "";
	private int selectedPosition = 0;

	private ArrayList<NamedItem> modeRows = new ArrayList<NamedItem>();
	private SelectableListAdapter3 modeAdapter = null;
	/**
	 * Labels for the mode-type rows, one row per entry; null when not passed.
	 */
	private String[] modeStrings = null;

	private ArrayList<NamedItem> modeTypeRows = new ArrayList<NamedItem>();
	private SelectableListAdapter3 modeTypeAdapter = null;
	/**
	 * Row index of the mode-type section, returned as EXTRA_CONDITION_MODE_TYPE even when that
	 * section is not shown.
	 */
	private int modeType = 0;

	private TimePickerItem timerPicker = null;
	/**
	 * The label addSection returned for the picker, kept so removeSection can take it out; it has
	 * zero length while the picker is not in the list.
	 */
	private String timerLabel = "";

	private ItemAdapter concatAdapter = new ItemAdapter();
	private MyRecyclerView recyclerView = null;
	private GlobalData globalData = null;

	/**
	 * The incoming mode: 2 selects the second row and shows the picker, and any other value
	 * selects the first row.
	 */
	private int conditionMode = 1;
	private int modeSelection = 0;
	/**
	 * Total duration in seconds, from the extras or from the picker.
	 */
	private int timerSeconds = 0;
	private int conditionIndex = -1;
	private boolean timerChanged = false;

	@Override
	public void onItemClick(NamedItem item, int position, int viewId, int listID) {

		// The three lists share this listener, and the id set on each adapter routes the click.
		switch (listID) {
			case 234:
				selectedPosition = position;
				sensorAdapter.selectItem(position);
				break;
			case 123:
				timerChanged = true;
				modeSelection = position;
				modeAdapter.selectItem(position);
				// Row 1 shows the picker, and the length check stops repeated clicks from adding
				// it twice. Other rows remove it only if it is present, then clear the label so a
				// later click can add it again.
				if (modeSelection == 1) {
					// Show the timer picker
					if (timerLabel.length() == 0) timerLabel = concatAdapter.addSection(timerPicker);
				} else {
					if (timerLabel.length() > 0) {
						concatAdapter.removeSection(timerLabel);
						timerLabel = "";
					}
				}
				break;
			case 345:
				modeType = position;
				modeTypeAdapter.selectItem(position);
				break;
		}

		concatAdapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	@Override
	public void onTimeChanged(int hours, int minutes, int seconds) {
		// For example, 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725 seconds.
		timerSeconds = hours * 3600 + minutes * 60 + seconds;
		timerChanged = true;
		concatAdapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	@Override
	public void onBackPressed() {

		if (sensors != null && sensors.size() > 0) {
			MySensor sensor = sensors.get(selectedPosition);
			// Check if it is a supported sensor
			if (!sensor.isSupported()) {
				// Inside this branch isSupported is false, so the dialog appears exactly when the
				// allowUnsupported preference is off. The return leaves the activity open with no
				// result set.
				if (sensor.isSupported() || !globalData.preferences.allowUnsupported) {
					MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this,
							2132020146,
							2132020145);
					// The dialog's negative button finishes through onExitConfirmed, which leaves
					// the RESULT_CANCELED from onCreate.
					dialog.setNegativeButton(2132017786, (d, w) -> onExitConfirmed(d, w));
					dialog.showDialog(getFragmentManager());
					return;
				}
			}
		}

		// The result reuses the launching Intent, so its incoming extras, such as the sensor list,
		// stay on it unless overwritten.
		Intent returnValues = getIntent();
		setResult(RESULT_OK, returnValues);

		returnValues.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);

		// The sensor extras are only added when sensors were passed; without them the incoming
		// EXTRA_SENSOR_ID on the Intent is left as it was.
		if (sensors != null && sensors.size() > 0) {
			MySensor sensor = sensors.get(selectedPosition);
			returnValues.putExtra("EXTRA_SENSOR_ID", sensor.sensorId);
			returnValues.putExtra("EXTRA_SENSOR_NAME", sensor.name);
			returnValues.putExtra("EXTRA_SENSOR_SWITCH_TYPE", sensor.getSortOrder());
		}

		int duration = (modeSelection == 1 ? 2 : 1);
		returnValues.putExtra("EXTRA_CONDITION_MODE", duration);
		returnValues.putExtra("EXTRA_CONDITION_TIMER_SECONDS", timerSeconds);
		returnValues.putExtra("EXTRA_CONDITION_MODE_TYPE", modeType);

		this.finish();
	}

	private void onExitConfirmed(DialogInterface dialog, int which) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar_list);
		globalData = (GlobalData) getApplicationContext();

		// Cancel is the default for any exit that does not finish through onBackPressed.
		setResult(RESULT_CANCELED, getIntent());

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = findViewById(R.id.list);

		// Get attributes from Intent
		Bundle extras = getIntent().getExtras();
		// Without extras the mode is 1, the seconds and mode type are 0, and both the sensors and
		// modeStrings stay unset or empty, so those sections are skipped.
		if (extras != null) {
			sensorId = extras.getString("EXTRA_SENSOR_ID", "");
			sensors = (ArrayList<MySensor>) extras.getSerializable("EXTRA_SENSOR_LIST");
			conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1);
			conditionMode = extras.getInt("EXTRA_CONDITION_MODE", 1);
			timerSeconds = extras.getInt("EXTRA_CONDITION_TIMER_SECONDS", 0);
			modeType = extras.getInt("EXTRA_CONDITION_MODE_TYPE", 0);
			modeStrings = extras.getStringArray("EXTRA_CONDITION_MODE_STRINGS");
		}


		// Build list of sensors
		if (sensors != null && sensors.size() > 0) {
			for (int tempCount = 0; tempCount < sensors.size(); tempCount++) {
				MySensor tempSensor = sensors.get(tempCount);
				sensorRows.add(new NamedItem(tempSensor.name,
						tempSensor.sensorId, "", tempSensor.getIconDrawable()));
			}

			sensorAdapter = new SelectableListAdapter3(this, sensorRows,
					getString(2132019573), getString(2132019572),
					234, 2131624081);
			sensorAdapter.setUseAltIcons(true);
			sensorAdapter.setClickListener(this);

			concatAdapter.addSection(sensorAdapter);

			// Row 0 is selected first, and a case-insensitive id match moves the selection
			// together with selectedPosition.
			sensorAdapter.selectItem(0);
			if (sensorId.length() > 0) {
				for (int tempCount = 0; tempCount < sensors.size(); tempCount++) {
					if (sensors.get(tempCount).sensorId.equalsIgnoreCase(sensorId)) {
						selectedPosition = tempCount;
						sensorAdapter.selectItem(tempCount);
						break;
					}
				}
			}
		}

		// Mode types
		if (modeStrings != null && modeStrings.length > 0) {

			for (int i = 0; i < modeStrings.length; i++) {
				// Each passed string is put into the same format resource, giving one row per
				// entry.
				modeTypeRows.add(new NamedItem(
						String.format(getString(2132019576), modeStrings[i]), "", "", 0));
			}

			modeTypeAdapter = new SelectableListAdapter3(this, modeTypeRows,
					getString(2132019578), getString(2132019577),
					345);
			modeTypeAdapter.setUseAltIcons(true);
			modeTypeAdapter.setClickListener(this);

			concatAdapter.addSection(modeTypeAdapter);

			// Selects the passed mode type directly by row index.
			modeTypeAdapter.selectItem(modeType);
		}

		// Mode selection
		modeRows.add(new NamedItem(getString(2132019569), "", "", 0));
		modeRows.add(new NamedItem(getString(2132019568), "", "", 0));

		modeAdapter = new SelectableListAdapter3(this, modeRows,
				getString(2132019571), getString(2132019570),
				123);
		modeAdapter.setUseAltIcons(true);
		modeAdapter.setClickListener(this);

		concatAdapter.addSection(modeAdapter);

		if (conditionMode == 2) {
			modeSelection = 1;
			modeAdapter.selectItem(1);
		} else {
			modeSelection = 0;
			modeAdapter.selectItem(0);
		}

		// The total seconds are split into the picker's three starting values.
		int[] timeValues = AppUtils.splitDuration(timerSeconds);

		timerPicker = new TimePickerItem(this,
				getString(2132019575),
				getString(2132019574),
				timeValues[0], timeValues[1], timeValues[2]);
		timerPicker.setListener(this);

		// The picker is built in every case but added only for mode 2, so onItemClick can add it
		// later without building it again.
		if (conditionMode == 2) {
			timerLabel = concatAdapter.addSection(timerPicker);
		}

		recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
		recyclerView.setAdapter(concatAdapter);

		// Set action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow goes through the same path as the back button, including the
				// unsupported-sensor dialog.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
