/*
 * Collects a phone number and dial code, then asks the presenter for an SMS code, either for a
 * password reset or for registration, depending on the type extra of the launching intent. As the
 * user types, the text watcher strips spaces and enables the send button once more than four
 * characters remain. On send, checkPhone repeats the length check and also requires the number,
 * prefixed with "+" and the dial code, to parse with libphonenumber. The dial code starts at 86,
 * loadCountryCodeSucess sets it back to 86, and the country picker started with request 200
 * replaces it. toSmsVer forwards the type, dial code, region abbreviation and number to
 * VerCodeActivity.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.RegisterPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.widget.RxTextTool
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import kotlinx.android.synthetic.main.activity_account_operate.*

class AccountOperateActivity : BaseMvpActivity<AccountOperateActivity, RegisterPresenter>(), View.OnClickListener {

    // Set in initView from the intent and later compared with TYPE_FORGOT_PWD and TYPE_REGISTER to
    // pick the SMS purpose code.
    var type = ""
    private var mConuntryCode = "86"//国家号
    private var mConuntry = "CN"//国家缩写
    private var mTextWatcher: TextWatcher? = null
    override fun getPresenterClass(): Class<RegisterPresenter> {
        return RegisterPresenter::class.java
    }

    override fun needToolBar() = false

    override fun tellMeLayout() = R.layout.activity_account_operate

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        // Reading the type first lets the forgot-password flow hide the agreement text before
        // anything else is set up.
        type = intent.getStringExtra(VerCodeActivity.TYPE)
        if (type != null && type == VerCodeActivity.TYPE_FORGOT_PWD) {
            tvAgreement.visibility = View.GONE
        }

        mTextWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Spaces are removed and written back. setText runs this watcher once more with
                // the cleaned text, which then matches and causes no further setText. Example:
                // "138 0013" becomes "1380013", with the cursor moved to the end.
                val fixString = s.toString().replace(" ", "")
                if (s.toString() != fixString) {
                    etPhone.setText(fixString)
                    etPhone.setSelection(fixString.length)
                }
                if (s == null || s.isEmpty()) {
                    imgDelEtPhone.visibility = View.GONE
                    llPhoneError.visibility = View.GONE
                    mBtnGetSMSVerification.isEnabled = false
                } else {
                    imgDelEtPhone.visibility = View.VISIBLE
                    // Counts characters after space removal: "1234" keeps the button disabled and
                    // "12345" enables it. Any non-empty edit also hides an error shown earlier.
                    if (TextUtils.isEmpty(fixString) || fixString.length <= 4) {
                        mBtnGetSMSVerification.isEnabled = false
                    } else {
                        mBtnGetSMSVerification.isEnabled = true
                    }
                    llPhoneError.visibility = View.GONE

                }
            }

        }

        etPhone.addTextChangedListener(mTextWatcher)

        val agreementClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(mActivity, UserProtocolActivity::class.java)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }

        val privateClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(mActivity, UserProtocolActivity::class.java)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }

        // Without LinkMovementMethod the ClickableSpan in tvAgreement would not receive taps.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        // Builds a centered, bold prompt followed by the agreement title, which is colored and
        // opens UserProtocolActivity through agreementClickSpan without an underline.
        RxTextTool.getBuilder("")
                .setBold()
                .setAlign(Layout.Alignment.ALIGN_CENTER)
                .append(getString(R.string.You_agree_with_the_registrant))
                .append(getString(R.string.Registration_user_Agreement))
                .setForegroundColor(mActivity.resources.getColor(R.color.color_ff6db1df))
                .setClickSpan(agreementClickSpan)
                .into(tvAgreement)

        llSelectCountryCode.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        tvAgreement.setOnClickListener(this)
        imgDelEtPhone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                etPhone.setText("")
            }

        })
        mBtnGetSMSVerification.setOnClickListener(this)
        mPresenter?.loadCountryCode()
    }

    // Shows dial code 86 with its name looked up through the presenter, replacing any earlier
    // picker choice. mConuntry is left as it was.
    fun loadCountryCodeSucess() {
        var name = mPresenter?.loadCountryName(86)
        mConuntryCode = 86.toString()
        tvCountryName.text = name
        tvCountryCode.text = "+" + 86.toString()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.llSelectCountryCode -> {
                startActivityForResult(Intent(mContext, SelectCountryCodeActivity::class.java), 200)
            }
            R.id.mBtnGetSMSVerification -> {
                // An enabled button is no guarantee: checkPhone can still fail when the number
                // does not parse with the chosen dial code, and then the inline error is shown
                // instead.
                if (checkPhone()) {
                    val phoneNumber = etPhone.text.toString()
                    val phone = phoneNumber.trim()
                    // The presenter gets "2" for a password reset and "1" for registration. Any
                    // other type sends no request.
                    if (type == VerCodeActivity.TYPE_FORGOT_PWD) {
                        mPresenter?.getSmsVerificationCode(mConuntryCode, "2", phone)
                    } else if (type == VerCodeActivity.TYPE_REGISTER) {
                        mPresenter?.getSmsVerificationCode(mConuntryCode, "1", phone)
                    }
                } else {
                    llPhoneError.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 200 is the request code used when starting the country picker. A result without
            // COUNTRY_CODE falls back to 86.
            200 -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val name = data.getStringExtra("COUNTRY_NAME")
                    val conuntry_code = data.getIntExtra("COUNTRY_CODE", 86)
                    val ios2 = data.getStringExtra("IOS2")
                    mConuntryCode = conuntry_code.toString()
                    mConuntry = ios2
                    tvCountryName.text = name
                    tvCountryCode.text = "+${conuntry_code}"
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun checkPhone(): Boolean {
        val phoneNumber = etPhone.text.toString()
        // Unlike the watcher, this checks the raw text, so spaces count toward the length.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length <= 4) {
            return false
        } else {
            val phoneUtil = PhoneNumberUtil.getInstance()
            val numberProto: Phonenumber.PhoneNumber

            // Example: dial code 86 and "13800138000" give "+8613800138000". Because the region
            // passed to parse is empty, the leading "+" and the dial code alone decide the
            // country.
            var phone = "+" + mConuntryCode + phoneNumber
            if (!phone.startsWith("+")) {
                return false
            }
            try {
                // the number is valid as long as it can be parsed
                numberProto = phoneUtil.parse(phone, "")
                numberProto.countryCode
                return true
            } catch (e: Exception) {
                // Any parse exception, for example from letters or too few digits after the dial
                // code, counts as an invalid number.
                return false
            }

        }

    }

    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }

    // Passes the trimmed number under "number", the dial code under "countryCode" and the region
    // abbreviation under "country". The region stays "CN" unless the picker returned IOS2.
    fun toSmsVer() {
        val phoneNumber = etPhone.text.toString()
        val phone = phoneNumber.trim()
        val intent = Intent(this, VerCodeActivity::class.java)
        intent.putExtra(VerCodeActivity.TYPE, type)
        intent.putExtra("countryCode", mConuntryCode)
        intent.putExtra("country", mConuntry)
        intent.putExtra("number", phone)
        startActivity(intent)
    }
}
