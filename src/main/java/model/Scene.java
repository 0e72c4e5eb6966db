/*
 * Holds one lighting scene's state and converts it to and from several forms. The state covers
 * identity, an array of per-light ColorValue entries, ordering data and flags. A line-based text
 * record is written by writeTo and read back one line at a time by parseFields. NFC NDEF records
 * are built around a length-prefixed byte payload, and createGradient draws a left-to-right
 * GradientDrawable preview. The static send methods pack their arguments into an explicit Intent
 * for ServiceBridgeCommand and start that service, so the request runs there and not in the
 * caller. loadScenePresets turns a bundled JSON resource into ScenePreset objects, using
 * parseColorArray for each color list.
 */
package model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import app.hue.ui.ColorValue;
import app.hue.ui.GradientSpec;
import app.hue.ui.ScenePreset;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comparable is used raw, so compareTo casts its argument to Scene, and sorting a collection that
 * mixes in other types throws ClassCastException.
 */
public class Scene implements Serializable, Comparable, Cloneable {
    public String name = "";
    public String sceneId = "";
    public String ownerTag = "";
    public boolean active = false;
    /**
     * The default of -1 sorts before any scene given a position of zero or more, because
     * compareWith compares positions first.
     */
    public int position = -1;
    /**
     * Stays null until setLightIds or a lights line in parseFields fills it, so most readers check
     * for null before using it.
     */
    public ColorValue[] lights = null;
    /**
     * Set only by the constructors and copyFrom, and on its own it makes isSpecial return true.
     */
    private boolean locked = false;
    public boolean looped = false;
    public int priority = 1;
    public boolean enabled = true;
    /**
     * The default of 4 also acts as a marker in copyFrom, which overwrites transitionTime only
     * while it still equals 4.
     */
    public int transitionTime = 4;
    public Date date = null;
    /**
     * getSummary shows displayName for type 2 and a light count for every other type.
     */
    public int type = 0;
    public String description = "";
    public String displayName = "";
    public int sortIndex = 0;
    public boolean dashed = false;
    /**
     * Only ever set to true, so once isPackageScene has returned true it keeps returning true even
     * if ownerTag or group change later.
     */
    private boolean pkgCache = false;
    /**
     * Read by isSpecial and isPackageScene through label, by buildPayload through code and by
     * hasGroupLights through extras.
     */
    public GradientSpec group = null;

    /**
     * Shallow copy: lights, date and group end up as the same objects as in o, so changing an
     * element of one scene's lights array changes the other's too, unlike copyFrom, which copies
     * lights and date.
     */
    public Scene(Scene o) {
        this.name = o.name;
        this.sceneId = o.sceneId;
        this.ownerTag = o.ownerTag;
        this.active = o.active;
        this.position = o.position;
        this.lights = o.lights;
        this.locked = o.locked;
        this.looped = o.looped;
        this.priority = o.priority;
        this.enabled = o.enabled;
        this.transitionTime = o.transitionTime;
        this.date = o.date;

        this.type = o.type;
        this.description = o.description;
        this.displayName = o.displayName;
        this.sortIndex = o.sortIndex;
        this.dashed = o.dashed;
        this.pkgCache = o.pkgCache;

        this.group = o.group;
    }

