/*
 * Configuration screen for a widget that shows several scenes: the user picks a bridge, then
 * checks scenes, and saving stores four scene ids plus the bridge MAC as a WidgetConfig. The
 * single ItemAdapter holds string-keyed sections: an optional bridge chooser, a status label row
 * and the scene list, tracked by dialog, labelKey and listKey. onCreate preselects the first
 * bridge and starts a connection if its status is not 0. The ACTION_UPDATE_RESOURCES broadcast,
 * received only while resumed, refreshes the label and rebuilds the scene list once the status is
 * 0. The result stays RESULT_CANCELED unless updateWidget runs.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import model.Scene;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.WidgetConfig;
import app.input.SceneListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.BridgeInfo;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.widgets.WidgetMultiple;

import app.bridges.BridgeAdapter;

import java.util.ArrayList;

public class ActivityWidgetMultiple extends AppCompatActivity implements SceneListAdapter.OnItemClickListener, BridgeAdapter.OnBridgeClickListener {
		
	/**
	 * Bridge chooser section, created only when more than one bridge exists, so it is the only
	 * source of onBridgeClick calls.
	 */
	private BridgeAdapter dialog = null;
	
	private ItemAdapter adapter = new ItemAdapter(); 	// The ItemAdapter
	private MyRecyclerView recyclerView = null; 		// The RecyclerView	
	/**
	 * Empty means no scene section is shown; countChecked then returns 0.
	 */
	private String listKey = "";						// key of the item list
	/**
	 * Empty means no status row is currently in the adapter.
	 */
	private String labelKey = "";						// the key of the status row
	
	/**
	 * Read from the launching intent at the very end of onCreate.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	private GlobalData app = null;
	private Bridge device = null;						// The connected device
	/**
	 * MAC of the chosen bridge, written into the widget config on save.
	 */
	private String mac = "";
	private int index = 0;
	private ArrayList devices = null;  
	

	// Filter and receiver for incoming Intents
		    public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
			/**
			 * Registered in onResume and unregistered in onPause, so updates arrive only while the
			 * screen is visible; it relies on device having been set in onCreate.
			 */
			private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ( intent.getAction().equals("ACTION_UPDATE_RESOURCES") ) {
						applyDeviceState(device.getSettings());						
						// The scene list is only filled once the bridge reports status 0.
						if ( device.getSettings().getStatus()==0 ) rebuildOptions();
					}			
				}
			};
			
	/** Count how many Scenes are checked */
	private int countChecked() {
		int result = 0;
		
		if ( listKey.length()>0 ){
			SceneListAdapter adapter2 = (SceneListAdapter)adapter.getSection(listKey);
			
			// The active flags counted here are the ones toggled in onItemClick.
			for ( int i=0; i<adapter2.getLoadedCount(); i++) {
				Scene scene = adapter2.getItem(i);
				if ( scene.active ) result++;
			}
		}
		
		return result;
	}

	/** Put the possible Scenes into the list */
	private void rebuildOptions() {
		
		if (listKey.length()>0) {
			// Drop the previous scene section first so a rebuild never shows two lists.
			adapter.removeSection(listKey);
			listKey = "";
		}
		
		ArrayList scenes = new ArrayList();
		
		// a list of Scenes
			
				if ( device.getSettings().getStatus()==0 ) {
					// Two fixed entries, with ids PFHS_ALL_ON and PFHS_ALL_OFF, always come before
					// the bridge's own scenes.
					scenes.add( new Scene(app.getString(R.string.tag_all_on), "PFHS_ALL_ON", "",null, true, 2, 40, null, 0, "","", 0) );
					scenes.add( new Scene(app.getString(R.string.tag_all_off), "PFHS_ALL_OFF", "",null, true, 2, 40, null, 0, "","", 0) );
				
					device.setScenesSelected(false);
					scenes.addAll(device.getScenes());
				}		
				
				if ( scenes.size()>0 ) {
					SceneListAdapter adapter2 = new SceneListAdapter(app, 
							getString(R.string.widget_scenes_header), getString(R.string.widget_scenes_subheader), scenes);
					adapter2.setClickListener(this);
					adapter2.setDisplayMode(2);
					listKey = adapter.addSection( adapter2 );					
				}
				
			adapter.notifyDataSetChanged();
			recyclerView.invalidate();
		}

		/** User clicked the SAVE Menu option */
		private void saveSelection() {
			// Four fixed slots filled in list order; for example, if rows 1, 3, 4 and 6 are
			// checked, their scene ids land in slots 0 to 3.
			String[] selected = new String[4];
			
			SceneListAdapter adapter2 = (SceneListAdapter)adapter.getSection(listKey);
			
			int count = 0;
			
			for ( int i=0; i<adapter2.getLoadedCount(); i++) {
				Scene a = adapter2.getItem(i);		
				if ( ! a.active ) continue;	// not checked
				
				selected[count] = a.sceneId;
				
				count++;
				// Stop at four so the array index never goes past slot 3.
				if ( count>=4 ) break;
			}
			
			updateWidget(appWidgetId, selected, mac);
			finish();
		}
			
		/** Store a new widget configuration. 
		 * 	Also sets the result for the calling launcher */	
		private void updateWidget(int widgetId, String[] selected, String mac) {
			// Store the data
			WidgetConfig config = new WidgetConfig(widgetId, selected, mac);
			// Config is added and saved before the update broadcast below is sent.
			app.addWidget(config);
			app.saveAll();
			
			// Instruct the widget manager to update the widget
			Intent intent = new Intent(this, WidgetMultiple.class);
			// Explicit update intent to WidgetMultiple, limited to this one widget id.
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			int[] ids = {widgetId};
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			sendBroadcast(intent);
			
			// Return RESULT_OK from the activity
			Intent resultValue = new Intent();
			// Uses the field, which is the same value passed as widgetId by saveSelection.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Replaces the RESULT_CANCELED set in onCreate; the launcher keeps a newly placed
			// widget only when the result is OK.
			setResult(RESULT_OK, resultValue);					
		}	
			
		private void setLabel(String s) {		
			// A non-empty text adds the row only if none exists; an empty text removes any
			// existing row.
			if ( s.length()>0 ) {
				// Ein neues Action Objekt hinzufügen
				if ( labelKey.length()==0 ) {
					ActionRowAdapter adapter2 = new ActionRowAdapter(app, s, "", 0);
					labelKey = adapter.addSection(adapter2);				
				}
			} else {			
				if ( labelKey.length()>0 ) {
					adapter.removeSection(labelKey);	
					labelKey = "";
				}
			}	
		}	
			
		/** Shows the status text of the bridge unless its status is 0 */
		public void applyDeviceState(BridgeInfo state) {			
			int status = state.getStatus();

			// Status 0 yields an empty string, which hides the row; any other status shows the
			// bridge's status text.
			String s = (status!=-1 && status==0) ? "" : state.getStatusText(app,false);
			setLabel(s);	
		}

		@Override
		public void onBridgeClick(bridge.api.BridgeInfo item, int position, int flags) {
			
			// Without basic or admin access only the first bridge (position 0) can be chosen;
			// others open the license dialog instead.
			if ( ! app.licenseManager.isBasicOrAdmin() && position>0 ) {
				LicenseManager.showDialog(this, getFragmentManager(), 9, 0);
				return;
			} 
				
			// Clear all marks, then mark the tapped bridge, keeping a single selection.
			dialog.clearSelection();
			item.selected=true;
			
			mac = item.macAddress;				
			device = app.findBridgeByMac(mac);
			device.setScenesSelected(false);			
			
			applyDeviceState(device.getSettings());
			if ( device.getSettings().getStatus()!=0 ){
				// The connection result comes back as the ACTION_UPDATE_RESOURCES broadcast
				// handled by updateReceiver.
				device.connect(  getApplicationContext(), "ACTION_UPDATE_RESOURCES", app.preferences.spareFlagH);
			}				
			
			// Rebuilt at once; while still offline the list stays empty until the broadcast
			// arrives.
			rebuildOptions();
		}

		@Override
		public void onItemClick(Scene item, int position, int flags) {
			// Counted before the toggle, so it reflects the current checks.
			int checked = countChecked();
						
			// Only checking a fifth scene is blocked; with four checked, tapping an unchecked
			// scene shows the toast, while unchecking is always allowed.
			if ( (!item.active ) && (checked>=4) ) {
				Toast.makeText(this, R.string.dialog_limit_scenes, Toast.LENGTH_LONG ).show();
				return;
			}
			
			item.active = ! item.active;
			adapter.notifyDataSetChanged();
			recyclerView.invalidate();
			countChecked();
		}
		
		/** Finish on a Back key press */
		@Override
		public void onBackPressed() {
			finish();
		}
		
		/** Sets up the bridge selection and the list of Scenes for the new widget */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_actions_edit_color);
			// Default result, so leaving without saving cancels the widget placement.
			setResult(RESULT_CANCELED, new Intent());
			
			// Get all global data
			app = (GlobalData) getApplicationContext();

			// Set a new Toolbar
			Toolbar toolbar = (Toolbar) findViewById( R.id.tb_main );
		    setSupportActionBar(toolbar);
		    
			// === ADAPTER CODE ===
			recyclerView = (MyRecyclerView) findViewById(R.id.list_even);

			devices = bridge.api.BridgeInfo.loadAll(app);			

			// With no known bridges, there is nothing to configure.
			if ( devices.size()==0) {
				Toast.makeText(this, getString(R.string.dialog_error_connect), Toast.LENGTH_LONG).show();
				finish();
				
			} else {
				// The first bridge is preselected and marked in the chooser.
				mac = ((bridge.api.BridgeInfo) devices.get(0)).macAddress;
				((bridge.api.BridgeInfo) devices.get(0)).selected=true;
				device = app.findBridgeByMac(mac);

				// finish() does not end this method, so the setup below still runs before the
				// activity closes.
				if ( app.getWidgets().size()>=app.licenseManager.getBasicAccess() ) {
					Toast.makeText( this, R.string.dialog_limit_bridges, Toast.LENGTH_LONG).show();
					finish();
				}
				
				// With exactly one bridge no chooser is shown and dialog stays null.
				if ( devices.size()>1 ) {
					dialog = new BridgeAdapter(this, getString(R.string.online_bridges_select_header),getString(R.string.online_bridges_select_subheader), devices);
					dialog.setClickListener(this);
					adapter.addSection(dialog);
				}
				
				// Display a message if we are not connected yet
				applyDeviceState(device.getSettings());
				if ( device.getSettings().getStatus()!=0 ){
					// Same connect-then-wait-for-broadcast flow as in onBridgeClick.
					device.connect(  getApplicationContext(), "ACTION_UPDATE_RESOURCES", app.preferences.spareFlagH);
				}
						
				// Build the list of Options
				rebuildOptions();
		    
				// === ADAPTER CODE ===
				SpacingDecoration itemDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.inter_key));
			    // Adds spacing between list rows.
			    recyclerView.addItemDecoration( itemDecoration );
		   
				// Attach (connect) the ItemAdapter to the RecyclerView 
				recyclerView.setAdapter(adapter);
				
				// Turn on the  Back button
		    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    	getSupportActionBar().setDisplayShowHomeEnabled(true);
		   
		    	// Widget parameters
			   	Bundle extras = getIntent().getExtras();
		   		if (extras != null) {
		   			// Missing extra leaves INVALID_APPWIDGET_ID, which is then stored on save.
		   			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		   		}		   		
			}			
		}	
		
	    // ---------------------------------------------------------------
	    // Options Menus at the Top Menu Bar
	    // ---------------------------------------------------------------		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    // Inflate the menu; this adds items to the action bar if it is present.
		    getMenuInflater().inflate(R.menu.menu_edit_simple, menu);
		    return super.onCreateOptionsMenu(menu);
		}  
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    // Handle item selection
		    switch (item.getItemId()) {			    	
		    case android.R.id.home:
		    	 onBackPressed();
		        break;  	
		       
		    case R.id.menu_save:		    		    	
	    		// Saving needs a connected bridge (status 0) and four checked scenes; otherwise a
	    		// toast explains why.
	    		if ( device.getSettings().getStatus()==0) {    			
		    		if ( countChecked()>=4 ) {
		    			saveSelection();		    			
		    		} else {
			    		Toast.makeText( this, R.string.dialog_widget_min, Toast.LENGTH_LONG).show();
		    		}
	    		} else { 
	    			Toast.makeText( this, R.string.sender_error_offline, Toast.LENGTH_LONG).show();
	    		}		    	
		    	break;	
		    }
		    
		    return super.onOptionsItemSelected(item);
		}  
		
		
		@Override
		public void onPause() {
			super.onPause();
			// Pairs with the registration in onResume.
			unregisterReceiver( updateReceiver );
		}
		
		
		@Override
		public void onResume() {
			super.onResume();
			
			// On Android O and later the receiver is registered as not exported, so only
			// broadcasts from this app reach it.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				registerReceiver( updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED );
			}else {
				registerReceiver( updateReceiver, updateFilter );
			}           	
		}
					

}
