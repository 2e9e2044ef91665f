/*
 * Shows a dialog that lists SIM cards held as string maps, lets the user check or uncheck them
 * through SimSettingAdapter, and on confirm reports the result to a listener. Construction copies
 * the card maps, records which IMSIs start checked and unchecked, then builds and shows the dialog
 * right away. On confirm, the IMSIs the adapter currently has checked and unchecked are gathered,
 * and the primary IMSI is moved to the front. Both lists are then compared in order with the
 * starting lists to compute the changed flag. setMasterCard fills isPrimaryImsi and isSencondImsi
 * while it labels the two radio buttons, and the confirm handler reads isPrimaryImsi.
 */
package com.lansatra.simbox.util

import android.app.Dialog
import android.content.Context
import android.text.Layout
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.SimSettingAdapter
import com.lansatra.simbox.widget.RxTextTool

class SimSettingDialog(private val context: Context?, datas: List<Map<String, String>>) :
    View.OnClickListener {
    private var dialog: Dialog? = null
    /**
     * This is a new list, but it holds the caller's map objects. The same list instance is handed
     * to the adapter in init.
     */
    private val cards: MutableList<Map<String, String>> = mutableListOf()
    private var adapter: SimSettingAdapter? = null
    private var listView: ListView? = null
    /**
     * These are snapshots of which IMSIs were checked ("checked_true" is "true") or not at
     * construction. The confirm handler compares the adapter's final state against them.
     */
    private val onImsiList: MutableList<String> = mutableListOf()
    private val offImsiList: MutableList<String> = mutableListOf()
    /**
     * Only setMasterCard assigns these. When isPrimaryImsi is null, the confirm handler leaves the
     * order of the on list unchanged.
     */
    private var isPrimaryImsi: String? = null
    private var isSencondImsi: String? = null

    private var onItemsCheckedListener: OnItemsCheckedListener? = null

    private var rbPrimary: RadioButton? = null
    private var rbSencond: RadioButton? = null
    private var mRlSettingPrimaryCard: RelativeLayout? = null

    /**
     * cards must be filled before parseOldOnOffImsi takes its snapshot and before init passes the
     * list to the adapter.
     */
    init {
        cards.clear()
        cards.addAll(datas)
        parseOldOnOffImsi()
        init(context)
    }

    fun init(context: Context?) {
        dialog = Dialog(context, R.style.Dialog)
        dialog?.setContentView(R.layout.sim_setting)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)

        // A null context ends construction with NullPointerException. The adapter, the resource
        // lookups and the text builder below all need a non-null Context.
        context ?: throw NullPointerException()

        adapter = SimSettingAdapter(context, cards as List<MutableMap<String, String>>)
        listView = dialog?.findViewById(R.id.sim_listview_setting)
        listView?.adapter = adapter

        dialog?.findViewById<Button>(R.id.dialog_cancel)?.setOnClickListener {
            dismiss()
        }

        dialog?.findViewById<Button>(R.id.dialog_confirm)?.setOnClickListener {
            dismiss()
            // IMSIs are collected in adapter order. A map without an imsi entry contributes the
            // text "null", because toString on a null value gives that.
            val onImsiList1: MutableList<String> = mutableListOf()
            adapter?.allChecked?.forEach {
                onImsiList1.add(it["imsi"].toString())
            }

            // Example: a checked list [a, b] with primary b becomes [b, a]. Compared with a
            // starting on list [a, b], that reordering alone makes the lists count as different.
            if (onImsiList1.contains(isPrimaryImsi)) {
                onImsiList1.remove(isPrimaryImsi)
                onImsiList1.add(0, isPrimaryImsi ?: throw NullPointerException())
            }

            val offImsiList1: MutableList<String> = mutableListOf()
            adapter?.allUnChecked?.forEach {
                offImsiList1.add(it["imsi"].toString())
            }

            // Equal lists need the same length and the same element at every index, so order
            // matters.
            val oldSame = checkedImsiListIsSame(onImsiList, onImsiList1)

            val offSame = checkedImsiListIsSame(offImsiList, offImsiList1)

            if (onItemsCheckedListener != null) {
                // The third argument is true when either comparison above finds a difference.
                onItemsCheckedListener?.onItemChecked(onImsiList1, offImsiList1, !(oldSame && offSame))
            }
        }

        // A click on this layout closes the dialog without calling any listener, just like cancel.
        dialog?.findViewById<RelativeLayout>(R.id.rl_main)?.setOnClickListener {
            dismiss()
        }
        // The dialog stretches to the full window width and its height follows its content. The
        // attributes are written back before show so they apply when it appears.
        val window = dialog?.window ?: throw NullPointerException()
        val layoutParams = window.attributes
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        (dialog?.window ?: throw NullPointerException()).attributes = layoutParams
        dialog?.show()

        // LinkMovementMethod lets clickable spans in the tip text react to touches.
        val view = dialog?.findViewById<View>(R.id.sim_card_tip) as TextView?
        view?.movementMethod = LinkMovementMethod.getInstance()
        // The centred, bold tip is built from two string resources plus a colour and then written
        // into the tip view; if the view is missing, the result goes to a null target.
        RxTextTool.getBuilder("").setBold().setAlign(Layout.Alignment.ALIGN_CENTER)
            .append(context.getString(R.string.setting_opencard_tip1))
            .append(context.getString(R.string.setting_opencard_tip2))
            .setForegroundColor(context.resources.getColor(R.color.color_ffFDC979))
            .into(view)

        rbPrimary = dialog?.findViewById(R.id.rbPrimary)
        rbSencond = dialog?.findViewById(R.id.rbSencond)
        rbPrimary?.setOnClickListener(this)
        rbSencond?.setOnClickListener(this)

        mRlSettingPrimaryCard = dialog?.findViewById(R.id.mRlSettingPrimaryCard)
        // The primary-card block starts hidden and both buttons start unchecked. Only
        // setViewEnable or setMasterCard can show the block again.
        mRlSettingPrimaryCard?.visibility = View.GONE

        rbPrimary?.isChecked = false
        rbSencond?.isChecked = false
    }

    /**
     * Labels the radio buttons with slot numbers and picks a primary and a second IMSI among the
     * checked cards; imsi is the preferred primary, or null to let the first card take that role.
     * A second IMSI for which isTelecom is true is passed to the adapter's changeItem and then
     * dropped. Finally, the primary-card block is shown only if a second IMSI is still set.
     */
    private fun setMasterCard(imsi: String?) {
        cards.run {
            val checkedCards = setViewEnable()
            checkedCards?.forEach {
                if (it["checked_true"] == "true") {
                    if (it["checked_true"] == "true") {

                        // Slots are shown one-based: "0" gives 1, "1" gives 2, "2" gives 3, and
                        // any other value or a missing slot gives 4.
                        var slotNo = it["slotNo"]?.let {
                            when (it) {
                                "0" -> 1
                                "1" -> 2
                                "2" -> 3
                                else -> 4
                            }
                        } ?: 4

                        when {
                            checkedCards.size > 1 -> {
                                when {
                                    // This throws NullPointerException if there is no adapter.
                                    // When a master card is checked, the card marked isMasterCard
                                    // "1" or matching imsi labels and checks the primary button.
                                    // Every other card labels the secondary button and becomes
                                    // isSencondImsi, so the last such card wins.
                                    adapter?.hasMasterCardChecked
                                            ?: throw NullPointerException() -> {
                                        if (it["isMasterCard"] == "1" || (imsi != null
                                                    && it["imsi"] == imsi)
                                        ) {
                                            rbPrimary?.text = slotNo.toString()
                                            rbPrimary?.isChecked = true
                                            isPrimaryImsi = imsi
                                        } else {
                                            rbSencond?.text = slotNo.toString()
                                            isSencondImsi = it["imsi"]
                                        }
                                    }
                                    else -> {
                                        // With no master card, the first checked card labels the
                                        // primary button. It becomes primary when it matches imsi
                                        // or when imsi is null. Later cards label the secondary
                                        // button.
                                        if (checkedCards.indexOf(it) == 0) {
                                            rbPrimary?.text = slotNo.toString()
                                            if (imsi != null && it["imsi"] == imsi) {
                                                rbPrimary?.isChecked = true
                                                isPrimaryImsi = imsi
                                            }

                                            if (isPrimaryImsi != null) {
                                                isSencondImsi = it["imsi"]
                                            }
                                            if (null == imsi) {
                                                isPrimaryImsi = it["imsi"]
                                                rbPrimary?.isChecked = true
                                            }
                                        } else {
                                            rbSencond?.text = slotNo.toString()
                                            if (imsi != null && it["imsi"] == imsi) {
                                                rbSencond?.isChecked = true
                                                isPrimaryImsi = imsi
                                            }
                                            if (isPrimaryImsi != null) {
                                                isSencondImsi = it["imsi"]
                                            }
                                        }
                                    }

                                }
                            }
                            else -> {
                                // With a single checked card, both buttons show its slot and
                                // neither IMSI is kept.
                                rbPrimary?.text = slotNo.toString()
                                rbSencond?.text = slotNo.toString()
                                isPrimaryImsi = null
                                isSencondImsi = null
                            }
                        }
                    }
                }
            }


            // Once changeItem has run, isSencondImsi is null, so the remaining iterations do
            // nothing. If isTelecom is false, every iteration repeats the same check with no
            // effect.
            checkedCards?.forEach {
                if (checkedCards.size > 1 && isSencondImsi != null) {
                    if (isTelecom(isSencondImsi ?: throw NullPointerException())) {
                        adapter?.changeItem(isSencondImsi ?: throw NullPointerException())
                        isSencondImsi = null
                    }
                }
            }


            //未选择第二张卡
            if (isSencondImsi == null) {
                // This overrides the visibility that setViewEnable set at the start, using the
                // final second IMSI instead of the checked count.
                mRlSettingPrimaryCard?.visibility = View.GONE
                rbPrimary?.isEnabled = false
                rbSencond?.isEnabled = false
            } else {
                mRlSettingPrimaryCard?.visibility = View.VISIBLE
                rbPrimary?.isEnabled = true
                rbSencond?.isEnabled = true
            }
        }
    }

    /**
     * Shows and enables the primary-card controls only when more than one card is checked, then
     * returns the checked cards (possibly null) for the caller to walk. Example: two checked cards
     * show the block, while one card or a null list hides it.
     */
    private fun setViewEnable(): List<Map<String, String>>? {
        var checkedSim = adapter?.allChecked
        if (checkedSim != null && checkedSim?.size ?: 0 > 1) {
            mRlSettingPrimaryCard?.visibility = View.VISIBLE
            rbPrimary?.isEnabled = true
            rbSencond?.isEnabled = true
        } else {
            mRlSettingPrimaryCard?.visibility = View.GONE
            rbPrimary?.isEnabled = false
            rbSencond?.isEnabled = false
        }
        return checkedSim
    }

    /**
     * This receives clicks from both radio buttons registered in init. Neither id branch runs any
     * code.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rbPrimary -> {

            }

            R.id.rbSencond -> {
            }
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * The caller's listener is wrapped so that the dialog is dismissed before the tapped card is
     * forwarded. A null listener still dismisses the dialog. The adapter already exists here
     * because init runs during construction.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(card: Map<String, String>) {
                dismiss()
                listener?.onItemClick(card)
            }
        })
    }

    interface OnItemClickListener {
        fun onItemClick(card: Map<String, String>)
    }

    /**
     * onImsiList lists checked IMSIs with the primary first when it is among them, and offImsiList
     * lists the unchecked ones.
     */
    interface OnItemsCheckedListener {
        fun onItemChecked(onImsiList: List<String>, offImsiList: List<String>, hadChanged: Boolean)
    }

    fun setOnItemsCheckedListener(onItemsCheckedListener: OnItemsCheckedListener?) {
        this.onItemsCheckedListener = onItemsCheckedListener
    }

    /**
     * A card whose "checked_true" is anything other than "true", including missing, goes to the
     * off list.
     */
    private fun parseOldOnOffImsi() {
        cards.forEach {
            if (it["checked_true"] == "true") {
                onImsiList.add(it["imsi"].toString())
            } else {
                offImsiList.add(it["imsi"].toString())
            }
        }
    }

    /**
     * Compares two lists index by index. Example: [a, b] against [b, a] gives false, two empty
     * lists give true, and lists of different lengths give false without comparing elements.
     */
    private fun checkedImsiListIsSame(
        imsiList1: List<String>,
        imsiList2: List<String>,
    ): Boolean {
        var isSame = false
        if (imsiList1.size == imsiList2.size) {
            isSame = true
            imsiList1.forEachIndexed { index, s ->
                if (s != imsiList2[index]) {
                    isSame = false
                }
            }
        }

        return isSame
    }
}
