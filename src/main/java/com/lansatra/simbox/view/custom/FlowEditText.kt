/*
 * Holds recipients in data, each a map with number, contactName and contactKey, and renders them
 * by rebuilding one TextView per entry in front of inputView, which is always the last child. Text
 * reaches data through setText, either from a caller or from commitInput on Done or focus loss,
 * and the delete key or the replace-all setTextWithNoWatcher change it too. onMeasure and onLayout
 * walk the children with the same wrap test, so their rows agree, and onLayout also widens
 * inputView to fill the rest of its row. The watcherOn flag mutes the listener's afterTextChanged
 * while code clears the box.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.model.SelectedPhotoModel

/**
 * Recipient field of a new message: chosen contacts as chips in wrapping rows, then an input box
 * for a number. Typed text becomes a chip on the IME action or when the box loses focus, unless
 * the flow listener takes it (interruptSetText). Delete in the empty box removes the last chip.
 * Without setMultiple(true) a new chip replaces the old one.
 */
class FlowEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Created in code and added in init as the first child; showChips relies on it staying the
     * last child.
     */
    val inputView: EditText = EditText(context)
    private val data = mutableListOf<Map<String, String>>()
    private var multiple = false
    /**
     * False only inside the two setTextWithNoWatcher methods, so emptying the box after those
     * chips are added does not reach the listener as typing.
     */
    private var watcherOn = true
    private var flowListener: OnFlowListener? = null
    private var focusChangeListener: OnFlowEditTextFocusChangeListener? = null
    /**
     * Pixel gap both between children in a row and between rows; 4dp is 8px at density 2.
     */
    private val spacing = dp(4f)

    val isFocus: Boolean
        get() = inputView.hasFocus()

    init {
        inputView.background = null
        inputView.minWidth = dp(80f)
        inputView.setSingleLine(true)
        inputView.inputType = EditorInfo.TYPE_CLASS_PHONE
        inputView.imeOptions = EditorInfo.IME_ACTION_DONE
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (watcherOn) flowListener?.afterTextChanged(s?.toString())
            }
        })
        // Returning false lets the default Done handling run as well after the text is committed.
        inputView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) commitInput()
            false
        }
        // Acts only on key down, so one press removes one chip; with text in the box, the key
        // deletes characters as usual.
        inputView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && inputView.text.isEmpty() && data.isNotEmpty()) {
                data.removeAt(data.size - 1)
                showChips()
                true
            } else false
        }
        // Leaving the box commits what was typed before the focus listener is told, so a number is
        // not lost when the user taps elsewhere.
        inputView.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) commitInput()
            focusChangeListener?.onFocusChange(v, hasFocus)
        }
        addView(inputView)
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    /**
     * For example, typing " 123 " then Done trims it to "123", which becomes a chip and empties
     * the box; blank text returns before the listener is asked.
     */
    private fun commitInput() {
        val text = inputView.text.toString().trim()
        if (text.isEmpty()) return
        // When the listener returns true, the typed text is left in the box and no chip is added
        // here.
        if (flowListener?.interruptSetText() == true) return
        setText(text, null, null)
    }

    fun setOnFlowListener(listener: OnFlowListener) {
        flowListener = listener
    }

    fun setOnFlowEditTextFocusChangeListener(listener: OnFlowEditTextFocusChangeListener) {
        focusChangeListener = listener
    }

    fun setMultiple(multiple: Boolean) {
        this.multiple = multiple
    }

    /**
     * Returns the live list rather than a copy, so later edits show through it.
     */
    fun getData(): List<Map<String, String>> = data

    /**
     * Adds (or, without multiple, sets) the chip of one recipient and empties the input box.
     */
    fun setText(number: String?, contactName: String?, contactKey: String?) {
        if (number.isNullOrEmpty()) return
        // Without multiple, the list holds at most one recipient, and a second call replaces the
        // first.
        if (!multiple) data.clear()
        // A missing name or key is stored as an empty string, so every map has all three keys.
        data.add(mapOf("number" to number, "contactName" to (contactName ?: ""), "contactKey" to (contactKey ?: "")))
        showChips()
        inputView.setText("")
    }

    fun setTextWithNoWatcher(number: String?, contactName: String?, contactKey: String?) {
        watcherOn = false
        setText(number, contactName, contactKey)
        watcherOn = true
    }

    /**
     * Replaces all chips with these recipients.
     */
    fun setTextWithNoWatcher(contacts: List<SelectedPhotoModel>) {
        watcherOn = false
        // multiple is not consulted here, so every contact with a number becomes a chip even in
        // single mode.
        data.clear()
        contacts.filter { !it.number.isNullOrEmpty() }.forEach {
            data.add(mapOf("number" to it.number, "contactName" to (it.contactName ?: ""), "contactKey" to it.contactKey.toString()))
        }
        showChips()
        inputView.setText("")
        watcherOn = true
    }

    private fun showChips() {
        // Removes every child but the last, which is inputView, then inserts a chip at each index
        // before it; with two chips and the box, removeViews(0, 2) leaves only the box.
        removeViews(0, childCount - 1)
        data.forEachIndexed { index, item ->
            val chip = TextView(context)
            chip.text = item["contactName"].takeUnless { it.isNullOrEmpty() } ?: item["number"]
            chip.setTextColor(ContextCompat.getColor(context, R.color.blue_text_color))
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            chip.setPadding(dp(6f), dp(4f), dp(6f), dp(4f))
            addView(chip, index)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // An UNSPECIFIED width gives no limit, so every child stays on one row.
        val maxRight = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > paddingLeft test keeps a child wider than the row on a row of its own
            // instead of wrapping in front of it. For example, with maxRight 300, x at 250 and an
            // 80-wide child, 330 > 300 starts a new row.
            if (x > paddingLeft && x + child.measuredWidth > maxRight) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            rowHeight = Math.max(rowHeight, child.measuredHeight)
        }
        // The height is the last row's bottom plus padding; the width is the spec's size resolved
        // against its mode.
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(y + rowHeight + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Uses the real width with the same wrap test as onMeasure, so the rows match the measured
        // ones when the width spec was exact.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > paddingLeft && x + child.measuredWidth > maxRight) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            // The input box takes the rest of its row.
            val width = if (child === inputView) Math.max(child.measuredWidth, maxRight - x) else child.measuredWidth
            // For example, with maxRight 300, x at 120 and a measured box width of 80, the box
            // gets 180, and its right edge lands on 300.
            child.layout(x, y, x + width, y + child.measuredHeight)
            x += width + spacing
            rowHeight = Math.max(rowHeight, child.measuredHeight)
        }
    }

    interface OnFlowEditTextFocusChangeListener {
        fun onFocusChange(v: View, hasFocus: Boolean)
    }

    interface OnFlowListener {
        fun afterTextChanged(phone: String?)

        /**
         * Called with the typed text still in inputView; true when the listener has set the chip
         * itself.
         */
        fun interruptSetText(): Boolean
    }
}
