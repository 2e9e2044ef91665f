/*
 * Shows a list of goods for a device, lets the user select one, and starts buying or renewing it.
 * The activity adds a tip header and a buy-button footer to the list, then asks the presenter for
 * the current subscription and the offer list. The presenter reports back through showData,
 * showEmpty, showErrorLayout, showValidPeriod, showPayDialog and the pay-success methods.
 * GoodsAdapter holds the selected position, and drawing the selected row calls showBuyButton,
 * which sets the footer button and the reFee flag. Tapping the button sends the selected goods to
 * the presenter, and the pay dialog later calls presenter.pay with the chosen method and reFee.
 */
package com.lansatra.simbox.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.commonadapter.BaseAdapterHelper
import com.lansatra.simbox.adapter.commonadapter.CommonAdapter
import com.lansatra.simbox.business.payment.bean.response.BalanceInfo
import com.lansatra.simbox.business.subscription.bean.BuyVo
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.SimboxServicePresenter
import com.lansatra.simbox.util.CurrencyUtil
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.custom.ToolBar
import com.lansatra.simbox.view.dialog.PayDialogUtil
import kotlinx.android.synthetic.main.activity_subscription.*
import kotlinx.android.synthetic.main.activity_subscription_buy_button.view.*

class SimboxServiceActivity : BaseMvpActivity<SimboxServiceActivity, SimboxServicePresenter>() {
    // Set once in initView. GoodsAdapter calls back into this activity to redraw rows and the buy
    // button.
    var adapter: GoodsAdapter? = null
    // Footer view of the list that holds btBuy. showBuyButton restyles it whenever the selected
    // row is drawn.
    var buyButton: View? = null
    // True only while the selected item is buyEdAndActivated. It is passed to presenter.pay, which
    // makes a purchase a renewal.
    var reFee = false

    override fun getPresenterClass(): Class<SimboxServicePresenter> {
        return SimboxServicePresenter::class.java
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_subscription
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back) { onBackPressed() }
        mToolBar.setTitle(R.string.simbox_service)

        // The loading, empty and error states handled by varyViewHelper are bound to the list
        // view.
        varyViewHelper?.bindView(lvSubscription)
        val data = mutableListOf<BuyVo>()
        adapter = GoodsAdapter(this, data)
        // The header and footer are inflated with no parent and added before the adapter is set.
        // On older platform versions, adding a header after setAdapter throws. The header occupies
        // list index 0, which refreshLvPosition allows for.
        @SuppressLint("InflateParams")
        val tipView = layoutInflater.inflate(R.layout.activity_subscription_lv_tip, null)
        lvSubscription.addHeaderView(tipView)
        buyButton = layoutInflater.inflate(R.layout.activity_subscription_buy_button, null)
        lvSubscription.addFooterView(buyButton)
        lvSubscription.adapter = adapter
        // Data layout stays hidden until showDataView runs.
        layoutData.visibility = View.GONE
        layoutUserSubscribe.setOnClickListener { toSubscriptionPage() }