    /**
     * Returns null when colors is null or empty. Otherwise every child color of every entry
     * becomes one gradient stop, with its HSV value channel scaled by GlobalData.getHighAlpha and,
     * unless ignoreBrightness is set, by the entry's size.
     */
    public static GradientDrawable createGradient(Context context, ColorValue[] colors, int w, int h, boolean useForToggles, boolean ignoreBrightness) {
        GradientDrawable gd = null;

        if (colors != null && colors.length > 0) {
            int size = 0;
            for (int l = 0; l < colors.length; l++) {
                size += colors[l].getChildCount();
            }

            int gradColors[] = null;
            // A gradient needs at least two stops, so a lone color is used twice to give a solid
            // fill.
            if (size == 1) {
                float hsv[] = new float[3];
                Color.colorToHSV(colors[0].getColor(0), hsv);
                hsv[2] *= GlobalData.getHighAlpha();
                if (!ignoreBrightness) {
                    // Maps size 0..255 onto a factor of 0.60..1.00; for example, size 127 gives
                    // 0.60 + 0.4 * 0.498, about 0.80, so the value drops to roughly 80% of its
                    // already scaled level.
                    hsv[2] *= 0.60f + 0.4f * (colors[0].getSize() / 255f);
                }
                gradColors = new int[2];
                gradColors[0] = Color.HSVToColor(hsv);
                gradColors[1] = Color.HSVToColor(hsv);
            } else {
                // The counter i runs across all entries, so the children of entry l follow those
                // of entry l-1 in left-to-right order.
                int i = 0;
                gradColors = new int[size];
                for (int l = 0; l < colors.length; l++) {
                    int n = colors[l].getChildCount();
                    for (int k = 0; k < n; k++) {
                        float hsv[] = new float[3];
                        Color.colorToHSV(colors[l].getColor(k), hsv);
                        hsv[2] *= GlobalData.getHighAlpha();
                        if (!ignoreBrightness) {
                            hsv[2] *= 0.60f + 0.4f * (colors[l].getSize() / 255f);
                        }
                        gradColors[i] = Color.HSVToColor(hsv);
                        i++;
                    }
                }
            }

            gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradColors);
            gd.setShape(GradientDrawable.RECTANGLE);
            // Bounds are set only when both w and h are given; -1 for either leaves the bounds to
            // whoever draws the drawable, and the corner radius comes from a dimension resource.
            if (useForToggles) {
                if (w != -1 && h != -1) gd.setBounds(0, 0, w, h);
                float radius = context.getResources().getDimension(R.dimen.scene_background_outer_radius);
                gd.setCornerRadius(radius);
            }
        }

