/*
 * Builds in code a dialog the user cannot cancel, holding a title, a horizontal bar and a status
 * line. The caller calls show, reports progress through setProgress, ends with setUpdateSuccess or
 * setUpdateError, and then calls dissmiss.
 */
package com.lansatra.simbox.util

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lansatra.simbox.R

/**
 * Progress of a box firmware update (0..100), ending in success or failure.
 */
class DeviceUpdateDialog(context: Context) {
    val dialog: Dialog = Dialog(context, R.style.Dialog)
    /**
     * With max 100, the progress value is the percentage. For example, 37 fills the bar to 37% and
     * shows "37%".
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val tvStatus = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        val padding = context.dip2px(20f)
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.color.white)
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { setText(R.string.firmware_update); gravity = Gravity.CENTER })
            addView(progressBar)
            addView(tvStatus)
        }, android.view.ViewGroup.LayoutParams(context.dip2px(280f), android.view.ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.setCancelable(false)
    }

    fun show() = dialog.show()

    fun dissmiss() = dialog.dismiss()

    fun setProgress(progress: Int) {
        progressBar.progress = progress
        tvStatus.text = "$progress%"
    }

    /**
     * The bar stays at the last progress value; only the text changes.
     */
    fun setUpdateError() = tvStatus.setText(R.string.firm_version_update_failure)

    fun setUpdateSuccess() {
        // The bar is set to full even if the last reported progress was lower.
        progressBar.progress = 100
        tvStatus.setText(R.string.firm_version_update_successful)
    }
}
