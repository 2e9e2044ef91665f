/*
 * Hosts MessageHistoryMainFragment in flFragment and reacts to the base fragment's pager status
 * and page selection. The empty view shows a bind-device, online-device or SIM prompt, and the
 * card bar shows the SIM's name with the last four digits of its number. Search is a mode that
 * showSearch toggles: a mask covers the list, search sends the text and the current IMSI to the
 * presenter, and setSearchDatas then shows results or a not-found hint. Selection and deletion are
 * only posted here, as MessageHistoryEvent with the current IMSI, for the page fragments to
 * handle.
 */
package com.lansatra.simbox.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.MessageHistoryAdapter
import com.lansatra.simbox.events.MessageHistoryEvent
import com.lansatra.simbox.presenter.MessageHistoryPresenter
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.EditCardNameDialog
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.InputImeiBindDeviceActivity
import com.lansatra.simbox.view.activity.MessageChatActivity
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.view.custom.IndexButtonView
import com.lansatra.simbox.view.custom.ToolBar

/**
 * Home tab 2: one MessageHistoryMainFragment per SIM, plus the search over the current SIM's
 * conversations.
 */
class MessageHistoryFragment : MainHomePagerFragment<MessageHistoryFragment, MessageHistoryPresenter>() {

    override fun getPresenterClass() = MessageHistoryPresenter::class.java

    //是否处于搜索状态
    var isSearch = false
    /**
     * Created in initView with an empty list, and search results replace its data.
     */
    private var searchAdapter: MessageHistoryAdapter? = null
    private var onSerchStateChangeListener: OnSerchStateChangeListener? = null

    override fun tellMeLayout() = R.layout.fragment_message_history

    override fun needToolBar() = false

    /**
     * view!! throws when called before the view is created or after it is destroyed, so every
     * caller here must run while the view exists.
     */
    private fun <T : View> find(id: Int): T = view!!.findViewById(id)

    override fun initView(savedInstanceState: Bundle?) {
        bindLayout(R.id.flFragment, MessageHistoryMainFragment::class.java)
        super.initView(savedInstanceState)

        // Tapping the dim mask leaves search mode.
        find<View>(R.id.maskView).setOnClickListener { showSearch(false) }
        // The first listener binds a box by camera scan through the home screen; the second opens
        // manual IMEI entry.
        find<EmptyView>(R.id.emptyView).bindDeviceInMainWithScan(View.OnClickListener {
            getParentActivity<HomeActivity>()?.requestCameraToBindDevice()
        }, View.OnClickListener {
            activity?.readyGo(Intent(activity, InputImeiBindDeviceActivity::class.java))
        })
        // On the no-SIM hint, the button clicks the home screen's personal tab.
        find<EmptyView>(R.id.emptyView).setSims(View.OnClickListener {
            getParentActivity<HomeActivity>()?.findViewById<IndexButtonView>(R.id.personal)?.performClick()
        })
        find<View>(R.id.rlCardInfo).setOnClickListener {
            val home = getParentActivity<HomeActivity>() ?: return@setOnClickListener
            val imsi = currentImsi
            // Only an online card (status 0) with a selected SIM opens the dialog; an offline card
            // or no SIM ignores the tap.
            if (home.cardStatus != 0 || imsi.isNullOrEmpty()) return@setOnClickListener
            // Reuses the card name dialog with the message screen's title and without its tips.
            EditCardNameDialog(home, home.sim["cardName"], home.sim["phone"]).apply {
                dialogTitle.setText(R.string.edit_sim_message_title)
                dialogTips.visibility = View.GONE
                show(home.sim["csImei"] ?: "", imsi)
            }
        }

        searchAdapter = MessageHistoryAdapter(mContext!!, mutableListOf())
        val searchListView = find<ListView>(R.id.searchListView)
        searchListView.adapter = searchAdapter
        // The clicked row's map gives the chat its contact, number and IMSI, and cardStatus is
        // taken from the home screen.
        searchListView.setOnItemClickListener { _, _, position, _ ->
            val dataMap = searchAdapter!!.getItem(position)
            val intent = Intent(mContext, MessageChatActivity::class.java)
            intent.putExtra("contactKey", dataMap["contactKey"])
            intent.putExtra("contactName", dataMap["contactName"])
            intent.putExtra("number", dataMap["number"])
            intent.putExtra("imsi", dataMap["imsi"])
            intent.putExtra("cardStatus", getParentActivity<HomeActivity>()?.cardStatus)
            startActivity(intent)
        }
    }

    /**
     * Four statuses show the empty view with a matching type, STATUE_HAD_SIMS hides it, and any
     * other status leaves it as it is.
     */
    override fun onPagerStatusChanged(status: MainHomePagerFragment.PagerStatue) {
        super.onPagerStatusChanged(status)
        val emptyView = find<EmptyView>(R.id.emptyView)
        when (status) {
            MainHomePagerFragment.PagerStatue.STATUE_NO_DEVICE -> emptyView.changeType(EmptyView.Type.EMPTY_DEVICE_MAIN)
            MainHomePagerFragment.PagerStatue.STATUE_NO_DEVICE_ONLINE -> emptyView.changeType(EmptyView.Type.EMPTY_ONLINE_DEVICE_MAIN)
            MainHomePagerFragment.PagerStatue.STATUE_NO_SIMS -> emptyView.changeType(EmptyView.Type.EMPTY_SIMS_MAIN)
            MainHomePagerFragment.PagerStatue.STATUE_HAD_SIMS_NO_USED -> emptyView.changeType(EmptyView.Type.EMPTY_SIMS_USED_MAIN)
            MainHomePagerFragment.PagerStatue.STATUE_HAD_SIMS -> {
                emptyView.visibility = View.GONE
                return
            }
            else -> return
        }
        emptyView.visibility = View.VISIBLE
    }

