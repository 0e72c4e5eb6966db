/*
 * Edits a dynamic scene's colour palette and playback speed, and returns them to the caller
 * together with brightness and colour temperature. onCreate reads the starting values from the
 * intent, falls back to two default colours, and stacks three sections: a brightness row, a
 * gradient palette button and a speed slider. The slider calls formatValue and getBackgroundColor,
 * and formatValue also writes the chosen value into the matching field. The palette button opens a
 * colour editor whose result replaces the list in place. saveAndFinish returns everything as
 * RESULT_OK, and back with pending changes asks whether to save or discard.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;
import app.hue.ui2.GradientButtonAdapter;
import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SliderListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ActivitySceneDynamicNewEdit extends AppCompatActivity implements GradientButtonAdapter.OnActionListener, SliderListAdapter.SliderValueProvider {
	
	/**
	 * Brightness, speed and colour temperature start with these defaults. The intent extras
	 * overwrite them, and slider callbacks update them.
	 */
	private int brightness = 100;
	/**
	 * Speed runs from 0 to 1 in steps of 0.05, which matches slider positions 0 to 20.
	 */
	private double speed = 0.5;
	private int colorTemp = 4000;

	public ArrayList colors = null;

	/**
	 * Set by a speed change or a palette edit. It decides whether back shows the save/discard
	 * dialog.
	 */
	private boolean modified = false;

	private GlobalData globalData = null;
	private MyRecyclerView recyclerView = null;

	// Adapter
	private GradientButtonAdapter colorsAdapter = null;

	private SliderListAdapter brightnessSlider = null;
	private SliderListAdapter speedSlider = null;
	private SliderListAdapter temperatureSlider = null;
	private ItemAdapter adapter = new ItemAdapter();

	/**
	 * 21 labels, indexed by speed slider position 0 to 20. For example, position 10 (speed 0.5)
	 * shows "1 min".
	 */
	private static final String[] SPEED_LABELS = new String[] {
		"273 min",
		"156 min",
		"90 min",
		"52 min",
		"30 min",
		"17 min",
		"10 min",
		"6 min, 20 s",
		"3 min, 10 s",
		"2 min",
		"1 min",
		"36 sec",
		"21 s",
		"12 s",
		"7 s",
		"4 s",
		"2 s",
		"1.5 s",
		"0.7 s",
		"0.4 s",
		"0.25 s"};

	// ***********************************************************
	// Gibt die Daten an die aufrufende Activity zurück
	// ***********************************************************
	private void saveAndFinish() {

		// Anzahl Farben zu klein
		if (colors.size() < 2) {
			// With fewer than two colours the activity stays open and returns nothing, even when
			// this is called from the dialog's save button.
			return;
		}

		// Daten an aufrufende Activity zurückgeben
		Intent i = this.getIntent();

		i.putExtra("EXTRA_SPEED", speed);
		// Stored as a double because onCreate reads brightness back with getDouble.
		i.putExtra("EXTRA_BRIGHTNESS", (double)brightness);
		i.putExtra("EXTRA_COLORS", colors);
		i.putExtra("EXTRA_CT", colorTemp);

		setResult(RESULT_OK, i);
		finish();
	}

	/**** Werte und Farben für die Slider **********************************************/

	@Override
	public int getBackgroundColor(int adapter_type, int pos, int current_val) {

		// Type 2 tints the background with the Kelvin value 2000 + position * 45. For example,
		// position 40 gives 3800 K.
		switch (adapter_type) {
			case 0: 
			case 1:
				return Color.WHITE;
			case 2:
				return LightInfo.kelvinToRgb(2000 + current_val * 45 );
			default:
				return Color.WHITE;
		}
	}

	@Override
	public String formatValue(int adapter_type, int pos, int current_val) {

		switch (adapter_type) {
			case 0:
				// Type 0 only stores the value. It reaches the final return and shows an empty
				// label.
				brightness = current_val;
				break;
			case 1:
				// A change is detected by comparing against the current speed's slider position.
				// Speed 0.5 maps to 10, so an initial call at 10 leaves modified false, while
				// moving to 11 sets it and makes speed 0.55.
				if ((int)Math.round(this.speed * 20.0) != current_val) {
					modified = true;
				}
				this.speed= 0.05 * current_val;
				
				// Locale.ROOT keeps the number formatting independent of the device locale.
				return String.format(Locale.ROOT, this.getString(R.string.scene_dynamic_speed_slider_label), SPEED_LABELS[current_val]);				
			case 2:
				// Position to Kelvin: position 0 gives 2000 K and position 40 gives 3800 K.
				int wertNeu = 2000 +  current_val * 45 ;
				this.colorTemp = wertNeu;
				
				return String.format(Locale.ROOT, this.getString(R.string.scene_slider_string_format_k), wertNeu);
			default:
				return "";
		}
	
		return "";
	}

	/**** Aktionen des Paletten-Adapters *******************************************************/

	// ***********************************************************
	// Edit Color Palette
	// ***********************************************************
	@Override
	public void onAction() {

		// The result comes back under code 1000 with the edited list.
		Intent intent = new Intent(this, ActivityConfigColors.class);
		intent.putExtra("EXTRA_DATA_COLORS", colors);
		startActivityForResult(intent, 1000);
	}

	/**********************************************************************************/

	// ***********************************************************
	// Rückgabe von anderen Activities abarbeiten
	// ***********************************************************

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Palette, -1 = ok
		if (requestCode == 1000 && resultCode == RESULT_OK) {

			Bundle extras = data.getExtras();
			if (extras != null) {
				// The list is cleared and refilled in place, so the object shared with
				// colorsAdapter and the intent stays the same. updateColors then refreshes the
				// button.
				colors.clear();
				colors.addAll(extras.getIntegerArrayList("EXTRA_DATA_COLORS"));
				modified = true;

				colorsAdapter.updateColors(colors);

				adapter.notifyDataSetChanged();
				recyclerView.invalidate();
			}
		}
	}

	// ***********************************************************
	// Dialog-Buttons: Speichern oder Verwerfen
	// ***********************************************************
	private final class SaveClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Saving goes through saveAndFinish, so a palette with fewer than two colours keeps
			// the activity open.
			saveAndFinish();
		}
	}

	private final class DiscardClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Without changes, back simply finishes with the default RESULT_CANCELED.
		if (modified) {
			// Was passieren soll bestimmen wir mit den Dialogen
			MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, R.string.dialog_data_changed_title, R.string.dialog_data_changed);
			dialog.setNegativeButton(R.string.dialog_button_save, new SaveClickListener());
			dialog.setNeutralButton(R.string.dialog_button_discard, new DiscardClickListener());
			dialog.showDialog(getFragmentManager());
			
		} else {
			finish();
		}
	}

	// ***********************************************************
	// Activity wird erstellt
	// ***********************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recyclerview_scene);

		// Globale Variablen herstellen
		globalData = (GlobalData) this.getApplicationContext();

		// Default Return Code
		setResult(RESULT_CANCELED, this.getIntent());

		// ***********************************************************
		// Toolbar
		// ***********************************************************
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = findViewById(R.id.recyclerview_scene);

		// Übergebene Kolorations-Information lesen
		String dataName = "";

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Missing extras fall back to brightness 100, speed 0.5 and 4000 K.
			brightness = (int)extras.getDouble("EXTRA_BRIGHTNESS", 100f);
			speed = extras.getDouble("EXTRA_SPEED", 0.5d);
			colors = extras.getIntegerArrayList("EXTRA_COLORS");
			colorTemp = extras.getInt("EXTRA_CT", 4000);
			dataName = extras.getString("EXTRA_NAME", this.getString(R.string.standard_name_dynamic));
		}

		this.setTitle(dataName);
		
		// Prüfen, ob generell Farben übergeben wurden, sonst neu anlegen
		if (colors == null || colors.isEmpty()) {

			// Two default colours satisfy the minimum that saveAndFinish requires.
			Integer[] defaultColors = new Integer[] { -956, -45060 };

			colors = new ArrayList(Arrays.asList(defaultColors));
		}

		adapter = new ItemAdapter();

		// ***********************************************************
		// Helligkeit
		// ***********************************************************
		String title = this.getString(R.string.scene_brightness);
		String subTitle = "";

		// Type 0 is the adapter_type that formatValue uses for brightness.
		ActionRowAdapter mRowAdapter = new ActionRowAdapter(this, title, subTitle, 0);
		adapter.addSection(mRowAdapter);


		// ***********************************************************
		// Palette
		// ***********************************************************
		title = this.getString(R.string.scene_dynamic_palette);
		subTitle =  this.getString(R.string.scene_dynamic_palette_subtext);
		
		// Adapter für Palette bereitstellen
		colorsAdapter = new GradientButtonAdapter(this, title, subTitle, colors);
		
		// Kontextklicks für Gradient-Button
		colorsAdapter.setOnActionListener(this);
		adapter.addSection(colorsAdapter);
	
		// ***********************************************************
		// Geschwindigkeit
		// ***********************************************************
		title = this.getString(R.string.scene_speed);
		subTitle = this.getString(R.string.scene_dynamic_speed_slider_subtext);
		
		// Startwert des Sliders (Geschwindigkeit in Schritten von 0.05)
		List hueList = Arrays.asList(new Integer[] { (int)Math.round(this.speed * 20.0) });
		// The slider starts at round(speed * 20). For example, speed 0.5 gives position 10, and
		// the maximum of 20 below gives 21 positions, one per label.
		ArrayList hueValues = new ArrayList(hueList);

		List maxList = Arrays.asList(new Integer[] { 20 });
		ArrayList maxValues = new ArrayList(maxList);

		List captionList = Arrays.asList(new String[] { this.getString(R.string.scene_dynamic_speed_slider_label) });
		ArrayList captionValues = new ArrayList(captionList);

		// Type 1 marks this slider as speed in the value provider callbacks.
		speedSlider = new SliderListAdapter(this, title, subTitle, hueValues, maxValues , captionValues, 1);
		
		// Slider-Werte werden über formatValue und getBackgroundColor aufbereitet
		speedSlider.setValueProvider(this);
		adapter.addSection(speedSlider);


		recyclerView.addItemDecoration(new SpacingDecoration(this.getResources().getDimensionPixelOffset(R.dimen.recyclerViewSpacinzg2)));
		recyclerView.setAdapter(adapter);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.saveonly, menu);

		return super.onCreateOptionsMenu(menu);
	}

	// ***********************************************************
	// Klick auf Button in der Actionbar
	// ***********************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Aktionen fuer die App-Leiste
			case android.R.id.home:
				onBackPressed();
				break;
			// The save button follows the same path as the dialog's save, including the two-colour
			// minimum.
			case R.id.action_save: {
				saveAndFinish();
			}
			break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
