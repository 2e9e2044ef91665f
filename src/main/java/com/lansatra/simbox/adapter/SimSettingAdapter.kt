/*
 * Shows a list of SIM rows, each a string map with keys such as slotNo, cardName, phone,
 * checked_true, enabled and imsi, and lets at most two cards be checked. convert draws a row from
 * its map and wires its clicks. A checkbox click writes checked_true into the map, then changeData
 * recomputes every row's enabled flag and redraws, and then the listener gets the row's imsi. The
 * maps are the shared state: allChecked, allUnChecked and hasMasterCardChecked scan them on each
 * call, and changeItem lets a caller uncheck and disable one card by imsi.
 */
package com.lansatra.simbox.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.util.SimSettingDialog
import kotlinx.android.synthetic.main.item_sim_setting.view.*

class SimSettingAdapter(mContext: Context, layoutId: Int, mInflater: LayoutInflater, mDatas: List<MutableMap<String, String>>)
    : CommonAdapter<MutableMap<String, String>>(mContext, layoutId, mInflater, mDatas) {

    // Receives the imsi of a row after each checkbox click has been stored and the rows redrawn.
    private var listener: OnItemClickListener? = null
    private var onItemClickListener: SimSettingDialog.OnItemClickListener? = null

    constructor(mContext: Context, mDatas: List<MutableMap<String, String>>) : this(mContext, R.layout.item_sim_setting, LayoutInflater.from(mContext), mDatas)

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    // Replaces the rows in place and redraws; clicks and changeItem then edit these same map
    // objects.
    fun setDatas(datas: List<MutableMap<String,String>>){
        mDatas.clear()
        mDatas.addAll(datas)
        notifyDataSetChanged()
    }

    override fun convert(holder: ViewHolder?, map: MutableMap<String, String>?) {
        val slotNo = map!!["slotNo"]
        // Shows zero-based slot numbers as 1 to 3, so "2" shows 3; any other value, including a
        // missing key, shows 4.
        val sloti = when (slotNo) {
            "0" -> 1
            "1" -> 2
            "2" -> 3
            else -> 4
        }

        holder?.convertView?.tvSlot?.text = "$sloti"
        holder?.convertView?.tvCardName?.text = map["cardName"]
        // A non-empty phone is appended in brackets, e.g. cardName "A" and phone "123" show as
        // A(123).
        if(!map["phone"].isNullOrEmpty()){
            holder?.convertView?.tvCardName?.append("(" + map["phone"] + ")")
        }

        // Only the exact string "true" counts; a missing key reads as false.
        val checked_true = if (map["checked_true"] == "true") true else false
        val enabled = if (map["enabled"] == "true") true else false

        holder?.convertView?.cbSelected?.isChecked = checked_true

        if (enabled) {
            holder?.convertView?.tvSlot?.isEnabled = true
            holder?.convertView?.tvSlot?.setTextColor(ContextCompat.getColor(mContext, R.color.light_text_color))
            holder?.convertView?.tvCardName?.setTextColor(ContextCompat.getColor(mContext, R.color.default_text_color))
        } else {
            holder?.convertView?.tvSlot?.isEnabled = false
            holder?.convertView?.tvSlot?.setTextColor(ContextCompat.getColor(mContext, R.color.hint_text_color))
            holder?.convertView?.tvCardName?.setTextColor(ContextCompat.getColor(mContext, R.color.hint_text_color))
        }

        // A tap anywhere on the row goes through the checkbox, so both paths run the same
        // selection logic.
        holder?.convertView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                holder?.convertView?.cbSelected?.performClick()
            }
        })

        holder?.convertView?.cbSelected?.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("SetTextI18n")
            override fun onClick(p0: View?) {
                // With fewer than two checked, the new checkbox state is stored as it is; with two
                // already checked, only an uncheck is stored, so a third tick never reaches the
                // map.
                if (allChecked.size < 2) {
                    map["checked_true"] = "" + holder?.convertView?.cbSelected?.isChecked
                } else {
                    // 已选满两张时只允许取消选中
                    if (!holder?.convertView?.cbSelected?.isChecked!!) {
                        map["checked_true"] = "" + holder?.convertView?.cbSelected?.isChecked
                    }
                }
                // The redraw here rebinds each checkbox from its map, which clears a tick that was
                // refused above.
                changeData()

                if (listener != null) {
                    listener?.onItemClick(map["imsi"])
                }
            }

        })
    }


    private fun changeData() {
        // At two or more checked, only checked rows stay enabled, e.g. checked A and B leave C
        // disabled; below two, every row is enabled again.
        if (allChecked.size >= 2) {
            for (map in mDatas) {
                if (map["checked_true"] == "true") {
                    map["enabled"] = "true"
                } else {
                    map["enabled"] = "false"
                }
            }
        } else {
            for (map in mDatas) {
                map["enabled"] = "true"
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 取消选中指定 imsi 的卡并将其置为不可用
     */
    fun changeItem(imsi: String) {
        val checkedSize = allChecked.size
        // Sets enabled from each row's checked state whatever the count, and the row whose imsi
        // matches is then unchecked and disabled even if it was checked.
        for (map in mDatas) {
            if (map["checked_true"] == "true") {
                map["enabled"] = "true"
            } else {
                map["enabled"] = "false"
            }
            if (imsi == map["imsi"]) {
                map["checked_true"] = "false"
                map["enabled"] = "false"
            }
        }
        notifyDataSetChanged()
    }

    // 获取所有选中项
    val allChecked: MutableList<MutableMap<String, String>> get() {
        // Builds a new list on each access, but the maps in it are the live row maps.
        val list = ArrayList<MutableMap<String, String>>()
        for (map in mDatas) {
            if (map["checked_true"] == "true") {
                list.add(map)
            }
        }
        return list
    }

    val hasMasterCardChecked: Boolean get() {
        var hasMasterCardChecked = false
        for (map in mDatas) {
            // Becomes true if any checked row has isMasterCard equal to "1".
            if (map["checked_true"] == "true") {
                if(map["isMasterCard"] == "1"){
                    hasMasterCardChecked = true
                }
            }
        }
        return hasMasterCardChecked
    }

    // 获取所有未选项
    val allUnChecked: MutableList<MutableMap<String, String>> get() {
        val list = mutableListOf<MutableMap<String, String>>()
        for (map in mDatas) {
            // Only rows whose flag is exactly "false" count, so a row with no checked_true key is
            // in neither this list nor allChecked.
            if (map["checked_true"] == "false") {
                list.add(map)
            }
        }
        return list
    }

    interface OnItemClickListener {
        fun onItemClick(imsi: String?)
    }

    fun setOnItemClickListener(listener: SimSettingDialog.OnItemClickListener) {
        onItemClickListener = listener
    }
}
