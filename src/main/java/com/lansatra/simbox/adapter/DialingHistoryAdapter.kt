/*
 * Binds call-history rows, each a mutable string map, into list items and runs a multi-select mode
 * over them. setDatas swaps in rows and stores the imsi that convert needs for region lookup, so
 * it must run with a non-null imsi before rows are drawn. Selection state lives inside each row
 * map as the strings "true"/"false" under showSelected and checked_true. The mode methods and the
 * checkbox click write those keys, redraw the list and then report counts through
 * OnCheckedListener. deleteEnd drops rows by token and leaves selection mode.
 */
package com.lansatra.simbox.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.lansatra.simbox.R
import com.lansatra.simbox.util.CalendarUtil
import com.lansatra.simbox.util.NumberUtil
import com.lansatra.simbox.util.getNumberRegion
import com.lansatra.simbox.view.activity.AddContactByPhoneActivity
import com.lansatra.simbox.view.activity.ContactDetail2Activity

import java.io.Serializable

class DialingHistoryAdapter(mContext: Context, layoutId: Int, mInflater: LayoutInflater, mDatas: MutableList<MutableMap<String, String>>) : CommonAdapter<MutableMap<String, String>>(mContext, layoutId, mInflater, mDatas) {
    /**
     * While true, tapping a row's details icon toggles that row's checkbox instead of opening a
     * contact screen; checkbox visibility itself comes from each map's showSelected key.
     */
    var showSelected: Boolean = false
    private var imsi: String? = null
    var listener: OnCheckedListener? = null

    constructor(mContext: Context, mDatas: MutableList<MutableMap<String, String>>) : this(mContext, R.layout.dialing_history_list_item, LayoutInflater.from(mContext), mDatas)

    fun setDatas(datas: List<MutableMap<String, String>>, imsi: String?) {
        mDatas.clear()
        this.imsi = imsi
        mDatas.addAll(datas)
        this.notifyDataSetChanged()
    }

