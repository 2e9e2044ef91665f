/*
 * Shows the permission guide screen that is adjusted to the detected ROM and Android version. It
 * hides the rows that do not apply to the device, wires each "open" button, and then asks the
 * presenter to show the badges. Each click goes through the same path: a permission manager
 * singleton opens the matching settings screen, then the hosting PermissionOperationGuideActivity
 * starts a guide step with an index from 0 to 5 and a source tag, and then the presenter clears
 * that row's badge. The cast to the nullable activity type skips the guide step when the parent
 * activity is null.
 */
package com.lansatra.simbox.view.fragment.permissionguide

import android.os.Build
import android.os.Bundle
import android.view.View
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
import com.lansatra.simbox.presenter.permissionguide.PermissionGuideAdapterPresenter
import com.lansatra.simbox.util.PhoneRomUtil
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity

class PermissionGuideAdapterFragment : BaseMvpFragment<PermissionGuideAdapterFragment, PermissionGuideAdapterPresenter>() {
    /**
     * 获取当前Presenter
     *
     * @return 当前Presenter Class类型
     */
    override fun getPresenterClass(): Class<PermissionGuideAdapterPresenter> {
        return PermissionGuideAdapterPresenter::class.java
    }

    /**
     * The order matters here: rows are hidden first, then listeners are attached to every button,
     * and only then are badges requested. Listener setup still finds the buttons inside hidden
     * rows, so it works for every ROM.
     */
    override fun initView(savedInstanceState: Bundle?) {
        showView()
        setListener()
        mPresenter?.showBadge()
    }

    private fun showView(){
        // This is an else-if chain, so only the first matching ROM branch applies. For example, a
        // MIUI device on API 26 or higher hides only the power row. A MIUI device below API 26
        // matches no branch and keeps the full layout.
        if (Rom.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.findViewById<LinearLayout>(R.id.layout_power).visibility = View.GONE
        }
        else if (Rom.isHuawei()){
            view.findViewById<LinearLayout>(R.id.layoutBack).visibility = View.GONE
            // The EMUI version is compared by exact equality. 8.0 or 8.1 hides the background row,
            // and 4.0 forces it visible. Any other version, such as 9.0, leaves the row as the
            // layout defines it.
            if (Rom.getEmuiVersion() == 8.0 || Rom.getEmuiVersion() == 8.1){
                view.findViewById<LinearLayout>(R.id.mLLBackGround).visibility = View.GONE
            }
            else if (Rom.getEmuiVersion() == 4.0){
                view.findViewById<LinearLayout>(R.id.mLLBackGround).visibility = View.VISIBLE
            }
            // On Huawei the boot row's tip text is replaced with the boot title string, whatever
            // the EMUI version.
            view.findViewById<TextView>(R.id.tvBootTip).text = getString(R.string.permission_guide_title_boot)
        }
        else if (Rom.isSOne()){
            // This branch hides the background, boot, lock screen, notification and first tip
            // rows. That leaves the floating window and power rows.
            view.findViewById<LinearLayout>(R.id.mLLBackGround).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.mLLBoot).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.mLLLookScreen).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.mLLNotification).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.mLLTip1).visibility = View.GONE
        }
        else if (PhoneRomUtil.isSamsungS9plusPhone() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            view.findViewById<LinearLayout>(R.id.mLLBackGround).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.mLLBoot).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.mLLLookScreen).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.layout_power).visibility = View.GONE
        }
        else if (Rom.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){//Android8.1
            view.findViewById<LinearLayout>(R.id.mLLBackGround).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.layout_power).visibility = View.GONE
        }
        else if (Rom.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){//Android8.1
            view.findViewById<LinearLayout>(R.id.mLLBackGround).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.mLLLookScreen).visibility = View.GONE
        }
    }

    private fun setListener() {
        view.findViewById<TextView>(R.id.mTvOPenFlaoting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // On Huawei with EMUI 8.0 or newer, the floating window button opens the
                // notification settings screen instead of the floating permission flow. It still
                // reports guide step 0 with the floating window tag.
                if (Rom.isHuawei() && Rom.getEmuiVersion() >= 8.0) {
                    NotificationPermissionManager.getInstance().startNotificationActivity(activity)
                }else {
                    FloatingPermissionCompat.get().apply(activity)
                }
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(0,"PERMISSION_FROM_FLOAT_WINDOW")
                // The badge is cleared as soon as the settings screen is launched. Nothing here
                // checks whether the permission was actually granted.
                mPresenter?.showFloatingBadge(false)
            }
        })

        view.findViewById<TextView>(R.id.mTvOPenNotification).setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View) {
                NotificationPermissionManager.getInstance().startNotificationActivity(activity)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(1,"PERMISSION_FROM_NOTIFICATION")
                mPresenter?.showNotificationBadge(false)
            }
        })

        view.findViewById<TextView>(R.id.mTvOPenLookScreen).setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View) {
                LockScreenManager.getInstance().startLockScreenNotificationActivity(activity)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(2,"PERMISSION_FROM_LOCK_SCREEN")
                mPresenter?.showLockScreenBadge(false)
            }
        })

        view.findViewById<TextView>(R.id.mTvOPenBootDevice).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                AutoStartManagement.getInstance().autoStartManager(activity)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(3,"PERMISSION_FROM_BOOT")
                mPresenter?.showBootDeviceBadge(false)
            }
        })

        view.findViewById<TextView>(R.id.mTvOPenBackGroundKeepAlive).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                BackGroundManager.getInstance().startBackGroundActivity(activity)
                (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(4,"PERMISSION_FROM_BACKGROUND")
                mPresenter?.showBackGroundBadge(false)
            }
        })



        view.findViewById<TextView>(R.id.mTvOPenClosePowerOptimizate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                PowerKeeperManager.getInstance().startPowerKeeperActivity(activity)
                // On Vivo the power button opens the settings screen and clears the badge but
                // starts no guide step. Steps 0 to 4 are started on every ROM.
                if (!Rom.isVivo()){
                    (parentActivity as PermissionOperationGuideActivity?)?.startPermissionGuide(5,"PERMISSION_FROM_POWER")
                }
                mPresenter?.showBatteryBadge(false)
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
        return R.layout.fragment_permission_guide_adapter
    }

}
