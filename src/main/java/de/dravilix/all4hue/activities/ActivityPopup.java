/*
 * Shows a transparent dialog listing IdLabel entries passed in the launching intent, and returns
 * the tapped one to the caller. onCreate reads the entries, the title and optional info text, then
 * binds the list through EntryAdapter. onItemClick puts the chosen position and the entry's order
 * into the launching intent and finishes with RESULT_OK. Leaving any other way returns
 * RESULT_CANCELED, which onCreate sets up front.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.hue.ui.IdLabel;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class ActivityPopup extends AppCompatActivity implements AdapterView.OnItemClickListener {
	
	// Member
	private GlobalData data = null;
	
	/**
	 * Raw list from EXTRA_ENTRY_LIST, expected to hold IdLabel items. The adapter and the click
	 * handler both read it by position.
	 */
	ArrayList entries = null;
	
	ActivityPopup.EntryAdapter adapter = null;
	ListView listView = null;
	
	TextView titleView = null;
	LinearLayout infoLayout = null;
	TextView infoView = null;

	// Extras
	String title = "";
	String info = "";

	// -----------------------------------------------------------------------------------------------------
	// Adapter for the entry list
	// -----------------------------------------------------------------------------------------------------
	public class EntryAdapter extends BaseAdapter {
		
		private List items = null; 
		
		// Fields
	    private LayoutInflater inflater = null;
		
	    /**
	     * Keeps a reference to the given list, so the adapter shows whatever entries holds.
	     */
	    public EntryAdapter(Context context, List items) {
	        
	    	inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.items = items; 
	    }
	    
	    @Override
	    public int getCount() { 
	    	return items.size();
	    }

	    @Override
	    public IdLabel getItem(int position) { 
	    	return (IdLabel)items.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	    	return position;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {

	    	// Reuses the recycled row when one is given and inflates lay_popup_entry only
	    	// otherwise. Each row shows the entry's text and uses its code as a drawable resource
	    	// id, tinted with the theme accent in MULTIPLY mode.
	    	View grid = convertView;
	    	if( grid == null ) {
	    		grid = inflater.inflate(R.layout.lay_popup_entry, null);
	    	}
	    	
	        // Retrieve data from store
	    	IdLabel bridge = (IdLabel)items.get(position);
	    	TextView text = (TextView) grid.findViewById(R.id.text);
	    	ImageView icon = (ImageView) grid.findViewById(R.id.icon);

	    	// Set view
	    	text.setText(bridge.text);
	    	icon.setImageResource(bridge.code);
            icon.setColorFilter(data.getThemeAccent(), PorterDuff.Mode.MULTIPLY);

	    	return grid;
	    }
	}

	
	// -----------------------------------------------------------------------------------------------------
	// Click on an entry
	// -----------------------------------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
 
		if (parent.getId() == R.id.lv_popup_entry_list) {
		    
		    // EXTRA_SELECTED carries the list position and EXTRA_SELECTED_ID the entry's order
		    // field; for example, tapping the third row sends 2 plus that entry's order. Reusing
		    // the launching intent also passes its original extras back to the caller.
		    IdLabel selection = (IdLabel) entries.get(position);
           
            Intent entry = getIntent();
            entry.putExtra("EXTRA_SELECTED", position);
            entry.putExtra("EXTRA_SELECTED_ID", selection.order);

            setResult(RESULT_OK,entry);
            finish();
		}
	}

	// -----------------------------------------------------------------------------------------------------
	// Startup
	// -----------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
 		setContentView(R.layout.activity_popup);

 		// Remove window background
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Set result as cancelled for now
	    setResult(RESULT_CANCELED,getIntent());
 		
		data = (GlobalData) this.getApplicationContext();
		
		// Dialog extras
		title = getString(R.string.txt_list);

		// Context extras
		Bundle extras = getIntent().getExtras();
		// Without extras, the title stays the default list text and info stays empty.
		if (extras != null) {
		    entries = (ArrayList) extras.getSerializable("EXTRA_ENTRY_LIST");
		    
		    // Get class settings
		    title = extras.getString("EXTRA_TITLE", getString(R.string.txt_list));
            info  = extras.getString("EXTRA_INFO", "");
        }
		
		titleView = (TextView) findViewById(R.id.txt_popup_entry_title);
		titleView.setText(title);

        listView = (ListView) findViewById(R.id.lv_popup_entry_list);
        listView.setOnItemClickListener(this);

        infoLayout = (LinearLayout) findViewById(R.id.lin_popup_info);
        infoView  = (TextView) findViewById(R.id.txt_popup_info);
        // The info panel is shown only when the info text is non-empty.
        if( info.length() > 0 ) {
            infoLayout.setVisibility(View.VISIBLE);
            infoView.setText(info);
        } else {
            infoLayout.setVisibility(View.GONE);
            infoView.setText("");
        }
      
		adapter = new EntryAdapter(this, entries);
 		listView.setAdapter(adapter);
	}
}
