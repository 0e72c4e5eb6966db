/*
 * Shows bridge accounts as one StatefulAdapter section for ItemAdapter. It has an optional header
 * with title and subtitle, one card per BridgeInfo, and an optional footer with add and search
 * entries. Rows carry their position as a view tag, and a single onClick sends each tap by view id
 * to the click, menu or footer listener. A BindListener can restyle each row last, after the
 * default binding. Selection lives in each BridgeInfo's selected flag, which setSelectedPosition
 * rewrites.
 */
package app.bridges;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;
import bridge.api.BridgeInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Section listing bridge accounts (BridgeInfo) under a title and subtitle. The account whose
 * selected flag is set is highlighted; a tap reports the account, its position and the view id.
 */
public class BridgeAdapter extends StatefulAdapter implements View.OnClickListener {

    public interface OnBridgeClickListener {
        void onBridgeClick(BridgeInfo item, int position, int id);
    }

    /** Lets the screen restyle a row after the default binding. */
    public interface BindListener {
        void bindHolder(BridgeHolder holder, BridgeInfo item, int position);
    }

    /** Told when a row's options button (btn_options, btn_options_select) is tapped. */
    public interface OnBridgeMenuListener {
        void onBridgeMenuClick(BridgeInfo item, int position, int id);
    }

    /** Told when a view of the footer (text_add, text_search) is tapped. */
    public interface OnFooterListener {
        void onFooterClicked(int id);
    }

    public static class BridgeHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final ImageView iconView;
        public final ImageView checkView;
        public final TextView nameView;
        public final TextView addressView;
        public final TextView statusView;

        public BridgeHolder(View view) {
            super(view);
            card = view.findViewById(R.id.acts_bridge_card);
            iconView = view.findViewById(R.id.acts_bridge_icon);
            checkView = view.findViewById(R.id.acts_bridge_check);
            nameView = view.findViewById(R.id.acts_bridge_name);
            addressView = view.findViewById(R.id.acts_bridge_detail);
            statusView = view.findViewById(R.id.acts_bridge_status);
        }
    }

    /**
     * Holds copies of the caller's list; setItems replaces them.
     */
    private final List<BridgeInfo> items = new ArrayList<>();
    private final String title;
    private final String subtitle;
    private final GlobalData globalData;
    private OnBridgeClickListener listener = null;
    private BindListener bindListener = null;
    private OnBridgeMenuListener menuListener = null;
    private OnFooterListener footerListener = null;
    private boolean selectable = false;

    public BridgeAdapter(Context context, String title, String subtitle, List items) {
        this(context, title, subtitle, items, R.layout.acts_bridge_item);
    }

    public BridgeAdapter(Context context, List items, int itemLayout) {
        this(context, "", "", items, itemLayout);
    }

    /** itemLayout must hold the views of acts_bridge_item. */
    public BridgeAdapter(Context context, String title, String subtitle, List items, int itemLayout) {
        super(new ListItemConfig.Builder(itemLayout).setHeaderLayout(R.layout.acts_bridge_header).setFooterLayout(R.layout.acts_bridge_footer).build());
        // The footer starts hidden and appears only once setFooterListener gets a listener.
        setFooterShown(false);
        this.globalData = (GlobalData) context.getApplicationContext();
        this.title = title;
        this.subtitle = subtitle;
        this.items.addAll(items);
        // title must not be null here. An empty title hides the header, as the two-list
        // constructor does by passing "".
        setHeaderShown(title.length() > 0);
    }

    public void setClickListener(OnBridgeClickListener listener) { this.listener = listener; }

    public void setBindListener(BindListener bindListener) { this.bindListener = bindListener; }

    public void setMenuListener(OnBridgeMenuListener menuListener) { this.menuListener = menuListener; }

    /** The footer row with the add and search entries is shown while a footer listener is set. */
    public void setFooterListener(OnFooterListener footerListener) {
        this.footerListener = footerListener;
        // Setting null hides the footer again.
        setFooterShown(footerListener != null);
    }

    public void setSelectable(boolean selectable) { this.selectable = selectable; }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void clearSelection() {
        // Clears the flag on the BridgeInfo objects themselves, which are shared with the caller's
        // list.
        for (BridgeInfo item : items) item.selected = false;
    }

    /** Marks only the account at position as selected; a position outside the list clears all. */
    public void setSelectedPosition(int position) {
        clearSelection();
        // For example, -1 leaves no account selected.
        if (position >= 0 && position < items.size()) items.get(position).selected = true;
    }

    @Override
    public boolean isSelectable(int position) { return selectable; }

    @Override
    public int getLoadedCount() { return items.size(); }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) { return new RecyclerView.ViewHolder(view) {}; }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) { return new BridgeHolder(view); }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ((TextView) holder.itemView.findViewById(R.id.acts_bridge_header_title)).setText(title);
        TextView subtitleView = holder.itemView.findViewById(R.id.acts_bridge_header_subtitle);
        subtitleView.setText(subtitle);
        // An empty subtitle collapses its view so the header holds only the title.
        subtitleView.setVisibility(subtitle.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindFooter(RecyclerView.ViewHolder holder) {
        for (int id : new int[]{R.id.text_add, R.id.text_search}) {
            View v = holder.itemView.findViewById(id);
            // The footer views may be missing from the layout, so each one is checked.
            if (v != null) v.setOnClickListener(this);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        BridgeInfo item = items.get(position);
        BridgeHolder h = (BridgeHolder) holder;
        // Blank names and subtitles fall back to the host, so every card shows something in both
        // lines.
        h.nameView.setText(item.name.length() > 0 ? item.name : item.host);
        h.addressView.setText(item.subtitle.length() > 0 ? item.subtitle : item.host);
        // The status text is cleared on every bind so a recycled card does not show the previous
        // account's status; a BindListener can set it again.
        h.statusView.setText("");
        h.iconView.setImageResource(item.iconResId);
        // The icon is tinted with the theme accent by multiplying its colours.
        h.iconView.setColorFilter(globalData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);
        // INVISIBLE keeps the check mark's space, so selected and unselected cards line up.
        h.checkView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        h.card.setTag(position);
        h.card.setOnClickListener(this);
        // Each item layout may carry either options button or neither, so missing ones are
        // skipped.
        for (int id : new int[]{R.id.btn_options, R.id.btn_options_select}) {
            View v = h.itemView.findViewById(id);
            if (v == null) continue;
            v.setTag(position);
            v.setOnClickListener(this);
        }
        // Runs last so the screen's changes override the defaults above.
        if (bindListener != null) bindListener.bindHolder(h, item, position);
    }

    @Override
    public void onClick(View view) {
        // The footer entries carry no position tag, so they are handled before the tag is read.
        if (view.getId() == R.id.text_add || view.getId() == R.id.text_search) {
            if (footerListener != null) footerListener.onFooterClicked(view.getId());
            return;
        }
        int position = (Integer) view.getTag();
        // A tag beyond the current list, left from before setItems shrank it, is ignored.
        if (position >= items.size()) return;
        // The options buttons go to the menu listener; any other tagged view, such as the card,
        // goes to the click listener.
        if (view.getId() == R.id.btn_options || view.getId() == R.id.btn_options_select) {
            if (menuListener != null) menuListener.onBridgeMenuClick(items.get(position), position, view.getId());
        } else if (listener != null) listener.onBridgeClick(items.get(position), position, view.getId());
    }
}
