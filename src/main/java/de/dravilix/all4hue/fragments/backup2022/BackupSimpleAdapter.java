/*
 * Lists HueResource entries as simple rows showing a name, an icon tinted with the app's theme
 * accent and a fixed count text, under a header shown only for a non-empty title. The constructor
 * copies the given list, getLoadedCount exposes its size to the base StatefulAdapter, and the
 * onBindHeader and onBindLoaded overrides fill the header and row views. A tap on a row's card
 * returns to this adapter's onClick, which uses the position saved in the card's tag to find the
 * resource and passes it with the view id and viewMode to OnItemClickListener.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class BackupSimpleAdapter extends StatefulAdapter implements View.OnClickListener {

    /**
     * Owned copy filled only by the constructor; there is no setter, so the entries stay fixed for
     * the adapter's lifetime.
     */
    private List items = new ArrayList();
    private String title;
    private String subtitle = "";
    private int viewMode;
    private Context context;
    /**
     * Source of the theme accent colour used to tint every row icon in onBindLoaded.
     */
    private GlobalData globalData = null;
    private OnItemClickListener itemClickListener = null;
    private boolean enabled = false;

    /**
     *  Empty marker interface
     */
    public interface MarkerInterface {}

    /**
     * title and subtitle must be non-null since their lengths are read; e.g. an empty title hides
     * the header entirely even when a subtitle is given.
     */
    public BackupSimpleAdapter (Context context, List items, String subtitle, String title, int viewMode) {

        super(
                new ListItemConfig.Builder(R.layout.backup2022_simple_entry).
                        setHeaderLayout(R.layout.backup2022_list_header).
                        build()
        );

        this.viewMode = viewMode;
        this.title = title;
        this.context = context;

        // Requires the Application to be GlobalData; otherwise the cast throws ClassCastException
        // here.
        globalData = (GlobalData) context.getApplicationContext();
        this.subtitle = subtitle;

        this.items.clear();
        this.items.addAll(items);

        setHeaderShown(title.length() > 0);
    }

    @Override
    public boolean isSelectable(int position) {
        return enabled;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {

        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

        // Title and subtitle each collapse to GONE when empty, the subtitle through its container
        // so its surrounding space goes too; views missing from the header layout come back null
        // and are skipped.
        if(viewHolder.titleView != null) {
            if (title.length() == 0) {
                viewHolder.titleView.setVisibility(View.GONE);
            } else {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(title);
            }
        }

        if(viewHolder.subtitleView != null && viewHolder.container != null) {
            if (subtitle.length() == 0) {
                viewHolder.container.setVisibility(View.GONE);
            } else {
                viewHolder.container.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setText(subtitle);
            }
        }

        // Register single Click Listeners.

        if (viewHolder.firstButton != null) {
            viewHolder.firstButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    MarkerInterface markerInterface = getMarker(BackupSimpleAdapter.this);
                }
            });
        }

        if (viewHolder.secondButton != null) {
            viewHolder.secondButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    MarkerInterface markerInterface = getMarker(BackupSimpleAdapter.this);
                }
            });
        }

    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // Entries must be HueResource instances; any other type fails this cast while the row is
        // bound.
        HueResource resource = (HueResource) items.get(position);

        // Rewritten on every bind because recycled holders move between positions; onClick relies
        // on this tag to find the item.
        viewHolder.cardView.setTag(position);
        viewHolder.cardView.setOnClickListener(this);

        viewHolder.titleView.setText(resource.getName());
        viewHolder.iconView.setImageResource(resource.getIcon());
        // MULTIPLY multiplies the icon's colours by the accent, so white areas take the accent
        // colour and black areas stay black.
        viewHolder.iconView.setColorFilter(globalData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);

        // Every row gets the same string resource, whatever the resource holds.
        viewHolder.countView.setText(R.string.fragment_backup2022_count_lights_empty);

    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Only cards register this listener, and each carries the Integer tag set in onBindLoaded,
        // so unboxing finds a position.
        int position = (Integer) view.getTag();
        HueResource item = (HueResource) items.get(position);

        if (itemClickListener != null)
            itemClickListener.onItemClick(item, position, id, viewMode);
    }


    /**
     * Each field may be null when the header layout lacks that id; onBindHeader checks every one
     * before use.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;
        private Button firstButton = null;
        private Button secondButton = null;

        public HeaderViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.backup2022_list_header_title);
            subtitleView = (TextView) view.findViewById(R.id.backup2022_list_header_info);
            container = (LinearLayout) view.findViewById(R.id.backup2022_list_header_info_container);
            firstButton = (Button) view.findViewById(R.id.fragment_backup2022_button_am);
            secondButton = (Button) view.findViewById(R.id.fragment_backup2022_button_pm);
        }

    }


    /**
     * Views of one simple row, looked up once when the holder is created and reused on every later
     * bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView = null;
        public TextView countView = null;
        public ImageView iconView = null;
        public Button actionButton = null;
        public TextView titleView = null;
        public View dividerView = null;

        public ItemViewHolder (View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.backup2022_list_entry_cardview);

            titleView = (TextView) view.findViewById(R.id.backup2022_list_entry_title);

            countView = (TextView) view.findViewById(R.id.backup2022_list_entry_count);

            iconView = (ImageView) view.findViewById(R.id.backup2022_list_entry_icon);

            dividerView = view.findViewById(R.id.backup2022_list_entry_row);
        }
    }


    /**
     * Receives row taps with the resource, its position, the card's view id and the adapter's
     * viewMode.
     */
    public interface OnItemClickListener {

        void onItemClick(HueResource resource, int position, int id, int viewMode);
    }

    static MarkerInterface getMarker (BackupSimpleAdapter adapter) {

        return null;

    }
}
