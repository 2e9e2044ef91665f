/*
 * Shows actions for one phone number passed in the "param" extra: open a new-contact form, add it
 * to an existing contact, copy it, message it, view its call history, or toggle it on the
 * blacklist. The number and IMSI come from the nested "msg_params" map. That same map is wrapped
 * again under "msg_params" when forwarding to OperContactActivity and SelectContactActivity. init
 * registers the screen with EventBus and onDestroy unregisters it; in between, a DataChange event
 * of CANCEL or MODIFY closes the screen.
 */
package com.lansatra.simbox.view.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.AddContactsByPhonePresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.fragment.contact.DataChange

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_add_contact_by_phone.*

class AddContactByPhoneActivity : BaseMvpActivity<AddContactByPhoneActivity, AddContactsByPhonePresenter>(), View.OnClickListener {

    var number = ""
    var imsi = ""
    var param: Map<String, String>? = null

    override fun getPresenterClass(): Class<AddContactsByPhonePresenter> {
        return AddContactsByPhonePresenter::class.java
    }

    override fun fitsSystemWindows(): Boolean {
        return false
    }
    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_add_contact_by_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        // getIntentData must run first, because initView shows the number it reads.
        getIntentData()
        init()
        initView()
        initEvent()
    }

    fun getIntentData() {
        // The extra must be a map whose "msg_params" entry is itself a map holding string values
        // for "number" and "imsi". A missing key or a different type throws here, while the screen
        // is being set up.
        param = (intent.getSerializableExtra("param") as Map<String, Any>)["msg_params"] as MutableMap<String, String>
        number = param!!["number"] as String
        imsi = param!!["imsi"] as String
        // The label names the action that is available now: "remove" if the number is already
        // blacklisted, otherwise "add".
        val isBlack = ContactRepository.getInstance().isInBlacklist(number)
        if (isBlack) {
            tvJoinBlack.setText(mContext?.getString(R.string.dialing_history_remove_from_black))
        } else {
            tvJoinBlack.setText(mContext?.getString(R.string.dialing_history_add_to_black))
        }

    }

    fun init() {
        EventBus.getDefault().register(this)
    }

    fun initView() {
        StatusBarUtil.StatusBarLightModeWithColor(this, R.color.transparent)

        tvName.setText(number)
    }

    fun initEvent() {
        // The checkbox listener ignores changes; blacklisting is driven only by the mLLJoinBlack
        // row.
        mCheckBoxBlack.setOnCheckedChangeListener { _, _ -> }
        mLLaddContact.setOnClickListener(this)
        mLLSaveContact.setOnClickListener(this)
        mLLCopyNumber.setOnClickListener(this)
        mLLSendMessage.setOnClickListener(this)
        mLLDialHistory.setOnClickListener(this)
        mLLJoinBlack.setOnClickListener(this)
        ivBack.setOnClickListener(this)
    }

    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }


    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.mLLaddContact -> {
                addContact()
            }
            R.id.mLLSaveContact -> {
                saveContact()
            }
            R.id.mLLCopyNumber -> {
                copyNumber()
            }
            R.id.mLLSendMessage -> {
                sendMessage()
            }
            R.id.mLLDialHistory -> {
                dialHistory()
            }
            R.id.mLLJoinBlack -> {
                joinBlack()
            }
            R.id.ivBack -> {
                back()
            }
        }
    }

    fun showBlack(isCheck: Boolean) {
    }

    fun addContact() {
        val intent = Intent(this, OperContactActivity::class.java)
        // The IMSI extra is added only when it is non-empty. The full params map is passed along
        // so the next screen receives the same number.
        if (!TextUtils.isEmpty(imsi))
            intent.putExtra("imsi", imsi)
        val map = HashMap<String, Any>()
        map.put("msg_params", param!!)
        intent.putExtra("param", map)
        startActivity(intent)
    }

    fun saveContact() {
        val intent = Intent(this, SelectContactActivity::class.java)
        val map = HashMap<String, Any>()
        map.put("msg_params", param!!)
        intent.putExtra("param", map)
        startActivity(intent)

    }

    fun copyNumber() {
        CopyToClipboard(this, number)

    }

    // Sets the clipboard through the legacy text property of ClipboardManager, then confirms with
    // a toast.
    fun CopyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = text
        showError(getString(R.string.copy_clipe_ok))
    }

    fun sendMessage() {
        val intent = Intent(mContext, MessageChatActivity::class.java)
        // The contactKey is empty and the raw number doubles as the contact name.
        intent.putExtra("contactKey", "")
        intent.putExtra("contactName", number)
        intent.putExtra("number", number)
        intent.putExtra("imsi", imsi)
        startActivity(intent)
    }

    fun dialHistory() {
        val intent = Intent(mContext, DialHistoryActivity::class.java)
        intent.putExtra("number", number)
        if (!TextUtils.isEmpty(imsi))
            intent.putExtra("imsi", imsi)
        startActivity(intent)
    }

    fun joinBlack() {
        // Queries the repository on each tap instead of keeping a flag. The label is switched
        // before the presenter call, so after adding it offers removal and after removing it
        // offers adding.
        val isBlack = ContactRepository.getInstance().isInBlacklist(number)
        if (isBlack) {
            tvJoinBlack.setText(mContext?.getString(R.string.dialing_history_add_to_black))
            mPresenter?.removeBlack(number)
        } else {
            tvJoinBlack.setText(mContext?.getString(R.string.dialing_history_remove_from_black))
            mPresenter?.saveBlack(number)
        }

    }

    fun back() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: DataChange.DataChangeSwitch?) {
        // Only CANCEL and MODIFY close the screen; other DataChange values are ignored.
        if (event?.dataChange == DataChange.CANCEL || event!!.dataChange == DataChange.MODIFY) {
            finish()
        }
    }
}
