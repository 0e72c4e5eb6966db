/*
 * Lays out three NumberPickers side by side for hours 0..23, minutes 0..59 and seconds 0..59, each
 * starting at the given value. The getters read the current wheel positions.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Time picker with hours, minutes and seconds.
 */
public class TimePicker2022 extends LinearLayout {

    private final NumberPicker hours;
    private final NumberPicker minutes;
    private final NumberPicker seconds;

    public TimePicker2022(Context context, int hour, int minute, int second) {
        super(context);
        setGravity(Gravity.CENTER);
        hours = addPicker(context, 23, hour);
        minutes = addPicker(context, 59, minute);
        seconds = addPicker(context, 59, second);
    }

    private NumberPicker addPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        // The range is set before the value because NumberPicker keeps its value inside its range,
        // which starts out as 0..0.
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                // Always two digits, e.g. 7 shows as "07".
                return String.format("%02d", v);
            }
        });
        addView(picker);
        return picker;
    }

    public int getHour() {
        return hours.getValue();
    }

    public int getMinute() {
        return minutes.getValue();
    }

    public int getSecond() {
        return seconds.getValue();
    }
}
