/*
 * Shows the stored contacts as a checkable list with an A–Z side bar, so that the ticked contacts
 * can be bound to the card named by the "imsi" extra. initView reads the extra, wires the
 * listeners and then fills the list from ContactProvider, or shows an empty view when the
 * "groupContact" table count is "0". The adapter shares its selection state with this activity:
 * selectedMap maps list positions to ticked flags, and selectContactsIdSet holds the ticked rows'
 * "rowid" values as strings. From the empty view, localSyncContact asks for the contacts
 * permissions and then starts the presenter's local sync; showContent, showProgressLoading and
 * hideProgressLoading are public so that callers outside this class can refresh the list and drive
 * the progress dialog.
 */
package com.lansatra.simbox.view.activity

import android.app.ProgressDialog
import android.database.Cursor
import android.database.MergeCursor
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.FastContactAdapter
import com.lansatra.simbox.adapter.MultiSelectContactAdapter
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.MultiSelectContactPresenter
import com.lansatra.simbox.provider.ContactProvider
import com.lansatra.simbox.util.NoDoubleClickUtils
import com.lansatra.simbox.util.SettingUtil
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.widget.RxDialogSureCancel
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.contacts_multi_select_activity.*

class MultiSelectContactActivity : BaseMvpActivity<MultiSelectContactActivity, MultiSelectContactPresenter>(),
    View.OnClickListener, AdapterView.OnItemClickListener {

    // Stays null until refreshData builds it, so any handler that dereferences it must run only
    // after data has been loaded.
    private var adapter: MultiSelectContactAdapter? = null

    var imsi: String = ""
    internal var mRxPermissions: RxPermissions? = null
    // Holds the latest contact query; each refreshData call replaces it with a new one.
    private var cursor: Cursor? = null
    internal var mProgressDialog: ProgressDialog? = null
    override fun getPresenterClass(): Class<MultiSelectContactPresenter> {
        return MultiSelectContactPresenter::class.java
    }


    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        initData()
        // The letter listener dereferences adapter, which exists only after refreshData; in the
        // empty state the side bar is set to GONE, so it cannot be touched then.
        mSideBar2!!.let {
            it.setTextView(mTvHint)
            it .setOnTouchingLetterChangedListener { s, position ->
                val pos = adapter!!.getPositionForSection(position)
                Timber.d("onChooseLetter:%s", pos)
                if (pos != -1) {
                    mListview.setSelection(pos)
                }
            }
        }


        mTvSelectedCancel.setOnClickListener { finish() }
        varyViewHelper?.bindView(mRlContent)
        initProgressDialog()
        initEvent()
        // getTableNum returns a String, so the empty check is a comparison with the text "0".
        if (DbHelper3.getInstance().getTableNum("groupContact") != "0") {
            refreshData()
            varyViewHelper?.showDataView()
        } else {
            showEmptyView()
        }

    }

    private fun initEvent() {
        mListview!!.setOnItemClickListener(this)
        tvDone!!.setOnClickListener(this)

        mTvSelect!!.setOnClickListener(this)
        varyViewHelper?.getEmptyView()?.processContacts { localSyncContact() }
        mRxPermissions = RxPermissions(mActivity)
        initProgressDialog()
    }

    private fun initData() {
        imsi = intent.getStringExtra("imsi")
    }

    // 显示空试图
    private fun showEmptyView() {
        mSideBar2.visibility = View.GONE
        varyViewHelper?.apply {
            getEmptyView()?.changeType(EmptyView.Type.EMPTY_CONTACTS)
            showEmptyView()
        }
    }

    // 刷新数据
    private fun refreshData() {
        mSideBar2.apply {
            visibility = View.VISIBLE
            setLetters(arrayOf("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"))
        }
        // Only rows with a sortKey are returned, ordered by it, which keeps the side bar's letter
        // sections in order.
        cursor = contentResolver.query(ContactProvider.CONTACT_URI, FastContactAdapter.COLUMNS, "sortKey NOT NULL ", null, "sortKey")
        val mergeCursor = MergeCursor(arrayOf(cursor))
        adapter = MultiSelectContactAdapter(this, mergeCursor)
        mListview!!.adapter = adapter
        adapter!!.setOnItemClickListener(object : MultiSelectContactAdapter.OnItemClickListener {
            override fun onClickSize(size: Int) {
                val format = getString(R.string.message_checked_count)
                // Ignores the size argument and reads the size of the shared id set, so the label
                // always matches what Done would submit.
                val mess = String.format(format, adapter!!.selectContactsIdSet.size)
                mTvSelected.text = mess
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            // 全选
            R.id.mTvSelect -> {
                if (adapter == null) return
                // Branches on mTvSelect's checked state as it reads when the click arrives.
                if (mTvSelect.isChecked) {
                    // The range 0..count-1 is empty when count is 0, so nothing is marked. With 3
                    // rows, positions 0, 1 and 2 are set true and their three rowids are added.
                    for (i in 0..(adapter!!.count - 1)) {
                        adapter!!.selectedMap[i] = true
                        // The cursor has to be moved to each row before its rowid can be read; the
                        // loop leaves it on the last row.
                        adapter!!.cursor.moveToPosition(i)
                        // Because this is a set, rows that were already ticked add no duplicate
                        // ids.
                        adapter!!.selectContactsIdSet.add(adapter!!.cursor.getInt(adapter!!.cursor.getColumnIndex("rowid")).toString())
                    }
                    mTvSelect.text = getString(R.string.cancel_select_all)
                    tvDone.isEnabled = true
                } else {
                    for (i in 0..(adapter!!.count - 1)) {
                        adapter!!.selectedMap[i] = false
                    }
                    adapter!!.selectContactsIdSet.clear()
                    tvDone.isEnabled = false
                    mTvSelect.text = getString(R.string.select_all)
                }
                adapter!!.notifyDataSetChanged()
                val format = getString(R.string.message_checked_count)
                val mess = String.format(format, adapter!!.selectContactsIdSet.size)
                mTvSelected.text = mess
            }
            // 完成
            R.id.tvDone -> {
                // Drops rapid repeat taps, and taps that arrive before any data has been loaded.
                if (NoDoubleClickUtils.isDoubleClick() || adapter == null) return
                if (adapter!!.selectContactsIdSet.isEmpty()) return
                if (!adapter!!.selectContactsIdSet.isEmpty()) {
                    // Hands over the whole id set together with the card's imsi.
                    mPresenter!!.bindContactsToCards(adapter!!.selectContactsIdSet, imsi)
                } else {
                    ToastUtils.makeToastOnUIShort(getString(R.string.choose_contact_tip))
                }
            }
        }
    }

    override fun onItemClick(arg0: AdapterView<*>, view: View, position: Int, l: Long) {
        val mHolder = view.tag as MultiSelectContactAdapter.Holder
        // Toggles the row's CheckBox through the Holder the adapter stored as the view's tag.
        mHolder.cbSelected.toggle()// 选择状态取反
        adapter!!.selectedMap[position] = mHolder.cbSelected.isChecked//将CheckBox的选中状况记录下来
        adapter!!.notifyDataSetChanged()
        // A single false entry anywhere in the map turns "select all" off. Only a map with no
        // false entry switches it back to checked.
        if (adapter!!.selectedMap.containsValue(false)) {
            mTvSelect.isChecked = false
            mTvSelect.text = getString(R.string.select_all)
            mTvSelected.text = String.format(getString(R.string.message_checked_count), 0)
        } else {
            mTvSelect.isChecked = true
            mTvSelect.text = getString(R.string.cancel_select_all)
            mTvSelected.text = String.format(getString(R.string.message_checked_count), adapter!!.count)
        }
        // Done stays enabled while at least one position is ticked.
        if (adapter!!.selectedMap.containsValue(true)) {
            tvDone.isEnabled = true
        } else {
            tvDone.isEnabled = false
        }
        adapter!!.notifyDataSetChanged()
        // Whatever the branches above wrote, the label ends up showing the size of the id set.
        val format = getString(R.string.message_checked_count)
        val mess = String.format(format, adapter!!.selectContactsIdSet.size)
        mTvSelected.text = mess
    }


    fun localSyncContact() {
        Timber.d("localSyncContact")
        val rxDialogSureCancel = RxDialogSureCancel(mActivity)
        rxDialogSureCancel.setContent(getString(R.string.ask_local_contact))
        rxDialogSureCancel.setTitle("")
        rxDialogSureCancel.sureView.setOnClickListener(View.OnClickListener {
            rxDialogSureCancel.dismiss()
            // requestEachCombined emits one result for all three permissions, and it counts as
            // granted only if every one is granted. A denial that can still show a rationale does
            // nothing; any other denial opens the settings prompt.
            mRxPermissions?.requestEachCombined(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_CONTACTS)?.subscribe { permission ->
                if (permission.granted) {
                    mPresenter!!.onLocalSync()
                } else if (permission.shouldShowRequestPermissionRationale) {
                } else {
                    showContactPermission()
                }
            }
        })
        rxDialogSureCancel.cancelView.setOnClickListener(View.OnClickListener { rxDialogSureCancel.dismiss() })
        rxDialogSureCancel.show()
    }


    // Explains why the contacts are unavailable, and on confirm passes the activity to
    // SettingUtil.goAppDetailSettingIntent.
    internal fun showContactPermission() {
        val rxDialogSureCancel = RxDialogSureCancel(mActivity)
        rxDialogSureCancel.setContent(getString(R.string.content_contacts_unavailable))
        rxDialogSureCancel.setTitle(getString(R.string.title_contacts_permission_unavailable))
        rxDialogSureCancel.setCancel(getString(R.string.cancel))
        rxDialogSureCancel.setSure(getString(R.string.open_immediately))
        rxDialogSureCancel.sureView.setOnClickListener(View.OnClickListener {
            rxDialogSureCancel.dismiss()
            SettingUtil.goAppDetailSettingIntent(mActivity)
        })
        rxDialogSureCancel.cancelView.setOnClickListener(View.OnClickListener { rxDialogSureCancel.dismiss() })
        rxDialogSureCancel.show()
    }



    fun showError(msg: String) {
        // TextUtils.isEmpty is true for a zero-length string, so blank messages produce no toast.
        if (!TextUtils.isEmpty(msg))
            ToastUtils.makeToastOnUIShort(msg)
    }


    fun showContent() {
        // Re-queries the provider and builds a fresh adapter, so any earlier selection state is
        // dropped.
        refreshData()
        varyViewHelper?.showDataView()

    }

    private fun initProgressDialog() {
        // Not cancelable by back or outside touch, so it stays up until hideProgressLoading or
        // setDialogMessage's caller dismisses it.
        mProgressDialog = ProgressDialog(mActivity)
        mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.setCanceledOnTouchOutside(false)
        mProgressDialog!!.setMessage(getString(R.string.sync_contacts))
    }

    fun hideProgressLoading() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                // cancel runs only while the dialog is showing, so repeated calls are harmless.
                mProgressDialog!!.cancel()
            }
        }

    }


    fun showProgressLoading(num: Int) {
        // Posts to the UI thread, which lets the method be called from any thread.
        mActivity.runOnUiThread { setDialogMessage(num, true) }
    }

    private fun setDialogMessage(num: Int, show: Boolean) {
        hideLoading()
        if (mProgressDialog != null) {
            // The limit is strict: 5001 contacts or more pick the sync_contacts_more text, and
            // exactly 5000 keeps sync_contacts.
            if (num > 5000) {
                mProgressDialog!!.setMessage(getString(R.string.sync_contacts_more))
            } else {
                mProgressDialog!!.setMessage(getString(R.string.sync_contacts))
            }
        }
        // The only caller passes true, so the dialog is shown unless it is already visible.
        if (show) {
            if (!mProgressDialog!!.isShowing) {
                mProgressDialog!!.show()
            }

        }

    }

    // The layout supplies its own cancel and done controls in place of a toolbar.
    override fun needToolBar() = false

    override fun tellMeLayout() = R.layout.contacts_multi_select_activity
}
