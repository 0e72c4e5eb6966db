/*
 * Turns one rule condition entry into a typed condition object. createFromPath splits the address
 * path into segments and branches on them. It looks at the resource kind (groups, sensors or
 * config/localtime), the target id, the runtime type of the sensor found on the selected bridge,
 * and the attribute. It then uses the operator ("eq", "gt", "lt", "dx", "ddx", "in", "not in") to
 * pick a subclass constructor. Anything it cannot map becomes a MyConditionUnknown, so the factory
 * never returns null. The base class also holds the fields shared by all subclasses, the duration
 * parse and format helpers, lookup of a mode by option name, cloning, and ordering by class name
 * and then id.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import app.hue.ui.AppUtils;
import app.hue.ui.Group;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Subclasses supply the description, type code, value wording and the option names that
 * setModeByName searches. Ordering for Comparable uses the concrete class's simple name first,
 * then id.
 */
public abstract class MyCondition implements Serializable, Comparable<MyCondition>, Cloneable {

    /**
     * compareTo uses this id, ignoring case, as the tie-breaker between conditions of the same
     * class.
     */
    public String id = "";
    public String uniqueId = "";
    public boolean enabled = true;
    /**
     * The meaning of value, secondary and tertiary is set by each subclass. In this class, only
     * type is read, by hasCompoundType.
     */
    public int value = 0;
    public int type = 0;
    /**
     * Holds an index into getOptions() when it is set through setModeByName. The group branch also
     * writes 0 or 1 here directly for any_on and all_on.
     */
    public int mode = 0;
    public int secondary = 0;
    public int tertiary = 0;
    public String attribute = "";
    public String extraName = "";
    public String extraValue = "";

    public MyCondition() {
    }

