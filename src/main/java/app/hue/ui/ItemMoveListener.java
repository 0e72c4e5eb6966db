package app.hue.ui;

/**
 * Implemented to handle dragging and swiping of list items.
 */
public interface ItemMoveListener {

    /**
     * Called to notify the list that the user moved one element up or down.
     * @param i_from Previous position of the element.
     * @param i_to Desired position of the element.
     * @return Whether the element was moved.
     */
    boolean onItemMoved(int i_from,int i_to);

    /**
     * Called when the item at the given position is dismissed.
     * @param i_position Old position of the item in the adapter's data set.
     */
    void onItemDismissed(final int i_position);

}
