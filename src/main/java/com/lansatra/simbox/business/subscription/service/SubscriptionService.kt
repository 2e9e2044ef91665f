/*
 * Wraps the subscription HTTP API in two styles. Methods ending in Observable build a request and
 * return the filtered stream, and the caller schedules it and subscribes. The other methods
 * subscribe themselves, apply RxUtil.ioMain() and relay each event to an Observer the caller
 * supplies. In those relaying methods a ServerException reaches the caller unchanged, while any
 * other error becomes a plain Exception carrying the localized network_exception text, so its
 * original cause is lost. Some flows chain requests or merge server data with the box IMEIs and
 * stored services held by UserSubscriptionUtil, and queryUserServices writes its merged result
 * back there.
 */
package com.lansatra.simbox.business.subscription.service

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.response.NetDeviceInfo
import com.ixvonia.sdk.common.http.exception.ServerException
import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.business.payment.bean.request.QueryBalanceInfoRequest
import com.lansatra.simbox.business.payment.bean.response.BalanceInfo
import com.lansatra.simbox.business.subscription.api.SubscriptionApi
import com.lansatra.simbox.business.subscription.bean.BuyVo
import com.lansatra.simbox.business.subscription.bean.DeviceGoodsVo
import com.lansatra.simbox.business.subscription.bean.request.ActivationRequest
import com.lansatra.simbox.business.subscription.bean.request.ActivePackageRequest
import com.lansatra.simbox.business.subscription.bean.request.CreateDSDSOrderRequest
import com.lansatra.simbox.business.subscription.bean.request.NewActivationRequest
import com.lansatra.simbox.business.subscription.bean.request.OrderItemVo
import com.lansatra.simbox.business.subscription.bean.request.QueryDSDSOfferListInfoRequest
import com.lansatra.simbox.business.subscription.bean.request.QueryDeviceListRequest
import com.lansatra.simbox.business.subscription.bean.request.QueryMemberShipRequest
import com.lansatra.simbox.business.subscription.bean.request.RenewRequest
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.bean.response.OrderVo
import com.lansatra.simbox.business.subscription.bean.response.PageData
import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo
import com.lansatra.simbox.business.subscription.event.EventUserServicesUpdated
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.http.BaseHttpUtil
import com.lansatra.simbox.http.HttpUrl
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.http.TsResult
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Timber
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.util.ArrayList

/**
 * Keeps no per-call state; api is the only member shared between calls, so methods need no setup
 * or ordering before use.
 */
object SubscriptionService {

    /**
     * Created when the object is first used. Because it is a var, every method reads whichever
     * instance is assigned at the moment of the call.
     */
    var api: SubscriptionApi = RxUtil.createService(SubscriptionApi::class.java)

    /**
     * Sends a QueryDSDSOfferListInfoRequest with no fields set. The stream has no schedulers and
     * no error mapping, so the subscriber must provide both.
     */
    fun queryDSDSOfferListInfoObservable(): Observable<Result<PageData<GoodsVo>>> {
        return api.queryDSDSOfferListInfo(QueryDSDSOfferListInfoRequest()).map(
            RxUtil.filterResult()
        )
    }

    fun queryMemberShipObservable(imei: String?): Observable<Result<List<QueryMemberShipVo>>> {
        // A null imei is passed through unchanged. queryMemberShipObservableAll sends the same
        // request type with imei left at its default.
        return api.queryMemberShip(QueryMemberShipRequest().apply {
            this.imei = imei
        }).map(
            RxUtil.filterResult()
        )
    }

    fun queryMemberShipObservableAll(): Observable<Result<List<QueryMemberShipVo>>> {
        return api.queryMemberShip(QueryMemberShipRequest()).map(
            RxUtil.filterResult()
        )
    }

    /**
     * The single goodsId is wrapped in one OrderItemVo, so each call orders exactly one goods
     * item.
     */
    fun createDSDSOrderObservable(goodsId: String, currencyType: String, payMethod: String,imei: String): Observable<Result<OrderVo>> {
        return api.createDSDSOrder(
            CreateDSDSOrderRequest().apply {
                this.orderItemVo = OrderItemVo().apply {
                    this.goodsId = goodsId
                }
                this.payMethod = payMethod
                this.currencyType = currencyType
                this.imei = imei
            }
        ).map(
            RxUtil.filterResult()
        )
    }

    fun activePackageObservable(
        imei: String?, orderRelationId: String
    ): Observable<Result<Any>> {
        return api.activePackage(
            ActivePackageRequest().apply {
                this.orderRelationId = orderRelationId
            }
        ).map(
            RxUtil.filterResult()
        )
    }

