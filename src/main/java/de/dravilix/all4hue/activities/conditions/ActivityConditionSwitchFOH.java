/*
 * Lets the user pick a sensor from a list the caller supplies and then one of that sensor's
 * events. It returns the event value, the sensor's id, name and events array, and the condition
 * index. refreshEvents rebuilds the event rows from the selected sensor's SensorRule array and
 * stores each event value as decimal text in the row subtitle. onBackPressed and onCreate parse
 * that text back. Choosing another sensor resets the event choice to the first row. refreshEvents
 * uses eventAdapter and recyclerView, so it can only run after onCreate has set both.
 */
package de.dravilix.all4hue.activities.conditions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.dravilix.all4hue.R;
import androidx.appcompat.app.AppCompatActivity;
import de.dravilix.all4hue.components.ListItem;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.SensorRule;
import de.dravilix.all4hue.components.SpacingItemDecoration;
import app.adapter.ItemAdapter;
import de.dravilix.all4hue.components.list.SelectionDialog;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/********************************************************************************************************************
 * This activity allows the user to create a condition based on an event of a FOH switch sensor, which
 * can be used for a rule.
 ********************************************************************************************************************/
public class ActivityConditionSwitchFOH extends AppCompatActivity implements SelectionDialog.OnSelectionListener
{
	private static final String 	TAG = "ActivityConditionSwitchFOH";

	private ArrayList<MySensor> 	sensors = new ArrayList<>();
	private ArrayList<ListItem> 	sensorItems = new ArrayList<>();
	private SelectionDialog 		sensorAdapter = null;

	private ArrayList<ListItem> 	eventItems = new ArrayList<>();
	private SelectionDialog 		eventAdapter = null;

	private ItemAdapter 			adapter = new ItemAdapter();
	private MyRecyclerView 			recyclerView = null;

	private GlobalData 				gd = null;

	/**
	 * Incoming event value. A value of 0 or less skips the preselection search in onCreate.
	 */
	private int 					eventValue = 0;
	private int 					selectedEvent = 0;
	private int 					selectedSensor = 0;

	private int 					conditionIndex = -1;

	/**
	 * Rebuilds the event rows for sensors[selectedSensor] and applies selectedEvent again.
	 * selectedEvent must be a valid row for that sensor.
	 */
	private void refreshEvents()
	{
		eventItems.clear();

		MySensor m = sensors.get(selectedSensor);

		for( int i=0; i<m.events.length; i++)
		{
			SensorRule sr = m.events[i];
			// The subtitle holds the event value as decimal text, so a value of 5 becomes "5".
			// This text is what gets parsed later.
			eventItems.add( new ListItem( sr.getName(getApplicationContext()), Integer.toString( sr.getValue()),"", 0) 	);
		}

		eventAdapter.setItems( eventItems );
		eventAdapter.setSelection( selectedEvent );

		adapter.notifyDataSetChanged();
		recyclerView.invalidate();

	}

	@Override
	public void onItemSelected(ListItem listItem, int index, int id, int senderId)
	{
		if (senderId == 123)
		{
			selectedEvent = index;
			eventAdapter.setSelection( index );
		}
		else if (senderId == 234)
		{
			selectedSensor = index;
			sensorAdapter.setSelection( index );
			// Resets the event choice because the old position may not exist in the new sensor's
			// event list.
			selectedEvent = 0;
			refreshEvents();
		}
		else
		{
			return;
		}

		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	@Override
	public void onBackPressed()
	{
		// This local shadows the field, so the field keeps the value received in onCreate.
		int eventValue = Integer.parseInt( eventItems.get(selectedEvent).subtitle );
		MySensor ms = sensors.get( selectedSensor );

		Intent intent = getIntent();
		intent.putExtra("EXTRA_EVENT_VALUE", eventValue );
		intent.putExtra("EXTRA_SENSOR_ID", ms.id );
		intent.putExtra("EXTRA_SENSOR_NAME", ms.name );
		// The sensor's events array goes back along with its id and name.
		intent.putExtra("EXTRA_SENSOR_EVENTS", ms.events );
		intent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
		this.setResult(RESULT_OK, intent);
		finish();
	}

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
			eventValue = extras.getInt("EXTRA_EVENT_VALUE", 0 );
			conditionIndex = extras.getInt("EXTRA_CONDITION_INDEX", -1 );
			sensorId = extras.getString("EXTRA_SENSOR_ID", "" );
			sensors = (ArrayList)extras.getSerializable( "EXTRA_SENSOR_LIST");
		}

		for (int i=0; i<sensors.size(); i++ )
		{
			MySensor ms = sensors.get( i );
			sensorItems.add( new ListItem( ms.name, ms.id, "", 0) 	);
		}


		// Build lists an set initial selections
		sensorAdapter = new SelectionDialog(this,sensorItems, getString(R.string.sensor_foh_sensor_title),getString(R.string.sensor_foh_sensor_text),234);
		sensorAdapter.setSelectable(true);
		sensorAdapter.setOnSelectionListener(this);
		adapter.addSection(sensorAdapter);


		// Preselects the first sensor. A case-insensitive id match then moves the mark. With no
		// match, selectedSensor stays 0.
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




		eventAdapter = new SelectionDialog(this,eventItems, getString(R.string.sensor_foh_info), getString( R.string.sensor_foh_text),123);
		eventAdapter.setSelectable(true);
		eventAdapter.setOnSelectionListener(this);
		adapter.addSection(eventAdapter);
		// Fills the event rows for the preselected sensor. It must come after eventAdapter is
		// created.
		refreshEvents();


		// Default selection
		eventAdapter.setSelection(0);
		// Rows are matched by their parsed subtitle, and the break makes the first match win. With
		// no match, row 0 stays selected.
		if (eventValue > 0)
		{
			for (int i=0; i<eventItems.size(); i++)
			{
				ListItem l = eventItems.get( i );
				if (Integer.parseInt( l.subtitle ) == eventValue)
				{
					selectedEvent = i;
					eventAdapter.setSelection( i );
					break;
				}
			}
		}


		// Configure RecyclerView
		SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getResources().getDimensionPixelOffset( R.dimen.RecyclerViewSpacing ));
		recyclerView.a(itemDecoration);

		recyclerView.setAdapter( adapter );

		g().b(true);
		g().c(true);
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Home saves through onBackPressed as well.
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected( item );
	}
}
