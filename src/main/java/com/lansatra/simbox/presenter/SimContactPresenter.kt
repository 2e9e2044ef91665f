/*
 * Connects the SIM contact fragment to contact storage and to EventBusUtil events, registering in
 * onCreate and unregistering in onDestroy. SIM and device refreshes close the fragment's popup. A
 * contact-search event either hides the search bar or runs the search. Delete and lookup go
 * straight to the ContactRepository singleton, and getContactList turns a cursor into ContactData
 * rows for the list.
 */
package com.lansatra.simbox.presenter

import android.database.Cursor
import android.os.Bundle

import com.lansatra.simbox.bean.ContactData
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.events.OnContactSearch
import com.lansatra.simbox.events.OnDeviceRefresh
import com.lansatra.simbox.events.OnSimRefresh
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.LogUtils
import com.lansatra.simbox.view.fragment.SimContactFragment

class SimContactPresenter : RxPresenter<SimContactFragment>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun onEventMainThread(onSimRefresh: OnSimRefresh) {
        if (view != null) {
            view?.hidenPopupWindow()
        }
    }

    fun onEventMainThread(onDeviceRefresh: OnDeviceRefresh) {
        if (view != null) {
            view?.hidenPopupWindow()
        }
    }

    fun onEventMainThread(onContactSearch: OnContactSearch) {
        // hidden takes priority, and searchStr is used only when the search stays visible.
        if (onContactSearch.hidden) {
            view?.showSearch(false)
        } else {
            view?.search(onContactSearch.searchStr)
        }
    }

    /**
     * 删除联系人
     */
    fun delate(rowId: Int, imsi: String?) {
        ContactRepository.getInstance().deleteContact(rowId, imsi)
    }

    /**
     * 获取联系人信息
     */
    fun getContactEntity(rowId: Int): ContactEntity =
            ContactRepository.getInstance().getContactEntity(rowId)

    /**
     * 获取联系人列表
     */
    fun getContactList(cursor: Cursor): List<ContactData> {

        val contactList = ArrayList<ContactData>()

        // Without a header column the tag stays empty for every row; otherwise it is re-read on
        // each row.
        var tag = ""
        // Reads from the cursor's current position onward, so rows before an already-advanced
        // position are skipped, and the cursor is left open.
        while (cursor.moveToNext()) {
            if (cursor.getColumnIndex("header") != -1) {
                tag = cursor.getString(cursor.getColumnIndex("header"))
            }
            // contactName is read unconditionally, unlike the header, number and allnumber
            // columns, which are checked first.
            val name = cursor.getString(cursor.getColumnIndex("contactName"))
            // Rows are kept only when the cursor has a number column, and allnumber is preferred
            // when present; e.g. a cursor with both columns gives ContactData the allnumber value.
            if (cursor.getColumnIndex("number") != -1) {
                val number: String =
                        if (cursor.getColumnIndex("allnumber") != -1) {
                            cursor.getString(cursor.getColumnIndex("allnumber"))
                        } else {
                            cursor.getString(cursor.getColumnIndex("number"))
                        }
                val contactDataEntity = ContactData(tag, name, number)
                contactList.add(contactDataEntity)
            }
            // Logs the whole accumulated list once per row.
            LogUtils.d(contactList)
        }
        return contactList
    }
}
