/*
 * Lets a TV remote pick a hue and saturation color for one light or one group by moving a marker
 * over a HueSatSelection view with the D-pad. onCreate loads the target, the bridge key and the
 * current color from the intent extras. onStart waits for a layout pass to place the marker at
 * that color, since both key handlers read marker 0 and need it to exist. Key-down only moves the
 * marker on screen; releasing the same key reads the marker's color and sends it to the bridge, as
 * xy coordinates for a light or as the color value for a group.
 */
package de.dravilix.all4hue.fragmentstv;

import ColorMath.ApiErrors;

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
import de.dravilix.all4hue.components.HueSatSelection;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import app.ui.colors.GroupItem;
import app.ui.colors.LightItem;

public class TvColorChangeActivity extends Activity {
    private HueSatSelection colorSelection = null;		// Look to xml file for reference

    /**
     * Becomes true once the marker is added, so later layout passes do not add more markers.
     */
    private boolean initialized = false;

    /**
     * Starting color for the marker, then overwritten with the marker's color on each key release.
     */
    private int colorValue = 0;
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

        setContentView(R.layout.fragment_color_selection);
        // Setup runs on every creation, including re-creation with saved state.
        {
            appData = (GlobalData) getApplicationContext();

            // Initialize the color selection
            colorSelection = (HueSatSelection) findViewById(R.id.hs_selection);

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
                colorValue = light.getLight().state.getColor();
                headerCaption.setText(light.getLight().name);
                headerIcon.setImageResource(light.getIconResource());
            } else {
                colorValue = group.getGroup().getColor();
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
            Point point = colorSelection.getMarker(0).getPos();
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
                    // Every direction takes its step from the view height; x is clamped to 0
                    // through width - 1 and y to 0 through height - 1.
                    x -= computeStep(eventDif, colorSelection.getHeight());
                    if (x < 0) x = 0;
                    break;}
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    x += computeStep(eventDif, colorSelection.getHeight());
                    if (x> colorSelection.getWidth() - 1 ) x = colorSelection.getWidth() - 1;
                    break; }
                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    y -= computeStep(eventDif, colorSelection.getHeight());
                    if (y< 0) y = 0;
                    break;}
                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    y += computeStep(eventDif, colorSelection.getHeight());
                    if (y> colorSelection.getHeight() - 1 ) y = colorSelection.getHeight() - 1;
                    break; }
            }
            // Now adjust the marker without sending to light (!)
            colorSelection.setMarkerValues(0, x, y, true);
        }
        return super.onKeyDown(keyCode, event);
    }


    // The actual change when key is released
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (lastKeyCode == keyCode) {
            // The marker's color is read only on release, so a long hold produces one bridge
            // request instead of one per repeat.
            colorValue = colorSelection.getMarker(0).getColor();
            if (light != null) {
                // Inform the light about the new settings
                float[] iColor = ApiErrors.colorToXy(colorValue, "");
                LightInfo.sendColorXy(bridgeUser, bridgeKey, bridgeId, getApplicationContext(), light.getLight().lightId,iColor[0], iColor[1], "",0);
            } else {
                Group.sendColor(bridgeUser, bridgeKey, bridgeId, getApplicationContext(), group.getGroup().id, colorValue, "",0);
            }
            // Clearing the held key makes the next press start a fresh hold with the smallest
            // step.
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
        colorSelection.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!initialized) {
                                    colorSelection.addMarker("1","1", colorValue, true, false, -1, -1, 1, true);
                                    initialized = true;
                                }
                            }
                        });
    }


    // The step size to change values
    private int computeStep(long eventDif, int width) {
        // For a size of 400 px, a hold over 1500 ms moves 16 px, over 500 ms 8 px, otherwise 2 px;
        // a size under 200 makes the smallest step less than 1, which the cast truncates to 0.
        return (int) ((eventDif > 1500) ? width * 0.04f :
                (eventDif > 500) ? width * 0.02f : width * 0.005f);
    }
}
