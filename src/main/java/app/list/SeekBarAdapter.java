/*
 * Shows a single SeekBar row below a text header with a title and an optional hint. The adapter
 * keeps mode, highlight and progress. updateLabel turns these three values into the label text,
 * and the constructor and updateValues call it after changing them. Binding pushes the stored
 * label and progress into the row. A user drag writes the new progress back, rebuilds the label,
 * updates the row's label view directly and reports to the optional listener, together with the
 * index fixed at construction.
 */
package app.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import java.util.Locale;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**
 * Provides a list to display a SeekBar
 */

public class
SeekBarAdapter
    extends StatefulAdapter
	implements View.OnClickListener
{
    /**
     * Holder for list header
     */

    static public class TextHolder

        extends RecyclerView.ViewHolder
    {
        /**
         * The hint text sits inside container, which onBindHeader hides as a whole when the hint
         * is empty.
         */
        private TextView     titleView  = null;
        private TextView     hintView   = null;
        private LinearLayout container  = null;

        // -------
        // Methods
        // -------

        public TextHolder(View view)
        {
            super(view);

            titleView  = view.findViewById(R.id.txt_title);
            hintView   = view.findViewById(R.id.txt_subtitle);
            container  = view.findViewById(R.id.layout_hint);
        }

        static LinearLayout  getContainer(TextHolder holder)
        {
            return holder.container;
        }

        static TextView  getHintView(TextHolder holder)
        {
            return holder.hintView;
        }

        static TextView  getTitleView(TextHolder holder)
        {
            return holder.titleView;
        }
    }

    /**
     * Holder for item
     */

    static public class SeekBarHolder

        extends RecyclerView.ViewHolder
    {
        /**
         * Row views from item_seekbar: a text label above the bar.
         */
        private TextView  labelView     = null;
        private SeekBar   seekBar       = null;

        // -------
        // Methods
        // -------

        public SeekBarHolder(View view)
        {
            super(view);

            labelView = view.findViewById(R.id.label);
            seekBar   = view.findViewById(R.id.seekbar);
        }

        static TextView  getLabelView(SeekBarHolder holder)
        {
            return holder.labelView;
        }

        static SeekBar  getSeekBar(SeekBarHolder holder)
        {
            return holder.seekBar;
        }
    }


    /**
     * texts
     */

    private Context    context       = null;
    /**
     * Only its sign matters: a value above zero selects the delta suffix in the label; zero or
     * less selects the default suffix.
     */
    private int        highlight     = 0;
    private String     hint          = "";
    private String     label         = "";
    private String     title         = "";

    /**
     * data
     */

    private int   index;
    /**
     * 0, 1 and 2 select the label prefix; any other value leaves the label unchanged.
     */
    private int   mode;
    private int   progress;

    /**
     * listeners
     */

    private OnProgressChangedListener progressListener = null;


    // -------
    // Methods
    // -------

    public SeekBarAdapter(Context context, String hint, String title, int progress, int mode, int highlight, int index)
    {
        // context, mode, highlight and progress must be assigned before updateLabel runs, because
        // it reads all four. index is kept only for reporting to the listener.
        super(new ListItemConfig.Builder(R.layout.item_seekbar).setHeaderLayout(R.layout.item_text_header).build());
        this.context   = context;
        this.index     = index;
        this.title     = title;

        this.progress  = progress;
        this.mode      = mode;
        this.highlight = highlight;
        this.hint      = hint;
        updateLabel();

        setHeaderShown(true);
    }

    /**
     * Always true, because the single SeekBar row spans the full width.
     */
    @Override
    public boolean isSelectable(int position)
    {
        // always full width
        return true;
    }

    /**
     * Changes the state and rebuilds the label; a bound row shows the new values only after it is
     * bound again.
     */
    public void  updateValues(int mode, int highlight, int progress)
    {
        this.mode      = mode;
        this.progress  = progress;
        this.highlight = highlight;
        updateLabel();
    }

    public void setProgressListener(OnProgressChangedListener listener)
    {
        progressListener = listener;
    }

    @Override
    public int  getLoadedCount()
    {
        // Exactly one row, regardless of the state.
        return  1;  // always 1 SeekBar
    }

    @Override
    public RecyclerView.ViewHolder  createHeaderHolder(View view)
    {
        return new SeekBarAdapter.TextHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder  createItemHolder(View view)
    {
        return new SeekBarAdapter.SeekBarHolder(view);
    }

    @Override
    public void  onClick(View view)
    {
        // The switch handles no ids, so any click routed here does nothing.
        switch (view.getId()) {

            default:
                break;
        }
    }

    @Override
    public void  onBindHeader(RecyclerView.ViewHolder holder)
    {
        SeekBarAdapter.TextHolder textHeader = (SeekBarAdapter.TextHolder)  holder;

        SeekBarAdapter.TextHolder.getTitleView(textHeader).setText(title);

        // An empty hint hides the hint container. Setting it VISIBLE otherwise undoes a hide left
        // on a recycled header.
        if (hint.length() == 0) {
            SeekBarAdapter.TextHolder.getContainer(textHeader).setVisibility(View.GONE);
        }
        else {
            SeekBarAdapter.TextHolder.getContainer(textHeader).setVisibility(View.VISIBLE);
            SeekBarAdapter.TextHolder.getHintView(textHeader).setText(hint);
        }
    }

    @Override
    public void  onBindLoaded(RecyclerView.ViewHolder holder, int position)
    {
        SeekBarAdapter.SeekBarHolder seekBarHolder = (SeekBarAdapter.SeekBarHolder)  holder;

        SeekBarAdapter.SeekBarHolder.getLabelView(seekBarHolder).setText(label);
        // The new listener is registered only after setProgress. Any listener still attached from
        // an earlier bind sees this change with fromUser false and ignores it.
        SeekBarAdapter.SeekBarHolder.getSeekBar(seekBarHolder).setProgress(progress);
        SeekBarAdapter.SeekBarHolder.getSeekBar(seekBarHolder).setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void  onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Changes made in code are ignored, so only user drags update state and reach
                    // the listener.
                    if (!fromUser)
                        return;

                    // update label & pass result to the listener
                    SeekBarAdapter.this.progress = progress;
                    updateLabel();

                    SeekBarAdapter.SeekBarHolder.getLabelView(seekBarHolder).setText(label);
                    if (progressListener != null) {
                        // Reports the adapter's index, the seekbar view id and the new value; the
                        // label view was already updated directly without a rebind.
                        progressListener.onProgressChanged2(index, R.id.seekbar, progress);
                    }
                }

                @Override
                public void  onStartTrackingTouch(SeekBar seekBar)
                {
                    // unused
                }

                @Override
                public void  onStopTrackingTouch(SeekBar seekBar)
                {
                    // unused
                }
            });
    }

    private void  updateLabel()
    {
        // Example: mode 1, progress 120, highlight 0 gives the label_mode_h text, then "120°",
        // then the label_default text, joined by single spaces.
        int     color  = this.progress;
        String  suffix = context.getString(R.string.label_default);

        if (highlight > 0)
            suffix = context.getString(R.string.label_delta);

        // assemble our label
        switch (mode) {

            case 0:
                label = String.format(Locale.ROOT, "%s %d° %s", context.getString(R.string.label_mode_ct), color, suffix);
                break;

            case 1:
                label = String.format(Locale.ROOT, "%s %d° %s", context.getString(R.string.label_mode_h), color, suffix);
                break;

            case 2:
                label = String.format(Locale.ROOT, "%s %d° %s", context.getString(R.string.label_mode_hs), color, suffix);
                break;

            default:
                // An unknown mode keeps the old label; if this happens in the constructor, the
                // label stays the empty string.
                return;   // keep the old label
        }
    }


    /**
     * listener interfaces
     */

    public interface OnProgressChangedListener

    {
        /**
         * Called during user drags, with the adapter's index, R.id.seekbar and the new progress.
         */
        void onProgressChanged2(int index, int viewId, int progress);

    }
}
