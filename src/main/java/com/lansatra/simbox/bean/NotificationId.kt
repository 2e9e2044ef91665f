package com.lansatra.simbox.bean

import com.lansatra.simbox.util.SimboxNotificationManager

/**
 * A shown notification of missed calls or messages: its id, the phone number it is for and the
 * running count. The cancel methods remove it from the status bar when it matches and say so.
 */
data class NotificationId(val id: Int, val phone: String, val count: Int) {

    fun cancelNotification(phone: String?): Boolean {
        // Compared with equals, so a null phone never matches and nothing is cancelled.
        if (this.phone != phone) return false
        SimboxNotificationManager.cancelNotification(id)
        return true
    }

    fun cancelNotification(id: Int): Boolean {
        // The argument equals this id here, so either one names the same notification.
        if (this.id != id) return false
        SimboxNotificationManager.cancelNotification(id)
        return true
    }
}
