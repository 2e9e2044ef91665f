/*
 * Fills a ViewPager with one page per SIM whose cardStatus matches the activity's card status,
 * taking its data from DataTransfer. refreshData classifies the device and SIM state and reports
 * it through onPagerStatusChanged. Once a fragment class is bound, it loads the matching SIMs
 * through addPagers, which restores the pager position and reports the current SIM to
 * onPageSelected. The root and toolbar colours follow the card status, blue for 0 and grey
 * otherwise. bindViewPager must run after the view exists, and EventBus events later trigger a
 * refresh or a reposition.
 */
package com.lansatra.simbox.view.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.MainPagerFragmentAdapter
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.events.OnCardStatusRefresh
import com.lansatra.simbox.events.OnPagerPositionRefresh
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.mvp.BasePresenter
import com.lansatra.simbox.mvp.BaseView
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.ToolBar

abstract class MainPagerFragment<V:BaseView,P:BasePresenter<V>>: BaseMvpFragment<V,P>() {

    var adapter: MainPagerFragmentAdapter?=null
    private var pager: ViewPager?=null
    /**
     * Page data in pager order; the page-change listener and onPageSelected index into it by
     * position, so it must stay aligned with the adapter's pages.
     */
    private val sims= mutableListOf<Map<String,String>>()
    private var clazz:Class<BaseFragment>? = null
    var currentImsi:String?=""

    override fun initView(savedInstanceState: Bundle?) {
        changeActionBarColor()
        EventBusUtil.register(this)
    }

