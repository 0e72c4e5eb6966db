package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapters.ActionListAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.WidgetConfig;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.widgets.WidgetShortcut;

import java.util.ArrayList;

/**
 * Configuration screen for a shortcut widget. The user picks a view mode and one saved MyAction,
 * and the action's groupIndex, the view mode and the action's summary are stored.
 */
public class ActivityWidgetShortcut extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, ActionListAdapter.ActionClickListener {

	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private GlobalData app = null;
	
	/**
	 * The two view-mode rows. Their position becomes config.viewMode: 0 for the action row and 1
	 * for the controller row.
	 */
	private ArrayList items = new ArrayList();
	private SelectableListAdapter3 choiceDialog = null;
	private ActionListAdapter actionAdapter = null;

	private ItemAdapter adapter = new ItemAdapter(); 	// The ItemAdapter
	private MyRecyclerView recyclerView = null; 		// The RecyclerView	
	
	private MyAction selectedAction = null;
	private int selectedIndex = 0;
	
	

	// clear the selection, uncheck all buttons
	private void clearSelection(){
		// Unpins every saved action, which keeps at most one action pinned.
		for ( int i=0; i<app.actions.size(); i++ ) {
			((MyAction) app.actions.get(i)).pinned = false;
		}
	}

	/** User clicked the SAVE Menu option */
	private void saveAndClose() {
		// Only reached with an action selected, because the save menu checks for null and the back
		// dialog only appears when an action is selected.
		storeWidget(selectedAction, appWidgetId, selectedIndex);
		finish();
	}

	/** Store a new widget configuration.
	 * 	Also sets the result for the calling launcher */
	private void storeWidget(MyAction a, int widgetId, int viewMode) {
		// Store the data
		WidgetConfig config = new WidgetConfig(widgetId, a.groupIndex);
		// viewMode is the chosen row position, 0 or 1.
		config.viewMode=viewMode;
		config.backupName=a.getSummary(this);
		app.addWidget(config);
		app.saveAll();

		// Instruct the widget manager to update the widget
		Intent intent = new Intent(this, WidgetShortcut.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = {widgetId};
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);

		// Return RESULT_OK from the activity
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The launcher keeps the widget only on RESULT_OK with the widget id.
		setResult(RESULT_OK, resultValue);
	}

	@Override
	public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
		selectedIndex = position;

		choiceDialog.selectItem(position);

		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	// Ein neues Action Objekt wurde ausgewählt
	@Override
	public void onActionClick(MyAction action, int position, int flags) {
		
		// Tapping the pinned action unpins it and clears the selection. Tapping another action
		// unpins all others first, so selectedAction is either the single pinned action or null.
		if ( action.pinned ){        	
        	action.pinned = false;
        	action = null;       	    
		} else {
			clearSelection();
			action.pinned = true;
		}		
		
		selectedAction = action;
		
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}
	
	/** Finish on a Back key press, asking first whether to save a selected action */
	@Override
	public void onBackPressed() {
		// With no action chosen, Back just leaves and the launcher gets the cancel result.
		if ( selectedAction==null ) { 
			finish();
		} else  {
			MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, R.string.dialog_question_header, R.string.dialog_question_save_message);
			// Save is placed on the negative button and Cancel on the neutral button. Cancel
			// finishes without saving.
			dialog.setNegativeButton(R.string.dialog_button_save, new SaveClickListener() );  
			dialog.setNeutralButton(R.string.dialog_button_cancel, new CancelClickListener());
			dialog.showDialog( getFragmentManager() );			
		}
	}

	/** Sets up the lists of view modes and actions for the new widget */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_shortcut);
		// The cancel result is set first, so every early finish tells the launcher not to add the
		// widget.
		setResult(RESULT_CANCELED, new Intent());

		// Get all global data
		app = (GlobalData) getApplicationContext();
		
		// check that there are saved actions and that the widget limit is not reached
		ArrayList widgets = app.getWidgets();
		// The screen ends early when there are no saved actions or the widget limit is reached.
		if ( (app.actions==null) || ( app.actions.size()==0) ) {
			Toast.makeText(this, R.string.widget_error_create, Toast.LENGTH_LONG).show();
			finish();
			return;
		} else if ( widgets.size() >= app.licenseManager.getBasicAccess() ) {
			Toast.makeText( this, R.string.dialog_limit_bridges, Toast.LENGTH_LONG).show();
			finish();
		}  		
		
	   	Bundle extras = getIntent().getExtras();
   		if (extras != null) {
   			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
   		}
				   
   		// Set a new Toolbar
   		Toolbar toolbar = (Toolbar) findViewById( R.id.tb_main );
   		setSupportActionBar(toolbar);

   		// === ADAPTER CODE ===
   		recyclerView = (MyRecyclerView) findViewById(R.id.list_even);

   		// Rows to choose the view mode of the widget
   		items.add(new NamedItem( getString(R.string.tag_shortcut_action) , "", "") );
   		items.add(new NamedItem( getString(R.string.tag_shortcut_controller) , "", "") );

   		choiceDialog = new SelectableListAdapter3(this, items, getString(R.string.widget_shortcut_choose_header), getString(R.string.widget_shortcut_choose_subheader), 1234);
   		choiceDialog.setClickListener(this);
		// select the first row
   		choiceDialog.selectItem(selectedIndex);
		adapter.addSection(choiceDialog);		

		// Clear all pre-selected MyActions
		for ( int i=0; i<app.actions.size(); i++ ) {
			MyAction a = (MyAction) app.actions.get(i);
			a.start(app.getApplicationContext());
			a.pinned = false;
		}
		
		// select one MyAction from all of the saved ones
		actionAdapter = new ActionListAdapter(this, getString(R.string.widget_shortcut_action_header), 
				getString(R.string.widget_shortcut_action_subheader), app.actions);
		actionAdapter.setShowIcons(true);
		actionAdapter.setActionListener(this);
		adapter.addSection(actionAdapter);	
		   
		// add some generic space
		SpacingDecoration itemDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.inter_key));
	    recyclerView.addItemDecoration( itemDecoration );
   
		// Attach (connect) the ItemAdapter to the RecyclerView 
		recyclerView.setAdapter(adapter);
		
		// Turn on the  Back button
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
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
    		// A widget can only be saved once an action is pinned.
    		if ( selectedAction!=null) {    			
	    		saveAndClose();
	    		
    		} else { 
    			Toast.makeText( this, R.string.widget_shortcut_choose_error, Toast.LENGTH_LONG).show();
    		}		    	
	    	break;	
	    }
	    
	    return super.onOptionsItemSelected(item);
	}  	 

	
	/**
	 * Leaves without saving, so the RESULT_CANCELED set in onCreate stays.
	 */
	private final class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which)  {
			finish();
		}
	}
	private final class SaveClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which)  {
			saveAndClose();
		}
	}	
	

}
