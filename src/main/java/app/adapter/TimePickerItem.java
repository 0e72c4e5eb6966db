/*
 * A list adapter with one header row and one row that shows a time as HH:MM:SS text on a tappable
 * card. Tapping the card opens a TimePickerDialog seeded with the stored hour, minute and second,
 * with this item as the dialog's callback. When a time is picked, onTimeSet stores it, rebuilds
 * the text and passes the new values to the TimeListener if one is set. The header hides its
 * subtitle area when the subtitle is empty.
 */
package app.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.TimePicker2022;
import de.dravilix.all4hue.components.TimePickerDialog;

import java.util.Locale;

public class TimePickerItem extends StatefulAdapter implements View.OnClickListener, TimePickerDialog.TimePickerListener {

    private androidx.fragment.app.FragmentActivity activity;

    private String title = null;
    private String subtitle = null;

    /**
     * Cached display text; updateText rebuilds it whenever hour, minute or second change.
     */
    private String text = "";

    private int hour;
    private int minute;
    private int second;

    private TimeListener listener = null;

    public TimePickerItem(androidx.fragment.app.FragmentActivity activity, String subtitle, String title, int h, int m, int s) {
        super(new ListItemConfig.Builder(2131624075)
                .setHeaderLayout(2131624050)
                .build());

        this.activity = activity;

        this.hour = h;
        this.minute = m;
        this.second = s;

        this.title = title;
        this.subtitle = subtitle;

        updateText();
        setHeaderShown(true);
    }

    @Override
    public boolean isSelectable(int view_type) {
        return true;
    }

    private void updateText() {

        // Pads each field to two digits; for example, 7, 5 and 0 give "07:05:00". The values are
        // not range-checked, so a value of 100 prints as three digits.
        text = String.format(Locale.ROOT, "%02d:%02d:%02d", hour, minute, second);
    }

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLoadedCount() {
        return 1;
    }

    /**
     * Called by the dialog. It stores the values and text before notifying the listener, but does
     * not touch the bound row, so the new text appears at the next bind.
     */
    @Override
    public void onTimeSet(TimePicker2022 timePicker, int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        updateText();

        if(listener != null) {
            listener.onTimeChanged(this.hour, this.minute, this.second);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new TimeLabelHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new TimeButtonHolder(view);
    }

    /**
     * Only the card with id button reacts. The dialog gets the current fields, so it opens at the
     * time the row shows, and it is shown through the activity's fragment manager.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.button) {
            TimePickerDialog.create(activity.getApplicationContext(),
                    this,
                    hour,
                    minute,
                    second,
                    true
            ).show(activity.getFragmentManager());
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        TimeLabelHolder h = (TimeLabelHolder)holder;

        h.title.setText(title);

        // An empty subtitle hides the container, the same as in the slider header.
        if (subtitle.length() == 0) {
            h.container.setVisibility(View.GONE);
        }
        else
        {
            h.container.setVisibility(View.VISIBLE);
            h.subtitle.setText(subtitle);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int content_position) {
        TimeButtonHolder h = (TimeButtonHolder)holder;

        h.title.setText(text);
        // Each bind sets this item as the click handler again, so a recycled holder opens this
        // item's dialog.
        h.button.setOnClickListener(this);
    }

    public static class TimeLabelHolder extends RecyclerView.ViewHolder {

        private TextView title = null;
        private TextView subtitle = null;
        private LinearLayout container = null;

        public TimeLabelHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);
            this.container = view.findViewById(R.id.container);
        }
    }

    public static class TimeButtonHolder extends RecyclerView.ViewHolder {
        private TextView title = null;
        private CardView button = null;

        public TimeButtonHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text);
            button = view.findViewById(R.id.button);
        }
    }

    public interface TimeListener {
        void onTimeChanged(int hour, int minute, int second);
    }
}
