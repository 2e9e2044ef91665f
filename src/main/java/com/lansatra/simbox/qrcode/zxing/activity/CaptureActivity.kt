/*
 * Runs a camera preview into a SurfaceView and checks each preview frame for a QR code until one
 * carries a box's JSON. The lifecycle and surface callbacks share hasSurface: onResume starts the
 * camera at once when the surface already exists and otherwise waits for surfaceCreated, while
 * onPause stops the camera every time so the device is released. Each frame goes through
 * onPreviewFrame, then decode, then onScanned. A valid code stops the camera before the next
 * screen is started and this one finishes.
 */
package com.lansatra.simbox.qrcode.zxing.activity

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.alibaba.fastjson.JSON
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lansatra.simbox.R
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.BaseActivity
import com.lansatra.simbox.view.activity.BeginAddDeviceActivity

/**
 * Scans the QR code of a box with the camera. The code holds the box's JSON {"imei":..,"pwd":..};
 * once read, BeginAddDeviceActivity binds that box. Any other code shows a tip and the scan goes on.
 */
class CaptureActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only while a camera is open. startCamera sets it and returns early when it is
     * already set, so a camera is never opened twice, and stopCamera clears it.
     */
    var camera: Camera? = null
        private set
    /**
     * Read once the camera is configured. Until then onPreviewFrame drops frames, because it needs
     * the width and height to decode.
     */
    private var previewSize: Camera.Size? = null
    private var hasSurface = false
    /**
     * One reader is used for every frame and reset after each attempt.
     */
    private val reader = QRCodeReader()
    private val hints = mapOf(DecodeHintType.TRY_HARDER to true)
    // The last wrong code is told once, not on every frame.
    private var lastWrongContent: String? = null

    override fun tellMeLayout(): Int = R.layout.activity_capture

    override fun initView(savedInstanceState: Bundle?) {
        mToolBar.showLeftImage(R.mipmap.back, { onBackPressed() })
        mToolBar.setTitle(R.string.capture_title)
    }

    override fun onResume() {
        super.onResume()
        val holder = findViewById<SurfaceView>(R.id.svCapture).holder
        // When returning from a pause with the surface intact, no surfaceCreated will come, so the
        // camera starts here.
        if (hasSurface) startCamera(holder) else holder.addCallback(this)
    }

    override fun onPause() {
        stopCamera()
        // While the surface exists the callback stays registered, so surfaceDestroyed can still
        // clear hasSurface. Otherwise it is removed, and onResume adds it again.
        if (!hasSurface) findViewById<SurfaceView>(R.id.svCapture).holder.removeCallback(this)
        super.onPause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (!hasSurface) {
            hasSurface = true
            startCamera(holder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The camera is not stopped here; onPause does that.
        hasSurface = false
    }

    private fun startCamera(holder: SurfaceHolder) {
        if (camera != null) return
        try {
            val c = Camera.open()
            // Camera.open() gives null when the device has no back-facing camera.
            if (c == null) {
                ToastUtils.showShort(R.string.capture_no_camera)
                finish()
                return
            }
            camera = c
            val params = c.parameters
            // Continuous focus is set only when listed, since setting an unsupported mode makes
            // setParameters fail.
            if (params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                c.parameters = params
            }
            previewSize = c.parameters.previewSize
            // Only the on-screen preview is turned to portrait; the frame bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            c.setDisplayOrientation(90)
            c.setPreviewDisplay(holder)
            c.setPreviewCallback(this)
            c.startPreview()
        } catch (e: Exception) {
            Timber.e(e.message)
            stopCamera()
            ToastUtils.showShort(R.string.capture_no_camera)
            finish()
        }
    }

    private fun stopCamera() {
        camera?.let {
            // The frame callback is removed before stopping and releasing, so no frame arrives for
            // a released camera.
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        val size = previewSize ?: return
        // The luminance plane is the first width*height bytes. For example, a 640x480 preview
        // needs at least 307200 bytes; a shorter buffer is skipped.
        if (data == null || data.size < size.width * size.height) return
        val content = decode(data, size.width, size.height) ?: return
        onScanned(content)
    }

    /**
     * Reads a QR code from the luminance (Y) plane of an NV21 frame; null when none is found.
     */
    private fun decode(data: ByteArray, width: Int, height: Int): String? {
        // The crop is the whole frame from its top-left corner, with no mirroring.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(source)), hints).text
        } catch (e: ReaderException) {
            // A frame without a readable code gives null, and the next frame is tried.
            null
        } finally {
            reader.reset()
        }
    }

    private fun onScanned(content: String) {
        // Text that is not JSON is treated like a JSON object without the keys.
        val json = try {
            JSON.parseObject(content)
        } catch (e: Exception) {
            null
        }
        val imei = json?.getString("imei")
        val pwd = json?.getString("pwd")
        // For example, {"imei":"123"} has no pwd, so it counts as a wrong code.
        if (imei.isNullOrEmpty() || pwd.isNullOrEmpty()) {
            // The same wrong code seen in successive frames shows the tip once; a different wrong
            // code shows it again.
            if (content != lastWrongContent) {
                lastWrongContent = content
                ToastUtils.showShort(R.string.capture_not_box_code)
            }
            return
        }
        // Stopping first releases the camera and ends the frame callbacks, so a later frame cannot
        // start a second launch.
        stopCamera()
        val intent = Intent(this, BeginAddDeviceActivity::class.java)
        intent.putExtra("imei", imei)
        intent.putExtra("pwd", pwd)
        startActivity(intent)
        finish()
    }
}
