/*
 * Shows a single SMS conversation tied to one SIM (imsi), or a compose screen when no number is
 * known yet. Startup reads intent extras into number, imsi, contactName, contactKey and
 * cardStatus, builds the header and the two lists, then asks the presenter for the SIM index and
 * the message history. Public methods such as updateMsg, setInitData, setTitle, enabledSend and
 * showSimList refresh the screen; updateMsg posts its view work to the UI thread. The `datas` list
 * is shared with MessageAdapter, and each message map's "checked_true" flag drives selection mode,
 * which switchSelect and chageMarkView2 count. isEdit starts true and turns false once a number is
 * known; while it is true, send takes the recipient from the first chip in flowEditText.
 */
package com.lansatra.simbox.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.adapter.ChooseSimAdapter
import com.lansatra.simbox.adapter.DividerItemDecoration
import com.lansatra.simbox.adapter.MessageAdapter
import com.lansatra.simbox.adapter.MessageContactAdapter
import com.lansatra.simbox.bean.Contact
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.linphone.SimCallManager
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.MessageEntity
import com.lansatra.simbox.model.SelectedPhotoModel
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.MessageChatPresenter
import com.lansatra.simbox.repository.MessageRepository
import com.lansatra.simbox.util.ChooseSimDialog
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.KeyboardUtils
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.copy2Clipboard
import com.lansatra.simbox.util.dip2px
import com.lansatra.simbox.util.hideSoftInput
import com.lansatra.simbox.util.readyGoForResult
import com.lansatra.simbox.view.custom.FlowEditText
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import com.lansatra.simbox.weex.module.WXUtil
import com.lansatra.simbox.widget.MessageBottomSheetDialog

import io.reactivex.functions.Consumer

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_message_chat.*

import org.xutils.db.sqlite.WhereBuilder

/**
 * 消息详情
 */
class MessageChatActivity : BaseMvpActivity<MessageChatActivity, MessageChatPresenter>(), View.OnClickListener {

    /**
     * Built on the first showSimList call and reused afterwards, so its item listener is attached
     * only once.
     */
    private var chooseSimDialog: ChooseSimDialog? = null
    /**
     * number, contactName and contactKey identify the other party. They are set from the intent,
     * suggestion clicks, matched typing, the picker result, and from flowEditText on send.
     */
    var contactKey: String? = null
    var contactName: String? = null
    var number: String? = null
    /**
     * JSON of a Contact built in initDataView, and only when a number is known.
     */
    var contact: String? = null
    var contactAdapter: MessageContactAdapter? = null
    /**
     * SIM of the conversation; the SIM dialog replaces it when the user picks another card.
     */
    var imsi: String? = null
    var adapter: MessageAdapter? = null
    /**
     * Read with default 0. Value 1 hides input, call and more buttons; only value 0 gets the
     * resend and selection listeners.
     */
    var cardStatus: Int? = null
    /**
     * Backing list handed to MessageAdapter; updateMsg replaces its contents wholesale.
     */
    private val datas: MutableList<Map<String, String>> = ArrayList()
    /**
     * True while multi-select mode is shown; onBackPressed uses it to leave that mode instead of
     * closing the screen.
     */
    private var mIsShowMsgSelected = false
    /**
     * Row ids of checked messages, rebuilt from scratch by switchSelect and chageMarkView2.
     */
    private var selectIds: MutableList<String> = ArrayList()
    var isSelectAll = false
    /**
     * Checked count after switchSelect: the full list size or 0. chageMarkView2 counts into its
     * own local instead.
     */
    private var index = 0

    /**
     * Collects text to prefill the input: the "forward" extra, then the text of each message named
     * in MESSAGEIDS, each followed by a newline.
     */
    private val messagesContent = StringBuffer()
    private var isForward = false
    var contacts: ArrayList<SelectedPhotoModel> = ArrayList()
    /**
     * True for a new message whose recipient is typed into flowEditText; initDataView clears it
     * once number is non-empty.
     */
    private var isEdit = true

    override fun getPresenterClass(): Class<MessageChatPresenter> = MessageChatPresenter::class.java

    override fun needToolBar(): Boolean = false

