/*
 * Holds one smart scene as public fields and orders scenes by name, ignoring case, so a sorted
 * list reads alphabetically. Serializable, so the untyped weekItems list and its elements must
 * also be serializable for the whole object to serialize.
 */
package app.hue.ui;

import java.io.Serializable;
import java.util.ArrayList;

// a v2 smart scene: id, name, active flag, group, week timeslots (ScheduleGroup) and the active timeslot
public class SmartSceneData implements Serializable, Comparable<SmartSceneData> {
    public String id;
    public String name;
    public boolean active;
    public String groupId;
    public String groupType;
    public ArrayList weekItems;
    public int activeTimeslot;

    public SmartSceneData(String id, String name, boolean active, String groupId, String groupType, ArrayList weekItems, int activeTimeslot) {
        this.id = id;
        this.name = name;
        this.active = active;
        this.groupId = groupId;
        this.groupType = groupType;
        this.weekItems = weekItems;
        this.activeTimeslot = activeTimeslot;
    }

    @Override
    public int compareTo(SmartSceneData o) {
        // Case-insensitive, so "kitchen" and "Kitchen" compare as equal; a null name on either
        // side throws.
        return name.compareToIgnoreCase(o.name);
    }
}