    /**
     * pathName is the condition address, time is the operator and entryValue is the operand text.
     * jCondition is only serialised for the unknown fallback. Every lookup uses the bridge
     * returned by g.getSelectedBridge(), so a bridge must already be selected.
     */
    static public MyCondition createFromPath(GlobalData g, JSONObject jCondition, String pathName, String time, String entryValue) {
        MyCondition c = null;
        Bridge myBridge = g.getSelectedBridge();
        int idx, idx2;
        String s, ns, gid, sid;

        // A copy of the bridge's groups, searched by id below to find the display name for group
        // conditions.
        ArrayList<Group> groups = new ArrayList<>();
        groups.addAll(myBridge.getGroups());
        ArrayList<MySensor> sensors = new ArrayList<>();
        sensors.addAll(myBridge.getSensors());

        // A leading slash produces an empty first element. For example, "/groups/3/state/any_on"
        // becomes ["", "groups", "3", "state", "any_on"], which has 5 parts.
        String[] parts = pathName.split("/");
        // Group and sensor paths need five parts because parts[4] is read. Shorter paths can only
        // match the config/localtime time branch.
        if (parts.length >= 5) {
            if (parts[1].equalsIgnoreCase("groups")) {
                // === group conditions ===
                gid = parts[2];
                // If no group has a matching id (compared ignoring case), ns stays "" and the
                // condition is still built with an empty name.
                if (gid.length() > 0) {
                    ns = "";
                    for (idx = 0; idx < groups.size(); idx++) {
                        if (groups.get(idx).id.equalsIgnoreCase(gid)) {
                            ns = groups.get(idx).name;
                            break;
                        }
                    }
                    // -- state ---------------------------------------------------
                    if (parts[3].equalsIgnoreCase("state")) {
                        // For "eq", the operand must be "true" or "false" (giving 1 or 0), and the
                        // attribute must be any_on (0) or all_on (1). Any other combination leaves
                        // c null, which leads to the unknown fallback.
                        if (time.equalsIgnoreCase("eq")) {
                            idx = -1;
                            if (entryValue.equalsIgnoreCase("true")) {
                                idx = 1;
                            } else if (entryValue.equalsIgnoreCase("false")) {
                                idx = 0;
                            }
                            if (idx > -1) {
                                idx2 = -1;
                                if (parts[4].equalsIgnoreCase("any_on")) {
                                    idx2 = 0;
                                } else if (parts[4].equalsIgnoreCase("all_on")) {
                                    idx2 = 1;
                                }
                                if (idx2 > -1) {
                                    c = new MyConditionGroup(g, ns, gid, idx, idx2);
                                }
                            }

                        } else if (time.equalsIgnoreCase("dx")) {
                            // For "dx", mode is set directly: 0 for any_on, 1 for all_on. Any
                            // other attribute leaves the mode the constructor gave it.
                            c = new MyConditionGroup(g, ns, gid);
                            if (parts[4].equalsIgnoreCase("any_on")) {
                                c.mode = 0;
                            } else if (parts[4].equalsIgnoreCase("all_on")) {
                                c.mode = 1;
                            }

                        } else if (time.equalsIgnoreCase("ddx")) {
                            c = new MyConditionGroup(g, ns, gid, entryValue);
                            if (parts[4].equalsIgnoreCase("any_on")) {
                                c.mode = 0;
                            } else if (parts[4].equalsIgnoreCase("all_on")) {
                                c.mode = 1;
                            }
                        }

                        // -- stream --------------------------------------------------
                    } else if (parts[3].equalsIgnoreCase("stream")) {
                        // Any operand other than "true", ignoring case, counts as false. Only "eq"
                        // produces a stream condition.
                        boolean state = entryValue.equalsIgnoreCase("true");
                        if (time.equalsIgnoreCase("eq")) {
                            c = new MyConditionGroupStream(g, ns, gid, state);
                        }
                    }
                }
            } else if (parts[1].equalsIgnoreCase("sensors")) {
                // === sensor conditions ===
                sid = parts[2];
                // If the sensor id is not found on the bridge, no branch runs and the result is
                // MyConditionUnknown.
                MySensor s1 = myBridge.getSensorById(sid);
                if (s1 != null) {
                    // Under "config", only the "on" attribute is handled. Any other config
                    // attribute yields no condition.
                    if (parts[3].equalsIgnoreCase("config")) {
                        // default switch
                        if (parts[4].equalsIgnoreCase("on")) {
                            // "eq" takes a boolean. "dx" and "ddx" then set their mode by the name
                            // "on", which resolves through the subclass's getOptions() and falls
                            // back to 0 if the name is not listed.
                            if (time.equalsIgnoreCase("eq")) {
                                boolean state = entryValue.equalsIgnoreCase("true");
                                c = new MyConditionSensorSwitch(g, s1.name, s1.sensorId, state);
                            } else {
                                if (time.equalsIgnoreCase("dx")) {
                                    c = new MyConditionSensorSwitch(g, s1.name, s1.sensorId);
                                } else if (time.equalsIgnoreCase("ddx")) {
                                    c = new MyConditionSensorSwitch(g, s1.name, s1.sensorId, entryValue);
                                } else {
                                    // not allowed for this mode
                                    c = null;
                                }
                                if (c != null) {
                                    c.setModeByName("on");
                                }
                            }
                        }
                    } else {
                        // --- ambience sensor
                        if (s1 instanceof MySensorAmbience) {
                            if (parts[3].equalsIgnoreCase("state")) {
                                if (parts[4].equalsIgnoreCase("dark")) {
                                    if (time.equalsIgnoreCase("eq")) {
                                        // Ambience "eq" values use a shared code. "dark" gives 1
                                        // unless the operand is "false" (then 0), and "daylight"
                                        // gives 3 unless the operand is "false" (then 2). For
                                        // example, "dark eq true" gives 1 and "daylight eq false"
                                        // gives 2.
                                        idx = !entryValue.equalsIgnoreCase("false") ? 1 : 0;
                                        c = new MyConditionAmbience(g, s1.name, sid, idx);

                                    } else {
                                        if (time.equalsIgnoreCase("dx")) {
                                            c = new MyConditionAmbience(g, s1.name, s1.sensorId);
                                        } else if (time.equalsIgnoreCase("ddx")) {
                                            c = new MyConditionAmbience(g, s1.name, s1.sensorId, entryValue);
                                        } else {
                                            c = null;
                                        }
                                        if (c != null) {
                                            c.setModeByName("dark");
                                        }
                                    }

                                } else if (parts[4].equalsIgnoreCase("daylight")) {
                                    if (time.equalsIgnoreCase("eq")) {
                                        // These codes continue the dark codes 0 and 1 above, so
                                        // one int tells the subclass both the attribute and the
                                        // boolean.
                                        idx = entryValue.equalsIgnoreCase("false") ? 2 : 3;
                                        c = new MyConditionAmbience(g, s1.name, sid, idx);

                                    } else {
                                        if (time.equalsIgnoreCase("dx")) {
                                            c = new MyConditionAmbience(g, s1.name, s1.sensorId);
                                        } else if (time.equalsIgnoreCase("ddx")) {
                                            c = new MyConditionAmbience(g, s1.name, s1.sensorId, entryValue);
                                        } else {
                                            c = null;
                                        }
                                        if (c != null) {
                                            c.setModeByName("daylight");
                                        }
                                    }

                                } else if (parts[4].equalsIgnoreCase("lastupdated")) {
                                    // For lastupdated, no mode name is applied, and "eq" produces
                                    // nothing, so that entry falls through to the unknown
                                    // fallback.
                                    if (time.equalsIgnoreCase("dx")) {
                                        c = new MyConditionAmbience(g, s1.name, sid);
                                    } else if (time.equalsIgnoreCase("ddx")) {
                                        c = new MyConditionAmbience(g, s1.name, sid, entryValue);
                                    }
                                }
                            }
                        } else if (s1 instanceof MySensorDaylight) {
                            // --- daylight sensor
                            if (parts[3].equalsIgnoreCase("state")) {
                                if (parts[4].equalsIgnoreCase("daylight")) {
                                    if (time.equalsIgnoreCase("eq")) {
                                        // Only a case-insensitive "true" yields true here. Unlike
                                        // the ambience "dark" case, other text counts as false.
                                        boolean state = entryValue.equalsIgnoreCase("true");
                                        c = new MyConditionDaylight(g, sid, state);

                                    } else {
                                        if (time.equalsIgnoreCase("dx")) {
                                            c = new MyConditionDaylight(g, s1.sensorId);
                                        } else if (time.equalsIgnoreCase("ddx")) {
                                            c = new MyConditionDaylight(g, s1.sensorId, entryValue);
                                        } else {
                                            c = null;
                                        }
                                        if (c != null) {
                                            c.setModeByName("daylight");
                                        }
                                    }

                                } else if (parts[4].equalsIgnoreCase("lastupdated")) {
                                    if (time.equalsIgnoreCase("dx")) {
                                        c = new MyConditionDaylight(g, sid);
                                    } else if (time.equalsIgnoreCase("ddx")) {
                                        c = new MyConditionDaylight(g, sid, entryValue);
                                    }
                                }
                            }
                        } else if (s1 instanceof MySensorSwitch2023) {
                            MySensorSwitch2023 ss = (MySensorSwitch2023)s1;
                            // === switch ===
                            if (parts[3].equalsIgnoreCase("state")) {
                                if (parts[4].equalsIgnoreCase("buttonevent")) {
                                    if (time.equalsIgnoreCase("eq")) {
                                        idx = -1;
                                        try {
                                            // A non-numeric or negative button event leaves idx at
                                            // -1, so no condition is created. The switch's rules
                                            // and mode are passed along with the event.
                                            idx = Integer.parseInt(entryValue);
                                        } catch (Exception ignored) {
                                        }
                                        if (idx > -1) {
                                            c = new MyConditionSwitch2023(g, s1.name, s1.sensorId, idx, ss.rules, ss.mode);
                                        }

                                    } else {
                                        if (time.equalsIgnoreCase("dx")) {
                                            c = new MyConditionSwitch2023(g, s1.name, s1.sensorId, ss.mode);
                                        } else if (time.equalsIgnoreCase("ddx")) {
                                            c = new MyConditionSwitch2023(g, s1.name, s1.sensorId, entryValue, ss.mode);
                                        } else {
                                            // not allowed for this mode
                                            c = null;
                                        }
                                        if (c != null) {
                                            c.setModeByName("buttonevent");
                                        }
                                    }

                                } else if (parts[4].equalsIgnoreCase("lastupdated")) {
                                    if (time.equalsIgnoreCase("dx")) {
                                        c = new MyConditionSwitch2023(g, s1.name, s1.sensorId, ss.mode);
                                    } else if (time.equalsIgnoreCase("ddx")) {
                                        c = new MyConditionSwitch2023(g, s1.name, s1.sensorId, entryValue, ss.mode);
                                    }
                                }
                            }
                        } else if (s1 instanceof MySensorRotary2023) {
                            // === rotary switch ===
                            if (parts[3].equalsIgnoreCase("state")) {
                                if (parts[4].equalsIgnoreCase("expectedrotation")) {
                                    // ok marks the comparison operators. They map gt to 0, eq to 1
                                    // and lt to 2, which is the same coding used by temperature
                                    // below.
                                    boolean ok = false;
                                    idx2 = 0;
                                    if (time.equalsIgnoreCase("eq")) {
                                        ok = true;
                                        idx2 = 1;
                                    } else if (time.equalsIgnoreCase("gt")) {
                                        ok = true;
                                        idx2 = 0;
                                    } else if (time.equalsIgnoreCase("lt")) {
                                        ok = true;
                                        idx2 = 2;
                                    } else {
                                        // compound operations
                                        if (time.equalsIgnoreCase("dx")) {
                                            c = new MyConditionRotary2023(g, s1.name, s1.sensorId);
                                        } else if (time.equalsIgnoreCase("ddx")) {
                                            c = new MyConditionRotary2023(g, s1.name, s1.sensorId, entryValue);
                                        }
                                        if (c != null) {
                                            c.setModeByName("expectedrotation");
                                        }
                                    }

                                    // A comparison is only built when entryValue parses as an int.
                                    // For example, "gt 45" gives degrees 45 with idx2 0.
                                    if (ok) {
                                        // create only if a degree value exists
                                        ok = false;
                                        int degrees = 0;
                                        try {
                                            degrees = Integer.parseInt(entryValue);
                                            ok = true;
                                        } catch (Exception ignored) {
                                        }
                                        if (ok) {
                                            MySensorRotary2023 rs = (MySensorRotary2023)s1;
                                            c = new MyConditionRotary2023(g, s1.name, s1.sensorId, degrees, idx2, rs.rules);
                                        }
                                    }
                                } else if (parts[4].equalsIgnoreCase("lastupdated")) {
                                    if (time.equalsIgnoreCase("dx")) {
                                        c = new MyConditionRotary2023(g, s1.name, s1.sensorId);
                                    } else if (time.equalsIgnoreCase("ddx")) {
                                        c = new MyConditionRotary2023(g, s1.name, s1.sensorId, entryValue);
                                    }
                                }
                            }
                        } else if (s1 instanceof MySensorTemperature) {
                            // === temperature ===
                            if (parts[3].equalsIgnoreCase("state")) {
                                if (parts[4].equalsIgnoreCase("temperature")) {
                                    // idx first serves as a flag (-1 means a compound operator was
                                    // handled) and is then reused to hold the parsed threshold.
                                    idx = 0;
                                    idx2 = 0;
                                    if (time.equalsIgnoreCase("gt")) {
                                        idx2 = 0;
                                    } else if (time.equalsIgnoreCase("eq")) {
                                        idx2 = 1;
                                    } else if (time.equalsIgnoreCase("lt")) {
                                        idx2 = 2;
                                    } else {
                                        // compound operations
                                        idx = -1;
                                        if (time.equalsIgnoreCase("dx")) {
                                            c = new MyConditionTemp(g, s1.name, s1.sensorId);
                                        } else if (time.equalsIgnoreCase("ddx")) {
                                            c = new MyConditionTemp(g, s1.name, s1.sensorId, entryValue);
                                        }
                                        if (c != null) {
                                            c.setModeByName("temperature");
                                        }
                                    }

                                    if (idx > -1) {
                                        // create only if a threshold value exists
                                        idx = -1000000;
                                        try {
                                            idx = Integer.parseInt(entryValue);
                                        } catch (Exception ignored) {
                                        }
                                        if (idx > -1000000) {
                                            c = new MyConditionTemp(g, s1.name, s1.sensorId, idx, idx2);
                                        }
                                    }

                                } else if (parts[4].equalsIgnoreCase("lastupdated")) {
                                    if (time.equalsIgnoreCase("dx")) {
                                        c = new MyConditionTemp(g, s1.name, s1.sensorId);
                                    } else if (time.equalsIgnoreCase("ddx")) {
                                        c = new MyConditionTemp(g, s1.name, s1.sensorId, entryValue);
                                    }
                                }
                            }
                        }
                    }

                    // === other sensors with multiple options ===
                    // --- presence
                    if (s1 instanceof MySensorPresence) {
                        if (parts[3].equalsIgnoreCase("state")) {
                            if (parts[4].equalsIgnoreCase("presence")) {
                                if (time.equalsIgnoreCase("eq")) {
                                    boolean state = entryValue.equalsIgnoreCase("true");
                                    c = new MyConditionPresence(g, s1.name, s1.sensorId, state);

                                } else if (time.equalsIgnoreCase("dx")) {
                                    c = new MyConditionPresence(g, s1.name, s1.sensorId);
                                    // Here the constructor result is never null, so the mode is
                                    // set without a null check.
                                    c.setModeByName("presence");
                                } else if (time.equalsIgnoreCase("ddx")) {
                                    c = new MyConditionPresence(g, s1.name, s1.sensorId, entryValue);
                                    c.setModeByName("presence");
                                }
                            } else if (parts[4].equalsIgnoreCase("lastupdated")) {
                                if (time.equalsIgnoreCase("dx")) {
                                    c = new MyConditionPresence(g, s1.name, s1.sensorId);
                                } else if (time.equalsIgnoreCase("ddx")) {
                                    c = new MyConditionPresence(g, s1.name, s1.sensorId, entryValue);
                                }
                            }
                        }
                    }
                    // --- memory
                    if (s1 instanceof MySensorGenericStatus) {
                        if (parts[3].equalsIgnoreCase("state")) {
                            if (parts[4].equalsIgnoreCase("status")) {
                                boolean ok = false;
                                idx2 = 0;
                                // Memory status uses a sign-like operator code (gt 1, eq 0, lt
                                // -1). This differs from the 0/1/2 coding used for temperature and
                                // rotary.
                                if (time.equalsIgnoreCase("gt")) {
                                    ok = true;
                                    idx2 = 1;
                                } else if (time.equalsIgnoreCase("eq")) {
                                    ok = true;
                                    idx2 = 0;
                                } else if (time.equalsIgnoreCase("lt")) {
                                    ok = true;
                                    idx2 = -1;
                                } else {
                                    // compound operations
                                    if (time.equalsIgnoreCase("dx")) {
                                        c = new MyConditionMemory(g, s1.name, s1.sensorId);
                                        c.setModeByName("status");
                                    } else if (time.equalsIgnoreCase("ddx")) {
                                        c = new MyConditionMemory(g, s1.name, s1.sensorId, entryValue);
                                        c.setModeByName("status");
                                    }
                                }

                                // Unlike temperature, a comparison is always created here. An
                                // unparsable operand simply becomes threshold 0.
                                if (ok) {
                                    // the value falls back to 0 if it does not parse
                                    int lastThreshold = 0;
                                    try {
                                        lastThreshold = Integer.parseInt(entryValue);
                                    } catch (Exception ignored) {
                                    }
                                    c = new MyConditionMemory(g, s1.name, s1.sensorId, lastThreshold, idx2);
                                }


                            } else if (parts[4].equalsIgnoreCase("lastupdated")) {
                                if (time.equalsIgnoreCase("dx")) {
                                    c = new MyConditionMemory(g, s1.name, s1.sensorId);
                                } else if (time.equalsIgnoreCase("ddx")) {
                                    c = new MyConditionMemory(g, s1.name, s1.sensorId, entryValue);
                                }
                            }
                        }
                    }
                    // -- flag
                    if (s1 instanceof MySensorGenericFlag) {
                        if (parts[3].equalsIgnoreCase("state")) {
                            if (parts[4].equalsIgnoreCase("flag")) {
                                if (time.equalsIgnoreCase("eq")) {
                                    // Only a case-insensitive "true" yields true. Other text gives
                                    // false.
                                    boolean state = entryValue.equalsIgnoreCase("true");
                                    c = new MyConditionFlag(g, s1.name, s1.sensorId, state);

                                } else if (time.equalsIgnoreCase("dx")) {
                                    c = new MyConditionFlag(g, s1.name, s1.sensorId);
                                    c.setModeByName("flag");
                                } else if (time.equalsIgnoreCase("ddx")) {
                                    c = new MyConditionFlag(g, s1.name, s1.sensorId, entryValue);
                                    c.setModeByName("flag");
                                }
                            } else if (parts[4].equalsIgnoreCase("lastupdated")) {
                                if (time.equalsIgnoreCase("dx")) {
                                    c = new MyConditionFlag(g, s1.name, s1.sensorId);
                                } else if (time.equalsIgnoreCase("ddx")) {
                                    c = new MyConditionFlag(g, s1.name, s1.sensorId, entryValue);
                                }
                            }
                        }
                    }
                    // --- light state
                    if (s1 instanceof MySensorLightstate) {
                        if (parts[3].equalsIgnoreCase("state")) {
                            if (parts[4].equalsIgnoreCase("status")) {
                                // The sentinel -100000 marks a parse failure. The operator is
                                // ignored except when the value is 255.
                                idx = -100000;
                                try {
                                    idx = Integer.parseInt(entryValue);
                                } catch (Exception ignored) {
                                }
                                if (idx > -100000) {
                                    // Only the value 255 is adjusted by the operator: "lt 255"
                                    // becomes 0 and "gt 255" becomes 256. "eq 255", and every
                                    // other value, is passed through as parsed.
                                    if (idx == 255) {
                                        // "lt 255" maps to 0, "gt 255" maps to 256
                                        if (time.equalsIgnoreCase("lt")) {
                                            idx = 0;
                                        } else if (time.equalsIgnoreCase("gt")) {
                                            idx = 256;
                                        }
                                    }
                                    c = new MyConditionState(g, s1.sensorId, idx);
                                }
                            }
                        }
                    }
                }
            }
        } else if (parts.length >= 3) {
            // Matches paths such as "/config/localtime", which splits into 3 parts.
            if (parts[1].equalsIgnoreCase("config") && parts[2].equalsIgnoreCase("localtime")) {
                // === time condition ===
                idx = -1;
                // "in" gives 0 and "not in" gives 1. Any other operator, or an empty operand,
                // yields no time condition.
                if (time.equalsIgnoreCase("in")) {
                    idx = 0;
                } else if (time.equalsIgnoreCase("not in")) {
                    idx = 1;
                }
                if (idx > -1 && entryValue.length() > 0) {
                    int weekDays = 0;
                    String range = entryValue;

                    // The operand has the form "T08:00:00/T17:00:00", optionally prefixed by a
                    // weekday number, as in "W124/T08:00:00/T17:00:00". After the prefix is
                    // stripped, weekDays is 124 and the remainder is split at its next '/'.
                    idx2 = range.indexOf('/');
                    if (idx2 > -1) {
                        if (range.charAt(0) == 'W' || range.charAt(0) == 'w') {
                            try {
                                ns = range.substring(1, idx2);
                                // If the digits after W do not parse, weekDays stays 0, but the
                                // range is still stripped and parsed.
                                weekDays = Integer.parseInt(ns);
                            } catch (Exception ignored) {
                            }
                            range = range.substring(idx2 + 1);
                            idx2 = range.indexOf('/');
                        }
                        // If no '/' is left after the W prefix, idx2 is -1 and substring throws.
                        // Both parts then become "" and no condition is created.
                        try {
                            ns = range.substring(0, idx2);
                            s = range.substring(idx2 + 1);
                        } catch (Exception e) {
                            ns = "";
                            s = "";
                        }

                        if (ns.length() > 0 && s.length() > 0) {
                            // The pattern consumes the literal 'T' and yields a Date for that time
                            // of day. Either part failing to parse leaves its Date null, which
                            // skips creation.
                            DateFormat df = new SimpleDateFormat("'T'HH:mm:ss");
                            Date t1 = null, t2 = null;
                            try {
                                t1 = df.parse(ns);
                                t2 = df.parse(s);
                            } catch (Exception ignored) {
                            }
                            if (t1 != null && t2 != null) {
                                c = new MyConditionTime(g, idx, t1, t2, weekDays);
                            }
                        }
                    }
                }
            }
        }

        // The fallback keeps the raw path, operator, operand and JSON text, so every input gives a
        // non-null condition. If serialising the JSON throws, the JSON text is "".
        if (c == null) {
            s = "";
            try {
                s = jCondition.toString();
            } catch (Exception ignored) {
            }
            c = new MyConditionUnknown(g, pathName, time, entryValue, s);
        }

        return c;
    }

