package de.dravilix.all4hue.activities;
import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.dravilix.all4hue.R;
import app.hue.ui.Group;
import d2.LightInfo;
import de.dravilix.all4hue.components.MessageDialog;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.SpacingItemDecoration;
import de.dravilix.all4hue.components.StringConverter;
import de.dravilix.all4hue.components.group.GroupListItem;
import de.dravilix.all4hue.components.list.EditTextItem;
import de.dravilix.all4hue.components.list.ItemListAdapter;
import de.dravilix.all4hue.components.list.LightListItem;
import de.dravilix.all4hue.components.number.NumberItem;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Activity to create or edit a hue scene
 *
 */

public class ActivitySceneNew
		extends AppCompatActivity
		implements
			GroupListItem.OnGroupSelectedListener,
			GroupListItem.OnLabelClickListener,
			NumberItem.OnValueChangedListener,
			EditTextItem.OnValueChangedListener,
			LightListItem.OnLightCheckedListener,
			LightListItem.OnLightClickListener,
			LightListItem.OnLabelClickListener {
	private static final String TAG=ActivitySceneNew.class.getSimpleName();

	// all variables from the external world
	private ArrayList<LightInfo> lights=null;
	private ArrayList<Group> groups=null;

	private ItemListAdapter listAdapter=null;

	private LightListItem lightList=null;
	private String lightsHeader="";

	private GroupListItem groupList=null;
	private String groupsHeader="";

	private EditTextItem timerItem=null;
	private NumberItem transTimeItem=null;
	private String transTimeHeader="";

	// all internal variables
	private GlobalData globalData=null;
	private MyRecyclerView recyclerView=null;
	private LinearLayout parentLayout=null;
	private boolean changed=false;
	private int         mode=EXTRA_MODE_SCENE_NEW;
	private int    transTime=4;

	private String sceneName="";


	// which light was selected in the list to get edited?
	private LightInfo selectedLight=null;

	// are we showing lights or groups
	private boolean showLights=true;
	private int     selectedGroupIndex=0;

	// check if saving to different modes
	private static final int EXTRA_MODE_SCENE_NEW=1978;// if a new scene should get saved
	private static final int EXTRA_MODE_SCENE_EDIT=1981;// if an existing scene should get edited

	// check if requestCode in onActivityResult is edit icon to edit light
	private static final int REQUEST_CODE_LIGHT_XY=1001;
	private static final int REQUEST_CODE_LIGHT_CT=1002;

	// button listeners of the confirmation dialog
	private final class ConfirmAllListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			save(true);
		}
	}

	private final class ConfirmNameListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			save(false);
		}
	}

	private final class DiscardListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			finish();
		}
	}

	/**
	 * Open a light editor
	 *
	 * @param light - the light to edit
	 * @param listPosition - the lights position in the list
	 */
	private void openLightEditor(LightInfo light, int listPosition) {
		Intent intent;

		// lights of type 2 are edited with the colour temperature editor
		if (light.getType() == 2) {
			intent = new Intent(getApplicationContext(), ActivityLightCt.class);

			intent.putExtra("EXTRA_LIGHT", light);
			intent.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
			intent.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
			intent.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
		} else {
			intent = new Intent(getApplicationContext(), ActivityLightXy.class);

			intent.putExtra("EXTRA_LIGHT", light);
			intent.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
			intent.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
			intent.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
		}

		// Passes the size of the parent layout to the editor.
		intent.putExtra("EXTRA_PARENT_HEIGHT", parentLayout.getHeight());
		intent.putExtra("EXTRA_PARENT_WIDTH", parentLayout.getWidth());

		if (light.getType() != 2) {
			startActivityForResult(intent, REQUEST_CODE_LIGHT_XY);
		} else {
			startActivityForResult(intent, REQUEST_CODE_LIGHT_CT);
		}
	}

	/**
	 * Save new or edited scene and return
	 *
	 * @param saveWithLights - save the scene with lights or only the name and transition time
	 */
	private void save(boolean saveWithLights) {
		int counter;
		ArrayList<String> identifier;
		Intent intent;

		// check the name
		if (sceneName.length() == 0) {
			Toast.makeText(this, R.string.scene_new_no_name, Toast.LENGTH_LONG).show();
			return;
		} else if (sceneName.length() > 32) {
			Toast.makeText(this, R.string.scene_new_long_name, Toast.LENGTH_LONG).show();
			return;
		}

		// add all lights to the identifier list, only if checked and shown
		identifier=new ArrayList<>();

		if (saveWithLights) {
			if (showLights) {
				// In light view only checked lights are taken; in group view the chosen group's
				// identifiers are taken as a whole and per-light checks are ignored.
				for (counter=0; counter < lights.size(); counter++) {
					if (lights.get(counter).selected) {
						identifier.add(lights.get(counter).identifier);
					}
				}
			} else if (selectedGroupIndex < groups.size()) {
				identifier.addAll(groups.get(selectedGroupIndex).lightIdentifiers);
			}
		}

		// The empty-lights check applies only when lights are saved; a name-only save passes with
		// an empty list. The transition time must lie in 0..65535, e.g. 4 passes and 70000 is
		// rejected.
		if ((identifier.size() == 0) && (saveWithLights)) {
			Toast.makeText(this, R.string.scene_new_no_lights, Toast.LENGTH_LONG).show();
			return;
		} else if ((transTime < 0) || (transTime > 65535)) {
			Toast.makeText(this, R.string.scene_new_transtime_wrong, Toast.LENGTH_LONG).show();
			return;
		}

		// if everything fine, return
		intent=getIntent();

		if (saveWithLights) {
			intent.putStringArrayListExtra("EXTRA_LIGHT_IDENTIFIER", identifier);
		}
		intent.putExtra("EXTRA_SCENE_NAME", StringConverter.convert(sceneName));
		intent.putExtra("EXTRA_SCENE_TRANSTIME", transTime);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Refreshes the headers before updating the list
	 */
	private void refreshHeaders() {
		if (this.transTimeHeader.length() > 0) {
			this.listAdapter.removeItem(this.transTimeHeader);
			this.transTimeHeader="";
		}

		// Exactly one of the light list and the group list is in the adapter at a time.
		if (this.showLights) {
			if (this.lightsHeader.length() == 0) {
				this.lightsHeader=this.listAdapter.addItem(this.lightList);
			}

			if (this.groupsHeader.length() > 0) {
				this.listAdapter.removeItem(this.groupsHeader);
				this.groupsHeader="";
			}
		} else {
			if (this.groupsHeader.length() == 0) {
				this.groupsHeader=this.listAdapter.addItem(this.groupList);
			}

			if (this.lightsHeader.length() > 0) {
				this.listAdapter.removeItem(this.lightsHeader);
				this.lightsHeader="";
			}
		}

		if (this.transTimeHeader.length() == 0) {
			this.transTimeHeader=this.listAdapter.addItem(transTimeItem);
		}

		this.listAdapter.e();
		this.recyclerView.invalidate();
	}

	/**
	 * Check if something changed
	 *
	 * @return true if something has changed
	 */
	private boolean hasChanges() {
		return this.changed;
	}

	/**
	 * Text entered in the text view
	 *
	 * @param listPosition - list position of the changed item
	 * @param viewID - id of the view changed
	 * @param newValue - the new value as string
	 */
	@Override
	public void onValueChanged(int listPosition, int viewID, String newValue) {
		this.changed=true;
		switch (viewID) {
		case R.id.description:
			this.sceneName=newValue;
			break;

		case R.id.value:
			try {
				this.transTime=Integer.parseInt(newValue);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Light group selected
	 *
	 * @param group - the light group
	 * @param listPosition - the groups position in the list
	 * @param viewID - the click function what was clicked
	 */
	@Override
	public void onGroupSelected(Group group, int listPosition, int viewID) {
		// listPosition is used directly as the index into groups when saving.
		this.changed=true;
		this.selectedGroupIndex=listPosition;

		this.groupList.setSelectedIndex(this.selectedGroupIndex);

		this.listAdapter.e();
		this.recyclerView.invalidate();
	}

	/**
	 * a click was made to the light list => select the light or open light editor
	 *
	 * @param light - the light which was clicked
	 * @param listPosition - the lights position in the list
	 * @param viewID - the click function what was clicked
	 */
	@Override
	public void onLightClick(LightInfo light, int listPosition, int viewID) {
		switch (viewID) {
		case R.id.cardview: // the whole row was clicked
			this.changed=true;
			light.selected=!light.selected;
			notifyLightsChanged();
			break;

		// The clicked light is remembered so the editor's result can be written back into that
		// same list object.
		case R.id.icon: // the icon was clicked, open the editor
			this.selectedLight=light;
			openLightEditor(this.selectedLight, listPosition);
			break;
		}
	}

	/**
	 * The label was clicked so switch between lights and groups
	 *
	 * @param viewID - the click function what was clicked
	 */
	@Override
	public void onLabelClick(int viewID) {
		this.showLights=!this.showLights;
		refreshHeaders();
	}


	/**
	 * Transfer the light data to the adapter
	 */
	public void notifyLightsChanged() {
		// Posted to the UI thread so this method may be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lightList.setLights(lights);
				listAdapter.e();
				recyclerView.invalidate();
			}
		});
	}

	/**
	 * Called with the return of the light editor, needed to read the changed settings back
	 *
	 * @param requestCode  - code given to the external activity
	 * @param resultCode   - result code of the external activity
	 * @param intent       - the intent data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bundle extras;
		LightInfo light;

		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case REQUEST_CODE_LIGHT_XY:
			if ((resultCode == RESULT_OK) && (this.selectedLight != null)) {
				extras=intent.getExtras(); // read the data from the Intent
				if (extras != null) {
					light=(LightInfo) extras.getSerializable("EXTRA_LIGHT");
					if (light != null) {
						// update the values shown in the list
						this.selectedLight.state=light.state;
						this.selectedLight.setColorXy(light.getColorXy());

						this.listAdapter.e();
						this.recyclerView.invalidate();
					}
				}
			}
			break;

		case REQUEST_CODE_LIGHT_CT:
			if ((resultCode == RESULT_OK) && (this.selectedLight != null)) {
				extras=intent.getExtras(); // read the data from the Intent
				if (extras != null) {
					light=(LightInfo) extras.getSerializable("EXTRA_LIGHT");
					if (light != null) {
						//update the values shown in the list
						this.selectedLight.state=light.state;
						this.selectedLight.setColorTemperature(light.getColorTemperature());

						this.listAdapter.e();
						this.recyclerView.invalidate();
					}
				}
			}
			break;
		}
	}

	/**
	 * Back button was pressed – check if something changed and dialog should shown
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		MessageDialog dlg;

		// In edit mode the user can save everything, save only name and transition time, or
		// discard. A new scene only offers save or discard.
		if (hasChanges()) {
			if (this.mode == EXTRA_MODE_SCENE_EDIT) {
				dlg=MessageDialog.newInstance(this, R.string.dialog_confirmation_title, R.string.scene_new_edit_confirm_name_lights);
				dlg.setMode(1);
				dlg.setPositiveButton(R.string.scene_new_edit_confirm_all, new ConfirmAllListener());
				dlg.setNeutralButton(R.string.scene_new_edit_confirm_name, new ConfirmNameListener());
				dlg.setNegativeButton(R.string.dialog_confirmation_discard, new DiscardListener());
				dlg.show(getFragmentManager());
			} else {
				dlg=MessageDialog.newInstance(this, R.string.dialog_confirmation_title, R.string.dialog_confirmation_text);
				dlg.setPositiveButton(R.string.dialog_confirmation_yes, new ConfirmAllListener());
				dlg.setNegativeButton(R.string.dialog_confirmation_no, new DiscardListener());
				dlg.show(getFragmentManager());
			}
		} else {
			finish();
		}
	}


	/**
	 * Initialization of the Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_new);
		this.globalData=(GlobalData) getApplicationContext();

		// set result to canceled
		setResult(RESULT_CANCELED, getIntent());

		a((Toolbar) findViewById(R.id.main_toolbar));

		this.recyclerView=(MyRecyclerView) findViewById(R.id.scene_new_view);
		this.parentLayout=(LinearLayout) findViewById(R.id.scene_new_all);

		// load the groups and lights list and other information
		Bundle extras=getIntent().getExtras();
		// Without extras, mode is new, the name is empty and the transition time is 4.
		if (extras != null) {
			this.lights=(ArrayList<LightInfo>) extras.getSerializable("EXTRA_LIGHT_LIST");
			this.groups=(ArrayList<Group>) extras.getSerializable("EXTRA_GROUP_LIST");
			// Any mode value other than EXTRA_MODE_SCENE_EDIT is handled as a new scene.
			this.mode=extras.getInt("EXTRA_MODE", EXTRA_MODE_SCENE_NEW);
			this.sceneName=extras.getString("EXTRA_SCENE_NAME", "");
			this.transTime=extras.getInt("EXTRA_SCENE_TRANSTIME", 4);
		} else {
			this.lights=new ArrayList<>();
			this.groups=new ArrayList<>();
		}

		// create the ListAdapter with all content creating Views
		this.listAdapter=new ItemListAdapter();

		// create Views and add it to the list adapter
		this.timerItem=new EditTextItem(
			getApplicationContext(),
			getString(R.string.schedule_timer_info),
			getString(R.string.scene_new_info_text),
			this.sceneName,
			111);
		this.timerItem.setOnValueChangedListener(this);
		this.listAdapter.addItem(this.timerItem);

		this.lightList=new LightListItem(getApplicationContext(),
		                                               this.lights,
		                                               getString(R.string.group_new_list_info_title),
		                                               getString(R.string.scene_new_list_text),
		                                               getString(R.string.scene_new_list_show_groups));
		this.lightList.setOnLightClickListener((LightListItem.OnLightClickListener) this); // listener for click
		this.lightList.setOnLightCheckedListener((LightListItem.OnLightCheckedListener) this); // listener to change the checkbox
		this.lightList.setOnLabelClickListener((LightListItem.OnLabelClickListener) this); // listener for label click

		// create the group list
		this.groupList=new GroupListItem(
			this,
			this.groups,
			getString(R.string.scene_new_grouplist_title),
			getString(R.string.scene_new_grouplist_text),
			getString(R.string.scene_new_list_show_lights));
		this.groupList.setOnGroupSelectedListener((GroupListItem.OnGroupSelectedListener) this); // listener for selecting the group
		this.groupList.setOnLabelClickListener((GroupListItem.OnLabelClickListener) this); // listener for label click
		this.groupList.setSelectedIndex(this.selectedGroupIndex);

		this.transTimeItem=new NumberItem(
			getApplicationContext(),
			getString(R.string.scene_new_transtime_title),
			getString(R.string.scene_new_transtime_text),
			this.transTime,
			112);
		this.transTimeItem.setOnValueChangedListener(this);

		// refresh the headers and buttons of the list adapter
		refreshHeaders();

		// add the list adapter to the recyclerView
		this.recyclerView.a(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.RecyclerViewSpacing)));
		this.recyclerView.setAdapter(this.listAdapter);

		g().b(true);
		g().c(true);
	}

	/**
	 * Adds items to the action bar, if present. Sets up the settings icon
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_activity_only_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * ActionBar item was clicked. Take care of home/up and action bar icons
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MessageDialog dlg;

		switch (item.getItemId()) {
		case android.R.id.home: // the home/back button
			onBackPressed();
			break;

		case R.id.actionbar_check: // the tick shown at the action bar
			// In edit mode the dialog is shown even without changes. A new scene is saved directly
			// without asking.
			if (this.mode == EXTRA_MODE_SCENE_EDIT) {
				dlg=MessageDialog.newInstance(this, R.string.dialog_confirmation_title, R.string.scene_new_edit_confirm_name_lights);
				dlg.setMode(1);
				dlg.setPositiveButton(R.string.scene_new_edit_confirm_all, new ConfirmAllListener());
				dlg.setNeutralButton(R.string.scene_new_edit_confirm_name, new ConfirmNameListener());
				dlg.setNegativeButton(R.string.dialog_confirmation_discard, new DiscardListener());
				dlg.show(getFragmentManager());
			} else {
				save(true);
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
