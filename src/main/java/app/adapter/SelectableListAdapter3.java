package app.adapter;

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
import app.hue.ui.NamedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter section for a list of NamedItem objects.
 * Allows selection (item gets flag set) and click reactions.
 *
 */
public class SelectableListAdapter3 extends StatefulAdapter implements View.OnClickListener {

    /**
     * Listener for the user tapping into an item in the list.
     */
    public interface ItemClickListener {

        /**
         * Called on user tapping on a list item.
         *
         * @param item  Clicked item.
         * @param index Item index within the list.
         * @param viewId View id that was clicked.
         * @param groupId Group value given to the adapter in the constructor
         */
        void onItemClick(NamedItem item, int index, int viewId, int groupId);
    }

    /**
     * Special listener to make all relevant information about a list item available to be injected after it has beed bound to the viewholder.
     */
    public interface ItemBoundListener {

        /**
         * Called when a list item view has been bound to its data.
         *
         * @param holder        ViewHolder with the widgets of the item.
         * @param item          Data of the item bound to this holder.
         * @param adapterIndex  Index of the item within the recycler view adapter.
         */
        void onItemBound(ItemViewHolder holder, NamedItem item, int adapterIndex);
    }

    /**
     * Listener for user interaction on a button in the header.
     */
    public interface ItemActionListener {

        /**
         * Called on user interaction with the header's button.
         *
         * @param id View id of the clicked button.
         */
        void onActionClick(int id);
    }

    public interface SelectionListener {
    }

    /**
     * ViewHolder for the list's header layout.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        //holder widgets
        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;
        private Button actionButton = null;
        private ImageView iconView = null;

        /**
         * View holder for the header card.
         *
         * @param itemView  RecyclerView inflated itemView.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);

            //connect widgets
            titleView = itemView.findViewById(R.id.TXT_TITLE);
            // Each of these lookups yields null when the header layout lacks that widget, so
            // bindHeader checks every field before using it.
            subtitleView = itemView.findViewById(R.id.TXT_SUBTITLE);
            container = itemView.findViewById(R.id.LAY_HEADER);
            iconView = itemView.findViewById(2131427765);
            actionButton = itemView.findViewById(R.id.BTN_ACTION);
        }
    }

    /**
     * View holder for list items displayed in the RecyclerView.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{

        private CardView card = null;
        /**
         * Set from the constructor argument. createItemHolder passes the adapter's showButton flag
         * here, so the value is fixed when the holder is created.
         */
        private boolean selectable = false;

        public TextView titleView = null;
        public TextView detailView = null;
        public ImageView iconView = null;
        private ImageView secondIcon = null;
        private Button button = null;
        public TextView labelView = null;
        public View divider = null;

