/*
 * Drives the plan purchase screen for one device, identified by imei, from loading its plans to
 * payment and the follow-up status check. onCreate registers for events and reads imei and from
 * out of the activity intent; queryDSDSOfferListInfo then loads the plan list into mList and hands
 * it to the view. buyGoodsVo stores the picked plan and calls queryBalance, whose result opens the
 * pay dialog; pay charges for that same goodsVo, can request a renewal, and calls queryBuyEd to
 * show the new subscription state. Each Rx subscription is passed to addSubscribe, and the loading
 * indicator shown by pay is hidden only by queryBuyEd or by a pay error.
 */
package com.lansatra.simbox.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.ixvonia.sdk.common.http.exception.ServerException
import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.business.payment.bean.response.BalanceInfo
import com.lansatra.simbox.business.payment.util.PayUtil
import com.lansatra.simbox.business.subscription.bean.BuyVo
import com.lansatra.simbox.business.subscription.bean.DeviceGoodsVo
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.event.EventUserServicesUpdated
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.http.TsResult
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.SimboxServiceActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SimboxServicePresenter : RxPresenter<SimboxServiceActivity>() {

    val DeviceDetailsActivity = "DeviceDetailsActivity"
    val UserServiceActivity = "UserServiceActivity"


    /**
     * Target device, set by processIntent; it starts as an empty string, not null, so the null
     * check in queryDSDSOfferListInfo does not catch an empty value.
     */
    var imei: String? = ""
    var from: String? = ""
    /**
     * Latest plan list; each load replaces it whole, and the update event passes it to the local
     * query.
     */
    var mList: ArrayList<BuyVo> = arrayListOf()
    /**
     * Plan picked in buyGoodsVo; queryBalance's onNext and pay both dereference it with !!, so a
     * plan must be picked before either runs.
     */
    var goodsVo: GoodsVo? = null

    var hasLoadGoods = false /*是否加载过套餐信息,false表示未加载过*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration comes before processIntent, and only an attached view gives an intent to
        // read; with no view, imei keeps its initial value.
        EventBusUtil.register(this)
        view?.let {
            processIntent(it.intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /*用户服务更新后重新加载数据*/
    fun onEventMainThread(event: EventUserServicesUpdated) {
        showCurrentSubscription()
        view?.showLoading(false, false)
        // Unlike the remote load, this list is stored as delivered, not reversed, and hasLoadGoods
        // is left unchanged.
        UserSubscriptionUtil.queryLocalGoodsList(imei!!, mList, object : Observer<ArrayList<BuyVo>> {

            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onNext(list: ArrayList<BuyVo>) {
                mList = list
                view?.showData(list)
            }

            override fun onError(e: Throwable) {
                view?.hideLoading()
                view?.showErrorLayout();
            }

        })
    }

    fun processIntent(intent: Intent?) {
        if (intent == null) return
        from = intent.getStringExtra("from")
        imei = intent.getStringExtra("imei")
        // The fallback runs only when the extra is absent; an extra that is present but empty
        // skips it and reaches the finish branch below.
        if (imei == null) {
            imei = UserSubscriptionUtil.getCurentBoxImei()
            Timber.d("currentBoxImei=$imei")
        }
        // Covers both null and empty, so a missing current box also closes the screen.
        if (TextUtils.isEmpty(imei)) {
            Timber.d("currentBoxImei= null")
            view?.finish()
        }
    }

    fun queryDSDSOfferListInfo() {
        // Only null is rejected here; an empty imei still goes to the request.
        if (imei == null) {
            view?.showEmpty()
            return
        }

        view?.showLoading(false, false)
        UserSubscriptionUtil.queryGoodsList(imei!!, object : Observer<ArrayList<BuyVo>> {
            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onNext(list: ArrayList<BuyVo>) {
                // Reversed in place before it is stored, so a list [A, B, C] is kept and shown as
                // [C, B, A].
                list.reverse()
                mList = list
                view?.showData(list)
                hasLoadGoods = true
            }

            override fun onError(e: Throwable) {
                view?.hideLoading()
                // Server errors show the server's message, other errors show the generic network
                // text, and both then show the error layout.
                when (e) {
                    is ServerException -> ToastUtils.makeToastOnUIShort(e.message.toString())
                    else -> ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.network_exception))
                }
                view?.showErrorLayout()
            }

            override fun onComplete() {
                view?.hideLoading()
            }

        })
    }

    /*选择购买的套餐*/
    fun buyGoodsVo(goodsVo: GoodsVo?) {
        // A null selection is ignored and no balance query starts.
        goodsVo?.let {
            this.goodsVo = goodsVo
            queryBalance()
        }
    }

    fun showCurrentSubscription() {
        // The format string is filled with an empty argument, and the utility builds the final
        // text from it and imei.
        val text = SimboxApp.getInstance().getString(R.string.current_goods_valid_time, "")
        val goodsName = UserSubscriptionUtil.getServiceStateTextByImei(text, imei)
        view?.showValidPeriod(goodsName)
    }

    fun queryBalance() {
        view?.showLoading(false, false)
        UserSubscriptionUtil.queryBalance(object : Observer<Result<BalanceInfo>> {
            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                view?.hideLoading()
                when (e) {
                    is ServerException -> ToastUtils.makeToastOnUIShort(e.message)
                    else -> view?.toastMsg(SimboxApp.getInstance().getString(R.string.network_exception))
                }
            }

            override fun onComplete() {

            }

            // The loading indicator is hidden here or in onError, since onComplete does nothing.
            override fun onNext(result: Result<BalanceInfo>) {
                view?.hideLoading()
                val balanceInfo = result.data
                // The dialog opens only when imei is non-null, and goodsVo!! throws if no plan was
                // picked.
                imei?.let {
                    view?.showPayDialog(balanceInfo, it, goodsVo!!)
                }
            }


        })
    }


    /**
     * The imei parameter shadows the field for PayUtil and renew, while queryBuyEd checks the
     * state using the field.
     */
    fun pay(activity: Activity?, imei: String, payMethod: String, reFee: Boolean) {
        Timber.d("pay_start_time=${System.currentTimeMillis()}")
        view?.showLoading(false, false)
        PayUtil.pay(activity!!, payMethod, imei, goodsVo!!)
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<Boolean> {

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                // Runs for any emitted Boolean, true or false, and loading stays visible until
                // queryBuyEd ends. The renewal starts after queryBuyEd and its result is only
                // logged.
                override fun onNext(result: Boolean) {
                    queryBuyEd()
                    if (reFee) {
                        UserSubscriptionUtil.renew(goodsVo!!.goodsId!!, imei, object : Observer<TsResult<Any>> {

                            override fun onSubscribe(d: Disposable) {
                                addSubscribe(d)
                            }

                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                                Timber.d("renew_result_error=$e")
                            }

                            override fun onComplete() {
                            }

                            override fun onNext(result: TsResult<Any>) {
                                Timber.d("renew_result=$result")
                            }

                        })
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    // A server error shows its own message; any other error shows the pay-fail
                    // toast.
                    view?.hideLoading()
                    when (e) {
                        is ServerException -> ToastUtils.makeToastOnUIShort(e.message)
                        else -> view?.toastPayFail()
                    }
                }

                override fun onComplete() {

                }
            })
    }

    fun queryBuyEd() {
        UserSubscriptionUtil.queryUserServices(object : Observer<ArrayList<DeviceGoodsVo>> {

            // Hides the loading indicator left on screen by pay.
            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                view?.hideLoading()
                when (e) {
                    is ServerException -> ToastUtils.makeToastOnUIShort(e.message)
                    else -> view?.toastPayFail()
                }
            }

            override fun onNext(list: ArrayList<DeviceGoodsVo>) {
                // The state is looked up by the imei field; the delivered list itself is not read
                // here.
                val state = UserSubscriptionUtil.checkBoxSubscriptionStateByImei(imei)
                Timber.d("checkBoxSubscriptionStateByImei_state = $state")
                // Only these two states open a dialog; any other state shows nothing after
                // payment.
                if (state == UserSubscriptionUtil.SubscriptionSate.HAS_VALID) {
                    view?.showPaySuccessDialogNotActive()
                }
                if (state == UserSubscriptionUtil.SubscriptionSate.NO_VALID_HAS_NOT_AVTIVATED) {
                    view?.showPaySuccessDialogToActivate()
                }
            }

        })
    }


    /**
     * Returns the same field processIntent set, possibly null or empty.
     */
    fun getDeviceImei(): String? {
        return imei
    }


}
