/*
 * The static request method stores the listener in the companion object and starts this activity.
 * onCreate opens the system settings page for this package. onActivityResult reads the grant back,
 * reports it, clears the listener and closes. Only one request can be pending at a time, because a
 * second call replaces the stored listener.
 */
package com.lansatra.simbox.business.update.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

/**
 * A see-through screen that asks for the "install unknown apps" grant (Android O on) and tells
 * the listener whether it was given.
 */
@TargetApi(Build.VERSION_CODES.O)
class AndroidOInstallPermissionActivity : Activity() {

    interface PermissionListener {
        fun onSuccess()
        fun onFail()
    }

    companion object {
        private var listener: PermissionListener? = null

        @JvmStatic
        fun requestAndroidOInstallPermission(context: Context, listener: PermissionListener) {
            this.listener = listener
            // NEW_TASK lets the screen start from a Context that is not an Activity, such as the
            // application context.
            context.startActivity(Intent(context, AndroidOInstallPermissionActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:$packageName")), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The grant is read from PackageManager rather than from the result code, so any return
        // from the settings page reports the current state.
        if (packageManager.canRequestPackageInstalls()) {
            listener?.onSuccess()
        } else {
            listener?.onFail()
        }
        // Cleared so the companion does not keep the caller's listener, and whatever it
        // references, after this screen closes.
        listener = null
        finish()
    }
}
