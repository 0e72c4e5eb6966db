/*
 * Turns the button-event section of a sensor's JSON into lists of ButtonEvent objects, one list
 * per JSON array position. Each event keeps its raw number, a small code derived from its
 * event-type text, and whether it came from a rotary field. parseEventGroups walks groups, then
 * events, and keeps only entries that have both a number and a non-empty type. For one model and
 * product pair it adds two extra groups for the paired buttons, labelled from string resources.
 * getDescription later maps the code back to localized text through a Context.
 */
package app.hue.ui;

import android.content.Context;

import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable so instances can be passed between Android components; all fields are primitives or
 * String.
 */
public class ButtonEvent implements Serializable {

    /**
     * Position of the JSON group the event came from; the extra paired-button groups use positions
     * after the last group that had events.
     */
    private int index = 0;
    private int code = 0;
    /**
     * Raw number from the "buttonevent" or "rotaryevent" field, unlike code, which comes from the
     * type text.
     */
    private int value = 0;
    private String label = "";
    /**
     * 1 when the number came from "rotaryevent", else 0; only getDescription reads it, for code 1.
     */
    private int rotaryFlag = 0;

    /**
     * The parameter names cross over: aCode is stored as value, and the parsed sEventType becomes
     * code.
     */
    public ButtonEvent(int aIndex, int aCode, String sEventType, int aRotFlag) {
        index = aIndex;
        code = parseEventType(sEventType);
        value = aCode;
        rotaryFlag = aRotFlag;
    }

    /**
     * Matching ignores case, so "SHORT_RELEASE" gives 2 and "both_top_pressed" gives 1003. Both
     * "initial_press" and any unknown text give 0. A null argument throws NullPointerException,
     * because equalsIgnoreCase is called on it.
     */
    public static int parseEventType(String eventType) {
        int c = 0;
        if (!eventType.equalsIgnoreCase("initial_press")) {
            if (eventType.equalsIgnoreCase("repeat")) {
                c = 1;
            } else if (eventType.equalsIgnoreCase("short_release")) {
                c = 2;
            } else if (eventType.equalsIgnoreCase("long_release")) {
                c = 3;
            } else if (eventType.equalsIgnoreCase("double_short_release")) {
                c = 4;
            } else if (eventType.equalsIgnoreCase("start")) {
                c = 5;
            } else if (eventType.equalsIgnoreCase("stop")) {
                c = 6;
            } else if (eventType.equalsIgnoreCase("long_press")) {
                c = 7;
            } else if (eventType.equalsIgnoreCase("both_bottom_pressed")) {
                c = 1001;
            } else if (eventType.equalsIgnoreCase("both_bottom_released")) {
                c = 1002;
            } else if (eventType.equalsIgnoreCase("both_top_pressed")) {
                c = 1003;
            } else if (eventType.equalsIgnoreCase("both_top_released")) {
                c = 1004;
            }
        }
        return c;
    }

