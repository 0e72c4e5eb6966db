/*
 * Dialog fragment that shows a TimePicker2022 seeded from the time given to create, and passes the
 * picked values to the listener when OK is pressed. Instances come from create, which stores the
 * listener and start time in plain fields. It also retains the instance, so those fields survive a
 * configuration change instead of being lost with a recreated fragment.
 */
package de.dravilix.all4hue.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog to pick a time of hours, minutes and seconds. The result goes to the listener.
 */
public class TimePickerDialog extends DialogFragment {

    /** Receives the picked time. */
    public interface TimePickerListener {
        void onTimeSet(TimePicker2022 view, int hours, int minutes, int seconds);
    }

    private TimePickerListener listener = null;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;

    public static TimePickerDialog create(Context context, TimePickerListener listener, int hour, int minute, int second, boolean is24Hours) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hour;
        dialog.minute = minute;
        dialog.second = second;
        dialog.setRetainInstance(true);
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, "TimePickerDialog");
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained dialog from being dismissed when its
            // view is torn down during a configuration change.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built from the stored start time every time. Values turned on the wheels but not
        // confirmed are never written back to the fields.
        final TimePicker2022 picker = new TimePicker2022(getActivity(), hour, minute, second);
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onTimeSet(picker, picker.getHour(), picker.getMinute(), picker.getSecond());
                    }
                })
                .create();
    }
}
