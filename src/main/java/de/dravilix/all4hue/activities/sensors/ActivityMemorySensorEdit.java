package de.dravilix.all4hue.activities.sensors;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import de.dravilix.all4hue.R;
import androidx.appcompat.app.AppCompatActivity;
import de.dravilix.all4hue.components.MessageDialog;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.SpacingItemDecoration;
import de.dravilix.all4hue.components.list.EditTextItem;
import de.dravilix.all4hue.components.list.ItemListAdapter;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Activity to edit a memory sensor
 *
 */

public class ActivityMemorySensorEdit extends AppCompatActivity implements EditTextItem.OnValueChangedListener {
	private static final String TAG=ActivityMemorySensorEdit.class.getSimpleName();

	private EditTextItem numberItem=null;

	private ItemListAdapter adapter=new ItemListAdapter();
	private MyRecyclerView recyclerView=null;
	private GlobalData globalData=null;

	private int number=0;
	private String name="";

	// to see if something changed
	private boolean changed=false;
	private String lastChange="";


	// button listeners of the confirmation dialog
	private final class SaveListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			saveAndFinish();
		}
	}

	private final class DiscardListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			finish();
		}
	}


	/**
	 * Save the changes and return to previous activity
	 *
	 */
	private void saveAndFinish() {
		// Reuses the launching intent, so the caller's own extras come back with the new values.
		// The name is returned as it was received.
		Intent intent=getIntent();
		intent.putExtra("EXTRA_NUMBER", this.number);
		intent.putExtra("EXTRA_NAME", this.name);
		setResult(RESULT_OK, intent);
		finish();
	}


	/**
	 * The memory number was changed
	 *
	 * @see de.dravilix.all4hue.components.list.EditTextItem.OnValueChangedListener#onValueChanged(int, int, java.lang.String)
	 */
	@Override
	public void onValueChanged(int listPosition, int viewID, String newValue) {
		this.changed=true;

		// Invalid input still marks the sensor as changed.
		try {
			this.number=Integer.parseInt(newValue);
		} catch (Exception e) {
			// invalid input keeps the previous number
		}
	}


	/**
	 * Back button was pressed
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if (this.changed) {
			// The id must match a case in onCreateDialog, otherwise no confirmation appears.
			showDialog(100);
		} else {
			finish();
		}
	}


	/**
	 * Create the activity and setup GUI
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
		this.globalData=(GlobalData) getApplicationContext();

		// The default name is used both as the title and as the EXTRA_NAME returned, when the
		// caller sends none.
		this.name=getString(R.string.title_activity_sensor_memory);

		// set result to canceled
		setResult(RESULT_CANCELED, getIntent());

		a((Toolbar) findViewById(R.id.main_toolbar));

		this.recyclerView=(MyRecyclerView) findViewById(R.id.list_view);

		// load the sensor data from the intent
		extras=getIntent().getExtras();
		if (extras != null) {
			this.number=extras.getInt("EXTRA_NUMBER", 0);
			this.name=extras.getString("EXTRA_NAME", getString(R.string.title_activity_sensor_memory));
			this.lastChange=extras.getString("EXTRA_LAST_CHANGE", "");
		}

		// create Views and add it to the list adapter
		this.numberItem=new EditTextItem(
			this,
			getString(R.string.sensor_memory_current_title),
			getString(R.string.sensor_memory_current_text),
			Integer.toString(this.number),
			1234);
		this.numberItem.setOnValueChangedListener(this);
		this.adapter.addItem(this.numberItem);

		setTitle(this.name);

		// add the list adapter to the recyclerView
		this.recyclerView.a(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.RecyclerViewSpacing)));
		this.recyclerView.setAdapter(this.adapter);

		g().b(true);
		g().c(true);
	}


	/**
	 * Define the different dialogs used in this activity. Needed before the dialogs can get touched
	 *
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		MessageDialog dlg;

		switch (id) {
		case 100:
			// The dialog is shown here through the fragment manager.
			dlg=MessageDialog.newInstance(this, R.string.dialog_confirmation_title, R.string.dialog_confirmation_text);
			dlg.setPositiveButton(R.string.dialog_yes, new SaveListener());
			dlg.setNegativeButton(R.string.dialog_no, new DiscardListener());
			dlg.show(getFragmentManager());
			break;
		}

		return super.onCreateDialog(id);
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
		switch (item.getItemId()) {
		case android.R.id.home: // the home/back button
			onBackPressed();
			break;

		case R.id.actionbar_check: // the tick shown at the action bar
			// The tick saves without a confirmation, even when nothing was changed.
			saveAndFinish();
			break;

		}

		return super.onOptionsItemSelected(item);
	}
}
