/*
 * Declares the Retrofit service through which the app talks to its back end: user login,
 * registration and verification codes, SIM and IMSI control, device binding and commands,
 * subscription and payment queries, push registration, and status or error reporting. Each method
 * only describes an HTTP request; Retrofit builds the implementation, and nothing is sent until
 * the returned Call is executed or enqueued, once per Call. Fixed paths are resolved against the
 * base URL set on the Retrofit instance, while methods taking a @Url argument send to whatever
 * address the caller passes. How TsResult, Result, Any and String responses are filled in depends
 * on the converter registered with Retrofit.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.bean.response.NetDeviceInfo
import com.lansatra.simbox.bean.response.NetImsiState
import com.lansatra.simbox.bean.response.SipAccount
import com.lansatra.simbox.business.bssapp.bean.request.AddFeedbackInfoRequest
import com.lansatra.simbox.business.payment.bean.request.ExchangeRateConversionFromDSDSRequest
import com.lansatra.simbox.business.payment.bean.request.GetAlipayCredentialRequest
import com.lansatra.simbox.business.payment.bean.request.GetWeixinCredentialRequest
import com.lansatra.simbox.business.payment.bean.request.QueryBalanceInfoRequest
import com.lansatra.simbox.business.payment.bean.response.AlipayCredentialVo
import com.lansatra.simbox.business.payment.bean.response.BalanceInfo
import com.lansatra.simbox.business.payment.bean.response.WeixinCredentialVo
import com.lansatra.simbox.business.subscription.bean.request.ActivationRequest
import com.lansatra.simbox.business.subscription.bean.request.ActivePackageRequest
import com.lansatra.simbox.business.subscription.bean.request.CreateDSDSOrderRequest
import com.lansatra.simbox.business.subscription.bean.request.QueryDSDSOfferListInfoRequest
import com.lansatra.simbox.business.subscription.bean.request.QueryMemberShipRequest
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.bean.response.OrderVo
import com.lansatra.simbox.business.subscription.bean.response.PageData
import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface Api {
    @FormUrlEncoded
    @POST
    fun tsMnaagerLogin(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Call<TsResult<Any>>


    @FormUrlEncoded
    @POST("/bss/dsds/device/UpdateDeviceInfo")
    fun updateDeviceInfo(
        @FieldMap params: Map<String, String>
    ): Call<Result<Any>>

    /**
     * The caller decides which login fields are sent, since every entry in the map becomes one
     * form field.
     */
    @FormUrlEncoded
    @POST("/bss/simbox/noauth/UserLogin")
    fun login(@FieldMap params: Map<String, String>): Call<Result<Any>>

    @FormUrlEncoded
    @POST("/bss/app/noauth/GetVerificationCodeBySMS")
    fun getSmsVerificationCode(@FieldMap params: Map<String, String>): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("/bss/dsds/noauth/VerifyPicRandomCode")
    fun verifyPicRandomCode(@FieldMap params: Map<String, String>): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("/bss/dsds/noauth/VerifyVerificationCodeFromDSDS")
    fun verifySmsVerificationCode(@FieldMap params: Map<String, String>): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("/bss/dsds/noauth/GetPicRandomCode")
    fun getPicRandomCode(@FieldMap params: Map<String, String>): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("/bss/app/noauth/RegisterUser")
    fun registerUser(@FieldMap params: Map<String, String>): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("/bss/dsds/card/UpdateImsiConfig")
    fun launchImsi(@FieldMap params: Map<String, String>): Call<Result<Any?>>

    /**
     * The path already carries its own query string, and Retrofit keeps it while the form fields
     * go in the body.
     */
    @FormUrlEncoded
    @POST("/bss/dsds/noauth/ResetPWDFromDSDS?access_token=")
    fun resetPwd(@FieldMap params: Map<String, String>): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("/bss/dsds/card/ModifyCardInfo")
    fun modifyCardInfo(@FieldMap params: Map<String, String>): Call<Result<Any>>


    /**
     * The response type is Any, so the reply is not wrapped in Result and the caller must work out
     * its shape.
     */
    @FormUrlEncoded
    @POST
    fun loginOut(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): Call<Any>

    @POST("/bss/dsds/noauth/QueryDSDSOfferListInfo")
    fun queryDSDSOfferListInfo(@Body params: QueryDSDSOfferListInfoRequest): Call<Result<PageData<GoodsVo>>>

    /**
     * Posts to the same path as queryDSDSOfferListInfo, but asks the converter for a String, so
     * the caller receives the payload without it being mapped to PageData of GoodsVo.
     */
    @POST("/bss/dsds/noauth/QueryDSDSOfferListInfo")
    fun queryDSDSOfferListInfoBox(@Body params: QueryDSDSOfferListInfoRequest): Call<Result<String>>

    @POST("/bss/dsds/orderRelation/QueryMemberShip")
    fun queryMemberShip(@Body param: QueryMemberShipRequest): Call<Result<List<QueryMemberShipVo>>>

    /**
     * Same endpoint as queryMemberShip, with the payload returned as a nullable String instead of
     * a list of QueryMemberShipVo.
     */
    @POST("/bss/dsds/orderRelation/QueryMemberShip")
    fun queryMemberShipBox(@Body param: QueryMemberShipRequest): Call<Result<String?>>

    @POST("/bss/dsds/order/CreateDSDSOrder")
    fun createDSDSOrder(@Body params: CreateDSDSOrderRequest): Call<Result<OrderVo>>

    @POST("/bss/app/user/QueryBalanceInfo")
    fun queryBalanceInfoRequest(@Body params: QueryBalanceInfoRequest): Call<Result<BalanceInfo>>

    /**
     * Both the body and the reply are plain Strings, so the caller builds the request text itself
     * and parses the response itself.
     */
    @POST("/bss/app/noauth/QueryMvnoParamInfo")
    fun queryMvnoParamInfo(@Body params: String): Call<String>

    @POST("/bss/dsds/noauth/ExchangeRateConversionFromDSDS")
    fun exchangeRateConversionFromDSDS(@Body params: ExchangeRateConversionFromDSDSRequest): Call<Result<Double>>

    @POST("/bss/dsds/orderRelation/ActivePackage")
    fun activePackage(@Body params: ActivePackageRequest): Call<Result<Any>>

    /**
     * Like tsMnaagerLogin, this takes its address from the caller and reads a TsResult, but it
     * sends a JSON-style body object instead of form fields.
     */
    @POST
    fun activation(
        @Url url: String,
        @Body params: ActivationRequest
    ): Call<TsResult<Any>>

    /**
     * Every argument maps to one named form field; the registration ID is sent under the key id.
     */
    @FormUrlEncoded
    @POST("/bss/dsds/message/addPushRelation")//推送
    fun adPushRelation(
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("deviceType") deviceType: String,
        @Field("platform") platform: String,
        @Field("id") registrationID: String
    ): Call<Result<Any?>>

    @FormUrlEncoded
    @POST
    fun registPush(
        @Url url: String,
    @FieldMap params: Map<String, String>
    ): Call<TsResult<Any>>

    @FormUrlEncoded
    @POST("/bss/dsds/user/VoipUserEncrypt")
    fun voipUserEncrypt(
        @Field("loginCustomerId") loginCustomerId: String
    ): Call<Result<Any?>>

    @FormUrlEncoded
    @POST("/bss/dsds/user/QueryVOIPUserInfo")
    fun queryVOIPUserInfo(@FieldMap params: Map<String, String>): Call<Result<Any?>>


    @FormUrlEncoded
    @POST
    fun exceptionUpload(
        @Url url: String,
        @Field("errorList[]") errorList: String,
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Call<Any>

    @FormUrlEncoded
    @POST
    fun reportInfo(
        @Url url: String,
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Call<Any?>

    /**
     *  SIM 管理  上下网
     * @param loginCustomerId
     * @param imei
     * @param onImsiList  "imsiString[]"
     * @param offImsiList "imsiString[]"
     */
    @FormUrlEncoded
    @POST("/bss/dsds/card/OnOffImsi")
    fun onOffImsi(
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imei") imei: String,
        @Field("onImsiList[]") onImsiList: String,
        @Field("offImsiList[]") offImsiList: String
    ): Call<Result<List<NetImsiState>?>>

    /**
     * Sends the same form as onOffImsi to an address the caller chooses, and declares a non-null
     * list in the Result.
     */
    @FormUrlEncoded
    @POST
    fun onOffImsi2(
        @Url url: String,
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imei") imei: String,
        @Field("onImsiList[]") onImsiList: String,
        @Field("offImsiList[]") offImsiList: String
    ): Call<Result<List<NetImsiState>>>

    /**
     * 停用SIM卡
     *
     * @param loginCustomerId
     * @param imsi            String
     * @param imei            String
     */
    @FormUrlEncoded
    @POST("/bss/dsds/card/StopImsi")
    fun stopImsi(
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imsi") imsi: String,
        @Field("imei") imei: String
    ): Call<Result<Any?>>

    /**
     * Kotlin callers that leave out operateType get the default value, so only loginCustomerId
     * needs to be passed.
     */
    @FormUrlEncoded
    @POST("/bss/dsds/card/QueryShareImsiListInfo")
    fun querySimList(
        @Field("loginCustomerId") loginCustomerId: String,/*"operateType" 默认填2*/
        @Field("operateType") operateType: String = "2"
    ): Call<Result<Any?>>

    /**
     * 根据用户账号查询对应SIM卡子帐号的用户信息
     *
     * @param loginCustomerId String   子账号
     * @return
     */
    @FormUrlEncoded
    @POST("/bss/dsds/user/QueryDSDSUserInfo")
    fun queryUserInfo(@Field("loginCustomerId") loginCustomerId: String): Call<Result<Any?>>

    /**
     * Each IMSI list goes as one form value under the bracketed key imsiList[], so any joining of
     * several IMSIs happens before this call.
     */
    @FormUrlEncoded
    @POST("/bss/dsds/user/QuerySipUserByImsiBatch")
    fun querySipUserByImsiBatch(
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imsiList[]") imsiList: String
    ): Call<Result<Any?>>

    /**
     * 获取盒子或者vsim的私有sip账号
     */
    @GET
    fun getSipAddress(
        @Url url: String,
        @QueryMap params: Map<String, String>
    ): Call<Any?>

    /**
     * 设备状态上报
     *
     * @param url          上报地址
     * @param sipAccount   当前设备 sip帐号
     * @param token        透传信息
     * @param appVersion   盒子或vsim应用版本信息
     * @param terminalSysVersion 设备系统版本信息，如Android_7.0
     * @param terminalType 终端厂商和型号信息，如：iPhone_X
     * @return
     */
    @GET
    fun uploadDeviceInfo(
        @Url url: String,
        @Query("sipAccount") sipAccount: String /*自己本机的sip账号*/,
        @Query("token") token: String /*推送的ID*/,
        @Query("appVersion") appVersion: String, @Query("terminalSysVersion") terminalSysVersion: String,
        @Query("terminalType") terminalType: String,
        @Query("ext") ext: String = ""
    ): Call<Any?>

    /**
     * 强制注册 设备状态上报
     *
     * @param url          上报地址
     * @param params       请求参数
     * @return
     */
    @GET
    fun forceRegister(
        @Url url: String,
        @QueryMap params: Map<String, String>
    ): Call<Any?>

    /**
     * Same shape as forceRegister: the caller's map is appended as query parameters to the URL it
     * passes, and the untyped reply is left to the caller.
     */
    @GET
    fun updateToken(
        @Url url: String,
        @QueryMap params: Map<String, String>
    ): Call<Any?>

    /**
     * This and the next two methods post to the same command path and differ only in the default
     * cmd value, so a caller may also send any other command through them by passing cmd
     * explicitly.
     */
    @FormUrlEncoded
    @POST("/bss/dsds/device/sendBamCMDToDevice")
    fun sendCmdUploadBoxLog
                (
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imei") imei: String,
        @Field("cmd") cmd: String = "18",//18：提交日志  param：表示附加参数信息
        @Field("param") param: String = ""
    ): Call<Result<Any>>

    @FormUrlEncoded
    @POST("/bss/dsds/device/sendBamCMDToDevice")
    fun sendCmdDebug
                (
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imei") imei: String,
        @Field("cmd") cmd: String = "20",//cmd:20 表示强制盒子上传Debug日志
        @Field("param") param: String = ""
    ): Call<Result<Any>>


    @FormUrlEncoded
    @POST("/bss/dsds/device/sendBamCMDToDevice")
    fun restartDevice
                (
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imei") imei: String,
        @Field("cmd") cmd: String = "8",//cmd:8 重启设备
        @Field("param") param: String = ""
    ): Call<Result<Any>>


    /**
     * deviceType defaults to an empty form field, and the reply is converted into a list of
     * NetDeviceInfo.
     */
    @FormUrlEncoded
    @POST("/bss/dsds/device/QueryDeviceList")
    fun queryDeviceList(
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("deviceType") deviceType: String = ""
    ): Call<Result<List<NetDeviceInfo>>>

    /**
     * Same query sent to an address the caller supplies, with every level of the result nullable,
     * so the caller has to check the Result, the list and each entry.
     */
    @FormUrlEncoded
    @POST
    fun queryDeviceList2(
        @Url url: String, @Field("loginCustomerId") loginCustomerId: String,
        @Field("deviceType") deviceType: String = ""
    ): Call<Result<List<NetDeviceInfo?>?>?>

    @FormUrlEncoded
    @POST("/bss/dsds/device/QueryCustDeviceListInfo")
    fun queryDeviceListInfo(
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("deviceType") deviceType: String = ""
    ): Call<Result<Any?>>

    /**
     * Binding sends the device IMEI with its terminal password; unBindDevice below sends only the
     * IMEI.
     */
    @FormUrlEncoded
    @POST("/bss/dsds/device/AddCustDevice")
    fun bindDevice
                (
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imei") imei: String,
        @Field("tmlPwd") tmlPwd: String
    ): Call<Result<Any>>

    @FormUrlEncoded
    @POST("/bss/dsds/device/DeleteCustDevice")
    fun unBindDevice
                (
        @Field("loginCustomerId") loginCustomerId: String,
        @Field("imei") imei: String
    ): Call<Result<Any>>

    /**
     * The IMEI is added to the caller's URL as a query parameter, and the reply is converted into
     * a list of SipAccount.
     */
    @GET
    fun sipAccount(
        @Url url: String,
        @Query("imei") imei: String
    ): Call<Result<List<SipAccount>>>

    /**
     * A GET whose query string is built entirely from the caller's map, with the reply left
     * untyped.
     */
    @GET
    fun onlineAvailability(
        @Url url: String,
        @QueryMap params: Map<String, String>
    ): Call<Any>

    /**
     * 增加意见反馈
     *
     * @param params 参数
     */
    @POST("/bss/dsds/noauth/addFeedbackInfo")
    fun addFeedbackInfo(@Body params: AddFeedbackInfoRequest): Call<Result<Any>>


    /**
     * Payment credential requests go to an address the caller supplies and send the request object
     * as the body; the WeChat and Alipay methods differ only in their request and response types.
     */
    @POST
    fun getWeixinCredential(
        @Url url: String,
        @Body params: GetWeixinCredentialRequest
    ): Call<Result<WeixinCredentialVo>>

    /**
     * Mirrors getWeixinCredential for Alipay, with the credential returned inside Result as an
     * AlipayCredentialVo.
     */
    @POST
    fun getAlipayCredential(
        @Url url: String,
        @Body params: GetAlipayCredentialRequest
    ): Call<Result<AlipayCredentialVo>>
}