        /**
         * Widget connection of the holder, based on the layout's id of the item entry.
         *
         * @param itemView    Inflated RecyclerView element.
         * @param layoutId    Layout resource of the item entry.
         * @param selectable  Selectable state of the item.
         */
        public ItemViewHolder(View itemView, int layoutId, boolean selectable) {
            super(itemView);

            // widgets might be available for all layouts
            this.selectable = selectable;
            // Every item layout needs a CRD_CARD view, because bindItem sets the card's tag and
            // click listener without a null check.
            card = itemView.findViewById(R.id.CRD_CARD);
            labelView = itemView.findViewById(R.id.TXT_LABEL);
            // The divider also gates the bound listener: onItemBound is only called for layouts
            // that contain VIW_DIVIDER.
            divider = itemView.findViewById(R.id.VIW_DIVIDER);

            //connect the holders widgets, based on the layout
            if (layoutId == R.layout.list_item_fsp_device) {
                titleView = itemView.findViewById(2131427799);
                iconView = itemView.findViewById(R.id.ICO_IMAGE);
            }
            if (layoutId == R.layout.list_item_checkable) {
                button = itemView.findViewById(R.id.BTN_ACTION1);
                iconView = itemView.findViewById(R.id.ICO_IMAGE);
            }
            if (layoutId == R.layout.list_item_plain || layoutId == R.layout.list_item_info || layoutId == R.layout.recycler_item_plain_center || layoutId == R.layout.item_help
                    || layoutId == R.layout.simple_listitem_child) {
                titleView = itemView.findViewById(2131427799);
            }
            if (layoutId == R.layout.list_item_dual_button) {
                button = itemView.findViewById(R.id.BTN_ACTION1);
                iconView = itemView.findViewById(2131427642);
                titleView = itemView.findViewById(2131427799);
            }
            if (layoutId == R.layout.list_item_simple || layoutId == R.layout.layout_7f0e0091 || layoutId == R.layout.layout_7f0e0092
                    || layoutId == R.layout.item_sensor_button || layoutId == R.layout.item_selectable) {
                iconView = itemView.findViewById(R.id.ICO_IMAGE);
            }
            if (layoutId == R.layout.list_item_image || layoutId == R.layout.list_item_image_compact ||
                layoutId == R.layout.list_item_navigation || layoutId == R.layout.list_item_detail || layoutId == R.layout.listview_item_type ||
                layoutId == R.layout.item_status_card || layoutId == R.layout.item_flaggable) {
                titleView = itemView.findViewById(2131427799);
                iconView = itemView.findViewById(2131427642);
            }
            if (layoutId == R.layout.layout_7f0e0092) {
                titleView = itemView.findViewById(2131427799);
            }
            if (layoutId == R.layout.list_item_image_centered || layoutId == R.layout.list_item_navigation_centered) {
                iconView = itemView.findViewById(R.id.CRD_ICON);
            }
            if (layoutId == R.layout.list_item_navigation || layoutId == R.layout.list_item_navigation_centered ||
                layoutId == R.layout.list_item_detail || layoutId == R.layout.listview_item_type || layoutId == R.layout.item_flaggable) {
                // Having a secondIcon changes the icon logic in bindItem: data.type then goes to
                // secondIcon instead of iconView.
                secondIcon = itemView.findViewById(R.id.ICO_IMAGE);
            }
            if (layoutId == R.layout.list_item_dual_icon) {
                secondIcon = itemView.findViewById(R.id.ICO_IMAGE);
                titleView = itemView.findViewById(2131427799);
            }
            if (layoutId == R.layout.list_item_expand_image || layoutId == R.layout.item_selectable_icon_small || layoutId == R.layout.my_recycler_header) {
                secondIcon = itemView.findViewById(R.id.ICO_IMAGE);
                iconView = itemView.findViewById(R.id.CRD_ICON);
                titleView = itemView.findViewById(2131427799);
            }
            if (layoutId == R.layout.list_item_info) {
                detailView = itemView.findViewById(R.id.TXT_DETAIL);
            }
            if (layoutId == R.layout.recycler_item_plain_right || layoutId == R.layout.list_item_group) {
                // the item's type icon on the left, its selection state on the right
                secondIcon = itemView.findViewById(R.id.ICO_IMAGE);
                iconView = itemView.findViewById(R.id.CRD_ICON);
            }
        }

