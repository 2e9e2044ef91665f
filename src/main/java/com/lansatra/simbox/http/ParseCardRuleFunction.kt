/*
 * Checks the cards of one box against SIM rules when at least two cards are online, and returns 0.
 * It works inside an RxJava chain as a Function<Int, Int>. It reads the device row for the box's
 * imei from the local database into the shared DeviceDetailBean. That bean is then serialized into
 * the extras of any DialogActivity it posts to the main thread. The input value is ignored.
 */
package com.lansatra.simbox.http

import android.content.Intent
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.response.NetCardInfo
import com.lansatra.simbox.bean.response.NetDeviceInfo
import com.lansatra.simbox.business.box.DeviceDetailBean
import com.lansatra.simbox.databases.DBHelper
import com.lansatra.simbox.util.JSonUtil
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.isTelecom
import com.lansatra.simbox.view.activity.DialogActivity
import io.reactivex.functions.Function

/**
 * 转换卡规则数据
 */
class ParseCardRuleFunction(
    private val boxCards: List<NetCardInfo>,
    private val device: NetDeviceInfo,
    private val deviceDetailBean: DeviceDetailBean
) : Function<Int, Int> {

    /**
     * The input t is never read; the call works only on the constructor fields.
     */
    override fun apply(t: Int): Int {
        val simInfos = ArrayList<NetCardInfo>()
        for (onLineCard in boxCards) {
            if ("1" == onLineCard.onLine) {
                simInfos.add(onLineCard)
            }
        }
        //仅当插卡的总数量大于1时才进行卡规则检测
        if (simInfos.size > 1) {
            // Only the first two online cards are compared. A null imsi on either card throws here
            // and ends apply with an error.
            val sim0Imsi = simInfos[0].imsi!!
            val sim1Imsi = simInfos[1].imsi!!
            if (sim0Imsi.isNotEmpty() && sim1Imsi.isNotEmpty()) {
                // This depends on order: a telecom card first and a non-telecom card second posts
                // the notification, and the reverse order does not.
                if (sim0Imsi.isTelecom && !sim1Imsi.isTelecom) {
                    SimboxNotificationManager.showSimRuleNotification(System.currentTimeMillis().toString())
                }
                try {
                    // Single quotes in the imei are doubled so the value stays inside the SQL
                    // string literal.
                    val queryUpdateInfo = "select * from device where imei = '" + device.imei?.replace("'", "''") + "';"
                    val cursor =
                        DBHelper.getInstance(SimboxApp.getInstance()).querySQL(queryUpdateInfo)
                    if (cursor != null) {
                        // If several rows match, the last row's values stay in the bean. If no row
                        // matches, the bean keeps its earlier values.
                        while (cursor.moveToNext()) {
                            val updateStatus = cursor.getString(cursor.getColumnIndex("update_status"))
                            val version = cursor.getString(cursor.getColumnIndex("version"))
                            val newVersion = cursor.getString(cursor.getColumnIndex("new_version"))
                            deviceDetailBean.updateStatus = updateStatus
                            deviceDetailBean.version = version
                            deviceDetailBean.newVersion = newVersion
                        }
                        cursor.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.d("FeedbackPresenter", e.message)
                }
                // This runs even if the database read failed, because that exception is caught
                // above.
                if (sim0Imsi.isTelecom && sim1Imsi.isTelecom) {
                    // Posting to the main handler starts the activity on the main thread.
                    // FLAG_ACTIVITY_NEW_TASK is needed because it starts from the application
                    // context.
                    HttpUtil.mainHandler.post(object : Runnable {
                        override fun run() {
                            val intent = Intent(SimboxApp.getInstance(), DialogActivity::class.java)
                            intent.putExtra("type", DialogActivity.TYPE_NOTIFY_TWO_SIM_RULE)
                            intent.putExtra(
                                DialogActivity.TYPE_NOTIFY_TWO_SIM_RULE_DATA,
                                JSonUtil.fastJsonToJSONString(deviceDetailBean)
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            SimboxApp.getInstance().startActivity(intent)
                        }
                    })
                }

                // boxCards.size counts all cards, online or not, but this check is reached only
                // when two online cards exist. Both dialogs can be posted in the same call.
                if (boxCards.size > 2) {
                    HttpUtil.mainHandler.post(object : Runnable {
                        override fun run() {
                            val intent = Intent(SimboxApp.getInstance(), DialogActivity::class.java)
                            intent.putExtra("type", DialogActivity.TYPE_NOTIFY_MORE_SIM_RULE)
                            intent.putExtra(
                                DialogActivity.TYPE_NOTIFY_MORE_SIM_RULE_DATA,
                                JSonUtil.fastJsonToJSONString(deviceDetailBean)
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            SimboxApp.getInstance().startActivity(intent)
                        }
                    })
                }
            }
        }
        // The result is always 0, so downstream only learns that the check finished.
        return 0
    }
}
