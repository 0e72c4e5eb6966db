package app.hue.ui;

import d2.LightInfo;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

// This is a HSV and Temp Colour Picker implementation
// that does not need access to the drawing methods
// of the view. It just computes values

public class ColorPicker {

    // Variables
    // Type of view & name
    private Context context = null;
    private String name = "";

    // Number of finger that dragged this picker
    private int pickerId = -1;
    // Position relative to view
    private Point pos = null;
    // Position relative to mouse at start of dragging
    private Point anchor = new Point(-1, -1);
    // Position the picker is dragged to
    private Point target = new Point(0, 0);
    // Stored HSV value of this picker
    private int hsvColor = 0;
    // Stored color temperatur value
    private int colorTemp = 5500;
    // Whether this dot describes HSV or TS
    // True is HSV, False is Temp
    private boolean colorMode = true;
    // Width and Height of the view the pickers belong to
    private int width = -1;
    private int height = -1;
    // Whether this picker is enabled
    private boolean enabled = false;


    // ----------------------
    // Constructor
    // Create dot with given Hsv colour or color temperature
    public ColorPicker(Context context, String name, int value, boolean isColor, int width, int height) {

        init(context, name, value, isColor, width, height, true);
    }


    // ------------------------------------------
    // Shared Initialization routine for constructors

    private void init(Context context, String name, int value, boolean isColor, int width, int height, boolean enabled) {

        pos = new Point(0, 0);

        // Store Data
        this.height = height;
        this.width = width;
        this.context = context;
        this.colorMode = isColor;
        this.name = name;

        // Calculate position from color
        if (isColor) {
            this.hsvColor = value;
            computePointFromHsv();
        } else {
            this.colorTemp = value;
            computePointFromTemp();
        }
    }


    // ------------------------
    // This routine calculates position from the current HSV value

    private void computePointFromHsv() {
        double shorter, rotation, radius;

        // The color circle uses the shorter side, so it fits inside the view.
        if (width > height)
            shorter = (double) height;
        else
            shorter = (double) width;

        // Calculate position from hue and sat
        float[] hsv = new float[3];
        Color.colorToHSV(hsvColor, hsv);
        rotation = hsv[0] * Math.PI / 180.0;   // Hue in radians
        // Example: a 400x600 view, saturation 1 and hue 90 give radius 200 and a position of (200,
        // 500). Screen y grows downward.
        radius = hsv[1] * shorter * 0.5;      // Saturation in pixels
        double x = radius * Math.cos(rotation);     // x coord from center
        double y = radius * Math.sin(rotation);     // y coord from center

        // Convert to view coordinates
        pos.x = (int) (x + width * 0.5);
        pos.y = (int) (y + height * 0.5);
        // Positions are clamped to the view. The HSV value (brightness) component is ignored.
        if (pos.x < 0) pos.x = 0;
        if (pos.x > width) pos.x = width;
        if (pos.y < 0) pos.y = 0;
        if (pos.y > height) pos.y = height;

    }

    // ----------------------------------------------------------------------------
    // This routine calculates position from the current color temperature value

    private void computePointFromTemp() {
        double shorter, radius;

        // Use shortest side of the window
        if (width > height)
            shorter = (double) height;
        else
            shorter = (double) width;
        // Maximum radius for lines
        radius = shorter * 0.5;

        // Convert temp to distance to edge [ 0 bis radius ]
        // Scale is 2000 to 6500 = 4500 units
        // Low values = edge of the circle, high values = center
        radius = radius - ((colorTemp - 2000) * radius) / 4500.0;
        if (radius < 0.0) radius = 0.0;
        if (radius > 0.5 * shorter) radius = 0.5 * shorter;

        // Convert to view coordinates
        pos.x = (int) (radius + width * 0.5);
        // Temperature points always lie on the horizontal line through the center, at or right of
        // it.
        pos.y = (int) (height * 0.5);
        if (pos.x < 0) pos.x = 0;
        if (pos.x > width) pos.x = width;
        if (pos.y < 0) pos.y = 0;
        if (pos.y > height) pos.y = height;

    }


    // -----------------------------------------------
    // Update current temperature from position in window

