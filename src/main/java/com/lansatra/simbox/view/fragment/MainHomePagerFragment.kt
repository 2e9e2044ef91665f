/*
 * Shows one child fragment per SIM inside a container layout, using the SIM map's "imsi" value as
 * the fragment tag. A selection arrives either from the parent HomeActivity's current position and
 * SIM during initView, or from an OnPageSelected event. onPageSelected records the IMSI, and
 * showFragment hides every other child, then shows the tagged fragment or creates it from the
 * bound class. Pager-status updates hide all children for the no-device and no-usable-SIM states.
 * bindLayout must run before any selection, otherwise nothing is shown, and the EventBus
 * registration lasts from initView to onDestroyView.
 */
package com.lansatra.simbox.view.fragment

import android.os.Bundle
import android.support.v4.app.Fragment

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.events.OnPageSelected
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.mvp.BasePresenter
import com.lansatra.simbox.mvp.BaseView
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.HomeActivity

abstract class MainHomePagerFragment<V:BaseView,P:BasePresenter<V>> :  BaseMvpFragment<V,P>() {

    /**
     * Class instantiated reflectively for each new IMSI; while it is null or layout is 0,
     * showFragment returns without doing anything.
     */
    private var clazz:Class<out BaseFragment>? = null
    private  var layout=0
    /**
     * Renaming the JVM getter avoids a signature clash with the explicit getCurrentImsi function
     * below.
     */
    @get:JvmName("currentImsiValue") var currentImsi:String?=""
    fun getCurrentImsi() = currentImsi
    /**
     * only add
     */
    private val addedFragments:MutableList<String> = mutableListOf()

    /**
     * Replays the activity's current state: pager status first, then a selection only if the SIM
     * map is non-empty; requires a HomeActivity parent with non-null pagerStatue and sim.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBusUtil.register(this)

        with((parentActivity as HomeActivity?)?.pagerStatue!!){
            this@MainHomePagerFragment.onPagerStatusChanged(this)
        }

        with((parentActivity as HomeActivity?)?.sim!!){
            if (isNotEmpty()) {
                this@MainHomePagerFragment.onPageSelected((parentActivity as HomeActivity?)?.curPagerPosition!!,(parentActivity as HomeActivity?)?.sim!!)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
    }

    fun bindLayout(layout: Int,clazz: Class<out BaseFragment>){
        this.layout=layout
        this.clazz = clazz
    }

    open fun onPageSelected(position: Int, sim: Map<String,String>){
        currentImsi = sim["imsi"]
        showFragment(position,sim)
    }

    fun onEventMainThread(pagerStatue: PagerStatue){
        onPagerStatusChanged(pagerStatue)
    }

    fun onEventMainThread(onPageSelected: OnPageSelected){
        onPageSelected(onPageSelected.position,onPageSelected.sim)
    }

    /**
     * Example: status 1 with no SIM whose cardStatus is "1" shows a toast and leaves the activity
     * unchanged; status 0 is always forwarded.
     */
    fun changeCardStatus(status: Int){
        val list = mutableListOf<Map<String,String>>()
        for ( item in DataTransfer.sims){
            if (item["cardStatus"]==status.toString())
                list.add(item)
        }
        if ((status== 1)&&list.isEmpty()){
            ToastUtils.showShort(R.string.divider_card_outline_none)
            return
        }
        (parentActivity as HomeActivity?)?.updateCardStatus(status)
    }

    /**
     * States not listed here, such as STATUE_HAD_SIMS, leave the children as they are.
     */
    open fun onPagerStatusChanged(status: PagerStatue){
        when(status){
            PagerStatue.STATUE_NO_DEVICE-> hideAllFragment(null)
            PagerStatue.STATUE_NO_DEVICE_ONLINE->hideAllFragment(null)
            PagerStatue.STATUE_NO_SIMS->hideAllFragment(null)
            PagerStatue.STATUE_HAD_SIMS_NO_USED->hideAllFragment(null)
        }
    }

    private fun showFragment(position: Int,sim: Map<String,String?>){
        if (layout==0||clazz==null){
            return
        }
        val manager = childFragmentManager
        val beginTransaction = manager.findFragmentByTag(sim["imsi"])
        // A null result still hides every child, so only the fragment created below ends up
        // visible.
        hideAllFragment(beginTransaction)
        val transaction = childFragmentManager.beginTransaction()
        if (beginTransaction==null){
            if (addedFragments.contains(sim["imsi"])){
                return
            }
            addedFragments.add(sim["imsi"].toString())
            // newInstance needs a public no-argument constructor on the bound class.
            val fragment = clazz!!.newInstance() as BaseFragment
            fragment.arguments = Bundle().apply {
                putString("imsi", sim["imsi"])
                putInt("position", position)
            }
            fragment.title = sim["imsi"].toString()
            // Card state is copied at creation; an existing fragment is only notified when its
            // stored state differs from the activity's.
            fragment.cardState = (parentActivity as HomeActivity?)?.cardStatus
            transaction.add(layout, fragment, sim["imsi"])
        }else {
            beginTransaction as BaseFragment
            if (beginTransaction.cardState!=(parentActivity as HomeActivity?)?.cardStatus){
                beginTransaction.notifyCardState((parentActivity as HomeActivity?)?.cardStatus)
            }
            transaction.show(beginTransaction)
        }
        // Allows committing after state was saved, at the cost of losing this change if the state
        // is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * With a null argument every child is hidden; BaseFragment children also leave their edit,
     * prepare, search and dial-search modes.
     */
    private fun hideAllFragment(without: Fragment?){
        val fm = childFragmentManager
        if (fm.fragments.isEmpty()) {
            return
        }
        val transaction = fm.beginTransaction()
        for (item in fm.fragments){
            if (without != item){
                if (item is BaseFragment){
                    transaction.hide(item)
                    //退出编辑模式
                    if (item.isEditor) {
                        // Each flag is checked on its own, so a fragment in several modes receives
                        // several resetState calls, in the order 0, 2, 1, 3.
                        item.resetState(0)
                    }
                    if (item.isEditorPrePare) {
                        item.resetState(2)
                    }
                    if (item.isSearching) {
                        item.resetState(1)
                    }
                    if (item.isDialPanelSearching){
                        item.resetState(3)
                    }
                }else{
                    transaction.hide(item)
                }

            }
        }
        transaction.commitAllowingStateLoss()

    }

    /**
     * Looks up by the activity's currentImsi, not this fragment's field; it returns null when no
     * fragment has that tag or the fragment is not a BaseFragment.
     */
    val currentFragment: BaseFragment? get() {
        val manager = childFragmentManager
        val beginTransaction = manager.findFragmentByTag((parentActivity as HomeActivity?)?.currentImsi)
        return if (beginTransaction is BaseFragment){
            beginTransaction
        }else
            null
    }



    enum class PagerStatue{
        /**
         * 没有添加过设备
         */
        STATUE_NO_DEVICE,
        /**
         * 没有设备在线
         */
        STATUE_NO_DEVICE_ONLINE,
        /**
         * 添加过设备 在线，但是没有卡
         */
        STATUE_NO_SIMS,
        /**
         * 有设备，在线，有卡
         */
        STATUE_HAD_SIMS,
        /**
         * 有设备，在线，有卡 但是卡都不在线
         */
        STATUE_HAD_SIMS_NO_USED,
        /**
         * 卡片在线
         */
        STATUE_CARDS_ONLINE,
        /**
         * 卡片离线
         */
        STATUE_CARDS_OUTLINE,

    }
}
