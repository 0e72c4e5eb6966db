/*
 * A list adapter with one header row and one slider row: the header shows a title and an optional
 * subtitle, and the slider row shows a seek bar plus a text label for the current value. Both
 * constructors store the values and build the label text up front. The second constructor also
 * turns on ranged mode with bounds and a label format resource. Binding puts the stored progress
 * on the bar and installs a change listener. On each user drag, that listener updates the
 * progress, rebuilds the label and reports the value through ProgressListener with the position
 * given at construction.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import java.util.Locale;

public class SliderItem extends StatefulAdapter implements View.OnClickListener {

    private Context context = null;

    private String title = null;
    private String progressText = "";
    private String subtitle = "";

    /**
     * Current value, shared by binding and the seek bar callback; user drags overwrite it, so a
     * later rebind shows the dragged value.
     */
    private int progress;
    private int min = 0;
    private int max = 100;
    /**
     * Passed back unchanged to the listener so the receiver can tell which slider changed.
     */
    private int position;

    /**
     * Set only by the eight-argument constructor; it switches the label formatting and makes
     * binding apply min and max.
     */
    private boolean ranged = false;
    /**
     * Format resource with one integer placeholder, read only in ranged mode.
     */
    private int labelRes = -1;

    private ProgressListener listener = null;

    public SliderItem(Context context, String subtitle, String title, int progress, int position) {
        super(new ListItemConfig.Builder(2131624073)
                .setHeaderLayout(2131624050)
                .build());

        this.context = context;
        this.position = position;
        this.title = title;
        this.progress = progress;
        this.subtitle = subtitle;

        updateProgressText();
        setHeaderShown(true);
    }

    public SliderItem(Context context, String subtitle, String title, int progress, int minimum, int maximum, int labelRes, int position) {
        super(new ListItemConfig.Builder(2131624073)
                .setHeaderLayout(2131624050)
                .build());

        this.ranged = true;
        this.context = context;
        this.position = position;
        this.title = title;
        this.progress = progress;
        this.subtitle = subtitle;
        this.min = minimum;
        this.max = maximum;
        this.labelRes = labelRes;

        updateProgressText();
        setHeaderShown(true);
    }

    @Override
    public boolean isSelectable(int view_type) {
        return true;
    }

    /**
     * In ranged mode the labelRes format gets the progress in the ROOT locale, so progress 42
     * fills its placeholder with 42. Otherwise 0 and 100 map to their own fixed strings, and any
     * other value, such as 37, is formatted into a third string. Call this after every progress
     * change, because binding reads only the cached progressText.
     */
    private void updateProgressText() {
        String pt = "";

        if(ranged) {
            pt = String.format(Locale.ROOT, context.getString(labelRes), progress);
        } else {
            if (progress == 0) {
                pt = context.getString(2132019284);
            } else if (progress == 100) {
                pt = context.getString(2132019283);
            } else {
                pt = String.format(context.getString(2132019285), progress);
            }
        }

        progressText = pt;
    }

    /**
     * Updates the stored value and label only; the bound view shows them at the next bind.
     */
    public void setProgress3(int progress) {
        this.progress = progress;
        updateProgressText();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLoadedCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new SliderLabelHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new SliderHolder(view);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        SliderLabelHolder h = (SliderLabelHolder)holder;

        h.title.setText(title);

        // An empty subtitle hides the whole subtitle container rather than showing a blank line.
        if (subtitle.length() == 0) {
            h.container.setVisibility(View.GONE);
        } else {
            h.container.setVisibility(View.VISIBLE);
            h.subtitle.setText(subtitle);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int content_position) {
        SliderHolder h = (SliderHolder)holder;

        h.title.setText(progressText);

        // Bounds are applied only in ranged mode; otherwise the bar keeps the range its layout
        // gives it.
        if(ranged) {
            h.seekBar.setMax(max);

            // SeekBar.setMin exists from API 26, so on earlier releases only the maximum is
            // applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                h.seekBar.setMin(min);
            }
        }

        // Set after the bounds so the value is placed against the new range.
        h.seekBar.setProgress(progress);

        // A fresh listener replaces the one from any earlier bind of this recycled holder, so
        // callbacks update this item's fields.
        h.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Changes that do not come from the user are ignored, so setting progress in code
                // does not fire the listener.
                if(b == false)
                    return;

                progress = i;
                updateProgressText();
                h.title.setText(progressText);

                if(listener != null) {
                    listener.onValueChanged(position, R.id.seekbar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public static class SliderHolder extends RecyclerView.ViewHolder {
        private TextView title = null;
        private SeekBar seekBar = null;

        public SliderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text);
            seekBar = view.findViewById(R.id.seekbar);
        }
    }

    public static class SliderLabelHolder extends RecyclerView.ViewHolder {

        private TextView title = null;
        private TextView subtitle = null;
        private LinearLayout container = null;

        public SliderLabelHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);
            this.container = view.findViewById(R.id.container);
        }
    }

    public interface ProgressListener {
        void onValueChanged(int pos, int id, int value);
    }
}
