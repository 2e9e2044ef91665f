/*
 * Provides a developer screen with four kinds of action. Buttons switch the backend environment,
 * place or end a SIP test call, show the current user's sip code, and send a box debug command for
 * each device stored locally. An environment switch saves the choice, reconfigures
 * Constants.environment, the SDK and the HTTP layer in turn, and then logs the user out. The box
 * debug action reads the device table inside an Rx stream and sends one request per device with a
 * non-empty imei, only logging the outcomes.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.contants.Constants
import com.linphone.tools.Environment
import com.lansatra.simbox.databases.DBHelper
import com.lansatra.simbox.http.ApiCallBack
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.SipPhoneUtil
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.weex.module.WXOperationModule
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.utils.RxUtil

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_debug_setting.*

import retrofit2.Call

class DebugSetting : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener { onBackPressed() })
        mToolBar.setTitle("开发者模式")
        saas1Lansatra.setOnClickListener {
            switchEnvironment(Environment.environmentSAAS1Lansatra)
        }
        saas1Simbox.setOnClickListener {
            switchEnvironment(Environment.environmentSAAS1SimBox)
        }
        saas2Lansatra.setOnClickListener {
            switchEnvironment(Environment.environmentSAAS2Lansatra)
        }
        saas2Simbox.setOnClickListener {
            switchEnvironment(Environment.environmentSAAS2SimBox)
        }
        saas3TestLansatra.setOnClickListener {
            switchEnvironment(Environment.environmentSAAS3TestLansatra)
        }
        saas3TestSimBox.setOnClickListener {
            switchEnvironment(Environment.environmentSAAS3TestSimbox)
        }
        saas3Developer.setOnClickListener {
            switchEnvironment(Environment.environmentSAAS3Developer)
        }
        btCall.setOnClickListener { doCall() }
        btTerminateCall.setOnClickListener { SipPhoneUtil.terminateCall(-1, "") }
        // If userInfo or sipCode is null, appending "" to a null String? in Kotlin produces the
        // text "null", which is then shown.
        sipcode.text = DataTransfer.userInfo?.sipCode + ""
        boxDebug.setOnClickListener {
            boxDebug()
        }
    }

    // Sends the box debug command for every device stored in the local database
    fun boxDebug() {
        // The map step does the database query and request dispatch inside the stream, and
        // scheduling is left to RxUtil.io_main(). The emitted 1 only carries completion through to
        // the subscriber.
        Observable.just(1)
                .map {
                    try {
                        // Every row of the device table is visited. TextUtils.isEmpty treats both
                        // a null and an empty imei as empty, so those rows send nothing.
                        var c = DBHelper.getInstance(SimboxApp.getInstance()).querySQL("select * from device;")
                        c?.run {
                            while (this.moveToNext()) {
                                var imei = this.getString(this.getColumnIndex("imei"))
                                if (!TextUtils.isEmpty(imei)) {
                                    var userId = DataTransfer.getUserInfo().userId
                                    // The request's outcome goes only to the log through this
                                    // callback, and nothing from it returns to the stream.
                                    HttpUtil.sendCmdBoxDebug(userId, imei, object : ApiCallBack<Any>() {
                                        override fun onSuccess(result: Result<Any>?) {
                                            super.onSuccess(result)
                                            Timber.d("sendCmdBoxDebug", result.toString())
                                        }

                                        override fun onError(error: Result<Any>?) {
                                            Timber.d("sendCmdBoxDebug", error?.toString())
                                        }

                                        override fun onFailure(call: Call<Result<Any>>?, t: Throwable?) {
                                            super.onFailure(call, t)
                                            Timber.d("sendCmdBoxDebug", t?.toString())
                                        }
                                    })
                                }
                            }
                            close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.d("sendCmdBoxDebug", e.message)
                    }
                    // This is emitted even after a caught exception, so the subscriber always logs
                    // "boxDebug_over" whether or not the query succeeded.
                    1
                }
                .compose(RxUtil.io_main())
                .subscribe {
                    Timber.d("boxDebug_over")
                }
    }

    /**
     * Saves the choice under "KEY_ENVIRONMENT" first, then switches Constants.environment. The SB
     * config is read only after that switch, so moving updateSBConfig above it would give the SDK
     * the previous environment's config. resetApi follows so later HTTP calls use the new setting,
     * and the logout comes last.
     */
    private fun switchEnvironment(choose: String) {
        val hostSP = SimboxApp.getInstance()
        SharedPreferencesUtils.putString(hostSP, "KEY_ENVIRONMENT", choose)
        Constants.environment.switchEnvironment(choose, true)
        UKSDKManager.updateSBConfig(Constants.environment.getSBConfig())
        HttpUtil.resetApi()
        WXOperationModule().logout(this@DebugSetting)
    }

    /**
     * Does nothing when the sip field is empty. Otherwise it dials that code with an empty
     * "phone_imsi" and the typed number, possibly empty, as "phone_num".
     */
    private fun doCall() {
        val sipCode = edSip.text.toString();
        if (sipCode.isEmpty()) {
            return
        }
        SipPhoneUtil.doCall(sipCode, hashMapOf("phone_imsi" to "", "phone_num" to edNumber.text.toString()))

    }

    override fun tellMeLayout(): Int = R.layout.activity_debug_setting
}
