/*
 * Shows a header with a title and optional subtitle, followed by exactly three labelled slider
 * rows whose limits come from a fixed table. The constructor copies the caller's values into a
 * list the adapter owns. onBindLoaded pushes the label, limit and value into each recycled row and
 * attaches a new SeekBar listener. That listener writes each user drag back into the stored list
 * and forwards it, together with the adapter's position, to the registered listener. Rows are
 * always bound from the stored list, so a row scrolled away and back still shows its dragged
 * value.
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

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**********************************************************************************************************************/
/*
 * class: ColorSliderAdapter
 * purpose: Adapter for displaying and controlling three sliders with fixed maximum values
 */
public class ColorSliderAdapter extends StatefulAdapter implements View.OnClickListener {
    private Context context = null;
    /**
     * Optional; user changes are stored in values whether or not a listener is set.
     */
    private OnValueChangedListener listener = null;

    private String title = "";
    /**
     * Identifier handed back as the first listener argument, so a receiver serving several
     * adapters can tell them apart; it is not a row index.
     */
    private int position = 0;
    private String subtitle = "";
    private ArrayList extraText = new ArrayList();
    /**
     * Adapter-owned copy of the slider values, indexed by row 0..2; it must hold at least three
     * Integer entries because each row reads its entry by position.
     */
    private ArrayList values = new ArrayList();
    /**
     * Upper bounds per row, in row order: row 0 runs 0..127, row 1 runs 0..128 and row 2 runs
     * 0..8.
     */
    private final int maxValues[] = new int[] {127, 128, 8};

    public ColorSliderAdapter(Context context, String subtitle, String title, ArrayList values, int position) {
        super(new ListItemConfig.Builder(R.layout.list_item_slider2)
                .setHeaderLayout(R.layout.list_item_title)
                .build());

        this.context = context;
        this.position = position;
        this.title = title;

        extraText.add(context.getString(R.string.red));
        extraText.add(this.context.getString(R.string.green));
        extraText.add(this.context.getString(R.string.blue));

        this.values.clear();
        this.values.addAll(values);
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
        // Fixed at three rows to match extraText and maxValues, whatever the length of the values
        // list.
        return 3;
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
        // No view id is handled, so clicks routed here have no effect.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        HeaderViewHolder holder1 = (HeaderViewHolder) holder;

        titleOf(holder1).setText(title);
        // An empty subtitle hides the subtitle container rather than showing a blank line.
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

        labelOf(holder1).setText(extraText.get(position).toString());

        progress = (Integer)values.get(position);
        // Max is set before progress because SeekBar clamps progress to the current max; a holder
        // recycled from row 2 still has max 8, so setting progress 100 first would clamp it to 8.
        sliderOf(holder1).setMax(maxValues[position]);
        sliderOf(holder1).setProgress(progress);

        // The row index is stored on the slider so the change listener can find which entry of
        // values to update.
        sliderOf(holder1).setTag(position);

        sliderOf(holder1).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Ignores programmatic changes, such as the setProgress call during binding, which
                // can reach the previous listener still attached to a recycled slider; without
                // this check, binding would write values back.
                if (fromUser) {
                    int pos = (Integer) seekBar.getTag();
                    values.set(pos, value);
                    // Sends the adapter identifier, the row index and the raw slider value; for
                    // example, dragging row 1 to 64 yields (position, 1, 64).
                    if (listener != null) listener.onValueChanged(ColorSliderAdapter.this.position, pos, value);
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

    private TextView titleOf(ColorSliderAdapter.HeaderViewHolder holder) {
        return holder.title;
    }

    private TextView subtitleOf(ColorSliderAdapter.HeaderViewHolder holder) {
        return holder.subtitle;
    }

    private LinearLayout containerOf(ColorSliderAdapter.HeaderViewHolder holder) {
        return holder.container;
    }

    private TextView labelOf(ColorSliderAdapter.SliderViewHolder holder) {
        return holder.label;
    }

    private SeekBar sliderOf(ColorSliderAdapter.SliderViewHolder holder) {
        return holder.slider;
    }

}
