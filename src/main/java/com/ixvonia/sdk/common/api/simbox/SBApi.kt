/*
 * Declares the Retrofit endpoints of the SIMBOX client as RxJava Observables, each emitting a
 * BSSResult or TSResult wrapper around a typed payload. Methods with a fixed path resolve against
 * the service's base URL. Methods with a bare @POST or @GET take the full URL as an @Url argument,
 * such as one built by HttpUrl. Request bodies are serialized by whatever converter the service is
 * built with.
 */
package com.ixvonia.sdk.common.api.simbox

import com.ixvonia.sdk.access.AccessAddress
import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.base.TSResult
import com.ixvonia.sdk.common.bean.BSSLoginRequest
import com.ixvonia.sdk.common.bean.ExceptionUploadRequest
import com.ixvonia.sdk.common.bean.QueryDeviceListRequest
import com.ixvonia.sdk.common.bean.QueryVoipUserInfoRequest
import com.ixvonia.sdk.common.bean.RegisterRequest
import com.ixvonia.sdk.common.bean.ResetPwdRequest
import com.ixvonia.sdk.common.bean.SmsVerCodeRequest
import com.ixvonia.sdk.common.bean.TSLoginRequest
import com.ixvonia.sdk.common.bean.VerifySmsVerCodeRequest
import com.ixvonia.sdk.device.simbox.SBDeviceInfo
import com.ixvonia.sdk.user.simbox.BSSLoginUserInfo
import com.ixvonia.sdk.user.simbox.RegisterInfo
import com.ixvonia.sdk.user.simbox.VerCodeInfo
import com.ixvonia.sdk.user.simbox.VoipUserInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface SBApi {
    /**
     * Paths here are written as literals rather than HttpUrl constants, so editing a constant in
     * HttpUrl leaves these requests unchanged.
     */
    @POST("/bss/simbox/noauth/UserLogin")
    fun login(@Body bssLoginRequest: BSSLoginRequest): Observable<BSSResult<BSSLoginUserInfo>>

    /**
     * The caller supplies the whole URL, for example HttpUrl.tsManagerLoginUrl(), and the response
     * payload is left untyped as Any.
     */
    @POST
    fun tsManagerLogin(@Url url: String, @Body tsLoginRequest: TSLoginRequest): Observable<TSResult<Any>>

    /**
     * 发送异常信息
     */
    @POST
    fun exceptionUpload(@Url url: String,@Body exceptionUploadRequest: ExceptionUploadRequest): Observable<TSResult<Any>>

    /**
     * 注册
     */
    @POST("/bss/app/noauth/RegisterUser")
    fun registerUser(@Body registerRequest: RegisterRequest): Observable<BSSResult<RegisterInfo>>

    /**
     * 获取注册码
     */
    @POST("/bss/app/noauth/GetVerificationCodeBySMS")
    fun getSmsVerCode(@Body smsVerCodeRequest: SmsVerCodeRequest): Observable<BSSResult<VerCodeInfo>>

    /**
     * 查询设备列表
     */
    @POST("/bss/dsds/device/QueryDeviceList")
    fun queryDeviceList(@Body queryDeviceListRequest: QueryDeviceListRequest): Observable<BSSResult<List<SBDeviceInfo>>>

    /**
     * 验证注册码
     */
    @POST("/bss/dsds/noauth/VerifyVerificationCodeFromDSDS")
    fun verifySmsVerCode(@Body verifySmsVerCodeRequest: VerifySmsVerCodeRequest): Observable<BSSResult<Any>>

    /**
     * The payload is a single VoipUserInfo, read out of BSSResult like the other BSS calls.
     */
    @POST("/bss/dsds/user/QueryVOIPUserInfo")
    fun queryVOIPUserInfo(@Body queryVoipUserInfoRequest: QueryVoipUserInfoRequest): Observable<BSSResult<VoipUserInfo>>

    /**
     * 重置密码
     */
    @POST("/bss/dsds/noauth/ResetPWDFromDSDS?access_token=")
    fun resetPwd(@Body resetPwdRequest: ResetPwdRequest): Observable<BSSResult<Any>>

    /**
     * 接入点
     */
    @GET
    fun getAccessAddress(@Url url: String, @QueryMap getAccessAddressRequest: Map<String, String>): Observable<TSResult<List<AccessAddress>>>
}
