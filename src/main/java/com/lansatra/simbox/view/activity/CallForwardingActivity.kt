/*
 * Lets the user view and change three kinds of call forwarding (sub types 1, 2 and 3) for the SIM
 * identified by the intent extras. On start the presenter loads each type, and it reports back
 * through the three set…View methods, which fill one row each. Tapping a row opens a single shared
 * SettingCallForwardingDialog, set up for that row. The dialog's callbacks send the number to the
 * presenter, with mode 2 for close and 1 for done or update. A number can also be picked in
 * CallForwardSelectNumberActivity. The loading dialog is paired with a 10-second timer that hides
 * it and shows a timeout toast if no reply clears it first.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.CallForwardingPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.widget.SettingCallForwardingDialog
import com.lansatra.simbox.widget.SettingCallForwardingLoadingDialog

import kotlinx.android.synthetic.main.activity_call_forwarding.*

import java.util.Timer
import java.util.TimerTask

/**
 * The presenter is created from the class returned by getPresenterClass, and the layout comes from
 * tellMeLayout; both are read by BaseMvpActivity.
 */
class CallForwardingActivity : BaseMvpActivity<CallForwardingActivity, CallForwardingPresenter>(), View.OnClickListener {
    override fun getPresenterClass(): Class<CallForwardingPresenter> {
        return CallForwardingPresenter::class.java
    }

    /**
     * Read from the intent in initView but only logged here; requests use csImei instead.
     */
    private var imei = ""
    var imsi = ""

    private var dialog: SettingCallForwardingLoadingDialog? = null

    private var cardName = ""
    private var phone = ""
    private var csImei: String = ""

