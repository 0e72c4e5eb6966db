/*
 * Reads JSON objects keyed by ID for scenes, resource links, rules, sensors, schedules, lights and
 * groups, and turns each usable entry into a HueResource that can be sorted by name. Each entry
 * keeps its key, name and, depending on its kind, a category, a type, a unique ID, a list of
 * member IDs, or a list of ActionTarget items taken from rule and schedule addresses. The static
 * parse methods skip any field that is missing or has the wrong JSON type and keep its default,
 * and then sort the result lists with compareTo. A second set of fields records how an entry is
 * matched to another item: assignSameItem, assignManually and clearAssignment set them together,
 * and isAssigned and getStateDrawable read the state.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensor;
import app.hue.ui.Group;
import d2.LightInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

// Diese Klasse sammelt einzelne Groups, Schedules, Rules etc.
// Damit man später leichter auf ihnen operieren kann
public class HueResource implements Serializable, Comparable {

    /**
     * Matching state of an entry. Only IS_EXACTLY_SAME_ITEM and MANUALLY_ASSIGNED make isAssigned
     * true without the forced flag, and getStateDrawable gives each state its own tint.
     */
    public enum AssignState {
        IS_EXACTLY_SAME_ITEM,

        NOT_ASSIGNED,

        MANUALLY_ASSIGNED,

        // So ein Item gibts bisher noch nicht
        NOT_ASSIGNED_BUT_CREATE,
    }

    /**
     * In the shown code a CreatePolicy is only stored and returned, starting as CREATE.
     */
    public enum CreatePolicy {
        NOT_ALLOWED,
        CREATE,
        CREATE_PARTLY,
    }

    /**
     * Kind of item an ActionTarget points at. parseActionTargets yields all four kinds,
     * parseConditionTargets only GROUP and SENSOR.
     */
    public enum TargetType {
        GROUP,
        SENSOR,
        SCENE,
        SCHEDULE
    }

    /**
     * One item that a rule condition, rule action or schedule command refers to, given by its kind
     * and the ID taken from the address path. It is Serializable so that HueResource, which holds
     * a list of these, can be serialized as a whole.
     */
    public static class ActionTarget implements Serializable {

        TargetType type;
        String targetId;

        public ActionTarget(TargetType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    /**
     * Key under which the entry appeared in the parsed JSON object. findByKey compares it
     * case-insensitively.
     */
    private String key = "";
    private String name = "";
    /**
     * Holds different data per parser: the scene's "group", the room's "class", or the model ID
     * for lights and sensors.
     */
    private String category = "";
    /**
     * JSON "type" for scenes, sensors and rooms. Lights store "" here, and the items constructor
     * leaves it "".
     */
    private String type = "";
    private String uniqueId = "";
    private String label = "";
    /**
     * Member IDs such as light IDs or rule IDs. It stays null unless the members constructor is
     * used, so getMembers can return null.
     */
    private ArrayList members = null;
    /**
     * Always a list of its own, created here, so the items constructor can addAll into it. Other
     * constructors leave it empty.
     */
    private ArrayList items = new ArrayList<ActionTarget>();
    /**
     * Only parseScenes sets this to false, when the scene's lightstates do not match its light
     * list.
     */
    private boolean valid = true;

    /**
     * The assigned* fields describe the item this entry is matched to. The three assignment
     * methods write all of them at once so they stay consistent with assignState.
     */
    private String assignedKey = "";
    private String assignedLabel = "";
    private String assignedCategory = "";
    private String assignedType = "";
    private String assignedUniqueId = "";
    private String description = "";
    /**
     * When set, isAssigned returns true whatever assignState holds. clearAssignment does not reset
     * it.
     */
    private boolean forced = false;

    private CreatePolicy createPolicy = CreatePolicy.CREATE;

    private int icon = 0;

    /**
     * Updated by the assignment methods or directly through setAssignState.
     */
    private AssignState assignState = AssignState.NOT_ASSIGNED;

    /**
     * Only changed through setNote. assignSameItem takes a parameter named note but writes it to
     * assignedLabel, not to this field.
     */
    private String note = null;

    // **************************************************************************************************
    // Methoden
    // **************************************************************************************************

    // In erster Linie wichtig zum Sortieren von Listen

    // Die Kleinschreibung ist wichtig, sonst kommen teils nur Kleinbuchstaben zuletzt
    public int compareByName(HueResource compareTo) {
        // Throws NullPointerException if either name is null. The parsers only build entries with
        // a non-empty name. Example: "apple" sorts before "Bath" because case is ignored.
        return getName().compareToIgnoreCase(compareTo.getName());
    }

    /**
     * Casts the argument, so sorting a list that holds anything other than HueResource throws
     * ClassCastException. Collections.sort in every parser relies on this order.
     */
    @Override
    public int compareTo(Object o) {
        return compareByName((HueResource) o);
    }

    /**
     * Matches the entry to an item of the same kind: category, type and uniqueId are copied from
     * this entry, and only the key and label come from the caller.
     */
    public void assignSameItem(String note, String key) {
        assignedKey = key;
        assignedCategory = category;
        assignedType = type;
        assignedUniqueId = uniqueId;
        assignedLabel = note;
        assignState = AssignState.IS_EXACTLY_SAME_ITEM;
    }

    /**
     * Takes every assigned value from the caller. None of them is checked, so empty or null values
     * are stored as given.
     */
    public void assignManually(String assignedKey, String assignedCategory,
                               String assignedType, String assignedUniqueId, String assignedLabel) {
        this.assignedKey = assignedKey;
        this.assignedCategory = assignedCategory;
        this.assignedType = assignedType;
        this.assignedUniqueId = assignedUniqueId;
        this.assignedLabel = assignedLabel;
        assignState = AssignState.MANUALLY_ASSIGNED;
    }

    /**
     * Resets the matched values to "" and the state to NOT_ASSIGNED. The forced flag and note are
     * left as they are.
     */
    public void clearAssignment() {
        assignedKey = "";
        assignedCategory = "";
        assignedType = "";
        assignedUniqueId = "";
        assignedLabel = "";
        assignState = AssignState.NOT_ASSIGNED;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * NOT_ASSIGNED_BUT_CREATE counts as unassigned here unless forced is set.
     */
    public boolean isAssigned() {
        return forced || (assignState == AssignState.IS_EXACTLY_SAME_ITEM) ||
                (assignState == AssignState.MANUALLY_ASSIGNED);
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    //  ***** Santa Claus' little helpers *****

    public static String prependPrefix(String label, String prefix) {
        // An empty prefix returns the label unchanged, even if it is longer than 32 characters.
        // Example: the prefix "A-" with a 40-character label gives 42 characters, which is over
        // 32, so the result keeps its first 31 characters.
        if (prefix.length() > 0) {
            label = prefix + label;
            if (label.length() > 32) label = label.substring(0, 31);
        }
        return label;
    }

    /**
     * Maps each state to a colour tint: blue, green or orange for the three set states.
     * NOT_ASSIGNED and a null state both fall through to black. A new drawable is created on every
     * call.
     */
    public static Drawable getStateDrawable(Context context, AssignState assignState) {
        if (assignState == AssignState.IS_EXACTLY_SAME_ITEM)
            return new ColorDrawable(context.getResources().getColor(R.color.cbTintBlue));
        else if (assignState == AssignState.MANUALLY_ASSIGNED)
            return new ColorDrawable(context.getResources().getColor(R.color.cbTintGreen));
        else if (assignState == AssignState.NOT_ASSIGNED_BUT_CREATE)
            return new ColorDrawable(context.getResources().getColor(R.color.cbTintOrange));
        else
            // NOT_ASSIGNED
            return new ColorDrawable(context.getResources().getColor(R.color.cbTintBlack));
    }

    /**
     * Linear search that returns the first entry whose key equals the given key ignoring case, or
     * null when nothing matches or the key is null. Every element must be a HueResource, otherwise
     * the cast throws.
     */
    public static HueResource findByKey(ArrayList hueResources, String key) {
        for (Object o : hueResources) {
            HueResource hueRsc = (HueResource) o;
            if (hueRsc.getKey().equalsIgnoreCase(key)) return hueRsc;
        }
        return null;
    }

    // Ermittelt die von einer Aktion betroffenen Items, offset überspringt führende Pfadteile
    public static ArrayList parseActionTargets(String address, String body, String method, Object value, int offset) {
        // Returns an empty list for any address it does not recognise, so callers can always
        // addAll the result. Neither method nor body decides the kind. body only matters for a
        // group action that recalls a scene.
        ArrayList targets = new ArrayList();
        // Because the address starts with "/", split[0] is "" and the part naming the kind sits at
        // offset+1. Example with offset 0: "/groups/1/action" gives ["", "groups", "1", "action"],
        // so the kind is split[1] and the ID is split[2].
        String[] split = address.split("/");
        ActionTarget target;

        // Groups and sensors need at least offset+4 parts, so the ID must be followed by a further
        // path part such as "action" or "state".
        if (split.length >= offset + 4) {
            if (split[offset + 1].equalsIgnoreCase("groups")) {
                targets.add(new ActionTarget(TargetType.GROUP, split[offset + 2]));
                // A group action whose body key is "scene" with a String value also targets that
                // scene. Example: "/groups/1/action" with body "scene" and value "abc" yields
                // GROUP 1 and SCENE abc.
                if (body.equalsIgnoreCase("scene") && (value instanceof String)) {
                    targets.add(new ActionTarget(TargetType.SCENE, (String) value));
                }
                return targets;
            }
            // Any other kind with four or more parts, including "/scenes/abc/lightstates", yields
            // no target.
            if (!split[offset + 1].equalsIgnoreCase("sensors")) {
                return targets;
            }
            target = new ActionTarget(TargetType.SENSOR, split[offset + 2]);
        } else {
            // Schedules and scenes are recognised only with exactly offset+3 parts. Example:
            // "/schedules/3" gives ["", "schedules", "3"] and yields SCHEDULE 3.
            if (split.length < offset + 3) {
                return targets;
            }
            if (split[offset + 1].equalsIgnoreCase("schedules")) {
                target = new ActionTarget(TargetType.SCHEDULE, split[offset + 2]);
            } else {
                if (!split[offset + 1].equalsIgnoreCase("scenes")) {
                    return targets;
                }
                target = new ActionTarget(TargetType.SCENE, split[offset + 2]);
            }
        }

        // Only the sensor, schedule and scene branches reach this point, and each yields exactly
        // one target.
        targets.add(target);
        return targets;
    }

    // Ermittelt die von einer Bedingung betroffenen Items
    public static ArrayList parseConditionTargets(String address, String operator, String value, Object condition) {
        // Only the address decides the result. Groups and sensors need at least five parts, so
        // "/sensors/2/state/buttonevent" yields SENSOR 2, while "/groups/1/state" with four parts
        // yields nothing.
        ArrayList targets = new ArrayList();
        String[] split = address.split("/");

        if (split.length >= 5) {
            ActionTarget target;
            if (split[1].equalsIgnoreCase("groups")) {
                target = new ActionTarget(TargetType.GROUP, split[2]);
            } else {
                if (!split[1].equalsIgnoreCase("sensors")) {
                    return targets;
                }
                target = new ActionTarget(TargetType.SENSOR, split[2]);
            }
            // Any other first part, and every address with fewer than five parts, returns the
            // empty list.
            targets.add(target);
        } else if ((split.length >= 3) && split[1].equalsIgnoreCase("config")) {
            // Zeitbedingungen verweisen auf kein Item
            split[2].equalsIgnoreCase("localtime");
        }

        return targets;
    }

    // **************************************************************************************************
    // *****  Parser  *****
    // **************************************************************************************************

    public static void parseScenes(JSONObject scenesJson, ArrayList lightScenes, ArrayList groupScenes) {

        // Adds scenes to the caller's lists. A scene whose type is not "GroupScene" goes to
        // lightScenes. The lists are not cleared first.
        if (scenesJson.length() > 0) {
            Iterator<String> scenesIterator = scenesJson.keys();

            while (scenesIterator.hasNext()) {

                // A new list for each scene, because the members constructor keeps this list
                // itself rather than a copy.
                ArrayList members = new ArrayList();
                String key = scenesIterator.next();
                JSONObject sceneInfo = null;
                try {
                    // If the value is not a JSON object, the cast throws, the exception is
                    // swallowed and the entry is skipped.
                    sceneInfo = (JSONObject) scenesJson.get(key);
                } catch (Exception e) {
                    // Nix tun...
                }

                if (sceneInfo != null) {
                    String name = "";
                    try {
                        // A missing or non-string name leaves "", which later keeps the scene out
                        // of both lists.
                        name = (String) sceneInfo.get("name");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    JSONArray lightsArray = null;
                    try {
                        // With no "lights" array the scene has no members, yet it can still be
                        // listed.
                        lightsArray = (JSONArray) sceneInfo.get("lights");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    // Scene?
                    JSONObject lightStates = null;
                    try {
                        // Read only to check it against the member count below.
                        lightStates = (JSONObject) sceneInfo.get("lightstates");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    if (lightsArray != null) {
                        for (int i = 0; i < lightsArray.length(); i++) {
                            String rawStr = "";
                            try {
                                rawStr = lightsArray.getString(i);
                            } catch (Exception e) {
                                // Nix tun...
                            }
                            // If an element cannot be read as a string, "" is added, so
                            // members.size() always equals the array length.
                            members.add(rawStr);
                        }
                    }


                    String type = "";
                    try {
                        type = (String) sceneInfo.get("type");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String category = "";
                    try {
                        // The scene's "group" value is stored as the category.
                        category = (String) sceneInfo.get("group");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    // Only name and key are required. A missing type or group keeps "", and such a
                    // scene still goes to lightScenes.
                    if ((name.length() > 0) && (key.length() > 0)) {

                        HueResource hueScene = new HueResource(key, name, category, type, members, 0);

                        // lightstates sind Teil der Scene, daher sind alle Mitglieder auch dort angegeben
                        if ((lightStates == null) || (lightStates.length() != members.size())) {
                            // The scene is still listed, only marked invalid. Example: three
                            // lights with two lightstates entries, or no lightstates at all, gives
                            // valid false.
                            hueScene.setValid(false);
                        }

                        // Type "GroupScene" decides the target list, compared case-insensitively.
                        // Every other type, including "", goes to lightScenes.
                        if (type.equalsIgnoreCase("GroupScene")) {
                            groupScenes.add(hueScene);
                        } else {
                            lightScenes.add(hueScene);
                        }
                    }
                }
            }
        }

        // Sorting runs even when the JSON is empty, and it also reorders entries that were already
        // in the lists.
        Collections.sort(groupScenes);
        Collections.sort(lightScenes);
    }

    /**
     * Collects resource links whose classid is 8192 and whose links include at least one rule.
     * Each such link becomes an entry whose members are the rule IDs.
     */
    public static ArrayList parseRuleLinks(JSONObject linksJson) {
        ArrayList linksList = new ArrayList();

        if (linksJson.length() > 0) {
            Iterator<String> linkIterator = linksJson.keys();

            while (linkIterator.hasNext()) {
                String linkId = linkIterator.next();
                JSONObject linkObj = null;
                JSONArray linkArrayObj = null;
                try {
                    linkObj = (JSONObject) linksJson.get(linkId);
                } catch (Exception e) {
                    // Nix tun...
                }

                if (linkObj != null) {

                    String name = "";
                    try {
                        name = (String) linkObj.get("name");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    // Legt fest, ob es eine Rule-Gruppe oder etwas andere ist
                    int classId = 0;
                    try {
                        // The cast unboxes only an Integer. Any other number type throws, classId
                        // stays 0 and the link is left out.
                        classId = (int) linkObj.get("classid");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    try {
                        linkArrayObj = (JSONArray) linkObj.get("links");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    ArrayList ruleLinks = new ArrayList();
                    if ((linkArrayObj != null) && (linkArrayObj.length() > 0)) {

                        for (int i = 0; i < linkArrayObj.length(); i++) {
                            String rawStr = "";
                            try {
                                // A non-string element makes the cast throw and leaves "", which
                                // the length check below then skips.
                                rawStr = (String) linkArrayObj.get(i);
                            } catch (Exception e) {
                                // Nix tun...
                            }
                            if ((rawStr != null) && (rawStr.length() > 0)) {
                                String[] split = rawStr.split("/");
                                // Example: "/rules/7" gives ["", "rules", "7"] and adds "7". An
                                // entry such as "/sensors/3" is ignored.
                                if ((split.length >= 3) && split[1].equalsIgnoreCase("rules"))
                                    ruleLinks.add(split[2]);
                            }
                        }
                    }

                    // Nur Rule-Gruppen
                    if ((classId == 8192) && (name.length() > 0) && (linkId.length() > 0)
                            && (ruleLinks.size() > 0)) {
                        // The rule IDs become the members, and category and type stay "".
                        linksList.add(new HueResource(linkId, name, "", "", ruleLinks, 0));
                    }
                }
            }
        }

        // Returns a new sorted list. The input object is not changed.
        Collections.sort(linksList);
        return linksList;
    }

    // Rules
    public static ArrayList parseRules(JSONObject rulesJson) {
        // Builds one entry per rule, whose items are the condition targets followed by the action
        // targets. Both lists are concatenated as they are, so the same sensor named in two
        // conditions appears twice.
        ArrayList rulesList = new ArrayList();

        if (rulesJson.length() > 0) {
            Iterator<String> linkIterator = rulesJson.keys();
            while (linkIterator.hasNext()) {
                String ruleId = linkIterator.next();
                JSONObject ruleObj = null;
                try {
                    ruleObj = (JSONObject) rulesJson.get(ruleId);
                } catch (Exception e) {
                    // Nix tun...
                }

                if (ruleObj != null) {
                    String name = "";

                    try {
                        name = (String) ruleObj.get("name");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    // *** hier werden die Conditions für die Regel ausgelesen

                    JSONArray conditions = null;
                    try {
                        conditions = (JSONArray) ruleObj.get("conditions");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    ArrayList itemsList = new ArrayList();

                    if ((conditions != null) && (conditions.length() > 0)) {

                        for (int i = 0; i < conditions.length(); i++) {
                            JSONObject condition = null;
                            try {
                                // A condition that is not an object leaves address "", which still
                                // goes through parseConditionTargets and yields no target.
                                condition = (JSONObject) conditions.get(i);
                            } catch (Exception e) {
                                // Nee...
                            }

                            String address = "";
                            String operator = "";
                            String value = "";

                            if (condition != null) {
                                try {
                                    address = (String) condition.get("address");
                                } catch (Exception e) {
                                    // Nix tun...
                                }

                                try {
                                    operator = (String) condition.get("operator");
                                } catch (Exception e) {
                                    // Nix tun...
                                }

                                // Wert des Sensors kann alles sein...
                                try {
                                    // A condition value that is not a string, for example a JSON
                                    // boolean, leaves value "".
                                    value = (String) condition.get("value");
                                } catch (Exception e) {
                                    // Nix tun...
                                }
                            }

                            // Runs for every condition, even an unreadable one, since an empty
                            // address simply yields nothing.
                            itemsList.addAll(parseConditionTargets(address, operator, value, condition));
                        }
                    }

                    // *** hier werden die Aktionen ausgelesen

                    JSONArray actions = null;
                    try {
                        actions = (JSONArray) ruleObj.get("actions");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    if ((actions != null) && (actions.length() > 0)) {
                        for (int i = 0; i < actions.length(); i++) {
                            JSONObject action = null;
                            try {
                                action = (JSONObject) actions.get(i);
                            } catch (Exception e) {
                                // Nee...
                            }

                            String address = "";
                            String method = "";
                            String body = "";
                            Object subType = null;

                            if (action != null) {
                                try {
                                    address = (String) action.get("address");
                                } catch (Exception e) {
                                    // Nix tun...
                                }

                                try {
                                    method = (String) action.get("method");
                                } catch (Exception e) {
                                    // Nix tun...
                                }

                                JSONObject bodyObj = null;
                                try {
                                    // Without a body object, body stays "" and subType null, so a
                                    // group address still gives its GROUP target but never a
                                    // scene.
                                    bodyObj = (JSONObject) action.get("body");
                                } catch (Exception e) {
                                    // Nix tun...
                                }

                                // Wir erwarten eine Aktion in der Regel
                                if (bodyObj != null) {

                                    Iterator<String> valueIterator = bodyObj.keys();
                                    while (valueIterator.hasNext()) {
                                        // body ends as the last key the iterator yields, and
                                        // subType holds the value of the last non-empty key, so
                                        // only one body entry per action is passed on.
                                        body = valueIterator.next();
                                        if (body.length() > 0) {
                                            try {
                                                subType = bodyObj.get(body);
                                            } catch (Exception e) {
                                                // Nix tun
                                            }
                                        }
                                    }
                                }
                            }

                            // Offset 0 because rule action addresses begin directly with the
                            // resource kind.
                            itemsList.addAll(parseActionTargets(address, body, method, subType, 0));
                        }
                    }

                    // A rule is kept with an empty item list as long as it has an ID and a name.
                    if ((ruleId.length() > 0) && (name.length() > 0)) {
                        HueResource hueGroup = new HueResource(ruleId, name, itemsList,
                                R.drawable.ic_app_rules_black_24dp);
                        rulesList.add(hueGroup);
                    }
                }
            }
        }

        // Returns a new list sorted by name.
        Collections.sort(rulesList);
        return rulesList;
    }

    // Sensors
    public static void parseSensors(JSONObject sensorsJson, ArrayList sensorsList,
                                    ArrayList flagsList) {

        // Sensors of type CLIPGenericFlag or CLIPGenericStatus, matched ignoring case, go to
        // flagsList and all others to sensorsList. Both lists belong to the caller and are
        // appended to, not cleared.
        if (sensorsJson.length() > 0) {
            Iterator<String> sensorIterator = sensorsJson.keys();

            while (sensorIterator.hasNext()) {
                String key = sensorIterator.next();
                JSONObject sensorObj = null;
                try {
                    sensorObj = (JSONObject) sensorsJson.get(key);
                } catch (Exception e) {
                    // Nix tun...
                }

                if (sensorObj != null) {

                    String name = "";
                    try {
                        name = (String) sensorObj.get("name");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String type = "";
                    try {
                        type = (String) sensorObj.get("type");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String modelId = "";
                    try {
                        modelId = (String) sensorObj.get("modelid");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String uniqueId = "";
                    try {
                        uniqueId = (String) sensorObj.get("uniqueid");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    // The icon is looked up before the checks below, using whatever values were
                    // read, including "" for missing fields.
                    int iconRes = MySensor.getIconResource(modelId, type, uniqueId);

                    // A sensor without a model ID is left out, even with a name. The model ID is
                    // stored as the category.
                    if ((name.length() > 0) && (key.length() > 0) && (modelId.length() > 0)) {
                        HueResource hueSensor = new HueResource(key, name, modelId,
                                type, uniqueId, iconRes);
                        if (type.equalsIgnoreCase("CLIPGenericFlag") || type.equalsIgnoreCase("CLIPGenericStatus"))
                            flagsList.add(hueSensor);
                        else sensorsList.add(hueSensor);
                    }
                }
            }
        }

        Collections.sort(flagsList);
        Collections.sort(sensorsList);
    }

    /**
     * Sorts each schedule into timers or schedules and appends it to the caller's lists. Only
     * schedules with a name whose command address yields at least one target are kept.
     */
    public static void parseSchedules(JSONObject schedulesJson, ArrayList schedulesList, ArrayList timersList) {

        if (schedulesJson.length() > 0) {
            Iterator<String> schedulesIterator = schedulesJson.keys();

            while (schedulesIterator.hasNext()) {
                String key = schedulesIterator.next();
                JSONObject scheduleObj = null;
                try {
                    scheduleObj = (JSONObject) schedulesJson.get(key);
                } catch (Exception e) {
                    // Nix tun...
                }

                if (scheduleObj != null) {
                    String name = "";
                    try {
                        name = (String) scheduleObj.get("name");
                    } catch (Exception e) {
                        // Nix tun...

                    }

                    boolean timer = false;
                    String startTime = "";
                    try {
                        startTime = (String) scheduleObj.get("starttime");
                        // Set only if "starttime" exists and is a string: if the get or the cast
                        // throws, this line is skipped and the entry counts as a schedule.
                        timer = true;
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    // *** hier werden die Aktionen ausgelesen

                    JSONObject command = null;
                    try {
                        command = (JSONObject) scheduleObj.get("command");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String address = "";
                    String method = "";
                    String body = "";
                    // Starts as "" where parseRules uses null. For a group address both fail the
                    // String-and-"scene" test unless a body supplies a scene.
                    Object subType = "";

                    if (command != null) {
                        try {
                            address = (String) command.get("address");
                        } catch (Exception e) {
                            // Nix tun...
                        }

                        try {
                            method = (String) command.get("method");
                        } catch (Exception e) {
                            // Nix tun...
                        }

                        JSONObject bodyObj = null;
                        try {
                            bodyObj = (JSONObject) command.get("body");
                        } catch (Exception e) {
                            // Nix tun...
                        }

                        // Wir erwarten eine Aktion in der Regel
                        if (bodyObj != null) {

                            Iterator<String> valueIterator = bodyObj.keys();
                            while (valueIterator.hasNext()) {
                                body = valueIterator.next();
                                if (body.length() > 0) {
                                    try {
                                        subType = bodyObj.get(body);
                                    } catch (Exception e) {
                                        // Nix tun
                                    }
                                }
                            }
                        }

                    }

                    // Offset 2 skips two more parts after the empty first one. Example:
                    // "/api/u/groups/1/action" gives ["", "api", "u", "groups", "1", "action"], so
                    // split[3] is "groups" and split[4] is "1".
                    ArrayList actionTargets = parseActionTargets(address, body, method, subType, 2);

                    // The key is not checked here, unlike in the other parsers.
                    if ((name.length() > 0) && (actionTargets.size() > 0)) {
                        HueResource hueSchedule = new HueResource(key, name, actionTargets, 0);

                        // The icon is set here rather than in the constructor, because the timer
                        // decision is made after the entry is built.
                        if (timer) {
                            hueSchedule.setIcon(R.drawable.ic_app_timers_black_24dp);
                            timersList.add(hueSchedule);
                        } else {
                            hueSchedule.setIcon(R.drawable.ic_app_schedules_black_24dp);
                            schedulesList.add(hueSchedule);
                        }
                    }
                }
            }
        }

        // Sorting also covers entries that were already in the caller's lists.
        Collections.sort(timersList);
        Collections.sort(schedulesList);
    }

    // Lights
    public static ArrayList parseLights(JSONObject lightsJson) {
        // Returns a new sorted list of lights. The model ID is stored as the category and the type
        // stays "".
        ArrayList lightsList = new ArrayList();

        if (lightsJson.length() > 0) {
            Iterator<String> lightIterator = lightsJson.keys();

            while (lightIterator.hasNext()) {

                String key = lightIterator.next();
                JSONObject lightInfo = null;
                try {
                    lightInfo = (JSONObject) lightsJson.get(key);
                } catch (Exception e) {
                    // Nix tun...
                }

                if (lightInfo != null) {
                    String name = "";
                    try {
                        name = (String) lightInfo.get("name");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String modelId = "";
                    try {
                        modelId = (String) lightInfo.get("modelid");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String uniqueId = "";
                    try {
                        uniqueId = (String) lightInfo.get("uniqueid");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    JSONObject config = null;
                    try {
                        // getJSONObject throws when "config" is missing or is not an object.
                        // Archetype then stays "".
                        config = lightInfo.getJSONObject("config");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String archetype = "";
                    if (config != null) {
                        try {
                            archetype = (String) config.get("archetype");
                        } catch (Exception e) {
                            // Nix tun...
                        }
                    }

                    // The icon is looked up for every light, before the required fields are
                    // checked.
                    int iconRes = LightInfo.iconFor(modelId, archetype);

                    if ((name.length() > 0) && (key.length() > 0) && (modelId.length() > 0)) {
                        // Entries without name, key or model ID are skipped, even though an icon
                        // was already computed for them.
                        lightsList.add(new HueResource(key, name, modelId, "", uniqueId, iconRes));
                    }
                }
            }
        }

        Collections.sort(lightsList);
        return lightsList;
    }

    // Rooms
    public static void parseRooms(Context context, JSONObject roomsJson, ArrayList groupsList, ArrayList roomsList) {

        // Entries of type "Room" go to roomsList and every other type to groupsList, each with a
        // label text taken from the context's string resources. Both lists are appended to and
        // then sorted.
        if (roomsJson.length() > 0) {
            Iterator<String> groupsIterator = roomsJson.keys();

            while (groupsIterator.hasNext()) {

                ArrayList members = new ArrayList();
                String key = groupsIterator.next();
                JSONObject groupInfo = null;
                try {
                    groupInfo = (JSONObject) roomsJson.get(key);
                } catch (Exception e) {
                    // Nix tun...
                }

                if (groupInfo != null) {
                    String name = "";
                    try {
                        name = (String) groupInfo.get("name");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String type = "";
                    try {
                        type = (String) groupInfo.get("type");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    String category = "";
                    try {
                        // The JSON "class" value is stored as the category and drives both the
                        // icon and the room label.
                        category = (String) groupInfo.get("class");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    JSONArray lightsArray = null;
                    try {
                        lightsArray = (JSONArray) groupInfo.get("lights");
                    } catch (Exception e) {
                        // Nix tun...
                    }

                    if (lightsArray != null) {
                        for (int i = 0; i < lightsArray.length(); i++) {
                            String rawStr = "";
                            try {
                                rawStr = lightsArray.getString(i);
                            } catch (Exception e) {
                                // Nix tun...
                            }
                            members.add(rawStr);
                        }
                    }

                    // Rooms need a name, a non-empty type and at least one light. Unlike
                    // parseScenes, entries without lights are not listed.
                    if ((name.length() > 0) && (key.length() > 0) && (members.size() > 0) && (type.length() > 0)) {
                        // The icon comes from the category and is used both for the entry and, for
                        // non-room groups, to pick the label.
                        int iconRes = Group.findIconRes(category);
                        HueResource hueRoom = new HueResource(key, name, category, type, members, iconRes);
                        // The type is compared ignoring case, so "room" also lands in roomsList.
                        if (type.equalsIgnoreCase("Room")) {
                            int labelRes = Group.findNameRes(category);
                            // A category without a name resource, reported as 0, falls back to a
                            // general label string.
                            if (labelRes == 0)
                                labelRes = R.string.gdtv_manual_assignment_group_notification_label;
                            hueRoom.setLabel(context.getString(labelRes));
                            roomsList.add(hueRoom);
                        } else {
                            // A group whose icon is the entire-house drawable gets its own label,
                            // and every other group gets the general groups label.
                            int labelRes = (iconRes == R.drawable.ic_all4hue_entire_house) ?
                                    R.string.gdtv_auto_assignment_group_notification_entire_house :
                                    R.string.gdtv_auto_assignment_group_notification_groups;
                            hueRoom.setLabel(context.getString(labelRes));
                            groupsList.add(hueRoom);
                        }
                    }
                }
            }
        }

        // Both lists are sorted even when the JSON held no groups.
        Collections.sort(groupsList);
        Collections.sort(roomsList);
    }



    // **************************************************************************************************
    // Konstruktoren
    // **************************************************************************************************

    // Standardobjekt, nach Bedarf befüllen
    public HueResource(String key, String name, String category, String type, String uniqueId, int icon) {
        // Used for sensors and lights: members stays null and items stays empty.
        this.key = key;
        this.name = name;
        this.category = category;
        this.type = type;
        this.uniqueId = uniqueId;
        this.icon = icon;
    }

    // Gruppierte Objekte, group kann alles mögliche sein...
    public HueResource(String key, String name, String category, String type, ArrayList members, int icon) {
        this.key = key;
        this.name = name;
        this.category = category;
        this.type = type;
        // The caller's list is kept as is, so later changes to it show up in this entry. The
        // parsers always pass a new list.
        this.members = members;
        this.icon = icon;
    }

    // Für Regeln etc. die verschiedene Objekte integrieren
    public HueResource(String key, String name, ArrayList items, int icon) {
        // category, type and uniqueId stay "" and members stays null.
        this.key = key;
        this.name = name;
        this.icon = icon;
        // The given items are copied into this entry's own list, so the caller's list is not kept.
        // A null argument would throw here.
        this.items.addAll(items);
    }

    // **************************************************************************************************
    // Getter/Setter
    // **************************************************************************************************

    public void setAssignState(AssignState assignState) {
        this.assignState = assignState;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setCreatePolicy(CreatePolicy createPolicy) {
        this.createPolicy = createPolicy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the internal list itself, so changes made through it change this entry.
     */
    public ArrayList<ActionTarget> getItems() {
        return items;
    }

    /**
     * Null for entries built by the first or third constructor.
     */
    public ArrayList<String> getMembers() {
        return members;
    }

    public AssignState getAssignState() {
        return assignState;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * False only for scenes whose lightstates count differed from their lights.
     */
    public boolean isValid() {
        return valid;
    }

    public CreatePolicy getCreatePolicy() {
        return createPolicy;
    }

    public String getAssignedKey() {
        return assignedKey;
    }

    public String getAssignedLabel() {
        return assignedLabel;
    }

    public int getIcon() {
        return icon;
    }

    public String getNote() {
        return note;
    }
}
