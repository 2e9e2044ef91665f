/*
 * Offers two buttons that open the system notification and auto-start settings. A hundred
 * milliseconds after each one opens, a guide screen is launched, the matching flag is set and the
 * presenter is told to hide that badge. Once both flags are set, showHasSet swaps the skip label
 * for the complete button, and either one leads home through toHome. initView hides the back icon
 * and clears DataTransfer.firstOpen, and the back key does nothing.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.permissions.boot.AutoStartManagement
import com.lansatra.simbox.permissions.notification.permission.NotificationPermissionManager
import com.lansatra.simbox.presenter.FirstOpenPermissionOperationPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.readyGoThenFinish

/**
 * 第一次打开应用时，授予通知权限和自启动权限
 *
 */

@Deprecated("已废弃不使用")
class FirstOpenPermissionOperationActivity : BaseMvpActivity<FirstOpenPermissionOperationActivity, FirstOpenPermissionOperationPresenter>(),
    View.OnClickListener {

    /**
     * Set once the notification settings are opened, not when the permission is granted; nothing
     * here checks the permission.
     */
    var hasSerNotificationPermission = false
    /**
     * 重启后自启动标识
     */
    var hasSerBootPermission = false

    /**
     * Bound to the main looper and used only to delay the guide launch.
     */
    val handler = Handler()

    override fun tellMeLayout(): Int {
        return R.layout.activity_first_open_permission
    }

    override fun getPresenterClass(): Class<FirstOpenPermissionOperationPresenter> {
        return FirstOpenPermissionOperationPresenter::class.java
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        // The listener is attached but the icon is hidden, so the ivBack branch runs only if it is
        // made visible.
        findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)
        findViewById<TextView>(R.id.btComplete).setOnClickListener(this)

        findViewById<TextView>(R.id.tvNotificationPermission).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBootStartPermission).setOnClickListener(this)
        // Cleared as soon as the screen is built, before either permission is handled.
        DataTransfer.firstOpen = false
    }

    fun toHome() {
        Timber.d("toHome")
        readyGoThenFinish(this, Intent(this,HomeActivity::class.java))
        // Called right after the start so the fade animations replace the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack-> {
                finish()
            }
            R.id.tvSkip, R.id.btComplete -> {
                toHome()
            }

            R.id.tvNotificationPermission -> {
                // Settings open first, and the guide follows 100 ms later in a new task, with
                // PERMISSION_FROM naming the permission it concerns.
                NotificationPermissionManager.getInstance().startNotificationActivity(this)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        val intent = Intent()
                        intent.putExtra("PERMISSION_FROM", "PERMISSION_FROM_NOTIFICATION")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setClass(this@FirstOpenPermissionOperationActivity, FirstOpenPermissionSetGuide1Activity::class.java)
                        startActivity(intent)
                        hasSerNotificationPermission = true
                        showHasSet()
                        mPresenter?.showNotificationBadge(false)
                    }
                }, 100)
            }
            R.id.tvBootStartPermission -> {
                AutoStartManagement.getInstance().autoStartManager(this)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        val intent = Intent()
                        intent.putExtra("PERMISSION_FROM", "PERMISSION_FROM_BOOT")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setClass(this@FirstOpenPermissionOperationActivity, FirstOpenPermissionSetGuide1Activity::class.java)
                        startActivity(intent)
                        // Only this branch hides its badge view directly; the notification branch
                        // leaves its badge to the presenter.
                        findViewById<TextView>(R.id.tvBadgeBoot).visibility = View.GONE
                        hasSerBootPermission = true
                        showHasSet()
                        mPresenter?.showBootDeviceBadge(false)
                    }
                }, 100)
            }
        }
    }

    /**
     * The empty override swallows back, so skip or complete are the only ways out.
     */
    override fun onBackPressed() {
        //屏蔽返回
    }

    /**
     * 显示完成按钮隐藏跳过
     */
    fun showHasSet() {
        // `and` needs both flags true; after only one setting nothing changes and skip stays
        // visible.
        if (hasSerBootPermission and hasSerNotificationPermission) {
            findViewById<TextView>(R.id.btComplete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSkip).visibility = View.GONE
        }
    }
}
