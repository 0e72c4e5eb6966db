/*
 * Models a bridge schedule: it parses the bridge's time string into a Date, recurrence bits,
 * random minutes and countdown seconds. It also builds display texts and sends add, update, enable
 * and delete requests by starting ServiceBridgeCommand with intents. A delaySeconds of -1 marks an
 * absolute time and anything else a countdown. recurrenceDays is a weekday bit field for absolute
 * times but a repeat count for countdowns, where 100 means always.
 */
package app.hue.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sorts by name, ignoring case, through compareByName.
 */
public class Schedule implements Serializable, Comparable {

    public String name = "";    // name of the schedule
    public String id = "";    // id of the schedule on the bridge
    public boolean active;   // on or off

    public MyAction action;      // action of this schedule
    public boolean silent;       // action should be silent

    /**
     * Monday is bit 6 and Sunday bit 0; the combined values are ORs of days, so WEEKDAYS
     * 0b01111100 is Monday to Friday.
     */
    public enum Recurrence {RECURRING_NONE (0b00000000),
        RECURRING_MONDAY (0b01000000),
        RECURRING_TUESDAY (0b00100000),
        RECURRING_WEDNESDAY (0b00010000),
        RECURRING_THURSDAY (0b00001000),
        RECURRING_FRIDAY (0b00000100),
        RECURRING_SATURDAY (0b00000010),
        RECURRING_SUNDAY (0b00000001),
        RECURRING_WEEKDAYS (0b01111100),
        RECURRING_WEEKEND (0b00000011),
        RECURRING_ALL_DAY (0b01111111);

        private int flags;

        Recurrence(int flags) {
            this.flags = flags;
        }

        public int getFlags() {
            return flags;
        }
    }

    public Date time = new Date();    // time of a fixed schedule
    public Date endDate = null;       // end date of schedule

    /**
     * Read together with delaySeconds: a day mask for absolute times, a repeat count for
     * countdowns.
     */
    public int recurrenceDays = 0;      // 0 -> no recurrence, or bit field of days
    /**
     * Filled only from an "A" part of the time string; seconds are dropped.
     */
    public int minutesOfDay = 0;          // random time (minutes of a day)
    public int delaySeconds = -1;    // delay time in seconds, -1 for a fixed time

