/*
 * Presents a list of strings in a bottom sheet with a cancel button, and building an instance also
 * shows it, because init calls initView and initView ends with show(). A tap on a row closes the
 * sheet first and then passes the row position to the caller's listener. The dialog lives in
 * mDialog, which isShowing, dismiss and show all read, so the sheet can be hidden and shown again
 * after its first display.
 */
package com.lansatra.simbox.widget

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.ListBottomSheetAdapter

open class ListBottomSheetDialog(private val mContext: Context, private val mList: List<String>, private val mOnItemClickListener: OnItemClickListener?) {
    private var mAdapter: ListBottomSheetAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    private var mBtnCancel: Button? = null
    /**
     * Reports false instead of throwing while mDialog is null, which can only happen before
     * initView assigns it.
     */
    val isShowing: Boolean
        get() = if (mDialog != null) {
            mDialog!!.isShowing
        } else false

    internal var mDialog: BottomSheetDialog? = null

    init {
        initView()
    }

    /**
     * Public and not guarded, so each call builds and shows a new dialog and replaces mDialog with
     * it.
     */
    fun initView() {
        mDialog = BottomSheetDialog(mContext)
        val view = LayoutInflater.from(mContext).inflate(R.layout.bottomsheetdialog, null)
        // The !! assumes a freshly built dialog always has a window.
        mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mBtnCancel = view.findViewById(R.id.btnCancel)
        mBtnCancel!!.setOnClickListener { view1 -> mDialog!!.dismiss() }
        val manager = LinearLayoutManager(mContext)
        mRecyclerView!!.layoutManager = manager
        mRecyclerView!!.itemAnimator = DefaultItemAnimator()
        mAdapter = ListBottomSheetAdapter(mList,mContext)
        mAdapter!!.setOnItemClickListener(object : ListBottomSheetAdapter.OnItemClickListener {
            override fun onClick(position: Int) {
                // The sheet closes before the listener runs. With a null listener a tap only
                // closes the sheet.
                mDialog!!.dismiss()
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position)
                }
            }

            override fun onLongClick(position: Int) {
                mDialog!!.dismiss()
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position)
                }
            }
        })
        mRecyclerView!!.adapter = mAdapter
        mDialog!!.setContentView(view)
        // Because of this call the sheet is on screen as soon as the constructor returns.
        mDialog!!.show()
    }

    /**
     * Does nothing when the sheet is not showing, so calling it twice is harmless.
     */
    fun dismiss() {
        if (isShowing) {
            mDialog!!.dismiss()
        }
    }

    fun show() {
        if (mDialog != null) {
            mDialog!!.show()
        }
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
        fun onLongClick(position: Int)
    }
}
