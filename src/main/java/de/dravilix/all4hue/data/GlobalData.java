/*
 * Keeps the app's shared in-memory state in one Application object: the bridge list, user actions,
 * widget configs, light effects, a capped error log and a watch-request history, plus the license,
 * settings and network helpers. onCreate builds the helpers first, then reads Protocol.txt, the
 * stored history, Binary.bin, Bridges.txt and Data.txt, in that order. If the bridge data is
 * missing it falls back to a legacy Settings.txt, and old per-bridge flash settings are turned
 * into flash actions. Each text file is parsed line by line with the same quote-aware tokenizer
 * and written back in the matching format by saveAll, saveBinaryConfig and saveProtocolFile. Each
 * file group is guarded by its own lock object.
 */
package de.dravilix.all4hue.data;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.util.JsonUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.hue.ui.AppUtils;
import app.hue.ui.Group;
import model.HistoryEntry;
import d2.LightInfo;
import app.hue.ui.LogEntry;
import model.Scene;
import app.hue.ui.WidgetConfig;

import analytics.AnalyticsHelper;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionColor;
import de.dravilix.all4hue.components.MyActionColorloop;
import de.dravilix.all4hue.components.MyActionCt;
import de.dravilix.all4hue.components.MyActionFlag;
import de.dravilix.all4hue.components.MyActionFlash;
import de.dravilix.all4hue.components.MyActionHue;
import de.dravilix.all4hue.components.MyActionMemory;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionScene;
import de.dravilix.all4hue.components.MyActionSceneStore;
import de.dravilix.all4hue.components.MyActionSensorSwitch;
import de.dravilix.all4hue.effects.HueEffect;
import de.dravilix.all4hue.effects.bonfire_entertain.HueEffectBonfireEntertain;
import de.dravilix.all4hue.effects.colorloop_entertain.HueEffectColorLoopEntertain;
import de.dravilix.all4hue.effects.disco_entertain.HueEffectDiscoEntertain;
import de.dravilix.all4hue.services.JobWifiReceiver;
import de.dravilix.all4hue.widgets.WidgetGroup;
import de.dravilix.all4hue.widgets.WidgetMultiple;
import de.dravilix.all4hue.widgets.WidgetScenes;
import de.dravilix.all4hue.widgets.WidgetShortcut;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// global data singleton
public class GlobalData extends Application implements LifecycleObserver {

    /**
     * Binary.bin is only parsed when a single read returns more bytes than this. It is also one of
     * the two accepted total lengths: 20 plus the device-id length stored in byte 4.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static int minBinaryLength = 20;
    /**
     * Extra bytes beyond the device id in Binary.bin. saveBinaryConfig allocates id length plus
     * 40, and loadBinaryConfig accepts that size, so a 16-character id gives a 56-byte file.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static int binaryPayloadExtra = 40;
    /**
     * Number of random key bytes stored after the device id. Their unsigned sum is the value used
     * to check and decode the later license bytes, and every later offset in Binary.bin shifts by
     * this count.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static int keyLength = 4;

    /**
     * The three helpers stay null until onCreate runs. Loaders such as loadBinaryConfig and
     * parseSettingsLine dereference them, so they must not be called earlier.
     */
    public LicenseManager licenseManager = null;
    public AppSettings preferences = null;
    public NetworkHelper networkHelper = null;

    /**
     * Thirteen-entry palettes filled by initHueColors. Index 12 repeats index 0, so code stepping
     * through 0..12 ends on the same red it started with.
     */
    public int[] hueColorsBright = null;
    public int[] hueColorsSoft = null;
    public int[] hueColorsDark = null;

    /**
     * Position in bridges used by every getSelectedBridge* method. Those methods only check that
     * the list is non-empty, so the value must stay below getBridgeCount(); removeBridge resets it
     * to 0.
     */
    private int selectedBridgeIndex = 0;
    /**
     * Raw list of Bridge objects ordered by sortOrder after renumberBridges. parseBridgeLine stops
     * adding at five bridges, but addBridge and the legacy fallback add without a limit.
     */
    private ArrayList bridges = new ArrayList();
    /**
     * LogEntry list guarded by errorLock. It is re-sorted on every add and trimmed to 50 entries
     * by dropping the last element after sorting.
     */
    private ArrayList errorLog = new ArrayList();
    private final Object errorLock = new Object();
    /**
     * HistoryEntry list guarded by historyLock, capped at 50 entries and stored as JSON in the
     * default shared preferences.
     */
    private ArrayList smartWatchHistory = new ArrayList();
    private final Object historyLock = new Object();
    /**
     * effects is filled by createEffects. actions is filled from Data.txt ACTION lines and from
     * the flash migration in loadAllData; each action is identified by its groupIndex.
     */
    public ArrayList effects = new ArrayList();
    public ArrayList actions = new ArrayList();
    /**
     * WidgetConfig objects read from Data.txt. refreshWidgetList prunes entries whose widget id
     * the system no longer reports.
     */
    private ArrayList widgets = new ArrayList();
    public String extraText = "";
    /**
     * Filled from the package info in onCreate; they keep 0 and the empty string if the lookup
     * fails.
     */
    public int versionCode = 0;
    public String versionName = "";
    /**
     * Whole days since installation, set in onCreate. It stays 0 when AppUtils reports no install
     * time.
     */
    public int daysSinceInstall = 0;
    /**
     * Opaque dark grey used until loadThemeColors reads the theme. The other theme values stay 0
     * until then.
     */
    private int themeColor = 0xFF424242;
    private int themeAccent = 0;
    private int themeHighlight = 0;
    private int themeBackground = 0;
    private int themeSurface = 0;

    /**
     * Handler that was installed before ours. It is only captured when preferences.exceptionLimit
     * is positive, and handleUncaught forwards to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler = null;

    /**
     * Set and cleared by the activity lifecycle callbacks registered at the end of onCreate.
     */
    private boolean inForeground = false;
    /**
     * One lock per storage group: Bridges.txt, Data.txt and the per-bridge config files;
     * Binary.bin; and Protocol.txt. Loading and saving a group therefore cannot interleave with
     * each other.
     */
    private final Object bridgeFileLock = new Object();
    private final Object binaryFileLock = new Object();
    private final Object protocolFileLock = new Object();

    /**
     * Builds three 12-step color wheels with hue i*30 degrees, so i=4 gives 120 degrees, which is
     * pure green (0xFF00FF00) in the bright set. The bright set uses full saturation and value,
     * the soft set lowers saturation to 0.6, and the dark set halves the value to 0.5.
     */
    private void initHueColors() {

        // create a standard color scheme with 12 equally distributed hue colors

        hueColorsBright = new int[13];
        hueColorsSoft = new int[13];
        hueColorsDark = new int[13];

        float[] hsv = new float[3];
        hsv[1] = 1f;
        hsv[2] = 1f;

        for (int i = 0; i < 12; i++) {
            hsv[0] = i * 30f;
            hsv[1] = 1f;
            hsv[2] = 1f;
            hueColorsBright[i] = Color.HSVToColor(hsv);
            hsv[1] = 0.6f;
            hsv[2] = 1f;
            hueColorsSoft[i] = Color.HSVToColor(hsv);
            hsv[1] = 1f;
            hsv[2] = 0.5f;
            hueColorsDark[i] = Color.HSVToColor(hsv);
        }

        // add red also as index #12
        hueColorsBright[12] = hueColorsBright[0];
        hueColorsSoft[12] = hueColorsSoft[0];
        hueColorsDark[12] = hueColorsDark[0];
    }

    /**
     * Adds the disco, color-loop and bonfire effects in that order, each holding a reference to
     * this Application. UI code that lists effects by position depends on this order.
     */
    private void createEffects() {

        // create all available entertainment effects

        HueEffectDiscoEntertain disco = new HueEffectDiscoEntertain(GlobalData.this);
        effects.add(disco);

        HueEffectColorLoopEntertain loop = new HueEffectColorLoopEntertain(GlobalData.this);
        effects.add(loop);

        HueEffectBonfireEntertain fire = new HueEffectBonfireEntertain(GlobalData.this);
        effects.add(fire);
    }

    /**
     * Counts the effects whose isRunning() is true by casting each entry of the raw list to
     * HueEffect.
     */
    public int countRunningEffects() {
        int n = 0;
        for (Object e : effects) if (((HueEffect) e).isRunning()) n++;
        return n;
    }

    /**
     * Fixed alpha values exposed as statics so that views can use them without an instance.
     */
    public static float getLowAlpha() {
        return 0.6f;
    }

