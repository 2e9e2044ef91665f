/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Every method is a POST whose
 * single @Body argument is sent as the request body, and whose reply arrives as an RxJava
 * Observable of a response wrapper. Most methods take BaseRequestPartnerCode; quickUserLogin takes
 * BaseRequest and registerUser takes RegisterRequest. Paths without a leading slash are resolved
 * relative to the Retrofit base URL. queryCustProductInst and updateCustProductInst begin with
 * "/", so Retrofit resolves them from the host root and ignores any path in the base URL.
 */
package com.ixvonia.sdk.business_app.appapi;

import com.ixvonia.sdk.business_app.appmodol.LoggedInfo;
import com.ixvonia.sdk.business_app.appmodol.RegisterRequest;
import com.ixvonia.sdk.common.basebean.BaseRequest;
import com.ixvonia.sdk.common.basebean.BaseRequestPartnerCode;
import com.ixvonia.sdk.common.basebean.BaseResponseData;
import com.ixvonia.sdk.common.basebean.BaseResponsePackageData;
import com.ixvonia.sdk.common.basebean.BaseResponseStringData;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation at runtime from these annotations. Each returned Observable
 * sends nothing until it is subscribed, and each new subscription sends the request again.
 */
public interface AppApi {

    /**
     * This is the only method that returns a LoggedInfo instead of a shared BaseResponse wrapper,
     * and it takes a plain BaseRequest rather than BaseRequestPartnerCode.
     */
    @POST("bss/app/noauth/QuickUserLogin")
    Observable<LoggedInfo> quickUserLogin(@Body BaseRequest info);

    /**
     * 退出登录
     * */
    @POST("bss/app/user/UserLogout")
    Observable<BaseResponseData> userLogout(@Body BaseRequestPartnerCode info);


    /**
     * 用户修改密码
     * */
    @POST("bss/app/user/UpdatePassword")
    Observable<BaseResponseData> updatePassword(@Body BaseRequestPartnerCode info);


    /**
     * 用户修改基本信息
     * */
    @POST("bss/app/user/UpdateUserInfo")
    Observable<BaseResponseData> updateUserInfo(@Body BaseRequestPartnerCode info);


    /**
     * 查询用户资料
     * */
    @POST("bss/app/user/QueryUserInfo")
    Observable<BaseResponseStringData> queryUserInfo(@Body BaseRequestPartnerCode info);

    /**
     * 查询账户余额
     * */
    @POST("bss/app/user/QueryBalanceInfo")
    Observable<BaseResponseStringData> queryBalanceInfo(@Body BaseRequestPartnerCode info);

    /**
     * 查询用户账户变更记录
     * */
    @POST("bss/app/topup/QueryAccountChangeLogList")
    Observable<BaseResponsePackageData> queryAccountChangeLogList(@Body BaseRequestPartnerCode info);


    /**
     * 查询用户流量历史记录
     * */
    @POST("bss/app/user/QueryFlowHistory")
    Observable<BaseResponsePackageData> queryFlowHistory(@Body BaseRequestPartnerCode info);

    /**
     * 查询商品
     * */
    @POST("bss/app/noauth/QueryOfferList")
    Observable<BaseResponsePackageData> queryOfferList(@Body BaseRequestPartnerCode info);


    /**
     * 生成订单
     * */
    @POST("bss/app/order/CreateOrder")
    Observable<BaseResponseStringData> createOrder(@Body BaseRequestPartnerCode info);
    
    
    /**
     * 查询注册方式
     * */
    @POST("bss/app/noauth/queryEnterpriseConfigList")
    Observable<BaseResponseStringData> queryEnterpriseConfigList(@Body BaseRequestPartnerCode info);

    /**
     * 注册
     * */
    @POST("bss/app/noauth/RegisterUser")
    Observable<BaseResponseStringData> registerUser(@Body RegisterRequest info);

    /** 获取验证码*/
    @POST("bss/app/noauth/GetVerificationCodeBySMS")
    Observable<BaseResponseStringData> getVerificationCodeBySMS(@Body BaseRequestPartnerCode info);

    /**
     * This uses the same request and response types as createOrder under the same order path, and
     * differs from it only by endpoint.
     */
    @POST("bss/app/order/PreCalcOrder")
    Observable<BaseResponseStringData> preCalcOrder(@Body BaseRequestPartnerCode info);

    // 查询当前费率
    @POST("bss/app/orderRelation/QueryUsingGoodsInfo")
    Observable<BaseResponseStringData> queryUsingGoodsInfo(@Body BaseRequestPartnerCode info);

