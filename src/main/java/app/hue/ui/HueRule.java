/*
 * Models one automation rule as a name, id, enabled flag, trigger statistics and two raw lists
 * holding MyCondition and MyAction objects. The static send methods work without an instance: each
 * packs its arguments and the connection values (ip, username, mac) into an Intent for
 * ServiceBridgeCommand, tagged with a numeric command code, and starts that service. The count
 * methods scan the lists by type to find how many entries refer to a given light or group, scene,
 * memory cell or sensor id. Rules sort by name ignoring case, and clone gives each condition its
 * own clone but shares the action objects.
 */
package app.hue.ui;

import android.content.Context;
import android.content.Intent;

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
import de.dravilix.all4hue.components.MyCondition;
import de.dravilix.all4hue.components.MyConditionAmbience;
import de.dravilix.all4hue.components.MyConditionDaylight;
import de.dravilix.all4hue.components.MyConditionFlag;
import de.dravilix.all4hue.components.MyConditionGroup;
import de.dravilix.all4hue.components.MyConditionGroupStream;
import de.dravilix.all4hue.components.MyConditionMemory;
import de.dravilix.all4hue.components.MyConditionPresence;
import de.dravilix.all4hue.components.MyConditionRotary2023;
import de.dravilix.all4hue.components.MyConditionState;
import de.dravilix.all4hue.components.MyConditionSwitch2023;
import de.dravilix.all4hue.components.MyConditionTemp;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HueRule implements Serializable, Comparable, Cloneable {

    // Attributes
    public String name = "";
    public String id = "";
    public boolean enabled = false;
    /**
     * Set only by the full constructor, which parses a UTC time string; it stays null when no text
     * was given or parsing failed, and formatLastTriggered then shows a fallback text.
     */
    private java.util.Date lastTriggered = null;
    public int triggerCount = 0;
    /**
     * Raw lists: the count methods and clone cast every element, so conditions must hold only
     * MyCondition objects and actions only MyAction objects, or a ClassCastException is thrown.
     */
    public ArrayList conditions = new ArrayList();
    public ArrayList actions = new ArrayList();
    public String owner = "";
    public boolean selected = false;
    public boolean pending = false;


    // Constructors
    public HueRule(String name, String id, boolean enabled) {
        this.name = name;
        this.id = id;
        this.enabled = enabled;
    }
    public HueRule(String name, String id, boolean enabled,
                   ArrayList conditions, ArrayList actions) {
        this.name = name;
        this.id = id;
        this.enabled = enabled;
        // addAll copies the entries into this rule's own lists, so later adds or removes on the
        // caller's lists don't change the rule, though the element objects themselves are shared.
        this.conditions.addAll(conditions);
        this.actions.addAll(actions);
    }
    public HueRule(String name, String id, boolean enabled,
            ArrayList conditions, ArrayList actions,
            String lastTriggered, int triggerCount, String owner) {
        this.name = name;
        this.id = id;
        this.enabled = enabled;
        this.conditions.addAll(conditions);
        this.actions.addAll(actions);
        this.triggerCount = triggerCount;
        this.owner = owner;
        // An empty string leaves lastTriggered null; otherwise the text must begin with
        // year-month-day, a literal T and hour:minute:second, read as UTC.
        if (lastTriggered.length() > 0) {
            SimpleDateFormat dateFormat;
            TimeZone tzUTC = TimeZone.getTimeZone("UTC");
            dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            dateFormat.setTimeZone(tzUTC);
            // A malformed value is swallowed here, so the rule is still built and simply reports
            // no trigger time.
            try {
                this.lastTriggered = dateFormat.parse(lastTriggered);
            } catch (Exception ex) {
                // leave the date unset
            }
        }
    }

    // Send Commands
    public static void sendCreateRule(
            String ip, String username, String mac,
            Context context,
            String name,
            boolean enabled,
            ArrayList conditions, ArrayList actions,
            String broadcast,
            int messageType) {
        // Builds a create request from the given name, flag and lists; no rule id is sent. The
        // call returns once startService is issued and hands no result back to the caller.
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 44);
        intent.putExtra("EXTRA_BROADCAST", broadcast);
        intent.putExtra("EXTRA_ENABLED", enabled);
        // The lists go in through the Serializable overload of putExtra, so their elements must be
        // serializable for the intent to be delivered.
        intent.putExtra("EXTRA_ACTIONS", actions);
        intent.putExtra("EXTRA_CONDITIONS", conditions);
        intent.putExtra("EXTRA_NAME", name);
        intent.putExtra("EXTRA_MESSAGETYPE", messageType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", username);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    public static void sendDeleteRule(
            String ip, String username, String mac,
            Context context,
            String id,
            String broadcast,
            int messageType) {
        // Delete carries only the rule id plus the connection and reply extras.
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 43);
        intent.putExtra("EXTRA_BROADCAST", broadcast);
        intent.putExtra("EXTRA_RULE_ID", id);
        intent.putExtra("EXTRA_MESSAGETYPE", messageType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", username);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    public static void sendUpdateRule(
            String ip, String username, String mac,
            Context context,
            String ruleId, String name, boolean enabled,
            ArrayList conditions, ArrayList actions,
            String broadCast,
            int messageType) {
        // Same extras as sendCreateRule plus EXTRA_RULE_ID and a different command code, so the
        // service knows which existing rule the new name, flag and lists belong to.
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 45);
        intent.putExtra("EXTRA_BROADCAST", broadCast);
        intent.putExtra("EXTRA_ENABLED", enabled);
        intent.putExtra("EXTRA_ACTIONS", actions);
        intent.putExtra("EXTRA_CONDITIONS", conditions);
        intent.putExtra("EXTRA_NAME", name);
        intent.putExtra("EXTRA_RULE_ID", ruleId);
        intent.putExtra("EXTRA_MESSAGETYPE", messageType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", username);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    public static void sendSetRuleEnabled(
            String ip, String username, String mac,
            Context context,
            String id,
            boolean enabled,
            String broadcast,
            int messageType) {
        // Sends only the id and the new enabled flag; conditions and actions stay out of the
        // request.
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 42);
        intent.putExtra("EXTRA_BROADCAST", broadcast);
        intent.putExtra("EXTRA_RULE_ID", id);
        intent.putExtra("EXTRA_ENABLED", enabled);
        intent.putExtra("EXTRA_MESSAGETYPE", messageType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", username);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    // Public methods
    public int countLightActions(String lightOrGroupId) {
        // Only brightness, color, colorloop, ct, flash, on/off and toggle actions count, and for
        // these the target id is read from the action's state field, ignoring case. Example: two
        // MyActionOnOff entries with state "3" plus one MyActionScene give 2 for "3".
        int count = 0;
        for (int i=0; i< this.actions.size(); i++) {
            MyAction action = (MyAction) this.actions.get(i);
            if ((action instanceof MyActionBrightness) ||
                (action instanceof MyActionColor) ||
                (action instanceof MyActionColorloop) ||
                (action instanceof MyActionCt) ||
                (action instanceof MyActionFlash) ||
                (action instanceof MyActionOnOff) ||
                (action instanceof MyActionToggle)) {
                if (action.state.equalsIgnoreCase(lightOrGroupId)) {
                    count++;
                }
            }
        }
        return count;
    }

    public int countSceneActions(String sceneId) {
        int count = 0;
        for (int i=0; i< this.actions.size(); i++) {
            // Scene, scene-list and scene-store actions are matched on their detail field rather
            // than state.
            MyAction action = (MyAction) this.actions.get(i);
            if (action instanceof MyActionScene ||
                    action instanceof MyActionScenelist ||
                    action instanceof MyActionSceneStore) {
                if (action.detail.equalsIgnoreCase(sceneId)) {
                    count++;
                }
            }
        }
        return count;
    }

    public int countMemoryActions(String cellId) {
        int count = 0;
        for (int i=0; i< this.actions.size(); i++) {
            // Memory and flag actions are matched on their key field against cellId, ignoring
            // case.
            MyAction action = (MyAction) this.actions.get(i);
            if (action instanceof MyActionMemory ||
                    action instanceof MyActionFlag) {
                if (action.key.equalsIgnoreCase(cellId)) {
                    count++;
                }
            }
        }
        return count;
    }

    public int countGroupConditions(String groupId) {
        int count = 0;
        for (int i = 0; i< this.conditions.size(); i++) {
            // Group and group-stream conditions are matched on uniqueId; an empty conditions list
            // returns 0.
            MyCondition condition = (MyCondition) this.conditions.get(i);
            if (condition instanceof MyConditionGroup ||
                    condition instanceof MyConditionGroupStream) {
                if (condition.uniqueId.equalsIgnoreCase(groupId)) {
                    count++;
                }
            }
        }
        return count;
    }

    public int countSensorConditions(String sensorId) {
        int count = 0;
        for (int i = 0; i< this.conditions.size(); i++) {
            // Each of the nine listed condition types is matched on uniqueId against sensorId,
            // ignoring case; any other condition type never counts.
            MyCondition condition = (MyCondition) this.conditions.get(i);
            if (condition instanceof MyConditionAmbience ||
                    condition instanceof MyConditionDaylight ||
                    condition instanceof MyConditionFlag ||
                    condition instanceof MyConditionMemory ||
                    condition instanceof MyConditionPresence ||
                    condition instanceof MyConditionRotary2023 ||
                    condition instanceof MyConditionState ||
                    condition instanceof MyConditionSwitch2023 ||
                    condition instanceof MyConditionTemp) {
                if (condition.uniqueId.equalsIgnoreCase(sensorId)) {
                    count++;
                }
            }
        }
        return count;
    }

    public Date getLastTriggered() {
        // Returns the stored Date object itself, so a caller that mutates it changes this rule's
        // value.
        return this.lastTriggered;
    }

    public String formatLastTriggered(Context context) {
        String result = "";
        if (this.lastTriggered != null) {
            // Medium date and time style in the device's default zone, so a time parsed as UTC is
            // shown as local time.
            DateFormat format = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.MEDIUM);
            format.setTimeZone(TimeZone.getDefault());
            result = format.format(this.lastTriggered);
        }
        // result can only still be empty here when lastTriggered is null, because formatting a
        // Date always yields text.
        if (result.length() == 0) {
            // string resource shown when the rule has no trigger time
            result = context.getString(2132019498);
        }
        return result;
    }

    @Override
    public HueRule clone() {
        // Built through the three-argument constructor, so selected and pending come back false
        // instead of being copied, and lastTriggered below shares the same Date object.
        HueRule result = new HueRule(this.name, this.id, this.enabled);
        result.lastTriggered = this.lastTriggered;
        result.triggerCount = this.triggerCount;
        result.conditions.clear();
        result.actions.clear();
        result.owner = this.owner;
        // Each condition is replaced by its own clone, while the actions below reuse the same
        // objects, so changing an action through the copy also changes it in this rule.
        for (int i = 0; i< this.conditions.size(); i++) {
            MyCondition condition = (MyCondition)this.conditions.get(i);
            result.conditions.add(condition.clone());
        }
        result.actions.addAll(this.actions);
        return result;
    }

    @Override
    public int compareTo(Object t) {
        // Casts without a check: comparing with anything but a HueRule throws ClassCastException;
        // sorting a list of rules orders them by name.
        return this.compareByName(((HueRule)t));
    }

    // Helper
    public int compareByName(HueRule v) {
        // Returns 0 for names that differ only in case, such as "Kitchen" and "kitchen".
        return this.name.compareToIgnoreCase(v.name);
    }


}
