/*
 * Shows a header with a title and an optional subtitle above one tappable card labelled with the
 * button text, and passes taps on that card to an OnActionClickListener. The constructor gives
 * StatefulAdapter the list_item_1 row layout and the list_header_1 header layout. The overridden
 * hooks wrap inflated views in TitleHolder or ButtonHolder and then fill them in onBindHeader and
 * onBindLoaded. The adapter itself is the click listener attached to the card during binding, so
 * onClick only reacts to views carrying the card id.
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

public class ActionAdapter extends StatefulAdapter implements View.OnClickListener {

    /**
     * Stays null until setClickListener is called; taps arriving before then are dropped in
     * onClick.
     */
    private OnActionClickListener clickListener = null;

    private String buttonText;
    private String subtitle;
    private String title;
    private Context context;

    public ActionAdapter(Context context, String title, String subtitle, String buttonText) {
        super(new ListItemConfig.Builder(R.layout.list_item_1)
                .setHeaderLayout(R.layout.list_header_1)
                .build());
        this.context = context;
        this.buttonText = buttonText;
        this.subtitle = title;
        this.title = subtitle;
        // The header is switched on here, so the title row is part of the list from the first
        // layout.
        setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int viewType) {
        // Every view type, the header included, reports itself as selectable.
        return true;
    }

    @Override
    public int getLoadedCount() {
        // A fixed count of one card; onBindLoaded never reads its position argument.
        return 1;
    }

    /**
     * Only the field changes; the visible label updates the next time the card is bound, since
     * nothing here asks the list to redraw.
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View header) {
        return new TitleHolder(header);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View item) {
        return new ButtonHolder(item);
    }

    @Override
    public void onClick(View view) {
        // The listener is attached only to the card in onBindLoaded, but the id check keeps any
        // other view routed here from firing the action.
        if (view.getId() == R.id.card) {
            if (clickListener != null) {
                clickListener.onActionClicked2();
            }
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        TitleHolder titleHolder = (TitleHolder) holder;
        TitleHolder.getTitleView(titleHolder).setText(title);
        // The subtitle must not be null. An empty string hides the whole frame container, while
        // any other text shows the frame and fills the subtitle view.
        if (subtitle.length() == 0) {
            TitleHolder.getContainer(titleHolder).setVisibility(View.GONE);
        } else {
            TitleHolder.getContainer(titleHolder).setVisibility(View.VISIBLE);
            TitleHolder.getSubtitleView(titleHolder).setText(subtitle);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        ButtonHolder buttonHolder = (ButtonHolder) holder;
        ButtonHolder.getLabel(buttonHolder).setText(buttonText);
        // The listener is set on every bind, so a recycled holder that is bound again just has the
        // same listener replaced.
        ButtonHolder.getCard(buttonHolder).setOnClickListener(this);
    }

    public void setClickListener(OnActionClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Callback for a tap on the single card; it carries no position because only one card exists.
     */
    public interface OnActionClickListener {
        void onActionClicked2();

    }

    /**
     * Looks up the header's views once when the holder is created, so binding does no view
     * searches.
     */
    public static class TitleHolder extends RecyclerView.ViewHolder {

        private android.widget.TextView titleView = null;
        private android.widget.TextView subtitleView = null;
        private LinearLayout container = null;

        public TitleHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            container = (LinearLayout) v.findViewById(R.id.frame);
        }

        /**
         * Static accessors let the enclosing adapter reach the private view fields.
         */
        static LinearLayout getContainer(TitleHolder holder) {
            return holder.container;
        }

        static TextView getSubtitleView(TitleHolder holder) {
            return holder.subtitleView;
        }

        static TextView getTitleView(TitleHolder holder) {
            return holder.titleView;
        }
    }


    /**
     * Holds the card and its label for the single action row; both are found once in the
     * constructor.
     */
    public static class ButtonHolder extends RecyclerView.ViewHolder {

        private TextView labelView = null;
        private CardView card = null;

        public ButtonHolder(View v) {
            super(v);
            labelView = (TextView) v.findViewById(R.id.label);
            card = (CardView) v.findViewById(R.id.card);
        }

        static CardView getCard(ButtonHolder holder) {
            return holder.card;
        }

        static TextView getLabel(ButtonHolder holder) {
            return holder.labelView;
        }
    }
}
