/*
 * Controls the badge on each of the six permission items in the permission-guide fragment. Every
 * showXBadge method follows the same rule with its own preference key. Passing true makes the
 * badge visible only if the key is missing or stored as true. Passing false writes false to the
 * key and hides the badge. Because these methods only ever write false, an item that has been
 * clicked keeps its badge hidden on every later showBadge call, and showBadge applies the true
 * case to all six.
 */
package com.lansatra.simbox.presenter.permissionguide

import android.view.View
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.view.fragment.permissionguide.PermissionGuideAdapterFragment

class PermissionGuideAdapterPresenter  : RxPresenter<PermissionGuideAdapterFragment>() {
    /**
     * Call this only once the fragment has a view; requireView throws IllegalStateException
     * otherwise. It never hides a badge, so badges that fail the rule keep whatever visibility the
     * layout gave them.
     */
    fun showBadge(){
        showFloatingBadge(true)
        showNotificationBadge(true)
        showLockScreenBadge(true)
        showBootDeviceBadge(true)
        showBackGroundBadge(true)
        showBatteryBadge(true)
    }

    /**
     * 悬浮窗角标
     */
    fun showFloatingBadge(isShowBadge: Boolean) {
        if (isShowBadge) {
            // Trace: on first use the key is absent, so isContain is false and the badge shows.
            // After a click the stored value is false, so both tests fail and visibility is left
            // unchanged. The false default of getBoolean is never reached when the key is absent,
            // because the first test short-circuits.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_FLOAT")
                || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_FLOAT", false)
            ) {
                view?.requireView()?.findViewById<TextView>(R.id.tvFloatingBadge)?.visibility = View.VISIBLE
            }
        } else {
            //点击后角标隐藏
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_FLOAT", false)
            // INVISIBLE hides the badge but keeps its space in the layout, so the surrounding
            // items do not shift.
            view?.requireView()?.findViewById<TextView>(R.id.tvFloatingBadge)?.visibility = View.INVISIBLE
        }
    }

    /**
     * 通知权限角标
     */
    fun showNotificationBadge(isShowBadge: Boolean) {
        if (isShowBadge) {
            // Same rule as the floating badge. The key string appears three times in this method,
            // and all three must match exactly or the stored click will never be seen.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION")
                || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION", false)) {
                view?.requireView()?.findViewById<TextView>(R.id.tvNotificationBadge)?.visibility = View.VISIBLE
            }
        } else {
            //点击后角标隐藏
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_NOTIFICATION", false)
            view?.requireView()?.findViewById<TextView>(R.id.tvNotificationBadge)?.visibility = View.INVISIBLE
        }
    }

    /**
     * 锁屏角标
     */
    fun showLockScreenBadge(isShowBadge: Boolean) {
        if (isShowBadge) {
            // Same show or hide rule, keyed on the lock-screen preference.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_SCREEN_LOCK")
                || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_SCREEN_LOCK", false)) {
                view?.requireView()?.findViewById<TextView>(R.id.tvLockScreenBadge)?.visibility = View.VISIBLE
            }
        } else {
            //点击后角标隐藏
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_SCREEN_LOCK", false)
            view?.requireView()?.findViewById<TextView>(R.id.tvLockScreenBadge)?.visibility = View.INVISIBLE
        }
    }

    /**
     * 开机自启角标
     */
    fun showBootDeviceBadge(isShowBadge: Boolean) {
        if (isShowBadge) {
            // Same rule, keyed on the boot-start preference. A false written here affects only
            // this badge.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO")
                || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO", false)) {
                view?.requireView()?.findViewById<TextView>(R.id.tvBootDeviceBadge)?.visibility = View.VISIBLE
            }
        } else {
            //点击后角标隐藏
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_LAUNCH_AUTO", false)
            view?.requireView()?.findViewById<TextView>(R.id.tvBootDeviceBadge)?.visibility = View.INVISIBLE
        }
    }

    /**
     * 后台运行角标
     */
    fun showBackGroundBadge(isShowBadge: Boolean) {
        if (isShowBadge) {
            // Same rule for the background-running item. Its key is separate from the battery key
            // below, so each item's state is tracked on its own.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE")
                || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE", false)) {
                view?.requireView()?.findViewById<TextView>(R.id.tvBackGroundBadge)?.visibility = View.VISIBLE
            }
        } else {
            //点击后角标隐藏
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BACKGROUND_SERVICE", false)
            view?.requireView()?.findViewById<TextView>(R.id.tvBackGroundBadge)?.visibility = View.INVISIBLE
        }
    }

    /**
     * 电池优化角标
     */
    fun showBatteryBadge(isShowBadge: Boolean) {
        if (isShowBadge) {
            // Same rule for the battery-optimization item, the last of the six that showBadge
            // turns on.
            if (!SharedPreferencesUtils.isContain(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BATTERY_SAVE")
                || SharedPreferencesUtils.getBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BATTERY_SAVE", false)) {
                view?.requireView()?.findViewById<TextView>(R.id.tvBatteryBadge)?.visibility = View.VISIBLE
            }
        } else {
            //点击后角标隐藏
            SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), "FIRST_CLICK_PERMISSION_BATTERY_SAVE", false)
            view?.requireView()?.findViewById<TextView>(R.id.tvBatteryBadge)?.visibility = View.INVISIBLE
        }
    }



}
