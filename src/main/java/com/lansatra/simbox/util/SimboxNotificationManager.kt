/*
 * Posts and removes the app's status-bar notifications: missed calls, incoming SMS, SIP login
 * state, a shortcut back to the call screen, firmware and app update progress, subscription expiry
 * and two guide notices. Missed calls and messages are counted per phone number in two in-memory
 * lists of NotificationId. Each new one replaces that number's previous entry with a raised count,
 * and once the total passes nine every entry is folded into one summary. On Android 8.0 and later
 * every show method first creates or reuses a channel and passes its id to the builder, often
 * through the shared defChannelId. Dismissals are sent as broadcasts to
 * NotificationBroadcastReceiver with a TYPE and NOTIFICATION_ID bundle, the same pair that
 * cancelNotification(type, id) takes to drop the matching list entry.
 */
package com.lansatra.simbox.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.NotificationId
import com.lansatra.simbox.linphone.LinphoneManager
import com.lansatra.simbox.linphone.LinphoneService
import com.lansatra.simbox.receiver.NotificationBroadcastReceiver
import com.lansatra.simbox.view.activity.CallActivity
import com.lansatra.simbox.view.activity.FirmwareUpdateActivity
import com.lansatra.simbox.view.activity.HelpCenterActivity
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity

object SimboxNotificationManager {
    /**
     * A fixed id, so cancelCallPageNotification and cancelAll can remove the call-page notice
     * without storing it, and posting again replaces it.
     */
    private const val NOTIFICATION_ENTER_CALL_PAGE = 123456

    /**
     * Fixed ids: updateNotification reposts under 1000 at each progress step, replacing the
     * previous bar, and the getters let callers cancel or match these notices.
     */
    private const val appUpdateNotificationId = 1000
    private const val userSubscriptionComingExpiredNotificationId = 1001

    /**
     * Channel id used by createNotificationChannel and directly by the builders in
     * updateNotification and userSubscriptionComingExpiredNotification.
     */
    val id: String = "simbox_id"
    /**
     * Read from resources when the object is first used, so SimboxApp.getInstance() must already
     * return the application by then.
     */
    val name = SimboxApp.getInstance().getString(R.string.app_name)
    /**
     * Channel id handed to the builder by the show methods that assign it; each value lasts until
     * the next assignment.
     */
    var defChannelId = "server_channel"

    /**
     * Held only in memory and lost with the process. The call and message lists drive the
     * per-number and total counts, and the string list records the full IMEI of each device update
     * notice posted.
     */
    private val missCallNotifications = ArrayList<NotificationId>()
    private val missMessageNotifications = ArrayList<NotificationId>()
    private val deviceUpdateNotifications = ArrayList<String>()

    val SERVICE_CHANNEL_ID = "service_channel"
    val SERVICE_CHANNEL_NAME = "服务"


    val SERVER_CHANNEL_ID = "server_channel"
    val SERVER_CHANNEL_NAME = "系统推送"

    val MESSAGE_CHANNEL_ID = "message_channel"
    val MESSAGE_CHANNEL_NAME = "短信来电"


    /**
     * Keys and values of the bundles put into click and delete broadcasts;
     * cancelNotification(type, id) branches on the TYPE values.
     */
    val TYPE_CALL = "TYPE_CALL"
    val TYPE: String = "TYPE"
    val NOTIFICATION_ID: String = "NOTIFICATION_ID"
    val TYPE_MESSAGE = "TYPE_MESSAGE"
    val TYPE_SIP = "TYPE_SIP"
    val TYPE_DEVICE_UPDATE = "TYPE_DEVICE_UPDATE"
    val TYPE_PERMISSION = "TYPE_PERMISSION"

