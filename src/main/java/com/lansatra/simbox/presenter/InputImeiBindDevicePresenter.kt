/*
 * Binds a device to the logged-in user by IMEI and password after checking the locally cached
 * device table. bindDevice shows loading and calls getDeviceList. getDeviceList queries the table
 * through WXCacheModule, stores the rows in mDatas on the UI thread, and asks existDevice whether
 * the IMEI is already listed. A listed IMEI ends with an error message. Otherwise
 * HttpUtil.bindDevice runs, and on success two events are posted and the screen finishes.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.subscription.event.EventBindDevice
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.http.ApiCallBack
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.InputImeiBindDeviceActivity
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

import de.greenrobot.event.EventBus

class InputImeiBindDevicePresenter : RxPresenter<InputImeiBindDeviceActivity>() {

    /**
     * Rows from the last device-table query, each a map from column name to value; existDevice
     * reads the imei key.
     */
    var mDatas: List<Map<String, String>>? = null

    fun getDeviceList(imei: String, pwd: String) {
        Timber.e("从数据库查询设备信息 userId：${DataTransfer.getUserInfo().userCode}")
        // Without a user code, neither the query nor the bind request is made.
        if (DataTransfer.getUserInfo().userCode.isNullOrEmpty()) {
            return
        }

        WXCacheModule().queryTable("device", "", "", "", object : CallBack {
            override fun invoke(data: Any?) {
                Timber.e("从数据库查询设备信息 data：$data")
                // Result handling moves to the UI thread; if the view or its activity is null,
                // none of it runs.
                getView()?.mActivity?.runOnUiThread {
                    try {
                        val list = data as MutableList<MutableMap<String, String>>
                        if (list.isEmpty()) {
                            mDatas = list
                        }else{
                            mDatas = list
                        }
                        if (existDevice(imei)) {
                            getView()?.hideLoading()
                            getView()?.showError(getView()?.mActivity?.getString(R.string.device_exist)!!)
                        }else{
                            HttpUtil.bindDevice(DataTransfer.getUserInfo().userId, imei, pwd, object :
                                ApiCallBack<Any>() {
                                override fun onSuccess(result: Result<Any>?) {
                                    super.onSuccess(result)
                                    getView()?.hideLoading()
                                    EventBus.getDefault()
                                        .postSticky(FireGlobalEvent("10000003"))
                                    EventBusUtil.post(EventBindDevice(true))
                                    getView()?.finish()
                                }

                                override fun onError(error: Result<Any>?) {
                                    super.onError(error)
                                    getView()?.hideLoading()
                                }
                            })
                        }
                    }catch (e : Exception){
                        // Any exception in the block, such as data not being a list, only hides
                        // loading and shows no message.
                        getView()?.hideLoading()
                    }
                }
            }

        })

    }

    /**
     * True when any cached row's imei equals the argument: with rows for A and B, "B" gives true
     * and "C" gives false; null or empty mDatas give false.
     */
    fun existDevice(imei: String?): Boolean {
        if (mDatas.isNullOrEmpty()) {
            return false
        }
        var isExist = false
        mDatas?.run {
            if (isNotEmpty()) {
                for (map in mDatas!!) {
                    if (map["imei"] == imei) {
                        isExist = true
                    }
                }
            }
        }
        return isExist
    }

    /**
     * The loading shown here is hidden by whichever outcome getDeviceList reaches.
     */
    fun bindDevice(imei: String, pwd: String) {
        getView()?.showLoading()
        getDeviceList(imei, pwd)
    }
}