    /**
     * Any status other than 0, including a missing HomeActivity, gets the grey scheme; needs a
     * created view and non-null contexts.
     */
    private fun changeActionBarColor(){
        if ((parentActivity as HomeActivity?)!=null&&(parentActivity as HomeActivity?)!!.cardStatus== 0){
            view!!.findViewById<LinearLayout>(R.id.baseViewRoot).setBackgroundColor(ContextCompat.getColor(mContext!!,R.color.blue_text_color))
            view!!.findViewById<ToolBar>(R.id.mToolBar).setBackGround(ContextCompat.getColor(mContext!!,R.color.blue_text_color))
            view!!.findViewById<ToolBar>(R.id.mToolBar).tabStrip.setTabTextColors(ContextCompat.getColor(context!!,R.color.unchecked_text_color)
                    ,ContextCompat.getColor(context!!,R.color.white))
        }else{
            view!!.findViewById<LinearLayout>(R.id.baseViewRoot).setBackgroundColor(ContextCompat.getColor(mContext!!,R.color.action_bar_grey))
            view!!.findViewById<ToolBar>(R.id.mToolBar).setBackGround(ContextCompat.getColor(mContext!!,R.color.action_bar_grey))
            view!!.findViewById<ToolBar>(R.id.mToolBar).tabStrip.setTabTextColors(ContextCompat.getColor(context!!,R.color.unchecked_text_color_grey)
                    ,ContextCompat.getColor(context!!,R.color.white))
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
    }

    /**
     * Wires the adapter, tab strip and page listener before refreshing, so the first addPagers
     * already has a pager; up to four pages on each side of the current page are kept alive.
     */
    fun bindViewPager(viewPager: ViewPager, clazz: Class<BaseFragment>){
        this.pager=viewPager
        this.clazz = clazz
        adapter = MainPagerFragmentAdapter(childFragmentManager,sims,clazz)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 4
        view!!.findViewById<ToolBar>(R.id.mToolBar).tabStrip.setupWithViewPager(viewPager,true)
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                this@MainPagerFragment.onPageSelected(position,sims[position])
            }
        })
        refreshData()
    }

    private fun addPagers(sims: MutableList<Map<String,String>>) {
        //清除以前的数据 并刷新
        val needFilter = adapter!!.needFilter(sims)
        this.sims.clear()
        this.sims.addAll(sims)
        adapter?.addPagers(sims)

        if (needFilter){
            setCurrentSim()
            return
        }
        view!!.findViewById<ToolBar>(R.id.mToolBar).tabStrip.visibility = if ((this.sims.isEmpty())) View.GONE else View.VISIBLE
        adapter?.notifyDataSetChanged()
        with((parentActivity as HomeActivity?)?.curPagerPosition!!){
            changePagerPosition(this)
        }
        setCurrentSim()

    }

    private fun setCurrentSim(){
        if (sims.isEmpty()) {
            return
        }
        var curPagerPosition = pager?.currentItem!!
        // Falls back to page 0 when the current item is past the page count, e.g. item 3 with 2
        // pages selects 0.
        if ((curPagerPosition) >= pager?.adapter?.count!!) {
            curPagerPosition = 0
        }
        onPageSelected(curPagerPosition,sims[curPagerPosition])
    }

    /**
     * Takes the IMSI from the stored list at position rather than from the passed map; subclasses
     * override this to react to selection.
     */
    open fun onPageSelected(position: Int, sim: Map<String,String?>){
        currentImsi = sims[position]["imsi"]
    }

    /**
     * Decision order: no devices, then no online device, then no SIM matching the card status
     * (viewing offline cards switches the activity back to status 0 instead of reporting NO_SIMS),
     * else HAD_SIMS. Pages load only after bindViewPager has set clazz.
     */
    fun refreshData(){
        if (DataTransfer.devices.isEmpty()){
            onPagerStatusChanged(PagerStatue.STATUE_NO_DEVICE)
        }else{
             if (!existOnLineDevices()){
                onPagerStatusChanged(PagerStatue.STATUE_NO_DEVICE_ONLINE)
            }else{
                with(getUsedSims(true)){
                    if (isEmpty()){
                        if ((parentActivity as HomeActivity?)!=null&&(parentActivity as HomeActivity?)!!.cardStatus== 1){
                            (parentActivity as HomeActivity?)?.updateCardStatus(0)
                        }else {
                            onPagerStatusChanged(PagerStatue.STATUE_NO_SIMS)
                        }
                    }else{
                        onPagerStatusChanged(PagerStatue.STATUE_HAD_SIMS)
                        if (clazz!=null){
                            onPagerStatusChanged(
                                    if ((parentActivity as HomeActivity?)!=null&&(parentActivity as HomeActivity?)!!.cardStatus== 0){
                                        PagerStatue.STATUE_CARDS_ONLINE
                                    }else{
                                        PagerStatue.STATUE_CARDS_OUTLINE
                                    }
                            )
                            addPagers(this)
                        } else {}

                    }
                }
            }
        }
    }


    private fun existOnLineDevices():Boolean{
        // A device counts as online only when deviceSipState equals "1".
        return DataTransfer.devices.count { it["deviceSipState"]=="1" }!=0
    }


    private fun getUsedSims(used:Boolean):MutableList<Map<String,String>>{
        val list = mutableListOf<Map<String,String>>()
            DataTransfer.sims.forEach {
                // Without a HomeActivity the comparison target is null, so only maps lacking a
                // cardStatus entry match.
                if (it["cardStatus"] ==
                        (parentActivity as HomeActivity?)?.cardStatus?.toString()){
                    list.add(it)
                }
            }

        return list
    }

    /**
     * Re-reads the activity's stored position, which must be non-null.
     */
    fun onEventMainThread(onPagerPositionRefresh: OnPagerPositionRefresh){
        with((parentActivity as HomeActivity?)?.curPagerPosition!!){
            changePagerPosition(this)
        }
    }

    fun onEventMainThread(onCardStatusRefresh: OnCardStatusRefresh){
        //卡状态切换，在线 离线
        refreshData()
    }

    /**
     * Ignored before bindViewPager or with no SIMs; a position greater than sims.size becomes
     * sims.size - 1, e.g. 5 with 3 SIMs selects page 2.
     */
    private fun changePagerPosition(position: Int){
        if (pager!=null&&sims.isNotEmpty()){
            pager!!.setCurrentItem(if (position>sims.size) sims.size-1 else position,false)
        }
    }

    fun changeCardStatus(status: Int){
        val list = mutableListOf<Map<String,String>>()
        for ( item in DataTransfer.sims){
            if (item["cardStatus"]==status.toString())
                list.add(item)
        }
        // Refuses to switch to the offline view (1) when no SIM has that status; status 0 always
        // goes to the activity.
        if ((status== 1)&&list.isEmpty()){
            ToastUtils.showShort(R.string.divider_card_outline_none)
            return
        }
        (parentActivity as HomeActivity?)?.updateCardStatus(status)
    }

    open fun onPagerStatusChanged(status: PagerStatue){
        // Only the card-status states recolour the bars; subclasses handle the rest.
        if (status== PagerStatue.STATUE_CARDS_ONLINE||status== PagerStatue.STATUE_CARDS_OUTLINE){
            changeActionBarColor()
        }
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
         * 卡片在线
         */
        STATUE_CARDS_ONLINE,
        /**
         * 卡片离线
         */
        STATUE_CARDS_OUTLINE,

    }
}
