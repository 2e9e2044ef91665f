/*
 * Runs the home screen's dialing tab: a dialing panel that slides in and out over a child
 * call-history fragment, a search list of contacts and history, and a header showing the selected
 * SIM. Typing in the panel calls queryContactsByNumber. Digit-only input goes through a
 * dialing-history SQL query and then the inner T9Filter; any other input goes through NumberUtil's
 * contact search. Both paths end by switching the same views. Calls start at the presenter's
 * checkUserHasGoods, and dial places them through SimCallManager.checkAndCall. The flags isSearch
 * and isQueryContact, the shared data list and currentImsi are read by most handlers, so what is
 * visible at any moment depends on both flags together.
 */
package com.lansatra.simbox.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Filter
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.ChooseSimAdapter
import com.lansatra.simbox.adapter.DialingContactsAdapter
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.bean.T9Contact
import com.lansatra.simbox.business.linphone.SimCallManager
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.events.DialingHistoryEvent
import com.lansatra.simbox.events.OnSelectTabbar
import com.lansatra.simbox.presenter.DialingHistoryPresenter
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.ChooseSimDialog
import com.lansatra.simbox.util.EditCardNameDialog
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.LogUtils
import com.lansatra.simbox.util.NumberUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.T9SearchSupport
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ifNotNull
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.InputImeiBindDeviceActivity
import com.lansatra.simbox.view.activity.MessageChatActivity
import com.lansatra.simbox.view.activity.OperContactActivity
import com.lansatra.simbox.view.activity.SelectContactActivity
import com.lansatra.simbox.view.custom.DialingPanel
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.view.custom.IndexButtonView
import com.lansatra.simbox.view.custom.ToolBar
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.fragment_dialing_history.*

class DialingHistoryFragment : MainHomePagerFragment<DialingHistoryFragment, DialingHistoryPresenter>() {
        override fun getPresenterClass() = DialingHistoryPresenter::class.java

        // Created on the first showSimList call and reused after that, so the dialog keeps its own
        // callNumber between showings.
        var chooseSimDialog: ChooseSimDialog? = null

        // Created in initDialingContactsAdapter with an empty list. After that, both search paths
        // refill it through setContacts.
        private var contactsAdapter: DialingContactsAdapter? = null

        //  是否处于查询联系人模式
        var isQueryContact = false
        //是否处于搜索状态
        var isSearch = false
        // queryNumber and queryGroupId hold the arguments of the most recent queryContactsByNumber
        // call, including empty or null ones.
        var queryNumber: String? = null
        var queryGroupId: String? = null
        // Used only on the digit-only path, after the history rows have been copied into data.
        var filter: T9Filter? = T9Filter()

        // On the digit-only path this holds dialing-history rows as T9Contact entries before
        // filtering. publishResults then replaces it with the merged list. T9Filter reads it to
        // drop SIM contacts that already appear in the history.
        var data: MutableList<T9Contact> = ArrayList()

        // Set to false once onResume has copied a number handed over by HomeActivity into the
        // panel.
        var isFirstCopyNum: Boolean = true

