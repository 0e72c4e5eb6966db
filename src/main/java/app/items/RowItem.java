/*
 * Presents a single purchasable item as a one-row adapter with its header switched off. Title,
 * text, link, icon and item id are fixed at construction. Subtitle, lock state, status and detail
 * are set afterwards and show on the next bind. Empty strings hide their views: no subtitle or a
 * locked item hides the buy button, and a blank status or detail line collapses. Clicks on the
 * link and on the button both reach the ClickListener with the item id, the clicked view's id as
 * action and 0 as value.
 */
package app.items;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;

import de.dravilix.all4hue.R;

/**
 * One purchasable item: icon, title, text, a description link, a buy button (subtitle), a status
 * line and an optional detail line. Button and link clicks go to the ClickListener with the item id.
 */
public class RowItem extends StatefulAdapter {
    private final Context context;
    private final String title, text, link;
    private final int itemId, iconRes;
    /**
     * Start as empty strings rather than null because binding calls length() on them.
     */
    private String subtitle = "", status = "", detail = "";
    private boolean locked = false;
    private ClickListener listener = null;

    public RowItem(Context context, String title, String text, String link, int itemId, int iconRes) {
        super(new ListItemConfig.Builder(R.layout.purchase_row_item)
                .setHeaderLayout(R.layout.list_detail_header)
                .build());
        this.context = context;
        this.title = title;
        this.text = text;
        this.link = link;
        this.itemId = itemId;
        this.iconRes = iconRes;
        setHeaderShown(false);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** the buy button's label; locked hides the button (nothing left to buy) */
    public void setSubtitle(String subtitle, boolean locked) {
        this.subtitle = subtitle;
        this.locked = locked;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public int getLoadedCount() {
        // Always one row, since this adapter stands for exactly one item.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new RowHolder(view);
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int position) {
        RowHolder h = (RowHolder) viewHolder;
        // One listener is shared by link and button, so the view id tells the receiver which was
        // tapped. It reads listener at click time, so setListener after binding still takes
        // effect.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemAction(itemId, v.getId(), 0);
            }
        };
        h.icon.setImageResource(iconRes);
        h.title.setText(title);
        h.text.setText(text);
        h.link.setText(link);
        h.link.setOnClickListener(click);
        h.button.setText(subtitle);
        // Example: subtitle "Buy" with locked false shows the button. The same subtitle with
        // locked true, or any empty subtitle, hides it with GONE so it takes no space.
        h.button.setVisibility(locked || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        h.button.setOnClickListener(click);
        h.status.setText(status);
        h.status.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
        h.detail.setText(detail);
        h.detail.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public interface ClickListener {
        /**
         * action receives the clicked view's id; RowItem always passes 0 as value.
         */
        void onItemAction(int itemId, int action, int value);
    }

    /**
     * text is filled from R.id.subtitle and link from R.id.action_description, so field names and
     * layout ids do not line up one to one.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, text, link, status, detail;
        final Button button;

        RowHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.action_icon);
            title = view.findViewById(R.id.action_title);
            text = view.findViewById(R.id.subtitle);
            link = view.findViewById(R.id.action_description);
            button = view.findViewById(R.id.action_button);
            status = view.findViewById(R.id.status);
            detail = view.findViewById(R.id.action_detail);
        }
    }
}
