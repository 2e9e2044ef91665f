/*
 * Shows SIM-card entries in a bottom sheet where each tap flips a CardInfoEntity's isChecked flag
 * in place, and Done reports the entries that are checked. Building an instance also builds and
 * shows the sheet. The back key and outside taps cannot close the sheet, and neither button
 * dismisses it; both only call the listener, so the sheet stays up until dismiss() is called. The
 * toggles and the Done handler share their state through the entities in mList, which is also the
 * list handed to the adapter.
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
import com.lansatra.simbox.adapter.SelectSimBottomSheetAdapter
import com.lansatra.simbox.entity.CardInfoEntity

/**
 * Dialog for select simcard
 */
class SelectSimCardSheetDialog(private val mContext: Context, private val mList: List<Any>, private val mOnClickListener: OnClickListener) {
    private var mAdapter: SelectSimBottomSheetAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    private var mBtnCancel: Button? = null
    private var mBtnDone: Button? = null

    internal var mDialog: BottomSheetDialog? = null

    init {
        initView()
    }

    fun initView() {
        mDialog = BottomSheetDialog(mContext)
        val view = LayoutInflater.from(mContext).inflate(R.layout.bottomsheetdialog_select_simcard, null)
        mRecyclerView = view?.findViewById(R.id.recyclerView)
        mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        mBtnCancel = view?.findViewById(R.id.dialog_cancel)
        mBtnDone = view?.findViewById(R.id.dialog_confirm)
        // Collects every CardInfoEntity whose isChecked is true, in list order, and skips items of
        // other types. For example, entries A (checked), B (unchecked) and C (checked) yield [A,
        // C]. Done does not close the sheet.
        mBtnDone!!.setOnClickListener {
            var list = ArrayList<CardInfoEntity>()
            this.mList.forEach {
                if (it is CardInfoEntity && this.mList.contains(it)) {
                    if (it.isChecked == true) {
                        list.add(it)
                    }
                }
            }
            mOnClickListener.onDoneClick(list)
        }
        // These two calls stop the back key and outside touches from closing the sheet, so only
        // dismiss() closes it.
        mDialog!!.setCancelable(false)
        mDialog!!.setCanceledOnTouchOutside(false)
        mBtnCancel!!.setOnClickListener { mOnClickListener.onCancelClick() }
        val manager = LinearLayoutManager(mContext)
        mRecyclerView!!.layoutManager = manager
        mRecyclerView!!.itemAnimator = DefaultItemAnimator()
        mAdapter = SelectSimBottomSheetAdapter(mList, mContext)
        mAdapter!!.setOnItemClickListener(object : SelectSimBottomSheetAdapter.OnItemClickListener {
            override fun onClick(position: Int) {
                // The flag is flipped on the entity itself, so Done later sees the change with no
                // separate selection state. notifyDataSetChanged then redraws every row.
                // Non-CardInfoEntity rows ignore taps.
                val item = mList[position]
                if (item is CardInfoEntity && this@SelectSimCardSheetDialog.mList.contains(item)) {
                    item.isChecked = !item.isChecked
                    mAdapter!!.notifyDataSetChanged()
                }
            }

            // Long presses are ignored on purpose.
            override fun onLongClick(position: Int) {

            }
        })
        mRecyclerView!!.adapter = mAdapter
        mDialog!!.setContentView(view)
        mDialog!!.show()
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    fun dismiss() {
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
    }

    interface OnClickListener {
        fun onCancelClick()
        fun onDoneClick(mList: List<CardInfoEntity>)
    }
}
