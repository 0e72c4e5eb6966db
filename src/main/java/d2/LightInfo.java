/*
 * Holds the app-side model of one light or light group: identity, model and icon data, group
 * membership, and a LightState carrying on/off, brightness, color and color stops. Constructors
 * fill it from group data, from bridge light attributes, or from just a name and id. The attribute
 * path maps type and startup-mode strings to an enum and an int, and picks an icon and display
 * name from parallel lookup tables. copyFrom merges refreshed data into an existing instance, and
 * createDrawable renders the current state as a background. The static send methods turn a user
 * action into an Intent and start ServiceBridgeCommand, while parseConfig and writeConfig read and
 * write per-light settings keyed by lightId.
 */
package d2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.hue.ui.GeoPoint;
import app.hue.ui.LightState;

import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances sort by name, ignoring case, through compareTo, and clone gives a shallow copy.
 */
public class LightInfo implements Serializable, Comparable, Cloneable {

    /**
     * Shallow copy from Object.clone: the clone shares state, colorState and groupLights with this
     * object, so a change made through one LightState reference shows in both; if cloning throws,
     * null is returned.
     */
    @Override
    public Object clone() {
        Object o = null;
        try
        {
            o = super.clone();
        } catch (Exception e)
        {

        }
        return o;
    }

    /**
     * Raw Comparable, so the argument is cast to LightInfo and any other type throws
     * ClassCastException; lights with equal names compare as 0 whatever their ids.
     */
    @Override
    public int compareTo(Object a) {
        return compareName((LightInfo) a);
    }

    public String name = "";
    public String uniqueId = "";
    /**
     * Set by every constructor, but it is null when the attribute constructor receives a null
     * lightState, and getColor, getColorTemp, createDrawable and setColorTemp dereference it
     * without a check.
     */
    public LightState state = null;
    /**
     * The attribute constructor replaces this default only when it is given a non-null colorState.
     */
    public LightState colorState = new LightState(true, 254);

    /**
     * Chosen from the bridge type string in the attribute constructor; TYPE_NONE remains when that
     * string is empty or unrecognized.
     */
    public enum LightType {
        TYPE_NONE(0),
        TYPE_DIMMABLE(1),
        TYPE_CT(2),
        TYPE_XY(3),
        TYPE_CT_XY(4);

        private int value;
        private LightType(int value) {
            this.value = value;
        }
    }
    public LightType type = LightType.TYPE_NONE;
    public String lightId = "";
    public String groupName = "";
    /**
     * Constructors and copyFrom store the caller's list reference itself, so later changes to that
     * list show here.
     */
    public ArrayList groupLights = new ArrayList();
    /**
     * Both getters read state, so state must be non-null; getColorTemp casts the stored
     * temperature to int.
     */
    public int getColor() { return state.getColor(); }
    public int getColorTemp() { return (int) state.getColorTemp(); }
    public String effect = "";
    public String alert = "";
    /**
     * isInGroup tests this id being above 0, while hasGroup tests groupName independently;
     * createDrawable uses the first and copyFrom the second.
     */
    public int groupId = 0;

    public String modelId = "";
    public String productName = "";
    // drawable resource id of the light's icon
    public int iconId = 2131230913;
    public String modelName = "";
    public boolean reachable = false;
    public boolean exportable = true;
    public float colorX = 0.0f;
    public float colorY = 0.0f;
    public long lastUpdate = 0;
    public boolean dirty = false;
    public String typeKey = "";
    /**
     * Encoded by the attribute constructor: 1 safety, 2 powerfail, 3 lastonstate, 4 custom, and 0
     * for any other string.
     */
    public int startupMode = 0;
    public boolean colorSupported = false;
    public boolean modified = false;
    public boolean dashed = false;

