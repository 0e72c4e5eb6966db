package de.dravilix.all4hue.effects.disco;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dravilix.all4hue.R;
import d2.LightInfo;
import de.dravilix.all4hue.components.LightAdapter;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Light picker for one band. At most one light is selected. Back and home both return RESULT_OK
 * with the choice, and an empty ID means no light.
 */
public class HueEffectDiscoActivityConfigLights extends androidx.appcompat.app.AppCompatActivity 
	implements AdapterView.OnItemClickListener  {
	
	private static final String tag = "HueEffectDiscoActivityConfigLights";

	private GlobalData appData = null;
	private LightAdapter lightAdapter = null;
	private ListView lightList = null;
	
	private ArrayList<LightInfo> lights = null; 	// lights of the active bridge
	
	/*****************************************************************
	 * Returns the selected light to the calling activity
	 *****************************************************************/
	private void returnSelection() {
		
		Intent intent = getIntent();
		// Stay empty when no light is selected, so the caller clears the band.
		String curId="", curName="";
		
		// Find the "active" light
		for (int i=0; i<lights.size(); i++) {
			LightInfo light = lights.get(i);
			if (light.selected) {
				curId = light.lightId;
				curName = light.name;
				break;
			}
		}
		
		// Attach selected light to intent and return to previous activity (done)		
		intent.putExtra("EXTRA_SELECTED_ID", curId);
		intent.putExtra("EXTRA_SELECTED_NAME", curName);
		setResult(RESULT_OK, intent);		
		finish();		// Close 
	}

	/*****************************************************************
	 * Back button.
	 *****************************************************************/
	@Override
	public void onBackPressed() {
		
		// Leaving always reports the current choice instead of cancelling.
		returnSelection();
	}

	/*****************************************************************
	 * Create the activity.
	 *****************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create view
		setContentView(R.layout.activity_effects_disco_config_lights);
		
		// Default result: cancelled
		setResult(RESULT_CANCELED, getIntent());
		
		appData	= (GlobalData) getApplicationContext();
	
		// Enable toolbar
        Toolbar toolBar = (Toolbar) findViewById(R.id.main_toolbar);
        a( toolBar);
        
		lightList = (ListView )  findViewById(R.id.actions_list);
        
        // Load the passed lights with their selection status
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
			
			// The caller must pass EXTRA_LIGHTS_LIST; otherwise lights stays null and the adapter
			// gets no list.
			lights = (ArrayList<LightInfo>) extras.getSerializable("EXTRA_LIGHTS_LIST");
		}
        
		lightAdapter = new LightAdapter(getApplicationContext(), lights);
		// highlight selected (if any)
		lightAdapter.setShowSelection(true);
		lightList.setAdapter(lightAdapter);
		lightList.setOnItemClickListener(this);
		
		// Enable back-arrow in toolbar
		g().b(true);
		g().c(true);	
	}
	
	/*****************************************************************
	 * Click on light list.
	 *****************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		LightInfo light = lights.get(position);

		// Toggle the light; at most one light is selected
		if (light.selected) {	// was active
			
			light.selected = false;
			
		} else {	// was not active
			
			// Clears every flag first so only one light stays selected.
			for (int i=0; i<lights.size(); i++) {
				lights.get(i).selected = false;
			}
			light.selected = true;
		}
		
		// Update the lightlist here
		lightAdapter.notifyDataSetChanged();
		lightList.invalidate();
	}	
	
	/*****************************************************************
	 * Handle touch from menu
	 *****************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		/* Decide on menu item */
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();		// go back to configuration
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
