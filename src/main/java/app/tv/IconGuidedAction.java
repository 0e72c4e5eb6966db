package app.tv;

import androidx.leanback.widget.y_2;

import de.dravilix.all4hue.R;

public class IconGuidedAction extends y_2 {

    private int icon = 0;
    private boolean primary = false;

    /**
     * Primary action, with an empty name and the fixed settings icon.
     */
    public IconGuidedAction(int id) {
        super(id, "");

        primary = true;
        e("");
        icon = R.drawable.ic_settings_white_36dp;
    }

    /**
     * Non-primary action with the given name and icon resource.
     */
    public IconGuidedAction(int id, String name, String text, int iconRes) {
        super(id, name);

        primary = false;
        e("");
        icon = iconRes;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isPrimary() {
        return primary;
    }
}
