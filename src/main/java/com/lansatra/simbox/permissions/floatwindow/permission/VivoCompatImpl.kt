/*
 * Opens a settings screen for this permission on one device family. The target depends on the SDK
 * level and the device model. apply reports whether the launch went through without an exception.
 */
package com.lansatra.simbox.permissions.floatwindow.permission

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.PhoneRomUtil

/**
 * vivo
 */
class VivoCompatImpl : BelowApi23CompatImpl() {

    override fun isSupported(): Boolean {
        return true
    }

    override fun apply(context: Context?): Boolean {
        try {
            // Throws ClassCastException when the context is not an Activity, or is null. The catch
            // below turns that into a false result.
            val activity = context as Activity
            // API 26 and above always uses the generic settings route from PermissionManager.
            if (Build.VERSION.SDK_INT >= 26) {
                PermissionManager.goToSetting(context as Activity)
            } else if (Build.VERSION.SDK_INT == 25
                && (PhoneRomUtil.isVivoX9sPlusPhone() || PhoneRomUtil.isVivoY75Phone())
            ) {
                PermissionManager.goToSetting(context as Activity)
            } else {
                val intent = Intent()
                // Uses an explicit component named by its flattened string and passes the app's
                // package name as an extra. If the component is missing, startActivityForResult
                // throws and apply returns false.
                val comp = ComponentName.unflattenFromString("com.iqoo.secure/com.iqoo.secure.MainActivity")
                intent.component = comp
                intent.putExtra("packageName", activity.packageName)
                (context as Activity).startActivityForResult(intent, 200)
            }
            // True only means that no exception was thrown while launching. It does not mean the
            // permission was granted.
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

}