        /**
         * Selectable state.
         *
         * @return Selectable state
         */
        public boolean isSelectable() { return selectable;}

    }

    //dynamic member
    private List items = new ArrayList<NamedItem>();
    private Context context = null;
    private GlobalData appData = null;

    //layouts
    private int groupKey = 0;
    /**
     * Passed to every ItemViewHolder to choose which widgets to look up, so it has to match the
     * item layout handed to ListItemConfig.
     */
    private int layoutId = 0;
    private int headerLayoutId = 0;

    //texts
    private String title = "";
    private String subtitle = "";
    private boolean useAltIcons = false;
    private int iconRes = 0;

    //handlers
    private ItemClickListener clickListener = null;
    private SelectionListener selectionListener = null;
    private ItemBoundListener boundListener = null;
    private ItemActionListener actionListener = null;
    /**
     * False by default, so isItemSelectable reports no selectable items until setSelectable(true)
     * is called.
     */
    private boolean selectable = false;
    private boolean showButton = false;



    /**
     * Constructor to setup the adapter's data and layout.
     * Uses the layout defined by 'R.layout.list_item_simple'.
     *
     * @param context       Context to connect with the data.
     * @param data          Data holding list of NamedItems
     * @param subtitle      Subtitle text
     * @param title         List's header title on top of the list or empty.
     * @param groupId       User-defined id assigned to the group adapter.
     */
    public SelectableListAdapter3(Context context, List data, String subtitle, String title, int groupId) {
        // Here only a non-empty title shows the header; a subtitle alone stays hidden. Unlike the
        // other constructors, this one keeps the items' existing flagged states.
        super(new ListItemConfig.Builder(R.layout.list_item_simple)
                .setHeaderLayout(R.layout.list_header_title)
                .build());


        //store constructor input
        this.groupKey = groupId;
        this.layoutId = R.layout.list_item_simple;
        this.headerLayoutId = R.layout.list_header_title;
        this.title = title;
        this.context = context;
        // The application object has to be a GlobalData, otherwise this cast throws
        // ClassCastException. The same holds for every constructor.
        this.appData = (GlobalData)context.getApplicationContext();
        this.subtitle = subtitle;

        //setup data
        this.items.clear();
        // The list itself is copied but the NamedItem objects are shared, so flag changes made by
        // this adapter show up on the caller's items. Null data throws.
        this.items.addAll(data);

        //show header?
        setHeaderShown(title.length() > 0);
    }

    /**
     * Constructor to setup the adapter's data sources and layout for the list items.
     *
     * @param context       Context to connect with the data.
     * @param data          Data holding list of NamedItems
     * @param subtitle      Subtitle text
     * @param title         List's header title on top of the list or empty.
     * @param groupId       User-defined id assigned to the group adapter.
     * @param layoutId     Layout resource of the list items.
     */
    public SelectableListAdapter3(Context context, List data, String subtitle, String title,  int groupId, int layoutId) {
        // This variant shows the header when either the title or the subtitle is non-empty.
        super(new ListItemConfig.Builder(layoutId)
                .setHeaderLayout(R.layout.list_header_title)
                .build());


        //store constructor input
        this.groupKey = groupId;
        this.layoutId = layoutId;
        this.headerLayoutId = R.layout.list_header_title;
        this.subtitle = subtitle;
        this.title = title;
        this.context = context;
        this.appData = (GlobalData)context.getApplicationContext();

        //setup data
        this.items.clear();
        this.items.addAll(data);
        // Resets flagged on the shared NamedItem objects, so any selection the caller had set on
        // them is lost.
        clearSelection();

        //show header?
        setHeaderShown(this.subtitle.length() > 0 || this.title.length() > 0);
    }


    /**
     * Intermediate constructor to be able to give a group id.
     *
     * @param context       Context to connect with the data.
     * @param data          Data holding list of NamedItems
     * @param subtitle      Subtitle text
     * @param title         List's header title on top of the list or empty.
     * @param groupId       User-defined id assigned to the group adapter.
     * @param itemLayoutId      Layout resource for list items
     * @param headerLayoutId    Layout resource for item header
     */
    public SelectableListAdapter3(Context context, List data, String subtitle, String title, int groupId, int itemLayoutId, int headerLayoutId) {
        // As in the first constructor, only a non-empty title makes the header visible.
        super(new ListItemConfig.Builder(itemLayoutId)
                .setHeaderLayout(headerLayoutId)
                .build());

        //store constructor input
        this.groupKey = groupId;
        this.layoutId = itemLayoutId;
        this.headerLayoutId = headerLayoutId;
        this.subtitle = subtitle;
        this.title = title;
        this.context = context;
        this.appData = (GlobalData)context.getApplicationContext();

        //setup data
        this.items.clear();
        this.items.addAll(data);
        clearSelection();

        //show header?
        setHeaderShown(title.length() > 0);
    }

    /**
     * Constructor for a list with an icon in the header.
     *
     * @param context       Context to connect to GlobalData.
     * @param data          Data holding list of NamedItems.
     * @param subtitle      Item subtitle.
     * @param title         List title.
     * @param iconId        Icon to be shown on the top right of the header.
     * @param groupId       Special identifier for the adapter's the data set.
     * @param layoutId      Layout resource for list items.
     * @param headerLayoutId Layout resource for the header.
     * @param selectable    Not used.
     */
    public SelectableListAdapter3(Context context, List data, String subtitle, String title,
                                  int iconId, int groupId, int layoutId, int headerLayoutId, boolean selectable) {
        // The header is shown even with empty texts. bindHeader then hides the empty title and
        // subtitle parts one by one, and the icon can still appear.
        super(new ListItemConfig.Builder(layoutId)
                .setHeaderLayout(headerLayoutId)
                .build());

        //store constructor input
        this.groupKey = groupId;
        this.layoutId = layoutId;
        this.headerLayoutId = headerLayoutId;
        this.subtitle = subtitle;
        this.title = title;
        // The icon is drawn only when this is greater than 0 and the header layout has the icon
        // view; 0 means no icon.
        this.iconRes = iconId;
        this.context = context;
        this.appData = (GlobalData)context.getApplicationContext();

        //setup data
        this.items.clear();
        this.items.addAll(data);
        clearSelection();

        //show header?
        setHeaderShown(true);
    }


    /**
     * Items are selectable depending on the selectable option.
     *
     * @param position
     * @return
     */
    @Override
    public boolean isSelectable(int position) {
        // One adapter-wide answer; the position is ignored.
        return selectable;
    }

    /**
     * Replace the adapter's content with a new data set.
     *
     * @param data  New data to replace the current list.
     */
    public void setItems(List data) {
        // The flagged state of the new items is left as it is, and nothing in this method triggers
        // a rebind.
        this.items.clear();
        this.items.addAll(data);
    }


    /**
     * Let new texts parametrize the header.
     *
     * @param subtitle      Subtitle text.
     * @param title    Title text.
     */
    public void setTexts(String subtitle, String title) {
        // Header visibility is not recomputed here, so a header hidden by the constructor stays
        // hidden. The new texts appear on the next header bind.
        this.subtitle = subtitle;
        this.title = title;
    }

    /**
     * Clear all item's selections.
     */
    public void clearSelection() {
        for (int i = 0;
             i < items.size();
             i++) {
            ((NamedItem)items.get(i)).flagged = false;
        }
    }

    /**
     * Get the NamedItem at the given position.
     *
     * @param position
     * @return
     */
    public NamedItem getItem(int position) {

        //anything in the list?
        if (position >= 0 && position < items.size()) {
            // Out-of-range positions return null here, while isItemSelected and selectItem throw
            // IndexOutOfBoundsException for the same index.
            return (NamedItem) items.get(position);
        }
        return null;
    }

    /**
     * Check whether the item with given index is selected.
     *
     * @param index Index of the item to check flagged state.
     * @return
     *  Item is flagged as selected.
     */
    public boolean isItemSelected(int index) {
        return ((NamedItem)items.get(index)).flagged;
    }

    /**
     * Alter the showButton option for items.
     *
     * @param show
     *  Buttons are shown.
     */
    public void setShowButton(boolean show) {
        // Read only when an item holder is created, so a change does not reach holders that
        // already exist.
        this.showButton = show;
    }

    /**
     * Register a listener to be able to further operate on the bound item ViewHolder data.
     *
     * @param listener  Listener to be injected.
     */
    public void setBoundListener(ItemBoundListener listener) {
        boundListener = listener;
    }

    /**
     * Register a listener to react on item clicks.
     *
     * @param listener  Listener to be injected.
     */
    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Register a listener to react on header's button clicks.
     *
     * @param listener  Listener to be injected.
     */
    public void setActionListener(ItemActionListener listener) {
        actionListener = listener;
    }

    /**
     * Register a listener to react on selection.
     *
     * @param listener  Listener to be injected.
     */
    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Select an item.
     *
     * @param index  Index of the item selected.
     */
    public void selectItem(int index) {

        //clear previous selection
        clearSelection();

        //mark the item as selected
        ((NamedItem)items.get(index)).flagged = true;
    }

    /**
     * Alter the selection state.
     *
     * @param selectable selectable
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Alter icons for on/off state.
     *
     * @param alternative
     *  Use a secondary icon set.
     */
    public void setUseAltIcons(boolean alternative) {
        // Only affects the select/unselect icons drawn when no type resource applies.
        useAltIcons = alternative;
    }

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    /**
     * Implementation of the parent's RecyclerView header view creation.
     *
     * @param itemView The inflate RecyclerView Element.
     *
     * @return View holder for the header of the list.
     *  Connects the widgets of the layout with the holder fields.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        return new HeaderViewHolder(itemView);
    }


    /**
     * Implementation of the parent's RecyclerView item view creation.
     *
     * @param itemView The inflate RecyclerView Element.
     *
     * @return View holder for the related item in the list.
     *  Connects the widgets of the layout with the holder fields.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new ItemViewHolder(itemView, layoutId, showButton);
    }

    /**
     * Intercept clicks on list items.
     *
     * @param view  Clicked RecyclerView item view instance.
     */
    @Override
    public void onClick(View view) {

        //the list index is stored in the view's tag
        int id = view.getId();
        // bindItem stores the adapter index as an Integer tag on both the card and the button. A
        // view without such a tag fails on unboxing. The view id passed on lets the listener tell
        // card taps from button taps.
        int index = (Integer)view.getTag();
        NamedItem selectedItem = (NamedItem) items.get(index);

        //inform listeners
        if (clickListener != null) {

            //forward click action
            clickListener.onItemClick(selectedItem, index, id, groupKey);
        }
    }

    /**
     * Header binding.
     *
     * @param holder    Reference the holder from onCreateViewHolder.
     */
    @Override
    public void onBindHeader(final RecyclerView.ViewHolder holder) {

        //show the title only if the text is set
        HeaderViewHolder header = (HeaderViewHolder)holder;
        // An empty title hides only the title text; the subtitle container is handled separately
        // below.
        if (header.titleView != null) {

            //hide header if text is empty
            if (title.length() == 0) {
                header.titleView.setVisibility(View.GONE);
            } else {

                //show bar and set text
                header.titleView.setVisibility(View.VISIBLE);
                header.titleView.setText(title);
            }
        }

        //set subtitle text
        if (header.subtitleView != null && header.container != null) {
            // An empty subtitle hides the whole container, not just the text view.
            if (subtitle.length() == 0) {
                header.container.setVisibility(View.GONE);
            } else {

                //show and fill the container
                header.container.setVisibility(View.VISIBLE);
                header.subtitleView.setText(subtitle);
            }
        }

        //enable button clicks
        if (header.actionButton != null) {

            //set action listener
            header.actionButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * Fire callback with the clicked button's id.
                 *
                 * @param view
                 *  Clicked item.
                 */
                @Override
                public void onClick(View view) {

                    //prevent execution without listener
                    if (actionListener != null) {
                        // The listener field is read at click time, so a listener registered after
                        // binding still receives clicks.
                        actionListener.onActionClick(view.getId());
                    }
                }
            });
        }

        //do we have an icon to display?
        if (header.iconView != null && iconRes > 0) {

            //set resource and change tint
            header.iconView.setImageResource(iconRes);
            // MULTIPLY tints the icon with the app's foreground colour, in the same way as the
            // item icons.
            header.iconView.setColorFilter(appData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Item binding.
     *
     * @param holder    Reference the holder from onCreateViewHolder.
     */
    @Override
    public void onBindLoaded(final RecyclerView.ViewHolder holder, int adapterIndex) {

        //get data entry at given position
        ItemViewHolder item = (ItemViewHolder)holder;
        NamedItem data = (NamedItem) items.get(adapterIndex);

        //the click listeners for the card and the button.
        item.card.setTag(adapterIndex);
        // The adapter itself handles the click; onClick reads the index back from the tag set just
        // above.
        item.card.setOnClickListener(this);

        //the text and title
        if (item.labelView != null) {
            // labelView shows the item's title, and titleView shows its subtitle.
            item.labelView.setText(data.title);
        }
        if (item.titleView != null) {
            item.titleView.setText(data.subtitle);
        }

        //the detail view
        if (item.detailView != null) {
            // The detail view is always hidden in this adapter.
            item.detailView.setVisibility(View.GONE);
        }

        //the button
        if (item.button != null) {
            // An empty extra hides the button, and extra must not be null. The button shares
            // onClick with the card and carries its own index tag.
            if (data.extra.length() > 0) {
                item.button.setVisibility(View.VISIBLE);
                item.button.setText(data.extra);
                item.button.setTag(adapterIndex);
                item.button.setOnClickListener(this);
            } else {
                item.button.setVisibility(View.GONE);
            }
        }

        //and also the icon
        if (item.iconView != null) {

            //set the icon: a resource given overrides the alternative behavior
            if (data.type > 0 && item.secondIcon == null) {
                // A positive type is used as the drawable resource, but only in layouts without a
                // secondIcon.
                item.iconView.setImageResource(data.type);
            } else if  (data.type < 0 && item.secondIcon == null || data.enabled) {
                // && binds tighter than ||. The icon is hidden for a negative type without a
                // secondIcon, or whenever enabled is true, even if a secondIcon exists.
                item.iconView.setVisibility(View.GONE);
            } else {

                //set the icon, depending on state
                item.iconView.setVisibility(View.VISIBLE);
                // Example: type 0 with enabled false lands here. A flagged item then shows the
                // unselect drawable and an unflagged one shows the select drawable.
                if (data.flagged) {
                    item.iconView.setImageResource(useAltIcons ? R.drawable.ic_list_unselect_alt : R.drawable.ic_list_unselect);
                } else {
                    item.iconView.setImageResource(useAltIcons ? R.drawable.ic_list_select_alt : R.drawable.ic_list_select);
                }
            }

            //set the icon's tint
            if (data.hasPosition) {
                // With hasPosition set, data.position is the tint colour value; otherwise the
                // app's foreground colour is used.
                item.iconView.setColorFilter(data.position, PorterDuff.Mode.MULTIPLY);
            } else {
                item.iconView.setColorFilter(appData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
            }
        }

        //second image icon
        if (item.secondIcon != null) {
            // Layouts with a second icon always show data.type there, so their items need a
            // drawable resource in type.
            item.secondIcon.setImageResource(data.type);
            item.secondIcon.setColorFilter(appData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
        }

        //message interested parties when the item has been bound
        if (boundListener != null && item.divider != null) {
            // Only fires for layouts with a divider. The holder's public fields let the listener
            // adjust the row further.
            boundListener.onItemBound(item, data, adapterIndex);
        }
    }
}
