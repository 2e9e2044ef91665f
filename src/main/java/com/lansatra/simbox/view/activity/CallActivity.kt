/*
 * Runs the full-screen page for one incoming or outgoing call. Intent extras set the call type,
 * SIM and number, and switchType picks the incoming or in-call layout. changeStatus moves status
 * through dial, receive, connect, end-soon and end, and keeps the labels, floatText and a
 * one-second timer in step. When the page stops mid-call, a notification and a floating button
 * stand in for it; onResume removes them and asks the presenter whether the call has ended.
 * onDestroy writes the shared-preferences flag "isCallEnd", and any later initView that reads it
 * true leaves at once.
 */
package com.lansatra.simbox.view.activity

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.linphone.LinphoneManager
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.CallPresenter
import com.lansatra.simbox.util.ActivityStackManager
import com.lansatra.simbox.util.CalendarUtil
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.MediaPlayUtil
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.util.SipPhoneUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.custom.DialingPanel
import com.lansatra.simbox.view.custom.floatcall.FloatManager
import com.lansatra.simbox.weex.module.WXDialModule
import com.lansatra.simbox.weex.module.WXOperationModule

import java.util.Date

import kotlinx.android.synthetic.main.activity_call.*

class CallActivity : BaseMvpActivity<CallActivity, CallPresenter>() {

    // Holds Type.INCOMING or Type.DIAL. The intent extra defaults to 0, so a missing extra counts
    // as incoming, and answer() changes an incoming call to DIAL.
    var type = 0 // 来电 or 去电
    // Holds a Status value and starts at 0, which equals Status.DIAL. hangUp and
    // changeStatus(CONNECT) read it to ignore events once the call is ending.
    var status = 0 // 去电、接通、挂断
    var imsi: String? = null
    var number: String? = null

    var audioManager: AudioManager? = null
    // Ring-stream volume read in initView. It is passed to DataTransfer only for outgoing calls.
    var curVolume: Int = 0
    // Mirrors the Linphone core's mic mute. It is applied to the core again on every accepted
    // CONNECT.
    private var isMicMuted: Boolean = false
    private var isSpeakerOn: Boolean = false
    // Set only by mackScreenOn when the screen is off, and released in onDestroy.
    private var wl: PowerManager.WakeLock? = null
    // Last status or elapsed-time text. processOnStop and showFloatCallButton pass it to a new
    // floating button, so it must stay current.
    private var floatText: String = ""
    private var isVibrator: Boolean = false // 当前通话是否曾经震动过
    // Only the first notification posted by processOnStop plays a sound, because the flag is then
    // cleared.
    private var showSound = true // 是否播放提示音
    var hadConnected = false // 当前通话是否曾经接通过
    private var headSetReceiver: BroadcastReceiver? = null
    // Both times are epoch milliseconds from Date().time.
    var endTime: Long = 0 // 挂断时间
    var startTime: Long = 0 // 通话开始时间

    object Type {
        val INCOMING = 0 // 来电
        val DIAL = 1 // 去电
    }

    // There is no value 3. END_SOON marks a hang-up that has been requested but not yet confirmed,
    // and END marks a finished call.
    object Status {
        val DIAL = 0 // 去电
        val RECEIVE = 1 // 接听
        val CONNECT = 2 // 接通
        val END = 4 // 挂断
        val END_SOON = 5 //即将挂断
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun needAddToStack(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_call
    }

