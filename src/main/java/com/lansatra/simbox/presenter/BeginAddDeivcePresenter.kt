/*
 * Binds a device to the logged-in user when a QR scan result arrives as a global event, then
 * closes the add-device screen. Between onCreate and onDestroy the presenter receives
 * FireGlobalEvent on the main thread. A "qrcode" event carries imei and pwd into bindDevice, which
 * calls HttpUtil.bindDevice with the current user's id. On success it broadcasts the "10000003"
 * event, the same key that makes this presenter finish its view.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle
import android.util.Log
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.http.ApiCallBack
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.view.activity.BeginAddDeviceActivity
import de.greenrobot.event.EventBus

class BeginAddDeivcePresenter : RxPresenter<BeginAddDeviceActivity>() {
    var imei: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with the unregister in onDestroy, so the bus stops calling a
        // presenter whose view is gone.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            "qrcode" -> {
                Log.e("info", "params: imei=" + fireGlobalEvent.param["imei"].toString())
                bindDevice(fireGlobalEvent.param["imei"].toString(), fireGlobalEvent.param["pwd"].toString())
            }

            "10000003" -> {
                view?.finish()
            }
        }
    }

    private fun bindDevice(imei: String, pwd: String) {
        view?.showLoading()
        val userInfo = DataTransfer.getUserInfo()
        HttpUtil.bindDevice(userInfo.userId, imei, pwd, object : ApiCallBack<Any>() {
            override fun onSuccess(result: Result<Any>?) {
                super.onSuccess(result)
                view?.hideLoading()
                // A sticky post keeps the event on the bus, so subscribers that register later can
                // still receive it.
                EventBus.getDefault().postSticky(FireGlobalEvent("10000003"))
                view?.finish()
            }

            // On failure only the loading indicator is hidden, and the screen stays open.
            override fun onError(error: Result<Any>?) {
                view?.hideLoading()
            }
        })
    }

}
