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
import app.hue.ui.Group;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.WidgetConfig;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.BridgeInfo;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.widgets.WidgetScenes;

import app.bridges.BridgeAdapter;

import java.util.ArrayList;

/**
 * Configuration screen for a scene widget. The user picks a bridge and then one of its groups or
 * the leading "all" entry, and that group's id is stored in the WidgetConfig.
 */
public class ActivityWidgetScenes extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, BridgeAdapter.OnBridgeClickListener {
	
	private BridgeAdapter deviceDialog = null;
	/**
	 * Holds the id of the chosen group. An empty id means the leading "all" entry, which is also
	 * the default after every rebuild.
	 */
	private String selectedScene = "";
	
	private ItemAdapter adapter = new ItemAdapter(); 	// The ItemAdapter
	private MyRecyclerView recyclerView = null; 		// The RecyclerView	
	private String listKey = "";						// key of the item list
	private String labelKey = "";						// the key of the status row
	
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	private GlobalData app = null;
	private Bridge device = null;						// The connected device
	private String mac = "";
	private int index = 0;
	private ArrayList devices = null;  
	

	// Filter and receiver for incoming Intents
		    public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
			private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The group list is rebuilt only once the bridge reports status 0, because the
					// groups come from the connected bridge.
					if ( intent.getAction().equals("ACTION_UPDATE_RESOURCES") ) {
						applyDeviceState(device.getSettings());						
						if ( device.getSettings().getStatus()==0 ) rebuildScenesList();
					}			
				}
			};
					
		/** Put the possible Scenes into the list */
		private void rebuildScenesList() {
			// Reset to match the rebuilt list, whose preselected row 0 is the "all" entry with an
			// empty id.
			selectedScene = "";

			if (listKey.length()>0) {
				adapter.removeSection(listKey);
				listKey = "";
			}
			
			// prepare a list with all good groups, excluding "Group 0"
			ArrayList<Group> groups = new ArrayList<>();
			
			if ( device.getSettings().getStatus()==0 ) {				
				for ( Group group : (ArrayList<Group>) device.getGroups() ) {
					// The bridge's own group "0" is skipped, and the virtual entry added below
					// takes its place.
					if ( ! group.id.equalsIgnoreCase("0") ) groups.add(group);
				}
			}				
			
			// A bridge with no other groups, or one that is not connected, gets no list at all,
			// and then the virtual entry is not added either.
			if ( groups.size()>0 ) {				
					// add the new virtual group 0
			    	groups.add(0, new Group(getString(R.string.tag_widget_scene_all),""));
				
					BulbListAdapter adapter2 = new BulbListAdapter(app, groups, getString(R.string.widget_scene_header), getString(R.string.widget_scene_subheader));
					adapter2.setItemClickListener(this);
					adapter2.setSelectedPosition(0);
					listKey = adapter.addSection( adapter2 );					
			}
				
			adapter.notifyDataSetChanged();
			recyclerView.invalidate();
		}

		/** User clicked the SAVE Menu option */
		private void saveAndFinish() {
			// Saving works even when no row was tapped. The empty selection then stands for the
			// "all" entry.
			updateWidget(appWidgetId, selectedScene, mac);
			finish();
		}
			
		/** Store a new widget configuration. 
		 * 	Also sets the result for the calling launcher */	
		private void updateWidget(int widgetId, String scene, String mac) {
			// Store the data
			WidgetConfig config = new WidgetConfig(widgetId, scene, mac);
			// The config is persisted before the update broadcast, so it is already stored when
			// the widget redraws.
			app.addWidget(config);
			app.saveAll();
			
			// Instruct the widget manager to update the widget
			Intent intent = new Intent(this, WidgetScenes.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			int[] ids = {widgetId};
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			sendBroadcast(intent);
			
			// Return RESULT_OK from the activity
			Intent resultValue = new Intent();
			// The launcher keeps the widget only on RESULT_OK with the widget id.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);					
		}	
			
		/**
		 * Shows one status row for a non-empty s and removes it for an empty s. An existing row
		 * keeps its first text.
		 */
		private void setLabel(String s) {		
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
		
		// new bridge was selected
		@Override
		public void onBridgeClick(bridge.api.BridgeInfo item, int position, int flags) {
			
			// Without a basic or admin license, only the first bridge can be chosen.
			if ( ! app.licenseManager.isBasicOrAdmin() && position>0 ) {
				LicenseManager.showDialog(this, getFragmentManager(), 9, 0);
				return;
			} 
				
			// deviceDialog is set whenever this runs, because the listener is only attached when
			// more than one bridge exists.
			deviceDialog.clearSelection();
			item.selected=true;
			
			mac = item.macAddress;				
			device = app.findBridgeByMac(mac);
			device.setScenesSelected(false);			
			
			applyDeviceState( device.getSettings() );
			if ( device.getSettings().getStatus()!=0 ){
				device.connect(  getApplicationContext(), "ACTION_UPDATE_RESOURCES", app.preferences.spareFlagH);
			}				
			
			// new device has been connected, new entries will be configured
			rebuildScenesList();
		}

		@Override
		public void onItemClick(Group item, int position, int flags) {			
			// position is the row within the group list, so row 0 is the "all" entry.
			selectedScene = item.id;
			
			BulbListAdapter adapter2 = (BulbListAdapter)adapter.getSection(listKey);
			adapter2.setSelectedPosition(position);
			
			adapter.notifyDataSetChanged();
			recyclerView.invalidate();
		}
		
		/** Shows the status text of the bridge unless its status is 0 */
		public void applyDeviceState(BridgeInfo state) {			
			int status = state.getStatus();

			// The label is empty only for status 0. Every other status, including -1, shows the
			// status text.
			String s = (status!=-1 && status==0) ? "" : state.getStatusText(app,false);
			setLabel(s);	
		}

		/** Finish on a Back key press */
		@Override
		public void onBackPressed() {
				finish();
		}
		
		/** Sets up the bridge selection and the list of groups for the new widget */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_actions_edit_color);
			// The cancel result is set first, so any finish tells the launcher not to add the
			// widget.
			setResult(RESULT_CANCELED, new Intent());
			
			// Get all global data
			app = (GlobalData) getApplicationContext();

			// Set a new Toolbar
			Toolbar toolbar = (Toolbar) findViewById( R.id.tb_main );
		    setSupportActionBar(toolbar);
		    
			// === ADAPTER CODE ===
			recyclerView = (MyRecyclerView) findViewById(R.id.list_even);

			devices = bridge.api.BridgeInfo.loadAll(app);			

			if ( devices.size()==0) {
				Toast.makeText(this, getString(R.string.dialog_error_connect), Toast.LENGTH_LONG).show();
				finish();
				
			} else {
				// The first bridge is preselected, matching the license rule in onBridgeClick.
				mac = ((bridge.api.BridgeInfo) devices.get(0)).macAddress;
				((bridge.api.BridgeInfo) devices.get(0)).selected=true;
				device = app.findBridgeByMac(mac);

				// The license limits the number of stored widget configs across all widgets.
				if ( app.getWidgets().size()>=app.licenseManager.getBasicAccess() ) {
					Toast.makeText( this, R.string.dialog_limit_bridges, Toast.LENGTH_LONG).show();
					finish();
				}
				
				if ( devices.size()>1 ) {
					deviceDialog = new BridgeAdapter(this, getString(R.string.online_bridges_select_header),getString(R.string.online_bridges_select_subheader), devices);
					deviceDialog.setClickListener(this);
					adapter.addSection(deviceDialog);
				}
				
				// Display a message if we are not connected yet
				applyDeviceState(device.getSettings());
				if ( device.getSettings().getStatus()!=0 ){
					device.connect(  getApplicationContext(), "ACTION_UPDATE_RESOURCES", app.preferences.spareFlagH);
				}
						
				// Build the list of Scenes
				rebuildScenesList();
		    
				// === ADAPTER CODE ===
				SpacingDecoration itemDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.inter_key));
			    recyclerView.addItemDecoration( itemDecoration );
		   
				// Attach (connect) the ItemAdapter to the RecyclerView 
				recyclerView.setAdapter(adapter);
				
				// Turn on the  Back button
		    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    	getSupportActionBar().setDisplayShowHomeEnabled(true);
		   
		    	// Widget parameters
			   	Bundle extras = getIntent().getExtras();
		   		if (extras != null) {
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
	    		// Only a connected bridge is required here. No minimum selection is needed,
	    		// because a row is always selected.
	    		if ( device.getSettings().getStatus()==0) {    			
    				saveAndFinish();		    			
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
			// Paired with the registration in onResume, so broadcasts are handled only in the
			// foreground.
			unregisterReceiver( updateReceiver );
		}
		
		
		@Override
		public void onResume() {
			super.onResume();
			
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				registerReceiver( updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED );
			}else {
				registerReceiver( updateReceiver, updateFilter );
			}           	
		}
					

}
