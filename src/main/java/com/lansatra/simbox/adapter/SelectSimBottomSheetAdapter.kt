/*
 * Binds a mixed list of device entries and SIM card entries into RecyclerView rows that all share
 * one layout. For each row, onBindViewHolder shows either the device name or the card section,
 * depending on the item's type. Card rows show the card name with the last four phone digits, a
 * 1-based row number and a checkbox. Tapping a card row sends its position to the listener set
 * through setOnItemClickListener.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.entity.CardInfoEntity
import com.lansatra.simbox.entity.DeviceEntity

class SelectSimBottomSheetAdapter(
        private val mContantList: List<Any>?,
        private val mContext: Context
) : RecyclerView.Adapter<SelectSimBottomSheetAdapter.ViewHolder>(){
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var mOnItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is non-null here because getItemCount returns 0 for a null list, so
        // RecyclerView requests no binds.
        val contantList = mContantList!![position]
        if (contantList != null) {
            if (contantList is DeviceEntity) {
                // A device entry shows only its name, and the card section of the shared layout is
                // hidden.
                holder.mLLSimCardItem.visibility = View.GONE
                holder.mDeviceName.visibility = View.VISIBLE
                holder.mDeviceName.text = contantList.deviceName

            }
            if (contantList is CardInfoEntity) {
                holder.mLLSimCardItem.visibility = View.VISIBLE
                holder.mDeviceName.visibility = View.GONE

                val contentBean = contantList as CardInfoEntity
                var phone = contentBean.phone.toString()

                //手机号码长度大于4时,CardName后面显示号码的后四位,否则只显示CardName
                if (phone != null && !TextUtils.isEmpty(phone) && phone.length > 4) {
                    phone = phone.substring(phone.length - 4)
                    holder.tvCardName.text = contentBean.cardName +"　"+ "("+phone+")"
                } else {
                    holder.tvCardName.text = contentBean.cardName
                }
                holder.tvSlot.text = contentBean.slotNo

                when (contentBean.slotNo) {
                    "0" -> {
                    }
                    "1" -> {
                    }
                    "2" -> {
                    }
                }
                // The checkbox is set in both branches so a recycled row never keeps the previous
                // item's check state.
                if (contentBean.isChecked) {
                    holder.cbSelected.isChecked = true
                } else {
                    holder.cbSelected.isChecked = false
                }

                // Replaces the slot number written above with the 1-based row position, so
                // position 2 shows "3".
                holder.tvSlot.text = (position + 1).toString()
                // Only card rows get this handler, which passes the position captured at bind time
                // to the listener if one is set.
                holder.itemView.setOnClickListener {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener!!.onClick(position)
                    }
                }
            }
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.item_bottomsheetdialog_selectsimcard, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        // A null or empty list yields 0 rows.
        return if (mContantList != null && mContantList.isNotEmpty()) mContantList.size else 0
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets their contents.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSlot: TextView = itemView.findViewById(R.id.tvSlot)
        val mDeviceName: TextView = itemView.findViewById(R.id.mDeviceName)
        val tvCardName: TextView = itemView.findViewById(R.id.tvCardName)
        val cbSelected: CheckBox = itemView.findViewById(R.id.cbSelected)
        val mLLSimCardItem: LinearLayout = itemView.findViewById(R.id.mLLSimCardItem)
    }
    interface OnItemClickListener {
        fun onClick(position: Int)
        fun onLongClick(position: Int)
    }


}
