/*
 * Shows a read-only view of a sensor passed in as a serialized object: an info section with
 * manufacturer, model id and type, followed by a section with one row for each button event found
 * in the sensor's rules. Nothing can be edited, so back, up and the save item all just finish,
 * leaving the RESULT_CANCELED set in onCreate as the result.
 */
package de.dravilix.all4hue.activities.sensors;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.ButtonEvent;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityFohSensorEdit extends AppCompatActivity {

	private SelectableListAdapter3		valuesSection    = null;
	private SelectableListAdapter3		infoSection      = null;

	/**
	 * Raw lists of NamedItem rows, handed to the two SelectableListAdapter3 sections in onCreate.
	 */
	private ArrayList					sensorValues     = new ArrayList();
	private ArrayList					sensorInfo       = new ArrayList();
	private ItemAdapter					adapter          = new ItemAdapter();
	private MyRecyclerView				recyclerView     = null;
	private GlobalData					app              = null;

	private boolean						dirty            = false;
	private String						lastChange       = "";

	private MySensor					sensor           = null;

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_toolbar_recycler);

		// Save application class instance reference
		app = (GlobalData) this.getApplicationContext();

		// Default result if the user leaves without saving
		this.setResult(RESULT_CANCELED, this.getIntent());

		// Initialize RecyclerView and adapter
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		recyclerView = this.findViewById(R.id.recyclerView);

		// Get data from intent
		Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			// sensor is only set when extras exist, yet the loop below dereferences it, so the
			// starting intent must carry EXTRA_SENSOR_DATA.
			sensor      = (MySensor) extras.getSerializable("EXTRA_SENSOR_DATA");
			lastChange  = extras.getString("EXTRA_LAST_CHANGE", "");
		}

		// Fill data for scrolling list
		for(Object rule : sensor.rules) {
			// Each rule must itself be a list whose elements are ButtonEvent; every event becomes
			// one row whose text is its label and description joined by a space, and its value
			// becomes the row's order.
			for(Object e : (ArrayList) rule) {
				ButtonEvent event = (ButtonEvent) e;
				String desc = String.format(Locale.ROOT, "%s %s", event.getLabel(), event.getDescription(app));
				NamedItem item = new NamedItem(desc, "", "", 0);
				item.setOrder(event.getValue());
				sensorValues.add(item);
			}
		}

		// Info rows show manufacturer, model id and sensor type, each under its own label.
		sensorInfo.add(new NamedItem(this.getString(2132019482), sensor.manufacturer, ""));
		sensorInfo.add(new NamedItem(this.getString(2132019483), sensor.modelId, ""));
		sensorInfo.add(new NamedItem(this.getString(2132019486), sensor.type, ""));

		// The info section is added before the values section, so it is listed first; 2345 and
		// 1234 are the ids the two sections are created with.
		infoSection = new SelectableListAdapter3(this,
				sensorInfo,
				this.getString(2132019485),
				this.getString(2132019484),
				2345,
				2131624086);
		adapter.addSection(infoSection);

		valuesSection = new SelectableListAdapter3(this,
				sensorValues,
				this.getString(2132019466),
				this.getString(2132019465),
				1234,
				2131624076);
		adapter.addSection(valuesSection);

		// Set Action Bar values
		this.setTitle(sensor.name);

		// Prepare RecyclerView
		recyclerView.addItemDecoration(new SpacingDecoration(
				getResources().getDimensionPixelOffset(2131165212)));

		//Configure RecyclerView
		recyclerView.setAdapter(adapter);

		// Enable the 'up' navigation button on the toolbar
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and the save item share one case, and both end in onBackPressed, which only
		// finishes.
		switch(item.getItemId()) {
			// Upon selecting the back/home button in Action Bar
			case android.R.id.home:
			case R.id.action_save:
				this.onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
