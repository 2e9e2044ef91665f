/*
 * Shows a dialog listing SIM cards grouped by device so one can be picked, optionally for a number
 * to call. show records the preselected imsi and calls resetData, which clears the lists and
 * queries the cardInfo table. The reply is posted to a main-looper handler. It builds one group
 * per imei, renames repeated device types and feeds the adapter, and only then shows the dialog if
 * showFlag is still set. groups and groupKeys are parallel lists shared by the handler, the rename
 * step and the adapter. dismiss clears showFlag so a late reply does not reopen the dialog.
 */
package com.lansatra.simbox.util

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.ChooseSimAdapter
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

class ChooseSimDialog {

    private var defaultImsi: String? = null

    private var dialog: Dialog? = null

    private var chooseSimAdapter: ChooseSimAdapter? = null
    private var context: Context? = null
    /**
     * Set by show and cleared by dismiss or an empty reply; it decides whether the query result
     * may open the dialog.
     */
    private var showFlag = false
    var callNumber: String? = null

    constructor(context: Context?, listener: ChooseSimAdapter.OnItemClickListener) {
        this.context = context
        // The listener must be assigned before init, which passes it to the adapter; reading the
        // lateinit field earlier would throw.
        this.listener = listener
        init(context)
    }

    /**
     * Runs the primary constructor first, then copies datas into groups and runs init again with
     * that list.
     */
    constructor(datas: MutableList<MutableMap<String, Any?>>, context: Context, listener: ChooseSimAdapter.OnItemClickListener) : this(context, listener) {
        groups.clear()
        groups.addAll(datas)
        this.context = context
        init(context)
        this.listener = listener
    }

    val groups = mutableListOf<MutableMap<String, Any?>>()
    val groupKeys = mutableListOf<String>()
    private lateinit var listener: ChooseSimAdapter.OnItemClickListener

    fun setDatas(datas: MutableList<MutableMap<String, Any?>>) {
        groups.clear()
        groups.addAll(datas)
        chooseSimAdapter?.setDatas(datas)
        chooseSimAdapter?.notifyData()
    }

    /**
     * Builds the dialog and wires the RecyclerView to the adapter as a vertical list over groups.
     * Both the cancel text and the outer layout dismiss it, and the window is stretched to full
     * width with wrapped height.
     */
    fun init(context: Context?) {
        dialog = Dialog(context, R.style.Dialog)
        chooseSimAdapter = ChooseSimAdapter(context)
        chooseSimAdapter?.setListener(listener)

        dialog?.setContentView(R.layout.choose_sim)

        val recyclerView = dialog?.findViewById<RecyclerView>(R.id.rv_list)
        recyclerView?.adapter = chooseSimAdapter
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = linearLayoutManager
        chooseSimAdapter?.setDatas(groups)
        chooseSimAdapter?.notifyData()

        val tvCancel = dialog?.findViewById<TextView>(R.id.tv_cancel)
        tvCancel?.setOnClickListener {
            dismiss()
        }

        val rlMain = dialog?.findViewById<RelativeLayout>(R.id.rl_main)
        rlMain?.setOnClickListener {
            dismiss()
        }

        val dialogWindow = dialog!!.window
        val lp = dialogWindow!!.attributes
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp

    }

    /**
     * The dialog is not shown here; it opens from the handler once the card query returns at least
     * one card.
     */
    fun show(imsi: String?, number: String? = null) {
        callNumber = number
        dialog?.let {
            showFlag = true
            defaultImsi = imsi
            resetData()
        }
    }

    fun dismiss() {
        showFlag = false
        dialog?.dismiss()
    }

    fun isShowing(): Boolean {
        return dialog?.isShowing == true
    }

