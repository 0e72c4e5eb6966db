package de.dravilix.all4hue.activities;

import app.action.edit.ActionFragmentBase;
import app.action.edit.ActionPagerAdapter;
import app.action.edit.RotaryPagerAdapter;
import app.action.edit.SensorPagerAdapter;
import app.action.edit.SwitchPagerAdapter;
import app.action.edit.TriggerPagerAdapter;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.BaseFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorAmbience;
import de.dravilix.all4hue.components.MySensorDaylight;
import de.dravilix.all4hue.components.MySensorPresence;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.fragments.wizard2018.FragmentWizardViewPagerSwipeControlled;

/**
 * Step-by-step editor for a sensor's configuration. The pager adapter is chosen by the sensor's
 * class, and its helper is returned to the caller when the wizard finishes.
 */
public class ActivityWizardMain extends AppCompatActivity {
	
	private GlobalData app = null;
	private FragmentWizardViewPagerSwipeControlled pager = null;
	private BaseFragment pagerAdapter = null;
	
	private MySensor sensor = null;
	private Bridge device = null;
	
	/** Returns the sensor config data to the calling activity */
	public void saveConfig() {
		
		// Create data intent for the sensor config data
		Intent intent = getIntent();
		// getIntent() is reused, so the extras the caller passed in go back together with the
		// config data.
		intent.putExtra("EXTRA_CONFIG_DATA", pagerAdapter.helper);
		
		// Return the result code to the calling activity
		setResult(RESULT_OK, intent);
		
		finish();		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);
		
		app = (GlobalData)	getApplicationContext();

		// ----- Extras Bundle -----		
		Bundle bundle = getIntent().getExtras();
		// The caller must supply both EXTRA_SENSOR and EXTRA_MAC.
		sensor = (MySensor) bundle.getSerializable("EXTRA_SENSOR");
		String mac = bundle.getString("EXTRA_MAC");
		
		// Bridge for the given MAC address
		device = app.findBridgeByMac(mac);
		
		// Set the Toolbar
		Toolbar toolbar = (Toolbar) findViewById( R.id.tb_main );  // tb_main
	    setSupportActionBar(toolbar);	    

		// Pager control
		pager = (FragmentWizardViewPagerSwipeControlled) findViewById( R.id.view_pager );
				
		// Pager adapter to generate suitable pages
		if ( sensor instanceof MySensorDaylight ) pagerAdapter = new ActionPagerAdapter(getApplicationContext(), getSupportFragmentManager(), device, sensor); 
		else if ( sensor instanceof MySensorPresence ) pagerAdapter = new SensorPagerAdapter(getApplicationContext(), getSupportFragmentManager(), device, sensor);
		else if ( sensor instanceof MySensorAmbience ) pagerAdapter = new TriggerPagerAdapter(getApplicationContext(), getSupportFragmentManager(), device, sensor);
		else if ( sensor instanceof MySensorRotary2023 ) pagerAdapter = new RotaryPagerAdapter(getApplicationContext(), getSupportFragmentManager(), device, (MySensorRotary2023) sensor);
		else if ( sensor instanceof MySensorSwitch2023 ) pagerAdapter = new SwitchPagerAdapter(getApplicationContext(), getSupportFragmentManager(), device, (MySensorSwitch2023) sensor);
		
		// Set the adapter to the pager
		pager.setAdapter(pagerAdapter);
		
		// needed to invalidate the option menus at the toolbar
		pager.setOnPageChangeListener( new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				// Rebuilding the menu on every page change keeps Previous enabled only after the
				// first page.
				ActivityWizardMain.this.invalidateOptionsMenu();
				ActionFragmentBase fragment = (ActionFragmentBase) pagerAdapter.instantiateItem(null, position);
			}
		} );				

		// set the tile
		setTitle( sensor.name );		
		
		// Turn on the Back button
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
    
    // ---------------------------------------------------------------
    // Options Menus at the Top Menu Bar
    // ---------------------------------------------------------------		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_wizard, menu);	 
	    	   
	    // Enable the Previous button depending on the
	    // current position of the pager
	    MenuItem item2 = menu.findItem(R.id.menu_prev);
	    // Previous is disabled on the first page.
	    item2.setEnabled(pager.getCurrentItem()>0);
	    return true;
	}  	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;  			
						
			case R.id.menu_next:			
				// Get the fragment from the adapter
				int page = pager.getCurrentItem();
				ActionFragmentBase fragment = (ActionFragmentBase) pagerAdapter.instantiateItem(null, page);
				
				// A finished page saves and closes the wizard. Otherwise the page must be valid
				// before the pager moves on, and an invalid page stays where it is.
				if ( fragment.isFinished() ) {
					saveConfig();
				} else if ( fragment.isPageValid() ) {
					pagerAdapter.notifyDataSetChanged();
					int npage = pager.getCurrentItem()+1;
					pager.setCurrentItem(npage);
				}
				return true;
			case R.id.menu_prev:
				int ppage = pager.getCurrentItem()-1;				
				// Never moves below page 0.
				if ( ppage>=0 ) pager.setCurrentItem(ppage);
				return true;  				
			default:
				return super.onOptionsItemSelected(item);		    	
		}
	}

}
