/*
 * Lets the user pick contacts that have a phone number and belong to the group whose groupid
 * equals the "imsi" extra. The choice is either returned to the caller or, in forward mode, opened
 * in MessageChatActivity. Two cursor loaders feed two adapters: LOADER fills the full list, which
 * is sorted by sortKey and paired with a letter sidebar, and SEARCHLOADER is restarted on each
 * search keystroke with a "filter" argument and fills the search list. The isSearch flag, set only
 * by showSearch, decides which list taps, select-all and Done act on. It also decides whether
 * search results are shown at all. In multi-select mode each adapter keeps a position-keyed
 * selectedMap, which is cleared whenever search mode toggles.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.FastPhoneAdapter
import com.lansatra.simbox.adapter.FastPhoneSearchAdapter
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.loader.cursor.MultiCursorLoader
import com.lansatra.simbox.model.PhotoModel
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.MessageSelectPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.custom.SearchView2
import com.lansatra.simbox.widget.SideBar2
import com.lansatra.simbox.widget.statuslayoutmanager.OnStatusChildClickListener
import com.lansatra.simbox.widget.statuslayoutmanager.StatusLayoutManager
import kotlinx.android.synthetic.main.activity_message_select_contact.*
import java.io.Serializable

class MessageSelectContactActivity : BaseMvpActivity<MessageSelectContactActivity, MessageSelectPresenter>(),
    LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Intent extra keys: FORWORG carries the forward-mode boolean, and MESSAGEIDS carries a string
     * array list that is read in initView and only passed on to the chat screen.
     */
    companion object {
        val FORWORG = "FORWORG"
        val MESSAGEIDS = "MESSAGEIDS"
    }

    /**
     * 左边快速查找树
     */
    var b = arrayOf("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")

    /**
     * Created with a null cursor in initView and filled by the LOADER result; the sidebar also
     * asks it to map a letter index to a row.
     */
    private var mAdapter: FastPhoneAdapter? = null

    // 输入的搜索关键字
    internal var keyboard: String? = null
    /**
     * Set only by showSearch; while false, text changes are ignored and SEARCHLOADER results are
     * dropped, and select-all and Done work on mAdapter instead of the search adapter.
     */
    private var isSearch: Boolean = false

    private var mContactSearchAdapter: FastPhoneSearchAdapter? = null

    private var mSearchSM: StatusLayoutManager? = null
    /**
     * Read from the "imsi" extra; it goes, SQL-escaped, into both queries as the groupid and is
     * forwarded to the chat screen.
     */
    internal var imsi: String? = null

    /**
     * Loader ids 1 and 2; onCreateLoader, onLoadFinished and onLoaderReset all dispatch on them,
     * so they must stay distinct.
     */
    private var LOADER = 1
    private var SEARCHLOADER = LOADER + 1
    /**
     * Fixed for the activity's life from the "multable" extra; it controls whether Done and
     * select-all are shown and whether a tap toggles a row or returns it at once.
     */
    private var multable = false
    /**
     * True only after LOADER delivered an open, non-empty cursor; it picks between the success and
     * empty layouts when search is left or its text is cleared.
     */
    var hasData: Boolean = false
    private var meaasgeIds: List<String>? = null

    /**
     * 是否是转发
     */
    private var mLLForward: Boolean = false


    override fun getPresenterClass(): Class<MessageSelectPresenter> {
        return MessageSelectPresenter::class.java
    }

    /**
     * initEvent must run first: initLoader later in initView creates the loader right away, and
     * the query it builds reads imsi.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initEvent()
        initView()
    }

    private fun initEvent() {
        imsi = intent.getStringExtra("imsi")
    }

    private fun initView() {
        StatusBarUtil.StatusBarLightMode(this)
        multable = intent.getBooleanExtra("multable", false)//判断当前是不是可以多选的，不是再refresh的时候不好去控制状态
        meaasgeIds = intent.getStringArrayListExtra(MESSAGEIDS)
        if (multable) {
            tvDone.visibility = View.VISIBLE
            mTvSelect.visibility = View.VISIBLE
        } else {
            tvDone.visibility = View.GONE
            mTvSelect.visibility = View.GONE
        }
        mLLForward = intent.getBooleanExtra(FORWORG, false)
        // Loading, empty and success states for the lists; all three child-click callbacks are
        // empty, so tapping the empty view does nothing.
        mSearchSM = StatusLayoutManager.Builder(mSearchRecyclerView)
            .setDefaultEmptyText(R.string.empty_find_contacts)
            .setDefaultEmptyImg(R.mipmap.empty_contact)
            .setDefaultEmptyClickViewVisible(false)
            .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                override fun onEmptyChildClick(view: View) {
                }
                override fun onErrorChildClick(view: View) {
                }

                override fun onCustomerChildClick(view: View) {
                }
            })
            .build()
        // 设置Sidebar可见性
        mSideBar.visibility = View.VISIBLE
        // 添加索引字母到side中
        mSideBar.setLetters(b)
        mSideBar.setTextView(mTvHint as TextView)
        mSideBar.setOnTouchingLetterChangedListener(object : SideBar2.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String, position: Int) {
                // position is the index of the touched letter in b, e.g. "C" gives 3; the adapter
                // returns the first row for that section, or -1 when no contact falls under it, in
                // which case the list is not moved.
                val mSectionIndex = mAdapter!!.getPositionForSection(position)
                Log.e("mgg", "setOnTouchingLetterChangedListener:" + mSectionIndex + " s.charAt(0)")
                if (mSectionIndex != -1)
                    mRecyclerView.setSelection(mSectionIndex)
            }
        })

        // Starts with no cursor; the LOADER result arrives through onLoadFinished and is swapped
        // in there.
        mAdapter = FastPhoneAdapter(null, this, multable)
        mRecyclerView.adapter = mAdapter
        supportLoaderManager.initLoader(LOADER, null, this)
        // Forward mode takes priority over multi-select. In multi-select the tapped position is
        // toggled in selectedMap; with 5 rows, selecting the fifth makes count equal the map size,
        // so the box switches to checked "cancel select all". Without multi-select the contact is
        // returned at once.
        mRecyclerView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mAdapter!!.getItem(position)?.let {
                    val photoModel = it as PhotoModel
                    if (mLLForward) { // 转发
                        message(photoModel)
                    } else {
                        if (multable) {//是多选,设置mTvSelect勾选或撤除按钮
                            if (mAdapter?.selectedMap?.get(position) == null) {//没有选过
                                mAdapter?.selectedMap?.put(position, photoModel)
                            } else {
                                mAdapter?.selectedMap?.remove(position)
                            }

                            if (mAdapter?.count == mAdapter?.selectedMap?.size) {//全选之后要显示取消全选，且全选框要勾选
                                mTvSelect.text = getString(R.string.cancel_select_all)
                                mTvSelect.isChecked = true
                            } else {
                                mTvSelect.text = getString(R.string.select_all)
                                mTvSelect.isChecked = false
                            }
                            mAdapter?.notifyDataSetChanged()//UI刷新下
                        } else {//若不是有多选功能，就只单选了
                            // Single-pick result: number, contactName and contactKey (as a
                            // string), after which the activity closes.
                            val intent = Intent().apply {
                                putExtra("number", photoModel.getNumber())
                                putExtra("contactName", photoModel.getContactName())
                                putExtra("contactKey", photoModel.contactKey.toString())
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }

        mContactSearchAdapter = FastPhoneSearchAdapter(null, this, multable)
        /**
         * 搜索视图动作监听
         */
        mSearchView.setOnSearchListener(object : SearchView2.OnSearchListener {
            override fun showSerachView() {
                showSearch(true)
            }

            override fun hiddenSearch() {
                showSearch(false)
            }

            // Outside search mode nothing happens. The trimmed text is escaped with sqliteEscape
            // before it is stored in keyboard and placed into the LIKE patterns. Empty text, e.g.
            // after deleting "ab", does not restart the loader; it shows the full list under the
            // mask and sets the state from hasData.
            override fun afterTextChanged(s: Editable?) {
                if (!isSearch)
                    return // 根据字符过滤联系人

                var mStr = s.toString().trim()
                mStr = ContactRepository.getInstance().sqliteEscape(mStr)
                keyboard = mStr

                if (TextUtils.isEmpty(keyboard)) {
                    mSideBar.visibility = View.GONE
                    mRecyclerView.visibility = View.VISIBLE
                    maskView.visibility = View.VISIBLE
                    mSearchRecyclerView.visibility = View.GONE
                    Timber.e("SEARCHLOADER->data:0")
                    if (hasData) {
                        mSearchSM!!.showSuccessLayout()
                    } else {
                        mSearchSM!!.showEmptyLayout()
                    }
                    return
                }
                // Non-empty text restarts SEARCHLOADER with it as "filter"; in multi-select mode
                // the select-all state and the search selection are reset, because the search rows
                // change.
                val bundle = Bundle()
                bundle.putString("filter", mStr)

                refresh(bundle)

                if (multable) {//有全选功能，就要在搜索框搜索中把全选功能给复位下
                    mTvSelect.setChecked(false)
                    mTvSelect.setText(R.string.select_all)
                    mContactSearchAdapter?.selectedMap?.clear()
                }
            }
        })
        mSearchRecyclerView.adapter = mContactSearchAdapter
        // The first search loader runs with an empty filter; onLoadFinished ignores its result
        // because isSearch is false and keyboard is still null.
        val bundle = Bundle()
        bundle.putString("filter", "")
        supportLoaderManager.initLoader(SEARCHLOADER, bundle, this)

        // Same logic as the full list, but positions and selectedMap belong to the search adapter,
        // so they index the filtered rows.
        mSearchRecyclerView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mContactSearchAdapter!!.getItem(position)?.let { photo ->
                    val photoModel = photo as PhotoModel
                    if (mLLForward) {
                        message(photoModel)
                    } else {
                        if (multable) {
                            if (mContactSearchAdapter?.selectedMap?.get(position)== null) {
                                mContactSearchAdapter?.selectedMap?.put(position,photoModel)
                            } else {
                                mContactSearchAdapter?.selectedMap?.remove(position)
                            }
                            if (mContactSearchAdapter?.count == mContactSearchAdapter?.selectedMap?.size) {
                                mTvSelect.text = getString(R.string.cancel_select_all)
                                mTvSelect.isChecked = true
                            } else {
                                mTvSelect.text = getString(R.string.select_all)
                                mTvSelect.isChecked = false
                            }
                            mContactSearchAdapter?.notifyDataSetChanged()
                        } else {
                            val intent = Intent().apply {
                                putExtra("number", photoModel.getNumber())
                                putExtra("contactName", photoModel.getContactName())
                                putExtra("contactKey", photoModel.contactKey.toString())
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }
        mIvBack?.apply {
            setOnClickListener {
                finish()
            }
        }
        // When mTvSelect is checked, every row of the active adapter (search or full, chosen by
        // isSearch) is put into its selectedMap, keyed by index. Otherwise both maps are cleared.
        // Done is enabled or disabled to match, and both lists are redrawn.
        mTvSelect?.apply {
            setOnClickListener {
                if (mTvSelect.isChecked) {
                    if (isSearch) {  // 全选
                        for (index in 0 until mContactSearchAdapter!!.count) {
                            mContactSearchAdapter!!.selectedMap.put(index,mContactSearchAdapter?.getItem(index) as PhotoModel)
                        }
                    } else {
                        for (index in 0 until mAdapter!!.count) {
                            mAdapter!!.selectedMap.put(index,mAdapter?.getItem(index) as PhotoModel)
                        }
                    }
                    tvDone.isEnabled = true
                    mTvSelect.setText(R.string.cancel_select_all)
                } else {
                    // 取消全选，清空选中map
                    mAdapter?.selectedMap?.clear()
                    mContactSearchAdapter?.selectedMap?.clear()
                    tvDone.isEnabled = false
                    mTvSelect.setText(R.string.select_all)
                }
                mAdapter?.notifyDataSetChanged()
                mContactSearchAdapter?.notifyDataSetChanged()
            }
        }
        // Returns the active adapter's selection as a parcelable list under "contacts" and closes.
        tvDone?.apply {
            setOnClickListener {
                if (isSearch) {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("contacts", mContactSearchAdapter?.getSelectedMapList())
                    Log.d("caochao", "count:" + mContactSearchAdapter?.getSelectedMapList())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("contacts", mAdapter?.getSelectedMapList())
                    Log.d("caochao", "count:" + mAdapter?.getSelectedMapList()?.size)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        // Stays in the loading state until the LOADER result switches it to success or empty.
        mSearchSM!!.showLoadingLayout()

        // Tapping the mask leaves search mode just like hiding the search view.
        maskView.setOnClickListener { showSearch(false) }

    }

    /**
     * restartLoader replaces the running search loader, so only a query for the newest filter
     * keeps delivering results.
     */
    private fun refresh(args: Bundle) {
        supportLoaderManager.restartLoader(SEARCHLOADER, args, this)
    }

    /**
     * Entering search only shows the mask, the keyboard and hides the sidebar; the lists are
     * swapped later by the loader result. Leaving restores the full list, with the sidebar and
     * state following hasData.
     */
    private fun showSearch(show: Boolean) {
        isSearch = show
        if (show) {
            maskView.visibility = View.VISIBLE
            mSearchView.showSoftInput()
            mSideBar.visibility = View.GONE
        } else {
            maskView.visibility = View.GONE
            mSearchView.hideSoftInput()
            mSideBar.visibility = View.VISIBLE
            mSearchRecyclerView.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE

            if (hasData) {
                mSideBar.visibility = View.VISIBLE
                mSearchSM!!.showSuccessLayout()
            } else {
                mSideBar.visibility = View.GONE
                mSearchSM!!.showEmptyLayout()

            }
        }
        /**
         * 清空多选
         */
        if (multable) {
            // Every switch in or out of search clears both selections and resets select-all, so a
            // selection never carries between the two lists.
            mTvSelect.setChecked(false)
            mTvSelect.setText(R.string.select_all)
            mContactSearchAdapter?.selectedMap?.clear()
            mAdapter?.selectedMap?.clear()
            mContactSearchAdapter!!.notifyDataSetChanged()
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Forward mode: strips spaces and hyphens from the number, e.g. "12 34-56" becomes "123456".
     * It then opens the chat screen with key, name, number, imsi and the message ids, and closes
     * itself. Any exception is only printed and the activity stays open.
     */
    private fun message(photoModel: PhotoModel) {
        try {
            var number = photoModel.getNumber()
            // 去掉号码中的空格和横线
            if (number != null && (number.contains(" ") || number.contains("-"))) {
                number = number.replace(Regex(" "), "")
                number = number.replace(Regex("-"), "")
            }
            val intent = Intent(mContext, MessageChatActivity::class.java)
            intent.putExtra("contactKey", photoModel.getContactKey().toString())
            intent.putExtra("contactName", photoModel.getContactName())
            intent.putExtra("number", number)
            intent.putExtra("imsi", imsi)
            // The list from getStringArrayListExtra is an ArrayList, which is Serializable, so it
            // can be put as a Serializable extra.
            intent.putExtra(MESSAGEIDS as String, meaasgeIds as Serializable?)
            startActivity(intent)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Both loaders are destroyed explicitly along with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        supportLoaderManager.destroyLoader(LOADER)
        supportLoaderManager.destroyLoader(SEARCHLOADER)
    }

    /**
     * Both queries left-join groupContact to phone with the group check inside the ON clause.
     * Contacts outside the group still come out of the join but with a null number, and the outer
     * "number IS NOT NULL" removes them, leaving one row per number of a group member. The query
     * runs here, synchronously, and its cursor is handed to MultiCursorLoader.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        if (id == LOADER) {
            // 当前卡组内有号码的联系人，按sortKey排序
            var strSql = "select * from (SELECT A.contactName,A.sortKey,A.firstChar,A.header,A.spell, B.contactKey AS contactKey, B.number AS number FROM  groupContact A left join phone B" +
                " ON A.rowid = B.contactKey  and  A.rowid in ( select contactKey FROM groupSimCard where groupid = " + DatabaseUtils.sqlEscapeString(imsi.toString()) + ")order by A.rowid ) as C where C.number IS NOT NULL order by sortKey"
            var cursor = DbHelper3.getInstance().dbManager.execQuery(strSql)
            return MultiCursorLoader(mActivity, cursor)
        }
        // Search matches the filter as a substring of number, contactName, spell or
        // firstCharSpell, and the result is not ordered.
        if (id == SEARCHLOADER) {
            // 按号码、姓名、拼音和首字母拼音模糊匹配
            val keyboard = args?.getString("filter")
            val strSql = "select * from (SELECT A.contactName,A.sortKey,A.firstChar,A.header,A.spell,A.firstCharSpell, B.contactKey AS contactKey, B.number AS number FROM  groupContact A left join phone B" +
                " ON A.rowid = B.contactKey  and  A.rowid in ( select contactKey FROM groupSimCard where groupid = " + DatabaseUtils.sqlEscapeString(imsi.toString()) + ")order by A.rowid ) as C where C.number IS NOT NULL AND (number like'%$keyboard%' or contactName like '%$keyboard%' or spell like '%$keyboard%' or firstCharSpell like '%$keyboard%' )"
            var cursor = DbHelper3.getInstance().dbManager.execQuery(strSql)
            return MultiCursorLoader(mActivity, cursor)
        }
        // Any id other than the two loader ids is rejected.
        throw UnsupportedOperationException("Unknown loader id: $id")
    }

    /**
     * LOADER results always update the full list. SEARCHLOADER results are applied only while in
     * search with a non-empty keyword, so stale or initial empty-filter results are dropped.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        when (loader.id) {
            LOADER -> {//全部联系人列表
                if (null != data && data.count > 0 && !data.isClosed) {
                    mRecyclerView.visibility = View.VISIBLE
                    mSearchRecyclerView.visibility = View.GONE
                    mSideBar.visibility = View.VISIBLE
                    // The cursor is moved to its first row before the adapter takes it.
                    data.moveToFirst()//important!!!
                    mAdapter!!.swapCursor(data)
                    mAdapter!!.notifyDataSetChanged()
                    hasData = true
                    mSearchSM!!.showSuccessLayout()
                } else {
                    mSearchSM!!.showEmptyLayout()
                    mSideBar.visibility = View.GONE//当没有联系人的时候隐藏
                    hasData = false
                    mAdapter!!.notifyDataSetChanged()
                }
            }
            SEARCHLOADER -> {
                /**
                 * 如果此时用户已经退出搜索模式，直接返回
                 */
                if (!isSearch)
                    return
                // Covers the initial empty-filter load and any result that arrives after the
                // search text was cleared.
                if (null == keyboard || keyboard != null && TextUtils.isEmpty(keyboard)) {
                    return
                }
                if (null != data) {
                    if (data.count > 0 && !data.isClosed) { // 显示搜索结果
                        data.moveToFirst()
                        // The keyword is handed to the search adapter together with the cursor.
                        mContactSearchAdapter!!.swapCursor(data)
                        mContactSearchAdapter!!.setKeyBoard(keyboard)
                        mRecyclerView.visibility = View.GONE
                        mSearchRecyclerView.visibility = View.VISIBLE
                        maskView.visibility = View.GONE
                        Timber.e("SEARCHLOADER->data:" + data.getCount())
                        mSearchSM!!.showSuccessLayout()
                    } else {
                        // No match: the search list is hidden, the full list shows behind no mask,
                        // and the empty layout is shown.
                        mSideBar.visibility = View.GONE
                        mRecyclerView.visibility = View.VISIBLE
                        maskView.visibility = View.GONE
                        mSearchRecyclerView.visibility = View.GONE
                        Timber.e("SEARCHLOADER->data:0")
                        mSearchSM!!.showEmptyLayout()
                    }
                }
                // Runs for every accepted search result, including a null cursor.
                mContactSearchAdapter!!.notifyDataSetChanged()
            }
            else -> {
                throw UnsupportedOperationException("Unknown loader id: " + loader.id)
            }
        }
    }

    /**
     * Drops the adapters' cursor references when a loader is reset.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        when (loader.id) {
            LOADER -> mAdapter!!.swapCursor(null)
            SEARCHLOADER -> mContactSearchAdapter!!.swapCursor(null)
            else -> {
                throw UnsupportedOperationException("Unknown loader id: " + loader.id)
            }
        }

    }

    /**
     * Returns the same layout as tellMeLayout, which is the method the base class overrides.
     */
    protected fun getLayout(): Int {
        return R.layout.activity_message_select_contact
    }

    /**
     * No toolbar; the layout has its own back button, mIvBack, which finishes the activity.
     */
    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_message_select_contact
    }
}
