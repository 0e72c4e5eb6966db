/*
 * Shows a header with a title and an optional subtitle above one card labelled with the button
 * text, and reports taps on that card to an OnSingleActionListener. StatefulAdapter receives the
 * list_item_1 row layout and the list_header_1 header layout. The overridden hooks create
 * SingleHeaderHolder and SingleCardHolder from inflated views and fill them in onBindHeader and
 * onBindLoaded. The adapter is itself the card's click listener, attached at bind time, and
 * onClick filters on the card id.
 */
package app.lists;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class SingleActionAdapter extends StatefulAdapter implements View.OnClickListener {

    /**
     * Null until setListener is called; taps arriving before then are dropped.
     */
    private OnSingleActionListener listener = null;

    private String buttonText;
    private String subtitle;
    private String title;
    private Context context;

    public SingleActionAdapter(Context context, String title, String subtitle, String buttonText) {
        super(new ListItemConfig.Builder(R.layout.list_item_1)
                .setHeaderLayout(R.layout.list_header_1)
                .build());
        this.context = context;
        this.buttonText = buttonText;
        this.subtitle = title;
        this.title = subtitle;
        // The header is enabled from construction, so the title row always comes before the card.
        setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int viewType) {
        // Every view type, the header included, reports itself as selectable.
        return true;
    }

    @Override
    public int getLoadedCount() {
        // Always exactly one card, so onBindLoaded ignores its position.
        return 1;
    }

    /**
     * Changes only the stored text; the card shows it after its next bind, since no redraw is
     * requested here.
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View header) {
        return new SingleHeaderHolder(header);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View item) {
        return new SingleCardHolder(item);
    }

    @Override
    public void onClick(View view) {
        // Only a view with the card id triggers the callback; the card is the only view given this
        // listener in onBindLoaded.
        if (view.getId() == R.id.card) {
            if (listener != null) {
                listener.onActionClicked();
            }
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        SingleHeaderHolder headerHolder = (SingleHeaderHolder) holder;
        SingleHeaderHolder.getTitleView(headerHolder).setText(title);
        // The subtitle must be non-null. An empty string collapses the frame with View.GONE, so it
        // takes no space, while any other text makes the frame visible and fills it.
        if (subtitle.length() == 0) {
            SingleHeaderHolder.getContainer(headerHolder).setVisibility(View.GONE);
        } else {
            SingleHeaderHolder.getContainer(headerHolder).setVisibility(View.VISIBLE);
            SingleHeaderHolder.getSubtitleView(headerHolder).setText(subtitle);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        SingleCardHolder buttonHolder = (SingleCardHolder) holder;
        SingleCardHolder.getLabel(buttonHolder).setText(buttonText);
        // The listener is set again on each bind, so a recycled card holder stays wired to this
        // adapter.
        SingleCardHolder.getCard(buttonHolder).setOnClickListener(this);
    }

    public void setListener(OnSingleActionListener listener) {
        this.listener = listener;
    }


    /**
     * Callback for the one card; it takes no arguments because there is only a single action.
     */
    public interface OnSingleActionListener {
        void onActionClicked();

    }


    /**
     * Finds the header's title, subtitle and frame views once per holder so binding only sets text
     * and visibility.
     */
    public static class SingleHeaderHolder extends RecyclerView.ViewHolder {

        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;

        public SingleHeaderHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            container = (LinearLayout) v.findViewById(R.id.frame);
        }

        /**
         * Static accessors give the adapter access to the holder's private view fields.
         */
        static LinearLayout getContainer(SingleHeaderHolder holder) {
            return holder.container;
        }

        static TextView getSubtitleView(SingleHeaderHolder holder) {
            return holder.subtitleView;
        }

        static TextView getTitleView(SingleHeaderHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * Keeps the card and its label for the single action row.
     */
    public static class SingleCardHolder extends RecyclerView.ViewHolder {

        private TextView labelView = null;
        private CardView card = null;

        public SingleCardHolder(View v) {
            super(v);
            labelView = (TextView) v.findViewById(R.id.label);
            card = (CardView) v.findViewById(R.id.card);
        }

        static CardView getCard(SingleCardHolder holder) {
            return holder.card;
        }

        static TextView getLabel(SingleCardHolder holder) {
            return holder.labelView;
        }
    }
}
