/*
 * Lets the user pick a lights choice and a button state for a sensor condition, using the same
 * packed int as actions: bit 8 for lights row 0 and the low byte for the button code. The button
 * list has nine rows, so its position-to-code table differs from the one for actions: positions 5
 * to 8 map to 40 to 43. onCreate unpacks the incoming status into two selections, and
 * onItemSelected updates them. onBackPressed, also reached from home, packs them and returns the
 * status with the condition index and the sensor id it received.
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
import de.dravilix.all4hue.components.SpacingItemDecoration;
import app.adapter.ItemAdapter;
import de.dravilix.all4hue.components.list.SelectionDialog;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/********************************************************************************************************************
 * This activity allows the user to choose the light state and the button state of a sensor based condition.
 ********************************************************************************************************************/
public class ActivityConditionLightStateSensor extends AppCompatActivity implements SelectionDialog.OnSelectionListener
{
	// Debug Tag
	private static final String TAG = "ActivityConditionLightStateSensor";

	private ArrayList<ListItem> stateItems = new ArrayList<>();
	private SelectionDialog stateAdapter = null;

	private ArrayList<ListItem> buttonItems = new ArrayList<>();
	private SelectionDialog buttonAdapter = null;

	private ItemAdapter adapter = new ItemAdapter();
	private MyRecyclerView recyclerView = null;

	private GlobalData gd = null;

	private String label = "";
	private int conditionIndex = -1;
	/**
	 * Packed status received from the caller. It is 0 when absent.
	 */
	private int conditionStatus = 0;
	/**
	 * Sent back exactly as received. This activity never changes it.
	 */
	private String sensorId = "";

	private int selectedLights = 0;
	private int selectedState = 0;

	@Override
	public void onItemSelected(ListItem listItem, int index, int id, int senderId)
	{
		// 123 is the lights section, held in buttonAdapter, and 234 is the button-state section,
		// held in stateAdapter. Other ids return without redrawing.
		if ( senderId == 123)
		{
			selectedLights = index;
			buttonAdapter.setSelection(index);
		}
		else if ( senderId == 234)
		{
			selectedState = index;
			stateAdapter.setSelection(index);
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
		// Code of the selected button state
		int linkbutton = 0;

		// Must stay the inverse of the switch at the end of onCreate. With no default, positions
		// outside 0 to 8 leave 0.
		switch(selectedState)
		{
			case 0 : linkbutton = 0;  break;
			case 1 : linkbutton = 34; break;
			case 2 : linkbutton = 16; break;
			case 3 : linkbutton = 17; break;
			case 4 : linkbutton = 18; break;
			case 5 : linkbutton = 40; break;
			case 6 : linkbutton = 41; break;
			case 7 : linkbutton = 42; break;
			case 8 : linkbutton = 43; break;
		}

		// Example: lights row 1 with position 5 gives 0 + 40 = 40, and row 0 with position 1 gives
		// 256 + 34 = 290.
		int status = (( selectedLights ==  0 ? 1 : 0 ) << 8) + linkbutton;

		Intent intent = getIntent();
		intent.putExtra( "EXTRA_CONDITION_STATUS", status);
		intent.putExtra( "EXTRA_CONDITION_INDEX", conditionIndex);
		intent.putExtra( "EXTRA_SENSOR_ID", sensorId);
		this.setResult( RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate( Bundle instance )
	{
		super.onCreate( instance );
		setContentView( R.layout.activity_action );

		gd = (GlobalData) getApplicationContext();

		Intent intent = getIntent();
		// The caller sees cancelled unless onBackPressed replaces the result.
		setResult(RESULT_CANCELED, intent);

		final Toolbar toolbar = (Toolbar) findViewById( R.id.main_toolbar );
		a( toolbar );

		recyclerView = (MyRecyclerView) findViewById(R.id.list_view);

		Bundle extras = getIntent().getExtras();
		if ( extras != null)
		{
			conditionStatus = extras.getInt( "EXTRA_CONDITION_STATUS", 0 );
			conditionIndex  = extras.getInt( "EXTRA_CONDITION_INDEX", -1 );
			sensorId		= extras.getString( "EXTRA_SENSOR_ID", "" );
		}

		// For example, 290 unpacks to linkbutton 34 and onoff 1.
		int linkbutton = conditionStatus & 0xFF;
		int onoff = (conditionStatus >> 8) & 0xFF;

		buttonItems.add(new ListItem(getString(R.string.sensor_state_lights_on),"","",0));	// 0
		buttonItems.add(new ListItem(getString(R.string.sensor_state_lights_off),"","",0));	// 1

		buttonAdapter = new SelectionDialog(this,buttonItems, getString(R.string.sensor_state_info), getString( R.string.sensor_state_lights_text),123);
		buttonAdapter.setSelectable(true);
		buttonAdapter.setOnSelectionListener(this);
		adapter.addSection(buttonAdapter);

		// Any nonzero second byte selects row 0, and zero selects row 1.
		if (onoff > 0)
		{
			selectedLights = 0;
		}
		else
		{
			selectedLights = 1;
		}

		buttonAdapter.setSelection(selectedLights);


		stateItems.add(new ListItem(getString(R.string.sensor_state_button_na),"","",0));		// 0
		stateItems.add(new ListItem(getString(R.string.sensor_state_button_1),"","",0));		// 1
		stateItems.add(new ListItem(getString(R.string.sensor_state_button_2),"","",0));		// 2
		stateItems.add(new ListItem(getString(R.string.sensor_state_button_3),"","",0));		// 3
		stateItems.add(new ListItem(getString(R.string.sensor_state_button_4),"","",0));		// 4
		stateItems.add(new ListItem(getString(R.string.sensor_state_button_dimmer_1),"","",0));	// 5
		stateItems.add(new ListItem(getString(R.string.sensor_state_button_dimmer_2),"","",0));	// 6
		stateItems.add(new ListItem(getString(R.string.sensor_state_button_dimmer_3),"","",0));	// 7
		stateItems.add(new ListItem(getString(R.string.sensor_state_button_dimmer_4),"","",0));	// 8

		stateAdapter = new SelectionDialog(this,stateItems, getString(R.string.sensor_state_info), getString( R.string.sensor_state_buttons_text),234);
		stateAdapter.setSelectable(true);
		stateAdapter.setOnSelectionListener(this);
		adapter.addSection(stateAdapter);

		// Codes not in this table fall to position 0, the same as code 0.
		switch (linkbutton)
		{
			case 0  : { selectedState = 0;     stateAdapter.setSelection(0);  break; }
			case 16 : { selectedState = 2;     stateAdapter.setSelection(2);  break; }
			case 17 : { selectedState = 3;     stateAdapter.setSelection(3);  break; }
			case 18 : { selectedState = 4;     stateAdapter.setSelection(4);  break; }
			case 40 : { selectedState = 5;     stateAdapter.setSelection(5);  break; }
			case 41 : { selectedState = 6;     stateAdapter.setSelection(6);  break; }
			case 42 : { selectedState = 7;     stateAdapter.setSelection(7);  break; }
			case 43 : { selectedState = 8;     stateAdapter.setSelection(8);  break; }
			case 34 : { selectedState = 1;     stateAdapter.setSelection(1);  break; }
			default : { selectedState = 0;     stateAdapter.setSelection(0);  break; }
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
			// Home saves through onBackPressed in the same way as back.
			case android.R.id.home:
			{
				onBackPressed();
				break;
			}
		}
		return super.onOptionsItemSelected( item );
	}
}
