/*
 * Keeps one light's id, brightness and colour, and converts them into the three 16-bit values that
 * EntertainStream writes for each light.
 */
package entertainment;

import android.graphics.Color;

import ColorMath.ApiErrors;

/** One light of an entertainment frame: brightness 0..65535 and an ARGB colour. */
public class LightState {
    public final int id;
    private int brightness;
    private int color;

    public LightState(int id, int brightness, int color) {
        this.id = id;
        this.brightness = brightness;
        this.color = color;
    }

    public void setBrightness(int brightness) { this.brightness = brightness; }

    public void setColor(int color) { this.color = color; }

    int[] values(byte colorSpace) {
        int bri = Math.max(0, Math.min(65535, brightness));
        if (colorSpace == 1) {
            float[] xy = ApiErrors.colorToXy(color, "");
            // xy is scaled to 0..65535, e.g. x 0.5 gives 32767.
            return new int[]{(int) (xy[0] * 65535), (int) (xy[1] * 65535), bri};
        }
        // Integer factor: brightness 65535 gives 257, so a channel of 255 becomes 65535, while any
        // brightness below 255 gives a factor of 0.
        long f = bri / 255;
        return new int[]{(int) (Color.red(color) * f), (int) (Color.green(color) * f), (int) (Color.blue(color) * f)};
    }
}
