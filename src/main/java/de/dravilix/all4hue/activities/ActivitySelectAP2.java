package de.dravilix.all4hue.activities;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import de.dravilix.all4hue.R;
import bridge.api.BridgeInfo;
import de.dravilix.all4hue.components.AccessPointAdapter;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Lets the user pick one access point from the passed list. The selection is identified by MAC and
 * returned on back or on the check action.
 */
public class ActivitySelectAP2 extends AppCompatActivity 
			implements AccessPointAdapter.OnAccessPointClickListener, AccessPointAdapter.AccessPointViewBinder {

	private static final String TAG = "ActivitySelectAP2";

	private GlobalData globalData = null;
	private ArrayList<BridgeInfo> accessPoints = new ArrayList<BridgeInfo>();

	private AccessPointAdapter adapter = null;
	private RecyclerView recyclerView = null;

	private ActionBar actionBar = null;
	
	// string with selected access point mac
	private String selectedMac = "";
	
	
	/**
	 * Applies the gradient background color to the action bar
	 */
	private void applyGradientBackground() {
		
		/**
		 * Subclass for generating the gradient.
		 *
		 */
		ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				
				// get gradient stops array from global data
         	   Shader shader = new LinearGradient(0, 0, width, 0, globalData.hueColorsBright, null, Shader.TileMode.CLAMP);
         	   return shader;
			}
		};

		// Shape drawable for background
		ShapeDrawable.ShaderFactory sF = shaderFactory;
		PaintDrawable p 			= new PaintDrawable();
		p.setShape(new RectShape());
		p.setShaderFactory(sF);
		
		// get layer drawable resource
		LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.actionbar_bg);
		// Replaces only the line layer. The other layers of actionbar_bg stay as defined.
		layerDrawable.setDrawableByLayerId(R.id.actionbar_layer_line, p);
		
		// apply drawable
		actionBar.a(layerDrawable);		
	}
	
	
	/**
	 * Returns the selected access point to the calling activity and closes this one
	 */
	private void returnSelection() {
		
		// return user selection to calling activity
		Intent intent = getIntent();
		intent.putExtra("EXTRA_SELECTED_MAC", selectedMac);
		setResult(Activity.RESULT_OK, intent);
		
		// close activity
		finish();
	}
	
	
	
	// ---------------------------------------
	// User interface callback methods
	// ---------------------------------------
	
	/**
	 * Callback for each selected item in list
	 */
	@Override
	public void onAccessPointSelected(BridgeInfo item, int id, int status) {
		
		// The selection is kept by MAC rather than list position, so the highlight follows the
		// entry itself.
		selectedMac = item.macAddress;
		
		// Rebinds every row, so the previously highlighted row loses its highlight.
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}
	
	

	/**
	 * Callback for custom access point view
	 */
	@Override
	public void bindViewHolder(AccessPointAdapter.AccessPointViewHolder holder,
			BridgeInfo item, int position) {
		
		// set selected state behavior
		boolean selected = false;
		
		// highlight selected access point
		if ( (selectedMac.length() > 0 ) && item.macAddress.equalsIgnoreCase(selectedMac) ) {
			// Matching ignores case. An empty selection highlights no row.
			selected = true;
		}
		
		if ( selected ) {
			holder.container.setBackgroundColor( getResources().getColor(R.color.ItemSelected2017) );
		} else {
			holder.container.setBackgroundColor( getResources().getColor(R.color.ItemGray2017) );
		}
		
		// set values of view controls
		holder.titleText.setText(item.name);
		holder.subtitleText.setText(item.subtitle);
		holder.macText.setText(item.macAddress);
	}

	
	/**
	 * onBackPressed
	 */
	@Override
	public void onBackPressed() {

		// Back always returns RESULT_OK with the current selection, which may be the MAC passed in
		// or empty.
		returnSelection();
	}

	
	/**
	 * onCreate
	 */
  	@Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
  		setContentView(R.layout.activity_select_ap2);
  		
        Intent intent = getIntent();
        
        // return code if activity closes without user selection
        setResult(Activity.RESULT_CANCELED, intent);
        
        // get global data object
  		globalData = (GlobalData) getApplicationContext();
  		
  		// extract data from Intent
  		Bundle extras = intent.getExtras();
		
		// Without extras, both the selection and the list stay empty.
		if ( extras != null ) {
			
			// get mac of the currently selected access point
			selectedMac = extras.getString("EXTRA_SELECTED_MAC", "");
			
			// get list of access points to display in list view
			accessPoints = (ArrayList<BridgeInfo>) extras.getSerializable("EXTRA_ACCESSPOINTS_LIST");
			
			// A missing list becomes empty, so the adapter never gets null.
			if ( accessPoints == null ) {
				accessPoints = new ArrayList<BridgeInfo>();
			}
		}

  		
        // Get ref to recycler view
		recyclerView = (RecyclerView) findViewById(R.id.accesspoint_list);

		// Add fixed size adapters to the RecyclerView
        // set to false if the adapters changes the content of all items
		recyclerView.setHasFixedSize(true);

		// Add LinearLayoutManager to allow the RecyclerView gets organized into linear lists
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		
		// set adapter
		adapter = new AccessPointAdapter(getApplicationContext(), accessPoints, true);
		// Rows are bound by bindViewHolder in this class.
		adapter.setViewBinder(this);
		adapter.setOnAccessPointClickListener(this);
		
		recyclerView.setAdapter(adapter);

		// get action bar object and set it
		actionBar = getSupportActionBar();
		
		// define action bar behavior 
		actionBar.a(true);
		actionBar.b(true);
		
		// set background color gradient for the action bar beneath the logo
		applyGradientBackground();
	}
	
	
	/**
	 * Create action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.actionbar_activity_only_save, menu);
      
      return super.onCreateOptionsMenu(menu);
    }    	
    
	
	
	/**
	 * Pressed an item in the action bar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch ( item.getItemId() ) {
			
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.actionbar_check:
				returnSelection();
				break;
		} 

		return super.onOptionsItemSelected(item);
	}

}
