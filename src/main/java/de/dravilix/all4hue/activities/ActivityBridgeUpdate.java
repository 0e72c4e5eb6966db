/*
 * Edits the update settings of one bridge: whether updates are on and the time they run, with a
 * read-only row showing when the settings last changed. onCreate picks the bridge by the MAC
 * passed in the intent or falls back to the app's selected bridge. It seeds mode and the time
 * fields from the bridge settings and builds the recycler view from adapter sections added in
 * turn. The click and time listeners set changed. Saving writes an ON flag and a formatted TIME
 * string into the result intent. Leaving with unsaved changes first asks whether to save or
 * discard.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TimePickerItem;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityBridgeUpdate extends AppCompatActivity {

	private GlobalData		  		app					= null;
	private Bridge				  	bridge				= null;
	private TimePickerItem			timePicker			= null;
    private SelectableListAdapter3	lastChangeAdapter	= null;
    private SelectableListAdapter3	modeAdapter			= null;

    private ItemAdapter				adapterGroup		= new ItemAdapter();
    private MyRecyclerView 			recyclerView 		= null;
	/**
	 * Set by any mode click or time change; onBackPressed uses it to decide whether to ask before
	 * leaving.
	 */
	private boolean					changed				= false;
	private String					mac					= "";
	/**
	 * Index into the two-entry mode list built in onCreate: 1 means updates on, 0 means off.
	 */
	private int						mode				= 0;
	private int						hour				= 0;
	private int						minute				= 0;
	private int						second				= 0;
	

	private void saveResult() {
		Intent			  		result;
		boolean				  	state;
		String				  	time;

		// Only mode 1 maps to true; any other value is reported as off.
		state = (mode == 1) ? true : false;
		// Locale.ROOT keeps ASCII digits whatever the device locale, so hour 3, minute 5 and
		// second 0 give "T03:05:00". If the bridge had no update time, all three stay 0 and the
		// result is "T00:00:00".
		time = String.format(Locale.ROOT, "T%02d:%02d:%02d", hour, minute, second);
		
		result = getIntent();
		result.putExtra("ON", state);
		result.putExtra("TIME", time);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
	

	/*
	 * discard changes and close activity
	 */
	private final class DiscardListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
	

	/*
	 * save changes and close activity
	 */
	private final class ConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			saveResult();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		MessageDialogFragment dialog;		
		// Without changes the activity closes and no result is set here.
		if (!changed) {
			finish();
		}
		else {
			dialog = MessageDialogFragment.createFromResources(this, 2132017773, 2132017255);
			// The negative button saves and the neutral one discards. The dialog is shown through
			// the fragment manager.
			dialog.setNegativeButton(2132017799, new ConfirmListener());
			dialog.setNeutralButton(2132017788, new DiscardListener());
			dialog.showDialog(getFragmentManager());
		}
	}
	
	
	/*
	 * called on activity creation
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent;
		BaseBundle extras;
		ArrayList<NamedItem>	items;

		setContentView(R.layout.activity_toolbar_recycleview);

		app = (GlobalData)getApplicationContext();

		intent = getIntent();
		extras = intent.getExtras();
		if (extras != null) {
			mac = extras.getString("EXTRA_MAC", "");
		}
		
		// With no MAC extra, or an empty one, the app's currently selected bridge is edited
		// instead.
		if ((mac != null) && (mac.length() > 0)) {
			bridge = app.findBridgeByMac(mac);
		}
		else {
			bridge = app.getSelectedBridge();
		}
		
		// set up the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = (MyRecyclerView) findViewById(R.id.recycleview);

		ActionRowAdapter	actionRow = new ActionRowAdapter(this.app, getString(2132019815), "", 0);
		adapterGroup.addSection(actionRow);

		// Mode starts at 0 and becomes 1 only when the bridge reports updates as on, so the
		// preselected row matches the stored setting.
		mode = 0;
		if (bridge.getSettings().updateOn) {
			mode = 1;
		}


		items = new ArrayList<>();
		items.add(new NamedItem(getString(2132019816), "", "", 0));
		items.add(new NamedItem(getString(2132019817), "", "", 0));
		modeAdapter = new SelectableListAdapter3(this, items, getString(2132019820), getString(2132019819), 0);
        modeAdapter.setUseAltIcons(true);
		modeAdapter.setSelectable(true);
		modeAdapter.selectItem(mode);
		// The click position is stored directly as mode, so reordering the two items above would
		// swap which row means on.
		modeAdapter.setClickListener(new SelectableListAdapter3.ItemClickListener() {
			@Override
			public void onItemClick(NamedItem namedItem, int position, int viewId, int groupId) {
				changed = true;

				// most recently clicked item becomes the selected item
				mode = position;
				modeAdapter.selectItem(position);
                adapterGroup.notifyDataSetChanged();
				// need to redraw so that the change can take place
				recyclerView.invalidate();
			}
		});
		adapterGroup.addSection(modeAdapter);


		// The time row is added only when the bridge has an update time; otherwise hour, minute
		// and second stay 0.
		if (bridge.getSettings().updateTime != null) {
			hour = bridge.getSettings().updateTime.getHours();
			minute = bridge.getSettings().updateTime.getMinutes();
			second = bridge.getSettings().updateTime.getSeconds();
			timePicker = new TimePickerItem(this, getString(2132019809), getString(2132019808), hour, minute, second);
			timePicker.setListener(new TimePickerItem.TimeListener() {
				@Override
				public void onTimeChanged(int h, int m, int s) {
					changed = true;
					hour = h;
					minute = m;
					second = s;
                    adapterGroup.notifyDataSetChanged();
					// need to redraw so that the change can take place
					recyclerView.invalidate();
				}
			});
			adapterGroup.addSection(timePicker);
		}


		// Shows the last change as a single item, formatted in medium date and time style in the
		// device's default timezone.
		if (bridge.getSettings().lastChange != null) {
			DateFormat			df;
			String				txt;

			items = new ArrayList<>();
			df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			df.setTimeZone(TimeZone.getDefault());
			txt = df.format(bridge.getSettings().lastChange);
			items.add(new NamedItem(txt, "", "", -1));
			lastChangeAdapter = new SelectableListAdapter3(this, items, getString(2132019800), getString(2132019798), 0);
			lastChangeAdapter.setSelectable(true);
            adapterGroup.addSection(lastChangeAdapter);
		}


		// display name of the selected bridge
		this.setTitle(bridge.getSettings().name);
		
		// add custom item spacing
		int spacing = getResources().getDimensionPixelOffset(2131165212);
		recyclerView.addItemDecoration(new SpacingDecoration(spacing));
		
		// attach adapter to recyclerView
		recyclerView.setAdapter(adapterGroup);
		
        // display home as up with "<" style button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.saveonly, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
			onBackPressed();
            break;

		// Saves and finishes without asking, even when nothing changed.
		case R.id.action_save:
			saveResult();
            break;

		default:
			break;
        }
        return super.onOptionsItemSelected(item);
    }


}
