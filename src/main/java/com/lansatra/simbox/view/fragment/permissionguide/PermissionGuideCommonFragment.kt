/*
 * Shows the generic permission guide screen with six permission rows and a link that explains the
 * permissions. At setup it attaches the listeners, asks the presenter to show badges, and hides
 * the lock screen row for one device model. Each button opens the matching settings screen through
 * a permission manager singleton, clears that row's badge through the presenter, and then asks the
 * hosting PermissionOperationGuideActivity to start a guide step numbered 0 to 5. In this class
 * the badge is cleared before the guide step starts, which is the reverse of the ROM-specific
 * guide fragment.
 */
package com.lansatra.simbox.view.fragment.permissionguide

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.permissions.background.BackGroundManager
import com.lansatra.simbox.permissions.boot.AutoStartManagement
import com.lansatra.simbox.permissions.floatwindow.permission.FloatingPermissionCompat
import com.lansatra.simbox.permissions.floatwindow.permission.Rom
import com.lansatra.simbox.permissions.lockscreen.LockScreenManager
import com.lansatra.simbox.permissions.notification.permission.NotificationPermissionManager
import com.lansatra.simbox.permissions.powerkeeper.PowerKeeperManager
import com.lansatra.simbox.presenter.permissionguide.PermissionGuideCommonPresenter
import com.lansatra.simbox.view.activity.PermissionDescriptionActivity
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity

class PermissionGuideCommonFragment : BaseMvpFragment<PermissionGuideCommonFragment, PermissionGuideCommonPresenter>() {
    /**
     * 获取当前Presenter
     *
     * @return 当前Presenter Class类型
     */
    override fun getPresenterClass(): Class<PermissionGuideCommonPresenter> {
        return PermissionGuideCommonPresenter::class.java
    }

    /**
     * Listeners are attached before the visibility change, so the lock screen button is still
     * wired when its row is hidden.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setListener()
        mPresenter?.showBadge()
        // This is an exact string match on the device model, so any other model string keeps the
        // lock screen row visible.
        if (Build.MODEL == "SM-C7010"){
            view.findViewById<LinearLayout>(R.id.mLLLookScreen).visibility = View.GONE
        }
    }

    private fun setListener() {
        view.findViewById<TextView>(R.id.mTvOPenFlaoting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Unlike the ROM-specific guide, this always uses the floating permission flow,
                // with no Huawei EMUI redirect to notification settings.
                FloatingPermissionCompat.get().apply(activity)
                mPresenter?.showFloatingBadge(false)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(0,"PERMISSION_FROM_FLOAT_WINDOW")
            }
        })

        view.findViewById<TextView>(R.id.mTvOPenNotification).setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View) {
                NotificationPermissionManager.getInstance().startNotificationActivity(activity)
                mPresenter?.showNotificationBadge(false)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(1,"PERMISSION_FROM_NOTIFICATION")
            }
        })

        view.findViewById<TextView>(R.id.mTvOPenLookScreen).setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View) {
                LockScreenManager.getInstance().startLockScreenNotificationActivity(activity)
                mPresenter?.showLockScreenBadge(false)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(2,"PERMISSION_FROM_LOCK_SCREEN")
            }
        })

        view.findViewById<TextView>(R.id.mTvOPenBootDevice).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                AutoStartManagement.getInstance().autoStartManager(activity)
                mPresenter?.showBootDeviceBadge(false)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(3,"PERMISSION_FROM_BOOT")
            }
        })

        view.findViewById<TextView>(R.id.mTvOPenBackGroundKeepAlive).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                 BackGroundManager.getInstance().startBackGroundActivity(activity)
                mPresenter?.showBackGroundBadge(false)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(4,"PERMISSION_FROM_BACKGROUND")
            }
        })



        // The power row is looked up as a Button here, while the other rows are looked up as
        // TextView.
        view.findViewById<Button>(R.id.mTvOPenClosePowerOptimizate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                PowerKeeperManager.getInstance().startPowerKeeperActivity(activity)
                mPresenter?.showBatteryBadge(false)
                // Vivo devices get the settings screen and a cleared badge but no guide step 5.
                // The other five buttons start their step on any ROM.
                if (!Rom.isVivo()){
                    (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(5,"PERMISSION_FROM_POWER")
                }
            }
        })

        view.findViewById<TextView>(R.id.tvWhy).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The explanation activity is started with the parent activity as its context. It
                // changes no badge and starts no guide step.
                startActivity(Intent(parentActivity, PermissionDescriptionActivity::class.java))
            }
        })
    }

    /**
     * 描述:当前页面是否需要标题栏
     * @return
     */
    override fun needToolBar(): Boolean {
        return false
    }

    /**
     * 描述: 获取当前Fragment布局
     *
     * @return layoutId
     */
    override fun tellMeLayout(): Int {
        return R.layout.fragment_permission_operation_guide
    }

}
