/*
 * Header item that also carries a drawable resource id and a primary flag. The one-argument
 * constructor builds a primary entry with an empty name and a default settings icon. The
 * four-argument constructor builds a named, non-primary entry with the given icon.
 */
package app.tv;

import androidx.leanback.widget.HeaderItem;

import de.dravilix.all4hue.R;

public class IconGuidedAction extends HeaderItem {

    private int icon = 0;
    private boolean primary = false;

    public IconGuidedAction(int id) {
        super(id, "");

        primary = true;
        setDescription("");
        icon = R.drawable.ic_settings_white_36dp;
    }

    public IconGuidedAction(int id, String name, String text, int iconRes) {
        super(id, name);

        primary = false;
        setDescription("");
        icon = iconRes;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isPrimary() {
        return primary;
    }
}
