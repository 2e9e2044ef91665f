/*
 * Shows a list of strings as rows of item_list_bottomsheetdialog and reports the position of a
 * tapped row to a listener set through setOnItemClickListener.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lansatra.simbox.R

class ListBottomSheetAdapter(private val mContantList: List<String>, private val mContext: Context) : RecyclerView.Adapter<ListBottomSheetAdapter.ViewHolder>() {
    private var mOnItemClickListener: OnItemClickListener? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.tvItem?.text = mContantList[position]
        viewHolder.itemView?.setOnClickListener {
            // A listener must be set before any row is tapped, because the handler dereferences it
            // with !!. The position passed is the one captured at bind time.
            mOnItemClickListener!!.onClick(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                mInflater.inflate(R.layout.item_list_bottomsheetdialog, viewGroup, false)
        )
    }

    override fun getItemCount(): Int {
        // An empty list yields no rows.
        return mContantList.size
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
        fun onLongClick(position: Int)
    }

    /**
     * Holds the row's single TextView, found once when the row is inflated.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.tvItem)

    }
}
