/*
 * Backs the settings screen with four independent actions: logout, update check, SMS
 * verification-code request and update download. Logout reports to the server through HttpUtil,
 * writes LOGIN_STATUS into WXCacheModule, then hands off to WXOperationModule on the UI thread.
 * The update check and the download both refuse to start while UpdateUtil reports an active
 * download. The check and the SMS request show the loading indicator, hide it in their callbacks,
 * and register their subscriptions through addSubscribe.
 */
package com.lansatra.simbox.presenter

import android.util.Log

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.update.bean.VersionRes
import com.lansatra.simbox.business.update.util.UpdateUtil
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.SettingActivity
import com.lansatra.simbox.weex.module.WXCacheModule
import com.lansatra.simbox.weex.module.WXOperationModule
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.bean.SmsVerCodeRequest
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.user.simbox.VerCodeInfo

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SettingPresenter : RxPresenter<SettingActivity>() {

    fun logout() {
        val paramMap = mutableMapOf<String, String>()
        paramMap["sipAccount"] = DataTransfer.getUserInfo().sipCode
        paramMap["devsn"] = DataTransfer.getUserInfo().deviceId
        paramMap["timeStamp"] = System.currentTimeMillis().toString()
        paramMap["ext"] = ""
        // The result of this call is not used, so the local logout steps below run whatever the
        // server answers.
        HttpUtil.loginOut(paramMap, null)

        val module = WXCacheModule()
        // The status is stored as the string "false", not as a boolean.
        module.setObject("false", "LOGIN_STATUS")
        if (view != null) {
            view?.runOnUiThread({
                val operationModule = WXOperationModule()
                operationModule.logout(view)
            })
        }
    }

    fun checkUpdate() {
        // Only an explicit true blocks; comparing with true also treats a null result as not
        // downloading.
        if (UpdateUtil.isDownloading() == true) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.downloading_update))
            return
        }
        view?.showLoading()
        UpdateUtil.checkAppUpdate(object : Observer<VersionRes> {
            override fun onComplete() {
                Timber.d("UpdateUtil_checkUpdate_onComplete")
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                Timber.d("UpdateUtil_checkUpdate_onSubscribe")
                // The disposable joins the presenter's subscriptions, so the check is tied to the
                // presenter's lifetime.
                addSubscribe(d)
            }

            override fun onNext(t: VersionRes) {
                Log.d("UpdateUtil_onNext", t.toString())
                Log.d("UpdateUtil_onNext", t.isLastVersion.toString())
                // An up-to-date version only shows a toast, while a newer one is passed to the
                // view as the update dialog.
                if (t.isLastVersion) {
                    ToastUtils.makeToastOnUIShort(view?.getString(R.string.is_last_version))
                } else
                    view?.showUpdateDialog(t)
                // Loading is hidden here as well as in onComplete and onError, so the indicator
                // clears on whichever callback arrives.
                view?.hideLoading()
            }

            override fun onError(e: Throwable) {
                Timber.d("UpdateUtil_checkUpdate_onError = ${e.message}")
                ToastUtils.makeToastOnUIShort(view?.getString(R.string.network_exception))
                view?.hideLoading()
            }
        })
    }

    fun getSmsVerificationCode(nationNum: String, businessType: String, phone: String) {
        view?.showLoading()
        val smsVerCodeRequest = SmsVerCodeRequest(nationNum, businessType, phone)
        addSubscribe(UKSDKManager.getUserManager().sbUserManager.getSmsVerCode(smsVerCodeRequest, object : UKCallBack<BSSResult<VerCodeInfo>>() {

            override fun onCompleted() {
                super.onCompleted()
                view?.hideLoading()
            }

            override fun onError(code: String, message: String) {
                super.onError(code, message)
                // Code 01020202 is routed to getVerCodeOverTimes, and any other code shows the
                // server message.
                if ("01020202" == code) {
                    view?.getVerCodeOverTimes()
                } else {
                    view?.showError(message)
                }
            }

            override fun onSuccess(data: BSSResult<VerCodeInfo>) {
                super.onSuccess(data)
                // The success text is shown through showError, and the !! throws if the view is
                // gone when success arrives.
                view?.showError(view?.getString(R.string.msg_send_success)!!)
                view?.toSmsVer()
            }

        }))
    }

    fun downloadAndInstall(versionRes: VersionRes) {
        // Same guard as checkUpdate, so a second request during a download only shows the toast.
        if (UpdateUtil.isDownloading() == true) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.downloading_update))
            return
        }
        UpdateUtil.downloadAndInstalling(versionRes)
    }
}