    /**
     * Views are recycled, so every branch below sets both states of each view (text, colour,
     * visibility, listener) rather than relying on defaults.
     */
    override fun convert(holder: ViewHolder?, map: MutableMap<String, String>?) {
        val number = map!!["number"]
        if (map["contactName"].isNullOrEmpty()) {
            holder?.convertView?.findViewById<TextView>(R.id.tvName)?.text = map["number"]
        } else {
            holder?.convertView?.findViewById<TextView>(R.id.tvName)?.text = map["contactName"]
        }
        if (map["cardName"].isNullOrEmpty()) {
            holder?.convertView?.findViewById<TextView>(R.id.tvCardName)?.text = ""
        } else {
            holder?.convertView?.findViewById<TextView>(R.id.tvCardName)?.text = map["cardName"]
        }
        // Only "1", "2" and "3" get their own icon; any other value, including a missing key,
        // falls back to the missed-call icon and colour.
        when (map["dialStatus"]) {
            "1" -> {
                holder?.convertView?.findViewById<ImageView>(R.id.imgCallType)?.setImageResource(R.mipmap.missed_dial)
                holder?.convertView?.findViewById<TextView>(R.id.tvName)?.setTextColor(ContextCompat.getColor(mContext, R.color.call_missed_color))
                NumberUtil.queryMissCallCount(map["number"]!!, map["contactKey"], holder?.convertView?.findViewById<TextView>(R.id.tvName)?.text.toString(), holder?.convertView?.findViewById<TextView>(R.id.tvName))
            }
            "2" -> {
                holder?.convertView?.findViewById<ImageView>(R.id.imgCallType)?.setImageResource(R.mipmap.call_dial)
                holder?.convertView?.findViewById<TextView>(R.id.tvName)?.setTextColor(ContextCompat.getColor(mContext, R.color.default_text_color))
            }
            "3" -> {
                holder?.convertView?.findViewById<ImageView>(R.id.imgCallType)?.setImageResource(R.mipmap.receive_dial)
                holder?.convertView?.findViewById<TextView>(R.id.tvName)?.setTextColor(ContextCompat.getColor(mContext, R.color.default_text_color))
            }
            else -> {
                holder?.convertView?.findViewById<ImageView>(R.id.imgCallType)?.setImageResource(R.mipmap.missed_dial)
                holder?.convertView?.findViewById<TextView>(R.id.tvName)?.setTextColor(ContextCompat.getColor(mContext, R.color.call_missed_color))
            }
        }
        // An empty region string shows the unknown-caller text instead of a blank; the lookup runs
        // a second time to fill the non-empty case.
        if (getNumberRegion(number, imsi!!).isEmpty()) {
            holder?.convertView?.findViewById<TextView>(R.id.tvRegion)?.setText(R.string.unknown_incoming_call_name)
        } else {
            holder?.convertView?.findViewById<TextView>(R.id.tvRegion)?.text = getNumberRegion(number, imsi!!)
        }
        holder?.convertView?.findViewById<TextView>(R.id.tvTime)?.text = CalendarUtil.formatMsgTime(map["startTime"])
        if (map["showSelected"] == "true")
            holder?.convertView?.findViewById<CheckBox>(R.id.cbSelected)?.visibility = View.VISIBLE
        else holder?.convertView?.findViewById<CheckBox>(R.id.cbSelected)?.visibility = View.GONE
        // Only the exact string "true" checks the box; a missing key reads as unchecked.
        holder?.convertView?.findViewById<CheckBox>(R.id.cbSelected)?.isChecked = map["checked_true"] == "true"

        // Any cardStatus other than "1", including a missing key or "null", shows the details icon
        // and wires up both click handlers. For "1", the icon is hidden and the checkbox is
        // detached and made unclickable.
        if (map["cardStatus"]!="1"){
            holder?.convertView?.findViewById<ImageView>(R.id.dialingDetails)?.visibility = View.VISIBLE
            holder?.convertView?.findViewById<ImageView>(R.id.dialingDetails)?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    if (showSelected){
                        holder?.convertView?.findViewById<CheckBox>(R.id.cbSelected)?.performClick()
                    }else{
                        // Rows without a contactKey open the add-contact screen with a param of
                        // {"msg_params": {"number", "imsi"}}. Otherwise the detail screen gets
                        // contactKey parsed as an Int, so the key must be numeric.
                        if (map["contactKey"].isNullOrEmpty()) {
                            var i = Intent(mContext, AddContactByPhoneActivity::class.java)
                            val msgParams = JSONObject()
                            msgParams["number"] = (map["number"])
                            msgParams["imsi"] = (map["imsi"])
                            val jsonObject = JSONObject()
                            jsonObject["msg_params"] = msgParams
                            i.putExtra("param", jsonObject as Serializable)
                            mContext?.startActivity(i)
                        } else {
                            val i = Intent(mContext, ContactDetail2Activity::class.java)
                            i.putExtra(ContactDetail2Activity.TAGID, map["contactKey"]?.toInt() as Serializable?)
                            i.putExtra("imsi", (map["imsi"]))
                            mContext?.startActivity(i)

                        }
                    }
                }

            })
            holder?.convertView?.findViewById<CheckBox>(R.id.cbSelected)?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The checkbox's new state is stored back in the row map, so it survives
                    // rebinding, and then the listener gets fresh counts.
                    map["checked_true"] = ""+(view as CheckBox).isChecked
                    notifyDataSetChanged()
                    notifyChecked()
                }
            })
        }else{
            holder?.convertView?.findViewById<ImageView>(R.id.dialingDetails)?.visibility = View.GONE
            holder?.convertView?.findViewById<CheckBox>(R.id.cbSelected)?.setOnClickListener(null)
            holder?.convertView?.findViewById<CheckBox>(R.id.cbSelected)?.isClickable = false
        }
    }

    /**
     * Only rows whose imsi equals the given one change, and a null or empty name leaves every row
     * untouched. The list is redrawn once per matching row.
     */
    fun changeSimName(imsi: String?, name: String?) {
        mDatas.forEach {
            //如果是同一张sim卡（imsi相同），修改
            if (it["imsi"] == imsi) {
                //如果名称不为空
                if (!name.isNullOrEmpty()) {
                    it["cardName"] = name!!
                    this.notifyDataSetChanged()//一个sim对多个联系人，只需要修改data就可以
                }
            }
        }
    }

    /**
     * Writes the same cardStatus into every row; a null argument becomes the string "null", which
     * is not "1", so the details icons stay visible. An empty list triggers no redraw.
     */
    fun changeSimName(cardStatus: Int?) {
        mDatas.forEach {
            it["cardStatus"] = cardStatus.toString()
            this.notifyDataSetChanged()
        }
    }

    /**
     * Entering or leaving selection mode always clears every check, but it does not call the
     * listener, so its last reported counts may be stale.
     */
    fun showSelected(show : Boolean){
        showSelected = show
        mDatas.forEach {
            it["showSelected"] = show.toString()
            it["checked_true"] = "false"
        }
        notifyDataSetChanged()
    }

    fun setCheckedAll(checked : Boolean){
        mDatas.forEach {
            it["checked_true"] = checked.toString()
        }
        notifyDataSetChanged()
        notifyChecked()
    }

    /**
     * Flips this row's flag; a missing key counts as unchecked, so the first toggle sets it to
     * "true".
     */
    fun setChecked(map:MutableMap<String, String>){
        map["checked_true"] = ("${!(map["checked_true"] == "true")}")
        notifyDataSetChanged()
        notifyChecked()
    }

    /**
     * checkedAll is just a size comparison. With 5 rows and 5 checked it is true; with an empty
     * list, 0 == 0 also reports true.
     */
    private fun notifyChecked(){
        val chooseList = getAllChecked()

        listener?.notifyChecked(mDatas.size, chooseList.size, mDatas.size == chooseList.size, chooseList)
    }
    //获取选中地数据
    fun getAllChecked(): MutableList<MutableMap<String, String>> {
        val chooseList = mutableListOf<MutableMap<String, String>>()
        mDatas.forEach {
            if (it["checked_true"] == "true") chooseList.add(it)
        }
        return chooseList
    }
    /**
     * For each given row, only the first current row with the same token is removed. Returning
     * from loop stops iterating mDatas right after the removal. Tokens not found remove nothing.
     */
    fun deleteEnd(datas : List<MutableMap<String, String>>){
        showSelected = false
        datas .forEach {
            var token = it["token"]
            run loop@{
                mDatas.forEach {
                    if (token == it["token"]){
                        mDatas.remove(it)
                        return@loop
                    }
                }
            }
        }
        // Resets every remaining row's selection keys and redraws; the showSelected assignment
        // above is repeated here.
        showSelected(false)
    }
    fun setOnCheckedListener(checkedListener: OnCheckedListener){
        this.listener = checkedListener
    }

    /**
     * Receives the total row count, the checked count, whether they are equal, and the checked row
     * maps themselves.
     */
    interface OnCheckedListener{
        fun notifyChecked(totalCount: Int, checkedCount:Int, checkedAll: Boolean, checkedData: List<MutableMap<String, String>>)
    }
}
