/*
 * Shows the contacts stored for the currently selected SIM card, lets the user search them, and
 * offers actions to import phone contacts, edit the card name and open contact details. initView
 * and initEvent build the list adapter and wire the toolbar, empty view, card header and list
 * clicks. Typed text goes through search, which escapes it and restarts a cursor loader;
 * onCreateLoader builds an SQL query for the current IMSI, and onLoadFinished swaps the cursor
 * into the adapter and toggles which of the content area, list, mask and empty view is visible.
 * The fields isSearch and keyboard are shared state: loads and data-change events are ignored
 * unless a search is active with a non-empty term. The host HomeActivity's cardStatus gates most
 * actions, and a value of 1 blocks list clicks and the import button.
 */
package com.lansatra.simbox.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.ContextCompat
import android.support.v4.content.Loader
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.adapter.FastContactSearchAdapter
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.loader.cursor.MultiCursorLoader
import com.lansatra.simbox.presenter.SimContactPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.EditCardNameDialog
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Guid
import com.lansatra.simbox.util.SettingUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ifNotNull
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.activity.ContactActivity
import com.lansatra.simbox.view.activity.ContactDetail2Activity
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.InputImeiBindDeviceActivity
import com.lansatra.simbox.view.activity.SelectSysContactActivity
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.view.custom.IndexButtonView
import com.lansatra.simbox.view.custom.SearchView
import com.lansatra.simbox.view.custom.ToolBar
import com.lansatra.simbox.view.fragment.contact.DataChange
import com.lansatra.simbox.view.fragment.contact.PageChange
import com.lansatra.simbox.widget.ContactBottomSheetDialog
import com.lansatra.simbox.widget.RxDialogSureCancel
import com.tbruyelle.rxpermissions2.RxPermissions

import de.greenrobot.event.EventBus

import java.util.regex.Pattern

/**
 * Also acts as its own loader callback, so every loader id other than searchLoaderManagerId is
 * rejected with UnsupportedOperationException in each callback.
 */
