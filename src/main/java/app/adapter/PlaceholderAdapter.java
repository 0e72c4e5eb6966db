package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

/**
 * Adapter section without list items, showing only its header.
 *
 */
public class PlaceholderAdapter extends StatefulAdapter {

    /**
     * Simple view holder for the item layout.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Simple view hoder to carry a specific layout.
         *
         * @param itemView  Variable view element.
         */
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Simple view holder for the header layout.
     */
    public static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Constructor to init an adapter with its layout.
     * Always shows the header.
     *
     * @param context   Reference to the connected app's context.
     */
    public PlaceholderAdapter(Context context) {
        // Only the header row is contributed: getItemCount returns 0, so the item layout and
        // holder have nothing to bind.
        super(new ListItemConfig.Builder(R.layout.list_item_empty)
                .setHeaderLayout(R.layout.list_header_grid_compact)
                .build());

        //set up headers
        setHeaderShown(true);
    }

    /**
     * Overide to allow item selection on all items.
     *
     * @param position
     * @return
     */
    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    @Override
    public int getLoadedCount() {
        return 0;
    }

    /**
     * Implementation of the parent's RecyclerView header creation.
     *
     * @param itemView The inflate RecyclerView Element.
     *
     * @return View holder for the header.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        // The header layout is static, so its holder keeps no widget references and bindHeader
        // does nothing.
        return new SpacerViewHolder(itemView);
    }

    /**
     * Create a holder for an item view.
     *
     * @param itemView  The inflate RecyclerView Element.
     * @return
     *  Empty view holder instance.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new EmptyViewHolder(itemView);
    }

    /**
     * Header binding.
     *
     * @param holder    Reference the holder from onCreateViewHolder.
     */
    @Override
    public void onBindHeader(final RecyclerView.ViewHolder holder) {

    }


    @Override
    public void onBindLoaded(final RecyclerView.ViewHolder holder, int adapterIndex) {

    }

}
