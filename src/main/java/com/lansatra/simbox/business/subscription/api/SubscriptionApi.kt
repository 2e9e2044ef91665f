/*
 * Declares the Retrofit HTTP calls behind the subscription flow: looking up package offers,
 * creating an order, fetching WeChat or Alipay payment credentials, checking the balance,
 * activating packages, listing devices and memberships, ACE activation and renewal, and sending
 * feedback. Every call is a POST whose body is a request object and whose reply comes back as an
 * RxJava Observable of a Result envelope, or of a TsResult envelope for the ACE calls. With
 * Retrofit's RxJava adapter the request is sent when the Observable is subscribed, not when the
 * method is called.
 */
package com.lansatra.simbox.business.subscription.api

import com.lansatra.simbox.bean.response.NetDeviceInfo
import com.lansatra.simbox.business.bssapp.bean.request.AddFeedbackInfoRequest
import com.lansatra.simbox.business.payment.bean.request.GetAlipayCredentialRequest
import com.lansatra.simbox.business.payment.bean.request.GetWeixinCredentialRequest
import com.lansatra.simbox.business.payment.bean.request.QueryBalanceInfoRequest
import com.lansatra.simbox.business.payment.bean.response.AlipayCredentialVo
import com.lansatra.simbox.business.payment.bean.response.BalanceInfo
import com.lansatra.simbox.business.payment.bean.response.WeixinCredentialVo
import com.lansatra.simbox.business.subscription.bean.request.ActivationRequest
import com.lansatra.simbox.business.subscription.bean.request.ActivePackageRequest
import com.lansatra.simbox.business.subscription.bean.request.CreateDSDSOrderRequest
import com.lansatra.simbox.business.subscription.bean.request.NewActivationRequest
import com.lansatra.simbox.business.subscription.bean.request.QueryDSDSOfferListInfoRequest
import com.lansatra.simbox.business.subscription.bean.request.QueryDeviceListRequest
import com.lansatra.simbox.business.subscription.bean.request.QueryMemberShipRequest
import com.lansatra.simbox.business.subscription.bean.request.RenewRequest
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.bean.response.OrderVo
import com.lansatra.simbox.business.subscription.bean.response.PageData
import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.http.TsResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface SubscriptionApi {


    /**
     * 查询套餐
     * */
    @POST("/bss/dsds/noauth/QueryDSDSOfferListInfo")
    fun queryDSDSOfferListInfo(@Body params: QueryDSDSOfferListInfoRequest): Observable<Result<PageData<GoodsVo>>>

    /**
     * 创建订单
     */
    @POST("/bss/dsds/order/CreateDSDSOrder")
    fun createDSDSOrder(@Body params: CreateDSDSOrderRequest): Observable<Result<OrderVo>>

    /**
     * 订单支付 微信凭证
     */
    @POST
    fun getWeixinCredential(@Url url : String, @Body params: GetWeixinCredentialRequest): Observable<Result<WeixinCredentialVo>>

    /**
     * 订单支付 支付宝凭证
     */
    @POST
    fun getAlipayCredential(@Url url : String, @Body params: GetAlipayCredentialRequest): Observable<Result<AlipayCredentialVo>>

    /**
     * 查询余额信息
     */
    @POST("/bss/app/user/QueryBalanceInfo")
    fun queryBalanceInfoRequest(@Body params: QueryBalanceInfoRequest): Observable<Result<BalanceInfo>>

    /**
     * 激活
     */
    @POST("/bss/dsds/orderRelation/ActivePackage")
    fun activePackage(@Body params: ActivePackageRequest): Observable<Result<Any>>

    /**
     * Returns the device list as NetDeviceInfo entries. The body object is this method's only
     * input.
     */
    @POST("/bss/dsds/device/QueryDeviceList")
    fun queryDeviceList(@Body param: QueryDeviceListRequest): Observable<Result<List<NetDeviceInfo>>>

    /**
     * Returns membership records as a list of QueryMemberShipVo, the same type that BuyVo and
     * DeviceGoodsVo hold.
     */
    @POST("/bss/dsds/orderRelation/QueryMemberShip")
    fun queryMemberShip(@Body param: QueryMemberShipRequest): Observable<Result<List<QueryMemberShipVo>>>

    /**
     * ACE激活
     */
    @POST
    fun activation(@Url url: String, @Body params: ActivationRequest): Observable<TsResult<Any>>

    /**
     * ACE续费
     */
    @POST
    fun renew(@Url url: String, @Body param: RenewRequest): Observable<TsResult<Any>>

    /**
     * ACE New activation
     */
    @POST
    fun newActivation(@Url url: String, @Body param: NewActivationRequest): Observable<TsResult<Any>>

    /**
     * 意见反馈
     * */
    @POST("/bss/dsds/noauth/addFeedbackInfo")
    fun addFeedbackInfo(@Body params: AddFeedbackInfoRequest): Observable<Result<Any?>>

}
