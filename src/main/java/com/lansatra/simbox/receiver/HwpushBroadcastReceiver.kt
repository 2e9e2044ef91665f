/*
 * Handles events from the Huawei push agent. It stores and forwards the device push token, wakes
 * or refreshes the calling service when a pass-through message arrives, and routes taps on push
 * notifications into the app through the splash screen. A new token is always written to
 * SharedPreferences and handed to UKSDKManager before the optional re-login runs, so both already
 * hold it by then.
 */
package com.lansatra.simbox.receiver

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.linphone.LinphoneService
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.checkServiceIsWork
import com.lansatra.simbox.view.activity.SplashActivity
import com.huawei.android.pushagent.PushReceiver
import com.huawei.android.pushagent.api.PushEventReceiver
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.bean.TSLoginRequest
import org.json.JSONArray

/**
 * 华为推送EventReceiver
 */

class HwpushBroadcastReceiver : PushEventReceiver() {
    companion object {
        private const val TAG = "HwpushBroadcastReceiver"
    }

    /**
     *
     * 方法命/类名:onToken <br></br>
     * 功能描述:Push服务器返回每个App下设备唯一的token值<br></br>
     * 传入参数:@param context
     * 传入参数:@param token
     * 传入参数:@param bundle
     * 返回类型:void
     *
     */
    override fun onToken(context: Context, token: String, bundle: Bundle?) {

        Timber.e("连接服务 token=" + token)
        // push_token is the same key the Xiaomi receiver writes, so whichever push channel
        // reported last owns the stored token.
        SharedPreferencesUtils.putString(context, "push_token", token)
        UKSDKManager.setPushToken("HuaWei", token)
        // The re-login runs only for a user already marked as logged in. With no stored
        // login_success flag, the default false skips it.
        if (SharedPreferencesUtils.getBoolean(context, "login_success", false))
            HttpUtil.tsManagerLoginSDK(TSLoginRequest())
    }

    /**
     *
     * 方法命/类名:onPushMsg <br></br>
     * 功能描述:接收数据透传消息<br></br>
     * 传入参数:@param context
     * 传入参数:@param msgBytes
     * 传入参数:@param bundle
     * 传入参数:@return
     * 返回类型:boolean<br></br>
     *
     */
    override fun onPushMsg(context: Context, msgBytes: ByteArray, bundle: Bundle): Boolean {
        Timber.d("华为  onPushMsg")
        // This string must equal LinphoneService's fully qualified class name. If the service is
        // moved or renamed, the check reports it as stopped and every message takes the start
        // branch.
        if (checkServiceIsWork(context, "com.lansatra.simbox.linphone.LinphoneService")) {
            UKSDKManager.getAccessManager().refreshAccessWhitState()
        } else {
            // When the service is not running, the message only starts it and no access refresh is
            // requested here.
            val intent = Intent()
            intent.setClass(context, LinphoneService::class.java)
            context.startService(intent)
        }
        return false
    }

    /**
     *
     * 方法命/类名:onPushState <br></br>
     * 功能描述:连接华为推送服务器<br></br>
     * 传入参数:@param context
     * 传入参数:@param connectState
     * 返回类型:void<br></br>
     *
     */
    override fun onPushState(context: Context?, connectState: Boolean) {
        Timber.i("连接到华为推送服务器：${if (connectState) "connected" else "disconnected"}")

    }

    /**
     *
     * 方法命/类名:onEvent <br></br>
     * 功能描述:通知栏消息被点击时，根据消息内容唤起指定界面<br></br>
     * 传入参数:@param context
     * 传入参数:@param event
     * 传入参数:@param bundle
     * 返回类型:void<br></br>
     *
     */
    override fun onEvent(context: Context?, event: PushReceiver.Event?, bundle: Bundle?) {
        super.onEvent(context, event, bundle)
        Timber.d(TAG, "onEvent")
        // Only a notification open or a button tap leads anywhere. Every other event stops after
        // super and the log line.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(
                event
            )
        ) {
            var notifyId = 0
            if (null != bundle) {
                notifyId = bundle.getInt("pushNotifyId", 0)
            }
            val msg = bundle?.getString("pushMsg")
            // pushMsg must be a JSON array whose first element is an object. Anything else opens
            // the app without a target screen.
            val info = try {
                val jsonArray = JSONArray(msg)
                jsonArray.getJSONObject(0)
            } catch (e: Exception) {
                null
            }
            //唤起指定界面
            val intent = Intent(context, SplashActivity::class.java)
            // NEW_TASK is required because the activity is started from a receiver's context, not
            // from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // call is tested before sms, so an object holding both keys opens history. Example:
            // [{"sms":1}] adds GoToChat, while [] or text that is not JSON leaves info null and
            // adds neither extra.
            if (info?.has("call") == true) {
                intent.putExtra("GoToHistory", true)
            } else if (info?.has("sms") == true) {
                intent.putExtra("GoToChat", true)
            }
            //启动失败时忽略异常
            try {
                context!!.startActivity(intent)
            } catch (e: Exception) {

            }
        }
    }
}
