/*
 * Shows the contacts stored for one SIM card, picked by the imsi fragment argument, as an
 * alphabetised list with a letter side bar, an add button and a long-press action sheet. A loader
 * merges two content-provider queries, marked contacts first and then all contacts of that card.
 * onLoadFinished hands the merged cursor to the adapter or switches to the empty view. EventBus
 * change events restart that loader, so edits made elsewhere are reloaded. Most actions read
 * cardStatus from the parent HomeActivity; when it is 1, the add button is hidden and item taps
 * and long presses do nothing.
 */
package com.lansatra.simbox.view.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MergeCursor
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.ContextCompat
import android.support.v4.content.Loader
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AbsListView

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.CustomContactAdapter
import com.lansatra.simbox.adapter.FastContactAdapter
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.loader.cursor.MultiCursorLoader
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.presenter.OneSimContactPresenter
import com.lansatra.simbox.provider.ContactProvider
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.GeoUtil
import com.lansatra.simbox.util.Guid
import com.lansatra.simbox.util.SettingUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.ContactDetail2Activity
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.OperContactActivity
import com.lansatra.simbox.view.activity.SelectSysContactActivity
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.view.fragment.contact.DataChange
import com.lansatra.simbox.view.fragment.contact.DataChange.DataChangeSwitch
import com.lansatra.simbox.view.fragment.contact.PageChange
import com.lansatra.simbox.widget.ContactBottomSheetDialog
import com.lansatra.simbox.widget.RxDialogSureCancel
import com.tbruyelle.rxpermissions2.RxPermissions

import de.greenrobot.event.EventBus

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_onesim_contact.*

private const val IMSI = "imsi"
/**
 * Argument keys read in initData. POSITION must hold an Int, the card's zero-based index.
 */
private const val POSITION = "position"

/**
 * Acts as its own LoaderCallbacks, so initLoader, restartLoader and destroyLoader all pass this
 * fragment together with loaderManagerId.
 */
