/*
 * Shows a transparent popup listing the IdLabel entries passed as EXTRA_ENTRY_LIST and returns the
 * one tapped. onCreate reads the list and wraps it in RefreshItemAdapter. onItemClick puts the
 * chosen IdLabel into the caller's own intent as EXTRA_SELECTED_ITEM with RESULT_OK, while leaving
 * without a tap keeps RESULT_CANCELED.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.hue.ui.IdLabel;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity is a dialog popup that lists the entries given by the
 * calling Intent and returns the selected one
 */
public class ActivityRuleRefresh extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private GlobalData appData = null;
    
    /**
     * The caller's list, read directly by the adapter without copying.
     */
    ArrayList entries = null;
    RefreshItemAdapter adapter = null;
    ListView listView = null;
   
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	  
		super.onCreate(savedInstanceState);
		setContentView(2131624009); 
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Default result so dismissing the popup reports cancellation.
		setResult(Activity.RESULT_CANCELED, getIntent());
		
		appData = (GlobalData)getApplicationContext();
		
        //Grab extras from calling Intent
        Bundle b = getIntent().getExtras();
        // The extra must be a serializable ArrayList of IdLabel, as the adapter casts each
        // element.
        if(b != null) entries = ((ArrayList)b.getSerializable("EXTRA_ENTRY_LIST"));
        
        //Get UI objects
        listView = findViewById(2131428113);
        listView.setOnItemClickListener(this);
        
        //Create adapter and set      
        adapter = new RefreshItemAdapter(this, entries);
        
        listView.setAdapter(adapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	    //handle the action list
	    if(parent.getId() == 2131428113)
	    {
            Intent intent = getIntent();
            // The whole IdLabel goes back as an extra, not just its position, so the caller gets
            // text and code directly.
            intent.putExtra("EXTRA_SELECTED_ITEM", adapter.getItem(position));
            setResult(Activity.RESULT_OK, intent);
            finish();     	       
	    }       
	}
	
	  /* ************************************************
	  * This simple ListAdapter for the Popup Dialogs 
	  * It shows a list of <IdLabel> entries with text 
	  * and icon, realising a simple adapterview.
	  ************************************************ */
	 public class RefreshItemAdapter extends BaseAdapter
	 {
	     /**
	      * Same list object the activity received; changes to it show after the next redraw.
	      */
	     private List items = null; 
	     private LayoutInflater inflater = null;
	     
	     public RefreshItemAdapter(Context context, List items)
	     {
	         super();
	         
	         inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	         this.items = items;          
	     }
	     
	     @Override
	     public int getCount()
	     {
	         return items.size();
	     }
	     
	     @Override
	     public IdLabel getItem(int position)
	     {
	         return (IdLabel)items.get(position);
	     }
	     
	     @Override
	     public long getItemId(int position)
	     {
	         return position;
	     }
	     
	     /**
	      * Make a view to hold each row.
	      */
	     @Override
	     public View getView(int position, View convertView, ViewGroup parent)
	     {
	         // Reuses a recycled row when available and inflates only otherwise.
	         if (convertView == null)
	         {
	             convertView = inflater.inflate(2131624171, null);
	         }
	         
	         //fill listrows
	         IdLabel listEntry = (IdLabel)items.get(position);
	         TextView labelView = (TextView)convertView.findViewById(R.id.labelText);
	         ImageView iconView = (ImageView)convertView.findViewById(R.id.iconImage);      
	         
	         labelView.setText(listEntry.text); 
	         // IdLabel.code is used as a drawable resource id for the icon.
	         iconView.setImageResource(listEntry.code);
	         // The icon is multiplied with the theme accent read from the enclosing activity's
	         // appData.
	         iconView.setColorFilter(appData.getThemeAccent(), PorterDuff.Mode.MULTIPLY); 
	         
	         return convertView;
	     }
	 }    
}
