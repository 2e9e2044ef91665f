/*
 * Hosts the all-contacts screen: a child fragment slot that holds either an empty-state fragment
 * or the contact list, plus a toolbar search mode whose results show in a RecyclerView over that
 * slot. The presenter loads data, runs searches and deletes, and calls back into showContent,
 * showMessageBySearch, showLoading, hideLoading and showError. The fragment registers with
 * EventBus for its whole lifetime and receives FragmentSwitch and DataChange events on the main
 * thread. The last search text is kept in keyboard so the search can be re-run after a delete, a
 * REFRESH event or onStart. Local contact sync goes through a confirm dialog, then a combined
 * runtime permission request, and finally mPresenter.onLocalSync().
 */
package com.lansatra.simbox.view.fragment.contact

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.adapter.ContactSearchAdapter2
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.presenter.MainContactsPresenter
import com.lansatra.simbox.util.SettingUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.ContactDetail2Activity
import com.lansatra.simbox.view.custom.SearchView
import com.lansatra.simbox.view.custom.ToolBar
import com.lansatra.simbox.widget.ContactBottomSheetDialog
import com.lansatra.simbox.widget.RxDialogSureCancel
import com.lansatra.simbox.widget.statuslayoutmanager.OnStatusChildClickListener
import com.lansatra.simbox.widget.statuslayoutmanager.StatusLayoutManager
import com.tbruyelle.rxpermissions2.RxPermissions

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.contacts_main.*

class ContactsMainFragment : BaseMvpFragment<ContactsMainFragment, MainContactsPresenter>(), PopupMenu.OnMenuItemClickListener {
    // Tells the MVP base class which presenter type to create for this fragment.
    override fun getPresenterClass(): Class<MainContactsPresenter> {
        return MainContactsPresenter::class.java
    }
    internal var mProgressDialog: ProgressDialog? = null
    // Backing list shared with mAdapter; it is cleared and refilled in place, so each change must
    // be followed by notifyDataSetChanged.
    private var mSearchContantList: MutableList<ContactEntity>? = null
    private var statusLayoutManager: StatusLayoutManager? = null

    private var mAdapter: ContactSearchAdapter2? = null
    // True while the toolbar shows the search field; DataChange events and onStart only act when
    // this is set.
    var isSearch: Boolean = false
    private var mPopupWindow: PopupWindow? = null

    internal var mFragmentManager: FragmentManager? = null
    internal var mFragmentTransaction: FragmentTransaction? = null
    // Last query passed to showMessageBySearch, used for later re-queries.
    internal var keyboard: String? = null
    var imsi: String? = null
    internal var mBottomSheetDialog: ContactBottomSheetDialog? = null

    internal var mRxPermissions: RxPermissions? = null

