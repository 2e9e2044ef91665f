/*
 * Shows a focusable popup inflated from popup_window_notify_card, sized to its content. It
 * dismisses itself when its own content is clicked or when the area outside it is touched. show
 * drops it below the anchor with no offset, and hide dismisses it.
 */
package com.lansatra.simbox.util

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.lansatra.simbox.R

class NotifyCardPopupWindow(var context: Context) {

    private var mPopupWindow: PopupWindow? = null

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.popup_window_notify_card, null, false)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPopupWindow?.dismiss()
            }
        })
        mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that outside touches can dismiss the popup on platform
        // versions that require one.
        mPopupWindow?.setBackgroundDrawable(BitmapDrawable())
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.isFocusable = true
    }

    fun show(anchor: View) {
        mPopupWindow?.showAsDropDown(anchor, 0, 0);
    }

    fun hide() {
        mPopupWindow?.dismiss()
    }
}
