/*
 * Relays device events from EventBus to DialogActivity while registered between onCreate and
 * onDestroy, calling an update step for known command codes and hiding the dialog for a connected
 * imei.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle
import com.lansatra.simbox.events.OnDeviceConnected
import com.lansatra.simbox.events.OnDeviceUpdate
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.view.activity.DialogActivity

class DialogPresenter : RxPresenter<DialogActivity>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun onEventMainThread(onDeviceUpdate: OnDeviceUpdate) {
        // Only two command codes act, with "11660021" calling step 1 and "11660020" calling step
        // 2; any other cmd is ignored.
        when (onDeviceUpdate.cmd) {
            "11660020" -> {
                getView()?.deviceUpdateSuccessStep2()
            }
            "11660021" -> {
                getView()?.deviceUpdateSuccessStep1()
            }
            else -> {
            }
        }
    }

    fun onEventMainThread(onDeviceConnected: OnDeviceConnected) {

        getView()?.hideDeviceDialog(onDeviceConnected.imei)

    }


}
