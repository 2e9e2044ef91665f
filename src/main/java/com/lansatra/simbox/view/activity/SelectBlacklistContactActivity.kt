/*
 * Shows the device's grouped contacts as a multi-select list so the user can pick numbers to add
 * to a blacklist. Startup binds views and listeners, shows a loading view and asks the presenter
 * to load contacts. showBlacklistData then starts a cursor loader whose result builds or refreshes
 * the list adapter, and the letter side bar jumps through that adapter's sections. Taps on rows
 * and on the select-all toggle update the adapter's selectedDataMap, which drives the count label
 * and the Done button. Done asks for confirmation and hands the map to the presenter. The other
 * public methods let the presenter, which is typed against this activity, show empty, error or
 * finished states.
 */
package com.lansatra.simbox.view.activity

import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.MultiSelectBlacklistContactAdapter
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.loader.cursor.MultiCursorLoader
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.SelectBlacklistContactPresenter
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.NoDoubleClickUtils
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.widget.SideBar2
import kotlinx.android.synthetic.main.activity_select_sys_contact.*

class SelectBlacklistContactActivity : BaseMvpActivity<SelectBlacklistContactActivity, SelectBlacklistContactPresenter>(),
    View.OnClickListener, AdapterView.OnItemClickListener,
    LoaderManager.LoaderCallbacks<Cursor> {

    var num = "15500000000"
    private var adapter: MultiSelectBlacklistContactAdapter? = null
    // Index letters for the side bar, with "#" first as its own section; the same array is set
    // again once the adapter exists.
    var b = arrayOf("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")

    override fun tellMeLayout(): Int {
        return R.layout.activity_select_sys_contact
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun getPresenterClass(): Class<SelectBlacklistContactPresenter> {
        return SelectBlacklistContactPresenter::class.java
    }

    // Order matters: listeners must be in place and the content view bound before loadData shows
    // the loading view.
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        initView()
        initEvent()
        loadData()
    }

    private fun initView() {
        mSideBar2.setLetters(b)
        mSideBar2.setTextView(this.mTvHint)
        this.varyViewHelper?.bindView(mRlContent)
    }

    private fun initEvent() {
        mTvSelectedCancel.setOnClickListener {
            finish()
        }
        mListview.setOnItemClickListener(this)
        tvDone.setOnClickListener(this)
        mTvSelect.setOnClickListener(this)
        // the empty view's click does nothing here
        varyViewHelper?.getEmptyView()?.processContacts {
        }
        mSideBar2.setOnTouchingLetterChangedListener(object : SideBar2.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?, sectionPosition: Int) {
                // The side bar's section index is mapped to a list row; -1 means that section has
                // no rows, so the list is left where it is.
                val pos = adapter!!.getPositionForSection(sectionPosition)
                if (pos != -1) {
                    mListview.setSelection(pos)
                }
            }
        })
    }

    private fun loadData() {
        this.varyViewHelper?.showLoadingView()
        mPresenter?.loadContacts()
    }

    fun showEmpty() {
        this.varyViewHelper?.getEmptyView()?.changeType(EmptyView.Type.EMPTY_FIND_CONTACTS)
        this.varyViewHelper?.showEmptyView()
    }

    fun showBlacklistData() {
        // Loader id 1 matches the one destroyed in onDestroy; initLoader reuses an existing loader
        // with that id instead of creating a second one.
        supportLoaderManager.initLoader(1, null, this@SelectBlacklistContactActivity)
    }

    fun showError(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.makeToastOnUIShort(msg)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTvSelect -> {
                if (adapter != null) {
                    // The toggle's checked state picks the branch: checked selects every row and
                    // enables Done, unchecked clears all and disables Done.
                    if (mTvSelect.isChecked) {
                        adapter!!.addAllContacts()
                        mTvSelect.text = getString(R.string.cancel_select_all)
                        tvDone.isEnabled = true
                    } else {
                        adapter!!.removeAllContacts()
                        tvDone.isEnabled = false
                        mTvSelect.text = getString(R.string.select_all)
                    }
                    adapter!!.notifyDataSetChanged()
                    mTvSelected.text = java.lang.String.format(getString(R.string.message_checked_count), adapter!!.selectCount)
                }
            }
            R.id.tvDone -> {
                // A rapid second tap is ignored so the confirm dialog is not opened twice.
                if (!NoDoubleClickUtils.isDoubleClick() && adapter != null) {
                    if (adapter!!.selectedDataMap.isEmpty()) {
                        ToastUtils.makeToastOnUIShort(getString(R.string.choose_contact_tip))
                    } else {
                        Timber.e("selectContactsIdSet:" + adapter!!.selectedDataMap.toString())
                        save(adapter!!.selectedDataMap.size)
                    }
                }
            }
        }
    }

    // The count shown in the dialog is the size of selectedDataMap, while the map itself is read
    // again when the user confirms.
    private fun save(num: Int) {
        val title = getString(R.string.dialing_history_add_to_black)
        val message = String.format(getString(R.string.blacklist_add_confirm_with_num), num)
        DialogUtil.createConfirmDialog(this, title, message, null,
            object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    mPresenter?.saveBlacklist(adapter!!.selectedDataMap)
                }
            }, true, true)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // The row's holder is taken from the view tag set by the adapter, so the checkbox toggled
        // here is the visible one for that position.
        val holder = view?.tag as MultiSelectBlacklistContactAdapter.Holder
        holder.cb_selected.toggle() // 反转选择框状态
        if (holder.cb_selected.isChecked()) {
            adapter!!.addContact(position)
        } else {
            adapter!!.removeContact(position)
        }
        // Keeps the select-all toggle in step with row taps: fewer selected than rows unchecks it,
        // and all rows selected (for example 5 of 5) checks it.
        if (adapter!!.selectedDataMap.size < adapter!!.count) {
            mTvSelect.isChecked = false
            mTvSelect.text = getString(R.string.select_all)
            mTvSelected.text = java.lang.String.format(getString(R.string.message_checked_count), 0)
        } else if (adapter!!.selectedDataMap.size == adapter!!.count) {
            mTvSelect.isChecked = true
            mTvSelect.text = getString(R.string.cancel_select_all)
            mTvSelected.text = java.lang.String.format(getString(R.string.message_checked_count), adapter!!.count)
        }
        // Done stays enabled only while at least one contact is selected.
        tvDone.isEnabled = !adapter!!.selectedDataMap.isEmpty()
        adapter!!.notifyDataSetChanged()
        mTvSelected.text = java.lang.String.format(getString(R.string.message_checked_count), adapter!!.selectCount)
    }


    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Joins each groupContact row to its phone rows by rowid, excludes one fixed number value
        // and drops contacts with no number. The result is ordered by sortKey, so a contact with
        // two numbers yields two adjacent rows.
        val sql = "select * from (SELECT A.contactName,A.sortKey,A.firstChar,A.header,A.spell, B.contactKey AS contactKey, B.number AS number FROM  groupContact A left join phone B ON A.rowid = B.contactKey WHERE B.number != 'LansaTra Call' order by A.rowid ) as C where C.number IS NOT NULL order by sortKey"
        // The query runs here, when the loader is created, and the ready cursor is handed to the
        // loader to deliver.
        var cursor = DbHelper3.getInstance().dbManager.execQuery(sql)
        return MultiCursorLoader(mActivity, cursor)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        // An empty, null or closed cursor falls through to the empty view instead of building the
        // list.
        if (cursor != null && cursor.count > 0 && !cursor.isClosed) {
            cursor.moveToFirst()
            // Later loads only swap the cursor into the existing adapter. The first load creates
            // it with the alphabet indexer the side bar relies on and with checkboxes on.
            if (adapter != null) {
                adapter!!.swapCursor(cursor)
            } else {
                adapter = MultiSelectBlacklistContactAdapter(mActivity, cursor)
                adapter!!.setUseAlphaIndexer(true)
                adapter!!.setUseCheckBox(true)
                mListview.adapter = adapter
                mSideBar2.setLetters(b)
                mTvSelected.text = java.lang.String.format(getString(R.string.message_checked_count), adapter!!.selectCount)
            }
            mSideBar2.visibility = View.VISIBLE
            this.varyViewHelper?.showDataView()
            adapter!!.notifyDataSetChanged()
        } else {
            this.varyViewHelper?.getEmptyView()?.changeType(EmptyView.Type.EMPTY_FIND_CONTACTS)
            this.varyViewHelper?.showEmptyView()
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's cursor when the loader resets, so the list no longer reads from it.
        adapter?.swapCursor(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        supportLoaderManager.destroyLoader(1)
    }

    fun onFinish() {
        finish()
    }
}
