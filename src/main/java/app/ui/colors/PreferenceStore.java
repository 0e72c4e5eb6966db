/*
 * Describes an upgrade card by name, description, type, icon and ownership. The icon overload
 * always marks the card as not owned. The owned overload always uses the purchase header icon.
 * Both ignore their GlobalData argument and pass everything to the private constructor. getKey
 * returns the name, so two cards with the same name share a key. Owned cards get the theme
 * highlight background, and execute does nothing.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

/** An upgrade card of the TV purchase row: type 0 = Android TV, 1 = bridges, 2 = info */
public class PreferenceStore extends BridgeCardData {
    private final String name;
    private final String description;
    private final int type;
    private final int iconRes;
    private final boolean owned;

    public PreferenceStore(GlobalData app, String name, String description, int type, int iconRes) {
        this(name, description, type, iconRes, false);
    }

    /**
     * The overloads differ only in the fifth parameter: an int picks the icon constructor, a
     * boolean picks this one.
     */
    public PreferenceStore(GlobalData app, String name, String description, int type, boolean owned) {
        this(name, description, type, R.drawable.ic_purchase_header, owned);
    }

    private PreferenceStore(String name, String description, int type, int iconRes, boolean owned) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.iconRes = iconRes;
        this.owned = owned;
    }

    public int getType() {
        return type;
    }

    public boolean isOwned() {
        return owned;
    }

    public String getKey() {
        return name;
    }

    @Override
    public String getTitle(Context context) {
        return name;
    }

    @Override
    public String getDescription(Context context) {
        return description;
    }

    @Override
    public int getIconResource() {
        return iconRes;
    }

    /** owned upgrades show in the theme's highlight colour */
    @Override
    public Drawable getBackground(Context context, int defaultColor) {
        return new ColorDrawable(owned ? ((GlobalData) context.getApplicationContext()).getThemeHighlight() : defaultColor);
    }

    /** the purchase fragment handles clicks itself */
    @Override
    public void execute(Context context, String ip, int port, String user, String mac) {
    }
}
