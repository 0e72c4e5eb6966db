/*
 * Serves either as a bridge card, when built with a Bridge, or as a plain card with a fixed title,
 * description and icon. isBridge decides which data the getters return. A bridge card reads its
 * name and status text from the bridge's settings on each call. A plain card returns the strings
 * given at construction. The selected flag paints the background in the theme highlight colour,
 * and execute does nothing.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

/** A bridge card of the TV bridge list, or (without bridge) the card that starts a search */
public class BridgeEntry extends BridgeCardData {
    /**
     * transient, so after deserialization bridge is null. The entry then reports itself as a plain
     * card with an empty title and description but keeps its icon.
     */
    private transient Bridge bridge = null;
    private boolean selected = false;
    private int index = -1;
    private String title = "";
    private String description = "";
    private int iconRes = 0;
    private int type = 0;

    /**
     * Needs a non-null bridge, since the icon is read from it here. index and selected are only
     * set by this form; the plain form keeps index at -1.
     */
    public BridgeEntry(GlobalData app, Bridge bridge, boolean selected, int index) {
        this.bridge = bridge;
        this.selected = selected;
        this.index = index;
        this.iconRes = bridge.getBridgeIconResource();
    }

    public BridgeEntry(GlobalData app, String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }

    public boolean isBridge() {
        return bridge != null;
    }

    public int getIndex() {
        return index;
    }

    /** entry kind chosen by the TV settings page (0 = settings, 1 = info) */
    public int getType() {
        return type;
    }

    /**
     * Neither constructor sets the type, so it stays 0 until a caller sets it.
     */
    public void setType(int value) {
        type = value;
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    public String getTitle(Context context) {
        return isBridge() ? bridge.getSettings().name : title;
    }

    @Override
    public String getDescription(Context context) {
        return isBridge() ? bridge.getSettings().getStatusText(context, true) : description;
    }

    @Override
    public int getIconResource() {
        return iconRes;
    }

    /** the selected bridge shows in the theme's highlight colour */
    @Override
    public Drawable getBackground(Context context, int defaultColor) {
        return new ColorDrawable(selected ? ((GlobalData) context.getApplicationContext()).getThemeHighlight() : defaultColor);
    }

    /** the list fragment handles clicks itself */
    @Override
    public void execute(Context context, String ip, int port, String user, String mac) {
    }
}
