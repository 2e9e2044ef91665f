/*
 * initView reads rowId, imsi and fromAllContact from the intent, and they drive every action. The
 * presenter's callbacks fill the views: showContact sets the name and head, showPhotos and
 * showCardInfo fill the single items list that the adapter draws, and showBlack and showMark set
 * the labels. onResume reloads the contact and the blacklist state each time the screen shows.
 * Calls go through SimCallManager on the shown SIM or on one picked in ChooseSimDialog, and
 * deletes and mark changes post events on the bus for other screens.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.ChooseSimAdapter
import com.lansatra.simbox.adapter.ContactDetailAdapter2
import com.lansatra.simbox.business.linphone.SimCallManager
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.BaseType
import com.lansatra.simbox.entity.CardInfoEntity
import com.lansatra.simbox.entity.CommonType
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.entity.GroupSimCardEntity
import com.lansatra.simbox.entity.PhotoEntity
import com.lansatra.simbox.entity.TagEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.DetailContactsPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.BitmapAndStringUtils
import com.lansatra.simbox.util.ChooseSimDialog
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.ShortCutUtils
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.fragment.contact.DataChange
import com.lansatra.simbox.widget.RxDialogSureCancel

/**
 * Detail of one contact (extra TAGID, its rowid) seen from one SIM (extra "imsi"): numbers to call
 * or text, call history, the contact's cards, and mark, blacklist, shortcut, edit and delete.
 */
class ContactDetail2Activity : BaseMvpActivity<ContactDetail2Activity, DetailContactsPresenter>() {

    /**
     * Intent extra keys: TAGID for the contact's rowid and FORM_ALL_CONTACT for whether the screen
     * was opened from the all-contacts list.
     */
    companion object {
        val TAGID = "TAGID"
        val FORM_ALL_CONTACT = "FORM_ALL_CONTACT"
    }

    /**
     * Defaults to 0 when the TAGID extra is missing.
     */
    private var rowId = 0
    private var imsi: String? = null
    private var fromAllContact = false
    private var contact: ContactEntity? = null
    /**
     * True when every number of the contact is blacklisted; it picks remove or add when the
     * blacklist action is tapped.
     */
    private var allBlack = false
    /**
     * Rows of the list in order: the numbers, the history row, then optionally the card header and
     * the cards. Adapter positions index this list directly.
     */
    private val items = mutableListOf<BaseType>()
    private var adapter: ContactDetailAdapter2? = null
    private var chooseSimDialog: ChooseSimDialog? = null

    override fun getPresenterClass(): Class<DetailContactsPresenter> = DetailContactsPresenter::class.java

    override fun tellMeLayout(): Int = R.layout.activity_contact_detail2

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        rowId = intent.getIntExtra(TAGID, 0)
        imsi = intent.getStringExtra("imsi")
        fromAllContact = intent.getBooleanExtra(FORM_ALL_CONTACT, false)
        mToolBar.showLeftImage(R.mipmap.back, { onBackPressed() })
        mToolBar.setTitle(R.string.contact_detail_title)
        // Edit opens OperContactActivity in edit mode for the same contact and SIM; its changes
        // show when onResume reloads.
        mToolBar.showRightTitle(R.string.contact_detail_edit, View.OnClickListener {
            val intent = Intent(this, OperContactActivity::class.java)
            intent.putExtra(ContactEntity.TAGID, rowId)
            intent.putExtra("Edit", true)
            intent.putExtra("imsi", imsi)
            startActivity(intent)
        })

