/*
 * Lets the user choose one sensor from a list the caller supplies and one button state from a
 * resource array. It returns the sensor's id and name, the state code and the condition index. Row
 * positions in the state list are tied to MyConditionDimmer.STATE_CODES: position i is written out
 * as STATE_CODES[i], and the incoming code is matched back to a position the same way.
 * onItemSelected records each tap. onBackPressed, also reached from home, builds the RESULT_OK
 * reply; otherwise the RESULT_CANCELED set in onCreate stays.
 */
package de.dravilix.all4hue.activities.conditions;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.dravilix.all4hue.R;
import androidx.appcompat.app.AppCompatActivity;
import de.dravilix.all4hue.components.ListItem;
import de.dravilix.all4hue.components.MyConditionDimmer;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.SpacingItemDecoration;
import app.adapter.ItemAdapter;
import de.dravilix.all4hue.components.list.SelectionDialog;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/********************************************************************************************************************
 * This activity allows the user to select a dimmer switch sensor and a button state for a condition.
 ********************************************************************************************************************/
public class ActivityConditionDimmerSensor extends AppCompatActivity implements SelectionDialog.OnSelectionListener
{
	private static final String TAG = "ActivityConditionDimmerSensor";

	private ArrayList<MySensor> sensors = new ArrayList<>();
	private ArrayList<ListItem> sensorItems = new ArrayList<>();
	private SelectionDialog sensorAdapter = null;

	private ArrayList<ListItem> stateItems = new ArrayList<>();
	private SelectionDialog stateAdapter = null;

	private ItemAdapter adapter = new ItemAdapter();
	private MyRecyclerView recyclerView = null;

	private GlobalData gd = null;

	private int conditionIndex = -1;
	/**
	 * Incoming state code used to preselect a row. When extras exist but lack the key, it becomes
	 * 1000.
	 */
	private int buttonValue = 34;

	private int selectedButton = 0;
	private int selectedSensor = 0;

	@Override
	public void onItemSelected(ListItem listItem, int index, int id, int senderId)
	{
		// 123 is the state section and 234 is the sensor section, as given to the constructors in
		// onCreate. Other ids return without redrawing.
		if ( senderId == 123)
		{
			selectedButton = index;
			stateAdapter.setSelection(index);
		}
		else if ( senderId == 234)
		{
			selectedSensor = index;
			sensorAdapter.setSelection(index);
		}
		else
		{
			return;
		}

		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	// BackPressed -> Return the selection to the parent and close the activity
	@Override
	public void onBackPressed()
	{
		// selectedButton is a row in the resource-backed list and is used directly as an index
		// into STATE_CODES. The array resource and STATE_CODES must keep the same order.
		int buttonCode = MyConditionDimmer.STATE_CODES[selectedButton];
		// The chosen sensor's id and name go back so the caller does not have to look them up
		// again.
		MySensor ms = sensors.get( selectedSensor );

		Intent intent = getIntent();
		intent.putExtra("EXTRA_CONDITION_BUTTON", buttonCode );
		intent.putExtra( "EXTRA_CONDITION_INDEX", conditionIndex );
		intent.putExtra( "EXTRA_SENSOR_ID", ms.id);
		intent.putExtra( "EXTRA_SENSOR_NAME", ms.name);
		this.setResult(RESULT_OK, intent);
		finish();
	}


	// Activity is created
	@Override
	protected void onCreate( Bundle instance )
	{
		super.onCreate( instance );
		setContentView( R.layout.activity_action );

		gd = (GlobalData) getApplicationContext();

		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);


		final Toolbar toolbar = (Toolbar) findViewById( R.id.main_toolbar );
		a( toolbar );

		recyclerView = (MyRecyclerView) findViewById(R.id.list_view);

		String sensorId = "";

		Bundle extras = getIntent().getExtras();
		if ( extras != null)
		{
			buttonValue = extras.getInt("EXTRA_CONDITION_BUTTON", 1000 );
			conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1 );
			sensorId = extras.getString("EXTRA_SENSOR_ID", "" );
			// The caller's sensor list replaces the empty default list. Its order fixes the row
			// positions that selectedSensor refers to.
			sensors = (ArrayList)extras.getSerializable( "EXTRA_SENSOR_LIST");
		}


		// Each row's subtitle shows the sensor id under its name.
		for (int i=0; i<sensors.size(); i++ )
		{
			MySensor ms = sensors.get( i );
			sensorItems.add( new ListItem( ms.name, ms.id, "",0 ) );
		}


		// Build lists an set initial selections
		sensorAdapter = new SelectionDialog(this,sensorItems, getString(R.string.action_dimmer_sensor_title),getString(R.string.action_dimmer_sensor_text),234);
		sensorAdapter.setSelectable(true);
		sensorAdapter.setOnSelectionListener(this);
		adapter.addSection(sensorAdapter);

		// The first sensor is preselected. A case-insensitive id match then moves the mark to that
		// row. With no match, selectedSensor stays 0.
		sensorAdapter.setSelection(0);

		if ( sensorId.length() > 0)
		{
			for (int i=0; i<sensors.size(); i++)
			{
				if (sensors.get(i).id.equalsIgnoreCase( sensorId) )
				{
					selectedSensor = i;
					sensorAdapter.setSelection( i );
				    break;
				}
			}
		}



		// Row labels come from the array resource, one row per entry.
		TypedArray values = getResources().obtainTypedArray( R.array.sensor_dimmer_button_states );
		for (int i=0; i<values.length(); i++ )
		{
			stateItems.add( new ListItem( values.getString( i ), "", "", 0 ) );
		}

		stateAdapter = new SelectionDialog(this,stateItems, getString(R.string.sensor_dimmer_info), getString( R.string.sensor_dimmer_text),123);
		stateAdapter.setSelectable(true);
		stateAdapter.setOnSelectionListener(this);
		adapter.addSection(stateAdapter);

		// Default selection
		stateAdapter.setSelection(0);

        // There is no break, so if a code appears twice the last match wins. With no match,
        // position 0 and selectedButton 0 stay.
        for (int i=0; i<MyConditionDimmer.STATE_CODES.length; i++)
        {
	        if (MyConditionDimmer.STATE_CODES[i] == buttonValue)
	        {
				selectedButton = i;
		        stateAdapter.setSelection( i );
	        }
        }


		// Configure RecyclerView
		SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getResources().getDimensionPixelOffset( R.dimen.RecyclerViewSpacing ));
		recyclerView.a(itemDecoration);

		recyclerView.setAdapter( adapter );

		g().b(true);
		g().c(true);
	}

	// onOptionsItemSelected
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Only home is handled, and it saves through onBackPressed.
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				onBackPressed();
				break;
			}
		}
		return super.onOptionsItemSelected( item );
	}
}
