/*
 * Shows a header above a list of Group entries and marks every group whose id matches selectedId
 * with a check badge, all others with an empty radio badge. The caller writes and reads the
 * selection through setSelectedId and getSelectedId; the adapter never changes it itself. A tap on
 * a row's card or icon only reaches OnItemActionListener through the shared onClick, which
 * resolves the Group from the Integer position tag set while binding, so the listener must update
 * the selection and cause a rebind for the badges to change.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.content.Context;
import android.graphics.Color;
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
import app.hue.ui.Group;

//
//--> Simple list for single selection
//

public class BackupSelectionAdapter extends StatefulAdapter implements View.OnClickListener {

    private List items = new ArrayList();
    private String title;
    private String subtitle;
    private String buttonLabel = "";
    /**
     * Compared case-insensitively with each Group's id while binding, e.g. a selectedId of "ABC"
     * checks a group whose id is "abc".
     */
    private String selectedId = "";
    private Context context;
    private GlobalData globalData = null;
    private OnItemActionListener listener = null;

    public BackupSelectionAdapter(
            Context context,
            List items,
            String subtitle,
            String title
    ) {

        super(
                new ListItemConfig.Builder(R.layout.backup2022_selection_row).
                        setHeaderLayout(R.layout.backup2022_list_header).
                        build()
        );

        this.title = title;
        this.subtitle = subtitle;
        this.context = context;

        globalData = (GlobalData) context.getApplicationContext();

        this.items.clear();
        this.items.addAll(items);

        // The header is shown whatever the title, unlike the title-length rule in the other backup
        // adapters.
        setHeaderShown(true);
    }

    @Override
    public boolean isSelectable(int position) {

        // The position is ignored: entries are selectable only when the list holds exactly one
        // item, e.g. one item gives true, two items give false.
        return items.size() == 1;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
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

        if(viewHolder.titleView != null) {
            viewHolder.titleView.setText(title);
        }

        // subtitle must be non-null, and the header layout must contain the info container and
        // subtitle view, since neither is null-checked here before use.
        if (subtitle.length() == 0) {
            viewHolder.container.setVisibility(View.GONE);
        } else {
            viewHolder.container.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(subtitle);
        }

        if (viewHolder.firstButton != null) {

            viewHolder.firstButton.setText(buttonLabel);
            viewHolder.firstButton.setOnClickListener(this);
        }

        if (viewHolder.secondButton != null) {
            viewHolder.secondButton.setOnClickListener(this);
        }

    }


    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // Entries must be Group instances; their name, summary, iconRes and id are read directly
        // for the row.
        Group group = (Group) items.get(position);

        // Card and icon get the same position tag, so a tap on either resolves to this Group in
        // onClick, with the view id telling them apart.
        viewHolder.cardView.setTag(position);
        viewHolder.cardView.setOnClickListener(this);
        viewHolder.dividerView.setTag(position);

        viewHolder.titleView.setText(group.name);
        viewHolder.subtitleView.setText(group.summary);

        viewHolder.iconView.setTag(position);
        viewHolder.iconView.setImageResource(group.iconRes);
        viewHolder.iconView.setOnClickListener(this);

        // The badge is re-chosen on every bind, so a changed selectedId shows only after the
        // affected rows are rebound.
        if (selectedId.equalsIgnoreCase(group.id))
            viewHolder.badgeView.setImageResource(R.drawable.ic_check_circle_black);
        else
            viewHolder.badgeView.setImageResource(R.drawable.ic_radio_button_empty_wht);

        viewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.list_divider));

        // tint icon, badge, title and subtitle
        viewHolder.iconView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        viewHolder.badgeView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        viewHolder.titleView.setTextColor(Color.WHITE);
        viewHolder.subtitleView.setTextColor(Color.WHITE);
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        Object tag = view.getTag();
        // A view without a tag gives position -1 and a null group, which keeps items.get from
        // being called with an invalid index.
        int position = tag != null ? (Integer) tag : -1;
        Group group = tag != null ? (Group) items.get(position) : null;

        // Header buttons carry no tag and no action; the listener reads the group.
        if (listener != null && group != null)
            listener.onItemAction(group, position, id);
    }


    /**
     * Any of these may be null when the header layout lacks the id; onBindHeader checks the title
     * view and both buttons before use.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView = null;
        private TextView subtitleView = null;
        private Button firstButton = null;
        private Button secondButton = null;
        private LinearLayout container = null;

        public HeaderViewHolder(View view) {
            super(view);


            titleView = (TextView) view.findViewById(R.id.backup2022_list_header_title);
            subtitleView = (TextView) view.findViewById(R.id.backup2022_list_header_info);
            container = (LinearLayout) view.findViewById(R.id.backup2022_list_header_info_container);
            firstButton = (Button) view.findViewById(R.id.fragment_backup_button_am);
            secondButton = (Button) view.findViewById(R.id.fragment_backup_button_pm);

        }

    }

    /**
     * Package-private views of one selection row, looked up once per holder; dividerView is the
     * row view that gets the divider colour and a position tag.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        CardView cardView = null;
        View dividerView = null;
        TextView titleView = null;
        TextView subtitleView = null;
        ImageView iconView = null;
        ImageView badgeView = null;

        public ItemViewHolder (View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.backup2022_list_entry_cardview);
            dividerView = view.findViewById(R.id.backup2022_list_entry_row);
            titleView = (TextView) view.findViewById(R.id.backup2022_list_entry_title);
            subtitleView = (TextView) view.findViewById(R.id.backup2022_list_entry_count);
            iconView = (ImageView) view.findViewById(R.id.backup2022_list_entry_icon);
            badgeView = (ImageView) view.findViewById(R.id.backup2022_list_entry_flag);
        }

    }

    /**
     * Receives taps on a row's card or icon; index carries the tapped view's id, so the listener
     * can tell a card tap from an icon tap.
     */
    public interface OnItemActionListener {

        void onItemAction(Group group, int position, int index);
    }

}