        adapter = ContactDetailAdapter2(this, items, imsi)
        adapter?.setItemClickListener(object : ContactDetailAdapter2.OnItemClickListener {
            override fun onItemClick(type: Int, position: Int) {
                // position indexes items, so a phone row must be a PhotoEntity; a row without a
                // number does nothing.
                if (type == ContactDetailAdapter2.TYPE_PHONE_DETAIL) {
                    (items[position] as PhotoEntity).number?.let { call(it) }
                } else if (type == ContactDetailAdapter2.TYPE_HISTORY) {
                    val intent = Intent(this@ContactDetail2Activity, DialHistoryActivity::class.java)
                    intent.putExtra("rowId", rowId)
                    intent.putExtra("imsi", imsi)
                    startActivity(intent)
                }
            }

            override fun onItemClickMessage(position: Int) {
                val intent = Intent(this@ContactDetail2Activity, MessageChatActivity::class.java)
                // The chat is keyed by the rowid as a string and gets the tapped row's number.
                intent.putExtra("contactKey", rowId.toString())
                intent.putExtra("contactName", contact?.contactName)
                intent.putExtra("number", (items[position] as PhotoEntity).number)
                intent.putExtra("imsi", imsi)
                startActivity(intent)
            }
        })
        val rvContactDetail = findViewById<RecyclerView>(R.id.rvContactDetail)
        rvContactDetail.layoutManager = LinearLayoutManager(this)
        rvContactDetail.adapter = adapter

        findViewById<TextView>(R.id.tvDetailMark).setOnClickListener {
            // Toggles the mark from the presenter's current state, then posts a MODIFY event with
            // the loaded contact; before showContact has run, nothing is posted.
            if (mPresenter?.getMark(rowId) == true) mPresenter?.delateMark(rowId) else mPresenter?.setMark(rowId)
            contact?.let { EventBusUtil.post(DataChange.DataChangeSwitch(DataChange.MODIFY, it)) }
        }
        findViewById<TextView>(R.id.tvDetailBlack).setOnClickListener {
            // Reading the numbers also refreshes the label, and a contact with no numbers ignores
            // the tap. Example: two numbers with one blocked give allBlack false, so the tap adds
            // both.
            val numbers = getAllNumbers(rowId)
            if (numbers.isEmpty()) return@setOnClickListener
            if (allBlack) {
                mPresenter?.removeAllNumbersToBlacklist(numbers, rowId)
            } else {
                mPresenter?.addAllNumbersToBlacklist(numbers, rowId)
            }
        }
        // A shortcut opens the contact on one SIM, so it needs the imsi.
        val tvDetailShortcut = findViewById<TextView>(R.id.tvDetailShortcut)
        tvDetailShortcut.visibility = if (imsi.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvDetailShortcut.setOnClickListener { ShortCutUtils.addShortcut(this, rowId, imsi) }
        findViewById<TextView>(R.id.tvDetailDelete).setOnClickListener { confirmDelete() }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each return, so changes made on the edit screen show.
        mPresenter?.getContact(rowId)
        // Called for its side effect: it refreshes the blacklist label from the repository.
        getAllNumbers(rowId)
    }

    fun showContact(entity: ContactEntity) {
        contact = entity
        findViewById<TextView>(R.id.tvDetailName).text = entity.contactName
        // An empty header, or one that does not convert to a bitmap, shows the default avatar.
        val head = if (entity.header.isNullOrEmpty()) null else BitmapAndStringUtils.convertStringToIcon(entity.header)
        val ivDetailHead = findViewById<ImageView>(R.id.ivDetailHead)
        if (head != null) ivDetailHead.setImageBitmap(head) else ivDetailHead.setImageResource(R.mipmap.avatar)
    }

    /**
     * One row per number, then the call history row; showCardInfo appends the cards.
     */
    fun showPhotos(list: List<PhotoEntity>?) {
        // Clearing drops any card rows too, so cards appear only when showCardInfo runs after
        // this.
        items.clear()
        list?.forEach {
            it.itemType = ContactDetailAdapter2.TYPE_PHONE_DETAIL
            items.add(it)
        }
        // The history row is an empty PhotoEntity, told apart only by its type.
        items.add(PhotoEntity().apply { itemType = ContactDetailAdapter2.TYPE_HISTORY })
        adapter?.notifyDataSetChanged()
    }

