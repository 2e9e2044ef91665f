/*
 * Decides which explanatory text the first permission-guide activity shows, based on a string
 * extra in the launching intent. processIntent needs the view attached, because every branch goes
 * through getView() and does nothing while it is null. PermissionConstants supplies the extra key
 * and six origin values, and the second guide presenter reads the same constants.
 */
package com.lansatra.simbox.presenter

import android.content.Intent

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.FirstOpenPermissionSetGuide1Activity

class FirstOpenPermissionSetGuide1Presenter :
    RxPresenter<FirstOpenPermissionSetGuide1Activity>() {

    /**
     * Holds the last value read by processIntent; it is null before that call and also when the
     * intent lacks the extra.
     */
    var from: String? = null

    fun processIntent(intent: Intent) {
        from = intent.getStringExtra(PermissionConstants.PERMISSION_FROM)
        // A null or unlisted value matches no branch, so the view gets no call.
        when (from) {
            PermissionConstants.PERMISSION_FROM_LOCK_SCREEN -> {
                getView()?.showLockScreenViewText()
            }
            PermissionConstants.PERMISSION_FROM_BOOT -> {
                getView()?.showBootViewText()
            }
            PermissionConstants.PERMISSION_FROM_POWER -> {
                getView()?.showPowerViewText()
            }
            PermissionConstants.PERMISSION_FROM_BACKGROUND -> {
                getView()?.showBackgroundViewText()
            }
            PermissionConstants.PERMISSION_FROM_FLOAT_WINDOW -> {
                getView()?.showFloatWindowViewText()
            }
            PermissionConstants.PERMISSION_FROM_NOTIFICATION -> {
                getView()?.showNotificationViewText()
            }
        }
    }

    object PermissionConstants {
        const val PERMISSION_FROM = "PERMISSION_FROM"
        const val PERMISSION_FROM_NOTIFICATION = "PERMISSION_FROM_NOTIFICATION"
        const val PERMISSION_FROM_FLOAT_WINDOW = "PERMISSION_FROM_FLOAT_WINDOW"
        const val PERMISSION_FROM_BACKGROUND = "PERMISSION_FROM_BACKGROUND"
        const val PERMISSION_FROM_POWER = "PERMISSION_FROM_POWER"
        const val PERMISSION_FROM_BOOT = "PERMISSION_FROM_BOOT"
        const val PERMISSION_FROM_LOCK_SCREEN = "PERMISSION_FROM_LOCK_SCREEN"
    }
}
