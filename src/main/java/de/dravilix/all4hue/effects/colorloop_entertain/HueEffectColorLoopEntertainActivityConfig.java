/*
 * Configures a color-loop entertainment effect. onCreate reads the current settings from the
 * launching intent's extras and builds section adapters for the bridge list, the group list, the
 * colors, the speed and brightness sliders and a sync toggle. All of these sections are stacked in
 * one ItemAdapter shown by the RecyclerView. refreshLists resolves the chosen bridge by MAC,
 * reloads its groups, and switches between the full set of sections and the empty-state section.
 * Click, slider and color-picker callbacks update the fields, and saveAndFinish writes them back
 * into the same intent as an OK result, while backing out with changes prompts through dialog 100.
 */
package de.dravilix.all4hue.effects.colorloop_entertain;

import bridge.api.BridgeInfo;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.Group;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.MessageDialogFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityConfigColors;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.ColorChipAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.ItemAdapter;
import app.hue.ui2.GradientButtonAdapter;
import app.hue.ui2.FormattedSliderAdapter;
import app.ui.devices.BulbListAdapter;

public class HueEffectColorLoopEntertainActivityConfig extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, BulbListAdapter.OnItemClickListener, GradientButtonAdapter.OnActionListener, FormattedSliderAdapter.OnValueChangedListener{

	/**
	 * Request code for the color picker started in onAction and matched again in onActivityResult.
	 */
	private final static int ACTION_PICK_COLOR = 1000;

	/**
	 * One NamedItem per BridgeInfo in groups, in the same order, so a row position indexes groups
	 * directly.
	 */
	private ArrayList groupRows = null;
	private SelectableListAdapter3 groupAdapter = null;
	private ArrayList<Group> groupList = new ArrayList<Group>();;
	private BulbListAdapter lightAdapter = null;
	/**
	 * Key returned by adapterManager.addSection for the light/group section; it is empty while
	 * that section is not shown, so refreshLists never adds or removes a section twice. The other
	 * *State strings follow the same rule for their sections.
	 */
	private String lightState = "";
	private GradientButtonAdapter colorAdapter = null;
	private String colorState = "";
	private FormattedSliderAdapter settingsAdapter = null;
	private String settingsState = "";
	private ArrayList synchRows = new ArrayList();
	private SelectableListAdapter3 synchAdapter = null;
	private String synchState = "";
	private ColorChipAdapter emptyAdapter = null;
	private String emptyState = "";
	private ItemAdapter adapterManager = new ItemAdapter();
	private MyRecyclerView recyclerView = null;

	/**
	 * Set by the sliders and the color picker; onBackPressed also compares group, MAC and sync
	 * against their initial values.
	 */
	private boolean changed = false;

	private GlobalData app = null;
	private ArrayList colors = new ArrayList();
	private String initialGroup = "0";
	private int selectedLightIndex = 0;
	private int selectedGroupIndex = 0;
	private boolean synch = false;
	private boolean initialSynch = false;
	private String mac = "";
	private String initialMac = "";
	/**
	 * Bridge whose groups fill groupList; resolved anew on every refreshLists call.
	 */
	private Bridge group = null;
	private String groupId = "0";
	private ArrayList groups = null;
	/**
	 * Field defaults; onCreate clamps the incoming values to 20..120 seconds and 1..254
	 * brightness.
	 */
	private int speedSeconds = 20;
	private int brightness = 254;

