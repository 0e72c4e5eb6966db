/*
 * Lets the user pick one group of the currently selected bridge and one of two mode rows, then
 * hands both back to the caller through the launching Intent. onCreate reads the earlier choice
 * from the extras and builds two sections in one ItemAdapter, which one RecyclerView shows: the
 * bridge's groups, then the two mode rows. The two click callbacks keep selectedPosition and
 * conditionStream in step with what is highlighted. onBackPressed, also reached from the toolbar's
 * up arrow, writes them out with RESULT_OK.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.Group;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import app.ui.devices.BulbListAdapter;

import java.util.ArrayList;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

public class ActivityConditionGroupStreamSensor extends AppCompatActivity
		implements BulbListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener {

	/**
	 * Same order as the rows of sensorAdapter, so selectedPosition indexes both.
	 */
	private ArrayList<Group> sensors = new ArrayList<>();
	private BulbListAdapter sensorAdapter = null;
	private ArrayList<NamedItem> groupRows = new ArrayList<>();
	private SelectableListAdapter3 groupAdapter = null;
	private ItemAdapter concatAdapter = new ItemAdapter();
	private MyRecyclerView recyclerView = null;
	private GlobalData globalData = null;

	/**
	 * Taken from the incoming extras and returned unchanged; -1 when absent.
	 */
	private int conditionIndex = -1;
	/**
	 * True while mode row 0 is selected, false for row 1.
	 */
	private boolean conditionStream = false;
	/**
	 * Stays 0, the first group, unless a click or the id match in onCreate changes it.
	 */
	private int selectedPosition = 0;

	private Bridge sensorHub = null;

	/**
	 * Only groupAdapter registers this listener, so position is a mode row and the last argument
	 * is not needed. Refreshing concatAdapter redraws both sections.
	 */
	@Override
	public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
		conditionStream = (position == 0);
		groupAdapter.selectItem(position);
		concatAdapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	/**
	 * The stored position is what onBackPressed later reads from sensors.
	 */
	@Override
	public void onItemClick(Group home, int position, int listID) {
		selectedPosition = position;
		sensorAdapter.setSelectedPosition(selectedPosition);
		concatAdapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	@Override
	public void onBackPressed() {
		// With no groups there is nothing to return, and the RESULT_CANCELED set in onCreate
		// stays.
		if (sensors.isEmpty()) {
			this.finish();
			return;
		}
		// Return the selected group and stream mode
		Intent returnValues = getIntent();
		// The launching Intent is reused as the result, so extras it arrived with are kept unless
		// overwritten below.
		setResult(RESULT_OK, returnValues);

		Group sensor = (Group) sensors.get(selectedPosition);

		returnValues.putExtra("EXTRA_CONDITION_STREAM", conditionStream);
		returnValues.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
		returnValues.putExtra("EXTRA_SENSOR_ID", sensor.id);
		returnValues.putExtra("EXTRA_SENSOR_NAME", sensor.name);

		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar_list);
		globalData = (GlobalData) getApplicationContext();

		// Cancel is the default, so leaving by any path other than onBackPressed with groups
		// present reports no choice.
		setResult(RESULT_CANCELED, getIntent());

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = findViewById(R.id.list);

		// Get attributes from Intent
		String sensorID = "";
		// Without extras the mode is false, the index is -1 and the id is empty, so the first
		// group stays selected.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			conditionStream = extras.getBoolean("EXTRA_CONDITION_STREAM", false);
			conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1);
			sensorID = extras.getString("EXTRA_SENSOR_ID", "");
		}

		// Build list of groups
		sensorHub = globalData.getSelectedBridge();
		sensors.addAll(sensorHub.getGroups());

		sensorAdapter = new BulbListAdapter(this, sensors,
				getString(2132017259),
				String.format(getString(2132019512), sensorHub.getSettings().name));
		sensorAdapter.setItemClickListener(this);

		concatAdapter.addSection(sensorAdapter);

		// Row 0 is selected before the search, so a row is highlighted even when no id matches.
		sensorAdapter.setSelectedPosition(0);

		// The first group whose id equals the passed id, ignoring case, wins. Both
		// selectedPosition and the adapter change, so the returned group matches the highlighted
		// one.
		if (sensorID.length() > 0) {
			for (int tempCount = 0; tempCount < sensors.size(); tempCount++) {
				if (sensors.get(tempCount).id.equalsIgnoreCase(sensorID)) {
					selectedPosition = tempCount;
					sensorAdapter.setSelectedPosition(tempCount);
					break;
				}
			}
		}

		groupRows.add(new NamedItem(getString(2132019513), "", "", 0));
		groupRows.add(new NamedItem(getString(2132019514), "", "", 0));

		groupAdapter = new SelectableListAdapter3(this, groupRows,
				getString(2132019508), getString(2132019509), 1234);
		groupAdapter.setUseAltIcons(true);
		groupAdapter.setClickListener(this);

		concatAdapter.addSection(groupAdapter);

		if (conditionStream) groupAdapter.selectItem(0);
		else groupAdapter.selectItem(1);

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
