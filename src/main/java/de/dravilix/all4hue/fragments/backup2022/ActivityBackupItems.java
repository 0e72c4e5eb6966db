/*
 * Shows the backup summary items passed under "LIST" as one section of an item adapter, with the
 * activity title taken from "TITLE". Row clicks reach the activity but are ignored, so the list is
 * view-only. The result stays canceled, and both back and the toolbar home button finish the
 * activity.
 */
package de.dravilix.all4hue.fragments.backup2022;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityBackupItems extends AppCompatActivity implements BackupSummaryAdapter.OnItemClickListener {
	
	private ArrayList items = new ArrayList();
	private ItemAdapter itemAdapter = new ItemAdapter();
	private BackupSummaryAdapter summaryAdapter = null;
	private GlobalData globalData = null;
	private MyRecyclerView recyclerView = null;
	private String title = "";
	
		
	/**
	 * Required by the listener interface and registered on the adapter, but empty, so tapping a
	 * row has no effect.
	 */
	@Override
	public void onItemClick(HueResource resource, int groupPosition, int indexInGroup, int typeGroupPosition) {}
	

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
		// The canceled result is set first, so every way of leaving reports RESULT_CANCELED.
		setResult(RESULT_CANCELED, intent);

		// set toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// set recycler layout
	    recyclerView = (MyRecyclerView) findViewById(R.id.recycler_view);

	    // content for item adapter
        Bundle extras = getIntent().getExtras();
		// Extras are read without a null check, so the starting intent must carry "LIST" and
		// "TITLE".
		items = (ArrayList)extras.getSerializable("LIST");
		title = extras.getString("TITLE");

		// content adapter
		summaryAdapter = new BackupSummaryAdapter(this, items, "", "", 123);
		summaryAdapter.setItemClickListener(this);

		// item adapter for segmented display
		itemAdapter.addSection(summaryAdapter);

		// Adds vertical gaps between rows, sized from the list_vertical_spacing dimension.
		recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.list_vertical_spacing)));
		recyclerView.setAdapter(itemAdapter);

		setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	  		// With one case and no break, home still falls through to the superclass call after
	  		// finishing.
	  		onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
 
}