    /**
     * sTime must be non-empty: charAt(0) throws on an empty string and null throws
     * NullPointerException. A failed parse leaves the defaults, so time stays at construction time
     * and delaySeconds stays -1, which makes the schedule read as absolute.
     */
    public Schedule(Context context, String sName, String sId, boolean bActive, MyAction aAction,
                    String sTime, boolean bSilent, String sEndDate) {
        name = sName;
        id = sId;
        active = bActive;
        action = aAction;
        silent = bSilent;

        // decode schedule time string if available

        String s;  // temporary substring
        String sClock;  // time part of the string
        DateFormat df;
        Exception e;
        boolean bRelative = false;  // countdown schedules have no random interval

        // check each schedule type

        if (sTime.charAt(0) == 'P' || sTime.charAt(0) == 'p') {   // delay of X seconds
            bRelative = true;
            df = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
            try {
                time = df.parse(sTime);
                delaySeconds = time.getHours()*3600 + time.getMinutes()*60 + time.getSeconds();
            }
            catch(Exception ex) {
                e = ex;
            }
        }

        else if (sTime.charAt(0) == 'W' || sTime.charAt(0) == 'w') {   // weekly recurring time
            // A weekly string like "W124/T07:30:00" splits into "124" and "T07:30:00"; without a
            // '/', j is -1 and substring(1, -1) throws StringIndexOutOfBoundsException.
            int j = sTime.indexOf('/');
            s = sTime.substring(1,j);  // day bit field
            sClock = sTime.substring(j+1);  // time as text
            df = new SimpleDateFormat("'T'HH:mm:ss", Locale.ROOT);
            try {
                // DateFormat.parse(String) stops at the end of the pattern, so a trailing "A..."
                // random part does not break this parse; a failure is ignored.
                time = df.parse(sClock);
            }
            catch(Exception ex) {
            }
            // overwrite date with current date
            Date d = new Date();
            // A time-only pattern parses onto the epoch day, so year, month and day are replaced
            // with today's while the clock time is kept.
            time.setYear(d.getYear());
            time.setMonth(d.getMonth());
            time.setDate(d.getDate());
            try {
                // Decimal mask: 124 is 0b01111100, the weekday flags.
                recurrenceDays = Integer.parseInt(s);
            }
            catch(Exception ex) {
                e = ex;
            }
        }

        else if (sTime.charAt(0) == 'R' || sTime.charAt(0) == 'r') { // recurring countdown
            bRelative = true;
            // "R05/PT00:01:00" gives j = 3, five repeats and 60 seconds; "R/PT00:01:00" has j = 1,
            // so recurrenceDays becomes 100.
            int j = sTime.indexOf('/');
            if (j > 1) {
                s = sTime.substring(1, j);  // repeat count
                try {
                    recurrenceDays = Integer.parseInt(s);
                } catch (Exception ex) {
                }
            }
            else recurrenceDays = 100;
            sClock = sTime.substring(j+1);
            df = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
            try {
                time = df.parse(sClock);
                delaySeconds = time.getHours()*3600 + time.getMinutes()*60 + time.getSeconds();
            }
            catch(Exception ex) {
                e = ex;
            }
        }

        else {   // fixed local time
            // Absolute time in the form yyyy-MM-ddTHH:mm:ss, read in the device's default time
            // zone.
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            try {
                time = df.parse(sTime);
            } catch (Exception ex) {
                e = ex;
            }
        }

        // check for random interval

        if (!bRelative && sTime.contains("A")) {
            s = sTime.substring(sTime.indexOf('A'));
            df = new SimpleDateFormat("'A'HH:mm:ss", Locale.ROOT);
            try {
                Date d = df.parse(s);
                minutesOfDay = d.getHours() * 60 + d.getMinutes();
            } catch (Exception ex) {
                e = ex;
            }
        }

        // if end date is filled, calculate date

        if (sEndDate != null && sEndDate.length() > 0) {
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            try {
                endDate = df.parse(sEndDate);
            }
            catch(Exception ex) {
                endDate = null;
            }
        }
    }

    /**
     * Defaults for a new schedule: name and id stay empty and time is now with seconds zeroed. A
     * countdown gets delay 0 and no recurrence; otherwise delaySeconds stays -1 with every day
     * set.
     */
    public Schedule(Context context, boolean bIsCountdown)  {

        // initialize as a new schedule

        action = null;
        silent = false;

        time.setSeconds(0);

        // countdown or recurring day time?

        if (bIsCountdown) {
            delaySeconds = 0;
            recurrenceDays = Recurrence.RECURRING_NONE.getFlags();  // no recurrence
        }
        else {
            recurrenceDays = Recurrence.RECURRING_ALL_DAY.getFlags();  // recurring
        }

        // active
        active = true;

        action = new MyActionOnOff(context, "0", context.getString(R.string.str_turn_onoff), false);
    }

    /**
     * time gets its own Date, but action and endDate are shared with aRhs, so changing either
     * object is seen by both.
     */
    public Schedule(Schedule aRhs) {
        name = aRhs.name;
        time = new Date(aRhs.time.getTime());
        id = aRhs.id;
        active = aRhs.active;
        recurrenceDays = aRhs.recurrenceDays;
        minutesOfDay = aRhs.minutesOfDay;
        delaySeconds = aRhs.delaySeconds;
        action = aRhs.action;
        silent = aRhs.silent;
        endDate = aRhs.endDate;
    }

