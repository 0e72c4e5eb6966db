/*
 * Holds a light's target state: on flag, brightness, transition time, reachability and one color
 * setting whose kind is chosen by mode (CIE xy, color temperature in kelvin, hue/saturation, or a
 * room mode carrying groups). The color constructors and the xy and color-temperature setters
 * select the mode and refresh a cached Android color int through computeColor, which getColor
 * returns. toJson renders brightness plus only the values of the current mode, so values left from
 * an earlier mode are ignored once the mode changes.
 */
package app.hue.ui;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class LightState implements Serializable {
    // Constants
    static final int MODE_NONE = 0;
    static final int MODE_CIE = 1;
    static final int MODE_CT = 2;
    static final int MODE_HS = 3;
    static final int MODE_ROOM = 4;

    // Attributes
    private int mode = MODE_NONE;
    private boolean on = false;
    private int brightness = 254;
    /**
     * True only after a constructor that takes brightness or after setBrightness; in MODE_NONE and
     * MODE_ROOM toJson emits bri only when this is set and returns {} otherwise.
     */
    private boolean brightnessSet = false;
    private float x = 0.0F; // CIE coordinates
    private float y = 0.0F; // CIE coordinates
    /**
     * Kelvin, not mired; toJson converts it when the mode is CT.
     */
    private float colorTemp = 2300.0F;
    /**
     * hue and saturation are used as fractions: toJson scales them to 0..65535 and 0..254, and
     * hsvToColor turns hue into degrees.
     */
    private float hue = 0;
    private float saturation = 0;
    private ArrayList groups = new ArrayList();

    // Derived color, computed from the mode and its values
    private int color = 0;
    private boolean reachable = true;
    private int transitionTime = 0;

    // Constructor
    public LightState(boolean on) {
        mode = MODE_NONE;
        this.on = on;
        computeColor();
    }

    public LightState(boolean on, int brightness) {
        mode = MODE_NONE;
        this.on = on;
        this.brightness = brightness;
        this.brightnessSet = true;
        computeColor();
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up through getGroups.
     */
    public LightState(boolean on, ArrayList groups) {
        mode = MODE_ROOM;
        this.on = on;
        this.groups = groups;
    }

    /**
     * brightnessSet becomes true, so toJson includes bri along with hue and sat.
     */
    public LightState(boolean on, int brightness, float hue, float sat, float colorTemp) {
        mode = MODE_HS;
        this.on = on;
        this.brightness = brightness;
        this.brightnessSet = true;
        this.hue = hue;
        this.saturation = sat;
        computeColor();
    }

    public LightState(boolean on, int brightness, float x, float y) {
        mode = MODE_CIE;
        this.on = on;
        this.brightness = brightness;
        this.brightnessSet = true;
        this.x = x;
        this.y = y;
        computeColor();
    }

    public LightState(boolean on, int brightness, float colorTemp) {
        mode = MODE_CT;
        this.on = on;
        this.brightness = brightness;
        brightnessSet = true;
        this.colorTemp = colorTemp;
        computeColor();
    }

    // Public methods
    public int getBrightness() {
        return brightness;
    }

    public boolean isBrightnessSet() {
        return brightnessSet;
    }

    public int getMode() {
        return mode;
    }

    public float getColorTemp() {
        return colorTemp;
    }

    // Getter
    public int getColor() {
        return color;
    }

    public int getTransitionTime() {
        return transitionTime;
    }

    public ArrayList getGroups() {
        return groups;
    }

    // build the JSON representation of this state
    public String toJson() {
        // need to return a valid json so return empty, if nothing to do
        String s = "{}";

        switch (this.mode) {
            case MODE_CIE:
                // x is printed with four decimals and y with three; Locale.ROOT keeps the decimal
                // point regardless of the device locale.
                s = String.format(Locale.ROOT,"{ \"bri\": %d, \"xy\": [%.4f, %.3f] }",
                        brightness, x, y);
                break;
            case MODE_CT:
                // get the mired color
                int ct = (int)(1e6 / (double)colorTemp);
                s = String.format(Locale.ROOT,"{ \"bri\": %d, \"ct\": %d }",
                        brightness, ct);
                break;
            case MODE_HS:
                // Fractions are scaled and truncated: hue 0.5 gives 32767, saturation 0.5 gives
                // 127.
                int hueInt = (int)((float)65535 * hue);
                int satInt = (int)((float)254 * saturation);
                s = String.format(Locale.ROOT,"{ \"bri\": %d, \"hue\": %d, \"sat\": %d }",
                        brightness, hueInt, satInt);
                break;
            default:
                if (brightnessSet)
                    s = String.format(Locale.ROOT,"{ \"bri\": %d }", brightness);
                break;
        }

        // return that thing
        return s;
    }

    public boolean isReachable() {
        return reachable;
    }

    public boolean isOn() {
        return on;
    }

    public float[] getXy() {
        // Returns a fresh array, so writing to it leaves this state unchanged.
        return new float[] {x, y};
    }

    /**
     * Leaves mode and color alone; the cached color is always computed at full value.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        brightnessSet = true;
    }

    public void setColorTemp( float colorTemp) {
        this.colorTemp = colorTemp;
        mode = MODE_CT;
        computeColor();
    }

    public void setGroups(ArrayList groups) {
        this.mode = MODE_ROOM;
        this.groups = groups;
    }

    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    /**
     * Needs an array with at least two entries; switches to CIE mode whatever mode was set before.
     */
    public void setXy(float[] xy) {
        this.x = xy[0];
        this.y = xy[1];
        mode = MODE_CIE;
        computeColor();
    }

    // Helper functions
    private void computeColor() {
        switch (mode) {
            case MODE_CIE:
                color = xyToColor(new float[] {x, y});
                break;
            case MODE_HS:
                // Value is fixed at 1.0, so brightness never darkens the cached color.
                color = hsvToColor(hue, saturation, 1.0F);
                break;
            case MODE_CT:
                color = kelvinToRgb(colorTemp);
                break;
            default:
                color = Color.WHITE;
        }
    }

    /**
     * Piecewise curve fits on kelvin/100 per channel, each clamped to 0..255. Example for 2300 K:
     * t is 23, so red is 255, green is 99.47*ln 23 - 161.12, about 150, blue is 138.52*ln 13 -
     * 305.04, about 50, giving RGB (255, 150, 50).
     */
    private static int kelvinToRgb(double colorTemp) {
        double tmpCalc = 0.0;

        // Calculate each color separately
        // Red
        double red = 0; // Between 0 and 255
        tmpCalc = colorTemp/100;
        if (tmpCalc <= 66 )
            red = 255;
        else {
            red = tmpCalc - 60;
            red = 329.698727446 * Math.pow(red, -0.1332047592);
            if (red < 0) red = 0;
            if (red > 255) red = 255;
        }

        // Green
        double green = 0; // Between 0 and 255
        if (tmpCalc <= 66) {
            green = tmpCalc;
            green = 99.4708025861 * Math.log(green) - 161.1195681661;
            if (green < 0) green = 0;
            if (green > 255) green = 255;
        }
        else {
            green = tmpCalc - 60;
            green = 288.1221695283 * Math.pow(green, -0.0755148492);
            if (green < 0) green = 0;
            if (green > 255) green = 255;
        }

        // Blue
        double blue = 0; // Between 0 and 255
        // At or above 6600 K blue is full; at or below 1900 K it is zero.
        if (tmpCalc >= 66)
            blue = 255;
        else if (tmpCalc <= 19)
            blue = 0;
        else {
            blue = tmpCalc - 10;
            blue = 138.5177312231 * Math.log(blue) - 305.0447927307;
            if (blue < 0) blue = 0;
            if (blue > 255) blue = 255;
        }

        // Return the color
        return Color.argb(255, (int)red, (int)green, (int)blue);
    }

    private static int xyToColor(float[] xy) {
        return ColorMath.ApiErrors.xyToColor(xy, "");
    }

    private static int hsvToColor(float hue, float sat, float value) {
        // Color.HSVToColor expects hue in degrees, so a fraction of 0.5 becomes 180.
        hue = hue * 360.0F;
        return Color.HSVToColor(new float[] { hue, sat, value });
    }
}
