/*
 * Decides whether to report the auto-start permission as open or closed, using two
 * SharedPreferences values: a flag set by setBootModeState and the time of the last check.
 * checkBootMode reports true as soon as the flag is set. Otherwise it reports false only when two
 * checks are at least an hour apart. resetBootMode clears the stored time, so the next check
 * counts as the first one.
 */
package com.ixvonia.sdk.common.utils

import android.os.Build
import android.os.SystemClock
import com.ixvonia.sdk.UKSDKManager

/**
 * 此类仅用于判断Android手机的自启动或后台弹出界面权限是否开启。
 */
object BootModeUtil {

    private const val AUTO_RUN_PERMISSION_CHECKED_TIME = "AUTO_RUN_PERMISSION_CHECKED_TIME"
    private const val AUTO_RUN_PERMISSION_OPENED = "AUTO_RUN_PERMISSION_OPENED"
    /**
     * One hour in milliseconds, which is 3,600,000.
     */
    private const val AUTO_RUN_CHECKED_TIME = 1 * 60 * 60 * 1000L


    interface AutoRunListener {
        fun autoRun(open: Boolean)
    }

    @JvmStatic
    fun checkBootMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        if (isBootModeOpened()) {
            UKSDKManager.autoRunListener?.autoRun(true)
            return
        }
        // Elapsed realtime is compared with the stored time, and every branch below writes the
        // current time back, so the hour is measured from the previous check.
        val now = SystemClock.elapsedRealtime()
        val startTime = SharedPreferencesUtils.getLong(
                UKSDKManager.app!!, AUTO_RUN_PERMISSION_CHECKED_TIME, 0)
        if (startTime == 0L) {
            SharedPreferencesUtils.putLong(
                    UKSDKManager.app!!, AUTO_RUN_PERMISSION_CHECKED_TIME, now)
        } else {
            // For example, a stored time of 1,000,000 and a current time of 4,700,000 differ by
            // 3,700,000, which is at least 3,600,000, so false is reported.
            if (now - startTime >= AUTO_RUN_CHECKED_TIME) {
                SharedPreferencesUtils.putLong(
                        UKSDKManager.app!!, AUTO_RUN_PERMISSION_CHECKED_TIME, now)
                UKSDKManager.autoRunListener?.autoRun(false)
            } else {
                SharedPreferencesUtils.putLong(
                        UKSDKManager.app!!, AUTO_RUN_PERMISSION_CHECKED_TIME, now)
            }
        }

    }

    @JvmStatic
    fun resetBootMode() {
        SharedPreferencesUtils.putLong(UKSDKManager!!.app!!, AUTO_RUN_PERMISSION_CHECKED_TIME, 0)
    }

    @JvmStatic
    fun setBootModeState(open: Boolean) {
        SharedPreferencesUtils.putBoolean(UKSDKManager!!.app!!, AUTO_RUN_PERMISSION_OPENED, open)
    }

    @JvmStatic
    fun isBootModeOpened(): Boolean = SharedPreferencesUtils.getBoolean(UKSDKManager!!.app!!, AUTO_RUN_PERMISSION_OPENED, false)

}