    /**
     * True when the icon equals the one listed for "plug" in typeIconIds, which is also the icon
     * for model ids "Plug 01" and "LOM001", so plug detection follows iconFor, not the light type.
     */
    public boolean isPlug() {
        return iconId == 2131230931;
    }
    public boolean isInGroup() { return groupId > 0;  }
    public boolean hasGroup() { return groupName.length() > 0; }

    /**
     * Matched case-insensitively by iconFor against the data argument; typeIconIds must keep the
     * same order, and both arrays hold 30 entries.
     */
    public static final String[] typeIds = {
            "classicbulb", "sultanbulb", "spotbulb", "floodbulb",
            "candlebulb", "huebloom", "hueiris", "huego",
            "huelightstrip", "hueplay", "groundspot", "bollard",
            "tablewash", "tableshade", "floorshade", "floorlantern",
            "flexiblelamp", "recessedfloor", "walllantern", "wallshade",
            "wallspot", "pendantround", "pendantlong", "ceilinground",
            "ceilingsquare", "singlespot", "doublespot", "recessedceiling",
            "plug", "huesigne"
    };

    // drawable resource ids, parallel to typeIds
    public static final int[] typeIconIds = {
            2131230913, 2131230915, 2131230914, 2131230911,
            2131230910, 2131230924, 2131230927, 2131230925,
            2131230928, 2131230926, 2131230922, 2131230909,
            2131230936, 2131230935, 2131230921, 2131230920,
            2131230918, 2131230933, 2131230937, 2131230938,
            2131230939, 2131230930, 2131230929, 2131230916,
            2131230917, 2131230934, 2131230919, 2131230932,
            2131230931, 2131230923
    };

    /**
     * modelIds, modelNames and modelIconIds are indexed together and each hold 66 entries, with
     * several ids sharing a name or icon; lookups use case-sensitive equals, so "lct001" matches
     * nothing.
     */
    public static final String[] modelIds = {
            "LCT001", "LCT007", "LCT002", "LCT003",
            "LST001", "LLC010", "LLC011", "LLC012",
            "LLC006", "LLC007", "LLC013", "LWB004",
            "LWB006", "LWB007", "LLM001", "LLM010",
            "LLM011", "LLM012", "LLC020", "LST002",
            "LCT010", "LCT014", "LTW010", "LTW001",
            "LTW004", "LTW015", "LWB010", "LWB014",
            "LCT011", "LTW011", "LTW013",
            "HBL001", "HBL002", "HBL003", "HIL001",
            "HIL002", "HEL001", "HEL002",
            "HML001", "HML002", "LLC005",
            "HML003", "HML004", "HML005", "HML006",
            "LTF002", "LTF001", "LTC001", "LTC002",
            "LLC014", "LDF001", "LDF002",
            "LTC003", "LTD001", "LTD002", "LDD002", "LDD001",
            "LDT001", "MWM001", "LTP003", "LTP002",
            "LTD003", "LTP001", "Plug 01", "PAR16 50 TW",
            "LOM001"};

    public static final String[] modelNames = {
            "Hue Color Lamp", "Hue Color Lamp", "Hue Color Downlight", "Hue Color Spot",
            "Hue Lightstrip", "Hue Iris", "Hue Bloom", "Hue Bloom", "Hue Iris", "Hue Bloom", "Hue Storylight",
            "Hue White", "Hue White", "Hue White", "Color Light Module", "Color Temperature Module",
            "Color Temperature Module", "Color Temperature Module", "Hue Go", "Hue Lightstrip Plus",
            "Hue Color Lamp", "Hue Color Lamp", "Hue Ambience", "Hue Ambience", "Hue Ambience",
            "Hue Ambience", "Hue White Lamp", "Hue White Lamp", "Hue Color Downlight", "Hue Ambience",
            "Hue Ambience Spot", "Hue Beyond", "Hue Beyond", "Hue Beyond", "Hue Impulse",
            "Hue Impulse", "Hue Entity", "Hue Entity",
            "Hue Phoenix", "Hue Phoenix", "Hue Bloom",
            "Hue Phoenix", "Hue Phoenix", "Hue Phoenix", "Hue Phoenix",
            "Hue Ambiance Ceiling", "Hue Ambiance Ceiling", "Hue Ambiance Ceiling", "Hue Ambiance Ceiling",
            "Hue Aura", "Hue White Ceiling", "Hue White Wall Washer",
            "Hue Ambiance Ceiling", "Hue Ambiance Ceiling", "Hue Ambiance Ceiling",
            "Hue White Floor", "Hue White Table", "Hue Ambiance Downlight", "Hue white 1-10V",
            "Hue Ambiance Pendant", "Hue Ambiance Pendant", "Hue Ambiance Pendant", "Hue Ambiance Pendant",
            "LIGHTIFY Plug", "LIGHTIFY GU10",
            "Hue Smart Plug" };

