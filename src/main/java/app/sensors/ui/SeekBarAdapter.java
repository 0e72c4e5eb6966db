/*
 * Shows a single seek bar row under a text header and reports changes the user makes to an
 * optional ProgressListener. The constructor fixes the title, description, range and starting
 * progress. onBindHeader writes the text, and onBindLoaded pushes max and progress into the bar
 * and installs a change listener. A drag by the user overwrites the stored progress before it is
 * reported, so a later rebind restores the user's value rather than the constructor value.
 */
package app.sensors.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class SeekBarAdapter extends StatefulAdapter implements View.OnClickListener {
    /**
     * Receives user-made changes only; the id passed is always R.id.seek_bar and progress is the
     * newly stored value.
     */
    public interface ProgressListener {
        void onSeekBarChanged(int id, int progress);
    }


    private Context context;
    /**
     * Null until setListener is called; changes are still stored locally but not reported.
     */
    private ProgressListener listener = null;

    private String title;
    private String description;

    private int max;
    /**
     * Starts at the constructor value and is replaced by each user change, so the position
     * survives view recycling and rebinding.
     */
    private int progress;


    public SeekBarAdapter(Context context, String description, String title, int progress, int max) {
        super(new ListItemConfig
                .Builder(R.layout.row_seekbar)
                .setHeaderLayout(R.layout.header_text)
                .build());

        this.context = context;
        this.title = title;
        this.description = description;
        this.max = max;
        this.progress = progress;

        // The header must be shown because onBindHeader is the only place the title and
        // description appear.
        this.setHeaderShown(true);
    }

    @Override
    public boolean isSelectable(int position) { return true; }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }


    @Override
    public int getLoadedCount() {
        // Exactly one item row: the seek bar.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        return new TextViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new SeekBarViewHolder(itemView);
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        TextViewHolder vh = (TextViewHolder) holder;

        vh.getTitleView().setText(this.title);

        // description must be non-null here; an empty one hides the text container instead of
        // leaving a blank line, and a non-empty one makes it visible again on a recycled header.
        if(this.description.length() == 0) {
            vh.getContainer().setVisibility(View.GONE);
        } else {
            vh.getContainer().setVisibility(View.VISIBLE);
            vh.getDescriptionView().setText(this.description);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        SeekBarViewHolder vh = (SeekBarViewHolder) holder;

        vh.getLabelView().setText(R.string.message_alert_none);

        // max is set before progress because setProgress clamps to the current maximum; e.g.
        // progress 80 on a bar whose previous max was 50 would become 50 if set first.
        vh.getSeekBar().setMax(this.max);
        vh.getSeekBar().setProgress(this.progress);

        // Setting a new listener replaces the one from any earlier binding on this recycled bar.
        vh.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setProgress above runs while an earlier binding's listener may still be
                // attached; this check keeps such programmatic changes from overwriting progress
                // or reaching the listener.
                if(!fromUser) return;

                SeekBarAdapter.this.progress = progress;

                if(listener != null) {
                    listener.onSeekBarChanged(
                            R.id.seek_bar,
                            SeekBarAdapter.this.progress
                    );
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


    /**
     * Resolves the header's views once per inflated header so each bind only sets text and
     * visibility.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView descriptionView = null;
        private LinearLayout container = null;


        public TextViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.subtitle);
            container = (LinearLayout) view.findViewById(R.id.text_container);
        }


        public LinearLayout getContainer() {
            return this.container;
        }
        public TextView getDescriptionView() {
            return this.descriptionView;
        }
        public TextView getTitleView() {
            return this.titleView;
        }
    }

    /**
     * The label gets a fixed string on each bind; only the seek bar carries state.
     */
    public static class SeekBarViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView = null;
        private SeekBar seekBar = null;


        public SeekBarViewHolder(View view) {
            super(view);

            labelView = (TextView) view.findViewById(R.id.value);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        }


        public TextView getLabelView() {
            return this.labelView;
        }
        public SeekBar getSeekBar() {
            return this.seekBar;
        }
    }
}