    private void updateTempFromPoint(int x, int y) {
        double dx, dy, distance, xmy, sx;
        double s;

        xmy = 0.0;
        sx = 0.0;
        // Which side is shorter ?
        if (height > width) {
            s = (double) width;
            // With these offsets, dx and dy below are measured from the view center whichever side
            // is longer.
            xmy = 0.5f * (float) (height - width);       // y offset
        } else {
            s = (double) height;
            sx = 0.5f * (float) (width - height);  // x offset
        }

        // Coordinates relative to center of the view
        dx = (double) x - sx - 0.5 * s;
        dy = (double) y - xmy - 0.5 * s;

        // Calculate color from distance to center of the view
        distance = (float) (Math.sqrt(dx * dx + dy * dy) / (s * 0.5));

        // Example: the center gives 6500 K, and the edge or anything beyond it gives 2000 K.
        if (1.0 - distance < 0.0) distance = 0.0;
        else distance = 1.0 - distance;
        if (distance > 1.0) distance = 1.0;

        colorTemp = (int) (distance * 4500.0 + 2000.0);

    }


    // -----------------------------------
    // This internal routine updates the Hsv color
    // from the given coordinates in view

    private void updateHsvFromPoint(int x, int y) {

        float[] hsv = new float[3];
        double dx, dy, rotation, xmy, sx;

        hsv[0] = 0.0f;
        hsv[1] = 0.0f;
        // The value is fixed at 1, so a picked color never carries brightness.
        hsv[2] = 1.0f;

        // Square picture = no offset
        // Square vertical = offset on y
        xmy = 0.0;
        sx = 0.0;
        double s;

        // detect size of square
        if (height > width) {
            xmy = 0.5f * (float) (height - width);
            s = (double) width;
        } else {
            sx = 0.5f * (float) (width - height);
            s = (double) height;
        }

        // Coordinates relative to center of the view
        dx = (double) x - sx - 0.5 * s;
        dy = (double) y - xmy - 0.5 * s;

        // Compute rotation angle (Hue)
        rotation = Math.atan2(dy, dx);                // Get angle between -pi and +pi
        if (rotation < 0) rotation += 2.0 * Math.PI;        // bring to scope 0 to 2pi
        hsv[0] = (float) (rotation * 360.0 / (2.0 * Math.PI));      // bring to degrees ( 0 to 360 )

        // Compute saturation from distance to center and size
        hsv[1] = (float) (Math.sqrt(dx * dx + dy * dy) / (s * 0.5));

        // Result
        hsvColor = Color.HSVToColor(hsv);

    }


    // -----------------------------------------------------

    public int getColor() {
        int retval;

        retval = hsvColor;
        // In temperature mode the RGB of the temperature is returned, not the stored hsvColor.
        if (!colorMode)
            retval = LightInfo.kelvinToRgb(colorTemp);

        return retval;
    }

    public String getName() {
        return name;
    }

    public int getPickerId() {
        return pickerId;
    }

    public Point getPos() {
        return pos;
    }

    public Point getAnchor() {
        return anchor;
    }

    /**
     * Unlike getColor, this returns the raw temperature in temperature mode.
     */
    public int getCurrentValue() {
        if (colorMode)
            return hsvColor;
        else
            return colorTemp;
    }

    public void setTarget(int x, int y) {
        target.x = x;
        target.y = y;
    }

    public void setPickerId(int id) {
        pickerId = id;
    }

    // Set the position that the picker is dragged to
    public void setPosition(int x, int y, boolean isHsv) {
        // Calculate the new color
        if (x != pos.x || y != pos.y) {
            pos.x = x;
            pos.y = y;
            if (isHsv) updateHsvFromPoint(x, y);
            else updateTempFromPoint(x, y);
        }
    }


    // Set the anchor point of this dot
    public void setAnchorPoint(int x, int y) {
        anchor.x = x;
        anchor.y = y;
    }


    // -----------------------------------------------------------
    // Set the color of this dot (Hsv or color temperature)
    public void setColorValue(int value, boolean isColor, boolean isActive) {
        // Update color mode
        this.colorMode = isColor;
        // Store new value
        if (isColor) {
            hsvColor = value;
            computePointFromHsv();
        } else {
            colorTemp = value;
            computePointFromTemp();
        }

    }


    // ------------------------------
    // Change the size and update all positions

    public void setSize(int width, int height) {
        // Positions are recomputed only when the size actually changes.
        if (height != this.height || width != this.width) {
            this.height = height;
            this.width = width;
            // Recompute position from current color
            if (colorMode)
                computePointFromHsv();
            else
                computePointFromTemp();
        }
    }
}
