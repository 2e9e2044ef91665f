/*
 * Adds user feedback around device binding: success reloads the device list and shows a toast
 * before forwarding, and an error shows a failure toast before forwarding.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.ToastUtils

class BindDeviceCallback(private val callback: ApiCallBack<Any>?) : ApiCallBack<Any>(){
    override fun onSuccess(result: Result<Any>?) {
        super.onSuccess(result)
        HttpUtil.queryDeviceList()
        ToastUtils.showShort(R.string.add_device_success)
        callback?.onSuccess(result)
    }

    override fun onError(error: Result<Any>?) {
        super.onError(error)
        // A null resultDesc is shown as "null".
        ToastUtils.showShort(SimboxApp.getInstance().getString(R.string.add_device_failure) + ":" + error?.resultDesc)
        callback?.onError(error)
    }
}
