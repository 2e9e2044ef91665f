/*
 * Shows a fixed screen telling the user the network is not connected, with a back button and a
 * title and no other logic. Only the status bar styling varies. On API level 22 it goes through
 * ImmersionBar with a dark font. On every other level it uses StatusBarUtil.StatusBarLightMode, as
 * the other activities do.
 */
package com.lansatra.simbox.view.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.NetworkUnconnectedPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.gyf.barlibrary.ImmersionBar
import kotlinx.android.synthetic.main.activity_network_unconnected.*

class NetworkUnconnectedActivity :BaseMvpActivity<NetworkUnconnectedActivity,NetworkUnconnectedPresenter>() {
    override fun getPresenterClass(): Class<NetworkUnconnectedPresenter> = NetworkUnconnectedPresenter::class.java

    override fun initView(savedInstanceState: Bundle?) {
        // The check is for equality, so only LOLLIPOP_MR1 (API 22) takes the ImmersionBar path;
        // both earlier and later levels use StatusBarUtil.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            ImmersionBar.with(this)
                         .statusBarDarkFont(true, 0.2f)
                         .init()
        }else{
            StatusBarUtil.StatusBarLightMode(this)
        }
        mToolBar.showLeftImage(R.mipmap.back, object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        mToolBar.setTitle(R.string.unconnected_to_network_title)
    }

    override  fun tellMeLayout(): Int = R.layout.activity_network_unconnected
}
