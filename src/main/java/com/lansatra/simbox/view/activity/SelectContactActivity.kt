/*
 * Shows the contacts of one group, keyed by the imsi taken from the launching intent, as an
 * alphabetical list with a letter side bar, and offers a search mode over the same group. Two
 * loaders feed it: LOADER fills the main list through the contact content provider, and
 * SEARCHLOADER runs a raw SQL query built from the typed text and fills the search list. The
 * shared flags isSearch and hasData decide which list, mask, side bar and empty or success layout
 * are visible whenever either loader reports or search mode changes. Tapping a row in either list
 * opens OperContactActivity with that row's id and the same msg_params. A DataChangeSwitch event
 * of CANCEL, MODIFY or DELETE closes the screen.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.FastContactAdapter
import com.lansatra.simbox.adapter.FastContactSearchAdapter
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.loader.cursor.MultiCursorLoader
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.SelectContactsPresenter
import com.lansatra.simbox.provider.ContactProvider
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.custom.SearchView2
import com.lansatra.simbox.view.fragment.contact.DataChange
import com.lansatra.simbox.widget.SideBar2
import com.lansatra.simbox.widget.statuslayoutmanager.OnStatusChildClickListener
import com.lansatra.simbox.widget.statuslayoutmanager.StatusLayoutManager

import de.greenrobot.event.EventBus

import java.io.Serializable
import java.util.regex.Pattern

class SelectContactActivity : BaseMvpActivity<SelectContactActivity, SelectContactsPresenter>(),LoaderManager.LoaderCallbacks<Cursor>{


    /**
     * First visible position seen by the last scroll callback. It starts at -1 so that the first
     * callback always updates the side bar highlight.
     */
    private var lastFirstVisibleItem = -1
    /**
     * Letters handed to the side bar. The position the side bar reports on touch is used directly
     * as a section index into mAdapter, so this order is the section order the list is jumped by.
     */
    private var alphabetArray = arrayOf(
        " ",
        "#",
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z"
    )
    /**
     * Adapter of the main list; it receives LOADER's cursor.
     */
    private var mAdapter: FastContactAdapter? = null
    /**
     * Status layout wrapped around the main list. It shows loading until LOADER reports, then the
     * empty or success layout.
     */
    private var mSearchSM: StatusLayoutManager? = null
    /**
     * Loader ids, matched in onCreateLoader, onLoadFinished and onLoaderReset; any other id throws
     * there, so the two must stay distinct.
     */
    private var LOADER = 0x1
    private var SEARCHLOADER = 0x02
    /**
     * Search mode flag, set only by showSearch. While false, text changes and search loader
     * results are ignored.
     */
    private var isSearch = false
    private var mSearchAdapter: FastContactSearchAdapter? = null
    /**
     * True once LOADER delivered a non-empty cursor. It chooses empty versus success layout and
     * side bar visibility when search mode ends or the search text is cleared.
     */
    var hasData = false
    /**
     * Trimmed and escaped search text. Search results are dropped while it is null or empty.
     */
    internal var keyboard: String? = null
    /**
     * The "msg_params" map from the intent. It is forwarded unchanged to OperContactActivity on
     * every row tap.
     */
    internal var param:Map<String, Any> ?=null
    internal var number:String?=null
    /**
     * Group id used by both queries. When it was never set, imsi.toString() yields the text
     * "null".
     */
    internal var imsi:String?=null
    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_select_contact
    }

    override fun getPresenterClass(): Class<SelectContactsPresenter> {
        return SelectContactsPresenter::class.java
    }

    /**
     * getIntentData must run before initView, because initView starts the loaders and
     * onCreateLoader reads imsi.
     */
    override fun initView(savedInstanceState: Bundle?) {
        init()
        getIntentData()
        initView()
        initEvent()
    }

     /**
      * Reads the "param" extra as a map and takes its nested "msg_params" map. number and imsi
      * come from that nested map. With no "param" extra all three fields stay null.
      */
     private fun getIntentData() {
        var intent = intent
        val args = intent.getSerializableExtra("param") as Map<String, Any>?
        if (args!=null){
            param = args["msg_params"] as Map<String, Any>?
            number = param!!["number"] as String?
            imsi = param!!["imsi"] as String?
        }
    }



    private fun initView() {

        StatusBarUtil.StatusBarLightMode(this)
        // Wraps the main list so empty and loading states can replace it; the child click handlers
        // do nothing.
        mSearchSM = StatusLayoutManager.Builder(findViewById<ListView>(R.id.mRecyclerView))
            .setDefaultEmptyText(R.string.empty_find_contacts)
            .setDefaultEmptyImg(R.mipmap.empty_contact)
            .setDefaultEmptyClickViewVisible(false)
            .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                override fun onCustomerChildClick(view: View) {}
                override fun onEmptyChildClick(view: View) {}
                override fun onErrorChildClick(view: View) {}
            })
            .build()
        findViewById<SideBar2>(R.id.mSideBar).setLetters(alphabetArray)
        findViewById<SideBar2>(R.id.mSideBar).setTextView(findViewById(R.id.mTvHint))
        // The adapter starts with no cursor until LOADER finishes.
        mAdapter = FastContactAdapter(getMActivity(), null)
        findViewById<ListView>(R.id.mRecyclerView).setAdapter(mAdapter)
        // Starts the group contact query; its result arrives in onLoadFinished under LOADER.
        supportLoaderManager.initLoader(LOADER, null, this)
        // The first search load uses an empty filter. The empty string matches "[0-9]*", so the
        // phone query runs with like '%%'. Its result is still discarded in onLoadFinished because
        // search mode is off and keyboard is null.
        val bundle = Bundle()
        bundle.putString("filter", "")
        mSearchAdapter = FastContactSearchAdapter(getMActivity(), null)
        findViewById<ListView>(R.id.mSearchListView).setAdapter(mSearchAdapter)
        supportLoaderManager.initLoader(SEARCHLOADER, bundle, this)
        // Loading layout stays until LOADER's result replaces it.
        mSearchSM!!.showLoadingLayout()

    }

    private fun init() {
        EventBus.getDefault().register(this)
    }

    private fun initEvent() {

        findViewById<ImageView>(R.id.mIvBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()

            }
        })

        // Tapping the mask leaves search mode.
        findViewById<View>(R.id.maskView).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showSearch(false)

            }
        })

        findViewById<SideBar2>(R.id.mSideBar)
            .setOnTouchingLetterChangedListener(object : SideBar2.OnTouchingLetterChangedListener {
                override fun onTouchingLetterChanged(s: String, position: Int) {
                    // The touched letter's index is treated as a section. -1 means no row starts
                    // that section, so the list is left where it is.
                    val position1: Int = mAdapter!!.getPositionForSection(position)
                    Timber.d("onChooseLetter:%s",mAdapter!!.getPositionForSection(position1))
                    if (position1 != -1) {
                        findViewById<ListView>(R.id.mRecyclerView).setSelection(position1)
                    }
                }

            })
        findViewById<ListView>(R.id.mRecyclerView)
            .setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
                override fun onScroll(
                    view: AbsListView?,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    if (mAdapter == null) {
                        return
                    }
                    // The side bar highlight moves only when the first visible row changes, not on
                    // every scroll callback.
                    val section = mAdapter!!.getSectionForPosition(firstVisibleItem)
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        findViewById<SideBar2>(R.id.mSideBar).setChoosePosition(section)
                    }
                    lastFirstVisibleItem = firstVisibleItem
                }
            })
        findViewById<ListView>(R.id.mRecyclerView)
            .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    Log.d("listItem", ">>$id")
                    Uri.parse("content://com.lansatra.simbox/contact/$id")
                    Log.e("mgg", "item:" + mAdapter!!.getItem(position))
                    // Rows without an item are ignored.
                    val item = mAdapter!!.getItem(position) ?: return
                    Log.e("mgg", "item:$item")

                    val intent = Intent(
                        mContext,
                        OperContactActivity::class.java
                    )
                    // The item's string form must parse as an Int; it is sent as the contact id
                    // under ContactEntity.TAGID. For example, an item "42" opens contact 42.
                    intent.putExtra(
                        ContactEntity.TAGID,
                        item.toString().toInt()
                    )
                    intent.putExtra("Edit", true)
                    val map = java.util.HashMap<String?, Any?>()
                    // Forwards the same msg_params so the next screen gets the caller's
                    // parameters.
                    map["msg_params"] = param!!
                    intent.putExtra("param", map as Serializable)
                    startActivity(intent)

                }
            })
        findViewById<ListView>(R.id.mSearchListView)
            .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    Log.d("listItem", ">>$id")
                    Log.e("mgg", "item:" + mSearchAdapter!!.getItem(position))
                    // Same flow as the main list, using the search adapter's item.
                    val item = mSearchAdapter!!.getItem(position) ?: return
                    Log.e("mgg", "item:$item")
                    val intent = Intent(
                        mContext,
                        OperContactActivity::class.java
                    )
                    intent.putExtra(
                        ContactEntity.TAGID,
                        item.toString().toInt()
                    )
                    intent.putExtra("Edit", true)
                    val map = java.util.HashMap<String?, Any?>()
                    map["msg_params"] = param!!
                    intent.putExtra("param", map as Serializable)

                    startActivity(intent)
                }
            })

        findViewById<SearchView2>(R.id.mSearchView)
            .setOnSearchListener(object : SearchView2.OnSearchListener {
                // Runs only in search mode. The text is trimmed and escaped through
                // ContactRepository before use. Empty text restores the main list with the mask
                // shown and picks the layout from hasData. Any other text restarts the search
                // loader with it as the filter.
                override fun afterTextChanged(s: Editable?) {
                    if (!isSearch) {
                        return
                    }
                    keyboard = s.toString()
                    keyboard = keyboard?.trim()
                    keyboard = ContactRepository.getInstance()
                        .sqliteEscape(keyboard)

                    if (TextUtils.isEmpty(keyboard)) {
                        findViewById<SideBar2>(R.id.mSideBar).visibility = View.GONE
                        findViewById<ListView>(R.id.mRecyclerView).visibility = View.VISIBLE
                        findViewById<View>(R.id.maskView).visibility = View.VISIBLE
                        findViewById<ListView>(R.id.mSearchListView).visibility = View.GONE
                        Timber.e("SEARCHLOADER->data:0")
                        if (hasData) {
                            mSearchSM!!.showSuccessLayout()
                        } else {
                            mSearchSM!!.showEmptyLayout()
                        }

                    } else {
                        val bundle = Bundle()
                        bundle.putString("filter", keyboard)
                        refresh(bundle)
                    }
                }

                override fun hiddenSearch() {
                    showSearch(false)
                }

                override fun showSerachView() {
                    showSearch(true)
                }
            })
    }



    /**
     * restartLoader drops the previous search loader, so onCreateLoader runs again with the new
     * filter.
     */
    private fun refresh(args: Bundle) {

       supportLoaderManager.restartLoader(SEARCHLOADER, args, this)
    }

    private fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }

    /**
     * Entering search mode shows the mask, opens the keyboard and hides the side bar. Leaving it
     * returns to the main list, and shows the side bar only when hasData is true.
     */
    private fun showSearch(show: Boolean) {
        isSearch = show
        if (show) {
            findViewById<View>(R.id.maskView).visibility = View.VISIBLE
            findViewById<SearchView2>(R.id.mSearchView).showSoftInput()
            findViewById<SideBar2>(R.id.mSideBar).visibility = View.GONE
        } else {
            findViewById<View>(R.id.maskView).visibility = View.GONE
            findViewById<SearchView2>(R.id.mSearchView).hideSoftInput()
            findViewById<ListView>(R.id.mRecyclerView).visibility = View.VISIBLE
            findViewById<ListView>(R.id.mSearchListView).visibility = View.GONE
            if (hasData) {
                findViewById<SideBar2>(R.id.mSideBar).visibility = View.VISIBLE
                mSearchSM!!.showSuccessLayout()
            } else {
                mSearchSM!!.showEmptyLayout()
            }
        }
    }

    /**
     * Unregisters from EventBus and destroys both loaders. A loader holding data reports to
     * onLoaderReset, which clears the adapter cursors.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        supportLoaderManager.destroyLoader(LOADER)
        supportLoaderManager.destroyLoader(SEARCHLOADER)
    }

    /**
     * Main-thread EventBus handler. Cancelling, modifying or deleting the contact elsewhere closes
     * this screen.
     */
    fun onEventMainThread(err: DataChange.DataChangeSwitch?) {
        if (err?.dataChange==DataChange.CANCEL||err!!.dataChange==DataChange.MODIFY||err.dataChange==DataChange.DELETE){
            finish()
        }
    }



    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {

        when(id) {
            // Rows whose rowid is listed in groupSimCard for this imsi and that have a sortKey,
            // ordered by sortKey. The group id is bound through the selection arguments.
            LOADER -> return CursorLoader(
                getMActivity(),
                ContactProvider.CONTACT_URI,
                FastContactAdapter.COLUMNS,
                " rowid in ( select contactKey FROM groupSimCard where groupid = ?) and sortKey NOT NULL ",
                arrayOf(imsi.toString()),
                "sortKey"
            )

            SEARCHLOADER -> {
                var filter: String? = null
                if (args != null) {
                    filter = args.getString("filter")
                }
                // The whole filter must be digits. For example, "138" takes the phone branch,
                // while "Li" or "13a" take the name branch.
                val regex = "[0-9]*"
                var sqlString = ""
                // sqlEscapeString wraps the group id in single quotes and doubles any quote inside
                // it, because it is concatenated into the SQL.
                val groupId = DatabaseUtils.sqlEscapeString(imsi.toString())
                val isPhone: Boolean =
                    Pattern.compile(regex).matcher(filter).matches()
                if (isPhone) {
                    // Searches phone numbers containing the filter within the group. Rows are
                    // grouped by contactKey, so each contact appears once, and all its numbers are
                    // joined into allnumber.
                    sqlString =
                        "SELECT *,GROUP_CONCAT(number) as allnumber FROM phone A \nwhere A.contactKey in ( select contactKey FROM groupSimCard where groupid =" + groupId + ") \nAND (number like" + "'%" + filter + "%'" + ") Group By A.contactKey"
                } else {
                    // Searches contacts of the group whose contactName or spell contains the
                    // filter.
                    sqlString =
                        "SELECT * FROM groupContact A \nwhere A.rowid in ( select contactKey FROM groupSimCard where groupid =" + groupId + ") \nAND (A.contactName like" + " '%" + filter + "%' or " + "A.spell like '%" + filter + "%'" + ") \n"
                }
                val sql = sqlString
                val dbHelper = DbHelper3.getInstance()
                // The query runs here, when the loader is created, and the ready cursor is handed
                // to MultiCursorLoader.
                val cursor = dbHelper.dbManager.execQuery(sql)
                return MultiCursorLoader(getMActivity(), cursor)
            }

            else -> {
                throw UnsupportedOperationException("Unknown loader id: $id")
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor?>, data: Cursor?) {

        when (loader.id) {
            LOADER -> {
                // An empty or closed result shows the empty layout and hides the side bar. The
                // adapter keeps whatever cursor it had.
                if (data == null || data.count <= 0 || data.isClosed) {

                    mSearchSM!!.showEmptyLayout()
                    findViewById<SideBar2>(R.id.mSideBar).visibility = View.GONE
                    hasData = false

                } else {
                    findViewById<ListView>(R.id.mRecyclerView).visibility = View.VISIBLE
                    findViewById<ListView>(R.id.mSearchListView).visibility = View.GONE
                    findViewById<SideBar2>(R.id.mSideBar).visibility = View.VISIBLE
                    // The cursor is rewound before it is given to the adapter.
                    data!!.moveToFirst()
                    mAdapter!!.swapCursor(data)
                    mAdapter!!.notifyDataSetChanged()
                    hasData = true
                    mSearchSM!!.showSuccessLayout()
                }
            }

            SEARCHLOADER -> {
                // Results are dropped outside search mode or while the search text is empty, as
                // with the empty-filter load started in initView.
                if (!isSearch) {
                    return
                }
                if (keyboard == null || keyboard != null && TextUtils.isEmpty(
                        keyboard
                    )
                ) {
                    return
                }
                // A null cursor changes no view; only the notify below runs.
                if (data == null) {
                } else if (data.count <= 0 || data.isClosed) {

                    findViewById<SideBar2>(R.id.mSideBar).visibility = View.GONE
                    findViewById<ListView>(R.id.mRecyclerView).visibility = View.VISIBLE
                    findViewById<View>(R.id.maskView).visibility = View.GONE
                    findViewById<ListView>(R.id.mSearchListView).visibility = View.GONE
                    Timber.e("SEARCHLOADER->data:0")
                    mSearchSM!!.showEmptyLayout()
                } else {
                    // Matches replace the main list with the search list. The adapter also gets
                    // the current search text.
                    data.moveToFirst()
                    mSearchAdapter!!.swapCursor(data)
                    mSearchAdapter!!.setKeyBoard(keyboard)
                    findViewById<ListView>(R.id.mRecyclerView).visibility = View.GONE
                    findViewById<ListView>(R.id.mSearchListView).visibility = View.VISIBLE
                    findViewById<View>(R.id.maskView).visibility = View.GONE
                    Timber.e("SEARCHLOADER->data:" + data.count)
                    mSearchSM!!.showSuccessLayout()
                }
                // Runs for every search result that passed both early returns.
                mSearchAdapter!!.notifyDataSetChanged()
            }

            else -> {
                throw UnsupportedOperationException("Unknown loader id: " + loader.id)
            }
        }

    }

    /**
     * Detaches each loader's cursor from its adapter when the loader is reset, so the adapters
     * keep no reference to a released cursor.
     */
    override fun onLoaderReset(loader: Loader<Cursor?>) {
        when (loader.id) {
            LOADER -> {
                mAdapter!!.swapCursor(null)
            }

            SEARCHLOADER -> {
                mSearchAdapter!!.swapCursor(null)
            }

            else -> {
                throw UnsupportedOperationException("Unknown loader id: " + loader.id)
            }
        }
    }

}
