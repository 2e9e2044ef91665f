/*
 * Shows contacts that match the dialer's search input and colours the matching part of each name
 * or number. setContacts replaces the list and stores the search string and IMSI, and convert
 * reads both when it fills each row. Contacts with a non-empty T9 key get highlighting from their
 * stored match info through T9SearchSupport. All other contacts are matched against the raw search
 * text, either as a literal substring or through the initials mapping in getHighLightStr. Contacts
 * without a name show their number as the title and a region from getNumberRegion as the second
 * line.
 */
package com.lansatra.simbox.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.bean.T9Contact
import com.lansatra.simbox.util.T9SearchSupport
import com.lansatra.simbox.util.getNumberRegion
import java.util.regex.Pattern

/**
 * 拨号界面联系人搜索adapter
 */
class DialingContactsAdapter(
        mContext: Context,
        layoutId: Int,
        mInflater: LayoutInflater,
        mDatas: MutableList<T9Contact>)
    : CommonAdapter<T9Contact>(mContext, layoutId, mInflater, mDatas) {

    /**
     * A single builder is passed to every highLight call instead of a new one being created for
     * each row.
     */
    private val mHighLightBuffer = SpannableStringBuilder()//高亮显示的 stringBuilder
    private var searchStr: String? = null
    private var imsi: String? = null

    constructor(
            mContext: Context,
            mDatas: MutableList<T9Contact>
    ) : this(mContext, R.layout.item_dialing_contact, LayoutInflater.from(mContext), mDatas)

    /**
     * Replaces the current search state and data in one step; null contacts leave the list empty.
     * searchStr and imsi are only read later by convert, so they must be set here before the rows
     * are drawn.
     */
    fun setContacts(contacts: List<T9Contact>?, searchStr: String?, imsi: String?) {
        this.searchStr = searchStr
        this.imsi = imsi
        mDatas.clear()
        if (contacts != null) {
            mDatas.addAll(contacts)
        }
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: ViewHolder?, contact: T9Contact?) {
        // The contact is asserted non-null. A null or empty name sends the row to the number-only
        // layout in the else branch.
        val number = contact!!.phoneNum
        val name = contact.name
        if (!name.isNullOrEmpty()) {
            // A non-empty t9Key means match info was already computed for the name and number, so
            // both lines are highlighted from that info rather than by searching the text again.
            if (contact.t9Key.isNotEmpty()) {
                holder?.convertView?.findViewById<TextView>(R.id.tvName)
                        ?.setText(T9SearchSupport.highLight(mHighLightBuffer, contact.nameMatchInfo, contact.name, ContextCompat.getColor(mContext, R.color.blue_text_color)))
                holder?.convertView?.findViewById<TextView>(R.id.tvDec)
                        ?.setText(T9SearchSupport.highLight(mHighLightBuffer, contact.phoneNumMatchInfo, contact.phoneNum, ContextCompat.getColor(mContext, R.color.blue_text_color)))
            } else {
                holder?.convertView?.findViewById<TextView>(R.id.tvName)?.text = name
                val numPattern = Pattern.compile("[0-9]*")
                val m2 = numPattern.matcher(searchStr)
                if (Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(searchStr).matches() || m2.matches()) {
                    setSpannableText(name, searchStr, holder?.convertView?.findViewById<TextView>(R.id.tvName))
                } else {
                    setSpannableText(name, getHighLightStr(contact, searchStr), holder?.convertView?.findViewById(R.id.tvName))
                }
                holder?.convertView?.findViewById<TextView>(R.id.tvDec)?.text = number
                // The number line always uses a literal substring match of the search text.
                setSpannableText(number, searchStr, holder?.convertView?.findViewById(R.id.tvDec))

            }
            holder?.convertView?.findViewById<TextView>(R.id.tvDec)?.visibility = View.VISIBLE

        } else {
            if (contact.t9Key.isNotEmpty()) {
                holder?.convertView?.findViewById<TextView>(R.id.tvName)
                        ?.setText(T9SearchSupport.highLight(mHighLightBuffer, contact.phoneNumMatchInfo, contact.phoneNum, ContextCompat.getColor(mContext, R.color.blue_text_color)))
            } else {
                holder?.convertView?.findViewById<TextView>(R.id.tvName)?.text = number
                holder?.convertView?.findViewById<TextView>(R.id.tvDec)?.visibility = View.GONE
                setSpannableText(number, searchStr, holder?.convertView?.findViewById(R.id.tvName))
            }
            // The region is derived from the number and the stored IMSI, which must be non-null
            // here.
            holder?.convertView?.findViewById<TextView>(R.id.tvDec)
                    ?.setText(getNumberRegion(number, imsi!!))
        }
    }

    /**
     * 设置搜索内容变色
     */
    private fun setSpannableText(sourceText: String?, keyWord: String?, textV: TextView?) {
        // On an empty source or keyword, or when the keyword does not occur, the function returns
        // early and the plain text set by the caller stays. Otherwise only the first occurrence is
        // coloured.
        if (sourceText.isNullOrEmpty() || keyWord.isNullOrEmpty()) return
        val index = sourceText!!.indexOf(keyWord!!)
        if (index == -1) return
        val style = SpannableString(sourceText)
        style.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue_text_color)), index, index + keyWord.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        textV?.text = style

    }

    /**
     * 获取高亮显示的字符串（当名字和搜索的内容的拼音的首字母符合的时候）、关于中文搜索的内容
     */
    private fun getHighLightStr(item: T9Contact, searchStr: String?): String {
        var keyT9CharSpell = ""
        var indexResult = ""
        // each search character continues scanning after the previous first match
        var start = 0
        // Example: with firstCharSpell "zs", search "zs" and name "张三", 'z' matches at 0 (start
        // becomes 1) and 's' matches at 1. keyT9CharSpell becomes "01", the second loop collects
        // "张三", and the whole name is highlighted.
        for (i in searchStr!!.indices) {
            val firstCharSpell = item.firstCharSpell
            var index = ""
            var next = start
            for (j in start until firstCharSpell.length) {
                if ("" + searchStr[i] == "" + firstCharSpell[j]) {
                    index += j
                    // index grows by one digit string for each match in this scan. A position is
                    // recorded only while index is at most one character long, so keyT9CharSpell
                    // holds one character per stored position. If nothing matches, next stays at
                    // start and the next search character scans from the same place.
                    if (index.length <= 1) {
                        next = j + 1
                        keyT9CharSpell += index
                    }

                }
            }
            start = next
        }

        // Name characters whose position appears in keyT9CharSpell are collected in name order.
        // setSpannableText then highlights them only if they occur side by side in the name.
        for (i in item.name.indices) {
            for (j in keyT9CharSpell.indices) {
                if (i == Integer.parseInt("" + keyT9CharSpell[j])) {
                    indexResult += item.name[i]
                }
            }
        }
        return indexResult
    }

}
