/*
 * Links a RecyclerView to AsyncListUtil by reporting the visible position range, so the items near
 * it load first, and by turning load events into adapter notifications.
 */
package com.lansatra.simbox.adapter

import android.support.v7.util.AsyncListUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Tells MessageCollectAsyncAdapter's AsyncListUtil which rows are on screen and refreshes the
 * list when data arrives.
 */
internal class MessageCollectViewCallback(private val recyclerView: RecyclerView) : AsyncListUtil.ViewCallback() {

    override fun getItemRangeInto(outRange: IntArray) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        outRange[0] = layoutManager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        outRange[1] = layoutManager?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION
        // Without a LinearLayoutManager, or with no visible row, the range becomes 0 to -1, which
        // is empty.
        if (outRange[0] == RecyclerView.NO_POSITION || outRange[1] == RecyclerView.NO_POSITION) {
            outRange[0] = 0
            outRange[1] = -1
        }
    }

    override fun onDataRefresh() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Redraws only the row whose data arrived.
     */
    override fun onItemLoaded(position: Int) {
        recyclerView.adapter?.notifyItemChanged(position)
    }
}
