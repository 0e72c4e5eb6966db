/*
 * Holds the app's user preferences and effect settings as public fields and converts them to and
 * from a line-based text form. applySetting takes one line already split into tokens ("setting",
 * key, value, and sometimes more), picks a branch by key, validates or clamps numbers, and stores
 * the value either here or on the given Bridge. writeSettings writes fields back as "setting key
 * value" lines that applySetting reads. The constructor sets ratingHours from the package install
 * time, and a later rating_hours line replaces it. Only effectAborted and busy are guarded by
 * locks.
 */
package de.dravilix.all4hue.data;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import effects.EffectLight;

/**
 * Callers read and write most fields directly with no synchronization; the two private fields are
 * reached through their own lock objects.
 */
public class AppSettings {

    public boolean lightsFastOff = false;
    public int fragment = 0;

    public boolean ratingDontShow = false;
    public boolean ratingDone = false;
    /**
     * The constructor sets this to whole hours since the epoch at first install; a stored
     * rating_hours line read later by applySetting replaces that value.
     */
    public int ratingHours = 0; // Will be overridden by firstInstallTime from PackageManager

    public boolean legacyFlag = false;
    public boolean showAllScenes2020 = true;
    public boolean usSystem = false;

    public boolean spareFlagI = true;

    public boolean headerQa = true;
    public boolean qaSections = true;

    public boolean headerOutlook = true;
    public boolean lightsSections = true;
    public boolean lightsSmall = false;
    public boolean headerLights = true;
    public boolean groupsSections = true;
    public boolean groupsSmall = false;
    public boolean headerGroups = true;
    public boolean scenesSections = true;
    public boolean scenesSmall = false;
    public boolean headerScenes = true;
    public boolean headerSmasce = true;
    public boolean headerBev = true;
    public boolean headerScenesOverview = true;
    public boolean headerAlarms = true;
    public boolean headerTimers = true;
    public boolean headerRules = true;
    public boolean headerSensors = true;
    public boolean headerShortcuts = true;
    public boolean headerEvents = true;
    public boolean headerEffects = true;
    public boolean headerBridges = true;
    public boolean headerLog = true;

    public boolean spareFlagH = false;

    /**
     * applySetting clamps theme to 0..2, so this default is the highest value it accepts.
     */
    public int theme = 2;
    public int usageDaysCheck = 0;
    public int exceptionLimit = 0;
    public boolean connHist = false;
    /**
     * These three flags are stored together as one integer in the check_bridge line: 1, 2 and 4
     * added together.
     */
    public boolean bridgeCheckBit1 = true;
    public boolean bridgeCheckBit2 = true;
    public boolean bridgeCheckBit4 = true;

    /**
     * Nine slots. disco_freqband lines may only set indexes 0 to 8, and writeSettings writes one
     * line for each slot.
     */
    public String[] discoFreqBands = new String[]{"", "", "", "", "", "", "", "", ""};
    public String discoMac = "";
    public String discoEtMac = "";
    public String discoEtGroup = "0";
    /**
     * Raw list of EffectLight objects. Each disco_et_light line appends one entry, and
     * applySetting never clears the list.
     */
    public ArrayList discoEtLights = new ArrayList<>();

    /**
     * Holds boxed Integers. writeSettings casts each element to Integer, so any other element type
     * would throw ClassCastException while saving.
     */
    public ArrayList loopEtColors = new ArrayList<>();
    public String loopEtGroup = "0";
    /**
     * applySetting accepts only values above 20 and caps them at 120, so the stored speed stays in
     * 21..120 unless set directly.
     */
    public int loopEtSpeed = 30;
    /**
     * Accepted range on load is 1..254; higher values are capped at 254.
     */
    public int loopEtBrightness = 254;
    public boolean loopEtSynch = false;
    public String loopEtMac = "";

    /**
     * Load-time ranges are: minimum 1..128, maximum 127..255, variation 8..16. Out-of-range values
     * are either capped or ignored, depending on which bound they break.
     */
    public int bonfireEtBrMin = 48;
    public int bonfireEtBrMax = 254;
    public int bonfireEtBrVar = 12;
    public int bonfireEtColor = -24788;
    public String bonfireEtGroup = "0";
    public String bonfireEtMac = "";

    /**
     * On load, only values from 1000 to 30000 inclusive are taken; anything else keeps the current
     * value.
     */
    public int timeoutEffects = 5000;
    public boolean keepAwake = false;

    /**
     * resetEffectAborted and getEffectAborted read and write this counter only while holding
     * effectAbortedLock.
     */
    private int effectAborted = 0;
    private final Object effectAbortedLock = new Object();
    /**
     * Written only inside busyLock by setBusy.
     */
    private boolean busy = false;
    private final Object busyLock = new Object();

