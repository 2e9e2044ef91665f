package com.lansatra.simbox.source

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lansatra.simbox.model.MessgeCollectItem

/**
 * The collected messages of one card, newest first, read through a cursor that is opened on first
 * use and again after close() or delItem(). AsyncListUtil reads it from a background thread while
 * the adapter binds from the main thread, so access is synchronized.
 */
class MessageCollectItemSource(private val database: SQLiteDatabase, private val imsi: String) : ItemSource {
    private var cursor: Cursor? = null

    private fun cursor(): Cursor {
        val current = cursor
        // A closed cursor is reopened, so reads after close() see the current rows.
        if (current != null && !current.isClosed) return current
        val opened = database.rawQuery(
            "select rowid, time, text, contactName, number from message where imsi = ? and isCollect = 1 order by time desc",
            arrayOf(imsi)
        )
        cursor = opened
        return opened
    }

    @Synchronized
    override fun getCount(): Int = cursor().count

    @Synchronized
    override fun getItem(position: Int): MessgeCollectItem {
        val c = cursor()
        // position must be below getCount(); outside it the column reads fail.
        c.moveToPosition(position)
        // Columns follow the query: 0 rowid, 1 time, 2 text, 3 contactName, 4 number. A missing or
        // empty name falls back to the number.
        val contactName = c.getString(3)
        return MessgeCollectItem(c.getInt(0), c.getString(1), c.getString(2), if (contactName.isNullOrEmpty()) c.getString(4) else contactName)
    }

    /**
     * Takes the message out of the collection; the next read sees the list without it.
     */
    @Synchronized
    fun delItem(rowId: Int) {
        database.execSQL("update message set isCollect = 0 where rowid = ?", arrayOf<Any>(rowId))
        // Drops the stale cursor so the next read runs the query again without this row.
        close()
    }

    @Synchronized
    override fun close() {
        cursor?.close()
        cursor = null
    }
}