    // True only while the sync progress dialog exists and is on screen.
    fun isLoading(): Boolean {
        return mProgressDialog != null && mProgressDialog!!.isShowing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration pairs with the unregister in onDestroy, so both onEventMainThread handlers
        // receive events from creation to destruction.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // Setup order matters: the progress dialog is created before loadData, so a showLoading call
    // triggered by the load finds mProgressDialog set, and the list and adapter exist before
    // initView() wires the adapter into the RecyclerView with mAdapter!!.
    override fun initView(savedInstanceState: Bundle?) {
        val bar = rootView!!.findViewById<ToolBar>(R.id.mToolBar)
        mFragmentManager = childFragmentManager
        // This single transaction, begun here, is the one showContent(count) replaces and commits.
        mFragmentTransaction = mFragmentManager?.beginTransaction()
        initProgressDialog()
        mPresenter!!.loadData()
        mSearchContantList = ArrayList()
        mAdapter = ContactSearchAdapter2(mSearchContantList, activity)
        mRxPermissions = RxPermissions(activity!!)
        initView()
        if (arguments != null) {
            // get returns Any?, and Kotlin's toString on null gives the text "null", so a bundle
            // without "imsi" leaves imsi as that string, not null.
            imsi = arguments!!.get("imsi").toString()
        }
    }
    override fun tellMeLayout(): Int {
        return R.layout.contacts_main
    }

    // isShow!! throws if null is passed. Both branches hide the results list and empty it;
    // entering search shows the dimming mask, while leaving it brings back the fragment slot and
    // hides the mask.
    fun showSearch(isShow: Boolean?) {
        isSearch = isShow!!
        if (isShow) {
            mToolBar.showSearchView()
            mRecyclerView.visibility = View.GONE
            maskView.visibility = View.VISIBLE

        } else {
            mToolBar.showActionBar()
            mRecyclerView.visibility = View.GONE
            mFrameLayout.visibility = View.VISIBLE
            maskView.visibility = View.GONE
        }
        mSearchContantList!!.clear()
        mAdapter!!.notifyDataSetChanged()

    }

    // Builds the "more" popup with a single sync entry that starts the sync confirm flow and
    // closes the popup.
    private fun getPopupWindowContentView(): View {
        // 一个自定义的布局，作为显示的内容
        val contentView = LayoutInflater.from(activity).inflate(R.layout.popup_all_contact_layout, null)
        // 设置按钮的点击事件
        val menuItem1 = contentView.findViewById<TextView>(R.id.menu_item1)
        menuItem1.text = getString(R.string.menu_sync_contact)
        menuItem1.setOnClickListener {
            localSyncContact()
            if (mPopupWindow != null) {
                mPopupWindow!!.dismiss()
            }
        }
        return contentView
    }

    // The content is measured with UNSPECIFIED specs to get its width before it is shown; magicX
    // then centres it under the anchor, e.g. anchor 100 px wide and popup 60 px gives 50 - 30 = 20
    // px offset.
    private fun showPopMenu(view: View) {
        val contentview = getPopupWindowContentView()
        // The last argument makes the popup focusable, so it takes touches and key events until it
        // is dismissed.
        mPopupWindow = PopupWindow(contentview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)

        contentview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupWidth = contentview.measuredWidth
        val magicX = view.width / 2 - popupWidth / 2
        mPopupWindow!!.showAsDropDown(view, magicX, 0)
    }

    // Wires the toolbar buttons, search listener, result clicks and the empty-state layout for
    // search results.
    fun initView() {
        mToolBar.showLeftImage(R.mipmap.back) { activity?.finish() }
        mToolBar.setTitle(getString(R.string.all_contact))
        mToolBar.showSearchImageOne {
            // 打开搜索栏
            showSearch(true)
        }
        mToolBar.showRightImageTwo(R.mipmap.more) { view -> showPopMenu(view) }

        val layoutManager = LinearLayoutManager(activity)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        // Tapping the dim mask closes the keyboard and leaves search mode.
        maskView.setOnClickListener {
            mToolBar.hideSoftInput()
            showSearch(false)
        }
        val mOnSearchListener = object : SearchView.OnSearchListener {
            // Each text change runs a new presenter search; results come back through
            // showMessageBySearch.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    mPresenter?.queryMessageBySearch(s.toString())
                }
            }

            override fun hiddenSearch() {
                showSearch(false)
            }

        }
        // 监听搜索
        mToolBar.setOnSearchListener(mOnSearchListener)
        mRecyclerView.adapter = mAdapter
        mAdapter!!.setOnItemClickListener(object : ContactSearchAdapter2.OnItemClickListener {
            override fun onClick(position: Int) {

                // The row's rowid is used to fetch the contact again from the presenter; if that
                // lookup yields null the tap does nothing.
                val contactEntity = mPresenter!!.getContactEntity(mSearchContantList!![position].rowid)
                if (contactEntity != null) {
                    val intent = Intent(context, ContactDetail2Activity::class.java)
                    intent.putExtra("imsi", imsi)
                    intent.putExtra(ContactDetail2Activity.TAGID, contactEntity.rowid)
                    // Marks the detail screen as opened from the all-contacts list and passes the
                    // SIM identifier along.
                    intent.putExtra(ContactDetail2Activity.FORM_ALL_CONTACT, true)
                    context?.startActivity(intent)
                }
            }

            override fun onLongClick(position: Int) {
                // A long press fetches the same fresh entity and opens the action sheet for it.
                val contactEntity = mPresenter!!.getContactEntity(mSearchContantList!![position].rowid)
                if (contactEntity != null) {
                    showBottomSheetDialog(contactEntity)
                }
            }
        })
        mFrameLayout.visibility = View.VISIBLE
        // Wraps the RecyclerView so search results can switch between the list and an empty-state
        // view with its own text and image and no click button.
        statusLayoutManager = StatusLayoutManager.Builder(mRecyclerView)
                .setDefaultEmptyText(R.string.empty_find_contacts)
                .setDefaultEmptyImg(R.mipmap.empty_contact)
                .setDefaultEmptyClickViewVisible(false)
                .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                    override fun onCustomerChildClick(view: View) {

                    }

