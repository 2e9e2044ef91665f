/*
 * Runs the login screen, where the user logs in with a phone number or an email address and a
 * password. On start it restores the saved login mode, country code and number from the stored
 * user info, and it requests location, storage, phone-state and audio permissions. A granted
 * phone-state permission fills in the IMEI. The login button stays enabled only while both fields
 * hold text, and any edit clears the error tip. Tapping login copies the fields into number and
 * password and passes them, with the country code and the mode, to LoginPresenter. Results from
 * the country picker (request 0xC9) and from request code 200 come back through onActivityResult.
 */
package com.lansatra.simbox.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.LoginPresenter
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.KeyboardUtils
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.dip2px
import com.lansatra.simbox.util.filterSpace
import com.lansatra.simbox.util.filterSpaceAndLimitLength
import com.lansatra.simbox.util.getScreenHeight
import com.lansatra.simbox.util.hideSoftInput
import com.lansatra.simbox.util.readyGoForResult
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseMvpActivity<LoginActivity, LoginPresenter>() {

    override fun getPresenterClass(): Class<LoginPresenter> {
        return LoginPresenter::class.java
    }

    // Whether the password is shown in plain text. Only showPwd(Boolean) writes it, and the eye
    // button toggles from its current value.
    private var showPassWord: Boolean = false
    internal var mRxPermissions: RxPermissions? = null
    // Current login mode. Its toString() is compared with the saved login type in initView and is
    // sent to the presenter as the login type.
    var mType: TYPE = TYPE.PHONE
    // @get:JvmName renames the generated getters (for example imeiValue) because the explicit
    // getImei-style functions below would otherwise have the same JVM signatures and clash.
    @get:JvmName("imeiValue")
    var imei: String? = null
    @get:JvmName("initialPhoneNumValue")
    var initialPhoneNum: String? = null
    // Defaults to "86". The saved country code replaces it when non-empty, and so does the country
    // picker's result.
    @get:JvmName("countryCodeValue")
    var countryCode = "86"
    // Snapshot of edNumber taken when login is tapped, not kept in sync while typing. changeDevice
    // forwards this same snapshot.
    @get:JvmName("numberValue")
    var number = ""
    // LoginPresenter reads these through getters.
    fun getImei() = imei
    fun getInitialPhoneNum() = initialPhoneNum
    fun getCountryCode() = countryCode
    fun getNumber() = number
    var password = ""

    override fun initView(savedInstanceState: Bundle?) {
        val activity = this
        // Also refreshed by onNewIntent when the activity is reused.
        initialPhoneNum = intent.getStringExtra("TEL_PHONE_INTENT")
        StatusBarUtil.StatusBarLightMode(activity)
        // A saved value that matches neither mode, or is null, keeps the PHONE default.
        val savedLoginType = DataTransfer.getUserInfo().loginType
        if (savedLoginType == TYPE.PHONE.toString()) {
            mType = TYPE.PHONE
        } else if (savedLoginType == TYPE.EMAIL.toString()) {
            mType = TYPE.EMAIL
        }
        // switchLoginType empties both fields, so it has to run before the stored user code is put
        // into edNumber further down. In the reverse order the restored number would be wiped.
        switchLoginType(mType)

        // On this one device model the navigation bar is forced to black.
        if (android.os.Build.MODEL.equals("MIX 2S")) {
            window.navigationBarColor = Color.BLACK
        }
        // Request code 0xC9 routes the picked country back into the 0xC9 branch of
        // onActivityResult.
        llCountry.setOnClickListener {
            readyGoForResult(this@LoginActivity, Intent(this@LoginActivity, SelectCountryCodeActivity::class.java), 0xC9)
        }
        // The country code is sent even in email mode. number and password are stored on the
        // activity so changeDevice can reuse them.
        login.setOnClickListener {
            hideSoftInput(this@LoginActivity, login)
            number = edNumber.text.toString()
            password = edPwd.text.toString()
            mPresenter?.login(countryCode, number, password, mType.toString())
        }
        // Register and forgot-password both open AccountOperateActivity and differ only in the
        // TYPE extra.
        tvRegister.setOnClickListener {
            val intent = Intent(mActivity, AccountOperateActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putString(VerCodeActivity.TYPE, VerCodeActivity.TYPE_REGISTER)
                })
            }
            startActivity(intent)
        }
        tvForgotPwd.setOnClickListener {
            val intent = Intent(mActivity, AccountOperateActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putString(VerCodeActivity.TYPE, VerCodeActivity.TYPE_FORGOT_PWD)
                })
            }
            startActivity(intent)
        }
        // Clears both fields and drops back to a masked password before returning focus to the
        // number field.
        deleteNumber.setOnClickListener {
            edNumber.setText("")
            edPwd.setText("")
            showPwd(false)
            edNumber.requestFocus()
        }
        showPwd.setOnClickListener {
            val b = !showPassWord
            showPwd(b)
        }
        // The login button is enabled at full opacity only when both number and password are
        // non-empty, and dimmed to 0.4 otherwise. The clear button shows only while the number has
        // text.
        edNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val f = s?.isNotEmpty()!!
                val l = edPwd.text.isNotEmpty()
                deleteNumber.visibility = if (f) View.VISIBLE else View.GONE
                login.isEnabled = f && l
                login.alpha = if (f && l) 1f else 0.4f
                setErrorText("")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // The password watcher is held in a field so setPwdIsNull can detach and reattach it.
        edPwd.addTextChangedListener(edPwdWatcher)
        edNumber.filterSpace()
        edPwd.filterSpaceAndLimitLength(16)

        // scroll the content up while the soft keyboard is shown
        KeyboardUtils.catchKeyBoard(activity, object : KeyboardUtils.OnKeyBoardListener {
            // Lifts the content by a third of the keyboard height minus 50dp, or minus only 24dp
            // while the error tip is visible, so the tip is pushed higher. For example, with a
            // 900px keyboard and dip2px giving 150 and 72, the scroll is 150px or 228px. A null
            // isShow changes nothing.
            override fun onKeyBoardShow(isShow: Boolean?, keyBoardHeight: Int) {
                Log.e("info", "heightDifference:" + keyBoardHeight + "  " + getScreenHeight(this@LoginActivity))
                if (isShow == true) {
                    if (tvErrorTip.visibility == View.GONE) {
                        contentView.scrollTo(0, (keyBoardHeight) / 3 - dip2px(this@LoginActivity, 50f))
                    } else {
                        contentView.scrollTo(0, (keyBoardHeight) / 3 - dip2px(this@LoginActivity, 24f))
                    }
                } else if (isShow == false) {
                    contentView.scrollTo(0, 0)
                }
            }
        })

        // An empty or missing saved country code keeps the current value.
        if (!DataTransfer.getUserInfo().countryCode.isNullOrEmpty()) this.countryCode = DataTransfer.getUserInfo().countryCode
        tvCountryCode.text = "+" + this.countryCode
        edNumber.setText(DataTransfer.getUserInfo().userCode)
        //if the number isn't empty, turn focus to edPwd
        if (edNumber.text.isNotEmpty()) edPwd.requestFocus()

        // requestEachCombined emits one result for the whole list, granted only if every
        // permission was granted. Every branch ends in requestPhoneState, and only a full grant
        // also re-runs checkPermission.
        this.mRxPermissions = RxPermissions(mActivity)
        mRxPermissions?.setLogging(true)
        mRxPermissions?.requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO)
                ?.subscribe { permission ->
                    if (permission.granted) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkPermission()
                        }
                        requestPhoneState()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        requestPhoneState()
                    } else {
                        requestPhoneState()
                    }
                }

        // Runs at once on API 23 and later, before the request above has answered. It only logs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission()
        }

        // A stored key_display_logout flag opens DialogActivity with the logout type as a new
        // task.
        if (SharedPreferencesUtils.getBoolean(this, "key_display_logout", false)) {
            Intent(this@LoginActivity, DialogActivity::class.java).apply {
                putExtra("type", DialogActivity.TYPE_LOGOUT)
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        }

        // Toggles between PHONE and EMAIL, and any other mode stays as it is. Each switch clears
        // both fields through switchLoginType.
        loginType.setOnClickListener {
            mType = when (mType) {
                TYPE.PHONE -> {
                    TYPE.EMAIL
                }
                TYPE.EMAIL -> {
                    TYPE.PHONE
                }
                else -> {
                    mType
                }
            }
            switchLoginType(mType)
        }

        toDebugSetting()
    }

    // Only initialPhoneNum is refreshed. The fields, the mode and the country code keep their
    // current state.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        initialPhoneNum = intent.getStringExtra("TEL_PHONE_INTENT")
    }

    // Only logs which storage permissions are missing and requests nothing. The API 23 guard is
    // needed because Activity.checkSelfPermission exists only from that level.
    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkPermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Timber.e("Manifest.permission.WRITE_EXTERNAL_STORAGE not has")
            Log.e("checkPermission", "Manifest.permission.WRITE_EXTERNAL_STORAGE not has")
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Timber.e("Manifest.permission.READ_EXTERNAL_STORAGE not has")
            Log.e("checkPermission", "Manifest.permission.READ_EXTERNAL_STORAGE not has")
        }
    }

    // Mirrors the number watcher, but toggles the eye button instead of the clear button.
    var edPwdWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val f = edNumber.text.isNotEmpty()
            val l = s?.isNotEmpty()!!
            showPwd.visibility = if (l) View.VISIBLE else View.GONE
            login.isEnabled = f && l
            login.alpha = if (f && l) 1f else 0.4f
            setErrorText("")
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    // Swaps edPwd between the visible and the masked input types. It then puts the cursor back at
    // the end of the text after the type change.
    private fun showPwd(ifShow: Boolean) {
        showPassWord = ifShow
        if (showPassWord) {
            showPwd.setImageResource(R.mipmap.show_pwd)
            edPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            edPwd.setSelection(edPwd.text.length)
        } else {
            showPwd.setImageResource(R.mipmap.hide_pwd)
            edPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            edPwd.setSelection(edPwd.text.length)
        }
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_login
    }

    // Request 200 shows a success or failure toast and reads the IMEI only when READ_PHONE_STATE
    // is held. Request 0xC9 takes COUNTRY_CODE as an int with 86 as the default. For example, 44
    // becomes "44" and is shown as "+44".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            200 -> {
                val hasPermission = PermissionManager.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
                ToastUtils.showShort(if (hasPermission) R.string.permissions_success else R.string.permissions_failure)
                if (hasPermission) {
                    imei = DeviceUtil.getIMEI(mContext)
                }
            }
            0xC9 -> {
                if (resultCode == Activity.RESULT_OK) {
                    this.countryCode = (data?.getIntExtra("COUNTRY_CODE", 86)).toString()
                    tvCountryCode.text = "+" + this.countryCode
                }
            }
        }
    }

    // On success the IMEI is stored. Failure and a rationale request both send the user to the app
    // settings with the same message.
    fun requestPhoneState() {
        PermissionManager.requestPhoneState(this, object : PermissionManager.PermissionCallBack {
            override fun successful() {
                imei = DeviceUtil.getIMEI(mContext)
            }

            override fun failed() {
                PermissionManager.goToGrantedPermission(this@LoginActivity, getString(R.string.Please_read_cell_status_permission_in_application_settings_permission), false, false)
            }

            override fun shouldShowRequestPermissionRationale() {
                PermissionManager.goToGrantedPermission(this@LoginActivity, getString(R.string.Please_read_cell_status_permission_in_application_settings_permission), false, false)
            }
        })
    }

    // Null or empty text hides the tip. Its visibility also picks the offset used when the
    // keyboard lifts the content.
    fun setErrorText(error: String?) {
        if (error.isNullOrEmpty()) {
            tvErrorTip.text = ""
            tvErrorTip.visibility = View.GONE
        } else {
            tvErrorTip.text = error
            tvErrorTip.visibility = View.VISIBLE
        }
    }

    // Opens VerCodeActivity in login mode with the country code, number and password captured at
    // the last login tap.
    fun changeDevice() {
        val intent = Intent(this, VerCodeActivity::class.java)
        intent.putExtra(VerCodeActivity.TYPE, VerCodeActivity.TYPE_LOGIN)
        intent.putExtra("countryCode", countryCode)
        intent.putExtra("number", number)
        intent.putExtra("password", password)
        startActivity(intent)
    }

    // The watcher is detached while the field is cleared, so the error tip and the login button's
    // last state are not reset by this change.
    fun setPwdIsNull() {
        edPwd.removeTextChangedListener(edPwdWatcher)
        edPwd.setText("")
        edPwd.addTextChangedListener(edPwdWatcher)
    }

    // Back moves the whole task to the background instead of finishing this screen.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Clearing the fields fires both watchers, which disables the login button. Email mode hides
    // the country row, its divider and the register and forgot links, and phone mode shows them
    // again.
    fun switchLoginType(type: TYPE) {
        edNumber.setText("")
        edPwd.setText("")
        edNumber.requestFocus()
        tvErrorTip.visibility = View.GONE

        when (type) {
            TYPE.EMAIL -> {
                typeTitle?.setText(R.string.login_with_email)
                loginType?.setText(R.string.login_with_phone)
                llCountry.visibility = View.GONE
                tvRegister.visibility = View.GONE
                tvForgotPwd.visibility = View.GONE
                llCountryDivider.visibility = View.GONE
                edNumber.setHint(R.string.email)
                edNumber.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            TYPE.PHONE -> {
                typeTitle?.setText(R.string.login_with_phone)
                loginType?.setText(R.string.login_with_email)
                llCountry.visibility = View.VISIBLE
                tvRegister.visibility = View.VISIBLE
                tvForgotPwd.visibility = View.VISIBLE
                llCountryDivider.visibility = View.VISIBLE
                edNumber.setHint(R.string.phone_number)
                edNumber.inputType = InputType.TYPE_CLASS_PHONE
            }
        }
    }

    // Tap counter and timestamp read and written by DebugSettingClickListener. curTime starts at
    // construction, so a first tap counts only if it comes within a second of that.
    var count = 0
    var curTime = System.currentTimeMillis()

    fun toDebugSetting() {
    }
}
