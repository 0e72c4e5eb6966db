package de.dravilix.all4hue.fragments.backup2022;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.Group;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lets the user choose how a backup maps to a group: no group, an existing group or a new group,
 * and returns the choice to the caller.
 */
public class ActivityBackupGroupsMapping extends AppCompatActivity implements BackupSelectionAdapter.OnItemActionListener, SelectableListAdapter3.ItemClickListener {

	// ui class elements
	private ItemAdapter itemAdapter = null;
	private SelectableListAdapter3 modeAdapter = null;
	private BackupSelectionAdapter groupAdapter = null;

	// group data
	private String 	groupId = "";
	private GlobalData globalData = null;
	private MyRecyclerView recyclerView = null;
	private ArrayList groups = null;
	
	// strings
	private String backupName = "";
	private String modelId = "";
	private String backupType = "";
	private String currentGroupId = "";

	/**
	 * When false the mode list has only two rows, so mode 2 cannot be picked from it.
	 */
	private boolean createAllowed = true;
	
	// mode: 0 = no group; 1 = select group; 2 = create group
	private int mode = 0;
	

	/**
	 * Returns RESULT_OK with the group id and assign state. Mode 1 without a selected group only
	 * shows a toast and the screen stays open.
	 */
	private void returnResult() {

		// if modus is selection of a existing group: no group selected => generate message and return
		if (mode == 1 && groupAdapter.getSelectedId().length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.text_no_group_selected), Toast.LENGTH_LONG).show();
		    return;
		}

		// modus of return = selected group?
		HueResource.AssignState returnMode = HueResource.AssignState.MANUALLY_ASSIGNED;
		if (mode == 2) returnMode = HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE;
		else if (mode == 0) returnMode = HueResource.AssignState.NOT_ASSIGNED;

		// add information of selected group and mode to arguments
		Intent returnIntent = getIntent();
		// Sent for every mode; outside mode 1 it is whatever group was last selected or passed in.
		returnIntent.putExtra("NEW_CURRENT_GROUP_ID",groupAdapter.getSelectedId());
		returnIntent.putExtra("NEW_CURRENT_MODE",returnMode);
		
		// return group id
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	
	// simpleSelectable click implementation e.g. mode selection
	@Override
	public void onItemClick(NamedItem namedItem, int position, int viewId, int groupId) {
		// Row positions 0, 1, 2 equal the mode values, so the position is used as the mode.
		mode = position;
		modeAdapter.selectItem(position);
		updateSelection();
	}
	

	// a group row was selected
	@Override
	public void onItemAction(Group group, int index, int indexInSection) {
		groupAdapter.setSelectedId(group.id);
		itemAdapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}
		

	// update selection
	public void updateSelection() {

		// add group to item adapter if selected
		if (mode == 1) {
			// set group adapter if not set
			if (groupId.length() == 0) {
				// groupId holds the section id from addSection; empty means the group list is not
				// shown, so the section is added or removed at most once.
				groupId = itemAdapter.addSection(groupAdapter);
			}
		}

		// remove group from item adapter if not selected
		else if (groupId.length() > 0) {
			itemAdapter.removeSection(groupId);
			groupId = "";
		}

		// refresh adapter
	    itemAdapter.notifyDataSetChanged();
		recyclerView.invalidate();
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
		// Default result, so leaving by back or home returns RESULT_CANCELED.
		setResult(RESULT_CANCELED, intent);

		// set toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// set recycler layout
	    recyclerView = (MyRecyclerView) findViewById(R.id.recycler_view);

		// content for item adapter
        Bundle extras = getIntent().getExtras();
		groups = (ArrayList)extras.getSerializable("GROUPS_LIST");
		backupName = extras.getString("BACKUP_NAME");
		modelId = extras.getString("BACKUP_MODELID");
		backupType = extras.getString("BACKUP_TYPE");
		currentGroupId = extras.getString("THIS_CURRENT_GROUP_ID","");
		createAllowed = extras.getBoolean("CREATE_ALLOWED",true);

		// map the passed assign state to the mode
		HueResource.AssignState thisMode = (HueResource.AssignState)extras.getSerializable("MODE");
		// Without a MODE extra, mode stays 0.
		if (thisMode != null) {
			if (thisMode == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE) { mode = 2; }
			else if (thisMode == HueResource.AssignState.NOT_ASSIGNED) { mode = 0; }
			else { mode = 1; }
		}

		// main adapter for segmented display. Used with modes to combine with mode adapter
		itemAdapter = new ItemAdapter();

		// list of single selection options
		if (createAllowed) {
			ArrayList itemList = new ArrayList();
			itemList.add(new NamedItem(getString(R.string.text_do_not_assign_group), "", "", 0));
			itemList.add(new NamedItem(getString(R.string.text_select_existing_group), "", "", 0));
			itemList.add(new NamedItem(getString(R.string.text_create_and_assign_new_group), "", "", 0));
			modeAdapter = new SelectableListAdapter3(this, itemList, getString(R.string.text_mode), getString(R.string.text_group_mapping_for_options), 123);
		} else {
			ArrayList itemList = new ArrayList();
			itemList.add(new NamedItem(getString(R.string.text_do_not_assign_group), "", "", 0));
			itemList.add(new NamedItem(getString(R.string.text_select_existing_group), "", "", 0));
			modeAdapter = new SelectableListAdapter3(this, itemList, getString(R.string.text_mode), getString(R.string.text_group_mapping_for_options_alternate), 123);
		}

		modeAdapter.setUseAltIcons(true);
		modeAdapter.setClickListener(this); // handle item click event
		modeAdapter.selectItem(mode); // set selection

		// item adapter is the content adapter later
		itemAdapter.addSection(modeAdapter);

		// content adapter for groups selection
		String subtitle = String.format(Locale.ROOT,getString(R.string.text_group_mapping_for_backups), backupName);
		groupAdapter = new BackupSelectionAdapter(getApplicationContext(), groups, getString(R.string.text_group_mapping), subtitle);
		groupAdapter.setListener(this);
		// Preselects the passed group so it is returned unchanged if the user confirms mode 1
		// without choosing.
		groupAdapter.setSelectedId(currentGroupId); // old/current selection

		recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.list_vertical_spacing)));
		recyclerView.setAdapter(itemAdapter);

		setTitle(backupName);

		// Must run after groupAdapter is built, since mode 1 adds it as a section.
		updateSelection();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_toolbar, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected (MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.menu_select) {
			returnResult();
		}  else if (itemId == android.R.id.home) {
				onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
