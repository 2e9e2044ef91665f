/*
 * Shows a guide screen for setting permissions by hand, putting one of two guide fragments into
 * mContainer depending on the device ROM and Android version. The toolbar depends on whether
 * DataTransfer.isFistOpen was set. On a first launch there is no back arrow, the back key is
 * ignored, and only the "complete" title leads on to HomeActivity. Otherwise there is a normal
 * back arrow. startPermissionGuide posts a delayed message to MyHandler, which opens
 * FirstOpenPermissionSetGuide1Activity with the tip as the "PERMISSION_FROM" extra. onDestroy
 * drops any messages still pending.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.permissions.floatwindow.permission.Rom
import com.lansatra.simbox.presenter.permissionguide.PermissionOperationGuidePresenter
import com.lansatra.simbox.util.readyGoThenFinish
import com.lansatra.simbox.util.PhoneRomUtil
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.fragment.permissionguide.PermissionGuideAdapterFragment
import com.lansatra.simbox.view.fragment.permissionguide.PermissionGuideCommonFragment

import kotlinx.android.synthetic.main.activity_permission_operation_guide.*

import java.lang.ref.WeakReference

/*
*开始手动设置权限界面
*/
class PermissionOperationGuideActivity : BaseMvpActivity<PermissionOperationGuideActivity, PermissionOperationGuidePresenter>() {

    override fun getPresenterClass(): Class<PermissionOperationGuidePresenter> {
        return PermissionOperationGuidePresenter::class.java
    }

    /**
     * Set during initView from DataTransfer.isFistOpen and read later by onBackPressed, so
     * first-launch mode lasts for the life of this screen even though DataTransfer.firstOpen is
     * cleared.
     */
    var isFromFirst = false
    var handler: MyHandler? = null

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)

        handler = MyHandler(this)

        // First-launch branch: hides the back arrow and shows a "complete" action whose only
        // effect is toHome.
        if (DataTransfer.isFistOpen) {
            isFromFirst = true
            mToolBar.setTitle(getString(R.string.setting_permission))
            mToolBar.findViewById<ImageView>(R.id.leftImage).visibility = View.GONE
            mToolBar.findViewById<TextView>(R.id.rightTitle).setTextColor(ContextCompat.getColor(this, R.color.light_text_color))
            mToolBar.showRightTitle(R.string.complete) {
                toHome()
            }
            DataTransfer.firstOpen = false
        } else {
            mToolBar.showLeftImage(R.mipmap.back) {
                onBackPressed()
            }
            mToolBar.setTitle(getString(R.string.permissions_guide))
            mToolBar.findViewById<TextView>(R.id.rightTitle).visibility = View.GONE
        }
        // ROMs whose permission screens need the adapted guide
        if ((Rom.isHuawei() && (Rom.getEmuiVersion() == 8.0 || Rom.getEmuiVersion() == 8.1)) ||
                (Rom.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) || (Rom.isSOne())||(PhoneRomUtil.isSamsungS9plusPhone()&&Build.VERSION.SDK_INT==Build.VERSION_CODES.O)||(Rom.isOppo()&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1)||(Rom.isVivo()&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1)) {
            // For example, MIUI on API 26 or later, a Samsung S9+ only on exactly API 26, and Oppo
            // or Vivo only from API 27 get the adapted guide; an Oppo on API 26 falls through to
            // the common guide.
            initAdapterUI()
        } else {
            initCommonUI()
        }
    }

    private fun initAdapterUI() {
        val mFragment = PermissionGuideAdapterFragment()
        // replace drops any fragment already in mContainer; commitAllowingStateLoss lets the
        // commit go ahead even if the activity state has already been saved.
        with(supportFragmentManager.beginTransaction()) {
            replace(R.id.mContainer, mFragment)
            commitAllowingStateLoss()
        }
    }

    private fun initCommonUI() {
        val mFragment = PermissionGuideCommonFragment()
        with(supportFragmentManager.beginTransaction()) {
            replace(R.id.mContainer, mFragment)
            commitAllowingStateLoss()
        }
    }

    /**
     * tip travels as the message obj. The handler reads only obj and ignores what. The delay is 80
     * ms on Vivo and Oppo and 300 ms on all other ROMs. If handler is null, nothing is sent.
     */
    fun startPermissionGuide(what: Int, tip: String) {
        val msg = handler?.obtainMessage(what, tip)
        if (Rom.isVivo() || Rom.isOppo()) {
            this.handler?.sendMessageDelayed(msg, 80)
        } else {
            this.handler?.sendMessageDelayed(msg, 300)
        }
    }

    private fun toHome() {
        Timber.d("toHome")
        readyGoThenFinish(Intent(this, HomeActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * In first-launch mode the back key does nothing, so leaving this screen goes through toHome.
     */
    override fun onBackPressed() {
        if (!isFromFirst)
            super.onBackPressed()
    }

    /**
     * Opens the next guide screen when a delayed message arrives, reaching the activity through a
     * WeakReference.
     */
    inner class MyHandler(activity: PermissionOperationGuideActivity) : Handler() {
        private val mActivity = WeakReference<PermissionOperationGuideActivity>(activity)

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // A null message gives the string "null" here, since toString on a null reference
            // returns "null".
            val from = msg?.obj.toString()
            Intent().apply {
                this.putExtra("PERMISSION_FROM", from)
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setClass(mActivity.get(), FirstOpenPermissionSetGuide1Activity::class.java)
            }.also {
                mActivity.get()?.run {
                    // The intent is started only if the activity has not been collected.
                    startActivity(it)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears delayed messages so the next guide screen is not opened after this one has been
        // destroyed.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun tellMeLayout() = R.layout.activity_permission_operation_guide
}
