/*
 * Shows or clears two badges on FirstOpenPermissionOperationActivity, one for the notification
 * permission and one for auto-launch, each backed by its own shared-preference flag. A badge is
 * made visible when its flag is absent or true. Passing show=false writes false and hides the
 * badge, after which showBadge no longer makes it visible.
 */
package com.lansatra.simbox.presenter

import android.view.View
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.view.activity.FirstOpenPermissionOperationActivity

class FirstOpenPermissionOperationPresenter : RxPresenter<FirstOpenPermissionOperationActivity>() {

    fun showBadge() {
        showNotificationBadge(true)
        showBootDeviceBadge(true)
    }

    fun showNotificationBadge(show: Boolean) {
        if (show) {
            // A missing key counts as a first visit. On a fresh install the badge becomes VISIBLE;
            // after showNotificationBadge(false) stores false, this branch leaves visibility
            // untouched.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION") || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION", false)) {
                view?.findViewById<TextView>(R.id.tvBadgeNotify)?.visibility = View.VISIBLE
            }
        } else {
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION", false)
            // INVISIBLE keeps the badge's layout space, unlike GONE.
            view?.findViewById<TextView>(R.id.tvBadgeNotify)?.visibility = View.INVISIBLE
        }
    }

    fun showBootDeviceBadge(show: Boolean) {
        if (show) {
            // Same rule as the notification badge, applied to the auto-launch key and the
            // tvBadgeBoot view.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO") || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO", false)) {
                view?.findViewById<TextView>(R.id.tvBadgeBoot)?.visibility = View.VISIBLE
            }
        } else {
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO", false)
            view?.findViewById<TextView>(R.id.tvBadgeBoot)?.visibility = View.INVISIBLE
        }
    }

}