    /**
     * action is not compared, and endDate is compared by reference. Equal but separate Date
     * objects therefore count as a difference, while copies made by the copy constructor match.
     */
    public boolean differsFrom(Schedule aRhs) {
        return !(name.equals(aRhs.name) &&
                time.getTime() == aRhs.time.getTime() &&
                id.equals(aRhs.id) &&
                active == aRhs.active &&
                endDate == aRhs.endDate &&
                recurrenceDays == aRhs.recurrenceDays &&
                minutesOfDay == aRhs.minutesOfDay &&
                silent == aRhs.silent &&
                delaySeconds == aRhs.delaySeconds);
    }

    /**
     * For an absolute time, no recurrence gives a date text and the full mask gives "every day";
     * other masks list day names. For a countdown, 100 gives "always", any other positive value a
     * repeat count, and 0 "once".
     */
    public String getDescription(Context context) {
        String etxtOutput = "";       // resulting text

        // set time and address delay or recurrence text
        String etxtText;

        if (delaySeconds == -1) {   // fixed time

            if (recurrenceDays == 0) {  // no recurrence
                DateFormat dateformat = DateFormat.getDateInstance();
                etxtText = String.format(context.getString(R.string.str_timetext_schedule_deactivating), dateformat.format(time));
            }
            else {
                if (recurrenceDays == Recurrence.RECURRING_ALL_DAY.getFlags()) {
                    etxtText = context.getString(R.string.str_timetext_every_day);
                }
                else {
                    TypedArray days = context.getResources().obtainTypedArray(R.array.array_recurrence);
                    // Array entry i stands for bit i and each match is put in front, so mask 3
                    // yields entry 1, then entry 0, each followed by a space.
                    for (int i = 0; i < days.length(); i++)
                        if ((recurrenceDays & (1 << i)) > 0)
                            etxtOutput = days.getString(i) + " " + etxtOutput;
                    etxtText = String.format(Locale.ROOT, context.getString(R.string.str_timetext_on), etxtOutput);
                }
            }
        }
        else {  // relative (count down) time

            if (recurrenceDays > 0) {
                etxtText = "";
                if (recurrenceDays == 100) {    // 100 is the code for always
                    etxtText += context.getString(R.string.str_timetext_always);
                }
                else  {
                    etxtText += String.format(context.getString(R.string.str_timetext_n_times), recurrenceDays);
                }
            } else {    // non recurring countdown
                etxtText = context.getString(R.string.str_timetext_once);
            }
        }

        return etxtText;
    }

    /**
     * Returns text only when the schedule is active, aTimeZoneDiff is non-zero and endDate is set.
     * For example, if endDate plus the offset is 10:00:00, the delay is 600 seconds and it is now
     * 10:05:00, 300 seconds remain; an expired countdown gives "".
     */
    public String getCountdownText(Context context, long aTimeZoneDiff) {
        String remainingTimeText = "";

        if (active && aTimeZoneDiff != 0 && endDate != null) {
            Date d = new Date();
            long remainingSeconds = ((endDate.getTime()+aTimeZoneDiff+ delaySeconds *1000L)-d.getTime())/1000;
            if (remainingSeconds > 0) {
                int[] timedif = AppUtils.splitDuration(remainingSeconds);
                remainingTimeText = String.format(context.getString(R.string.str_countdowntext), timedif[0], timedif[1], timedif[2]);
            }
        }
        return remainingTimeText;
    }

    @Override
    public int compareTo(Object aRhs) {
        return compareByName((Schedule) aRhs);
    }

