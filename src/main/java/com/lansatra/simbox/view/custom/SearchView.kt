/*
 * Builds a search bar: an edit field whose text changes drive the clear icon and are passed on to
 * an OnSearchListener, plus cancel, keyboard and divider controls. Clearing through imgDel or
 * tvCancel goes through the watcher, so the listener sees the empty text. clearTextWithNoWatcher
 * is the one path that skips it.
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
import kotlinx.android.synthetic.main.search_view.view.*

class SearchView @JvmOverloads constructor(val mContext: Context,
                 attrs: AttributeSet? = null,
                 defStyleAttr: Int = 0)
    : RelativeLayout(mContext, attrs, defStyleAttr) {

    private var listener : OnSearchListener? = null

    private val mTextWatcher = object : TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) {
                imgDel.visibility = View.GONE
            } else {
                // When the text is not empty, the clear icon takes the same visibility as this
                // whole view.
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
        LayoutInflater.from(mContext).inflate(R.layout.search_view, this, true)
        edSearch.addTextChangedListener(mTextWatcher)
        imgDel.setOnClickListener {
            edSearch.setText("")
        }
        tvCancel.setOnClickListener {
            edSearch.setText("")
            mContext.hideSoftInput(edSearch)
            // The text is cleared first, so afterTextChanged with empty text reaches the listener
            // before hiddenSearch.
            listener?.hiddenSearch()
        }
    }

    fun setOnSearchListener(onSearchListener: OnSearchListener) {
        listener = onSearchListener
    }

    fun hideSoftInput() {
        mContext.hideSoftInput(edSearch)
    }

    fun showSoftInput() {
        edSearch.requestFocus()
        mContext.showSoftInput(edSearch)
    }

    // Removing the watcher keeps the listener from hearing about the clear and leaves imgDel's
    // visibility as it was. It must be added back, or later typing would stop updating both.
    fun clearTextWithNoWatcher() {
        edSearch.removeTextChangedListener(mTextWatcher)
        edSearch.setText("")
        edSearch.addTextChangedListener(mTextWatcher)
    }

    fun hiddenDivider() {
        searchDivider.visibility = View.GONE
    }

    interface OnSearchListener {
        fun afterTextChanged(s: Editable?)
        fun hiddenSearch()
    }

}