                    override fun onEmptyChildClick(view: View) {

                    }

                    override fun onErrorChildClick(view: View) {

                    }
                })
                .build()
    }



    // Sync is started from the menu item too; returning false leaves the click unconsumed under
    // the PopupMenu contract.
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.sync_local_contact) {
            localSyncContact()
        }
        return false
    }

    // Asks for confirmation first, then requests all three contact permissions as one combined
    // result.
    fun localSyncContact() {
        Timber.d("localSyncContact")
        val rxDialogSureCancel = RxDialogSureCancel(activity)
        rxDialogSureCancel.content = getString(R.string.ask_local_contact)
        rxDialogSureCancel.title = ""
        rxDialogSureCancel.sureView.setOnClickListener {
            rxDialogSureCancel.dismiss()
            mRxPermissions?.requestEachCombined(Manifest.permission.READ_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_CONTACTS)?.subscribe { permission ->
                if (permission.granted) {
                    mPresenter!!.onLocalSync()
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    // 点击后的回调，你无法再次使用动态权限请求
                    showContactPermission()
                }
            }
        }

        rxDialogSureCancel.cancelView.setOnClickListener { rxDialogSureCancel.dismiss() }
        rxDialogSureCancel.show()
    }

    // Explains that contacts permission is unavailable and offers to open this app's system
    // settings page, the only place it can be granted after a permanent denial.
    internal fun showContactPermission() {
        val rxDialogSureCancel = RxDialogSureCancel(activity)
        rxDialogSureCancel.content = getString(R.string.content_contacts_unavailable)
        rxDialogSureCancel.title = getString(R.string.title_contacts_permission_unavailable)
        rxDialogSureCancel.cancel = getString(R.string.cancel)
        rxDialogSureCancel.sure = getString(R.string.open_immediately)
        rxDialogSureCancel.sureView.setOnClickListener {
            rxDialogSureCancel.dismiss()
            SettingUtil.goAppDetailSettingIntent(activity)
        }
        rxDialogSureCancel.cancelView.setOnClickListener {
            rxDialogSureCancel.dismiss()
        }
        rxDialogSureCancel.show()


    }

    // Picks the child fragment from the groupContact row count, which getTableNum returns as text:
    // "0" shows EmptyContactFragment, anything else shows ContactsListFragment with imsi in its
    // arguments.
    fun showContent(count: Int) {
        var fragment: Fragment
        if (DbHelper3.getInstance().getTableNum("groupContact") == "0") {
            fragment = EmptyContactFragment()
            mFragmentTransaction?.replace(R.id.mdetailFrameLayout, fragment, EmptyContactFragment.TAG)
            mFragmentTransaction?.show(fragment)
            mFragmentTransaction?.commit()

        } else {
            fragment = ContactsListFragment()
            val bundle = Bundle()
            bundle.putString("imsi", imsi)
            fragment.arguments = bundle
            mFragmentTransaction?.replace(R.id.mdetailFrameLayout, fragment, ContactsListFragment.TAG)
            mFragmentTransaction?.show(fragment)
            mFragmentTransaction?.commit()

        }
    }

    // After a load ends, refreshes the list fragment if present; otherwise it switches from the
    // empty fragment to a new list fragment through the same path a CHAT_LIST event uses.
    fun showContent() {
        hideLoading()
        val fragment = mFragmentManager?.findFragmentByTag(ContactsListFragment.TAG)
        if (fragment != null && fragment is ContactsListFragment) {
            (fragment as ContactsListFragment).refresh()
        } else {
            onEventMainThread(FragmentsAvailable.FragmentSwitch(FragmentsAvailable.CHAT_LIST))
        }
    }

    // Three outcomes: null returns to the fragment slot with the mask shown; an empty list shows
    // the empty-state view; a non-empty list replaces the results and shows them.
    fun showMessageBySearch(contactEntityLists: List<ContactEntity>?, msg: String?) {
        // The query is stored even when there are no results, so later re-queries repeat it.
        keyboard = msg
        if (contactEntityLists != null) {
            mFrameLayout.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
            maskView.visibility = View.GONE
            if (!contactEntityLists.isEmpty()) {
                mSearchContantList!!.clear()
                mSearchContantList!!.addAll(contactEntityLists)
                mAdapter!!.notifyDataSetChanged()
                statusLayoutManager!!.showSuccessLayout()
            } else {
                mSearchContantList!!.clear()
                mAdapter!!.notifyDataSetChanged()
                statusLayoutManager!!.showEmptyLayout()
            }

        } else {
            mSearchContantList!!.clear()
            mAdapter!!.notifyDataSetChanged()
            mRecyclerView.visibility = View.GONE
            mFrameLayout.visibility = View.VISIBLE
            maskView.visibility = View.VISIBLE
        }
    }

    // Empty or null-length messages are dropped silently.
    fun showError(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.makeToastOnUIShort(msg)
        }
    }

    // Locks on this fragment so overlapping calls cannot leave two sheets open; any sheet still
    // showing is dismissed and dropped first.
    @Synchronized
    private fun showBottomSheetDialog(contactEntity: ContactEntity?) {
        if (mBottomSheetDialog != null && mBottomSheetDialog!!.isShowing) {
            mBottomSheetDialog!!.dismiss()
            mBottomSheetDialog = null
        }
        if (contactEntity != null) {
            mToolBar.hideSoftInput()

            mBottomSheetDialog = ContactBottomSheetDialog(activity!!, contactEntity)
            mBottomSheetDialog!!.setImsi(imsi)
            mBottomSheetDialog!!.setFromAllContact(true)
            mBottomSheetDialog!!.setMdelContact(object : ContactBottomSheetDialog.delContact {
                override fun onDel(contactEntity: ContactEntity) {
                    mBottomSheetDialog!!.dismiss()

                    // The current highest groupContact rowid is saved under "maxContactRowId"
                    // before the delete is issued.
                    val maxContactRowId = DbHelper3.getInstance().getMaxRowid("groupContact")
                    SharedPreferencesUtils.putInt(SimboxApp.getInstance(), "maxContactRowId", maxContactRowId)

                    mPresenter!!.delate(contactEntity.rowid)
                    if (mSearchContantList != null) {
                        // Removal relies on ContactEntity equality, so a matching row is found
                        // only if the search list holds an equal object.
                        if (mSearchContantList!!.contains(contactEntity)) {
                            mSearchContantList!!.remove(contactEntity)
                        }
                    }
                    mAdapter!!.notifyDataSetChanged()

                    EventBus.getDefault().post(FireGlobalEvent("updateContact"))
                    // This fragment also receives its own DELETE event; that handler's removal
                    // finds nothing left to remove and only notifies the adapter again.
                    EventBus.getDefault().post(DataChange.DataChangeSwitch(DataChange.DELETE, contactEntity))
                    if (mPresenter != null) {
                        // Re-runs the stored query so the results match the database after the
                        // delete.
                        mPresenter!!.queryMessageBySearch(keyboard)
                    }
                }
            })
            mBottomSheetDialog!!.show()
        }
    }

    // EMPTY swaps the list fragment for a new empty fragment, CHAT_LIST swaps the empty fragment
    // for a new list fragment. If the fragment being replaced is not found, nothing happens.
    fun onEventMainThread(fragmentSwitch: FragmentsAvailable.FragmentSwitch) {
        hideLoading()
        var mFragment: Fragment
        var mToFragment: Fragment
        if (fragmentSwitch.fragmentsAvailable == FragmentsAvailable.EMPTY) {
            mFragment = mFragmentManager?.findFragmentByTag(ContactsListFragment.TAG) ?: return
            mToFragment = EmptyContactFragment()

            switchContent(mFragment, mToFragment, EmptyContactFragment.TAG)
        } else if (fragmentSwitch.fragmentsAvailable == FragmentsAvailable.CHAT_LIST) {
            mFragment = mFragmentManager?.findFragmentByTag(EmptyContactFragment.TAG) ?: return

            mToFragment = ContactsListFragment()
            val bundle = Bundle()
            bundle.putString("imsi", imsi)
            mToFragment.arguments = bundle
            switchContent(mFragment, mToFragment, ContactsListFragment.TAG)
        }
    }

    // A fragment not yet added replaces whatever is in the container, and from is unused on that
    // path; an added one is shown and from hidden. commitAllowingStateLoss lets this run after
    // state is saved, at the cost of the change being lost if the state is restored.
    fun switchContent(from: Fragment, to: Fragment, tag: String) {
        if (!to.isAdded) {   // 先判断是否被add过
            mFragmentManager?.beginTransaction()
                    ?.replace(R.id.mdetailFrameLayout, to, tag)
                    ?.show(to)
                    ?.commitAllowingStateLoss()

        } else {
            mFragmentManager?.beginTransaction()
                    ?.hide(from)
                    ?.show(to)
                    ?.commitAllowingStateLoss()
        }
    }

    // Acts only in search mode. A DELETE with an entity removes it from the results and stops
    // there; REFRESH re-runs the stored query instead.
    fun onEventMainThread(dataChange: DataChange.DataChangeSwitch?) {
        if (isSearch) {
            if (dataChange != null && dataChange.dataChange == DataChange.DELETE) {
                if (dataChange.contactEntity != null) {
                    val contactEntity = dataChange.contactEntity
                    if (mSearchContantList!!.contains(contactEntity)) {
                        mSearchContantList!!.remove(dataChange.contactEntity!!)
                    }
                    mAdapter!!.notifyDataSetChanged()
                    return
                }
            }
            if (dataChange != null && dataChange.dataChange == DataChange.REFRESH && isSearch && mPresenter != null) {
                mPresenter!!.queryMessageBySearch(keyboard)
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // On return to the screen, an open search is run again so the results reflect changes made
        // elsewhere.
        if (isSearch && mPresenter != null) {
            mPresenter!!.queryMessageBySearch(keyboard)
        }
    }

    override fun onResume() {
        super.onResume()

    }

    // cancel() dismisses the dialog; calling it when nothing is showing is skipped.
    fun hideLoading() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.cancel()

        }
    }

    // Spinner dialog that neither Back nor an outside tap can close, so only hideLoading ends it.
    private fun initProgressDialog() {
        mProgressDialog = ProgressDialog(context)
        mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.setCanceledOnTouchOutside(false)
        mProgressDialog!!.setMessage(getString(R.string.sync_contacts))

    }

    // Posts to the UI thread so callers on other threads can update the dialog; when detached from
    // its activity the call does nothing.
    fun showLoading(num: Int) {
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                setDialogMessage(num, true)
            }

        })
    }

    // The dialog is closed first, then its text is chosen by count and it is shown again; e.g.
    // 6000 picks sync_contacts_more, while 5000 keeps sync_contacts.
    private fun setDialogMessage(num: Int, isShow: Boolean) {
        hideLoading()
        if (mProgressDialog != null) {
            if (num > 5000) {
                mProgressDialog!!.setMessage(getString(R.string.sync_contacts_more))

            } else {
                mProgressDialog!!.setMessage(getString(R.string.sync_contacts))
            }
        }
        if (isShow && !mProgressDialog!!.isShowing) {
            mProgressDialog!!.show()
        }
    }

}
