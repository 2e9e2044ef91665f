/*
 * Shows the app's About Us screen: a back button and a title in the toolbar, and the version read
 * by getVersion. It also has two links, one to the user agreement and one to the feedback screen
 * opened in business mode.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.AboutUsPresenter
import com.lansatra.simbox.presenter.FeedbackPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.getVersion
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.custom.ToolBar

/**
 * The base class builds the screen from the layout id and the presenter class given below, then
 * calls initView.
 */
class AboutUsActivity : BaseMvpActivity<AboutUsActivity, AboutUsPresenter>(){
    override fun getPresenterClass(): Class<AboutUsPresenter> {
        return AboutUsPresenter::class.java
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        // The back icon runs the normal back handling, so pressing it behaves like the system back
        // key.
        findViewById<ToolBar>(R.id.mToolBar).showLeftImage(
            R.mipmap.back, View.OnClickListener { onBackPressed() }
        )
        findViewById<ToolBar>(R.id.mToolBar).setTitle(R.string.about_us)
        val tvVersion : TextView = findViewById(R.id.tvVersion)
        tvVersion.text = getVersion(this)
        findViewById<TextView>(R.id.tvUserAgreement).setOnClickListener {
            readyGo(this,Intent(getMActivity(),UserProtocolActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.llQuestion).setOnClickListener {
            var intent = Intent()
            intent.setClass(getMActivity(),FeedbackActivity::class.java)
            // Tells FeedbackActivity which kind of feedback to gather, using the type key and
            // value from FeedbackPresenter.
            intent.putExtra(FeedbackPresenter.FEEDBACK_TYPE, FeedbackPresenter.FEEDBACK_TYPE_BUSNIESS)
            readyGo(this,intent)
        }
    }
}