    fun showTags(list: List<TagEntity>?, show: String) {
        val tvDetailTags = findViewById<TextView>(R.id.tvDetailTags)
        tvDetailTags.text = show
        // The tags view is hidden when the presenter sends no tag text.
        tvDetailTags.visibility = if (show.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Lists the cards this contact is saved on.
     */
    fun showCardInfo(list: List<CardInfoEntity>) {
        // Group rows stored under this contact's key give groupid values, which are matched
        // against each card's imsi. A null query result counts as no groups.
        val groups = DbHelper3.getInstance().searchCriteria(GroupSimCardEntity::class.java, "contactKey", rowId.toString())
                ?.map { it.groupid } ?: emptyList()
        val cards = list.filter { it.imsi in groups }
        // With no matching card, neither the header nor any card row is added.
        if (cards.isEmpty()) return
        items.add(CommonType().apply {
            itemType = ContactDetailAdapter2.TYPE_HOMECARD_TIP
            itemName = getString(R.string.contact_detail_cards)
        })
        cards.forEach {
            it.itemType = ContactDetailAdapter2.TYPE_HOMECARD_ITEM
            items.add(it)
        }
        adapter?.notifyDataSetChanged()
    }

    fun showBlack(isBlack: Boolean) {
        allBlack = isBlack
        findViewById<TextView>(R.id.tvDetailBlack).setText(if (isBlack) R.string.dialing_history_remove_from_black else R.string.join_black)
    }

    fun showMark() {
        // Reads the mark from the repository, not the presenter, each time it runs.
        findViewById<TextView>(R.id.tvDetailMark).setText(if (ContactRepository.getInstance().isMark(rowId)) R.string.cancelmark else R.string.addmark)
    }

    /**
     * The contact's numbers; the blacklist action shows "remove" only when all of them are blocked.
     */
    fun getAllNumbers(rowId: Int): List<String> {
        val numbers = ContactRepository.getInstance().getPhotos(rowId)?.mapNotNull { it.number } ?: emptyList()
        // An empty list counts as not blocked, so a contact without numbers is never shown as
        // removable.
        showBlack(numbers.isNotEmpty() && ContactRepository.getInstance().isAllNumbersInBlacklist(numbers))
        return numbers
    }

    /**
     * Calls on the SIM shown; without one the user picks the SIM first.
     */
    private fun call(number: String) {
        // Copied to a local so the null check smart-casts, because the property is mutable.
        val imsi = imsi
        if (imsi.isNullOrEmpty()) {
            // The dialog is built once and reused. The number travels in through show and comes
            // back as callNumber when a SIM is picked.
            if (chooseSimDialog == null) {
                chooseSimDialog = ChooseSimDialog(this, object : ChooseSimAdapter.OnItemClickListener {
                    override fun onItemClick(data: Map<String, String>) {
                        chooseSimDialog?.dismiss()
                        // A pick without a number or without an imsi entry is dropped after the
                        // dialog closes.
                        val callNumber = chooseSimDialog?.callNumber ?: return
                        val simImsi = data["imsi"] ?: return
                        checkAndCall(callNumber, simImsi)
                    }
                })
            }
            chooseSimDialog?.show(null, number)
            return
        }
        checkAndCall(number, imsi)
    }

    private fun checkAndCall(number: String, callImsi: String) {
        val map = hashMapOf("phone_num" to number, "phone_imsi" to callImsi)
        // The outcome is only logged here.
        SimCallManager.checkAndCall(this, map).subscribe { Timber.d("checkAndCall=$it") }
    }

    /**
     * From the all-contacts list the contact is deleted; from a SIM it leaves that SIM only.
     */
    private fun confirmDelete() {
        // Nothing is deleted until the sure button is tapped; cancel only closes the dialog.
        val dialog = RxDialogSureCancel(this)
        dialog.setContent(getString(R.string.ask_del_contact))
        dialog.setTitle("")
        dialog.sureView.setOnClickListener {
            dialog.dismiss()
            val imsi = imsi
            // A missing imsi also deletes the whole contact, since there is no SIM to remove it
            // from.
            if (fromAllContact || imsi.isNullOrEmpty()) {
                ContactRepository.getInstance().deleteContact(rowId)
            } else {
                mPresenter?.delate(rowId, imsi)
            }
            // Both events go out before the screen finishes; the DELETE event is posted only once
            // the contact has been loaded.
            EventBusUtil.post(FireGlobalEvent("updateContact"))
            contact?.let { EventBusUtil.post(DataChange.DataChangeSwitch(DataChange.DELETE, it)) }
            finish()
        }
        dialog.cancelView.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
