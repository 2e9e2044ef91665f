/*
 * Screen where the user types an SMS verification code for the login, registration,
 * forgot-password or reset-password flows. initView reads the intent extras through initData, then
 * sends both the completed code and the resend button to the presenter, with a code type chosen by
 * flow. It also starts a 60-second countdown that keeps resend disabled. The public methods
 * restart the countdown, show an error, build a limit dialog or forward to PasswordActivity. In
 * the reset-after-logout flow, a code is requested on entry and every back action leads to
 * LoginActivity.
 */
package com.lansatra.simbox.view.activity

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.VerCodePresenter
import com.lansatra.simbox.util.CountryDetector
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.getRealNumber
import com.lansatra.simbox.util.readyGoThenFinish
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.view.custom.VerCodeView
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import kotlinx.android.synthetic.main.activity_vercode.*

class VerCodeActivity: BaseMvpActivity<VerCodeActivity, VerCodePresenter>() {

    // TYPE is the intent extra key, and it carries one of the five flow values; the field type is
    // compared against them everywhere.
    companion object {
        val TYPE_FORGOT_PWD = "TYPE_FORGOT_PWD"
        val TYPE_REGISTER = "TYPE_REGISTER"
        val TYPE_LOGIN = "TYPE_LOGIN"
        val TYPE_RESET_PWD = "TYPE_RESET_PWD"
        val TYPE_RESET_PWD_WHEN_LOGOUT = "TYPE_RESET_PWD_WHEN_LOGOUT"  //登录成功后登出 需要重置密码 所以 从登录页跳过来
        val TYPE = "TYPE"

    }

    var time : Int = 60

    var countryCode = ""
    var country=""
    var number = ""
    var type = ""
    var password = ""
    // Holds the last complete code from the code view, so toPassWord can forward it after
    // verification.
    private var smsCode = ""
    private var mCountDownTimer : CountDownTimer? = null

    override fun getPresenterClass(): Class<VerCodePresenter> {
        return VerCodePresenter::class.java
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_vercode
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.hiddenDivider()
        mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener {
            processBack()
        })

        // Fires once all digits are entered. Forgot and reset flows verify with code type "2" and
        // registration with "1". Login skips separate verification and calls login with the stored
        // password. An unmatched type does nothing.
        vercode.setOnInputCompleteListener(object : VerCodeView.OnInputCompleteListener{
            override fun onComplete(code: String) {
                smsCode = code

                when(type) {
                    TYPE_FORGOT_PWD ,
                    TYPE_RESET_PWD ,
                    TYPE_RESET_PWD_WHEN_LOGOUT  -> {
                        /**
                         * 2-通用验证码
                         */
                        mPresenter?.verifySmsVerificationCode(countryCode, "2", number, smsCode)
                    }

                    TYPE_REGISTER -> {
                        /**
                         * 注册验证码
                         */
                        mPresenter?.verifySmsVerificationCode(countryCode, "1", number, smsCode)
                    }
                    TYPE_LOGIN -> {

                        mPresenter?.login(countryCode, number, password, smsCode)
                    }
                }

            }

        })

        // Resend uses the same type mapping as verification, and login also requests type "2".
        tvGetCode.setOnClickListener {
            when(type) {
                TYPE_FORGOT_PWD,
                TYPE_RESET_PWD,
                TYPE_RESET_PWD_WHEN_LOGOUT -> {
                        /**
                         * 2-通用验证码
                         */
                        mPresenter?.getSmsVerificationCode(countryCode, "2", number)
                }

                TYPE_REGISTER -> {

                    /**
                     * 注册验证码
                     */
                    mPresenter?.getSmsVerificationCode(countryCode,"1",number)
                }

                TYPE_LOGIN -> {
                    mPresenter?.getSmsVerificationCode(countryCode, "2", number)
                }
            }

        }

        // Must run before the checks below, because type, countryCode and number stay empty until
        // initData fills them.
        initData()

        if (type == TYPE_RESET_PWD_WHEN_LOGOUT) {
            // Only the reset-after-logout flow asks for a code without a tap, since the user
            // arrives here directly from login.
            mPresenter?.getSmsVerificationCode(countryCode, "2", number, false)
        }

