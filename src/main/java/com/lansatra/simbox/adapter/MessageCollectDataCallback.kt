/*
 * Serves AsyncListUtil's background loads from an ItemSource: refreshData reports its size and
 * fillData copies one tile.
 */
package com.lansatra.simbox.adapter

import android.support.v7.util.AsyncListUtil

import com.lansatra.simbox.model.MessgeCollectItem
import com.lansatra.simbox.source.ItemSource

internal class MessageCollectDataCallback constructor(val itemSource: ItemSource): AsyncListUtil.DataCallback<MessgeCollectItem>(){


    /**
     * Example: start 72 and count 72 fill data[0..71] with source items 72 to 143. A null array is
     * skipped.
     */
    override fun fillData(data: Array<MessgeCollectItem?>?, startPosition: Int, itemCount: Int) {
        if (data != null) {
            val startIndex = startPosition
            for (index in 0 until itemCount) {
                data[index] = itemSource.getItem(startIndex + index)
            }
        }
    }

    override fun refreshData(): Int {
        return itemSource.getCount()
    }

    fun close(){
        itemSource.close()
    }

}
