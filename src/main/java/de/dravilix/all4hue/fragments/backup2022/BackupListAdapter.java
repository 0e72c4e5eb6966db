/*
 * Backs a RecyclerView list of HueResource entries under an optional header, handing
 * StatefulAdapter a ListItemConfig that names the entry and header layouts. The constructors copy
 * the caller's list into an adapter-owned list, setItems replaces that copy, and getLoadedCount
 * reports its size. Each entry's content is filled by a caller-supplied ItemBinder; afterwards the
 * adapter forces white text and icon tint and sets a background chosen from the resource's assign
 * state. Card taps return to onClick, which finds the resource by the position kept in the view
 * tag and forwards it to OnItemClickListener, while header button taps go to OnButtonClickListener
 * with the button id and viewMode.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

public class BackupListAdapter extends StatefulAdapter implements View.OnClickListener {

    /**
     * Adapter-owned copy of the caller's list; the constructors and setItems clear and refill it,
     * so later additions or removals on the caller's list are not seen here.
     */
    private List items = new ArrayList();
    private String title;
    private String subtitle = "";
    /**
     * Passed unchanged to the binder and to both listener callbacks; the adapter itself never
     * interprets it.
     */
    private int viewMode;
    private Context context;
    private GlobalData globalData = null;
    private OnItemClickListener itemClickListener = null;
    private OnButtonClickListener buttonClickListener = null;
    private ItemBinder binder = null;
    private boolean enabled = false;

    /**
     * title and subtitle must be non-null, since their lengths are read here and again in
     * onBindHeader. The header is shown only for a non-empty title, e.g. title "" with subtitle
     * "x" hides the whole header, subtitle included.
     */
    public BackupListAdapter (Context context, List items, String subtitle, String title, int viewMode) {

        super(
                new ListItemConfig.Builder(R.layout.backup2022_list_entry).
                        setHeaderLayout(R.layout.backup2022_list_header).
                        build()
        );

        this.viewMode = viewMode;
        this.title = title;
        this.context = context;

        // The cast requires the app's Application class to be GlobalData; any other Application
        // makes it throw ClassCastException.
        globalData = (GlobalData) context.getApplicationContext();
        this.subtitle = subtitle;

        this.items.clear();
        this.items.addAll(items);

        setHeaderShown(title.length() > 0);
    }

    /**
     * Same setup as the five-argument constructor; the flag's value is never read, and calling
     * this overload is what selects the alternative header layout.
     */
    public BackupListAdapter (Context context, List items, String subtitle, String title, int viewMode, boolean alternativeHeader) {

        super(
                new ListItemConfig.Builder(R.layout.backup2022_list_entry).
                        setHeaderLayout(R.layout.backup2022_list_header_alternative).
                        build()
        );

        this.viewMode = viewMode;
        this.title = title;
        this.context = context;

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

    /**
     * Only the owned list changes here; no notify call is made, so the view keeps showing old rows
     * until something triggers a rebind.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Must be set before the first entry is bound, because onBindLoaded calls binder.bind without
     * a null check.
     */
    public void setBinder(ItemBinder itemBinder) {
        this.binder = itemBinder;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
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

        // findViewById returns null for ids missing from the header layout, hence the guard; an
        // empty title hides only the title view, not the header.
        if(viewHolder.titleView != null) {
            if (title.length() == 0) {
                viewHolder.titleView.setVisibility(View.GONE);
            } else {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(title);
            }
        }

        // The subtitle is toggled through its container, so an empty subtitle collapses the whole
        // info block with GONE and it takes no space.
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
            // Both header buttons report through the same callback and are told apart by
            // view.getId(). buttonClickListener is read at click time, so a listener set after
            // binding still receives taps.
            viewHolder.firstButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (buttonClickListener != null)
                        buttonClickListener.onButtonClick(view.getId(), viewMode);
                }
            });
        }

        if (viewHolder.secondButton != null) {
            viewHolder.secondButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (buttonClickListener != null)
                        buttonClickListener.onButtonClick(view.getId(), viewMode);
                }
            });
        }

    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // Entries must be HueResource instances; any other element type throws ClassCastException
        // when its row is bound.
        HueResource resource = (HueResource) items.get(position);

        // onClick reads this tag to find the item; it is rewritten on every bind because recycled
        // holders move between positions.
        viewHolder.cardView.setTag(position);
        viewHolder.cardView.setOnClickListener(this);

        // The binder runs first, so the white tint applied below overrides any text or icon
        // colours it sets. The expand argument is always 0 from this adapter.
        binder.bind(resource, position, 0, viewMode, viewHolder);

        viewHolder.titleView.setTextColor(Color.WHITE);
        viewHolder.countView.setTextColor(Color.WHITE);
        viewHolder.detailView.setTextColor(Color.WHITE);
        viewHolder.iconView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        viewHolder.badgeView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // Applied on every bind so a recycled row never keeps the background of the resource it
        // showed before.
        Drawable background = HueResource.getStateDrawable(context, resource.getAssignState());
        viewHolder.rowView.setBackgroundDrawable(background);

    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Only card views register this listener, and each carries the Integer position tag set in
        // onBindLoaded.
        int position = (Integer) view.getTag();
        HueResource item = (HueResource) items.get(position);

        if (itemClickListener != null)
            itemClickListener.onItemClick(item, position, id, viewMode);
    }

    /**
     * Holds the header views; each may be null when the inflated header layout lacks that id,
     * which is why onBindHeader checks every one.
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
     * Fields are public so an external ItemBinder can write to the entry views directly; they are
     * looked up once per holder and reused across binds.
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
     * Receives card taps; id is the tapped view's id, which is the card's since only cards are
     * wired to onClick.
     */
    public interface OnItemClickListener {

        void onItemClick(HueResource resource, int position, int id, int viewMode);
    }

    /**
     * Receives header button taps; id is the tapped button's view id, which tells the two buttons
     * apart.
     */
    public interface OnButtonClickListener {

        void onButtonClick(int id, int viewMode);
    }

    /**
     * Implemented by the caller to fill one entry; onBindLoaded calls it on every bind, including
     * rebinds of recycled holders, always passing expand as 0.
     */
    public interface ItemBinder {

        /**
         *
         * @param resource    Item to bind to the view
         * @param position    Position of the item in the list
         * @param viewMode    View mode passed to the adapter
         * @param viewHolder  Holder of the item views
         */

        void bind (HueResource resource, int position, int expand, int viewMode, ItemViewHolder viewHolder);
    }
}