        // Binds DialingHistoryMainFragment into the flFragment container before super.initView
        // runs, then wires up every button, the panel and the search list of this tab.
        override fun initView(savedInstanceState: Bundle?) {
                bindLayout(R.id.flFragment, DialingHistoryMainFragment::class.java)
                super.initView(savedInstanceState)

                // The panel needs the host Activity to set up its key tones, so this must run
                // after the fragment is attached.
                dialingPanel.initToneGenerator(activity!! as Activity)
                // Tapping the dim mask outside the results leaves search mode.
                maskView.setOnClickListener { showSearch(false) }
                dialingPanelShow.setOnClickListener { showDialingPanel() }
                llDialingPanelHide.setOnClickListener { hideDialingPanel() }
                dialingPanel.setOnSearchListener(object : DialingPanel.OnSearchListener {
                        override fun afterTextChanged(editable: Editable?) {
                                // Panel text only drives a lookup while HomeActivity reports
                                // cardStatus 0; in any other card state, typing does not change
                                // the list. The current IMSI is passed as the group id.
                                if ((parentActivity as HomeActivity?)?.cardStatus == 0) {
                                        queryContactsByNumber(editable.toString(), currentImsi)
                                }
                        }

                })
                // With digits entered, the call button dials them and remembers them as
                // lastDialNum. With an empty panel, it only restores lastDialNum into the panel,
                // so the user presses again to call. It expects currentImsi to be set whenever
                // there is input.
                callButton.setOnClickListener {
                        var inputNum = dialingPanel.inputNum
                        val length = inputNum.length
                        if (length > 0) {
                                dialingAndClearInputNum(inputNum, currentImsi!!)
                                SharedPreferencesUtils.putString(activity, "lastDialNum", inputNum)
                        } else {
                                val lastDialNum: String = SharedPreferencesUtils.getString(activity, "lastDialNum")
                                if (lastDialNum.isNotEmpty()) {
                                        addPhoneNumToPanel(lastDialNum)
                                }
                        }
                }

                // The first lambda asks HomeActivity for a camera scan to bind a device; the
                // second opens manual IMEI entry.
                emptyView.bindDeviceInMainWithScan({
                        val parentActivity = (parentActivity as HomeActivity?) ?: return@bindDeviceInMainWithScan
                        parentActivity.requestCameraToBindDevice()
                }, {
                        activity?.readyGo(Intent(activity, InputImeiBindDeviceActivity::class.java))
                }
                )

                // The empty view's SIM action clicks the home screen's "personal" tab button, as
                // if the user had tapped it.
                emptyView.setSims {
                        val parentActivity = (parentActivity as HomeActivity?) ?: return@setSims
                        val findViewById = parentActivity.findViewById<IndexButtonView>(R.id.personal) ?: return@setSims
                        findViewById.performClick()
                }
                // The panel text and the current IMSI are wrapped as {"msg_params": {"number",
                // "imsi"}} in the "param" extra. The bare "imsi" extra is added only when the IMSI
                // is non-empty. If mContext is null the intent is built but never started.
                createContact.setOnClickListener {
                        var param = dialingPanel.inputNum
                        val intent = Intent(mContext, OperContactActivity::class.java)
                        if (currentImsi != null && !TextUtils.isEmpty(currentImsi))
                                intent.putExtra("imsi", currentImsi)
                        val msg = JSONObject()
                        msg.put("number",param)
                        msg.put("imsi",currentImsi)
                        val inParams = JSONObject()
                        inParams.put("msg_params", msg)
                        intent.putExtra("param", inParams as Serializable)
                        (mContext ?: return@setOnClickListener).startActivity(intent)
                }
                // Same payload as createContact, sent to the contact picker so the number can be
                // added to an existing contact.
                addContactsToExist.setOnClickListener {
                        var param = dialingPanel.inputNum
                        val intent = Intent(mContext, SelectContactActivity::class.java)
                        if (currentImsi != null && !TextUtils.isEmpty(currentImsi))
                                intent.putExtra("imsi", currentImsi)
                        val msg = JSONObject()
                        msg.put("number",param)
                        msg.put("imsi",currentImsi)
                        val inParams = JSONObject()
                        inParams.put("msg_params", msg)
                        intent.putExtra("param", inParams as Serializable)
                        (mContext ?: return@setOnClickListener).startActivity(intent)
                }
                // Opens a chat for the typed number on the current SIM and posts OnSelectTabbar(2)
                // so the home tab bar selects its third tab.
                senMessage.setOnClickListener {
                        var param = dialingPanel.inputNum
                        val intent = Intent(mContext, MessageChatActivity::class.java)
                        intent.putExtra("number", param)
                        intent.putExtra("imsi", currentImsi)
                        startActivity(intent)
                        EventBusUtil.post(OnSelectTabbar(2))
                }
                // The adapter has to exist before any search result can arrive through
                // setContacts.
                initDialingContactsAdapter()
                mIvSerach.setOnClickListener {
                        // Search is blocked while cardStatus is 1.
                        if ((parentActivity!! as HomeActivity).cardStatus == 1) {
                                return@setOnClickListener
                        }
                        showSearch(true)
                }
                // Card info can be edited only when cardStatus is 0. The dialog is prefilled with
                // the SIM's cardName and phone from HomeActivity.sim, gets a different title and
                // hides its tips line.
                rlCardInfo.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                                val parentActivity = (parentActivity as HomeActivity?) ?: return
                                if (parentActivity.cardStatus != 0) return
                                val cardName = parentActivity.sim["cardName"] as String?
                                val phone = parentActivity.sim["phone"] as String?
                                var dialog = EditCardNameDialog(parentActivity, cardName, phone)
                                dialog.dialogTitle?.setText(R.string.edit_sim_message_title)
                                dialog.dialogTips?.visibility = View.GONE
                                // The dialog opens only when both the IMEI and the IMSI are
                                // non-null. Otherwise the tap does nothing.
                                ifNotNull(parentActivity.currentImei, currentImsi) { imei, imsi ->
                                        rlDialingPanel.findViewById<EditText>(R.id.edOutGoingNum).requestFocus()
                                        dialog?.show(imei, imsi)
                                }
                        }
                })
        }

        // Picks up a number HomeActivity wants dialed: it is written into the panel's edit text,
        // the cursor goes to the end, and the panel slides in. onPause clears the value, so each
        // hand-off is applied once.
        override fun onResume() {
                super.onResume()
                var initialPhoneNum = (activity as? HomeActivity)?.initialPhoneNum
                        ?: ""
                LogUtils.d(initialPhoneNum)
                if (initialPhoneNum.isNotEmpty()) {
                        if (dialingPanel.findViewById<EditText>(R.id.edOutGoingNum) != null) {
                                dialingPanel.findViewById<EditText>(R.id.edOutGoingNum).setText(initialPhoneNum)
                                isFirstCopyNum = false
                                dialingPanel.findViewById<EditText>(R.id.edOutGoingNum).setSelection(initialPhoneNum.length)
                                showDialingPanel()
                                //保持该EditText获取焦点
                                dialingPanel.findViewById<EditText>(R.id.edOutGoingNum).requestFocus()
                        }

                }
        }

        // Clearing the value here stops the same number from being inserted again on the next
        // resume.
        override fun onPause() {
                super.onPause()
                (activity as? HomeActivity)?.initialPhoneNum = ""
        }

        // Writes the slot label as given, doing nothing if the view is not inflated.
        fun setTvSim(slotNo: String) {
                if (tvSim != null) {
                        tvSim?.text = "$slotNo"
                }
        }

        fun showRlCardInfoVisible(visible: Boolean) {
                rlCardInfo.visibility = if (visible) View.VISIBLE else View.GONE
        }

        // Posts a SELECTED event with false for the current IMSI to the event bus, then shows the
        // panel toggle again.
        fun hiddenSelectedView() {
                EventBusUtil.post(DialingHistoryEvent(DialingHistoryEvent.Type.SELECTED,false,currentImsi))
                showSelectedView(false)
        }
        // Asks listeners on the event bus to delete the selected history rows of the current IMSI.
        fun deleteDialing(){
                EventBusUtil.post(DialingHistoryEvent(DialingHistoryEvent.Type.DELETED,true,currentImsi))
        }
        /**
         * 拨号盘联系人列表适配器
         */
        private fun initDialingContactsAdapter() {
                // Tapping a result dials that row's number on the current SIM and records it as
                // lastDialNum, just like the call button.
                contactsAdapter = DialingContactsAdapter(mContext!!, ArrayList())
                searchListView.setAdapter(contactsAdapter)
                searchListView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                                if (contactsAdapter == null) return
                                var item = contactsAdapter!!.getItem(i)
                                dialingAndClearInputNum(item.phoneNum!!, currentImsi!!)
                                SharedPreferencesUtils.putString(activity, "lastDialNum", item.phoneNum!!)
                        }
                })
                // Dragging the list hides the dialing panel.
                searchListView.setOnScrollListener(onScrollListener)
        }

        override fun tellMeLayout() = R.layout.fragment_dialing_history

        override fun needToolBar() = false

        // Puts the SIM name on the toolbar's left check box of HomeActivity. It does nothing when
        // the parent or either view is missing.
        fun setSimName(simName: String) {
                ((parentActivity as HomeActivity?) ?: return).findViewById<ToolBar>(R.id.mToolBar)
                        ?.findViewById<CheckBox>(R.id.leftCheckBox)?.text = simName
        }

        // An optional number is passed to the dialog. Picking a row dismisses the dialog, then
        // hands the dialog's callNumber and the chosen SIM map to the presenter. The presenter's
        // callImsi marks the preselected SIM.
        fun showSimList(number: String? = null) {

                if (chooseSimDialog == null) {
                        // The listener reads chooseSimDialog when a row is tapped, not when the
                        // listener is built, so it sees the dialog created here.
                        chooseSimDialog = ChooseSimDialog(mContext, object : ChooseSimAdapter.OnItemClickListener {
                                override fun onItemClick(map: MutableMap<String, String>) {
                                        chooseSimDialog?.dismiss()
                                        mPresenter?.chooseSim(chooseSimDialog?.callNumber, map)
                                }
                        })
                }

                val sim = mPresenter?.callImsi
                chooseSimDialog?.show(sim, number)
        }

        // 显示拨号盘
        fun showDialingPanel() {
                // Returns early when the panel is already showing, so the slide-in animation is
                // not replayed.
                if (rlDialingPanel.visibility == View.VISIBLE) return
                // Visibility is set before the animation starts so the slide-in can be seen.
                rlDialingPanel.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(mContext, R.anim.dialing_panel_show)
                animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(p0: Animation?) {
                        }

                        override fun onAnimationEnd(p0: Animation?) {
                                rlDialingPanel.visibility = View.VISIBLE
                        }

                        override fun onAnimationStart(p0: Animation?) {

                        }
                })
                rlDialingPanel.startAnimation(animation)
        }

        // The panel stays VISIBLE while it slides out and becomes GONE only in onAnimationEnd. A
        // second call during the animation therefore starts the hide animation again. Any
        // exception is printed and swallowed.
        fun hideDialingPanel() {
                try {
                        if (rlDialingPanel != null && rlDialingPanel?.visibility == View.GONE) return
                        if (rlDialingPanel == null || mContext == null) return
                        val animation = AnimationUtils.loadAnimation(mContext, R.anim.dialing_panel_hide)
                        animation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationRepeat(p0: Animation?) {
                                }

                                override fun onAnimationEnd(p0: Animation?) {
                                        // The view is checked again because the animation can end
                                        // after the layout is gone.
                                        if (rlDialingPanel != null) rlDialingPanel.visibility = View.GONE

                                }

                                override fun onAnimationStart(p0: Animation?) {
                                }
                        })
                        rlDialingPanel.startAnimation(animation)
                } catch (exception: kotlin.Exception) {
                        exception.printStackTrace()
                }
        }

        // Entering search hides the panel, shows the mask and switches StateManager to
        // STATE_SEARCH. Leaving runs endSearch and returns to STATE_NORMAL. The child fragment is
        // told first in both cases.
        fun showSearch(show: Boolean) {
                isSearch = show
                currentFragment?.setSearching(isSearch)
                if (isSearch == false) {
                        endSearch()
                        StateManager.switchState(StateManager.State.STATE_NORMAL)
                } else if (show) {
                        hideDialingPanel()
                        maskView.visibility = View.VISIBLE
                        StateManager.switchState(StateManager.State.STATE_SEARCH)
                }
        }

        // Puts back the non-search layout: the history fragment and panel toggle are visible, and
        // the result list, mask and empty view are hidden.
        fun endSearch() {
                isSearch = false
                flFragment.visibility = View.VISIBLE
                dialingPanelShow.visibility = View.VISIBLE
                searchListView.visibility = View.GONE
                maskView.visibility = View.GONE
                emptyView.visibility = View.GONE
                varyViewHelper?.showRootView()
        }

        // While rows are being selected, the panel and its toggle are hidden. Turning selection
        // off brings back only the toggle; the panel stays closed.
        fun showSelectedView(show: Boolean) {
                if (!show) {
                        dialingPanelShow.visibility = View.VISIBLE
                } else if (show) {
                        dialingPanelShow.visibility = View.GONE
                        rlDialingPanel?.visibility = View.GONE
                }
        }

        // Only forwards to the presenter. The input is cleared in dial, after checkAndCall reports
        // success.
        fun dialingAndClearInputNum(num: String, callImsi: String) {
                mPresenter?.checkUserHasGoods( num, callImsi)
        }

        // The keyboard is hidden first when searching. The number and IMSI go to checkAndCall as
        // phone_num and phone_imsi. On true, the panel input is cleared, and during search the
        // toolbar's cancel button is clicked to leave search. A false or null result leaves the
        // input as it is.
        fun dial(num: String, callImsi: String) {
                if (isSearch) {
                        (parentActivity as HomeActivity?)?.findViewById<ToolBar>(R.id.mToolBar)?.hideSoftInput()
                }
                var map = HashMap<String, String>()
                map["phone_num"] = num
                map["phone_imsi"] = callImsi
                SimCallManager.checkAndCall(activity!!, map)
                        .subscribe(object : Consumer<Boolean> {
                                override fun accept(aBoolean: Boolean?) {
                                        Timber.d("checkAndCall=$aBoolean")
                                        if (aBoolean != null && aBoolean == true) {
                                                dialingPanel.clearInputNum()
                                                if (isSearch) (parentActivity as HomeActivity?)?.findViewById<ToolBar>(R.id.mToolBar)
                                                        ?.findViewById<TextView>(R.id.tvCancel)?.performClick()
                                        }
                                }
                        })
        }


        /**
         * 根据号码从通讯录更新联系人列表
         */
        fun queryContactsByNumber(number: String?, groupId: String?) {
                (parentActivity as HomeActivity?)?.isScanScroll = false

                // These are stored before the empty check, so an empty query overwrites the
                // previous one as well.
                queryNumber = number
                queryGroupId = groupId
                // Empty input resets the tab. The panel is cleared without firing its text
                // watcher, so this call does not run again. The isQueryContact flag goes back to
                // false and NumberUtil's cached contacts are cleared.
                if (number == null || number!!.isEmpty()) {
                        flFragment.visibility = View.VISIBLE
                        dialingPanelShow.visibility = View.VISIBLE
                        dialingPanel.clearInputNumWithNoWatcher()
                        isQueryContact = false
                        currentFragment?.setDialPanelSearching(isQueryContact)
                        // Outside search the toolbar comes back. Inside search the mask is shown
                        // again over the root view.
                        if (!isSearch) {
                                searchListView.visibility = View.GONE
                                numberAction.visibility = View.GONE
                                (parentActivity as HomeActivity?)?.showToolBar(true)
                        } else {
                                varyViewHelper?.showRootView()
                                maskView.visibility = View.VISIBLE
                                emptyView.visibility = View.GONE
                                searchListView?.visibility = View.GONE
                        }
                        NumberUtil.clearContact()
                } else {

                        // Any non-empty input hides the history fragment so that only the results
                        // or the number actions are left.
                        flFragment.visibility = View.GONE

                        if (isSearch)
                                dialingPanelShow.visibility = View.GONE

                        // This flag is also the guard in onResult: a contact search that finishes
                        // after the input was cleared is ignored.
                        isQueryContact = true
                        currentFragment?.setDialPanelSearching(isQueryContact)
                        // The regex has to match the whole string. "138" takes the history path
                        // below, while "ann" or "+86" takes the contact-name search. A non-null
                        // groupId is expected on both paths.
                        val pattern = Pattern.compile("[0-9]*")

                        if (!pattern.matcher(number).matches()) {

                                NumberUtil.queryContactsByNumber(
                                        number, groupId!!,
                                        object : NumberUtil.OnSearchContactsListener {
                                                // Same branching as T9Filter.publishResults. Results
                                                // fill the list and, during search, hide the mask,
                                                // empty view and root view. No results show the
                                                // number actions outside search, or the "no contacts
                                                // found" empty view during search.
                                                override fun onResult(data: MutableList<T9Contact>) {
                                                        if (!isQueryContact) return
                                                        // Outside search the toolbar is hidden while results
                                                        // are listed under the panel.
                                                        if (!isSearch) mToolBar.visibility = View.GONE
                                                        if (data.size != 0) {
                                                                searchListView.visibility = View.VISIBLE
                                                                numberAction.visibility = View.GONE
                                                                contactsAdapter?.setContacts(data, number, currentImsi)
                                                                if (isSearch) {
                                                                        maskView.visibility = View.GONE
                                                                        emptyView.visibility = View.GONE
                                                                        varyViewHelper?.hideRootView()
                                                                }
                                                        } else {
                                                                searchListView.visibility = View.GONE
                                                                if (!isSearch) {
                                                                        numberAction.visibility = View.VISIBLE
                                                                        dialingPanelShow.visibility = View.VISIBLE
                                                                } else {
                                                                        maskView.visibility = View.GONE
                                                                        emptyView.visibility = View.VISIBLE
                                                                        emptyView.changeType(EmptyView.Type.EMPTY_FIND_CONTACTS)
                                                                }
                                                        }
                                                }
                                        }
                                )
                        } else {
                                //查询拨号历史
                                WXCacheModule().querySQL(
                                        SQL.DIALING_HISTORY.dialHistoryBySearch(number, groupId!!), object : CallBack {
                                        // The SQL callback gets the rows as maps. They are copied
                                        // into data as T9Contact entries using contactName and
                                        // number, with an empty third field. The emitted list is
                                        // not used; the emission only triggers filter(number) on
                                        // the main thread.
                                        override fun invoke(p1: Any?) {
                                                try {
                                                        Observable.create(object : ObservableOnSubscribe<List<Map<String, String>>> {
                                                                override fun subscribe(e: ObservableEmitter<List<Map<String, String>>>) {
                                                                        // The cast assumes the query result is a list of
                                                                        // string maps. Errors are printed and dropped, both
                                                                        // here and in the subscriber.
                                                                        val historyData = p1 as MutableList<Map<String, String>>
                                                                        val list: MutableList<Map<String, String>> = ArrayList()
                                                                        data.clear()
                                                                        for (p in historyData) {
                                                                                val contact = T9Contact(p?.get("contactName"), p?.get("number"), "")
                                                                                data.add(contact)
                                                                        }
                                                                        e.onNext(list)
                                                                }

                                                        })
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(object : Consumer<List<Map<String, String>>> {
                                                                        override fun accept(t: List<Map<String, String>>) {
                                                                                // The Filter runs performFiltering off the main
                                                                                // thread and publishResults on it, so the merged
                                                                                // list arrives in publishResults.
                                                                                filter!!.filter(number)
                                                                        }
                                                                }, object : Consumer<Throwable> {
                                                                        override fun accept(tt: Throwable) {
                                                                                tt.printStackTrace()
                                                                        }
                                                                })
                                                } catch (e: Exception) {
                                                        e.printStackTrace()
                                                }
                                        }
                                })
                        }

                }
        }

        // Each status picks an empty-view type, or hides or shows the panel toggle. When the cards
        // go offline, the panel is cleared and closed.
        override fun onPagerStatusChanged(status: PagerStatue) {
                super.onPagerStatusChanged(status)
                when (status) {
                        PagerStatue.STATUE_NO_DEVICE -> {
                                //无设备
                                emptyView.changeType(EmptyView.Type.EMPTY_DEVICE_MAIN)
                                emptyView.visibility = View.VISIBLE
                        }
                        PagerStatue.STATUE_NO_DEVICE_ONLINE -> {
                                //无在线设备
                                emptyView.changeType(EmptyView.Type.EMPTY_ONLINE_DEVICE_MAIN)
                                emptyView.visibility = View.VISIBLE
                        }
                        PagerStatue.STATUE_NO_SIMS -> {
                                //无卡
                                emptyView.changeType(EmptyView.Type.EMPTY_SIMS_MAIN)
                                emptyView.visibility = View.VISIBLE
                        }
                        PagerStatue.STATUE_HAD_SIMS_NO_USED -> {
                                emptyView.changeType(EmptyView.Type.EMPTY_SIMS_USED_MAIN)
                                emptyView.visibility = View.VISIBLE

                        }
                        PagerStatue.STATUE_HAD_SIMS -> {
                                emptyView.visibility = View.GONE
                        }
                        PagerStatue.STATUE_CARDS_ONLINE -> {
                                dialingPanelShow.visibility = View.VISIBLE
                        }
                        PagerStatue.STATUE_CARDS_OUTLINE -> {
                                dialingPanel.clearInputNum()
                                dialingPanelShow.visibility = View.GONE
                                if (rlDialingPanel.visibility == View.VISIBLE) rlDialingPanel.visibility = View.GONE
                        }
                        else -> {
                        }
                }
                //列表编辑时隐藏拨号盘
                if ((parentActivity as HomeActivity?)?.findViewById<ToolBar>(R.id.mToolBar)?.state == ToolBar.State.EDITORS) {
                        dialingPanelShow.visibility = View.GONE
                        if (rlDialingPanel.visibility == View.VISIBLE) rlDialingPanel.visibility = View.GONE
                }
        }

        // The slot label is 1-based. If the phone is longer than four characters, only its last
        // four are shown, so "13812345678" with cardName "Work" becomes "Work (5678)".
        override fun onPageSelected(position: Int, sim: Map<String, String>) {
                super.onPageSelected(position, sim)
                tvSim.text = (position + 1).toString()
                tvCardName.text = sim["cardName"]
                val phone = sim["phone"].toString()
                if (!phone.isNullOrEmpty()) {
                        var phoneNumber = phone
                        if (phone.length > 4) {
                                phoneNumber = phone.substring(phone.length - 4, phone.length)
                        }
                        tvCardName.text = sim["cardName"] + " (" + phoneNumber + ")"
                }
                // The device line appears only when cardStatus is 0. slotNo is stored 0-based: "0"
                // shows as the device name, then the sim_slot text, then 1. An empty slotNo leaves
                // just the device name.
                if ((parentActivity as HomeActivity?)?.cardStatus == 0) {
                        tvRegion.visibility = View.VISIBLE
                        val userDeviceName = sim["useDeviceName"]
                        val slotNo = sim["slotNo"] ?: ""
                        tvRegion.text = userDeviceName
                        if (!slotNo.isNullOrEmpty()) {
                                tvRegion.text = "$userDeviceName" + "(" + getString(R.string.sim_slot) + (slotNo.toInt() + 1) + ")"
                        }
                } else {
                        tvRegion.visibility = View.GONE
                        tvRegion.text = ""
                }
        }

        // Appends to the panel's current input. That can fire the panel's search listener like
        // typing does.
        fun addPhoneNumToPanel(phoneNum: String) {
                dialingPanel.addText(phoneNum)
        }

        // Runs a T9 search over the contacts of the current SIM and merges it with the history
        // rows already in data.
        inner class T9Filter : Filter() {

                override fun performFiltering(constraint: CharSequence): FilterResults? {
                        // The constraint is kept in searchStr so publishResults can pass it to the
                        // adapter with the results.
                        searchStr = constraint.toString()
                        var resultList: List<T9Contact>? = null
                        // An empty constraint gives no result list, and the results below are
                        // count 0 with null values.
                        if (TextUtils.isEmpty(constraint)) {
                                resultList = null
                        } else {
                                // Contacts come from DataTransfer's map keyed by the current IMSI.
                                var simContacts =
                                        DataTransfer.getSimContactsMap()[currentImsi]
                                resultList = T9SearchSupport.filter(simContacts, constraint.toString())
                        }

                        val results = FilterResults()
                        if (resultList != null) {
                                // With no history rows, the T9 matches are used as they are.
                                // Otherwise the history rows come first, followed by each T9 match
                                // that no history row equals in both name and phone.
                                if (data.size == 0) {
                                        results.count = resultList.size
                                        results.values = resultList
                                } else {
                                        var newData = mutableListOf<T9Contact>()
                                        newData.addAll(data)
                                        var index = 0
                                        var listData = mutableListOf<T9Contact>()
                                        listData.addAll(data)
                                        var size = listData.size
                                        for (resultData in resultList) {
                                                var myResultName = resultData.name
                                                var myResultPhone = resultData.phoneNum
                                                // index counts the history rows that differ from
                                                // this match in name, or in phone when the names are
                                                // equal. Example: with history [(Ann,138)], the
                                                // match (Ann,138) leaves index 0, which is not equal
                                                // to size 1, so it is skipped; the match (Bob,139)
                                                // reaches index 1 and is added.
                                                index = 0
                                                for (history in listData) {
                                                        var myHistoryName = history.name
                                                        var myHistoryPhone = history.phoneNum
                                                        if (myHistoryName != myResultName) {
                                                                index++
                                                                continue
                                                        }
                                                        if (myHistoryPhone != myResultPhone) {
                                                                index++
                                                        }

                                                }
                                                if (index == size) {
                                                        newData.add(resultData)
                                                }
                                        }

                                        results.count = newData.size
                                        results.values = newData
                                }

                        } else {
                                results.count = 0
                                results.values = null
                        }
                        return results
                }

                /**
                 * Null values leave data as it is, so the list shown is built from whatever data
                 * already holds. The toolbar is shown again, then the result or empty state is
                 * chosen, just like onResult.
                 */
                override fun publishResults(constraint: CharSequence, results: FilterResults) {
                        if (results.values != null) {
                                data = results.values as MutableList<T9Contact>
                        }
                        (parentActivity as HomeActivity?)?.showToolBar(true)
                        if (data.size != 0) {
                                searchListView.visibility = View.VISIBLE
                                numberAction.visibility = View.GONE
                                contactsAdapter?.setContacts(data, searchStr, currentImsi)
                                if (isSearch) {
                                        maskView.visibility = View.GONE
                                        emptyView.visibility = View.GONE
                                        varyViewHelper?.hideRootView()
                                }
                        } else {
                                searchListView.visibility = View.GONE
                                if (!isSearch) {
                                        numberAction.visibility = View.VISIBLE
                                        dialingPanelShow.visibility = View.VISIBLE
                                } else {
                                        maskView.visibility = View.GONE
                                        emptyView.visibility = View.VISIBLE
                                        emptyView.changeType(EmptyView.Type.EMPTY_FIND_CONTACTS)
                                }
                        }
                }
        }

        // Set in performFiltering and read in publishResults.
        var searchStr = ""

        //列表滚动时收起拨号盘
        private val onScrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
                override fun onScroll(absListView: AbsListView?, i: Int, i1: Int, i2: Int) {
                }

                override fun onScrollStateChanged(absListView: AbsListView?, scrollState: Int) {
                        // Only a touch drag hides the panel; a fling or the idle state does not.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                                hideDialingPanel()
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                val topView = absListView?.getChildAt(0)
                                val count = absListView?.adapter?.count
                                if (count == null || count != 0) {
                                        absListView?.top == topView?.top
                                }
                        }
                }
        }

}
