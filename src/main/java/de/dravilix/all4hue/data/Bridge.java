/*
 * Holds the in-memory model of one bridge: lights, groups, scenes, schedules split into alarms and
 * timers, rules, resources and sensors, each list guarded by its own lock object, plus the bridge
 * settings and per-bridge notification options. Bulk setters such as setGroups, setLights,
 * setScenes and setResources merge a fresh list into the existing one by clearing a keep-flag on
 * every entry, setting it again on entries that reappear and deleting the rest, while setAlarms,
 * setTimers, setRules and setSensors simply replace the contents. A parallel set of id lists
 * records a selected subset, which the getXByIds methods resolve back to objects. readConfig and
 * writeConfig persist scenes, lights, groups, resources, settings and those id selections as one
 * space-separated line per entry, and connect starts a refresh whose error code is stored as the
 * bridge status and can be broadcast.
 */
package de.dravilix.all4hue.data;

import android.content.Context;
import android.content.Intent;

import app.hue.ui.ColorValue;
import app.hue.ui.Group;
import app.hue.ui.HueRule;
import d2.LightInfo;
import app.hue.ui.RuleResource;
import model.Scene;
import app.hue.ui.Schedule;

import bridge.api.BridgeRefreshTask;

import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionColor;
import de.dravilix.all4hue.components.MyActionColorloop;
import de.dravilix.all4hue.components.MyActionCt;
import de.dravilix.all4hue.components.MyActionFlag;
import de.dravilix.all4hue.components.MyActionFlash;
import de.dravilix.all4hue.components.MyActionMemory;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionScene;
import de.dravilix.all4hue.components.MyActionSceneStore;
import de.dravilix.all4hue.components.MyActionScenelist;
import de.dravilix.all4hue.components.MyActionToggle;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorDaylight;
import de.dravilix.all4hue.components.MySensorLightstate;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bridges order first by sortOrder and then by the model string in their settings, through
 * compareTo and compareByOrder.
 */
public class Bridge implements Comparable {
    /**
     * Set from a "setting flash_on_call" line; only parsed values of zero or more replace it, so a
     * bad value keeps the current number.
     */
    public int flashOnCall = 0;
    /**
     * Group id kept as a string; the default "0" is the same id setGroups gives the group it
     * creates or keeps as the default group.
     */
    public String flashOnCallGroup = "0";
    /**
     * Shortcut index with -1 as the default; parseSettingLine restores -1 whenever the stored text
     * does not parse as an integer.
     */
    public int flashOnCallShortcut = -1;
    public int flashOnSms = 0;
    public String flashOnSmsGroup = "0";
    public int flashOnSmsShortcut = -1;
    public int flashOnApp = 0;
    public String flashOnAppGroup = "0";
    public int flashOnAppShortcut = -1;
    /**
     * Strings from repeated "setting flash_on_app_list" lines, one entry per line; the shown code
     * appends to it but never clears it, so reading a config twice doubles the entries.
     */
    public ArrayList flashOnAppList = new ArrayList();
    /**
     * WifiEvent objects keyed by their eventIndex, built from "setting event_wifi" lines; events
     * whose mode is 0 are dropped at the end of readConfig.
     */
    public ArrayList wifiEvents = new ArrayList();
    /**
     * deviceTime1 and deviceTime2 are seconds since local midnight that bound isWithinTimeWindow;
     * the defaults 0 and 86400 make the window span the whole day except the instant of midnight
     * itself.
     */
    public int deviceTime1 = 0;
    public int deviceTime2 = (24 * 3600);

    /**
     * Ids of the alarm schedules in the selection; getAlarmsByIds matches them against alarms
     * ignoring case.
     */
    private ArrayList alarmIds;
    /**
     * Each data list has its own lock object, so a thread updating groups does not wait on one
     * reading scenes or sensors.
     */
    private final Object alarmsLock = new Object();
    private boolean alarmsLoaded = false;
    /**
     * Application object used for the license check in parseSettingLine, for string lookup in
     * setGroups and passed on to every object parser.
     */
    public GlobalData app = null;
    /**
     * Filled only by setExtraResources; getAllResources merges it in, but getResources and
     * getResource search only the main resources list.
     */
    private ArrayList extraResources;
    private final Object extraRulesLock = new Object();
    private ArrayList extraRules;
    private final Object pendingEventsLock = new Object();
    /**
     * Replaced as a whole, then sorted, by setExtraEvents under pendingEventsLock.
     */
    private ArrayList pendingEvents;
    private final Object groupsLock = new Object();
    private boolean groupsLoaded = false;
    private ArrayList groupIds;
    private ArrayList groups;
    private boolean lightsLoaded = false;
    private ArrayList lightIds;
    private ArrayList lights;
    private final Object lightsLock = new Object();
    private final Object lastUpdateLock = new Object();
    /**
     * Timestamp supplied by callers through setLastUpdate; it stays 0 until the first call.
     */
    private long lastUpdate;
    private boolean rulesLoaded = false;
    private ArrayList ruleIds;
    private ArrayList rules;
    private final Object rulesLock = new Object();
    private ArrayList sceneIds;
    private ArrayList scenes;
    private final Object scenesLock = new Object();
    private boolean scenesLoaded = false;
    /**
     * One BridgeInfo is created here and afterwards updated field by field in setSettings, so a
     * reference obtained from getSettings stays current.
     */
    private BridgeInfo settings = new BridgeInfo();
    private final Object settingsLock = new Object();
    /**
     * Becomes true whenever setSettings copies new values in; this class never resets it.
     */
    private boolean settingsChanged = false;
    private ArrayList sensorIds;
    /**
     * Separate from sensors but guarded by the same sensorsLock; setSensorGroups replaces and
     * sorts it.
     */
    private ArrayList sensorGroups;
    private ArrayList sensors;
    private final Object sensorsLock = new Object();
    private boolean sensorsLoaded = false;
    /**
     * Written by setStatusText, which takes scenesLock rather than a lock of its own.
     */
    private String statusText;
    /**
     * Plain counter read and written through getRetries and setRetries without any lock.
     */
    private int retries;
    private ArrayList timerIds;
    private ArrayList timers;
    private final Object timersLock = new Object();
    private boolean timersLoaded = false;
    private ArrayList resources;
    private final Object resourcesLock = new Object();
    private boolean resourcesLoaded = false;
    /**
     * lightstateSensor and daylightSensor are rebuilt by every setSensors call and stay null when
     * no sensor of that class is present.
     */
    private MySensorLightstate lightstateSensor = null;
    private MySensorDaylight daylightSensor = null;

    /**
     * Primary key of compareByOrder; a lower value sorts first.
     */
    public int sortOrder;

    /**
     * Every list starts empty, including alarms whose field is declared further down, so getters
     * return an empty list rather than null before any data arrives.
     */
    public Bridge(GlobalData appContext, int newSortOrder) {
        groups = new ArrayList();
        timers = new ArrayList();
        alarmIds = new ArrayList();
        alarms = new ArrayList();
        lights = new ArrayList();
        sensors = new ArrayList();
        sensorGroups = new ArrayList();
        scenes = new ArrayList();
        pendingEvents = new ArrayList();
        extraRules = new ArrayList();
        rules = new ArrayList();
        resources = new ArrayList();
        extraResources = new ArrayList();
        lightIds = new ArrayList();
        groupIds = new ArrayList();
        sceneIds = new ArrayList();
        timerIds = new ArrayList();
        ruleIds = new ArrayList();
        sensorIds = new ArrayList();
        lastUpdate = 0L;
        statusText = "";
        retries = 0;
        app = appContext;
        sortOrder = newSortOrder;
    }

    /**
     * Adds the schedule's id to the alarm selection unless an id equal to it ignoring case is
     * present; with "ab" stored, an alarm whose id is "AB" leaves the list unchanged.
     */
    public void addAlarmId(Schedule alarm) {
        synchronized (alarmsLock) {
            for (int i = 0; i < alarmIds.size(); i++) {
                if (((String) alarmIds.get(i)).equalsIgnoreCase(alarm.id)) {
                    return;
                }
            }
            alarmIds.add(alarm.id);
        }
    }

    /**
     * Same case-insensitive duplicate rule as addAlarmId, applied to the group selection under
     * groupsLock.
     */
    public void addGroupIdOf(Group group) {
        synchronized (groupsLock){
            for (int i = 0; i < groupIds.size(); i++) {
                if (((String) groupIds.get(i)).equalsIgnoreCase(group.id)) {
                    return;
                }
            }
            groupIds.add(group.id);
        }
    }

    /**
     * Appends without any id check; parseGroupLine calls it only after getGroup has found no group
     * with that id.
     */
    public void addGroup(Group group) {
        synchronized (groupsLock){
            groups.add(group);
        }
    }

    /**
     * String form of addGroupIdOf; containsGroupId supplies the same case-insensitive duplicate
     * check.
     */
    public void addGroupId(String groupId) {
        if (!containsGroupId(groupId)) {
            groupIds.add(groupId);
        }
    }

    /**
     * Appends without an id check; parseLightLine calls it only after getLight returned null for
     * that id.
     */
    public void addLight(LightInfo light) {
        synchronized (lightsLock){
            lights.add(light);
        }
    }

