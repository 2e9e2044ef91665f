/*
 * Handles Xiaomi push callbacks. Pass-through messages wake or refresh the calling service, and
 * notification taps open the splash screen with a target flag. A successful register command
 * stores and forwards the registration id as the push token. The token path mirrors the Huawei
 * receiver and shares its push_token preference key, so only the latest registration from either
 * channel is kept.
 */
package com.lansatra.simbox.receiver

import android.content.Context
import android.content.Intent
import android.util.Log
import com.lansatra.simbox.http.HttpUtil
import com.lansatra.simbox.linphone.LinphoneService
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.checkServiceIsWork
import com.lansatra.simbox.view.activity.SplashActivity
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.bean.TSLoginRequest
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 *小米推送
 */
class MipushBroadcastReceiver : PushMessageReceiver() {

    companion object {
        private const val TAG = "MipushBroadcastReceiver"
    }

    /**
     * 透传消息
     */
    override fun onReceivePassThroughMessage(context: Context?, miPushMessage: MiPushMessage?) {
        super.onReceivePassThroughMessage(context, miPushMessage)
        Log.d(TAG, "onReceivePassThroughMessage")
        Timber.d("小米  onReceivePassThroughMessage")
        // A null context falls into the else branch, where the safe call skips startService, so
        // nothing is done.
        if (context != null && checkServiceIsWork(context, "com.lansatra.simbox.linphone.LinphoneService")) {
            UKSDKManager.getAccessManager().refreshAccessWhitState()
        } else {
            val intent = Intent(context, LinphoneService::class.java)
            context?.startService(intent)
        }

    }

    /**
     * 通知栏点击
     */
    override fun onNotificationMessageClicked(context: Context?, miPushMessage: MiPushMessage?) {
        super.onNotificationMessageClicked(context, miPushMessage)
        Timber.d("onNotificationMessageClicked miPushMessage = $miPushMessage")
        //唤起指定界面
        val intent: Intent
        intent = Intent(context, SplashActivity::class.java)
        val content: String = miPushMessage!!.title
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Matching is a substring test on the title, with sms checked first. A title containing
        // both words opens chat, which is the reverse of the Huawei receiver's order. A title
        // containing neither word opens the splash screen with no extra.
        if (content.contains("sms")) {
            intent.putExtra("GoToChat", true)
        } else if (content.contains("call")) {
            intent.putExtra("GoToHistory", true)
        }
        try {
            context!!.startActivity(intent)
        } catch (e: java.lang.Exception) {
            Log.d(TAG, "$e")
        }

    }

    /**
     * The arrival and register-result callbacks only delegate to the base receiver; registration
     * is handled in onCommandResult.
     */
    override fun onNotificationMessageArrived(context: Context?, miPushMessage: MiPushMessage?) {
        super.onNotificationMessageArrived(context, miPushMessage)
    }

    override fun onReceiveRegisterResult(context: Context?, miPushCommandMessage: MiPushCommandMessage?) {
        super.onReceiveRegisterResult(context, miPushCommandMessage)
    }


    /**
     * Only the register command is acted on, and its first argument carries the registration id.
     */
    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        val command: String? = message?.command
        val arguments: List<String>? = message?.getCommandArguments()
        val cmdArg1: String? = if (arguments != null && arguments.isNotEmpty()) arguments[0] else null
        Timber.d("onCommandResult command = $command")
        if ("register" == command) {
            // resultCode is compared through its text form, so only a code of exactly 0 counts as
            // success. Any other code leaves the stored token unchanged.
            if (message?.resultCode.toString() == "0") {
                val mRegId: String = cmdArg1.toString()
                SharedPreferencesUtils.putString(context, "push_token", mRegId)
                UKSDKManager.setPushToken("XiaoMi", mRegId)
                if (SharedPreferencesUtils.getBoolean(context, "login_success", false))
                    HttpUtil.tsManagerLoginSDK(TSLoginRequest())
            }
        }
    }

}
