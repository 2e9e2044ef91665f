/*
 * Builds and shows an action dialog for one call-history entry, described by a string map with the
 * keys number, imsi, contactKey and contactName. A constructor stores the context, SIM id and
 * optional entry map, then init inflates the layout and wires every action; the click handlers
 * read the map only when tapped, so showData can swap in a new entry before each display. Contact
 * creation, linking and messaging start other activities, while single-entry deletion runs locally
 * after a confirmation. Blacklist changes and batch deletion are handed to listeners registered
 * through the two setters.
 */
package com.lansatra.simbox.util

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.lansatra.simbox.R
import com.lansatra.simbox.events.OnSelectTabbar
import com.lansatra.simbox.events.OnUnReadCall
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.view.activity.MessageChatActivity
import com.lansatra.simbox.view.activity.OperContactActivity
import com.lansatra.simbox.view.activity.SelectContactActivity
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import com.lansatra.simbox.weex.module.WXUtil

class DialingHistoryDialog {

    constructor(context: Context?) {
        mContext = context
        init(context)
    }

    constructor(context: Context?, currentImsi: String) {
        this.currentImsi = currentImsi
        mContext = context
        init(context)
    }

    /**
     * Kotlin runs the property initializers below before any secondary constructor body, so their
     * null defaults never overwrite the values assigned in these constructors.
     */
    constructor(context: Context?, currentImsi: String, data: Map<String, String>) {
        mData = data
        this.currentImsi = currentImsi
        mContext = context
        init(context)
    }

    private var currentImsi: String? = null
    var dialog: Dialog? = null
    private var tvName: TextView? = null
    private var listener: OnDialingEditCallBack? = null
    private var blacklistListener: OnBlacklistListener? = null
    private var mContext: Context? = null
    private var llContact: LinearLayout? = null
    /**
     * Entry being acted on; replaced on every showData call and read fresh by each click handler.
     */
    private var mData: Map<String, String>? = null

    /**
     * Batch deletion is not done here; the whole entry map is passed out so the receiver decides
     * what to remove.
     */
    interface OnDialingEditCallBack {
        fun onDeleteBatch(data: Map<String, String>)
    }

    /**
     * Both blacklist callbacks receive the raw number, and the dialog itself never writes
     * blacklist state.
     */
    interface OnBlacklistListener {
        fun onAddToBlacklist(num: String)
        fun onRemoveFromBlacklist(num: String)
    }

