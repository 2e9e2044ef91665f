/*
 * Shows a device's firmware version and drives its update through three display states. initView
 * reads imei, version, newVersion, updateState and TYPE from the launching intent, then
 * parseVersion picks the starting state. switchState is the one place that sets the prompt, the
 * version text and which of the update button and the updating panel is visible. Tapping update
 * asks for confirmation, shows a loading view, arms a 15-second timeout and asks the presenter to
 * start. deviceUpdate and changeUpdating settle that attempt, pushes and bus events move the
 * screen between states, and onDestroy cancels the timeout and unregisters from the bus.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.events.OnDeviceUpdateResult
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.FirmwareUpdatePresenter
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.formatDevVersion
import com.lansatra.simbox.util.overTime
import com.lansatra.simbox.util.readyGoThenFinish
import kotlinx.android.synthetic.main.activity_firmware_update.*

class FirmwareUpdateActivity : BaseMvpActivity<FirmwareUpdateActivity, FirmwareUpdatePresenter>() {

    private var version: String? = ""
    private var newVersion: String? = ""
    private var imei = ""
    private var type = ""
    // "1" means an update is already running, which parseVersion maps to the updating state.
    private var updateState: String? = ""

    //当前所处的状态
    private var state = State.STATE_SHOW_LASTEST

    // LASTEST shows the current version with no action, NEW shows newVersion with the update
    // button, and UPDATING shows newVersion with the progress panel and reroutes back.
    enum class State {
        STATE_SHOW_LASTEST, STATE_SHOW_NEW, STATE_SHOW_UPDATING
    }

    // TYPE is the intent extra key, and its value picks the branch in parseVersion; any other
    // value calls no switchState, so the views keep their layout defaults.
    companion object {
        val TYPE_FROM_DETAILS = "TYPE_FROM_DETAILS"
        val TYPE_FROM_PERSONAL = "TYPE_FROM_PERSONAL"
        val TYPE_FROM_NOTIFY = "TYPE_FROM_NOTIFY"
        val TYPE = "TYPE"
    }

    // Created without a looper argument on the UI thread, so the timeout runnable runs on the main
    // thread.
    private var mHandler = Handler()

    /**
     * 超过15秒未响应, 视为升级失败
     */
    private var runnable = Runnable {
        // A timeout counts as failure: the loading view is hidden, a toast is shown, and the
        // callback is removed again.
        deviceUpdate(false)
    }

    override fun tellMeLayout() = R.layout.activity_firmware_update

    override fun getPresenterClass() = FirmwareUpdatePresenter::class.java

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener {
            onBackPressed()
        })
        // Paired with unregister in onDestroy; onEventMainThread receives OnDeviceUpdateResult
        // posts while registered.
        EventBusUtil.register(this)

        mBtnFirmwareUpdate.setOnClickListener {
            DialogUtil.createConfirmDialog(this@FirmwareUpdateActivity, R.string.firmware_update,
                (R.string.immediate_update_tip), null, object : DialogUtil.OnClickYesListener {
                    override fun onClickYes() {
                        showLoading(false, false)
                        //超过15秒未响应, 视为升级失败
                        mHandler.postDelayed(runnable, 15 * 1000)
                        // The timeout is posted before the request; only deviceUpdate and
                        // onDestroy remove it.
                        mPresenter?.startUpdateDevice(imei)
                    }
                }, true, true
            )
        }
        mToolBar.setTitle(getString(R.string.firmware_update))
        // The !! throws if the activity is started without an "imei" extra, and the same holds for
        // TYPE below.
        imei = intent.getStringExtra("imei")!!
        SimboxNotificationManager.cancelDeviceUpdateByImei(imei)
        version = intent.getStringExtra("version")
        newVersion = intent.getStringExtra("newVersion")
        updateState = intent.getStringExtra("updateState")
        type = intent.getStringExtra(TYPE)!!

        // Must run after the extras are read, since it branches on type, updateState and both
        // versions.
        parseVersion()
    }

    fun onEventMainThread(onDeviceUpdateResult: OnDeviceUpdateResult) {
        // Only success ("1") for this same device applies; the empty check means no event matches
        // before imei is read, and the "-1" event from changeUpdating is ignored here.
        if (imei.isNotEmpty() && imei == onDeviceUpdateResult.imei && onDeviceUpdateResult.state == "1") {
            switchState(State.STATE_SHOW_LASTEST)
        }
    }

    // The field is stored first so that back() and deviceUpdateResult see the new state; a null or
    // empty version leaves the previous text in tvFirmVersion.
    fun switchState(state: State) {
        this.state = state
        when (state) {
            State.STATE_SHOW_LASTEST -> {
                mTvVersionPrompt.setText(R.string.new_firmware)
                if (!version.isNullOrEmpty()) {
                    tvFirmVersion.text = version.formatDevVersion()
                }
                mBtnFirmwareUpdate.visibility = View.GONE
                llUpdateFirmware.visibility = View.GONE
            }
            State.STATE_SHOW_NEW -> {
                mTvVersionPrompt.setText(R.string.find_firmware_update_version)
                if (!newVersion.isNullOrEmpty()) {
                    tvFirmVersion.text = newVersion.formatDevVersion()
                }
                mBtnFirmwareUpdate.visibility = View.VISIBLE
                llUpdateFirmware.visibility = View.GONE
            }
            State.STATE_SHOW_UPDATING -> {
                mTvVersionPrompt.setText(R.string.find_firmware_update_version)
                if (!newVersion.isNullOrEmpty()) {
                    tvFirmVersion.text = newVersion.formatDevVersion()
                }
                mBtnFirmwareUpdate.visibility = View.GONE
                llUpdateFirmware.visibility = View.VISIBLE
            }
        }
    }

    // With DETAILS, updateState "1" gives UPDATING; otherwise a non-empty newVersion that differs
    // gives NEW, e.g. "1.0" vs "1.1", while equal ones ("1.0"/"1.0") give LATEST plus a fresh
    // version query.
    private fun parseVersion() {
        if (type == TYPE_FROM_DETAILS) {
            if (updateState == "1") {//正在更新
                switchState(State.STATE_SHOW_UPDATING)
            } else {
                if (!newVersion.isNullOrEmpty() && newVersion != version) {
                    switchState(State.STATE_SHOW_NEW)
                } else {
                    switchState(State.STATE_SHOW_LASTEST)
                    mPresenter?.queryDeviceFirmVersion(imei)
                }
            }

        } else if (type == TYPE_FROM_PERSONAL) {
            switchState(State.STATE_SHOW_UPDATING)
            val updateTime = intent.getStringExtra("update_time")
            //升级超过10分钟视为异常，释放设备的升级状态
            if (overTime(updateTime, 10 * 60 * 1000)) {
                // 10 * 60 * 1000 = 600000 ms; past that, the presenter is asked to clear the
                // device's updating flag.
                mPresenter?.releaseDeviceUpdating(imei)
            }

        } else if (type == TYPE_FROM_NOTIFY) {
            switchState(State.STATE_SHOW_NEW)
        }
    }

    /**
     * 收到固件升级推送
     */
    fun parseFotaMessage(param: Map<String, Any>) {
        newVersion = param["fota_version"].toString()
        // The "download" entry must hold a Boolean, or the cast throws; a missing "fota_version"
        // gives the string "null".
        val download = param["download"] as Boolean
        val imei = param["imei"].toString()
        if (this.imei != imei) return
        // true means the device is already downloading, so the updating panel is shown; false
        // offers the update button.
        switchState(if (download) State.STATE_SHOW_UPDATING else State.STATE_SHOW_NEW)
    }

    // The timeout is removed first so it cannot report failure after a real result; on success, a
    // null newVersion is passed on as "null".
    fun deviceUpdate(success: Boolean) {
        mHandler.removeCallbacks(runnable)
        if (!success) {
            hideLoading()
            ToastUtils.showShort(R.string.firm_version_update_failure)
        } else {
            mPresenter?.updateDeviceInfo(imei, newVersion.toString())
        }
    }

    /**
     * 收到固件升级结果推送
     * @param state 0：更新失败，1:更新成功
     */
    fun deviceUpdateResult(imei: String, state: String) {
        if (this.imei != imei) return
        // Results are ignored unless the screen is updating, and any state other than "0" or "1"
        // changes nothing.
        if (this.state == State.STATE_SHOW_UPDATING) {
            when (state) {
                "0" -> {
                    switchState(State.STATE_SHOW_NEW)
                }
                "1" -> {//更新成功
                    // Copied so that the LASTEST state prints the version just installed.
                    version = newVersion
                    switchState(State.STATE_SHOW_LASTEST)
                }
            }
        }
    }

    /**
     * 更新中...
     */
    fun changeUpdating() {
        hideLoading()
        // newVersion!! in the post below throws if it is null; the "-1" state marks "entered
        // updating" for other screens.
        switchState(State.STATE_SHOW_UPDATING)

        //通知其他页面设备进入更新中状态
        EventBusUtil.post(OnDeviceUpdateResult(imei = imei, newVersion = newVersion!!, state = "-1"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending timeout from calling deviceUpdate on a destroyed activity.
        mHandler.removeCallbacks(runnable)
        EventBusUtil.unregister(this)
    }


    // While updating, goes to HomeActivity with GoToPersonal set and finishes, returning true so
    // the default back is skipped.
    private fun back(): Boolean {
        if (state == State.STATE_SHOW_UPDATING) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("GoToPersonal", true)
            readyGoThenFinish(this, intent)
            return true
        }
        return false
    }

    override fun onBackPressed() {
        if (!back()) {
            super.onBackPressed()
        }
    }


}
