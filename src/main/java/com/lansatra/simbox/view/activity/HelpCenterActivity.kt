/*
 * Lists the help topics and opens HelpDetailActivity for the one tapped, sending a string code
 * from "0" to "11" under the extra key "HelpCenterActivity". HelpDetailActivity matches those
 * exact strings to decide which detail section to show, so the codes and the key must stay the
 * same in both files. The back arrow in the toolbar goes back the normal way.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.HelpCenterPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.readyGo
import kotlinx.android.synthetic.main.activity_help.*

class HelpCenterActivity : BaseMvpActivity<HelpCenterActivity, HelpCenterPresenter>() {


    override fun getPresenterClass() = HelpCenterPresenter::class.java
    override fun tellMeLayout(): Int {
        return R.layout.activity_help
    }


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back) {
            onBackPressed()
        }
        mToolBar.setTitle(R.string.help_center)

        // All twelve click listeners share this one Intent. Each click replaces the value stored
        // under the same key before launching, so the detail screen receives only the code from
        // the latest tap.
        var intent = Intent(this, HelpDetailActivity::class.java)

        // For example, tapping this row sends "0", and HelpDetailActivity then calls
        // showlayoutBlueCardSlotLightDetail.
        layoutBlueCardSlotLight.setOnClickListener {
            intent.putExtra("HelpCenterActivity","0")
            this.readyGo(intent)
        }
        layoutSuddenPower.setOnClickListener {
            intent.putExtra("HelpCenterActivity","1")
            this.readyGo(intent)

        }
        layoutShowNoCard.setOnClickListener {
            intent.putExtra("HelpCenterActivity","2")
            this.readyGo(intent)

        }
        layoutDeviceOnLine.setOnClickListener {
            intent.putExtra("HelpCenterActivity","3")
            this.readyGo(intent)
        }
        layoutDeviceOffline.setOnClickListener {
            intent.putExtra("HelpCenterActivity","4")
            this.readyGo(intent)
        }
        layoutNoPagerDisplay.setOnClickListener {
            intent.putExtra("HelpCenterActivity","5")
            this.readyGo(intent)
        }
        layoutStatusBarBotPrompted.setOnClickListener {
            intent.putExtra("HelpCenterActivity","6")
            this.readyGo(intent)

        }
        // A tap on this row sends "7", which opens the section about calls that cannot be made.
        layoutNoVoicel.setOnClickListener {
            intent.putExtra("HelpCenterActivity","7")
            this.readyGo(intent)
        }
        layoutPoorVoiceQuality.setOnClickListener {
            intent.putExtra("HelpCenterActivity","8")
            this.readyGo(intent)
        }
        layoutTrafficConsumption.setOnClickListener {
            intent.putExtra("HelpCenterActivity","9")
            this.readyGo(intent)

        }
        // The codes are strings, so "10" and "11" have to match the detail screen's branches
        // exactly, and are not compared as numbers.
        layoutSupportMultiCard.setOnClickListener {
            intent.putExtra("HelpCenterActivity","10")
            this.readyGo(intent)
        }
        layoutDoubleCardSignalRules.setOnClickListener {
            intent.putExtra("HelpCenterActivity","11")
            this.readyGo(intent)
        }



    }
}
