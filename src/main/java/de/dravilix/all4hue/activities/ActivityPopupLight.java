/*
 * Shows a popup for one light or one light group, with a round colour picker, a brightness bar, a
 * power button, a button that switches between colour and colour-temperature mode, and an edit
 * button for typing an exact value. onCreate reads the target and bridge connection data from the
 * launch extras, wires the views and picks the layout. onAttachedToWindow places the window next
 * to the caller's view, and the first layout pass places the marker. Each drag, dialog entry,
 * brightness change or power toggle is sent to the bridge at once through the static LightInfo or
 * Group senders, with the light branch always taking precedence. finish writes the final
 * brightness and colour into the result.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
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
import android.widget.Toast;

import app.hue.ui.Group;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.HueSatSelectionRound;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityPopupLight extends AppCompatActivity
implements HueSatSelectionRound.OnMarkerDragStoppedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private GlobalData globalData = null;

	/**
	 * Exactly one of light and group is expected from the extras; every sender checks light first,
	 * so group is only used when no light was passed.
	 */
	private LightInfo light = null;
	private Group group = null;

	private HueSatSelectionRound hueSatView = null;
	private TextView titleView = null;
	private ImageButton modeButton = null;
	private ImageButton editButton = null;
	private ImageButton powerButton = null;
	private SeekBar brightnessBar = null;

	/**
	 * Guards the global layout listener so the marker is added only once, even though a new
	 * listener is registered on every onStart.
	 */
	private boolean layoutDone = false;

	/**
	 * True while the picker edits a colour; false while it edits colour temperature. It decides
	 * which of hueValue or colorTemp the marker, the edit dialog and the result use.
	 */
	private boolean xyMode = true;

	private String username = "";
	private String ipAddress = "";
	private String macAddress = "";

	private boolean largeView = false;
	private boolean cancelOnTouchOutside = true;

	private String lightName = "";
	private String lightId = "";
	private boolean powerOn = false;
	/**
	 * Brightness on the SeekBar's scale; it is replaced from the light or group in onCreate.
	 */
	private int brightness = 254;
	private int hueValue = 0;
	private int colorTemp = 0;

	/**
	 * Screen position and size of the caller's view; the -1 defaults turn off the placement in
	 * onAttachedToWindow.
	 */
	private int parentPosX = -1;
	private int parentPosY = -1;
	private int parentHeight = -1;
	private int parentWidth = -1;

	@Override
	public void onDragStopped(int seekId, int value, boolean xyMode) {

		if (light != null) {
			// Branches on this activity's own mode field, not on the xyMode argument from the
			// view. Colour values are turned into two coordinates for a light, but a group
			// receives the colour int unchanged.
			if (this.xyMode) {
				hueValue = value;
				float coords[] = ColorMath.ApiErrors.colorToXy(value, "");
				LightInfo.sendColorXy(ipAddress, username, macAddress, getApplicationContext(), lightId, coords[0], coords[1], "", 0);
			} else {
				colorTemp = value;
				LightInfo.sendColorTemp(ipAddress, username, macAddress, getApplicationContext(), lightId, value, "", 0);
			}
		} else if (group != null) {
			if (this.xyMode) {
				hueValue = value;
				Group.sendColor(ipAddress, username, macAddress, getApplicationContext(), lightId, value, "", 0);
			} else {
				colorTemp = value;
				Group.sendColorTemperature(ipAddress, username, macAddress, getApplicationContext(), lightId, value, "", 0);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Brightness is sent only when the finger is lifted, not on every progress step, so a
		// slide causes one request.
		if (seekBar.getId() == R.id.seekBar1) {
			brightness = seekBar.getProgress();

			if (light != null) {
				LightInfo.sendBrightness(ipAddress, username, macAddress, getApplicationContext(), lightId, brightness, "", 0);
			} else if (group != null) {
				Group.sendBrightness(ipAddress, username, macAddress, getApplicationContext(), lightId, brightness, "", 0);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		globalData = ((GlobalData)this.getApplicationContext());

		Intent i = getIntent();
		Bundle data = i.getExtras();

		largeView = data.getBoolean("EXTRA_LARGE_VIEW", false);
		if (largeView) {
			setContentView(R.layout.activity_popup_light_large);			
		} else {
			setContentView(R.layout.activity_popup_light);
		}

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		light = (LightInfo) data.getSerializable("EXTRA_LIGHT");
		group = (Group) data.getSerializable("EXTRA_GROUP");
		username = data.getString("EXTRA_USERNAME", "");
		ipAddress = data.getString("EXTRA_IP", "");
		macAddress = data.getString("EXTRA_MAC", "");
		// Size extras default to 0 but position extras default to -1, so the placement in
		// onAttachedToWindow needs both positions while missing sizes still pass its check.
		parentHeight = data.getInt("EXTRA_PARENT_HEIGHT", 0);
		parentWidth = data.getInt("EXTRA_PARENT_WIDTH", 0);
		parentPosX = data.getInt("EXTRA_PARENT_POS_X", -1);
		parentPosY = data.getInt("EXTRA_PARENT_POS_Y", -1);

		xyMode = data.getBoolean("EXTRA_START_MODE_XY", true);
		cancelOnTouchOutside = data.getBoolean("EXTRA_CANCEL_WITH_TOUCH_OUTSIDE", true);

		setFinishOnTouchOutside(cancelOnTouchOutside);

		// Scales the window to 80% of the caller's size, for example 1000x600 gives 800x480. If
		// position extras are also present, onAttachedToWindow later replaces this with its fixed
		// size.
		if (largeView && parentHeight > 0 && parentWidth > 0) {

			WindowManager.LayoutParams params = this.getWindow().getAttributes();
			params.height = (int) ((float)parentHeight * 0.8);
			params.width = (int) ((float)parentWidth * 0.8);
			this.getWindow().setAttributes(params);

		}

		if (light != null) {

			lightId = light.lightId;
			lightName = light.name;
			powerOn = light.state.isOn();
			brightness = light.state.getBrightness();
			colorTemp = (int) light.state.getColorTemp();
			hueValue = light.state.getColor();

		} else if (group != null) {

			// For a group, lightId holds the group id, so every later send uses the group's id.
			lightId = group.id;
			lightName = group.name;
			powerOn = group.locked;
			brightness = group.brightness;
			colorTemp = group.getColorTemp();
			hueValue = group.getColor();

		}

		hueSatView = (HueSatSelectionRound) findViewById(R.id.hueSatSelectionRound1);
		hueSatView.setOnMarkerDragStopped(this);

		brightnessBar = (SeekBar) findViewById(R.id.seekBar1);
		brightnessBar.setOnSeekBarChangeListener(this);

		titleView = (TextView)findViewById(R.id.textTitle);
		titleView.setText(lightName);

		modeButton = (ImageButton) findViewById(R.id.imageButton2);
		modeButton.setOnClickListener(this);
		editButton = (ImageButton) findViewById(R.id.imageButton1);
		editButton.setOnClickListener(this);
		powerButton = (ImageButton) findViewById(R.id.imageButton3);
		powerButton.setOnClickListener(this);

		// The icon shows the mode the button will switch to, not the current one.
		if (xyMode) {
			modeButton.setImageResource(R.drawable.selector_image_mode_ct);
		} else {
			modeButton.setImageResource(R.drawable.selector_image_mode_color);
		}

		setTitle(lightName);

		brightnessBar.setProgress(brightness);

	}

	@Override
	public void onStart(){
		super.onStart();

		ViewTreeObserver vto = hueSatView.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				if (!layoutDone) {
					updateSelectionColor();
					layoutDone = true;

				}

			}

		});

	}

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		Window window = getWindow();

		// Centres a dialog of 360x440 dp on the caller's view, then clamps it to stay a 20 dp
		// margin inside the screen. With density 2 it is 720x880 px and the margin is 40. A caller
		// at x=100 with width 200 gives 100+100-360=-160, which is clamped to 40. On a 1080 px
		// wide screen, 40+720=760 fits within 1040, so it stays there.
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
		// Every exit that goes through finish, including back, stores the result before the
		// activity closes.
		returnResult();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		  case R.id.imageButton1:
			  if (xyMode) {
				  showHueEditDialog();
			  } else {
				  showColorTempDialog();
			  }
		      break;
		  case R.id.imageButton2:
			  toggleMode();
		      break;
		  case R.id.imageButton3:

			  // The local power state is flipped before sending, so repeated taps alternate on and
			  // off without reading the bridge state.
			  powerOn = !powerOn;
			  saveLightName(lightId, powerOn);
		      break;
		}
	}

	private void showColorTempDialog() {

		// Fills the dialog with the current colour temperature as plain decimal text.
		String CHAPTER_NAME = String.format(java.util.Locale.ROOT, "%d", colorTemp);

		MessageDialogFragment m = MessageDialogFragment.createWithHintText(this, getString(R.string.click_dialog_title), getString(R.string.export_dialog_hint), CHAPTER_NAME);

		m.setNegativeCallback(R.string.export_dialog_click_export, new MessageDialogFragment.DialogResultListener() {
			@Override
			public void onResult(String p1, String p2, boolean p3, int p4)
			{
			boolean ok = true;
			int newVal = 0;

			try {
					// Text that is not a number shows a toast and changes nothing.
					newVal = Integer.parseInt(p1);
			} catch (Exception e) {
				ok = false;
				Toast.makeText(getApplicationContext(), R.string.click_dialog_error_nan, Toast.LENGTH_LONG).show();
			}

			if (ok) {

				// Clamps the entry to the range 2000 to 6500, so 1800 becomes 2000 and 9000
				// becomes 6500.
				if (newVal < 2000) {
					newVal = 2000;
				}

				if (newVal > 6500) {
					newVal = 6500;
				}

				hueSatView.updateMarker(lightId, newVal, xyMode);
				hueSatView.invalidate();
				// Reuses the drag handler with seekId 0, so a typed value is stored and sent
				// exactly like a drag.
				onDragStopped(0, newVal, xyMode);

			}

			}
			});

		//null means close without action
		m.setNeutralButton(R.string.but_cancel, null);

		m.showDialog(this.getFragmentManager());

	}

	private void showHueEditDialog() {

		// Shows only the low 24 bits as six hex digits, for example 0xFF3366CC becomes "3366CC".
		String compare = String.format("%06X", (0xffffff & hueValue));

		MessageDialogFragment m = MessageDialogFragment.createWithHintText(this, getString(R.string.click_dialog_title_hue), getString(R.string.export_dialog_hint_hue), compare);

		m.setNegativeCallback(R.string.export_dialog_click_export, new MessageDialogFragment.DialogResultListener() {
			@Override
			public void onResult(String p1, String p2, boolean p3, int p4)
			{
			boolean ok = true;
			int newVal = 0;

			try {
					// Parsed as a long so eight-digit hex values above Integer.MAX_VALUE do not
					// fail; the cast then keeps the low 32 bits.
					newVal = (int)Long.parseLong( p1, 16 );
			} catch (Exception e) {
				ok = false;
				Toast.makeText(getApplicationContext(), R.string.click_dialog_error_nan_hue, Toast.LENGTH_LONG).show();
			}

			if (ok) {

				// Forces full alpha, so "3366cc" becomes 0xFF3366CC, matching what the picker
				// produces.
				newVal = newVal | 0xff000000;

				hueSatView.updateMarker(lightId, newVal, xyMode);
				hueSatView.invalidate();
				onDragStopped(0, newVal, xyMode);

			}

			}
			});

		//null means close without action
		m.setNeutralButton(R.string.but_cancel, null);

		m.showDialog(this.getFragmentManager());

	}

	/**
	 * Sends the on/off state, not a name, to the light or group with the given id.
	 */
	private void saveLightName(String UID, boolean newPower) {

		if (light != null) {
			LightInfo.sendEnabled(ipAddress, username, macAddress, getApplicationContext(), UID, newPower, "", 0);
		} else if (group != null) {
			Group.sendSwitchGroup(ipAddress, username, macAddress, getApplicationContext(), UID, newPower, "", 0);
		}

	}

	/**
	 * Places the single marker with the value that matches the current mode.
	 */
	private void updateSelectionColor() {

		int value = hueValue;

		if (!xyMode) {
			value = colorTemp;
		}

		hueSatView.addMarker(lightId, value, xyMode);

	}

	private void toggleMode() {

		// Chooses the value for the mode being entered before the flag flips: leaving colour mode
		// shows colorTemp, and leaving temperature mode shows hueValue.
		int returnValue = hueValue;

		if (xyMode) {
			modeButton.setImageResource(R.drawable.selector_image_mode_color);
			returnValue = colorTemp;
		} else {
			modeButton.setImageResource(R.drawable.selector_image_mode_ct);
		}

		xyMode = !xyMode;

		hueSatView.updateMarker(lightId, returnValue, xyMode);
		hueSatView.invalidate();

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}


	/**
	 * Send back state changes
	 */
	private void returnResult(){

		// Reuses the launch intent, so the caller also gets back its own extras alongside the
		// returned values.
		Intent resultIntent = getIntent();

		resultIntent.putExtra("EXTRA_RETURN_BRI", brightness);

		// Only the current mode's value is returned: x and y from the colour in colour mode, or
		// the temperature otherwise.
		if (xyMode) {

			float coords[] = ColorMath.ApiErrors.colorToXy(hueValue, "");

			resultIntent.putExtra("EXTRA_RETURN_X", coords[0]);
			resultIntent.putExtra("EXTRA_RETURN_Y", coords[1]);

		} else {
			resultIntent.putExtra("EXTRA_RETURN_CT", colorTemp);
		}

		setResult(RESULT_OK, resultIntent);

	}

}
