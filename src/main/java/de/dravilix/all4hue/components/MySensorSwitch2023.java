/*
 * Describes one multi-button switch for display: the model id picked in the constructor fixes a
 * SwitchMode and a list icon, and that mode then drives the type name, the sort order and the
 * default icon and label for each button position. The rules list holds one group of ButtonEvent
 * objects per button position. When no groups are supplied, the constructor creates defaults for
 * the TAP and the two dimmer modes, then copies each position's resolved label into every
 * unlabelled event. isSupported checks the manufacturer string once and caches the result.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import app.hue.ui.ButtonEvent;
import app.hue.ui.HueRule;

import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class MySensorSwitch2023 extends MySensor implements Serializable {

    /**
     * Set by the first isSupported call so the manufacturer check runs only once. Until then,
     * isPhilips is not meaningful.
     */
    private boolean initialized = false;
    private boolean isPhilips = false;

    /**
     * Each code is used as the sort key by getSortOrder. UNKNOWN (0) sorts first and FOH (6) last.
     */
    public enum SwitchMode {
        UNKNOWN(0),
        DIMMER(1),
        DIMMER_NEW(2),
        SMART(3),
        AURORA(4),
        TAP(5),
        FOH(6);

        private final int code;

        public int getCode() {
            return code;
        }

        SwitchMode(int code) {
            this.code = code;
        }
    }

    /**
     * Each array is indexed by button position 0 to 3. getButtonLabel and getIconResource check
     * the position against the array length before indexing, so a position of 4 or more falls back
     * to the undefined icon or a numbered slot name.
     */
    private static final int[] defaultLabels = {R.string.paramLabelSwitchR, R.string.paramLabelSwitchG, R.string.paramLabelSwitchB, R.string.paramLabelSwitchY};
    private static final int[] dimmerLabels = {R.string.paramLabelDimmerOn, R.string.paramLabelDimmerPlus, R.string.paramLabelDimmerMinus, R.string.paramLabelDimmerOff};
    private static final int[] dimmerNewLabels = {R.string.paramLabelDimmerSL, R.string.paramLabelDimmerPlus, R.string.paramLabelDimmerMinus, R.string.paramLabelDimmerSR};
    private static final int[] tapLabels = {R.string.paramLabelTapI, R.string.paramLabelTapII, R.string.paramLabelTapIII, R.string.paramLabelTapIV};

    private static final int[] defaultIcons = {R.drawable.button_red, R.drawable.button_green, R.drawable.button_blue, R.drawable.button_yellow};
    private static final int[] dimmerIcons = {R.drawable.button_on, R.drawable.button_plus, R.drawable.button_minus, R.drawable.button_off};
    private static final int[] dimmerNewIcons = {R.drawable.button_on_lr, R.drawable.button_plus, R.drawable.button_minus, R.drawable.button_off_lr};
    private static final int[] tapIcons = {R.drawable.tap_1, R.drawable.tap_2, R.drawable.tap_4, R.drawable.tap_3};

    private int iconRes = 0;
    public SwitchMode mode;
    public int index = 0;

    /**
     * The result depends on the mode alone. The default colour icons are used only for UNKNOWN or
     * FOH sensors that have exactly four rule groups. For example, an FOH sensor with four groups
     * at position 2 gets the third default icon, and with three groups it gets button_undefined.
     */
    public int getIconResource(Context context, int position) {
        if (mode == SwitchMode.AURORA) {
            return R.drawable.button_undefined;
        } else if (mode == SwitchMode.DIMMER) {
            if (position < dimmerIcons.length) {
                return dimmerIcons[position];
            }
        } else if (mode == SwitchMode.DIMMER_NEW) {
            if (position < dimmerNewIcons.length) {
                return dimmerNewIcons[position];
            }
        } else if (mode == SwitchMode.SMART) {
            return R.drawable.button_undefined;
        } else if (mode == SwitchMode.TAP) {
            if (position < tapIcons.length) {
                return tapIcons[position];
            }
        } else if (rules != null && rules.size() == 4 && position < defaultIcons.length) {
            return defaultIcons[position];
        }
        return R.drawable.button_undefined;
    }

    /**
     * Picks a label in three tiers. The first tier is the label of the first event in the rule
     * group at this position, if that label is not empty. The second is the mode's default string.
     * The last is the paramSlotName format filled with the position plus one. For example, a SMART
     * switch at position 1 has no mode default, so it gets slot name 2.
     */
    public String getButtonLabel(Context context, int position) {

        String label;

        // get label from rules
        if (hasRules() && position < rules.size()) {
            ArrayList<ButtonEvent> data = (ArrayList<ButtonEvent>) rules.get(position);
            if (data.size() > 0) {
                label = data.get(0).getLabel();
                if (label.length() > 0) {
                    return label;
                }
            }
        }

        // default label if not set
        label = "";
        // Reset to empty first so the slot-name fallback below also covers modes that set nothing,
        // such as FOH with fewer than four groups.
        if (mode == SwitchMode.AURORA) {
            label = "";
        } else if (mode == SwitchMode.DIMMER) {
            label = (position >= dimmerLabels.length) ? "" : context.getString(dimmerLabels[position]);
        } else if (mode == SwitchMode.DIMMER_NEW) {
            label = (position >= dimmerNewLabels.length) ? "" : context.getString(dimmerNewLabels[position]);
        } else if (mode == SwitchMode.SMART) {
            // A SMART switch has a default name only for its first button.
            label = (position != 0) ? "" : context.getString(R.string.paramLabelSwitchSpecial);
        } else if (mode == SwitchMode.TAP) {
            label = (position >= tapLabels.length) ? "" : context.getString(tapLabels[position]);
        } else if (rules != null && rules.size() == 4) {
            label = (position >= defaultLabels.length) ? "" : context.getString(defaultLabels[position]);
        }

        // Use index instead of label
        if (label.length() == 0) {
            label = String.format(Locale.ROOT, context.getString(R.string.paramSlotName), (position + 1));
        }
        return label;
    }

    /**
     * Scans the rule group at btnIndex and returns the value of the first event whose code equals
     * btnCode. It returns 0 when there is no rules list or no event matches, so callers cannot
     * tell a stored 0 from a miss.
     */
    public int findValue(int btnIndex, int btnCode) {
        if (rules == null) return 0;
        ArrayList<ButtonEvent> buttonData = (ArrayList<ButtonEvent>) rules.get(btnIndex);
        for (ButtonEvent data : buttonData) {
            if (data.getCode() == btnCode) {
                return data.getValue();
            }
        }
        return 0;
    }

    @Override
    public String getValueText(Context context) {
        return describeControl(context, index);
    }

    @Override
    public String getLabel(Context context) {
        // return mode description
        if (mode == SwitchMode.AURORA) {
            return context.getString(R.string.sensorTypeNameAURORA4);
        } else if (mode == SwitchMode.DIMMER) {
            return context.getString(R.string.sensorTypeNameDIMMER);
        } else if (mode == SwitchMode.DIMMER_NEW) {
            return context.getString(R.string.sensorTypeNameDIMMER);
        } else if (mode == SwitchMode.FOH) {
            return context.getString(R.string.sensorTypeNameFOH);
        } else if (mode == SwitchMode.SMART) {
            return context.getString(R.string.sensorTypeNameSMART);
        } else if (mode == SwitchMode.TAP) {
            return context.getString(R.string.sensorTypeNameTAP);
        } else {
            return context.getString(R.string.sensorTypeNameAURORA4);
        }
    }

    @Override
    public String getDetailText(Context context) {
        return null;
    }

    @Override
    public int getIconDrawable() {
        return iconRes;
    }

    @Override
    public int getSortOrder() {
        // mode is set in the constructor, so this never sees null on an object built through it.
        return mode.getCode();
    }

    @Override
    public boolean isSupported() {
        if (!initialized) {
            initialized = true;
            if (manufacturer != null && manufacturer.length() > 0) {
                // The string is lower-cased before every test. A manufacturer that contains either
                // of the first two substrings is accepted unless it also contains the third. Null
                // or empty manufacturers stay unsupported.
                if ((manufacturer.toLowerCase().contains("philips") || manufacturer.toLowerCase().contains("signify")) && !manufacturer.toLowerCase().contains("philipsfoh")) {
                    isPhilips = true;
                }
            }
        }
        return isPhilips;
    }

    /**
     * Returns true as soon as any switch condition for this sensorId has a value equal to
     * the value of any event in data.
     */
    public boolean hasMatchingCondition(ArrayList<ButtonEvent> data, ArrayList<HueRule> rules) {
        // The rules parameter shadows the field: this walks the rule list passed in, not this
        // sensor's button groups. Only MyConditionSwitch2023 conditions whose uniqueId equals
        // sensorId, ignoring case, are compared.
        for (HueRule r : rules) {
            for (MyCondition condition : (ArrayList<MyCondition>) r.conditions) {
                if (condition instanceof MyConditionSwitch2023) {
                    MyConditionSwitch2023 c = (MyConditionSwitch2023)condition;
                    if (c.uniqueId.equalsIgnoreCase(sensorId)) {
                        for (ButtonEvent z : data) {
                            if (z.getValue() == c.value) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public MySensorSwitch2023(Context ctx, String name, String sensorId, String type, String modelId, String vendor, String swVersion, String mac, int index, String lastUpdated, int batteryState, boolean enabled, ArrayList<ArrayList<ButtonEvent>> rules, boolean reachable) {
        super(name, sensorId, type, modelId, vendor, mac, swVersion, reachable);

        // Define mode by model id!
        mode = SwitchMode.UNKNOWN;
        if (modelId.equalsIgnoreCase("RWL020") || (modelId.equalsIgnoreCase("RWL021"))) {
            mode = SwitchMode.DIMMER;
            iconRes = R.drawable.sensor_switch;
        } else if (modelId.equalsIgnoreCase("RWL022")) {
            mode = SwitchMode.DIMMER_NEW;
            iconRes = R.drawable.sensor_switch;
        } else if (modelId.equalsIgnoreCase("ROM001")) {
            mode = SwitchMode.SMART;
            iconRes = R.drawable.sensor_switch_10;
        } else if (modelId.equalsIgnoreCase("Z3-1BRL")) {
            mode = SwitchMode.AURORA;
            iconRes = R.drawable.sensor_switch_9;
        } else if (modelId.equalsIgnoreCase("ZGPSWITCH")) {
            mode = SwitchMode.TAP;
            iconRes = R.drawable.sensor_switch_11;
        } else if (modelId.equalsIgnoreCase("FOHSWITCH")) {
            mode = SwitchMode.FOH;
            iconRes = R.drawable.sensor_switch_3;
        } else {
            iconRes = R.drawable.sensor_switch_3;
        }

        this.rules = rules;
        this.index = index;

        lastUpdatedText = lastUpdated;
        // lastUpdatedText must be assigned before parseLastUpdated runs, since the parse reads it.
        parseLastUpdated();
        batteryLevel = batteryState;
        this.enabled = enabled;

        // add default rules (if none are defined)!
        if (!hasRules()) {
            // Creates four groups with one event each. The first argument of each event matches
            // the group's position.
            if (mode == SwitchMode.TAP) {
                this.rules = new ArrayList<>();
                ArrayList<ButtonEvent> removeData = new ArrayList<>();
                removeData.add(new ButtonEvent(0, 34, "initial_press", 0));
                this.rules.add(removeData);
                ArrayList<ButtonEvent> addData = new ArrayList<>();
                addData.add(new ButtonEvent(1, 16, "initial_press", 0));
                this.rules.add(addData);
                ArrayList<ButtonEvent> removeDataMoved = new ArrayList<>();
                removeDataMoved.add(new ButtonEvent(2, 17, "initial_press", 0));
                this.rules.add(removeDataMoved);
                ArrayList<ButtonEvent> addDataMoved = new ArrayList<>();
                addDataMoved.add(new ButtonEvent(3, 18, "initial_press", 0));
                this.rules.add(addDataMoved);
            } else if (mode == SwitchMode.DIMMER || mode == SwitchMode.DIMMER_NEW) {
                this.rules = new ArrayList<>();
                ArrayList<ButtonEvent> da = new ArrayList<>();
                da.add(new ButtonEvent(0, 1000, "initial_press", 0));
                da.add(new ButtonEvent(0, 1001, "repeat", 0));
                da.add(new ButtonEvent(0, 1002, "short_release", 0));
                da.add(new ButtonEvent(0, 1003, "long_release", 0));
                da.add(new ButtonEvent(0, 1004, "long_press", 0));
                this.rules.add(da);
                ArrayList<ButtonEvent> db = new ArrayList<>();
                db.add(new ButtonEvent(1, 2000, "initial_press", 0));
                db.add(new ButtonEvent(1, 2001, "repeat", 0));
                db.add(new ButtonEvent(1, 2002, "short_release", 0));
                db.add(new ButtonEvent(1, 2003, "long_release", 0));
                db.add(new ButtonEvent(1, 2004, "long_press", 0));
                this.rules.add(db);
                ArrayList<ButtonEvent> dc = new ArrayList<>();
                dc.add(new ButtonEvent(2, 3000, "initial_press", 0));
                dc.add(new ButtonEvent(2, 3001, "repeat", 0));
                dc.add(new ButtonEvent(2, 3002, "short_release", 0));
                dc.add(new ButtonEvent(2, 3003, "long_release", 0));
                dc.add(new ButtonEvent(2, 3004, "long_press", 0));
                this.rules.add(dc);
                ArrayList<ButtonEvent> dd = new ArrayList<>();
                dd.add(new ButtonEvent(3, 4000, "initial_press", 0));
                dd.add(new ButtonEvent(3, 4001, "repeat", 0));
                dd.add(new ButtonEvent(3, 4002, "short_release", 0));
                dd.add(new ButtonEvent(3, 4003, "long_release", 0));
                dd.add(new ButtonEvent(3, 4004, "long_press", 0));
                this.rules.add(dd);
            }
        }

        // Runs after the defaults exist, so the default groups get labels as well. Each position's
        // label is resolved before any of its events is changed. That means an empty first label
        // makes getButtonLabel fall back to the mode default or the slot name.
        if (this.rules != null) {
            int ct = 0;
            for (ArrayList<ButtonEvent> data : (ArrayList<ArrayList<ButtonEvent>>) this.rules) {
                String label = getButtonLabel(ctx, ct++);
                // set label to all rules without a label
                for (ButtonEvent z : data) {
                    if (z.getLabel().length() == 0) {
                        z.setLabel(label);
                    }
                }
            }
        }
    }
}
