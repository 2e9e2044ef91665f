/*
 * Drives the password screen's register, password reset and login flows through the SDK user
 * manager and HttpUtil, and listens on EventBus while the presenter lives. Register and reset
 * first require a password of 6 to 16 characters, then show loading, send the password's MD5 hash
 * and report success or the server message through the view. Login first requires the view to have
 * an IMEI, then on success moves either to the permission guide or, through toHome, to
 * HomeActivity. Each request's subscription is handed to addSubscribe.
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
import com.lansatra.simbox.util.readyGoThenFinish
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.PasswordActivity
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity
import com.lansatra.simbox.weex.module.WXCacheModule
import com.lansatra.simbox.weex.module.WXOperationModule
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.bean.RegisterRequest
import com.ixvonia.sdk.common.bean.ResetPwdRequest
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.user.simbox.RegisterInfo

import de.greenrobot.event.EventBus

class PasswordPresenter : RxPresenter<PasswordActivity>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy so the bus stops delivering FireGlobalEvent once
        // the presenter is destroyed.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Invoked by the de.greenrobot EventBus on the main thread through its onEventMainThread
     * naming convention. Each of the three listed keys finishes the attached activity, and any
     * other key is ignored.
     */
    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            "10000000" -> if (view != null) {
                view!!.finish()
            }
            "10000001" -> if (view != null) {
                view!!.finish()
            }
            "10000002" -> if (view != null) {
                view!!.finish()
            }
            else -> {
            }
        }
    }

    /*修改密码*/
    fun resetPwd(nationNum: String, phone: String, newPWD: String, randomSMS: String) {
        // Length is checked on the plain text before hashing; a 5-character password, for example,
        // shows the regexp error and sends no request.
        if (newPWD.length < 6 || newPWD.length > 16) {
            if (view != null) {
                view!!.showError(if (view != null) view!!.getString(R.string.login_pwd_error_regexp) else "")
            }
            return
        }

        if (view != null) {
            view!!.showLoading()
        }
        // Only the MD5 hash of the new password goes into the request.
        val userPWD = MD5Util.MD5(newPWD)
        val request = ResetPwdRequest(nationNum, phone, userPWD,
                randomSMS)
        addSubscribe(UKSDKManager.getUserManager().sbUserManager.resetPwd(
                request,
                object : UKCallBack<BSSResult<Any>>() {
                    override fun onCompleted() {
                        super.onCompleted()
                        if (view != null) {
                            view!!.hideLoading()
                        }
                    }

                    // On success the confirmation text is shown through showError, and then sucess
                    // is called on the view.
                    override fun onSuccess(data: BSSResult<Any>) {
                        super.onSuccess(data)
                        if (view != null) {
                            view!!.showError(if (view != null) view!!.getString(R.string.new_password_set_success) else "")
                        }
                        if (view != null) {
                            view!!.sucess()
                        }
                    }

                    override fun onError(code: String, message: String) {
                        super.onError(code, message)
                        if (view != null) {
                            view!!.showError(message)
                        }
                    }
                }))
    }

    fun registerUser(msgCode: String, userCode: String, password: String, countryCode: String, country: String) {
        if (password.length < 6 || password.length > 16) {
            if (view != null) {
                view!!.showError(if (view != null) view!!.getString(R.string.login_pwd_error_regexp) else "")
            }
            return
        }
        if (view != null) {
            view!!.showLoading()
        }
        val userPWD = MD5Util.MD5(password)
        // The request carries the fixed strings PHONE and DSDS alongside the SMS code, user code,
        // hashed password and country fields.
        val request = RegisterRequest("PHONE", msgCode, userCode, userPWD, "DSDS", countryCode, country)
        addSubscribe(UKSDKManager.getUserManager().sbUserManager.registerUser(request,
                object : UKCallBack<BSSResult<RegisterInfo>>() {
                    override fun onCompleted() {
                        super.onCompleted()
                        if (view != null) {
                            view!!.hideLoading()
                        }
                    }

                    override fun onSuccess(data: BSSResult<RegisterInfo>) {
                        super.onSuccess(data)
                        if (view != null) {
                            view!!.showError(if (view != null) view!!.getString(R.string.register_sucess) else "")
                        }
                        if (view != null) {
                            view!!.sucess()
                        }
                    }

                    override fun onError(code: String, message: String) {
                        super.onError(code, message)
                        if (view != null) {
                            view!!.showError(message)
                        }
                    }
                }))
    }

    fun login(countryCode: String, number: String, pwd: String, imei: String) {
        // The check reads view.imei, while the request below sends the imei argument. When the
        // view's value is null or empty, requestPhoneState is called and nothing is sent, so login
        // has to be called again afterwards.
        if (view?.imei.isNullOrEmpty()) {
            view?.requestPhoneState()
            return
        }
        view?.showLoading(false, false)
        val userPWD = MD5Util.MD5(pwd)
        addSubscribe(HttpUtil.loginSDK(countryCode, number, userPWD, imei, "PHONE", null, object : UKCallBack<Any>() {
            override fun onCompleted() {
                super.onCompleted()
                if (view != null) {
                    view!!.hideLoading()
                }
            }

            override fun onSuccess(data: Any) {
                super.onSuccess(data)
                // DataTransfer.isFistOpen picks the next screen: when it is true the permission
                // guide opens and this activity finishes, otherwise toHome runs.
                if (DataTransfer.isFistOpen) {
                    val intent = Intent(view, PermissionOperationGuideActivity::class.java)
                    if (view != null) {
                        readyGoThenFinish(view!!, intent)
                    }
                } else {
                    toHome()
                }
            }

            override fun onError(code: String, message: String) {
                super.onError(code, message)
                if (view != null) {
                    view!!.showError(message)
                }
            }
        }))
    }

    private fun toHome() {
        val intent1 = Intent(view, HomeActivity::class.java)
        // HomeActivity receives TYPE_REGISTER as true, even though this path is reached from
        // login.
        intent1.putExtra("TYPE_REGISTER", true)
        // Posted sticky before navigating, so subscribers that register later still receive it;
        // this presenter's own onEventMainThread handles this key by finishing the view.
        EventBus.getDefault().postSticky(FireGlobalEvent("10000000"))
        if (view != null) {
            readyGoThenFinish(view!!, intent1)
        }
        if (view != null) {
            // Called after readyGoThenFinish so the fade animations replace the default activity
            // transition.
            view!!.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    fun logout() {
        // Stores the string false under LOGIN_STATUS before handing the view to
        // WXOperationModule's logout.
        WXCacheModule().setObject("false", "LOGIN_STATUS")
        WXOperationModule().logout(view)
    }
}
