/*
 * Models a rule condition that holds when /config/localtime falls inside the span from startTime
 * to endTime, or outside it when negated is non-zero, optionally limited by weekdays.
 * describeValue formats the span as T-prefixed 24-hour times with an optional W prefix.
 * getDescription formats the times in the device's time format and adds the in or not-in text.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyConditionTime extends MyCondition implements Serializable, Cloneable {

    public Date startTime = null;
    public Date endTime = null;
    public int weekdays = 0;
    public int negated = 0;

    /**
     * vonbis is stored as negated: 0 gives the in operator, and any other value gives not in.
     */
    public MyConditionTime( Context context, int vonbis, Date starttime, Date endtime, int weekdays ) {
        this.id = context.getString(R.string.condition_time_id);
        this.uniqueId = "";

        this.negated = vonbis;
        this.startTime = starttime;
        this.endTime = endtime;
        this.weekdays = weekdays;
    }

    @Override
    public int getTypeCode() {
        return R.drawable.ic_condition_time;
    }

    @Override
    public MyConditionTime clone() {
        MyConditionTime clonedObj = (MyConditionTime) super.clone();
        // The Date references are copied, so the clone shares the same Date objects with this
        // instance.
        clonedObj.startTime = startTime;
        clonedObj.endTime = endTime;
        clonedObj.negated = negated;
        clonedObj.weekdays = weekdays;

        return clonedObj;
    }

    @Override
    public String[] getOptions() {
        return null;
    }


    @Override
    public String describeValue(String param) {

        DateFormat df = new SimpleDateFormat("'T'HH:mm:ss", Locale.ROOT);
        String timestr = df.format(startTime) + "/" + df.format(endTime);

        // A value of 0 or 127 adds no prefix. Otherwise, for example, weekdays 31 with 08:00 to
        // 17:00 gives W031/T08:00:00/T17:00:00.
        if( weekdays > 0 && weekdays != 127 )
            timestr = String.format(Locale.ROOT, "W%03d/", weekdays) + timestr;

        return ( this.negated == 0 ) ?
                String.format("{ \"address\": \"/config/localtime\", \"operator\": \"in\", \"value\": \"%1$s\" }", timestr) :
                String.format("{ \"address\": \"/config/localtime\", \"operator\": \"not in\", \"value\": \"%1$s\" }", timestr);
    }


    @Override
    public String getDescription(Context context) {
        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
        String text = ( this.negated == 0 ) ?
            String.format(context.getString(R.string.condition_time_desc), df.format(startTime), df.format(endTime) ):
            String.format(context.getString(R.string.condition_time_desc_not), df.format(startTime), df.format(endTime) );

        // Only a generic weekdays suffix is appended; the chosen days are not listed.
        if( weekdays > 0 && weekdays != 127 ) {
            text += context.getString(R.string.condition_time_weekdays);
        }

        return text;
    }


}
