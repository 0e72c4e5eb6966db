/*
 * Shows the app's stored error log in a recycler list, lets the user copy one entry to the
 * clipboard, and lets them clear the whole log. onCreate copies the log from GlobalData into
 * entries, which the ErrorListAdapter shares and which is wrapped as a section of an ItemAdapter.
 * Clearing goes through ActivityPopup, started with request code 1. Its result makes
 * onActivityResult clear and save the log, then refreshList reloads entries on the UI thread.
 * Tapping an entry stores it in selectedEntry, and the copy button of the following dialog reads
 * and resets it.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.IdLabel;
import app.hue.ui.LogEntry;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.errors.ErrorListAdapter;
import app.adapter.ItemAdapter;

/**
 * This Activity handles the display of the main ErrorLog 
 */
public class ActivityProtocol extends AppCompatActivity implements ErrorListAdapter.ErrorActionListener, ErrorListAdapter.RetryListener
{						
    /**
     * This same instance is handed to the ErrorListAdapter, and refreshList clears and refills it
     * rather than replacing it, so the activity and the adapter always look at one list.
     */
    private ArrayList entries = new ArrayList();       
    private ErrorListAdapter adapter = null;
    /**
     * Replaced by a fresh ItemAdapter in onCreate before any section is added.
     */
    private ItemAdapter listAdapter = new ItemAdapter();   
    private MyRecyclerView recyclerView = null;     
            
    private GlobalData appData = null;     
    
    /**
     * Set by onErrorAction and consumed by ErrorCopyListener, which nulls it again; null means
     * there is nothing pending to copy.
     */
    private LogEntry selectedEntry = null;    

    
    @Override
    public void onRetry(int id)
    {
        //reset "stop" flag to false, then refresh
        adapter.setHeaderShown(false);
        // The adapter change is mirrored into the preferences and saved, because onCreate builds
        // the adapter from preferences.headerLog and would otherwise show the header again.
        appData.preferences.headerLog = false; 
        appData.saveAll();
        refreshList();
    }

    @Override
    public void onErrorAction(LogEntry error, int pos, int type)
    {
        // The entry is read from entries by position instead of using the error parameter, so pos
        // must index the same list the adapter displays.
        selectedEntry = (LogEntry)entries.get(pos);
        
        MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132018829, 2132018828);            
        dialog.setNegativeButton(2132017799, new ErrorCopyListener());
        dialog.setNeutralButton(2132017788, null);        
        dialog.showDialog(getFragmentManager());           
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);   

        //RequestCode == 1: Popup selection from action bar overflow menu
        if(requestCode == 1)
        {
            if(resultCode == Activity.RESULT_OK)
            {           
                Bundle b = data.getExtras();
                
                if (b != null)
                {
                    int id = b.getInt("EXTRA_SELECTED_ID", -1);
                    // The popup list built in onOptionsItemSelected holds one item with id 0, so
                    // only 0 means "clear log"; the -1 default for a missing extra never matches.
                    if(id > -1 && id == 0)
                    {
                        // Clear, then save, so the emptied log is what gets written before the
                        // view is reloaded.
                        appData.clearErrorLog();
                        appData.saveProtocolFile();
                        refreshList();
                    }
                }                
            }            
        }         
    }
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	  
		super.onCreate(savedInstanceState);
		setContentView(2131623993);
	
		appData = (GlobalData)getApplicationContext();
		
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); 
        
        //RecyclerView
        recyclerView = findViewById(2131427812);  
        recyclerView.setHasFixedSize(true);
     
        //Create ListAdapter and add content
        listAdapter = new ItemAdapter();        
        // Filled before the adapter is built so the first render already shows the current log.
        entries.addAll(appData.getErrorLog());
        
        //init individual ErrorListAdapter 
        adapter = new ErrorListAdapter(appData, getString(2132018830), entries, appData.preferences.headerLog);
        adapter.setActionListener(this);
        adapter.setRetryListener(this);
        
        //add the ErrorListAdapter to the RecyclerViews ListAdapter              
        listAdapter.addSection(adapter);

        //set spacing     
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));      
        recyclerView.setAdapter(listAdapter);
	
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{       
		getMenuInflater().inflate(2131755016, menu);
		return super.onCreateOptionsMenu(menu);
	}
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
	    int id = item.getItemId();
	    // Home navigates back; the other handled id opens the action popup.
	    if (id == android.R.id.home) onBackPressed();	    
        else if (id == 2131427422) 
        {
            //init a local list object that we will fill for this popup     
            ArrayList localList = new ArrayList();     
            // Id 0 on this single entry is the value onActivityResult checks to clear the log.
            localList.add(new IdLabel(getString(2132018826), 2131230999, 0));            
            
            Intent intent = new Intent(ActivityProtocol.this, ActivityPopup.class);
            intent.putExtra("EXTRA_ENTRY_LIST", localList);            
            intent.putExtra("EXTRA_TITLE", getString(2132017412));
            // Request code 1 selects the clearing branch in onActivityResult.
            startActivityForResult(intent, 1);              
        }   	    
        // Returns true for every item, so all menu selections are treated as handled here.
        return true;
	}

    //refreshes the list
    public void refreshList()
    {
        // Posting to the UI thread lets refreshList be called from any thread, since the list and
        // views must only change there.
        this.runOnUiThread(new Runnable()
        {  
            public void run()
            {
                entries.clear();
                entries.addAll(appData.getErrorLog());               
                // The refilled list goes to the section adapter, but the notification goes to the
                // outer ItemAdapter because that is the one attached to the RecyclerView.
                adapter.setErrors(entries);
                listAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }            
        });
    }    

    private final class ErrorCopyListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if(selectedEntry != null)
            {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
                // With code 7 and message "x" the clip text is "Error 7: x"; Locale.ROOT keeps the
                // number formatting independent of the device language.
                clipboard.setPrimaryClip(ClipData.newPlainText("ID", String.format(Locale.ROOT, "Error %1$d: %2$s", selectedEntry.code, selectedEntry.message)));                
                // Reset so a later click without a new selection copies nothing.
                selectedEntry = null;                
            }
        }
    }
}