    override fun onPageSelected(position: Int, sim: Map<String, String>) {
        super.onPageSelected(position, sim)
        // For example, phone "5550001234" with name "SIM 1" shows "SIM 1 (1234)"; four digits or
        // fewer show whole, and no phone shows the name alone.
        var phone = sim["phone"] ?: ""
        if (phone.length > 4) {
            phone = phone.substring(phone.length - 4)
        }
        find<TextView>(R.id.tvCardName).text = if (phone.isEmpty()) sim["cardName"] else "${sim["cardName"]} ($phone)"
    }

    fun setOnSerchStateChangeListener(listener: OnSerchStateChangeListener?) {
        onSerchStateChangeListener = listener
    }

    /**
     * Tells the page fragment and the listener about the new state. Closing clears the results and
     * returns StateManager to normal, while opening only shows the mask, so the list under it
     * stays until a result arrives.
     */
    fun showSearch(show: Boolean) {
        isSearch = show
        currentFragment?.isSearching = show
        onSerchStateChangeListener?.onSerchStateChange(show)
        if (!show) {
            endSearch()
            StateManager.switchState(StateManager.State.STATE_NORMAL)
        } else {
            find<View>(R.id.maskView).visibility = View.VISIBLE
            StateManager.switchState(StateManager.State.STATE_SEARCH)
        }
    }

    /**
     * Drops any results and shows the page list again, with the results, mask and empty view
     * hidden.
     */
    fun endSearch() {
        isSearch = false
        searchAdapter?.setDatas(mutableListOf())
        find<View>(R.id.flFragment).visibility = View.VISIBLE
        find<View>(R.id.searchListView).visibility = View.GONE
        find<View>(R.id.maskView).visibility = View.GONE
        find<View>(R.id.emptyView).visibility = View.GONE
    }

    /**
     * Searches the conversations of the SIM shown; an empty text shows the mask again.
     */
    fun search(searchStr: String) {
        // Text typed while search mode is off is ignored.
        if (!isSearch) {
            return
        }
        val imsi = currentImsi
        // Blank text or no selected SIM clears the results and shows the mask over the list again,
        // without a query.
        if (searchStr.isBlank() || imsi.isNullOrEmpty()) {
            searchAdapter?.setDatas(mutableListOf())
            find<View>(R.id.flFragment).visibility = View.VISIBLE
            find<View>(R.id.searchListView).visibility = View.GONE
            find<View>(R.id.emptyView).visibility = View.GONE
            find<View>(R.id.maskView).visibility = View.VISIBLE
            return
        }
        // Trimmed only for the query; the blank check above ran on the raw text.
        mPresenter?.queryMessageBySearch(searchStr.trim(), imsi)
    }

    fun setSearchDatas(datas: MutableList<MutableMap<String, String>>, searchStr: String) {
        // A result that arrives after the search closed is dropped.
        if (!isSearch) {
            // The results replace the page list whether or not they are empty.
            return
        }
        searchAdapter?.setDatas(datas)
        find<View>(R.id.maskView).visibility = View.GONE
        find<View>(R.id.flFragment).visibility = View.GONE
        val emptyView = find<EmptyView>(R.id.emptyView)
        // No hits shows the not-found type of the empty view in place of the list.
        if (datas.isEmpty()) {
            find<View>(R.id.searchListView).visibility = View.GONE
            emptyView.changeType(EmptyView.Type.EMPTY_FIND_MESSAGE_HISTORY)
            emptyView.visibility = View.VISIBLE
        } else {
            find<View>(R.id.searchListView).visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }

    /**
     * Reloads the conversation list of the SIM shown.
     */
    fun setDatas() {
        // Does nothing unless the shown page is a MessageHistoryMainFragment; its presenter
        // queries by that page's own imsi, not by currentImsi.
        val fragment = currentFragment as? MessageHistoryMainFragment ?: return
        fragment.mPresenter?.queryMessageByImsi(fragment.imsi)
    }

    /**
     * Writes the name into the home tool bar's left check box, found through the activity rather
     * than through this fragment's view.
     */
    fun setSimName(simName: String) {
        getParentActivity<HomeActivity>()?.findViewById<ToolBar>(R.id.mToolBar)
                ?.findViewById<CheckBox>(R.id.leftCheckBox)?.text = simName
    }

    /**
     * In selection mode the card bar does not open the card edit dialog.
     */
    fun showSelectedView(show: Boolean) {
        find<View>(R.id.rlCardInfo).isEnabled = !show
    }

    fun hiddenSelectedView() {
        // Posts a SELECTED event carrying false and the current IMSI for the page fragments, then
        // enables the card bar again.
        EventBusUtil.post(MessageHistoryEvent(MessageHistoryEvent.Type.SELECTED, false, currentImsi))
        showSelectedView(false)
    }

    fun deleteMessage() {
        // This fragment deletes nothing itself; it posts DELETED with the current IMSI for whoever
        // handles the event.
        EventBusUtil.post(MessageHistoryEvent(MessageHistoryEvent.Type.DELETED, true, currentImsi))
    }

    interface OnSerchStateChangeListener {
        fun onSerchStateChange(state: Boolean)
    }
}
