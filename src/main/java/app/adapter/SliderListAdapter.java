package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import java.util.ArrayList;

/**
 * Advanced adapter section for displaying seek bars.
 * Adds changeable custom label text and background color to the seek bars.
 *
 */
public class SliderListAdapter extends StatefulAdapter implements View.OnClickListener {

    /**
     * Interface to be implemented by callers of the Adapter.
     * Used to retrieve a custom label and color value.
     */
    public interface SliderValueProvider {

        /**
         * Called each time a slider is drawn to allow deep intervention in formatting procedure.
         *
         * @param groupId   Group of seek bars.
         * @param index     Index of the current seek bar.
         * @param value     Current value of the seek bar.
         * @return
         *  String to be put into the label, empty if not used (regular label don't need to be set).
         */
        String formatValue(int groupId, int index, int value);

        /**
         * Called each time a slider is drawn to allow deep intervention in formatting procedure.
         *
         * @param groupId   Group of seek bars.
         * @param index     Index of the current seek bar.
         * @param value     Current value of the seek bar.
         * @return
         *  Color of the seek bar's background, -1 if not used (background is left unchanged).
         */
        int getBackgroundColor(int groupId, int index, int value);
    }

    /**
     * Seekbar header.
     * Holds title, footer and container.
     */
    public static class SliderHeaderViewHolder extends RecyclerView.ViewHolder {

        //holder widgets
        private TextView titleView = null;
        private TextView footerView = null;
        private LinearLayout container = null;

        /**
         * View holder for the header.
         *
         * @param itemView  RecyclerView inflated itemView.
         */
        public SliderHeaderViewHolder(View itemView) {
            super(itemView);

            //connect widgets
            titleView = itemView.findViewById(R.id.TXT_TITLE);
            footerView = itemView.findViewById(R.id.TXT_SUBTITLE);
            container = itemView.findViewById(R.id.LAY_HEADER);
        }
    }

    /**
     * View holder for seek bar items displayed in the RecyclerView.
     */
    public static class SliderViewHolder extends RecyclerView.ViewHolder {

        //holder widgets
        private TextView label = null;
        private SeekBar slider = null;
        private View divider = null;

        /**
         * View holder for a seek bar item.
         *
         * @param itemView  RecyclerView inflated itemView.
         */
        public SliderViewHolder(View itemView) {
            super(itemView);

            //connect widgets
            label = itemView.findViewById(2131427584);
            // bindItem uses label and slider without null checks, and divider whenever a colour is
            // supplied, so the item layout must contain all three.
            slider = itemView.findViewById(R.id.SEK_PERCENT);
            divider = itemView.findViewById(R.id.VIW_DIVIDER);
        }
    }

    //dynamic members
    private Context context = null;
    private SliderValueProvider valueProvider = null;
    private String headerText = "";
    private int groupId = 0;
    private String footerText = "";
    /**
     * labels, values and maxValues are parallel lists by index. getItemCount follows values, so
     * the other two must be at least as long.
     */
    private ArrayList labels = new ArrayList<String>();
    private ArrayList values = new ArrayList<Integer>();
    private ArrayList maxValues = new ArrayList<Integer>();


    /**
     * Constructor to setup the adapter's data sources and layout for the list items.
     * Uses the list_item_seek_bar layout for entries.
     *
     * @param context       Context to connect with the data.
     * @param footer        Text below the title or empty.
     * @param header        Title text on top of the list.
     * @param data          Data to be presented in the lists (current position of the seek bar).
     * @param max           Maximum values for each seek bar.
     * @param labels        Title for each seek bar.
     * @param groupId       User-defined ID of the list.
     */
    public SliderListAdapter(Context context, String footer, String header,
                             ArrayList data, ArrayList max, ArrayList labels, int groupId) {
        // The header is always shown. bindHeader uses its title, subtitle and container without
        // null checks, so the header layout needs all three.
        super(new ListItemConfig.Builder(R.layout.list_item_seek_bar)
                .setHeaderLayout(R.layout.list_header_title)
                .build());

        //store the texts
        this.context = context;
        this.groupId = groupId;
        this.headerText = header;

        //set up the labels
        this.labels.clear();
        this.labels.addAll(labels);

        //set up the data
        this.values.clear();
        // values is the adapter's own copy: drag updates are written here, not into the caller's
        // data list.
        this.values.addAll(data);
        this.maxValues.clear();
        this.maxValues.addAll(max);

        //store the footer text
        this.footerText = footer;

        //always show header
        setHeaderShown(true);
    }
    