    public boolean effectAbortedSuppress = true;
    public int appVersion = 0;
    public int permInfoShown = 0;
    public boolean doubleBack = false;
    public boolean allowUnsupported = false;
    /**
     * Six Integer entries. A frag_order line replaces all of them, and writeSettings writes them
     * all on one line.
     */
    public ArrayList fragOrder = new ArrayList<>(Arrays.asList(new Integer[]{0, 1, 2, 3, 4, 5}));
    /**
     * Six Integer entries, in the same slots as fragOrder. A frag_shown line restores them.
     */
    public ArrayList fragShown = new ArrayList<>(Arrays.asList(new Integer[]{0, 1, 1, 1, 1, 1}));
    public int connType = 0;
    public boolean analytics = false;
    public boolean analyticsAsked = false;
    public boolean tvShowQa = true;
    public long tvChannelId = 0L;
    public int httpPort = 80;
    public int httpsPort = 443;
    public int offerId = 0;
    /**
     * A value of -1 cannot be restored from a saved line, because the parser accepts only values
     * of 0 or more. A saved "qcid -1" therefore leaves the field at its -1 default.
     */
    public int qcId = -1;

    /**
     * Uses the same lock as getEffectAborted, so a reset on one thread is seen by a later read on
     * another.
     */
    public void resetEffectAborted() {
        synchronized (effectAbortedLock) {
            this.effectAborted = 0;
        }
    }

    public int getEffectAborted() {
        synchronized (effectAbortedLock) {
            return this.effectAborted;
        }
    }

    /**
     * Restores the display and behaviour preferences to their initializer values. Rating,
     * analytics, effect configuration, fragOrder and fragShown, connType, allowUnsupported and the
     * version fields are not changed.
     */
    public void resetDefaults() {
        this.lightsFastOff = false;
        this.showAllScenes2020 = true;
        this.tvShowQa = true;

        this.usSystem = false;

        this.spareFlagI = true;

        this.theme = 2;

        this.lightsSections = true;
        this.lightsSmall = false;
        this.groupsSections = true;
        this.groupsSmall = false;
        this.scenesSections = true;
        this.scenesSmall = false;

        this.headerQa = true;
        this.qaSections = true;

        this.headerOutlook = true;
        this.headerLights = true;
        this.headerGroups = true;
        this.headerScenes = true;
        this.headerSmasce = true;
        this.headerBev = true;
        this.headerScenesOverview = true;
        this.headerAlarms = true;
        this.headerTimers = true;
        this.headerRules = true;
        this.headerSensors = true;
        this.headerShortcuts = true;
        this.headerEvents = true;
        this.headerEffects = true;
        this.headerBridges = true;
        this.headerLog = true;

        this.permInfoShown = 0;
        this.exceptionLimit = 0;

        this.timeoutEffects = 5000;

        this.doubleBack = false;
    }

    /**
     * Holding busyLock makes the new value visible to other threads that take the same lock.
     */
    public void setBusy(boolean val) {
        synchronized (this.busyLock) {
            this.busy = val;
        }
    }

