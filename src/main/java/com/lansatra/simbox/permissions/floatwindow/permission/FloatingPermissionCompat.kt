package com.lansatra.simbox.permissions.floatwindow.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Opens the page where the user lets this app draw over other apps: the vendor's page where one is
 * known (vivo), else the system's overlay page (Android M and up).
 */
class FloatingPermissionCompat private constructor(private val compat: BelowApi23CompatImpl?) {

    /**
     * True when a page was opened.
     */
    fun apply(context: Context?): Boolean {
        if (compat != null && compat.isSupported()) return compat.apply(context)
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        return try {
            context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    companion object {
        private val INSTANCE by lazy { FloatingPermissionCompat(if (Rom.isVivo()) VivoCompatImpl() else null) }

        @JvmStatic
        fun get() = INSTANCE
    }
}