    /**
     * One dialog instance is reused for all three rows, so each row click must reset its title,
     * sub type, edit mode and text before showing it.
     */
    var mSettingCallForwardingDialog: SettingCallForwardingDialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)

        // Every extra is asserted non-null, so starting this activity without any one of them
        // throws NullPointerException.
        cardName = intent.getStringExtra("cardName")!!
        imsi = intent.getStringExtra("imsi")!!
        imei = intent.getStringExtra("imei")!!
        phone = intent.getStringExtra("phone")!!
        csImei = intent.getStringExtra("csImei")!!
        Timber.e("cardName：${cardName}imsi:${imsi}imei:${imei}phone:${phone}")

        mToolBar.showLeftImage(R.mipmap.back, object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        mToolBar.setTitle(getString(R.string.call_forwarding))

        mllLinkUp.setOnClickListener(this)
        mllWhenUnanswered.setOnClickListener(this)
        mllWhenUnableToConnect.setOnClickListener(this)

        // The callbacks share one rule: a blank or all-whitespace number never reaches the
        // presenter and only shows a toast, but the dialog is dismissed either way.
        mSettingCallForwardingDialog = SettingCallForwardingDialog().setCancel(true).setTouchOutSideCancel(true)
                .setOnItemClickListener(object : SettingCallForwardingDialog.OnItemClickListener {
                    override fun onClose(cfType: Int, phoneNumber: String) {
                        Timber.e("phoneNumber：${phoneNumber}subType:$cfType")
                        if (!TextUtils.isEmpty(phoneNumber.trim())) {
                            // Closing passes mode 2, while done and update both pass mode 1 to the
                            // same presenter call.
                            mPresenter?.setCallFowarding(csImei, imsi, phoneNumber, cfType, 2)
                        } else {
                            showError(getString(R.string.no_input))
                        }
                        mSettingCallForwardingDialog?.dismiss()

                    }

                    override fun onDone(cfType: Int, phoneNumber: String) {
                        Timber.e("phoneNumber：${phoneNumber}subType:$cfType")
                        if (!TextUtils.isEmpty(phoneNumber.trim())) {
                            mPresenter?.setCallFowarding(csImei, imsi, phoneNumber, cfType, 1)
                        } else {
                            showError(getString(R.string.no_input))
                        }
                        mSettingCallForwardingDialog?.dismiss()

                    }

                    override fun onUpdate(cfType: Int, phoneNumber: String) {
                        Timber.e("phoneNumber：${phoneNumber}cfType:$cfType")
                        if (!TextUtils.isEmpty(phoneNumber.trim())) {
                            mPresenter?.setCallFowarding(csImei, imsi, phoneNumber, cfType, 1)
                        } else {
                            showError(getString(R.string.no_input))
                        }
                        mSettingCallForwardingDialog?.dismiss()
                    }

                    // The dialog is dismissed here and shown again in onActivityResult once a
                    // number comes back under request code 200.
                    override fun onSelect(cfType: Int, phoneNumber: String) {
                        val intent = Intent(getMContext(), CallForwardSelectNumberActivity::class.java)
                        intent.putExtra("imsi", imsi)
                        startActivityForResult(intent, 200)
                        mSettingCallForwardingDialog?.dismiss()
                    }
                })

        // Loads the three forwarding types one after another; each result is expected to arrive
        // later through the matching set…View method.
        mPresenter?.loadData(imsi, 1)

        mPresenter?.loadData(imsi, 2)

        mPresenter?.loadData(imsi, 3)

    }

    /**
     * Only a successful result for request 200 that carries data reopens the dialog; cancelling
     * the picker leaves it closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val tel = data.getStringExtra(CallForwardSelectNumberActivity.TELNUMBER)
                mSettingCallForwardingDialog?.dismiss()
                // Only the text is replaced, so the title and sub type from the last row click
                // stay on the reused dialog.
                mSettingCallForwardingDialog?.setEditText(tel)
                mSettingCallForwardingDialog?.showDialog(supportFragmentManager)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Each row maps to a sub type: line up is 1, unanswered is 2 and unable to connect is 3. A
     * non-empty number opens the dialog in done mode, pre-filled; an empty one opens it blank. For
     * example, " 123 " in the line-up row is trimmed to "123" and pre-filled.
     */
    override fun onClick(v: View?) {

        // Called only for the three rows registered in initView, so v is non-null there.
        when (v!!.id) {
            R.id.mllLinkUp -> {
                var phoneNumber = mTvLinkUpNumber.text.toString()
                phoneNumber = phoneNumber.trim()
                mSettingCallForwardingDialog?.setTitle(getString(R.string.line_up))?.setSubType(1)
                if (phoneNumber != "") {
                    mSettingCallForwardingDialog?.setEditDone(true)?.setEditText(phoneNumber)
                } else {
                    mSettingCallForwardingDialog?.setEditDone(false)?.setEditText("")
                }
                mSettingCallForwardingDialog?.showDialog(supportFragmentManager)
            }
            R.id.mllWhenUnanswered -> {
                // Unlike the line-up row, this text is not trimmed, so a whitespace-only value
                // counts as non-empty.
                var phoneNumber = mTvNoAnswerNumber.text.toString()
                mSettingCallForwardingDialog?.setTitle(getString(R.string.Transfer_when_unanswered))?.setSubType(2)
                if (phoneNumber != "") {
                    mSettingCallForwardingDialog?.setEditDone(true)?.setEditText(phoneNumber)
                } else {
                    mSettingCallForwardingDialog?.setEditDone(false)?.setEditText("")
                }
                mSettingCallForwardingDialog?.showDialog(supportFragmentManager)
            }
            R.id.mllWhenUnableToConnect -> {

                var phoneNumber = mTvNoConntectNumber.text.toString()
                mSettingCallForwardingDialog?.setTitle(getString(R.string.Transfer_when_unable_to_connect))?.setSubType(3)
                if (phoneNumber != "") {
                    mSettingCallForwardingDialog?.setEditDone(true)?.setEditText(phoneNumber)
                } else {
                    mSettingCallForwardingDialog?.setEditDone(false)?.setEditText("")
                }
                mSettingCallForwardingDialog?.showDialog(supportFragmentManager)
            }
        }
    }

    /**
     * Posts to the UI thread so the presenter may call it from any thread. When state is false the
     * label says not enabled, but msg is still shown as the number.
     */
    fun setLinkUpView(state: Boolean, msg: String) {
        runOnUiThread {
            if (state) {
                mTvLinkUp.text = getString(R.string.call_forwarding_number)
            } else {
                mTvLinkUp.text = getString(R.string.not_enabled)
            }
            mTvLinkUpNumber.text = msg
        }
    }

    fun setNoAnswerView(state: Boolean, msg: String) {
        runOnUiThread {
            if (state) {
                mTvNoAnswer.text = getString(R.string.call_forwarding_number)
            } else {
                mTvNoAnswer.text = getString(R.string.not_enabled)
            }
            mTvNoAnswerNumber.text = msg
        }
    }

    fun setNoConntectView(state: Boolean, msg: String) {
        runOnUiThread {
            if (state) {
                mTvNoConntect.text = getString(R.string.call_forwarding_number)
            } else {
                mTvNoConntect.text = getString(R.string.not_enabled)
            }
            mTvNoConntectNumber.text = msg
        }
    }

    /**
     * Any earlier timer is cancelled before a new dialog and timer are created, so only one
     * timeout is pending at a time.
     */
    fun showSettingLoading(cancelByTouch: Boolean = true, cancelByBack: Boolean = true) {
        cancelDismissControlViewTimer()
        dialog = SettingCallForwardingLoadingDialog(this, 1f, 0.98f, Gravity.BOTTOM)
        dialog?.setCancelable(cancelByBack)
        dialog?.setCanceledOnTouchOutside(cancelByTouch)
        dialog?.show()
        startDismissControlViewTimer()
    }

    /**
     * Also stops the timeout, so a reply that arrives in time prevents the timeout toast.
     */
    fun hideSettingLoading() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null
            }
        }
        cancelDismissControlViewTimer()
    }

    /**
     * 弹出toast信息
     */
    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }

    /**
     * Cancels the pending timeout so the task cannot run against a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelDismissControlViewTimer()
    }

    /**
     * Both the timer and its task are recreated on each start and set to null on each cancel.
     */
    var DISMISS_CONTROL_VIEW_TIMER: Timer? = null
    var mDismissControlViewTimerTask: DismissControlViewTimerTask? = null

    // Closes the loading dialog and reports a timeout if no answer came in time
    inner class DismissControlViewTimerTask : TimerTask() {
        /**
         * Runs on the Timer's own thread, so the UI work is posted through the activity held by
         * mActivity.
         */
        override fun run() {
            mActivity!!.runOnUiThread {
                hideSettingLoading()
                showError(getString(R.string.rep_time_out))
            }
        }
    }


    fun startDismissControlViewTimer() {
        DISMISS_CONTROL_VIEW_TIMER = Timer()
        mDismissControlViewTimerTask = DismissControlViewTimerTask()
        // Fires once, 10000 ms (10 s) after the loading dialog is shown.
        DISMISS_CONTROL_VIEW_TIMER!!.schedule(mDismissControlViewTimerTask, 10000)
    }

    /**
     * Safe to call repeatedly or before any start, since each field is checked for null first.
     * Cancelling the Timer ends its background thread.
     */
    fun cancelDismissControlViewTimer() {
        try {
            if (DISMISS_CONTROL_VIEW_TIMER != null) {
                DISMISS_CONTROL_VIEW_TIMER!!.cancel()
                DISMISS_CONTROL_VIEW_TIMER = null
            }
            if (mDismissControlViewTimerTask != null) {
                mDismissControlViewTimerTask!!.cancel()
                mDismissControlViewTimerTask = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_call_forwarding
    }

}
