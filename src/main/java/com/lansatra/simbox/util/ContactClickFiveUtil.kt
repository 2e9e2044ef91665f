/*
 * Reveals a view after five quick clicks. The listener keeps the uptimes of the last five clicks
 * and makes the view visible when the oldest lies within 2000 ms of now. Every click also
 * refreshes the view's text with device info, so the view must be a TextView.
 */
package com.lansatra.simbox.util

import android.os.SystemClock
import android.view.View
import android.widget.TextView

object ContactClickFiveUtil {

    fun getFiveClickShowView(view: View): View.OnClickListener {
        return FiveClickListener(view)
    }

    /**
     * The clicked view is ignored; all changes go to the view passed in.
     */
    class FiveClickListener(val view: View) : View.OnClickListener {

        val COUNTS = 5//点击次数
        val DURATION: Long = 2000//规定有效时间
        val mHits = LongArray(COUNTS)

        override fun onClick(v: View?) {
            //每次点击时，数组向前移动一位
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            //为数组最后一位赋值
            mHits[mHits.size - 1] = SystemClock.uptimeMillis()
            // Clicks at 1000, 1300, 1600, 1900 and 2500 ms give 2500 - 1000 = 1500, inside the
            // window. Unfilled slots still hold 0, so fewer than five clicks normally fail the
            // test.
            if (SystemClock.uptimeMillis() - mHits[0] <= DURATION) {
                // Nothing in this listener hides the view again.
                this.view.visibility = View.VISIBLE
            }
            (view as TextView).text = "${DeviceUtil.getPhoneDeviceInfo()}\n${DeviceUtil.getPhoneDeviceInfoAll()}"
        }
    }

}
