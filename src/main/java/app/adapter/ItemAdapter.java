/*
 * Combines several StatefulAdapter sections into one RecyclerView list, shown in the order they
 * were added. Each section gets its own block of VIEW_TYPE_QTY view types, so a view type number
 * also identifies its section. A list position is resolved by taking away section item counts in
 * turn. getItemViewType, onCreateViewHolder and onBindViewHolder all use that mapping to send
 * inflation and binding to the right section. Drag moves are passed through ItemMoveListener to a
 * MoveListener as section-relative indexes.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.hue.ui.ItemMoveListener;

/**
 * RecyclerView adapter that shows its sections (StatefulAdapter) one after the other. Each section
 * is kept under the key returned by addSection and has its own range of view types.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    /**
     * These are offsets inside a section's block, not final view types; getItemViewType adds the
     * section's base.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public static final int VIEW_TYPE_LOADING = 3;
    public static final int VIEW_TYPE_FAILED = 4;
    public static final int VIEW_TYPE_EMPTY = 5;
    private static final int VIEW_TYPE_QTY = 6;

    /** Told when the user dragged an item of a section to another position of that section. */
    public interface MoveListener {
        void onItemMoved(StatefulAdapter adapter, int from, int to);
    }

    /** Decides which rows may be dragged. */
    public interface DragFilter {
        boolean canDrag(RecyclerView.ViewHolder holder);
    }

    /** View holder without widgets. */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final LinkedHashMap<String, StatefulAdapter> sections = new LinkedHashMap<>();
    private final Map<String, Integer> viewTypes = new HashMap<>();
    /**
     * Next free base. It only grows, so bases freed by removeSection are never reused and no two
     * live sections share a range.
     */
    private int viewTypeCount = 0;
    private MoveListener moveListener = null;
    private DragFilter dragFilter = null;

    /** Appends a section and returns its key. */
    public String addSection(StatefulAdapter section) {
        String key = UUID.randomUUID().toString();
        sections.put(key, section);
        // Sections get bases 0, 6, 12 and so on, e.g. the second section's header is type 6 and
        // its item rows are type 8.
        viewTypes.put(key, viewTypeCount);
        viewTypeCount += VIEW_TYPE_QTY;
        return key;
    }

    public StatefulAdapter getSection(String key) {
        return sections.get(key);
    }

    public void removeSection(String key) {
        sections.remove(key);
        viewTypes.remove(key);
    }

    public void removeAllSections() {
        sections.clear();
        viewTypes.clear();
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void setDragFilter(DragFilter filter) {
        dragFilter = filter;
    }

    /** Whether the row of the holder may be dragged. */
    public boolean canMove(RecyclerView.ViewHolder holder) {
        return dragFilter == null || dragFilter.canDrag(holder);
    }

    /** Gets the section that shows the given list position. */
    public StatefulAdapter getListItem(int position) {
        // Walks the sections in insertion order, taking each count off the position, e.g. with
        // counts 3 and 4, position 5 lands in the second section.
        for (StatefulAdapter section : sections.values()) {
            if (position < section.getItemCount()) return section;
            position -= section.getItemCount();
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    // row of the position inside its section, header row included
    private int getRow(int position) {
        for (StatefulAdapter section : sections.values()) {
            // Same walk as getListItem, but returns what is left of the position, e.g. 5 with
            // counts 3 and 4 gives row 2.
            if (position < section.getItemCount()) return position;
            position -= section.getItemCount();
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /** Gets the content index of a list position inside its section (header not counted). */
    public int getSubIndex(int position) {
        // Takes one off when the section shows a header, so the first content row is index 0.
        return getRow(position) - (getListItem(position).isHeaderShown() ? 1 : 0);
    }

    /** Gets the view type of a list position inside its section (VIEW_TYPE_*). */
    public int getViewType(int position) {
        StatefulAdapter section = getListItem(position);
        int row = getRow(position);
        if (section.isHeaderShown() && row == 0) return VIEW_TYPE_HEADER;
        // The footer is the last row, which is why getItemCount of a section must include header
        // and footer rows.
        if (section.isFooterShown() && row == section.getItemCount() - 1) return VIEW_TYPE_FOOTER;
        // Rows that are neither header nor footer take their type from the section's load state,
        // so a loading, failed or empty section shows status rows instead of items.
        switch (section.getLoadState()) {
            case LOADING: return VIEW_TYPE_LOADING;
            case FAILED: return VIEW_TYPE_FAILED;
            case EMPTY: return VIEW_TYPE_EMPTY;
            default: return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatefulAdapter section : sections.values()) count += section.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        StatefulAdapter section = getListItem(position);
        for (Map.Entry<String, StatefulAdapter> entry : sections.entrySet()) {
            // Finds the section's key by identity to get its base; if one StatefulAdapter is added
            // twice, the first key's base is used.
            if (entry.getValue() == section) return viewTypes.get(entry.getKey()) + getViewType(position);
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Map.Entry<String, Integer> entry : viewTypes.entrySet()) {
            // Skips every section whose block of six types does not hold viewType.
            if (viewType < entry.getValue() || viewType >= entry.getValue() + VIEW_TYPE_QTY) continue;
            StatefulAdapter s = sections.get(entry.getKey());
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType - entry.getValue()) {
                case VIEW_TYPE_HEADER: return s.createHeaderHolder(inflater.inflate(s.getHeaderRes(), parent, false));
                case VIEW_TYPE_FOOTER: return s.createFooterHolder(inflater.inflate(s.getFooterRes(), parent, false));
                case VIEW_TYPE_LOADING: return s.createLoadingHolder(inflater.inflate(s.getLoadingRes(), parent, false));
                case VIEW_TYPE_FAILED: return s.createFailedHolder(inflater.inflate(s.getFailedRes(), parent, false));
                case VIEW_TYPE_EMPTY: return s.createEmptyHolder(inflater.inflate(s.getEmptyRes(), parent, false));
                default: return s.createItemHolder(inflater.inflate(s.getItemRes(), parent, false));
            }
        }
        throw new IllegalArgumentException("Invalid viewType");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatefulAdapter section = getListItem(position);
        switch (getViewType(position)) {
            case VIEW_TYPE_HEADER: section.onBindHeader(holder); break;
            case VIEW_TYPE_FOOTER: section.onBindFooter(holder); break;
            // Item, loading, failed and empty rows all go to bindItem with the section-relative
            // index.
            default: section.bindItem(holder, getSubIndex(position));
        }
    }

    @Override
    public boolean onItemMoved(int from, int to) {
        // Only the section of from is reported, and both indexes are computed before
        // notifyItemMoved. This assumes from and to lie in the same section.
        if (moveListener != null) moveListener.onItemMoved(getListItem(from), getSubIndex(from), getSubIndex(to));
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onItemDismissed(int position) {
        // A dismissed row is redrawn, not removed.
        notifyItemChanged(position);
    }
}
