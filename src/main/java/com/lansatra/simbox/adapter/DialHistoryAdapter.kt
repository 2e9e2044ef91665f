/*
 * Binds a list of call-history entries to RecyclerView rows, each showing the call time, the phone
 * number with its location and carrier, and an icon, colour and duration text chosen by the
 * entry's status. onBindViewHolder reads each entry from mLists by position and fills the five
 * views that ViewHolder looks up once when the row is created. Row clicks are passed to the
 * listener stored by setItemClickListener. That listener must be set before any row is clicked,
 * because the click handler dereferences it with a non-null assertion.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.entity.DialHistoryEntity
import com.lansatra.simbox.util.GeoUtil
import com.lansatra.simbox.util.IsToday
import com.lansatra.simbox.util.IsYesterday
import com.lansatra.simbox.util.formatFloatToTimeStr
import com.lansatra.simbox.util.milliseconds2String
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The list is kept as given and read by position on every bind, so getItemCount and the rows
 * follow whatever that list holds when the adapter is refreshed.
 */
class DialHistoryAdapter(private val mContext: Context, private val mLists: List<DialHistoryEntity>) : RecyclerView.Adapter<DialHistoryAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater
    private var mItemClickListener: OnItemClickListener? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.item_dial_history, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every view is written again on each bind because RecyclerView reuses holders; a field left
     * unset would keep the text or colour of the row it last showed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mLists[position]

        // A null or empty start time falls back to 0, which is then shown like any other
        // millisecond timestamp.
        val time = if (null != item.startTime && !TextUtils.isEmpty(item.startTime)) {
            item.startTime!!.toLong()
        } else {
            0L
        }
        // The timestamp is first turned into the default date string so IsToday and IsYesterday
        // can test it. Today shows only HH:mm, yesterday shows the localized word plus HH:mm, and
        // older calls show the full default format. If anything here throws, the stack trace is
        // printed and the time text is left as the reused row had it.
        val date = time.milliseconds2String()
        try {
            if (date.IsToday()) {
                holder.tvDialTime.setText(time.milliseconds2String(SimpleDateFormat("HH:mm")))
            } else if (date.IsYesterday()) {
                holder.tvDialTime.setText(mContext.getString(R.string.yesterday)+" "+time.milliseconds2String(SimpleDateFormat("HH:mm")))
            } else {
                holder.tvDialTime.setText(time.milliseconds2String())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            // Parsing with the China region means a number written without a leading + is read as
            // a Chinese national number, giving country code 86, and it is then shown in national
            // format.
            val phoneNumber = phoneNumberUtil.parse(item.number, Locale.CHINA.country)
            val formatted = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
            holder.tvNumber.text = formatted
            // Location and carrier are both looked up by the national digits and country code,
            // then joined with one space.
            val geo1 = GeoUtil.getGeo(mContext, phoneNumber.nationalNumber.toString(), phoneNumber.countryCode)
            val carrier1 = GeoUtil.getCarrier(mContext, phoneNumber.nationalNumber.toString(), phoneNumber.countryCode)
            holder.tvNumberInfo.text = "$geo1 $carrier1"
        } catch (e: Exception) {
            // Any parse or lookup failure falls back to the raw stored number and clears the info
            // line, so no stale location from a reused row remains.
            e.printStackTrace()
            holder.tvNumber.text = item.number
            holder.tvNumberInfo.text = ""
        }

        // Going by the inline comments and icons, 1 is a missed call and 4 a rejected one; both
        // use the missed icon, red time and a fixed label. 2 (outgoing) and 3 (answered) use grey
        // text and show the duration. Any other status matches no branch, so the icon, colours and
        // duration text stay as the reused row had them.
        when (item.dialStatus) {
            1 -> {//incoming 未接
                holder.ivDialType.setBackgroundResource(R.drawable.missed_dial)
                holder.tvDialTime.setTextColor(mContext.resources.getColor(R.color.color_ffec4444))
                holder.tvDialDuration.text = mContext.getString(R.string.missed_calls_notif_title)
                holder.tvDialDuration.setTextColor(mContext.resources.getColor(R.color.color_ffec4444))
            }
            2 -> {//拨出
                holder.ivDialType.setBackgroundResource(R.drawable.call_dial)
                holder.tvDialTime.setTextColor(mContext.resources.getColor(R.color.color_ff333333))
                holder.tvDialDuration.setTextColor(mContext.resources.getColor(R.color.color_ff999999))
                // A zero duration shows an empty label rather than a formatted time; the view is
                // made visible in both cases.
                val duration = item.duration.toInt()
                if (duration == 0) {
                    holder.tvDialDuration.visibility = View.VISIBLE
                    holder.tvDialDuration.text = ""
                } else {
                    holder.tvDialDuration.visibility = View.VISIBLE
                    holder.tvDialDuration.text = formatFloatToTimeStr(duration)
                }
            }
            3 -> {//接听
                holder.ivDialType.setBackgroundResource(R.drawable.receive_dial)
                holder.tvDialTime.setTextColor(mContext.resources.getColor(R.color.color_ff333333))
                holder.tvDialDuration.setTextColor(mContext.resources.getColor(R.color.color_ff999999))
                val duration = item.duration.toInt()
                if (duration == 0) {
                    holder.tvDialDuration.visibility = View.VISIBLE
                    holder.tvDialDuration.text = ""
                } else {
                    holder.tvDialDuration.visibility = View.VISIBLE
                    holder.tvDialDuration.text = formatFloatToTimeStr(duration)
                }
            }
            4 -> {//拒绝
                holder.ivDialType.setBackgroundResource(R.drawable.missed_dial)
                holder.tvDialTime.setTextColor(mContext.resources.getColor(R.color.color_ffec4444))
                holder.tvDialDuration.setTextColor(mContext.resources.getColor(R.color.color_ffec4444))
                holder.tvDialDuration.text = mContext.getString(R.string.reject_calls_notif_title)
            }
        }
    }

    override fun getItemCount(): Int {
        return mLists.size
    }

    /**
     * Declared inner so the click handler can read the adapter's current listener field.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvDialTime:  TextView
        internal var ivDialType:  ImageView
        internal var tvNumber:  TextView
        internal var tvNumberInfo:  TextView
        internal var tvDialDuration:  TextView

        init {
            tvDialTime = itemView.findViewById(R.id.tvDialTime)
            ivDialType = itemView.findViewById(R.id.ivDialType)
            tvNumber = itemView.findViewById(R.id.tvNumber)
            tvNumberInfo = itemView.findViewById(R.id.tvNumberInfo)
            tvDialDuration = itemView.findViewById(R.id.tvDialDuration)
            // The listener is read when the click happens, not when the holder is built, so
            // setting it after rows exist still works; adapterPosition gives the row's current
            // position in the adapter.
            itemView.setOnClickListener { mItemClickListener!!.onItemClick(adapterPosition) }
        }

    }
}
