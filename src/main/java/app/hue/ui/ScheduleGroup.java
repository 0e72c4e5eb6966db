/*
 * Bundles a copy of a schedule list with one recurrence value, so later changes to the caller's
 * list leave items unchanged.
 */
package app.hue.ui;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleGroup implements Serializable {

    public ArrayList items;
    public int recurrence;

    public ScheduleGroup(ArrayList aScheduleList, int aRecurrenceFlag) {
        items = new ArrayList();
        // A shallow copy: the entries are shared, and a null list throws NullPointerException.
        items.addAll(aScheduleList);
        recurrence = aRecurrenceFlag;
    }
}