    /**
     * 显示未接来电通知
     */
    fun showMissCallNotification(phoneNum: String?, contactName: String?, context: Context, time: String?) {
        // Nothing is posted for a null or empty number; a non-empty contactName becomes the title
        // in place of the number.
        val number: String
        if (phoneNum.isNullOrEmpty()) {
            return
        } else {
            number = phoneNum
        }

        var content: String?
        if (contactName.isNullOrEmpty()) {
            content = number
        } else {
            content = contactName
        }


        // time is a millisecond timestamp as a string; a non-numeric value makes toLong throw
        // NumberFormatException.
        val showTime = if (time.isNullOrEmpty()) System.currentTimeMillis() else time!!.toLong()
        // The current time in milliseconds, cut to its low 32 bits, so it can be negative; two
        // posts in the same millisecond get one id, and the second replaces the first.
        val nId = System.currentTimeMillis().toInt()

        // Read before createNewMissCallNotificationId, which removes the number's old entry.
        // Example: entries A with count 3 and B with count 2 sum to 5, so newCallCount is 6.
        val newCallCount = getAllCallCount() + 1

        var bodyMessage: String
        var tickerMessage: String
        val notificationId: NotificationId
        // Past nine unread calls in total, every per-number entry is dropped and one summary
        // stands for them. Example: a total of 9 plus this call is 10, so the list becomes one
        // entry with phone "-2" and count 10. The next call reads 10 and gives 11, so the summary
        // form stays until the list is cleared.
        if (newCallCount > 9) {
            content = SimboxApp.getInstance().getString(R.string.dialing_history_unread)
            val newCallCountStr = newCallCount.toString()
            bodyMessage = SimboxApp.getInstance().getString(R.string.notification_miss_call_over_10, newCallCountStr)
            tickerMessage = "当前有" + newCallCount + "个未接电话,点击查看"
            cancelAllMissCall()
            notificationId = NotificationId(nId, "-2", newCallCount)
        } else {

            // Example: with A already at 3, this returns an entry with count 4 under the new id,
            // after A's old entry has gone through cancelMissCallById.
            notificationId = createNewMissCallNotificationId(nId, number)
            if (notificationId.count == 1) {
                bodyMessage = SimboxApp.getInstance().getString(R.string.dialing_history_unread)
                tickerMessage = SimboxApp.getInstance().getString(R.string.you_have_an_unanswered_call)
            } else {
                bodyMessage = SimboxApp.getInstance().getString(R.string.notification_miss_call, "${notificationId.count}")
                tickerMessage = SimboxApp.getInstance().getString(R.string.notification_miss_call, "${notificationId.count}")
            }
        }
        // Payload of the click broadcast; the delete broadcast gets its own bundle from
        // getCancelPendingIntent.
        val bundle = Bundle()
        bundle.putString(TYPE, TYPE_CALL)
        bundle.putInt(NOTIFICATION_ID, nId)
        bundle.putBoolean("GoToHistory", true)

        val ns = Context.NOTIFICATION_SERVICE
        val mNotificationManager = context.getSystemService(ns) as NotificationManager


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // defChannelId is shared by several methods, and each one sets it before building.
            // Missed calls go to the SMS and calls channel, which has IMPORTANCE_HIGH.
            defChannelId = createMessageNotificationChannel()
        }

        val notification: Notification = getDefaultNotification(context, showTime, content, bodyMessage,
            tickerMessage, getClickPendingIntent(notificationId.id, bundle), getCancelPendingIntent(TYPE_CALL, nId), defChannelId)


        mNotificationManager.notify(notificationId.id, notification)

        // Added only after notify, so the totals read by the next call include this one.
        missCallNotifications.add(notificationId)

