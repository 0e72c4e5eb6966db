/*
 * The common base of the dashboard and TV cards. Each subclass supplies a title, description, icon
 * and background, plus a command that execute runs. Connection details are passed into execute
 * rather than stored on the card. Serializable, so subclass fields must themselves be serializable
 * or marked transient.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One card of the dashboard and the TV rows: a light, room, scene, action or bridge.
 */
public abstract class BridgeCardData implements Serializable {
    public abstract String getTitle(Context context);
    public abstract String getDescription(Context context);
    public abstract int getIconResource();
    /** Card colour; defaultColor where the item shows no colour (e.g. switched off). */
    public abstract Drawable getBackground(Context context, int defaultColor);
    /** Runs the card's command on the bridge at ip:port with the user and bridge mac. */
    public abstract void execute(Context context, String ip, int port, String user, String mac);

    /**
     * Defaults to the theme colour; subclasses override it only when their text needs another
     * colour.
     */
    public int getTextColor(Context context, int themeColor) {
        return themeColor;
    }
}