    /**
     * The reply is wrapped in a Message so that grouping and showing run on the main looper.
     */
    private fun queryCards() {
        WXCacheModule().queryTable("cardInfo", "", "", "", object : CallBack {
            override fun invoke(data: Any?) {
                val msg = Message.obtain()
                msg.obj = data
                handler.sendMessage(msg)
            }
        })
    }

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                // Any of these throws the exception caught below, so the dialog is not shown: a
                // reply that is not a list of maps, a card whose imei is not a String, or a
                // non-numeric slotNo.
                val cards = msg.obj as List<MutableMap<String, Any?>>
                groupKeys.clear()
                groups.clear()
                cards.forEach { card ->
                    if (card["imsi"] == defaultImsi) {
                        card["selected"] = "true"
                    }
                    // groupKeys[i] holds the imei of groups[i], so a match gives the index of that
                    // device's group.
                    var pos = -1
                    for (i in groupKeys.indices) {
                        if (groupKeys[i] == card["imei"] as String) {
                            pos = i
                        }
                    }
                    if (pos > -1) {
                        val cards = groups[pos]["cards"] as MutableList<MutableMap<String, Any?>>
                        cards.add(card)
                        if (cards.size > 1) {
                            // Cards within a device are kept in slot order; slotNo is parsed as an
                            // integer, and a null slotNo sorts first.
                            cards.sortBy { (it["slotNo"] as String?)?.toInt() }
                        }
                    } else {
                        // A new device gets a group holding its terminal type and a fresh card
                        // list, with its imei appended to groupKeys at the same index.
                        val group = mutableMapOf<String, Any?>()
                        val cardList = mutableListOf<MutableMap<String, Any?>>()
                        cardList.add(card)
                        group["useDeviceTmlType"] = card["useDeviceTmlType"]
                        group["cards"] = cardList
                        groupKeys.add(card["imei"] as String)
                        groups.add(group)

                    }
                }
                // With no cards the dialog stays closed, showFlag is dropped and a toast reports
                // it.
                if (groups.isEmpty()) {
                    chooseSimAdapter?.setDatas(groups)
                    showFlag = false
                    ToastUtils.showShort(R.string.message_checked_no_cards)
                } else {
                    reNameDevice()
                    Log.e("info", "=====groups=====$groups")
                    chooseSimAdapter?.setDatas(groups)
                    if (showFlag) {
                        dialog?.show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gives each group a realDeviceName. A type used by one group keeps its plain name, while
     * repeated types get a 1-based suffix by position. For types A, B, A the first pass collects A
     * and the second names the groups A1, B, A2.
     */
    private fun reNameDevice() {
        val sameList = mutableListOf<Any?>()
        // One plus the count of earlier groups with the same type finds the types that appear more
        // than once; these are stored as strings.
        for (i in groups.size -1 downTo 0) {
            if (!sameList.contains(groups[i]["useDeviceTmlType"])) {
                var j = 1
                for (index in 0 until i) {
                    if (groups[i]["useDeviceTmlType"] == groups[index]["useDeviceTmlType"]) {
                        j ++
                    }
                }
                if (j > 1) {
                    sameList.add(groups[i]["useDeviceTmlType"].toString())
                }
            }
        }
        for (i in groups.size -1 downTo 0) {
            // count is one plus the number of earlier groups sharing this type, which is the
            // group's ordinal among them.
            var count = 1
            for (index in 0 until i) {
                if (groups[i]["useDeviceTmlType"] == groups[index]["useDeviceTmlType"]) {
                    count ++
                }
            }
            if (sameList.contains(groups[i]["useDeviceTmlType"].toString())) {
                groups[i]["realDeviceName"] = "${groups[i]["useDeviceTmlType"]}$count"
            } else {
                groups[i]["realDeviceName"] = "${groups[i]["useDeviceTmlType"]}"
            }
        }
    }

    /**
     * Empties the lists and the adapter without querying again, unlike resetData.
     */
    fun clearData() {
        groupKeys.clear()
        groups.clear()
        chooseSimAdapter?.setDatas(groups)
        chooseSimAdapter?.notifyData()
    }
    fun resetData() {
        groupKeys.clear()
        groups.clear()
        chooseSimAdapter?.setDatas(groups)
        chooseSimAdapter?.notifyData()
        queryCards()
    }

    /**
     * Sets cardName in place on every card with a matching imsi; a null or empty name leaves the
     * cards unchanged.
     */
    fun changeSimName(imsi: String?, name: String?) {
        groups.forEach {
            val sims = it["cards"] as MutableList<MutableMap<String, Any?>>
            sims.forEach { sim ->
                if (sim["imsi"] == imsi) {
                    if (!name.isNullOrEmpty()) {
                        sim["cardName"] = name
                        chooseSimAdapter?.notifyData()
                    }
                }
            }
        }
    }

}
