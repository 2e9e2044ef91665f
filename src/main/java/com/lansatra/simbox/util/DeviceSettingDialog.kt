package com.lansatra.simbox.util

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lansatra.simbox.R

/**
 * Waiting dialog of a box's details screen while a setting or restart is sent to the box.
 */
class DeviceSettingDialog(activity: Activity) : Dialog(activity, R.style.Dialog) {
    private val tvMessage = TextView(activity)

    init {
        val padding = activity.dip2px(24f)
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundResource(R.color.white)
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(activity))
            addView(tvMessage)
        })
        // Back and outside touches cannot close the wait. The code that shows it must dismiss it.
        setCancelable(false)
    }

    /**
     * Shows the dialog with the operation under way.
     */
    fun show(message: String?) {
        // The text is set before showing, so the first frame already has it. A null message shows
        // an empty line.
        tvMessage.text = message
        show()
    }
}
