/*
 * Tells an AsyncListUtil to recompute its visible range on every RecyclerView scroll state change,
 * so tiles near the new position load.
 */
package com.lansatra.simbox.adapter

import android.support.v7.util.AsyncListUtil
import android.support.v7.widget.RecyclerView

import com.lansatra.simbox.model.MessgeCollectItem

internal class MessageCollectScrollListener constructor(val listUtil: AsyncListUtil<in MessgeCollectItem>): RecyclerView.OnScrollListener(){


    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        listUtil.onRangeChanged()
    }
}
