/*
 * Shows the user's membership subscriptions in a list and switches between list, empty and error
 * layouts as the presenter reports results. initView sets up the toolbar, passes the launching
 * intent to the presenter, and attaches an adapter holding an empty list before it asks the
 * presenter to load data. The presenter then drives the screen through the show methods, and
 * showData swaps the whole list into the adapter. The nested adapter picks each row's layout and
 * binding from the item's state string, and it calls back into the same presenter when an inactive
 * item is activated.
 */
package com.lansatra.simbox.view.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.adapter.commonadapter.BaseAdapterHelper
import com.lansatra.simbox.adapter.commonadapter.CommonRecyclerAdapter
import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.SubscriptionActivePresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import kotlinx.android.synthetic.main.activity_user_subscription.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SubscriptionActiveActivity: BaseMvpActivity<SubscriptionActiveActivity, SubscriptionActivePresenter>() {

    var adapter: SubscriptionAdapter? = null

    override fun getPresenterClass(): Class<SubscriptionActivePresenter> {
        return SubscriptionActivePresenter::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back) { onBackPressed() }
        mToolBar.setTitle(R.string.acivity_service)

        // Runs before the adapter exists and before any data is requested, so the presenter has
        // read the intent by the time it loads.
        mPresenter?.processIntent(intent)

        val subscriptionList = arrayListOf<QueryMemberShipVo>()
        // The layout id given here is only a default, because getLayoutResId picks the real layout
        // per item; the presenter is shared so row clicks reach it.
        adapter = SubscriptionAdapter(this, R.layout.activity_user_subscription_item_activated, subscriptionList, mPresenter)
        val layoutManager = LinearLayoutManager(this)
        rvSubscription.setLayoutManager(layoutManager)
        rvSubscription.setHasFixedSize(true)
        rvSubscription.setAdapter(adapter)

        // Requested last, once the adapter is attached; if showData ran while adapter was still
        // null, the safe call would silently drop the list.
        mPresenter?.getDataAndShow()
    }

    /**
     * Looks the view up by id on every call and replaces its whole text, spans included.
     */
    fun showValid(str: SpannableStringBuilder){
        findViewById<TextView>(R.id.tvValidPeriod).text = str
    }

    fun showData(data: List<QueryMemberShipVo>) {
        showDataView()
        // replaceAll swaps the entire contents; an empty list leaves the list visible but blank
        // rather than showing the empty layout.
        adapter?.replaceAll(data)
    }

    fun showDataView(){
        layoutEmpty.visibility = View.GONE
        // The subscribe button just closes this screen; it is wired in both the data and empty
        // states.
        btSubscribe.setOnClickListener { finish() }
        layoutError.visibility = View.GONE
        rvSubscription.visibility = View.VISIBLE
    }

    fun showEmpty() {
        layoutEmpty.visibility = View.VISIBLE
        btSubscribe.setOnClickListener { finish() }
        layoutError.visibility = View.GONE
        rvSubscription.visibility = View.GONE
    }

    fun showErrorLayout(){
        layoutEmpty.visibility = View.GONE
        layoutError.visibility = View.VISIBLE
        // The retry listener is re-set each time the error layout is shown and calls
        // queryUserServices(false), not getDataAndShow.
        request.setOnClickListener { mPresenter?.queryUserServices(false) }
        rvSubscription.visibility = View.GONE
    }

    fun showErrorMsg(msg: String){
        ToastUtils.makeToastOnUIShort(msg)
    }

    fun showActiveSuccessMsg(){
        ToastUtils.makeToastOnUIShort(getString(R.string.active_success))
    }

    fun showHasActivatedMsg(){
        ToastUtils.makeToastOnUIShort(getString(R.string.has_activated_goods))
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_user_subscription
    }

    class SubscriptionAdapter(val mContext: Context, layoutResId: Int, data: MutableList<QueryMemberShipVo>, val mPresenter: SubscriptionActivePresenter?):
        CommonRecyclerAdapter<QueryMemberShipVo>(mContext, layoutResId, data) {

        /**
         * Day precision in the device locale and default time zone, so two instants on the same
         * local calendar day format to the same string.
         */
        val defaultDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        /**
         * VALID, 有效（已激活）
         * INVALID, 无效（已使用完）
         * NOT_ACTIVATED 未激活
         */
        override fun getLayoutResId(item: QueryMemberShipVo, position: Int): Int {
            // VALID and INVALID share the activated layout; NOT_ACTIVATED, any unknown value and a
            // null state all fall to the inactivated layout.
            return when (item.state) {
                "VALID" -> R.layout.activity_user_subscription_item_activated
                "INVALID" -> R.layout.activity_user_subscription_item_activated
                "NOT_ACTIVATED" -> R.layout.activity_user_subscription_item_inactivated
                else -> R.layout.activity_user_subscription_item_inactivated
            }
        }

        /**
         * The branches mirror getLayoutResId, so each state only sets views that exist in the
         * layout chosen for it; helper may be null, hence every call is a safe call.
         */
        override fun onUpdate(helper: BaseAdapterHelper?, item: QueryMemberShipVo, position: Int) {
            when (item.state) {
                "VALID" -> {
                    helper?.setText(R.id.tvTitle, item.goodsName)
                    // expiryDate is read as epoch milliseconds; if it falls on today's local date,
                    // e.g. both format to the same day, the label becomes the today string.
                    var expiredDateStr = defaultDateFormat.format(Date(item.expiryDate))
                    var currentDateStr = defaultDateFormat.format(Date(System.currentTimeMillis()))
                    if (expiredDateStr == currentDateStr){
                        expiredDateStr = mContext.getString(R.string.today)
                    }
                    // expiry dates beyond the end of 2099 are shown as permanent
                    if (item.expiryDate > 4102415999000){
                        expiredDateStr = SimboxApp.getInstance().getString(R.string.forevoer)
                    }
                    // The chosen date text, today text or permanent text is inserted into the
                    // valid-time format string.
                    helper?.setText(R.id.tvGoodsValidTime, mContext.getString(R.string.current_goods_valid_time, expiredDateStr))
                    helper?.setText(R.id.tvActivated, mContext.getString(R.string.subscription_state_activing))
                    helper?.setTextColor(R.id.tvActivated, UserSubscriptionUtil.getColor(mContext, R.color.color_ff1ac0b5))
                }
                "INVALID" -> {
                    helper?.setText(R.id.tvTitle, item.goodsName)
                    // Unlike VALID, this branch has no permanent-date check, so a far-future
                    // expiry is shown as a plain date.
                    var expiredDateStr = defaultDateFormat.format(Date(item.expiryDate))
                    var currentDateStr = defaultDateFormat.format(Date(System.currentTimeMillis()))
                    if (expiredDateStr == currentDateStr){
                        expiredDateStr = mContext.getString(R.string.today)
                    }
                    helper?.setText(R.id.tvGoodsValidTime, mContext.getString(R.string.current_goods_valid_time, expiredDateStr))
                    helper?.setText(R.id.tvActivated, mContext.getString(R.string.subscription_state_used))
                    helper?.setTextColor(R.id.tvActivated, UserSubscriptionUtil.getColor(mContext, R.color.color_ff999999))
                }
                "NOT_ACTIVATED" -> {
                    helper?.setText(R.id.tvTitle, item.goodsName)
                    // The whole item is handed to the presenter when the activate view is tapped.
                    helper?.setOnClickListener(R.id.tvActive) { mPresenter?.activePackage(item) }
                }
                else -> {
                    // Unknown states show only the title on the inactivated layout, with no click
                    // handler.
                    helper?.setText(R.id.tvTitle, item.goodsName)
                }
            }
        }
    }
}
