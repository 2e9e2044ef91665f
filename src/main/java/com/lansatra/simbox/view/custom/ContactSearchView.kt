/*
 * Search bar that starts as a tappable placeholder and switches to an input row with a cancel
 * button when tapped. Every text edit goes through one TextWatcher, which toggles the delete icon
 * and forwards the text to the OnSearchListener. The listener also hears when the input row opens
 * and when cancel is pressed. The host brings the placeholder back by calling hideSoftInput.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.lansatra.simbox.R
import com.lansatra.simbox.util.hideSoftInput
import com.lansatra.simbox.util.showSoftInput
import kotlinx.android.synthetic.main.contact_search_view.view.*

class ContactSearchView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attrs, defStyleAttr) {
    private var listener: OnSearchListener? = null
    val mContext: Context = mContext

    // One shared watcher instance, so clearTextWithNoWatcher can detach and reattach exactly the
    // same object.
    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Null or empty text hides the delete icon; any other text gives it the same
            // visibility as this whole view.
            if (s.isNullOrEmpty()) {
                imgDel.visibility = View.GONE
            } else {
                imgDel.visibility = visibility
            }
            listener?.afterTextChanged(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    init {
        LayoutInflater.from(mContext).inflate(R.layout.contact_search_view, this, true)
        edSearch.addTextChangedListener(mTextWatcher)
        waitinput.setOnClickListener {
            waitinput.visibility = View.GONE
            input.visibility = View.VISIBLE
            tvCancel.visibility = View.VISIBLE
            listener?.showSerachView()
        }
        imgDel.setOnClickListener { edSearch.setText("") }
        // Clearing the text first fires afterTextChanged with empty text, so the listener sees the
        // reset before hiddenSearch. The placeholder stays hidden until hideSoftInput is called.
        tvCancel.setOnClickListener {
            edSearch.setText("")
            mContext.hideSoftInput(edSearch)
            listener?.hiddenSearch()
        }
    }

    fun setOnSearchListener(onSearchListener: OnSearchListener) {
        this.listener = onSearchListener
    }

    interface OnSearchListener {
        fun afterTextChanged(s: Editable?)
        fun showSerachView()
        fun hiddenSearch()
    }

    fun hideSoftInput() {
        waitinput.visibility = View.VISIBLE
        input.visibility = View.GONE
        tvCancel.visibility = View.GONE
        mContext.hideSoftInput(edSearch)
    }

    fun showSoftInput() {
        edSearch.requestFocus()
        mContext.showSoftInput(edSearch)
    }

    fun setClearSearchText() {
        edSearch.setText("")
    }

    // Called with no argument, it disables the placeholder so taps no longer open the input row.
    fun cancelWaitInputListener(flag:Boolean = false) {
        waitinput.isEnabled = flag
    }

    // Detaching the watcher keeps the listener from receiving the empty text.
    fun clearTextWithNoWatcher() {
        edSearch.removeTextChangedListener(mTextWatcher)
        edSearch.setText("")
        edSearch.addTextChangedListener(mTextWatcher)
    }

}
