/*
 * Receives callbacks from the SDK's network, access and auto-run listeners and passes them on to
 * the Linphone SIP layer or the app. Connectivity changes reach LinphoneManager only once it
 * exists. Access settings and registration refreshes go through SipPhoneUtil. Access status
 * changes are posted on the EventBus as a "LinphoneRegistrationUpdate" event. When auto-run is
 * off, a reminder notification is shown at most three times, at least three days apart, with the
 * count and time kept in SharedPreferences.
 */
package com.lansatra.simbox.uksdk

import android.net.ConnectivityManager
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.linphone.LinphoneManager
import com.lansatra.simbox.linphone.LinphoneService
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.util.SipPhoneUtil
import com.lansatra.simbox.util.Timber
import com.ixvonia.sdk.access.AccessConfig
import com.ixvonia.sdk.access.AccessStatus
import com.ixvonia.sdk.access.IAccessListener
import com.ixvonia.sdk.common.network.INetworkListener
import com.ixvonia.sdk.common.utils.BootModeUtil
import de.greenrobot.event.EventBus

class UKSDKListener : INetworkListener , IAccessListener, BootModeUtil.AutoRunListener{
    private val TAG = javaClass.name

    override fun connectivityChanged(cm: ConnectivityManager, noConnectivity: Boolean) {
        Timber.log(TAG, "connectivityChanged", "LinphoneManager.isInstanciated = ${LinphoneManager.isInstanciated()}")
        if (LinphoneManager.isInstanciated()) {
            LinphoneManager.getInstance().connectivityChanged(cm, noConnectivity)
        }
    }

    override fun addAuthInfo() {
        Timber.d("addAuthInfo")
        SipPhoneUtil.addAuthInfo()
    }

    /**
     * Returns false whenever the Linphone service is not ready, without looking at the core.
     */
    override fun isInCall(): Boolean {
        if (LinphoneService.isReady()) {
            val lc = LinphoneManager.getLc()
            if (lc.isIncall) {
                return true
            }
        }

        return false
    }

    override fun onAccessStatus(state: AccessStatus) {
        Timber.d("onAccessState state = $state")
        // Subscribers read the status code under the key "status".
        val map = mutableMapOf<String, Any>(
            Pair("status", state.code)
        )
        EventBus.getDefault().post(
            FireGlobalEvent(
                "LinphoneRegistrationUpdate",
                map
            )
        )
    }

    override fun retryAccess() {
        Timber.d("retryAccess")
        SipPhoneUtil.refreshRegisters()
    }

    override fun startAccess(accessConfig: AccessConfig) {
        Timber.d("setAccessStatus   LinphoneService.isReady() : ${LinphoneService.isReady()}")
        // If the service is not ready, the config is dropped. Nothing here stores it for a later
        // try.
        if (LinphoneService.isReady()) {
            SipPhoneUtil.setLinPhoneStatus(
                accessConfig.account, accessConfig.password,
                accessConfig.domain, accessConfig.port, accessConfig.transport,
                accessConfig.heartbeatInterval
            )
        }
    }

    override fun autoRun(open: Boolean) {
        if (!open) {
            // This flag is written every time auto-run is reported off, even when the reminder is
            // then suppressed.
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO", true)
            var count = SharedPreferencesUtils.getInt(SimboxApp.getInstance(), "TIPS_CLICK_PERMISSION_LAUNCH_AUTO_NUMBER", 0)
            val lastTimeMill = SharedPreferencesUtils.getLong(SimboxApp.getInstance(), "TIPS_CLICK_PERMISSION_LAUNCH_AUTO_TIME", 0)


            // 最多提示3次，且间隔超过3天
            if (count >= 3) return
            // The window is 3*24*3600*1000 = 259,200,000 ms, which fits in an Int. On the first
            // call lastTimeMill is 0, so the difference is far larger and the reminder goes ahead.
            if (System.currentTimeMillis() - lastTimeMill <= 3 * 24 * 3600 * 1000) {
                return
            }
            // The time and count are saved before the notification is shown. After the third
            // reminder raises the count to 3, every later call returns early.
            SharedPreferencesUtils.putLong(SimboxApp.getInstance(), "TIPS_CLICK_PERMISSION_LAUNCH_AUTO_TIME", System.currentTimeMillis())
            SharedPreferencesUtils.putInt(SimboxApp.getInstance(), "TIPS_CLICK_PERMISSION_LAUNCH_AUTO_NUMBER", ++count)
            SimboxNotificationManager.showAutoLaunchNotification()
        }
    }

}
