/*
 * Lets the user bind a device by typing its box IMEI and password, or by scanning a QR code
 * instead. Two text watchers keep the done button enabled only while both fields are non-blank
 * after trimming. A click on that button passes the trimmed values to the presenter's bindDevice.
 * The scan icon first asks for camera permission through PermissionManager; on grant it opens
 * CaptureActivity and closes this screen, and on refusal it calls goToGrantedPermission with the
 * camera-unavailable message.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.InputImeiBindDevicePresenter
import com.lansatra.simbox.qrcode.zxing.activity.CaptureActivity
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils

/**
 * Serves as the click listener for the scan icon and the done button, while the back icon is given
 * its own anonymous listener.
 */
class InputImeiBindDeviceActivity : BaseMvpActivity<InputImeiBindDeviceActivity, InputImeiBindDevicePresenter>(),
    View.OnClickListener {

    override fun getPresenterClass(): Class<InputImeiBindDevicePresenter> {
        return InputImeiBindDevicePresenter::class.java
    }


    override fun tellMeLayout(): Int {
        return R.layout.activity_input_imei_bind_device
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.ivScanQr).setOnClickListener(this)
        val etMARP: EditText = findViewById(R.id.mEtBoxImei)
        etMARP.addTextChangedListener(object : TextWatcher {
            override
            fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override
            fun afterTextChanged(s: Editable?) {
                // Empty text disables the button at once without reading the other field. Any
                // other text goes through checkInput, because the other field may still be blank,
                // or this one may hold only spaces: typing "  " reaches checkInput, trims to ""
                // and leaves the button disabled.
                if (s == null || s.isEmpty()) {
                    val btnMARD: Button = findViewById(R.id.mBtnDone)
                    btnMARD.isEnabled = false
                } else {
                    checkInput()
                }
            }
        })

        val mAddApnRp: EditText = findViewById(R.id.mEtBoxPwd)
        mAddApnRp.addTextChangedListener(object : TextWatcher {
            override
            fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override
            fun afterTextChanged(s: Editable?) {
                // Follows the same rule as the IMEI watcher, so an edit in either field
                // re-evaluates both fields together.
                if (s == null || s.isEmpty()) {
                    val btnMARD: Button = findViewById(R.id.mBtnDone)
                    btnMARD.isEnabled = false
                } else {
                    checkInput()
                }
            }
        })

        findViewById<Button>(R.id.mBtnDone).setOnClickListener(this)
    }

    /**
     * Enables the done button only if both fields are non-empty after trimming. For example, IMEI
     * "  " with password "1234" leaves the button disabled, while IMEI "86" with password " 1 "
     * enables it.
     */
    fun checkInput() {
        val imeiRP: EditText = findViewById(R.id.mEtBoxImei)
        val imei = imeiRP.text.toString().trim()
        val pwdRP: EditText = findViewById(R.id.mEtBoxPwd)
        val password = pwdRP.text.toString().trim()
        if (!TextUtils.isEmpty(imei)
            && !TextUtils.isEmpty(password)
        ) {
            findViewById<Button>(R.id.mBtnDone).isEnabled = true
        } else {
            findViewById<Button>(R.id.mBtnDone).isEnabled = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.mBtnDone -> {
                //bind device
                val imeiRP: EditText = findViewById(R.id.mEtBoxImei)
                val imei = imeiRP.text.toString().trim()
                val pwdRP: EditText = findViewById(R.id.mEtBoxPwd)
                val password = pwdRP.text.toString().trim()
                // If the presenter is not set, the safe call skips binding and nothing is shown to
                // the user.
                mPresenter?.bindDevice(imei, password)
            }
            R.id.ivScanQr -> {
                requestCameraToBindDevice()
            }
            else -> {
            }
        }
    }

    /**
     * Reports failures as a short toast through ToastUtils.
     */
    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }

    fun requestCameraToBindDevice() {
        PermissionManager.requestCamera(
            this,
            object : PermissionManager.PermissionCallBack {
                override fun successful() {
                    startCapture()
                }

                // A plain refusal and the rationale case both make this same goToGrantedPermission
                // call with the camera-unavailable text.
                override fun failed() {
                    PermissionManager.goToGrantedPermission(
                        mActivity as Activity,
                        "",
                        SimboxApp.getInstance().getString(R.string.permission_camera_permission_unavailable_content),
                        true,
                        true
                    )

                }

                override fun shouldShowRequestPermissionRationale() {
                    PermissionManager.goToGrantedPermission(
                        mActivity as Activity,
                        "",
                        SimboxApp.getInstance().getString(R.string.permission_camera_permission_unavailable_content),
                        true,
                        true
                    )
                }
            }
        )
    }

    private fun startCapture() {
        // Request code 123 tags the scan request, and calling finish right after launch removes
        // this screen from the back stack.
        startActivityForResult(Intent(this, CaptureActivity::class.java), 123)
        finish()
    }

    /**
     * No toolbar is needed here, because the layout supplies its own back icon.
     */
    override fun needToolBar(): Boolean {
        return false
    }

}
