/*
 * Makes a ListView report the full height of its content instead of scrolling, so it can sit
 * inside another scrolling container.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

class NoScrollListView @JvmOverloads constructor(val mContext: Context,
                           attrs: AttributeSet? = null,
                           defStyleAttr: Int = 0)
    : ListView(mContext, attrs, defStyleAttr) {

    // Measure with an unbounded height so every item is laid out
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // MeasureSpec keeps its size in 30 bits, so MAX_VALUE shr 2 is the largest size that fits
        // beside the mode bits.
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }

}