        buyButton?.btBuy?.setOnClickListener {
            // Sends whichever row is selected. That is the first item (index 0) until the user
            // taps another.
            mPresenter?.buyGoodsVo(adapter?.getSelectGood())
        }
        // Both requests are issued once here. Results arrive later through the show* callbacks.
        mPresenter?.showCurrentSubscription()
        mPresenter?.queryDSDSOfferListInfo()
    }

    fun showValidPeriod(str: CharSequence) {
        tvValidPeriod.text = str
    }

    fun showDataView() {
        layoutEmpty.visibility = View.GONE
        // The subscribe button only closes this screen when data is present. showEmpty hides it
        // instead.
        btSubscribe.setOnClickListener { finish() }
        layoutError.visibility = View.GONE
        layoutData.visibility = View.VISIBLE
        layoutUserSubscribe.isClickable = true
    }

    fun showEmpty() {
        layoutEmpty.visibility = View.VISIBLE
        btSubscribe.visibility = View.GONE
        layoutError.visibility = View.GONE
        layoutData.visibility = View.GONE
        layoutUserSubscribe.isClickable = false
    }

    fun showErrorLayout() {
        layoutEmpty.visibility = View.GONE
        layoutError.visibility = View.VISIBLE
        // Retry simply reissues the offer-list query. A success then lands in showData.
        request.setOnClickListener { mPresenter?.queryDSDSOfferListInfo() }
        layoutData.visibility = View.GONE
        layoutUserSubscribe.isClickable = false
    }

    fun toSubscriptionPage() {
        val intent = Intent(mActivity, SubscriptionActiveActivity::class.java)
        // The device IMEI comes from the presenter, not from this activity.
        intent.putExtra("imei", mPresenter?.getDeviceImei())
        readyGo(intent)
    }

    fun toastMsg(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }

    fun toastPayFail() {
        ToastUtils.makeToastOnUIShort(getString(R.string.pay_failed))
    }

    fun showData(data: MutableList<BuyVo>?) {
        Timber.d("showData")
        // Null and empty lists both lead to the empty layout. The adapter keeps its previous rows
        // in that case.
        if (data == null || data.size == 0) showEmpty()
        else {
            showLoading(false, false)
            showDataView()
            // replaceAll refreshes the rows. selectPosition is not reset, so it keeps pointing at
            // the same index in the new data.
            adapter?.replaceAll(data)
            hideLoading()
        }
    }

    fun showPaySuccessDialogToActivate() {
        PayDialogUtil.showPaySuccessDialogToActivate(mActivity, false,
                object : PayDialogUtil.OnPaySuccessListener {
                    override fun onClick() {
                        toSubscriptionPage()
                    }
                })
        // After a purchase, the footer button is re-evaluated from the selected item's buySate so
        // its label and enablement match.
        showBuyButton(this.adapter?.getItem(adapter?.selectPosition!!)?.buySate)
    }

    fun showPaySuccessDialogNotActive() {
        PayDialogUtil.createPaySuccessNotToActiveDialog(mActivity, false)
        showBuyButton(this.adapter?.getItem(adapter?.selectPosition!!)?.buySate)
    }

    fun showPayDialog(balanceInfo: BalanceInfo?, imei: String, goodsVo: GoodsVo) {
        val payClickListener =
                object : PayDialogUtil.OnPayClickListener {
                    override fun onClick(payMethod: String?) {
                        // Balance payment adds a confirm step before paying. Every other method
                        // goes straight to presenter.pay.
                        if (payMethod == "ACCOUNT_AMOUNT")
                            PayDialogUtil.createBalancePayConfirmDialog(mActivity, goodsVo,
                                    object : PayDialogUtil.OnPayConfirmListener {
                                        override fun onClick() {
                                            mPresenter?.pay(mActivity as Activity, imei, payMethod, reFee)
                                        }
                                    })
                        else
                            mPresenter?.pay(mActivity as Activity, imei, payMethod!!, reFee)
                    }
                }

        // First argument: whether the balance is at least the price. Second: whether the price is
        // non-zero. For a price of 500, compareTo gives 1, then 1.compareTo(0) is 1, so the result
        // is true. For 0 it gives 0, so false. Throws if balanceInfo or its balance is null.
        PayDialogUtil.createPayDialog(
                balanceInfo?.balance!! >= goodsVo.goodsPrice!!.toDouble(),
                goodsVo.goodsPrice!!.toDouble().compareTo(0).compareTo(0) != 0,
                mActivity, payClickListener)
    }

    // Row adapter that tracks a single selected row and redraws only the affected rows instead of
    // the whole list.
    class GoodsAdapter(var mContext: Context, layoutResId: Int, data: MutableList<BuyVo>) : CommonAdapter<BuyVo>(mContext, layoutResId, data) {
        var prePosition: Int = 0// 上次选中的位置
        var selectPosition: Int = 0// 当前选中的位置
        val view: SimboxServiceActivity

        init {
            // The context must be a SimboxServiceActivity, or construction throws
            // ClassCastException.
            view = mContext as SimboxServiceActivity
        }

        constructor(context: Context, data: MutableList<BuyVo>) : this(context, R.layout.activity_subscription_item, data)

        override fun onUpdate(helper: BaseAdapterHelper?, item: BuyVo, position: Int) {
            Timber.d("$item")
            helper?.setText(R.id.tvGoodsName, item.goodsVo?.goodsName)
            helper?.setText(R.id.tvDesc, item.goodsVo?.attrMap?.get("pkDesc"))
            helper?.setText(R.id.tvPriceSymbol, CurrencyUtil.getSymbol(item.goodsVo?.currencyType))
            // Price is stored in hundredths and shown with two decimals. For example, 1999
            // displays as 19.99, and a null price displays as 0.00.
            val price = if (item.goodsVo?.goodsPrice == null) 0.0 else item.goodsVo?.goodsPrice!!.toDouble() / 100
            helper?.setText(R.id.tvPrice, String.format("%.2f", price))

            helper?.setOnClickListener(R.id.itemRoot) {
                // Saving the old index first lets both the previous and the new row be repainted.
                // The old row loses its highlight and the new one gains it.
                prePosition = selectPosition
                selectPosition = position
                view.refreshLvPosition(prePosition)
                view.refreshLvPosition(selectPosition)
            }
            // Runs for every bound row. So the footer button also updates whenever the selected
            // row scrolls into view and is rebound.
            refreshItem(helper, item, position)
        }

        @Suppress("DEPRECATION")
        fun refreshItem(helper: BaseAdapterHelper?, item: BuyVo?, position: Int) {
            if (item == null) return
            // Only the selected row drives showBuyButton. Its background depends on buySate: gray
            // when bought but not activated, normal otherwise. Unselected rows get the white
            // background with accent-colored price.
            if (selectPosition == position) {
                val buySate = item.buySate
                Timber.d("getBuySate=$buySate")
                view.showBuyButton(buySate)
                if (buySate == BuyVo.BuySate.buyEdAndActivated) {
                    helper?.setBackground(R.id.itemRoot, getDrawable(mContext, R.drawable.btn_normal))
                    helper?.setTextColor(R.id.tvGoodsName, getColor(mContext, R.color.white))
                    helper?.setTextColor(R.id.tvDesc, getColor(mContext, R.color.white))
                    helper?.setTextColor(R.id.tvPriceSymbol, getColor(mContext, R.color.white))
                    helper?.setTextColor(R.id.tvPrice, getColor(mContext, R.color.white))
                } else if (buySate == BuyVo.BuySate.buyEdAndNotActivated) {
                    helper?.setBackground(R.id.itemRoot, getDrawable(mContext, R.drawable.btn_gray))
                    helper?.setTextColor(R.id.tvGoodsName, getColor(mContext, R.color.color_ff333333))
                    helper?.setTextColor(R.id.tvDesc, getColor(mContext, R.color.color_ff333333))
                    helper?.setTextColor(R.id.tvPriceSymbol, getColor(mContext, R.color.color_ff333333))
                    helper?.setTextColor(R.id.tvPrice, getColor(mContext, R.color.color_ff333333))
                } else {
                    helper?.setBackground(R.id.itemRoot, getDrawable(mContext, R.drawable.btn_normal))
                    helper?.setTextColor(R.id.tvGoodsName, getColor(mContext, R.color.white))
                    helper?.setTextColor(R.id.tvDesc, getColor(mContext, R.color.white))
                    helper?.setTextColor(R.id.tvPriceSymbol, getColor(mContext, R.color.white))
                    helper?.setTextColor(R.id.tvPrice, getColor(mContext, R.color.white))
                }
            } else {
                helper?.setBackground(R.id.itemRoot, getDrawable(mContext, R.drawable.btn_white))
                helper?.setTextColor(R.id.tvGoodsName, getColor(mContext, R.color.color_ff333333))
                helper?.setTextColor(R.id.tvDesc, getColor(mContext, R.color.color_ff333333))
                helper?.setTextColor(R.id.tvPriceSymbol, getColor(mContext, R.color.color_ff1ac0b5))
                helper?.setTextColor(R.id.tvPrice, getColor(mContext, R.color.color_ff1ac0b5))
            }
        }

        fun getSelectGood(): GoodsVo? {
            // Reads getData() at selectPosition directly, so the data must contain that index.
            return getData()[selectPosition].goodsVo
        }

        fun getDrawable(context: Context, @DrawableRes id: Int): Drawable {
            // Themed lookup is used where the platform offers it, and the older call otherwise.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.resources.getDrawable(id, context.theme)
            } else {
                context.resources.getDrawable(id)
            }
        }

        fun getColor(context: Context, @ColorRes id: Int): Int {
            // Same API-level choice as getDrawable, at a different threshold.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(id, context.theme)
            } else {
                context.resources.getColor(id)
            }
        }
    }

    fun refreshLvPosition(position: Int) {
        try {
            // Maps an adapter position to a visible child index. With the header visible
            // (firstPosition 0), item 2 is child 3. With firstPosition 3, item 2 is child 0.
            val firstPosition = lvSubscription.firstVisiblePosition
            // +1 skips the list header view
            val listPosition = position - firstPosition + 1
            val childCount = lvSubscription.childCount
            // Rows off screen are skipped. They are redrawn by onUpdate when they scroll back into
            // view.
            if (listPosition < 0 || listPosition >= childCount) return
            val childAt = lvSubscription.getChildAt(listPosition)
            // The row's tag is the BaseAdapterHelper holder from the common adapter. Any exception
            // here, a failed cast included, is only printed.
            val holder: BaseAdapterHelper = childAt.tag as BaseAdapterHelper
            adapter?.refreshItem(holder, adapter?.getItem(position), position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showBuyButton(state: Int?) {
        Timber.d("showBuyButton_state=$state")
        // Only buyEdAndActivated turns the button into renewal. buyEdAndNotActivated disables it,
        // and all other states, null included, show an enabled buy-now button.
        when {
            state == BuyVo.BuySate.buyEdAndActivated -> {
                buyButton?.btBuy?.text = mContext.getString(R.string.renewal_fee)
                buyButton?.btBuy?.isClickable = true
                buyButton?.btBuy?.setBackgroundResource(R.drawable.btn)
                reFee = true
            }
            state == BuyVo.BuySate.buyEdAndNotActivated -> {
                buyButton?.btBuy?.isClickable = false
                buyButton?.btBuy?.text = mContext.getString(R.string.but_now)
                buyButton?.btBuy?.setBackgroundResource(R.drawable.btn_gray)
                reFee = false
            }
            state == BuyVo.BuySate.notBuy -> {
                buyButton?.btBuy?.text = mContext.getString(R.string.but_now)
                buyButton?.btBuy?.isClickable = true
                buyButton?.btBuy?.setBackgroundResource(R.drawable.btn)
                reFee = false
            }
            state == BuyVo.BuySate.normal -> {
                buyButton?.btBuy?.text = mContext.getString(R.string.but_now)
                buyButton?.btBuy?.isClickable = true
                buyButton?.btBuy?.setBackgroundResource(R.drawable.btn)
                reFee = false
            }
            else -> {
                buyButton?.btBuy?.text = mContext.getString(R.string.but_now)
                buyButton?.btBuy?.isClickable = true
                buyButton?.btBuy?.setBackgroundResource(R.drawable.btn)
                reFee = false
            }
        }
    }

}
