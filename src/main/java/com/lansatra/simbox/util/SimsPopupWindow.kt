/*
 * Shows a full-width drop-down list of SIM filters: two fixed entries for all and unread come
 * first, then the cards read from the cardInfo table. show records which IMSI to mark, anchors the
 * popup and starts an asynchronous query. The query result goes to a main-looper Handler, which
 * rebuilds the shared sims list, re-marks the selection and refreshes the adapter. Row labels come
 * from getSimName, which words the two fixed entries by type. A tap on a row passes that row's map
 * to OnItemSelectedListener, while a tap on the missView area dismisses the popup and passes null.
 */
package com.lansatra.simbox.util

import android.app.ActionBar
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.CommonAdapter
import com.lansatra.simbox.adapter.ViewHolder
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

class SimsPopupWindow(context: Context?, type: SimsPopupWindow.Type = Type.MESSAGE_HISTORY, onItemSelectedListener: SimsPopupWindow.OnItemSelectedListener?) {

    /**
     * Backing list handed to the adapter by reference, so the handler edits it in place rather
     * than replacing it.
     */
    private lateinit var sims: MutableList<HashMap<String, Any>>
    private var adapter: CommonAdapter<HashMap<String, Any>>? = null

    private var defaultImsi: String? = null

    /**
     * Holds the same two fixed map instances as sims, so every rebuild puts them back at positions
     * 0 and 1.
     */
    private val defaultSims: MutableList<HashMap<String, Any>> = ArrayList()

    private var mContext: Context? = null

    private var type = Type.MESSAGE_HISTORY

    var window: PopupWindow? = null
    var listView: ListView? = null

    /**
     * Bound to the main looper so the list and adapter are changed on the UI thread, whichever
     * thread runs the query callback.
     */
    val handler = object: Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val obj: Any? = msg?.obj
            try {
                // If the value is not a list, or a card lacks a String cardName or imsi, the cast
                // throws before sims is cleared, so the old list stays shown.
                val cards = obj as MutableList<HashMap<String, Any>>
                val list = ArrayList<HashMap<String, Any>>()
                for(map in cards) {
                    val tempMap = HashMap<String, Any>()
                    tempMap["isSelected"] = false
                    tempMap["name"] = map["cardName"] as String
                    tempMap["imsi"] = map["imsi"] as String
                    list.add(tempMap)
                }
                // Example: two cards come back, sims then holds four entries, with the fixed all
                // and unread entries first.
                sims.clear()
                sims.addAll(defaultSims)
                sims.addAll(list)
                // Marks are set here, after the query result arrives, so a new IMSI passed to show
                // appears only once the rebuild is done.
                setChecked()
                adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    enum class Type(type: Int) {
        MESSAGE_HISTORY(0),
        DIALING_HISTORY(1)
    }

    init {
        sims = ArrayList()
        // Fixed "all" and "unread" entries, always listed before the queried cards
        val map = hashMapOf<String, Any>("name" to R.string.message_all, "imsi" to "00000000", "isSelected" to false)
        sims.add(map)
        defaultSims.add(map)
        val map1 = hashMapOf<String, Any>("name" to R.string.message_unread, "imsi" to "00000001", "isSelected" to false)
        sims.add(map1)
        defaultSims.add(map1)

        this.type = type
        mContext = context
        setChecked()

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.sims_popupwindow, null)

        listView = view.findViewById(R.id.listview)

        view.findViewById<View>(R.id.missView)?.setOnClickListener { view ->
            window?.dismiss()
            onItemSelectedListener?.itemSelected(null)
        }

        val width = ActionBar.LayoutParams.MATCH_PARENT
        val height = ActionBar.LayoutParams.WRAP_CONTENT
        window = PopupWindow(view, width, height)
        // Uses a transparent colour as the popup background, so only the inflated layout is
        // visible.
        window?.setBackgroundDrawable(ColorDrawable(0))

        adapter = object : CommonAdapter<HashMap<String, Any>>(context, R.layout.sims_popupwindow_item, inflater, sims) {
            override fun convert(holder: ViewHolder?, map: HashMap<String, Any>?) {
                // The label comes from getSimName rather than from the map, because the fixed
                // entries store a resource id under name, not text.
                holder?.getView<TextView>(R.id.tv_sim_name)?.text = getSimName(map!!)
                val mark = holder?.getView<ImageView>(R.id.img_mark)
                if(map!!["isSelected"] as Boolean) {
                    mark?.visibility = View.VISIBLE
                } else {
                    mark?.visibility = View.GONE
                }
            }
        }
        listView?.adapter = adapter

        listView?.setOnItemClickListener { _, _, i, _ ->
            run {
                // Passes the map itself, so the caller sees isSelected and imsi, and for the fixed
                // entries name is an Int resource id.
                onItemSelectedListener?.itemSelected(sims[i])
            }
        }
    }

    fun show(view: View, imsi: String? = ""){
        // Defaults to an empty string, which only an entry with an empty imsi would match, so
        // usually no row is marked.
        defaultImsi = imsi
        window?.showAsDropDown(view)
        queryCards()
    }

    fun hide() = window?.dismiss()

    private fun queryCards(){
        WXCacheModule().queryTable("cardInfo", "", "", "", object: CallBack {
            override fun invoke(value: Any?) {
                val msg = Message.obtain()
                msg.obj = value
                handler.sendMessage(msg)
            }
        })
    }

    private fun setChecked(){
        // Each entry is compared with defaultImsi, so any entries that share that IMSI are all
        // marked.
        sims.forEachIndexed { index, it ->
            it["isSelected"] = it["imsi"] == defaultImsi
        }
    }

    /**
     * Example: imsi 00000001 with type DIALING_HISTORY gives the dialing_history_unread text,
     * while any other imsi gives the stored name.
     */
    internal fun getSimName(sim: Map<String, Any>): String {
        var simName: String? = ""
        if (sim["imsi"] == "00000000") {
            if (type == Type.MESSAGE_HISTORY) {
                simName = mContext?.resources?.getString(R.string.message_all)
            } else {
                simName = mContext?.resources?.getString(R.string.dialing_history_all)
            }
        } else if (sim["imsi"] == "00000001") {
            if (type == Type.MESSAGE_HISTORY) {
                simName = mContext?.resources?.getString(R.string.message_unread)
            } else {
                simName = mContext?.resources?.getString(R.string.dialing_history_unread)
            }
        } else {
            simName = sim["name"] as String
        }
        // A missing context or an empty result gives an empty string instead of null.
        if (TextUtils.isEmpty(simName)) {
            return ""
        }
        return simName!!
    }

    interface OnItemSelectedListener {
        fun itemSelected(item: HashMap<String, Any>?)
    }
}
