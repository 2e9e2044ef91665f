/*
 * Collects a new password and passes it to PasswordPresenter. Registration asks for it once; the
 * forgot and reset flows ask for it twice. initView reads the account data from the launching
 * Intent and picks the one- or two-field layout from type. The text watchers strip spaces and call
 * checkPwd on every edit, and checkPwd enables mBtnDone and stores password only when the input is
 * valid. onClick sends a reset or register call to the presenter, and sucess then either logs in
 * or posts a sticky global event. imei is filled in only after READ_PHONE_STATE is granted.
 */
package com.lansatra.simbox.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.keyboard.KeyboardType
import com.lansatra.simbox.keyboard.SecurityConfigure
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.PasswordPresenter
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils

import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_password.*

class PasswordActivity : BaseMvpActivity<PasswordActivity, PasswordPresenter>(), View.OnClickListener{
    override fun getPresenterClass(): Class<PasswordPresenter> {
        return PasswordPresenter::class.java
    }
    var countryCode: String = ""
    var country: String = ""
    var number: String = ""
    var type: String = ""
    var password: String = ""
    private lateinit var smsCode: String
    // Stays empty until the phone-state permission is granted, and login sends whatever value it
    // holds at that moment.
    var imei: String = ""

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        SecurityConfigure().setDefaultKeyboardType(KeyboardType.LETTER)
        countryCode = intent.getStringExtra("countryCode")
        number = intent.getStringExtra("number")
        type = intent.getStringExtra(VerCodeActivity.TYPE)
        smsCode = intent.getStringExtra("smsCode")

        // The three reset types show a confirmation field. Any other type, including register,
        // hides it and also reads country, which only registerUser uses.
        if (type==VerCodeActivity.TYPE_FORGOT_PWD || type == VerCodeActivity.TYPE_RESET_PWD || type == VerCodeActivity.TYPE_RESET_PWD_WHEN_LOGOUT){
            LLPwdAgain.visibility = View.VISIBLE
            mTvPassword.text = getString(R.string.please_setting_new_password)
        }else{
            country = intent.getStringExtra("country")
            LLPwdAgain.visibility = View.GONE
            mTvPassword.text = getString(R.string.please_setting_password)
        }

