/*
 * Sets the window alpha to 0.4 so the settings page behind it shows through, closes on any tap of
 * the root view, and hands the launching intent to the presenter, which calls back one of the
 * show...ViewText methods. Each of those fills the tip, title and note views through showText with
 * three string resources. Only the boot text varies: it uses a Huawei tip when Rom reports that
 * ROM.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.permissions.floatwindow.permission.Rom
import com.lansatra.simbox.presenter.FirstOpenPermissionSetGuide1Presenter
import com.lansatra.simbox.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_first_open_permission_guide2.*

/**
 * Translucent tip shown over a system settings page: tells the user which permission to turn on
 * there, as the presenter picks it from the intent. A tap closes it.
 */
class FirstOpenPermissionSetGuide1Activity : BaseMvpActivity<FirstOpenPermissionSetGuide1Activity, FirstOpenPermissionSetGuide1Presenter>() {

    override fun getPresenterClass(): Class<FirstOpenPermissionSetGuide1Presenter> {
        return FirstOpenPermissionSetGuide1Presenter::class.java
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_first_open_permission_guide2
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        // The attributes are copied out, changed and set back, because setting them is what
        // applies the new alpha to the window.
        val lp = window.attributes
        lp.alpha = 0.4f
        window.attributes = lp
        rootView.setOnClickListener {
            finish()
        }
        mPresenter?.processIntent(intent)
    }

    // Takes string resource ids and resolves each one with getString before setting it.
    private fun showText(tip: Int, title: Int, note: Int) {
        tvTip.text = getString(tip)
        contentTitle.text = getString(title)
        contentNote.text = getString(note)
    }

    fun showBootViewText() {
        // Rom.isHuawei is checked each time this runs; the title and note are the same on every
        // ROM.
        showText(if (Rom.isHuawei()) R.string.permission_guide_tip_boot_hw else R.string.permission_guide_tip_boot,
                R.string.permission_guide_title_boot, R.string.permission_guide_note_boot)
    }

    fun showNotificationViewText() {
        showText(R.string.permission_guide_tip_notify, R.string.permission_guide_title_notify, R.string.permission_guide_note_notify)
    }

    fun showLockScreenViewText() {
        showText(R.string.permission_guide_tip_lock_screen, R.string.permission_guide_title_lock_screen, R.string.permission_guide_note_lock_screen)
    }

    fun showPowerViewText() {
        showText(R.string.permission_guide_tip_power, R.string.permission_guide_title_power, R.string.permission_guide_note_power)
    }

    fun showBackgroundViewText() {
        showText(R.string.permission_guide_tip_background, R.string.permission_guide_title_background, R.string.permission_guide_note_background)
    }

    fun showFloatWindowViewText() {
        showText(R.string.permission_guide_tip_float_window, R.string.permission_guide_title_float_window, R.string.permission_guide_note_float_window)
    }
}
