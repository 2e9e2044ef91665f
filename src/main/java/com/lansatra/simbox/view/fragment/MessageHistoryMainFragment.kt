/*
 * Shows the message history for one SIM, identified by the "imsi" argument, in a ListView whose
 * MessageHistoryAdapter is filled by the presenter's query. A tap either opens the chat screen or,
 * in selection mode, toggles that row's check. A long press starts selection mode, and the
 * adapter's checked callback keeps the HomeActivity toolbar titles in step with the selection.
 * Selection mode ends when the parent starts a search, on the STATUE_CARDS_OUTLINE pager event, or
 * on resetState(0). The fragment registers with EventBusUtil in initView and unregisters in
 * onDestroy, and its parent fragment must be a MessageHistoryFragment.
 */
package com.lansatra.simbox.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.adapter.MessageHistoryAdapter
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.presenter.MessageHistoryMainPresenter
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.MeaasgeCollectsActivity
import com.lansatra.simbox.view.activity.MessageChatActivity
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.view.custom.ToolBar
import kotlinx.android.synthetic.main.fragment_message_history_main.*

class MessageHistoryMainFragment : BaseMvpFragment<MessageHistoryMainFragment, MessageHistoryMainPresenter>() {

    // Created in initMessageAdapter; the list listeners check it for null before using it.
    var adapter: MessageHistoryAdapter? = null
    // Holds at most one header, because addHeadView removes any earlier one before inflating a new
    // one.
    private var headerView: View? = null
    // Set from the fragment arguments in initView, then used for the query and passed on to the
    // collected-messages screen.
    var imsi = ""
    override fun getPresenterClass(): Class<MessageHistoryMainPresenter> {
        return MessageHistoryMainPresenter::class.java
    }

    // The adapter is attached before the presenter query runs; arguments must not be null, and a
    // missing "imsi" key turns into the string "null".
    override fun initView(savedInstanceState: Bundle?) {
        varyViewHelper?.bindAndShowEmptyView(listView, EmptyView.Type.EMPTY_MESSAGE_HISTORY)
        initMessageAdapter()
        imsi = arguments!!["imsi"].toString()
        mPresenter?.queryMessageByImsi(imsi)
        EventBusUtil.register(this)
        // A true state means the parent is searching, so row selection is switched off.
        rootFragment?.setOnSerchStateChangeListener(object : MessageHistoryFragment.OnSerchStateChangeListener {
            override fun onSerchStateChange(state: Boolean) {
                if (state) {
                    adapter?.showSelected(false)
                }
            }
        })
    }

    override fun tellMeLayout(): Int {
        return R.layout.fragment_message_history_main
    }