    override fun getPresenterClass(): Class<CallPresenter> {
        return CallPresenter::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        Timber.d("CallActivity initView $this")
        Constants.isCallActivityAlive = true
        // A true flag means an earlier instance already ended its call. Returning here also leaves
        // headSetReceiver null, so onDestroy skips the unregister.
        val isCallEnd = SharedPreferencesUtils.getBoolean(this, "isCallEnd")
        if (isCallEnd) {
            processBackWithNoTip()
            return
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // These flags let the page turn the screen on and show over the lock screen, for example
        // while a call rings.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)

        dialingPanel.initToneGenerator(this)
        dialingPanel.setType(DialingPanel.Type.CALL_CONNECTED)

        mPresenter?.dialStart()

        // The type must be set before switchType, which reads it to choose the layout.
        type = intent.getIntExtra("CURRENT_DIAL_TYPE", 0)
        switchType()

        imsi = intent.getStringExtra("CURRENT_DIAL_IMSI")
        mPresenter?.getSimInfo(imsi)

        number = intent.getStringExtra("CURRENT_DIAL_NUM")
        // The !! throws if the intent has no number extra.
        mPresenter?.showContact(number!!, tvRegion)


        initDialView()
        initKeyBoardView()
        val lc = LinphoneManager.getLc()
        // Mute starts from the core's state. The silence button stays unclickable until
        // changeStatus(CONNECT) enables it.
        isMicMuted = lc.isMicMuted
        cbSilence.isSelected = isMicMuted
        cbSilence.isClickable = false
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        curVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_RING)
        if (type == Type.DIAL) {
            DataTransfer.setCurRingVolume(curVolume)
        }
        // This is read after initDialView has called speakerChange(false), so the speaker button
        // shows the state after that call.
        isSpeakerOn = audioManager!!.isSpeakerphoneOn
        cbSpeaker.isSelected = isSpeakerOn

        Timber.d("CallActivity initView")
        headSetReceiver = object : BroadcastReceiver() {

            override// 播放设备发生改变时
            fun onReceive(context: Context, intent: Intent) {
                if (intent.action == Intent.ACTION_HEADSET_PLUG && !isInitialStickyBroadcast) {
                    // state 1 插入, 0 拔出
                    if (intent.getIntExtra("state", 0) == 1) {
                        audioManager?.isSpeakerphoneOn = false
                    } else {
                        audioManager?.isSpeakerphoneOn = true
                    }
                }
            }
        }
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers the current
        // headset state right away. That first delivery is ignored, so only later plug changes
        // set the speaker.
        registerReceiver(headSetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
    }

    // Returns true for every key, handled or not, so the system never gets volume or media keys
    // while this page is in front.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // During an incoming call, the volume keys mute the ringtone instead of changing a
                // volume. From API 24 on, without notification-policy access, they open that
                // settings page and skip the mute.
                if (type == Type.INCOMING) {
                    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (!nm.isNotificationPolicyAccessGranted) {
                            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                            startActivity(intent)
                            return true
                        }
                    }
                    MediaPlayUtil.getInstance().mute()
                } else if (type == Type.DIAL) {
                    // For an outgoing or answered call, the key changes the voice-call stream and
                    // shows the system volume UI.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                }
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (type == Type.INCOMING) {
                    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (!nm.isNotificationPolicyAccessGranted) {
                            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                            startActivity(intent)
                            return true
                        }
                    }
                    MediaPlayUtil.getInstance().mute()
                } else if (type == Type.DIAL) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                }
            }
            // The headset button answers an incoming call and hangs up in every other case.
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (type == Type.INCOMING) {
                    answer()
                } else if (type == Type.DIAL) {
                    hangUp()
                }
            }
        }
        return true
    }


    // Repeated taps do nothing, because END_SOON is set before the hang-up request and both ending
    // states return early. Any exception is printed, not thrown.
    fun hangUp() {
        try {
            if ((status == Status.END_SOON) || (status == Status.END)) {
                return
            }
            Timber.d("CallActivity hangUp: 手动点击按钮挂断电话")
            changeStatus(Status.END_SOON)
            WXDialModule().hangUpCall()

            MediaPlayUtil.getInstance().release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Switching type to DIAL shows the in-call layout before the accept request is sent. Later
    // volume and headset keys then act as they do on an outgoing call.
    fun answer() {
        changeStatus(Status.RECEIVE)
        type = Type.DIAL
        switchType()
        Timber.d("CallActivity acceptCall: 手动点击按钮接听电话")
        WXDialModule().acceptCall(null)
    }

    // An incoming call also sets floatText and asks for audio permission. A type other than 0 or 1
    // leaves both layouts as they are.
    private fun switchType() {
        if (type == Type.INCOMING) {
            llIncoming.visibility = View.VISIBLE
            llCall.visibility = View.GONE
            floatText = getString(R.string.dialing_page_status_receiving)
            requestAudio()
        } else if (type == Type.DIAL) {
            llIncoming.visibility = View.GONE
            llCall.visibility = View.VISIBLE
        }
    }

    // True while the dial pad is open. cbKeyboard sets it, and tvHide clears it.
    private var showKeyBoard = false
    // The local flag flips first, and the core is then given the new value, so the two stay equal.
    private fun toggleMicro() {
        val lc = LinphoneManager.getLc()
        isMicMuted = !isMicMuted
        lc.muteMic(isMicMuted)
        cbSilence.isSelected = isMicMuted
    }

    // When the flag is true, llCallOrIncoming is hidden, llConnected is shown and the panel's top
    // line is hidden. When it is false, the two layouts swap back.
    private fun showKeyBoard() {
        if (showKeyBoard) {
            llCallOrIncoming.visibility = View.GONE
            llConnected.visibility = View.VISIBLE
            dialingPanel.hidePanelTopLine()
        } else {
            llCallOrIncoming.visibility = View.VISIBLE
            llConnected.visibility = View.GONE
        }
    }

    private fun initDialView() {
        cbKeyboard.setOnClickListener {
            showKeyBoard = true
            showKeyBoard()
        }

        hangUp2.setOnClickListener { hangUp() }

        imgInComingMsg.setOnClickListener {
            DialogUtil.createCallMsgRefuseDialog(this@CallActivity, DialogUtil.OnSingleItemClickListener { _, message ->
                mPresenter?.sendRefuseMessage(message)
                hangUp()
                imgInComingMsg.isEnabled = false
            })
        }

        cbSilence.setOnClickListener {
            toggleMicro()
        }

        scaleCall.setOnClickListener {
            processZoomOut()
        }

        Timber.d("CallActivity speakerChange state: ${SipPhoneUtil.isSpeakerEnabled()}")
        // 关闭扬声器状态
        WXOperationModule().speakerChange(false)

        cbSpeaker.setOnClickListener {
            // Speaker output follows the checkbox's checked state after each click.
            audioManager!!.isSpeakerphoneOn = cbSpeaker.isChecked // 扩音开关也就是免提
        }

        cbRecord.setOnClickListener {
            // Recording is not implemented. A click only shows a toast.
            ToastUtils.makeToastOnUIShort(getString(R.string.The_function_is_not_yet_open))
        }

        hangUp.setOnClickListener {
            hangUp()
        }

        receive.setOnClickListener {
            answer()
        }
    }

    private fun initKeyBoardView() {
        tvHide.setOnClickListener {
            showKeyBoard = false
            showKeyBoard()
        }
        hangUp3.setOnClickListener {
            hangUp()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setName(name: String?) {
        tvName.text = name
    }

    // Writing "isCallEnd" makes a later CallActivity that reads the flag leave at once. The timer,
    // wake lock, floating button, notification and headset receiver are all cleaned up here.
    override fun onDestroy() {
        super.onDestroy()
        Timber.d("CallActivity onDestroy $this")
        Constants.isCallActivityAlive = false
        SharedPreferencesUtils.putBoolean(this, "isCallEnd", true)

        mPresenter?.dialEnd()
        handler.removeCallbacks(computeTimeTask)

        wl?.release()

        FloatManager.hideFloatCallButton()
        SimboxNotificationManager.cancelCallPageNotification()
        if (headSetReceiver != null) {
            unregisterReceiver(headSetReceiver)
            this.headSetReceiver = null
        }
    }

    // Built at construction on the UI thread, so posted tasks touch the views on that thread.
    private val handler = Handler()
    // Reposts itself every 1000 ms until removeCallbacks stops it. Each tick refreshes the elapsed
    // time.
    private val computeTimeTask = object : Runnable {
        override fun run() {
            computeConnectedTime()
            handler.postDelayed(this, 1000L)
        }
    }

    // Later events can't undo an ending. For example, after a tap on hang up (END_SOON), a late
    // CONNECT returns without restarting the timer.
    fun changeStatus(status: Int) {
        if (status == Status.DIAL) {
            this.status = status
            tvTime.setText(R.string.dialing_page_status_dial)
            tvTime1.setText(R.string.dialing_page_status_dial)
            floatText = getString(R.string.dialing_page_status_outgoing)
            FloatManager.setText(floatText)
        } else if (status == Status.RECEIVE) {
            this.status = status
            tvTime.setText(R.string.dialing_page_status_receive)
            tvTime1.setText(R.string.dialing_page_status_receive)
            floatText = getString(R.string.dialing_page_status_receive)
            FloatManager.setText(floatText)
        } else if (status == Status.CONNECT) {
            if (this.status == Status.END_SOON || this.status == Status.END) {
                return
            }
            this.status = status
            dialingPanel.setCallConnected(true)

            // Each accepted CONNECT resets startTime, so the time shown counts from the latest
            // one.
            startTime = Date().time
            hadConnected = true
            // Removing before posting keeps a single timer chain, even when CONNECT arrives twice.
            handler.removeCallbacks(computeTimeTask)
            handler.post(computeTimeTask)
            cbSilence.isClickable = true
            // Applies any mute chosen before the call connected.
            LinphoneManager.getLc()?.muteMic(isMicMuted)
            // Vibrates for 200 ms only on the first connect this activity sees.
            if (!isVibrator) {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
                vibrator.vibrate(200)
                isVibrator = true
            }
        } else if (status == Status.END_SOON) {
            this.status = status
            dialingPanel.setCallConnected(false)
            handler.removeCallbacks(computeTimeTask)
            tvTime.setText(R.string.dialing_page_status_end_soon)
            tvTime1.setText(R.string.dialing_page_status_end_soon)
            floatText = getString(R.string.dialing_page_status_end_soon)
            FloatManager.setText(floatText)
            endTime = Date().time
        } else if (status == Status.END) {
            // Keeps the endTime set at END_SOON. A remote hang-up with no END_SOON sets it here.
            if (endTime == 0L) {
                endTime = Date().time
            }
            dialingPanel.setCallConnected(false)
            // Only the first END schedules the close. For example, END shows the end-soon text,
            // then 2000 ms later shows the ended text and calls finish().
            if (this.status != Status.END) {
                this.status = Status.END
                handler.removeCallbacks(computeTimeTask)
                tvTime.setText(R.string.dialing_page_status_end_soon)
                tvTime1.setText(R.string.dialing_page_status_end_soon)
                floatText = getString(R.string.dialing_page_status_end_soon)
                FloatManager.setText(floatText)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        tvTime.setText(R.string.dialing_page_status_ended)
                        tvTime1.setText(R.string.dialing_page_status_ended)
                        floatText = getString(R.string.dialing_page_status_ended)
                        FloatManager.setText(floatText)
                        finish()
                    }
                }, 2000L)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.d("CallActivity onStop")
        processOnStop()
    }

    override fun onResume() {
        super.onResume()
        // Only a connected call restarts the timer. Removing it first avoids a second chain, since
        // onStop doesn't stop it.
        if (status == Status.CONNECT) {
            handler.removeCallbacks(computeTimeTask)
            handler.post(computeTimeTask)
        }
        processOnResume()
    }

    // The views and floatText all use CalendarUtil.formatDialingTime(startTime). The labels put it
    // into a format string, and the floating button gets it unchanged.
    private fun computeConnectedTime() {
        tvTime.text = String.format(getString(R.string.dialing_page_status_connected_time),
                CalendarUtil.formatDialingTime(startTime))
        tvTime1.text = String.format(getString(R.string.dialing_page_status_connected_time),
                CalendarUtil.formatDialingTime(startTime))
        floatText = CalendarUtil.formatDialingTime(startTime)
        FloatManager.setText(floatText)
    }

    // Acquires a wake lock only if the screen is off. It has no timeout and is held until
    // onDestroy releases it.
    fun mackScreenOn() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val isScreenOn = powerManager.isScreenOn
        if (!isScreenOn) {
            wl = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright")
            wl?.acquire()
        }
    }

    // Back does nothing. The page closes through processZoomOut or the delayed finish after END.
    override fun onBackPressed() {
        // 不允许直接返回
    }

    // Once the call is ending, no notification or floating button is posted. Without overlay
    // permission, a dialog asks for it instead.
    private fun processOnStop() {
        //空白界面，生成Notification
        if (status == Status.END_SOON || status == Status.END) {
            return
        }
        SimboxNotificationManager.showEnterCallPage(this, showSound)
        showSound = false
        if (PermissionManager.askFloatPermission(this)) {
            FloatManager.showFloatCallButton(this, floatText)
        } else {
            PermissionManager.askFloatPermissionWithDialog(this)
        }
        Timber.d("CallActivity processOnStop")
    }

    // Unlike processOnStop, this posts no notification and shows no permission dialog when
    // permission is missing.
    fun showFloatCallButton() {
        if (status == Status.END_SOON || status == Status.END) {
            return
        }
        Timber.d("CallActivity showFloatCallButton")
        if (PermissionManager.askFloatPermission(this)) {
            FloatManager.showFloatCallButton(this, floatText)
        }
    }

    private fun processOnResume() {
        Timber.d("CallActivity processOnResume")
        FloatManager.hideFloatCallButton()
        SimboxNotificationManager.cancelCallPageNotification()

        // Runs after the overlay and notification are cleared, so the presenter can end the page
        // even when it was reopened from them.
        mPresenter?.checkIfCallIsEnded()
    }

    // Brings the page that ActivityStackManager reports as current to the front with SINGLE_TOP,
    // keeping the call running. If there is no such page, the task moves to the back and overlay
    // permission is requested.
    private fun processZoomOut() {
        val activity = ActivityStackManager.getInstance().currentActivity()
        if (activity == null) {
            moveTaskToBack(true)
            PermissionManager.askFloatPermissionWithDialog(this)
            return
        }
        val intent = Intent()
        intent.component = activity.componentName
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }


    /**
     * 通话已结束时不作提示，直接回到栈顶页面或首页
     */
    private fun processBackWithNoTip() {
        // Setting END first makes processOnStop return early as this page leaves, so no
        // notification or floating button appears for a finished call.
        status = Status.END
        val activity = ActivityStackManager.getInstance().currentActivity()
        if (activity == null) {
            // Falls back to HomeActivity when no page is on the stack.
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            return
        }
        val intent = Intent()
        intent.component = activity.componentName
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    /**
     * 请求录音或者通话
     */
    private fun requestAudio() {
        // Success does nothing. Failure and rationale both open the same permission-settings
        // prompt with the audio-unavailable title and text.
        PermissionManager.requestAudio(this, object : PermissionManager.PermissionCallBack {
            override fun successful() {

            }

            override fun failed() {
                PermissionManager.goToGrantedPermission(this@CallActivity, SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_title),
                        SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_content), true, true)
            }

            override fun shouldShowRequestPermissionRationale() {
                PermissionManager.goToGrantedPermission(this@CallActivity, SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_title),
                        SimboxApp.getInstance().getString(R.string.permission_audio_permission_unavailable_content), true, true)
            }
        })
    }
}
