/*
 * Adapts a MyAction to a card, leaving summary, icon, background and execution to the action. The
 * title is the action's sortKey when that is non-empty, otherwise its name. execute ignores the
 * bridge connection arguments it is given.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.components.MyAction;

/** A card for one of "my actions" */
public class ActionItem extends BridgeCardData {
    private final MyAction action;

    public ActionItem(MyAction action) {
        this.action = action;
    }

    @Override
    public String getTitle(Context context) {
        return action.sortKey.length() > 0 ? action.sortKey : action.name;
    }

    @Override
    public String getDescription(Context context) {
        return action.getSummary(context);
    }

    @Override
    public int getIconResource() {
        // The value returned by getKind is used directly as the icon resource id.
        return action.getKind();
    }

    @Override
    public Drawable getBackground(Context context, int defaultColor) {
        // Uses the action's icon drawable as the card background; defaultColor is not consulted.
        return action.getIcon(context, 0);
    }

    /** the action knows its own bridge */
    @Override
    public void execute(Context context, String ip, int port, String user, String mac) {
        action.apply(context, false);
    }
}
