/*
 * Shows a selectable list of timezone names loaded from a string array resource and returns the
 * chosen name to the calling activity. onCreate reads any preselected name from the intent, builds
 * one NamedItem per array entry, and highlights the first case-insensitive match. onItemClick
 * updates selectedTimezone and the highlight. Back, and the toolbar home button that routes
 * through onBackPressed, hand the value back through returnSelection.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityBridgeTimezone extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener {
    /**
     * Group adapter given to the recycler view; its only section is selectionAdapter, so notifying
     * it redraws the timezone list.
     */
    private ItemAdapter						adapterGroup		= new ItemAdapter();
    private MyRecyclerView 					recyclerView 		= null;
    private SelectableListAdapter3 			selectionAdapter	= null;
	private GlobalData						app					= null;
	/**
	 * One NamedItem per resource array entry, in array order; onItemClick looks entries up by the
	 * position it receives.
	 */
	private ArrayList 						timezoneItems 		= new ArrayList<>();
	private String							selectedTimezone	= "";

	
	/**
	 * Reuses the launching intent as the result and always reports RESULT_OK. The old extra is
	 * removed first, so an empty selection returns no timezone key rather than echoing the value
	 * passed in.
	 */
	private void returnSelection() {
        Intent activityResult;
		activityResult = getIntent();
		activityResult.removeExtra("EXTRA_SELECTED_TIMEZONE_STRING");
		if (selectedTimezone.length() > 0) {
			activityResult.putExtra("EXTRA_SELECTED_TIMEZONE_STRING", selectedTimezone);
		}
		setResult(Activity.RESULT_OK, activityResult);
		finish();
	}


    @Override
    public void onItemClick(NamedItem namedItem, int position, int viewId, int groupId) {
		// The item is taken from timezoneItems by position; the namedItem argument is not used.
		NamedItem		   item = (NamedItem)timezoneItems.get(position);
		
		// most recently clicked item becomes the selected item
		selectedTimezone = item.title;
        selectionAdapter.selectItem(position);
        adapterGroup.notifyDataSetChanged();
		// need to redraw so that the change can take place
		recyclerView.invalidate();
	}


	@Override
	public void onBackPressed() {
		returnSelection();
	}
	

	/*
	 * called on activity creation
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent			  		intent;
		int				  		i;
		TypedArray		  		zones;
		BaseBundle		  		extras;

        setContentView(R.layout.activity_toolbar_recycleview);

		app = (GlobalData)getApplicationContext();

        // set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		// result code default in case user cancels
		intent = getIntent();
		// Fallback result if the activity ends some other way; onBackPressed always overwrites it
		// with RESULT_OK.
		setResult(Activity.RESULT_CANCELED, intent);
		
		recyclerView = (MyRecyclerView) findViewById(R.id.recycleview);
		
		// get selected timezone from intent
		intent = getIntent();
		extras = intent.getExtras();
		if (extras != null) {
			selectedTimezone = extras.getString("EXTRA_SELECTED_TIMEZONE_STRING", "");
		}
		
		// generate data for recycler view
		zones = getResources().obtainTypedArray(2130903075);
		for (i=0; i < zones.length(); i++) {
			timezoneItems.add(new NamedItem(zones.getString(i), "", "", 0));
		}

        selectionAdapter = new SelectableListAdapter3(this, timezoneItems, "", getString(2132017753), 1234);
        selectionAdapter.setUseAltIcons(true);
        selectionAdapter.setClickListener(this);
        adapterGroup.addSection(selectionAdapter);

		// Preselects only the first entry that equals the passed name ignoring case, so
		// "europe/berlin" would match "Europe/Berlin". With no match, nothing is highlighted.
		if (selectedTimezone.length() > 0) {
			for (i=0; i < zones.length(); i++) {
				if (zones.getString(i).equalsIgnoreCase(selectedTimezone)) {
                    selectionAdapter.selectItem(i);
					break;
				}
			}
		}
		
		// add custom item spacing
		int spacing = getResources().getDimensionPixelOffset(2131165212);
		recyclerView.addItemDecoration(new SpacingDecoration(spacing));
		
		// attach adapter to recyclerView
		recyclerView.setAdapter(adapterGroup);
		
        // display home as up with "<" style button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, so the selection is returned and the activity
                // finishes before the superclass handles the item.
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
