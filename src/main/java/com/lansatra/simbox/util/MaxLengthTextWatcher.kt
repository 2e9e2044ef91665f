package com.lansatra.simbox.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Removes characters before the cursor until the text fits within the given length.
 */
class MaxLengthTextWatcher(
    var length: Int,
    private val editText: EditText,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        var selectionStart = editText.selectionStart
        var selectionEnd = editText.selectionEnd
        // Detaching stops the setText below from re-entering this method. The watcher is
        // re-attached at the end.
        editText.removeTextChangedListener(this) // Avoid being listened to repeatedly
        //Only trim the length when the field has text
        if (!(editText.text == null || editText.text.isEmpty())) {
            // Characters are deleted one at a time just before the cursor, so the newest input
            // goes first. Example: limit 16, 17 chars, cursor at 10 deletes index 9 and moves the
            // cursor to 9.
            while (calculateTextLength(s.toString()) > length) {
                if (selectionStart <= 0) {
                    selectionStart = s?.length ?: 0
                    selectionEnd = selectionStart
                }
                s?.delete(selectionStart - 1, selectionEnd)
                selectionStart--
                selectionEnd--
            }
        }
        // setText resets the cursor, so it is restored afterwards, clamped to the new length.
        editText.setText(s)
        var finalStart = selectionStart
        //Prevent the pointer from being out of bounds.  `selectionStart` indicates the position of the pointer before the event is generated.
        if (selectionStart > editText.text.length) {
            finalStart = editText.text.length
        }
        editText.setSelection(finalStart)
        editText.addTextChangedListener(this)
    }
}
