package app.hue.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

// This is a Colour Picker to modify HSV values

public class HsvColorPicker {

    // Variables
    // Type of view & name
    private Context context = null;
    private String name = "";
    private String label = "";

    // Number of finger that moved this picker
    // if -1 then finger not on picker
    private int selectedId = -1;
    // Position relative to view
    private Point pos = null;
    // Position that the picker is dragged to
    // if -1 then not dragged
    private Point target = new Point(-1, -1);
    // Position relative to mouse at start of dragging
    private Point anchor = new Point(0, 0);

    // Stored HSV value of this view
    private int hsvColor = 0;
    // Width and Height of the view the pickers belong to
    private int width = -1;
    private int height = -1;
    // Whether this picker is dragged
    private boolean dragging = false;
    // Whether the temperature is shown
    private boolean showTemp = false;
    // Whether this picker is locked
    private boolean locked = false;
    // Whether the picker is saturated
    private boolean saturated = true;
    // Current brightness of the lamp
    private int brightness = 0;
    // Size of margins around the image
    private int marginX = -1;
    private int marginY = -1;

    // Raw image of the picker
    private Bitmap bitmap = null;
    // Bitmap with overlay of the dot on the picker
    private Bitmap overlayBitmap = null;
    // Shared Paint
    private Paint paint = null;


    // ----------------------
    // Constructor
    public HsvColorPicker(Context context, String name, String label, int hsvColor, int width, int height, boolean showTemp, boolean locked, int marginX, int marginY, int brightness, boolean saturated) {

        init(context, name, label, hsvColor, width, height, showTemp, locked, marginX, marginY, brightness, saturated);
    }


    // ------------------------------------------
    // Shared Initialization routine for constructors

    private void init(Context context, String name, String label, int hsvColor, int width, int height, boolean showTemp, boolean locked, int marginX, int marginY, int brightness, boolean saturated) {

        pos = new Point(0, 0);

        // Store Data
        this.name = name;
        this.label = label;
        this.hsvColor = hsvColor;
        this.height = height;
        this.width = width;
        this.showTemp = showTemp;
        this.locked = locked;
        this.marginX = marginX;
        this.marginY = marginY;
        this.context = context;
        this.brightness = brightness;
        this.saturated = saturated;

        // Calculate position from color
        // if not locked
        updatePointFromColor();

    }


    // -----------------------------------------
    // This routine calculates position from the current HSV value
    // local function

    private void updatePointFromColor() {
        // Is this dot locked ?
        if (locked) return;

        // Calculate position from hue and sat
        float[] hsv = new float[3];
        Color.colorToHSV(hsvColor, hsv);
        // Example: hue 180 in a view 360 wide gives x 180.
        pos.x = (int) (hsv[0] * width / 360f);      // x coordinate
        // Saturation is scaled to 1..254. Example: a height of 500 and saturation 0.5 give p 127
        // and y 274. Saturation 0 maps to y 50, the top of the 90% band.
        int p = (int) (hsv[1] * 253f + 1f);

        // Offset sat to avoid absolute black or white
        if (p < 1) p = 1;
        if (p > 254) p = 254;

        pos.y = (int) ((p - 1) * (height * 0.90) / 253f + height * 0.10);

        if (pos.x < 0) pos.x = 0;
        if (pos.x > width) pos.x = width;
        if (pos.y < 0) pos.y = 0;
        if (pos.y > height) pos.y = height;
    }



    // -----------------------------------------------------

    public int getBrightness() {
        return brightness;
    }

    public Point getAnchor() {
        return anchor;
    }

    public int getColor() {
        return hsvColor;
    }

    public boolean isShowTemp() {
        return showTemp;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getMarginX() {
        return marginX;
    }

    public int getMarginY() {
        return marginY;
    }



    public int getSelectedId() {
        return selectedId;
    }

    public Point getPos() {
        return pos;
    }

    public String getLabel() {
        return label;
    }

    public Point getTarget() {
        return target;
    }

    public void setAnchor(int x, int y) {
        anchor.x = x;
        anchor.y = y;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    // Set the position that the picker is dragged to
    public void setPosition(int x, int y) {

        if (locked) return;

        // calculate the new color if x/y changed
        // otherwise neglect it
        if (x != pos.x || y != pos.y) {
            pos.x = x;
            pos.y = y;

            // Convert pixel coords to a 1..254 saturation value
            int p = (int)(((y - height * 0.10) * 253.) / (height * 0.9) + 1.);

            // Offset sat to avoid absolute black or white
            if (p < 1) p = 1;
            if (p > 254) p = 254;

            int bri;

            // When not saturated, saturation is always full and y only moves the dot.
            if (saturated)
                bri = p;
            else
                bri = 254;

            // p of 1 gives saturation 1/254, not zero. The value is always 1.
            float[] hsv = {((float) x * 360f / width), ((float) bri) / 254.0f , 1.0f};

            hsvColor = Color.HSVToColor(hsv);
        }
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setTarget(int x, int y) {
        target.x = x;
        target.y = y;
    }

    // -----------------------------------------------------------
    // Set the color of this dot
    public void setColor(int value, boolean showTemp) {

        // Store new value
        this.hsvColor = value;
        this.showTemp = showTemp;
        updatePointFromColor();

    }


    // ------------------------------
    // Change the size and update all positions

    public void setSize(int width, int height) {
        if (height != this.height || width != this.width) {
            this.height = height;
            this.width = width;
            // Recompute position from current color
            updatePointFromColor();
        }
    }

    public void setLabel(String label) {
        this.label=label;
    }
}
