/*
 * Shows a transparent popup for one rule with its name, last trigger time and trigger count, plus
 * a fixed list of six actions, and returns the position of the tapped action. onCreate reads the
 * HueRule and bridge MAC from the extras, looks up the Bridge, and builds IdLabel rows whose first
 * row reflects whether the rule is enabled. RuleInfoAdapter draws each row with its icon tinted by
 * the theme accent. The caller gets only the position, so the order of rows built in onCreate is
 * what links a tap to an action.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.hue.ui.IdLabel;
import app.hue.ui.HueRule;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This Activity displays a popup depending on parameters that 
 * are given in the Intent that started it. 
 *
 */
public class ActivityRuleInfo extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private GlobalData appData = null;  
    
    private RuleInfoAdapter adapter = null;
    
    private ListView listView = null;
    
    private TextView titleText = null;
    private TextView summaryText = null;
    private TextView valueText = null;
    
    /**
     * Dereferenced throughout onCreate, so the caller must supply EXTRA_RULE.
     */
    private HueRule rule = null;    
    private Bridge deviceInfo = null;
    
    private String mac = "";
    

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	  
		super.onCreate(savedInstanceState);
		setContentView(2131624007); 
		// The transparent window background lets the layout alone appear as a popup.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Default result so dismissing without a tap reports cancellation.
		setResult(Activity.RESULT_CANCELED, getIntent());
		
		appData = (GlobalData)getApplicationContext();		
		
        //Grab extras from calling Intent
        Bundle b = getIntent().getExtras();
        if(b != null)
        {          
            rule = (HueRule)b.getSerializable("EXTRA_RULE");
            mac = b.getString("EXTRA_MAC", "");
        } 
        
        //get bridge info
        deviceInfo = appData.findBridgeByMac(mac);
         
        //Get UI objects
        titleText = findViewById(R.id.title);
        summaryText = findViewById(R.id.summary);  
        valueText = findViewById(R.id.value); 
        listView = findViewById(2131428156);
        listView.setOnItemClickListener(this);
 
        //create, set and fill adapter for details list        
        ArrayList localList = new ArrayList();
        
        //1st: Status
        if(rule.enabled) localList.add(new IdLabel(getString(2132019021), 2131231016));
        else localList.add(new IdLabel(getString(2132019022), 2131231017));
       
        // Row order fixes the returned positions: 0 is the status row, 1 to 5 are these entries in
        // this order.
        localList.add(new IdLabel(getString(2132019019), 2131231000));
        localList.add(new IdLabel(getString(2132019017), 2131230998));     
        localList.add(new IdLabel(getString(2132020196), 2131231138));
        localList.add(new IdLabel(getString(2132019178), 2131231005));  
        localList.add(new IdLabel(getString(2132019018), 2131230999));
       
        //Create adapter and set      
        adapter = new RuleInfoAdapter(this, localList);       
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this); 
        
        //activity sub-title and rule title        
        setTitle(rule.name);        
        // The rule name appears both as the activity title and in the header text.
        titleText.setText(rule.name);
        
        //last triggered time      
        summaryText.setText(String.format(Locale.ROOT, getString(2132019020), rule.formatLastTriggered(getApplicationContext())));
        
        //execution count
        valueText.setText(String.format(Locale.ROOT, getString(2132019024), rule.triggerCount));        
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{		
	    //list with actions
	    if(parent.getId() == 2131428156)
	    {
            //return the selection and close activity
            Intent intent = getIntent();
            // The position matches the index in localList, as built in onCreate.
            intent.putExtra("EXTRA_SELECTED", position);
            setResult(Activity.RESULT_OK, intent);
            finish();    	    
	    }	       		   
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
	
		
    /* ************************************************
     * This simple ListAdapter for the Popup Dialogs  *
     ************************************************ **/
    public class RuleInfoAdapter extends BaseAdapter
    {
        /**
         * Expected to hold IdLabel objects; getItem and getView cast each element.
         */
        private List items = null; 
        private LayoutInflater inflater = null;
        
        public RuleInfoAdapter(Context context, List items)
        {
            super();
            
            // Inflater taken from the context passed in, which is this activity.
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
            // The position doubles as the row id.
            return position;
        }
        
        /**
         * Make a view to hold each row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when given one and inflates only when there is none.
            if (convertView == null)
            {
                convertView = inflater.inflate(2131624171, null);
            }
            
            //fill listrows
            IdLabel listEntry = (IdLabel)items.get(position);
            TextView labelView = (TextView)convertView.findViewById(R.id.labelText);
            ImageView iconView = (ImageView)convertView.findViewById(R.id.iconImage);
            
            labelView.setText(listEntry.text); 
            // For these rows IdLabel.code holds a drawable resource id.
            iconView.setImageResource(listEntry.code);
            // The icon is multiplied with the theme accent; appData comes from the enclosing
            // activity, which is why this adapter is an inner class.
            iconView.setColorFilter(appData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);
           
            return convertView;
        }
    }  

}
