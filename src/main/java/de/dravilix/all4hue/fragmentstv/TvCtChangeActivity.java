/*
 * Lets a TV remote choose a color temperature for one light or one group by moving a marker over a
 * ColorTempSelection view with the D-pad. The target, the bridge key and the starting temperature
 * come from the intent extras in onCreate, and onStart places the marker at that temperature after
 * a layout pass. Key-down moves marker 0 on screen in a step that grows with hold time. Releasing
 * the same key reads the temperature under the marker and sends it to the bridge, to the light
 * when one was passed and otherwise to the group.
 */
package de.dravilix.all4hue.fragmentstv;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import app.hue.ui.Group;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.ColorTempSelection;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import app.ui.colors.GroupItem;
import app.ui.colors.LightItem;

public class TvCtChangeActivity extends Activity {
    private ColorTempSelection tempSelection = null;		// Look to xml file for reference

    /**
     * Guards the one-time marker creation, since the layout listener can fire on every layout
     * pass.
     */
    private boolean initialized = false;

    /**
     * Starting temperature for the marker, then overwritten with the marker's temperature on each
     * key release.
     */
    private int colorTemp = 0;
    /**
     * Key code of the direction key being held, or 0 when none is; it ties a key release to the
     * hold that moved the marker.
     */
    private int lastKeyCode = 0;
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

        setContentView(R.layout.fragment_ct_selection);
        // Setup runs on every creation, including re-creation with saved state.
        {
            appData = (GlobalData) getApplicationContext();

            // Initialize the color temperature selection
            tempSelection = (ColorTempSelection) findViewById(R.id.ct_selection);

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
                // The light's temperature is cast to int to fit the field and the marker call in
                // onStart.
                colorTemp = (int) light.getLight().state.getColorTemp();
                headerCaption.setText(light.getLight().name);
                headerIcon.setImageResource(light.getIconResource());
            } else {
                colorTemp = group.getGroup().getColorTemp();
                headerCaption.setText(group.getGroup().name);
                headerIcon.setImageResource(group.getIconResource());
            }
            headerIcon.setColorFilter(getResources().getColor(R.color.colorOrange), PorterDuff.Mode.MULTIPLY);
        }
    }

    // Keydown: Adjust the values in the view
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Read the coordinates from the last point in view
            Point point = tempSelection.getMarker(0).getPos();
            int x = point.x;
            int y = point.y;

            long eventDif = 0;

            // Is still in the dragging process?
            if (lastKeyCode == keyCode) {
                // lastKeyTime stays at the start of the hold, so this is the total time the key
                // has been held.
                eventDif = System.currentTimeMillis() - lastKeyTime;
            } else {
                // If another key was pressed
                lastKeyCode = keyCode;
                lastKeyTime = System.currentTimeMillis();
            }

            // Change it acc. to the pressed direction
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    // Both axes step by a fraction of the view height; x is clamped to 0 through
                    // width - 1 and y to 0 through height - 1.
                    x -= computeStep(eventDif, tempSelection.getHeight());
                    if (x < 0) x = 0;
                    break;}
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    x += computeStep(eventDif, tempSelection.getHeight());
                    if (x> tempSelection.getWidth() - 1 ) x = tempSelection.getWidth() - 1;
                    break; }
                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    y -= computeStep(eventDif, tempSelection.getHeight());
                    if (y< 0) y = 0;
                    break;}
                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    y += computeStep(eventDif, tempSelection.getHeight());
                    if (y> tempSelection.getHeight() - 1 ) y = tempSelection.getHeight() - 1;
                    break; }
            }
            // Now adjust the marker without sending to light (!)
            tempSelection.setMarkerColor(0, x, y, true);
        }
        return super.onKeyDown(keyCode, event);
    }


    // The actual change when key is released
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (lastKeyCode == keyCode) {
            // The temperature is taken from the marker's position only on release, so a long hold
            // sends a single request.
            colorTemp = tempSelection.getMarker(0).getColorTemp();
            if (light != null) {
                // Inform the light about the new settings
                LightInfo.sendColorTemp(bridgeUser, bridgeKey, bridgeId, getApplicationContext(), light.getLight().lightId,colorTemp, "", 0);
            } else {
                Group.sendColorTemperature(bridgeUser, bridgeKey, bridgeId, getApplicationContext(), group.getGroup().id, colorTemp, "", 0);
            }
            // Clearing the held key means a stray key-up later does not resend and the next press
            // starts with the smallest step.
            lastKeyCode = 0;
            lastKeyTime = 0;
        }

        return super.onKeyUp(keyCode, event);
    }



    // ##############################################
    // === AFTER INITIALIZATION THE COLOR SELECTION
    // ##############################################

    @Override
    public void onStart(){
        super.onStart();
        // Add a marker after everything is loaded and initialized
        tempSelection.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!initialized) {
                                    tempSelection.addMarker("1","1", colorTemp, true, false, -1, -1, 2);
                                    initialized = true;
                                }
                            }
                        });
    }


    // The step size to change values
    private int computeStep(long eventDif, int height) {
        // For a height of 400 px, a hold over 1500 ms moves 16 px, over 500 ms 8 px, otherwise 2
        // px; heights under 200 make the smallest step less than 1, which the cast truncates to 0.
        return (int) ((eventDif > 1500) ? height * 0.04f :
                (eventDif > 500) ? height * 0.02f : height * 0.005f);
    }
}
