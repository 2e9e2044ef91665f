/*
 * Drives the login screen. It checks the password length and logs in through HttpUtil.loginSDK
 * with the activity's IMEI. On success it routes to the permission guide on first open, or to
 * HomeActivity otherwise. One error code makes changeDevice request an SMS verification code so
 * the activity can run its changeDevice step. Registration with EventBusUtil in onCreate and
 * unregistration in onDestroy bound when onEventMainThread can receive global events.
 */
package com.lansatra.simbox.presenter

import android.content.Intent
import android.os.Bundle

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.MD5Util
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.readyGoThenFinish
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.LoginActivity
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.bean.SmsVerCodeRequest
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.user.simbox.VerCodeInfo

class LoginPresenter : RxPresenter<LoginActivity>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Only the two keys below are handled; any other key is ignored.
     */
    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            "10000001" -> {
                getView()?.setPwdIsNull()
            }

            "10000000" -> {
                getView()?.finish()
            }
        }
    }

    fun toHome() {
        Timber.d("toHome")
        val intent = Intent(getView(), HomeActivity::class.java)
        // HomeActivity receives the activity's getInitialPhoneNum value under the TEL_PHONE_INTENT
        // extra.
        intent.putExtra("TEL_PHONE_INTENT", getView()?.getInitialPhoneNum())
        getView()?.run { readyGoThenFinish(this, intent) }
        getView()?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    //登录
    fun login(countryCode: String, number: String, pwd: String, loginType: String) {
        // With no IMEI, no login request is made; requestPhoneState is called instead, and login
        // has to be called again.
        if (getView()?.getImei().isNullOrEmpty()) {
            getView()?.requestPhoneState()
        } else {
            // Bounds are inclusive: 6 to 16 characters pass, so a 5-character password shows the
            // error and clears the field with no request.
            if (pwd.length < 6 || pwd.length > 16) {
                getView()?.setErrorText(getView()?.getString(R.string.login_pwd_error_regexp))
                getView()?.setPwdIsNull()
                return
            } else {
                getView()?.setErrorText("")
            }
            getView()?.showLoading(preventTouchEvents = false, loadingIsCancel = false)

            Timber.d("login_imei=${getView()?.getImei()}")

            // loginSDK receives the MD5Util digest, never the typed password.
            val password = MD5Util.MD5(pwd)
            // The country code is sent only when loginType is "PHONE"; other types send an empty
            // string.
            addSubscribe(
                HttpUtil.loginSDK(
                    if ("PHONE" == loginType) countryCode else "",
                    number,
                    password,
                    (getView()?.getImei())!!,
                    loginType,
                    null,
                    object : UKCallBack<Any>() {

                        override fun onSuccess(data: Any) {
                            super.onSuccess(data)
                            getView()?.hideLoading()
                            // DataTransfer.isFistOpen chooses between the permission guide and the
                            // home screen; both paths leave through readyGoThenFinish.
                            if (DataTransfer.isFistOpen()) {
                                val intent = Intent(getView(), PermissionOperationGuideActivity::class.java)
                                getView()?.run { readyGoThenFinish(this, intent) }
                            } else {
                                toHome()
                            }
                        }

                        override fun onError(code: String, message: String) {
                            super.onError(code, message)
                            // For this code, loading stays shown and changeDevice takes over. It
                            // uses the country code and number the view holds now, not the login
                            // arguments, and its onCompleted hides the loading.
                            if ("01020146" == code) {
                                changeDevice(
                                    getView()?.getCountryCode()!!, getView()?.getNumber()!!
                                )
                            } else {
                                getView()?.hideLoading()
                                getView()?.setErrorText(message)
                                getView()?.setPwdIsNull()
                            }
                        }

                    })
            )
        }
    }

    fun changeDevice(countryCode: String, phone: String) {
        val mSmsVerCodeRequest = SmsVerCodeRequest(countryCode, "2", phone)
        addSubscribe(UKSDKManager.getUserManager().getSBUserManager().getSmsVerCode(mSmsVerCodeRequest,
            object :
                UKCallBack<BSSResult<VerCodeInfo>>() {

                override fun onSuccess(data: BSSResult<VerCodeInfo>) {
                    super.onSuccess(data)
                    getView()?.changeDevice()
                }

                override fun onError(code: String, message: String) {
                    super.onError(code, message)
                    // Shows the generic login_failed text, not the server message.
                    getView()?.setErrorText(getView()?.getString(R.string.login_failed))
                    getView()?.setPwdIsNull()
                }

                override fun onCompleted() {
                    super.onCompleted()
                    getView()?.hideLoading()
                }
            }))
    }
}
