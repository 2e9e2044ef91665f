/*
 * Header row with a centre title and optional left and right titles, each settable from a string
 * or a resource id, plus a divider that can be hidden.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.lansatra.simbox.R
import kotlinx.android.synthetic.main.edit_view.view.*

class EditView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attrs, defStyleAttr) {
    val mContext: Context = mContext

    init {
        LayoutInflater.from(mContext).inflate(R.layout.edit_view, this)
        this.mContext = mContext
    }

    // A resId of 0 is ignored, so callers can pass 0 for no title; 0 is the Android convention for
    // no resource.
    fun setEditTitle(resId: Int) {
        if (resId != 0) {
            setEditTitle(resources.getString(resId))
        }
    }

    fun setEditTitle(text: String) {
        editTitle.text = text
    }

    fun setRightEditTitle(resId: Int) {
        if (resId != 0) {
            setRightEditTitle(resources.getString(resId))
        }
    }

    fun setRightEditTitle(text: String) {
        rightEditTitle.text = text
    }

    fun setLeftEditTitle(resId: Int) {
        if (resId != 0) {
            setLeftEditTitle(resources.getString(resId))
        }
    }

    fun setLeftEditTitle(text: String) {
        leftEditTitle.text = text
    }

    // The text changes only for a nonzero resId, but the click listener is always replaced.
    // Calling with the defaults keeps the text and removes any existing click handler.
    fun showLeftEditTitle(resId: Int = 0, onClickListener: View.OnClickListener? = null) {
        if (resId != 0) {
            leftEditTitle.setText(resId)
        }
        leftEditTitle.setOnClickListener(onClickListener)
    }

    fun showRightEditTitle(resId: Int = 0, onClickListener: View.OnClickListener? = null) {
        if (resId != 0) {
            rightEditTitle.setText(resId)
        }
        rightEditTitle.setOnClickListener(onClickListener)
    }

    fun hiddenDivider() {
        editViewDivider.visibility = View.GONE
    }

}
