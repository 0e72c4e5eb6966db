/*
 * Shows a popup for editing a light's colour gradient as a list of colour points on a round
 * picker, plus its brightness. onCreate reads the light and the bridge connection from the launch
 * extras, loads the existing points into pointList and switches the light on. The first layout
 * pass creates one marker per point. Each drag, add or remove updates pointList and sends the
 * whole list to the bridge through HueClient. finish returns the brightness and the points as
 * coordinates. Marker indices reported by the picker are used directly as pointList indices, so
 * the list and the markers must stay in the same order.
 */
package de.dravilix.all4hue.activities;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.hue.ui.GeoPoint;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.HueSatSelectionRound;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Random;

public class ActivityPopupLightGradient extends AppCompatActivity
implements HueSatSelectionRound.OnMarkerDragStoppedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private GlobalData globalData = null;

	private LightInfo light = null;

	private HueSatSelectionRound hueSatView = null;
	private TextView titleView = null;
	private ImageButton addButton = null;
	private ImageButton removeButton = null;
	private SeekBar brightnessBar = null;

	private boolean layoutDone = false;

	private String username = "";
	private int port = 443;
	private boolean useSsl = true;
	private String ipAddress = "";
	private String macAddress = "";

	private boolean largeView = false;
	private boolean cancelOnTouchOutside = true;

	private String groupName = "";
	private String groupId = "";
	private int brightness = 254;
	/**
	 * Colour ints, one per gradient point, in marker order; pointList.get(i) belongs to the marker
	 * whose drag reports seekId i.
	 */
	private ArrayList<Integer> pointList = new ArrayList<Integer>();

	private int parentPosX = -1;
	private int parentPosY = -1;
	private int parentHeight = -1;
	private int parentWidth = -1;

	private HueClient bridgeApi = null;

	@Override
	// Will be called after every drag operation to all list entries
	public void onDragStopped(int seekId, int value, boolean xyMode) {

		// Replaces the dragged point, then sends the full list, since the bridge receives the
		// gradient as a whole.
		pointList.set(seekId, value);

		pushGradientPoints();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.seekBar1) {
			brightness = seekBar.getProgress();

			if (light != null) {
				// groupId holds light.lightId here, so brightness goes to the light itself.
				LightInfo.sendBrightness(ipAddress, username, macAddress, getApplicationContext(), groupId, brightness, "", 0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		globalData = ((GlobalData)this.getApplicationContext());
		bridgeApi = new HueClient(globalData, true);

		Intent i = getIntent();
		Bundle data = i.getExtras();

		largeView = data.getBoolean("EXTRA_LARGE_VIEW", false);
		if (largeView) {
			setContentView(R.layout.activity_popup_light_gradient_large);			
		} else {
			setContentView(R.layout.activity_popup_light_gradient);
		}

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		light = (LightInfo) data.getSerializable("EXTRA_LIGHT");
		username = data.getString("EXTRA_USERNAME", "");
		// Port and SSL flag are used only by the HueClient gradient call, not by the static
		// LightInfo senders.
		port = data.getInt("EXTRA_PORT", 443);
		useSsl = data.getBoolean("EXTRA_SSL", true);
		ipAddress = data.getString("EXTRA_IP", "");
		macAddress = data.getString("EXTRA_MAC", "");
		parentHeight = data.getInt("EXTRA_PARENT_HEIGHT", 0);
		parentWidth = data.getInt("EXTRA_PARENT_WIDTH", 0);
		parentPosX = data.getInt("EXTRA_PARENT_POS_X", -1);
		parentPosY = data.getInt("EXTRA_PARENT_POS_Y", -1);

		cancelOnTouchOutside = data.getBoolean("EXTRA_CANCEL_WITH_TOUCH_OUTSIDE", true);

		setFinishOnTouchOutside(cancelOnTouchOutside);

		if (largeView && parentHeight > 0 && parentWidth > 0) {

			WindowManager.LayoutParams params = this.getWindow().getAttributes();
			params.height = (int) ((float)parentHeight * 0.8);
			params.width = (int) ((float)parentWidth * 0.8);
			this.getWindow().setAttributes(params);

		}

		// light is dereferenced without a check, so this activity must be started with
		// EXTRA_LIGHT.
		groupId = light.lightId;
		groupName = light.name;
		brightness = light.state.getBrightness();

		// Each stored gradient entry's getHash() value becomes one colour int in pointList, in the
		// stored order.
		for (int j = 0; j < light.state.getGroups().size(); j++) {
			int colorValue = ((GeoPoint) light.state.getGroups().get(j)).getHash();
			pointList.add(colorValue);
		}

		hueSatView = (HueSatSelectionRound) findViewById(R.id.hueSatSelectionRound1);
		// Markers carry indices, so a drag callback's seekId identifies which point moved.
		hueSatView.setMarkerWithIndex(true);
		hueSatView.setOnMarkerDragStopped(this);

		brightnessBar = (SeekBar) findViewById(R.id.seekBar1);
		brightnessBar.setOnSeekBarChangeListener(this);

		titleView = (TextView)findViewById(R.id.textTitle);
		titleView.setText(groupName);

		addButton = (ImageButton) findViewById(R.id.imageButtonAdd);
		addButton.setOnClickListener(this);
		removeButton = (ImageButton) findViewById(R.id.imageButtonRemove);
		removeButton.setOnClickListener(this);

		setTitle(groupName);

		// Switches the light on as soon as the popup opens, so gradient changes are visible.
		saveGroupName(groupId);

		brightnessBar.setProgress(brightness);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		  case R.id.imageButtonAdd:

			  // Adding stops once the list reaches light.groupId entries, and the early return
			  // also skips the send.
			  if (pointList.size() >= light.groupId) {
				  return;
			  }

			  addRandomMarker();
		      break;

		  case R.id.imageButtonRemove:

			  // At least two points are kept; removing always drops the last one from both the
			  // list and the view, so indices stay aligned.
			  if (pointList.size() > 2) {

				  int remIdx = pointList.size() - 1;
				  pointList.remove(remIdx);
				  hueSatView.removeMarker(remIdx);

			  } else {
				  return;
			  }

		      break;

		  default:
			  return;
		}

		// Reached only after an add or remove has happened, so the bridge gets the changed list.
		pushGradientPoints();

	}

	// Add new random point to the list and to the selection view
	private void addRandomMarker(){

		// A random hue with fixed half saturation and full value gives a distinct, clearly visible
		// new colour.
		float[] hsv = {
				(float)(new Random().nextInt(360)),  // hue
				0.5f,                                // saturation
				1f                                   // value
	      };

		int colorValue = Color.HSVToColor(hsv);
		pointList.add(colorValue);

		hueSatView.addMarker(Integer.toString(pointList.size() + 1), colorValue, true);

	}

	private void saveGroupName(String UID) {

		if (light != null) {
			LightInfo.sendEnabled(ipAddress, username, macAddress, getApplicationContext(), UID, true, "", 0);
		}

	}

	@Override
	public void onStart(){
		super.onStart();

		ViewTreeObserver vto = hueSatView.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Markers need the laid-out view, so they are added on the first layout only;
				// later layouts and re-registered listeners do nothing.
				if (!layoutDone) {
					initMarkers();
					layoutDone = true;

				}

			}

		});

	}

	// Sends all list entries as gradient to the bridge
	private void pushGradientPoints() {

		ArrayList<GeoPoint> arrayList = new ArrayList<GeoPoint>();

		// Converts each colour int into a point from the two values returned by colorToXy, keeping
		// the list order.
		for (int j = 0; j < pointList.size(); j++) {

			float coords[] = ColorMath.ApiErrors.colorToXy(pointList.get(j), "");
			arrayList.add(new GeoPoint(coords[0], coords[1]));

		}

		// The status callback is empty, so bridge failures are not shown to the user.
		bridgeApi.setLightGradient(ipAddress, port, useSsl, username, macAddress, light.groupName, arrayList, new StatusCallback() {
			@Override
			public void onStatus(String p1, int p2, String p3) {
			}
		});

	}

	private void initMarkers() {

		// A light with no stored gradient starts with its current colour plus one random point,
		// which meets the two-point minimum.
		if (pointList.size() == 0) { // No gradient points yet
			pointList.add(light.state.getColor());
			hueSatView.addMarker(Integer.toString(0), light.state.getColor(), true);
			addRandomMarker();
		} else {
			for (int j = 0; j < pointList.size(); j++) {
				hueSatView.addMarker(Integer.toString(j + 1), pointList.get(j), true);
			}
		}

	}

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		Window window = getWindow();

		// Uses the same placement as the single-light popup: a 360x440 dp window centred on the
		// caller's view and kept 20 dp inside the screen edges.
		if (parentPosX > -1 && parentPosY > -1 && parentHeight > -1 && parentWidth > -1) {

			//get the measures of the window:
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			float scale = metrics.density;

			float targetWidth = 360.0f;
			float targetHeight = 440.0f;

			float calcWidth = targetWidth * scale;
			float calcHeight = targetHeight * scale;
			int borderMargin = (int) (20.0f * scale);

			// calculate the ideal place
			int dialogX = (int) (parentPosX + (parentWidth * 0.5f) - calcWidth * 0.5f);
			int dialogY = (int) (parentPosY + (parentHeight * 0.5f) - calcHeight * 0.5f);

			if (dialogX < borderMargin) {
				dialogX = borderMargin;
			}

			if (dialogY < borderMargin) {
				dialogY = borderMargin;
			}

			if (dialogX + (int) calcWidth > metrics.widthPixels - borderMargin) {
				dialogX = metrics.widthPixels - borderMargin - (int) calcWidth;
			}

			if (dialogY + (int) calcHeight > metrics.heightPixels - borderMargin) {
				dialogY = metrics.heightPixels - borderMargin - (int) calcHeight;
			}

			//get the view that contains the window layout/appearance
			View decorView = window.getDecorView();
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams)decorView.getLayoutParams();
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.x = dialogX;   //x position
			lp.y = dialogY;
			lp.width = (int) calcWidth;
			lp.height = (int) calcHeight;

			this.getWindowManager().updateViewLayout(decorView, lp);
	    }

	}

	@Override
	public void finish() {
		returnPoints();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	/**
	 * Send back points
	 */
	private void returnPoints(){

		// Builds the same coordinate list as pushGradientPoints, so the caller gets exactly what
		// was last sent.
		ArrayList<GeoPoint> arrayList = new ArrayList<GeoPoint>();

		for (int j = 0; j < pointList.size(); j++) {

			float coords[] = ColorMath.ApiErrors.colorToXy(pointList.get(j), "");
			arrayList.add(new GeoPoint(coords[0], coords[1]));

		}

		Intent resultIntent = getIntent();

		resultIntent.putExtra("EXTRA_RETURN_BRI", brightness);
		resultIntent.putExtra("EXTRA_RETURN_POINTS", arrayList);

		setResult(RESULT_OK, resultIntent);

	}

}
