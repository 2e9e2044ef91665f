/*
 * page is the index into the app_guide_pages string array; each tap on the button shows the next
 * entry until the last, whose button reads app_guide_start. A tap there clears the first-guide
 * flag in DataTransfer. It then opens HomeActivity when the login_success preference is true and
 * LoginActivity otherwise, forwards this screen's extras and closes the guide.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.AppGuidePresenter
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.readyGoThenFinish

/**
 * APP引导页面: the intro pages of the first start; the last page marks the intro as seen and
 * goes on as the splash screen would.
 */
class AppGuideActivity : BaseMvpActivity<AppGuideActivity, AppGuidePresenter>() {

    private var page = 0

    override fun getPresenterClass(): Class<AppGuidePresenter> = AppGuidePresenter::class.java

    override fun tellMeLayout(): Int = R.layout.activity_app_guide

    override fun needToolBar(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        showPage()
        findViewById<Button>(R.id.btnGuideNext).setOnClickListener {
            // With three pages, taps move page from 0 to 1 to 2; a tap while page is 2 leaves the
            // guide.
            if (page < resources.getStringArray(R.array.app_guide_pages).size - 1) {
                page++
                showPage()
            } else {
                DataTransfer.setFirstGuide(false)
                val next = if (SharedPreferencesUtils.getBoolean(this, "login_success", false))
                    HomeActivity::class.java else LoginActivity::class.java
                val intent = Intent(this, next)
                // Extras this screen was started with reach the next one unchanged.
                this.intent.extras?.let { intent.putExtras(it) }
                readyGoThenFinish(intent)
            }
        }
    }

    private fun showPage() {
        val pages = resources.getStringArray(R.array.app_guide_pages)
        findViewById<TextView>(R.id.tvGuideContent).text = pages[page]
        findViewById<Button>(R.id.btnGuideNext).setText(if (page == pages.size - 1) R.string.app_guide_start else R.string.app_guide_next)
    }
}