    // 查询费率列表
    @POST("bss/app/noauth/QueryRateList")
    Observable<BaseResponsePackageData> queryRateList(@Body BaseRequestPartnerCode info);

    /**余额支付*/
    @POST("bss/app/order/DoPayByBalance")
    Observable<BaseResponseData> doPayByBalance(@Body BaseRequestPartnerCode info);

    /**
     * Like the other list queries here, such as queryOfferList and queryFlowHistory, this returns
     * BaseResponsePackageData rather than BaseResponseStringData.
     */
    @POST("bss/app/order/QueryOrderList")
    Observable<BaseResponsePackageData> queryOrderList(@Body BaseRequestPartnerCode info);

    /**查询设备绑定*/
    @POST("bss/app/terminal/QueryDeviceBindingInfo")
    Observable<BaseResponseStringData> queryDeviceBindingInfo(@Body BaseRequestPartnerCode info);

    /**绑定或解绑设备*/
    @POST("bss/app/terminal/HandleDeviceBinding")
    Observable<BaseResponseData> handleDeviceBinding(@Body BaseRequestPartnerCode info);

    /**获取支持的国家的信息*/
    @POST("bss/app/noauth/QueryCoverCountyInfo")
    Observable<BaseResponseStringData> queryCoverCountyInfo(@Body BaseRequestPartnerCode info);

    /**根据短信验证码修改密码*/
    @POST("bss/app/noauth/ResetPasswordBySMS")
    Observable<BaseResponseData> resetPasswordBySMS(@Body BaseRequestPartnerCode info);

    /**根据邮件发送重置账号密码的邮件*/
    @POST("bss/app/noauth/SendResetPasswordMail")
    Observable<BaseResponseData> sendResetPasswordMail(@Body BaseRequestPartnerCode info);

    /**发送激活邮件*/
    @POST("bss/app/noauth/SendActivationMail")
    Observable<BaseResponseData> sendActivationMail(@Body BaseRequestPartnerCode info);

    /**退订包*/
    @POST("bss/app/orderRelation/UnsubscribePkg")
    Observable<BaseResponseData> unSubscribePkg(@Body BaseRequestPartnerCode info);

    /**查询优惠活动实例信息*/
    @POST("bss/app/promotion/queryPromotionInst")
    Observable<BaseResponsePackageData> queryPromotionInst(@Body BaseRequestPartnerCode info);

    /**查询定制属性实例*/
    @POST("/bss/app/product/QueryCustProductInst")
    Observable<BaseResponseStringData> queryCustProductInst(@Body BaseRequestPartnerCode info);

    /**更新定制属性实例*/
    @POST("/bss/app/product/UpdateCustProductInst")
    Observable<BaseResponseData> updateCustProductInst(@Body BaseRequestPartnerCode info);

    /**更新基本付费信息*/
    @POST("bss/app/user/UpdateBasePayFlag")
    Observable<BaseResponseData> updateBasePayFlag(@Body BaseRequestPartnerCode info);

    /**查询报价索引表资料*/
    @POST("bss/app/noauth/QueryCurrencyRateInfo")
    Observable<BaseResponseStringData> queryCurrencyType(@Body BaseRequestPartnerCode info);

    /**
     * 卡券充值
     */
    @POST("bss/app/topup/TopUpByVoucher")
    Observable<BaseResponseData> topUpByVoucher(@Body BaseRequestPartnerCode info);

    /**
     * 查询营销信息
     */
    @POST("bss/app/promotion/GetPromotionInfo")
    Observable<BaseResponseStringData> getPromotionInfo(@Body BaseRequestPartnerCode info);

    /**
     * 自动下发公共优惠码（优惠券）
     */
    @POST("bss/app/promotion/QueryAutoPublicPromotion")
    Observable<BaseResponseStringData> queryAutoPublicPromotion(@Body BaseRequestPartnerCode info);

    /**查询推荐商品列表*/
    @POST("bss/app/noauth/QueryRecommendOfferList")
    Observable<BaseResponseStringData> queryRecommendOfferList(@Body BaseRequestPartnerCode info);

    /**查询用户所有已订购套餐包*/
    @POST("bss/app/orderRelation/QueryUserOfferList")
    Observable<BaseResponsePackageData> queryUserOfferList(@Body BaseRequestPartnerCode info);

    /**
     * 主被动充值
     */
    @POST("bss/app/orderRelation/TopPackageInst")
    Observable<BaseResponseData> topPackageInst(@Body BaseRequestPartnerCode info);
}
