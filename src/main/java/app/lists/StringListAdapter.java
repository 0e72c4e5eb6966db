/*
 * Shows a list of strings as tappable cards under a header with a title and an optional subtitle,
 * and reports the index of a tapped card to an OnItemClickListener. Strings are copied into the
 * adapter's own list, and getLoadedCount reports that list's size. onBindLoaded writes each card's
 * text and stores its index as the card's tag, and onClick reads that tag back. The header is
 * enabled in the constructor, and an empty subtitle hides its frame.
 */
package app.lists;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import java.util.ArrayList;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class StringListAdapter extends StatefulAdapter implements View.OnClickListener {

    private Context context = null;
    private OnItemClickListener listener = null;
    private ArrayList<String> items = new ArrayList<>();

    private String title;
    private String subtitle;

    /**
     * The parameter order is subtitle before title, unlike the argument order of the other list
     * adapters in this package.
     */
    public StringListAdapter(Context context, String subtitle, String title, ArrayList<String> items) {
        super(new ListItemConfig.Builder(R.layout.list_item_1)
                .setHeaderLayout(R.layout.list_header_1)
                .build());
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        // The field starts as a fresh empty list, so a plain addAll is enough here, whereas
        // setItems must clear first.
        this.items.addAll(items);
        setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int viewType) {
        return true;
    }

    @Override
    public int getLoadedCount() {
        // One card per string; an empty list leaves only the header.
        return items.size();
    }

    /**
     * Replaces the contents in place; the cards show the new strings and indices only after they
     * are bound again.
     */
    public void setItems(ArrayList<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View header) {
        return new StringHeaderHolder(header);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new StringCardHolder(itemView);
    }

    @Override
    public void onClick(View view) {
        // Cards are the only views given this listener, and the id check guards the Integer tag
        // cast below.
        if (view.getId() == R.id.card) {
            if (listener != null) {
                // The tag is the index written at the last bind, so for items ["a", "b"] tapping
                // "b" reports 1.
                listener.onItemClicked((int) view.getTag());
            }
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        StringHeaderHolder headerHolder = (StringHeaderHolder) holder;
        StringHeaderHolder.getTitleView(headerHolder).setText(title);
        // The subtitle must be non-null; an empty string hides the frame, and other text shows the
        // frame and fills the subtitle view.
        if (subtitle.length() == 0) {
            StringHeaderHolder.getContainer(headerHolder).setVisibility(View.GONE);
        } else {
            StringHeaderHolder.getContainer(headerHolder).setVisibility(View.VISIBLE);
            StringHeaderHolder.getSubtitleView(headerHolder).setText(subtitle);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        StringCardHolder stringHolder = (StringCardHolder) holder;
        StringCardHolder.getItemText(stringHolder).setText(items.get(position));
        // The tag and the listener are both refreshed on every bind, so a recycled card reports
        // the row it currently shows.
        StringCardHolder.getCard(stringHolder).setTag(position);
        StringCardHolder.getCard(stringHolder).setOnClickListener(this);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the index into the items list, not an adapter position counting the header.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position);

    }

    /**
     * Caches the header's title, subtitle and frame views, which are looked up once per holder.
     */
    public static class StringHeaderHolder extends RecyclerView.ViewHolder {

        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;

        public StringHeaderHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            container = (LinearLayout) v.findViewById(R.id.frame);
        }

        static LinearLayout getContainer(StringHeaderHolder holder) {
            return holder.container;
        }

        static TextView getSubtitleView(StringHeaderHolder holder) {
            return holder.subtitleView;
        }

        static TextView getTitleView(StringHeaderHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * Keeps the card and its text view so binding can set the label, tag and listener directly.
     */
    public static class StringCardHolder extends RecyclerView.ViewHolder {

        private TextView itemText = null;
        private CardView card = null;

        public StringCardHolder(View v) {
            super(v);
            itemText = (TextView) v.findViewById(R.id.label);
            card = (CardView) v.findViewById(R.id.card);
        }

        static CardView getCard(StringCardHolder holder) {
            return holder.card;
        }

        static TextView getItemText(StringCardHolder holder) {
            return holder.itemText;
        }
    }
}
