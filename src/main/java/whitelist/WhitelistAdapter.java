/*
 * Feeds a list section built by StatefulAdapter: one header row bound from title and detail, then
 * one row per Entity showing its kind and detail. The adapter is also the click listener of every
 * row. A row's tag holds its position, so onClick can look the entry up again and pass it, with
 * the title's text colour, to the WhitelistListener.
 */
package whitelist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;
import app.hue.ui.Entity;

import de.dravilix.all4hue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Section listing the bridge whitelist (app and device of each user) below a title/detail header.
 */
public class WhitelistAdapter extends StatefulAdapter implements View.OnClickListener {
    private String title;
    private String detail;
    /**
     * Own copy of the entries: the constructor and setEntries copy into it, so later changes to
     * the caller's list do not show here.
     */
    private List<Entity> entries = new ArrayList<>();
    private WhitelistListener listener = null;

    public WhitelistAdapter(Context context, List<Entity> entries, String title, String detail) {
        // Both layouts must contain views with the ids title and value, since header and item rows
        // share EntryHolder.
        super(new ListItemConfig.Builder(R.layout.list_info_value).setHeaderLayout(R.layout.list_detail_header).build());
        this.title = title;
        this.detail = detail;
        this.entries.addAll(entries);
    }

    public void setListener(WhitelistListener listener) {
        this.listener = listener;
    }

    public void setEntries(List<Entity> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    public Entity getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public int getLoadedCount() {
        return entries.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new EntryHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new EntryHolder(view);
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ((EntryHolder) holder).title.setText(title);
        ((EntryHolder) holder).value.setText(detail);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        EntryHolder h = (EntryHolder) holder;
        Entity entry = entries.get(position);
        h.title.setText(entry.kind);
        h.value.setText(entry.detail);
        // The tag is rewritten on each bind, so a recycled view carries the position it was last
        // bound to.
        h.itemView.setTag(position);
        h.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Passes the title's current text colour along with the entry and position; clicks are
        // ignored while no listener is set.
        if (listener != null) listener.onWhitelistEntryClick(entries.get(position), position, ((TextView) v.findViewById(R.id.title)).getCurrentTextColor());
    }

    public interface WhitelistListener {
        void onWhitelistEntryClick(Entity entry, int position, int textColor);
    }

    public static class EntryHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView value;

        public EntryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            value = view.findViewById(R.id.value);
        }
    }
}
