/*
 * Edits a rule grouping's name, description and set of member rules, then hands them back to the
 * caller. onCreate takes a list of NamedItem rules plus title and description from the extras and
 * shows them as three sections of one ItemAdapter: text fields with ids 1 and 2 and a selectable
 * rule list. Edits and toggles set changed, which makes back open a save-or-discard dialog.
 * saveRule checks the lengths and that at least one rule is flagged before returning RESULT_OK
 * with the flagged rule keys.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.AppUtils;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

public class ActivityRuleGroupingNewEdit extends AppCompatActivity implements EditTextItemAdapter.OnTextEditListener, SelectableListAdapter3.ItemClickListener
{	   
	private MyRecyclerView recyclerView = null;       
    private ItemAdapter adapter = null;   
         
    private EditTextItemAdapter titleField = null;
    private EditTextItemAdapter descriptionField = null;    
        
    /**
     * Holds NamedItem objects whose flagged field is the selection; replaced by the caller's list
     * in onCreate.
     */
    private ArrayList rules = new ArrayList();   
    private SelectableListAdapter3 rulesSection = null;  
    
	private GlobalData appData = null;
	/**
	 * Dirty flag deciding whether back asks before leaving; reset at the end of onCreate.
	 */
	private boolean changed = false;
    
	private String title = "";
	private String description = "";

	//saves the grouping when the change dialog is confirmed
    private final class SaveConfirmListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // If validation fails, saveRule shows a toast and the activity stays open.
            saveRule();
        }
    }

	//closes the activity without saving
    private final class DiscardConfirmListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            finish();
        }
    }
      
	/* OnTextEditListener ********************************************************
	 * 
	 *************************************************************************** */
	@Override
	public void onTextEdited(int adapterId, int viewId, String text)
	{
		// The ids are those given to the two EditTextItemAdapter constructors in onCreate: 1 for
		// the name, 2 for the description.
		switch(adapterId)
		{
        	case 1:
        		//Edit Name text
        		title = text;
        		changed = true;
        		break;
        		
        	case 2:
        		//Edit Description text
        		description = text;
        		changed = true;
        		break;
        	
        	default:
        		//none
				break;			
		}				
	}
	

    /* SelectableListAdapter3 ********************************************************
     * 
     *************************************************************************** */
    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId)
    {
        // Items whose type is above 0 cannot be toggled here; the user gets a message instead.
        if(item.type > 0)
        {
            //items with a type cannot be selected here
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132020137, 2132019030);                 
            dialog.setNegativeButton(2132017786, null);        
            dialog.showDialog(getFragmentManager()); 
        }
        else
        {
            //invert the flag
            item.flagged = !item.flagged;
            // The item is toggled in place inside rules, which is the list saveRule later scans.
            changed = true;
            
            //update the list, as it otherwise does not notify adapter about change
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();        
        }
    }	
		
    @Override
    public void onBackPressed()
    {
        //if unchanged, go back directly
        if(changed) showDialog(100);
        else finish();      
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_grouping); 
        // Default result so leaving without saving reports cancellation.
        setResult(Activity.RESULT_CANCELED, getIntent());
        
        appData = (GlobalData)getApplicationContext();     
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); 
        
        //RecyclerView
        recyclerView = findViewById(2131428115);     
        
        //Grab extras from calling Intent
        Bundle b = getIntent().getExtras();            
        if(b != null) 
        {
            // The extra must be a serializable ArrayList of NamedItem, as saveRule casts every
            // element to NamedItem.
            rules = (ArrayList) b.getSerializable("EXTRA_RULE_ELEMENTS_LIST");          
            title = b.getString("EXTRA_TITLE", "");
            description = b.getString("EXTRA_DESCRIPTION", "");
        }   
        
        //set sub title with current rule, if available
        if(title.length() > 0) setTitle(title);
        
        //set list adapter
        adapter = new ItemAdapter();
             
        //add group to edit title
        titleField = new EditTextItemAdapter(this, getString(2132019014), getString(2132019013), title, 1); 
        // Text changes arrive in onTextEdited with id 1 for this field and 2 for the description
        // field.
        titleField.setListener(this);
        adapter.addSection(titleField);
            
        //add group to edit the content
        descriptionField = new EditTextItemAdapter(this, getString(2132019012), getString(2132019011), description, 2); 
        descriptionField.setListener(this);
        adapter.addSection(descriptionField);
        
        //rule list      
        rulesSection = new SelectableListAdapter3(this, rules, getString(2132019016), getString(2132019015), 0);        
        // Taps on rule rows arrive in onItemClick.
        rulesSection.setClickListener(this);
        adapter.addSection(rulesSection);

        //set spacing     
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));      
        
        //set adapter
        recyclerView.setAdapter(adapter); 
        
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        // Cleared after setup so back closes directly until the user actually edits something.
        changed = false;
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Id 100 comes from onBackPressed; the dialog is shown as a fragment while super's result
        // is still returned.
        if (id == 100)
        {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132017773, 2132017255);            
            dialog.setNegativeButton(2132017799, new SaveConfirmListener());
            dialog.setNeutralButton(2132017788, new DiscardConfirmListener());        
            dialog.showDialog(getFragmentManager());       
        }      
        return super.onCreateDialog(id);
    }            
      
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {       
        getMenuInflater().inflate(2131755013, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {           
        int id = item.getItemId();       
        // The save menu item runs the same validation as the dialog's save button.
        if(id == 2131427417) saveRule();       
        else if(id == android.R.id.home) onBackPressed();       
        return super.onOptionsItemSelected(item);
    }
    
    void saveRule()
    {       
        int errorID = 0;
        
        // Checks run in order and only the first failure is reported: an empty title, a title of
        // 33 or more chars, then a description of 65 or more, so 32 and 64 chars are the maximums;
        // a 40-char title reports the title error even if the description is also too long.
        if(title.length() <= 0) errorID = 2132018915;
        else if(title.length() >= 33) errorID = 2132018909;
        else if(description.length() >= 65) errorID = 2132018880;
        else
        {
            //Get rules
            ArrayList localRules = new ArrayList();   
                     
            // Collects the keys of flagged items in list order.
            for(int i=0; i < rules.size(); i++)
            {
                NamedItem item = (NamedItem)rules.get(i);
                if(item.flagged) localRules.add(item.key);
            }
            
            //cancel if no rules were selected
            if(localRules.size() <= 0) errorID = 2132019029; 
            else
            {
                //return title, description and selected rules in this intent          
                Intent intent = getIntent();      
                // Lengths were checked on the raw text; only the returned values are sanitized.
                intent.putExtra("EXTRA_TITLE", AppUtils.sanitizeName(title));
                intent.putExtra("EXTRA_DESCRIPTION", AppUtils.sanitizeName(description)); 
                intent.putExtra("EXTRA_RULE_IDS_LIST", localRules);
                
                setResult(Activity.RESULT_OK, intent);
                finish(); 
                return;
            }
        }        
        // Reached only when errorID was set, since the success path returns above.
        Toast.makeText(this, errorID, Toast.LENGTH_LONG).show();        
    }
}
