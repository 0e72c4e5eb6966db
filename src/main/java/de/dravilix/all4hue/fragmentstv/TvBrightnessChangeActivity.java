/*
 * Lets a TV remote set the brightness of one light or one group. onCreate reads the target and the
 * bridge from the intent extras and shows the current level as a percent value from 0 to 100. Each
 * left or right D-pad press moves that value and redraws the slider and label, and releasing the
 * key sends the result to the bridge. The held key and the time its hold began are shared by the
 * key-down and key-up handlers, so only the release of the adjusted key sends, and the step grows
 * the longer the key is held.
 */
package de.dravilix.all4hue.fragmentstv;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import app.hue.ui.Group;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySlider;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.Locale;

import app.ui.colors.GroupItem;
import app.ui.colors.LightItem;

public class TvBrightnessChangeActivity extends Activity {
    private MySlider slider = null;		// Look to xml file for reference
    private TextView valueText = null;

    /**
     * Percent from 0 to 100, converted from the bridge's 0 to 255 scale on load and back to it on
     * send.
     */
    private int brightness = 0;
    /**
     * Key code of the direction key being held, or 0 when none is; onKeyUp sends only when the
     * released key matches it.
     */
    private int lastKeyCode = 0;
    /**
     * Set once when a hold starts and not refreshed on key repeats, so the difference taken in
     * onKeyDown is the total hold time.
     */
    private long lastKeyTime = 0;

    private GlobalData appData = null;
    private String bridgeId = "";
    private String bridgeUser = "";
    private String bridgeKey = "";
    private LightItem light = null;
    private GroupItem group = null;


// 	#####################################
    // === MAIN DIALOG FLOW OF THE ACTIVITY
    // #####################################


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_slider);
        // Setup runs on every creation, also when there is saved state.
        {
            appData = (GlobalData) getApplicationContext();

            // Initialize the slider
            slider = (MySlider) findViewById(R.id.slider);
            slider.setMaxValue(100);
            valueText = (TextView) findViewById(R.id.label);

            // References to the outer view items
            TextView headerCaption = (TextView) findViewById(R.id.headercaption);
            ImageView headerIcon = (ImageView) findViewById(R.id.headericon);

            // Fetch data from the parameters
            Bundle extras = this.getIntent().getExtras();
            // One of EXTRA_LIGHT or EXTRA_GROUP must be present, because a missing light makes the
            // code below read the group.
            light = (LightItem) extras.getSerializable("EXTRA_LIGHT");
            group = (GroupItem) extras.getSerializable("EXTRA_GROUP");
            bridgeId = extras.getString("EXTRA_BRIDGE");

            // Fetch settings of the bridge
            Bridge bridge = appData.findBridgeByMac(bridgeId);
            bridgeUser = bridge.getSettings().getAppKey();
            bridgeKey = bridge.getSettings().getAppKey();

            // Set values and layout
            if (light != null) {
                // Integer division truncates, so a bridge level of 200 becomes 20000 / 255 = 78
                // percent.
                brightness = light.getLight().state.getBrightness() * 100 / 255;
                headerCaption.setText(light.getLight().name);
                headerIcon.setImageResource(light.getIconResource());
                headerIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

            } else {
                brightness = group.getGroup().brightness * 100 / 255;
                headerCaption.setText(group.getGroup().name);
                headerIcon.setImageResource(group.getIconResource());
            }
            updateBrightnessView();
        }
    }

    // Keydown: Adjust the values in the view
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            long eventDif = 0;

            // Is still in the dragging process?
            if (lastKeyCode == keyCode) {
                // Repeated key-down events for the same key measure how long it has been held,
                // which computeStep turns into a larger step.
                eventDif = System.currentTimeMillis() - lastKeyTime;
            } else {
                // If another key was pressed
                lastKeyCode = keyCode;
                lastKeyTime = System.currentTimeMillis();
            }

            // Adjust the brightness value
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    brightness -= computeStep(eventDif);
                    // Clamping keeps the value in 0 to 100 however large the step is.
                    if (brightness< 0) brightness = 0;
                    break;}
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    brightness += computeStep(eventDif);
                    if (brightness > 100) brightness = 100;
                    break; }
            }
            updateBrightnessView();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (lastKeyCode == keyCode) {
            // Converts back to the bridge scale, so 78 percent becomes 19890 / 100 = 198; loading
            // and resending can land a little below the starting level.
            int intBri = (int) (brightness * 255 / 100);
            if (light != null) {
                // Inform the light about the new settings
                LightInfo.sendBrightness(bridgeUser, bridgeKey, bridgeId, getApplicationContext(), light.getLight().lightId, intBri, "",0);
            } else {
                Group.sendBrightness(bridgeUser, bridgeKey, bridgeId, getApplicationContext(), group.getGroup().id, intBri, "",0);
            }
            // Clearing the held key means the next press starts a fresh hold with the smallest
            // step.
            lastKeyCode = 0;
            lastKeyTime = 0;
        }

        return super.onKeyUp(keyCode, event);
    }


// #####################
// === MAIN FUNCTIONS
// #####################


    private void updateBrightnessView() {
        // Set the marker to the position
        slider.setValue(brightness);
        slider.invalidate();

        // The label text is the brightness in percent
        valueText.setText(String.format(Locale.ROOT, getString(R.string.label_percentage_value), brightness));
        valueText.invalidate();
    }


    // The step size to change values
    private int computeStep(long eventDif) {
        // Holding a key for 2 seconds moves 5 percent per repeat, between 0.5 and 1.5 seconds 2
        // percent, and a first press or short hold 1 percent.
        return
                 (eventDif > 1500) ? 5 :
                (eventDif > 500) ? 2 : 1;
    }
}
