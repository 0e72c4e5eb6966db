/*
 * Shows each HueResource as a summary card: its name, an accent-tinted icon, a formatted count of
 * its action targets and a multi-line list of those targets, under a header that appears only for
 * a non-empty title. The constructor copies the given list, getLoadedCount exposes its size to the
 * base StatefulAdapter, and onBindLoaded renders each entry from the resource's getItems list.
 * Card taps come back to onClick, which finds the resource from the position tag and forwards it
 * with the view id and viewMode to OnItemClickListener.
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

public class BackupSummaryAdapter extends StatefulAdapter implements View.OnClickListener {

    /**
     * Owned copy filled only by the constructor; there is no setter, so the summary rows stay
     * fixed once built.
     */
    private List items = new ArrayList();
    private String title;
    private String subtitle = "";
    private int viewMode;
    private Context context;
    private GlobalData globalData = null;
    private OnItemClickListener itemClickListener = null;
    private boolean enabled = false;

    /**
     *  Empty marker interface
     */
    public interface MarkerInterface {}

    /**
     * title and subtitle must be non-null since their lengths are read here and in onBindHeader;
     * an empty title keeps the header hidden.
     */
    public BackupSummaryAdapter(Context context, List items, String subtitle, String title, int viewMode) {

        super(
                new ListItemConfig.Builder(R.layout.backup2022_list_entry).
                        setHeaderLayout(R.layout.backup2022_list_header).
                        build()
        );

        this.viewMode = viewMode;
        this.title = title;
        this.context = context;

        // Requires the Application to be GlobalData, whose theme accent tints each entry icon; any
        // other Application makes the cast throw.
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

        // findViewById gives null for ids the header layout lacks, hence the guard; an empty title
        // hides just the title view.
        if(viewHolder.titleView != null) {
            if (title.length() == 0) {
                viewHolder.titleView.setVisibility(View.GONE);
            } else {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(title);
            }
        }

        // An empty subtitle collapses its whole container with GONE so no blank info block
        // remains.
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

                    MarkerInterface markerInterface = getMarker(BackupSummaryAdapter.this);
                }
            });
        }

        if (viewHolder.secondButton != null) {
            viewHolder.secondButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    MarkerInterface markerInterface = getMarker(BackupSummaryAdapter.this);
                }
            });
        }

    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // Entries must be HueResource instances whose getItems list holds ActionTarget objects, as
        // the loop below casts it.
        HueResource resource = (HueResource) items.get(position);

        // Rewritten on every bind because recycled holders change position; onClick uses this tag
        // to look up the tapped resource.
        viewHolder.cardView.setTag(position);
        viewHolder.cardView.setOnClickListener(this);

        viewHolder.titleView.setText(resource.getName());
        viewHolder.iconView.setImageResource(resource.getIcon());
        // MULTIPLY scales the icon's colours by the accent, so white parts take the accent and
        // black parts stay black.
        viewHolder.iconView.setColorFilter(globalData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);

        // The template receives the target count as its single format argument, e.g. a resource
        // with 3 targets yields the template with 3 substituted.
        String countTemplate = context.getString(R.string.fragment_backup2022_preview_entry_count);
        String count = String.format(countTemplate, resource.getItems().size());
        viewHolder.countView.setText(count);

        //transfer info to text view
        String details = "";
        // Builds one line per target, type then targetId, each ending with a newline, e.g. targets
        // (typeA, 5) and (typeB, 7) give "typeA 5\ntypeB 7\n" with a trailing newline; an empty
        // target list leaves the text empty.
        for (HueResource.ActionTarget target : (ArrayList<HueResource.ActionTarget>) resource.getItems()) {
            details += target.type.toString() + " " + target.targetId + "\n";
        }
        // Set on every bind so a recycled card never shows the targets of the resource it held
        // before.
        viewHolder.detailView.setText(details);

        // hide stuff
        viewHolder.badgeView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Only cards register this listener, each with the Integer position tag from onBindLoaded,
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
     * Uses the same view ids as the full list entry layout; badgeView is looked up only so
     * onBindLoaded can hide it on every bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView = null;
        public TextView countView = null;
        public TextView detailView = null;
        public ImageView iconView = null;
        public ImageView badgeView = null;
        public Button actionButton = null;
        public TextView titleView = null;
        public View rowView = null;

        public ItemViewHolder (View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.backup2022_list_entry_cardview);

            titleView = (TextView) view.findViewById(R.id.backup2022_list_entry_title);

            countView = (TextView) view.findViewById(R.id.backup2022_list_entry_count);
            detailView = (TextView) view.findViewById((R.id.backup2022_list_entry_detail));
            iconView = (ImageView) view.findViewById(R.id.backup2022_list_entry_icon);
            badgeView = (ImageView) view.findViewById(R.id.backup2022_list_entry_flag);

            rowView = view.findViewById(R.id.backup2022_list_entry_row);
        }
    }


    /**
     * Receives card taps with the resource, its position, the card's view id and the adapter's
     * viewMode.
     */
    public interface OnItemClickListener {

        void onItemClick(HueResource resource, int position, int id, int viewMode);
    }

    static MarkerInterface getMarker (BackupSummaryAdapter adapter) {

        return null;

    }

}
