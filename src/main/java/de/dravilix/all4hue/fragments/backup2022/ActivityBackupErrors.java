/*
 * Shows the backup items passed under "LIST" in the starting intent as one section of an item
 * adapter, with the activity title taken from "TITLE". Tapping a row opens a dialog titled with
 * the error string that shows that resource's note. The result is set to canceled at creation and
 * never changed, and both back and the toolbar home button just finish the activity.
 */
package de.dravilix.all4hue.fragments.backup2022;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityBackupErrors extends AppCompatActivity implements BackupSimpleAdapter.OnItemClickListener {
	
	private ArrayList items = new ArrayList();
	private ItemAdapter itemAdapter = new ItemAdapter();
	private BackupSimpleAdapter backupAdapter = null;
	private GlobalData globalData = null;
	private MyRecyclerView recyclerView = null;
	private String title = "";
	

	// show simple message dialog from outside UI thread
	private void showMessageDialog(final String title,final String message) {
		// runOnUiThread runs the dialog code at once when already on the UI thread and posts it
		// there otherwise, so onItemClick can call this from anywhere.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// create message frame
				MessageDialogFragment messageDialog = MessageDialogFragment.createSimple(ActivityBackupErrors.this,title,message);
				messageDialog.setNegativeButton(R.string.button_close,null);
				messageDialog.showDialog(getFragmentManager());
			}
		});	
	}
	
		
	@Override
	public void onItemClick(HueResource resource, int groupPosition, int indexInGroup, int typeGroupPosition) {
		showMessageDialog(getString(R.string.text_error), resource.getNote());
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.main_layout2);
        
        globalData = (GlobalData)getApplicationContext();
        
        Intent intent = getIntent();
		// No later call changes this result, so the caller always receives RESULT_CANCELED along
		// with its own intent.
		setResult(RESULT_CANCELED, intent);

		// set toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// set recycler layout
	    recyclerView = (MyRecyclerView) findViewById(R.id.recycler_view);

	    // content for item adapter
        Bundle extras = getIntent().getExtras();
		// Extras are read without a null check, so the activity must be started with extras that
		// hold "LIST" and "TITLE".
		items = (ArrayList)extras.getSerializable("LIST");
		title = extras.getString("TITLE");

		// content adapter
		backupAdapter = new BackupSimpleAdapter(this, items, "", "", 123);
		// Registering the activity is what routes row taps to onItemClick and its dialog.
		backupAdapter.setItemClickListener(this);

		// item adapter for segmented display
		itemAdapter.addSection(backupAdapter);

		recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.list_vertical_spacing)));
		recyclerView.setAdapter(itemAdapter);

		setTitle(title);
		// The up arrow arrives as android.R.id.home, which onOptionsItemSelected maps to
		// onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	  		// The switch has a single case, so after finishing, control still reaches the
	  		// superclass call below.
	  		onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
 
}
