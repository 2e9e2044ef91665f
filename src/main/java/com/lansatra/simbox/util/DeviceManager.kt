/*
 * Sends device and SIM card edits to the server and then carries each change into local storage.
 * Each request is enqueued asynchronously. On success the caller's callback runs first, and then
 * the DBHelper tables, the in-memory lists held by DataTransfer and EventBus listeners are updated
 * on the SingleThreadPool executor. Errors and re-login results are only forwarded to the optional
 * callback, and local data stays unchanged. The SIP account lookup instead writes the returned
 * code to SharedPreferences under the IMEI key.
 */
package com.lansatra.simbox.util

import android.content.ContentValues
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.bean.response.SipAccount
import com.lansatra.simbox.databases.DBHelper
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.OnSimRefresh
import com.lansatra.simbox.http.ApiCallBack
import com.lansatra.simbox.http.HttpUrl
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.http.Result

object DeviceManager {

    /**
     * Only the first account's modemSipCode is stored, keyed by the raw IMEI. A null result, null
     * data or an empty list leaves the stored value unchanged.
     */
    fun getDeviceSipAccount(imei: String) {
        HttpUtil
                .getApi()
                .sipAccount(HttpUrl.getDeviceSipAccount(), imei)
                .enqueue(object : ApiCallBack<List<SipAccount>>() {
                    override fun onSuccess(result: Result<List<SipAccount>>?) {
                        super.onSuccess(result)
                        if (result != null && result.data != null && result.data!!.isNotEmpty()) {
                            SharedPreferencesUtils.putString(SimboxApp.getInstance(), imei, result.data!![0].modemSipCode)
                        }
                    }
                })
    }

    /**
     * Starts one independent request per device without waiting for any of them. A map that lacks
     * "imei" yields the text "null" from toString before filterNull receives it.
     */
    fun getDeviceSipAccountBatch(devices: List<Map<String, String>>) {
        for (device in devices) {
            val imei = filterNull(device["imei"].toString())
            getDeviceSipAccount(imei)
        }
    }

    fun updateDeviceName(imei: String, deviceName: String, callBack: ApiCallBack<Any>?) {
        // loginCustomerId is read from DataTransfer's current user at the moment the request is
        // built.
        val map = mutableMapOf(
                "operateType" to "0",
                "deviceName" to deviceName,
                "imei" to imei,
                "loginCustomerId" to DataTransfer.getUserInfo().userId)
        HttpUtil
                .getApi()
                .updateDeviceInfo(map)
                .enqueue(object : ApiCallBack<Any>() {
                    override fun onSuccess(result: Result<Any>?) {
                        super.onSuccess(result)
                        // The caller is notified before the background database update runs, so
                        // reading the tables from inside this callback can still return the old
                        // name.
                        if (callBack != null) {
                            callBack.onSuccess(result)
                        }
                        val fixedThreadPool = SingleThreadPool.getInstance()
                        // Database writes run on the executor, not on the callback thread. The
                        // device row and every cardInfo row with this IMEI get the new name, and
                        // the in-memory copies are updated after that.
                        fixedThreadPool.executorService.execute {
                            val values = ContentValues()
                            values.put("deviceName", deviceName)
                            DBHelper.getInstance(SimboxApp.getInstance()).updateTable("device", values, "imei=?", arrayOf(imei))

                            // change cardInfo device name
                            val values2 = ContentValues()
                            values2.put("useDeviceName", deviceName)
                            DBHelper.getInstance(SimboxApp.getInstance()).updateTable("cardInfo", values2, "imei=?", arrayOf(imei))

                            updateLocalDeviceName(imei, deviceName)
                        }
                    }

                    override fun onError(error: Result<Any>?) {
                        super.onError(error)
                        if (callBack != null) {
                            callBack.onError(error)
                        }
                    }

                    override fun onReLogin(result: Result<Any>?) {
                        super.onReLogin(result)
                        if (callBack != null) {
                            callBack.onReLogin(result)
                        }
                    }
                })
    }

