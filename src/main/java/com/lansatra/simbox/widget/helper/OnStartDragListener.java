package com.lansatra.simbox.widget.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Asked to start dragging a row, e.g. when its handle is touched.
 */
public interface OnStartDragListener {

    /**
     * Needed because SimpleItemTouchHelperCallback turns long-press dragging off.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
