package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.events.OnDeviceRefresh
import com.lansatra.simbox.events.OnPageSelected
import com.lansatra.simbox.events.OnSimRefresh
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.mvp.BasePresenter
import com.lansatra.simbox.mvp.BaseView
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.EditCardNameDialog
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.custom.SlideViewPager
import com.lansatra.simbox.view.fragment.MainHomePagerFragment.PagerStatue

/**
 * Base of the home screen: the tool bar's tab strip holds one tab per SIM of the current card
 * status (0 online, 1 offline). Selecting a tab posts OnPageSelected and the tab pages
 * (MainHomePagerFragment) show that SIM; the pager status is posted whenever devices or SIMs change.
 */
abstract class MainHomePagerActivity<V : BaseView, P : BasePresenter<V>> : BaseMvpActivity<V, P>() {

    var lastPosition = 0
    var curPagerPosition = 0
    /**
     * 0 for online SIMs, 1 for offline. It is compared as a string with each SIM's "cardStatus".
     */
    var cardStatus = 0
    var currentImsi: String? = ""
    /**
     * Renamed so the property getter does not clash on the JVM with getSim() below.
     */
    @get:JvmName("simValue")
    var sim: Map<String, String> = mutableMapOf()
    fun getSim() = sim

    /**
     * The IMEI of the box that holds the current SIM.
     */
    @get:JvmName("currentImeiValue")
    val currentImei: String? get() = sim["csImei"]
    fun getCurrentImei() = currentImei
    var pagerStatue = PagerStatue.STATUE_NO_DEVICE
    val unReadMms = mutableListOf<Map<String, String>>()
    val unReadDial = mutableListOf<Map<String, String>>()
    private val sims = mutableListOf<Map<String, String>>()

    @set:JvmName("changeScanScroll")
    var isScanScroll = true
        set(value) {
            field = value
            // When the layout has no mainViewPager, only the flag changes.
            findViewById<SlideViewPager>(R.id.mainViewPager)?.setScanScroll(value)
        }