    override fun needToolBar(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    // Handles pager status events from the event bus; only STATUE_CARDS_OUTLINE is acted on, and
    // only when selection mode is on.
    fun onEventMainThread(pagerStatue: MainHomePagerFragment.PagerStatue) {
        when (pagerStatue) {
            MainHomePagerFragment.PagerStatue.STATUE_CARDS_OUTLINE -> {
                if (adapter?.showSelected!!) {
                    adapter?.showSelected(false)
                }
            }
        }
    }

    private fun initMessageAdapter() {
        adapter = MessageHistoryAdapter(mContext!!, mutableListOf())
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, _, position, id ->
            if (adapter == null) {
                return@setOnItemClickListener
            }
            // ListView positions count header rows, so the header count is subtracted; with one
            // header, position 3 becomes adapter item 2.
            val tmpPosition = position - listView.headerViewsCount
            val dataMap = adapter!!.getItem(tmpPosition)
            if (adapter!!.showSelected) {
                adapter!!.setChecked(dataMap)
            } else {
                val intent = Intent(mContext, MessageChatActivity::class.java)
                // The chat screen receives the row map's values for these keys, plus the host
                // activity's cardStatus (null when there is no parent activity).
                intent.putExtra("contactKey", dataMap["contactKey"])
                intent.putExtra("contactName", dataMap["contactName"])
                intent.putExtra("number", dataMap["number"])
                intent.putExtra("imsi", dataMap["imsi"])
                intent.putExtra("cardStatus", (parentActivity as HomeActivity?)?.cardStatus)
                startActivity(intent)
            }
        }
        adapter?.setOnCheckedListener(object : MessageHistoryAdapter.OnCheckedListener {
            // The toolbar's right button offers "check none" once every row is checked and "check
            // all" otherwise, and the title shows the checked count, for example 3 formatted into
            // message_checked_count, or is cleared at zero.
            override fun notifyChecked(totalCount: Int, checkedCount: Int, checkedAll: Boolean, checkedData: MutableList<MutableMap<String, String>>) {
                if (checkedAll) {
                    (rootFragment?.parentActivity as HomeActivity?)?.findViewById<ToolBar>(R.id.mToolBar)?.setRightEditTitle(R.string.message_checked_none)
                } else if (!checkedAll) {
                    (rootFragment?.parentActivity as HomeActivity?)?.findViewById<ToolBar>(R.id.mToolBar)?.setRightEditTitle(R.string.message_checked_all)
                }
                if (checkedCount == 0) {
                    (rootFragment?.parentActivity as HomeActivity?)?.findViewById<ToolBar>(R.id.mToolBar)?.setEditTitle("")
                } else {
                    (rootFragment?.parentActivity as HomeActivity?)?.findViewById<ToolBar>(R.id.mToolBar)?.
                            setEditTitle(String.format(getString(R.string.message_checked_count), checkedCount))
                }
            }
        })
        // Always returns true, so the long press is consumed and no ordinary click follows; when
        // the host's cardStatus is 1, selection mode is not entered.
        listView.setOnItemLongClickListener { parent, _, position, id ->
            if (adapter == null) {
                return@setOnItemLongClickListener true
            }
            if (parentActivity != null) {
                if ((parentActivity as HomeActivity).cardStatus == 1) {
                    return@setOnItemLongClickListener true
                }
            }

            // Entering selection mode checks the pressed row, shows the parent's selection bar,
            // switches StateManager to STATE_EDIT and sets editor; a long press while already
            // selecting does nothing.
            if (!adapter!!.showSelected) {
                val tmpPosition = position - listView.headerViewsCount
                val dataMap = adapter!!.getItem(tmpPosition)
                adapter!!.showSelected(true)
                adapter!!.setChecked(dataMap)
                rootFragment?.showSelectedView(true)
                StateManager.switchState(StateManager.State.STATE_EDIT)
                editor = true
            }
            return@setOnItemLongClickListener true
        }
        listView.setOnScrollListener(onScrollListener)
    }

    private val onScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

        }

        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                val firstVisiableChild = view?.getChildAt(0)
                if (view?.adapter?.count != 0) {
                    if (view?.top == firstVisiableChild?.top) {
                    }
                }
            }
        }
    }

    // Replaces any existing header with a fresh one that opens the collected-messages screen for
    // this imsi and cardStatus.
    fun addHeadView() {
        if (headerView != null) {
            listView.removeHeaderView(headerView)
            headerView = null
        }
        headerView = activity?.layoutInflater?.inflate(R.layout.item_mark_messages, null, false) as View
        headerView?.setOnClickListener {
            val intent = Intent(mContext, MeaasgeCollectsActivity::class.java)
            intent.putExtra("cardStatus", (parentActivity as HomeActivity?)?.cardStatus)
            intent.putExtra("imsi", imsi)
            mContext?.startActivity(intent)
        }
        // The header is added as not selectable, so its own click listener handles taps instead of
        // the list's item listener.
        listView.addHeaderView(headerView, null, false)
    }

    // Does nothing when no header is attached.
    fun removeHeadView() {
        if (headerView != null) {
            listView.removeHeaderView(headerView)
            headerView = null
        }
    }

    // Returns null when there is no parent fragment; a parent of any other type makes the cast
    // throw.
    val rootFragment: MessageHistoryFragment?
        get() {
            val parent = parentFragment ?: return null
            return parent as MessageHistoryFragment
        }


    // With checked rows, the presenter shows a delete confirmation for them; with none, a short
    // toast explains what to do.
    fun deleteMessage() {
        if (adapter == null) {
            return
        }
        val checkedList = adapter!!.allChecked
        if (checkedList.isNotEmpty()) {
            mPresenter?.showDeleteMsgDialog(checkedList)
        } else {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.message_delete_tip))
        }
    }

    // State codes: 0 leaves selection mode, 1 ends the parent's search, 2 dismisses the
    // presenter's dialog, and any other value is ignored after the base handling.
    override fun resetState(state: Int) {
        super.resetState(state)
        when (state) {
            0 -> {
                adapter?.showSelected(false)
            }
            1 -> {
                rootFragment?.endSearch()
            }
            2 -> {
                mPresenter?.dialog?.dismiss()
            }
            else -> {
            }
        }
    }
}
