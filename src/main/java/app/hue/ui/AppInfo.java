package app.hue.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.R;

import java.io.Serializable;

/**
 * Model with information about an application.
 */
public class AppInfo implements Serializable, Comparable {

    private Bitmap icon=null;
    private String label="";
    private String packageName="";

    /**
     * Whether the user selected this app.
     */
    public boolean selected=false;

    /**
     * Renders the app icon into a square bitmap of i_size pixels per side, stretching it to fill,
     * then copies the package name and label.
     */
    public AppInfo(final Context i_context, ApplicationInfo i_appInfo,final int i_size) {

        // Is there a icon for this application that we could use?
        Drawable icon = null;
        // Any failure while loading the icon is ignored and falls through to the default drawable.
        try {
            icon = i_context.getPackageManager().getApplicationIcon(i_appInfo);
        } catch (Exception e) {
        }

        // If there is no app icon, use a default drawable instead.
        if (icon == null) {
            icon = i_context.getResources().getDrawable(R.drawable.ic_seekbar_scene);
        }



        // Create an empty bitmap that we draw the app icon into.
        this.icon=Bitmap.createBitmap(i_size, i_size, Bitmap.Config.ARGB_8888);
        Canvas surface=new Canvas(this.icon);

        int width = surface.getWidth();
        int height = surface.getHeight();
        // A drawable paints only inside its bounds, so without this call nothing would reach the
        // bitmap.
        icon.setBounds(0, 0, width, height);
        icon.draw(surface);

        // Copy package name and application label into this information object.
        this.packageName=i_appInfo.packageName;

        CharSequence label =i_appInfo.loadLabel(i_context.getPackageManager());
        // Falls back to the package name so the label is never null.
        if(label!=null)
            this.label=label.toString();
        else
            this.label =i_appInfo.packageName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareByLabel((AppInfo)o);
    }

    /**
     * Case-insensitive order by label, so lists sort alphabetically. compareTo casts, so only
     * AppInfo objects can be compared.
     */
    public int compareByLabel(AppInfo i_other)
    {
        return label.compareToIgnoreCase(i_other.label);
    }

}