        Log.e("info", "未接来电通知列表：${missCallNotifications}")
    }

    /**
     * 显示短信通知
     */
    fun showMessageNotification(contactName: String, phoneNum: String, content: String, context: Context,
                                time: String?, isSystem: Boolean) {
        // System messages and messages without a sender number post nothing and leave the counts
        // unchanged.
        if (isSystem) {
            return
        }

        if (phoneNum.isNullOrEmpty()) {
            return
        }

        var title = contactName
        var body = content

        if (title.isNullOrEmpty()) {
            title = phoneNum
        }

        var tickerMessage: String

        val showTime = if (time.isNullOrEmpty()) System.currentTimeMillis() else time!!.toLong()
        val nId = System.currentTimeMillis().toInt()
        // Counted as for missed calls: the total over all numbers plus this message decides
        // between the per-number form and the summary form.
        val newMessageCount = getAllMmsCount() + 1

        val notificationId: NotificationId
        // Over nine, every per-number entry is dropped and a summary entry is stored with phone
        // "-1" and the running total.
        if (newMessageCount > 9) {

            body = SimboxApp.getInstance().getString(R.string.notification_miss_message_over_10, "$newMessageCount")
            title = SimboxApp.getInstance().getString(R.string.notification_miss_message_title)
            tickerMessage = SimboxApp.getInstance().getString(R.string.notification_miss_message_over_10, "$newMessageCount")

            cancelAllMissMessage()

            notificationId = NotificationId(nId, "-1", newMessageCount)
        } else {
            notificationId = createNewMissMmsNotificationId(nId, phoneNum)
            // Example: a third message "hi" from one number gives count 3 and body "[3]hi"; a
            // first message keeps the plain content.
            if (notificationId.count <= 1) {
                tickerMessage = body
            } else {
                body = "[${notificationId.count}]$content"
                tickerMessage = "[${notificationId.count}]$body"
            }
        }

        val bundle = Bundle()
        bundle.putString(TYPE, TYPE_MESSAGE)
        bundle.putInt(NOTIFICATION_ID, nId)
        bundle.putBoolean("GoToChat", true)

        val ns = Context.NOTIFICATION_SERVICE
        val mNotificationManager = context.getSystemService(ns) as NotificationManager

        // Stays empty below Android 8.0, where getDefaultNotification builds without a channel id.
        var channelId = ""

        // Goes into the local channelId, not defChannelId, so the shared field is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createMessageNotificationChannel()
        }

        val notification: Notification = getDefaultNotification(context, showTime, title, body,
            tickerMessage, getClickPendingIntent(notificationId.id, bundle),
            getCancelPendingIntent(TYPE_MESSAGE, nId), channelId)

        mNotificationManager.notify(notificationId.id, notification)

        LogUtils.d("弹出通知栏")

        missMessageNotifications.add(notificationId)
    }

    /**
     * 显示sip login状态通知
     */
    fun showSipNotification(context: Context, content: String, showSound: Boolean) {

        // Shown only while the login_success preference is true; otherwise the notice under id 1,
        // the id this method posts with, is removed.
        val focus = SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "login_success", false)

        if (!focus) {
            cancelNotification(1)
            return
        }
        val ns = Context.NOTIFICATION_SERVICE
        val mNotificationManager = context.getSystemService(ns) as NotificationManager
        val nId = 1
        val text: String
        // When LinphoneManager.getLc() is non-null, the %s placeholder is removed from the text
        // rather than filled.
        text = if (content.contains("%s") && LinphoneManager.getLc() != null) {
            content.replace("%s", "")
        } else {
            content
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defChannelId = createNotificationChannel()
        }

        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = NotificationCompat.Builder(context, defChannelId)

        } else {
            builder = NotificationCompat.Builder(context)
        }
        builder.setContentTitle(SimboxApp.getInstance().getString(R.string.service_name))
            .setContentText(text)
        val bundle = Bundle()
        bundle.putString(TYPE, TYPE_SIP)
        bundle.putInt(NOTIFICATION_ID, nId)
        // The click request code is the current time in milliseconds, with FLAG_UPDATE_CURRENT so
        // a matching PendingIntent takes the new bundle. Auto-cancel is off, so the notice stays
        // until it is replaced or cancelled.
        builder.setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.linphone_notification_icon, R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setAutoCancel(false)
            .setLights(-0xffff01, 300, 0)
            .setPriority(LinphoneService.notifcationsPriority)
            .setContentIntent(
                getClickPendingIntent(System.currentTimeMillis().toInt(),
                    bundle, PendingIntent.FLAG_UPDATE_CURRENT))
        val notif = builder.build()

        // The assignment replaces every flag the builder set with FLAG_NO_CLEAR alone, so clearing
        // all notifications leaves this one in place.
        notif.flags = Notification.FLAG_NO_CLEAR

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        // The id is fixed, so each call updates the single login-state notice.
        mNotificationManager.notify(nId, notif)
    }

    fun showEnterCallPage(context: Context, showSound: Boolean = false) {
        val title: String = SimboxApp.getInstance().getString(R.string.tip)
        val subTitle: String = SimboxApp.getInstance().getString(R.string.click_here_to_enter_the_call_interface)
        val tipMessage: String = SimboxApp.getInstance().getString(R.string.click_here_to_enter_the_call_interface)
        val nId = NOTIFICATION_ENTER_CALL_PAGE

        val intent = Intent(context, CallActivity::class.java)

        // Request code 0 with FLAG_UPDATE_CURRENT, so later calls reuse the same PendingIntent for
        // CallActivity.
        val contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val ns = Context.NOTIFICATION_SERVICE
        val mNotificationManager: NotificationManager = context.getSystemService(ns) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defChannelId = createNotificationChannel()
        }

        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = NotificationCompat.Builder(context, defChannelId)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        builder.setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.linphone_notification_icon, R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .setTicker(tipMessage)
            .setContentTitle(title)
            .setContentText(subTitle)
            .setLights(-0xffff01, 300, 0)
        // Sound and vibration are added only when showSound is true; on Android 8.0+ the channel's
        // settings govern alerts instead.
        if (showSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        }
        val notif = builder.build()
        // This leaves only FLAG_NO_CLEAR set, replacing every flag the builder set, auto-cancel
        // included.
        notif.flags = Notification.FLAG_NO_CLEAR

        mNotificationManager.notify(nId, notif)
    }

    fun cancelCallPageNotification() {
        cancelNotification(NOTIFICATION_ENTER_CALL_PAGE)
    }

    /**
     * Removes one posted notification by id through the application context; the lists are left as
     * they are.
     */
    fun cancelNotification(id: Int) {
        val ns = Context.NOTIFICATION_SERVICE
        val mNotificationManager: NotificationManager = SimboxApp.getInstance().getSystemService(ns) as NotificationManager
        mNotificationManager.cancel(id)
    }

    //取消通知
    fun cancelNotification(type: String, notificationId: Int) {
        // Removes the list entry behind a dismissed notification. TYPE_DEVICE_UPDATE and any other
        // type, such as TYPE_PERMISSION, return with no change.
        if (type == TYPE_CALL) {
            Log.e("info", "before cancelNotification type:$type  list:$missCallNotifications")
            cancelMissCallById(notificationId)
            Log.e("info", "after cancelNotification type:$type  list:$missCallNotifications")
            return
        }
        if (type == TYPE_MESSAGE) {
            Log.e("info", "before cancelNotification type:$type  list:$missMessageNotifications")
            cancelMissMessageById(notificationId)
            Log.e("info", "after cancelNotification type:$type  list:$missMessageNotifications")
            return
        }

        if (type == TYPE_DEVICE_UPDATE) {
            return
        }
    }

    /**
     * Builds the common style: launcher icons, title from content, text from content1, click and
     * delete intents, auto-cancel, sound and vibration. On Android 8.0+ channelId must name a
     * channel that already exists, and that channel's importance decides how the notice alerts.
     */
    private fun getDefaultNotification(context: Context, when1: Long, content: String?, content1: String?,
                                       tickerMessage: String?, contentIntent: PendingIntent, deleteIntent: PendingIntent, channelId: String): Notification {
        val notification: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = NotificationCompat.Builder(context, channelId)
                .setWhen(when1)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setContentTitle(content)
                .setContentText(content1)
                .setTicker(tickerMessage)
                .setAutoCancel(true)
                .setLights(-0xffff01, 300, 0)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationManager.IMPORTANCE_HIGH)
                .build()
        } else {
            notification = NotificationCompat.Builder(context)
                .setWhen(when1)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setContentTitle(content)
                .setContentText(content1)
                .setTicker(tickerMessage)
                .setAutoCancel(true)
                .setLights(-0xffff01, 300, 0)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build()
        }

        return notification
    }

    /**
     * Click intents go to NotificationBroadcastReceiver with the action notification_clicked. The
     * request code is notificationId + 1, so it differs from the delete intent built with
     * notificationId. FLAG_ONE_SHOT, the default, lets the PendingIntent fire only once.
     */
    private fun getClickPendingIntent(notificationId: Int, bundle: Bundle,
                                      flag: Int = PendingIntent.FLAG_ONE_SHOT): PendingIntent {
        val intent = Intent(SimboxApp.getInstance(), NotificationBroadcastReceiver::class.java)
        intent.action = "notification_clicked"
        intent.putExtra("bundle", bundle)

        val contentIntent = PendingIntent.getBroadcast(SimboxApp.getInstance(), notificationId + 1, intent, flag)
        return contentIntent
    }

    /**
     * Fires when the user dismisses the notification, with the action notification_cancelled and a
     * type and id bundle under the keys that cancelNotification(type, id) expects.
     */
    private fun getCancelPendingIntent(type: String, notificationId: Int): PendingIntent {
        Log.e("info", "notificationId:$notificationId")
        val intent = Intent(SimboxApp.getInstance(), NotificationBroadcastReceiver::class.java)
        intent.action = "notification_cancelled"
        val bundle = Bundle()
        bundle.putString(TYPE, type)
        bundle.putInt(NOTIFICATION_ID, notificationId)
        intent.putExtra("bundle", bundle)
        val contentIntent = PendingIntent.getBroadcast(SimboxApp.getInstance(), notificationId, intent,
            PendingIntent.FLAG_ONE_SHOT)
        return contentIntent
    }

    /**
     * Matches are collected first and removed after the loop, because removing from an ArrayList
     * inside a for-each throws ConcurrentModificationException. An entry is removed only when its
     * cancelNotification(phone) returns true.
     */
    fun cancelMissCallByPhone(phone: String) {
        val tempList = ArrayList<NotificationId>()
        for (i in missCallNotifications) {
            val flag = i.cancelNotification(phone)
            if (flag) {
                tempList.add(i)
            }
        }
        missCallNotifications.removeAll(tempList)
    }

    /**
     * The same two-pass removal as cancelMissCallByPhone, keyed by notification id.
     */
    fun cancelMissCallById(notificationId: Int) {

        val tempList = ArrayList<NotificationId>()
        for (i in missCallNotifications) {
            val flag = i.cancelNotification(notificationId)

            if (flag) {
                tempList.add(i)
            }
        }
        missCallNotifications.removeAll(tempList)
    }

    /**
     * The list is emptied even when an entry's cancelNotification returns false.
     */
    fun cancelAllMissCall() {
        for (i in missCallNotifications) {
            i.cancelNotification(i.id)
        }
        missCallNotifications.clear()
    }

    /**
     * When several entries share the phone, both the count and the removed entry come from the
     * last one in the list.
     */
    private fun createNewMissCallNotificationId(notificationId: Int, phone: String): NotificationId {
        val count = getCallCountByNumber(phone) + 1

        var id: NotificationId? = null
        for (i in missCallNotifications) {
            if (i.phone == phone)
                id = i
        }

        if (id != null) {
            cancelMissCallById(id.id)
        }

        return NotificationId(notificationId, phone, count)
    }

    /**
     * Returns the count of the last entry with this number, or 0 when there is none; counts are
     * not summed here.
     */
    private fun getCallCountByNumber(phoneNum: String): Int {
        var count = 0
        for (i in missCallNotifications) {
            if (i.phone == phoneNum)
                count = i.count
        }
        return count
    }

    /**
     * The sum of all counts, a summary entry adding its full total. Example: counts 3 and 2 give
     * 5.
     */
    private fun getAllCallCount(): Int {
        var count = 0
        for (i in missCallNotifications) {
            count = count + i.count
        }
        return count
    }

    /**
     * The same two-pass removal as cancelMissCallByPhone; phone may be null and is passed to each
     * entry unchanged.
     */
    fun cancelMissMessageByPhone(phone: String?) {
        val tempList = ArrayList<NotificationId>()
        for (i in missMessageNotifications) {
            val flag = i.cancelNotification(phone)
            if (flag) {
                tempList.add(i)
            }
        }
        missMessageNotifications.removeAll(tempList)
    }

    fun cancelMissMessageById(notificationId: Int) {

        val tempList = ArrayList<NotificationId>()
        for (i in missMessageNotifications) {
            val flag = i.cancelNotification(notificationId)
            if (flag) {
                tempList.add(i)
            }
        }
        missMessageNotifications.removeAll(tempList)
    }

    fun cancelAllMissMessage() {
        for (i in missMessageNotifications) {
            i.cancelNotification(i.id)
        }
        missMessageNotifications.clear()
    }

    /**
     * The same rule as createNewMissCallNotificationId: the number's last count plus one, and that
     * entry is removed first.
     */
    private fun createNewMissMmsNotificationId(notificationId: Int, phone: String): NotificationId {
        val count = getMmsCountByNumber(phone) + 1

        var id: NotificationId? = null
        for (i in missMessageNotifications) {
            if (i.phone == phone)
                id = i
        }

        if (id != null) {
            cancelMissMessageById(id.id)
        }
        return NotificationId(notificationId, phone, count)
    }

    private fun getMmsCountByNumber(phoneNum: String): Int {
        var count = 0
        for (i in missMessageNotifications) {
            if (i.phone == phoneNum)
                count = i.count
        }
        return count
    }

    private fun getAllMmsCount(): Int {
        var count = 0
        for (i in missMessageNotifications) {
            count = count + i.count
        }
        return count
    }

    /**
     * Clears both lists, the call-page notice and the device update notices; the SIP, app update,
     * subscription and guide notices are left in place.
     */
    fun cancelAll() {
        cancelAllMissCall()
        cancelAllMissMessage()

        cancelCallPageNotification()

        cancelAllDeviceUpdate()
    }

    /**
     * Matched against the full IMEI, as stored by showDeviceUpdateNotification.
     */
    fun hadShowDeviceUpdate(imei: String?): Boolean {
        return deviceUpdateNotifications.contains(imei)
    }

    @SuppressLint("StringFormatInvalid")
    fun showDeviceUpdateNotification(imei: String?, version: String?, context: Context, time: String?) {
        // An IMEI shorter than four characters posts nothing, since the id is cut from its last
        // four.
        if (imei.isNullOrEmpty() || imei.length < 4)
            return

        if (version.isNullOrEmpty())
            return

        val transImei = imei.substring(imei.length - 4, imei.length)

        val content = SimboxApp.getInstance().getString(R.string.firm_version_update_notification_title)
        val subTitle = SimboxApp.getInstance().getString(R.string.firm_version_update_notification, transImei)
        val tipMessage = subTitle


        val showTime = if (time.isNullOrEmpty()) System.currentTimeMillis() else time!!.toLong()
        // Example: IMEI 860123456789012 gives 9012 as both the id and the request code. An ending
        // that is not all digits makes toInt throw, and two IMEIs with the same last four digits
        // share one notification.
        val nId = transImei.toInt()

        val intent = Intent(context, FirmwareUpdateActivity::class.java)
        intent.putExtra(FirmwareUpdateActivity.TYPE, FirmwareUpdateActivity.TYPE_FROM_NOTIFY)
        intent.putExtra("imei", imei)
        intent.putExtra("version", "")
        intent.putExtra("newVersion", version)
        val contentIntent = PendingIntent.getActivity(context, nId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defChannelId = createNotificationChannel()
        }

        val notification = getDefaultNotification(
            context, showTime, content, subTitle, tipMessage, contentIntent,
            getCancelPendingIntent(TYPE_DEVICE_UPDATE, nId), defChannelId)
        mNotificationManager.notify(nId, notification)

        // Added on every post, so one IMEI can appear more than once; remove in
        // cancelDeviceUpdateByImei drops a single occurrence.
        deviceUpdateNotifications.add(imei)
    }

    fun cancelDeviceUpdateByImei(imei: String?) {
        if (imei.isNullOrEmpty() || imei.length < 4)
            return

        // The id must be derived exactly as in showDeviceUpdateNotification to reach the same
        // notification.
        val transImei = imei.substring(imei.length - 4, imei.length)

        cancelNotification(transImei.toInt())

        deviceUpdateNotifications.remove(imei)
    }

    private fun cancelAllDeviceUpdate() {
        for (i in deviceUpdateNotifications) {
            // Entries are only added after the length check, so this substring stays in range.
            val transImei = i.substring(i.length - 4, i.length)
            cancelNotification(transImei.toInt())
        }
        deviceUpdateNotifications.clear()
    }

    fun getAppUpdateNotificationId(): Int {
        return appUpdateNotificationId
    }

    /**
     * progress is out of 100, and at 100 the text switches to the installing string. Each call
     * rebuilds the notice and reposts it under appUpdateNotificationId.
     */
    fun updateNotification(progress: Int) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        val mBuilder = NotificationCompat.Builder(SimboxApp.getInstance(), id)
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        mBuilder.setContentTitle(SimboxApp.getInstance().getString(R.string.app_name))
        mBuilder.setContentText(SimboxApp.getInstance().getString(R.string.downloading_update))
        mBuilder.setDefaults(8)
        mBuilder.setProgress(100, progress, false)

        if (progress == 100) {
            mBuilder.setContentText(SimboxApp.getInstance().getString(R.string.installing))
        }

        val managerCompat = SimboxApp.getInstance().getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = mBuilder.build()
        managerCompat.notify(appUpdateNotificationId, notifications)
    }

    fun cancelUpdateNotification() {
        val ns = Context.NOTIFICATION_SERVICE
        val mNotificationManager = SimboxApp.getInstance().getSystemService(ns) as NotificationManager
        mNotificationManager.cancel(appUpdateNotificationId)
    }

    fun getUserSubscriptionComingExpiredNotificationId(): Int {
        return userSubscriptionComingExpiredNotificationId
    }

    fun userSubscriptionComingExpiredNotification(activity: Activity, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        // Built on the id channel and posted under the fixed id 1001, so a repeat replaces the
        // earlier notice and cancelUserSubscriptionComingExpiredNotification removes it.
        val mBuilder = NotificationCompat.Builder(SimboxApp.getInstance(), id)
        mBuilder.setContentIntent(
            PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        mBuilder.setContentTitle(SimboxApp.getInstance()
            .getString(R.string.subscription_is_comming_expired_title))
        mBuilder.setContentText(SimboxApp.getInstance()
            .getString(R.string.subscription_is_comming_expired_content))

        val managerCompat = SimboxApp.getInstance().getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = mBuilder.build()
        managerCompat.notify(userSubscriptionComingExpiredNotificationId, notifications)
    }

    fun cancelUserSubscriptionComingExpiredNotification() {
        val ns = Context.NOTIFICATION_SERVICE
        val mNotificationManager = SimboxApp.getInstance().getSystemService(ns) as NotificationManager
        mNotificationManager.cancel(userSubscriptionComingExpiredNotificationId)
    }

    fun showAutoLaunchNotification(time: String? = null) {
        val content = SimboxApp.getInstance().getString(R.string.auto_launch_tips_title)
        val subTitle = SimboxApp.getInstance().getString(R.string.auto_launch_tips_content)
        val tipMessage = subTitle


        val showTime = System.currentTimeMillis()
        // A time-based id, as in the missed-call path. The delete broadcast carries
        // TYPE_PERMISSION, which cancelNotification(type, id) ignores.
        val nId = System.currentTimeMillis().toInt()

        val intent = Intent(SimboxApp.getInstance(), PermissionOperationGuideActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT; the Intent targets another activity than the
        // other request-code-0 intents, so the PendingIntents stay separate.
        val contentIntent = PendingIntent.getActivity(SimboxApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mNotificationManager = SimboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defChannelId = createServiceNotificationChannel()
        }

        val notification = getDefaultNotification(
            SimboxApp.getInstance(), showTime, content, subTitle, tipMessage, contentIntent,
            getCancelPendingIntent(TYPE_PERMISSION, nId), defChannelId)
        mNotificationManager.notify(nId, notification)
    }

    fun showSimRuleNotification(time: String?) {
        val content = SimboxApp.getInstance().getString(R.string.one_china_telecom)
        val subTitle = SimboxApp.getInstance().getString(R.string.one_china_telecom_content)
        val tipMessage = subTitle


        val showTime = System.currentTimeMillis()
        val nId = System.currentTimeMillis().toInt()

        val intent = Intent(SimboxApp.getInstance(), HelpCenterActivity::class.java)
        val contentIntent = PendingIntent.getActivity(SimboxApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mNotificationManager = SimboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defChannelId = createServiceNotificationChannel()
        }

        val notification = getDefaultNotification(
            SimboxApp.getInstance(), showTime, content, subTitle, tipMessage, contentIntent,
            getCancelPendingIntent(TYPE_PERMISSION, nId), defChannelId)
        mNotificationManager.notify(nId, notification)
    }


    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)

    fun createNotificationChannel(): String {
        // IMPORTANCE_HIGH lets posts on this channel make sound and appear as heads-up. Creating a
        // channel whose id already exists does not fail, so callers create it before each post.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(id, name, importance)
        val mNotificationManager = SimboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.createNotificationChannel(mChannel)
        return id
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)

    fun createServiceNotificationChannel(): String {
        // Notifications on an IMPORTANCE_MIN channel make no sound and do not appear in the status
        // bar. Auto-launch tips and SIM rule notices use this channel.
        val importance = NotificationManager.IMPORTANCE_MIN
        val mChannel = NotificationChannel(SERVICE_CHANNEL_ID, SERVICE_CHANNEL_NAME, importance)
        val mNotificationManager = SimboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.createNotificationChannel(mChannel)
        return SERVICE_CHANNEL_ID
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)

    fun createMessageNotificationChannel(): String {
        // Shared by missed calls and SMS under its own id and name, with high importance.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(MESSAGE_CHANNEL_ID, MESSAGE_CHANNEL_NAME, importance)
        val mNotificationManager = SimboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.createNotificationChannel(mChannel)
        return MESSAGE_CHANNEL_ID
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)

    fun createServerPushNotificationChannel(): String {
        // The same high importance under the server push id, which is also the starting value of
        // defChannelId.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(SERVER_CHANNEL_ID, SERVER_CHANNEL_NAME, importance)
        val mNotificationManager = SimboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.createNotificationChannel(mChannel)
        return SERVER_CHANNEL_ID
    }

}