    override fun initView(savedInstanceState: Bundle?) {
        EventBusUtil.register(this)
        mToolBar.tabStrip.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab position with no SIM behind it is ignored.
                if (tab.position in sims.indices) {
                    // A copy, so the receiver gets its own map rather than the entry in sims.
                    onPageSelected(tab.position, sims[tab.position].toMutableMap())
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        StateManager.onDestroy()
        super.onDestroy()
    }

    fun onEventMainThread(onDeviceRefresh: OnDeviceRefresh) {
        refreshData()
    }

    fun onEventMainThread(onSimRefresh: OnSimRefresh) {
        refreshData()
    }

    /**
     * Checks in order: no devices, no device online, no SIM with the current card status, then
     * SIMs present; posts the status and rebuilds the SIM tabs.
     */
    fun refreshData() {
        val used = DataTransfer.sims.filter { it["cardStatus"] == cardStatus.toString() }
        // This must come before anything is posted. updateCardStatus(0) runs refreshData again
        // with status 0, so each status is posted only once. The cardStatus == 1 test ends the
        // recursion.
        if (DataTransfer.devices.isNotEmpty() && DataTransfer.devices.any { it["deviceSipState"] == "1" }
                && used.isEmpty() && cardStatus == 1) {
            // With no offline SIMs left, the screen goes back to the online ones.
            updateCardStatus(0)
            return
        }
        pagerStatue = when {
            DataTransfer.devices.isEmpty() -> PagerStatue.STATUE_NO_DEVICE
            DataTransfer.devices.none { it["deviceSipState"] == "1" } -> PagerStatue.STATUE_NO_DEVICE_ONLINE
            used.isEmpty() -> PagerStatue.STATUE_NO_SIMS
            else -> PagerStatue.STATUE_HAD_SIMS
        }
        EventBusUtil.post(pagerStatue)
        if (pagerStatue == PagerStatue.STATUE_HAD_SIMS) {
            EventBusUtil.post(if (cardStatus == 0) PagerStatue.STATUE_CARDS_ONLINE else PagerStatue.STATUE_CARDS_OUTLINE)
        }
        sims.clear()
        // SIMs are sorted by cardOrderBy, and a missing or non-numeric value counts as 0. sortedBy
        // is stable, so ties keep their list order.
        sims.addAll(used.sortedBy { it["cardOrderBy"]?.toIntOrNull() ?: 0 })
        val tabs = mToolBar.tabStrip
        tabs.removeAllTabs()
        for (item in sims) {
            // false adds the tab without selecting it, so onTabSelected does not fire once per
            // tab.
            tabs.addTab(tabs.newTab().setText(simTitle(item)), false)
        }
        if (sims.isEmpty()) {
            sim = mutableMapOf()
            currentImsi = ""
        } else {
            // A stale position falls back to the first tab. With 3 tabs on position 2, one SIM
            // removed gives 2 >= 2, so position 0.
            if (curPagerPosition >= sims.size) {
                curPagerPosition = 0
            }
            // Selecting fires onTabSelected, and onPageSelected then sets sim and currentImsi.
            tabs.getTabAt(curPagerPosition)?.select()
        }
        // The state is switched only once StateManager already has a current state.
        if (StateManager.currentSate != null) {
            StateManager.switchState(when {
                sims.isEmpty() -> StateManager.State.STATE_NO_CARDS
                cardStatus == 1 -> StateManager.State.STATE_OUTLINE
                else -> StateManager.State.STATE_NORMAL
            })
        }
        existOutLineCards()
        showTitleBadge()
    }

    open fun onPageSelected(position: Int, sim: MutableMap<String, String>) {
        curPagerPosition = position
        this.sim = sim
        currentImsi = sim["imsi"]
        EventBusUtil.post(OnPageSelected(position, sim))
        showEditCardNameDialog()
    }

    /**
     * Switching to status 1 with no SIM of that status only shows a toast.
     */
    fun changeCardStatus(status: Int) {
        if (status == 1 && DataTransfer.sims.none { it["cardStatus"] == "1" }) {
            ToastUtils.showShort(R.string.divider_card_outline_none)
            return
        }
        updateCardStatus(status)
    }

    fun updateCardStatus(status: Int) {
        cardStatus = status
        // A new card status always starts on the first tab.
        curPagerPosition = 0
        refreshData()
        queryUnReadCount()
    }

    /**
     * The card status switch shows only while offline cards exist, or on the personal tab where
     * it opens the settings.
     */
    fun existOutLineCards(): Boolean {
        val exist = DataTransfer.sims.any { it["cardStatus"] == "1" }
        // lastPosition 3 is the personal tab.
        mToolBar.rightImageTwo?.visibility = if (exist || cardStatus == 1 || lastPosition == 3) View.VISIBLE else View.GONE
        return exist
    }

    /**
     * A SIM that the server reported as new asks once for its name and number.
     */
    fun showEditCardNameDialog() {
        val imsi = sim["imsi"] ?: return
        if (lastPosition == 3 || isFinishing
                || !SharedPreferencesUtils.getBoolean(this, imsi + "NEED_SHOW_CARD_EDIT_NOTIFY", false)) {
            return
        }
        EditCardNameDialog(this, sim["cardName"], sim["phone"]).show(sim["csImei"] ?: "", imsi)
    }

    /**
     * Each SIM tab shows the unread count of the current list: calls on tab 0, messages on tab 2.
     */
    fun showTitleBadge() {
        val unRead = when (lastPosition) {
            0 -> unReadDial
            2 -> unReadMms
            else -> emptyList<Map<String, String>>()
        }
        for (i in sims.indices) {
            // Counts the unread entries whose imsi matches this SIM. With 2 matches the title
            // becomes "Name (2)".
            val count = unRead.count { it["imsi"] == sims[i]["imsi"] }
            val title = simTitle(sims[i])
            mToolBar.tabStrip.getTabAt(i)?.text = if (count > 0) "$title ($count)" else title
        }
    }

    /**
     * Empty here. It is called after every card status change.
     */
    open fun queryUnReadCount() {}

    private fun simTitle(item: Map<String, String>): String {
        val name = item["cardName"]
        // Falls back from a non-empty cardName to phone, then to imsi, then to "".
        return if (name.isNullOrEmpty()) item["phone"] ?: item["imsi"] ?: "" else name
    }
}
