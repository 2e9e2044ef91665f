/*
 * Vertical letter index drawn straight onto a canvas, with the letters of b centred as rows of
 * itemHeight and the chosen row highlighted. A touch maps its Y coordinate to a row, reports that
 * letter to up to two listeners and shows it in an optional popup TextView. Lifting the finger
 * clears the highlight and hides the popup. setType, setArray and setLetters swap the letters and
 * redraw, and setChoosePosition lets outside code move the highlight.
 */
package com.lansatra.simbox.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.lansatra.simbox.util.dip2px
import com.lansatra.simbox.util.sp2px

open class SideBar : View {

    private var itemHeight = 1
    /**
     * sideBar - Y
     */
    private var sideBarTop = 0
    /**
     * touch position
     */
    private var choose = -1
    /**
     * Largest height ever offered by the parent, so the measured height never decreases.
     */
    private var tempHeight = 0
    private val paint = Paint()
    /**
     * text size
     */
    private var mTextSize: Float = 0.toFloat()
    private var mTextDialog: TextView? = null
    var b: Array<String> = b1

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    open fun setTextView(mTextDialog: TextView) {
        this.mTextDialog = mTextDialog
    }

    /**
     * init param
     */
    private fun init() {
        b = b1
        mTextSize = sp2px(getContext(), 13f)
        paint.textSize = mTextSize
        // Row pitch is the font's descent minus ascent, plus 3dp; for example, 40px of text height
        // plus 8px gives 48px. onDraw and dispatchTouchEvent both use this pitch.
        itemHeight = (paint.descent() - paint.ascent()).toInt() + dip2px(getContext(), 3f)
    }

    /**
     * MeasureSpec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (height > tempHeight)
            tempHeight = height
        setMeasuredDimension(width, tempHeight)
    }

    /**
     * draw
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centres the block of rows; height 800, itemHeight 20 and 26 letters give (800-520)/2 =
        // 140. The value is negative when the letters do not fit. It is stored so that touches can
        // be mapped with the same offset.
        sideBarTop = (height - itemHeight * b.size) / 2
        canvas.translate(0f, sideBarTop.toFloat())
        for (i in b.indices) {
            paint.color = Color.parseColor("#333333")
            paint.isAntiAlias = true
            paint.textSize = mTextSize
            //选中的状态
            if (i == choose) {
                paint.color = Color.parseColor("#3399ff")
                paint.isFakeBoldText = true
            }
            val xPos = width / 2 - paint.measureText(b[i]) / 2
            // Y is the text baseline, so row i sits at the bottom of its slot, (i+1)*itemHeight
            // below the translated origin.
            val yPos = (itemHeight * i + itemHeight).toFloat()
            canvas.drawText(b[i], xPos, yPos, paint)
            // Clears the highlight colour and bold flag, so the next letter starts from the
            // defaults.
            paint.reset()
        }
    }

    /**
     * touch event
     * @param event
     * @return true
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y// click Y
        val oldChoose = choose
        val listener = onTouchingLetterChangedListener
        // Example: y 185, sideBarTop 140 and itemHeight 20 give row 2. Fractions truncate toward
        // zero, so a touch up to one row above the first letter still maps to 0.
        val c = ((y - sideBarTop) / itemHeight).toInt()// turn position
        when (action) {
            MotionEvent.ACTION_UP -> {
                setBackgroundResource(android.R.color.transparent)
                choose = -1
                invalidate()
                if (mTextDialog != null) {
                    mTextDialog!!.visibility = View.INVISIBLE
                }
                onChooseLetterChangedListener?.onNoChooseLetter()
            }
            else -> if (oldChoose != c) {
                // Out-of-range rows are ignored, and the previous highlight and popup stay as they
                // were.
                if (c in 0..(b.size - 1)) {
                    listener?.onTouchingLetterChanged(b[c])
                    onChooseLetterChangedListener?.onChooseLetter(b[c])
                    onChooseLetterChangedListener?.setSelection(c)
                    if (mTextDialog != null) {
                        mTextDialog!!.text = b[c]
                        mTextDialog!!.visibility = View.VISIBLE
                    }
                    choose = c
                    invalidate()
                }
            }
        }
        // Returning true for DOWN keeps the rest of the gesture, including UP, coming to this
        // view.
        return true
    }

    private var onTouchingLetterChangedListener: OnTouchingLetterChangedListener? = null


    fun setOnTouchingLetterChangedListener(onTouchingLetterChangedListener: OnTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener
    }

    private var onChooseLetterChangedListener: OnChooseLetterChangedListener? = null

    /**
     * An overload of the setter above; the argument's type decides which listener slot is filled.
     */
    fun setOnTouchingLetterChangedListener(onChooseLetterChangedListener: OnChooseLetterChangedListener) {
        this.onChooseLetterChangedListener = onChooseLetterChangedListener
    }

    fun setLetters(letters: List<String>) = setArray(letters.toTypedArray())

    /**
     * Highlights the letter at this index, e.g. the section of the list's first visible row.
     */
    fun setChoosePosition(position: Int) {
        // There is no range check; an index outside b simply matches no row in onDraw.
        choose = position
        invalidate()
    }

    fun setTextDialogGone() {
        mTextDialog?.visibility = View.GONE
    }

    fun setType(type: Int) {
        // Any other type leaves b unchanged but still redraws.
        if (type == 1) {
            b = b1
        } else if (type == 2) {
            b = b2
        }
        postInvalidate()
    }

    fun setArray(data : Array<String>) {
        b = data
        postInvalidate()
    }

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }

    interface OnChooseLetterChangedListener {
        fun onChooseLetter(letter: String)
        fun onNoChooseLetter()

        /**
         * The index of the chosen letter in the bar's letters.
         */
        fun setSelection(section: Int)
    }

    companion object {
        /**
         * Shared, mutable arrays; every instance given b1 or b2 holds these same objects.
         */
        var b1 = ("A B C D E F G H I J K L M N O P Q R S T U V W X Y Z").split(" ").toTypedArray()
        var b2 = ("# A B C D E F G H I J K L M N O P Q R S T U V W X Y Z").split(" ").toTypedArray()
    }
}