    override fun tellMeLayout(): Int = R.layout.activity_message_chat

    /**
     * initData runs before initView because initMessageList reads cardStatus to pick the adapter
     * constructor and the listener. The presenter calls come last, after the lists exist to
     * receive data.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        initData()
        initView()
        mPresenter?.querySimIndex(imsi)
        mPresenter?.reloadMessages(number, imsi, contactName, contactKey)
    }

    private fun initView() {
        imgAdd.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        imgBack1.setOnClickListener(this)
        tv_sim.setOnClickListener(this)
        tv_send.setOnClickListener(this)
        imgCall.setOnClickListener(this)
        imgMore.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        LLLike.setOnClickListener(this)
        LLCopyText.setOnClickListener(this)
        mTvSelectedCancel.setOnClickListener(this)
        mTvSelect.setOnClickListener(this)
        LLForward.setOnClickListener(this)

        initMessageList()
        initContactList()

        // Whenever the keyboard opens, the list jumps to its last message so the newest text stays
        // above the keyboard.
        KeyboardUtils.catchKeyBoard(this, object : KeyboardUtils.OnKeyBoardListener {
            override fun onKeyBoardShow(isShow: Boolean, visibleHeight: Int) {
                if (isShow) {
                    recyclerView.scrollToPosition(datas.size - 1)
                }
            }
        })

        // Gaining focus while suggestions are hidden runs an empty-query search to bring the
        // suggestion list up.
        flowEditText.setOnFlowEditTextFocusChangeListener(object : FlowEditText.OnFlowEditTextFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    if (recyclerViewContact.visibility == View.GONE) {
                        mPresenter?.searchContact("", imsi)
                    }
                }
            }
        })
        flowEditText.setOnFlowListener(object : FlowEditText.OnFlowListener {
            // With focus, trims the input and strips inner spaces before searching, so "138 0013
            // 8000" is searched as "13800138000". Without focus, the suggestion list is hidden.
            override fun afterTextChanged(phone: String?) {
                if (flowEditText.isFocus) {
                    mPresenter?.searchContact(phone?.trim()?.toString()?.replace(" ", ""), imsi)
                } else {
                    recyclerViewContact.visibility = View.GONE
                }
            }

            // Turns typed text into a contact chip when it exactly equals a suggested number.
            // Returns true only when such a match was applied, false when the list is empty or
            // nothing matches.
            override fun interruptSetText(): Boolean {
                var selected: MutableMap<String, String>? = null

                if (contactAdapter!!.getContacts().size > 0) {
                    val list = contactAdapter!!.getContacts()
                    // Starting the iterator at list.size and walking with previous() scans from
                    // the last suggestion back, so if the same number appears twice the later
                    // entry's name and key are used.
                    val iterator: ListIterator<MutableMap<String, String>> = list.listIterator(list.size)
                    while (iterator.hasPrevious()) {
                        val next = iterator.previous()
                        if (next["number"] as String == flowEditText.inputView.text.toString()) {
                            selected = next
                            break
                        }
                    }
                    if (selected != null) {
                        number = selected["number"] as String
                        contactName = selected["contactName"] as String
                        contactKey = selected["contactKey"] as String
                        flowEditText.setText(number, contactName, contactKey)
                        hideRecyclerViewContact()
                        return true
                    }
                }
                return false
            }
        })

    }

    private fun initData() {
        // The "forward" extra carries concatenated message text from the LLForward action of
        // another instance of this screen.
        if (intent.getStringExtra("forward") != null) {
            isForward = true
            messagesContent.append(intent.getStringExtra("forward"))
        }
        contactKey = intent.getStringExtra("contactKey")
        contactName = intent.getStringExtra("contactName")
        number = intent.getStringExtra("number")
        imsi = intent.getStringExtra("imsi")
        cardStatus = intent.getIntExtra("cardStatus", 0)
        initDataView()

        // Any ids given are matched against MessageEntity rowid with one IN query. Their texts are
        // appended after any forwarded text, and the cursor is placed at the end.
        val messageIds = intent.getStringArrayListExtra(MessageSelectContactActivity.MESSAGEIDS)
        if (messageIds != null && !messageIds.isEmpty()) {
            val r = DbHelper3.getInstance()
            val messages = r.dbManager.selector(MessageEntity::class.java)
                .where(WhereBuilder.b("rowid", "in", messageIds)).findAll()

            if (messages != null && !messages.isEmpty()) {
                for (message in messages) {
                    messagesContent.append(message.text + "\n")
                }
            }
            Timber.e(messagesContent.toString())
            ed_input.setText(messagesContent.toString())
            ed_input.setSelection(messagesContent.toString().length)
        }

        // Also prefills when only "forward" was given. When ids were given too, the same combined
        // text is simply set again.
        if (isForward) {
            ed_input.setText(messagesContent.toString())
            ed_input.setSelection(messagesContent.toString().length)
            isForward = false
        }
    }

    /**
     * With a known number, switches to the existing-conversation header and clears isEdit. The
     * name line shows the number unless a contact name exists, and the phone row appears only with
     * a name. Card status 1 then hides input and actions, and setSystemMessageStyle runs last so
     * its rules win.
     */
    @SuppressLint("SetTextI18n")
    private fun initDataView() {
        if (!number.isNullOrEmpty()) {
            isEdit = false
            ll_contact_old.visibility = View.VISIBLE
            ll_contact_new.visibility = View.GONE
            tv_contacts_name.text = number
            tv_contacts_phone.text = number
            if (!contactName.isNullOrEmpty()) {
                tv_contacts_name.text = contactName
                ll_contact_old_phone.visibility = View.VISIBLE
            }
            contact = JSON.toJSONString(Contact(number, imsi, contactName, contactKey))
            ed_input.requestFocus()
        }
        if (cardStatus == 1) {
            ll_message_input.visibility = View.GONE
            imgCall.visibility = View.GONE
            imgMore.visibility = View.GONE
        }

        setSystemMessageStyle()
    }

