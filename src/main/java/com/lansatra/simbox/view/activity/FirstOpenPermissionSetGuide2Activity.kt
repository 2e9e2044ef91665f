/*
 * Shows a dimmed guide screen with one of two sets of permission guidance text, for starting at
 * boot or for notifications, and closes on any tap. initView passes the launching intent to the
 * presenter, and the two show methods each fill the same three text views (tvTip, contentTitle,
 * contentNote).
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.permissions.floatwindow.permission.Rom
import com.lansatra.simbox.presenter.FirstOpenPermissionSetGuide2Presenter
import com.lansatra.simbox.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_first_open_permission_guide2.*

@Deprecated("已废弃不使用")
class FirstOpenPermissionSetGuide2Activity : BaseMvpActivity<FirstOpenPermissionSetGuide2Activity, FirstOpenPermissionSetGuide2Presenter>() {

    override fun getPresenterClass(): Class<FirstOpenPermissionSetGuide2Presenter> {
        return FirstOpenPermissionSetGuide2Presenter::class.java
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_first_open_permission_guide2
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this);
        val lp = window.attributes
        // An alpha of 0.4 makes the whole window 40% opaque, so the screen underneath shows
        // through.
        lp.alpha = 0.4f
        window.attributes = lp
        // A tap anywhere on the root view closes the guide.
        rootView.setOnClickListener {
            finish()
        }

        // The safe call skips processing when no presenter is set.
        mPresenter?.processIntent(intent)



    }

    fun showBootViewText() {
        // Only the tip text differs on Huawei devices; the title and the note are the same on
        // every device.
        if (Rom.isHuawei()) {
            tvTip.text = getString(R.string.permission_guide_tip_boot_hw)
        } else {
            tvTip.text = getString(R.string.permission_guide_tip_boot)
        }

        contentTitle.text = getString(R.string.permission_guide_title_boot)
        contentNote.text = getString(R.string.permission_guide_note_boot)
    }

    fun showNotificationViewText() {
        tvTip.text = getString(R.string.permission_guide_tip_notify)
        contentTitle.text = getString(R.string.permission_guide_title_notify)
        contentNote.text = getString(R.string.permission_guide_note_notify)
    }
}