    // drawable resource ids, parallel to modelIds
    public static final int[] modelIconIds = {
            2131230915, 2131230915, 2131230911, 2131230913,
            2131230928, 2131230927, 2131230924, 2131230924, 2131230927,
            2131230924, 2131230924, 2131230915, 2131230915, 2131230915,
            2131230913, 2131230913, 2131230913, 2131230913, 2131230925,
            2131230928, 2131230915, 2131230915, 2131230915, 2131230915, 2131230915,
            2131230915, 2131230913, 2131230913, 2131230911,
            2131230911, 2131230914, 2131230916, 2131230916, 2131230916,
            2131230913, 2131230913, 2131230913, 2131230913,
            2131230916, 2131230916, 2131230924, 2131230916,
            2131230916, 2131230916, 2131230916, 2131230917,
            2131230917, 2131230917, 2131230917, 2131230924,
            2131230917, 2131230917, 2131230916, 2131230916, 2131230916,
            2131230921, 2131230935, 2131230932, 2131230932,
            2131230929, 2131230930, 2131230930, 2131230929,
            2131230931, 2131230914, 2131230931};

    /**
     * An alert counts only when it is non-empty and not "none" in any case, so both the default
     * empty string and "NONE" give false.
     */
    public boolean hasAlert() {
        return alert.length() > 0 && !alert.equalsIgnoreCase("none");
    }

    /**
     * Same rule as hasAlert with "no_effect" as the idle value, matched ignoring case.
     */
    public boolean hasEffect() {
        return effect.length() > 0 && !effect.equalsIgnoreCase("no_effect");
    }

    /**
     * Builds a group entry: groupId and the member list identify the group and state is built from
     * the color stop points, while model, icon and type keep their defaults (the classicbulb icon,
     * TYPE_NONE).
     */
    public LightInfo(String name, String lightId, String groupName, ArrayList groupLights, String effect, String alert, ArrayList geoPoints, int groupId) {
        this.name = name;
        this.lightId = lightId;
        this.groupName = groupName;
        this.groupLights = groupLights;
        this.effect = effect;
        this.alert = alert;
        this.groupId = groupId;
        state = new LightState(true, geoPoints);
    }