    /**
     * Reads strings such as "PT01:30:05" as 1*3600 + 30*60 + 5 = 5405 seconds. Any string that
     * does not start with P or p, or fails to parse, gives 0. An empty string throws at charAt(0).
     */
    static public int parseDurationSeconds(String value) {
        int r = 0;
        DateFormat df;
        Date dd;
        if (value.charAt(0) == 'P' || value.charAt(0) == 'p') {
            df = new SimpleDateFormat("'PT'HH:mm:ss",Locale.ROOT);
            try {
                dd = df.parse(value);
                // The fields are read back with the deprecated Date getters, which use the same
                // default time zone that the parser applied, so hours, minutes and seconds come
                // back as written.
                r = dd.getHours()*3600 + dd.getMinutes() * 60 + dd.getSeconds();
            } catch (Exception ignored) {}
        }
        return r;
    }

    static public String formatDuration(int s, boolean flat) {
        // The three values from AppUtils.splitDuration are printed as two-digit, colon-separated
        // fields using the root locale. Without flat, the result gets the "PT" prefix, which is
        // the form parseDurationSeconds reads.
        int[] f = AppUtils.splitDuration(s);
        String result = String.format(Locale.ROOT,"%02d:%02d:%02d", f[0], f[1], f[2]);
        if (!flat) { result = "PT" + result; }
        return result;
    }

