package com.lansatra.simbox.widget.helper;

/**
 * A view holder told when it is picked up for a drag and when it is released.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when a drag or swipe picks this row up.
     */
    void onItemSelected();

    /**
     * Called once the row is released and its view is reset.
     */
    void onItemClear();
}
