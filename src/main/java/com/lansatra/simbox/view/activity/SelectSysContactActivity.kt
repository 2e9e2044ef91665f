/*
 * Lets the user pick device contacts from an indexed list and passes their contact IDs, together
 * with the "imsi" intent extra, to the presenter's bindContactsToCards. Setup runs initData, view
 * setup, listener wiring and then loadData, which asks the presenter about system contacts while
 * the loading view shows. showSysData starts loader 1, which queries ContactsContract.Contacts in
 * sort-key order. onLoadFinished either creates the adapter or swaps in the new cursor. Selection
 * state lives in the adapter's selectedMap (position to checked) and selectContactsIdSet; the
 * select-all toggle, row taps and Done all read or update these, and the side bar and scroll
 * listener keep the list and the letter highlight in step.
 */
package com.lansatra.simbox.view.activity

import android.annotation.SuppressLint
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.MultiSelectSysContactAdapter
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.SelectSysContactPresenter
import com.lansatra.simbox.util.NoDoubleClickUtils
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.widget.SideBar2
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_select_sys_contact.*

class SelectSysContactActivity : BaseMvpActivity<SelectSysContactActivity, SelectSysContactPresenter>(), View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Side-bar letters, "#" first and then A to Z; the index of a touched letter goes straight to
    // the adapter's getPositionForSection.
    var b = arrayOf("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    private var adapter: MultiSelectSysContactAdapter? = null
    // Starts at -1 so the first onScroll call always differs and sets the side-bar highlight.
    private var lastFirstVisibleItem = -1

    private var mRxPermissions: RxPermissions? = null
    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_select_sys_contact
    }

    override fun getPresenterClass(): Class<SelectSysContactPresenter> {
        return SelectSysContactPresenter::class.java
    }

    // initData must run first because it reads the intent and creates RxPermissions; loadData runs
    // last so loading starts only after the listeners are wired.
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        initData()
        initView()
        initEvent()

        loadData()
    }

    private fun initView() {
        mSideBar2.setLetters(b)
        mSideBar2.setTextView(findViewById<TextView>(R.id.mTvHint))
        varyViewHelper?.bindView(mRlContent)
    }

    private var imsi = ""
    private fun initData() {
        // The activity requires an "imsi" extra; this value is what bindContactsToCards later
        // receives.
        imsi = intent.getStringExtra("imsi")
        mRxPermissions = RxPermissions(this)
    }



    private fun initEvent() {
        mTvSelectedCancel.setOnClickListener {
            finish()
        }

        mListview.setOnItemClickListener(this)
        tvDone.setOnClickListener(this)
        mTvSelect.setOnClickListener(this)
        varyViewHelper?.emptyView?.processContacts {}
        mSideBar2.setOnTouchingLetterChangedListener(object : SideBar2.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?, i: Int) {
                // Assumes contacts have already loaded so the adapter exists; a result of -1
                // leaves the list where it is.
                var positionForSection = adapter!!.getPositionForSection(i)
                Log.e("mgg", "setOnTouchingLetterChangedListener:$positionForSection s.charAt(0)")
                if (positionForSection != -1) {
                    mListview.setSelection(positionForSection)
                }
            }
        })

        mListview.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            // Maps the top visible row to its section and re-highlights only when the top row
            // changed; scrolling from row 10 to row 11 within the same section still calls
            // setChoosePosition with that section.
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val adapter = adapter
                if (adapter == null) return
                val section: Int = adapter.getSectionForPosition(firstVisibleItem)
                if (firstVisibleItem != lastFirstVisibleItem) {
                    mSideBar2.setChoosePosition(section)
                }
                lastFirstVisibleItem = firstVisibleItem
            }
        })
    }

    // Passes an empty preselection, so isSelected is cleared before the presenter's contact check
    // runs.
    private fun loadData() {
        val list: ArrayList<String> = ArrayList()
        showImisSelected(list)
        varyViewHelper?.showLoadingView()
    }

    // Filled with clear then addAll, so each showImisSelected call replaces the previous contents
    // instead of appending.
    private var isSelected = ArrayList<String>()
    fun showImisSelected(imsiSelected: ArrayList<String>) {
        Timber.e("showImisSelected:${imsiSelected.toString()}")
        isSelected.clear()
        isSelected.addAll(imsiSelected)
        mPresenter?.hasSysContacts()
    }

    fun showSysEmpty() {
        // takeIf skips the type change when no empty view is attached; showEmptyView is still
        // called either way.
        varyViewHelper
                ?.takeIf { it.emptyView != null }
                ?.emptyView?.run { changeType(EmptyView.Type.EMPTY_FIND_CONTACTS) }
        varyViewHelper?.showEmptyView()
    }

    fun showLocalEmpty() {
    }

    fun showSysData() {
        // Uses the same loader id that onDestroy destroys; initLoader reuses an existing loader
        // with this id instead of starting a fresh query.
        supportLoaderManager.initLoader(1, null, this)
    }

    fun showLocalData() {

    }

    fun showError(msg: String) {
        // A blank message shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.makeToastOnUIShort(msg)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTvSelect -> {
                if (adapter != null) {
                    // The current checked state of mTvSelect decides between selecting every row
                    // and clearing every row.
                    if (mTvSelect.isChecked) {
                        // Moves the cursor to each row to read its _ID, so three rows give
                        // selectedMap {0, 1, 2 to true} and three IDs, and the label reads 3.
                        for (int in 0 until adapter!!.count) {
                            adapter?.selectedMap!!.put(int, true)
                            adapter?.cursor?.moveToPosition(int)
                            adapter?.selectContactsIdSet?.add(adapter!!.cursor.getInt(adapter!!.cursor.getColumnIndex(ContactsContract.Contacts._ID)).toString())
                        }
                        mTvSelect.text = getString(R.string.cancel_select_all)
                        tvDone.isEnabled = true
                    } else {
                        // Clearing marks every position false and empties the ID set, which
                        // disables Done and brings the count to 0.
                        for (int in 0 until adapter!!.count) {
                            adapter?.selectedMap?.put(int, false)
                        }

                        adapter?.selectContactsIdSet?.clear()
                        tvDone.isEnabled = false
                        mTvSelect.text = getString(R.string.select_all)
                    }
                    adapter!!.notifyDataSetChanged()
                    mTvSelected.text = String.format(getString(R.string.message_checked_count),  adapter!!.selectContactsIdSet.size)
                }
            }
            R.id.tvDone -> {
                // Ignores rapid repeat taps so the bind request is not sent twice.
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return
                }
                if (adapter != null && !adapter!!.selectContactsIdSet.isEmpty()) {
                    if (adapter?.selectContactsIdSet == null || adapter?.selectContactsIdSet?.isEmpty() == true) {
                        ToastUtils.makeToastOnUIShort(getString(R.string.choose_contact_tip))
                        return
                    }
                    Timber.e("selectContactsIdSet:${adapter?.selectContactsIdSet.toString()}")
                    // Sends the selected contact IDs and the imsi taken from the intent.
                    mPresenter!!.bindContactsToCards(adapter!!.selectContactsIdSet, imsi)
                }
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Each row's tag must be the adapter's Holder; toggling its checkbox gives the new state
        // stored for this position.
        var holder: MultiSelectSysContactAdapter.Holder = view?.tag as MultiSelectSysContactAdapter.Holder
        holder.cbSelected.toggle()
        adapter!!.selectedMap.put(position, holder.cbSelected.isChecked)
        adapter!!.notifyDataSetChanged()
        // Any false entry means not every row is selected, so the select-all control is unchecked;
        // otherwise it shows as checked.
        if (adapter?.selectedMap!!.containsValue(false)) {
            mTvSelect.isChecked = false
            mTvSelect.text = getString(R.string.select_all)
            mTvSelected.text = String.format(getString(R.string.message_checked_count), 0)
        } else {
            mTvSelect.isChecked = true
            mTvSelect.text = getString(R.string.cancel_select_all)
            mTvSelected.text = String.format(getString(R.string.message_checked_count), adapter!!.count)
        }
        // Done stays enabled while at least one position in selectedMap is true.
        tvDone.isEnabled = (adapter?.selectedMap!!.containsValue(true))
        adapter!!.notifyDataSetChanged()
        // The label ends up with the size of the ID set, the same source used by select-all and
        // onClickSize.
        mTvSelected.text = String.format(getString(R.string.message_checked_count),  adapter!!.selectContactsIdSet.size)
    }

    // The sort-key column must stay at index 2, because onCreateLoader overwrites that slot on API
    // 19 and above.
    private var mProjection = arrayOf(
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.SORT_KEY_PRIMARY,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.LOOKUP_KEY)

    @SuppressLint("ObsoleteSdkInt")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The sort order uses the same column that the projection returns, so the rows come back
        // grouped by their index label.
        var sortKey = ContactsContract.Contacts.SORT_KEY_PRIMARY
        // Newer systems provide a ready-made index label for sorting and sectioning
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sortKey = "phonebook_label"
            // Writes into the field itself, so every later loader also requests phonebook_label.
            mProjection[2] = "phonebook_label"
        }
        // With no selection arguments, the query returns every row of Contacts.CONTENT_URI.
        return CursorLoader(this,
                ContactsContract.Contacts.CONTENT_URI,
                mProjection,
                null,
                null,
                sortKey
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // Only an open cursor with at least one row counts as data; a null or empty result shows
        // the find-contacts empty view.
        if (data != null && data.count > 0 && !data.isClosed) {
            data.moveToFirst()
            // Later loads only swap the cursor, so the adapter and its listeners set up on the
            // first load stay in place.
            if (adapter != null) {
                adapter?.swapCursor(data)
            } else {
                adapter = MultiSelectSysContactAdapter(mActivity, data)
                mListview.adapter = adapter
                mSideBar2.setLetters(b)
                adapter!!.setOnItemClickListener(object :MultiSelectSysContactAdapter.OnItemClickListener{
                    // Refreshes the count label from the ID set when the adapter reports a change
                    // made through its own checkbox handling.
                    override fun onClickSize(i: Int) {
                        mTvSelected.text = String.format(getString(R.string.message_checked_count),  adapter!!.selectContactsIdSet.size)
                    }

                })
            }
            mSideBar2.visibility = View.VISIBLE
            varyViewHelper?.showDataView()
            adapter!!.notifyDataSetChanged()
        } else {
            varyViewHelper
                    ?.takeIf { it.emptyView != null }
                    ?.emptyView?.run { changeType(EmptyView.Type.EMPTY_FIND_CONTACTS) }
            varyViewHelper?.showEmptyView()
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Detaches the cursor when the loader resets, so the adapter stops using it.
        adapter?.swapCursor(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys loader 1, the id that showSysData creates.
        supportLoaderManager.destroyLoader(1)
    }
}
