/*
 * Shows a single help topic by making one section of a shared layout visible. The section is
 * chosen by the string code that HelpCenterActivity puts under the extra key "HelpCenterActivity".
 * initView reads that code and sends it to exactly one show method. Each show method only sets its
 * own section to VISIBLE.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.HelpDetailPresenter
import com.lansatra.simbox.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_help_center.*

class HelpDetailActivity : BaseMvpActivity<HelpDetailActivity, HelpDetailPresenter>() {
    override fun getPresenterClass() = HelpDetailPresenter::class.java
    override fun tellMeLayout(): Int {
        return R.layout.activity_help_center
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back) {
            onBackPressed()
        }
        mToolBar.setTitle(R.string.details_of_the_problem)
        // getStringExtra returns null when the extra is missing. Null matches no branch in the
        // when below.
        val flag = intent.getStringExtra("HelpCenterActivity")
        // Codes are matched as whole strings. For example, "10" calls
        // showLayoutSupportMultiCardRules and "1" calls showLayoutSuddenPowerDetail. A missing or
        // unknown code falls through with no else branch, so this code makes no section visible
        // and only the toolbar content is set.
        when(flag){
            "0" -> showlayoutBlueCardSlotLightDetail()
            "1" -> showLayoutSuddenPowerDetail()
            "2" -> showLayoutShowNoCardDetail()
            "3" -> showLayoutDeviceOnLineDetail()
            "4" -> showLayoutDeviceOfflineDetail()
            "5" -> showLayoutNoPagerDisplayDetail()
            "6" -> showLayoutStatusBarBotPromptedDetail()
            "7" -> showLayoutNoVoicelDetail()
            "8" -> showLayoutPoorVoiceQualityDetail()
            "9" -> showLayoutTrafficConsumption()
            "10" -> showLayoutSupportMultiCardRules()
            "11" -> showLayoutDoubleCardSignalRules()

        }




    }

    /*
       * 蓝卡光不亮的解决方法
       * */
    fun showlayoutBlueCardSlotLightDetail() {
        // Only this section's visibility is changed here; this code never hides the other
        // sections.
        layoutBlueCardSlotLightDetail.visibility = View.VISIBLE

    }

    /*
       * 设备突然断电的解决方法
       * */
    fun showLayoutSuddenPowerDetail() {
        layoutSuddenPowerDetail.visibility = View.VISIBLE


    }
    /*
       * 卡槽显示无卡的解决方法
       * */
    fun showLayoutShowNoCardDetail() {
        layoutShowNoCardDetail.visibility = View.VISIBLE


    }

    /*
    * 设备显示在线/离线，提示误导设备解决方法
    * */
    fun showLayoutDeviceOnLineDetail() {
        layoutDeviceOnLineDetail.visibility = View.VISIBLE


    }
    // Reached with code "4". It shows the device offline section, which is separate from the
    // online section shown for "3".
    fun showLayoutDeviceOfflineDetail() {
        layoutDeviceOfflineDetail.visibility = View.VISIBLE


    }

    /*
    无法打开pager
    * */
    fun showLayoutNoPagerDisplayDetail() {
        // The layout view is named with a lowercase "noPager", unlike the method name; the name
        // must match the layout's view id.
        layoutnoPagerDisplayDetail.visibility = View.VISIBLE


    }
    /****
     *  状态栏不提示的解决方法

     * */
    fun showLayoutStatusBarBotPromptedDetail() {
        // The view id reads "statusBarNotPrompted", while the method name says "BotPrompted"; the
        // code uses them exactly as written.
        layoutstatusBarNotPromptedDetail.visibility = View.VISIBLE


    }

    /*
    * glocalme设备无法通话的解决方法
    *
    **/
    fun showLayoutNoVoicelDetail() {
        layoutNoVoiceDetail.visibility = View.VISIBLE


    }
    /*
    * glocalme通话质量较差的建议
    *
    **/
    fun showLayoutPoorVoiceQualityDetail() {
        layoutPoorVoiceQualityDetail.visibility = View.VISIBLE


    }
    /*
    * glocalme流量消耗较快的建议
    *
    **/
    fun showLayoutTrafficConsumption() {
        layoutTrafficConsumptionDetail.visibility = View.VISIBLE


    }
    /*
    * glocalme哪些设备支持多卡的说明
    *
    **/
    fun showLayoutSupportMultiCardRules() {
        layoutSupportMultiCardRulesDetail.visibility = View.VISIBLE


    }
    /*
  * 双卡信号规则指示灯
  *
  **/
    fun showLayoutDoubleCardSignalRules() {
        // Reached with code "11", the highest code that HelpCenterActivity sends.
        layoutDoubleCardSignalRulesDetail.visibility = View.VISIBLE


    }

}
