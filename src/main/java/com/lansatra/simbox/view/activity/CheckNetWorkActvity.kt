/*
 * Runs the network-check screen: the activity only forwards taps to CheckNetWorkPresenter and
 * exposes methods the presenter calls back to fill the view. At setup it asks the presenter for
 * device info, which comes back through setDeviceInfo. Tapping the check button starts or cancels
 * a check depending on isChecked. Only showCheck changes isChecked, so the presenter must call
 * showCheck for the button to flip. The presenter reads the typed IP and route through
 * getCustomIpAndRoute and reports output through showResult.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.CheckNetWorkPresenter
import com.lansatra.simbox.util.StatusBarUtil

import kotlinx.android.synthetic.main.layout_check_network.*

class CheckNetWorkActvity : BaseMvpActivity<CheckNetWorkActvity, CheckNetWorkPresenter>() {
    // The click handler never sets this, so if the presenter does not call showCheck(true) after
    // starting, the next tap starts another check instead of cancelling.
    private var isChecked = false

    override fun getPresenterClass(): Class<CheckNetWorkPresenter> {
        return CheckNetWorkPresenter::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener { onBackPressed() })
        mToolBar.setTitle(R.string.check_network)
        networkCheck.setOnClickListener {
            if (isChecked) {
                mPresenter?.cancelCheck()
            } else {
                mPresenter?.checkNetWork()
            }
        }
        userCopy.setOnClickListener {
            mPresenter?.copy()
        }

        mPresenter?.getDeviceInfo()
    }

    fun setDeviceInfo(text: String) {
        deviceInfo.text = text
    }

    fun getCustomIpAndRoute(): String {
        return "${userIp.text.toString()},${userRoute.text.toString()}"
    }

    fun showCheck(checked: Boolean) {
        isChecked = checked
        if (isChecked) {
            check_start.visibility = View.GONE
            check_end.visibility = View.VISIBLE
            check_title.setText(R.string.cancel)
        } else {
            check_start.visibility = View.VISIBLE
            check_end.visibility = View.GONE
            check_title.setText(R.string.check_network)
        }
    }

    // An empty string hides the result view rather than showing blank text.
    fun showResult(result: String) {
        if (result.isNotEmpty()) {
            tvResult.visibility = View.VISIBLE
            tvResult.text = result
        } else {
            tvResult.visibility = View.GONE
        }
    }

    override fun tellMeLayout(): Int {
        return R.layout.layout_check_network
    }

}