    /**
     * Overide to allow item selection on all items.
     *
     * @param position
     * @return
     */
    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    /**
     * Add the delegate object used to handle the callbacks for value and color request.
     *
     * @param provider
     */
    public void setValueProvider(SliderValueProvider provider) {
        valueProvider = provider;
    }

    @Override
    public int getLoadedCount() {
        return values.size();
    }

    /**
     * Implementation of the parent's RecyclerView header creation.
     *
     * @param itemView The inflate RecyclerView Element.
     *
     * @return View holder for the header of the seek bar list.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        return new SliderHeaderViewHolder(itemView);
    }

    /**
     * Implementation of the parent's RecyclerView item view creation.
     *
     * @param itemView The inflate RecyclerView Element.
     *
     * @return View holder for the related seek bar in the list.
     *  Connects the seek bar's widgets of the layout with the holder fields.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new SliderViewHolder(itemView);
    }

    /**
     * Intercept clicks on list items.
     *
     * @param view  Clicked RecyclerView item view instance.
     */
    @Override
    public void onClick(View view) {
        int index = view.getId();
    }


    /**
     * Header binding.
     *
     * @param holder    Reference the holder from onCreateViewHolder.
     */
    @Override
    public void onBindHeader(final RecyclerView.ViewHolder holder) {

        //set the title text
        SliderHeaderViewHolder header = (SliderHeaderViewHolder)holder;
        header.titleView.setText(headerText);

        //hide/show footer depending on text length
        if (footerText.length() == 0) {
            // An empty footer hides the whole container.
            header.container.setVisibility(View.GONE);
        } else {

            //show and fill the container
            header.container.setVisibility(View.VISIBLE);
            header.footerView.setText(footerText);
        }
    }

    /**
     * Item binding.
     *
     * @param holder    Reference the holder from onCreateViewHolder.
     */
    @Override
    public void onBindLoaded(final RecyclerView.ViewHolder holder, int adapterIndex) {

        //get data entry at given position
        final SliderViewHolder item = (SliderViewHolder)holder;

        //get current value from the value array
        int value = (Integer) values.get(adapterIndex);

        //set the label text
        String label = "";
        // -1 means keep the current background. Opaque white is also -1 as an int (0xFFFFFFFF), so
        // a provider cannot set white this way.
        int color = -1;
        if (valueProvider != null) {

            //get values from delegate
            label = valueProvider.formatValue(groupId, adapterIndex, value);
            color = valueProvider.getBackgroundColor(groupId, adapterIndex, value);
        }

        //set the label text
        if (label.length() > 0) {
            item.label.setText(label);
        } else {

            //is there a format string?
            String text = (String)labels.get(adapterIndex);
            // A label containing %d is used as a format string. For example, "Level %d" with value
            // 40 gives "Level 40".
            if (text.contains("%d")) {
                item.label.setText(String.format(text, value));
            } else {

                //set the label directly
                item.label.setText((String)labels.get(adapterIndex));
            }
        }

        //set up the slider property based on the values array
        item.slider.setMax((Integer) maxValues.get(adapterIndex));
        // The max is set first because setProgress clamps to the current max. Otherwise a recycled
        // bar with a smaller max would cut the value.
        item.slider.setProgress(value);
        // The change listener reads the index back from this tag.
        item.slider.setTag(adapterIndex);

        //set the background color provided from a callback
        if (color != -1) {
            item.divider.setBackgroundColor(color);
        }

        //handle value changes dynamically
        item.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // A new listener replaces the old one on every bind, because holders are recycled for
            // other indices. It writes to this holder's widgets.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                String text = "";
                int color = -1;

                //anything to do ?
                if (!fromUser) {
                    // setProgress during binding reports fromUser as false. Returning here keeps
                    // binding from writing back into values or reformatting the label.
                    return;
                }

                //get the widgets index stored in the tag property
                int index  = (Integer)seekBar.getTag();

                //save value
                values.set(index, i);

                //get the label text
                if (valueProvider != null) {

                    //get values from delegate
                    text = valueProvider.formatValue(groupId, index, i);
                    color = valueProvider.getBackgroundColor(groupId, index, i);
                }

                //set the label text
                if (text.length() > 0) {
                    item.label.setText(text);
                } else {

                    //is there a format string?
                    text = (String)labels.get(index);
                    // During a drag only %d labels are refreshed; a plain label keeps the text set
                    // at bind time.
                    if (text.contains("%d")) {
                        item.label.setText(String.format(text, i));
                    }
                }

                //set the background color given by a delegate call
                if (color != -1) {
                    item.divider.setBackgroundColor(color);
                }
            }

            /**
             * Ignored method.
             *
             * @param seekBar
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            /**
             * Ignored method.
             *
             * @param seekBar
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
