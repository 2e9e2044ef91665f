/*
 * Controls the red-dot badges for six permission items on the permission guide fragment, and ties
 * each badge to its own SharedPreferences flag. showBadge asks every badge to appear. A badge
 * becomes visible only when its flag is absent or stored as true. Passing false to any single
 * method writes false to that item's flag and hides its badge. That badge then stays hidden on
 * every later showBadge call for as long as the stored value remains. Every method reaches into
 * the attached fragment's root view, so the fragment must be attached and its view created first.
 */
package com.lansatra.simbox.presenter.permissionguide

import android.view.View
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.view.fragment.permissionguide.PermissionGuideCommonFragment

/**
 *权限开启指导
 */
class PermissionGuideCommonPresenter : RxPresenter<PermissionGuideCommonFragment>() {
    /**
     * 显示所有badge
     */
    fun showBadge() {
        // Each call below reads only its own flag and none of them writes to preferences, so the
        // order decides only which badge changes first.
        showFloatingBadge(true)
        showNotificationBadge(true)
        showLockScreenBadge(true)
        showBootDeviceBadge(true)
        showBackGroundBadge(true)
        showBatteryBadge(true)
    }

    /**
     * 显示悬浮窗badge
     */
    fun showFloatingBadge(show: Boolean) {
        // With show true nothing is written and nothing is set invisible, so a badge that is
        // already visible stays visible. Example: on a fresh install the key is missing, isContain
        // is false and the badge shows. After showFloatingBadge(false) the key holds false, so
        // both tests fail and the badge is left as it is.
        if (show) {
            //未设置一次之后显示红点提醒或者再次点击都之后显示红点提醒
            if (!SharedPreferencesUtils.isContain(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_FLOAT"
                ) || SharedPreferencesUtils.getBoolean(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_FLOAT", false
                )
            ) {
                view?.view!!.findViewById<TextView>(R.id.tvFloatingBadge)?.visibility = View.VISIBLE
            }
        } else {
            // Storing false rather than removing the key is what keeps the badge off later,
            // because isContain then returns true and getBoolean returns false.
            SharedPreferencesUtils.putBoolean(
                SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_FLOAT", false
            )
            // INVISIBLE keeps the badge's layout space, so the surrounding row does not shift when
            // the dot disappears.
            view?.view!!.findViewById<TextView>(R.id.tvFloatingBadge)?.visibility = View.INVISIBLE
        }

    }
    /**
     * 显示通知badge
     */
    fun showNotificationBadge(show: Boolean) {
        if (show) {
            if (!SharedPreferencesUtils.isContain(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION"
                ) || SharedPreferencesUtils.getBoolean(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION", false
                )
            ) {
                view?.view!!.findViewById<TextView>(R.id.tvNotificationBadge)?.visibility = View.VISIBLE
            }
        } else {
            // The flag is written before the badge is hidden, so the hidden state outlives this
            // screen and later showBadge calls leave it off.
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION", false)
            view?.view!!.findViewById<TextView>(R.id.tvNotificationBadge)?.visibility = View.INVISIBLE
        }
    }
    /**
     * 显示锁屏badge
     */
    fun showLockScreenBadge(show: Boolean) {
        if (show) {
            if (!SharedPreferencesUtils.isContain(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_SCREEN_LOCK"
                ) || SharedPreferencesUtils.getBoolean(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_SCREEN_LOCK", false
                )
            ) {
                view?.view!!.findViewById<TextView>(R.id.tvLockScreenBadge)?.visibility = View.VISIBLE
            }
        } else {
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_SCREEN_LOCK", false)
            view?.view!!.findViewById<TextView>(R.id.tvLockScreenBadge)?.visibility = View.INVISIBLE
        }
    }
    /**
     * 显示开机启动badge
     */
    fun showBootDeviceBadge(show: Boolean) {
        if (show) {
            // Key names do not follow the method names here: the boot start badge uses
            // FIRST_CLICK_PERMISSION_LAUNCH_AUTO. Renaming a key would make badges that were
            // already dismissed reappear, because the new key starts out absent.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO") || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO", false)) {
                view?.view!!.findViewById<TextView>(R.id.tvBootDeviceBadge)?.visibility = View.VISIBLE
            }
        } else {
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO", false)
            view?.view!!.findViewById<TextView>(R.id.tvBootDeviceBadge)?.visibility = View.INVISIBLE
        }
    }
    /**
     * 显示允许后台运行badge
     */
    fun showBackGroundBadge(show: Boolean) {
        if (show) {
            if (!SharedPreferencesUtils.isContain(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE"
                ) || SharedPreferencesUtils.getBoolean(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE", false
                )
            ) {
                view?.view!!.findViewById<TextView>(R.id.tvBackGroundBadge)?.visibility = View.VISIBLE
            }
        } else {
            // Once false is stored under FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE, this badge can
            // appear again only if that key is removed or set to true.
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE", false)
            view?.view!!.findViewById<TextView>(R.id.tvBackGroundBadge)?.visibility = View.INVISIBLE
        }
    }
    /**
     * 显示电池优化badge
     */
    fun showBatteryBadge(show: Boolean) {
        if (show) {
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BATTERY_SAVE") || SharedPreferencesUtils.getBoolean(
                    SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BATTERY_SAVE", false
                )
            ) {
                view?.view!!.findViewById<TextView>(R.id.tvBatteryBadge)?.visibility = View.VISIBLE
            }
        } else {
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BATTERY_SAVE", false)
            view?.view!!.findViewById<TextView>(R.id.tvBatteryBadge)?.visibility = View.INVISIBLE
        }
    }


}
