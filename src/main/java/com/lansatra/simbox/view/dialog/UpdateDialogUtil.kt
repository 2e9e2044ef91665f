/*
 * Builds and shows a version-update dialog from an inflated layout, where the description text,
 * the force flag and the listener decide which views appear, how the two buttons act and whether
 * the back key can close it. The window is sized to 70% of the screen width and made slightly
 * translucent. It is shown only when the context is a non-finishing Activity, but it is returned
 * either way so the caller can keep or dismiss it.
 */
package com.lansatra.simbox.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.lansatra.simbox.R

object UpdateDialogUtil {

    fun createUpdateDialog(
        context: Context,
        version: String,
        versionDesc: String,
        forceUpdate: Boolean,
        listener: UpdateDialogClickListener?
    ): Dialog {
        val outMetrics = DisplayMetrics()
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        val dialog: Dialog = Dialog(context, R.style.Dialog)
        val inflater = LayoutInflater.from(context)
        var dialogParams: WindowManager.LayoutParams? = null

        val newVersionLayout = inflater.inflate(R.layout.dialog_update, null)

        val tvVersion: TextView = newVersionLayout.findViewById(R.id.tv_version)
        val tvUpdateTip: TextView = newVersionLayout.findViewById(R.id.tv_update_tip)
        val tvLeft: TextView = newVersionLayout.findViewById(R.id.tv_left)
        val tvRight: TextView = newVersionLayout.findViewById(R.id.tv_right)
        val vLine = newVersionLayout.findViewById<View>(R.id.vLine)
        tvVersion.visibility = View.GONE
        if (!TextUtils.isEmpty(versionDesc)) {
            tvUpdateTip.text = versionDesc
        } else {
            tvUpdateTip.visibility = View.GONE
        }
        // In force mode the left button and its divider are hidden, leaving only the right button,
        // so the user cannot decline.
        if (forceUpdate) {
            tvLeft.text = context.getString(R.string.update_out)
            tvLeft.visibility = View.GONE
            vLine.visibility = View.GONE
        } else {
            tvLeft.text = context.getString(R.string.cancel)
            tvLeft.visibility = View.VISIBLE
            vLine.visibility = View.VISIBLE
        }
        // The listener is told first, then the dialog closes only when not forced.
        tvLeft.setOnClickListener {
            listener?.onLeft()
            if (dialog.isShowing && !forceUpdate)
                dialog.dismiss()
        }

        // The right button closes the dialog in both modes once the listener has run.
        tvRight.setOnClickListener {
            listener?.onRight()
            if (dialog.isShowing)
                dialog.dismiss()
        }
        dialog.setContentView(newVersionLayout)
        // Forced dialogs also ignore back presses and outside-cancel.
        dialog.setCancelable(!forceUpdate)
        dialogParams = dialog.window?.attributes
        dialogParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // For example, a 1080 px wide screen gives a 756 px wide dialog, while the height follows
        // the content.
        dialogParams?.width = (screenWidth * 0.7).toInt()
        dialogParams?.alpha = 0.9f
        dialog.window?.attributes = dialogParams
        // A non-Activity context or a finishing Activity leaves the dialog built but unshown.
        if (context is Activity && !context.isFinishing) {
            dialog.show()
        }
        return dialog
    }


    /**
     * Callbacks for the left (cancel) and right buttons, each invoked before any dismissal.
     */
    interface UpdateDialogClickListener {
        fun onLeft()
        fun onRight()
    }


}
