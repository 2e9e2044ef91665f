/*
 * Shows one SIM's dialing history in a ListView and passes list gestures on to the parent
 * DialingHistoryFragment and to the presenter. initView first builds the adapter and its
 * listeners, then reads the "imsi" argument and asks the presenter to query history for it. A tap
 * either toggles a row's check in selection mode or dials the row's number. A long press opens a
 * DialingHistoryDialog whose callbacks enter batch-edit mode or change the blacklist. The
 * adapter's checked callback rewrites the host activity's toolbar titles, and resetState reacts to
 * numeric state codes from the base class.
 */
package com.lansatra.simbox.view.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.DialingHistoryAdapter
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.presenter.DialingHistoryMainPresenter
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.DialingHistoryDialog
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.view.custom.ToolBar

class DialingHistoryMainFragment : BaseMvpFragment<DialingHistoryMainFragment, DialingHistoryMainPresenter>() {
    private var actionDialog: DialingHistoryDialog? = null
    var adapter: DialingHistoryAdapter? = null
    /**
     * The JvmName keeps the property getter from clashing on the JVM with the explicit getImsi
     * below; both return the same value, which is set in initView.
     */
    @get:JvmName("imsiValue")
    var imsi = ""
    fun getImsi() = imsi
    /**
     * Renamed getter for the same reason: a plain getter would share the JVM signature of
     * getRootFragment.
     */
    @get:JvmName("rootFragmentOrNull")
    val rootFragment get() = getRootFragment()
    override fun getPresenterClass(): Class<DialingHistoryMainPresenter> {
        return DialingHistoryMainPresenter::class.java
    }

    override fun tellMeLayout(): Int {
        return R.layout.fragment_dialing_history_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        initDialingAdapter()
        getVaryViewHelper()?.bindAndShowEmptyView(requireView().findViewById(R.id.listView), EmptyView.Type.EMPTY_DIALING_HISTORY)

        // The adapter exists before this query runs, so results have somewhere to go; arguments!!
        // throws if no bundle was set, and a missing "imsi" key becomes the text "null" through
        // toString.
        imsi = arguments!!["imsi"].toString()

        getMPresenter()?.queryDialingHistory(imsi)
    }

    /**
     * A parent that is not a DialingHistoryFragment makes the cast throw; null is returned only
     * when there is no parent.
     */
    fun getRootFragment(): DialingHistoryFragment? {
        return if (parentFragment != null) {
            parentFragment as DialingHistoryFragment
        } else {
            null
        }
    }