    public abstract String getDescription(Context context);

    public abstract int getTypeCode();

    public abstract String describeValue(String oper);

    public abstract String[] getOptions();

    public boolean hasCompoundType() {
        // Only type 1 and type 2 count as compound. In createFromPath, those types go with the
        // "dx" and "ddx" operators, which is where mode is set by name.
        return (type == 1 || type == 2);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Starts from 0 so that a name not found in getOptions() leaves mode 0. The first option that
     * matches, ignoring case, wins.
     */
    public void setModeByName(String moption) {
        this.mode = 0;
        String[] options = getOptions();
        for (int i=0; i<options.length; i++) {
            if (options[i].equalsIgnoreCase(moption)) {
                this.mode = i;
                break;
            }
        }
    }

    @Override
    public MyCondition clone() {
        try {
            // super.clone already makes a shallow copy of every field, including subclass fields.
            // The assignments below copy the same values again, and since the strings are
            // immutable, sharing them is harmless.
            MyCondition c = (MyCondition) super.clone();
            c.id = this.id;
            c.uniqueId = this.uniqueId;
            c.enabled = this.enabled;
            c.value = this.value;
            c.type = this.type;
            c.secondary = this.secondary;
            c.tertiary = this.tertiary;
            c.attribute = this.attribute;
            c.extraName = this.extraName;
            c.extraValue = this.extraValue;
            c.mode = this.mode;
            return c;
        } catch (CloneNotSupportedException e) {
            // Only reachable if Object.clone refused. Because this class implements Cloneable,
            // that does not happen for its subclasses.
            throw new AssertionError();
        }
    }

    @Override
    public int compareTo(MyCondition other) {
        int p;
        // Groups conditions by concrete class name, so every MyConditionFlag sorts before every
        // MyConditionTemp. Within a class, conditions sort by id, ignoring case.
        p = this.getClass().getSimpleName().compareTo(other.getClass().getSimpleName());
        if (p == 0) {
            p = this.id.compareToIgnoreCase(other.id);
        }
        return p;
    }
}
