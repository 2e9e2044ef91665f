/*
 * Hosts popup dialogs. The dialog comes from the "type" extra, read on first launch and again on
 * each new intent. Shown dialogs are tracked in logoutDialog, dialogList, deviceDialogMap and
 * updatingDialog. Their dismiss listeners call isOtherDialogShow and close the activity once
 * nothing else is showing. A forced device update runs a Handler loop in which each message's what
 * is the progress value, advanced every six seconds. deviceUpdateSuccessStep1 and
 * deviceUpdateSuccessStep2 cut that loop short: the first holds it at 99, the second shows success
 * and closes. Once logoutDialog is set, showDialog ignores every later type.
 */
package com.lansatra.simbox.view.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.box.DeviceDetailBean
import com.lansatra.simbox.events.OnOpenFloatButton
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.DialogPresenter
import com.lansatra.simbox.remote.common.SystemMessage
import com.lansatra.simbox.util.DeviceUpdateDialog
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.util.JSonUtil
import com.lansatra.simbox.util.Timber

class DialogActivity : BaseMvpActivity<DialogActivity, DialogPresenter>() {
    /**
     * Request code used when opening the overlay permission settings, and matched again in
     * onActivityResult.
     */
    val REQUEST_FLOAT_CODE = 101;

    /**
     * Holds the logout, two-SIM rule or more-SIM rule dialog. While non-null, showDialog returns
     * at once and isOtherDialogShow reports true, even after the dialog itself is dismissed.
     */
    private var logoutDialog: Dialog? = null
    private var dialogList: MutableList<Dialog> = mutableListOf()
    /**
     * Offline dialogs keyed by imei, so each device gets at most one; hideDeviceDialog removes an
     * entry when its device is handled elsewhere.
     */
    private var deviceDialogMap = mutableMapOf<String, Dialog>()

    override fun tellMeLayout() = R.layout.activity_dialog

    private var updatingDialog: DeviceUpdateDialog? = null

    /**
     * Set to false when the user leaves for the overlay settings screen, so the permission
     * dialog's dismiss listener does not close the activity before onActivityResult runs.
     */
    private var isCancel: Boolean = true

    override fun getPresenterClass(): Class<DialogPresenter> = DialogPresenter::class.java
    override fun needToolBar() = false
    override fun initView(savedInstanceState: Bundle?) {
        Timber.d("savedInstanceState = $savedInstanceState")
        // A null or unrecognised type matches no branch in showDialog, so no dialog is created.
        showDialog(intent.getStringExtra(KEY))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val typeStr = intent.getStringExtra(KEY)
        // setIntent runs before showDialog because the branches read extras such as imei and imsi
        // through the intent property, and these must come from the newest intent.
        setIntent(intent)
        showDialog(typeStr)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
        logoutDialog?.dismiss()
        logoutDialog = null

        // Every pending progress message has what equal to mProgress, so removing that value
        // cancels the loop.
        updatingHandler.removeMessages(mProgress)
        hideOtherDialog()
    }

    private fun hideOtherDialog() {
        dialogList.forEach { it.dismiss() }
        dialogList.clear()
        deviceDialogMap.forEach { it.value.dismiss() }
        deviceDialogMap.clear()
        updatingDialog?.dissmiss()
        updatingDialog = null
    }

