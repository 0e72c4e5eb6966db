/*
 * Shows a header followed by one slider row per stored value, taking row labels and limits from
 * two parallel two-entry lists built in the constructor. Binding sets each row's label, limit and
 * value. A label containing a "%d" placeholder is rendered with the value plus 20, both at bind
 * time and live while the user drags. User drags are written back into the adapter's own copy of
 * the values and reported unshifted, together with the adapter's position, to the registered
 * listener.
 */
package app.hue.ui2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**********************************************************************************************************************/
/*
 * class: FormattedSliderAdapter
 * purpose: Adapter for displaying and controlling sliders whose labels may contain a value placeholder
 */
public class FormattedSliderAdapter extends StatefulAdapter implements View.OnClickListener {
    private Context context = null;
    private OnValueChangedListener listener = null;

    private String title = "";
    /**
     * Identifier passed back as the first listener argument; it is not a row index.
     */
    private int position = 0;
    private String subtitle = "";
    /**
     * Label templates in row order, speed first and then brightness; a template may contain a "%d"
     * placeholder.
     */
    private ArrayList extraText = new ArrayList();
    /**
     * Adapter-owned copy of the caller's values. Because the row count follows its size, it must
     * have no more entries than extraText and maxValues (at most two), and each entry must be an
     * Integer.
     */
    private ArrayList values = new ArrayList();
    private ArrayList maxValues = new ArrayList();

    public FormattedSliderAdapter(Context context, String subtitle, String title, ArrayList values, int position) {
        super(new ListItemConfig.Builder(R.layout.list_item_slider2)
                .setHeaderLayout(R.layout.list_item_title)
                .build());

        this.context = context;
        this.position = position;
        this.title = title;

        extraText.add(context.getString(R.string.colorloop_speed_label));
        extraText.add(this.context.getString(R.string.colorloop_brightness_label));

        this.values.clear();
        this.values.addAll(values);
        // Maximum slider values per row: 0..100 for speed and 0..254 for brightness, in the
        // same order as extraText.
        List list = Arrays.asList(100, 254);
        this.maxValues = new ArrayList<Integer>(list);
        this.subtitle = subtitle;

        this.setHeaderShown(true);
    }

    @Override
    public boolean isSelectable(int itemViewType) {
        return true;    // everything is enabled in this case
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLoadedCount() {
        // The row count follows the values list, so a single value shows only the speed row.
        return values.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new SliderViewHolder(view);
    }

    @Override
    // Our own OnClickListener method implementation
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        HeaderViewHolder holder1 = (HeaderViewHolder) holder;

        titleOf(holder1).setText(title);
        if(subtitle.length() == 0) {
            containerOf(holder1).setVisibility(View.GONE);
        } else {
            containerOf(holder1).setVisibility(View.VISIBLE);
            subtitleOf(holder1).setText(subtitle);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        SliderViewHolder holder1 = (SliderViewHolder) holder;
        int progress = 0;

        // The raw stored value drives both the slider position and the number shown in the label.
        progress = (Integer)values.get(position);

        // a label with a '%d' placeholder is filled with the current value shifted by 20
        if(extraText.get(position).toString().contains("%d")) {
            // Only the displayed number is shifted: a stored value of 30 appears as 50 in the
            // label, while the slider stays at 30.
            labelOf(holder1).setText(String.format(extraText.get(position).toString(), progress + 20));
        } else {
            labelOf(holder1).setText(extraText.get(position).toString());
        }

        // Max is set before progress because SeekBar clamps progress to the current max; a holder
        // recycled from row 0 with max 100 would otherwise clamp a brightness of 200 to 100.
        sliderOf(holder1).setMax((Integer)maxValues.get(position));
        sliderOf(holder1).setProgress(progress);

        // The row index travels on the slider so the listener can update the matching entry of
        // values and look up the matching template.
        sliderOf(holder1).setTag(position);

        sliderOf(holder1).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Skips programmatic changes such as setProgress during binding, so binding never
                // rewrites values or fires the listener.
                if (fromUser) {
                    int labelPosition = (Integer) seekBar.getTag();
                    values.set(labelPosition, value);

                    // Reads the unformatted template rather than the label view's text, because
                    // the view already holds a filled-in number and no longer contains the
                    // placeholder.
                    String label = (String) labelsOf(FormattedSliderAdapter.this).get(labelPosition);
                    // As already mentioned: Check for case where the labels expect a '%d' to be included for the correct value to be shown
                    if(label.contains("%d")) {
                        // Updates the label of the holder captured at bind time as the user drags;
                        // for example, dragging to 80 shows 100. Labels without a placeholder keep
                        // their text.
                        labelOf(holder1).setText(String.format(label, value + 20));
                    }

                    // The listener receives the unshifted slider value; for example, 80 is
                    // reported as 80 even though the label shows 100.
                    if (listener != null) listener.onValueChanged(FormattedSliderAdapter.this.position, labelPosition, value);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    public interface OnValueChangedListener {
        void onValueChanged(int itemId, int fieldId, int value);
    }

    /**********************************************************************************************************************/
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title = null;
        private TextView subtitle = null;
        private LinearLayout container = null;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.list_title);
            subtitle = (TextView) itemView.findViewById(R.id.list_subtitle);
            container = (LinearLayout) itemView.findViewById(R.id.list_texts_container);
        }
    }

    /**********************************************************************************************************************/
    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        private TextView label = null;
        private SeekBar slider = null;

        public SliderViewHolder(View itemView) {
            super(itemView);

            label = (TextView)itemView.findViewById(R.id.slider_label);
            slider = (SeekBar)itemView.findViewById(R.id.slider_bar);
        }
    }

    /**
     * Returns the template list of the given adapter; the row listener uses it to reformat labels
     * during a drag.
     */
    private ArrayList labelsOf(FormattedSliderAdapter checkboxAdapter) {
        return checkboxAdapter.extraText;
    }

    private TextView titleOf(FormattedSliderAdapter.HeaderViewHolder holder) {
        return holder.title;
    }

    private TextView subtitleOf(FormattedSliderAdapter.HeaderViewHolder holder) {
        return holder.subtitle;
    }

    private LinearLayout containerOf(FormattedSliderAdapter.HeaderViewHolder holder) {
        return holder.container;
    }

    private TextView labelOf(FormattedSliderAdapter.SliderViewHolder holder) {
        return holder.label;
    }

    private SeekBar sliderOf(FormattedSliderAdapter.SliderViewHolder holder) {
        return holder.slider;
    }

}