    /**
     * Adds the light's lightId to the selection unless it is already there ignoring case.
     */
    public void addLightIdOf(LightInfo lightObj) {
        synchronized (lightsLock){
            for (int i = 0; i < lightIds.size(); i++) {
                if (((String) lightIds.get(i)).equalsIgnoreCase(lightObj.lightId)) {
                    return;
                }
            }
            lightIds.add(lightObj.lightId);
        }
    }

    /**
     * String form of addLightIdOf; containsLightId makes repeated ids differing only in case a
     * no-op.
     */
    public void addLightId(String light_id) {
        if (!containsLightId(light_id)) {
            lightIds.add(light_id);
        }
    }

    /**
     * Appends to the main resources list, not to extraResources, without an id check.
     */
    public void addResource(RuleResource res) {
        synchronized (resourcesLock){
            resources.add(res);
        }
    }

    /**
     * Rule ids have only this string form; a rule id already present ignoring case is skipped.
     */
    public void addRuleId(String rule_id) {
        if (!containsRuleId(rule_id)) {
            ruleIds.add(rule_id);
        }
    }

    /**
     * Appends without an id check; parseSceneLine calls it only for ids getScene did not find.
     */
    public void addScene(Scene scene) {
        synchronized (scenesLock){
                scenes.add(scene);
            }
    }

    /**
     * Adds the scene's sceneId to the selection unless an id equal to it ignoring case is present.
     */
    public void addSceneIdOf(Scene sceneObj) {
        synchronized (scenesLock){
            for (int i = 0; i < sceneIds.size(); i++) {
                if (((String) sceneIds.get(i)).equalsIgnoreCase(sceneObj.sceneId)) {
                    return;
                }
            }
            sceneIds.add(sceneObj.sceneId);
        }
    }

    /**
     * String form of addSceneIdOf, with the duplicate check done by containsSceneId.
     */
    public void addSceneId(String scene_id) {
        if (!containsSceneId(scene_id)) {
            sceneIds.add(scene_id);
        }
    }

    /**
     * Sensors are keyed by sensorId.
     */
    public void addSensorIdOf(MySensor sensorObj) {
        // Duplicate check ignores case, so "s1" and "S1" count as one sensor id in the selection.
        synchronized (sensorsLock){
            for (int i = 0; i < sensorIds.size(); i++) {
                if (((String) sensorIds.get(i)).equalsIgnoreCase(sensorObj.sensorId)) {
                    return;
                }
            }
            sensorIds.add(sensorObj.sensorId);
        }
    }

    /**
     * Adds the schedule's id to the timer selection unless it is already present ignoring case.
     */
    public void addTimerId(Schedule sched) {
        synchronized (timersLock){
            for (int i = 0; i < timerIds.size(); i++) {
                if (((String) timerIds.get(i)).equalsIgnoreCase(sched.id)) {
                    return;
                }
            }
            timerIds.add(sched.id);
        }
    }