    private fun showDialog(type: String?) {
        Timber.d("打印指令响应,弹框：" + type)

        if (logoutDialog != null) return

        // The forced variant adds explanatory text; the plain logout passes empty content. Both
        // buttons open HomeActivity with logout=true; only the type extra differs.
        if (type == TYPE_LOGOUT || type == TYPE_LOGOUT_BY_FORCE) {
            var content = ""
            if (type == TYPE_LOGOUT_BY_FORCE) {
                content = getString(R.string.dialog_force_logout)
            }
            logoutDialog = DialogUtil.createLogoutDialog(this, content,
                    object : DialogUtil.OnClickNoListener {
                        override fun onClickNo() {
                            val intent = Intent(this@DialogActivity, HomeActivity::class.java)
                            intent.putExtra("logout", true)
                            intent.putExtra("type", "goPassword")
                            readyGo(intent)
                        }
                    }, object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    val intent = Intent(this@DialogActivity, HomeActivity::class.java)
                    intent.putExtra("logout", true)
                    intent.putExtra("type", "goLogin")
                    readyGo(intent)
                }
            }, DataTransfer.getUserInfo().loginType
            )
            // This runs after logoutDialog is assigned. Dismiss listeners fired by hideOtherDialog
            // then see a dialog still present through isOtherDialogShow and do not close the
            // activity.
            updatingHandler.removeMessages(mProgress)
            hideOtherDialog()
        } else if (type == TYPE_DEVICE_UPDATE) {
            // Confirming opens the progress dialog and asks SystemMessage to update the device.
            // The imsi is read from the current intent at click time, not when the dialog is
            // built.
            val dialog = DialogUtil.createOneButtonDialog(this, getString(R.string.tip), getString(R.string.device_update_force)
                    , object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    showUpdating()
                    SystemMessage.getInstance().startUpdateDevice(intent?.getStringExtra("imsi"))
                }
            },  false, false)
            dialogList.add(dialog)
        } else if (type == TYPE_DEVICE_OFF_LINE) {
            var imei = intent.getStringExtra("imei")
            // An offline notice for an imei that already has one is dropped.
            if (imei in deviceDialogMap) return
            var dialog = DialogUtil.createOneButtonDialog(this, getString(R.string.tip), String.format(getString(R.string.device_disconnected), imei)
                    , null, true, true)
            dialog.setOnDismissListener(DismissListener())
            deviceDialogMap.put(imei, dialog)
        } else if (type == TYPE_NOTIFY_APP_UPDATE_VERSION) {
            val dialog = DialogUtil.createOneButtonDialog(this, getString(R.string.tip), getString(R.string.dialog_notify_app_update_version)
                    , getString(R.string.dialog_confirm_text_got_it), null, true, true)
            dialog.setOnDismissListener(DismissListener())
            dialogList.add(dialog)
        } else if (type == TYPE_NOTIFY_BOX_UPDATE_VERSION) {
            // imei and currentVersion are captured now, so a later intent cannot change what the
            // button sends to FirmwareUpdateActivity.
            val imei = intent.getStringExtra("imei")
            val currentVersion = intent.getStringExtra("currentVersion")

            val log = DialogUtil.createOneButtonDialog(this, getString(R.string.tip), getString(R.string.dialog_notify_box_update_version)
                    , getString(R.string.dialog_go_to_update), object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    Intent(this@DialogActivity, FirmwareUpdateActivity::class.java).run {
                        putExtra("imei", imei)
                        putExtra("version", currentVersion)
                        putExtra("newVersion", "")
                        putExtra("updateState", "0")
                        putExtra(FirmwareUpdateActivity.TYPE, FirmwareUpdateActivity.TYPE_FROM_DETAILS)
                        readyGo(this)
                    }
                }
            }, false, false)
            log.setOnDismissListener(DismissListener())
            dialogList.add(log)
        } else if (type == TYPE_ASK_FLOAT) {
            showPermissionTip()
        } else if (type == TYPE_NOTIFY_TWO_SIM_RULE) {
            // Stored in logoutDialog, so it also blocks later dialog types; either button ends the
            // activity.
            logoutDialog = DialogUtil.createTwoTelecomSimRuleDialog(this,
                    object : DialogUtil.OnClickNoListener {
                        override fun onClickNo() {
                            finish()
                        }
                    }, object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    val intent = Intent(this@DialogActivity, HelpCenterActivity::class.java)
                    readyGo(intent)
                    finish()
                }
            })
        } else if (type == TYPE_NOTIFY_MORE_SIM_RULE) {
            // If the JSON extra is missing or fails to parse, the error is logged and the activity
            // closes without showing a dialog.
            try {
                val deviceDetailBean: DeviceDetailBean = JSonUtil.fastJsonParseObject(intent.getStringExtra(TYPE_NOTIFY_MORE_SIM_RULE_DATA), DeviceDetailBean::class.java)
                logoutDialog = DialogUtil.createMoreSimRuleDialog(this,
                        object : DialogUtil.OnClickNoListener {
                            override fun onClickNo() {
                                finish()
                            }
                        }, object : DialogUtil.OnClickYesListener {
                    override fun onClickYes() {
                        val intent = Intent(this@DialogActivity, DeviceDetailsActivity::class.java)
                        // Concatenation makes each extra a String; a null field is passed as the
                        // text "null".
                        intent.putExtra("imei", deviceDetailBean.imei + "")
                        intent.putExtra("deviceName", deviceDetailBean.deviceName + "")
                        intent.putExtra("updateStatus", deviceDetailBean.updateStatus + "")
                        intent.putExtra("newVersion", deviceDetailBean.newVersion + "")
                        intent.putExtra("version", deviceDetailBean.version + "")
                        intent.putExtra("connectStatus", deviceDetailBean.connectStatus + "")
                        readyGo(intent)
                        finish()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.d("TYPE_NOTIFY_MORE_SIM_RULE_e=" + e.message)
                finish()
            }
        }
    }

    private fun showPermissionTip() {
        // The confirm button opens the system overlay permission screen for this package and waits
        // for its result.
        val dialog = DialogUtil.createConfirmDialog(this, getString(R.string.permissions_no_overlay_call_tip), String.format(getString(R.string.permissions_no_overlay_call_content), getString(R.string.app_name)), null, object : DialogUtil.OnClickYesListener {
            override fun onClickYes() {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName))
                startActivityForResult(intent, REQUEST_FLOAT_CODE)
                isCancel = false
            }
        }, true, true)
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                // Closes only when no tracked dialog is showing and the user did not go to the
                // settings screen.
                if (!isOtherDialogShow() && isCancel)
                    finish()
            }
        })
        dialogList.add(dialog)
    }

    /**
     * updatingDialog is not checked here; its own dismiss listener decides whether to close.
     */
    private fun isOtherDialogShow(): Boolean {
        var isShow = false
        if (logoutDialog != null)
            isShow = true
        dialogList.forEach {
            if (it.isShowing) {
                isShow = true
            }
        }
        deviceDialogMap.forEach {
            if (it.value.isShowing) {
                isShow = true
            }
        }
        return isShow
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FLOAT_CODE) {
            // The event is posted whatever resultCode is; the activity then closes if no other
            // dialog remains.
            EventBusUtil.post(OnOpenFloatButton())
            if (!isOtherDialogShow())
                finish()
        }
    }

    private fun showUpdating() {
        updatingDialog = DeviceUpdateDialog(this)
        updatingDialog?.show()
        updatingDialog?.dialog?.setOnDismissListener {
            // A logout-type dialog may have replaced the progress dialog; in that case the
            // activity stays open for it.
            if (logoutDialog != null) return@setOnDismissListener
            finish()
        }
        // Sends the current mProgress as what; on a first run it is 0, which makes processUpdate
        // record startTime.
        updatingHandler.sendEmptyMessage(mProgress)
    }

    private var mProgress = 0
    private var startTime: Long = 0

    // The message "what" carries the progress value (-1 closes the screen)
    private val updatingHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            processUpdate(msg?.what!!)
        }
    }

    /**
     * Steps the update progress; for example, 0 records startTime and each later step shows its
     * value and schedules the next after updateDelay. Reaching 99 takes 99 × 6 s = 594 s, after
     * which the loop holds at 99, re-checking every 6 s. Once more than 10 minutes have passed, it
     * shows an error and sends -1, which closes the activity 1.5 s later.
     */
    private fun processUpdate(progress: Int) {
        if (progress == -1) {
            finish()
            return
        }
        if (progress == 0) {
            startTime = System.currentTimeMillis()
        }
        updatingDialog?.setProgress(progress)
        // mProgress always equals the what of the one pending message, which lets
        // removeMessages(mProgress) elsewhere cancel it.
        mProgress = progress + 1
        if (mProgress < 100) {
            updatingHandler.sendEmptyMessageDelayed(mProgress, updateDelay)
        } else {
            if (isUpdateTimeOut()) {
                updatingDialog?.setUpdateError()
                mProgress = -1
                updatingHandler.sendEmptyMessageDelayed(mProgress, 1500)
            } else {
                mProgress = 99
                updatingHandler.sendEmptyMessageDelayed(mProgress, updateDelay)
            }
        }
    }

    /**
     * Delay in milliseconds between progress steps.
     */
    private val updateDelay: Long
        get() {
            return 6000
        }

    /**
     * Cancels the pending step and parks the loop at 99. From there processUpdate keeps
     * re-scheduling 99 until step 2 arrives or the 10-minute timeout fires.
     */
    fun deviceUpdateSuccessStep1() {
        updatingHandler.removeMessages(mProgress)
        mProgress = 99
        updatingHandler.sendEmptyMessageDelayed(mProgress, updateDelay)
    }

    /**
     * Cancels the loop, shows success and schedules -1, so the activity closes after 1.5 s.
     */
    fun deviceUpdateSuccessStep2() {
        updatingHandler.removeMessages(mProgress)
        mProgress = -1
        updatingDialog?.setUpdateSuccess()
        updatingHandler.sendEmptyMessageDelayed(mProgress, 1500)
    }

    private fun isUpdateTimeOut(): Boolean {
        // 10 × 60 × 1000 = 600000 ms measured from the time progress 0 was handled.
        return (System.currentTimeMillis() - startTime) > 10 * 60 * 1000
    }

    fun hideDeviceDialog(imei: String) {
        // Dismissing an offline dialog fires its DismissListener, which may close the activity if
        // nothing else is showing.
        if (imei in deviceDialogMap) {
            deviceDialogMap.get(imei)?.dismiss()
            deviceDialogMap.remove(imei)
        }
    }

    companion object {
        /**
         * Intent extra name carrying one of the TYPE_ values below.
         */
        val KEY = "type"

        // 登出设备，重新登录
        val TYPE_LOGOUT = "TYPE_LOGOUT"

        //其他设备登录，顶替登录
        val TYPE_LOGOUT_BY_FORCE = "TYPE_LOGOUT_BY_FORCE"

        //设备有更新版本，正在强制更新
        val TYPE_DEVICE_UPDATE = "TYPE_DEVICE_UPDATE"

        //设备已经断开连接
        val TYPE_DEVICE_OFF_LINE = "TYPE_DEVICE_OFF_LINE"

        //App有新版本更新
        val TYPE_NOTIFY_APP_UPDATE_VERSION = "TYPE_NOTIFY_APP_UPDATE_VERSION"

        //设备有新的版本更新
        val TYPE_NOTIFY_BOX_UPDATE_VERSION = "TYPE_NOTIFY_BOX_UPDATE_VERSION"

        //异网切卡提示
        val TYPE_NOTIFY_TWO_SIM_RULE = "TYPE_NOTIFY_TWO_SIM_RULE"

        //多卡无权限提示
        val TYPE_NOTIFY_MORE_SIM_RULE = "TYPE_NOTIFY_MORE_SIM_RULE"
        /**
         * Intent extra name holding the JSON that is parsed into DeviceDetailBean for the more-SIM
         * dialog.
         */
        val TYPE_NOTIFY_MORE_SIM_RULE_DATA = "TYPE_NOTIFY_MORE_SIM_RULE_DATA"

        val TYPE_NOTIFY_TWO_SIM_RULE_DATA = "TYPE_NOTIFY_TWO_SIM_RULE_DATA"

        //请开启悬浮窗权限
        val TYPE_ASK_FLOAT = "TYPE_ASK_FLOAT"

    }

    /**
     * Shared dismiss listener that closes the activity once the last tracked dialog is gone, so
     * the activity lives only as long as its dialogs.
     */
    inner class DismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            if (!isOtherDialogShow())
                finish()
        }

    }
}
