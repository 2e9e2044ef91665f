/*
 * Wraps a radio button (rb) with a top icon and label read from XML attributes, plus a badge area
 * set either by a count or by a plain dot. Clicks anywhere on the layout are passed on to rb. The
 * private checked flag, set only by reset(), decides whether rb may stay checked after the user
 * taps it.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.view.View
import com.lansatra.simbox.R
import kotlinx.android.synthetic.main.index_button_view.view.*

class IndexButtonView @JvmOverloads constructor(val mContext: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : RelativeLayout(mContext, attrs, defStyleAttr) {

    // Starts true, so before the first reset() a user tap that checks rb is not undone.
    private var checked = true

    init {
        LayoutInflater.from(mContext).inflate(R.layout.index_button_view, this, true)
        // Entries 0 and 1 of the IndexButtonView styleable give the icon and the label.
        val array = context.obtainStyledAttributes(attrs, R.styleable.IndexButtonView, 0, 0)
        val topDrawable = array.getDrawable(0)
        val text = array.getString(1)
        array.recycle()
        rb.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null)
        rb.text = text
        setOnClickListener { rb.performClick() }
        // The checked state only follows what was set through reset()
        rb.setOnCheckedChangeListener { _, isChecked ->
            if (checked == isChecked) return@setOnCheckedChangeListener
            // Example: after reset(false), a tap checks rb, so isChecked is true and differs from
            // checked; false && true sets rb back to false, and the second callback that this
            // triggers returns early.
            rb.isChecked = checked && isChecked
        }
    }

    fun setClick(onClickListener: View.OnClickListener) {
        rb.setOnClickListener(onClickListener)
    }

    fun reset(isChecked: Boolean = false) {
        checked = isChecked
        rb.isChecked = isChecked
    }

    fun updateMissCount(count: Int) {
        if (count == 0) {
            tvBadge1.text = ""
            tvBadge2.text = ""
            tvBadge2.visibility = View.GONE
        } else if (count in (1..99)) {
            tvBadge1.text = "$count"
            tvBadge2.text = "$count"
            tvBadge2.visibility = View.VISIBLE
        } else {
            // Counts above 99 and negative counts both end up here, so 150 or -1 shows 99+.
            tvBadge1.text = "99+"
            tvBadge2.text = "99+"
            tvBadge2.visibility = View.VISIBLE
        }
    }

    fun showBadge() {
        tvBadge1.text = ""
        tvBadge2.text = ""
        tvBadge2.visibility = View.GONE
        vBadge.visibility = View.VISIBLE
    }

    fun hideBadge() {
        tvBadge1.text = ""
        tvBadge2.text = ""
        tvBadge2.visibility = View.GONE
        vBadge.visibility = View.GONE
    }

}
