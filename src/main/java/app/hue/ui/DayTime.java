/*
 * Holds a time of day together with a kind, and orders instances by seconds since midnight. Any
 * kind other than TIME counts as 25 hours, so it sorts after every clock time.
 */
package app.hue.ui;

import java.io.Serializable;

public class DayTime implements Serializable, Comparable {

    public TimeType type = TimeType.TIME;
    public enum TimeType {TIME,SUNSET,UNDEFINED}

    public int hours;
    public int minutes;
    public int seconds;
    public String source;
    public String text;

    public DayTime(TimeType aType, int aHours, int aMinutes, int aSeconds, String aSource, String aText) {
        type = aType;
        hours = aHours;
        minutes = aMinutes;
        seconds = aSeconds;
        source = aSource;
        text = aText;
    }

    /**
     * For example, 01:00:00 against a SUNSET value gives 3600 - 90000 = -86400, so the clock time
     * comes first; two non-TIME values compare as equal.
     */
    public int diffTime(DayTime aRhs) {
        int a = (type == TimeType.TIME) ? (hours*3600 + minutes*60 + seconds) : 25*3600;
        int b = (aRhs.type == TimeType.TIME) ? (aRhs.hours*3600 + aRhs.minutes*60 + aRhs.seconds) : 25*3600;
        return a-b;
    }

    @Override
    public int compareTo(Object aRhs) {
        // Any argument that is not a DayTime throws ClassCastException.
        return diffTime((DayTime) aRhs);
    }
}
