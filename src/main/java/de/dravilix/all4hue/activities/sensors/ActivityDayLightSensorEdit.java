/*
 * Edits a daylight sensor's location and sunrise/sunset values and returns them to the calling
 * activity as intent extras. onCreate reads the current values from the starting intent, builds
 * four list sections and registers itself as their listener, so edits reach the string fields
 * through onValueChanged and onTextEdited and set the changed flag. The location action checks the
 * coarse location permission, asks for it through a dialog when missing, and then fills longitude
 * and latitude from the best provider's last known fix. Location updates run from onResume to
 * onPause, but only once permission has been recorded. The save item, or the save button of the
 * back prompt, runs saveAndFinish, which writes the result extras.
 */
package de.dravilix.all4hue.activities.sensors;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ColorChipAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.CoordinateFormat;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;
import app.sensors.ui.SensorEditAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.BridgeInfo;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ActivityDayLightSensorEdit extends AppCompatActivity
	implements LocationListener,
			   SensorEditAdapter.ValueChangeListener,
			   EditTextItemAdapter.OnTextEditListener,
			   SensorEditAdapter.ActionListener {

	private ColorChipAdapter		daytimeItem        = null;
	private SensorEditAdapter		locationItem       = null;
	private EditTextItemAdapter		sunriseItem        = null;
	private EditTextItemAdapter		sunsetItem         = null;

	private ItemAdapter				adapter            = new ItemAdapter();
	private MyRecyclerView			recyclerView       = null;
	private GlobalData				app                = null;

	/**
	 * Coordinates and sunrise/sunset are kept as the text shown or typed; saveAndFinish formats or
	 * parses them only when the result is built.
	 */
	private String					longitude          = "0.0";
	private String					latitude           = "0.0";
	private String					sunrise            = "0";
	private String					sunset             = "0";
	/**
	 * Set by either edit callback; it makes onBackPressed show the save prompt instead of
	 * finishing at once.
	 */
	private boolean					changed            = false;
	private LocationManager			locationManager    = null;
	private String					provider           = "";
	/**
	 * Holds the newest fix, from getLastKnownLocation or from onLocationChanged.
	 */
	private Location				location           = null;
	/**
	 * Chooses which location hint onCreate shows on newer bridges.
	 */
	private boolean					configured         = false;
	private String					lastChange         = "";
	private boolean					daytime            = false;
	private Bridge					settings           = null;
	/**
	 * Becomes true only after a permission check or grant; the start, stop and fill helpers return
	 * at once while it is false, so the first onResume makes no location call.
	 */
	private boolean					locationGranted    = false;

	/**
	 * The Listener for "Save" after the user has been notified about unsaved changes
	 */
	private final class SaveClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			saveAndFinish();
		}
	}

	/**
	 * The Listener for "Cancel" after the user has been notified about unsaved changes
	 */
	private final class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	/**
	 * The Listener that requests the missing permissions from the user.
	 */
	private final class PermissionRequestListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Code 201 is matched in onRequestPermissionsResult, which fills the location when the
			// user grants access.
			requestPermissions(new String[] {"android.permission.ACCESS_COARSE_LOCATION"},
					201);
		}
	}

	/**
	 * The Listener that does nothing.
	 */
	private final class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) { }
	}

	/**
	 * Checks if all required data is available and returns to Caller
	 */
	private void saveAndFinish() {
		// Get calling intent, fill with data
		Intent intent = this.getIntent();

		// Check for all required data
		if(longitude.length() == 0 || latitude.length() == 0) {
			// An empty coordinate only shows a message and skips both coordinate extras; the
			// method still writes sunrise, sunset and RESULT_OK, and because the starting intent
			// is reused, any coordinate extras it arrived with are returned unchanged.
			Toast.makeText(app, 2132019427, Toast.LENGTH_LONG).show();
		} else {
			intent.putExtra("EXTRA_LONGITUDE", CoordinateFormat.formatLongitude(longitude));
			intent.putExtra("EXTRA_LATITUDE", CoordinateFormat.formatLatitude(latitude));
		}

		// Empty text writes nothing, so the incoming EXTRA_SUNRISE stays in the reused intent;
		// text that is not an integer, such as "1a", is sent as 0 because the failed parse leaves
		// r at 0.
		if(sunrise.length() > 0) {
			int r = 0;

			try {
				r = Integer.parseInt(sunrise);
			} catch(Exception e) {
				// Fall back to 0 on invalid input
			}

			intent.putExtra("EXTRA_SUNRISE", r);
		}

		// Same rules as sunrise: "-15" is sent as -15, "abc" as 0, and empty text keeps the
		// incoming EXTRA_SUNSET.
		if(sunset.length() > 0) {
			int s = 0;

			try {
				s = Integer.parseInt(sunset);
			} catch(Exception e) {
				// Fall back to 0 on invalid input
			}

			intent.putExtra("EXTRA_SUNSET", s);
		}

		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Fills the two location rows from the last known fix, or shows a message when there is no fix
	 * or the call was refused; it is reached from onActionClick and from a granted permission
	 * request.
	 */
	private void fillLocationFromLastKnown() {
		if(locationGranted == false) {
			return;
		}

		// Start listening for updates and use the last known location of the provider
		boolean accurate = true;
		try {
			// Registering for updates first also sets provider, which getLastKnownLocation needs,
			// and lets later fixes arrive through onLocationChanged.
			this.startLocationUpdates();
			location = locationManager.getLastKnownLocation(provider);
		} catch(SecurityException se) {
			// A refused call marks the result unusable and opens dialog 102; the else branch below
			// then shows the toast as well.
			accurate = false;
			this.showDialog(102);
		}

		if(location != null && accurate) {
			// The English locale forces a dot as decimal separator and four decimals are kept, so
			// a longitude of 8.68 becomes "8.6800" before CoordinateFormat is applied.
			String lon =
				CoordinateFormat.formatLongitude(String.format(Locale.ENGLISH, "%03.04f", location.getLongitude()));
			// Indexes 0 and 1 are the longitude and latitude rows, in the order of the value list
			// passed in onCreate.
			locationItem.setValue(0, lon);

			String lat =
				CoordinateFormat.formatLatitude(String.format(Locale.ENGLISH, "%03.04f", location.getLatitude()));
			locationItem.setValue(1, lat);

			// The section's values changed outside the list's own edit path, so the whole list is
			// redrawn.
			adapter.notifyDataSetChanged();
			recyclerView.invalidate();

		} else {
			Toast.makeText(this.getApplicationContext(),
					this.getString(2132019419), Toast.LENGTH_LONG).show();
		}

		return;
	}

	/**
	 * Registers this activity for updates from the provider that getBestProvider picks with empty
	 * Criteria, disabled ones included, at most every 5000 ms or 100 m of movement; without
	 * recorded permission or a manager it does nothing.
	 */
	private void startLocationUpdates() {
		if(locationGranted == false) {
			return;
		}

		try {
			if(locationManager != null) {
				Criteria criteria = new Criteria();
				provider = locationManager.getBestProvider(criteria, false);
				locationManager.requestLocationUpdates(provider, 5000, 100, this);
			}
		} catch(SecurityException se) {
			// A refusal here is dropped quietly; fillLocationFromLastKnown handles its own refusal
			// with dialog 102.
			return;
		}

		return;
	}

	private void stopLocationUpdates() {
		if(locationGranted == false) {
			return;
		}

		try {
			if(locationManager != null) {
				// Called from onPause, so the listener is not kept while the screen is in the
				// background.
				locationManager.removeUpdates(this);
			}
		} catch(SecurityException se) {
			return;
		}

		return;
	}

	/**
	 * Runs when the location section's action is pressed: with coarse location already granted it
	 * fills the rows at once, otherwise dialog 101 explains and offers the permission request.
	 */
	@Override
	public void onActionClick() {
		// Check system permissions for current setting
		if(checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			locationGranted = true;
			fillLocationFromLastKnown();
		} else {
			locationGranted = false;
			this.showDialog(101);
		}

		return;
	}

	@Override
	public void onTextEdited(int adapterId, int viewId, String data) {
		changed = true;

		// 123 is the sunrise field and 234 the sunset field, the ids given to the two
		// EditTextItemAdapters in onCreate; the text is stored unparsed, and any other id still
		// sets changed.
		switch(adapterId) {
		case 123:
			sunrise = data;
			break;

		case 234:
			sunset = data;
			break;
		}

		return;
	}

	@Override
	public void onValueChanged(int id, String data) {
		changed = true;

		// Ids 0 and 1 follow the value list given to the SensorEditAdapter in onCreate: longitude
		// first, then latitude.
		switch(id) {
		case 0: // Longitude edit field
			longitude = data;
			break;

		case 1: // Latitude edit field
			latitude = data;
			break;
		}

		return;
	}

	@Override
	public void onBackPressed() {
		// Dialog 100 offers save, which runs saveAndFinish, or discard, which finishes with the
		// RESULT_CANCELED set in onCreate.
		if(changed) {
			// Ask the user if he/she wants to save pending changes
			this.showDialog(100);

		} else {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_toolbar_recycler);

		// Save application class instance reference
		app = (GlobalData) this.getApplicationContext();

		// Default result if the user leaves without saving
		this.setResult(RESULT_CANCELED, this.getIntent());

		// Get data from intent
		Bundle extras = this.getIntent().getExtras();
		// Without extras the field defaults stay in place: coordinates "0.0" and offsets "0".
		if(extras != null) {
			longitude   = extras.getString("EXTRA_LONGITUDE", "0.0");
			latitude    = extras.getString("EXTRA_LATITUDE", "0.0");
			// The offsets arrive as ints and are turned into text for the edit fields, so 30
			// becomes "30".
			sunset      = String.format("%d", extras.getInt("EXTRA_SUNSET", 0));
			sunrise     = String.format("%d", extras.getInt("EXTRA_SUNRISE", 0));
			configured  = extras.getBoolean("EXTRA_CONFIGURED", false);
			lastChange  = extras.getString("EXTRA_LAST_CHANGE", "");
			daytime     = extras.getBoolean("EXTRA_DAYTIME", false);
		}

		// Configure Action Bar
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		// Initialize RecyclerView and Adapter
		recyclerView = this.findViewById(R.id.recyclerView);

		// Add Daytime item
		settings = app.getSelectedBridge();
		BridgeInfo settingsData = settings.getSettings();

		String msg = this.getString(2132019428);
		// Bridge version 1.15 and later, including every 2.x and higher, gets a hint that depends
		// on configured; 1.14 fails both tests and keeps the generic message.
		if(settingsData.versionMajor >= 2 || (settingsData.versionMajor == 1 && settingsData.versionMinor >= 15)) {
			msg = this.getString(configured? 2132019422 : 2132019421);
		}

		// The chip shows one of two fixed texts depending on the incoming daytime flag.
		String isDaytime = daytime? this.getString(2132019437) : this.getString(2132019439);

		daytimeItem = new ColorChipAdapter(this,
				this.getString(2132019441),
				this.getString(2132019440),
				isDaytime,
				0);
		adapter.addSection(daytimeItem);

		// Add Location, fill with current values (or 0.0, if not set)
		locationItem = new SensorEditAdapter(this,
				this.getString(2132019429),
				msg,
				new ArrayList<>(Arrays.asList(
						new String[]{ longitude, latitude })),
				new ArrayList<>(Arrays.asList(
						new String[]{ this.getString(2132019424), this.getString(2132019423) })));
		// Both listeners are needed: typed coordinates reach onValueChanged and the section's
		// action button reaches onActionClick.
		locationItem.setValueChangeListener(this);
		locationItem.setActionListener(this);
		adapter.addSection(locationItem);

		// Add Sunrise edit field
		sunriseItem = new EditTextItemAdapter(this,
				this.getString(2132019436),
				this.getString(2132019433),
				sunrise,
				123);
		sunriseItem.setListener(this);
		adapter.addSection(sunriseItem);

		// Add Sunset edit field
		sunsetItem = new EditTextItemAdapter(this,
				"",
				this.getString(2132019434),
				sunset,
				234);
		sunsetItem.setListener(this);
		adapter.addSection(sunsetItem);

		// Obtained once here; the start and stop helpers skip their work while it is null.
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// Prepare RecyclerView
		recyclerView.addItemDecoration(new SpacingDecoration(
				getResources().getDimensionPixelOffset(2131165212)));

		//Configure RecyclerView
		recyclerView.setAdapter(adapter);

		// Enable the 'up' navigation button on the toolbar
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	/**
	 * Each id builds and shows a MessageDialogFragment on the fragment manager, then the base
	 * class result for the id is returned.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		MessageDialogFragment dialog;

		switch(id) {

		// Unsaved-changes prompt: save runs saveAndFinish, and the neutral button finishes with
		// the canceled result.
		case 100:
			dialog = MessageDialogFragment.createFromResources(this,
						2132017773, 2132017772);
			dialog.setNegativeButton(2132017799, new SaveClickListener());
			dialog.setNeutralButton(2132017788, new CancelClickListener());
			dialog.showDialog(getFragmentManager());
			break;

		// Explains the missing permission; its only button starts the system request with code
		// 201.
		case 101:
			dialog = MessageDialogFragment.createFromResources(this,
						2132018817, 2132019425);
			dialog.setNegativeButton(2132017771, new PermissionRequestListener());
			dialog.showDialog(getFragmentManager());
			break;

		// Shown when the location call was refused even though permission was recorded; its button
		// only closes it.
		case 102:
			dialog = MessageDialogFragment.createFromResources(this,
					2132018818, 2132019426);
			dialog.setNegativeButton(2132017771, new NoOpClickListener());
			dialog.showDialog(getFragmentManager());
			break;
		}

		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(de.dravilix.all4hue.R.menu.generic_save_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A new fix is not shown by itself; it waits for the next fill, which first replaces it with
	 * getLastKnownLocation.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Set class scoped location to use in fillLocationFromLastKnown()
		this.location = location;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save and up both go through this activity's own handling before the base class is still
		// called.
		switch(item.getItemId()) {
		// Handle clicks on Save button
		case R.id.action_save:
			this.saveAndFinish();
			break;

		// Upon selecting the back/home button in Action Bar
		case android.R.id.home:
			this.onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here pairs with the start in onResume, which runs again only if permission was
		// recorded.
		this.stopLocationUpdates();
	}

	/**
	 * Provider and status changes are ignored; only new fixes are stored.
	 */
	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int grantResults[]) {
		// Only request 201 is handled; an empty grantResults array, as on a cancelled request,
		// counts as a denial.
		switch(requestCode) {
			case 201: {
				// Check if user granted permissions and execute button function
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission was granted, setting request variable to true
					locationGranted = true;
					this.fillLocationFromLastKnown();
				} else {
					// Permission was denied or request was cancelled, setting to false
					locationGranted = false;
				}

				break;
			}
		}

		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.startLocationUpdates();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
}
