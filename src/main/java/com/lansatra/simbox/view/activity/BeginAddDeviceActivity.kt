/*
 * initView sets up the light status bar, the back arrow and two entries. The scan button asks for
 * the camera permission, and the IMEI button opens InputImeiBindDeviceActivity. When both the imei
 * and pwd extras are present, it posts a FireGlobalEvent named qrcode carrying them on the event
 * bus for that event's subscribers; with either one missing, nothing is posted.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.BeginAddDeivcePresenter
import com.lansatra.simbox.qrcode.zxing.activity.CaptureActivity
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.readyGo

/**
 * First binding of a box: scan its QR code or type its IMEI. Started with the extras "imei" and
 * "pwd" of a scanned code, it binds that box at once.
 */
class BeginAddDeviceActivity : BaseMvpActivity<BeginAddDeviceActivity, BeginAddDeivcePresenter>() {

    override fun getPresenterClass(): Class<BeginAddDeivcePresenter> = BeginAddDeivcePresenter::class.java

    override fun tellMeLayout(): Int = R.layout.activity_begin_add_device

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back, { onBackPressed() })
        mToolBar.setTitle(R.string.begin_add_device_title)
        findViewById<Button>(R.id.btnScanBox).setOnClickListener { requestCameraToBindDevice() }
        findViewById<Button>(R.id.btnInputImei).setOnClickListener {
            readyGo(Intent(this, InputImeiBindDeviceActivity::class.java))
        }
        val imei = intent.getStringExtra("imei")
        val pwd = intent.getStringExtra("pwd")
        // Both values are needed; a code carrying only one of them is ignored here.
        if (imei != null && pwd != null) {
            EventBusUtil.post(FireGlobalEvent("qrcode", mapOf("imei" to imei, "pwd" to pwd)))
        }
    }

    private fun requestCameraToBindDevice() {
        // Only a granted permission opens the scanner and closes this screen; the other two
        // callbacks leave it open.
        PermissionManager.requestCamera(this, object : PermissionManager.PermissionCallBack {
            override fun successful() {
                // The scanner opens a new one of this screen with the code, so this one closes.
                startActivityForResult(Intent(this@BeginAddDeviceActivity, CaptureActivity::class.java), 123)
                finish()
            }

            // A denial and a needed rationale are handled alike: both call goToGrantedPermission
            // with the same camera-unavailable text and the same flags.
            override fun failed() {
                val desc = SimboxApp.getInstance().getString(R.string.permission_camera_permission_unavailable_content)
                PermissionManager.goToGrantedPermission(this@BeginAddDeviceActivity, "", desc, true, true)
            }

            override fun shouldShowRequestPermissionRationale() {
                val desc = SimboxApp.getInstance().getString(R.string.permission_camera_permission_unavailable_content)
                PermissionManager.goToGrantedPermission(this@BeginAddDeviceActivity, "", desc, true, true)
            }
        })
    }
}