        // Checked shows the password as plain text and unchecked masks it. isSelected mirrors the
        // checked state.
        mTbPwd?.setOnCheckedChangeListener { _, b ->
            if (b){
                tvPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                mTbPwd.isSelected = true
            } else {
                tvPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                mTbPwd.isSelected = false
            }
            // Puts the cursor back at the end of the text after the display mode switches.
            tvPwd.setSelection(tvPwd.text.toString().length)
        }
        // Same toggle behaviour as above, for the confirmation field.
        mTbAgain?.setOnCheckedChangeListener { _, b ->
            if (b){
                tvPwdAgain.transformationMethod = HideReturnsTransformationMethod.getInstance()
                mTbAgain.isSelected = true
            } else {
                tvPwdAgain.transformationMethod = PasswordTransformationMethod.getInstance()
                mTbAgain.isSelected = false
            }
            tvPwdAgain.setSelection(tvPwdAgain.text.toString().length)
        }
        tvPwd.addTextChangedListener(object:TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Removes every space, so "ab c" becomes "abc". The setText below fires this
                // watcher again, but that pass finds no spaces and does not set the text again.
                val filter = s.toString().replace(" ", "")
                if (s.toString()!=filter){
                    tvPwd.setText(filter)
                    tvPwd.setSelection(filter.length)
                }
                // The show/hide toggle is only offered while the field has content.
                if (filter.isEmpty()){
                    mTbPwd.visibility = View.GONE
                }else{
                    mTbPwd.visibility = View.VISIBLE
                }
                // Revalidates on every edit, so the button state always tracks both fields.
                checkPwd()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Same filtering as the first field. Editing either field rechecks both, so a match can be
        // reached from either side.
        tvPwdAgain.addTextChangedListener(object:TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val filter = s.toString().replace(" ", "")
                if (s.toString()!=filter){
                    tvPwdAgain.setText(filter)
                    tvPwdAgain.setSelection(filter.length)
                }
                if (filter.isEmpty()){
                    mTbAgain.visibility = View.GONE
                }else{
                    mTbAgain.visibility = View.VISIBLE
                }
                checkPwd()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Leaves without setting a result.
        ivBack.setOnClickListener {
            finish()
        }
        mBtnDone.setOnClickListener(this)
        // Requested on every initView so that imei can be ready before the post-registration
        // login.
        requestPhoneState()
    }
    fun requestPhoneState(){
        PermissionManager.requestPhoneState(this, object : PermissionManager.PermissionCallBack{
            override fun successful() {
                imei = DeviceUtil.getIMEI(mContext)
                Log.e("info","imei:" + imei)
            }

            override fun failed() {
                // Denial and the rationale case both send the user to the app settings with the
                // same message.
                PermissionManager.goToGrantedPermission(mActivity as Activity, getString(R.string.Please_read_cell_status_permission_in_application_settings_permission), false, false)
            }

            override fun shouldShowRequestPermissionRationale() {
                PermissionManager.goToGrantedPermission(mActivity as Activity, getString(R.string.Please_read_cell_status_permission_in_application_settings_permission), false, false)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Rechecks the permission on return, reports the outcome in a toast, and reads imei
            // only if the permission is granted.
            200 -> {
                val hasPermission = PermissionManager.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
                ToastUtils.showShort(if (hasPermission) R.string.permissions_success else R.string.permissions_failure)
                if (hasPermission) {
                    imei = DeviceUtil.getIMEI(mContext)
                    Log.e("info", "imei:$imei")
                }
            }
            201 ->{
                Log.e("info", "========${data?.getStringExtra("COUNTRY_CODE")}")
                if (resultCode == Activity.RESULT_OK) {
                    // The code arrives as an int extra and is stored as its decimal string, so 44
                    // becomes "44". If the extra is absent, 86 is used.
                    countryCode = data?.getIntExtra("COUNTRY_CODE", 86).toString()
                    tvCountryCode.text = countryCode
                }
            }
        }
    }

    /**
     * 验证密码是否输入正确
     */
    fun checkPwd(){
        // Both values are trimmed before validation. A length must be 6 to 16 inclusive, so
        // "abc12" (5) keeps the button disabled and "abc123" enables it. Register checks only the
        // first field; every other type also needs an identical confirmation. password is only
        // overwritten with a valid value.
        val pw =tvPwd.text.toString().trim()
        val pwAgin = tvPwdAgain.text.toString().trim()
        if (type == VerCodeActivity.TYPE_REGISTER){
            if (!TextUtils.isEmpty(pw) && pw.length>5 && pw.length<17) {
                mBtnDone.isEnabled = true
                password = pw
            } else{
                mBtnDone.isEnabled = false
            }
        }else{
            if (!TextUtils.isEmpty(pw) && !TextUtils.isEmpty(pwAgin) && pw == pwAgin && pw.length>5 && pw.length<17) {
                mBtnDone.isEnabled = true
                password = pw
            } else{
                mBtnDone.isEnabled = false
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.mBtnDone -> {
                // Reset types call resetPwd and register calls registerUser. Any other type value
                // does nothing on tap.
                if (type == VerCodeActivity.TYPE_FORGOT_PWD || type == VerCodeActivity.TYPE_RESET_PWD || type == VerCodeActivity.TYPE_RESET_PWD_WHEN_LOGOUT) {
                    mPresenter?.resetPwd(countryCode,number, password, smsCode)
                }else if (type == VerCodeActivity.TYPE_REGISTER){
                    mPresenter?.registerUser(smsCode, number, password, countryCode, country)
                }
            }
        }
    }
    // No toolbar is used; ivBack supplies the back action instead.
    override fun needToolBar(): Boolean {
        return false
    }

    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }

    // Forgot posts sticky event "10000001", and register logs in with the new credentials. Both
    // reset types post "10000002" and then log out. Being sticky, the event still reaches
    // subscribers that register later. Unlisted types do nothing.
    fun sucess() {
        when (type) {
            VerCodeActivity.TYPE_FORGOT_PWD -> {
                EventBus.getDefault().postSticky(FireGlobalEvent("10000001"))
            }
            VerCodeActivity.TYPE_REGISTER -> {
                login()
            }
            VerCodeActivity.TYPE_RESET_PWD, VerCodeActivity.TYPE_RESET_PWD_WHEN_LOGOUT -> {
                EventBus.getDefault().postSticky(FireGlobalEvent("10000002"))
                mPresenter?.logout()
            }
        }
    }
    fun login(){
        // Uses the password stored by checkPwd and the current imei, which may still be empty.
        mPresenter?.login(countryCode, number, password, imei)
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_password
    }

}