        // Starting at once keeps resend disabled for the first 60 seconds after opening.
        startCountDown()
    }

    // The toolbar back goes through the same rule as onBackPressed, so both routes behave the same
    // in the reset-after-logout flow.
    private fun processBack() {
        if (type == TYPE_RESET_PWD_WHEN_LOGOUT) {
            readyGoThenFinish(this, Intent(this, LoginActivity::class.java))
        } else {
            onBackPressed()
        }
    }

    // For the reset-after-logout flow, back opens LoginActivity and finishes this screen instead
    // of returning to the previous one.
    override fun onBackPressed() {
        if (type == TYPE_RESET_PWD_WHEN_LOGOUT) {
            readyGoThenFinish(this, Intent(this, LoginActivity::class.java))
        } else {
            super.onBackPressed()
        }
    }

    private fun initData() {


        countryCode = intent.getStringExtra("countryCode")
        number = intent.getStringExtra("number")
        type = intent.getStringExtra(TYPE)

        // For example, "86" and "13800000000" give "+8613800000000". The leading plus lets parse
        // work with an empty region.
        val phoneNumber :String ="+$countryCode$number"
        val phoneNumberUtil : PhoneNumberUtil = PhoneNumberUtil.getInstance()
        if (phoneNumber.startsWith("+")) {
            val phone : Phonenumber.PhoneNumber = phoneNumberUtil.parse(phoneNumber, "")
            // parsed country code is only used for display
            val countryCode = phone.countryCode

            // API 21 and above formats for the detected current country. Older versions use the
            // one-argument formatNumber. A null or empty result falls back to "+<parsed code> "
            // followed by getRealNumber(number, null).
            if (Build.VERSION.SDK_INT >= 21) {
                val countryDetector = CountryDetector.getInstance(mContext)
                val countryIso = countryDetector.currentCountryIso
                val formatted = PhoneNumberUtils.formatNumber(phoneNumber, countryIso)
                if (formatted == null || TextUtils.isEmpty(formatted)) {
                    tvNumber.text = "+$countryCode " + getRealNumber(number, null)
                } else {
                    tvNumber.text = formatted
                }
            } else {
                val formatted = PhoneNumberUtils.formatNumber(phoneNumber)
                if (formatted == null || TextUtils.isEmpty(formatted)) {
                    tvNumber.text = "+$countryCode " + getRealNumber(number, null)
                } else {
                    tvNumber.text = formatted
                }
            }


        } else {
            tvNumber.text = "+$countryCode " + getRealNumber(number, null)

        }


        // Sets the title per flow. Login also reads password for the login call, and registration
        // reads country for toPassWord. Other flows leave both empty.
        when(type) {
            TYPE_LOGIN -> {
                tvTitle.setText(R.string.vercode_title_message)
                password = intent.getStringExtra("password")
            }

            TYPE_REGISTER -> {
                tvTitle.setText(R.string.vercode_input_tip)
                country = intent.getStringExtra("country")
            }

            TYPE_FORGOT_PWD -> {
                tvTitle.setText(R.string.vercode_input_tip)
            }

            TYPE_RESET_PWD -> {
                tvTitle.setText(R.string.vercode_title_message)
            }

            TYPE_RESET_PWD_WHEN_LOGOUT -> {
                tvTitle.setText(R.string.vercode_title_message)
            }
        }

    }

    // Hides any earlier error and restarts the countdown, disabling resend again.
    fun toSmsSucess(){
        tvErrorTip.visibility = View.INVISIBLE
        startCountDown()
    }

    // Returns the dialog without showing it. Its single button runs processBack, so it leaves the
    // screen the same way as back.
    fun getVerCodeOverTimes(): Dialog? {
        return DialogUtil.createOneButtonDialog(this,"", getString(R.string.vercode_get_over_times), object : DialogUtil.OnClickYesListener{
            override fun onClickYes() {
                processBack()
            }
        },false,false)
    }

    fun startCountDown() {
        tvGetCode.isEnabled = false // 禁止继续点击
        // Counts 60000 ms in 1000 ms ticks. For example, 45000 ms remaining displays "45" through
        // vercode_get_later in grey. onFinish restores the label, the blue colour and clicking.
        mCountDownTimer = object : CountDownTimer(60*1000,1000){
            override fun onFinish() {
                tvGetCode.setText(R.string.vercode_get)
                tvGetCode.isEnabled = true // 允许继续点击
                tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.blue_text_color))
            }

            override fun onTick(millisUntilFinished: Long) {
                tvGetCode.text = String.format(getString(R.string.vercode_get_later), (millisUntilFinished / 1000).toString())
                tvGetCode.isEnabled = false // 禁止继续点击
                tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.light_text_color))
            }

        }.start()
    }

    // Cancelling stops pending ticks from touching views after the activity is gone.
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
    }

    // Clears the entered digits so a fresh code must be typed, which fires onComplete again.
    fun showError(msg : String){
        tvErrorTip.text = msg
        tvErrorTip.visibility = View.VISIBLE
        vercode.clearCodes()
    }

    /**
     * 跳转到设置密码
     */
    fun toPassWord(){
        // country is only filled in the registration flow and is an empty string otherwise.
        // readyGoThenFinish removes this screen, so back from PasswordActivity does not return
        // here.
        val intent = Intent(this@VerCodeActivity, PasswordActivity::class.java)
        intent.putExtra(TYPE, type)
        intent.putExtra("countryCode", countryCode)
        intent.putExtra("country",country)
        intent.putExtra("number", number)
        intent.putExtra("smsCode", smsCode)
        readyGoThenFinish(this, intent)
    }
}
