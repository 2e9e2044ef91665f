/*
 * Draws one dial-pad key from a DialingPanel.Data and reports touches to an OnItemTouchListener.
 * Every touch on numberKey goes first through the GestureDetector and then through a switch
 * between pressed and resting backgrounds. setType picks the colour scheme and height through
 * display(). No callback fires until setData has been called. Colours change only for the two call
 * types that are handled.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.lansatra.simbox.R
import com.lansatra.simbox.util.dip2px
import kotlinx.android.synthetic.main.view_number_key.view.*

class NumberKeyView @JvmOverloads constructor(val mContext: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0)
    : RelativeLayout(mContext, attrs, defStyleAttr) {

    private var data: DialingPanel.Data? = null
    private var type: Int = 0
    private var listener: OnItemTouchListener? = null
    private var gestureDetector: GestureDetector? = null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.view_number_key, this, true)
        // The detector only watches for long presses, and a long press reaches the listener only
        // on the key whose num is "0" while type is CALL_OUTGOING.
        gestureDetector = GestureDetector(mContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent?) {
                super.onLongPress(e)
                data?.let {
                    if ("0".equals(it.num) && type == DialingPanel.Type.CALL_OUTGOING) {
                        listener?.onLongPress(it)
                    }
                }
            }
        })
        numberKey.setOnTouchListener { _, event ->
            gestureDetector?.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    setDownBg()
                    // onDown fires when the finger goes down, before any long press, so holding
                    // the 0 key sends onDown first and onLongPress later.
                    data?.let { listener?.onDown(it) }
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    setUpBg()
                }
                else -> {}
            }
            // Returning true consumes every event, which keeps the rest of the gesture coming to
            // this listener and stops numberKey's own click handling.
            return@setOnTouchListener true
        }

    }

    fun setData(data: DialingPanel.Data) {
        this.data = data
        tvNum.text = data.num
        tvText.text = data.text
        if (data.hide) {
            tvText.visibility = View.GONE
        } else {
            tvText.visibility = View.VISIBLE
        }
    }

    fun setType(type: Int) {
        this.type = type
        display()
    }

    // Connected keys get the status-bar colour, white digits and height 50; outgoing keys get
    // white, the default text colour and height 60; any other type leaves the key as it was.
    private fun display() {
        val layoutParams = numberKey.layoutParams
        if (type == DialingPanel.Type.CALL_CONNECTED) {
            numberKey.setBackgroundColor(ContextCompat.getColor(mContext, R.color.call_statusbar_color))
            layoutParams.height = dip2px(mContext, 50f)
            tvNum.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        } else if (type == DialingPanel.Type.CALL_OUTGOING) {
            numberKey.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            layoutParams.height = dip2px(mContext, 60f)
            tvNum.setTextColor(ContextCompat.getColor(mContext, R.color.default_text_color))
        }
    }

    private fun setDownBg() {
        if (type == DialingPanel.Type.CALL_CONNECTED) {
            numberKey.setBackgroundColor(Color.parseColor("#F0F0F0"))
        } else if (type == DialingPanel.Type.CALL_OUTGOING) {
            numberKey.setBackgroundColor(Color.parseColor("#F0F0F0"))
        }
    }

    // Puts back the resting colour that display() set for the same type, on both release and
    // cancel.
    private fun setUpBg() {
        if (type == DialingPanel.Type.CALL_CONNECTED) {
            numberKey.setBackgroundColor(ContextCompat.getColor(mContext, R.color.call_statusbar_color))
        } else if (type == DialingPanel.Type.CALL_OUTGOING) {
            numberKey.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
        }
    }

    fun setOnItemTouchListener(onItemTouchListener: OnItemTouchListener) {
        this.listener = onItemTouchListener
    }

    interface OnItemTouchListener {
        fun onDown(data: DialingPanel.Data)
        fun onLongPress(data: DialingPanel.Data)
    }

}
