package com.lansatra.simbox.widget.helper;

/**
 * An adapter whose rows an ItemTouchHelper can move or dismiss.
 */
public interface ItemTouchHelperAdapter {

    /**
     * @return true when the item was moved
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called with the adapter position of a row that was swiped away.
     */
    void onItemDismiss(int position);
}