    public static float getHighAlpha() {
        return 0.82f;
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names. It returns true as soon as one of them belongs to this package.
     * An empty or absent setting returns false, and entries that cannot be parsed into a
     * ComponentName are skipped.
     */
    public boolean isNotificationListenerEnabled() {

        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public int getThemeAccent() {
        return themeAccent;
    }

    public int getThemeHighlight() {
        return themeHighlight;
    }

    public int getThemeBackground() {
        return themeBackground;
    }

    public int getThemeSurface() {
        return themeSurface;
    }

    /**
     * Writes the whole history as a JSON array of {date, req, result} objects under the
     * "smartwatchhistory" preference key, using apply() so the write happens in the background. It
     * does nothing unless preferences.legacyFlag is set, and an entry whose JSON packing throws is
     * left out.
     */
    private void saveSmartWatchHistory() {

        if (!preferences.legacyFlag)
            return;

        synchronized (historyLock) {

            JSONArray list = new JSONArray();

            for (HistoryEntry entry : (ArrayList<HistoryEntry>) smartWatchHistory) {

                JSONObject map = new JSONObject();
                try {
                    map.put("date", entry.timestamp);
                    map.put("req", entry.request);
                    map.put("result", entry.result);
                    list.put(map);
                } catch (Exception e) {
                    // handle pack function exceptions
                }
            }

            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(GlobalData.this);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("smartwatchhistory", list.toString());
            editor.apply();
        }
    }

    /**
     * Replaces the in-memory history with the stored JSON array, with "[]" as the default when
     * nothing is stored. If any entry fails to parse or cast, the loop stops and the entries read
     * before it are kept. Unlike saving, loading is not gated by legacyFlag.
     */
    private void loadSmartWatchHistory() {

        synchronized (historyLock) {

            smartWatchHistory.clear();

            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalData.this);
                JSONArray jList = new JSONArray(prefs.getString("smartwatchhistory", "[]"));
                for (int i = 0; i < jList.length(); i++) {
                    JSONObject entry = (JSONObject) jList.get(i);
                    long ts = (long) entry.get("date");
                    int req = (int) entry.get("req");
                    int res = (int) entry.get("result");
                    HistoryEntry model = new HistoryEntry(ts, req, res);
                    smartWatchHistory.add(model);
                }

            } catch (Exception e) {
                // catch unpack function exceptions
            }
        }
    }

    /**
     * The bridge address is stored through setSerialNumber in parseBridgeLine, so that is where it
     * is read back from. With no bridges the result is the empty string.
     */
    public String getSelectedBridgeIp() {
        return (bridges.size() > 0 ? ((Bridge) bridges.get(selectedBridgeIndex)).getSettings().getSerialNumber() : "");
    }

    /**
     * The bridge id is stored as the raw MAC string via setMacRaw. This id keys the JSON output,
     * removeBridge and findBridgeByMac.
     */
    public String getSelectedBridgeId() {
        return (bridges.size() > 0 ? ((Bridge) bridges.get(selectedBridgeIndex)).getSettings().getMacRaw() : "");
    }

    /**
     * With no bridges configured, port 80 and no HTTPS are returned as defaults.
     */
    public int getSelectedBridgePort() {
        return (bridges.size() > 0 ? ((Bridge) bridges.get(selectedBridgeIndex)).getSettings().getPort() : 80);
    }

    public boolean isSelectedBridgeSsl() {
        return (bridges.size() > 0 ? ((Bridge) bridges.get(selectedBridgeIndex)).getSettings().supportsHttps() : false);
    }

    /**
     * Returns the stored application key of the selected bridge, or an empty string when the list
     * is empty.
     */
    public String getSelectedBridgeKey() {
        return (bridges.size() > 0 ? ((Bridge) bridges.get(selectedBridgeIndex)).getSettings().getAppKey() : "");
    }

    /**
     * Returns the shared list itself, not a copy, so the lock only covers taking the reference.
     * saveProtocolFile copies it before walking it.
     */
    public ArrayList getErrorLog() {
        synchronized (errorLock) {
            return errorLog;
        }
    }

