/*
 * Sends device name and SIM card info edits through DeviceManager. Each request shows a loading
 * indicator first and hides it on either outcome. On success a toast is shown and the submitted
 * values go back to the view; on failure only a toast is shown.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.R
import com.lansatra.simbox.http.ApiCallBack
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.DeviceManager
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.ModifyActivity

class ModifyPresenter : RxPresenter<ModifyActivity>() {

    fun updateDeviceName(imei: String, deviceName: String) {
        view?.showLoading(false,false)
        DeviceManager.updateDeviceName(imei,deviceName,object :ApiCallBack<Any>(){
            override fun onSuccess(result: Result<Any>?) {
                view?.hideLoading()
                ToastUtils.showShort(R.string.device_details_modify_device_name_successful)
                // The view gets the submitted name, not a value read from the result.
                view?.updateDeviceNameSuccess(deviceName)
            }

            override fun onError(error: Result<Any>?) {
                // The base ApiCallBack error handling runs before the indicator is hidden and the
                // failure toast is shown.
                super.onError(error)
                view?.hideLoading()
                ToastUtils.showShort(R.string.device_details_modify_device_name_failure)
            }
        })
    }

    fun updateCardInfo(imei: String,imsi: String,simName:String,phone:String) {
        view?.showLoading(false,false)
        DeviceManager.updateCardInfo(imei,imsi,simName,phone,object :ApiCallBack<Any>(){
            override fun onSuccess(result: Result<Any>?) {
                view?.hideLoading()
                ToastUtils.showShort(R.string.device_details_modify_card_info_successful)
                // All four submitted values are passed back to the view unchanged.
                view?.updateCardInfoSuccess(imei,imsi,simName,phone)
            }
            override fun onError(error: Result<Any>?) {
                view?.hideLoading()
                ToastUtils.showShort(R.string.device_details_modify_card_info_failure)
            }
        })
    }

}
