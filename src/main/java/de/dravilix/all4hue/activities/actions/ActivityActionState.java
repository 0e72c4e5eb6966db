/*
 * Lets the user pick a lights choice and a button state for an action, starting from a packed int
 * sent by the caller and returning a new packed int. onCreate unpacks the value: the low byte
 * selects a row in the button-state list and the next byte selects a row in the lights list. Two
 * SelectionDialog sections inside one ItemAdapter show these lists. onItemSelected keeps
 * selectedLights and selectedState in step with the user's taps, and saveAndFinish packs them back
 * and returns them as RESULT_OK. Back, home and the check button all save. Otherwise the caller
 * gets the RESULT_CANCELED set in onCreate.
 */
package de.dravilix.all4hue.activities.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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
 * This activity allows the user to choose the light state and the button state of an action.
 ********************************************************************************************************************/
public class ActivityActionState extends AppCompatActivity implements SelectionDialog.OnSelectionListener
{
	// Debug Tag
	private static final String TAG = "ActivityActionState";

	/**
	 * Rows of the lights section. Row 0 is "on" and row 1 is "off", and selectedLights holds a
	 * position in this list.
	 */
	private ArrayList<ListItem> lightActions = new ArrayList<>();
	private SelectionDialog lightsAdapter = null;

	/**
	 * Rows of the button-state section. Positions 0 to 10 must match the cases in saveAndFinish
	 * and the switch at the end of onCreate.
	 */
	private ArrayList<ListItem> buttonActions = new ArrayList<>();
	private SelectionDialog buttonAdapter = null;

	private ItemAdapter adapter = new ItemAdapter();
	private MyRecyclerView recyclerView = null;

	private GlobalData gd = null;

	/**
	 * Packed value received from the caller. It stays 0 when the intent has no extras.
	 */
	private int initialValue = 0;
	/**
	 * Sent back unchanged so the caller knows which action was edited. It is -1 when absent.
	 */
	private int actionIndex = -1;

	private int selectedState = 0;
	private int selectedLights = 0;

