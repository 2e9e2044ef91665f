/*
 * Reads once in initView which calls to show, then load routes to one of four presenter queries,
 * and the presenter answers through showContent, which sets a new adapter and toggles the empty
 * text. deleteAll is routed by the same rule, and the clear dialog calls load right after it so
 * the list is queried again. A rowId of 0 or more wins over any number extra; with neither set,
 * load and deleteAll do nothing.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.DialHistoryAdapter
import com.lansatra.simbox.entity.DialHistoryEntity
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.DialHistoryContactsPresenter
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.StatusBarUtil

/**
 * The call history of one contact (extra "rowId") or one number (extra "number"), on one SIM when
 * the extra "imsi" is given. "Clear" hides those calls here.
 */
class DialHistoryActivity : BaseMvpActivity<DialHistoryActivity, DialHistoryContactsPresenter>() {

    /**
     * getIntExtra returns -1 when the extra is absent, and every check here treats any negative
     * value as no contact.
     */
    private var rowId = -1
    private var number: String? = null
    private var imsi: String? = null

    override fun getPresenterClass(): Class<DialHistoryContactsPresenter> = DialHistoryContactsPresenter::class.java

    override fun tellMeLayout(): Int = R.layout.activity_dial_history

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        rowId = intent.getIntExtra("rowId", -1)
        number = intent.getStringExtra("number")
        imsi = intent.getStringExtra("imsi")
        mToolBar.showLeftImage(R.mipmap.back, { onBackPressed() })
        mToolBar.setTitle(R.string.dial_history_title)
        mToolBar.showRightTitle(R.string.dial_history_clear, View.OnClickListener {
            DialogUtil.createConfirmDialog(this, "", getString(R.string.dial_history_clear_confirm), null, object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    deleteAll()
                    load()
                }
            }, true, true)
        })
        // Set before the first load, since showContent only swaps adapters and a RecyclerView
        // without a layout manager shows no rows.
        findViewById<RecyclerView>(R.id.rvDialHistory).layoutManager = LinearLayoutManager(this)
        load()
    }

    private fun load() {
        // Local copies of the mutable fields let the null checks below smart-cast.
        val imsi = imsi
        val number = number
        if (rowId >= 0) {
            // For example, rowId 7 with imsi "a" calls getHistorys(7, "a"); without an imsi it
            // calls getHistorys(7).
            if (imsi == null) mPresenter?.getHistorys(rowId) else mPresenter?.getHistorys(rowId, imsi)
        } else if (number != null) {
            if (imsi == null) mPresenter?.getHistorys(number) else mPresenter?.getHistorys(number, imsi)
        }
    }

    private fun deleteAll() {
        val imsi = imsi
        val number = number
        if (rowId >= 0) {
            if (imsi == null) mPresenter?.deleteAll(rowId) else mPresenter?.deleteAll(rowId, imsi)
        } else if (number != null) {
            if (imsi == null) mPresenter?.deleteAll(number) else mPresenter?.deleteAll(number, imsi)
        }
    }

    fun showContent(dialHistoryList: List<DialHistoryEntity>?) {
        // A null list becomes empty here, so the empty text shows instead of a blank screen.
        val list = dialHistoryList ?: emptyList()
        findViewById<RecyclerView>(R.id.rvDialHistory).adapter = DialHistoryAdapter(this, list)
        findViewById<View>(R.id.tvDialHistoryEmpty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }
}
