/*
 * Drives the SMS verification-code screen through three asynchronous calls: requesting a code,
 * checking an entered code, and logging in. Each call's callback sets the view's loading
 * indicator, shows messages and moves to the next step, and each subscription is passed to
 * addSubscribe from RxPresenter. The presenter joins the event bus in onCreate, leaves it in
 * onDestroy, and closes the screen when any of three global event keys arrives. After a successful
 * login, a first-open flag decides whether the permission guide or the home screen opens next.
 */
package com.lansatra.simbox.presenter

import android.content.Intent
import android.os.Bundle

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.readyGoThenFinish
import com.lansatra.simbox.util.MD5Util
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity
import com.lansatra.simbox.view.activity.VerCodeActivity
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.bean.SmsVerCodeRequest
import com.ixvonia.sdk.common.bean.VerifySmsVerCodeRequest
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.user.simbox.VerCodeInfo

class VerCodePresenter : RxPresenter<VerCodeActivity>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; the two calls must stay balanced across the
        // presenter's lifecycle.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun onEventMainThread(event: FireGlobalEvent) {
        // Only the three listed keys finish this screen; every other key falls through the when
        // and is ignored.
        when (event.key) {
            "10000000",
            "10000001",
            "10000002" -> view?.finish()
        }
    }

    /**
     * showTip only controls the loading indicator; callers passing false get no spinner but still
     * see the success or error message.
     */
    fun getSmsVerificationCode(nationNum: String, businessType: String, phone: String, showTip: Boolean = true) {
        if (showTip) {
            view?.showLoading()
        }
        val request = SmsVerCodeRequest(nationNum, businessType, phone)
        addSubscribe(
            UKSDKManager.getUserManager().sbUserManager.getSmsVerCode(
                request,
                object : UKCallBack<BSSResult<VerCodeInfo>>() {
                    override fun onCompleted() {
                        super.onCompleted()
                        // Repeats the showTip check so hideLoading runs only when showLoading was
                        // actually called.
                        if (showTip) {
                            view?.hideLoading()
                        }
                    }

                    override fun onSuccess(data: BSSResult<VerCodeInfo>) {
                        super.onSuccess(data)
                        // The success text is shown through showError using a string resource,
                        // then the view is told that the SMS was sent.
                        view?.showError(view?.getString(R.string.msg_send_success)!!)
                        view?.toSmsSucess()
                    }

                    override fun onError(code: String, message: String) {
                        super.onError(code, message)
                        // One specific server code goes to getVerCodeOverTimes instead of a
                        // message; any other code shows the server's message text.
                        if ("01020202" == code) {
                            view?.getVerCodeOverTimes()
                        } else {
                            view?.showError(message)
                        }
                    }
                })
        )
    }

    fun verifySmsVerificationCode(nationNum: String, businessType: String, phone: String, msgCode: String) {
        view?.showLoading()
        // VerifySmsVerCodeRequest takes phone before nationNum, unlike SmsVerCodeRequest above;
        // keep each argument order matched to its constructor.
        val request = VerifySmsVerCodeRequest(phone, nationNum, businessType, msgCode)
        addSubscribe(
            UKSDKManager.getUserManager().sbUserManager.verifySmsVerCode(
                request,
                object : UKCallBack<BSSResult<Any>>() {
                    override fun onCompleted() {
                        super.onCompleted()
                        // Balances the unconditional showLoading at the start of this method.
                        view?.hideLoading()
                    }

                    override fun onSuccess(data: BSSResult<Any>) {
                        super.onSuccess(data)
                        // Only a successful check moves on to the password step; a failure keeps
                        // the user on this screen with the message.
                        view?.toPassWord()
                    }

                    override fun onError(code: String, message: String) {
                        super.onError(code, message)
                        view?.showError(message)
                    }
                })
        )
    }

    fun login(countryCode: String, number: String, pwd: String, msgCode: String) {
        view?.showLoading()
        view?.showLoading(false, false)
        // Only this digest of pwd is passed to loginSDK, together with the device identifier, the
        // fixed type "PHONE" and msgCode.
        val passMd5 = MD5Util.MD5(pwd)
        addSubscribe(HttpUtil.loginSDK(countryCode, number, passMd5, DeviceUtil.getIMEI(view), "PHONE", msgCode,
            object : UKCallBack<Any>() {
                override fun onCompleted() {
                    super.onCompleted()
                    view?.hideLoading()
                }

                override fun onSuccess(data: Any) {
                    super.onSuccess(data)
                    // If isFistOpen is true, the permission guide opens; otherwise toHome runs.
                    // Both routes go through readyGoThenFinish.
                    if (DataTransfer.isFistOpen()) {
                        // 跳转到权限页面
                        val intent = Intent(view, PermissionOperationGuideActivity::class.java)
                        view?.readyGoThenFinish(intent)
                    } else {
                        // 跳转到首页
                        toHome()
                    }
                }

                override fun onError(code: String, message: String) {
                    super.onError(code, message)
                    view?.showError(message)
                }

            }))
    }

    /**
     * 跳转到首页
     */
    private fun toHome() {
        val intent = Intent(view, HomeActivity::class.java)
        view?.readyGoThenFinish(intent)
        // Called right after the activity is started so that Android uses the fade pair for this
        // transition instead of the default animation.
        view?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
