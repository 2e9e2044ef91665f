/*
 * Compound search bar that inflates its own layout and switches between a collapsed placeholder
 * (waitinput) and an active input row with a cancel button. All typing goes through one shared
 * TextWatcher, which shows or hides the delete icon and forwards the text to the OnSearchListener.
 * Clicks on the placeholder, the delete icon and the cancel button change visibility, clear the
 * field or hide the keyboard, and notify the same listener. Events that arrive before
 * setOnSearchListener is called are dropped by the null-safe calls.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.util.hideSoftInput
import com.lansatra.simbox.util.showSoftInput

class SearchView2 @JvmOverloads constructor(
    val mContext: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(mContext, attrs, defStyleAttr) {

    private var listener: OnSearchListener? = null

    /**
     * Kept in a field so that clearTextWithNoWatcher can detach and reattach this same instance;
     * init assigns it before any other member can use it.
     */
    private lateinit var mTextWatcher: TextWatcher

    init {
        LayoutInflater.from(mContext).inflate(R.layout.search_view2, this, true)

        mTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if (s == null || s.length == 0) {
                    findViewById<ImageView>(R.id.imgDel).visibility = View.GONE
                } else {
                    // When there is text, the delete icon takes on this view's own visibility
                    // rather than being forced to VISIBLE.
                    findViewById<ImageView>(R.id.imgDel).visibility = getVisibility()
                }
                // Empty text reaches the listener too, so clearing through imgDel or tvCancel also
                // fires afterTextChanged.
                listener?.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }

        findViewById<EditText>(R.id.edSearch).addTextChangedListener(mTextWatcher)

        findViewById<LinearLayout>(R.id.waitinput).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only visibility changes here; focusing the field and raising the keyboard are
                // left to showSoftInput.
                findViewById<LinearLayout>(R.id.waitinput).visibility = View.GONE
                findViewById<LinearLayout>(R.id.input).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                listener?.showSerachView()
            }
        })

        findViewById<ImageView>(R.id.imgDel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.edSearch).setText("")
            }
        })

        findViewById<TextView>(R.id.tvCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing first lets the watcher hide imgDel and report the empty text before
                // hiddenSearch runs.
                findViewById<EditText>(R.id.edSearch).setText("")
                hideSoftInput(mContext, findViewById<EditText>(R.id.edSearch))
                listener?.hiddenSearch()
            }
        })

    }

    fun setOnSearchListener(onSearchListener: OnSearchListener) {
        listener = onSearchListener
    }

    public interface OnSearchListener {
        fun showSerachView()
        fun hiddenSearch()
        fun afterTextChanged(s: Editable?)
    }


    /**
     * Collapses back to the placeholder and hides the keyboard without clearing the text or
     * calling the listener.
     */
    fun hideSoftInput() {
        findViewById<LinearLayout>(R.id.waitinput).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.input).visibility = View.GONE
        findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        hideSoftInput(mContext,findViewById<EditText>(R.id.edSearch))
    }

    fun showSoftInput() {
        findViewById<EditText>(R.id.edSearch).requestFocus()
        showSoftInput(mContext,findViewById<EditText>(R.id.edSearch))
    }

    fun setSearchTextEmpty() {
        findViewById<EditText>(R.id.edSearch).setText("")
    }

    /**
     * A disabled placeholder no longer fires its click listener, so the bar can no longer be
     * expanded by tapping it.
     */
    fun cancelWaitInputListener() {
        findViewById<LinearLayout>(R.id.waitinput).setEnabled(false)
    }

    /**
     * Because mTextWatcher is detached, the listener gets no afterTextChanged for this change and
     * imgDel keeps its current visibility.
     */
    fun clearTextWithNoWatcher() {
        findViewById<EditText>(R.id.edSearch).removeTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.edSearch).setText("")
        findViewById<EditText>(R.id.edSearch).addTextChangedListener(mTextWatcher)
    }


}
