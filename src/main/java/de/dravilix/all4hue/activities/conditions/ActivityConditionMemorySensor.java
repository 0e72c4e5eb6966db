/*
 * Builds a comparison condition on one sensor from a list the caller passes in: the user picks a
 * sensor, one of three operator rows and an integer to compare with. onCreate restores the earlier
 * choice from the extras and stacks three sections in one ItemAdapter: sensors, operators and a
 * text field. List clicks are routed by list id, 234 for sensors and 123 for operators.
 * onTextEdited keeps the last number that parses. onBackPressed turns the operator row back into a
 * code and returns everything with RESULT_OK through the launching Intent.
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

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.SpacingDecoration;

public class ActivityConditionMemorySensor extends AppCompatActivity
		implements SelectableListAdapter3.ItemClickListener, EditTextItemAdapter.OnTextEditListener {

	/**
	 * Replaced in onCreate by the list from EXTRA_SENSOR_LIST; stays empty when there are no
	 * extras.
	 */
	private ArrayList<MySensor> sensors = new ArrayList<>();
	/**
	 * One row per sensor, in the same order, so a row position indexes sensors directly.
	 */
	private ArrayList<NamedItem> sensorRows = new ArrayList<>();
	private SelectableListAdapter3 sensorAdapter = null;
	private ArrayList<NamedItem> operatorRows = new ArrayList<>();
	private SelectableListAdapter3 operatorAdapter = null;
	private EditTextItemAdapter valueField = null;

	private ItemAdapter concatAdapter = new ItemAdapter();
	private MyRecyclerView recyclerView = null;
	private GlobalData globalData = null;

	private int selectedPosition = 0;
	/**
	 * Read only in onCreate, to pick the starting operator row.
	 */
	private int operatorCode = 0;
	/**
	 * Row 0, 1 or 2; onBackPressed maps it to the codes 1, 0 and -1.
	 */
	private int operatorPosition = 0;
	private int compareValue = 0;
	private int conditionIndex = -1;

	@Override
	public void onItemClick(NamedItem item, int position, int viewId, int listID) {

		// Both lists share this listener, and the id given to each adapter at construction tells
		// them apart. Any other id returns early and skips the refresh.
		switch (listID) {
			case 234:
				selectedPosition = position;
				sensorAdapter.selectItem(position);
				break;

			case 123:
				operatorPosition = position;
				operatorAdapter.selectItem(position);
				break;

			default:
				return;
		}

		concatAdapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	@Override
	public void onTextEdited(int adapterId, int viewId, String newValue) {
		// Text that does not parse, such as an empty field, "12a" or a number beyond int range,
		// leaves compareValue at its last good value. For example, "15" followed by clearing the
		// field still returns 15.
		try {
			compareValue = Integer.parseInt(newValue);
		} catch (Exception ignored) {
			// ignore parse errors
		}
	}

	@Override
	public void onBackPressed() {
		// No sensors means no result; the RESULT_CANCELED from onCreate stays.
		if (sensors.isEmpty()) {
			this.finish();
			return;
		}

		// Determine operator code
		int operator = 0;
		// The row maps back to a code: row 0 gives 1, row 1 gives 0, row 2 gives -1. This is the
		// inverse of the choice in onCreate.
		switch (operatorPosition) {
			case 0:
				operator = 1;
				break;
			case 1:
				operator = 0;
				break;
			case 2:
				operator = -1;
				break;
		}

		// Get selected sensor
		MySensor sensor = sensors.get(selectedPosition);

		// Put all return values to calling activity
		Intent returnValues = getIntent();

		returnValues.putExtra("EXTRA_CONDITION_OPERATOR", operator);
		returnValues.putExtra("EXTRA_CONDITION_VALUE", compareValue);
		// The id returned is sensorId, the same field onCreate matches the passed
		// EXTRA_SENSOR_ID against.
		returnValues.putExtra("EXTRA_SENSOR_ID", sensor.sensorId);
		returnValues.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
		returnValues.putExtra("EXTRA_SENSOR_NAME", sensor.name);
		setResult(RESULT_OK, returnValues);

		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar_list);
		globalData = (GlobalData) getApplicationContext();

		// Cancel is the default result, so any exit other than onBackPressed with sensors present
		// reports no change.
		setResult(RESULT_CANCELED, getIntent());

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = findViewById(R.id.list);

		// Get attributes from Intent
		String sensorID = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras give operator 0, value 0, an empty id and index -1.
			operatorCode = extras.getInt("EXTRA_CONDITION_OPERATOR", 0);
			compareValue = extras.getInt("EXTRA_CONDITION_VALUE", 0);
			sensorID = extras.getString("EXTRA_SENSOR_ID", "");
			conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1);
			sensors = (ArrayList<MySensor>) extras.getSerializable("EXTRA_SENSOR_LIST");
		}

		// Build list of sensors
		for (int tempCount = 0; tempCount < sensors.size(); tempCount++) {
			MySensor tempSensor = sensors.get(tempCount);
			sensorRows.add(new NamedItem(tempSensor.name, tempSensor.sensorId, "", 0));
		}

		sensorAdapter = new SelectableListAdapter3(this, sensorRows,
				getString(2132019525), getString(2132019524),
				234);
		sensorAdapter.setUseAltIcons(true);
		sensorAdapter.setClickListener(this);

		concatAdapter.addSection(sensorAdapter);

		// Row 0 is preselected only when it exists; the id search below may move the selection.
		if (!sensors.isEmpty()) sensorAdapter.selectItem(0);

		if (sensorID.length() > 0) {
			for (int tempCount = 0; tempCount < sensors.size(); tempCount++) {
				// Ignoring case, the first sensorId equal to the passed id wins, and
				// selectedPosition changes with the adapter.
				if (sensors.get(tempCount).sensorId.equalsIgnoreCase(sensorID)) {
					selectedPosition = tempCount;
					sensorAdapter.selectItem(tempCount);
					break;
				}
			}
		}

		// Operator selection
		operatorRows.add(new NamedItem(getString(2132019522), "", "", 0));
		operatorRows.add(new NamedItem(getString(2132019521), "", "", 0));
		operatorRows.add(new NamedItem(getString(2132019523), "", "", 0));

		operatorAdapter = new SelectableListAdapter3(this, operatorRows,
				getString(2132019534), getString(2132019535),
				123);
		operatorAdapter.setUseAltIcons(true);
		operatorAdapter.setClickListener(this);

		concatAdapter.addSection(operatorAdapter);

		// Only the sign of the code counts. A passed 5 selects row 0 and comes back as 1; -7
		// selects row 2 and comes back as -1.
		if (operatorCode > 0) {
			operatorPosition = 0;
			operatorAdapter.selectItem(0);
		} else if (operatorCode == 0) {
			operatorPosition = 1;
			operatorAdapter.selectItem(1);
		} else {
			operatorPosition = 2;
			operatorAdapter.selectItem(2);
		}

		// Value field
		valueField = new EditTextItemAdapter(this,
				getString(2132019528),
				getString(2132019527),
				Integer.toString(compareValue),
				345);
		valueField.setListener(this);

		concatAdapter.addSection(valueField);

		// Sections appear in the order added: sensors, operators, value field.
		recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
		recyclerView.setAdapter(concatAdapter);

		// Set action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow returns the same result as the back button.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
