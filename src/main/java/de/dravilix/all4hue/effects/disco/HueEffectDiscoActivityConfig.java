/*
 * Lets the user choose a bridge and assign one light to each of nine frequency bands, then hands
 * the choice back through the calling intent. onCreate reads the loop-offset flag, bridge MAC and
 * band light IDs that HueEffectDisco.openConfig puts in the extras, builds the bridge list and
 * nine band rows, then loadBridge and refreshFrequencyItems fill them. Clicking a band opens the
 * light picker with request code 1550; onActivityResult stores the returned ID in freqLightIds and
 * sets modified. Clicking a different bridge clears all band IDs. saveAndFinish writes the flag,
 * nine IDs and MAC into the same intent with RESULT_OK, and leaving by back asks for confirmation
 * only when modified is set.
 */
package de.dravilix.all4hue.effects.disco;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.BridgeAdapter;
import d2.LightInfo;
import de.dravilix.all4hue.components.ListItem;
import de.dravilix.all4hue.components.ListStyler;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import bridge.api.BridgeInfo;

import java.util.ArrayList;

/**
 * Both lists share one onItemClick, which tells them apart by the list view's ID.
 */
public class HueEffectDiscoActivityConfig 
	extends androidx.appcompat.app.AppCompatActivity 
	 	implements AdapterView.OnItemClickListener  {
	
	private static final String tag = "HueEffectDiscoActivityConfig";
	
	// bridge list
	private ArrayList <ListItem> bridgeItems = null;
	private BridgeAdapter bridgeAdapter = null;
	private ListView bridgeList = null;
	
	// frequency list
	private ArrayList <ListItem> frequencyItems = new ArrayList<ListItem>();
	private BridgeAdapter frequencyAdapter = null;
	private ListView frequencyList = null;
	
	private boolean modified = false;
	
	// Settings
	private GlobalData appData = null;
	private Switch loopOffsetSwitch = null;
	
	// Configuration passed to and from this activity
	private ArrayList<LightInfo> lights = new ArrayList<LightInfo>(); // the active bridge
	/**
	 * MAC of the chosen bridge, returned as EXTRA_MAC; it stays empty when the caller passed no
	 * extras, and loadBridge then falls back to the first bridge.
	 */
	private String	bridgeMac = "";
	private String	originalMac = "";
	
	private Bridge bridge = null;
	private ArrayList<BridgeInfo> bridges 	= null;
	/**
	 * One light ID per band, indexed like the frequency rows; an empty string marks a band without
	 * a light. onCreate replaces this default with the caller's array.
	 */
	private String[] freqLightIds = {"", "", "", "", "", "", "", "", ""};
	/**
	 * Band whose row was clicked last; it stays -1 until then, and onActivityResult writes nothing
	 * while it is -1.
	 */
	private int selectedBand = -1;
	
	
	/*****************************************************************
	 * Fills the frequency list with the selected lights.
	 *****************************************************************/
	private void refreshFrequencyItems() {
		
		// Runs over the adapter's nine rows, so freqLightIds needs at least nine entries.
		for (int i=0; i < frequencyAdapter.getCount(); i++) {
			ListItem listItem = frequencyAdapter.getListItem(i);
			listItem.lightId = freqLightIds[i];
			boolean found = false;
			if (freqLightIds[i].length() > 0) { // make sure there is one at index
				// An ID the current bridge does not know keeps its lightId in the row but is shown
				// as "no light"; saveAndFinish still returns that ID.
				LightInfo light = bridge.findLight(freqLightIds[i]);
				if (light != null) {
					listItem.subtitle = light.name;
					listItem.iconRes = light.iconRes;
					found = true;
				} 
			}
			if (!found) {
				listItem.subtitle = getString(R.string.effects_disco_config_freq_nolight);
				listItem.iconRes = R.drawable.item2019_na;
			}
		}
		frequencyAdapter.notifyDataSetChanged();
		frequencyList.invalidate();
	}
	
	/*****************************************************************
	 * Load the selected bridge into the class. If no bridge selected, 
	 * the first bridge is used.
	 *****************************************************************/
	private void loadBridge() {

		// Select our bridge (if available) 
		if (bridgeMac.length() > 0) {
			// If the MAC matches no bridge, bridge stays null and the fallback below takes bridge
			// 0.
			bridge = appData.findBridgeByMac(bridgeMac);
		}
		if (bridge == null) {
			bridge = appData.getBridge(0);
		}
		
		// Highlight selected entry
		bridgeAdapter.setSelection(0);
		// The highlight is reset to row 0 first; the MAC comparison ignores case, so "AA:BB"
		// matches "aa:bb".
		boolean selectedFound = false;
		for (int i=0; i<bridges.size(); i++) {
			BridgeInfo entry = bridges.get(i);
			if (entry.macAddress.equalsIgnoreCase(bridgeMac)) {
				bridgeAdapter.setSelection(i);
				selectedFound = true;
				break;	// no more than 1 to select
			}
		}
		
		// If we have no match yet (no bridge selected yet: select first bridge of list)
		if (!selectedFound) {
			// No row matched, so selection is still 0 and bridgeMac becomes the first bridge's
			// MAC.
			bridgeMac = bridges.get(bridgeAdapter.getSelection()).mac;
		}
		
		// Take over the lights of the bridge
		lights.clear();
		// The list is replaced, not appended to; it is the list sent to the light picker, and
		// onItemClick sets its selected flags.
		lights.addAll(bridge.getLights());
	}
	
	/*****************************************************************
	 * Save loopOffset and bands, return to calling activity.
	 *****************************************************************/
	private void saveAndFinish() {
		
		// Save configuration to data and return to calling activity				
		Intent intent = getIntent();
		intent.putExtra("EXTRA_DATA_LOOPOFFSET", loopOffsetSwitch.isChecked());
		// Built from the rows' lightId values rather than from the field, so the result is
		// whatever refreshFrequencyItems copied in last.
		String[] freqLightIds = new String[9];
		for (int i=0; i<freqLightIds.length; i++) {
			ListItem listItem = frequencyAdapter.getListItem(i);
			freqLightIds[i] = listItem.lightId;
		}
		intent.putExtra("EXTRA_DATA_FREQ_BANDS", freqLightIds);
		intent.putExtra("EXTRA_MAC",	bridgeMac);	
	
		// Reuses the calling intent, so extras not overwritten here go back unchanged.
		setResult(RESULT_OK, intent);		
		finish();		// Close 
	}

	/*****************************************************************
	 * Activity result (from light selection activity).
	 *****************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);		
		
		/* CASE: light chosen --> replace it in list */
		if ((requestCode == 1550) && (resultCode == RESULT_OK)) {
				
			Bundle extras = data.getExtras();
			if (extras != null) {
			
				// update the light of the selected band
				if (selectedBand >  -1) {
					// The picker sends "" when no light is selected, which clears the band.
					String id = extras.getString("EXTRA_SELECTED_ID", "");
					extras.getString("EXTRA_SELECTED_NAME", "");
					
					freqLightIds[selectedBand] = id;
				}			
				// modified is set even when the same light was picked again, so back will still
				// ask.
				refreshFrequencyItems();
				modified = true;
			}
		}
	}
	
	/*****************************************************************
	 * Confirmation dialog.
	 *****************************************************************/
	private final class ConfirmYesListener implements android.content.DialogInterface.OnClickListener {
		 @Override
		 public void onClick(final DialogInterface dialog, final int id) {
			 saveAndFinish();
		 }
	 }
	 private final class ConfirmNoListener implements android.content.DialogInterface.OnClickListener {
		 @Override
		 public void onClick(final DialogInterface dialog, final int id) {
			 finish();
		 }
	 }
	
	/*****************************************************************
	 * Back button.
	 *****************************************************************/
	@Override
	public void onBackPressed() {
		
		// Dialog 100 is built and shown in onCreateDialog.
		if (modified) {		// only ask to save if one elements has changed
			showDialog(100);
		} else {
			finish();
		}
	}
	

	/*****************************************************************
	 * Create the activity.
	 *****************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create view
		setContentView(R.layout.activity_effects_disco_config);
		
		appData = (GlobalData) getApplicationContext();

		// Default result: cancelled
		setResult(RESULT_CANCELED, getIntent());
	
		// Enable toolbar
        Toolbar toolBar = (Toolbar) findViewById(R.id.main_toolbar);
        a( toolBar);
        
        // Settings
        loopOffsetSwitch = (Switch)  findViewById(R.id.effects_disco_config_control_loopoffset);
        
        // Bridges
		bridgeList = (ListView)  findViewById(R.id.effects_disco_config_bridge_list);
		bridgeList.setOnItemClickListener(this);
		
        // Frequencies
		frequencyList = (ListView)  findViewById(R.id.effects_disco_config_frequency_list);
		frequencyList.setOnItemClickListener(this);
        
        // Get configuration data from call
		boolean loopOffset = false;
        // With no extras, bridgeMac stays "" and all nine bands stay empty.
        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			
			loopOffset = extras.getBoolean("EXTRA_DATA_LOOPOFFSET", false);
			bridgeMac = extras.getString("EXTRA_MAC", ""); 
			freqLightIds = extras.getStringArray("EXTRA_DATA_FREQ_BANDS");
		}

        // Make bridge title list (size is needed in next step)
		bridges = BridgeInfo.loadAll(appData);
        bridgeItems = new ArrayList<ListItem>();
		for (int i=0; i< bridges.size(); i++) {
			BridgeInfo bridge = bridges.get(i);
			ListItem listItem = new ListItem(bridge.name, 
					getString(R.string.effects_disco_config_freq_nolight), 
					"", 
					R.drawable.item2019_na);
			bridgeItems.add(listItem);
			
		}
		
		// Bridge-list
		bridgeAdapter = new BridgeAdapter(getApplicationContext(), bridgeItems, 0);
		bridgeList.setAdapter(bridgeAdapter);
		ListStyler.style(bridgeList);

		// Frequency-list
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_0), "", "", 0));
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_1), "", "", 0));
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_2), "", "", 0));
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_3), "", "", 0));
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_4), "", "", 0));
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_5), "", "", 0));
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_6), "", "", 0));
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_7), "", "", 0));
		frequencyItems.add(new ListItem(getString(R.string.effects_disco_config_freq_8), "", "", 0));
		
		// Frequency adapter
		frequencyAdapter = new BridgeAdapter(getApplicationContext(), frequencyItems, 4);
		frequencyList.setAdapter(frequencyAdapter);
		frequencyList.setOnItemClickListener(this);
		ListStyler.style(frequencyList);
		
		// Load bridges
		originalMac = bridgeMac;
		// Needs bridges and bridgeAdapter from above; refreshFrequencyItems in turn needs the
		// bridge set here.
		loadBridge();
		refreshFrequencyItems();
		
		// Show data (access through extra)
		loopOffsetSwitch.setChecked(loopOffset);
		
		// Enable back-arrow in toolbar
		g().b(true);
		g().c(true);
		
		// Nothing modified so far
		modified = false; 
	}
	
	/*****************************************************************
	 * Create dialog for confirmation.
	 *****************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Exit from configuration if back or menu button is pressed
		if (id == 100) {
			
			// The dialog is created and shown here directly, and the method still returns the
			// superclass result.
			AlertDialog.Builder build = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			build.setCancelable(true);
			build.setMessage(getString(R.string.dialog_confirmation_text));
			build.setPositiveButton(getString(R.string.dialog_confirmation_yes), new ConfirmYesListener());
			build.setNegativeButton(getString(R.string.dialog_confirmation_no), new ConfirmNoListener());
			build.create().show();
			
		}
		
		return super.onCreateDialog(id);
	}
	
	/*****************************************************************
	 * Create menu.
	 *****************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_activity_only_save, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/*****************************************************************
	 * Click on a list.
	 *****************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Decide what list
		switch (parent.getId()) {
		
			case R.id.effects_disco_config_bridge_list:
				{
					// Get associated info from bridge
					BridgeInfo entry = bridges.get(position);
					// Only a different MAC resets the bands, because the stored light IDs belong
					// to the old bridge; clicking the current bridge again changes nothing.
					if (!bridgeMac.equals(entry.macAddress)) {
						bridgeMac = entry.macAddress;
						for (int i=0; i< freqLightIds.length; i++) {
							freqLightIds[i] = "";
						}
						bridgeAdapter.setSelection(position);
						bridgeAdapter.notifyDataSetChanged();
						bridgeList.invalidate();
						loadBridge();
						refreshFrequencyItems();
					}
				}
				break;
				
			case R.id.effects_disco_config_frequency_list:
			
				// Mark current entry as highlighted and remove potential marks in other entries
				selectedBand = position;
				ListItem curItem = frequencyAdapter.getListItem(position);
				for (int i=0; i<lights.size(); i++) { 
					LightInfo light = lights.get(i);
					// Marks every light whose ID equals this band's current ID, so the picker
					// opens with it highlighted; all others are unmarked.
					light.selected = light.lightId.equals(curItem.lightId);
				}	
				
				// Start selection
				Intent intent =  new Intent(this, HueEffectDiscoActivityConfigLights.class);
				// The whole list goes as a Serializable extra; the picker returns only the chosen
				// light's ID and name.
				intent.putExtra("EXTRA_LIGHTS_LIST", lights);		
				this.startActivityForResult(intent, 1550);
				break;
		}
	}	
	
	/*****************************************************************
	 * Handle touch from menu
	 *****************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			
			// The check action saves at once, without the confirmation dialog.
			case R.id.actionbar_check:
				
				saveAndFinish();
				break;
					
			case android.R.id.home:	// common for backbutton
				
				// The toolbar arrow takes the same path as the back button, including the
				// confirmation when modified.
				onBackPressed();
				break;		
		}
		
		return super.onOptionsItemSelected(item);
	}
}