        return gd;
    }

    /**
     * Every sender below follows this pattern: an EXTRA_COMMAND code plus the bridge address,
     * username and MAC extras, with msg and msgType passed through unchanged for the service.
     * startService returns at once, so the caller gets no result here.
     */
    public static void sendSceneActivate(String ip, String u, String mac, android.content.Context context, String sceneId, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 1);
        intent.putExtra("EXTRA_SCENE_ID", sceneId);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * Same extras as sendSceneActivate plus EXTRA_PORT, under a different command code.
     */
    public static void sendSceneStore(String ip, int port, String u, String mac, android.content.Context context, String sceneId, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 111);
        intent.putExtra("EXTRA_SCENE_ID", sceneId);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_PORT", port);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * Identical in layout to sendSceneStore and differs only in the command code.
     */
    public static void sendSceneSync(String ip, int port, String u, String mac, android.content.Context context, String sceneId, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 325);
        intent.putExtra("EXTRA_SCENE_ID", sceneId);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_PORT", port);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * Builds one ColorValue per JSON object from its x, y and bri fields, skipping entries that
     * are not objects; a null array yields an empty list.
     */
    private static ArrayList parseColorArray(JSONArray colors) {
        ArrayList<ColorValue> ct = new ArrayList<ColorValue>();
        if (colors != null) {
            for (int i=0; i < colors.length(); i++) {
                JSONObject color = null;
                try { color = (JSONObject) colors.get(i); } catch (Exception e) {}

                if (color != null) {
                    // x and y are read in one try block, so if y is missing a successfully read x
                    // is kept while y stays at 0.33, and a missing bri leaves z at 100.
                    double x = 0.33, y = 0.33;
                    try {
                        x = color.getDouble("x");
                        y = color.getDouble("y");
                    } catch (Exception e) {}
                    double z = 100;
                    try {
                        z = color.getDouble("bri");
                    } catch (Exception e) {}
                    ColorValue cv = new ColorValue("", "yes",
                                                   (float) x, (float) y, true, 0, false, (float) z,
                                                   true, true, true, null, 0, false);
                    ct.add(cv);
                }
            }
        }
        return ct;
    }

    /**
     * lightIDs travels as a Serializable extra, so its elements must be serializable as well.
     */
    public static void sendLightIdsScene(String ip, String u, String mac, android.content.Context context, String sceneName, ArrayList lightIDs, int transitionTime, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 2);
        intent.putExtra("EXTRA_SCENE_NAME", sceneName);
        intent.putExtra("EXTRA_LIGHT_IDS", lightIDs);
        intent.putExtra("EXTRA_TRANSTIME", transitionTime);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * Reads the raw scenes resource into memory, parses it as one JSON object and creates a
     * ScenePreset for each top-level key. A read or parse failure yields an empty list instead of
     * an exception.
     */
    public static ArrayList loadScenePresets(GlobalData gd) {
        ArrayList st = new ArrayList();

        InputStream s = gd.getResources().openRawResource(R.raw.scenes);

        StringBuffer ps = new StringBuffer("");
        try {
            byte[] buffer = new byte[1024];
            int nl = 0;
            while((nl = s.read(buffer)) != -1)
                ps.append(new String(new String(buffer, 0, nl)));
        } catch (Exception e) {}
        // An empty buffer means the resource was empty or the first read failed, and either way
        // there is nothing to parse.
        if (ps.length() == 0) {
            return st;
        }

        JSONObject presets = null;
        try { presets = new JSONObject(ps.toString()); } catch (Exception e) {}
        if (presets == null) {
            return st;
        }

        Iterator presetnames = presets.keys();
        while (presetnames.hasNext()) {
            String name = "";

            ArrayList lights = new ArrayList();
            // Defaults used when a preset lacks a part: color temperature 3000 for both parts, an
            // empty dynamic color list and speed 0.5.
            int ct = 3000;
            ArrayList lights_dynamic = new ArrayList();
            int ct_dynamic = 3000;
            double speed = 0.5;

            JSONObject preset = null;
            // The JSON key becomes the preset's identifier, and the display name comes from the
            // preset's own name field.
            String key = (String) presetnames.next();
            try { preset = (JSONObject) presets.get(key); } catch (Exception e) {}

            if (preset != null) {
                try { name = (String) preset.get("name"); } catch (Exception e) {}

                JSONObject static_obj = null;
                try { static_obj = (JSONObject) preset.get("static"); } catch (Exception e) {}
                if (static_obj != null) {
                    JSONArray ls = null;
                    try { ls = (JSONArray) static_obj.get("color"); } catch (Exception e) {}

                    if (ls != null) {
                        lights = parseColorArray(ls);
                    }

                    // The cast succeeds only when ct is stored as a JSON integer; otherwise the
                    // ClassCastException is swallowed and 3000 remains.
                    try { ct = (Integer) static_obj.get("ct"); } catch (Exception e) {}
                }

                JSONObject dynamic_obj = null;
                try { dynamic_obj = (JSONObject) preset.get("dynamic"); } catch (Exception e) {}
                if (dynamic_obj != null) {
                    JSONArray ls = null;
                    try { ls = (JSONArray) dynamic_obj.get("color"); } catch (Exception e) {}

                    if (ls != null) {
                        lights_dynamic = parseColorArray(ls);
                    }

                    try { ct_dynamic = (Integer) dynamic_obj.get("ct"); } catch (Exception e) {}
                    // A whole-number speed such as 1 is parsed by org.json as an Integer, so the
                    // Double cast fails and 0.5 is kept; a value such as 1.0 is read.
                    try { speed = (Double) dynamic_obj.get("speed"); } catch (Exception e) {}
                }

                // Presets without a name or without any static color are dropped, while the
                // dynamic part is optional.
                if (name.length() > 0 && lights.size() > 0) {
                    ScenePreset sp = new ScenePreset(key, name, lights, ct, lights_dynamic, ct_dynamic, speed);
                    st.add(sp);
                }
            }
        }

        return st;
    }

    /**
     * Uses the V2 group id and EXTRA_LIGHTS instead of the EXTRA_LIGHT_IDS key used by the older
     * senders.
     */
    public static void sendGroupClassScene(String ip, int port, String u, String mac, android.content.Context context, String sceneName, String groupId, boolean groupClass, ArrayList lights, int transitionTime, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 326);
        intent.putExtra("EXTRA_SCENE_NAME", sceneName);
        intent.putExtra("EXTRA_GROUP_ID_V2", groupId);
        intent.putExtra("EXTRA_GROUP_CLASS", groupClass);
        intent.putExtra("EXTRA_LIGHTS", lights);
        intent.putExtra("EXTRA_TRANSTIME", transitionTime);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_PORT", port);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * mac2 is sent under EXTRA_SCENE_ID, not as a second MAC extra.
     */
    public static void sendSceneRequest(String ip, String u, String mac, android.content.Context context, String mac2, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 39);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_SCENE_ID", mac2);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * The color list goes under EXTRA_COLOR, and brightness, speed as a double and color
     * temperature each travel as their own extra.
     */
    public static void sendSceneColorSpeed(String ip, int port, String u, String mac, android.content.Context context, String sceneIdV2, String sceneName, ArrayList lights, int lights_bri, double speed, int lights_ct, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 223);
        intent.putExtra("EXTRA_SCENE_ID_V2", sceneIdV2);
        intent.putExtra("EXTRA_SCENE_NAME", sceneName);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_PORT", port);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        intent.putExtra("EXTRA_COLOR", lights);
        intent.putExtra("EXTRA_BRIGHTNESS_VALUE", lights_bri);
        intent.putExtra("EXTRA_SPEED_DOUBLE", speed);
        intent.putExtra("EXTRA_COLOR_TEMP", lights_ct);
        context.startService(intent);
    }

    /**
     * Shares command code 3 with sendSceneUpdateLight; a null lights list leaves EXTRA_LIGHT_IDS
     * out of the intent altogether.
     */
    public static void sendSceneUpdateLights(String ip, String u, String mac, android.content.Context context, String sceneId, String sceneName, ArrayList lights, int transitionTime, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 3);
        intent.putExtra("EXTRA_SCENE_ID", sceneId);
        intent.putExtra("EXTRA_SCENE_NAME", sceneName);
        if (lights != null) {
            intent.putExtra("EXTRA_LIGHT_IDS", lights);
        }
        intent.putExtra("EXTRA_TRANSTIME", transitionTime);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * Shares command code 2 with sendLightIdsScene but sets EXTRA_GROUP_ID where that method sets
     * EXTRA_LIGHT_IDS.
     */
    public static void sendGroupSceneRecall(String ip, String u, String mac, android.content.Context context, String sceneName, String groupId, int transitionTime, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 2);
        intent.putExtra("EXTRA_SCENE_NAME", sceneName);
        intent.putExtra("EXTRA_GROUP_ID", groupId);
        intent.putExtra("EXTRA_TRANSTIME", transitionTime);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * The force flag is stored as a boolean under the key EXTRA_LIGHT_ID.
     */
    public static void sendSceneUpdateLight(String ip, String u, String mac, android.content.Context context, String sceneId, String sceneName, boolean force, int transitionTime, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 3);
        intent.putExtra("EXTRA_SCENE_ID", sceneId);
        intent.putExtra("EXTRA_SCENE_NAME", sceneName);
        intent.putExtra("EXTRA_LIGHT_ID", force);
        intent.putExtra("EXTRA_TRANSTIME", transitionTime);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    public static void sendSceneEdit(String ip, String u, String mac, android.content.Context context, String sceneId, boolean editAfterReading, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 0);
        intent.putExtra("EXTRA_SCENE_ID", sceneId);
        intent.putExtra("EXTRA_EDIT_AFTER_READING", editAfterReading);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * Sends the V2 scene id, port and EXTRA_LIGHTS list together with the scene name and
     * transition time.
     */
    public static void sendSceneLightsV2(String ip, int port, String u, String mac, android.content.Context context, String sceneIdV2, String sceneName, ArrayList lights, int transitionTime, String msg, int msgType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 327);
        intent.putExtra("EXTRA_SCENE_NAME", sceneName);
        intent.putExtra("EXTRA_SCENE_ID_V2", sceneIdV2);
        intent.putExtra("EXTRA_LIGHTS", lights);
        intent.putExtra("EXTRA_TRANSTIME", transitionTime);
        intent.putExtra("EXTRA_BROADCAST", msg);
        intent.putExtra("EXTRA_MESSAGETYPE", msgType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_PORT", port);
        intent.putExtra("EXTRA_USERNAME", u);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * Merges o into this scene. lights and date are copied, while strings and group are shared
     * references. sceneId, position, priority, enabled, active, dashed and pkgCache keep this
     * scene's values.
     */
    public void copyFrom(Scene o) {
        if (o.lights != null) {
            boolean hasColorLights = false;
            for (int l=0; l < o.lights.length; l++)
                if (o.lights[l].hasColor()) {
                    hasColorLights = true;
                    break;
                }

            // lights is replaced only when at least one of o's lights has a color; otherwise this
            // scene keeps its own array, even a null one.
            if (hasColorLights) {
                this.lights = new ColorValue[o.lights.length];
                for (int l=0; l < o.lights.length; l++) {
                    this.lights[l] = new ColorValue(o.lights[l]);
                }
            }
        }

        // A null date in o leaves this scene's date unchanged instead of clearing it.
        if (o.date != null)
            this.date = new Date(o.date.getTime());

        this.name = o.name;
        this.ownerTag = o.ownerTag;
        this.locked = o.locked;
        this.looped = o.looped;

        this.type = o.type;
        this.description = o.description;
        this.displayName = o.displayName;
        this.sortIndex = o.sortIndex;

        // For example, this at 4 and o at 10 gives 10, but this at 7 and o at 10 keeps 7, and an o
        // value of 0 never overwrites.
        if (o.transitionTime != 0 && this.transitionTime == 4) this.transitionTime = o.transitionTime;

        this.group = o.group;
    }

    /**
     * Writes one line per attribute, each starting with gwid, the word scene and the quoted
     * sceneId. The order is name (only when non-empty), transitiontime, lights (only when
     * present), pos and dash, and each key matches a branch in parseFields.
     */
    public void writeTo(android.content.Context context, String  gwid, FileOutputStream fos) throws IOException {
        String header = gwid + "scene \"" + sceneId + "\" ";
        if (name.length() > 0) {
            fos.write((header + "name \"" + name + "\"\n").getBytes());
        }

        fos.write((header + "transitiontime " + Integer.toString(transitionTime) + "\n").getBytes());

        if (lights != null && lights.length > 0) {
            if (usesV151Format()) {
                // light id, color, brightness and on state for each light
                String s = header + "lights_v151 ";
                // Four tokens per light: name, first color, size and 1 or 0 for selected; for
                // example, a selected light "3" with color -16711936 and size 200 adds "3
                // -16711936 200 1 ".
                for (int i=0; i < lights.length; i++) {
                    int enabled = lights[i].isSelected() ? 1 : 0;

                    s = s + lights[i].getName() + " " + Integer.toString(lights[i].getColor(0)) + " " + Integer.toString(lights[i].getSize()) + " " + Integer.toString(enabled) + " ";
                }

                fos.write((s + "\n").getBytes());
            } else {
                // old format: colors only
                String s = header + "lights ";
                for (int i=0; i < lights.length; i++) {
                    s = s + Integer.toString(lights[i].getColor(0)) + " ";
                }

                fos.write((s + "\n").getBytes());
            }
        }

        fos.write((header + "pos " + Integer.toString(position) + "\n").getBytes());

        fos.write((header + "dash " + Integer.toString(dashed ? 1 : 0) + " \n").getBytes());
    }

    /**
     * Orders by position ascending, falling back to a case-insensitive name comparison; for
     * example, positions 2 and 5 give -3, so this scene sorts first.
     */
    public int compareWith(Scene o) {
        int compVal = position - o.position;
        if (compVal == 0) {
            compVal = name.compareToIgnoreCase(o.name);
        }

        return compVal;
    }

    public boolean hasColorLight() {
        if (lights != null && lights.length > 0) {
            for (int l=0; l < lights.length; l++)
                if (lights[l].hasColor()) {
                    return true;
                }
        }

        return false;
    }

    /**
     * For types other than 2, lights must be non-null. Exactly one light uses the singular string,
     * and any other count is formatted into the plural string, so 3 lights passes 3.
     */
    public String getSummary(android.content.Context ctx) {
        String ret = "";
        if (type == 2) {
            ret = displayName;
        } else {
            if (lights.length == 1) ret = ctx.getString(R.string.scene_single_light);
            else ret = String.format(ctx.getString(R.string.scene_lights_count), lights.length);
        }
        return ret;
    }

    /**
     * locked alone makes a scene special; otherwise group.label is compared case-insensitively
     * with two fixed identifiers, the second of which isPackageScene also checks.
     */
    public boolean isSpecial() {
        boolean spc = locked;

        if (!spc && group != null && group.label.length() > 0) {
            if ("10081978-5277-42a1-b001-9aad69e092d3".equalsIgnoreCase(group.label)) spc = true;
            else if ("10081978-5277-42a1-b101-9aad69e092d3".equalsIgnoreCase(group.label)) spc = true;
        }

        return spc;
    }

    /**
     * Object.clone gives a shallow copy, so lights, date and group are shared with the original,
     * and null is returned if cloning throws.
     */
    @Override
    public Object clone() {
        Object clone = null;

        try {
            clone = super.clone();
        } catch (Exception e) {}

        return clone;
    }

    @Override
    public int compareTo(Object arg) {
        return compareWith((Scene) arg);
    }

    /**
     * A non-empty ownerTag decides on its own by containing PKG, and the group label is checked
     * only when ownerTag is empty. A true result is cached in pkgCache, while a false one is
     * computed again on each call.
     */
    public boolean isPackageScene() {
        if (pkgCache) return true;

        if (ownerTag.length() > 0) {
            if (ownerTag.contains("PKG")) {
                pkgCache = true;
            }
        } else {
            if (group != null) {
                if (group.label.equalsIgnoreCase("10081978-5277-42a1-b101-9aad69e092d3")) {
                    pkgCache = true;
                }
            }
        }

        return pkgCache;
    }

    /**
     * True as soon as any light has a non-empty name; for example, names "", "" and "5" give
     * emptyIds 2, which is not 3, so the v151 format is chosen.
     */
    public boolean usesV151Format() {
        if (lights == null) return false;
        if (lights.length == 0) return false;

        boolean usesIds = false;
        int emptyIds = 0;

        for (int ll=0; ll < lights.length; ll++) {
            if (lights[ll].getName().length() == 0)
                emptyIds++;
        }

        usesIds = (emptyIds != lights.length);

        return usesIds;
    }

    /**
     * Builds five fixed header bytes followed by [length][scene id or group code][length][name];
     * bytes 3 and 4 are both 1 for a group scene and both 0 otherwise. groupScene requires a
     * non-null group.
     */
    public byte[] buildPayload(String name, boolean groupScene) {
        String sceneName = this.sceneId;
        if (groupScene) sceneName = this.group.code;

        // For example, sceneId "ab" and name "x" give 7 + 1 + 2 = 10 bytes: header, 2, 'a', 'b',
        // 1, 'x'.
        int pllen = 7 + name.getBytes().length + sceneName.getBytes().length;
        byte[] payload = new byte[pllen];

        for (int z=0; z < pllen; z++) payload[z] = 0;

        payload[0] = 0x08;
        payload[1] = 0x01;
        payload[2] = 0x02;
        payload[3] = 0x00;
        if (groupScene) payload[3] = 0x01;
        payload[4] = 0x01;
        if (!groupScene) payload[4] = 0x00;
        // Each length fits in one byte, so only strings of at most 255 encoded bytes keep their
        // true length.
        payload[5] = (byte) sceneName.getBytes().length;
        System.arraycopy(sceneName.getBytes(), 0, payload, 6, sceneName.getBytes().length);
        payload[6 + sceneName.getBytes().length] = (byte) name.getBytes().length;
        // name here is the parameter, which hides the field of the same name.
        System.arraycopy(name.getBytes(), 0, payload, 7 + sceneName.getBytes().length, name.getBytes().length);

        return payload;
    }

    /**
     * True only when group exists and has at least one extra.
     */
    public boolean hasGroupLights() {
        boolean ret = false;

        if (group != null) {
            if (group.extras != null && group.extras.length > 0) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Builds a shorter payload than buildPayload, with only the scene id: five header bytes, the
     * last holding the id length, then the id bytes. For example, "abc" gives 08 01 01 00 03 'a'
     * 'b' 'c'.
     */
    public android.nfc.NdefMessage toNdefMessage(android.content.Context context) {
        NdefRecord nr;
        byte[] payload;
        byte[] scenename = sceneId.getBytes();

        payload = new byte[5 + scenename.length];

        for (int i = 0; i < payload.length; i++) payload[i] = 0;

        payload[0] = 0x08;
        payload[1] = 0x01;
        payload[2] = 0x01;
        payload[3] = 0x00;
        payload[4] = (byte) scenename.length;
        System.arraycopy(scenename, 0, payload, 5, scenename.length);

        String mimeType = "application/de.dravilix.all4hue";
        // A MIME-media record with an empty id lets NFC readers dispatch on the MIME type string
        // alone.
        nr = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(StandardCharsets.US_ASCII), new byte[0], payload);

        return new NdefMessage(nr);
    }

    /**
     * Wraps a caller-built payload, such as the result of buildPayload, in the same kind of record
     * as toNdefMessage.
     */
    public android.nfc.NdefMessage toNdefMessageWith(android.content.Context context, byte[] payload) {
        NdefRecord nr;

        String mimeType = "application/de.dravilix.all4hue";
        nr = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(StandardCharsets.US_ASCII), new byte[0], payload);

        return new NdefMessage(nr);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A null list leaves lights untouched, and elements must be Strings.
     */
    public void setLightIds(List ids) {
        if (ids == null) return;

        // When the count differs, fresh ColorValues are built from the ids and the old colors are
        // discarded; when it matches, only the names change, so the existing colors survive.
        if (this.lights == null || this.lights.length != ids.size()) {
            this.lights = new ColorValue[ids.size()];

            for (int l=0; l < ids.size(); l++) {
                lights[l] = new ColorValue((String) ids.get(l));
            }
        } else {
            for (int l=0; l < ids.size(); l++) {
                lights[l].setName((String) ids.get(l));
            }
        }
    }

    /**
     * Expects one tokenized line as [scene, sceneId, key, value...]. Lines with fewer than four
     * tokens or for another scene are ignored, and scalar keys keep their old value when parsing
     * fails.
     */
    public void parseFields(android.content.Context context, List fields) {
        if (fields.size() < 4) {
            return;
        }

        // if the line is not addressed to the correct scene, do nothing and just return
        if (((String) fields.get(0)).equals("scene") == false || ((String) fields.get(1)).equals(this.sceneId) == false) {
            return;
        }

        String key = (String) fields.get(2);
        String value = (String) fields.get(3);

        value.toLowerCase();

        if (key.equals("lights")) {
            // old light information
            int l1 = fields.size() - 3;
            if (l1 > 0) {
                this.lights = new ColorValue[l1];

                for (int l = 0; l < lights.length; l++) {
                    int lightId = 0;
                    lightId = Integer.parseInt((String) fields.get(3 + l));
                    lights[l] = new ColorValue(lightId);
                }
            }
        } else if (key.equals("lights_v49")) {
            // v49 lights format
            int l1 = (fields.size() - 3) / 2;
            if (l1 > 0) {
                this.lights = new ColorValue[l1];

                for (int l = 0; l < lights.length; l++) {
                    String ident = (String) fields.get(3 + (l * 2));
                    int val = Integer.parseInt((String) fields.get(4 + (l * 2)));
                    // This format carries no third or fourth value per light, so 254 and on are
                    // supplied.
                    lights[l] = new ColorValue(ident, val, 254, true);
                }
            }
        } else if (key.equals("lights_v151")) {
            // v151 lights format
            int l1 = (fields.size() - 3) / 4;
            if (l1 > 0) {
                this.lights = new ColorValue[l1];

                for (int l = 0; l < lights.length; l++) {
                    String ident = (String) fields.get(3 + (l * 4));
                    int val = Integer.parseInt((String) fields.get(4 + (l * 4)));
                    int sat = Integer.parseInt((String) fields.get(5 + (l * 4)));
                    boolean on = Integer.parseInt((String) fields.get(6 + (l * 4))) > 0;

                    lights[l] = new ColorValue(ident, val, sat, on);
                }
            }
        } else if (key.equals("name")) {
            // name
            name = value;
        } else if (key.equals("pos")) {
            // position of scene
            try { position = Integer.parseInt(value); } catch (Exception e) {}
        } else if (key.equals("transitiontime")) {
            // transition time
            try { transitionTime = Integer.parseInt(value); } catch (Exception e) {}
        } else if (key.equals("dash")) {
            // dashed flag
            try { dashed = Integer.parseInt((value)) > 0 ? true : false; } catch (Exception e) {}
        }
    }

    /**
     * A negative transitionTime keeps the default 4. date is parsed as yyyy-MM-dd'T'HH:mm:ss with
     * the ROOT locale, and null or unparsable text leaves it null. setLightIds runs last, so a
     * null lightIDs leaves lights null.
     */
    public Scene(String name, String sceneId, String ownerTag, List lightIDs, boolean locked, int priority, int transitionTime, String date, int type, String description, String displayName, int sortIndex) {
        this.name = name;
        this.sceneId = sceneId;
        this.ownerTag = ownerTag;

        this.locked = locked;
        this.priority = priority;

        this.type = type;
        this.description = description;
        this.displayName = displayName;
        this.sortIndex = sortIndex;

        if (transitionTime >= 0) this.transitionTime = transitionTime;

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        if (date != null) {
            try {
                this.date = dateFormat.parse(date);
            } catch (Exception e) {}
        }

        setLightIds(lightIDs);
    }
}