    private fun initDialingAdapter() {
        // The list starts empty and is filled once the presenter's query returns; mContext must
        // already be set or this throws.
        adapter = DialingHistoryAdapter(mContext!!, ArrayList())

        val listView: ListView = requireView().findViewById(R.id.listView)
        listView.adapter = adapter

        adapter?.setOnCheckedListener(object : DialingHistoryAdapter.OnCheckedListener {
            // For example, 3 of 5 rows checked with checkedAll false sets the right title to the
            // check-all text and the edit title to the formatted count 3; a null anywhere along
            // the root fragment, activity, toolbar chain skips the update silently.
            override fun notifyChecked(totalCount: Int, checkedCount: Int, checkedAll: Boolean, checkedData: List<MutableMap<String, String>>) {
                if (checkedAll) {
                    val toolBar: ToolBar? = (getRootFragment()?.parentActivity as HomeActivity?)?.findViewById(R.id.mToolBar)
                    toolBar?.setRightEditTitle(R.string.message_checked_none)
                } else if (!checkedAll) {
                    val toolBar: ToolBar? = (getRootFragment()?.parentActivity as HomeActivity?)?.findViewById(R.id.mToolBar)
                    toolBar?.setRightEditTitle(R.string.message_checked_all)
                }

                if (checkedCount == 0) {
                    val toolBar: ToolBar? = (getRootFragment()?.parentActivity as HomeActivity?)?.findViewById(R.id.mToolBar)
                    toolBar?.setEditTitle("")
                } else {
                    val toolBar: ToolBar? = (getRootFragment()?.parentActivity as HomeActivity?)?.findViewById(R.id.mToolBar)
                    toolBar?.setEditTitle(String.format(getString(R.string.message_checked_count), checkedCount))
                }
            }
        })
        requireView().findViewById<ListView>(R.id.listView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (adapter != null) {
                    val item = adapter!!.getItem(position) as Map<String, String>
                    // Rows with cardStatus "1" ignore taps, and the long-press handler acts only
                    // on "0".
                    if (item["cardStatus"] == "1") {
                        return
                    }
                    if (adapter!!.showSelected) {
                        adapter!!.setChecked(item as MutableMap<String, String>)
                    } else {
                        // The row must hold both "number" and "imsi", or the non-null assertions
                        // throw.
                        getRootFragment()?.dialingAndClearInputNum(item["number"]!!,item["imsi"]!!)
                    }
                }
            }
        }
        requireView().findViewById<ListView>(R.id.listView).onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                if (adapter != null) {

                    val item = adapter!!.getItem(position) as Map<String, String>
                    if (!adapter!!.showSelected && item["cardStatus"] == "0") {
                        showActionDialog(item, imsi)
                    }
                }
                // Returning true consumes the long press, so no item click fires after it.
                return true
            }
        }
        requireView().findViewById<ListView>(R.id.listView).setOnScrollListener(onScrollListener)
    }

    private val onScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        }

        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            // Only finger-driven scrolling hides the dialing panel; other scroll state changes
            // leave it as it is.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                getRootFragment()?.hideDialingPanel()
            }
        }
    }

    /**
     * Scan scrolling is turned off while the dialog is up, and the dismiss listener turns it back
     * on unless tvDialingDel is visible, which is the case once batch delete has started.
     */
    private fun showActionDialog(data: Map<String, String>, currentImsi: String) {
        (parentActivity as HomeActivity?)?.setScanScroll(false)
        if (actionDialog == null) {
            actionDialog = DialingHistoryDialog(mContext, currentImsi, data)
            actionDialog?.setOnDialingEditCallBack(object : DialingHistoryDialog.OnDialingEditCallBack {
                // Enters selection mode with the long-pressed row already checked, shows the
                // parent's selection view and switches the shared StateManager to STATE_EDIT.
                override fun onDeleteBatch(data: Map<String, String>) {
                    adapter?.showSelected(true)
                    adapter?.setChecked(data as MutableMap<String, String>)
                    getRootFragment()?.showSelectedView(true)
                    StateManager.switchState(StateManager.State.STATE_EDIT)
                    editor = true
                }
            })

            actionDialog?.dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    editorPrePare = false
                    if ((parentActivity as HomeActivity?)?.findViewById<TextView>(R.id.tvDialingDel)?.visibility == View.VISIBLE) {
                        return
                    }
                    (parentActivity as HomeActivity?)?.setScanScroll(true)
                }
            })
            actionDialog?.setOnBlacklistListener(object : DialingHistoryDialog.OnBlacklistListener {
                override fun onAddToBlacklist(num: String) {
                    getMPresenter()?.saveBlack(num)
                }

                override fun onRemoveFromBlacklist(num: String) {
                    getMPresenter()?.removeBlack(num)
                }
            })
        }
        actionDialog?.showData(data)
        // a new dialog is built for every long press
        actionDialog = null
        // Stays true until the dialog's dismiss listener resets it.
        editorPrePare = true
    }


    /**
     * The presenter shows a confirmation dialog for the checked rows; with nothing checked, only a
     * toast appears, and with no adapter nothing happens.
     */
    fun deleteDialing() {
        if (adapter != null) {
            val checkedData = adapter!!.getAllChecked()
            if (checkedData.isNotEmpty()) {
                getMPresenter()?.showDeleteDialingDialog(checkedData)
            } else {
                ToastUtils.showShort(R.string.dialing_delete_tip)
            }
        }
    }

    override fun notifyCardState(cardState: Int?) {
        super.notifyCardState(cardState)
        // Any exception from renaming SIM labels is printed and swallowed, so a card state change
        // cannot crash the fragment.
        try {
            adapter?.changeSimName(cardState)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun resetState(state: Int) {
        super.resetState(state)
        // Code 0 leaves selection mode, 1 ends the root's search, 2 dismisses this fragment's and
        // the presenter's dialogs, and 3 re-queries contacts with a null number for the root's
        // current IMSI; other codes do nothing here.
        when (state) {
            0 -> {
                adapter?.showSelected(false)
            }
            1 -> {
                getRootFragment()?.endSearch()
            }
            2 -> {
                actionDialog?.dialog?.dismiss()
                getMPresenter()?.dialog?.dismiss()
            }
            3 -> {
                getRootFragment()?.queryContactsByNumber(null, getRootFragment()?.currentImsi)
            }
        }
    }

    /**
     * Toolbar changes in this fragment go through the host activity's mToolBar rather than a
     * toolbar of its own.
     */
    override fun needToolBar(): Boolean {
        return false
    }


}