    /**
     * Absolute times are formatted with sFormat; countdowns join their non-zero parts, so 3725
     * seconds gives "1 h, 2 min, 5 sec" and 0 gives "".
     */
    public String formatTime(Context context, String sFormat) {
        String s;

        // calculate the time as string

        if (delaySeconds == -1) {
            SimpleDateFormat df = new SimpleDateFormat();
            df.applyPattern(sFormat);
            s = df.format(time);
        }

        else {
            // The three elements are used as hours, minutes and seconds, as in getCountdownText.
            int[] values = AppUtils.splitDuration(delaySeconds);
            s = "";
            if (values[0] > 0)
                s = String.format(Locale.ROOT, "%s h", values[0]);
            if (values[1] > 0) {
                String s1 = String.format(Locale.ROOT, "%s min", values[1]);
                if (s.length() > 0) s += ", ";
                s += s1;
            }
            if (values[2] > 0) {
                String s1 = String.format(Locale.ROOT, "%s sec", values[2]);
                if (s.length() > 0) s += ", ";
                s += s1;
            }
        }

        return s;
    }

    public boolean isAbsoluteTime() {
        return delaySeconds == -1;
    }

    public int compareByName(Schedule aRhs) {
        return name.compareToIgnoreCase(aRhs.name);
    }

    @Override
    public String toString() {
        return name;
    }

    ///     calling the schedule service      ////

    public static void sendAdd(String sHostname, String sKey, String sMactoken, Context context, Schedule sChedule, String sBroadcast, int aMessageType)
    {
        // The four send methods build the same intent and differ only in their EXTRA_COMMAND
        // number and payload extras. Add sends the whole schedule as a Serializable extra.
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 23);
        i.putExtra("EXTRA_BROADCAST", sBroadcast);
        i.putExtra("EXTRA_SERIALIZABLE", sChedule);
        i.putExtra("EXTRA_MESSAGETYPE", aMessageType);
        i.putExtra("EXTRA_IP", sHostname);
        i.putExtra("EXTRA_USERNAME", sKey);
        i.putExtra("EXTRA_MAC", sMactoken);
        context.startService(i);
    }

    public static void sendUpdate(String sHostname, String sKey, String sMactoken, Context context, String scheduleId, Schedule sChedule, String sBroadcast, int aMessageType)
    {
        // Update sends the bridge id separately from the schedule object.
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 24);
        i.putExtra("EXTRA_BROADCAST", sBroadcast);
        i.putExtra("EXTRA_SCHEDULE_ID", scheduleId);
        i.putExtra("EXTRA_SERIALIZABLE", sChedule);
        i.putExtra("EXTRA_MESSAGETYPE", aMessageType);
        i.putExtra("EXTRA_IP", sHostname);
        i.putExtra("EXTRA_USERNAME", sKey);
        i.putExtra("EXTRA_MAC", sMactoken);
        context.startService(i);
    }

    public static void sendEnable(String sHostname, String sKey, String sMactoken, Context context, String scheduleId, boolean bEnable, String sBroadcast, int aMessageType)
    {
        // Enable sends only the id and the flag, not the schedule.
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 40);
        i.putExtra("EXTRA_BROADCAST", sBroadcast);
        i.putExtra("EXTRA_SCHEDULE_ID", scheduleId);
        i.putExtra("EXTRA_ENABLED", bEnable);
        i.putExtra("EXTRA_MESSAGETYPE", aMessageType);
        i.putExtra("EXTRA_IP", sHostname);
        i.putExtra("EXTRA_USERNAME", sKey);
        i.putExtra("EXTRA_MAC", sMactoken);
        context.startService(i);
    }

    public static void sendDelete(String sHostname, String sKey, String sMactoken, Context context, String scheduleId, String sBroadcast, int aMessageType)
    {
        // Delete needs only the schedule id.
        Intent i = new Intent(context, ServiceBridgeCommand.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_COMMAND", 41);
        i.putExtra("EXTRA_BROADCAST", sBroadcast);
        i.putExtra("EXTRA_SCHEDULE_ID", scheduleId);
        i.putExtra("EXTRA_MESSAGETYPE", aMessageType);
        i.putExtra("EXTRA_IP", sHostname);
        i.putExtra("EXTRA_USERNAME", sKey);
        i.putExtra("EXTRA_MAC", sMactoken);
        context.startService(i);
    }
}
