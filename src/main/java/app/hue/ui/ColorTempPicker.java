package app.hue.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

// This is a Colour Temp Picker to modify colour temperature

public class ColorTempPicker {

    // Variables
    // Type of view & name
    private Context context = null;
    private String name = "";
    private String uri = "";

    // Number of finger that moved this picker
    // if -1 then finger not on picker
    private int selectedId = -1;
    // Position relative to view
    private Point pos = null;


    // Stored Temperature value of this view
    private int colorTemp = 5500;
    // Width and Height of the view the pickers belong to
    private int width = -1;
    private int height = -1;
    // Whether this picker is dragged
    private boolean dragging = false;
    // Whether the temperature is shown
    private boolean showTemp = false;
    // Whether this picker is locked
    private boolean locked = false;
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
    public ColorTempPicker(Context context, String name, String uri, int colorTemp, int width, int height, boolean showTemp, boolean locked, int marginX, int marginY, int brightness, int vert) {

        init(context, name, uri, colorTemp, width, height, showTemp, locked, marginX, marginY, brightness, vert);
    }


    // ------------------------------------------
    // Shared Initialization routine for constructors

    private void init(Context context, String name, String uri, int colorTemp, int width, int height, boolean showTemp, boolean locked, int marginX, int marginY, int brightness, int vert) {

        pos = new Point(0, 0);

        // Store Data
        this.name = name;
        this.uri = uri;
        this.colorTemp = colorTemp;
        this.height = height;
        this.width = width;
        this.showTemp = showTemp;
        this.locked = locked;
        this.marginX = marginX;
        this.marginY = marginY;
        this.context = context;
        this.brightness = brightness;

        // Calculate position from color
        // if not locked
        pos.x = width / 2;
        updatePointFromTemp();

    }


    // ---------------------------------
    // Calculate position from ColorTemp

    private void updatePointFromTemp() {
        // Is this dot locked ?
        if (locked) return;
        // Use the center X coord for the ColorTemp strip
        pos.y = height - ((colorTemp - 2000) * height) / 4500;

        if (pos.x < 0) pos.x = 0;
        if (pos.x > width) pos.x = width;
        if (pos.y < 0) pos.y = 0;
        if (pos.y > height) pos.y = height;
    }


    // -----------------------------------------------------

    public int getBrightness() {
        return brightness;
    }

    public int getColorTemp() {
        return colorTemp;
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

    /**
     * Returns uri, not the name field.
     */
    public String getName() {
        return uri;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }


    // -------------------------------------
    // Set the new temperature value
    // from the coordinates that the user clicked or touched

    public void setTempFromY(int x, int y) {
        // Don't do it if locked
        if (locked) return;

        if (x != pos.x || y != pos.y) {
            pos.x = x;
            pos.y = y;
            // Inverse of updatePointFromTemp. Example: a height of 450 and y 90 give 5600 K.
            // Touches above or below the strip give values outside 2000..6500, and a height of 0
            // throws.
            colorTemp = (int) (height - y) * 4500 / height + 2000;
        }
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }



    // -----------------------------------------------------------
    // Set the color of this dot
    public void setColorTemp(int value, boolean showTemp) {

        // Store new value
        this.colorTemp = value;
        this.showTemp = showTemp;
        updatePointFromTemp();

    }


    // ------------------------------
    // Change the size and update all positions

    public void setSize(int width, int height) {
        if (height != this.height || width != this.width) {
            this.height = height;
            this.width = width;
            // Recompute position from current color
            pos.x = width / 2;
            updatePointFromTemp();
        }
    }


}