    /**
     * Edits the cached device and SIM maps in place, matching by IMEI, and then posts
     * OnSimRefresh. When called from updateDeviceName, this all happens on the executor thread.
     */
    fun updateLocalDeviceName(imei: String, deviceName: String) {
        for (map in DataTransfer.getDevices()) {
            if (imei == map.get("imei")) {
                map["deviceName"] = deviceName
            }
        }

        for (map in DataTransfer.getSims()) {
            if (imei == map.get("imei")) {
                map["useDeviceName"] = deviceName
            }
        }
        EventBusUtil.post(OnSimRefresh())
    }

    fun updateCardInfo(imei: String, imsi: String, simName: String, phone: String, callBack: ApiCallBack<Any>?) {
        val map = mutableMapOf(
                "name" to simName,
                "phone" to phone,
                "imei" to imei,
                "imsi" to imsi,
                "loginCustomerId" to DataTransfer.getUserInfo().userId
        )
        HttpUtil
                .getApi()
                .modifyCardInfo(map)
                .enqueue(object : ApiCallBack<Any>() {
                    override fun onSuccess(result: Result<Any>?) {
                        super.onSuccess(result)
                        if (callBack != null) {
                            callBack.onSuccess(result)
                        }
                        // Clears the per-IMSI flag stored under imsi +
                        // "NEED_SHOW_CARD_EDIT_NOTIFY" once the server accepts the edit.
                        SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), imsi + "NEED_SHOW_CARD_EDIT_NOTIFY", false)
                        val fixedThreadPool = SingleThreadPool.getInstance()
                        // The card name is copied into the cardInfo, dialHistory and message rows
                        // keyed by IMSI, in that order. The UPDATE_SIMINFO event is posted last,
                        // after all three tables hold the new name.
                        fixedThreadPool.executorService.execute {
                            updateTableCardInfo(imsi, simName, phone)
                            updateTableDialHistory(imsi, simName)
                            updateTableMessage(imsi, simName)
                            updateSimInfo(imsi, simName)
                        }

                    }

                    override fun onError(error: Result<Any>?) {
                        super.onError(error)
                        if (callBack != null) {
                            callBack.onError(error)
                        }
                    }

                    override fun onReLogin(result: Result<Any>?) {
                        super.onReLogin(result)
                        if (callBack != null) {
                            callBack.onReLogin(result)
                        }
                    }
                })
    }

    /**
     * Writes phone and card name to the rows with this IMSI, then calls DataTransfer.querySims,
     * which therefore runs after the new values are stored.
     */
    fun updateTableCardInfo(imsi: String, simName: String, phone: String) {
        val values = ContentValues()
        values.put("phone", phone)
        values.put("cardName", simName)
        DBHelper.getInstance(SimboxApp.getInstance()).updateTable("cardInfo", values, "imsi=?", arrayOf(imsi))
        DataTransfer.querySims()
    }

    /**
     * Renames the card in stored call history for this IMSI; the phone number is not changed here.
     */
    fun updateTableDialHistory(imsi: String, simName: String) {
        val values = ContentValues()
        values.put("cardName", simName)
        DBHelper.getInstance(SimboxApp.getInstance()).updateTable("dialHistory", values, "imsi=?", arrayOf(imsi))
    }

    fun updateTableMessage(imsi: String, simName: String) {
        val values = ContentValues()
        values.put("cardName", simName)
        DBHelper.getInstance(SimboxApp.getInstance()).updateTable("message", values, "imsi=?", arrayOf(imsi))
    }

    /**
     * Posts FireGlobalEvent named UPDATE_SIMINFO with a two-entry map holding cardName and imsi.
     */
    fun updateSimInfo(imsi: String, simName: String) {
        val map = mutableMapOf<String, String>("cardName" to simName, "imsi" to imsi)
        EventBusUtil.post(FireGlobalEvent("UPDATE_SIMINFO", map))
    }
}