    /**
     * Reads one tokenized settings line. parms must hold Strings: index 0 is the marker, 1 the
     * key, 2 the value, and some keys use extra tokens. Bridge-specific keys are skipped when
     * bridge is null, and unknown keys do nothing. Most numeric keys use the value -1 as a "not
     * parsed" marker and then check a range, so bad input keeps the current field value.
     */
    public void applySetting(List parms, Bridge bridge) {
        // A list with fewer than three tokens, or one whose first token is not "setting", is
        // ignored completely.
        if (parms.size() >= 3) {
            if (parms.get(0).equals("setting")) {
                String key = (String) parms.get(1);
                String value = (String) parms.get(2);
                // Each boolean key compares this lowercased copy with "true". "TRUE" or "True"
                // gives true; any other text, such as "yes" or "1", gives false.
                String valueLower = value.toLowerCase();

                // unique and address change the bridge's settings object rather than this class,
                // and they do nothing without a bridge.
                if (key.equals("unique")) {
                    if (bridge != null) {
                        bridge.getSettings().setMacRaw(value);
                    }
                } else if (key.equals("app_version")) {
                    // val starts at -1 and must be above 0. "0", negative numbers and non-numeric
                    // text all leave appVersion unchanged.
                    int val = -1;
                    try {val = Integer.parseInt(value);} catch (Exception ignored) {};
                    if (val > 0) this.appVersion = val;
                } else if (key.equals("offerid")) {
                    // Here 0 is accepted, unlike app_version; only negative or unparsable values
                    // are ignored.
                    int val = -1;
                    try {val = Integer.parseInt(value);} catch (Exception ignored) {};
                    if (val > -1) this.offerId = val;
                } else if (key.equals("qcid")) {
                    int val = -1;
                    try {val = Integer.parseInt(value);} catch (Exception ignored) {};
                    if (val > -1) this.qcId = val;
                } else if (key.equals("perm_info_shown")) {
                    int val = -1;
                    try {val = Integer.parseInt(value);} catch (Exception ignored) {};
                    if (val > -1) this.permInfoShown = val;
                } else if (key.equals("address")) {
                    if (bridge != null) {
                        bridge.getSettings().setSerialNumber(value);
                    }
                } else if (key.equals("fragment")) {
                    // No catch here, so non-numeric text throws NumberFormatException out of
                    // applySetting.
                    this.fragment = Integer.parseInt(value);
                } else if (key.equals("flash_on_call")) {
                    if (bridge != null) {
                        try {
                            // On a parse failure the three flash_on_* counts are set to 0 instead
                            // of keeping their old value. The other numeric keys keep the old
                            // value instead.
                            bridge.flashOnCall = Integer.parseInt(value);
                        } catch (Exception e) {
                            bridge.flashOnCall = 0;
                        }
                    }
                } else if (key.equals("flash_on_call_group")) {
                    if (bridge != null) bridge.flashOnCallGroup = value;
                } else if (key.equals("flash_on_sms")) {
                    if (bridge != null) {
                        try {
                            bridge.flashOnSms = Integer.parseInt(value);
                        } catch (Exception e) {
                            bridge.flashOnSms = 0;
                        }
                    }
                } else if (key.equals("flash_on_sms_group")) {
                    if (bridge != null) bridge.flashOnSmsGroup = value;
                } else if (key.equals("flash_on_app")) {
                    if (bridge != null) {
                        try {
                            bridge.flashOnApp = Integer.parseInt(value);
                        } catch (Exception e) {
                            bridge.flashOnApp = 0;
                        }
                    }
                } else if (key.equals("flash_on_app_group")) {
                    if (bridge != null) bridge.flashOnAppGroup = value;
                } else if (key.equals("flash_on_app_list")) {
                    // Each line adds one entry to the bridge's list, so several lines build up the
                    // list and repeated lines add duplicates.
                    if (bridge != null) bridge.flashOnAppList.add(value);
                } else if (key.equals("disco_freqband")) {
                    // Needs a fourth token. The value is the slot index and parms.get(3) is the
                    // text stored. For example, ["setting","disco_freqband","3","x"] sets slot 3,
                    // while an index of 9 or a non-numeric index is ignored.
                    if (parms.size() >= 4) {
                        int index = -1;
                        try {index = Integer.parseInt(value);} catch (Exception ignored) {};
                        if ((index >= 0) && (index < this.discoFreqBands.length)) {
                            value = (String) parms.get(3);
                            this.discoFreqBands[index] = value;
                        }
                    }
                } else if (key.equals("loop_et_color")) {
                    // ok tells a real 0 apart from a failed parse. Every valid line appends a
                    // color, and the list is never cleared here.
                    boolean ok = false;
                    int l = 0;
                    try {
                        l = Integer.parseInt(value);
                        ok = true;
                    } catch (Exception ignored) {}
                    if (ok) this.loopEtColors.add(l);
                } else if (key.equals("loop_et_group")) {
                    this.loopEtGroup = value;
                } else if (key.equals("loop_et_speed")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // For example, "150" stores 120, "60" stores 60, and "15" or "abc" leaves
                    // loopEtSpeed unchanged.
                    if (i > 20) this.loopEtSpeed = i > 120 ? 120 : i;
                } else if (key.equals("loop_et_brightness")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // For example, "300" stores 254 and "0" is ignored.
                    if (i > 0) this.loopEtBrightness = i > 254 ? 254 : i;
                } else if (key.equals("loop_et_synch")) {
                    if (valueLower.equals("true")) {
                        this.loopEtSynch = true;
                    } else {
                        this.loopEtSynch = false;
                    }
                } else if (key.equals("loop_et_mac")) {
                    this.loopEtMac = value;
                } else if (key.equals("bonfire_et_br_min")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // For example, "200" stores 128, and "0" or a negative value is ignored.
                    if (i > 0) this.bonfireEtBrMin = i > 128 ? 128 : i;
                } else if (key.equals("bonfire_et_br_max")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // The lower bound 127 rejects values rather than raising them: "100" is
                    // ignored, "300" stores 255.
                    if (i >= 127) this.bonfireEtBrMax = i > 255 ? 255 : i;
                } else if (key.equals("bonfire_et_br_var")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // For example, "20" stores 16 and "5" is ignored.
                    if (i >= 8) this.bonfireEtBrVar = i > 16 ? 16 : i;
                } else if (key.equals("bonfire_et_color")) {
                    try {this.bonfireEtColor = Integer.parseInt(value);} catch (Exception ignored) {}
                } else if (key.equals("bonfire_et_group")) {
                    this.bonfireEtGroup = value;
                } else if (key.equals("bonfire_et_mac")) {
                    this.bonfireEtMac = value;
                } else if (key.equals("rating_dont_show")) {
                    if (valueLower.equals("true")) {
                        this.ratingDontShow = true;
                    } else {
                        this.ratingDontShow = false;
                    }
                } else if (key.equals("analytics")) {
                    if (valueLower.equals("true")) {
                        this.analytics = true;
                    } else {
                        this.analytics = false;
                    }
                } else if (key.equals("analyticsasked")) {
                    if (valueLower.equals("true")) {
                        this.analyticsAsked = true;
                    } else {
                        this.analyticsAsked = false;
                    }
                } else if (key.equals("rating_done")) {
                    if (valueLower.equals("true")) {
                        this.ratingDone = true;
                    } else {
                        this.ratingDone = false;
                    }
                } else if (key.equals("show_all_scenes_2020")) {
                    if (valueLower.equals("true")) {
                        this.showAllScenes2020 = true;
                    } else {
                        this.showAllScenes2020 = false;
                    }
                } else if (key.equals("tv_show_qa")) {
                    if (valueLower.equals("true")) {
                        this.tvShowQa = true;
                    } else {
                        this.tvShowQa = false;
                    }
                } else if (key.equals("tv_channel_id")) {
                    // Parsed as an int and then widened to long. A value outside int range fails
                    // to parse and leaves tvChannelId unchanged.
                    try {this.tvChannelId = Integer.parseInt(value);} catch (Exception ignored) {}
                } else if (key.equals("us_system")) {
                    if (valueLower.equals("true")) {
                        this.usSystem = true;
                    } else {
                        this.usSystem = false;
                    }
                } else if (key.equals("rating_hours")) {
                    try {this.ratingHours = Integer.parseInt(value);} catch (Exception ignored) {}
                } else if (key.equals("theme")) {
                    // A parse failure keeps the current theme, and the clamp still runs
                    // afterwards. "5" gives 2, "-3" gives 0, and "abc" keeps the current value.
                    try {this.theme = Integer.parseInt(value);} catch (Exception ignored) {}
                    if (this.theme > 2) {
                        this.theme = 2;
                    }
                    if (this.theme < 0) {
                        this.theme = 0;
                    }
                } else if (key.equals("event_wifi")) {
                    // Needs at least five tokens and a bridge. The value token is the event index
                    // and must be 0 or more.
                    if (parms.size() >= 5 && bridge != null) {
                        int ei = -1;
                        try { ei = Integer.parseInt(value);} catch (Exception ignored) {};
                        if (ei >= 0) {
                            WifiEvent ev = null;
                            boolean isNew = true;
                            // Looks for an existing event with the same eventIndex, so a repeated
                            // index updates that event instead of adding a second one.
                            for (int i = 0; i < bridge.wifiEvents.size(); i++) {
                                ev = (WifiEvent) bridge.wifiEvents.get(i);
                                if (ev.eventIndex == ei) {
                                    isNew = false;
                                    break;
                                }
                            }
                            // ev is null only when the list is empty. After a loop with no match,
                            // ev points at the last element but isNew is still true, so a new
                            // event is created in that case too.
                            if (ev == null || isNew) {
                                ev = new WifiEvent(ei);
                                // The new event reads its own fields from the complete token list
                                // before it is added to the bridge.
                                ev.parseLine(parms);
                                bridge.wifiEvents.add(ev);
                            } else {
                                ev.parseLine(parms);
                            }
                        }
                    }
                } else if (key.equals("lights_fast_off")) {
                    if (valueLower.equals("true")) {
                        this.lightsFastOff = true;
                    } else {
                        this.lightsFastOff = false;
                    }
                } else if (key.equals("double_back")) {
                    if (valueLower.equals("true")) {
                        this.doubleBack = true;
                    } else {
                        this.doubleBack = false;
                    }
                } else if (key.equals("allow_unsupported")) {
                    // Same rule as the if/else boolean keys: only a case-insensitive "true" sets
                    // the flag.
                    this.allowUnsupported = valueLower.equals("true");
                } else if (key.equals("device_time1")) {
                    if (bridge != null) {
                        try {
                            bridge.deviceTime1 = Integer.parseInt(value);
                        } catch (Exception ignored) {}
                    }
                } else if (key.equals("device_time2")) {
                    if (bridge != null) {
                        try {
                            bridge.deviceTime2 = Integer.parseInt(value);
                        } catch (Exception ignored) {}
                    }

                } else if (key.equals("check_bridge")) {
                    // Bit flags: 1, 2 and 4
                    int i = 0;
                    // b is set only after a successful parse, so bad text leaves all three bits
                    // unchanged instead of clearing them. For example, "6" gives bit1 false, bit2
                    // true and bit4 true.
                    boolean b = false;
                    try {
                        i = Integer.parseInt(value);
                        b = true;
                    } catch (Exception ignored) {}
                    if (b) {
                        this.bridgeCheckBit1 = (i & 1) > 0;
                        this.bridgeCheckBit2 = (i & 2) > 0;
                        this.bridgeCheckBit4 = (i & 4) > 0;
                    }

                } else if (key.equals("disco_mac")) {
                    this.discoMac = value;

                } else if (key.equals("disco_et_mac")) {
                    this.discoEtMac = value;
                } else if (key.equals("disco_et_group")) {
                    this.discoEtGroup = value;
                } else if (key.equals("disco_et_light")) {
                    // Needs six tokens: parms 2 to 5 are passed to EffectLight. The tokens at 4
                    // and 5 must both parse as ints, or the line is dropped without adding
                    // anything.
                    if (parms.size() >= 6) {
                        String group = (String) parms.get(3);
                        String id = (String) parms.get(4);
                        String rt = (String) parms.get(5);
                        boolean ok = false;
                        int l = 0;
                        int rty = 0;
                        try {
                            l = Integer.parseInt(id);
                            rty = Integer.parseInt(rt);
                            ok = true;
                        } catch (Exception ignored) {}
                        if (ok) {
                            EffectLight effLi = new EffectLight(value, group, l, rty);
                            this.discoEtLights.add(effLi);
                        }
                    }
                } else if (key.equals("timeout_effects")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // Values outside 1000..30000, or text that does not parse, leave
                    // timeoutEffects unchanged. For example, "500" is ignored.
                    if (i >= 1000 && i <= 30000) this.timeoutEffects = i;
                } else if (key.equals("effect_aborted")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // Only values of 0 or more are stored. Negative or non-numeric text keeps the
                    // current count.
                    if (i > -1) this.effectAborted = i;
                } else if (key.equals("effect_aborted_suppress")) {
                    if (valueLower.equals("true")) {
                        this.effectAbortedSuppress = true;
                    } else {
                        this.effectAbortedSuppress = false;
                    }

                } else if (key.equals("lights_sections")) {
                    if (valueLower.equals("true")) {
                        this.lightsSections = true;
                    } else {
                        this.lightsSections = false;
                    }
                } else if (key.equals("lights_small")) {
                    if (valueLower.equals("true")) {
                        this.lightsSmall = true;
                    } else {
                        this.lightsSmall = false;
                    }
                } else if (key.equals("groups_sections")) {
                    if (valueLower.equals("true")) {
                        this.groupsSections = true;
                    } else {
                        this.groupsSections = false;
                    }
                } else if (key.equals("groups_small")) {
                    if (valueLower.equals("true")) {
                        this.groupsSmall = true;
                    } else {
                        this.groupsSmall = false;
                    }
                } else if (key.equals("scenes_sections")) {
                    if (valueLower.equals("true")) {
                        this.scenesSections = true;
                    } else {
                        this.scenesSections = false;
                    }
                } else if (key.equals("qa_sections")) {
                    if (valueLower.equals("true")) {
                        this.qaSections = true;
                    } else {
                        this.qaSections = false;
                    }
                } else if (key.equals("scenes_small")) {
                    if (valueLower.equals("true")) {
                        this.scenesSmall = true;
                    } else {
                        this.scenesSmall = false;
                    }

                } else if (key.equals("usage_days_check")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // 0 and above are accepted; the -1 marker blocks bad input.
                    if (i > -1) this.usageDaysCheck = i;
                } else if (key.equals("exception")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // The key is "exception" but the value goes into exceptionLimit, with the same
                    // non-negative rule.
                    if (i > -1) this.exceptionLimit = i;
                } else if (key.equals("connhist")) {
                    if (valueLower.equals("true")) {
                        this.connHist = true;
                    } else {
                        this.connHist = false;
                    }
                } else if (key.equals("conntype")) {
                    int i = -1;
                    try {i = Integer.parseInt(value);} catch (Exception ignored) {}
                    // Any non-negative connection type is accepted; its upper bound is not checked
                    // here.
                    if (i > -1) this.connType = i;

                } else if (key.equals("header_alarms")) {
                    if (valueLower.equals("true")) {
                        this.headerAlarms = true;
                    } else {
                        this.headerAlarms = false;
                    }
                } else if (key.equals("header_bridges")) {
                    if (valueLower.equals("true")) {
                        this.headerBridges = true;
                    } else {
                        this.headerBridges = false;
                    }
                } else if (key.equals("header_effects")) {
                    if (valueLower.equals("true")) {
                        this.headerEffects = true;
                    } else {
                        this.headerEffects = false;
                    }
                } else if (key.equals("header_events")) {
                    if (valueLower.equals("true")) {
                        this.headerEvents = true;
                    } else {
                        this.headerEvents = false;
                    }
                } else if (key.equals("header_groups")) {
                    if (valueLower.equals("true")) {
                        this.headerGroups = true;
                    } else {
                        this.headerGroups = false;
                    }
                } else if (key.equals("header_lights")) {
                    if (valueLower.equals("true")) {
                        this.headerLights = true;
                    } else {
                        this.headerLights = false;
                    }
                } else if (key.equals("header_log")) {
                    if (valueLower.equals("true")) {
                        this.headerLog = true;
                    } else {
                        this.headerLog = false;
                    }
                } else if (key.equals("header_rules")) {
                    if (valueLower.equals("true")) {
                        this.headerRules = true;
                    } else {
                        this.headerRules = false;
                    }
                } else if (key.equals("header_scenes")) {
                    if (valueLower.equals("true")) {
                        this.headerScenes = true;
                    } else {
                        this.headerScenes = false;
                    }
                } else if (key.equals("header_smasce")) {
                    if (valueLower.equals("true")) {
                        this.headerSmasce = true;
                    } else {
                        this.headerSmasce = false;
                    }
                } else if (key.equals("header_bev")) {
                    if (valueLower.equals("true")) {
                        this.headerBev = true;
                    } else {
                        this.headerBev = false;
                    }
                } else if (key.equals("header_scenes_overview")) {
                    if (valueLower.equals("true")) {
                        this.headerScenesOverview = true;
                    } else {
                        this.headerScenesOverview = false;
                    }
                } else if (key.equals("header_sensors")) {
                    if (valueLower.equals("true")) {
                        this.headerSensors = true;
                    } else {
                        this.headerSensors = false;
                    }
                } else if (key.equals("header_shortcuts")) {
                    if (valueLower.equals("true")) {
                        this.headerShortcuts = true;
                    } else {
                        this.headerShortcuts = false;
                    }
                } else if (key.equals("header_timers")) {
                    if (valueLower.equals("true")) {
                        this.headerTimers = true;
                    } else {
                        this.headerTimers = false;
                    }
                } else if (key.equals("header_outlook")) {
                    if (valueLower.equals("true")) {
                        this.headerOutlook = true;
                    } else {
                        this.headerOutlook = false;
                    }
                } else if (key.equals("header_qa")) {
                    if (valueLower.equals("true")) {
                        this.headerQa = true;
                    } else {
                        this.headerQa = false;
                    }

                } else if (key.equals("frag_order")) {
                    // Needs the key plus six numbers at indexes 2 to 7. The list is cleared first,
                    // and entries that fail to parse are skipped. One bad token therefore leaves
                    // fewer than six entries, for example five for "0 1 x 3 4 5".
                    if (parms.size() >= 8) {
                        this.fragOrder.clear();
                        for (int i = 0; i < 6; i++) {
                            // The loop reuses value, so the first number read is the same token
                            // that was parsed as the value.
                            value = (String) parms.get(i + 2);
                            try {
                                int v = Integer.parseInt(value);
                                this.fragOrder.add(v);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else if (key.equals("frag_shown")) {
                    // Same rules as frag_order: clear first, read six tokens from index 2, and
                    // skip any that do not parse.
                    if (parms.size() >= 8) {
                        this.fragShown.clear();
                        for (int i = 0; i < 6; i++) {
                            value = (String) parms.get(i + 2);
                            try {
                                int v = Integer.parseInt(value);
                                this.fragShown.add(v);
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes settings as "setting key value" lines, in the text form applySetting reads, using the
     * platform default charset. Any write that fails throws IOException and leaves the earlier
     * lines already written. Bridge-specific keys such as unique or the flash_on_* keys are not
     * written here.
     */
    public void writeSettings(Context ctx, FileOutputStream fos) throws IOException {
        String s;

        s = "setting fragment " + Integer.toString(this.fragment) + "\n";
        fos.write(s.getBytes());

        // Writes one line for each slot, so nine lines, each with its index so applySetting can
        // put it back in the same slot.
        String freqBand = "";
        for (int i = 0; i < this.discoFreqBands.length; i++) {
            freqBand = this.discoFreqBands[i];
            s = "setting disco_freqband " + Integer.toString(i) + " " + freqBand + "\n";
            fos.write(s.getBytes());
        }
        // The MAC values are written inside double quotes. disco_et_mac is written only when it is
        // not empty, while disco_mac is always written.
        fos.write(("setting disco_mac \"" + this.discoMac + "\"\n").getBytes());
        if (this.discoEtMac.length() > 0) {
            fos.write(("setting disco_et_mac \"" + this.discoEtMac + "\"\n").getBytes());
        }
        s = "setting disco_et_group " + this.discoEtGroup + "\n";
        fos.write(s.getBytes());

        if (this.discoEtLights.size() > 0) {
            EffectLight effLi = null;
            for (int i = 0; i < this.discoEtLights.size(); i++) {
                effLi = (EffectLight) this.discoEtLights.get(i);
                if (effLi.mode > 0) { // Only save if a realtype has been detected
                    // Writes four fields after the key. On reading, applySetting passes these
                    // tokens, in the same order, to the EffectLight constructor.
                    s = "setting disco_et_light " +
                            "\"" + effLi.groupId + "\" " +
                            "\"" + effLi.lightId + "\" " +
                            Integer.toString(effLi.color) + " " +
                            Integer.toString(effLi.mode) +
                            "\n";
                    fos.write(s.getBytes());
                }
            }
        }

        // Writes one line per color, matching how applySetting appends one color per line.
        for (int i = 0; i < this.loopEtColors.size(); i++) {
            s = "setting loop_et_color " + Integer.toString((Integer) this.loopEtColors.get(i)) + "\n";
            fos.write(s.getBytes());
        }
        s = "setting loop_et_speed " + Integer.toString(this.loopEtSpeed) + "\n";
        fos.write(s.getBytes());
        s = "setting loop_et_brightness " + Integer.toString(this.loopEtBrightness) + "\n";
        fos.write(s.getBytes());
        s = "setting loop_et_group " + this.loopEtGroup + "\n";
        fos.write(s.getBytes());
        s = "setting loop_et_synch " + Boolean.toString(this.loopEtSynch) + "\n";
        fos.write(s.getBytes());
        s = "setting loop_et_mac \"" + this.loopEtMac + "\"\n";
        fos.write(s.getBytes());

        s = "setting bonfire_et_br_min " + Integer.toString(this.bonfireEtBrMin) + "\n";
        fos.write(s.getBytes());
        s = "setting bonfire_et_br_max " + Integer.toString(this.bonfireEtBrMax) + "\n";
        fos.write(s.getBytes());
        s = "setting bonfire_et_br_var " + Integer.toString(this.bonfireEtBrVar) + "\n";
        fos.write(s.getBytes());
        s = "setting bonfire_et_color " + Integer.toString(this.bonfireEtColor) + "\n";
        fos.write(s.getBytes());
        s = "setting bonfire_et_group \"" + this.bonfireEtGroup + "\"\n";
        fos.write(s.getBytes());
        s = "setting bonfire_et_mac \"" + this.bonfireEtMac + "\"\n";
        fos.write(s.getBytes());

        s = "setting rating_done " + Boolean.toString(this.ratingDone) + "\n";
        fos.write(s.getBytes());

        s = "setting rating_dont_show " + Boolean.toString(this.ratingDontShow) + "\n";
        fos.write(s.getBytes());

        s = "setting analytics " + Boolean.toString(this.analytics) + "\n";
        fos.write(s.getBytes());
        s = "setting analyticsasked " + Boolean.toString(this.analyticsAsked) + "\n";
        fos.write(s.getBytes());

        s = "setting rating_hours " + Integer.toString(this.ratingHours) + "\n";
        fos.write(s.getBytes());

        s = "setting theme " + Integer.toString(this.theme) + "\n";
        fos.write(s.getBytes());

        s = "setting show_all_scenes_2020 " + Boolean.toString(this.showAllScenes2020) + "\n";
        fos.write(s.getBytes());
        s = "setting tv_show_qa " + Boolean.toString(this.tvShowQa) + "\n";
        fos.write(s.getBytes());
        s = "setting tv_channel_id " + Long.toString(this.tvChannelId) + "\n";
        fos.write(s.getBytes());

        s = "setting us_system " + Boolean.toString(this.usSystem) + "\n";
        fos.write(s.getBytes());

        // The cast requires the application context to be GlobalData. The running build's
        // versionCode is written instead of the loaded appVersion, and it is copied into
        // data.preferences.appVersion first.
        GlobalData data = (GlobalData) ctx.getApplicationContext();
        data.preferences.appVersion = data.versionCode;
        s = "setting app_version " + Integer.toString(data.versionCode) + "\n";
        fos.write(s.getBytes());
        s = "setting offerid " + Integer.toString(this.offerId) + "\n";
        fos.write(s.getBytes());
        s = "setting qcid " + Integer.toString(this.qcId) + "\n";
        fos.write(s.getBytes());
        s = "setting perm_info_shown " + Integer.toString(this.permInfoShown) + "\n";
        fos.write(s.getBytes());

        s = "setting lights_fast_off " + Boolean.toString(this.lightsFastOff) + "\n";
        fos.write(s.getBytes());
        s = "setting double_back " + Boolean.toString(this.doubleBack) + "\n";
        fos.write(s.getBytes());
        s = "setting allow_unsupported " + Boolean.toString(this.allowUnsupported) + "\n";
        fos.write(s.getBytes());

        s = "setting timeout_effects " + Integer.toString(this.timeoutEffects) + "\n";
        fos.write(s.getBytes());
        // Read without effectAbortedLock.
        s = "setting effect_aborted " + Integer.toString(this.effectAborted) + "\n";
        fos.write(s.getBytes());
        s = "setting effect_aborted_suppress " + Boolean.toString(this.effectAbortedSuppress) + "\n";
        fos.write(s.getBytes());

        // Packs the three flags back into one integer. All true gives 7; bit2 false with the
        // others true gives 5. This is the same value check_bridge decodes on load.
        int bridgeCheck = 0;
        if (this.bridgeCheckBit1) bridgeCheck += 1;
        if (this.bridgeCheckBit2) bridgeCheck += 2;
        if (this.bridgeCheckBit4) bridgeCheck += 4;
        s = "setting check_bridge " + Integer.toString(bridgeCheck) + "\n";
        fos.write(s.getBytes());

        s = "setting lights_sections " + Boolean.toString(this.lightsSections) + "\n";
        fos.write(s.getBytes());
        s = "setting lights_small " + Boolean.toString(this.lightsSmall) + "\n";
        fos.write(s.getBytes());
        s = "setting groups_sections " + Boolean.toString(this.groupsSections) + "\n";
        fos.write(s.getBytes());
        s = "setting groups_small " + Boolean.toString(this.groupsSmall) + "\n";
        fos.write(s.getBytes());
        s = "setting scenes_sections " + Boolean.toString(this.scenesSections) + "\n";
        fos.write(s.getBytes());
        s = "setting qa_sections " + Boolean.toString(this.qaSections) + "\n";
        fos.write(s.getBytes());
        s = "setting scenes_small " + Boolean.toString(this.scenesSmall) + "\n";
        fos.write(s.getBytes());

        s = "setting usage_days_check " + Integer.toString(this.usageDaysCheck) + "\n";
        fos.write(s.getBytes());
        s = "setting exception " + Integer.toString(this.exceptionLimit) + "\n";
        fos.write(s.getBytes());

        s = "setting header_alarms " + Boolean.toString(this.headerAlarms) + "\n";
        fos.write(s.getBytes());
        s = "setting header_bridges " + Boolean.toString(this.headerBridges) + "\n";
        fos.write(s.getBytes());
        s = "setting header_effects " + Boolean.toString(this.headerEffects) + "\n";
        fos.write(s.getBytes());
        s = "setting header_events " + Boolean.toString(this.headerEvents) + "\n";
        fos.write(s.getBytes());
        s = "setting header_groups " + Boolean.toString(this.headerGroups) + "\n";
        fos.write(s.getBytes());
        s = "setting header_lights " + Boolean.toString(this.headerLights) + "\n";
        fos.write(s.getBytes());
        s = "setting header_log " + Boolean.toString(this.headerLog) + "\n";
        fos.write(s.getBytes());
        s = "setting header_rules " + Boolean.toString(this.headerRules) + "\n";
        fos.write(s.getBytes());
        s = "setting header_scenes " + Boolean.toString(this.headerScenes) + "\n";
        fos.write(s.getBytes());
        s = "setting header_smasce " + Boolean.toString(this.headerSmasce) + "\n";
        fos.write(s.getBytes());
        s = "setting header_bev " + Boolean.toString(this.headerBev) + "\n";
        fos.write(s.getBytes());
        s = "setting header_scenes_overview " + Boolean.toString(this.headerScenesOverview) + "\n";
        fos.write(s.getBytes());
        s = "setting header_sensors " + Boolean.toString(this.headerSensors) + "\n";
        fos.write(s.getBytes());
        s = "setting header_shortcuts " + Boolean.toString(this.headerShortcuts) + "\n";
        fos.write(s.getBytes());
        s = "setting header_timers " + Boolean.toString(this.headerTimers) + "\n";
        fos.write(s.getBytes());
        s = "setting header_outlook " + Boolean.toString(this.headerOutlook) + "\n";
        fos.write(s.getBytes());
        s = "setting header_qa " + Boolean.toString(this.headerQa) + "\n";
        fos.write(s.getBytes());

        s = "setting connhist " + Boolean.toString(this.connHist) + "\n";
        fos.write(s.getBytes());

        s = "setting conntype " + Integer.toString(this.connType) + "\n";
        fos.write(s.getBytes());

        // Adds one number at a time. Locale.ROOT keeps the digits ASCII. For example [0,1,2,3,4,5]
        // gives "setting frag_order 0 1 2 3 4 5". A list shorter than six gives a line that
        // applySetting's eight-token check skips.
        s = "setting frag_order";
        for (int i = 0; i < this.fragOrder.size(); i++) {
            int v = (Integer) this.fragOrder.get(i);
            s = String.format(Locale.ROOT, "%s %d", s, v);
        }
        fos.write((s + "\n").getBytes());

        // Built the same way as frag_order, so the six visibility values read back into the same
        // slots.
        s = "setting frag_shown";
        for (int i = 0; i < this.fragShown.size(); i++) {
            int v = (Integer) this.fragShown.get(i);
            s = String.format(Locale.ROOT, "%s %d", s, v);
        }
        fos.write((s + "\n").getBytes());
    }

    /**
     * Starts from the field initializers and replaces only ratingHours. If the package lookup
     * fails, ratingHours stays 0.
     */
    public AppSettings(Context context) {
        PackageManager pkgManager = context.getPackageManager();
        try {
            // firstInstallTime is in milliseconds, so dividing by 3,600,000 gives whole hours
            // since the epoch. For example, 7,200,000 ms gives 2.
            this.ratingHours = (int) (pkgManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime / ((long) (3600 * 1000)));
        } catch (Exception ignored) {}
    }

}
