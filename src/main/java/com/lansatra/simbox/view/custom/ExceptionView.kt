/*
 * Status banner that shows a network error, an account (SIP registration) error, or a spinning
 * connecting indicator. It listens on the event bus for network changes and registration updates
 * and caches the last network value and registration code. updateRegister maps these to one ERROR
 * state, and changeType applies that state and reports it to OnExceptionListener. If no
 * registration update arrives within 8 seconds of creation, delayCheck polls the current state
 * once. Detaching from the window unregisters from the bus and cancels both pending callbacks.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout
import com.lansatra.simbox.R
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SipPhoneUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.NetworkUnconnectedActivity
import com.ixvonia.sdk.UKSDKManager
import kotlinx.android.synthetic.main.exception_view.view.*

class ExceptionView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attrs, defStyleAttr) {

    enum class ERROR {
        NETWORK, ACCOUNT, IN_PROGRESS, OK
    }

    private var listener: OnExceptionListener? = null
    val mContext: Context = mContext
    // These start at 1 and 2 (registered), so only a move to no network or to a different
    // registration code counts as a change.
    private var currentNet: Int = 1
    private var currentRegisterCode: Int = 2
    private var code = ERROR.OK
    private val myHandler = Handler()
    private var connectingDegree: Float = 0.toFloat()
    //连接中动画，每150毫秒旋转36度
    private val connectRunnable = object : Runnable {
        override fun run() {
            objHandler.postDelayed(this, 150)
            connectImage.startAnimation(getRotate())
        }
    }

    private val objHandler = Handler(Looper.getMainLooper())

    private val delayCheck = object : Runnable {
        override fun run() {
            checkAccount()
        }
    }

    init {
        LayoutInflater.from(mContext).inflate(R.layout.exception_view, this, true)
        this.mContext = mContext
        llNetworkError.setOnClickListener { mContext.startActivity(Intent(mContext, NetworkUnconnectedActivity::class.java)) }
        // Restarts access by hand. Calling changeType(IN_PROGRESS) after showConnecting keeps the
        // spinner running, and a later status 1 then skips a second start.
        accountCheck.setOnClickListener {
            listener?.onSipState(ERROR.IN_PROGRESS)
            showConnecting(true)
            UKSDKManager.getAccessManager().stopAccess()
            Timber.d("手动点击检测账号按钮")
            UKSDKManager.getAccessManager().getAddressAndAccess()
            changeType(ERROR.IN_PROGRESS)
        }
        Timber.d("ExceptionView  getCurrentLinphoneState after 8000")
        myHandler.postDelayed(delayCheck, 8000)
        EventBusUtil.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusUtil.unregister(this)
        myHandler.removeCallbacks(delayCheck)
        objHandler.removeCallbacks(connectRunnable)
        listener = null
    }

    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            "kNotifi_NetWork" -> {
                // Only a switch between no network (0 or less) and some network counts. For
                // example, 1 then 2 is no change, but 2 then 0 is.
                if (hasNetChanged()) {
                    updateRegister()
                    // Losing the network cancels the pending initial check.
                    if (currentNet <= 0) {
                        myHandler.removeCallbacks(delayCheck)
                    }
                }
            }
            "LinphoneRegistrationUpdate" -> {
                // Any real registration update makes the delayed poll unnecessary.
                if (hasRegisterChanged(fireGlobalEvent.param["status"] as Int)) {
                    myHandler.removeCallbacks(delayCheck)
                    updateRegister()
                }
            }
        }
    }


    private fun hasNetChanged(): Boolean {
        if (currentNet > 0 != Constants.CURRENT_NETWORK_STATE > 0) {
            currentNet = Constants.CURRENT_NETWORK_STATE
            return true
        }
        return false
    }

    private fun hasRegisterChanged(status: Int): Boolean {
        if (currentRegisterCode != status) {
            currentRegisterCode = status
            return true
        }
        return false
    }

    private fun updateRegister() {
        // No network takes priority over any registration code.
        if (currentNet <= 0) {
            changeType(ERROR.NETWORK)
        } else {
            when (currentRegisterCode) {
                1//1注册中
                -> {
                    // While an error banner is up, status 1 keeps showing the account error rather
                    // than flipping back to connecting.
                    if (code == ERROR.ACCOUNT || code == ERROR.NETWORK) {
                        changeType(ERROR.ACCOUNT)
                    } else {
                        if (code != ERROR.IN_PROGRESS) {
                            listener?.onSipState(ERROR.IN_PROGRESS)
                            showConnecting(true)
                        }
                        changeType(ERROR.IN_PROGRESS)
                    }
                }
                2//2注册成功
                -> {
                    changeType(ERROR.OK)
                }
                else//其他，包括错误码
                -> {
                    changeType(ERROR.ACCOUNT)
                }
            }
        }

    }

    // Every state except IN_PROGRESS stops the spinner and reports ERROR.OK to the listener.
    // IN_PROGRESS leaves the spinner as it is and hides both banners.
    private fun changeType(code: ERROR) {
        this.code = code
        if (this.code != ERROR.IN_PROGRESS) {
            listener?.onSipState(ERROR.OK)
            showConnecting(false)
        }
        when (code) {
            ERROR.OK, ERROR.IN_PROGRESS -> {
                llNetworkError.visibility = View.GONE
                llAccountError.visibility = View.GONE
            }
            ERROR.NETWORK -> {
                llNetworkError.visibility = View.VISIBLE
                llAccountError.visibility = View.GONE
            }
            ERROR.ACCOUNT -> {
                llNetworkError.visibility = View.GONE
                llAccountError.visibility = View.VISIBLE
            }
        }
    }

    private fun showConnecting(flag: Boolean) {
        llConnecting.visibility = if (flag) View.VISIBLE else View.GONE
        if (flag) {
            showConnecting()
        } else {
            hideConnecting()
        }
    }

    // Reads the network and registration state directly instead of waiting for events. If still
    // connecting, it reports IN_PROGRESS and starts the spinner.
    private fun checkAccount() {
        currentNet = Constants.CURRENT_NETWORK_STATE
        currentRegisterCode = SipPhoneUtil.getCurrentLinphoneState()
        updateRegister()
        if (code == ERROR.IN_PROGRESS) {
            listener?.onSipState(ERROR.IN_PROGRESS)
            showConnecting(true)
        }
    }

    fun setOnExceptionListener(onExceptionListener: OnExceptionListener?) {
        this.listener = onExceptionListener
    }

    // Resets the angle so each run of the spinner starts from 0 degrees.
    private fun showConnecting() {
        connectingDegree = 0f
        objHandler.post(connectRunnable)
    }

    private fun getRotate(): Animation {
        // Rotates about the image centre from the current angle by 36 degrees, e.g. 0 to 36, then
        // 36 to 72. fillAfter holds the end angle between steps.
        val animation = RotateAnimation(connectingDegree, connectingDegree + 36, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.fillAfter = true
        connectingDegree += 36f
        return animation
    }

    /**
     * 停止动画
     */
    private fun hideConnecting() {
        objHandler.removeCallbacks(connectRunnable)
        connectImage.clearAnimation()
    }


    interface OnExceptionListener {
        fun onSipState(code: ERROR)
    }

}