class OneSimContactFragment : BaseMvpFragment<OneSimContactFragment, OneSimContactPresenter>(),
    LoaderManager.LoaderCallbacks<Cursor> {

    override fun getPresenterClass(): Class<OneSimContactPresenter> {
        return OneSimContactPresenter::class.java
    }

    /**
     * Null until initData runs; the side-bar and item listeners dereference it with !!, so they
     * rely on initData having run first.
     */
    private var adapter: CustomContactAdapter? = null

    var imsi: String? = null

    /**
     * First visible row seen by the last onScroll call; the starting value of -1 makes the first
     * callback always update the side bar.
     */
    private var lastFirstVisibleItem = -1

    private var position = 0

    /**
     * Set by onLoadFinished to whether the last load returned any rows.
     */
    private var hasData = false
    /**
     * Every loader callback compares ids against this field and throws for any other id.
     */
    private var loaderManagerId = 1

    override fun initView(savedInstanceState: Bundle?) {

        // onCreateLoader only builds a loader for the current value, so this must not change after
        // initData calls initLoader.
        loaderManagerId = Guid.getRandomNumber(3).toInt()

        initView()

        // cardStatus 1 hides the add button and the empty view's contact action; notifyCardState
        // applies the same rule on later changes.
        if ((parentActivity!! as HomeActivity).cardStatus == 1) {
            ivAddContact.visibility = View.GONE
            varyViewHelper?.emptyView?.hidenContactAction()
        }

    }

    override fun lazyFetchData() {
        initData()
    }

    /**
     * Default side-bar letters, 28 entries: a blank, "#", then A to Z. Each non-empty load
     * restores them, replacing any set through setLetters.
     */
    private val alphabetArray = arrayOf(
        " ", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
        "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
        "T", "U", "V", "W", "X", "Y", "Z"
    )

    /**
     * Set in onCreateLoader and subtracted in onLoadFinished to log how many milliseconds a load
     * took.
     */
    var startTime: Long = 0

    fun setLetters(alphabets: ArrayList<String>) {

        sideBar.setLetters(alphabets.toTypedArray())

        Timber.e("alphabets：${alphabets.toString()}")

    }

    /**
     * Built in initData as "SIM" plus the one-based card number; position 0 gives "SIM1".
     */
    private var mCurrentCardName = ""

    private fun initView() {

        sideBar.setLetters(alphabetArray)
        sideBar.setTextView(mTvHint)

        // The side bar reports a section index, and the adapter maps it to a list row. -1 means no
        // row belongs to that section, so the list is left where it is.
        sideBar.setOnTouchingLetterChangedListener { s, index ->
            val adapter = this!!.adapter

            var position = adapter!!.getPositionForSection(index)
            Log.e("mgg", "setOnTouchingLetterChangedListener:${position} s.charAt(0)")
            if (position != -1) {
                lstContact.setSelection(position)
            }
        }

        // The loading view stays up until onLoadFinished switches to the data view or showEmpty.
        varyViewHelper?.bindView(lstContact)
        varyViewHelper?.showLoadingView()

    }

    private fun initData() {

        // An absent argument gives the text "null" rather than null, and that text passes the
        // emptiness checks below.
        imsi = this.arguments!!.get(IMSI).toString()
        // The cast throws if the argument is missing or is not an Int.
        this.position = this.arguments!!.get(POSITION) as Int

        mCurrentCardName = "SIM${position + 1}"

        if (imsi != null &&
            !TextUtils.isEmpty(imsi)
        ) {
            // The presenter is asked for this card's contact count only when imsi has text.
            mPresenter?.querySimCardContactsNums(imsi!!)
        }

        // Must exist before localSyncContact, which skips the permission request while
        // mRxPermissions is null.
        mRxPermissions = RxPermissions(this@OneSimContactFragment.activity!!)

        // The adapter starts without a cursor; onLoadFinished swaps in the merged cursor.
        adapter = CustomContactAdapter(activity, null)
        lstContact.adapter = adapter

        //加载本地联系人
        loaderManager?.initLoader(loaderManagerId, null, this)

        GeoUtil.getCurrentCountryIso(activity, imsi)

        // initEvent installs a second listener with the same side-bar logic. An AbsListView keeps
        // only the listener set last.
        lstContact.setOnScrollListener(onScrollListener)

    }

    override fun initEvent() {

        // The empty view's action opens the system-contact import only when cardStatus is 0.
        varyViewHelper?.emptyView?.processContacts(View.OnClickListener {
            if ((parentActivity!! as HomeActivity).cardStatus == 0) {
                localSyncContact()
            }
        })

        ivAddContact.setOnClickListener {

            // With cardStatus 1 the tap is ignored; otherwise OperContactActivity opens and gets
            // imsi when it has text.
            if ((parentActivity!! as HomeActivity).cardStatus == 1) {
                return@setOnClickListener
            }

            val operContactActivityIntent = Intent(mContext, OperContactActivity::class.java)
            if (imsi != null &&
                !TextUtils.isEmpty(imsi)
            ) {
                operContactActivityIntent.putExtra("imsi", imsi)
            }
            mContext?.startActivity(operContactActivityIntent)
        }

        // The adapter item's string form is parsed as the contact id for ContactDetail2Activity; a
        // non-numeric item makes toInt throw NumberFormatException.
        lstContact.setOnItemClickListener { parent, view, position, id ->
            if ((parentActivity!! as HomeActivity).cardStatus == 1) {
                return@setOnItemClickListener
            }

            Log.d("listItem", ">>" + id)

            Uri.parse("content://com.lansatra.simbox/contact/${id}")

            Log.e("mgg", "item:" + adapter!!.getItem(position))
            adapter!!.getItem(position)?.let {
                Log.e("mgg", "item:" + it.toString())

                val contactInfoActivityIntent = Intent(context, ContactDetail2Activity::class.java)
                contactInfoActivityIntent.putExtra(ContactDetail2Activity.TAGID, it.toString().toInt())
                if (imsi != null &&
                    !TextUtils.isEmpty(imsi)
                ) {
                    contactInfoActivityIntent.putExtra("imsi", imsi)
                }
                context?.startActivity(contactInfoActivityIntent)
            }

            GeoUtil.getCurrentCountryIso(activity, imsi)
        }

        // Looks up the ContactEntity through the presenter and opens the action sheet. Every
        // branch returns true, which consumes the long press so no item click follows it.
        lstContact.setOnItemLongClickListener { parent, view, position, id ->
            if ((parentActivity!! as HomeActivity).cardStatus == 1) {
                return@setOnItemLongClickListener true
            }

            Log.d("listItem", ">>" + this.id)

            Uri.parse("content://com.lansatra.simbox/contact/${this.id}")

            Log.e("mgg", "item:" + adapter!!.getItem(position))
            adapter!!.getItem(position)?.let {
                Log.e("mgg", "item:" + it.toString())
                showBottomSheetDialog(mPresenter!!.getContactEntity(it.toString().toInt()))
            }

            return@setOnItemLongClickListener true

        }

        // Keeps the side bar's highlighted letter in step with the section of the first visible
        // row.
        lstContact.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(p0: AbsListView?, p1: Int, p2: Int, p3: Int) {

                if (adapter == null) return
                val firstVisibleItem = p1
                val section = adapter!!.getSectionForPosition(firstVisibleItem)
                // The side bar is updated only when the first visible row changes. For example,
                // scrolling within row 5 keeps lastFirstVisibleItem at 5 and skips the call.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    sideBar.setChoosePosition(section)
                }

                lastFirstVisibleItem = firstVisibleItem

            }

            override fun onScrollStateChanged(p0: AbsListView?, p1: Int) {
            }
        })
    }

    /**
     * Hides the side bar and shows the empty-contacts view. The add button appears only when a
     * HomeActivity with cardStatus 0 is attached; otherwise both the button and the empty view's
     * action are hidden.
     */
    fun showEmpty() {

        sideBar.visibility = View.GONE

        varyViewHelper?.emptyView?.changeType(EmptyView.Type.EMPTY_CONTACTS)

        val homeActivity = parentActivity as HomeActivity?
        if (homeActivity != null &&
            homeActivity.cardStatus == 0
        ) {
            ivAddContact.visibility = View.VISIBLE
        } else {
            varyViewHelper?.emptyView?.hidenContactAction()
            ivAddContact.visibility = View.GONE
        }

        val selectSimContacts = getString(R.string.menu_select_simcard_contacts)

        varyViewHelper?.emptyView?.changeContactActionTip(selectSimContacts)
        varyViewHelper?.showEmptyView()

    }

    /**
     * Empty messages are dropped; any other text is shown as a short toast.
     */
    fun showError(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.makeToastOnUIShort(msg)
        }
    }

    /**
     * Synchronized on this fragment. A sheet still on screen is dismissed and editor state cleared
     * before a new one opens; a null entity only closes the old sheet.
     */
    @Synchronized
    private fun showBottomSheetDialog(contactListEntity: ContactEntity?) {
        if (mBottomSheetDialog != null) {
            if (mBottomSheetDialog!!.isShowing) {
                mBottomSheetDialog!!.dismiss()
                mBottomSheetDialog = null
                setEditorPrePare(false)
            }
        }

        // 底部出现
        if (contactListEntity != null) {

            mBottomSheetDialog = ContactBottomSheetDialog(activity!!, contactListEntity)
            mBottomSheetDialog!!.setImsi(imsi)
            mBottomSheetDialog!!.setFromAllContact(false)
            mBottomSheetDialog!!.setMdelContact(object : ContactBottomSheetDialog.delContact {
                override fun onDel(entity: ContactEntity) {
                    // imsi!! throws if imsi is null. After the presenter deletes by rowid, the
                    // DataChangeSwitch DELETE event also reaches this fragment's own handler,
                    // which restarts the loader so the row disappears.
                    mPresenter!!.delate(entity.rowid, imsi!!)

                    EventBus.getDefault().post(FireGlobalEvent("updateContact"))
                    EventBus.getDefault().post(DataChangeSwitch(DataChange.DELETE, entity))

                    mBottomSheetDialog!!.dismiss()
                }
            })
            mBottomSheetDialog!!.show()
            // While the sheet is up, editor state is on and HomeActivity scan scrolling is off.
            // The dismiss listener below reverses both, so every way of closing the sheet restores
            // them.
            setEditorPrePare(true)
            (parentActivity as HomeActivity?)?.setScanScroll(false)

            mBottomSheetDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(p0: DialogInterface?) {
                    setEditorPrePare(false)
                    (parentActivity as HomeActivity?)?.setScanScroll(true)
                }
            })

        }
    }

    override fun onResume() {
        super.onResume()
        Timber.e("onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.e("onPause")
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.fragment_onesim_contact
    }

    private var mBottomSheetDialog: ContactBottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with unregister in onDestroy; the onEventMainThread handlers receive events
        // between the two.
        EventBusUtil.register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("onDestroy")
        EventBusUtil.unregister(this)

        // Stops the loader registered under this fragment's id.
        loaderManager?.destroyLoader(loaderManagerId)
    }

    /*
    * 导入本地通信录
    * **/
    private fun localSyncContact() {
        Timber.d("localSyncContact")
        // The result is compared with 0, which is PackageManager.PERMISSION_GRANTED. If
        // READ_CONTACTS is already granted, the import screen opens directly; otherwise a dialog
        // asks first, then three contact permissions are requested together.
        val permissionCheck = ContextCompat.checkSelfPermission(
            this@OneSimContactFragment.activity!!,
            Manifest.permission.READ_CONTACTS
        )

        Timber.d("getContactsCount permissionCheck = ${permissionCheck}")

        if (permissionCheck == 0) {
            val intentSys = Intent(this@OneSimContactFragment.activity, SelectSysContactActivity::class.java)
            intentSys.putExtra("imsi", imsi)
            this@OneSimContactFragment.activity?.startActivity(intentSys)
        } else {
            val rxDialogSureCancel =
                RxDialogSureCancel(this@OneSimContactFragment.activity)
            rxDialogSureCancel.setContent(getString(R.string.ask_local_contact))
            rxDialogSureCancel.setTitle("")
            rxDialogSureCancel.sureView.setOnClickListener {
                rxDialogSureCancel.dismiss()
                // requestEachCombined emits one combined result, which is granted only when all
                // three permissions are granted. Both denial branches lead to the same settings
                // dialog.
                mRxPermissions?.requestEachCombined(
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_CONTACTS
                )?.subscribe { permission ->
                    if (permission.granted) {
                        val intentSys = Intent(
                            this@OneSimContactFragment.activity,
                            SelectSysContactActivity::class.java
                        )
                        intentSys.putExtra("imsi", imsi)
                        this@OneSimContactFragment.activity?.startActivity(intentSys)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showContactPermission()
                    } else {
                        showContactPermission()
                    }
                }
            }
            rxDialogSureCancel.cancelView.setOnClickListener { rxDialogSureCancel.dismiss() }

            rxDialogSureCancel.show()
        }
    }

    var mRxPermissions: RxPermissions ?= null
    /**
     * Offers to open the app's system settings page through SettingUtil, where denied permissions
     * can be turned on.
     */
    fun showContactPermission() {
        val rxDialogSureCancel = RxDialogSureCancel(
            this@OneSimContactFragment.activity
        )
        rxDialogSureCancel.setContent(getString(R.string.content_contacts_unavailable))
        rxDialogSureCancel.setTitle(getString(R.string.title_contacts_permission_unavailable))
        rxDialogSureCancel.setCancel(getString(R.string.cancel))
        rxDialogSureCancel.setSure(getString(R.string.open_immediately))
        rxDialogSureCancel.sureView.setOnClickListener {
            rxDialogSureCancel.dismiss()
            SettingUtil.goAppDetailSettingIntent(this@OneSimContactFragment.activity)
        }
        rxDialogSureCancel.cancelView.setOnClickListener { rxDialogSureCancel.dismiss() }
        rxDialogSureCancel.show()
    }

    /**
     * EventBus delivers methods with this name on the main thread. Each DataChange case restarts
     * the loader, which reruns both queries in onCreateLoader.
     */
    fun onEventMainThread(dataEvent: DataChangeSwitch?) {
        if (dataEvent != null) {
            when (dataEvent.dataChange) {
                DataChange.REFRESH -> {
                    loaderManager?.restartLoader(loaderManagerId, null, this)
                }
                DataChange.DELETE -> {
                    loaderManager?.restartLoader(loaderManagerId, null, this)
                }
                DataChange.MODIFY -> {
                    loaderManager?.restartLoader(loaderManagerId, null, this)
                }
            }

        }
    }

    public fun onEventMainThread(pageChange: PageChange) {

        // Reapplies the inherited cardState to the add button and empty view, then hides the side
        // bar's letter hint.
        notifyCardState(cardState)
        sideBar?.setTextDialogGone()
    }

    /**
     * Builds the loader for this card. Both queries select contacts whose rowid appears in
     * groupSimCard for this imsi, require a non-null sortKey and sort by it.
     */
    override fun onCreateLoader(p0: Int, p1: Bundle?): Loader<Cursor> {

        startTime = System.currentTimeMillis()

        return when (p0) {
            loaderManagerId -> {

                val cs = activity?.contentResolver?.query(
                    ContactProvider.CONTACT_URI, FastContactAdapter.MARKCOLUMNS,
                    " rowid in ( select contactKey FROM groupSimCard where groupid = '"
                            + imsi + "' and isMark = 1) and sortKey NOT NULL ",
                    null,
                    "sortKey"
                )

                // 查询并得到cursor


                val cs1 = activity?.contentResolver?.query(
                    ContactProvider.CONTACT_URI, FastContactAdapter.COLUMNS,
                    " rowid in ( select contactKey FROM groupSimCard where groupid = '"
                            + imsi + "') and sortKey NOT NULL ",
                    null,
                    "sortKey"
                )

                // MergeCursor concatenates the two results, marked rows first. A marked contact
                // appears in both parts, so 2 marked out of 10 gives 12 rows. Both queries run
                // here, on the thread that calls onCreateLoader, and the loader receives the
                // merged cursor.
                val cursors = arrayOf(cs, cs1)
                val cs2 = MergeCursor(cursors)


                MultiCursorLoader(activity, cs2, ContactProvider.CONTACT_URI)
            }
            else -> throw UnsupportedOperationException("Unknown loader id: $p0")
        }
    }

    override fun onLoadFinished(p0: Loader<Cursor>, p1: Cursor?) {
        when (p0.id) {
            loaderManagerId -> {


                // The data view is shown only for a non-null, open cursor with at least one row;
                // anything else goes to showEmpty.
                if (p1 != null && p1!!.count > 0 && !p1!!.isClosed) {
                    sideBar.setLetters(alphabetArray)
                    p1?.moveToFirst()
                    if (adapter != null) {
                        adapter?.swapCursor(p1)
                    }
                    hasData = true
                    sideBar.visibility = View.VISIBLE

                    // The add button follows cardStatus 0 here, using a null-safe cast unlike
                    // initView.
                    if ((parentActivity as HomeActivity?)?.cardStatus == 0) {
                        ivAddContact.visibility = View.VISIBLE
                    } else {
                        ivAddContact.visibility = View.GONE
                    }

                    lstContact.visibility = View.VISIBLE
                    varyViewHelper?.showDataView()
                } else {
                    hasData = false

                    showEmpty()
                }

                // refresh
                adapter?.notifyDataSetChanged()
                Timber.e("load:${System.currentTimeMillis() - startTime }")
            }
            else -> throw UnsupportedOperationException("Unknown loader id: ${p0.id}")
        }
    }

    override fun onLoaderReset(p0: Loader<Cursor>) {
        when (p0.id) {
            // Clearing the adapter's cursor keeps the list from reading a cursor the loader is
            // releasing.
            loaderManagerId -> adapter?.swapCursor(null)
            else -> throw UnsupportedOperationException("Unknown loader id: ${p0.id}")
        }
    }

    /**
     * Held here and exposed only through the getter and setter below.
     */
    private var contactListScrollCallBack: ContactListScrollCallBack? = null

    fun getContactListScrollCallBack(): ContactListScrollCallBack? {
        return contactListScrollCallBack
    }

    fun setContactListScrollCallBack(contactListScrollCallBack: ContactListScrollCallBack?) {
        this.contactListScrollCallBack = contactListScrollCallBack
    }

    private val onScrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            if (scrollState === AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                val childView = view?.getChildAt(0)
                // An empty adapter returns before the top check.
                if (view?.adapter?.count == 0) {
                    return
                }
                // whether the list is scrolled to its top; the result is not used
                val isAtTop = view?.top == childView?.top

            }
        }

        override fun onScroll(
            view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int
        ) {
            if (adapter == null) return
            // Same section sync as the listener in initEvent; whichever was set last is the one
            // the list calls.
            val section = adapter!!.getSectionForPosition(firstVisibleItem)
            if (firstVisibleItem != lastFirstVisibleItem) {
                sideBar.setChoosePosition(section)
            }
            lastFirstVisibleItem = firstVisibleItem
        }
    }

    interface ContactListScrollCallBack {
        fun showRlCardInfoVisible(visible: Boolean)
    }


    /**
     * After the base update, cardStatus 1 hides the add button and the empty view's action, and
     * any other status shows the button. The safe calls allow for a missing view.
     */
    override fun notifyCardState(cardState: Int?) {
        super.notifyCardState(cardState)

        if ((parentActivity!! as HomeActivity).cardStatus == 1) {
            ivAddContact?.visibility = View.GONE
            varyViewHelper?.emptyView?.hidenContactAction()
        } else {
            ivAddContact?.visibility = View.VISIBLE
        }
    }

    override fun resetState(state: Int) {
        super.resetState(state)

        // State 2 closes the action sheet, and its dismiss listener then restores editor and scan
        // state; other states only reach super.
        when(state) {
            2 ->{
                mBottomSheetDialog?.dismiss()
            }
        }
    }

}
