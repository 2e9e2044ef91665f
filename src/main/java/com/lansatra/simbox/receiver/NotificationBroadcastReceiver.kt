/*
 * Receives the app's own notification broadcasts and reads a nested extra named bundle that
 * carries the notification type and id under SimboxNotificationManager's keys. A cancelled action
 * passes that pair to cancelNotification. A clicked action cancels call and message notifications
 * and opens HomeActivity with a history or chat flag, while a sip notification brings forward the
 * current activity instead. Actions other than the two handled strings are ignored.
 */
package com.lansatra.simbox.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.lansatra.simbox.util.ActivityStackManager
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.view.activity.HomeActivity

class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        Log.e("info", "NotificationBroadcastReceiver action:$action")
        when (action) {
            "notification_cancelled" -> {
                //Get notifyId from extras
                val bundle = intent!!.getBundleExtra("bundle")
                // The casts require TYPE to be stored as a String and NOTIFICATION_ID as an Int. A
                // missing or differently typed value makes the cast throw.
                val type = bundle.get(SimboxNotificationManager.TYPE) as String
                val id = bundle.get(SimboxNotificationManager.NOTIFICATION_ID) as Int
                Log.e("info", "notification_cancelled type:$type  notificationId:$id")
                SimboxNotificationManager.cancelNotification(type, id)
            }
            "notification_clicked" -> {
                clickNotification(context, intent)
            }
        }
    }

    private fun clickNotification(context: Context?, intent: Intent?) {
        //Get notifyId from extras
        val bundle = intent?.getBundleExtra("bundle")
        bundle?.let {
            val type = bundle.get(SimboxNotificationManager.TYPE) as String
            val id = bundle.get(SimboxNotificationManager.NOTIFICATION_ID) as Int
            Log.e("info", "notification_clicked type:$type  notificationId:$id")
            // Call and message types are cancelled before navigating, so the entry leaves the
            // tray. The sip branch cancels nothing, so its notification stays after the tap.
            if (type == SimboxNotificationManager.TYPE_CALL) {
                SimboxNotificationManager.cancelNotification(type, id)
                // GoToHistory must be present in the bundle as a Boolean, and its value is
                // forwarded unchanged to HomeActivity.
                val goToHistory = bundle.get("GoToHistory") as Boolean
                val newIntent = Intent(context, HomeActivity::class.java)
                newIntent.putExtra("GoToHistory", goToHistory)
                // NEW_TASK is needed because a receiver's context has no activity task to start
                // into.
                newIntent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(newIntent)
            } else if (type == SimboxNotificationManager.TYPE_MESSAGE) {
                SimboxNotificationManager.cancelNotification(type, id)
                val goToChat = bundle.get("GoToChat") as Boolean
                val newIntent = Intent(context, HomeActivity::class.java)
                newIntent.putExtra("GoToChat", goToChat)
                newIntent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(newIntent)
            } else if (type == SimboxNotificationManager.TYPE_SIP) {
                //sip通话时 点击notification拉起通话界面
                ActivityStackManager.getInstance().goToCurrentActivity(context)
            } else {}
        }
    }
}
