/*
 * Holds the app icon's drawable resource id as a shared constant.
 */
package app.resources;

import de.dravilix.all4hue.R;

public abstract class IconResIds{
    public static final int iconResId = R.drawable.icon;
}
