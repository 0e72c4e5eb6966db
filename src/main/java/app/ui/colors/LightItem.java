/*
 * Wraps a LightInfo as a card. The card shows the brightness percentage or the off text, draws its
 * background through the light itself and toggles the light when executed.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.drawable.Drawable;

import d2.LightInfo;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

public class LightItem extends BridgeCardData {
    private final LightInfo light;

    public LightItem(LightInfo light) {
        this.light = light;
    }

    public LightInfo getLight() {
        return light;
    }

    @Override
    public String getTitle(Context context) {
        return light.name;
    }

    @Override
    public String getDescription(Context context) {
        // The same 0..255 to percent scaling: brightness 64 gives 6400 / 255 = 25 %.
        return light.state.isOn() ? (light.state.getBrightness() * 100 / 255) + " %" : context.getString(R.string.light_is_off);
    }

    @Override
    public int getIconResource() {
        return light.iconId;
    }

    @Override
    public Drawable getBackground(Context context, int defaultColor) {
        return light.createDrawable((GlobalData) context.getApplicationContext(), defaultColor);
    }

    /** toggles the light */
    @Override
    public void execute(Context context, String ip, int port, String user, String mac) {
        // The target is computed from the current state, sent, then stored locally, so a second
        // execute toggles back even before a refresh.
        boolean on = !light.state.isOn();
        LightInfo.sendEnabled(ip, user, mac, context, light.lightId, on, "", 3);
        light.state.setOn(on);
    }
}