    /**
     * Linear scan ignoring case; an empty list or a null argument gives false, since
     * equalsIgnoreCase returns false for null.
     */
    public boolean containsAlarmId(String alarm_id) {
        for (int i = 0; i < alarmIds.size(); i++) {
            if (((String) alarmIds.get(i)).equalsIgnoreCase(alarm_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive membership test used by addGroupId and removeGroupId.
     */
    public boolean containsGroupId(String group_id) {
        for (int i = 0; i < groupIds.size(); i++) {
            if (((String) groupIds.get(i)).equalsIgnoreCase(group_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive membership test used by addLightId and removeLightId.
     */
    public boolean containsLightId(String light_id) {
        for (int i = 0; i < lightIds.size(); i++) {
            if (((String) lightIds.get(i)).equalsIgnoreCase(light_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive membership test used by addRuleId and removeRuleId.
     */
    public boolean containsRuleId(String rule_id) {
        for (int i = 0; i < ruleIds.size(); i++) {
            if (((String) ruleIds.get(i)).equalsIgnoreCase(rule_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive membership test used by addSceneId and removeSceneId.
     */
    public boolean containsSceneId(String scene_id) {
        for (int i = 0; i < sceneIds.size(); i++) {
            if (((String) sceneIds.get(i)).equalsIgnoreCase(scene_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive membership test on the sensor selection, used by removeSensorId.
     */
    public boolean containsSensorId(String sensor_id) {
        for (int i = 0; i < sensorIds.size(); i++) {
            if (((String) sensorIds.get(i)).equalsIgnoreCase(sensor_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive membership test on the timer selection, used by removeTimerId.
     */
    public boolean containsTimerId(String timer_id) {
        for (int i = 0; i < timerIds.size(); i++) {
            if (((String) timerIds.get(i)).equalsIgnoreCase(timer_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the internal list itself, not a copy, so the lock covers only fetching the reference
     * and any change made through the result alters this bridge.
     */
    public ArrayList getAllAlarms() {
        synchronized (alarmsLock){
            return alarms;
        }
    }

    /**
     * Assigned in the constructor along with the other lists; setAlarms refills this same list
     * object.
     */
    private ArrayList alarms;

    /**
     * Result order follows the alarms list, not alarmIds; with alarms [a1, a2, a3] and alarmIds
     * ["A3", "a1"] the result is [a1, a3].
     */
    public ArrayList getAlarmsByIds() {
        ArrayList selectedAlarms = new ArrayList();
        synchronized (alarmsLock){

            // An empty selection gives an empty list rather than every alarm.
            if (alarmIds.size() > 0) {
                for (int g = 0; g < alarms.size(); g++) {
                    Schedule sched = (Schedule) alarms.get(g);
                    for (int j = 0; j < alarmIds.size(); j++) {
                        String id = (String) alarmIds.get(j);
                        if (id.equalsIgnoreCase(sched.id)) {
                            selectedAlarms.add(sched);
                            // Leaving the inner loop on the first match adds each alarm at most
                            // once even if alarmIds holds the same id twice.
                            break;
                        }
                    }
                }
            }
        }
        return selectedAlarms;
    }

    /**
     * Builds a new list of main plus extra resources and sorts it, so callers may reorder or edit
     * the result without touching this bridge's lists.
     */
    public ArrayList getAllResources() {
        synchronized (resourcesLock) {
            ArrayList allResources = new ArrayList();
            allResources.addAll(resources);
            allResources.addAll(extraResources);
            Collections.sort(allResources);
            return allResources;
        }
    }

    /**
     * Keeps alarms whose action is one of nine light-related action classes and whose action state
     * equals the argument ignoring case.
     */
    public ArrayList getAlarmLightActions(String state) {
        ArrayList filteredList = new ArrayList();
        synchronized (alarmsLock) {

            for (int i = 0; i < alarms.size(); i++) {
                Schedule alarm = (Schedule) alarms.get(i);
                // A null action fails every instanceof test, so such an alarm is skipped before
                // its state is read.
                if (((alarm.action instanceof MyActionBrightness) || (alarm.action instanceof MyActionColor) ||
                    (alarm.action instanceof MyActionColorloop) || (alarm.action instanceof MyActionCt) ||
                    (alarm.action instanceof MyActionFlash) || (alarm.action instanceof MyActionOnOff) ||
                    (alarm.action instanceof MyActionScene) || (alarm.action instanceof MyActionScenelist) ||
                    (alarm.action instanceof MyActionToggle)) && alarm.action.state.equalsIgnoreCase(state)) {
                    filteredList.add(alarm);
                }
            }
        }
        return filteredList;
    }

    /**
     * Keeps alarms with a memory or flag action whose key equals the argument ignoring case.
     */
    public ArrayList getAlarmMemoryActions(String value) {
        ArrayList filteredList = new ArrayList();
        synchronized (alarmsLock) {
            for (int i = 0; i < alarms.size(); i++) {
                Schedule alarm = (Schedule) alarms.get(i);
                if ((alarm.action instanceof MyActionMemory) || (alarm.action instanceof MyActionFlag)) {
                    if (alarm.action.key.equalsIgnoreCase(value)) {
                        filteredList.add(alarm);
                    }
                }
            }
        }
        return filteredList;

    }

    /**
     * Keeps alarms with a scene, scene-store or scene-list action whose detail equals the argument
     * ignoring case.
     */
    public ArrayList getAlarmSceneActions(String value) {
        ArrayList filteredList = new ArrayList();
        synchronized (alarmsLock){

            for (int i = 0; i < alarms.size(); i++) {
                Schedule alarm = (Schedule) alarms.get(i);
                if ((alarm.action instanceof MyActionScene) ||
                        (alarm.action instanceof MyActionSceneStore) ||
                        (alarm.action instanceof MyActionScenelist)) {
                    if (alarm.action.detail.equalsIgnoreCase(value)) {
                        filteredList.add(alarm);
                    }
                }
            }
        }
        return filteredList;
    }

    /**
     * Returns the live groups list, the same object that setGroups, moveGroup and renumberGroups
     * rearrange.
     */
    public ArrayList getGroups() {
        synchronized (groupsLock) {
            return groups;
        }
    }

    /**
     * Returns only groups of type 2, and only after setGroups has run once; before that
     * groupsLoaded is false and the list is empty.
     */
    public ArrayList getGroupsWithState() {
        ArrayList groups_state = new ArrayList();
        synchronized (groupsLock){
            if (groupsLoaded) {
                for(int i =0; i < groups.size(); i++ ) {
                    Group g = (Group)groups.get(i);
                    if (g.type == 2) {
                        groups_state.add(g);
                    }
                }
            }
        }
        return groups_state;
    }

    /**
     * Resolves the group selection to Group objects in groups-list order, each at most once,
     * ignoring case on the id.
     */
    public ArrayList getGroupsByIds() {
        ArrayList selectedGroups = new ArrayList();
        synchronized (groupsLock){

            if (groupIds.size() > 0) {
                for (int g = 0; g < groups.size(); g++) {
                    Group group = (Group) groups.get(g);
                    for (int j = 0; j < groupIds.size(); j++) {
                        String group_id = (String) groupIds.get(j);
                        if (group_id.equalsIgnoreCase(group.id)) {
                            selectedGroups.add(group);
                            break;
                        }
                    }
                }
            }
        }
        return selectedGroups;
    }

    /**
     * Picks one of three fixed resource ids by settings.modelId ignoring case: one for
     * "BSB002_BETA" or "BSB003", one for "BSB002", and one for any other value.
     */
    public int getBridgeIconResource() {
        synchronized (settingsLock) {
            if (settings.modelId.equalsIgnoreCase("BSB002_BETA") || settings.modelId.equalsIgnoreCase("BSB003")) {
                return 2131230889;
            } else if (settings.modelId.equalsIgnoreCase("BSB002")) {
                return 2131230888;
            } else {
                return 2131230887;
            }
        }

    }

    /**
     * Same three-way split on modelId as getBridgeIconResource, returning the small-icon resource
     * ids.
     */
    public int getBridgeSmallIconResource() {
        synchronized (settingsLock){
            if (settings.modelId.equalsIgnoreCase("BSB002_BETA") || settings.modelId.equalsIgnoreCase("BSB003")) {
                return 2131230765;
            } else if (settings.modelId.equalsIgnoreCase("BSB002")) {
                return 2131230764;
            } else {
                return 2131230763;
            }
        }
    }

    /**
     * Returns the live extraRules list that setExtraRules refills.
     */
    public ArrayList getExtraRules() {
        synchronized (extraRulesLock){
                return extraRules;
        }
    }

    /**
     * Keeps groups of type 1 that have a non-null, non-empty lightIds list, in list order without
     * sorting.
     */
    public ArrayList getLightGroups() {
        ArrayList ligthgs_groups = new ArrayList();
        synchronized (groupsLock){

            if (groups.size() > 0) {
                for(int i = 0; i < groups.size(); i++) {
                    Group g = (Group)groups.get(i);
                    if ((g.type == 1) && (g.lightIds != null) && (g.lightIds.size() > 0)) {
                        ligthgs_groups.add(g);
                    }
                }
            }
        }
        return ligthgs_groups;
    }

    /**
     * Returns the live lights list that setLights merges into.
     */
    public ArrayList getLights() {
        synchronized (lightsLock) {
            return lights;
        }
    }

    /**
     * Matches the argument against each light's groupName exactly, case included, and returns the
     * first match's lightId, or an empty string when none matches.
     */
    public String getLightIdForName(String name) {
        synchronized (lightsLock) {
            int i = 0;
            while (i < lights.size()) {
                LightInfo l = (LightInfo) lights.get(i);
                if (l.groupName.equals(name)) {
                    return l.lightId;
                }
                i++;
            }
            return "";
        }
    }

    /**
     * Resolves the light selection to LightInfo objects in lights-list order, each at most once,
     * ignoring case on the id.
     */
    public ArrayList getLightsByIds() {
        ArrayList selected_lights = new ArrayList();
        synchronized (lightsLock){

            if (lightIds.size() > 0) {
                for (int i = 0; i < lights.size(); i++) {
                    LightInfo lightObject = (LightInfo) lights.get(i);
                    for (int j = 0; j < lightIds.size(); j++) {
                        String light_id = (String) lightIds.get(j);
                        if (light_id.equalsIgnoreCase(lightObject.lightId)) {
                            selected_lights.add(lightObject);
                            break;
                        }
                    }
                }
            }
        }
        return selected_lights;
    }

    /**
     * Reads lastUpdate under the same lock setLastUpdate uses, so a long value is never seen half
     * written.
     */
    public long getLastUpdate() {
        synchronized (lastUpdateLock){
            return lastUpdate;
        }
    }

    /**
     * Size of the light selection, read without taking lightsLock.
     */
    public int getLightIdCount() {
        return lightIds.size();
    }

    public int getGroupIdCount() {
        return groupIds.size();
    }

    /**
     * Exact, case-sensitive id match, unlike the case-insensitive selection lists; returns null
     * when no group matches. setGroups calls it while already holding groupsLock, which Java's
     * reentrant monitors allow.
     */
    public Group getGroup(String gid) {
        synchronized (groupsLock){
            int i = 0;
            while (i < groups.size()) {
                Group g = (Group) groups.get(i);
                if (g.id.equals(gid)) {
                    return g;
                }
                i++;
            }
            return null;
        }
    }

    /**
     * Finds a sensor whose simple class name equals sensorType ignoring case and whose
     * shortUniqueId equals the second argument ignoring case; null when none does.
     */
    public MySensor getSensorByType(String sensorType, String shortUniqueId) {
        synchronized (sensorsLock){
            // An empty shortUniqueId returns null without scanning.
            if (shortUniqueId.length() > 0) {
                for (int i = 0; i < sensors.size(); i++) {
                    MySensor sensor = (MySensor) sensors.get(i);
                    // For a MySensorDaylight instance this yields "MySensorDaylight", so a
                    // sensorType of "mysensordaylight" also matches.
                    String shortClass = sensor.getClass().getSimpleName();
                    if (shortClass.equalsIgnoreCase(sensorType) && sensor.shortUniqueId.equalsIgnoreCase(shortUniqueId)) {
                        return sensor;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Timer counterpart of getAlarmLightActions: the same nine action classes, with the state
     * compared ignoring case.
     */
    public ArrayList getTimerLightActions(String value) {
        ArrayList filteredList = new ArrayList();
        synchronized (timersLock) {
            for (int i = 0; i < timers.size(); i++) {
                Schedule timer = (Schedule) timers.get(i);
                if ((timer.action instanceof MyActionBrightness) || (timer.action instanceof MyActionColor) ||
                    ((
                            timer.action instanceof MyActionColorloop
                    )
                            ) || (timer.action instanceof MyActionCt) || (timer.action instanceof MyActionFlash) ||
                        ((
                                timer.action instanceof MyActionOnOff
                        )) || (timer.action instanceof MyActionScene) || (timer.action instanceof MyActionScenelist) || ((
                        timer.action instanceof MyActionToggle
                )
                        )) {

                    // Reached only for the nine action classes above, so other actions never have
                    // their state read here.
                    if (timer.action.state.equalsIgnoreCase(value)) {
                        filteredList.add(timer);
                    }
                }
            }
        }
        return filteredList;
    }

    /**
     * Keeps timers with a memory or flag action whose key equals the argument ignoring case.
     */
    public ArrayList getTimerMemoryActions(String value) {
        ArrayList filteredList = new ArrayList();
        synchronized (timersLock){
            for (int i = 0; i < timers.size(); i++) {
                Schedule timer = (Schedule) timers.get(i);
                if ((timer.action instanceof MyActionMemory) || (timer.action instanceof MyActionFlag)) {
                    if (timer.action.key.equalsIgnoreCase(value)) {
                        filteredList.add(timer);
                    }
                }
            }
        }
        return filteredList;
    }

    /**
     * Keeps timers with a scene, scene-store or scene-list action whose detail equals the argument
     * ignoring case.
     */
    public ArrayList getTimerSceneActions(String value) {
        ArrayList filteredList = new ArrayList();
        synchronized (timersLock){

            for (int i = 0; i < timers.size(); i++) {
                Schedule timer = (Schedule) timers.get(i);
                if ((timer.action instanceof MyActionScene) ||
                        (timer.action instanceof MyActionSceneStore) ||
                        (timer.action instanceof MyActionScenelist)) {
                    if (timer.action.detail.equalsIgnoreCase(value)) {
                        filteredList.add(timer);
                    }
                }
            }
        }
        return filteredList;
    }

    /**
     * Returns the live timers list that setTimers refills.
     */
    public ArrayList getTimers() {
        synchronized (timersLock) {
            return timers;
        }
    }

    /**
     * Resolves the timer selection to Schedule objects in timers-list order, each at most once; an
     * empty selection gives an empty list.
     */
    public ArrayList getTimersByIds() {
        ArrayList selectedTimers = new ArrayList();
        synchronized (timersLock){

            if (timerIds.size() > 0) {
                for (int g = 0; g < timers.size(); g++) {
                    Schedule sched = (Schedule) timers.get(g);
                    for (int j = 0; j < timerIds.size(); j++) {
                        String id = (String) timerIds.get(j);
                        if (id.equalsIgnoreCase(sched.id)) {
                            selectedTimers.add(sched);
                            break;
                        }
                    }
                }
            }
        }
        return selectedTimers;
    }

    /**
     * True once setGroups has completed at least once.
     */
    public boolean isGroupsLoaded() {
        synchronized (groupsLock){
            return groupsLoaded;
        }
    }

    /**
     * Exact, case-sensitive lightId match; null when absent, which tells parseLightLine and
     * setLights to add the light.
     */
    public LightInfo getLight(String light_id) {
        synchronized (lightsLock){
            for (int i = 0; i < lights.size(); i++) {
                LightInfo l = (LightInfo) lights.get(i);
                if (l.lightId.equals(light_id)) {
                    return l;
                }
            }
            return null;
        }
    }

    /**
     * Searches only the main resources list; a resource held in extraResources gives null here.
     */
    public RuleResource getResource(String res_id) {
        synchronized (resourcesLock){

            for (int i = 0; i < resources.size(); i++) {
                RuleResource l = (RuleResource) resources.get(i);
                if (l.id.equals(res_id)) {
                    return l;
                }
            }
            return null;
        }
    }

    /**
     * Returns the live resources list, without the extra resources.
     */
    public ArrayList getResources() {
        synchronized (resourcesLock) {
            return resources;
        }
    }

    /**
     * Keeps rules whose group-condition count plus light-action count for the given id is above
     * zero, that is, rules that reference it in either place.
     */
    public ArrayList getRulesByLight(String sel_rule) {
        ArrayList new_rules = new ArrayList();
        synchronized (rulesLock) {
            for (int i = 0; i < rules.size(); i++) {
                HueRule rule = (HueRule) rules.get(i);
                if (rule.countGroupConditions(sel_rule) + rule.countLightActions(sel_rule) > 0) {
                    new_rules.add(rule);
                }
            }
        }
        return new_rules;
    }

    /**
     * Keeps rules whose sensor-condition count plus memory-action count for the given id is above
     * zero.
     */
    public ArrayList getRulesByTarget(String sel_sensor) {
        ArrayList new_rules = new ArrayList();
        synchronized (rulesLock) {
            for (int i = 0; i < rules.size(); i++) {
                HueRule rule = (HueRule) rules.get(i);
                if (rule.countSensorConditions(sel_sensor) + rule.countMemoryActions(sel_sensor) > 0) {
                    new_rules.add(rule);
                }
            }
        }
        return new_rules;
    }

    /**
     * Keeps rules whose scene-action count for the given id is above zero.
     */
    public ArrayList getRulesByCondition(String sel_rule) {
        ArrayList new_rules = new ArrayList();
        synchronized (rulesLock) {
            for (int i = 0; i < rules.size(); i++) {
                HueRule rule = (HueRule) rules.get(i);
                if (rule.countSceneActions(sel_rule) > 0) {
                    new_rules.add(rule);
                }
            }
        }
        return new_rules;
    }

    /**
     * Returns the live rules list that setRules refills.
     */
    public ArrayList getRules() {
        synchronized (rulesLock){

            return rules;
        }
    }

    /**
     * Resolves the rule selection to HueRule objects in rules-list order, each at most once,
     * ignoring case on the id.
     */
    public ArrayList getRulesByIds() {
        ArrayList selectedRules = new ArrayList();
        synchronized (rulesLock) {
            if (ruleIds.size() > 0) {
                for (int r = 0; r < rules.size(); r++) {
                    HueRule rule = (HueRule) rules.get(r);
                    for (int j = 0; j < ruleIds.size(); j++) {
                        String rule_id = (String) ruleIds.get(j);
                        if (rule_id.equalsIgnoreCase(rule.id)) {
                            selectedRules.add(rule);
                            break;
                        }
                    }
                }
            }
        }
        return selectedRules;
    }

    /**
     * Returns the live scenes list that setScenes merges into.
     */
    public ArrayList getScenes() {
        synchronized (scenesLock) {
            return scenes;
        }
    }

    /**
     * Resolves the scene selection to Scene objects in scenes-list order, each at most once,
     * ignoring case on the id.
     */
    public ArrayList getScenesByIds() {
        ArrayList selectedScenes = new ArrayList();
        synchronized (scenesLock){

            int i;
            if (sceneIds.size() > 0) {
                for (i = 0; i < scenes.size(); i++) {
                    Scene scene = (Scene) scenes.get(i);
                    for (int j = 0; j < sceneIds.size(); j++) {
                        String scene_id = (String) sceneIds.get(j);
                        if (scene_id.equalsIgnoreCase(scene.sceneId)) {
                            selectedScenes.add(scene);
                            break;
                        }
                    }
                }
            }
        }
        return selectedScenes;
    }

    /**
     * Returns the single settings object itself; parseSettingLine writes ssl, ports and modes
     * straight into it.
     */
    public BridgeInfo getSettings() {
        synchronized (settingsLock) {
            return settings;
        }
    }

    /**
     * Exact, case-sensitive sceneId match; null when absent. setScenes and setSceneLights call it
     * while holding scenesLock.
     */
    public Scene getScene(String sid) {
        synchronized (scenesLock){
            int i = 0;
            while (i < scenes.size()) {
                Scene s = (Scene) scenes.get(i);
                if (s.sceneId.equals(sid)) {
                    return s;
                }
                i++;
            }
            return null;
        }
    }

    /**
     * Collects groups of type 1 or 3 that have at least one light id and returns them sorted, as a
     * new list.
     */
    public ArrayList getSelectableGroups() {
        ArrayList selectableGroups = new ArrayList();
        synchronized (groupsLock) {
            if (groups.size() > 0) {
                for (int g = 0; g < groups.size(); g++) {
                    Group group = (Group) groups.get(g);
                    int type = group.type;
                    // Groups of any other type are skipped before their light list is looked at.
                    if (type != 1 && type != 3) {
                        continue;
                    }
                    if (group.lightIds != null && group.lightIds.size() > 0) {
                        selectableGroups.add(group);
                    }
                }
            }
            Collections.sort(selectableGroups);
        }
        return selectableGroups;
    }

    /**
     * Same filter as getSelectableGroups plus a hasAlias requirement, and the result is left in
     * list order without sorting.
     */
    public ArrayList getActiveGroups() {
        ArrayList selectableGroups = new ArrayList();
        synchronized (groupsLock) {
            if (groups.size() > 0) {
                for (int g = 0; g < groups.size(); g++) {
                    Group group = (Group) groups.get(g);
                    int type = group.type;
                    if (type != 1 && type != 3) {
                        continue;
                    }
                    if (group.hasAlias() && group.lightIds != null && group.lightIds.size() > 0) {
                        selectableGroups.add(group);
                    }
                }
            }
        }
        return selectableGroups;
    }

    /**
     * Returns the live sensorGroups list that setSensorGroups refills.
     */
    public ArrayList getSensorGroups() {
        synchronized (sensorsLock){
            return sensorGroups;
        }
    }

    /**
     * Same matching as getAlarmsByIds, on sensorId.
     */
    public ArrayList getSensorsByIds() {
        ArrayList selected_sensors = new ArrayList();
        synchronized (sensorsLock){

            int i;
            // An empty sensor selection gives an empty list rather than every sensor.
            if (sensorIds.size() > 0) {
                for (i = 0; i < sensors.size(); i++) {
                    MySensor sensor = (MySensor) sensors.get(i);
                    for (int j = 0; j < sensorIds.size(); j++) {
                        String sensor_id = (String) sensorIds.get(j);
                        if (sensor_id.equalsIgnoreCase(sensor.sensorId)) {
                            selected_sensors.add(sensor);
                            break;
                        }
                    }
                }
            }
        }
        return selected_sensors;
    }

    /**
     * Returns the live sensors list that setSensors refills.
     */
    public ArrayList getSensors() {
        synchronized (sensorsLock) {
            return sensors;
        }
    }

    /**
     * Size of the scene selection, read without taking scenesLock.
     */
    public int getSceneIdCount() {
        return sceneIds.size();
    }

    public int getRetries() {
        return retries;
    }

    /**
     * Rotates the sub-range from fromOrder up to but excluding toOrder by dir places, then
     * renumbers positions; with groups [A, B, C, D], moveGroup(1, 4, 1) gives [A, D, B, C] and
     * positions 0 to 3.
     */
    public void moveGroup(int fromOrder, int toOrder, int dir) {
        synchronized (groupsLock) {
            // subList shares storage with groups, so the rotation changes the real list; bounds
            // outside 0..size raise IndexOutOfBoundsException.
            Collections.rotate(groups.subList(fromOrder, toOrder), dir);
            int i = 0;
            // Each group's position becomes its new index, keeping position equal to list order
            // after the move.
            while (i < groups.size()) {
                ((Group) groups.get(i)).position = i;
                i++;
            }
        }
    }

    /**
     * Scene counterpart of moveGroup: rotate the range, then set every scene's position to its
     * index.
     */
    public void moveScene(int fromOrder, int toOrder, int dir) {
        synchronized (scenesLock) {
            Collections.rotate(scenes.subList(fromOrder, toOrder), dir);
            int i = 0;
            while (i < scenes.size()) {
                ((Scene) scenes.get(i)).position = i;
                i++;
            }
        }
    }

    /**
     * Applies one "group" config line: an existing group with the id in the second token is
     * updated in place, otherwise a new group is built from the line and added.
     */
    public void parseGroupLine(String f) {
        List<String> vals = new ArrayList<>();
        // Splits on whitespace while keeping a double-quoted run as one token; group 3 "Living
        // room" 5 gives the tokens group, 3, "Living room", 5.
        Pattern p = Pattern.compile("([^\"]\\S*|\".+?\")\\s*");
        Matcher m = p.matcher(f);
        while (m.find()) {
            // Quote characters are stripped from each token, so the third token above becomes
            // Living room.
            vals.add(m.group(1).replace("\"", ""));
        }
        // Lines with fewer than four tokens or another first word are ignored, which lets
        // readConfig hand every line to every parser.
        if (vals.size() >= 4 && ((String) vals.get(0)).equals("group")) {
            String lid = (String) vals.get(1);
            Group g = getGroup(lid);
            if (g == null) {
                // A new group starts as a placeholder named "Dummy" with the parsed id and is then
                // filled by applyConfigLine before being added.
                g = new Group("Dummy", lid);
                g.applyConfigLine(app, vals);
                addGroup(g);
                return;
            }
            g.applyConfigLine(app, vals);
        }
    }

    /**
     * Applies one "light" config line, updating the light with the second token as id or adding a
     * new one.
     */
    public void parseLightLine(String f) {
        List<String> vals = new ArrayList<>();
        Pattern p = Pattern.compile("([^\"]\\S*|\".+?\")\\s*");
        Matcher m = p.matcher(f);
        while (m.find()) {
            vals.add(m.group(1).replace("\"", ""));
        }
        // Same four-token minimum and first-word check as parseGroupLine, here for "light".
        if (vals.size() >= 4 && ((String) vals.get(0)).equals("light")) {
            String lid = (String) vals.get(1);
            LightInfo l = getLight(lid);
            if (l == null) {
                // A new light starts as a "Dummy" placeholder with the parsed id and is filled by
                // parseConfig before being added.
                l = new LightInfo("Dummy", lid);
                l.parseConfig(app, vals);
                addLight(l);
                return;
            }
            l.parseConfig(app, vals);
        }
    }

    /**
     * Applies one "res" config line to the resource with the second token as id, creating it when
     * getResource finds none.
     */
    public void parseResourceLine(String f) {
        List<String> vals = new ArrayList<>();
        Pattern p = Pattern.compile("([^\"]\\S*|\".+?\")\\s*");
        Matcher m = p.matcher(f);
        while (m.find()) {
            vals.add(m.group(1).replace("\"", ""));
        }
        if (vals.size() >= 4 && ((String) vals.get(0)).equals("res")) {
            String rid = (String) vals.get(1);
            RuleResource r = getResource(rid);
            if (r == null) {
                // New resources start with empty strings, the parsed id and an empty list, and
                // parseResponseLine fills them before addResource.
                r = new RuleResource("", "", rid, new ArrayList());
                r.parseResponseLine(app, vals);
                addResource(r);
                return;
            }
            r.parseResponseLine(app, vals);
        }
    }

    /**
     * Applies one "scene" config line to the scene with the second token as id, creating it when
     * getScene finds none.
     */
    public void parseSceneLine(String f) {
        List<String> vals = new ArrayList<>();
        Pattern p = Pattern.compile("([^\"]\\S*|\".+?\")\\s*");
        Matcher m = p.matcher(f);
        while (m.find()) {
            vals.add(m.group(1).replace("\"", ""));
        }
        if (vals.size() >= 4 && ((String) vals.get(0)).equals("scene")) {
            String sid = (String) vals.get(1);
            Scene s = getScene(sid);
            if (s == null) {
                // The new scene carries the parsed id, and parseFields then fills it from the line
                // before addScene.
                s = new Scene("", sid, "", null, true, 1, 4, null, 0, "", "", 0);
                s.parseFields(app, vals);
                addScene(s);
                return;
            }
            s.parseFields(app, vals);
        }
    }

    /**
     * Applies one "setting NAME VALUE" line to the matching field; unknown names are ignored.
     */
    public void parseSettingLine(String f) {
        List<String> vals = new ArrayList<>();
        Pattern p = Pattern.compile("([^\"]\\S*|\".+?\")\\s*");
        Matcher m = p.matcher(f);
        while (m.find()) {
            vals.add(m.group(1).replace("\"", ""));
        }

        // Needs at least three tokens: the word setting, the attribute name and its value.
        if (vals.size() >= 3 && ((String) vals.get(0)).equals("setting")) {
            String attrib = (String) vals.get(1);
            String key = (String) vals.get(2);
            key.toLowerCase();
            // A value that does not parse leaves ssl, device_time1 and device_time2 unchanged.
            if (attrib.equals("ssl")) {
                try {
                    getSettings().ssl = Integer.parseInt(key);
                } catch (Exception e) {
                }
            } else if (attrib.equals("device_time1")) {
                try {
                    deviceTime1 = Integer.parseInt(key);
                } catch (Exception e2) {
                }
            } else if (attrib.equals("device_time2")) {
                try {
                    deviceTime2 = Integer.parseInt(key);
                } catch (Exception e3) {
                }
            } else if (attrib.equals("flash_on_call")) {
                // -1 marks a failed parse, so only values of zero or more reach flashOnCall.
                int i = -1;
                try {
                    i = Integer.parseInt(key);
                } catch (Exception e4) {
                }
                if (i > -1) {
                    flashOnCall = i;
                }
            } else if (attrib.equals("port")) {
                // The two port settings and the two mode flags are applied only when the license
                // manager reports isAdvanced; otherwise their lines are skipped and current values
                // stay.
                if (app.licenseManager.isAdvanced()) {
                    int i = -1;
                    try {
                        i = Integer.parseInt(key);
                    } catch (Exception e5) {
                    }
                    if (i > -1) {
                        getSettings().httpPort = i;
                    }
                }
            } else if (attrib.equals("port_secure")) {
                if (app.licenseManager.isAdvanced()) {
                    int i = -1;
                    try {
                        i = Integer.parseInt(key);
                    } catch (Exception e6) {
                    }
                    if (i > -1) {
                        getSettings().httpsPort = i;
                    }
                }
            } else if (attrib.equals("mode_access")) {
                if (app.licenseManager.isAdvanced()) {
                    // Maps 0 to false and any positive number to true; for "setting mode_access 2"
                    // useHttps becomes true, while a negative or unparsable value leaves it
                    // unchanged.
                    boolean use_https = true;
                    int i = -1;
                    try {
                        i = Integer.parseInt(key);
                        if (i == 0 ){
                            use_https = false;
                        }
                    } catch (Exception e7) {
                    }
                    if (i > -1) {
                        getSettings().useHttps = use_https;
                    }
                }
            } else if (attrib.equals("mode_v2")) {
                if (app.licenseManager.isAdvanced()) {
                    // Same mapping as mode_access, stored in modeV2.
                    boolean use_v2 = true;
                    int i = -1;
                    try {
                        i = Integer.parseInt(key);
                        if (i == 0 ){
                            use_v2 = false;
                        }
                    } catch (Exception e7) {
                    }
                    if (i > -1) {
                        getSettings().modeV2 = use_v2;
                    }
                }
            } else if (attrib.equals("flash_on_call_group")) {
                // Group ids are stored as raw strings without any check.
                flashOnCallGroup = key;
            } else if (attrib.equals("flash_on_call_shortcut")) {
                // Unlike flash_on_call, a bad shortcut value resets the field to -1 instead of
                // keeping it.
                try {
                    flashOnCallShortcut = Integer.parseInt(key);
                } catch (Exception e8) {
                    flashOnCallShortcut = -1;
                }
            } else if (attrib.equals("flash_on_sms")) {
                // A bad value here resets flashOnSms to 0.
                try {
                    flashOnSms = Integer.parseInt(key);
                } catch (Exception e9) {
                    flashOnSms = 0;
                }
            } else if (attrib.equals("flash_on_sms_group")) {
                flashOnSmsGroup = key;
            } else if (attrib.equals("flash_on_sms_shortcut")) {
                try {
                    flashOnSmsShortcut = Integer.parseInt(key);
                } catch (Exception e10) {
                    flashOnSmsShortcut = -1;
                }
            } else if (attrib.equals("flash_on_app")) {
                try {
                    flashOnApp = Integer.parseInt(key);
                } catch (Exception e11) {
                    flashOnApp = 0;
                }
            } else if (attrib.equals("flash_on_app_group")) {
                flashOnAppGroup = key;
            } else if (attrib.equals("flash_on_app_list")) {
                // Each flash_on_app_list line adds one entry, matching the one-line-per-entry form
                // writeConfig writes.
                flashOnAppList.add(key);
            } else if (attrib.equals("flash_on_app_shortcut")) {
                try {
                    flashOnAppShortcut = Integer.parseInt(key);
                } catch (Exception e12) {
                    flashOnAppShortcut = -1;
                }
            } else if (attrib.equals("event_wifi") && vals.size() >= 5) {
                int i = -1;
                try {
                    i = Integer.parseInt(key);
                } catch (Exception e13) {
                }
                WifiEvent wfe = null;
                // append is needed because after a failed search wfe still holds the last event
                // examined, so wfe being non-null alone does not mean a match.
                boolean append = false;
                if (i >= 0) {
                    int j = 0;
                    while (j < wifiEvents.size()) {
                        wfe = (WifiEvent) wifiEvents.get(j);
                        if (wfe.eventIndex == i) {
                            append = true;
                            break;
                        }
                        j++;
                    }
                    // A later line with the same index adds to the existing event instead of
                    // creating a second one.
                    if (wfe != null && append) {
                        wfe.parseLine(vals);
                        return;
                    }
                    // No event has this index yet, so a new one is created, filled from the line
                    // and appended.
                    wfe = new WifiEvent(i);
                    wfe.parseLine(vals);
                    wifiEvents.add(wfe);
                }
            }
        }
    }

    /**
     * Restores one selection entry from a "tv_qa_..." line; the value is appended directly,
     * without the duplicate check that addLightId and its siblings apply.
     */
    public void parseTvQaLine(String f) {
        List<String> vals = new ArrayList<>();
        Pattern p = Pattern.compile("([^\"]\\S*|\".+?\")\\s*");
        Matcher m = p.matcher(f);
        while (m.find()) {
            vals.add(m.group(1).replace("\"", ""));
        }
        // Two tokens suffice here, and a first token matching none of the seven names does
        // nothing.
        if (vals.size() >= 2) {
            String id = (String) vals.get(0);
            String value = (String) vals.get(1);
            if (id.equals("tv_qa_light_id")) {
                lightIds.add(value);
            } else if (id.equals("tv_qa_group_id")) {
                groupIds.add(value);
            } else if (id.equals("tv_qa_scene_id")) {
                sceneIds.add(value);
            } else if (id.equals("tv_qa_alarm_id")) {
                alarmIds.add(value);
            } else if (id.equals("tv_qa_timer_id")) {
                timerIds.add(value);
            } else if (id.equals("tv_qa_rule_id")) {
                ruleIds.add(value);
            } else if (id.equals("tv_qa_sensor_id")) {
                sensorIds.add(value);
            }
        }
    }

    /**
     * Reads the whole stream into memory, then splits it on newline characters and passes each
     * line to all six line parsers.
     */
    public void readConfig(Context context, FileInputStream fis) {
        StringBuffer fileContent = new StringBuffer("");

        byte[] buffer = new byte[1024];
        int n;
        try {
            // Any exception while reading or parsing ends the loop silently, and every line
            // applied before it keeps its effect.
            while ((n = fis.read(buffer)) != -1) {
                fileContent.append(new String(buffer, 0, n));
            }

            boolean done = false;
            int start = 0;
            int ln;
            do {
                // Finds the end of the current line; when no newline is left, the end of the
                // buffer bounds the last line.
                ln = fileContent.indexOf("\n", start);
                if (ln == -1) {
                    ln = fileContent.length() - 1;
                }
                String line = fileContent.substring(start, ln);
                // Each parser acts only on lines starting with its own keyword, so the order of
                // these six calls does not change which parser handles a line.
                parseSceneLine(line);
                parseLightLine(line);
                parseGroupLine(line);
                parseResourceLine(line);
                parseTvQaLine(line);
                parseSettingLine(line);
                // Moves past the newline; the loop ends once the next start reaches the end of the
                // buffer.
                start = ln + 1;
                if (start >= fileContent.length()) {
                    done = true;
                }
            } while (!done);
        } catch (Exception e) {
        }
        // Drop wifi events with mode 0, rescanning from the start after each removal
        if (wifiEvents.size() > 0) {
            for (int i = 0; i < wifiEvents.size(); i++) {
                WifiEvent wfe = (WifiEvent) wifiEvents.get(i);
                if (wfe.mode == 0) {
                    wifiEvents.remove(i);
                    // Setting i to -1 lets the loop's increment bring it back to index 0.
                    i = -1;
                }
            }
        }
    }

    /**
     * Starts a bridge refresh and, when it reports a result, stores the error code as the bridge
     * status and, if broadcastAction is non-empty, broadcasts it.
     */
    public void connect(final Context context, final String broadcastAction, boolean askAlways) {
        GlobalData g = (GlobalData) context.getApplicationContext();

        // The request carries this bridge, the askAlways flag and the callback that receives the
        // outcome.
        BridgeRefreshTask.RefreshRequest req = new BridgeRefreshTask.RefreshRequest(
                this,
                askAlways,
                new BridgeRefreshTask.ResultCallback() {
                    @Override
                    public void onResult(int errorCode, String bridgeId, String bridgeAliasIgnored) {
                        // The status is set before the broadcast, so a receiver that reads this
                        // bridge's settings sees the new status.
                        getSettings().setStatus(errorCode);
                        // An empty action string skips the broadcast; only the status is updated.
                        if (broadcastAction.length() > 0) {
                            Intent intent = new Intent(broadcastAction);
                            intent.putExtra("EXTRA_ERROR_CODE", errorCode);
                            intent.putExtra("EXTRA_MAC", getSettings().getMacRaw());
                            // EXTRA_IP carries the value returned by getSerialNumber, and
                            // EXTRA_MAC the raw MAC string.
                            intent.putExtra("EXTRA_IP", getSettings().getSerialNumber());
                            context.sendBroadcast(intent);
                        }
                    }
                }
        );
        BridgeRefreshTask task = new BridgeRefreshTask();
        // The task is handed the single request built above.
        task.execute(req);
    }

    /**
     * Difference of sortOrder values; for sortOrder 2 against 5 the result is -3, placing this
     * bridge first.
     */
    public int compareByOrder(Bridge o) {
        int result = sortOrder - o.sortOrder;
        if (result == 0) {
            // Equal sortOrder falls back to comparing the settings model strings.
            result = getSettings().model.compareTo(o.getSettings().model);
        }
        return result;
    }

    /**
     * Casts the argument, so comparing with anything other than a Bridge throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object arg0) {
        return compareByOrder((Bridge) arg0);
    }

    /**
     * Removes only the first id equal to the argument ignoring case; an absent id leaves the list
     * unchanged.
     */
    public void removeAlarmId(String alarm_id) {
        if (containsAlarmId(alarm_id)) {
            for (int i = 0; i < alarmIds.size(); i++) {
                if (((String) alarmIds.get(i)).equalsIgnoreCase(alarm_id)) {
                    alarmIds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first group id equal to the argument ignoring case, if any.
     */
    public void removeGroupId(String group_id) {
        if (containsGroupId(group_id)) {
            for (int i = 0; i < groupIds.size(); i++) {
                if (((String) groupIds.get(i)).equalsIgnoreCase(group_id)) {
                    groupIds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first light id equal to the argument ignoring case, if any.
     */
    public void removeLightId(String light_id) {
        if (containsLightId(light_id)) {
            for (int i = 0; i < lightIds.size(); i++) {
                if (((String) lightIds.get(i)).equalsIgnoreCase(light_id)) {
                    lightIds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first rule id equal to the argument ignoring case, if any.
     */
    public void removeRuleId(String rule_id) {
        if (containsRuleId(rule_id)) {
            for (int i = 0; i < ruleIds.size(); i++) {
                if (((String) ruleIds.get(i)).equalsIgnoreCase(rule_id)) {
                    ruleIds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first scene id equal to the argument ignoring case, if any.
     */
    public void removeSceneId(String scene_id) {
        if (containsSceneId(scene_id)) {
            for (int i = 0; i < sceneIds.size(); i++) {
                if (((String) sceneIds.get(i)).equalsIgnoreCase(scene_id)) {
                    sceneIds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first sensor id equal to the argument ignoring case, if any.
     */
    public void removeSensorId(String sensor_id) {
        if (containsSensorId(sensor_id)) {
            for (int i = 0; i < sensorIds.size(); i++) {
                if (((String) sensorIds.get(i)).equalsIgnoreCase(sensor_id)) {
                    sensorIds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first timer id equal to the argument ignoring case, if any.
     */
    public void removeTimerId(String timer_id) {
        if (containsTimerId(timer_id)) {
            for (int i = 0; i < timerIds.size(); i++) {
                if (((String) timerIds.get(i)).equalsIgnoreCase(timer_id)) {
                    timerIds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Sets every position to -1, sorts the groups, then sets each position to its new index, so
     * positions run 0, 1, 2 in sorted order.
     */
    public void renumberGroups() {
        synchronized (groupsLock){
            int i = 0;
            while (i < groups.size()) {
                ((Group) groups.get(i)).position = -1;
                i++;
            }
            Collections.sort(groups);
            i = 0;
            while (i < groups.size()) {
                ((Group) groups.get(i)).position = i;
                i++;
            }
        }
    }

    /**
     * Scene counterpart of renumberGroups: clear positions, sort, then number by index.
     */
    public void renumberScenes() {
        synchronized (scenesLock){

            int i = 0;
            while (i < scenes.size()) {
                ((Scene) scenes.get(i)).position = -1;
                i++;
            }
            Collections.sort(scenes);
            i = 0;
            while (i < scenes.size()) {
                ((Scene) scenes.get(i)).position = i;
                i++;
            }
        }
    }

    /**
     * Stored without a lock, like the read in getRetries.
     */
    public void setRetries(int count) {
        retries = count;
    }

    /**
     * Sets both changed and visible on every group; setGroups relies on visible as the flag
     * deciding which groups survive.
     */
    public void setAllGroupsSelected(boolean status) {
        synchronized (groupsLock){
            int i = 0;
            while (i < groups.size()) {
                Group g = (Group) groups.get(i);
                g.changed = status;
                g.visible = status;
                i++;
            }
        }
    }

    /**
     * Refills the existing alarms list instead of swapping in the argument, so a list obtained
     * earlier from getAllAlarms shows the new contents.
     */
    public void setAlarms(ArrayList alarms) {
        synchronized (alarmsLock){

            this.alarms.clear();
            this.alarms.addAll(alarms);
            Collections.sort(this.alarms);
            alarmsLoaded = true;
        }
    }

    /**
     * Replaces and sorts pendingEvents; the argument list itself is not kept.
     */
    public void setExtraEvents(ArrayList events) {
        synchronized (pendingEventsLock) {
            pendingEvents.clear();
            pendingEvents.addAll(events);
            Collections.sort(pendingEvents);
        }
    }

    /**
     * Replaces and sorts the extra resources and marks resources as loaded.
     */
    public void setExtraResources(ArrayList resources) {
        synchronized (resourcesLock) {
            extraResources.clear();
            extraResources.addAll(resources);
            Collections.sort(extraResources);
            resourcesLoaded = true;
        }
    }

    /**
     * Replaces and sorts extraRules under its own lock.
     */
    public void setExtraRules(ArrayList rules) {
        synchronized (extraRulesLock) {
            extraRules.clear();
            extraRules.addAll(rules);
            Collections.sort(extraRules);
        }
    }

    /**
     * Merges newGroups into the current list: matched groups are updated, new ones without an
     * alias are added, and groups not marked visible during the merge are removed.
     */
    public void setGroups(ArrayList newGroups, boolean... setActive) {
        synchronized (groupsLock){

            // The optional flag sets the starting visible mark on existing groups; true keeps
            // groups absent from newGroups, while the default false drops them.
            if (setActive.length > 0) {
                setAllGroupsSelected(setActive[0]);
            } else {
                setAllGroupsSelected(false);
            }

            Group defaultGroup = null;
            // Looks for the group with id "0" and marks it visible, so it survives the removal
            // step below.
            for (int i=0; i < groups.size(); i++) {
                Group g = (Group)groups.get(i);
                if (g.id.equalsIgnoreCase("0")) {
                   defaultGroup = g;
                   g.visible = true;
                   break;
                }
            }

            if (defaultGroup == null) {
                // With no group "0" present, a default group with id "0" and a name from the app's
                // string resources is created and added.
                defaultGroup = new Group(app,
                        app.getString(2132018039),
                        "0",
                        null,
                        null,
                        null,
                        -10395295,
                        true,
                        5500,
                        false,
                        1);
                groups.add(defaultGroup);
            } else {
                // An existing default group is renamed from the string resource on every call.
                defaultGroup.name = app.getString(2132018039);
            }

            int i = 0;
            while (i < newGroups.size()) {
                Group addedGroup = (Group) newGroups.get(i);
                // Ids are matched exactly through getGroup, which runs under the groupsLock
                // already held here.
                Group existingGroup = getGroup(addedGroup.id);
                if (existingGroup != null) {
                    // Light ids are copied over only when the incoming group has no alias;
                    // copyFrom then runs for every match.
                    if (!addedGroup.hasAlias()) {
                        existingGroup.setLightIds(addedGroup.lightIds);
                    }
                    existingGroup.copyFrom(addedGroup);
                    existingGroup.visible = true;
                } else if (!addedGroup.hasAlias()) {
                    addedGroup.visible = true;
                    groups.add(addedGroup);
                }
                i++;
            }
            int c = groups.size();
            if (c > 0) {
                // Removing from the end backwards keeps the indices of unvisited entries
                // unchanged.
                for (int i2 = c - 1; i2 >= 0; i2--) {
                    if (!((Group) groups.get(i2)).visible) {
                        groups.remove(i2);
                    }
                }
            }
            Collections.sort(groups);
            groupsLoaded = true;
        }
    }

    public void setLastUpdate(long ts) {
        synchronized (lastUpdateLock) {
            lastUpdate = ts;
        }
    }

    /**
     * Merges newLights into the current list, using reachable as the keep mark: matched lights are
     * updated, new ones without a group are added, unmarked ones are removed.
     */
    public void setLights(ArrayList newLights, boolean... setActive) {
        synchronized (lightsLock) {

            // The optional flag gives every current light its starting reachable value; the
            // default false removes lights absent from newLights.
            if (setActive.length > 0) {
                setLightsSelected(setActive[0]);
            } else {
                setLightsSelected(false);
            }

            int i = 0;
            while (i < newLights.size()) {
                LightInfo addedLight = (LightInfo) newLights.get(i);
                LightInfo existingLight = getLight(addedLight.lightId);
                if (existingLight != null) {
                    existingLight.copyFrom(addedLight);
                    existingLight.reachable = true;
                } else if (!addedLight.hasGroup()) {
                    addedLight.reachable = true;
                    lights.add(addedLight);
                }
                i++;
            }
            int c = lights.size();
            if (c > 0) {
                // Backward removal of every light still not marked reachable, then a sort and the
                // loaded flag.
                for (int i2 = c - 1; i2 >= 0; i2--) {
                    if (!((LightInfo) lights.get(i2)).reachable) {
                        lights.remove(i2);
                    }
                }
            }
            Collections.sort(lights);
            lightsLoaded = true;
        }
    }

    /**
     * Writes the same reachable value to every light; setLights uses it as its keep mark.
     */
    public void setLightsSelected(boolean status) {
        synchronized (lightsLock) {
            int i = 0;
            while (i < lights.size()) {
                ((LightInfo) lights.get(i)).reachable = status;
                i++;
            }
        }
    }

    /**
     * Replaces and sorts the rules list in place, so earlier references from getRules see the new
     * rules.
     */
    public void setRules(ArrayList newRules) {
        synchronized (rulesLock){

            rules.clear();
            rules.addAll(newRules);
            Collections.sort(rules);
            rulesLoaded = true;
        }
    }

    /**
     * Stores the array reference and transition time on the scene with that exact id; an unknown
     * id changes nothing.
     */
    public void setSceneLights(String sceneId, ColorValue[] lightStates, int scene_trans) {
        synchronized (scenesLock){

            Scene scene = getScene(sceneId);
            if (scene != null) {
                scene.lights = lightStates;
                scene.transitionTime = scene_trans;
            }
        }
    }

    /**
     * Merges newResources using enabled as the keep mark; unlike groups and lights, every
     * unmatched incoming resource is added.
     */
    public void setResources(ArrayList newResources) {
        synchronized (resourcesLock){

            int i = 0;
            while (i < resources.size()) {
                ((RuleResource) resources.get(i)).enabled = false;
                i++;
            }
            i = 0;
            while (i < newResources.size()) {
                RuleResource addedResource = (RuleResource) newResources.get(i);
                RuleResource existingResource = getResource(addedResource.id);
                if (existingResource != null) {
                    // A matched resource is updated through copyFrom and kept by setting enabled
                    // back to true.
                    existingResource.copyFrom(addedResource);
                    existingResource.enabled = true;
                } else {
                    addedResource.enabled = true;
                    resources.add(addedResource);
                }
                i++;
            }
            int c = resources.size();
            if (c > 0) {
                for (int i2 = c - 1; i2 >= 0; i2--) {
                    if (!((RuleResource) resources.get(i2)).enabled) {
                        resources.remove(i2);
                    }
                }
            }
            Collections.sort(resources);
            resourcesLoaded = true;
        }
    }

    /**
     * Merges newScenes using enabled as the keep mark; matched scenes are updated, unmatched ones
     * are added, and scenes left disabled are removed.
     */
    public void setScenes(ArrayList newScenes, boolean... setActive) {
        synchronized (scenesLock){
            if (setActive.length > 0) {
                setScenesSelected(setActive[0]);
            } else {
                setScenesSelected(false);
            }

            int i = 0;
            while (i < newScenes.size()) {
                Scene addedScene = (Scene) newScenes.get(i);
                Scene existingScene = getScene(addedScene.sceneId);
                if (existingScene != null) {
                    existingScene.copyFrom(addedScene);
                    // priority is assigned again directly after copyFrom.
                    existingScene.priority = addedScene.priority;
                    existingScene.enabled = true;
                } else {
                    addedScene.enabled = true;
                    scenes.add(addedScene);
                }
                i++;
            }
            int c = scenes.size();
            if (c > 0) {
                for (int i2 = c - 1; i2 >= 0; i2--) {
                    if (!((Scene) scenes.get(i2)).enabled) {
                        scenes.remove(i2);
                    }
                }
            }
            Collections.sort(scenes);
            scenesLoaded = true;
        }
    }

    /**
     * Also sets active to false on every scene, whatever status is passed.
     */
    public void setScenesSelected(boolean status) {
        synchronized (scenesLock) {
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = (Scene) scenes.get(i);
                scene.active = false;
                scene.enabled = status;
            }
        }
    }

    /**
     * Replaces and sorts the sensor groups under sensorsLock.
     */
    public void setSensorGroups(ArrayList newSensorGroups) {
        synchronized (sensorsLock){

            sensorGroups.clear();
            sensorGroups.addAll(newSensorGroups);
            Collections.sort(sensorGroups);
        }
    }

    /**
     * Replaces the sensors, sorts them, and records the lightstate and daylight sensors among
     * them.
     */
    public void setSensors(ArrayList newSensors) {
        synchronized (sensorsLock){

            sensors.clear();
            sensors.addAll(newSensors);
            Collections.sort(sensors);
            lightstateSensor = null;
            daylightSensor = null;
            // If several sensors share one of these classes, the last one in sorted order is the
            // one kept.
            for (int i = 0; i < sensors.size(); i++) {
                MySensor sns = (MySensor) sensors.get(i);
                if (sns instanceof MySensorLightstate) {
                    lightstateSensor = (MySensorLightstate) sns;
                }
                if (sns instanceof MySensorDaylight) {
                    daylightSensor = (MySensorDaylight) sns;
                }
            }
            sensorsLoaded = true;
        }
    }

    /**
     * Copies field by field into the existing settings object; ssl, httpPort, httpsPort, useHttps
     * and modeV2 are not assigned here, so values loaded from config stay.
     */
    public void setSettings(BridgeInfo newSettings) {
        synchronized (settingsLock){

            settings.setMacRaw(newSettings.getMacRaw());
            settings.staticIp = newSettings.staticIp;
            settings.name = newSettings.name;
            settings.setUpdatedAt(newSettings.getUpdatedAt());
            settings.setLastSeen(newSettings.getLastSeen());
            settings.hostName = newSettings.hostName;
            // The items list is cleared and refilled instead of being replaced by the other
            // object's list.
            settings.items.clear();
            settings.items.addAll(newSettings.items);
            settings.model = newSettings.model;
            settings.modelId = newSettings.modelId;
            settings.localTime = newSettings.localTime;
            settings.netmask = newSettings.netmask;
            settings.gateway = newSettings.gateway;
            settings.dhcp = newSettings.dhcp;
            // Marks that fresh settings have been copied in.
            settingsChanged = true;
            settings.swVersion = newSettings.swVersion;
            settings.zigbeeChannel = newSettings.zigbeeChannel;
            settings.apiVersion = newSettings.apiVersion;
            settings.versionMajor = newSettings.versionMajor;
            settings.versionMinor = newSettings.versionMinor;
            settings.bridgeId = newSettings.bridgeId;
            settings.updateOn = newSettings.updateOn;
            settings.updateTime = newSettings.updateTime;
            settings.lastChange = newSettings.lastChange;
        }
    }

    /**
     * Takes scenesLock while assigning statusText.
     */
    public void setStatusText(String text) {
        synchronized (scenesLock){

            statusText = text;
        }
    }

    /**
     * Refills the existing timers list, so references from getTimers see the new contents, then
     * sorts it.
     */
    public void setTimers(ArrayList timers) {
        synchronized (timersLock){

            this.timers.clear();
            this.timers.addAll(timers);
            Collections.sort(this.timers);
            timersLoaded = true;
        }
    }

    /**
     * Exact-case match on sensorId, the same key that sensorIds holds.
     */
    public MySensor getSensorById(String identifier) {
        synchronized (sensorsLock){

            for(int i = 0; i < sensors.size(); i++) {
                MySensor s = (MySensor)sensors.get(i);
                if (s.sensorId.equals(identifier)) {
                    return s;
                }
            }
            // Null when no sensor carries that exact id.
            return null;
        }
    }

    /**
     * True when the current local time lies strictly between deviceTime1 and deviceTime2, allowing
     * a window that crosses midnight; equal bounds give false.
     */
    public boolean isWithinTimeWindow() {
        Date now = new Date();
        // Seconds since local midnight; at 13:05:20 this is 13*3600 + 5*60 + 20 = 47120.
        int time = ((now.getHours() * 60) * 60) + (now.getMinutes() * 60) + now.getSeconds();
        // Normal window: with 28800 and 72000 (08:00 to 20:00), 47120 lies inside and the result
        // is true.
        if (deviceTime1 < deviceTime2) {
            if (time <= deviceTime1 || time >= deviceTime2) {
                return false;
            }
            return true;
        } else if (deviceTime1 <= deviceTime2 || (time <= deviceTime1 && time >= deviceTime2)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes scenes, lights, groups and resources through their own writers, then setting lines,
     * wifi events and the selection lists, each as one line that readConfig can parse back.
     */
    public void writeConfig(Context context, FileOutputStream fousFile) {
        // An exception at any point is swallowed, leaving in the stream whatever was written
        // before it.
        try {
            // An empty section string is passed to every object writer.
            String section = "";
            for (int i = 0; i < getScenes().size(); i++) {
                ((Scene) getScenes().get(i)).writeTo(context, section, fousFile);
            }
            for (int i = 0; i < getLights().size(); i++) {
                ((LightInfo) getLights().get(i)).writeConfig(context, section, fousFile);
            }
            for (int i = 0; i < getGroups().size(); i++) {
                ((Group) getGroups().get(i)).save(context, section, fousFile);
            }
            for (int i = 0; i < getResources().size(); i++) {
                ((RuleResource) getResources().get(i)).writeTo(context, section, fousFile);
            }
            // The ssl value written is the result of supportsHttps, as 1 or 0, not the stored ssl
            // field.
            fousFile.write(("setting ssl " + Integer.toString(getSettings().supportsHttps()?1:0) + "\n").getBytes());
            fousFile.write(("setting device_time1 " + Integer.toString(deviceTime1) + "\n").getBytes());
            fousFile.write(("setting device_time2 " + Integer.toString(deviceTime2) + "\n").getBytes());
            fousFile.write(("setting flash_on_call_shortcut " + Integer.toString(flashOnCallShortcut)+"\n").getBytes());
            fousFile.write(("setting flash_on_sms_shortcut " + Integer.toString(flashOnSmsShortcut)+"\n").getBytes());
            // One line per entry, matching how parseSettingLine appends each flash_on_app_list
            // value.
            for (int i = 0; i < flashOnAppList.size(); i++) {
                fousFile.write(("setting flash_on_app_list " + ((String)flashOnAppList.get(i))+"\n").getBytes());
            }
            fousFile.write(("setting flash_on_app_shortcut " + Integer.toString(flashOnAppShortcut)+"\n").getBytes());
            // Ports and modes are always written; on reading they are applied only under the
            // advanced license.
            fousFile.write(("setting port "+Integer.toString(getSettings().httpPort)+"\n").getBytes());
            fousFile.write(("setting port_secure "+Integer.toString(getSettings().httpsPort)+"\n").getBytes());
            fousFile.write(("setting mode_access "+Integer.toString(getSettings().useHttps ? 1 : 0)+"\n").getBytes());
            fousFile.write(("setting mode_v2 "+ Integer.toString(getSettings().modeV2 ? 1 : 0)+"\n").getBytes());
            // Each event is written with its current list position as the index, so indices are
            // renumbered from 0 when saved.
            for (int i = 0; i < wifiEvents.size(); i++) {
                ((WifiEvent)wifiEvents.get(i)).write(context, "setting", i,fousFile);
            }

            // Selection ids are written as "tv_qa_..." lines that parseTvQaLine reads back into
            // the same lists.
            if (lightIds.size() > 0) {
                for (int i = 0; i < lightIds.size(); i++) {
                    fousFile.write(("tv_qa_light_id " + (String)lightIds.get(i) + "\n").getBytes());
                }
            }
            if (groupIds.size() > 0) {
                for (int i = 0; i < groupIds.size(); i++) {
                    fousFile.write(("tv_qa_group_id " + (String)groupIds.get(i) + "\n").getBytes());
                }
            }
            if (sceneIds.size() > 0) {
                for (int i = 0; i < sceneIds.size(); i++) {
                    fousFile.write(("tv_qa_scene_id " + (String)sceneIds.get(i) + "\n").getBytes());
                }
            }
            if (alarmIds.size() > 0) {
                for (int i = 0; i < alarmIds.size(); i++) {
                    fousFile.write(("tv_qa_alarm_id " + (String)alarmIds.get(i) + "\n").getBytes());
                }
            }
            if (timerIds.size() > 0) {
                for (int i = 0; i < timerIds.size(); i++) {
                    fousFile.write(("tv_qa_timer_id " + (String)timerIds.get(i) + "\n").getBytes());
                }
            }
            if (ruleIds.size() > 0) {
                for (int i = 0; i < ruleIds.size(); i++) {
                    fousFile.write(("tv_qa_rule_id " + (String)ruleIds.get(i) + "\n").getBytes());
                }
            }
            // Sensor selection last; the same prefix style lets parseTvQaLine route each line to
            // the matching list.
            if (sensorIds.size() > 0) {
                for (int i = 0; i < sensorIds.size(); i++) {
                    fousFile.write(("tv_qa_sensor_id " + (String)sensorIds.get(i) + "\n").getBytes());
                }
            }
        } catch (Exception e) {
        }
    }

}
