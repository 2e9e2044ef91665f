/*
 * For each intent, adds the unread message count to the unread call count and sends the total as
 * the launcher badge. IntentService runs this on a worker thread, one intent at a time.
 */
package com.lansatra.simbox.services

import android.app.IntentService
import android.content.Intent

import com.lansatra.simbox.databases.DBHelper
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.shortcutbadger.BroadcastBadger
import com.lansatra.simbox.shortcutbadger.ShortcutBadgeException
import com.lansatra.simbox.util.Timber

/**
 * Puts the number of unread calls and messages of the online cards on the launcher icon.
 */
class BadgerService : IntentService("BadgerService") {

    override fun onHandleIntent(intent: Intent?) {
        // If the package has no launch intent, there is no icon to badge, so nothing is sent.
        val component = packageManager.getLaunchIntentForPackage(packageName)?.component ?: return
        // For example, 3 unread messages and 2 unread calls give a badge of 5.
        val count = count(SQL.MESSAGE_HISTORY.messageUnReadCount(0)) + count(SQL.DIALING_HISTORY.dialUnReadCount(0))
        try {
            BroadcastBadger().executeBadge(this, component, count)
        } catch (e: ShortcutBadgeException) {
            Timber.e("BadgerService", e.message)
        }
    }

    /**
     * Gives the first column of the first row; 0 when there is no database or no row. use closes
     * the cursor on every path.
     */
    private fun count(sql: String): Int {
        val cursor = DBHelper.getInstance(this)?.querySQL(sql) ?: return 0
        cursor.use {
            return if (it.moveToFirst()) it.getInt(0) else 0
        }
    }
}
