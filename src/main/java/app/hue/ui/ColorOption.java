package app.hue.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.data.GlobalData;

/**
 * Model for one entry in a list of color options.
 */
public class ColorOption {

    private int primaryValue=0;
    private int secondaryValue=0;
    private String label=null;

    /**
     * i_fg is stored as the primary value and i_bg as the secondary value.
     */
    public ColorOption(final String i_label,final int i_fg,final int i_bg)
    {
        label=i_label;
        primaryValue=i_fg;
        secondaryValue=i_bg;
    }



    /**
     * The colour comes from the application's theme colour, so every option yields the same
     * drawable. The application context must be a GlobalData.
     */
    public Drawable createDrawable(final Context i_context)
    {
        // Fetch the color from the global data object.

        int color=((GlobalData)i_context.getApplicationContext()).getThemeColor();

        // Create a drawable with color and return it immediately.
        return new ColorDrawable(color);
    }



    public int getSecondaryValue() {
        return secondaryValue;
    }

    public int getPrimaryValue() {
        return primaryValue;
    }

    public String getLabel() {
        return label;
    }
}
