/*
 * Binds a list of card entries into rows of item_edit_homecard. Each row shows the card's name,
 * with the last four digits of its phone number when there are enough, and a one-based slot label.
 * Taps report the row position to a listener registered through setOnItemClickListener. A null or
 * empty list shows no rows.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.entity.CardInfoEntity

class EditHomeCardAdapter(
    private val mContantList: List<CardInfoEntity>?,
    private val mContext: Context
) : RecyclerView.Adapter<EditHomeCardAdapter.ViewHolder>() {
    /**
     * Optional; while it is unset, taps on rows do nothing because the call at the click is
     * null-safe.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Created once in init from mContext and reused by every onCreateViewHolder call.
     */
    private val mInflater: LayoutInflater
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Looks up the row's views once at creation, so that binding does not repeat findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSlot: TextView
        val mDeviceName: TextView
        val tvCardName: TextView
        val ivDelCard: ImageView
        val mLLSimCardItem: LinearLayout

        init {
            tvSlot = itemView.findViewById(R.id.tvSlot)
            mDeviceName = itemView.findViewById(R.id.mDeviceName)
            tvCardName = itemView.findViewById(R.id.tvCardName)
            ivDelCard = itemView.findViewById(R.id.ivDelCard)
            mLLSimCardItem = itemView.findViewById(R.id.mLLSimCardItem)
        }
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
        fun onLongClick(position: Int)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The list is non-null here, because getItemCount reports 0 rows for a null list and so no
        // row is ever bound.
        val simCardInfoEntity = mContantList!![position]
        viewHolder.mLLSimCardItem.visibility = View.VISIBLE
        viewHolder.mDeviceName.visibility = View.GONE
        val mPhone = simCardInfoEntity.phone.toString()
        // Only numbers longer than four characters get a suffix. For example, phone "13800138000"
        // shows cardName, a full-width space, then "(8000)", while "1234" shows the name alone.
        if (mPhone != null && !TextUtils.isEmpty(mPhone) && mPhone.length > 4) {
            val mPhoneSuffix = mPhone.substring(mPhone.length - 4)
            viewHolder.tvCardName.text = simCardInfoEntity.cardName + "　" +
                "(" + mPhoneSuffix + ")"
        } else {
            viewHolder.tvCardName.text = simCardInfoEntity.cardName
        }
        viewHolder.tvSlot.text = simCardInfoEntity.slotNo
        // Slot numbers are zero-based, the shown labels start at 1
        var slotNo = "4"
        // Maps "0" to "1", "1" to "2" and "2" to "3". Any other value, such as "3" or an
        // unexpected string, keeps the default "4".
        when (simCardInfoEntity.slotNo) {
            "0" -> {
                slotNo = "1"
            }
            "1" -> {
                slotNo = "2"
            }
            "2" -> {
                slotNo = "3"
            }
        }
        viewHolder.tvSlot.text = slotNo
        // The listener receives the position captured when this row was bound.
        viewHolder.itemView.setOnClickListener {
            mOnItemClickListener?.onClick(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            mInflater.inflate(R.layout.item_edit_homecard, viewGroup, false)
        )
    }

    override fun getItemCount(): Int {
        return if (mContantList != null && mContantList.isNotEmpty()) {
            mContantList.size
        } else {
            0
        }
    }

    init {
        mInflater = LayoutInflater.from(mContext)
    }
}