    /**
     * Returns a list of lists of ButtonEvent. It holds one inner list for every JSON array
     * element, even unreadable or empty ones, so outer positions match the JSON positions. A null
     * array gives an empty list, and context is only used for the paired-button groups.
     */
    public static ArrayList parseEventGroups(Context context, JSONArray jEventGroups, String sModelId, String sProductName) {

        // read the button area from the sensors json
        // structure of data, like in rest response
        // array groups: buttonevent: x, type_of_event
        //               index : group

        ArrayList aEventGroups = new ArrayList();  // list of groups
        boolean bComboButtonSwitch = false;
        // Holds the last group position that produced an event; if none did, it stays -1, so the
        // extra groups get index 0 and 1.
        int idx = -1;

        if (jEventGroups != null) {
            for (int i = 0; i < jEventGroups.length(); i++) {
                ArrayList aEvents = new ArrayList();
                JSONObject jEvent = null;
                // Every JSON lookup swallows its exception and leaves null, so a bad element is
                // skipped but still gets an empty group at the end of its loop pass.
                try {
                    jEvent = jEventGroups.getJSONObject(i);
                } catch (Exception e) {
                }
                if (jEvent != null) {
                    JSONArray jGroup = null;
                    try {
                        jGroup = jEvent.getJSONArray("events");
                    } catch (Exception e) {
                    }
                    if (jGroup != null) {
                        for (int j = 0; j < jGroup.length(); j++) {
                            JSONObject jForm = null;
                            try {
                                jForm = jGroup.getJSONObject(j);
                            } catch (Exception e) {
                            }
                            if (jForm != null) {
                                boolean bFound = false;
                                int nEventCode = 0;
                                int nRotaryFlag = 0;
                                try {
                                    nEventCode = jForm.getInt("buttonevent");
                                    bFound = true;
                                } catch (Exception e) {
                                }
                                // Read after "buttonevent", so when both fields exist the rotary
                                // number wins and the rotary flag is set.
                                try {
                                    nEventCode = jForm.getInt("rotaryevent");
                                    bFound = true;
                                    nRotaryFlag = 1;
                                } catch (Exception e) {
                                }

                                String sEventType = "";
                                try {
                                    sEventType = jForm.getString("eventtype");
                                } catch (Exception e) {
                                }
                                // An entry with a number but no "eventtype", or with an empty one,
                                // is dropped.
                                if (bFound && sEventType.length() > 0) {
                                    aEvents.add(new ButtonEvent(i, nEventCode, sEventType, nRotaryFlag));
                                    idx = i;
                                }
                            }
                        }
                    }
                }
                // Added even when empty, so list position i always matches JSON position i.
                aEventGroups.add(aEvents);
            }

            // Special behaviour of switch series FOH-...
            // adds two extra groups for the double buttons

            if (sModelId != null && sProductName != null && sModelId.length() > 0 && sProductName.length() > 0) {
                // Only this exact pair turns on the extra groups; the match ignores case.
                if (sModelId.equalsIgnoreCase("ZGPSwitch") && sProductName.equalsIgnoreCase("FOHSWITCH")) {
                    bComboButtonSwitch = true;
                }
            }

            if (bComboButtonSwitch) {
                ArrayList aEvents = new ArrayList();
                // The extra events use values 98 to 101. For example, if the last group with
                // events is at 3, the bottom pair gets index 4 and the top pair index 5. These
                // match the new list positions only when the final JSON group produced events.
                ButtonEvent aThisEvent = new ButtonEvent(idx+1, 98, "both_bottom_pressed", 0);
                aThisEvent.setLabel(context.getString(R.string.str_double_buttons_bottom));
                aEvents.add(aThisEvent);
                aThisEvent = new ButtonEvent(idx+1, 99, "both_bottom_released", 0);
                aThisEvent.setLabel(context.getString(R.string.str_double_buttons_bottom));
                aEvents.add(aThisEvent);
                aEventGroups.add(aEvents);

                aEvents = new ArrayList();
                aThisEvent = new ButtonEvent(idx+2, 100, "both_top_pressed", 0);
                aThisEvent.setLabel(context.getString(R.string.str_double_buttons_top));
                aEvents.add(aThisEvent);
                aThisEvent = new ButtonEvent(idx+2, 101, "both_top_released", 0);
                aThisEvent.setLabel(context.getString(R.string.str_double_buttons_top));
                aEvents.add(aThisEvent);
                aEventGroups.add(aEvents);
            }

        }

        return aEventGroups;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Code 1 has separate rotary and button texts. Codes 1001 and 1003 reuse the initial-press
     * text, 1002 and 1004 the short-release text, and any unknown code falls back to initial
     * press.
     */
    public String getDescription(Context context) {
        switch (code) {
            case 0:
                return context.getString(R.string.str_event_initial_press);
            case 1:
                return (rotaryFlag == 1) ?
                        context.getString(R.string.str_rotary_repeat) :
                        context.getString(R.string.str_event_repeat);
            case 2:
                return context.getString(R.string.str_event_short_release);
            case 3:
                return context.getString(R.string.str_event_long_release);
            case 4:
                return context.getString(R.string.str_event_double_short_release);
            case 5:
                return context.getString(R.string.str_rotary_start);
            case 6:
                return context.getString(R.string.str_rotary_stop);
            case 7:
                return context.getString(R.string.str_event_longpress);
            case 1001:
            case 1003:
                return context.getString(R.string.str_event_initial_press);
            case 1002:
            case 1004:
                return context.getString(R.string.str_event_short_release);
            default:
                return context.getString(R.string.str_event_initial_press);
        }
    }

    /**
     * Only the extra paired-button events get a label here; parsed events keep the empty default.
     */
    public void setLabel(String s) {
        label = s;
    }
}
