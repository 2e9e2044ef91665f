/*
 * Shows the permission description screen with a title and a back arrow, and has no other
 * behaviour. getPresenterClass tells the base class which presenter to attach.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.PermissionDescriptionPresenter
import com.lansatra.simbox.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_permission_description.*

class PermissionDescriptionActivity : BaseMvpActivity<PermissionDescriptionActivity, PermissionDescriptionPresenter>() {
    override fun getPresenterClass(): Class<PermissionDescriptionPresenter> {
        return PermissionDescriptionPresenter::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        // The left toolbar image acts as the back action through onBackPressed.
        mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener {
            onBackPressed()
        })
        mToolBar.setTitle(R.string.permission_description)
    }
    override fun tellMeLayout(): Int {
        return R.layout.activity_permission_description
    }

}