    fun setSystemMessageStyle() {
        // For this one fixed number and contact key pair the conversation is read-only: input,
        // call, more and the phone row are hidden.
        if (number == "LansaTra Call" && contactKey == "-012343210") {
            ll_message_input.visibility = View.GONE
            imgCall.visibility = View.GONE
            imgMore.visibility = View.GONE
            ll_contact_old_phone.visibility = View.GONE
        }
    }

    /**
     * Hides the suggestion list and empties its adapter so stale matches are not shown on the next
     * reveal.
     */
    fun hideRecyclerViewContact() {
        recyclerViewContact.visibility = View.GONE
        contactAdapter?.clearContacts()
    }

    private fun initMessageList() {
        // initData assigns cardStatus from getIntExtra, which yields a non-null Int, so when
        // initData has run first the cardStatus constructor is the one used.
        adapter =
            if (cardStatus != null) MessageAdapter(datas, cardStatus!!, this) else MessageAdapter(datas, this)
        // Listeners are attached only for card status 0. Otherwise rows offer no resend and no
        // long-press entry into selection mode.
        if (cardStatus == 0) {
            adapter?.setListener(object : MessageAdapter.OnItemClickListener {
                override fun onResendClick(message: Map<String, String>) {
                    mPresenter?.reSendMessage(message, imsi)
                }

                // Long-press checks the pressed message and enters the selection layout directly.
                // Counting then goes through chageMarkView2, so the new check shows as a count of
                // 1 or more, not a reset.
                override fun onLongClick(message: MutableMap<String, String>?) {
                    message!!["checked_true"] = "true"
                    adapter!!.notifyDataSetChanged()
                    mIsShowMsgSelected = true
                    rl_edit.visibility = View.VISIBLE
                    ll_message_input.visibility = View.GONE
                    ll_contact_new.visibility = View.GONE
                    LLEdit.visibility = View.VISIBLE
                    ll_contact_old.visibility = View.GONE
                    chageMarkView2(message)
                }

                override fun onCheckBoxStateChange(message: MutableMap<String, String>?) {
                    chageMarkView2(message)
                }
            })
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Any touch on the list hides the keyboard. Returning false leaves the event to the
        // RecyclerView, so scrolling and clicks still work.
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                hideSoftInput(this@MessageChatActivity, v)
                return false
            }
        })
    }

    /**
     * A tapped suggestion becomes the recipient through setTextWithNoWatcher, rather than setText
     * as interruptSetText uses. The list is then hidden and focus moves to the message body.
     */
    private fun initContactList() {
        contactAdapter = MessageContactAdapter(this)
        contactAdapter?.setListener(object : MessageContactAdapter.OnItemClickListener {
            override fun onItemClick(map: Map<String, String>) {
                number = map["number"] as String
                contactName = map["contactName"] as String
                contactKey = map["contactKey"] as String
                flowEditText.setTextWithNoWatcher(number, contactName, contactKey)
                hideRecyclerViewContact()
                ed_input.requestFocus()
            }
        })
        recyclerViewContact.adapter = contactAdapter
        recyclerViewContact.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewContact.addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL,
                dip2px(this, 15f),
                dip2px(this, 15f)
            )
        )
        // As with the message list, touching suggestions hides the keyboard but does not consume
        // the event.
        recyclerViewContact.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                hideSoftInput(this@MessageChatActivity, v)
                return false
            }
        })
        if (flowEditText.isFocus) {
            Timber.e("flowEditText.isFocus:" + flowEditText.isFocus)
        }
    }

    /**
     * Refreshes the header from the current fields and leaves selection mode first if its bar is
     * visible. The phone row is shown only with a name and is hidden again for the fixed pair.
     */
    fun setTitle() {
        if (LLEdit.visibility == View.VISIBLE) {
            cancelOperate()
        }
        if (!number.isNullOrEmpty()) {
            ll_contact_old.visibility = View.VISIBLE
            ll_contact_new.visibility = View.GONE
            tv_contacts_name.text = number
            tv_contacts_phone.text = number
        }
        if (!contactName.isNullOrEmpty()) {
            tv_contacts_name.text = contactName
            ll_contact_old_phone.visibility = View.VISIBLE
        } else {
            ll_contact_old_phone.visibility = View.GONE
        }
        if (number == "LansaTra Call" && contactKey == "-012343210") {
            ll_contact_old_phone.visibility = View.GONE
        }
    }

    fun enabledSend(enable: Boolean) {
        tv_send.isEnabled = enable
    }

    //设置是否显示多选框
    fun setMsgSelectedShow(isShow: Boolean) {
        mIsShowMsgSelected = isShow
        // On exit, isEdit decides which header comes back: the compose field or the existing
        // contact. setSystemMessageStyle runs last so the fixed pair stays read-only.
        if (mIsShowMsgSelected) {
            rl_edit.visibility = View.VISIBLE
            ll_message_input.visibility = View.GONE
            ll_contact_new.visibility = View.GONE
            LLEdit.visibility = View.VISIBLE
            ll_contact_old.visibility = View.GONE
            chageMarkView()
        } else {
            rl_edit.visibility = View.GONE
            ll_message_input.visibility = View.VISIBLE
            ll_contact_new.visibility = if (isEdit) View.VISIBLE else View.GONE
            ll_contact_old.visibility = if (isEdit) View.GONE else View.VISIBLE
            LLEdit.visibility = View.GONE
            setSystemMessageStyle()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack, R.id.imgBack1 -> {
                hideSoftInput(this, v)
                onBackPressed()
            }

            R.id.imgCall -> doCall(imsi, number)
            // Opens the contact picker for a single choice; request code 204 is read back in
            // onActivityResult.
            R.id.imgAdd -> {
                var intent = Intent(
                    mContext,
                    MessageSelectContactActivity::class.java
                )
                intent.putExtra("multable", false)
                intent.putExtra("imsi", imsi)
                this.readyGoForResult(intent, 204)
            }

            R.id.imgMore -> showMoreDialog()
            R.id.tv_sim -> mPresenter?.chooseSim()

            R.id.tv_send -> {
                // In compose mode the first chip in flowEditText becomes the recipient. With no
                // chips, all three fields are nulled before sending.
                if (isEdit) {
                    if (flowEditText.isFocus) {
                        ed_input.requestFocus()
                    }
                    if (!flowEditText.getData().isEmpty()) {
                        number = flowEditText.getData()[0]["number"]
                        contactKey = flowEditText.getData()[0]["contactKey"]
                        contactName = flowEditText.getData()[0]["contactName"]
                    } else {
                        number = null
                        contactKey = null
                        contactName = null
                    }
                }
                Timber.d("MessageChatActivity sendMessage: 手动点击按钮发送短信")
                // The body is trimmed before it is passed to the presenter.
                mPresenter?.sendMessage(ed_input.text.toString().trim(), number, imsi, contactName, contactKey)
            }

            // Deletion needs at least one checked message and goes through a confirmation dialog.
            R.id.tv_delete -> {
                val selectMessages = adapter?.getCheckedMessage()
                if (selectMessages != null && !selectMessages.isEmpty()) {
                    showDeleteMsgDialog(selectMessages)
                }
            }

            // If tvLike is selected, meaning chageMarkView2 found every checked message already
            // collected, each checked message is unmarked; otherwise each is marked. Afterwards
            // selection mode is left whenever the adapter returned a list, even an empty one.
            R.id.LLLike -> {
                val selectMessages = adapter?.getCheckedMessage()
                if (selectMessages != null) {
                    if (!selectMessages.isEmpty()) {
                        for (msg in selectMessages) {
                            val mesid = msg["rowid"] as String
                            if (tvLike.isSelected) {
                                MessageRepository.getInstance().canelItemMark(mesid)
                            } else {
                                MessageRepository.getInstance().addItemMark(mesid)
                            }
                        }
                    }
                    // Reuses the cancel branch below to reload, reset labels and restore the input
                    // layout.
                    onClick(findViewById(R.id.mTvSelectedCancel))
                }
            }

            R.id.mTvSelect -> {
                switchSelect()
            }
            // Leaves selection mode: reloads messages for the current number, resets the mark
            // label and counters, restores the input layout, then posts the "kNotifi_EditMsg"
            // event through WXUtil with no payload.
            R.id.mTvSelectedCancel -> {
                mPresenter?.queryMsg(number)
                chageMarkView()
                cancelOperate()
                WXUtil.onNotifyAllToWx("kNotifi_EditMsg", null)
            }
            // Forwarding closes this screen and opens a fresh one with the joined text and the
            // same imsi. No number is passed, so the new screen opens in compose mode with the
            // text prefilled.
            R.id.LLForward -> {
                val selectMessages = adapter?.getCheckedMessage()
                if (selectMessages != null && !selectMessages.isEmpty()) {
                    val messageIds: MutableList<String> = ArrayList()
                    for (msg in selectMessages) {
                        messageIds.add(msg["rowid"] as String)
                    }
                    val content = MessageRepository.getInstance().copyText(messageIds)
                    finish()
                    val intent = Intent(mContext, MessageChatActivity::class.java)
                    intent.putExtra("forward", content)
                    intent.putExtra("imsi", imsi)
                    mContext?.startActivity(intent)
                }
                intent.putExtra(MessageSelectContactActivity.MESSAGEIDS, selectIds as Serializable)
            }
            // Copies the joined text of the checked messages to the clipboard, then always leaves
            // selection mode through the cancel branch.
            R.id.LLCopyText -> {
                val selectMessages = adapter?.getCheckedMessage()
                if (selectMessages != null && !selectMessages.isEmpty()) {
                    val messageIds: MutableList<String> = ArrayList()
                    for (msg in selectMessages) {
                        messageIds.add(msg["rowid"] as String)
                    }
                    val clipboard = MessageRepository.getInstance().copyText(messageIds)
                    val clipe = mContext?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipe.text = clipboard
                    ToastUtils.showShort(R.string.copy_clipe_ok)
                }
                onClick(findViewById(R.id.mTvSelectedCancel))
            }
        }
    }

    /**
     * Restores the input layout. ll_contact_new is set visible and then gone, so the net result
     * always shows the existing-contact header, whatever isEdit holds.
     */
    fun cancelOperate() {
        rl_edit.visibility = View.GONE
        ll_message_input.visibility = View.VISIBLE
        ll_contact_new.visibility = View.VISIBLE
        LLEdit.visibility = View.GONE
        ll_contact_old.visibility = View.VISIBLE
        ll_contact_new.visibility = View.GONE
        setSystemMessageStyle()
    }

    /**
     * Toggles all messages. With 5 messages and isSelectAll false, all 5 get "checked_true" =
     * "true", selectIds holds 5 ids, index is 5, and the label reads cancel-select-all. The next
     * call sets each flag to "false", leaves selectIds empty and sets index to 0.
     */
    private fun switchSelect() {
        selectIds.clear()
        if (adapter == null) {
            return
        }
        if (!isSelectAll) {
            // The null adapter case already returned above; the throw only fires if getMessages
            // itself yields null.
            for (i in 0 until (adapter?.getMessages()?.size ?: throw NullPointerException())) {
                adapter?.getMessages()?.get(i)?.put("checked_true", "true")
                selectIds.add(adapter?.getMessages()?.get(i)?.get("rowid").toString())
            }
            index = adapter?.getMessages()?.size ?: throw NullPointerException()
            mTvSelect.text = getString(R.string.cancel_select_all)
            isSelectAll = true
        } else {
            for (i in 0 until (adapter?.getMessages()?.size ?: throw NullPointerException())) {
                adapter?.getMessages()?.get(i)?.put("checked_true", "false")
            }
            index = 0
            mTvSelect.text = getString(R.string.select_all)
            isSelectAll = false
        }
        adapter?.notifyDataSetChanged()
        mTvSelected.text = String.format(getString(R.string.message_checked_count), "" + index)
    }

    /**
     * The local index shadows the field and counts checked messages. Every message is scanned,
     * including the one just touched.
     */
    private fun chageMarkView2(message: Map<String, String>?) {
        // isMark counts checked messages whose "isCollect" is "1"; index counts all checked ones.
        selectIds.clear()
        val size: Int = adapter?.getMessages()?.size ?: throw NullPointerException()
        var isMark = 0
        var index = 0
        for (i in 0 until size) {
            val isCollect = adapter?.getMessages()?.get(i)?.get("isCollect")
            if ("1" == isCollect) {
                val messages = adapter?.getMessages()?.get(i)?.get("checked_true")
                if ("true" == messages) {
                    isMark++
                }
            }

            if ("true" == adapter?.getMessages()?.get(i)?.get("checked_true")) {
                index++
                selectIds.add(adapter?.getMessages()?.get(i)?.get("rowid").toString())
            }
        }

        // Example: 3 checked and all 3 collected gives isMark 3 == index 3, so the button offers
        // to remove the mark. If only 2 were collected, it offers to add one. The isMark > 0 test
        // stops 0 == 0 from counting as all marked when nothing is checked.
        if (isMark > 0 && index == isMark) {
            tvLike!!.isSelected = true
            tvLike!!.setText(R.string.cancelmark)
        } else {
            tvLike!!.isSelected = false
            tvLike!!.setText(R.string.addmark)
        }

        // Example: 4 of 4 checked sets isSelectAll, so the next mTvSelect tap clears everything.
        // An empty list (size 0, index 0) also lands here.
        if (index == size) {
            mTvSelect.text = getString(R.string.cancel_select_all)
            isSelectAll = true
        } else {
            mTvSelect.text = getString(R.string.select_all)
            isSelectAll = false
        }

        mTvSelected.text = String.format(getString(R.string.message_checked_count), "" + index)
    }

    private fun chageMarkView() {
        // The mark button state comes from whether the repository reports any collected message
        // for this number, not from the checked rows. The message "checked_true" flags are left as
        // they are.
        if (MessageRepository.getInstance().hasCollect(number)) {
            tvLike!!.isSelected = true
            tvLike!!.setText(R.string.cancelmark)
        } else {
            tvLike!!.isSelected = false
            tvLike!!.setText(R.string.addmark)
        }
        mTvSelect.text = getString(R.string.select_all)
        mTvSelected.text = ""

        index = 0
        isSelectAll = false
        selectIds.clear()
    }

    /**
     * The dialog and its listener are built only on the first call. The number tested and
     * actually dialled comes from chooseSimDialog.callNumber.
     */
    fun showSimList(callNumber: String? = null) {
        if (chooseSimDialog == null) {
            chooseSimDialog = ChooseSimDialog(this@MessageChatActivity, object : ChooseSimAdapter.OnItemClickListener {
                override fun onItemClick(map: Map<String, String>) {
                    chooseSimDialog?.dismiss()
                    try {
                        // The picked SIM becomes the current imsi and is stored as JSON under the
                        // login code plus "setDoneDefaultSim".
                        imsi = map["imsi"]
                        SharedPreferencesUtils.putString(
                            SimboxApp.getInstance(),
                            DataTransfer.getUserInfo().loginCode + "setDoneDefaultSim", JSON.toJSONString(map)
                        )
                        // Shows the slot as 1-based: slotNo "0" displays "1". A missing or
                        // non-numeric slotNo throws and is caught below.
                        tv_sim.text = "${map["slotNo"]?.toInt()!! + 1}"
                        // A call is placed only when the dialog holds a number, and it uses the
                        // newly chosen imsi.
                        if (!chooseSimDialog?.callNumber.isNullOrEmpty()) {
                            val maps = HashMap<String, String>()
                            maps["phone_num"] = chooseSimDialog?.callNumber!!
                            maps["phone_imsi"] = imsi!!
                            SimCallManager.checkAndCall(mActivity as FragmentActivity, maps)
                                .subscribe { Timber.d("checkAndCall=$it") }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
        chooseSimDialog?.show(imsi, callNumber)
    }

    fun updateMsg(messages: MutableList<MutableMap<String, String>>) {
        // Stamps the card status as text on every message, or null when cardStatus is null, so
        // each row carries it.
        for (msg in messages) {
            (msg as MutableMap<String, String?>)["cardStatus"] = cardStatus?.toString()
        }
        datas.clear()
        datas.addAll(messages)
        // The list is replaced before this block, and only adapter and scroll work is posted to
        // the UI thread. The view then scrolls to the newest message.
        runOnUiThread {
            adapter?.hideResendWindow()
            adapter?.notifyData(datas)
            recyclerView.scrollToPosition(datas.size - 1)
        }
    }

    /**
     * Replaces the conversation identity and rebuilds the header. isEdit only changes if the new
     * number is non-empty.
     */
    fun setInitData(number: String?, imsi: String?, contactName: String?, contactKey: String?) {
        this.number = number
        this.imsi = imsi
        this.contactName = contactName
        this.contactKey = contactKey

        initDataView()
    }

    private fun showMoreDialog() {
        contactKey?.length
        // The third argument is true when a contact name exists. addOld and addNew both pass
        // number and imsi wrapped as {"msg_params": {number, imsi}} in the "param" extra; the
        // "imsi" extra is added only when imsi is non-empty.
        val dialog = MessageBottomSheetDialog(
            this,
            number,
            !TextUtils.isEmpty(contactName),
            object : MessageBottomSheetDialog.OnItemClickListener {
                override fun addOld() {
                    val intent = Intent(mContext, SelectContactActivity::class.java)
                    val params = JSONObject()
                    if (imsi != null && !TextUtils.isEmpty(imsi)) {
                        intent.putExtra("imsi", imsi)
                    }
                    params["number"] = number
                    params["imsi"] = imsi
                    val jsonObject = JSONObject()
                    jsonObject["msg_params"] = params
                    intent.putExtra("param", jsonObject as Serializable)
                    mContext?.startActivity(intent)
                }

                override fun copy() {
                    if (number != null) {
                        copy2Clipboard(this@MessageChatActivity, number.toString())
                        ToastUtils.showShort(R.string.message_copy_phone_success)
                    }
                }

                override fun addNew() {
                    val intent = Intent(mContext, OperContactActivity::class.java)
                    val params = JSONObject()
                    if (imsi != null && !TextUtils.isEmpty(imsi)) {
                        intent.putExtra("imsi", imsi)
                    }
                    params["number"] = number
                    params["imsi"] = imsi
                    val jsonObject = JSONObject()
                    jsonObject["msg_params"] = params
                    intent.putExtra("param", jsonObject as Serializable)
                    mContext?.startActivity(intent)
                }

                override fun blackList() {
                    mPresenter?.addToBlacklist(number)
                }

                override fun removeFromBlacklist() {
                    mPresenter?.removeFormBlacklist(number)
                }

            }
        )
        dialog.show()
    }

    fun doCall(imsi: String?, num: String?) {
        // Looks up the cardInfo row for the given imsi. No row, or any exception while reading the
        // result, falls back to the presenter's SIM chooser with num.
        WXCacheModule().queryTable("cardInfo",
            "imsi=" + sqlLiteral(imsi), "", "", object : CallBack {
                override fun invoke(data: Any?) {
                    try {
                        val zResult: MutableList<MutableMap<String, String>> = data as MutableList<MutableMap<String, String>>
                        this@MessageChatActivity.runOnUiThread {
                            // Inside this callback, imsi is the parameter but number is the
                            // activity field. When the card is found, the call goes to the field
                            // value, and num is used only for the chooser fallback.
                            if (zResult.size != 0) {
                                if (number != null && imsi != null) {
                                    val map = HashMap<String, String>()
                                    map.put("phone_num", number!!)
                                    map.put("phone_imsi", imsi!!)
                                    SimCallManager.checkAndCall(this@MessageChatActivity as FragmentActivity, map)
                                        .subscribe(Consumer<Boolean> { Timber.d("checkAndCall=$it") })
                                } else {
                                    Timber.d("checkAndCall_number_or_imsi_is_null")
                                }
                            } else {
                                mPresenter?.chooseSim(num)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mPresenter?.chooseSim(num)
                    }
                }
            })
    }

    /**
     * Builds a SQL literal by quoting and doubling single quotes: O'Neil becomes 'O''Neil'. Null
     * becomes unquoted NULL, and in SQL "imsi=NULL" matches no row, which leads to the chooser
     * fallback in doCall.
     */
    private fun sqlLiteral(value: String?): String =
        if (value == null) "NULL" else "'" + value.replace("'", "''") + "'"

    /**
     * Shows a confirmation dialog and deletes the given messages through the presenter only if the
     * user answers yes.
     */
    private fun showDeleteMsgDialog(messages: MutableList<Map<String, String>>) {
        DialogUtil.createConfirmDialog(
            this,
            0,
            R.string.message_delete_confirm,
            null,
            object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    mPresenter?.deleteMessages(messages)
                }
            }, true, true
        )
    }

    /**
     * In selection mode, back leaves the mode: it turns off row checkboxes, restores the layout,
     * hides the resend popup and redraws. Only outside that mode does it close the screen.
     */
    override fun onBackPressed() {
        if (mIsShowMsgSelected) {
            adapter?.setShowSelected(false)
            setMsgSelectedShow(false)
            adapter?.hideResendWindow()
            adapter?.notifyDataSetChanged()
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Hides the resend popup so it does not stay open while the screen is in the background.
        adapter?.hideResendWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every finger-down anywhere first closes the resend popup. super is still called, so the
        // touch reaches the views.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            adapter?.hideResendWindow()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the imgAdd picker (request 204). The single-contact extras fill the recipient
        // chip. A "contacts" list, when present, switches flowEditText to multiple mode and
        // replaces the chips with that list.
        if (requestCode == 204 && resultCode == Activity.RESULT_OK) {
            number = data?.getStringExtra("number")
            contactName = data?.getStringExtra("contactName")
            contactKey = data?.getStringExtra("contactKey")
            flowEditText?.let {
                flowEditText.setTextWithNoWatcher(number, contactName, contactKey)
            }
            var photos = data?.getParcelableArrayListExtra<SelectedPhotoModel>("contacts")
            if (photos != null) {
                contacts = ArrayList<SelectedPhotoModel>(photos!!)
                flowEditText.setMultiple(true)
                flowEditText.setTextWithNoWatcher(contacts)
            }
            ed_input?.let {
                ed_input.requestFocus()
            }
        }
    }
}
