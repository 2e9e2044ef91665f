/*
 * Keeps the call-forward screen's card list in step with SIM and device events from EventBusUtil,
 * registering in onCreate and unregistering in onDestroy. A SIM refresh re-runs queryCardsByImei
 * with the IMEI the view currently holds. That query asks WXCacheModule for cardInfo rows of that
 * device whose pullOut is not 1, sorts them by slot and passes them to the view on the UI thread.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle

import com.lansatra.simbox.events.OnDeviceConnected
import com.lansatra.simbox.events.OnSimRefresh
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.SettingCallForwardActivity
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

class SettingCallForwardPresenter : RxPresenter<SettingCallForwardActivity>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun onEventMainThread(onSimRefresh: OnSimRefresh) {
        queryCardsByImei(view?.imei)
    }

    fun onEventMainThread(onDeviceConnected: OnDeviceConnected) {
        view?.updateConnected(onDeviceConnected.imei)
    }

    /**
     * 根据IMEI查询所有可用卡片
     */
    fun queryCardsByImei(imei: String?) {
        val cacheModule = WXCacheModule()
        val CARD_INFO_TABLE = "cardInfo" //卡信息表
        val CARD_COLUMN_IMEI = "imei" //设备IMEI
        // 转义单引号，防止拼接进查询条件时被注入
        cacheModule.queryTable(CARD_INFO_TABLE, CARD_COLUMN_IMEI + "='" + imei?.replace("'", "''") + "' and pullOut <> 1", "", "", object : CallBack {
            override fun invoke(data: Any?) {
                // data类型 List<Map<String,String>>
                Timber.e("从数据库查询卡信息 data：" + data)
                try {
                    @Suppress("UNCHECKED_CAST")
                    val cards = data as MutableList<MutableMap<String, String>>
                    // sortBy compares the slotNo strings, so the order is lexical, with "10"
                    // before "2"; rows without slotNo sort first because nulls compare lowest.
                    if (cards.size > 1) {
                        cards.sortBy {
                            it["slotNo"]
                        }
                    }
                    // setCards is posted to the activity's UI thread rather than called directly
                    // inside the callback.
                    view?.runOnUiThread({
                        view?.setCards(cards)
                    })
                } catch (e: Exception) {
                    // A result that is not a list makes the cast throw; the error is only printed,
                    // and the view keeps its previous cards.
                    e.printStackTrace()
                }
            }
        })
    }
}