    /**
     * Maps a kelvin value to an opaque ARGB color, working in hundreds of kelvin with separate
     * curves at or below and above 66; each channel is clamped to 0..255 and truncated to int.
     * Example: 6500 K gives 65, so red is 255, green 99.47·ln(65) − 161.12 ≈ 254.1 → 254, and blue
     * 138.52·ln(55) − 305.04 ≈ 250.0 → 250.
     */
    public static int kelvinToRgb(double kelvin) {
        double temperature = kelvin/100.0;
        double redResult = 0;
        double greenResult = 0;
        double blueResult = 0;

        //Red
        if (temperature <= 66) {
            redResult = 255;
        } else {
            // Above 6600 K red falls off as a power of (T − 60); for 10000 K that is
            // 329.70·40^−0.1332 ≈ 201.7 → 201.
            redResult = temperature - 60.0;
            redResult = 329.698727446 * Math.pow(redResult, (-0.1332047592));
            if (redResult < 0) redResult = 0;
            if (redResult > 255) redResult = 255;
        }

        //Green
        if (temperature <= 66) {
            greenResult = temperature;
            // Math.log gives −Infinity for 0 K and NaN for negative input; the clamp turns
            // −Infinity into 0, and NaN fails both comparisons but becomes 0 in the int cast.
            greenResult = 99.4708025861 * Math.log(greenResult) - 161.1195681661;
            if (greenResult < 0) greenResult = 0;
            if (greenResult > 255) greenResult = 255;
        } else {
            greenResult = temperature - 60.0;
            greenResult = 288.1221695283 * Math.pow(greenResult, -0.0755148492);
            if (greenResult < 0) greenResult = 0;
            if (greenResult > 255) greenResult = 255;
        }

        //Blue
        if (temperature >= 66) {
            // At exactly 6600 K red and blue both take their 255 branches while green still uses
            // the log curve.
            blueResult = 255;
        } else if (temperature <= 19) {
            // At or below 1900 K blue is set to 0 directly instead of evaluating the log of T −
            // 10, which would be 9 or less there.
            blueResult = 0;
        } else {
            blueResult = temperature - 10.0;
            blueResult = 138.5177312231 * Math.log(blueResult) - 305.0447927307;
            if (blueResult < 0) blueResult = 0;
            if (blueResult > 255) blueResult = 255;
        }
        return Color.argb(255, (int)redResult, (int)greenResult, (int)blueResult);
    }

    public static int hsvToColor(float hue, float sat, float lum)
    {
        // hue is a 0..1 fraction scaled to degrees, so 0.5 becomes 180°; sat and lum pass through
        // unchanged, and Color.HSVToColor takes them as 0..1.
        float[] hsvVal = {hue*360.0f, sat, lum};
        return Color.HSVToColor(hsvVal);
    }

    public static int hueToColor(int hue)
    {
        // Divides the raw hue by 183 to get degrees at full saturation and value; for example
        // 32940 / 183 = 180°, which is pure cyan.
        float[] hsvVal = {hue/183.0f, 1.0f, 1.0f};
        return Color.HSVToColor(hsvVal);
    }

    /**
     * Every send method packs the bridge address (ip, userName, macAddress), the target lightId,
     * the broadcast string and messageType into an Intent whose EXTRA_COMMAND code selects the
     * action, then starts ServiceBridgeCommand and returns with no result. This one uses code 31
     * and passes brightness with no range check.
     */
    public static void sendBrightness(String ip, String userName, String macAddress, Context context, String lightId, int brightness, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 31);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_BRIGHTNESS_VALUE", brightness);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * Returns a flat defaultColor when the light is off. When it is on, a group entry with more
     * than one color stop and state mode 4 gets a left-to-right gradient of the stops, and
     * anything else gets one color from getColor. Both paths scale the HSV value by
     * GlobalData.getHighAlpha() and by a brightness factor from 0.6 to 1.0.
     */
    public Drawable createDrawable(GlobalData gd, int defaultColor) {
        Drawable bg;
        if (!state.isOn())
        {
            bg = new ColorDrawable(defaultColor);
        }
        else
        {
            if (isInGroup() && state.getGroups().size() > 1 && state.getMode() == 4)
            {
                int[] colors = new int[state.getGroups().size()];
                for (int i = 0; i < state.getGroups().size(); i++)
                {
                    float[] hsv = new float[3];
                    // Each stop's color is taken from GeoPoint.getHash() as an int color, and the
                    // array keeps stop order, so the first stop sits at the left edge.
                    Color.colorToHSV(((GeoPoint) state.getGroups().get(i)).getHash(), hsv);
                    hsv[2] *= GlobalData.getHighAlpha();
                    float minVal = 0.6f;
                    float diff = 0.4f;
                    // Maps brightness 0..255 onto 0.6..1.0; for example 127 gives 127/255·0.4 +
                    // 0.6 ≈ 0.80, and 255 gives exactly 1.0.
                    float reduss = state.getBrightness() / 255.0f * diff + minVal;
                    hsv[2] *= reduss;
                    colors[i] = Color.HSVToColor(hsv);
                }
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                bg = gradient;
                gradient.setShape(GradientDrawable.RECTANGLE);

            }
            else
            {
                float[] hsv = new float[3];
                Color.colorToHSV(getColor(), hsv);
                hsv[2] *= GlobalData.getHighAlpha();
                float minVal = 0.6f;
                float diff = 0.4f;
                float reduss = state.getBrightness() / 255.0f * diff + minVal;
                hsv[2] *= reduss;
                bg = new ColorDrawable(Color.HSVToColor(hsv));
            }
        }
        return bg;
    }

