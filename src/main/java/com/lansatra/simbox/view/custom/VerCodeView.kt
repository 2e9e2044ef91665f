/*
 * Collects a six-character code across six EditText boxes, each given a MaxLengthTextWatcher of
 * length 1, and reports it once every box is filled. One shared text watcher rebuilds the combined
 * code after each edit and moves focus to the first empty box. When the code is complete, it
 * refocuses the first box, calls the listener and hides the keyboard. Key and focus listeners keep
 * entry contiguous: delete clears backwards one box at a time, and focusing an empty box jumps to
 * the first empty one. All boxes are inflated and wired in init, so codes is ready before any
 * method runs.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.lansatra.simbox.R
import com.lansatra.simbox.util.MaxLengthTextWatcher
import com.lansatra.simbox.util.filterSpace
import com.lansatra.simbox.util.hideSoftInput

class VerCodeView(val mContext: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(mContext, attrs, defStyleAttr) {

    /**
     * One watcher instance is shared by all six boxes, so an edit in any box re-evaluates the
     * whole code.
     */
    private var mTextWatcher = MyTextWatcher()
    var codes: List<EditText>
    var listener: OnInputCompleteListener? = null
    /**
     * Last combined code acted on; an edit that leaves the concatenation unchanged, such as
     * clearing an already empty box, is ignored.
     */
    private var lastVerCode = ""

    inner class MyTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            if (lastVerCode != verCode && verCode.length <= 6) {
                lastVerCode = verCode
                // With boxes holding "7" and "3" and the rest empty, verCode is "73" and not
                // complete, so focus moves to box 3, the first empty one.
                if (completeInput()) {
                    //验证码输入6位自动提交
                    codes[0].requestFocus()
                    // The listener receives the six boxes joined in order, for example "123456".
                    listener?.onComplete(verCode)
                    hideSoftInput(context, findViewById(R.id.vercode1))
                } else {
                    val et = nextEditText()
                    et?.requestFocus()
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    init {
        LayoutInflater.from(mContext).inflate(R.layout.vercode_view, this, true)
        codes = mutableListOf(
                findViewById(R.id.vercode1),
                findViewById<EditText>(R.id.vercode2),
                findViewById(R.id.vercode3),
                findViewById(R.id.vercode4),
                findViewById(R.id.vercode5),
                findViewById(R.id.vercode6)
        )
        codes.forEachIndexed { _, editText ->
            editText.tag = MaxLengthTextWatcher(1, editText)
            // Added before mTextWatcher, so the length watcher runs first on each edit.
            editText.addTextChangedListener(editText.tag as TextWatcher?)
            editText.addTextChangedListener(mTextWatcher)
            editText.setOnKeyListener(object : OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                    // Only the key-down of delete is consumed here; the matching key-up falls
                    // through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_DEL
                            && event.action == KeyEvent.ACTION_DOWN) {
                        clearPreText(view as EditText)
                        return true
                    }
                    return false
                }

            })
            editText.setOnFocusChangeListener(object : OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    val v = view as EditText
                    if (hasFocus && v.text.isEmpty()) {
                        // Tapping box 5 while only boxes 1 and 2 are filled sends focus to box 3,
                        // so no gaps form.
                        firstEmptyEditText()?.requestFocus()
                    }
                }

            })
            //设置输入框不允许空格
            editText.filterSpace()
        }
    }

    fun setOnInputCompleteListener(onInputCompleteListener: OnInputCompleteListener) {
        listener = onInputCompleteListener
    }

    interface OnInputCompleteListener {
        fun onComplete(code: String)
    }

    fun clearCodes() {
        // Each setText fires the watchers, so focus may move as the boxes empty.
        codes.forEach { it.setText("") }
    }

    private fun clearPreText(focusView: EditText) {
        // With "1" and "2" filled and focus on empty box 3, box 2 is cleared and focused, leaving
        // "1".
        if (focusView.text.isEmpty()) {
            preEditText()?.let {
                it.setText("")
                it.requestFocus()
            }
        } else {
            focusView.setText("")
            preEditText()?.let {
                it.requestFocus()
            }
        }
    }

    // Falls back to the last box when none has focus
    private fun preEditText(): EditText? {
        var index = codes.size
        for (i in 0 until codes.size) {
            if (codes[i].hasFocus()) {
                index = i
                break
            }
        }
        // With the first box focused this gives -1, which the clamp turns into 0, so that box
        // itself is returned.
        index--
        if (index < 0) {
            index = 0
        }
        return codes[index]
    }

    private fun firstEmptyEditText(): EditText? {
        var et: EditText? = null
        for (editText in codes) {
            if (editText.text.isEmpty()) {
                et = editText
                break
            }
        }
        return et
    }

    private fun nextEditText(): EditText? {
        var mEditText: EditText? = null
        for (editText in codes) {
            // Null or empty text both count as empty.
            if (editText.text?.isEmpty() != false) {
                mEditText = editText
                break
            }
        }
        return mEditText
    }

    /**
     * True only when none of the six boxes is empty.
     */
    private fun completeInput(): Boolean {
        var isSuccess = true
        codes.forEachIndexed { _, editText ->
            if (editText.text?.isEmpty() != false) {
                isSuccess = false
            }
        }
        return isSuccess
    }

    /**
     * Empty boxes add nothing, so the length equals the number of filled boxes.
     */
    private val verCode
        get() = buildString {
            codes.forEachIndexed { _, editText ->
                append(editText.text.toString())
            }
        }
}
