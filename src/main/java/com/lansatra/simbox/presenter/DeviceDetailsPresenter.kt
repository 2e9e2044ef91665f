/*
 * Presenter for a device details screen that listens on an event bus while alive and pushes
 * device, firmware, SIM and service changes to its view, ignoring events whose imei differs from
 * the view's. User actions (unbind, restart, switching imsis on or off) go through HttpUtil with
 * ApiCallBack: each shows a loading state, hides it in both outcomes and toasts the result. The
 * card list is read from and written back to the local "cardInfo" table through WXCacheModule. The
 * new-version badge depends on a per-imei boolean in SharedPreferences.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle

import com.alibaba.fastjson.JSONObject
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.bean.response.NetImsiState
import com.lansatra.simbox.business.subscription.event.EventUserServicesUpdated
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.OnDeviceConnected
import com.lansatra.simbox.events.OnDeviceRefresh
import com.lansatra.simbox.events.OnDeviceUpdateResult
import com.lansatra.simbox.events.OnSimRefresh
import com.lansatra.simbox.http.ApiCallBack
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.DeviceDetailsActivity
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

class DeviceDetailsPresenter : RxPresenter<DeviceDetailsActivity>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the event handlers below stop being called
        // once the presenter is destroyed.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun onEventMainThread(onSimRefresh: OnSimRefresh) {
        // If the view is gone, imei is null and the query matches the literal text "null", which
        // finds no real device.
        queryCardsByImei(view?.imei)
    }


    fun onEventMainThread(onDeviceConnected: OnDeviceConnected) {
        view?.updateConnected(onDeviceConnected.imei)
    }


    fun onEventMainThread(onDeviceUpdateResult: OnDeviceUpdateResult) {
        val imei = onDeviceUpdateResult.imei
        // Firmware results for other devices are dropped. State "-1" shows the new version and
        // sets status "1". Any other state sets status "0", and state "1" also clears the shown
        // version.
        if (imei == this@DeviceDetailsPresenter.view?.imei) {
            if ("-1" == onDeviceUpdateResult.state) {
                view?.setNewVersion(onDeviceUpdateResult.newVersion)
                view?.setUpdateStatus("1")
            } else {
                view?.setUpdateStatus("0")
                if ("1" == onDeviceUpdateResult.state) {
                    view?.setNewVersion("")
                }
            }
        }
    }


    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            "11660019" -> {
                val param = fireGlobalEvent.param
                if (param != null) {
                    if (param["imei"] == this@DeviceDetailsPresenter.view?.imei) {
                        // toString on a missing entry yields the text "null", not an empty string.
                        view?.setNewVersion(param["fota_version"].toString())
                    }
                }
            }
        }
    }


    fun onEventMainThread(event: EventUserServicesUpdated) {
        view?.showBoxValidPeroid()
    }


    /**
     * Loads the cards of the device from the local cache, sorted by slot number.
     */
    fun queryCardsByImei(imei: String?) {
        val wxCacheModule = WXCacheModule()
        wxCacheModule.queryTable(
            "cardInfo",
            "imei='${"$imei".replace("'", "''")}' and pullOut <> 1",
            "",
            "",
            object : CallBack {
                override fun invoke(data: Any?) {
                    Timber.e("\u4ece\u6570\u636e\u5e93\u67e5\u8be2\u5361\u4fe1\u606f data\uff1a$data")
                    try {
                        // Unchecked cast: if the callback data is not a list of string maps, the
                        // exception is caught below and the view keeps its old cards.
                        val list = data as MutableList<MutableMap<String, String>>
                        if (list.size > 1) {
                            // slotNo is compared as a string, so "10" sorts before "2". A row
                            // without slotNo sorts first, since compareValues treats null as
                            // smallest.
                            list.sortWith(Comparator { o, o1 -> compareValues(o["slotNo"], o1["slotNo"]) })
                        }
                        view?.runOnUiThread(Runnable {
                            view?.setCards(list)
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Unbinds the device from the current user.
     *
     * @param imei imei
     */
    fun unBindDevice(imei: String) {
        view?.showLoading()
        HttpUtil.unBindDevice(
            DataTransfer.getUserInfo().userId,
            imei,
            object : ApiCallBack<Any>() {
                override fun onSuccess(result: Result<Any>?) {
                    super.onSuccess(result)
                    // The device is dropped from the shared in-memory list before the screen
                    // finishes, so screens reading DataTransfer.getDevices no longer show it.
                    removeLocalDevice(imei)
                    view?.hideLoading()
                    ToastUtils.showShort(R.string.device_details_unbind_successful)
                    view?.finish()
                }

                override fun onError(error: Result<Any>?) {
                    view?.hideLoading()
                    val message = error?.resultDesc
                    // Errors without a description close the loading state silently.
                    if (!message.isNullOrEmpty()) {
                        ToastUtils.showShort(message)
                    }
                }
            })
    }

    /**
     * Filters the device out of the locally known devices.
     *
     * @param imei imei
     */
    fun removeLocalDevice(imei: String) {
        val devices = DataTransfer.getDevices()
        // The filtered copy must be built before clear, because clearing first would empty the
        // source. The list is then refilled in place, so every holder of the same list reference
        // sees the removal.
        val filter = devices.filter { imei != it["imei"] }
        devices.clear()
        devices.addAll(filter)
    }

    /**
     * Restarts the device.
     */
    fun restartDevice(imei: String) {
        // The dialog opened here is hidden in both callbacks below.
        view?.deviceDialog?.show(view?.getString(R.string.device_details_restarting))
        HttpUtil.restartDevice(
            DataTransfer.getUserInfo().userId,
            imei,
            object : ApiCallBack<Any>() {
                override fun onSuccess(result: Result<Any>?) {
                    super.onSuccess(result)
                    view?.deviceDialog?.hide()
                    ToastUtils.showShort(R.string.device_details_restart_successful)
                }

                override fun onError(error: Result<Any>?) {
                    view?.deviceDialog?.hide()
                    ToastUtils.showShort(R.string.device_details_restart_failure)
                }
            })
    }

    /**
     * Switches the given imsi lists on and off on the device.
     */
    fun onOffImsi(imei: String, onImsiList: List<String>, offImsiList: List<String>) {
        view?.deviceDialog?.show(view?.getString(R.string.device_details_setting))
        HttpUtil.getApi()
            .onOffImsi(
                DataTransfer.getUserInfo().userId,
                imei,
                JSONObject.toJSONString(onImsiList),
                JSONObject.toJSONString(offImsiList)
            )
            .enqueue(object : ApiCallBack<List<NetImsiState>?>() {
                override fun onSuccess(result: Result<List<NetImsiState>?>?) {
                    super.onSuccess(result)
                    view?.deviceDialog?.hide()
                    // A success response with no data is reported to the user as a failure, and
                    // the local table is left unchanged.
                    if (result?.getData() == null) {
                        ToastUtils.showShort(R.string.device_details_sett_failure)
                    } else {
                        ToastUtils.showShort(R.string.device_details_sett_successful)
                        updateCardInfo(result.getData())
                    }
                }

                override fun onError(error: Result<List<NetImsiState>?>?) {
                    super.onError(error)
                    view?.deviceDialog?.hide()
                    ToastUtils.showShort(R.string.device_details_sett_failure)
                }
            })
    }

    /**
     * Builds two parallel lists for updateTableArray: infoList[i] holds the new column values and
     * imsiList[i] the WHERE clause selecting that card's row.
     */
    private fun updateCardInfo(imsiStates: List<NetImsiState>?) {
        if (imsiStates != null) {
            val infoList = mutableListOf<Map<String, String>>()
            val imsiList = mutableListOf<String>()
            for (imsiState in imsiStates) {
                val cardInfo = mutableMapOf<String, String>()
                cardInfo["csImei"] = imsiState.csImei.toString()
                // Empty csImei marks the card with cardStatus "1", otherwise "0". A null csImei
                // renders as "null", so it counts as non-empty: it gets status "0" and "null" is
                // stored as csImei.
                if ("${imsiState.csImei}".isEmpty()) {
                    cardInfo["cardStatus"] = "1"
                } else {
                    cardInfo["cardStatus"] = "0"
                }
                imsiList.add("imsi='${"${imsiState.imsi}".replace("'", "''")}'")
                infoList.add(cardInfo)
            }
            val wxCacheModule = WXCacheModule()
            wxCacheModule.updateTableArray("cardInfo", infoList, imsiList, object : CallBack {
                override fun invoke(data: Any?) {
                    // After the table is written, SIMs are reloaded through DataTransfer.
                    DataTransfer.querySims()
                }
            })
        }
    }

    /**
     * Shows the new version badge when a new version exists and has not been seen yet.
     */
    fun showNewVersionBadge(newVersion: String?, imei: String?) {
        // The badge shows only when a version string exists and the per-imei flag is true. For
        // imei 123 the key is "123KEY_DEVICE_FIND_NEW_VERSION"; a missing key reads as false.
        view?.showNewVersionBadge(
            !newVersion.isNullOrEmpty() && SharedPreferencesUtils.getBoolean(
                SimboxApp.getInstance(),
                "${imei}KEY_DEVICE_FIND_NEW_VERSION",
                false
            )
        )
    }

    /**
     * Marks the new version as seen and hides the badge.
     */
    fun resetDeviceFindNewVersion(newVersion: String?, imei: String?) {
        // Uses the same condition as showNewVersionBadge, so only a badge that is currently
        // visible gets reset.
        if (!newVersion.isNullOrEmpty() && SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "${imei}KEY_DEVICE_FIND_NEW_VERSION", false)) {
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "${imei}KEY_DEVICE_FIND_NEW_VERSION", false)

            // Posts OnDeviceRefresh after clearing the flag, so other listeners that show the
            // badge can refresh it.
            EventBusUtil.post(OnDeviceRefresh())
            view?.showNewVersionBadge(false)
        }
    }
}
