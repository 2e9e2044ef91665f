/*
 * Wraps the Xiaomi push client in a lazily created singleton so that push registration happens
 * only from the app's main process. registPush asks ActivityManager whether the current pid
 * belongs to a process named exactly like the package, and only then registers with the app ID and
 * key. unRegistPush unregisters without that check.
 */
package com.lansatra.simbox.util

import android.app.ActivityManager
import android.content.Context
import android.util.Log

import com.xiaomi.mipush.sdk.MiPushClient

/**
 * 推送管理类
 *
 */
class MiPushManager private constructor(private val mContext: Context) {
    companion object {

        /**
         * 小米推送APP ID
         */
        val APP_ID = "YOUR_MIPUSH_APP_ID"

        /**
         * 小米推送APP Key
         */
        val APP_KEY = "YOUR_MIPUSH_APP_KEY"

        var mMipushManager: MiPushManager? = null
        /**
         * 推送管理单例
         */
        fun getInstance(context: Context): MiPushManager {
            // The first caller's context is kept for every later call, and contexts passed later
            // are ignored.
            if (mMipushManager == null) {
                mMipushManager = MiPushManager(context)
            }
            return mMipushManager!!
        }
    }

    /**
     * 注册小米推送
     */
    fun registPush() {
        // In any process whose name differs from the package name, registration is skipped
        // silently.
        if (shouldInit()) {
            Log.d("MiPushManager", "registPush")
            MiPushClient.registerPush(mContext, APP_ID, APP_KEY)
        }
    }

    fun unRegistPush() {
        MiPushClient.unregisterPush(mContext)
    }

    /**
     * 获取进程信息，判断当前是否运行在主进程
     */
    private fun shouldInit(): Boolean {
        val am = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val myPid = android.os.Process.myPid()
        // True only if a running process has this pid and exactly the package name; if no such
        // entry is listed, the result is false.
        return am.runningAppProcesses.any { processInfo ->
            processInfo.pid == myPid && mContext.packageName == processInfo.processName
        }
    }
}