    /**
     * Finds the smallest non-negative groupIndex not used by any action and restarts the scan
     * after every hit. For indexes {0, 1, 3}: 0 is taken, then 1, then 2 is free, so the result is
     * 2. The cost grows with the square of the number of actions.
     */
    public int nextActionIndex() {

        int index = 0;

        boolean idFound = true;
        while (idFound) {

            idFound = false;

            for (int i = 0; i < actions.size(); i++) {
                MyAction action = (MyAction) actions.get(i);
                if (action.groupIndex == index) {
                    index += 1;
                    idFound = true;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Linear search that returns the first action with this groupIndex, or null if none has it.
     */
    public MyAction findActionByIndex(int index) {

        for (int i = 0; i < actions.size(); i++) {
            MyAction action = (MyAction) actions.get(i);
            if (action.groupIndex == index)
                return action;
        }

        return null;
    }

    /**
     * Builds the bridge and settings JSON by string formatting, not with a JSON library. The
     * result has the form { "bridges" : { "<id>" : {...}, ... }, "settings" : {...} }. With no
     * bridges, the bridges object is empty but the settings part is still present.
     */
    public String buildBridgesJson() {

        // construct a syntactically correct JSON structure and return it as string

        String sResult = "";
        //noinspection ConstantConditions
        for (int i = 0; i < getBridgeCount(); i++) {

            Bridge bridge = getBridge(i);

            ArrayList lights = bridge.getLights();

            // build a list of all configured dashlets of all lights

            String dashLights = "";
            // Collects the quoted ids of dashed lights, separated by commas. For example, lights 1
            // and 3 give "1", "3", which is later wrapped as "lights" : [ "1", "3" ].
            for (LightInfo light : (ArrayList<LightInfo>) lights) {
                if (light.dashed) {
                    if (dashLights.length() == 0)
                        dashLights = String.format(Locale.ROOT, "\"%s\"", light.lightId);
                    else
                        dashLights = String.format(Locale.ROOT, "%s, \"%s\"", dashLights, light.lightId);
                }
            }

            // Groups use the dashboard field, while lights and scenes use dashed; the joining
            // pattern is the same as for lights.
            ArrayList groups = bridge.getGroups();

            // build a list of all configured dashlets of all groups

            String dashGroups = "";
            for (Group group : (ArrayList<Group>) groups) {
                if (group.dashboard) {
                    if (dashGroups.length() == 0)
                        dashGroups = String.format(Locale.ROOT, "\"%s\"", group.id);
                    else
                        dashGroups = String.format(Locale.ROOT, "%s, \"%s\"", dashGroups, group.id);
                }
            }

            ArrayList scenes = bridge.getScenes();

            // build a list of all configured dashlets of all scenes

            String dashScenes = "";
            for (Scene scene : (ArrayList<Scene>) scenes) {
                if (scene.dashed) {
                    if (dashScenes.length() == 0)
                        dashScenes = String.format(Locale.ROOT, "\"%s\"", scene.sceneId);
                    else
                        dashScenes = String.format(Locale.ROOT, "%s, \"%s\"", dashScenes, scene.sceneId);
                }
            }

            // embed all dashlets into separate containers

            String sDash = "";
            // Only non-empty containers are added, each prefixed by a comma only when something
            // came before. This way a bridge with only dashed scenes gets "scenes" : [...] with no
            // stray comma.
            if (dashLights.length() > 0)
                sDash = String.format(Locale.ROOT, "\"lights\" : [ %s ]", dashLights);

            if (dashGroups.length() > 0) {
                if (sDash.length() == 0)
                    sDash = String.format(Locale.ROOT, "\"groups\" : [ %s ]", dashGroups);
                else
                    sDash = String.format(Locale.ROOT, "%s, \"groups\" : [ %s ]", sDash, dashGroups);
            }

            if (dashScenes.length() > 0) {
                if (sDash.length() == 0)
                    sDash = String.format(Locale.ROOT, "\"scenes\" : [ %s ]", dashScenes);
                else
                    sDash = String.format(Locale.ROOT, "%s, \"scenes\" : [ %s ]", sDash, dashScenes);
            }

            // check if the bridge is using the secure connection

            String sSsl = (bridge.getSettings().supportsHttps() ? "true" : "false");

            // in extended mode, return the connection details as well

            String sSpecial = "";
            // Only the advanced license adds the port fields. sSpecial starts with its own comma
            // so it can be appended directly after the "ssl" value.
            if (licenseManager.isAdvanced()) {
                String sSecure = (bridge.getSettings().useHttps ? "true" : "false");
                String sV2 = (bridge.getSettings().modeV2 ? "true" : "false");
                sSpecial = String.format(Locale.ROOT, ", \"port\" : %d, \"portsecure\" : %d, \"modesecure\" : %s, \"modev2\" : %s",
                        bridge.getSettings().getPort(), bridge.getSettings().httpsPort, sSecure, sV2);
            }

            // The user-chosen name goes through JsonUtils.escapeString so that quotes or
            // backslashes in it keep the string well formed. The other values are inserted as they
            // are.
            String sName = JsonUtils.escapeString(bridge.getSettings().name);
            // The entry without a dashboard object is the default. It is replaced below when at
            // least one dashlet exists, and entries are then joined with ", " from the second
            // bridge on.
            String sEntry = String.format(Locale.ROOT, "\"%s\" : { \"name\" : \"%s\", \"key\" : \"%s\", \"ip\" : \"%s\", \"pos\" : %d, \"model\" : \"%s\", \"ssl\" : %s%s }",
                    bridge.getSettings().getMacRaw(), sName, bridge.getSettings().getAppKey(), bridge.getSettings().getSerialNumber(), bridge.sortOrder, bridge.getSettings().model, sSsl, sSpecial);
            if (sDash.length() > 0)
                sEntry = String.format(Locale.ROOT, "\"%s\" : { \"name\" : \"%s\", \"key\" : \"%s\", \"ip\" : \"%s\", \"pos\" : %d, \"model\" : \"%s\", \"ssl\" : %s, \"dashboard\" : { %s }%s }",
                        bridge.getSettings().getMacRaw(), sName, bridge.getSettings().getAppKey(), bridge.getSettings().getSerialNumber(), bridge.sortOrder, bridge.getSettings().model, sSsl, sDash, sSpecial);

            // merge all bridges to a list of bridge objects

            if (i == 0)
                sResult = sEntry;
            else
                sResult = String.format(Locale.ROOT, "%s, %s", sResult, sEntry);
        }

        // add some global settings values

        String sPages = "";
        // Maps license states to JSON keys: swlic comes from isDemo, mblic from isBasicOrAdmin and
        // subslic from isBeta, each written as a bare true or false.
        String sAdmin = (licenseManager.isDemo() ? "true" : "false");
        String sBasic = (licenseManager.isBasicOrAdmin() ? "true" : "false");
        String sSpec = (licenseManager.isBeta() ? "true" : "false");
        String sAll = (preferences.showAllScenes2020 ? "true" : "false");
        // The version code is read fresh from the package manager and stays 0 if the lookup fails.
        int nVersion = 0;
        try {
            @SuppressWarnings("deprecation")
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            nVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // fragOrder and fragShown are parallel lists, so fragShown must have at least as many
        // entries. A page counts as shown when its value is above 0; for example, id 3 with value
        // 1 gives { "id" : 3, "shown" : true }.
        for (int i = 0; i < preferences.fragOrder.size(); i++) {
            int nFrag = (int) preferences.fragOrder.get(i);
            boolean bShown = ((int) preferences.fragShown.get(i) > 0);
            String sFrag = (bShown ? "true" : "false");
            String sEntry = String.format(Locale.ROOT, "{ \"id\" : %d, \"shown\" : %s }", nFrag, sFrag);
            if (i == 0)
                sPages = sEntry;
            else
                sPages = String.format(Locale.ROOT, "%s, %s", sPages, sEntry);
        }
        // With an empty page order the result is "pages" : [  ], which is still valid JSON.
        sPages = String.format(Locale.ROOT, "\"pages\" : [ %s ]", sPages);

        // return these values as a big JSON string

        return String.format(Locale.ROOT, "{ \"bridges\" : { %s }, \"settings\" : { \"allscenes\" : %s, \"interface\" : 1, \"swlic\" : %s, \"mblic\" : %s, \"subslic\" : %s, \"version\" : %d, \"connection\" : %d, %s } }",
                sResult, sAll, sAdmin, sBasic, sSpec, nVersion, preferences.connType, sPages);
    }

    /**
     * Returns the live list without taking historyLock.
     */
    public ArrayList getSmartWatchHistory() {
        return smartWatchHistory;
    }

    /**
     * Linear search by widget id that returns the first match, or null.
     */
    public WidgetConfig findWidgetById(int nWidgetId) {

        // find a widget object by widget id

        for (int i = 0; i < widgets.size(); i++) {
            WidgetConfig config = (WidgetConfig) widgets.get(i);
            if (config.widgetId == nWidgetId) {
                return config;
            }
        }

        return null;
    }

    /**
     * Checks every widget config with a matching id, not only the first, against the bridge's
     * scenes. nIndex must be a valid position in config.scenes, and the method returns null when
     * no scene id matches.
     */
    public Scene findSceneForWidget(Bridge bridge, int nWidgetId, int nIndex) {

        // find scene object instance by widget id

        for (int i = 0; i < widgets.size(); i++) {
            WidgetConfig config = (WidgetConfig) widgets.get(i);
            if (config.widgetId == nWidgetId) {

                // found the widget, check of matching scene id

                ArrayList scenes = bridge.getScenes();
                for (int j = 0; j < scenes.size(); j++) {
                    Scene scene = (Scene) scenes.get(j);
                    if (scene.sceneId.equals(config.scenes[nIndex]))
                        return scene;
                }
            }
        }

        return null;
    }

    /**
     * Returns the scene id in slot nIndex of the first matching widget, or "" if no widget has
     * this id.
     */
    public String getWidgetValue(int nWidgetId, int nIndex) {

        // find scene config of widget

        for (int i = 0; i < widgets.size(); i++) {
            WidgetConfig config = (WidgetConfig) widgets.get(i);
            if (config.widgetId == nWidgetId)
                return config.scenes[nIndex];
        }

        return "";
    }

    /**
     * Prunes widgets that no longer exist on the home screen before handing out the shared list.
     */
    public ArrayList getWidgets() {
        refreshWidgetList();
        return widgets;
    }

    /**
     * Total number of Wi-Fi events over all bridges. scheduleWifiJob schedules or cancels its job
     * depending on whether this is above zero.
     */
    public int countWifiEvents() {

        int nResult = 0;

        for (int i = 0; i < getBridgeCount(); i++) {
            Bridge bridge = getBridge(i);
            nResult += bridge.wifiEvents.size();
        }

        return nResult;
    }

    /**
     * Prints the stack trace, then passes the exception on to the handler captured in onCreate. It
     * is only wired up when that handler was captured.
     */
    public void handleUncaught(Thread thread, Throwable e) {

        e.printStackTrace();

        // call the original handler

        defaultExceptionHandler.uncaughtException(thread, e);
    }

    /**
     * The tokenizer takes either a run starting with a non-quote character up to whitespace, or a
     * quoted string matched lazily to the next quote, and then removes all quotes. For example,
     * bridge "id1" "host" "k1" "Living room" 2 gives [bridge, id1, host, k1, Living room, 2]. A
     * line needs the tag plus id, address, key and name.
     */
    public void parseBridgeLine(String line) {

        // tokenize bridge data

        List list = new ArrayList();
        Matcher matcher = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(line);
        while (matcher.find())
            list.add(matcher.group(1).replace("\"", ""));

        // found a bridge configuration line, create bridge

        if (list.size() >= 5 && ((String) list.get(0)).equals("bridge")) {

            String sId = (String) list.get(1);
            String sIp = (String) list.get(2);
            String sKey = (String) list.get(3);
            String sName = (String) list.get(4);

            // optional sort order

            int nOrder = getBridgeCount();
            // Token 5 is the sort order. A missing or non-numeric value falls back to the current
            // bridge count, which puts the bridge at the end.
            if (list.size() > 5) {
                try {
                    nOrder = Integer.parseInt((String) list.get(5));
                } catch (Exception ex) {
                    nOrder = getBridgeCount();
                }
            }

            // optional model number

            String sModel = "BSB001";
            // Token 6 is the model, with a fixed default when the token is absent. Token 7 is
            // extra data, written by saveAll only when it is non-empty.
            if (list.size() > 6) {
                try {
                    sModel = (String) list.get(6);
                } catch (Exception ex) {
                    sModel = "BSB001";
                }
            }

            // optional additional data

            String sExtra = "";
            if (list.size() > 7) {
                try {
                    sExtra = (String) list.get(7);
                } catch (Exception ignored) {
                }
            }

            // validate bridge data and create a new bridge object

            if (sId.length() > 0 && sIp.length() > 0 && sKey.length() > 0) {
                // The bridge is built only when id, address and key are all non-empty. Its
                // per-bridge config file is then read, and if that fails error 301 is logged but
                // the bridge is still added.
                Bridge bridge = new Bridge(GlobalData.this, nOrder);
                bridge.getSettings().setSerialNumber(sIp);
                bridge.getSettings().setMacRaw(sId);
                bridge.getSettings().setAppKey(sKey);
                bridge.getSettings().name = sName;
                bridge.getSettings().model = sModel;
                bridge.getSettings().extra = sExtra;

                // load current bridge config

                try {
                    FileInputStream fis = openFileInput(bridge.getSettings().getFileName());
                    bridge.readConfig(getApplicationContext(), fis);
                    fis.close();
                } catch (Exception e) {
                    logEvent(301, getString(R.string.string_base_error_load_bridge_config), 2);
                }

                // add to list, if size limit is not reached

                if (getBridgeCount() < 5)
                    addBridge(bridge);
            } else {
                // A line with an empty id, address or key is dropped and logged as error 301,
                // category 1, together with the three values.
                logEvent(301, String.format(getString(R.string.string_base_error_load_bridge_config2), sId, sIp, sKey), 1);
            }
        }
    }

    /**
     * Parses lines of the form ERROR <timestamp> <code> <category> "<message>" with a
     * case-insensitive tag. A number that fails to parse keeps its 0 or -1 default, so the entry
     * is rejected by the check below. The entry goes through addLogEntry, which does not rewrite
     * the file being read.
     */
    public void parseErrorLine(String line) {

        // tokenize all required info

        List list = new ArrayList();
        Matcher matcher = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(line);
        while (matcher.find())
            list.add(matcher.group(1).replace("\"", ""));

        // found an error line, add it to the log

        if (list.size() >= 5 && ((String) list.get(0)).equalsIgnoreCase("ERROR")) {

            String sTimestamp = (String) list.get(1);
            long lTimestamp = 0;
            try {
                lTimestamp = Long.parseLong(sTimestamp);
            } catch (Exception ignored) {
            }

            String sCode = (String) list.get(2);
            int nCode = 0;
            try {
                nCode = Integer.parseInt(sCode);
            } catch (Exception ignored) {
            }

            String sType = (String) list.get(3);
            int nType = -1;
            try {
                nType = Integer.parseInt(sType);
            } catch (Exception ignored) {
            }

            String sMessage = (String) list.get(4);

            if (lTimestamp > 0 && nCode > 0 && nType > -1 && sMessage.length() > 0) {
                addLogEntry(new LogEntry(lTimestamp, nCode, sMessage, nType));
            }
        }
    }

    /**
     * Passes any "setting" line with at least three tokens to AppSettings.applySetting. The bridge
     * is null for Data.txt and the temporary legacy bridge for Settings.txt.
     */
    public void parseSettingsLine(Bridge bridge, String line) {

        // tokenize settings

        List list = new ArrayList();
        Matcher matcher = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(line);
        while (matcher.find())
            list.add(matcher.group(1).replace("\"", ""));

        // found a configuration line, apply settings

        if (list.size() >= 3 && ((String) list.get(0)).equals("setting")) {
            preferences.applySetting(list, bridge);
        }
    }

    /**
     * ACTION lines carry the groupIndex in token 1 and the class tag in token 3; token 2 is not
     * read here. One action can span several lines. The first line creates the action, and later
     * lines with the same index and the same class tag are passed to addTo. A line with a
     * different tag for an existing index is ignored.
     */
    public void parseActionLine(String line) {

        // tokenize all data

        List list = new ArrayList();
        Matcher matcher = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(line);
        while (matcher.find())
            list.add(matcher.group(1).replace("\"", ""));

        if (list.size() >= 6 && ((String) list.get(0)).equals("ACTION")) {

            // extract parameter values

            int nGrpIndex = -1;
            String sGrpIndex = (String) list.get(1);
            try {
                nGrpIndex = Integer.parseInt(sGrpIndex);
            } catch (Exception ignored) {
            }
            if (nGrpIndex > -1) {

                String sType = (String) list.get(3);

                MyAction action = findActionByIndex(nGrpIndex);
                if (action == null) {

                    // create action instance by type tag

                    if (sType.equalsIgnoreCase(MyActionBrightness.class.getSimpleName())) {
                        // Each branch builds the action with placeholder defaults and then lets
                        // addTo read the real values from the token list. The groupIndex is set
                        // first so the action keeps the index from the file.
                        action = new MyActionBrightness(GlobalData.this, "0", getString(R.string.string_base_default_action_name), 0, 0);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionColor.class.getSimpleName())) {
                        action = new MyActionColor(GlobalData.this, "0", getString(R.string.string_base_default_action_name), 0, 0.3333, 0.3333);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionColorloop.class.getSimpleName())) {
                        action = new MyActionColorloop(GlobalData.this, "0", getString(R.string.string_base_default_action_name), true);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionCt.class.getSimpleName())) {
                        action = new MyActionCt(GlobalData.this, "0", getString(R.string.string_base_default_action_name), 0, 5500);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionHue.class.getSimpleName())) {
                        action = new MyActionHue(GlobalData.this, "0", getString(R.string.string_base_default_action_name), 0, 32768);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionFlash.class.getSimpleName())) {
                        action = new MyActionFlash(GlobalData.this, "0", getString(R.string.string_base_default_action_name), 0);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionOnOff.class.getSimpleName())) {
                        action = new MyActionOnOff(GlobalData.this, "0", getString(R.string.string_base_default_action_name), true);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionScene.class.getSimpleName())) {
                        action = new MyActionScene(GlobalData.this, "", "", "0");
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionMemory.class.getSimpleName())) {
                        action = new MyActionMemory(GlobalData.this, "", "", 0);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionFlag.class.getSimpleName())) {
                        action = new MyActionFlag(GlobalData.this, "", "", false);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionSceneStore.class.getSimpleName())) {
                        action = new MyActionSceneStore(GlobalData.this, "", "");
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else if (sType.equalsIgnoreCase(MyActionSensorSwitch.class.getSimpleName())) {
                        action = new MyActionSensorSwitch(GlobalData.this, "", "", false);
                        action.useNameSorting();
                        action.groupIndex = nGrpIndex;
                        action.addTo(GlobalData.this, list);
                    } else {
                        return;
                    }

                    // An unknown tag returned earlier, so only actions built successfully reach
                    // the list.
                    actions.add(action);

                } else if (sType.equalsIgnoreCase(action.getClass().getSimpleName())) {

                    // let the action object parse the content

                    action.addTo(GlobalData.this, list);
                }
            }
        }
    }

    /**
     * Handles two widget formats. A "widget" line is the older form: id followed by four values in
     * tokens 2 to 5, six tokens in all, and it always appends a new config. A "widget_new" line is
     * applied to an existing config with that id, or creates one, so several lines can build up
     * one widget.
     */
    public void parseWidgetLine(String line) {

        // tokenize all data

        List list = new ArrayList();
        Matcher matcher = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(line);
        while (matcher.find())
            list.add(matcher.group(1).replace("\"", ""));

        // evaluate settings line

        if (list.size() >= 3) {

            String sTag = (String) list.get(0);

            if (sTag.equals("widget")) {

                if (list.size() >= 6) {

                    WidgetConfig config = null;

                    String sWidgetId = (String) list.get(1);
                    int nWidgetId = -1;
                    try {
                        nWidgetId = Integer.parseInt(sWidgetId);
                    } catch (Exception ignored) {
                    }

                    if (nWidgetId > -1) {
                        // The four values are tokens 2 to 5, which the size check of six
                        // guarantees exist.
                        String[] sValues = new String[4];
                        for (int i = 0; i < 4; i++)
                            sValues[i] = (String) list.get(i + 2);
                        config = new WidgetConfig(nWidgetId, sValues, "");
                        widgets.add(config);
                    }
                }

            } else if (sTag.equals("widget_new")) {

                String sWidgetId = (String) list.get(1);
                int nWidgetId = -1;
                try {
                    nWidgetId = Integer.parseInt(sWidgetId);
                } catch (Exception ignored) {
                }

                if (nWidgetId > -1) {

                    // pass the command to the widget object

                    WidgetConfig config = findWidgetById(nWidgetId);
                    if (config == null) {
                        config = new WidgetConfig(nWidgetId);
                        config.applyCommand(getApplicationContext(), list);
                        widgets.add(config);
                    } else {
                        config.applyCommand(getApplicationContext(), list);
                    }
                }
            }
        }
    }

    /**
     * Loads the license file first, then, under bridgeFileLock, Bridges.txt followed by Data.txt.
     * Bridges must exist before widgets and actions refer to them, and the legacy fallback looks
     * at whether any bridge was loaded.
     */
    public void loadAllData() {

        // load general license data

        loadBinaryConfig();

        // create an array of bridges (max 5)

        Bridge tempBridge = null;

        synchronized (bridgeFileLock) {

            // try to load bridge info from bridges.txt

            boolean bError = false;

            try {

                StringBuffer sb = new StringBuffer("");
                byte[] buffer = new byte[1024];
                FileInputStream fis = openFileInput("Bridges.txt");
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    String buf = new String(buffer, 0, len);
                    sb.append(new String(buf));
                }

                // process the file and create config lines

                int nOffset = 0, nNextLine;
                boolean bDone;
                // Splits the buffer at "\n" and advances the offset by the line length plus one
                // for the newline. For "a\nbc\n": line "a" moves the offset to 2, then line "bc"
                // moves it to 5, which equals the length and ends the loop. An empty file makes
                // substring throw, which is handled like a missing file.
                do {

                    bDone = false;

                    // retrieve config line

                    nNextLine = sb.indexOf("\n", nOffset);
                    if (nNextLine == -1)
                        nNextLine = sb.length() - 1;
                    String sLine = sb.substring(nOffset, nNextLine);

                    // let the data object parse the line and create config details

                    parseBridgeLine(sLine);

                    nOffset += sLine.length();
                    nOffset++;
                    if (nOffset >= sb.length())
                        bDone = true;
                }
                while (!bDone);

                fis.close();

                // make sure, these bridges are in the right order

                renumberBridges();

            } catch (Exception e) {
                // bError stays set if either file failed. Together with an empty bridge list, it
                // triggers the Settings.txt fallback.
                bError = true;
            }

            // next, load data from Data.txt

            try {

                StringBuffer sb = new StringBuffer("");
                byte[] buffer = new byte[1024];
                FileInputStream fis = openFileInput("Data.txt");
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    String buf = new String(buffer, 0, len);
                    sb.append(new String(buf));
                }

                // process the file and create config lines

                int nOffset = 0, nNextLine;
                boolean bDone;
                do {

                    bDone = false;

                    // retrieve config line

                    nNextLine = sb.indexOf("\n", nOffset);
                    if (nNextLine == -1)
                        nNextLine = sb.length() - 1;
                    String sLine = sb.substring(nOffset, nNextLine);

                    // let the data object parse the line and create config details

                    parseSettingsLine(null, sLine);
                    parseWidgetLine(sLine);
                    parseActionLine(sLine);

                    nOffset += sLine.length();
                    nOffset++;
                    if (nOffset >= sb.length())
                        bDone = true;
                }
                while (!bDone);

            } catch (Exception e) {
                bError = true;
            }

            // if no bridges have been configured, check if an old Settings.txt is available

            if (bError && bridges.size() == 0) {

                try {

                    StringBuffer sb = new StringBuffer("");
                    byte[] buffer = new byte[1024];
                    FileInputStream fis = openFileInput("Settings.txt");
                    int len;
                    while ((len = fis.read(buffer)) != -1) {
                        String buf = new String(buffer, 0, len);
                        sb.append(new String(buf));
                    }

                    // create one default bridge object (will not contain any data yet)

                    tempBridge = new Bridge(GlobalData.this, 0);

                    // process the file and create config lines

                    int nOffset = 0, nNextLine;
                    boolean bDone;
                    do {

                        bDone = false;

                        // retrieve config line

                        nNextLine = sb.indexOf("\n", nOffset);
                        if (nNextLine == -1)
                            nNextLine = sb.length() - 1;
                        String sLine = sb.substring(nOffset, nNextLine);

                        // let the data object parse the line and create config details

                        parseSettingsLine(tempBridge, sLine);
                        tempBridge.parseSceneLine(sLine);
                        tempBridge.parseLightLine(sLine);
                        parseWidgetLine(sLine);
                        parseActionLine(sLine);

                        nOffset += sLine.length();
                        nOffset++;
                        if (nOffset >= sb.length())
                            bDone = true;
                    }
                    while (!bDone);

                } catch (Exception e) {

                    // file probably does not exist, this is not an error
                }

                // The legacy bridge is kept only if it ended up with both an address (stored as
                // serial number) and an app key.
                if (tempBridge != null && tempBridge.getSettings().getSerialNumber().length() > 0 &&
                        tempBridge.getSettings().getAppKey().length() > 0)
                    bridges.add(tempBridge);
            }
        }

        // check if any of the bridges contains FlashOnCall/Sms/App info,
        // if so, convert them into shortcut actions

        if (bridges.size() > 0) {
            // Converts per-bridge flash-on-call, SMS and notification settings into MyActionFlash
            // shortcuts. A stored value of 2 becomes flash mode 1, and any other positive value
            // becomes 0. Each shortcut takes the next free groupIndex, records the bridge id as
            // its description, and is referenced from the bridge. The old field is then zeroed so
            // the conversion does not repeat after the next saveAll.
            for (int i = 0; i < bridges.size(); i++) {

                Bridge bridge = (Bridge) bridges.get(i);

                // create shortcut for call action

                if (bridge.flashOnCall > 0) {
                    boolean flag = (bridge.flashOnCall == 2);
                    MyAction action = new MyActionFlash(GlobalData.this, bridge.flashOnCallGroup,
                            "", flag ? 1 : 0);
                    action.useNameSorting();
                    action.sortKey = getString(R.string.string_base_shortcut_action_name_call);
                    action.description = bridge.getSettings().getMacRaw();
                    action.groupIndex = nextActionIndex();
                    actions.add(action);
                    bridge.flashOnCallShortcut = action.groupIndex;
                    bridge.flashOnCall = 0;
                }

                // create shortcut for message action

                if (bridge.flashOnSms > 0) {
                    boolean flag = (bridge.flashOnSms == 2);
                    MyAction action = new MyActionFlash(GlobalData.this, bridge.flashOnSmsGroup,
                            "", flag ? 1 : 0);
                    action.useNameSorting();
                    action.sortKey = getString(R.string.string_base_shortcut_action_name_msg);
                    action.description = bridge.getSettings().getMacRaw();
                    action.groupIndex = nextActionIndex();
                    actions.add(action);
                    bridge.flashOnSmsShortcut = action.groupIndex;
                    bridge.flashOnSms = 0;
                }

                // create shortcut for app notification action

                if (bridge.flashOnApp > 0) {
                    boolean flag = (bridge.flashOnApp == 2);
                    MyAction action = new MyActionFlash(GlobalData.this, bridge.flashOnAppGroup,
                            "", flag ? 1 : 0);
                    action.useNameSorting();
                    action.sortKey = getString(R.string.string_base_shortcut_action_name_notify);
                    action.description = bridge.getSettings().getMacRaw();
                    action.groupIndex = nextActionIndex();
                    actions.add(action);
                    bridge.flashOnAppShortcut = action.groupIndex;
                    bridge.flashOnApp = 0;
                }
            }
        }
    }

    /**
     * Layout read here: bytes 0 and 1 must hold fixed values, byte 3 a version from 1 to 3, byte 4
     * the device-id length L, and bytes 5 to 4+L the id. These are followed by 4 key bytes, two
     * 16-bit check values, credits, max uses, a flag byte (version 2 and up), a settings byte and
     * attempts (version 3). At most 256 bytes are taken from one read, and any exception is
     * ignored.
     */
    public void loadBinaryConfig() {

        synchronized (binaryFileLock) {

            try {

                byte[] bytes = new byte[256];
                int nRead = 0;

                FileInputStream fis = openFileInput("Binary.bin");
                nRead = fis.read(bytes);

                // The total must equal either 20+L or L+40. For L=16 only 36 or 56 bytes are
                // accepted.
                if (nRead > minBinaryLength) {

                    boolean bError = false;

                    // check magic

                    if (bytes[0] != (byte) 0x4E)
                        bError = true;
                    if (bytes[1] != (byte) 0x13)
                        bError = true;

                    // check version: expect 1, 2 or 3

                    if (!bError && !(bytes[3] == 1 || bytes[3] == 2 || bytes[3] == 3))
                        bError = true;

                    int nVersion = bytes[3];

                    // check length

                    if (!bError && !(nRead == minBinaryLength + bytes[4] ||
                            nRead == (bytes[4] + binaryPayloadExtra)))
                        bError = true;

                    if (!bError) {

                        // check if it matches the device id

                        String sId = "";
                        // Each id byte becomes one char. The id must be non-empty and equal
                        // licenseManager.deviceId, otherwise no license state is changed.
                        for (int i = 0; i < bytes[4]; i++)
                            sId += (char) bytes[i + 5];

                        if (sId.length() > 0 && licenseManager.deviceId.equals(sId)) {

                            // check counter crypt

                            int nCrypt = 0;
                            // Adds the four key bytes as unsigned values. For example, bytes 10,
                            // 20, 30 and 40 give 100; negative Java bytes are lifted by 256 first.
                            for (int i = 0; i < keyLength; i++) {
                                int n = bytes[bytes[4] + 5 + i];
                                if (n < 0) n += 256;
                                nCrypt += n;
                            }

                            // Each check value is big-endian: high byte times 256 plus low byte.
                            // So 0x00, 0x64 gives 100, which would match the sum above.
                            int nHi0 = (int) bytes[bytes[4] + 5 + keyLength];
                            if (nHi0 < 0) nHi0 += 256;
                            int nLo0 = (int) bytes[(bytes[4] + 5 + keyLength) + 1];
                            if (nLo0 < 0) nLo0 += 256;
                            int nCheck0 = (nHi0 * 256) + nLo0;
                            int nHi1 = (int) bytes[(bytes[4] + 5 + keyLength) + 2];
                            if (nHi1 < 0) nHi1 += 256;
                            int nLo1 = (int) bytes[(bytes[4] + 5 + keyLength) + 3];
                            if (nLo1 < 0) nLo1 += 256;
                            int nCheck1 = (nHi1 * 256) + nLo1;

                            // A matching check value turns on five license flags at once. For
                            // version 2 and later files, the flag byte read below overrides them.
                            if (nCheck0 == nCrypt || nCheck1 == nCrypt) {

                                // check sum matches, enable the licensed features

                                licenseManager.setPremium(true);
                                licenseManager.setUnlimited(true);
                                licenseManager.setExtraAccess(true);

                                licenseManager.setLite(true);
                                licenseManager.setAdvanced(true);
                            }

                            // scenes and groups

                            byte nCrypt0 = bytes[bytes[4] + 5 + keyLength + 4];
                            licenseManager.setCredits(nCrypt0);
                            byte nCrypt1 = bytes[bytes[4] + 5 + keyLength + 5];
                            licenseManager.setMaxUses(nCrypt1);

                            // flash bits and setting bits, available from file version 2

                            if (nVersion >= 2) {

                                byte nFlash = bytes[bytes[4] + 5 + keyLength + 6];
                                // The stored flag byte is the flag value plus the low byte of the
                                // key sum, modulo 256. Subtracting the low byte restores it: with
                                // sum 100 (0x64), a stored 0x65 decodes to 0x01, so only the first
                                // bit is set.
                                int nXorFlash = (nFlash - (nCrypt & 0xFF)) & 0xFF;
                                if (nXorFlash < 0) nXorFlash += 256;
                                licenseManager.setPremium((nXorFlash & 0x01) > 0);
                                licenseManager.setUnlimited((nXorFlash & 0x02) > 0);
                                licenseManager.setExtraAccess((nXorFlash & 0x04) > 0);
                                licenseManager.setLite((nXorFlash & 0x08) > 0);
                                licenseManager.setAdvanced((nXorFlash & 0x10) > 0);
                                licenseManager.setBasicAccess((nXorFlash & 0x20) > 0);
                                licenseManager.setTrialPlus((nXorFlash & 0x40) > 0);
                                licenseManager.setDemo((nXorFlash & 0x80) > 0);

                                // Version 3 adds a second byte encoded the same way and an
                                // attempts counter, which is read as a raw byte.
                                if (nVersion == 3) {

                                    byte nSettings = bytes[bytes[4] + 5 + keyLength + 7];
                                    int nXorSettings = (nSettings - (nCrypt & 0xFF)) & 0xFF;
                                    if (nXorSettings < 0) nXorSettings += 256;

                                    // add bit coded settings information

                                    licenseManager.setExpired((nXorSettings & 0x01) > 0);
                                    licenseManager.setSupport((nXorSettings & 0x02) > 0);
                                    licenseManager.setPartial((nXorSettings & 0x04) > 0);
                                    licenseManager.setFreeMode((nXorSettings & 0x08) > 0);
                                    licenseManager.setTrial((nXorSettings & 0x10) > 0);
                                    licenseManager.setBeta((nXorSettings & 0x20) > 0);

                                    // attempts left

                                    byte nAttempts = bytes[bytes[4] + 5 + keyLength + 8];
                                    licenseManager.setAttempts(nAttempts);
                                }
                            }
                        }
                    }
                }

                fis.close();

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads Protocol.txt with the same line splitting as the bridge files and passes each line to
     * parseErrorLine. A missing or unreadable file leaves the log as it is.
     */
    public void loadProtocolFile() {

        synchronized (protocolFileLock) {

            try {

                StringBuffer sb = new StringBuffer("");
                byte[] buffer = new byte[1024];
                FileInputStream fis = openFileInput("Protocol.txt");
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    String buf = new String(buffer, 0, len);
                    sb.append(new String(buf));
                }

                // process the file and create config lines

                int nOffset = 0, nNextLine;
                boolean bDone;
                do {

                    bDone = false;

                    // retrieve config line

                    nNextLine = sb.indexOf("\n", nOffset);
                    if (nNextLine == -1)
                        nNextLine = sb.length() - 1;
                    String sLine = sb.substring(nOffset, nNextLine);

                    // let the data object parse the line and create config details

                    parseErrorLine(sLine);

                    nOffset += sLine.length();
                    nOffset++;
                    if (nOffset >= sb.length())
                        bDone = true;
                }
                while (!bDone);

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Removes the first bridge whose id matches case-insensitively and deletes its config file.
     * Bridges.txt is deleted when no bridge is left, because saveAll only rewrites that file when
     * at least one bridge exists, so an old copy would otherwise load again. The selection is
     * reset to 0 in every case.
     */
    public void removeBridge(String sBridgeId) {

        String sFile = "";
        for (int i = 0; i < bridges.size(); i++) {
            Bridge bridge = (Bridge) bridges.get(i);
            if (bridge.getSettings().getMacRaw().equalsIgnoreCase(sBridgeId)) {
                sFile = bridge.getSettings().getFileName();
                bridges.remove(i);
                break;
            }
        }

        selectedBridgeIndex = 0;

        if (sFile.length() > 0)
            deleteFile(sFile);

        if (bridges.size() == 0)
            deleteFile("Bridges.txt");
    }

    /**
     * Cancels notification id 1234, the same id showNotification posts under.
     */
    public void cancelNotification() {

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1234);
        }
    }

    /**
     * Appends without a size check and returns the new bridge's position in the list.
     */
    public int addBridge(Bridge newBridge) {
        bridges.add(newBridge);
        return (bridges.size() - 1);
    }

    /**
     * On API 26 and later, with at least one Wi-Fi event configured, schedules JobWifiReceiver
     * under job id 1978 with a 3-second minimum delay. The job requires cellular when Wi-Fi is
     * connected now, and an unmetered network otherwise. Scheduling the same id replaces a pending
     * job, and with no events the job is cancelled.
     */
    public void scheduleWifiJob() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            JobScheduler scheduler = getSystemService(JobScheduler.class);

            if (countWifiEvents() > 0) {

                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                int netType = (ni.isConnected() ? JobInfo.NETWORK_TYPE_CELLULAR : JobInfo.NETWORK_TYPE_UNMETERED);

                ComponentName componentName = new ComponentName(GlobalData.this, JobWifiReceiver.class);
                JobInfo.Builder builder = new JobInfo.Builder(1978, componentName);
                builder.setMinimumLatency(3000);
                builder.setRequiredNetworkType(netType);
                scheduler.schedule(builder.build());

            } else {

                scheduler.cancel(1978);
            }
        }
    }

    /**
     * Removes every character that is not an ASCII letter or digit, so "Load failed: 5" is stored
     * as "Loadfailed5". Quotes can then never break the quoted message field in Protocol.txt. The
     * entry is time-stamped now, the list is sorted and trimmed to 50, and the file is rewritten
     * at once.
     */
    public void logEvent(int nErrorCode, String sMessage, int nType) {
        synchronized (errorLock) {
            String sAlphaMessage = sMessage.replaceAll("[^A-Za-z0-9]", "");
            errorLog.add(new LogEntry(System.currentTimeMillis(), nErrorCode, sAlphaMessage, nType));
            Collections.sort(errorLog);
            if (errorLog.size() > 50) errorLog.remove(errorLog.size() - 1);
        }

        // make sure, the log is saved, even after a potential crash

        saveProtocolFile();
    }

    /**
     * Not bounds-checked. The selected-bridge getters index bridges with this value directly.
     */
    public void setSelectedBridgeIndex(int nIndex) {
        this.selectedBridgeIndex = nIndex;
    }

    /**
     * Unlike logEvent, keeps the message unchanged and does not save the file. parseErrorLine uses
     * it while Protocol.txt is being read.
     */
    public void addLogEntry(LogEntry entry) {
        synchronized (errorLock) {
            errorLog.add(entry);
            Collections.sort(errorLog);
            if (errorLog.size() > 50) errorLog.remove(errorLog.size() - 1);
        }
    }

    /**
     * Resolves five color attributes from the given context's theme, reusing one TypedValue. Each
     * field takes tv.data, which holds the color when the attribute resolves directly to a color
     * value. A context with the app's activity theme is needed for these attributes to resolve.
     */
    public void loadThemeColors(final Context context) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, tv, true);
        themeColor = tv.data;
        context.getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
        themeAccent = tv.data;
        context.getTheme().resolveAttribute(R.attr.colorHighlight, tv, true);
        themeHighlight = tv.data;
        context.getTheme().resolveAttribute(R.attr.colorBackground, tv, true);
        themeBackground = tv.data;
        context.getTheme().resolveAttribute(R.attr.colorSurface, tv, true);
        themeSurface = tv.data;
    }

    /**
     * Ignored unless preferences.legacyFlag is set. Each call stamps the current time, sorts,
     * drops the last entry beyond 50, and saves the whole history while still holding historyLock.
     */
    public void addHistoryEntry(int nRequest, int nResult) {

        if (!preferences.legacyFlag)
            return;

        synchronized (historyLock) {

            // add a new history entry

            HistoryEntry entry = new HistoryEntry(System.currentTimeMillis(), nRequest, nResult);
            smartWatchHistory.add(entry);
            Collections.sort(smartWatchHistory);
            if (smartWatchHistory.size() > 50) smartWatchHistory.remove(smartWatchHistory.size() - 1);

            // make sure, the history is saved

            saveSmartWatchHistory();
        }
    }

    /**
     * Posts an ongoing notification under id 1234 that opens the target activity. Request code
     * 1000 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, and FLAG_IMMUTABLE is
     * added on API 31 and later, where a mutability flag is required.
     */
    public void showNotification(Class target, String sTitle, String sText, int nIcon) {

        Notification notification;

        Intent nIntent = new Intent(getApplicationContext(), target);
        int nFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            nFlags = nFlags | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 1000, nIntent, nFlags);

        // On API 26 and later a channel must exist before posting. Creating the "all4hue" channel
        // again on each call is allowed, and the builder refers to the same channel id.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // create a notification channel

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel("all4hue", getString(R.string.string_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));

            // build the notification

            notification = new NotificationCompat.Builder(GlobalData.this, "all4hue")
                    .setContentTitle(sTitle)
                    .setContentText(sText)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(nIcon)
                    .setOngoing(true)
                    .setContentIntent(pIntent).build();

        } else {
            @SuppressWarnings("deprecation") Notification.Builder builder = new Notification.Builder(GlobalData.this)
                    .setContentTitle(sTitle)
                    .setContentText(sText)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setSmallIcon(nIcon)
                    .setOngoing(true)
                    .setContentIntent(pIntent);

            notification = builder.build();
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(1234, notification);
        }
    }

    public void addWidget(WidgetConfig config) {
        widgets.add(config);
    }

    /**
     * Opens the help site's FAQ page, using the German version when the default locale's ISO-3
     * language is "deu" and the English one otherwise. NEW_TASK is required because the activity
     * is started from the application context, and a missing browser is ignored.
     */
    public void openFaq() {

        // show frequent questions on internet

        String url = "http://www.app-help.example/all4hue/en/help/faq.html";
        if (Locale.getDefault().getISO3Language().toLowerCase().equalsIgnoreCase("deu"))
            url = "http://www.app-help.example/all4hue/de/help/faq.html";

        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browse);
        } catch (Exception ignored) {
        }
    }

    /**
     * Analytics event with no item name, so only content type and item id are sent.
     */
    public void logContent(String sType, String sValue) {
        sendAnalytics(sType, sValue, null);
    }

    /**
     * Same language choice and error handling as openFaq, pointing at the help index page.
     */
    public void openHelpIndex() {

        // show help on internet

        String url = "http://www.app-help.example/all4hue/en/help/index.html";
        if (Locale.getDefault().getISO3Language().toLowerCase().equalsIgnoreCase("deu"))
            url = "http://www.app-help.example/all4hue/de/help/index.html";

        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browse);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a SELECT_CONTENT event only when the analytics preference is on. The item name is added
     * only when it is non-empty.
     */
    public void sendAnalytics(String sType, String sValue, String sItem) {
        if (preferences.analytics) {

            // write an analytics event

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, sType);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, sValue);
            if (sItem != null && sItem.length() > 0)
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, sItem);
            FirebaseAnalytics.getInstance(GlobalData.this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
    }

    /**
     * Appends sName to the help base path for the chosen language, so sName must already be a
     * valid page name.
     */
    public void openHelpPage(String sName)
    {

        // show help on internet

        String sHelp = Locale.getDefault().getISO3Language().toLowerCase();
        String url = String.format(Locale.ROOT, "http://www.app-help.example/all4hue/en/help/%s", sName);
        if (sHelp.equalsIgnoreCase("deu"))
            url = String.format(Locale.ROOT, "http://www.app-help.example/all4hue/de/help/%s", sName);

        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browse);
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the analytics preference to both the helper's opt-out and Firebase collection. Call
     * it after changing preferences.analytics so both stay in step.
     */
    public void updateAnalytics() {

        // enable or disable analytics collection

        AnalyticsHelper.getInstance(getApplicationContext())
                .setOptOut(!preferences.analytics);

        FirebaseAnalytics.getInstance(getApplicationContext())
                .setAnalyticsCollectionEnabled(preferences.analytics);

    }

    /**
     * Opens any URL in an external viewer; a malformed URL or missing handler is silently ignored.
     */
    public void openUrl(String sUrl) {
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
            browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browse);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears memory only. Protocol.txt keeps its old entries until the next logEvent or
     * saveProtocolFile.
     */
    public void clearErrorLog() {
        synchronized (errorLock) {
            errorLog.clear();
        }
    }

    /**
     * Sorts by Bridge's natural order and then writes positions 0..n-1 back into sortOrder, so the
     * values written to Bridges.txt have no gaps.
     */
    public void renumberBridges() {

        Collections.sort(bridges);
        for (int i = 0; i < bridges.size(); i++)
            ((Bridge) bridges.get(i)).sortOrder = i;
    }

    /** makes the bridge with this MAC the default one (first in the list) */
    public void setBridgeId(String sMac) {
        Bridge bridge = findBridgeByMac(sMac);
        if (bridge != null) {
            // -1 is below every value renumberBridges assigns, and the renumbering that follows
            // replaces it with a regular position.
            bridge.sortOrder = -1;
            renumberBridges();
        }
    }

    /**
     * Same sort-then-number step for actions, giving sortOrder values 0..n-1.
     */
    public void renumberActions() {

        Collections.sort(actions);
        for (int i = 0; i < actions.size(); i++)
            ((MyAction) actions.get(i)).sortOrder = i;
    }

    /**
     * Marks every config as invalid, clears the mark on any config whose id is reported by one of
     * the four widget providers, and then removes the configs still marked. For example, configs
     * 5, 7 and 9 with system ids {5, 9} leave only 5 and 9.
     */
    public void refreshWidgetList() {

        // refresh list of widgets

        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());

        // set all current widgets to invalid (delete flag)

        for (int i = 0; i < widgets.size(); i++) {
            WidgetConfig cfgWidget = (WidgetConfig) widgets.get(i);
            cfgWidget.flag = true;
        }

        // retrieve all valid widget ids from android

        ComponentName widget;
        int[] ids;
        // Checks four providers, one per widget class. Any new widget class must be added both
        // here and in updateWidgets, or its configs will be pruned.
        for (int k = 0; k < 4; k++) {

            if (k == 0) widget = new ComponentName(getApplicationContext(), WidgetMultiple.class);
            else if (k == 1) widget = new ComponentName(getApplicationContext(), WidgetShortcut.class);
            else if (k == 2) widget = new ComponentName(getApplicationContext(), WidgetScenes.class);
            else widget = new ComponentName(getApplicationContext(), WidgetGroup.class);
            ids = manager.getAppWidgetIds(widget);

            // check all entries, if there is a valid entry for these ids

            for (int i = 0; i < widgets.size(); i++) {

                WidgetConfig cfgWidget = (WidgetConfig) widgets.get(i);

                for (int j = 0; j < ids.length; j++) {

                    if (cfgWidget.widgetId == ids[j]) {
                        cfgWidget.flag = false;
                        break;
                    }
                }
            }
        }

        // delete all widgets marked as invalid from list

        boolean bError;
        // Removal restarts the scan after each deletion, because removing by index while counting
        // forward would skip the element that moves into the freed slot.
        do {

            bError = false;

            for (int i = 0; i < widgets.size(); i++) {

                WidgetConfig cfgWidget = (WidgetConfig) widgets.get(i);

                if (cfgWidget.flag == true) {
                    widgets.remove(i);
                    bError = true;
                    break;
                }
            }

        }
        while (bError);
    }

    /**
     * Returns the on or off state icon. getDrawable without a theme is used, so no theme
     * attributes are applied.
     */
    public Drawable getToggleDrawable(boolean bOn) {
        if (bOn)
            return (getResources().getDrawable(R.drawable.icon_state_on));
        else
            return (getResources().getDrawable(R.drawable.icon_state_off));
    }

    /**
     * Lets each config refresh itself first, then sends ACTION_APPWIDGET_UPDATE to each of the
     * four providers with that provider's current widget ids. This way every placed widget redraws
     * from the updated configs.
     */
    public void updateWidgets() {

        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());

        for (int i = 0; i < widgets.size(); i++) {
            WidgetConfig cfgWidget = (WidgetConfig) widgets.get(i);
            cfgWidget.refresh(GlobalData.this);
        }

        int[] ids;
        ComponentName widget;
        Intent update;

        widget = new ComponentName(getApplicationContext(), WidgetMultiple.class);
        ids = manager.getAppWidgetIds(widget);
        update = new Intent(GlobalData.this, WidgetMultiple.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(update);

        widget = new ComponentName(getApplicationContext(), WidgetShortcut.class);
        ids = manager.getAppWidgetIds(widget);
        update = new Intent(GlobalData.this, WidgetShortcut.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(update);

        widget = new ComponentName(getApplicationContext(), WidgetScenes.class);
        ids = manager.getAppWidgetIds(widget);
        update = new Intent(GlobalData.this, WidgetScenes.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(update);

        widget = new ComponentName(getApplicationContext(), WidgetGroup.class);
        ids = manager.getAppWidgetIds(widget);
        update = new Intent(GlobalData.this, WidgetGroup.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(update);
    }

    /**
     * Bounds-checked access that returns null for any index outside the list.
     */
    public Bridge getBridge(int nIndex) {
        if (nIndex >= 0 && nIndex < bridges.size())
            return (Bridge) bridges.get(nIndex);
        return null;
    }

    /**
     * Prunes stale widgets, then writes Bridges.txt plus one config file per bridge, then Data.txt
     * with settings, widgets and actions in that order, all under bridgeFileLock. The license file
     * is written after the lock is released. Any failure while writing bridges logs error 302 and
     * skips the remaining bridges.
     */
    public void saveAll() {

        synchronized (bridgeFileLock) {

            // before saving, drop widgets that no longer exist

            refreshWidgetList();

            // save all bridges

            if (getBridgeCount() > 0) {
                try {
                    FileOutputStream fos = openFileOutput("Bridges.txt", Context.MODE_PRIVATE);
                    //noinspection ConstantConditions
                    for (int i = 0; i < getBridgeCount(); i++) {
                        Bridge bridge = getBridge(i);

                        String sLine;
                        // Writes the same token order that parseBridgeLine reads: tag, id,
                        // address, key, name, unquoted sort order, model, and extra only when
                        // non-empty.
                        if (bridge.getSettings().extra.length() > 0)
                            sLine = "bridge \"" + bridge.getSettings().getMacRaw() + "\" \"" + bridge.getSettings().getSerialNumber() + "\" \"" + bridge.getSettings().getAppKey() + "\" \"" + bridge.getSettings().name + "\" " + Integer.toString(bridge.sortOrder) + " \"" + bridge.getSettings().model + "\" \"" + bridge.getSettings().extra + "\"\n";
                        else
                            sLine = "bridge \"" + bridge.getSettings().getMacRaw() + "\" \"" + bridge.getSettings().getSerialNumber() + "\" \"" + bridge.getSettings().getAppKey() + "\" \"" + bridge.getSettings().name + "\" " + Integer.toString(bridge.sortOrder) + " \"" + bridge.getSettings().model + "\"\n";
                        fos.write(sLine.getBytes());

                        FileOutputStream fos2 = openFileOutput(bridge.getSettings().getFileName(), Context.MODE_PRIVATE);
                        bridge.writeConfig(getApplicationContext(), fos2);
                        fos2.flush();
                        fos2.close();
                    }
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    logEvent(302, getString(R.string.string_base_error_save_bridges), 2);
                }
            }

            // save all global settings and widget info

            try {
                // The reader passes every line to all three parsers, so the order of settings,
                // widgets and actions within Data.txt only matters inside each kind, for example
                // the lines of one action.
                FileOutputStream fos = openFileOutput("Data.txt", Context.MODE_PRIVATE);
                preferences.writeSettings(getApplicationContext(), fos);
                for (int i = 0; i < widgets.size(); i++) {
                    WidgetConfig config = (WidgetConfig) widgets.get(i);
                    config.save(getApplicationContext(), fos);
                }

                for (int i = 0; i < actions.size(); i++) {
                    MyAction action = (MyAction) actions.get(i);
                    action.save(getApplicationContext(), fos);
                }

                fos.flush();
                fos.close();
            } catch (Exception ignored) {
            }
        }

        saveBinaryConfig();
    }

    /**
     * Case-insensitive match on the raw MAC id; returns the first bridge found or null.
     */
    public Bridge findBridgeByMac(String mac) {

        for (int i = 0; i < bridges.size(); i++) {
            Bridge bridge = (Bridge) bridges.get(i);
            if (bridge.getSettings().getMacRaw().equalsIgnoreCase(mac)) {
                return bridge;
            }
        }

        return null;
    }

    /**
     * Writes a file of L+40 bytes: the fixed header, version 3, L and the device-id bytes, then
     * four random key bytes from 1 to 255 each, four zero bytes, credits, max uses, two flag bytes
     * and attempts. The bytes from L+18 to L+39 stay zero.
     */
    public void saveBinaryConfig() {
        synchronized (binaryFileLock) {

            try {

                FileOutputStream fos = openFileOutput("Binary.bin", Context.MODE_PRIVATE);

                byte nLen = (byte) licenseManager.deviceId.length();
                byte[] bytes = new byte[nLen + binaryPayloadExtra];
                bytes[0] = (byte) 0x4E;
                bytes[1] = (byte) 0x13;
                bytes[2] = (byte) 0x00;
                bytes[3] = (byte) 0x03;
                bytes[4] = nLen;
                for (int i = 0; i < nLen; i++)
                    bytes[i + 5] = licenseManager.deviceId.getBytes()[i];

                Random random = new Random();
                int nCrypt = 0;
                for (int i = 0; i < keyLength; i++) {
                    // nextInt(255) yields 0..254, so each key byte is 1..255 and the sum of four
                    // lies between 4 and 1020.
                    int n = random.nextInt(255) + 1; // 1..255
                    nCrypt += n;
                    byte nCrypt0 = (byte) n;
                    bytes[(nLen + 5) + i] = nCrypt0;
                }

                // Only the low byte of the sum is used for encoding. For example, key bytes 200,
                // 100, 50 and 10 sum to 360, whose low byte is 104 (0x68).
                int nXorCrypt = nCrypt & 0xFF;
                bytes[nLen + 5 + keyLength] = (byte) 0x00;
                bytes[(nLen + 5 + keyLength) + 1] = (byte) 0x00;
                bytes[(nLen + 5 + keyLength) + 2] = (byte) 0x00;
                bytes[(nLen + 5 + keyLength) + 3] = (byte) 0x00;
                byte nCrypt0 = (byte) licenseManager.getCredits();
                bytes[(nLen + 5 + keyLength) + 4] = nCrypt0;
                byte nCrypt1 = (byte) licenseManager.getMaxUses();
                bytes[(nLen + 5 + keyLength) + 5] = nCrypt1;
                int flags = 0x00;
                if (licenseManager.isPremium())
                    flags |= 0x01;
                if (licenseManager.isExtraAccess())
                    flags |= 0x02;
                if (licenseManager.isTrialPlus())
                    flags |= 0x04;
                if (licenseManager.isLiteOnly())
                    flags |= 0x08;
                if (licenseManager.isAdvancedOnly())
                    flags |= 0x10;
                if (licenseManager.isBasic())
                    flags |= 0x20;
                if (licenseManager.isLite())
                    flags |= 0x40;
                if (licenseManager.isDemo())
                    flags |= 0x80;
                // Encoded as (flags + low byte) mod 256, the inverse of the subtraction in
                // loadBinaryConfig. With low byte 0x68 and flags 0x01 the stored byte is 0x69.
                bytes[(nLen + 5 + keyLength) + 6] = (byte) ((flags + nXorCrypt) & 0xFF);

                // store additional flags

                flags = 0x00;
                if (licenseManager.isExpired())
                    flags |= 0x01;
                if (licenseManager.isSupportOnly())
                    flags |= 0x02;
                if (licenseManager.isPartial())
                    flags |= 0x04;
                if (licenseManager.isFreeMode())
                    flags |= 0x08;
                if (licenseManager.isAdvanced())
                    flags |= 0x10;
                if (licenseManager.isBeta())
                    flags |= 0x20;

                // Second flag byte, encoded with the same offset as the first.
                bytes[(nLen + 5 + keyLength) + 7] = (byte) ((flags + nXorCrypt) & 0xFF);

                // store number of attempts left

                byte nAttempts = (byte) licenseManager.getAttempts();
                bytes[(nLen + 5 + keyLength) + 8] = nAttempts;

                // store all information

                fos.write(bytes);
                fos.flush();
                fos.close();

            } catch (Exception ignored) {
            }
        }
    }

    public int getBridgeCount() {
        return bridges.size();
    }

    /**
     * Returns the bridge count, so 0 means no bridge is configured yet.
     */
    public int getStartupState() {
        return bridges.size();
    }

    /**
     * Rewrites Protocol.txt from a copy of the log, one ERROR line per entry in the order
     * parseErrorLine reads. reset() is called on each entry before it is written.
     */
    public void saveProtocolFile() {

        synchronized (protocolFileLock) {

            try {

                // log all error messages into text file

                FileOutputStream fos = openFileOutput("Protocol.txt", Context.MODE_PRIVATE);

                ArrayList logs = new ArrayList();
                logs.addAll(getErrorLog());

                for (int i = 0; i < logs.size(); i++) {
                    LogEntry entry = (LogEntry) logs.get(i);
                    entry.reset();
                    String sLine = "ERROR " + Long.toString(entry.timestamp) + " " + Integer.toString(entry.code) + " " + Integer.toString(entry.category) + " \"" + entry.message + "\"\n";
                    fos.write(sLine.getBytes());
                }

                fos.flush();
                fos.close();

            } catch (Exception ignored) {
            }
        }
    }

    public int getThemeColor() {
        return themeColor;
    }

    /**
     * Null when no bridge exists, otherwise the bridge at selectedBridgeIndex.
     */
    public Bridge getSelectedBridge() {
        return (bridges.size() > 0 ? ((Bridge) bridges.get(selectedBridgeIndex)) : null);
    }

    public int getSelectedBridgeIndex() {
        return selectedBridgeIndex;
    }

    /** Days of use past the trial: the days since install. */
    public int getTrialOverdueDays() {
        return daysSinceInstall;
    }

    /**
     * Startup order matters: the helpers come first because every loader uses preferences or
     * licenseManager. Log and history are loaded before loadAllData so errors logged while loading
     * bridges are added to the existing log. The Wi-Fi job is scheduled only after bridges exist,
     * because countWifiEvents reads them.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // create necessary singleton objects

        preferences = new AppSettings(getApplicationContext());
        networkHelper = new NetworkHelper(GlobalData.this);
        licenseManager = new LicenseManager(GlobalData.this);

        // create available hue effects

        createEffects();

        // create standard palette with 12 equally distributed hue colors

        initHueColors();

        // get version name and code

        try {
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // load available log entries from log file

        loadProtocolFile();

        // load available smart watch history

        loadSmartWatchHistory();

        // retrieve all existing bridge and widget data

        loadAllData();

        // enable or disable analytics

        updateAnalytics();

        // make sure, loop settings variables are valid

        if (preferences.loopEtColors.size() == 0) {
            // Fills in three ARGB defaults for the loop effect colors when the stored list is
            // empty.
            preferences.loopEtColors.add(0xFFFEC42F);
            preferences.loopEtColors.add(0xFF0C2FFF);
            preferences.loopEtColors.add(0xFFFF1011);
        }

        // The custom handler is installed only when exceptionLimit is positive, and it keeps the
        // previous handler for forwarding.
        if (preferences.exceptionLimit > 0) {

            // add custom exception handler that prints the stack trace before passing it on

            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    handleUncaught(t, e);
                }
            });
        }

        // get install date

        long install = AppUtils.getInstallTime(getApplicationContext());
        // Integer division by 86,400,000 ms per day rounds down, so 3.5 days since install gives
        // 3. A value of -1 from AppUtils leaves daysSinceInstall at 0.
        if (install > -1) {
            daysSinceInstall = (int) ((System.currentTimeMillis() - install) / 86400000);
        }

        // reserve job for network change receiver

        scheduleWifiJob();

        // track whether the app is in the foreground

        // (no process lifecycle library here: started activities are counted instead)
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Counts started activities across the app. Any resume marks the app foreground, and
            // it becomes background only when the count drops to zero. For example, A starts (1),
            // B starts (2), A stops (1) stays foreground, and B stops (0) clears it. The count is
            // clamped at zero so extra stops cannot push it negative.
            private int started = 0;
            public void onActivityCreated(android.app.Activity a, Bundle b) {}
            public void onActivityStarted(android.app.Activity a) { started++; }
            public void onActivityResumed(android.app.Activity a) { inForeground = true; }
            public void onActivityPaused(android.app.Activity a) {}
            public void onActivityStopped(android.app.Activity a) { if (--started <= 0) { started = 0; inForeground = false; } }
            public void onActivitySaveInstanceState(android.app.Activity a, Bundle b) {}
            public void onActivityDestroyed(android.app.Activity a) {}
        });
    }
}