class SimContactFragment :
    MainHomePagerFragment<SimContactFragment, SimContactPresenter>(), LoaderManager.LoaderCallbacks<Cursor> {

    override fun getPresenterClass(): Class<SimContactPresenter> = SimContactPresenter::class.java

    private var mPopupWindow: PopupWindow? = null
    private var keyboard: String? = null
    private var mAdapter: FastContactSearchAdapter? = null
    private var mBottomSheetDialog: ContactBottomSheetDialog? = null
    /**
     * Set from the "imsi" entry of the selected page's SIM map in onPageSelected and passed as the
     * "imsi" extra to the import and all-contacts screens.
     */
    internal var mCurrentCardImsi //当前卡的SIMIMSI
            : String? = null
    /**
     * Built from the page position, so page 0 gives "SIM1", whatever the card's real name is.
     */
    var mCurrentCardName //当前卡的名称
            : String? = null
    /**
     * Starts at 2 but is replaced in initSearchAdapter, and the same value must be used for init,
     * restart and destroy of the loader.
     */
    private var searchLoaderManagerId = 2

    internal var mRxPermissions: RxPermissions? = null
    /**
     * Gate for search results: search, onLoadFinished and the data-change handler all return early
     * while this is false.
     */
    var isSearch: Boolean = false

    /**
     * initSearchAdapter looks up the list inside view, so it runs after super.initView; the
     * permission helper is created before super.initView.
     */
    override fun initView(savedInstanceState: Bundle?) {
        bindLayout(R.id.flFragment, OneSimContactFragment::class.java)
        mRxPermissions = RxPermissions(this)
        super.initView(savedInstanceState)
        initSearchAdapter()
        initOneSimContactFragment()
    }

    fun initOneSimContactFragment() {
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.fragment_sim_contact
    }

    override fun initEvent() {
        super.initEvent()

        // The first right icon opens the popup menu anchored to the tapped icon.
        view!!.findViewById<ToolBar>(R.id.mToolBar).showRightImageOne(R.drawable.ic_toolbar_add,
                View.OnClickListener { view -> showPopMenu(view) })
        view!!.findViewById<ToolBar>(R.id.mToolBar).showRightImageTwo(R.drawable.online_offline_card_switching,
                View.OnClickListener {
                    // Toggles between the two card statuses: 0 switches to 1, and anything else,
                    // including a missing host activity, switches to 0.
                    val activity = parentActivity as HomeActivity?
                    if (activity != null && activity.cardStatus == 0) {
                        changeCardStatus(1)
                    } else {
                        changeCardStatus(0)
                    }
                })
        view!!.findViewById<ToolBar>(R.id.mToolBar).setOnSearchListener(object : SearchView.OnSearchListener {
            override fun afterTextChanged(s: Editable?) {}

            override fun hiddenSearch() {

            }
        })

        // The empty view's two device-binding actions: scanning through the host activity's camera
        // flow, or typing an IMEI on a separate screen.
        view!!.findViewById<EmptyView>(R.id.emptyView).bindDeviceInMainWithScan(
                View.OnClickListener {
                    val homeActivity = parentActivity as HomeActivity?
                    homeActivity?.requestCameraToBindDevice()
                },
                View.OnClickListener {
                    activity?.let { activity ->
                        activity.readyGo(Intent(getActivity(), InputImeiBindDeviceActivity::class.java))
                    }
                }
        )
        // In the no-SIMs empty state, the button simulates a tap on the host's "personal" tab.
        view!!.findViewById<EmptyView>(R.id.emptyView).setSims(View.OnClickListener {
            val homeActivity = parentActivity as HomeActivity?

            homeActivity?.findViewById<IndexButtonView>(R.id.personal)?.performClick()
        })

        view!!.findViewById<FrameLayout>(R.id.mFlInsertContact).setOnClickListener {
            val activity = this.parentActivity!! as HomeActivity
            // Card status 1 turns the import button into a no-op.
            if (activity.cardStatus == 1) return@setOnClickListener
            localSyncContact()
        }

        val listItem = view!!.findViewById<ListView>(R.id.mRecyclerView)
        listItem.setOnItemClickListener { parent, view, i, l ->
            val activity = parentActivity!! as HomeActivity
            if (activity.cardStatus == 1) return@setOnItemClickListener
            Log.d("listItem", ">>$l")
            Log.e("mgg", "item:" + mAdapter?.getItem(i))
            // The adapter item's string form is parsed as the contact id, so it must print as an
            // integer or toInt throws.
            val item = mAdapter!!.getItem(i)
            if (item != null) {
                Log.e("mgg", "item:$item")
                val intent = Intent(context, ContactDetail2Activity::class.java)
                intent.putExtra(ContactDetail2Activity.TAGID, item.toString().toInt())
                // The IMSI extra is added only when it is non-null and non-empty, so the detail
                // screen may receive no "imsi" extra.
                if (getCurrentImsi() != null && !TextUtils.isEmpty(getCurrentImsi()!!)) {
                    intent.putExtra("imsi", getCurrentImsi())
                }
                context?.startActivity(intent)
            }

        }

        view!!.findViewById<ListView>(R.id.mRecyclerView).onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent, view, i, l ->
                val activity = parentActivity!! as HomeActivity
                // The long press is still reported as consumed when blocked, so no normal click
                // follows.
                if (activity.cardStatus == 1) return@OnItemLongClickListener true
                Log.d("listItem", ">>$id")
                val baseUri = Uri.parse("content://com.lansatra.simbox/contact/$id")
                Log.e("mgg", "item:${mAdapter!!.getItem(i)}")
                val item = mAdapter!!.getItem(i)
                if (item != null) {
                    Log.e("mgg", "item:$item")
                    // The presenter resolves the parsed id to a ContactEntity; a null result shows
                    // no sheet.
                    showBottomSheetDialog(mPresenter!!.getContactEntity(item.toString().toInt()))
                }
                true
            }

        (parentActivity as HomeActivity?)?.let { parentActivity ->
            parentActivity.getSim()
        }

        view!!.findViewById<RelativeLayout>(R.id.rlCardInfo).setOnClickListener {
            (parentActivity as HomeActivity?)?.let { parentActivity ->
                if (parentActivity.cardStatus == 0) {
                    // Editing is offered only when card status is 0; the dialog is prefilled with
                    // the current SIM's cardName and phone.
                    val simOfCurrentItem = parentActivity.getSim()
                    simOfCurrentItem?.let {
                        val cardName = simOfCurrentItem["cardName"]
                        val phone = simOfCurrentItem["phone"]
                        EditCardNameDialog(parentActivity, cardName, phone).apply {
                            dialogTitle?.setText(R.string.edit_sim_message_title)
                            dialogTips?.visibility = View.GONE
                            // show is reached through ifNotNull with the current IMEI and IMSI as
                            // its two arguments.
                            ifNotNull(parentActivity.getCurrentImei(), getCurrentImsi()) { imei, imsi ->
                                show(imei, imsi)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Starts the search loader once, with an empty filter; its result is ignored by onLoadFinished
     * because keyboard is still null or empty.
     */
    override fun lazyFetchData() {
        super.lazyFetchData()

        //初始化搜索Loader
        val bundle = Bundle()
        bundle.putString("filter", "")
        loaderManager.initLoader(searchLoaderManagerId, bundle, this@SimContactFragment)
    }

    private fun initSearchAdapter() {
        // The loader id is taken from Guid.getRandomNumber(3) converted to Int, and must be set
        // before lazyFetchData calls initLoader.
        searchLoaderManagerId = Guid.getRandomNumber(3).toInt()
        // The adapter starts with no cursor; onLoadFinished supplies one via swapCursor.
        mAdapter = FastContactSearchAdapter(activity, null)

        val listItem = view!!.findViewById<ListView>(R.id.mRecyclerView)
        listItem.adapter = mAdapter
    }

    /**
     * 搜索联系人
     */
    fun search(s: String) {
        // Typing is ignored until showSearch(true) has set isSearch.
        if (!isSearch) {
            return
        }
        val filter = s.trim()
        // The trimmed text is escaped for SQLite and stored as keyboard, which later loads and
        // refreshes reuse.
        keyboard = ContactRepository.getInstance().sqliteEscape(filter)
        // An empty term shows the normal content with the mask on top and hides the result list
        // instead of querying; for example, typing "  " trims to "" and takes this branch.
        if (TextUtils.isEmpty(keyboard)) {
            view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
            view!!.findViewById<ListView>(R.id.mRecyclerView).visibility = View.GONE
            view!!.findViewById<View>(R.id.maskView).visibility = View.VISIBLE
        } else {
            val bundle = Bundle()
            bundle.putString("filter", keyboard)
            refresh(bundle)
        }
    }

    fun showSearch(show: Boolean) {
        // Propagates the search flag to the current child fragment and switches the global state
        // to match.
        isSearch = show
        currentFragment?.setSearching(isSearch)
        // Leaving search restores normal state and resets the views, but keeps keyboard and the
        // adapter cursor.
        if (!show) {
            StateManager.switchState(StateManager.State.STATE_NORMAL)
            endSearch()
        } else {
            if (show) {
                (view!!.findViewById<View>(R.id.maskView))?.visibility = View.VISIBLE
                StateManager.switchState(StateManager.State.STATE_SEARCH)
            }
        }
    }

    /**
     * Returns to the non-search layout: content shown, and result list, mask and empty view
     * hidden.
     */
    private fun endSearch() {
        view!!.findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
        view!!.findViewById<ListView>(R.id.mRecyclerView).visibility = View.GONE
        (view!!.findViewById<View>(R.id.maskView)).visibility = View.GONE
        view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
    }


    /**
     * Maps each pager status to an empty-view type and shows it; only STATUE_HAD_SIMS hides the
     * empty view.
     */
    override fun onPagerStatusChanged(status: MainHomePagerFragment.PagerStatue) {
        super.onPagerStatusChanged(status)
        when (status) {
            MainHomePagerFragment.PagerStatue.STATUE_NO_DEVICE -> {
                view!!.findViewById<EmptyView>(R.id.emptyView).changeType(EmptyView.Type.EMPTY_DEVICE_MAIN)
                view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
            }
            MainHomePagerFragment.PagerStatue.STATUE_NO_DEVICE_ONLINE -> {
                view!!.findViewById<EmptyView>(R.id.emptyView).changeType(EmptyView.Type.EMPTY_ONLINE_DEVICE_MAIN)
                view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
            }
            MainHomePagerFragment.PagerStatue.STATUE_NO_SIMS -> {
                view!!.findViewById<EmptyView>(R.id.emptyView).changeType(EmptyView.Type.EMPTY_SIMS_MAIN)
                view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
            }
            MainHomePagerFragment.PagerStatue.STATUE_HAD_SIMS_NO_USED -> {
                view!!.findViewById<EmptyView>(R.id.emptyView).changeType(EmptyView.Type.EMPTY_SIMS_USED_MAIN)
                view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
            }
            MainHomePagerFragment.PagerStatue.STATUE_HAD_SIMS -> {
                view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onPageSelected(position: Int, simOfCurrentItem: Map<String, String>) {
        super.onPageSelected(position, simOfCurrentItem)
        // The title first shows the bare card name, then is replaced if a phone number exists.
        view!!.findViewById<TextView>(R.id.tvCardName).text = simOfCurrentItem["cardName"]
        // toString turns a missing phone into the text "null", which is not empty and so still
        // gets appended.
        var phone: String = simOfCurrentItem["phone"].toString()
        if (phone.isNotEmpty()) {
            // Only the last four digits are shown: "13812345678" has length 11, so substring(7,
            // 11) gives "5678" and the title becomes "name (5678)"; numbers of four or fewer
            // characters are shown whole.
            if (phone.length > 4) {
                phone = phone.substring(phone.length - 4, phone.length)
            }
            view!!.findViewById<TextView>(R.id.tvCardName).text = simOfCurrentItem["cardName"] + " ($phone)"
        }

        (parentActivity as HomeActivity?).let { parentActivity ->
            if (parentActivity?.cardStatus == 0) {
                view!!.findViewById<TextView>(R.id.tvRegion).visibility = View.VISIBLE
                val region = simOfCurrentItem["useDeviceName"]
                val slotNo = simOfCurrentItem["slotNo"] ?: ""
                view!!.findViewById<TextView>(R.id.tvRegion).text = region
                // The slot number is stored zero-based and shown one-based: slotNo "0" becomes "("
                // + the slot label + "1)"; a non-numeric slotNo would make toInt throw.
                if (slotNo.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvRegion).text = region + "(" + getString(R.string.sim_slot) + (slotNo.toInt() + 1) + ")"
                }

            } else {
                view!!.findViewById<TextView>(R.id.tvRegion).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tvRegion).text = ""
            }
        }

        Log.e("info", "CardName :  " + simOfCurrentItem["cardName"])
        mCurrentCardImsi = simOfCurrentItem["imsi"]
        mCurrentCardName = "SIM" + (position + 1)
        // Other listeners learn of the page switch through a PageChange event on the event bus.
        EventBusUtil.post(PageChange())

        // Closes any popup menu opened for the previous card.
        hidenPopupWindow()
    }

    /**
     * Clears the reference after dismissing, so repeated calls are no-ops and showPopMenu always
     * builds a fresh window.
     */
    fun hidenPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow!!.dismiss()
            mPopupWindow = null
        }
    }

    /**
     * Returns null when the fragment has no context, for example after detach, and showPopMenu
     * then does nothing.
     */
    private fun getPopupWindowContentView(): View? {
        if (context == null) {
            Timber.e("showPopMenu", "getPopupWindowContentView: context == null")
            return null
        }
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_sim_contact_layout, null)
        val menu_item_1 = contentView.findViewById<TextView>(R.id.menu_item1)
        val string = getString(R.string.menu_select_simcard_contacts)
        menu_item_1.text = string
        // Each menu item closes the popup; the first starts the phone-contact import flow.
        menu_item_1.setOnClickListener {
            hidenPopupWindow()
            localSyncContact()
        }
        val menu_item2 = contentView.findViewById<TextView>(R.id.menu_item2)
        menu_item2.text = getString(R.string.menu_all_contacts)
        // The second item opens the all-contacts screen for the current IMSI.
        menu_item2.setOnClickListener {
            //跳转
            val intent = Intent(context, ContactActivity::class.java)
            intent.putExtra("imsi", mCurrentCardImsi)
            context?.startActivity(intent)
            hidenPopupWindow()
        }
        return contentView
    }

    /**
     * 显示弹出窗口
     */
    private fun showPopMenu(view: View?) {
        val contentView = getPopupWindowContentView()
        if (contentView == null) {
            Timber.e("showPopMenu", "contentView == null")
            return
        }
        // Any earlier popup is dismissed before a new one replaces the reference.
        hidenPopupWindow()
        // The final true makes the popup focusable, so touches outside and the back key dismiss
        // it.
        mPopupWindow = PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Measuring with 0 specs (unspecified) gives the content's natural size before it is
        // shown, which the offset below needs.
        contentView.measure(0, 0)
        // Centres the popup under the anchor: an anchor 100 px wide and content 60 px wide give
        // xoff = 50 - 30 = 20.
        val xoff = (view!!.width / 2 - contentView.measuredWidth / 2)
        if (mPopupWindow != null) {
            mPopupWindow!!.showAsDropDown(view!!, xoff, 0)
            Timber.e("showPopMenu", "showAsDropDown")
        }
    }

    fun localSyncContact() {
        Timber.d("localSyncContact")
        // Only READ_CONTACTS is checked here, against the application context.
        val permissionCheck = ContextCompat.checkSelfPermission(SimboxApp.getInstance()!!,
                Manifest.permission.READ_CONTACTS)
        Timber.d("getContactsCount permissionCheck = $permissionCheck")
        // With the permission already held, the import screen opens directly with the current
        // IMSI.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
        {//有联系人获取权限 -- 去本地同步联系人
            val intent = Intent(activity, SelectSysContactActivity::class.java)
            intent.putExtra("imsi", mCurrentCardImsi)
            getActivity()?.startActivity(intent)
        } else {
            //显示一个弹窗
            val dialog = RxDialogSureCancel(activity)
            dialog.setContent(getString(R.string.ask_local_contact))
            dialog.setTitle("")
            dialog.sureView.setOnClickListener { v ->
                dialog.dismiss()
                // requestEachCombined merges the three permissions into one result, so granted is
                // true only when all three are granted.
                mRxPermissions?.requestEachCombined(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_CONTACTS)?.subscribe { permission -> // will emit 1 Permission object
                    if (permission.granted) {
                        // All permissions are granted !
                        val intent = Intent(getActivity(), SelectSysContactActivity::class.java)
                        intent.putExtra("imsi", mCurrentCardImsi)
                        getActivity()?.startActivity(intent)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // At least one denied permission without ask never again
                        showContactPermission()
                    } else {
                        // At least one denied permission with ask never again
                        // Need to go to the settings
                        showContactPermission()
                    }
                }
            }
            dialog.cancelView.setOnClickListener { v -> dialog.dismiss() }
            dialog.show()
        }
    }

    /**
     * The confirm button sends the user to the app's system settings page, since the permission
     * cannot be requested again from here.
     */
    fun showContactPermission() {
        val dialog = RxDialogSureCancel(activity)
        dialog.setContent(getString(R.string.content_contacts_unavailable))
        dialog.setTitle(getString(R.string.title_contacts_permission_unavailable))
        dialog.setCancel(getString(R.string.cancel))
        dialog.setSure(getString(R.string.open_immediately))
        dialog.sureView.setOnClickListener { v ->
            dialog.dismiss()
            SettingUtil.goAppDetailSettingIntent(getActivity())
        }
        dialog.cancelView.setOnClickListener { v -> dialog.dismiss() }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        Timber.e("onResume")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Destroys the search loader by the same id it was started with.
        loaderManager.destroyLoader(searchLoaderManagerId)
        Timber.e("onDestroy")
    }

    /**
     * Timestamp of the latest loader creation, used only to log how long the load took.
     */
    var startTime = 0L
    /**
     * The query runs here on the calling thread, and its cursor is handed to MultiCursorLoader
     * rather than queried inside the loader.
     */
    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        startTime = System.currentTimeMillis()
        if (i == searchLoaderManagerId) {
            val filter = bundle?.getString("filter")
            val imsi = getCurrentImsi()
            // [0-9]* matches digits only, including the empty string: "" and "138" use the
            // phone-number query, while "li" or "a1" use the name and spelling query.
            val sql = if (Pattern.compile("[0-9]*").matcher(filter).matches()) {
                "SELECT *,GROUP_CONCAT(number) as allnumber,B.header FROM phone A,groupContact B \n" +
                        "where A.contactKey=B.rowid and A.contactKey in ( select contactKey FROM groupSimCard where groupid ='$imsi') \n" +
                        "AND (number like'%$filter%' or A.contactName like '%$filter%') Group By A.contactKey"
            } else {
                "SELECT * FROM groupContact A \n" +
                        "where A.rowid in ( select contactKey FROM groupSimCard where groupid ='$imsi') \n" +
                        "AND (A.contactName like '%$filter%' or A.spell like '%$filter%' or A.firstCharSpell like '%$filter%') \n"
            }
            val currentCursor = DbHelper3.getInstance()!!.dbManager!!.execQuery(sql)
            return MultiCursorLoader(getActivity(), currentCursor)
        }
        throw UnsupportedOperationException("Unknown loader id: $i")
    }

    override fun onLoadFinished(cursorLoader: Loader<Cursor>, cursor: Cursor?) {
        // A result arriving after search ended, or with an empty term, is dropped without touching
        // the adapter.
        if (cursorLoader.id == searchLoaderManagerId) {
            if (!isSearch) {
                return
            }
            if (keyboard != null && !TextUtils.isEmpty(keyboard)) {
                // Results count only if the cursor is non-null, non-empty and still open;
                // otherwise the "no contacts found" empty view is shown.
                if (cursor != null && cursor!!.getCount() > 0 && !cursor!!.isClosed()) {
                    //查询到内容的
                    cursor!!.moveToFirst()
                    // The adapter receives the term as well, alongside the cursor.
                    mAdapter!!.swapCursor(cursor)
                    mAdapter!!.setKeyBoard(keyboard)
                    view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
                    // With results, only the list is visible: content, mask and empty view are
                    // hidden.
                    view!!.findViewById<RelativeLayout>(R.id.rlContent).visibility = View.GONE
                    view!!.findViewById<ListView>(R.id.mRecyclerView).visibility = View.VISIBLE
                    (view!!.findViewById<View>(R.id.maskView)).visibility = View.GONE
                    Timber.e("SEARCHLOADER->data:" + cursor!!.getCount())
                    varyViewHelper?.showDataView()
                } else {
                    //该用户没有搜索到任何的结果
                    view!!.findViewById<ListView>(R.id.mRecyclerView).visibility = View.GONE
                    Timber.e("SEARCHLOADER->data:0")
                    view!!.findViewById<EmptyView>(R.id.emptyView).changeType(EmptyView.Type.EMPTY_FIND_CONTACTS)
                    view!!.findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
                }
                mAdapter!!.notifyDataSetChanged()

                Timber.e("load:" + (System.currentTimeMillis() - startTime))
            }
        } else {
            throw UnsupportedOperationException("Unknown loader id: " + cursorLoader.id)
        }
    }

    /**
     * Restarting discards the previous query, so each new term calls onCreateLoader again with the
     * new bundle.
     */
    private fun refresh(bundle: Bundle) {
        loaderManager.restartLoader(searchLoaderManagerId, bundle, this@SimContactFragment)
    }

    /**
     * Removes the cursor from the adapter when the loader resets, so the list no longer reads from
     * it.
     */
    override fun onLoaderReset(cursorLoader: Loader<Cursor>) {
        if (cursorLoader.id == searchLoaderManagerId) {
            mAdapter?.swapCursor(null)
        } else {
            throw UnsupportedOperationException("Unknown loader id: " + cursorLoader.id)
        }
    }

    /**
     * Synchronized on the fragment instance; only one bottom sheet is kept at a time.
     */
    @Synchronized
    private fun showBottomSheetDialog(contactListEntity: ContactEntity?) {
        // A previous sheet is dismissed only if still showing; otherwise its reference is simply
        // replaced.
        if (mBottomSheetDialog != null) {
            if (mBottomSheetDialog!!.isShowing) {
                mBottomSheetDialog!!.dismiss()
                mBottomSheetDialog = null
                setEditorPrePare(false)
            }
        }
        if (contactListEntity != null) {
            mBottomSheetDialog = ContactBottomSheetDialog(activity!!, contactListEntity)
            mBottomSheetDialog!!.setImsi(getCurrentImsi())
            mBottomSheetDialog!!.setFromAllContact(false)
            mBottomSheetDialog!!.setMdelContact(object : ContactBottomSheetDialog.delContact {
                override fun onDel(entity: ContactEntity) {
                    // Deleting goes through the presenter with the entity's rowid and the current
                    // IMSI, then broadcasts a global "updateContact" event and a DELETE data
                    // change, which also refreshes an active search here.
                    mPresenter!!.delate(entity.rowid, getCurrentImsi())
                    EventBus.getDefault().post(FireGlobalEvent("updateContact"))
                    EventBus.getDefault().post(DataChange.DataChangeSwitch(DataChange.DELETE, entity))
                    mBottomSheetDialog!!.dismiss()
                }
            })
            mBottomSheetDialog!!.show()
            // While the sheet is open the editor flag is set and the host's scan scrolling is
            // disabled; the dismiss listener below restores both.
            setEditorPrePare(true)
            (parentActivity as HomeActivity?)?.setScanScroll(false)
            mBottomSheetDialog?.setOnDismissListener {
                setEditorPrePare(false)
                (parentActivity as HomeActivity?)?.setScanScroll(true)
            }
        }
    }

    /**
     * Called by EventBus on the main thread; REFRESH, DELETE and MODIFY changes re-run the current
     * search, while other change types and changes outside an active, non-empty search are
     * ignored.
     */
    fun onEventMainThread(dataChange: DataChange.DataChangeSwitch?) {

        if (dataChange != null && (dataChange.dataChange == DataChange.REFRESH || dataChange.dataChange == DataChange.DELETE || dataChange.dataChange == DataChange.MODIFY)) {
            if (!isSearch) {
                return
            }
            if (this.keyboard == null || TextUtils.isEmpty(keyboard)) {
                return
            }
            val bundle = Bundle()
            bundle.putString("filter", this.keyboard)
            refresh(bundle)
        }
    }

    /**
     * Shows or hides the card header with the card name and region.
     */
    fun showRlCardInfoVisible(visible: Boolean) {
        if (visible) {
            view!!.findViewById<RelativeLayout>(R.id.rlCardInfo).visibility = View.VISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.rlCardInfo).visibility = View.GONE
        }
    }

}
