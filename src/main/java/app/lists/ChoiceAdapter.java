/*
 * Lists duration choices as cards under a title header. Each card's label is built by splitting
 * one choice with AppUtils.splitDuration and formatting the parts with that row's pattern from the
 * formatColon string array. A tap reports the row index, stored as the card's tag at bind time, to
 * an OnChoiceSelectedListener. One constructor takes title and subtitle strings. The other reads
 * the title from a string resource and leaves the subtitle empty, so the subtitle frame stays
 * hidden.
 */
package app.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.hue.ui.AppUtils;

import de.dravilix.all4hue.R;

import java.util.ArrayList;
import java.util.Locale;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class ChoiceAdapter extends StatefulAdapter implements View.OnClickListener {

    private Context context = null;
    private OnChoiceSelectedListener listener = null;
    /**
     * Filled by copying the caller's list with clear and addAll, so later changes to the caller's
     * list object do not show up here.
     */
    private ArrayList<Integer> choices = new ArrayList<>();
    /**
     * Row i uses entry i of this array as its format pattern, so the array needs at least as many
     * entries as getLoadedCount returns.
     */
    private TypedArray format = null;

    /**
     * The empty defaults matter for the second constructor, which never sets the subtitle;
     * onBindHeader then hides the subtitle frame.
     */
    private String title = "";
    private String subtitle = "";

    public ChoiceAdapter(Context context, String title, String subtitle, ArrayList<Integer> choices) {
        super(new ListItemConfig.Builder(R.layout.list_item_1)
                .setHeaderLayout(R.layout.list_header_1)
                .build());
        this.context = context;
        this.format = context.getResources().obtainTypedArray(R.array.formatColon);
        this.subtitle = title;
        this.title = subtitle;
        // Clearing first makes the copy replace any earlier contents rather than append to them.
        this.choices.clear();
        this.choices.addAll(choices);
        setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int viewType) {
        return true;
    }

    @Override
    public int getLoadedCount() {
        // A fixed two rows, independent of how many choices were given. onBindLoaded calls
        // choices.get(position) for positions 0 and 1, so choices needs at least two entries, or
        // binding throws IndexOutOfBoundsException.
        return 2;
    }

    /**
     * Replaces the contents in place; the cards show the new values only after they are bound
     * again.
     */
    public void setChoices(ArrayList<Integer> choices) {
        this.choices.clear();
        this.choices.addAll(choices);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View header) {
        return new ChoiceHeaderHolder(header);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View choiceView) {
        return new ChoiceCardHolder(choiceView);
    }

    /**
     * The tag was stored as an Integer in onBindLoaded, so the cast yields the index into choices.
     * For example, tapping the second card reports 1.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.card) {
            if (listener != null) {
                listener.onChoiceSelected((int) view.getTag());
            }
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ChoiceHeaderHolder headerHolder = (ChoiceHeaderHolder) holder;
        ChoiceHeaderHolder.getTitleView(headerHolder).setText(title);
        // The subtitle must be non-null; an empty string hides the whole frame rather than leaving
        // an empty line.
        if (subtitle.length() == 0) {
            ChoiceHeaderHolder.getContainer(headerHolder).setVisibility(View.GONE);
        } else {
            ChoiceHeaderHolder.getContainer(headerHolder).setVisibility(View.VISIBLE);
            ChoiceHeaderHolder.getSubtitleView(headerHolder).setText(subtitle);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        ChoiceCardHolder choiceHolder = (ChoiceCardHolder) holder;
        // splitDuration must return at least three ints, because indices 0 to 2 are passed to the
        // format. Locale.ROOT keeps the formatted digits the same whatever the device locale is.
        int[] timeVals = AppUtils.splitDuration(choices.get(position));
        // Each position has its own format string for the three split values
        ChoiceCardHolder.getLabel(choiceHolder).setText(
                String.format(Locale.ROOT,
                        format.getString(position),
                        timeVals[0],
                        timeVals[1],
                        timeVals[2]
                )
        );
        // The listener and the tag are both refreshed on each bind, so a recycled card always
        // reports the position it currently shows.
        ChoiceCardHolder.getCard(choiceHolder).setOnClickListener(this);
        ChoiceCardHolder.getCard(choiceHolder).setTag(position);
    }

    /**
     * Builds the header from a string resource; the subtitle keeps its empty default, so only the
     * title appears.
     */
    public ChoiceAdapter(Context context, ArrayList<Integer> choices, int labelResId) {
        super(new ListItemConfig.Builder(R.layout.list_item_1)
                .setHeaderLayout(R.layout.list_header_1)
                .build());
        this.context = context;
        this.title = this.context.getString(labelResId);
        this.format = this.context.getResources().obtainTypedArray(R.array.formatColon);
        this.choices.clear();
        this.choices.addAll(choices);
        setHeaderShown(true);
    }

    /**
     * Until this is set, taps on choice cards do nothing.
     */
    public void setListener(OnChoiceSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the row index of the tapped card, which is an index into the choices list and not
     * an adapter position counting the header.
     */
    public interface OnChoiceSelectedListener {
        void onChoiceSelected(int position);

    }

    /**
     * Caches the header's title, subtitle and frame views, which are looked up once per holder.
     */
    public static class ChoiceHeaderHolder extends RecyclerView.ViewHolder {

        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;

        public ChoiceHeaderHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            container = (LinearLayout) v.findViewById(R.id.frame);
        }

        static LinearLayout getContainer(ChoiceHeaderHolder holder) {
            return holder.container;
        }

        static TextView getSubtitleView(ChoiceHeaderHolder holder) {
            return holder.subtitleView;
        }

        static TextView getTitleView(ChoiceHeaderHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * Caches the choice card and its label so that binding can set the text, listener and tag
     * without view lookups.
     */
    public static class ChoiceCardHolder extends RecyclerView.ViewHolder {

        private TextView labelView = null;
        private CardView card = null;

        public ChoiceCardHolder(View v) {
            super(v);
            labelView = (TextView) v.findViewById(R.id.label);
            card = (CardView) v.findViewById(R.id.card);
        }

        static CardView getCard(ChoiceCardHolder holder) {
            return holder.card;
        }

        static TextView getLabel(ChoiceCardHolder holder) {
            return holder.labelView;
        }
    }
}
