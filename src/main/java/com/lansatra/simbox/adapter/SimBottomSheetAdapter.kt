/*
 * Shows a list of strings as single-text RecyclerView rows and reports taps to a listener.
 * onBindViewHolder writes each string into the row's text view and attaches a click handler that
 * passes the bound position to the listener. That listener is registered through
 * setOnItemClickListener and must be set before any row is tapped.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lansatra.simbox.R

class SimBottomSheetAdapter(
        private val mContantList: List<String>,
        private val mContext: Context
) : RecyclerView.Adapter<SimBottomSheetAdapter.ViewHolder>(){
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var mOnItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView requests positions from 0 up to, but not including, mContantList.size,
        // which is the count returned by getItemCount.
        val s : String = mContantList[position]
        holder.tvItem.text = s

        // The handler sits on the text view rather than the whole row, and it is replaced on every
        // bind so it carries the current position.
        holder.tvItem.setOnClickListener {
            mOnItemClickListener!!.onClick(position)
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.item_bottomsheetdialog, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        return mContantList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)

        }
        override fun onClick(view: View) {
            itemView.setOnClickListener {
                mOnItemClickListener!!.onClick(adapterPosition)
            }
        }

        val tvItem: TextView = itemView.findViewById(R.id.tvItem)

    }
    interface OnItemClickListener {
        fun onClick(position: Int)
        fun onLongClick(position: Int)
    }


}
