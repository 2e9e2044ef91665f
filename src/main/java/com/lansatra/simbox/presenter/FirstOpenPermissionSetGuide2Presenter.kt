/*
 * Reads the same extra with the first guide presenter's constants but reacts only to the
 * notification and boot origins. Any other value, including null, is still stored in from and
 * changes nothing on screen.
 */
package com.lansatra.simbox.presenter

import android.content.Intent

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.FirstOpenPermissionSetGuide2Activity

class FirstOpenPermissionSetGuide2Presenter :
    RxPresenter<FirstOpenPermissionSetGuide2Activity>() {

    var from: String? = null

    fun processIntent(intent: Intent) {
        from = intent.getStringExtra(FirstOpenPermissionSetGuide1Presenter.PermissionConstants.PERMISSION_FROM)
        when (from) {
            FirstOpenPermissionSetGuide1Presenter.PermissionConstants.PERMISSION_FROM_NOTIFICATION -> {
                getView()?.showNotificationViewText()
            }
            FirstOpenPermissionSetGuide1Presenter.PermissionConstants.PERMISSION_FROM_BOOT -> {
                getView()?.showBootViewText()
            }
        }
    }
}