	// Save new state and close
	private void saveAndFinish()
	{
		// Stays 0 for any selectedState outside 0 to 10, because the switch has no default.
		int linkbutton = 0;

		// Maps a list position to the code that the switch in onCreate maps back again. Changing
		// one table without the other breaks the round trip.
		switch(selectedState)
		{
			case 0 :
				linkbutton = 0;
				break;
			case 1 :
				linkbutton = 34;
				break;
			case 2 :
				linkbutton = 16;
				break;
			case 3 :
				linkbutton = 17;
				break;
			case 4 :
				linkbutton = 18;
				break;
			case 5 :
				linkbutton = 88;
				break;
			case 6 :
				linkbutton = 89;
				break;
			case 7 :
				linkbutton = 40;
				break;
			case 8 :
				linkbutton = 41;
				break;
			case 9 :
				linkbutton = 42;
				break;
			case 10 :
				linkbutton = 43;
				break;
		}

		// Bit 8 is set only when lights row 0 is chosen, and the low byte holds the code. Example:
		// row 0 with position 2 gives (1 << 8) + 16 = 272, and row 1 with position 0 gives 0.
		int actionValue = (( selectedLights ==  0 ? 1 : 0 ) << 8) + linkbutton;

		// Reuses the launching intent, so the caller's other extras come back too. putExtra
		// replaces the incoming EXTRA_ACTION_VALUE.
		Intent intent = getIntent();
		intent.putExtra( "EXTRA_ACTION_VALUE", actionValue);
		intent.putExtra( "EXTRA_ACTION_INDEX", actionIndex);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	// One element in one of the selection lists has been selected
	@Override
	public void onItemSelected(ListItem listItem, int index, int id, int senderId)
	{
		// These sender ids match those given to the SelectionDialog constructors in onCreate: 123
		// for lights and 234 for button state. An unknown id returns without redrawing.
		if ( senderId == 123)
		{
			selectedLights = index;
			lightsAdapter.setSelection(index);
		}
		else if ( senderId == 234)
		{
			selectedState = index;
			buttonAdapter.setSelection(index);
		}
		else
		{
			return;
		}

		// Redraws the list so the new selection mark shows.
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	// Save the action and close the activity
	@Override
	public void onBackPressed()
	{
		// Back counts as confirmation, so leaving this way saves instead of cancelling.
		saveAndFinish();
	}

	// Activity is starting
	@Override
	protected void onCreate( Bundle instance )
	{
		super.onCreate( instance );
		setContentView( R.layout.activity_action );

		Intent intent = getIntent();
		// The default result is cancelled until a save path replaces it.
		setResult(RESULT_CANCELED, intent);

		gd = (GlobalData) getApplicationContext();

		final Toolbar toolbar = (Toolbar) findViewById( R.id.main_toolbar );
		a( toolbar );

		recyclerView = (MyRecyclerView) findViewById(R.id.list_view);

		Bundle extras = getIntent().getExtras();
		if ( extras != null)
		{
			initialValue = extras.getInt( "EXTRA_ACTION_VALUE", 0);
			actionIndex = extras.getInt( "EXTRA_ACTION_INDEX", -1);
		}

		// Unpacks the value as saveAndFinish packs it. For example, 272 gives linkbutton 16 and
		// onoff 1.
		int linkbutton = initialValue & 0xFF;
		int onoff = (initialValue >> 8) & 0xFF;


		lightActions.add(new ListItem(getString(R.string.action_state_lights_on),"","",0));	// 0
		lightActions.add(new ListItem(getString(R.string.action_state_lights_off),"","",0));	// 1

		lightsAdapter = new SelectionDialog(this,lightActions, getString(R.string.action_state_title),getString(R.string.action_state_info_1),123);
		lightsAdapter.setSelectable(true);
		lightsAdapter.setOnSelectionListener(this);
		adapter.addSection(lightsAdapter);

		// Any nonzero second byte selects row 0, and zero selects row 1. A missing value of 0
		// therefore starts on row 1.
		if (onoff > 0)
		{
			selectedLights = 0;
			lightsAdapter.setSelection(0);
		}
		else
		{
			selectedLights = 1;
			lightsAdapter.setSelection(1);
		}


		buttonActions.add(new ListItem(getString(R.string.action_state_irrelevant),"","",0));			// 0
		buttonActions.add(new ListItem(getString(R.string.action_state_button_1),"","",0));				// 1
		buttonActions.add(new ListItem(getString(R.string.action_state_button_2),"","",0));				// 2
		buttonActions.add(new ListItem(getString(R.string.action_state_button_3),"","",0));				// 3
		buttonActions.add(new ListItem(getString(R.string.action_state_button_4),"","",0));				// 4
		buttonActions.add(new ListItem(getString(R.string.action_state_button_sunrise),"","",0));		// 5
		buttonActions.add(new ListItem(getString(R.string.action_state_button_sunset),"","",0));		// 6
		buttonActions.add(new ListItem(getString(R.string.action_state_dimmer_1),"","",0));				// 7
		buttonActions.add(new ListItem(getString(R.string.action_state_dimmer_2),"","",0));				// 8
		buttonActions.add(new ListItem(getString(R.string.action_state_dimmer_3),"","",0));				// 9
		buttonActions.add(new ListItem(getString(R.string.action_state_dimmer_4),"","",0));				// 10

		buttonAdapter = new SelectionDialog(this,buttonActions, getString(R.string.action_state_title_2),getString(R.string.action_state_info_2),234);
		buttonAdapter.setSelectable(true);
		buttonAdapter.setOnSelectionListener(this);
		adapter.addSection(buttonAdapter);

		// Inverse of the table in saveAndFinish. Any code not listed, including 0, selects
		// position 0.
		switch (linkbutton)
		{
			case 16 : { buttonAdapter.setSelection(2 ); selectedState = 2;  break; }
			case 17 : { buttonAdapter.setSelection(3 ); selectedState = 3;  break; }
			case 18 : { buttonAdapter.setSelection(4 ); selectedState = 4;  break; }
			case 88 : { buttonAdapter.setSelection(5 ); selectedState = 5;  break; }
			case 89 : { buttonAdapter.setSelection(6 ); selectedState = 6;  break; }
			case 34 : { buttonAdapter.setSelection(1 ); selectedState = 1;  break; }
			case 40 : { buttonAdapter.setSelection(7 ); selectedState = 7;  break; }
			case 41 : { buttonAdapter.setSelection(8); selectedState = 8;  break; }
			case 42 : { buttonAdapter.setSelection(9 ); selectedState = 9;  break; }
			case 43 : { buttonAdapter.setSelection(10); selectedState = 10; break; }
			default : { buttonAdapter.setSelection(0 ); selectedState = 0;  break; }
		}

		SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getResources().getDimensionPixelOffset( R.dimen.RecyclerViewSpacing ));
		recyclerView.a(itemDecoration);

		// The adapter is attached after both sections are added, so the first layout already shows
		// both lists.
		recyclerView.setAdapter( adapter );

		g().b(true);
		g().c(true);
	}

	// Create the toolbar options
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.actionbar_activity_only_save, menu );
		return super.onCreateOptionsMenu( menu );
	}

	// Store the selection when the save button or the home button is clicked
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				// Home goes through onBackPressed, so it also saves.
				onBackPressed();
				break;
			}
			case R.id.actionbar_check:
			{
				saveAndFinish();
				break;
			}
		}
		// Returns the superclass result even for handled items.
		return super.onOptionsItemSelected( item );
	}
}