    /**
     * Dialog views exist only after setContentView, so every lookup and listener assignment must
     * follow it.
     */
    fun init(context: Context?) {
        dialog = Dialog(context, R.style.Dialog)
        dialog?.setContentView(R.layout.dialing_history_dialog)
        tvName = dialog?.findViewById(R.id.tvName)
        val tvCreateContact = dialog?.findViewById<TextView>(R.id.tvCreateContact)
        tvCreateContact?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                // Dismissal comes first, so even an empty entry closes the dialog without
                // navigating.
                if (mData == null) {
                    return
                }
                val intent = Intent(mContext, OperContactActivity::class.java)
                // The imsi extra is set only when non-empty, but msg_params below carries imsi
                // whatever its value, so the target activity sees it in both places or only
                // nested.
                if (mData!!["imsi"] != null && !TextUtils.isEmpty(
                        mData!!["imsi"]
                    )
                ) {
                    intent.putExtra("imsi", mData!!["imsi"])
                }
                // The number and imsi are nested as param.msg_params, e.g.
                // {"msg_params":{"number":"123","imsi":"x"}}.
                val msg_params = JSONObject()
                msg_params["number"] = mData!!["number"]
                msg_params["imsi"] = mData!!["imsi"]
                val param = JSONObject()
                param["msg_params"] = msg_params
                intent.putExtra("param", param)
                mContext?.startActivity(intent)
            }
        })

        val tvAddContactsToExist = dialog?.findViewById<TextView>(R.id.tvAddContactsToExist)
        tvAddContactsToExist?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                val intent = Intent(mContext, SelectContactActivity::class.java)
                if (mData!!["imsi"] != null && !TextUtils.isEmpty(
                        mData!!["imsi"]
                    )
                ) {
                    intent.putExtra("imsi", mData!!["imsi"])
                }
                val msg_params = JSONObject()
                msg_params["number"] = mData!!["number"]
                msg_params["imsi"] = mData!!["imsi"]
                val param = JSONObject()
                param["msg_params"] = msg_params
                intent.putExtra("param", param)
                mContext?.startActivity(intent)
            }
        })
        val tvCopyNumber = dialog?.findViewById<TextView>(R.id.tvCopyNumber)
        tvCopyNumber?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                if (mData == null) {
                    return
                }
                // Copying and the success toast happen only when the number is non-empty; an empty
                // number just closes the dialog.
                if (!mData!!["number"].isNullOrEmpty()) {
                    mData!!["number"]?.let { mContext?.copy2Clipboard(it) }
                    ToastUtils.showShort(R.string.message_copy_phone_success)
                }
            }
        })
        val tvSendMessage = dialog?.findViewById<TextView>(R.id.tvSendMessage)
        tvSendMessage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                if (mData == null) {
                    return
                }
                val intent = Intent(mContext, MessageChatActivity::class.java)
                intent.putExtra("contactKey", mData!!["contactKey"])
                intent.putExtra("contactName", mData!!["contactName"])
                intent.putExtra("number", mData!!["number"])
                intent.putExtra("imsi", mData!!["imsi"])
                mContext?.startActivity(intent)
                // Posts a tab-selection event with index 2 right after launching the chat
                // activity.
                EventBusUtil.post(OnSelectTabbar(2))
            }
        })
        // Marking performs no action beyond closing the dialog.
        val tvMark = dialog?.findViewById<TextView>(R.id.tvMark)
        tvMark?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
            }
        })
        val tvAddToBlack = dialog?.findViewById<TextView>(R.id.tvAddToBlack)
        // The button label is chosen once here from the blacklist state of the map present during
        // init, not from a map passed to showData later.
        val blacklistBean = ContactRepository.getInstance().isInBlacklist(mData!!["number"]!!)
        if (blacklistBean) { //是否已经存在记录
            tvAddToBlack?.setText(mContext?.getString(R.string.dialing_history_remove_from_black_contact))
        } else {
            tvAddToBlack?.setText(mContext?.getString(R.string.dialing_history_add_to_black))
        }
        tvAddToBlack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                // 是否已经存在记录
                if (ContactRepository.getInstance().isInBlacklist(mData!!["number"]!!)) {
                    // The label is flipped after dismiss, so the new text shows the next time this
                    // dialog instance is shown.
                    tvAddToBlack.setText(mContext?.getString(R.string.dialing_history_add_to_black))
                    blacklistListener?.onRemoveFromBlacklist(mData!!["number"]!!)
                } else {
                    tvAddToBlack.setText(mContext?.getString(R.string.dialing_history_remove_from_black))
                    blacklistListener?.onAddToBlacklist(mData!!["number"]!!)
                }
            }
        })
        val tvDeleteHistory = dialog?.findViewById<TextView>(R.id.tvDeleteHistory)
        tvDeleteHistory?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                if (mData == null) {
                    return
                }
                // deleteHistory runs only from the confirmation dialog's yes callback; cancelling
                // leaves the record in place.
                DialogUtil.createConfirmDialog(context, "", context?.getString(R.string.dialing_history_delete_confirm), null,
                    object : DialogUtil.OnClickYesListener {
                        override fun onClickYes() {
                            deleteHistory()
                        }
                    }, true, true
                )
            }
        })
        val tvDeleteBatch = dialog?.findViewById<TextView>(R.id.tvDeleteBatch)
        tvDeleteBatch?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog?.dismiss()
                if (mData == null) {
                    return
                }
                listener?.onDeleteBatch(mData!!)
            }
        })

        // A tap on the root layout around the content also closes the dialog.
        dialog?.findViewById<RelativeLayout>(R.id.rl_main)?.setOnClickListener {
            dialog?.dismiss()
        }
        llContact = dialog?.findViewById(R.id.llContact);

        // The window is stretched to full width while its height follows the content.
        val win = dialog?.window
        val params = win!!.attributes
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window!!.attributes = params
    }

    /**
     * Call this to display an entry; the number is the default title.
     */
    fun showData(data: Map<String, String>) {
        mData = data;
        tvName?.text = data["number"]
        // A non-empty contactKey means the number already belongs to a contact, so the
        // create/add-contact row is hidden and the contact name replaces the number when present.
        if (!data["contactKey"].isNullOrEmpty()) {
            llContact?.visibility = View.GONE  //有对应联系人
            if (!data["contactName"].isNullOrEmpty()) {
                tvName?.text = data["contactName"]
            }
        } else {
            llContact?.visibility = View.VISIBLE
        }
        dialog?.show()
    }

    /**
     * Removes the dialHistory rows that match both the number and the SIM of this entry.
     */
    private fun deleteHistory() {
        // sqlEscapeString wraps the value in single quotes and doubles inner quotes, e.g. 55'1
        // becomes '55''1'; the string template turns a missing value into the text null.
        val number = DatabaseUtils.sqlEscapeString("${mData!!["number"]}")
        val imsi = DatabaseUtils.sqlEscapeString("${mData!!["imsi"]}")
        // With number 123 and imsi abc this yields number='123' and imsi='abc'.
        val where = "number=$number and imsi=$imsi"
        WXCacheModule().deleteTable("dialHistory", where, object : CallBack {
            // The result argument is ignored; after the delete the Weex side gets
            // kNotifi_call_reload with this SIM's imsi and an unread-call event is posted so the
            // list and badge refresh.
            override fun invoke(p1: Any?) {
                val map = mutableMapOf<String, Any?>()
                map["imsi"] = "${mData!!["imsi"]}" //当前sim卡号
                WXUtil.onNotifyAllToWx("kNotifi_call_reload", map)
                EventBusUtil.post(OnUnReadCall(""))
            }
        })
    }

    /**
     * 设置编辑回调
     *
     * @param onDialingEditCallBack DialingHistoryDialog.OnDialingEditCallBack
     */
    fun setOnDialingEditCallBack(onDialingEditCallBack: OnDialingEditCallBack) {
        // Stores the receiver for batch deletion; it replaces any earlier one, and if none is set
        // the batch action only closes the dialog.
        this.listener = onDialingEditCallBack
    }

    fun setOnBlacklistListener(blacklistListener: OnBlacklistListener) {
        // Stores the receiver for blacklist changes; it replaces any earlier one, and if none is
        // set a tap only updates the label.
        this.blacklistListener = blacklistListener
    }

}