    /**
     * Changes local state only; no command is sent to the bridge here.
     */
    public void setColorTemp(int colorTemp) {
        state.setColorTemp(colorTemp);
    }

    /**
     * Converts the temperature to an xy pair through ColorMath and stores it in state, again
     * without sending anything.
     */
    public void setColorFromTemp(int colorTemp) {
        float[] xy = ColorMath.ApiErrors.temperatureToXy(colorTemp, "");
        state.setXy(xy);
    }

    /**
     * Uses code 61 and carries no value beyond the common extras.
     */
    public static void sendSelect(String ip, String userName, String macAddress, Context context, String lightId, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 61);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * createDrawable draws these stops as a gradient when there is more than one and the state
     * mode is 4.
     */
    public void setColorStops(ArrayList colorStops) {
        state.setGroups(colorStops);
    }

    /**
     * Carries the same extras as sendEnabled but a different code (34 instead of 30), so the
     * service can tell the two actions apart.
     */
    public static void sendOn(String ip, String userName, String macAddress, Context context, String lightId, boolean on, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 34);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_ENABLED", on);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * Uses code 56; the coordinates are widened to double before being stored, so the service has
     * to read EXTRA_COLOR_X and EXTRA_COLOR_Y as doubles.
     */
    public static void sendColorXy(String ip, String userName, String macAddress, Context context, String lightId, float x, float y, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 56);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_COLOR_X", (double)x);
        i.putExtra("EXTRA_COLOR_Y", (double)y);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * Uses code 57 and sends the raw temperature value.
     */
    public static void sendColorTemp(String ip, String userName, String macAddress, Context context, String lightId, int colorTemp, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 57);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_COLOR_TEMP", colorTemp);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * Converts the temperature to xy here and sends it with the same code 56 and extras as
     * sendColorXy, so the service receives an xy color, not a temperature; colorType is passed on
     * to the conversion.
     */
    public static void sendColorFromTemp(String ip, String userName, String macAddress, Context context, String lightId, int colorTemp, String broadcast, int messageType, String colorType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 56);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        float[] xyz = ColorMath.ApiErrors.temperatureToXy(colorTemp, colorType);
        i.putExtra("EXTRA_COLOR_X", (double)xyz[0]);
        i.putExtra("EXTRA_COLOR_Y", (double)xyz[1]);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * Uses code 224; the int parameter named mac is sent as EXTRA_PORT, while macAddress fills
     * EXTRA_MAC.
     */
    public static void sendEffectStatus(String ip, int mac, String userName, String macAddress, Context context, String lightId, String effectStatus, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 224);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_EFFECT_STATUS", effectStatus);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_PORT", mac);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    public static void sendEnabled(String ip, String userName, String macAddress, Context context, String lightId, boolean on, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 30);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_ENABLED", on);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * Uses code 79; startupMode and value are sent as strings, not as the int code stored in the
     * startupMode field.
     */
    public static void sendStartupValue(String ip, String userName, String macAddress, Context context, String lightId, String startupMode, String value, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 79);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_STARTUP_MODE", startupMode);
        i.putExtra("EXTRA_VALUE", value);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * Uses code 33 and sends the new name in EXTRA_NAME; the name field here is not changed.
     */
    public static void sendRename(String ip, String userName, String macAddress, Context context, String lightId, String name, String broadcast, int messageType)
    {
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 33);
        i.putExtra("EXTRA_BROADCAST", broadcast);
        i.putExtra("EXTRA_LIGHT_ID", lightId);
        i.putExtra("EXTRA_NAME", name);
        i.putExtra("EXTRA_MESSAGETYPE", messageType);
        i.putExtra("EXTRA_IP", ip);
        i.putExtra("EXTRA_USERNAME", userName);
        i.putExtra("EXTRA_MAC", macAddress);
        context.startService(i);
    }

    /**
     * Case-insensitive, so "attic" sorts before "Bed" even though plain compareTo would put "Bed"
     * first.
     */
    public int compareName(LightInfo lightInfo) {
        return name.compareToIgnoreCase(lightInfo.name);
    }

    /**
     * Builds a light from bridge attributes, and data becomes typeKey, which takes priority over
     * modelId in iconFor. modelId and productName are stored only when non-null, but iconFor and
     * modelNameFor still get the raw modelId, so a null modelId leaves modelName null while the
     * modelId field stays empty.
     */
    public LightInfo(String name, String lightId, String modelId, String productName, String lightType, String data, String startupMode, boolean colorSupport, LightState lightState, LightState colorState, String uniqueId) {
        this.name = name;
        this.lightId = lightId;
        this.uniqueId = uniqueId;

        if (modelId != null) this.modelId = modelId;
        if (productName != null) this.productName = productName;

        typeKey = data;
        iconId = LightInfo.iconFor(modelId, data);
        modelName = modelNameFor(modelId);

        // Type strings match ignoring case, and lightType must not be null because length() is
        // called on it.
        if (lightType.length() > 0) {
            if (lightType.equalsIgnoreCase("Extended color light")) type = LightType.TYPE_CT_XY;
            else if (lightType.equalsIgnoreCase("Color light")) type = LightType.TYPE_XY;
            else if (lightType.equalsIgnoreCase("Color temperature light")) type = LightType.TYPE_CT;
            else if (lightType.equalsIgnoreCase("Dimmable light")) type = LightType.TYPE_DIMMABLE;
        }

        state = lightState;
        if (colorState != null) this.colorState = colorState;
        colorSupported = colorSupport;
        // Reset to 0 first so any unrecognized startup string, which takes the final return,
        // leaves 0; "Powerfail", for example, gives 2, and startupMode must not be null.
        this.startupMode = 0;

        if (startupMode.equalsIgnoreCase("safety")) this.startupMode = 1;
        else {
            if (startupMode.equalsIgnoreCase("powerfail")) this.startupMode = 2;
            else if (startupMode.equalsIgnoreCase("lastonstate")) this.startupMode = 3;
            else if (startupMode.equalsIgnoreCase("custom")) this.startupMode = 4;
            else return;
        }
    }

    /**
     * Applies one tokenized config entry. rc needs at least four strings: "light", this light's
     * lightId, a command and a value; entries for other lights or kinds are ignored. "id" replaces
     * lightId, so later entries must use the new id. "dash" sets dashed from an int value above 0,
     * and a value that does not parse leaves dashed unchanged, e.g. ["light","3","dash","1"] on
     * light 3 gives true.
     */
    public void parseConfig(Context context, List rc) {
        if (rc.size() < 4) return;
        if (!((String) rc.get(0)).equals("light") || !((String) rc.get(1)).equals(lightId))
            return;

        String cmd = (String) rc.get(2);
        String value = (String) rc.get(3);
        value.toLowerCase();

        if (cmd.equals("id")) lightId = value;
        else if (cmd.equals("dash")) {
            try {
                dashed = (Integer.parseInt(value) > 0);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Writes nothing for a non-exportable light. Otherwise it writes two lines, each beginning
     * with prefix, the word light and the quoted lightId, mirroring the four fields parseConfig
     * checks. For lightId 3 and an empty prefix they read light "3" id "3" and light "3" dash 0
     * with a trailing space. Bytes come from String.getBytes() in the default charset.
     */
    public void writeConfig(Context context, String prefix, FileOutputStream fos) throws IOException {
        if (!exportable) return;

        String id = prefix + "light " + "\"" + lightId + "\" ";
        fos.write((id + "id" + " \"" + lightId + "\"\n").getBytes());
        fos.write((id + "dash " + Integer.toString((dashed ? 1 : 0)) + " " + "\n").getBytes());
    }

    /**
     * Picks an icon in three steps: a case-insensitive match of data against typeIds wins, else an
     * exact match of modelId against modelIds, and finally any modelId containing "gu10" in any
     * case is forced to the "spotbulb" icon, overriding both. With no match the classicbulb icon
     * remains. Example: data "HueGo" gives typeIconIds[7], and empty data with modelId "Plug 01"
     * gives the plug icon.
     */
    public static int iconFor(String modelId, String data) {
        boolean iconFnd = false;
        int iconId = 2131230913;

        if (data != null && data.length() > 0)
        {
            for (int i = 0; i < typeIds.length; i++)
            {
                if (data.equalsIgnoreCase(typeIds[i]))
                {
                    iconId = typeIconIds[i];
                    iconFnd = true;
                    break;
                }
            }
        }
        if (modelId != null && !iconFnd)
        {
            for (int i = 0; i < modelIds.length; i++)
            {
                if (modelId.equals(modelIds[i]))
                {
                    iconId = modelIconIds[i];
                    break;
                }
            }
        }
        if (modelId != null && modelId.length() > 0 && modelId.toLowerCase().contains("gu10")) iconId = 2131230914;
        return iconId;
    }

    /**
     * Minimal entry with only a name and id; state is built by LightState(false), and every other
     * field keeps its default.
     */
    public LightInfo(String name, String lightId) {
        this.name = name;
        this.lightId = lightId;
        state = new LightState(false);
    }

    /**
     * Exact, case-sensitive lookup: "LCT001" gives "Hue Color Lamp", an unknown id such as "XYZ"
     * is returned unchanged, and null stays null.
     */
    public static String modelNameFor(String modelId) {
        if (modelId != null) {
            for(int i=0;i<modelIds.length;i++) {
                if(modelId.equals(modelIds[i])) {
                    modelId = modelNames[i];
                    break;
                }
            }
        }
        return modelId;
    }

    /**
     * Merges a refreshed record, choosing by the source: if light has a groupName, only the group
     * fields are taken, and its color stops only when it has at least one, so an empty list never
     * wipes the existing stops. Otherwise identity, model, icon, status and both LightState
     * references are taken, so the two objects then share state. lightId, typeKey and dashed are
     * never copied.
     */
    public void copyFrom(LightInfo light) {
        if (light.hasGroup()) {
            groupName = light.groupName;
            groupLights = light.groupLights;
            effect = light.effect;
            alert = light.alert;
            groupId = light.groupId;
            if (light.state.getGroups().size() > 0) state.setGroups(light.state.getGroups());
        } else {
            name = light.name;
            uniqueId = light.uniqueId;
            modelId = light.modelId;
            productName = light.productName;
            iconId = light.iconId;
            modelName = light.modelName;
            type = light.type;
            reachable = light.reachable;
            modified = light.modified;
            exportable = light.exportable;
            colorX = light.colorX;
            colorY = light.colorY;
            lastUpdate = light.lastUpdate;
            dirty = light.dirty;
            colorSupported = light.colorSupported;
            startupMode = light.startupMode;
            state = light.state;
            colorState = light.colorState;
        }
    }

    /**
     * Display text is the name alone, so two lights with the same name print identically.
     */
    @Override
    public String toString() {
        return name;
    }
}
