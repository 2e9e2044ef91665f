/*
 * Fills one collected-message row with its time, text and sender label.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.model.MessgeCollectItem
import com.lansatra.simbox.util.IsToday
import com.lansatra.simbox.util.IsYesterday
import com.lansatra.simbox.util.milliseconds2String

import java.text.SimpleDateFormat

class MessageCollectViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
    private val time: TextView? = itemView?.findViewById(R.id.time)
    private val content: TextView? = itemView?.findViewById(R.id.content)
    private val fromContact: TextView? = itemView?.findViewById(R.id.fromContact)

    /**
     * The time is read as epoch milliseconds. Today shows only HH:mm, yesterday shows the
     * localized label plus HH:mm, and other days use the one-argument milliseconds2String. An
     * empty or non-numeric time leaves the time view's text unchanged.
     */
    fun bindView(mContext: Context, item: MessgeCollectItem?, position: Int) {
        val time = (item?.time ?: "").toString()
        if (!TextUtils.isEmpty(time)) {
            try {
                val millis = time.toLong()
                val t = milliseconds2String(millis)
                if (IsToday(t)) {
                    this.time?.text = milliseconds2String(millis, SimpleDateFormat("HH:mm"))
                } else if (IsYesterday(t)) {
                    this.time?.text = mContext.getString(R.string.yesterday) + " " + milliseconds2String(millis, SimpleDateFormat("HH:mm"))
                } else {
                    this.time?.text = milliseconds2String(millis)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A null item or content clears the text, so a recycled view shows no earlier message.
        this.content?.text = item?.content ?: ""

        // A null item or sender clears the label rather than keeping an earlier sender.
        if (item?.from != null) {
            this.fromContact?.text = mContext.getString(R.string.come_from) + item.from
        } else {
            this.fromContact?.text = ""
        }
    }
}
