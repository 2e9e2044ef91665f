/*
 * ViewPager whose swiping can be turned off: while isCanScroll is false, both touch hooks return
 * false, so the pager neither intercepts drags from its children nor handles touches itself. Page
 * changes made from code are not affected.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

open class SlideViewPager(
        val mContext: Context,
        attrs: AttributeSet?
) : ViewPager(mContext,attrs) {

    private var isCanScroll = true

    fun setScanScroll (isCanScroll : Boolean) {
        this.isCanScroll = isCanScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isCanScroll) {
            return super.onInterceptTouchEvent(ev)
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isCanScroll) {
            return super.onTouchEvent(ev)
        }
        return false
    }

}
