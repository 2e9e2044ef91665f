/*
 * Builds the settings screen, where each row either opens another activity or asks
 * SettingPresenter to do the work (SMS code for a password change, update check, logout).
 * showUpdateDialog, showError, getVerCodeOverTimes and toSmsVer are public and not called from
 * initView, so code outside this class, such as the presenter typed to this activity, shows
 * results through them. Debug and network-check rows appear after a burst of fast title taps, and
 * release builds hide them when setup ends. On API 22 only, the status bar is styled through
 * ImmersionBar, which onDestroy then releases.
 */
package com.lansatra.simbox.view.activity

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.update.bean.VersionRes
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.FeedbackPresenter
import com.lansatra.simbox.presenter.SettingPresenter
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.getVersionWithPrefix
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.custom.ToolBar
import com.lansatra.simbox.view.dialog.UpdateDialogUtil
import com.gyf.barlibrary.ImmersionBar

class SettingActivity : BaseMvpActivity<SettingActivity, SettingPresenter>() {



    override fun getPresenterClass(): Class<SettingPresenter> {
        return SettingPresenter::class.java
    }
    override fun tellMeLayout() = R.layout.activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        // Exactly API 22 uses ImmersionBar with dark font at 0.2 alpha; every other level uses
        // StatusBarUtil. onDestroy repeats this same check, so both conditions must change
        // together.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init()
        } else {
            StatusBarUtil.StatusBarLightMode(this);
        }
        findViewById<ToolBar>(R.id.mToolBar)
            .showLeftImage(R.mipmap.back, View.OnClickListener {
                onBackPressed()
            })
        findViewById<ToolBar>(R.id.mToolBar).setTitle(R.string.setting_title)
        // Ten quick taps on the title reveal the debug entries
        var curTime = System.currentTimeMillis()
        var count = 0
        findViewById<ToolBar>(R.id.mToolBar).onTitleClick(View.OnClickListener {
            // A tap within 1000 ms of the previous one adds one to count. The rows show only when
            // count reaches exactly 10, which is the tenth fast tap after a reset. Taps after that
            // keep raising count past 10, so the check does not fire again until a slow tap resets
            // it.
            if (System.currentTimeMillis() - curTime < 1000) {
                count++
                if (count == 10) {
                    findViewById<LinearLayout>(R.id.llDebug).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.networkCheck).visibility = View.VISIBLE
                }
            } else {
                // A slow tap zeroes count but is not counted itself, so it starts a new chain.
                count = 0
            }
            // This runs on every tap, so the 1000 ms limit applies to the gap between two taps,
            // not to the whole burst.
            curTime = System.currentTimeMillis()
        })

        findViewById<LinearLayout>(R.id.llDebug).setOnClickListener {
            readyGo(this, Intent(this,DebugSetting::class.java))
        }
        findViewById<LinearLayout>(R.id.networkCheck).setOnClickListener {
            val intent = Intent(this, CheckNetWorkActvity::class.java)
            readyGo(this, intent)
        }

        findViewById<LinearLayout>(R.id.llAccount).setOnClickListener {
            readyGo(this, Intent(this, PersonalInfoActivity::class.java));
        }
        findViewById<LinearLayout>(R.id.llChangePwd).setOnClickListener {
            // mPresenter is nullable, so the tap does nothing when no presenter is attached; the
            // user's country code and number come from DataTransfer.
            mPresenter?.getSmsVerificationCode(
                DataTransfer.getUserInfo().countryCode,
                "2", DataTransfer.getUserInfo().userCode
            )
        }
        findViewById<LinearLayout>(R.id.llBlackList).setOnClickListener {
            readyGo(this, Intent(this,BlacklistManageActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.llInterceptList).setOnClickListener {
        }
        findViewById<LinearLayout>(R.id.llFeedback).setOnClickListener {
           val intent = Intent();
            intent.setClass(getMActivity(), FeedbackActivity::class.java)
            intent.putExtra(
                FeedbackPresenter.FEEDBACK_TYPE,
                FeedbackPresenter.FEEDBACK_TYPE_BUSNIESS
            )
            readyGo(this, intent);
        }
        findViewById<LinearLayout>(R.id.llSyncContact).setOnClickListener {
        }
        findViewById<LinearLayout>(R.id.llHelper).setOnClickListener {
            readyGo(this, Intent(this, HelpCenterActivity::class.java));
        }
        findViewById<LinearLayout>(R.id.llAboutUs).setOnClickListener {
            readyGo(this, Intent(this, AboutUsActivity::class.java));
        }
        findViewById<LinearLayout>(R.id.llVersionUpdate).setOnClickListener {
            mPresenter?.checkUpdate()
        }

        findViewById<TextView>(R.id.tvVersion).apply {
            text = getVersionWithPrefix(this@SettingActivity)
        }

        findViewById<TextView>(R.id.logout).setOnClickListener {
            // Logout is confirmed first; only the yes button calls the presenter.
            DialogUtil.createConfirmDialog(
                this,
                "",
                getString(R.string.logout_tip),
                null,
                object : DialogUtil.OnClickYesListener {
                    override fun onClickYes() {
                        mPresenter?.logout()
                    }

                }, true, true
            )
        }
        // The change-password row is shown only when loginType equals "PHONE"; any other value,
        // including a different case, hides it.
        findViewById<LinearLayout>(R.id.llChangePwd).visibility =
            if (DataTransfer.getUserInfo().loginType != "PHONE") View.GONE else View.VISIBLE
        // This runs after the tap listener is set, and that listener does not read this flag.
        if(Constants.IS_RELEASE_VERSION){
            findViewById<LinearLayout>(R.id.llDebug).visibility = View.GONE
            findViewById<LinearLayout>(R.id.networkCheck).visibility = View.GONE
        }
    }

    /**
     * A null VER or DESC becomes an empty string. The right button hands the same VersionRes to
     * the presenter to download and install, and the left button adds no action of its own.
     */
    fun showUpdateDialog(versionRes: VersionRes) {
        UpdateDialogUtil.createUpdateDialog(
            this,
            versionRes.VER ?: "",
            versionRes.DESC ?: "",
            versionRes.isForceUpdate(),
            object : UpdateDialogUtil.UpdateDialogClickListener {
                override fun onRight() {
                    mPresenter?.downloadAndInstall(versionRes)
                }

                override fun onLeft() {
                }

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
            ImmersionBar.with(this).destroy()
        }
    }

    fun showError(msg:String){
        ToastUtils.makeToastOnUIShort(msg)
    }

    /**
     * Returns the dialog so the caller can keep or dismiss it.
     */
    fun getVerCodeOverTimes(): Dialog?{
        return DialogUtil.createOneButtonDialog(this,"",getString(R.string.vercode_get_over_times),null,false,false)
    }

    /**
     * Opens VerCodeActivity in reset-password mode with the current user's country code and number
     * under the keys "countryCode" and "number". The receiving screen must read those exact keys.
     */
    fun toSmsVer(){
        val intent = Intent(this, VerCodeActivity::class.java)
        intent.putExtra(VerCodeActivity.TYPE, VerCodeActivity.TYPE_RESET_PWD)
        intent.putExtra(
            "countryCode",
            DataTransfer.getUserInfo().countryCode
        )
        intent.putExtra("number", DataTransfer.getUserInfo().userCode)
        startActivity(intent)
    }

}
