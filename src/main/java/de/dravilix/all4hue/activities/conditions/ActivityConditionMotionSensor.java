/*
 * Lets the user choose one sensor from a list the caller passes in, plus one of two state rows,
 * and returns the sensor id with a boolean. onCreate restores the earlier choice from the extras,
 * then stacks the sensor rows (list id 234) and the state rows (list id 123) in one ItemAdapter.
 * onItemClick routes clicks by list id and keeps selectedPosition and stateIndex in step with the
 * highlighted rows. onBackPressed returns true for state row 1 and false for row 0, with
 * RESULT_OK.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.NamedItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.SpacingDecoration;

public class ActivityConditionMotionSensor extends AppCompatActivity
		implements SelectableListAdapter3.ItemClickListener {

	/**
	 * Replaced in onCreate by the list from EXTRA_SENSOR_LIST; row positions in sensorRows index
	 * this list.
	 */
	private ArrayList<MySensor> sensors = new ArrayList<>();
	private ArrayList<NamedItem> sensorRows = new ArrayList<>();
	private SelectableListAdapter3 sensorAdapter = null;
	private ArrayList<NamedItem> stateRows = new ArrayList<>();
	private SelectableListAdapter3 stateAdapter = null;
	private ItemAdapter concatAdapter = new ItemAdapter();
	private MyRecyclerView recyclerView = null;
	private GlobalData globalData = null;

	private int conditionIndex = -1;
	/**
	 * Defaults to true both as a field and as the extra's fallback, so a new condition starts on
	 * state row 1.
	 */
	private boolean motionDetected = true;
	/**
	 * 0 or 1; any value above 0 is returned as true.
	 */
	private int stateIndex = 0;
	private int selectedPosition = 0;

	@Override
	public void onItemClick(NamedItem item, int position, int viewId, int listID) {

		// Both lists share this listener, and the id set at construction tells them apart. Any
		// other id returns without a refresh.
		switch (listID) {
			case 234:
				selectedPosition = position;
				sensorAdapter.selectItem(position);
				break;

			case 123:
				stateIndex = position;
				stateAdapter.selectItem(position);
				break;

			default:
				return;
		}

		concatAdapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	@Override
	public void onBackPressed() {
		// Without sensors nothing is returned, and the RESULT_CANCELED from onCreate remains.
		if (sensors.isEmpty()) {
			this.finish();
			return;
		}

		// Return the selected sensor and state
		Intent returnValues = getIntent();
		// The result is the launching Intent itself, so its incoming extras go back unless
		// overwritten below.
		setResult(RESULT_OK, returnValues);

		MySensor sensor = sensors.get(selectedPosition);

		// Row 1 gives true and row 0 gives false, the inverse of the choice made in onCreate.
		returnValues.putExtra("EXTRA_CONDITION_BOOLEAN", (stateIndex > 0));
		returnValues.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
		returnValues.putExtra("EXTRA_SENSOR_ID", sensor.sensorId);
		returnValues.putExtra("EXTRA_SENSOR_NAME", sensor.name);

		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar_list);
		globalData = (GlobalData) getApplicationContext();

		// Cancel is the default for every exit that does not pass through onBackPressed with
		// sensors present.
		setResult(RESULT_CANCELED, getIntent());

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = findViewById(R.id.list);

		// Get attributes from Intent
		String sensorID = "";
		Bundle extras = getIntent().getExtras();
		// Without extras the state is true, the index -1, the id empty and the sensor list empty.
		if (extras != null) {
			motionDetected = extras.getBoolean("EXTRA_CONDITION_BOOLEAN", true);
			conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1);
			sensorID = extras.getString("EXTRA_SENSOR_ID", "");
			sensors = (ArrayList<MySensor>) extras.getSerializable("EXTRA_SENSOR_LIST");
		}

		// Build list of sensors
		for (int tempCount = 0; tempCount < sensors.size(); tempCount++) {
			MySensor tempSensor = sensors.get(tempCount);
			sensorRows.add(new NamedItem(
					tempSensor.name, tempSensor.sensorId, "", 0));
		}

		sensorAdapter = new SelectableListAdapter3(this, sensorRows,
				getString(2132019549), getString(2132019556),
				234);
		sensorAdapter.setUseAltIcons(true);
		sensorAdapter.setClickListener(this);

		concatAdapter.addSection(sensorAdapter);

		// Row 0 is selected unless the passed id matches a sensor's sensorId, ignoring case.
		if (!sensors.isEmpty()) sensorAdapter.selectItem(0);

		if (sensorID.length() > 0) {
			for (int tempCount = 0; tempCount < sensors.size(); tempCount++) {
				// The first case-insensitive match wins, and selectedPosition is updated with the
				// adapter so the returned sensor is the highlighted one.
				if (sensors.get(tempCount).sensorId.equalsIgnoreCase(sensorID)) {
					selectedPosition = tempCount;
					sensorAdapter.selectItem(tempCount);
					break;
				}
			}
		}

		// Row 0 means false and row 1 means true for EXTRA_CONDITION_BOOLEAN.
		stateRows.add(new NamedItem(getString(2132019548), "", "", 0));
		stateRows.add(new NamedItem(getString(2132019557), "", "", 0));

		stateAdapter = new SelectableListAdapter3(this, stateRows,
				getString(2132019552), getString(2132019553),
				123);
		stateAdapter.setUseAltIcons(true);
		stateAdapter.setClickListener(this);

		concatAdapter.addSection(stateAdapter);

		// Row 0 is the default. Row 1 is selected and stateIndex set to 1 only when the incoming
		// state is true, so the field and the adapter agree.
		stateAdapter.selectItem(0);
		if (motionDetected) {
			// Detected
			stateIndex = 1;
			stateAdapter.selectItem(1);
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
				// The up arrow returns the same result as the back button.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
