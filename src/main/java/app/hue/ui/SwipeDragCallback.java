package app.hue.ui;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;

/**
 * Forwards drags and swipes of list items to the listener, using the adapter position of each view
 * holder.
 */
public class SwipeDragCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;
    private boolean swipeEnabled = true;

    // Constructor
    public SwipeDragCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        final int drag;
        int swipe;

        // No movement for items that the adapter does not allow to move
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Returning 0 gives the item no drag and no swipe directions.
        if (adapter instanceof ItemAdapter && !((ItemAdapter) adapter).canMove(viewHolder))
            return 0;

        // Dragging is possible horizontally and vertically
        // This is for GRID view
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

            // dragging possible in left right up down, no swiping
            drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

            return ItemTouchHelper.Callback.makeMovementFlags(drag, 0);

            // if not grid view -> is single column -> vertical dragging and horizontal swiping
        } else {

            // dragging is possible up and down
            drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // swipe is possible to start and end
            swipe = ItemTouchHelper.START | ItemTouchHelper.END;

            return ItemTouchHelper.Callback.makeMovementFlags(drag, swipe);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Moves between holders whose view types differ are refused, and the listener is not
        // called.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismissed(viewHolder.getAdapterPosition());
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView,
                                   @NonNull RecyclerView.ViewHolder viewHolder, int fromPos,
                                   @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }      // disable long time press dragging


    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores full opacity after the swipe fading done in onChildDraw(), because the same view may be
        // shown again.
        viewHolder.itemView.setAlpha(1.0f);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                   @NonNull RecyclerView.ViewHolder viewHolder,
                                   float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades out with swipe distance. For example, a width of 400 and dX of -100 give alpha
            // 0.75, and at a full width's distance alpha reaches 0.
            float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // swipeEnabled is never reassigned in this class, so this always returns true.
        return swipeEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
}
