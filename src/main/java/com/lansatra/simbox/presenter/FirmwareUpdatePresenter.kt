/*
 * Links FirmwareUpdateActivity to device firmware updates. Query and start requests go out through
 * SystemMessage, and results come back as EventBus events handled by the onEventMainThread
 * overloads, which forward them to the view. The presenter registers in onCreate and unregisters
 * in onDestroy, so events reach it only between those two calls. The device table is written on
 * two paths: updateDeviceInfo marks a device as updating through DBHelper on an io thread, and
 * releaseDeviceUpdating resets it through WXCacheModule. Both paths then call
 * DataTransfer.queryDevice.
 */
package com.lansatra.simbox.presenter

import android.content.ContentValues
import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.databases.DBHelper
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.OnDeviceUpdateResult
import com.lansatra.simbox.events.OnSystemMsgResult
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.remote.common.SystemMessage
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.view.activity.FirmwareUpdateActivity
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FirmwareUpdatePresenter : RxPresenter<FirmwareUpdateActivity>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun queryDeviceFirmVersion(imei: String) {
        SystemMessage.getInstance().queryDeviceFirmVersion(imei)
    }

    fun startUpdateDevice(imei: String) {
        SystemMessage.getInstance().startUpdateDevice(imei)
    }

    fun updateDeviceInfo(imei: String, updateVersion: String) {
        // just(1) only serves to run the map block on the io thread; its value is unused, and the
        // subscriber ignores the emitted updateTable result and calls changeUpdating on each item.
        val disposable = Observable.just(1).map({
            var values = ContentValues()
            // Marks the row as updating; releaseDeviceUpdating writes "0", an empty version and
            // time "0" to clear it.
            values.put("update_status", "1")
            values.put("update_version", updateVersion)
            values.put("update_time", DeviceUtil.getCurrentTime())
            val updateTable = DBHelper.getInstance(view).updateTable("device", values, "imei=?", arrayOf(imei))

            // Called after the row is written, so it runs against the updated table.
            DataTransfer.queryDevice()
            updateTable
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    view?.changeUpdating()
                }
        addSubscribe(disposable)
    }

    fun onEventMainThread(onSystemMsgResult: OnSystemMsgResult) {
        // Only this one code is acted on; every other code falls through and is ignored.
        when (onSystemMsgResult.code) {
            "11660022" -> {
                view?.deviceUpdate(onSystemMsgResult.success)
            }
        }
    }


    fun onEventMainThread(onDeviceUpdateResult: OnDeviceUpdateResult) = view?.deviceUpdateResult(onDeviceUpdateResult.imei, onDeviceUpdateResult.state)

    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            "11660019" -> {
                // A null param ends handling. If the "imei" key is missing, toString() on null
                // yields the text "null".
                val param = fireGlobalEvent.param ?: return
                SimboxNotificationManager.cancelDeviceUpdateByImei(param["imei"].toString());

                view?.parseFotaMessage(param)


            }
        }
    }

    fun releaseDeviceUpdating(imei: String) {
        var argValuesMap = JSONObject()
        argValuesMap.put("update_status", "0")
        argValuesMap.put("update_version", "")
        argValuesMap.put("update_time", "0")
        // The where clause is built as a string with each single quote in the imei doubled, so
        // ab'c becomes imei='ab''c'.
        WXCacheModule().updateTable("device", argValuesMap, "imei='${imei.replace("'", "''")}'", object : CallBack {
            override fun invoke(data: Any?) {
                // Only the reply "1" refreshes the devices and switches the screen to
                // STATE_SHOW_LASTEST; any other reply does nothing.
                if (data == "1") {
                    // apply runs the block after queryDevice returns; the block does not use its
                    // receiver, and the state switch is posted with runOnUiThread.
                    DataTransfer.queryDevice().apply {
                        view?.runOnUiThread {
                            view?.switchState(FirmwareUpdateActivity.State.STATE_SHOW_LASTEST)
                        }

                    }
                }
            }
        })
    }

}
