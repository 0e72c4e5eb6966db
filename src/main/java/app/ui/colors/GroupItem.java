/*
 * Wraps a Group as a card. While the group is on, the card shows its brightness as a percentage
 * and its display colour. Otherwise it shows the off text and the default colour. Executing it
 * switches the group to the opposite state.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.hue.ui.Group;
import de.dravilix.all4hue.R;

public class GroupItem extends BridgeCardData {
    private final Group group;

    public GroupItem(Context context, Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public String getTitle(Context context) {
        return group.name;
    }

    @Override
    public String getDescription(Context context) {
        // Brightness 0..255 is scaled by integer division: 128 gives 12800 / 255 = 50 %, 255 gives
        // 100 %.
        return group.locked ? (group.brightness * 100 / 255) + " %" : context.getString(R.string.light_is_off);
    }

    @Override
    public int getIconResource() {
        return group.iconRes;
    }

    @Override
    public Drawable getBackground(Context context, int defaultColor) {
        return new ColorDrawable(group.locked ? group.getDisplayColor() : defaultColor);
    }

    /** toggles the room; locked is the group's on state */
    @Override
    public void execute(Context context, String ip, int port, String user, String mac) {
        // The target state is the inverse of the current one. It is written back to the group once
        // sendSwitchGroup returns, so the next bind shows it and a second execute switches back.
        boolean on = !group.locked;
        Group.sendSwitchGroup(ip, user, mac, context, group.id, on, "ACTION_UPDATE_RESOURCES", 3);
        group.locked = on;
    }
}
