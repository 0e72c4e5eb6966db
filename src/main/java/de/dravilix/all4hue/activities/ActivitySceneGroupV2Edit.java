package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.AppUtils;
import app.hue.ui.Group;
import app.hue.ui.IdLabel;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.input.TimeInputAdapter;
import app.lamps.LampListAdapter;
import app.ui.devices.LightListAdapter;

import bridge.api.BridgeRefreshTask;

import ColorMath.ApiErrors;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Edits the scene for one group. The result goes back through setResult: RESULT_OK with name,
 * lights and transition time from saveScene, otherwise the RESULT_CANCELED set in onCreate.
 */
public class ActivitySceneGroupV2Edit extends AppCompatActivity
	implements EditTextItemAdapter.OnTextEditListener,
			   LightListAdapter.ItemClickListener,
			   LightListAdapter.BrightnessListener,
			   LightListAdapter.ButtonListener,
			   LampListAdapter.ItemClickListener,
			   LampListAdapter.BrightnessListener,
			   LampListAdapter.ActionListener,
			   TimeInputAdapter.ValueListener
{
	private ItemAdapter 		adapter 	= null;
	private EditTextItemAdapter nameDialog 	= null;
	private LampListAdapter 	groupPicker = null;
	private TimeInputAdapter 	transTimeDialog = null;
	private String 				v1Ids 		= "";
	private LightListAdapter	lightPicker = null;
	private String 				v2Ids 		= "";
	private int 				transTime 	= -1;

	private GlobalData			app			= null;
	private MyRecyclerView 		recyclerView= null;
	private LinearLayout 		contentLayout = null;

	private boolean 			modified 	= false;

	private String				sceneName	= "";
	private boolean 			v1Mode 		= true;
	private Group 				selectedGroup 	= null;
	private LightInfo 				selectedLight 	= null;
	private ArrayList 			lightList 	= new ArrayList();

	private Bridge 				bridge		= null;

	private Handler 	handler		= new Handler();
	public IntentFilter updateFilter= new IntentFilter("ACTION_UPDATE_RESOURCES");

	/**
	 * Reposts itself every 10 s. onPause removes it and onResume starts it again, so only one
	 * chain runs, and only while the activity is visible.
	 */
	public Runnable refreshTask		= new Runnable()
	{
		@Override
		public void run()
		{	// repeating task
			// refresh the bridge
			fetchScene();

			handler.postDelayed(refreshTask, 10000L);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{  // begin onCreate
		super.onCreate(savedInstanceState);
		setContentView(2131624011);

		app = (GlobalData) this.getApplicationContext();

		// set return code
		this.setResult(RESULT_CANCELED, this.getIntent());

		// set the toolbar
		this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));

		// get the recycler view
		recyclerView	= (MyRecyclerView)findViewById(R.id.mainView);
		contentLayout	= (LinearLayout)findViewById(R.id.content_view);

		Intent upIntent	= this.getIntent();
		Bundle b 		= upIntent.getExtras();
		if (b != null)
		{
			sceneName 		= b.getString("EXTRA_SCENE_NAME", "");
			String bridgeId	= b.getString("EXTRA_BRIDGE_MAC", "");
			bridge			= app.findBridgeByMac(bridgeId);
			String groupId	= b.getString("EXTRA_GROUP_ID");
			// The group is looked up on the bridge named by the MAC extra. loadSceneLights relies
			// on both values.
			selectedGroup	= bridge.getGroup(groupId);
			transTime		= b.getInt("EXTRA_TRANS_TIME", -1);
		}

		// create the adapter and set
		adapter		= new ItemAdapter();

		// set the name dialog
		nameDialog	= new EditTextItemAdapter(this.getApplicationContext(),
											  this.getString(2132019279),
											  this.getString(2132019064),
											  sceneName, 2345);
		// 2345 is the request id that sends this field's edits to the sceneName branch of
		// onTextEdited.
		nameDialog.setListener(this);
		adapter.addSection(nameDialog);

		// set the time input dialog
		transTimeDialog	= new TimeInputAdapter(this.getApplicationContext(), this.getString(2132019083),
											   this.getString(2132019084), transTime,
											   1234, true);
		// 1234 sends this field's edits to the transTime branch of onTextEdited. -1 stands for no
		// transition time.
		transTimeDialog.setListener(this);
		adapter.addSection(transTimeDialog);

		// set the device picker dialog (v1 and v2)
		lightPicker	= new LightListAdapter(this, this.getString(2132019165),
		 									 this.getString(2132019164),
		 									 new ArrayList<>(), true);
		// Starts empty. loadSceneLights fills it with the selected group as its only item.
		lightPicker.setItemClickListener(this);
		lightPicker.setBrightnessListener(this);
		lightPicker.setButtonListener(this);

		// set the group picker dialog (v1 and v2)
		groupPicker	= new LampListAdapter(this, this.getString(2132019168),
			 								   this.getString(2132019167),
			 								   lightList, true);
		// Shares the lightList object, which saveScene also returns, so the picker and the result
		// always show the same lights.
		groupPicker.setItemClickListener(this);
		groupPicker.setBrightnessListener(this);
		groupPicker.setActionListener(this);

		// load the lights and groups into the pickers
		loadSceneLights();

		// show the list for the current mode
		refreshNameLists();

		// set the spacing for the item views
		SpacingDecoration spacingDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212));
		recyclerView.addItemDecoration(spacingDecoration);

		// Apply the updated list
		recyclerView.setAdapter(adapter);

		// enable to display the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}  // end onCreate


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{  // begin onCreateOptionsMenu
		// add menu items to the Toolbar
		getMenuInflater().inflate(de.dravilix.all4hue.R.menu.menu_done, menu);

		return super.onCreateOptionsMenu(menu);
	}  // end onCreateOptionsMenu


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{  // begin onOptionsItemSelected
		switch (item.getItemId())
		{
			case R.id.action_done:
				saveScene();
				break;

			case android.R.id.home:
				// handle the up button like back
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}  // end onOptionsItemSelected


	@Override
	public void onPause()
	{  // begin onPause
		super.onPause();

		// stop the auto-refresh while paused
		handler.removeCallbacks(refreshTask);
	}  // end onPause


	@Override
	public void onResume()
	{  // begin onResume
		super.onResume();

		// add refresh scheduler
		handler.postDelayed(refreshTask, 10000L);
	}  // end onResume


	/**
	 * Validates the scene name and returns the result
	 */
	private void saveScene() {
		// The length limit of 1 to 32 is checked on the raw name, before sanitizeName runs.
		if (sceneName.length() == 0) {
			Toast.makeText(this, 2132019068, Toast.LENGTH_LONG).show();
			return;
		} else if (sceneName.length() > 32) {
			Toast.makeText(this, 2132019066, Toast.LENGTH_LONG).show();
			return;
		}

		// return result
		Intent intent = this.getIntent();
		intent.putExtra("EXTRA_SCENE_NAME", AppUtils.sanitizeName(sceneName));
		intent.putExtra("EXTRA_LIGHT_LIST", lightList);
		intent.putExtra("EXTRA_TRANS_TIME", transTime);
		this.setResult(RESULT_OK, intent);

		finish();
	}


	/**
	 * Refreshes the bridge data and reloads the scene lights
	 */
	private void fetchScene() {
		// execute resource refresh operation
		BridgeRefreshTask.RefreshRequest req = new BridgeRefreshTask.RefreshRequest(
				bridge, app.preferences.spareFlagH, new BridgeRefreshTask.ResultCallback()
		{
			@Override
			public void onResult(int errorCode, String exceptionText, String bridgeMac)
			{
				bridge.getSettings().setStatus(errorCode);
				loadSceneLights();
			}
		});

		BridgeRefreshTask bridgeRefresh = new BridgeRefreshTask();
		bridgeRefresh.execute(req);
	}


	/**
	 * Shows the list that fits the selected mode
	 */
	private void refreshNameLists() {
		// Exactly one picker section is in the adapter at a time. An empty id string means that
		// section is not added. The new section is added before the old one is removed, and the
		// stored id is cleared so the next switch can add it again.
		if (v1Mode) {
			if (v1Ids.length() == 0) { // create list
				v1Ids = adapter.addSection(groupPicker);
			}
			if (v2Ids.length() > 0) { // destroy list
				adapter.removeSection(v2Ids);
				v2Ids = "";
			}
		} else {
			if (v2Ids.length() == 0) { // create list
				v2Ids = adapter.addSection(lightPicker);
			}
			if (v1Ids.length() > 0) { // destroy list
				adapter.removeSection(v1Ids);
				v1Ids = "";
			}
		}
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}


	private boolean isModified() {
		return modified;
	}


	/**
	 * Opens a new popup to edit the specified group
	 */
	public void openGroupPopup(Group group, boolean singleView)
	{  // begin openGroupPopup
		// open a new group popup dialog
		Intent intent = new Intent(this, ActivityPopupLight.class);
		intent.putExtra("EXTRA_GROUP", 	group);
		intent.putExtra("EXTRA_IP", 	app.getSelectedBridgeIp());
		intent.putExtra("EXTRA_USERNAME", app.getSelectedBridgeKey());
		intent.putExtra("EXTRA_MAC", 	app.getSelectedBridgeId());
		// The popup gets 90% of this window's height. For example, a 2000 px decor view gives
		// 1800.
		intent.putExtra("EXTRA_PARENT_HEIGHT", (int)(this.getWindow().getDecorView().getHeight() * 0.9F));
		intent.putExtra("EXTRA_PARENT_WIDTH", this.getWindow().getDecorView().getWidth());
		intent.putExtra("EXTRA_START_MODE_XY", singleView);
		intent.putExtra("EXTRA_LARGE_VIEW", true);

		// Request codes used by onActivityResult: 456 group popup, 234 light popup, 567 gradient
		// popup, 123 light menu, 345 group menu.
		this.startActivityForResult(intent, 456);
	}  // end openGroupPopup


	/**
	 * Opens a new popup to edit the specified light
	 */
	public void openLightPopup(LightInfo light, boolean singleView)
	{  // begin openLightPopup
		// open a new light popup dialog
		Intent intent = new Intent(this, ActivityPopupLight.class);
		intent.putExtra("EXTRA_LIGHT", 	light);
		intent.putExtra("EXTRA_IP", 	app.getSelectedBridgeIp());
		intent.putExtra("EXTRA_USERNAME", app.getSelectedBridgeKey());
		intent.putExtra("EXTRA_MAC", 	app.getSelectedBridgeId());
		intent.putExtra("EXTRA_PARENT_HEIGHT", (int)(this.getWindow().getDecorView().getHeight() * 0.9F));
		intent.putExtra("EXTRA_PARENT_WIDTH", this.getWindow().getDecorView().getWidth());
		intent.putExtra("EXTRA_START_MODE_XY", singleView);
		intent.putExtra("EXTRA_LARGE_VIEW", true);

		this.startActivityForResult(intent, 234);
	}  // end openLightPopup


	/**
	 * Opens a new popup to edit the gradient of the specified light
	 */
	public void openLightGradientPopup(LightInfo light)
	{  // begin openLightGradientPopup
		// open a new light gradient popup dialog
		Intent intent = new Intent(this, ActivityPopupLightGradient.class);
		intent.putExtra("EXTRA_LIGHT", 	light);
		intent.putExtra("EXTRA_IP", 	app.getSelectedBridgeIp());
		intent.putExtra("EXTRA_PORT", 	app.getSelectedBridgePort());
		intent.putExtra("EXTRA_SSL", 	app.isSelectedBridgeSsl());
		intent.putExtra("EXTRA_USERNAME", app.getSelectedBridgeKey());
		intent.putExtra("EXTRA_MAC", 	app.getSelectedBridgeId());
		intent.putExtra("EXTRA_PARENT_HEIGHT", (int)(this.getWindow().getDecorView().getHeight() * 0.9F));
		intent.putExtra("EXTRA_PARENT_WIDTH", this.getWindow().getDecorView().getWidth());
		intent.putExtra("EXTRA_LARGE_VIEW", true);

		this.startActivityForResult(intent, 567);
	}  // end openLightGradientPopup


	/**
	 * Displays a popup to edit the given group
	 * @param group
	 */
	public void showGroupMenu(Group group, int position)
	{  // begin showGroupMenu
		ArrayList itemList = new ArrayList();
		// Entry ids 1 and 3 open the group popup in single or full view (case 345). Id 2, the
		// gradient entry, is only offered for lights.
		itemList.add(new IdLabel(this.getString(2132018040), 2131230997, 1));
		itemList.add(new IdLabel(this.getString(2132018042), 2131231027, 3));

		Intent intent = new Intent(this, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", itemList);
		// The title comes from selectedGroup, not the parameter. onItemAction sets selectedGroup
		// before calling this.
		intent.putExtra("EXTRA_TITLE", selectedGroup.name);

		this.startActivityForResult(intent, 345);
	}  // end showGroupMenu


	/**
	 * Displays a popup to edit the given light
	 * @param light
	 */
	public void showLightMenu(LightInfo light, int position)
	{  // begin showLightMenu
		// plugs have no menu
		if (light.isPlug())
			return;

		ArrayList itemList = new ArrayList();
		itemList.add(new IdLabel(this.getString(2132018040), 2131230997, 1));
		// The gradient entry (id 2) is only listed for lights that are in a group.
		if (light.isInGroup()) {
			itemList.add(new IdLabel(this.getString(2132018041), 2131230770, 2));
		}
		itemList.add(new IdLabel(this.getString(2132018042), 2131231027, 3));

		Intent intent = new Intent(this, ActivityPopup.class);
		intent.putExtra("EXTRA_ENTRY_LIST", itemList);
		// The title comes from selectedLight, which onItemClick sets before calling this.
		intent.putExtra("EXTRA_TITLE", selectedLight.name);

		this.startActivityForResult(intent, 123);
	}  // end showLightMenu


	/**
	 * Puts the current group to on or off state
	 * @param group
	 * @param position
	 */
	public void toggleGroupOn(Group group, int position)
	{	// begin toggleGroupOn
		// set flag
		modified 		= true;

		// locked serves as the group's on state here. The local value is flipped right after the
		// request is sent, without waiting for the bridge.
		final boolean on= !group.locked;
		Group.sendSwitchGroup(app.getSelectedBridgeIp(), app.getSelectedBridgeKey(), app.getSelectedBridgeId(), app, group.id,
									on, "ACTION_UPDATE_RESOURCES", 0);
		group.locked 	= on;
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}	// end toggleGroupOn


	/**
	 * Updates the bridge with the specified brightness level
	 * @param group
	 * @param value
	 */
	@Override
	public void onBrightnessChanged(Group group, int value)
	{	// begin onBrightnessChanged
		// set flag
		modified = true;

		Group.sendBrightness(app.getSelectedBridgeIp(), app.getSelectedBridgeKey(), app.getSelectedBridgeId(), app, group.id,
										   value, "ACTION_UPDATE_RESOURCES", 0);
		group.brightness = value;
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}	// end onBrightnessChanged


	/**
	 * Puts the current light to on or off state
	 * @param light
	 * @param position
	 */
	public void toggleLightOn(LightInfo light, int position)
	{	// begin toggleLightOn
		// set flag
		modified		= true;

		final boolean on= !light.state.isOn();
		LightInfo.sendEnabled(app.getSelectedBridgeIp(), app.getSelectedBridgeKey(), app.getSelectedBridgeId(), app, light.lightId,
												on, "ACTION_UPDATE_RESOURCES", 0);
		light.state.setOn(on);
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}	// end toggleLightOn


	/**
	 * Load the list with the lights
	 */
	public void loadSceneLights()
	{  // begin loadSceneLights
		// Rebuilds both pickers from the bridge's current data. selectedGroup is replaced by the
		// bridge's object, so references taken before this call point at the old one. lightList is
		// cleared and refilled in place, in lightIds order, because groupPicker holds the same
		// list object.
		ArrayList list = new ArrayList();
		// update the selected group
		selectedGroup 	= bridge.getGroup(selectedGroup.id);
		list.add(selectedGroup);
		lightPicker.setItems(list);

		// group has no list
		lightList.clear();

		// go through the selected group and set all that are in
		for (int i = 0; i < selectedGroup.lightIds.size(); i++) {
			String light_id = (String) selectedGroup.lightIds.get(i);
			LightInfo light 	= bridge.getLight(light_id);
			lightList.add(light);
		}
		groupPicker.setItems(lightList);

		// The bridge refresh callback also calls this method. Posting here keeps the adapter
		// refresh on the UI thread whichever thread the caller is on.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.notifyDataSetChanged();
				recyclerView.invalidate();
			}
		});
	}  // end loadSceneLights


	/**
	 * Updates the bridge with the specified brightness level
	 * @param light
	 * @param value
	 */
	@Override
	public void onBrightnessChanged(LightInfo light, int value)
	{	// begin onBrightnessChanged
		// set flag
		modified = true;

		// modified is already set, so a move on a non-dimmable light still counts as a change even
		// though nothing is sent.
		if (!light.state.isBrightnessSet())
			return;

		LightInfo.sendBrightness(app.getSelectedBridgeIp(), app.getSelectedBridgeKey(), app.getSelectedBridgeId(), app, light.lightId,
										   value, "ACTION_UPDATE_RESOURCES", 0);
		light.state.setBrightness(value);
		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}	// end onBrightnessChanged


	/**
	 * Refresh depending on state
	 * @param buttonId
	 */
	@Override
	public void onButtonClicked(int buttonId) {
		// The "Room or group" button of either header (btnSecond, negative_button) shows the room;
		// the "Lights" button (btnFirst, positive_button) selects v1 mode, the room's lights.
		v1Mode = buttonId != R.id.btnSecond && buttonId != R.id.negative_button;
		refreshNameLists();
	}


	/**
	 * Handle group item action
	 * @param item
	 * @param position
	 * @param actionId
	 */
	@Override
	public void onItemAction(Group item, int position, int actionId)
	{  // begin onItemAction
		// Kept so the menu and popup results can find the group after the other activity returns.
		selectedGroup		= item;

		switch (actionId)
		{
			case R.id.toggleSwitch:  // default action
			case R.id.cardView:  // default action
				toggleGroupOn(item, position);
				break;

			case R.id.switchLayout:  	// options popup
				this.showGroupMenu(item, position);
				break;
		}
	}  // end onItemAction


	/**
	 * Handle light item action
	 * @param item
	 */
	@Override
	public void onItemClick(LightInfo item, int position, int actionId)
	{  // begin onItemClick
		// Kept for the popup results in onActivityResult.
		selectedLight = item;

		switch (actionId)
		{
			case R.id.toggleSwitch:  // default action
			case R.id.sliderLayout:  // default action
				toggleLightOn(item, position);
				break;

			case R.id.switchLayout:  	// options popup
			case R.id.imageIcon:	// options menu
				this.showLightMenu(item, position);
				break;
		}
	}  // end onItemClick


	/**
	 * Variable edited
	 * @param adapterId
	 * @param stringValue
	 */
	@Override
	public void onTextEdited(int adapterId, int viewId, String stringValue)
	{  // begin onTextEdited
		modified     = true;

		switch(adapterId) {
			case 1234:
				// Empty text resets to -1, meaning no transition time. Text that does not parse as
				// an integer leaves the previous value unchanged.
				if (stringValue.length() == 0)
					transTime = -1;
				else {
					try {
						transTime = Integer.parseInt(stringValue);
					} catch(Exception e) {}
				}
				break;

			case 2345:
				// Only the text field with id item_edittext changes the scene name.
				if (viewId == R.id.item_edittext) {
					sceneName = stringValue;
				}
				break;

			default:
				break;
		}
	}  // end onTextEdited


	@Override
	public void onValueChanged(int adapterId, int viewId, String text) { onTextEdited(adapterId, viewId, text); }


	/**
	 * Called when a the activities return
	 * @param requestCode
	 * @param resultCode
	 * @param i
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i)
	{  // begin onActivityResult
		super.onActivityResult(requestCode, resultCode, i);

		switch(requestCode) {
			case 567:
				// A gradient result switches the light on locally. It does not touch modified.
				if (resultCode != RESULT_OK || selectedLight == null)
					return;

				// get bundle
				Bundle b = i.getExtras();
				if (b == null)
					return;

				// extract colors and brightness
				int bri = b.getInt("EXTRA_RETURN_BRI");
				ArrayList arrPoints = (ArrayList)b.getSerializable("EXTRA_RETURN_POINTS");

				selectedLight.state.setBrightness(bri);
				selectedLight.setColorStops(arrPoints);
				selectedLight.state.setOn(true);
				adapter.notifyDataSetChanged();
				recyclerView.invalidate();
				break;
			case 234:
				if (resultCode != RESULT_OK)
					return;

				// set flag
				modified = true;

				if (selectedLight == null)
					return;

				// get bundle
				b = i.getExtras();
				if (b == null)
					return;

				int bri_xy = b.getInt("EXTRA_RETURN_BRI");
				int ct_xy = b.getInt("EXTRA_RETURN_CT", -1);
				// A colour temperature of -1 means the popup returned an xy colour. Any other
				// value is applied as colour temperature and x/y are ignored.
				if (ct_xy == -1) {
					float x = b.getFloat("EXTRA_RETURN_X");
					float y = b.getFloat("EXTRA_RETURN_Y");

					selectedLight.state.setBrightness(bri_xy);
					selectedLight.state.setXy(new float[]{x, y});
				} else {
					selectedLight.state.setBrightness(bri_xy);
					selectedLight.setColorFromTemp(ct_xy);
				}
				selectedLight.state.setOn(true);
				adapter.notifyDataSetChanged();
				recyclerView.invalidate();
				break;
			// modified is set before the result check, so even a cancelled group popup makes back
			// ask about saving.
			case 456:
				// set flag
				modified = true;

				if (resultCode != RESULT_OK || selectedGroup == null)
					return;

				// get bundle
				b = i.getExtras();
				if (b == null)
					return;

				bri_xy = b.getInt("EXTRA_RETURN_BRI");
				ct_xy = b.getInt("EXTRA_RETURN_CT", -1);
				if (ct_xy == -1) {
					float x = b.getFloat("EXTRA_RETURN_X");
					float y = b.getFloat("EXTRA_RETURN_Y");

					selectedGroup.brightness = bri_xy;
					selectedGroup.setColor(ApiErrors.xyToColor(new float[]{x, y}, ""));
				} else {
					selectedGroup.brightness = bri_xy;
					selectedGroup.setColorTemp(ct_xy);
				}
				// the edited group is switched on
				selectedGroup.locked = true;
				adapter.notifyDataSetChanged();
				recyclerView.invalidate();

				// refresh everything
				fetchScene();
				break;

			case 123:
				if (resultCode != RESULT_OK) {
					return;
				}
				// get bundle
				b = i.getExtras();
				if (b == null)
					return;

				// -1 means no entry was picked. Ids match those built in showLightMenu.
				int selectedId = b.getInt("EXTRA_SELECTED_ID", -1);
				if (selectedId > -1) {
					switch(selectedId) {
						case 1:
							openLightPopup(selectedLight, true);
							break;

						case 2:
							openLightGradientPopup(selectedLight);
							break;

						case 3:
							openLightPopup(selectedLight, false);
							break;
					}
				}
				break;

			case 345:
				if (resultCode == RESULT_OK) {
					// get bundle
					b = i.getExtras();
					if (b == null)
						return;

					selectedId = b.getInt("EXTRA_SELECTED_ID", -1);
					if (selectedId > -1) {
						switch(selectedId) {
							case 1:
								openGroupPopup(selectedGroup, true);
								break;

							case 3:
								openGroupPopup(selectedGroup, false);
								break;
						}
					}
				}
				break;

			default:
				// do nothing
				break;
		}
	}  // end onActivityResult


	/**
	 * Asks whether to save the changes before leaving
	 */
	@Override
	public void onBackPressed() {
		// Negative button saves, which can fail validation and keep the activity open. Neutral
		// button discards and finishes. Without changes the activity closes at once.
		if (this.isModified()) {
			// show a confirmation dialog
			MessageDialogFragment dialogFragment = MessageDialogFragment.createFromResources(
					this, 2132017773, 2132017772);
			dialogFragment.setNegativeButton(2132017774, new SaveClickListener());
			dialogFragment.setNeutralButton(2132017770, new DiscardClickListener());
			dialogFragment.showDialog(this.getFragmentManager());
		} else {
			// everything OK, finish the activity
			this.finish();
		}
	}


	/********************************* click listener ************************************/

	/**
	 * Discards the changes and finishes the activity
	 */
	private final class DiscardClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{  // onClick
			finish();
		}  // end onClick
	}


	/**
	 * Saves the scene
	 */
	private final class SaveClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{  // onClick
			saveScene();
		}  // end onClick
	}

}
