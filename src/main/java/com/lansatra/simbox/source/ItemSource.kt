package com.lansatra.simbox.source

import com.lansatra.simbox.model.MessgeCollectItem

/**
 * Items read by position for MessageCollectAsyncAdapter.
 */
interface ItemSource {
    fun getCount(): Int

    /**
     * position must be in 0 until getCount().
     */
    fun getItem(position: Int): MessgeCollectItem

    /**
     * Frees what the source holds; reads after it may reopen.
     */
    fun close()
}