	/**
	 * Rebuilds the group sections for the bridge named by mac and restores the selections; called
	 * from onCreate and whenever another bridge row is clicked.
	 */
	private void refreshLists()
	{
		// An empty MAC skips the lookup, and an unknown one leaves group null, so both fall back
		// to bridge 0.
		if (mac.length() > 0)
			group = app.findBridgeByMac(mac);

		if (group == null)
			group = app.getBridge(0);

		selectedGroupIndex = 0;
		groupAdapter.selectItem(0);

		// Selects the bridge row whose MAC matches; if none matches, row 0 stays selected and mac
		// takes that row's MAC, so the saved result names the bridge actually shown.
		boolean found = false;
		for (int i = 0; i < groups.size(); i++)
		{
			if (((BridgeInfo)groups.get(i)).macAddress.equalsIgnoreCase(mac))
			{
				groupAdapter.selectItem(i);
				selectedGroupIndex = i;
				found = true;
				break;
			}
		}

		if (!found)
			mac = ((BridgeInfo)groups.get(selectedGroupIndex)).macAddress;

		group.setAllGroupsSelected(false);
		groupList.clear();
		groupList.addAll(group.getGroupsWithState());
		lightAdapter.setItems(groupList);

		// With no groups, every editing section is removed and only the empty-state chip section
		// remains; saveAndFinish then refuses to save.
		if (groupList.size() == 0)
		{
			if (lightState.length() > 0)
			{
				adapterManager.removeSection(lightState);
				lightState = "";
			}
			if (colorState.length() > 0)
			{
				adapterManager.removeSection(colorState);
				colorState = "";
			}
			if (settingsState.length() > 0)
			{
				adapterManager.removeSection(settingsState);
				settingsState = "";
			}
			if (synchState.length() > 0)
			{
				adapterManager.removeSection(synchState);
				synchState = "";
			}
			if (emptyState.length() == 0)
			{
				emptyState = adapterManager.addSection(emptyAdapter);
			}
		}
		else
		{
			if (lightState.length() == 0)
			{
				lightState = adapterManager.addSection(lightAdapter);
			}
			if (colorState.length() == 0)
			{
				colorState = adapterManager.addSection(colorAdapter);
			}
			if (settingsState.length() == 0)
			{
				settingsState = adapterManager.addSection(settingsAdapter);
			}
			if (synchState.length() == 0)
			{
				synchState = adapterManager.addSection(synchAdapter);
			}
			if (emptyState.length() > 0)
			{
				adapterManager.removeSection(emptyState);
				emptyState = "";
			}

			lightAdapter.setSelectedPosition(0);
			selectedLightIndex = 0;

			// Re-selects the stored groupId if this bridge has it; on a match the method refreshes
			// the views itself and returns early.
			if (groupId.length() > 0)
			{
				for (int i = 0; i < groupList.size(); i++)
				{
					if (groupList.get(i).id.equalsIgnoreCase(groupId))
					{
						lightAdapter.setSelectedPosition(i);
						selectedLightIndex = i;

						adapterManager.notifyDataSetChanged();
						recyclerView.invalidate();

						return;
					}
				}
			}

			// No match, for example groupId "0" after a bridge switch: default to the first group
			// and store its id so the result always names an existing group.
			selectedLightIndex = 0;
			groupId = lightAdapter.getItem(0).id;
			lightAdapter.setSelectedPosition(0);
		}

		adapterManager.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	/**
	 * With no groups only a toast is shown, and finish keeps the RESULT_CANCELED set in onCreate;
	 * otherwise the settings go back in the launching intent under the same keys onCreate read
	 * them from, as RESULT_OK.
	 */
	private void saveAndFinish()
	{
		if (groupList.size() == 0)
		{
			Toast.makeText(this, getString(R.string.select_light), Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent newIntent = getIntent();
			newIntent.putIntegerArrayListExtra("EXTRA_DATA_COLORS", colors);
			newIntent.putExtra("EXTRA_DATA_GROUP", groupId);
			newIntent.putExtra("EXTRA_DATA_SPEED_SECONDS", speedSeconds);
			newIntent.putExtra("EXTRA_DATA_BRIGHTNESS", brightness);
			newIntent.putExtra("EXTRA_DATA_SYNCH", synch);
			newIntent.putExtra("EXTRA_DATA_MAC", mac);
			setResult(RESULT_OK, newIntent);
		}

		finish();
	}

	/**
	 * Serves both SelectableListAdapter3 lists, told apart by the list id passed at construction:
	 * 345 is the sync toggle, 123 the bridge list.
	 */
	@Override public void onItemClick(NamedItem item, int position, int viewId, int listId)
	{
		switch (listId)
		{
		case 345:
		{
			item.flagged = item.flagged ? false : true;
			synch = item.flagged;
			synchAdapter.setItems(synchRows);
			adapterManager.notifyDataSetChanged();
			recyclerView.invalidate();
			break;
		}
		case 123:
		{
			selectedGroupIndex = position;
			BridgeInfo info = (BridgeInfo)groups.get(position);

			// Clicking the bridge already shown does nothing; another bridge resets groupId to "0"
			// so refreshLists falls back to that bridge's first group.
			if (!mac.equals(info.macAddress))
			{
				mac = info.macAddress;
				groupAdapter.selectItem(selectedGroupIndex);

				groupId = "0";
				refreshLists();
			}

			break;
		}
		}
	}

	/**
	 * Index 0 is speed and 1 is brightness, matching the order of the list handed to
	 * settingsAdapter in onCreate; values are offsets from the minimums, so position 10 gives 30
	 * seconds and brightness position 0 gives 1.
	 */
	@Override public void onValueChanged(int id, int index, int value)
	{
		changed = true;

		switch (index)
		{
			case 0:
			{
				speedSeconds = value + 20;
				break;
			}
			case 1:
			{
				brightness = value + 1;
				break;
			}
		}
	}

	/**
	 * firstId is the row position in groupList, which is also the adapter's selected position.
	 */
	@Override public void onItemClick(Group group, int firstId, int secondId)
	{
		selectedLightIndex = firstId;
		groupId = groupList.get(firstId).id;

		lightAdapter.setSelectedPosition(selectedLightIndex);

		adapterManager.notifyDataSetChanged();
		recyclerView.invalidate();
	}

	/**
	 * Hands the current colors to the picker; the reply arrives in onActivityResult.
	 */
	@Override public void onAction()
	{
		Intent myIntent = new Intent(this, ActivityConfigColors.class);
		myIntent.putExtra("EXTRA_DATA_COLORS", colors);
		startActivityForResult(myIntent, ACTION_PICK_COLOR);
	}

	/**
	 * Only an OK result carrying extras replaces the colors and marks a change; a cancelled picker
	 * leaves everything as it was.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );

		if (requestCode == ACTION_PICK_COLOR)
		{
			if( resultCode == RESULT_OK )
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					colors = extras.getIntegerArrayList("EXTRA_DATA_COLORS");

					colorAdapter.updateColors(colors);
					adapterManager.notifyDataSetChanged();
					recyclerView.invalidate();

					changed = true;
				}
			}
		}
	}

	/**
	 * Prompts with dialog 100 when anything differs from the values captured in onCreate,
	 * otherwise closes without a result change.
	 */
	@Override
	public void onBackPressed()
	{
		if (!initialGroup.equals(groupId))
			changed = true;
		if (!mac.equals(initialMac))
			changed = true;
		if (initialSynch != synch)
			changed = true;

		if (changed)
		{
			showDialog(100);
		}
		else
			finish();
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recyclerview_one);

		app = (GlobalData)getApplicationContext();

		// Default result, so every exit other than a successful save reports cancellation with the
		// unchanged intent.
		setResult(RESULT_CANCELED, getIntent());

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = findViewById(R.id.recyclerView);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			colors = extras.getIntegerArrayList("EXTRA_DATA_COLORS");
			groupId = extras.getString("EXTRA_DATA_GROUP", "0");
			// Missing extras fall back to 30 seconds, 254 brightness, sync on and no MAC; without
			// any extras the fields keep their declared values.
			speedSeconds = extras.getInt("EXTRA_DATA_SPEED_SECONDS", 30);
			brightness = extras.getInt("EXTRA_DATA_BRIGHTNESS", 254);
			synch = extras.getBoolean("EXTRA_DATA_SYNCH", true);
			mac = extras.getString("EXTRA_DATA_MAC", "");
		}

		groups = BridgeInfo.loadAll(app);
		groupRows = new ArrayList();
		for (int i = 0; i < groups.size(); i++)
		{
			BridgeInfo g = (BridgeInfo)groups.get(i);
			groupRows.add(new NamedItem(g.name, "", "", 0));
		}

		groupAdapter = new SelectableListAdapter3(this, groupRows, getString(R.string.group), getString(R.string.groups_comments), 123);
		groupAdapter.setUseAltIcons(true);
		// The bridge list is made selectable only when exactly one bridge is loaded.
		groupAdapter.setSelectable(groups.size() == 1);
		groupAdapter.setClickListener(this);
		adapterManager.addSection(groupAdapter);

		emptyAdapter = new ColorChipAdapter(
				this,
				getString(R.string.default_colors),
				getString(R.string.default_colors_comments),
				getString(R.string.default_colors_bugs),
				1234);

		colorAdapter = new GradientButtonAdapter(this,
				getString(R.string.colors),
				getString(R.string.colors_comments),
				colors);
		colorAdapter.setOnActionListener(this);

		lightAdapter = new BulbListAdapter(this, groupList, getString(R.string.groups_title), getString(R.string.colorloop_entertain_effect_bugs));
		lightAdapter.setItemClickListener(this);


		// Clamp before converting to slider offsets, e.g. 150 seconds becomes 120 and then
		// position 100.
		if (speedSeconds > 120)
			speedSeconds = 120;
		if (speedSeconds < 20)
			speedSeconds = 20;

		int pos_seconds = speedSeconds - 20;

		if (brightness > 254)
			brightness = 254;
		if (brightness < 1)
			brightness = 1;

		int pos_brightness = brightness - 1;

		// Order matters: onValueChanged maps index 0 to speed and index 1 to brightness.
		List<Integer> nums = Arrays.asList(pos_seconds, pos_brightness);
		ArrayList<Integer> list = new ArrayList<Integer>(nums);

		settingsAdapter = new FormattedSliderAdapter(this,
				getString(R.string.colorloop_effect_settings),
				getString(R.string.colorloop_effect_settings_comments),
				list, 234);
		settingsAdapter.setOnValueChangedListener(this);

		initialSynch = synch;

		synchRows.add(new NamedItem(getString(R.string.entertainment_sync), "", "", 0, synch));
		synchAdapter = new SelectableListAdapter3(this, synchRows, "", "", 345);
		synchAdapter.setClickListener(this);
		synchAdapter.setSelectable(true);

		// Captured before refreshLists, which may replace mac and groupId with fallbacks; such
		// replacements then count as changes when backing out.
		initialMac = mac;
		initialGroup = groupId;
		refreshLists();

		recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_offset)));
		recyclerView.setAdapter(adapterManager);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	/**
	 * Dialog 100 is shown as a MessageDialogFragment with Save and Don't-save buttons, and the
	 * method still returns the superclass result.
	 */
	@Override protected Dialog onCreateDialog(int id)
	{
		if (id == 100)
		{
			MessageDialogFragment dialog = MessageDialogFragment.createFromResources(
					this,
					R.string.save_changes,
					R.string.save_changes_summary);

			dialog.setNegativeButton(R.string.save, new SaveListener());

			dialog.setNeutralButton(R.string.do_not_save, new DiscardListener());

			dialog.showDialog(getFragmentManager());
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Save button: stores the result exactly like the toolbar save item.
	 */
	private final class SaveListener implements DialogInterface.OnClickListener
	{
		@Override public void onClick(DialogInterface dialog, int which)
		{
			saveAndFinish();
		}
	}

	/**
	 * Don't-save button: finishes, keeping the RESULT_CANCELED set in onCreate.
	 */
	private final class DiscardListener implements DialogInterface.OnClickListener
	{
		@Override public void onClick(DialogInterface dialog, int which)
		{
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_standard_save, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home arrow routes through onBackPressed so the unsaved-change prompt applies there too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_save:
			{
				saveAndFinish();
				break;
			}
			case android.R.id.home:
			{
				onBackPressed();
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}
}