    /**
     * Unlike activePackageObservable, this targets the URL from HttpUrl.getActivationUrl(). It
     * sends the order relation id as offerInstId and imei as baseImei, and its TsResult passes
     * through RxUtil.filterTsResult() instead of filterResult().
     */
    fun activationPackageObservable(
        imei: String?,
        orderRelationId: String
    ): Observable<TsResult<Any>> {
        return api.activation(
            HttpUrl.getActivationUrl(), ActivationRequest().apply {
                this.offerInstId = orderRelationId
                this.baseImei = imei
            }
        ).map(
            RxUtil.filterTsResult()
        )
    }

    /**
     * 查询产品列表
     */
    fun queryDSDSOfferListInfo(observer: Observer<Result<PageData<GoodsVo>>>) {
        val param = QueryDSDSOfferListInfoRequest()
        Timber.d("queryDSDSOfferListInfo_param=$param")
        // Same request as queryDSDSOfferListInfoObservable, but subscribed here. The Disposable
        // passed to the caller's onSubscribe is the only way for the caller to cancel it.
        api.queryDSDSOfferListInfo(param).map(RxUtil.filterResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<Result<PageData<GoodsVo>>> {
                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onNext(result: Result<PageData<GoodsVo>>) {
                    observer.onNext(result)
                }

                override fun onError(e: Throwable) {
                    // Only a ServerException keeps its own message. Anything else is reported as a
                    // new Exception with the localized network_exception text and no cause. The
                    // other relaying methods below repeat this mapping.
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    /**
     * 获取设备套餐信息接口
     */
    fun queryMemberShip(
        imei: String?,
        observer: Observer<Result<List<QueryMemberShipVo>>>
    ) {
        // The caller's Observer is required and receives every callback, starting with
        // onSubscribe.
        val param = QueryMemberShipRequest().apply {
            this.imei = imei
        }
        Timber.d("queryMemberShip_param=$param")
        api.queryMemberShip(param).map(RxUtil.filterResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<Result<List<QueryMemberShipVo>>> {
                override fun onNext(result: Result<List<QueryMemberShipVo>>) {
                    observer.onNext(result)
                }

                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onError(e: Throwable) {
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    /**
     * Uses the payment module's QueryBalanceInfoRequest but sends it through the subscription api.
     * The request carries no fields.
     */
    fun queryBalance(observer: Observer<Result<BalanceInfo>>) {
        val param = QueryBalanceInfoRequest()
        Timber.d("queryBalanceInfoRequest_param=$param")
        api.queryBalanceInfoRequest(param).map(RxUtil.filterResult()).compose(RxUtil.ioMain())
            .subscribe(object : Observer<Result<BalanceInfo>> {
                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onNext(result: Result<BalanceInfo>) {
                    observer.onNext(result)
                }

                override fun onError(e: Throwable) {
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    /**
     * This overload leaves imei unset, matching queryMemberShipObservableAll and the request that
     * queryUserServices sends.
     */
    fun queryMemberShip(
        observer: Observer<Result<List<QueryMemberShipVo>>>
    ) {
        val param = QueryMemberShipRequest()
        Timber.d("queryMemberShip_param=$param")
        api.queryMemberShip(param).map(RxUtil.filterResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<Result<List<QueryMemberShipVo>>> {
                override fun onNext(result: Result<List<QueryMemberShipVo>>) {
                    observer.onNext(result)
                }

                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onError(e: Throwable) {
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    /**
     * 订单创建
     */
    fun createDSDSOrder(
        goodsId: String, currencyType: String, payMethod: String, imei: String,
        observer: Observer<Result<OrderVo>>
    ) {
        // Built the same way as in createDSDSOrderObservable. The whole request, imei included, is
        // written to the debug log on the next line.
        val param = CreateDSDSOrderRequest().apply {
            this.orderItemVo = OrderItemVo().apply {
                this.goodsId = goodsId
            }
            this.payMethod = payMethod
            this.currencyType = currencyType
            this.imei = imei
        }
        Timber.d("createDSDSOrder_param=$param")
        api.createDSDSOrder(param).map(RxUtil.filterResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<Result<OrderVo>> {
                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onNext(result: Result<OrderVo>) {
                    observer.onNext(result)
                }

                override fun onError(e: Throwable) {
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    /**
     * 激活订阅接口
     */
    fun activePackage(
        imei: String?, orderRelationId: String,
        observer: Observer<TsResult<Any>>
    ) {
        val param = ActivePackageRequest().apply {
            this.orderRelationId = orderRelationId
        }
        Timber.d("activePackage_param=$param")
        api.activePackage(param).map(RxUtil.filterResult())
            .flatMap {
                // orderRelationId is reused as offerInstId, tying the activation to the package
                // order just handled.
                val param2 = ActivationRequest().apply {
                    this.offerInstId = orderRelationId
                    this.baseImei = imei
                }
                Timber.d("activation_param=$param2")
                api.activation(HttpUrl.getActivationUrl(), param2)
            }
            .map(RxUtil.filterTsResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<TsResult<Any>> {
                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                // The caller sees only the activation TsResult; the package response is consumed
                // by flatMap and never relayed.
                override fun onNext(result: TsResult<Any>) {
                    observer.onNext(result)
                }

                override fun onError(e: Throwable) {
                    // Errors from either the package request or the activation request arrive here
                    // and get the same mapping.
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    fun queryDeviceList(
        observer: Observer<Result<List<NetDeviceInfo>>>
    ) {
        val param = QueryDeviceListRequest()
        Timber.d("queryDeviceList_param=$param")
        // Fetches the device list with an empty QueryDeviceListRequest and relays it with the
        // usual error mapping.
        api.queryDeviceList(param).map(RxUtil.filterResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<Result<List<NetDeviceInfo>>> {
                override fun onNext(result: Result<List<NetDeviceInfo>>) {
                    observer.onNext(result)
                }

                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onError(e: Throwable) {
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    fun newActivation(
        imei: String?,
        orderRelationId: String,
        observer: Observer<Result<Any>>
    ) {
        val param = ActivePackageRequest().apply {
            this.orderRelationId = orderRelationId
        }
        Timber.d("activePackage_param=$param")
        // Unlike activePackage, the caller's observer receives the package Result itself. The
        // activation is started afterwards, and its outcome never reaches that observer.
        api.activePackage(param).map(RxUtil.filterResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<Result<Any>> {
                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onNext(result: Result<Any>) {
                    observer.onNext(result)
                    // Runs after the result is relayed, so a failure in this second request cannot
                    // change what the caller already received. A package error skips it entirely.
                    newActivationVoip(imei, orderRelationId)
                }

                override fun onError(e: Throwable) {
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    fun newActivationVoip(imei: String?, orderRelationId: String) {
        val param = NewActivationRequest().apply {
            this.offerInstId = orderRelationId
            this.baseImei = imei
        }
        Timber.d("activation_param=$param")
        // Targets the host in Constants.environment.voipIP rather than HttpUrl.getActivationUrl().
        // With no caller observer, success and failure are only logged.
        api.newActivation(Constants.environment.voipIP + "/tss/package/activation", param)
            .map(RxUtil.filterTsResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<TsResult<Any>> {
                override fun onComplete() {
                }

                // The Disposable is discarded, so this request cannot be cancelled once started.
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(result: TsResult<Any>) {
                    Timber.d("newActivationVoip_result=$result")
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    Timber.d("newActivationVoip_result_error=$e")
                }
            })
    }

    fun renew(offerInstId: String, baseImei: String, observer: Observer<TsResult<Any>>) {
        val param = RenewRequest().apply {
            this.offerInstId = offerInstId
            this.baseImei = baseImei
        }
        Timber.d("renew_param=$param")
        // Also addressed to the voipIP host with the path appended. The caller's observer gets the
        // TsResult after RxUtil.filterTsResult(), with the usual error mapping.
        api.renew(Constants.environment.voipIP + "/tss/package/renew", param)
            .map(RxUtil.filterTsResult())
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<TsResult<Any>> {
                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onNext(result: TsResult<Any>) {
                    observer.onNext(result)
                }

                override fun onError(e: Throwable) {
                    if (e is ServerException) {
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }

    // ====================业务=========================

    /**
     * 查询用户的服务包数据
     */
    fun queryUserServices(observer: Observer<ArrayList<DeviceGoodsVo>>?) {
        var needRetry: Boolean = true
        val param = QueryMemberShipRequest()
        Timber.d("queryMemberShip_param=$param")
        api.queryMemberShip(param)
            .map(RxUtil.filterResult())
            .map(object : Function<Result<List<QueryMemberShipVo>>, ArrayList<DeviceGoodsVo>> {
                override fun apply(t: Result<List<QueryMemberShipVo>>): ArrayList<DeviceGoodsVo> {
                    val boxAndGoodsVos = ArrayList<DeviceGoodsVo>()
                    Timber.d("queryDeviceListAndGoods_result=$t")
                    // Output follows the order of the stored box IMEIs, not the order of the
                    // server list. If no IMEIs are stored, the result is an empty list and that
                    // empty list is still saved.
                    val devices = UserSubscriptionUtil.getBoxImeis()
                    if (devices != null && devices.size != 0) {
                        devices.forEach {
                            // Null IMEI entries are skipped. A duplicated IMEI yields two entries
                            // holding the same memberships.
                            it?.apply device@{
                                val deviceGoodsVos = ArrayList<QueryMemberShipVo>()
                                t.data?.apply {
                                    if (this.isNotEmpty()) {
                                        this.forEach {
                                            // Matching ignores case. For example, box IMEIs
                                            // ["AB1", "cd2"] and memberships with imei "ab1",
                                            // "AB1" and "ef3" give AB1 with two memberships, cd2
                                            // with none, and ef3 dropped.
                                            if (this@device.equals(it.imei, ignoreCase = true)) {
                                                Timber.d("queryDeviceListAndGoods_device_iemi=${this@device}")
                                                Timber.d("queryDeviceListAndGoods_equals=$it")
                                                deviceGoodsVos.add(it)
                                            }
                                        }
                                    }
                                }
                                // Every box gets an entry even when nothing matched, so the list
                                // size equals the number of non-null stored IMEIs.
                                boxAndGoodsVos.add(DeviceGoodsVo(this, deviceGoodsVos))
                            }
                        }
                    }
                    // Saved before the result is emitted, so code reacting to
                    // EventUserServicesUpdated can read the new data from UserSubscriptionUtil.
                    UserSubscriptionUtil.saveUserServicesData(boxAndGoodsVos)
                    return boxAndGoodsVos
                }
            })
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<ArrayList<DeviceGoodsVo>> {
                override fun onComplete() {
                    observer?.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    // The observer may be null. The query still runs, saves and posts the event,
                    // so callers can refresh stored data without listening.
                    observer?.onSubscribe(d)
                }

                override fun onNext(t: ArrayList<DeviceGoodsVo>) {
                    // The event is posted before the caller's onNext and only on success.
                    EventBusUtil.post(EventUserServicesUpdated())
                    Timber.d("home_queryBoxAndGoods_data=$t")
                    observer?.onNext(t)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    if (!needRetry) {
                        needRetry = false
                    } else {
                        if (e is ServerException) {
                            observer?.onError(e)
                        } else {
                            observer?.onError(
                                Exception(
                                    SimboxApp.getInstance()
                                        .getString(R.string.network_exception)
                                )
                            )
                        }
                    }
                }
            })
    }

    fun queryGoodsList(imei: String, observer: Observer<ArrayList<BuyVo>>) {
        val param = QueryDSDSOfferListInfoRequest()
        Timber.d("queryDSDSOfferListInfo_param=$param")
        // Returns one BuyVo per goods item, pairing each item with what
        // UserSubscriptionUtil.getSame finds in the stored services for this imei.
        api.queryDSDSOfferListInfo(param).map(RxUtil.filterResult())
            .map(object : Function<Result<PageData<GoodsVo>>, ArrayList<BuyVo>> {
                override fun apply(t: Result<PageData<GoodsVo>>): ArrayList<BuyVo> {
                    val result = ArrayList<BuyVo>()
                    val data = t.data?.dataList
                    Timber.d("queryGoodsList_GoodsVo=$data")
                    // A missing page or an empty dataList returns an empty list without reading
                    // the stored services.
                    if (data == null || data.size == 0) {
                        return result
                    }
                    // May be null. It is passed to getSame as is for every goods item, so each
                    // BuyVo receives whatever getSame returns for a null list.
                    val services: ArrayList<QueryMemberShipVo>? =
                        UserSubscriptionUtil.getDeviceServices(imei)
                    data.forEach { goodsVo ->
                        val queryMemberShipVo =
                            UserSubscriptionUtil.getSame(goodsVo, services)
                        val bugVo = BuyVo(goodsVo, queryMemberShipVo)
                        Timber.d("queryGoodsList_BuyVo=${bugVo.toString()}")
                        result.add(
                            bugVo
                        )
                    }
                    return result
                }
            })
            .compose(RxUtil.ioMain())
            .subscribe(object : Observer<ArrayList<BuyVo>> {
                override fun onComplete() {
                    observer.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    observer.onSubscribe(d)
                }

                override fun onNext(result: ArrayList<BuyVo>) {
                    observer.onNext(result)
                }

                override fun onError(e: Throwable) {
                    if (e is ServerException) {
                        // For server errors only, the failure is also reported through
                        // RxUtil.operationError, with the request text and the offer list endpoint
                        // URL, before it is relayed. Network errors skip this report.
                        RxUtil.operationError(
                            e,
                            param.toString(),
                            BaseHttpUtil.BASE_URL + "/bss/dsds/noauth/QueryDSDSOfferListInfo"
                        )
                        observer.onError(e)
                    } else {
                        observer.onError(
                            Exception(
                                SimboxApp.getInstance()
                                    .getString(R.string.network_exception)
                            )
                        )
                    }
                }
            })
    }
}
