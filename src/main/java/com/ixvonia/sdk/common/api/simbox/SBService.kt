/*
 * Wraps the SIM-box network calls from SBClient.appService as RxJava Observables, passing every
 * BSS response through FilterBSSResultFunc and every TS response through FilterTSResultFunc before
 * callers see it. Login chains three requests in a fixed order: BSS account login, VOIP user info
 * query, then TS platform login. Each step writes into the shared userInfo held by UKSDKManager
 * and into SharedPreferences, so later steps and later calls such as getNewToken can read those
 * values back. getDisposable subscribes any of these Observables through a SBCallBackWrapper and
 * returns the handle used to cancel it.
 */
package com.ixvonia.sdk.common.api.simbox

import com.alibaba.fastjson.JSON
import com.ixvonia.sdk.UKSDKManager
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
import com.ixvonia.sdk.common.callback.SBCallBackWrapper
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.common.func.FilterBSSResultFunc
import com.ixvonia.sdk.common.func.FilterTSResultFunc
import com.ixvonia.sdk.common.http.exception.RxNetException
import com.ixvonia.sdk.common.utils.SharedPreferencesUtils
import com.ixvonia.sdk.device.simbox.SBDeviceInfo
import com.ixvonia.sdk.user.simbox.BSSLoginUserInfo
import com.ixvonia.sdk.user.simbox.RegisterInfo
import com.ixvonia.sdk.user.simbox.VerCodeInfo
import com.ixvonia.sdk.user.simbox.VoipUserInfo

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * A Kotlin object, so there is one shared instance; it keeps no fields of its own and every method
 * fetches SBClient.appService when it is called.
 */
object SBService {

    /**
     * 用户登录
     * @param bssLoginRequest 登录请求
     */
    fun login(bssLoginRequest: BSSLoginRequest): Observable<Any> {
        // The three steps are joined with flatMap, so step 2 starts only after step 1 emits a
        // filtered result, and an error in any step skips the later steps and goes to the
        // subscriber's error handler.
        val applicationService = SBClient.appService

        //1、bss账号登陆
        val bssLoginObservable =
            applicationService.login(bssLoginRequest).getBSSObservable()
                .doOnNext { bssLoginUserInfoBSSResult ->
                    UKSDKManager.userManager.sbUserManager.userInfo.pwd =
                        bssLoginRequest.password
                    UKSDKManager.userManager.sbUserManager.userInfo.countryCode =
                        bssLoginRequest.countryCode
                    UKSDKManager.userManager.sbUserManager.userInfo.userCode =
                        bssLoginRequest.userCode
                    UKSDKManager.userManager.sbUserManager.userInfo.loginType =
                        bssLoginRequest.loginType
                    // For the PHONE type the country code is prefixed, e.g. countryCode "44" and
                    // userCode "7700900123" give "447700900123"; any other loginType keeps
                    // userCode unchanged.
                    val loginCode =
                        if ("PHONE" == bssLoginRequest.loginType) bssLoginRequest.countryCode + bssLoginRequest.userCode
                        else bssLoginRequest.userCode
                    UKSDKManager.userManager.sbUserManager.userInfo.loginCode = loginCode
                    // data!! throws if the filtered result carries null data; inside doOnNext that
                    // exception becomes an onError on the returned Observable.
                    UKSDKManager.userManager.sbUserManager.userInfo.accessToken =
                        bssLoginUserInfoBSSResult.data!!.accessToken
                    UKSDKManager.userManager.sbUserManager.userInfo.userId =
                        bssLoginUserInfoBSSResult.data!!.userId
                    UKSDKManager.userManager.sbUserManager.userInfo.deviceId =
                        bssLoginRequest.imei
                    UKSDKManager.userManager.sbUserManager.userInfo.orgId =
                        bssLoginUserInfoBSSResult.data!!.orgId
                    UKSDKManager.userManager.sbUserManager.userInfo.mvnoCode =
                        bssLoginUserInfoBSSResult.data!!.mvnoCode
                    UKSDKManager.userManager.sbUserManager.userInfo.mvnoId =
                        bssLoginUserInfoBSSResult.data!!.mvnoId
                    // The stored user name is the combined loginCode, not the raw userCode.
                    SharedPreferencesUtils.putString(
                        UKSDKManager.app,
                        "KEY_LOGIN_USER_NAME",
                        loginCode
                    )
                    SharedPreferencesUtils.putString(
                        UKSDKManager.app,
                        "KEY_ACCESS_TOKEN",
                        bssLoginUserInfoBSSResult.data!!.accessToken
                    )
                    // Serialized only after all fields above are assigned, so the saved JSON
                    // matches the in-memory userInfo; queryVOIPUserInfo rewrites this key once the
                    // SIP fields are added.
                    SharedPreferencesUtils.putString(
                        UKSDKManager.app,
                        "KEY_LOGIN_USER_INFO",
                        JSON.toJSONString(UKSDKManager.userManager.sbUserManager.userInfo)
                    )
                }

        //2、获取voip登陆信息
        val voipLoginObservable =
            bssLoginObservable
                .flatMap { queryVOIPUserInfo() }

        //3、迷你交换机平台登陆
        val sbLoginObservable: Observable<Any> =
            voipLoginObservable
                .flatMap {
                    // The VOIP result is ignored here; its doOnNext has already saved the SIP
                    // credentials, and the TS request is sent with a default-constructed
                    // TSLoginRequest.
                    tsManagerLogin(TSLoginRequest())
                        .doOnNext {
                            // Set only once the TS login emits a filtered result, so it stays
                            // unset if any of the three steps fails.
                            SharedPreferencesUtils.putBoolean(
                                UKSDKManager.app,
                                "KEY_LOGIN_SUCCESS",
                                true
                            )
                            //获取接入点ip
                            val sbName: String? = SharedPreferencesUtils.getString(
                                UKSDKManager.app,
                                "KEY_SIP_NAME",
                                ""
                            )
                            // Reads back the values queryVOIPUserInfo stored in step 2; the !! on
                            // the next line throws if getString returns null.
                            val sbPwd: String? = SharedPreferencesUtils.getString(
                                UKSDKManager.app,
                                "KEY_SIP_PASSWORD",
                                ""
                            )
                            UKSDKManager.accessManager.setAccount(sbName!!, sbPwd!!)
                            // The account is set with the SIP name and password first, then access
                            // is requested.
                            UKSDKManager.accessManager.getAddressAndAccess()
                        }
                }

        //返回对象
        return sbLoginObservable
    }


    /**
     * 获取VOIP用户信息
     */
    private fun queryVOIPUserInfo(): Observable<BSSResult<VoipUserInfo>> {
        // Private and called only as step 2 of login, after the BSS login has stored the token.
        val applicationService = SBClient.appService

        //获取voip信息接口
        return applicationService.queryVOIPUserInfo(QueryVoipUserInfoRequest())
            .getBSSObservable()
            .doOnNext { voipResult ->
                UKSDKManager.userManager.sbUserManager.userInfo.sipCode =
                    voipResult.data!!.sipCode
                // The SIP code is stored twice, as the SIP name and as the display name.
                UKSDKManager.userManager.sbUserManager.userInfo.sipPwd =
                    voipResult.data!!.sipPwd
                //voip账号、密码
                SharedPreferencesUtils.putString(
                    UKSDKManager.app,
                    "KEY_SIP_NAME",
                    voipResult.data!!.sipCode
                )
                SharedPreferencesUtils.putString(
                    UKSDKManager.app,
                    "KEY_SIP_PASSWORD",
                    voipResult.data!!.sipPwd
                )
                SharedPreferencesUtils.putString(
                    UKSDKManager.app,
                    "KEY_LOGIN_DISPLAY_NAME",
                    voipResult.data!!.sipCode
                )
                // Rewritten so the saved JSON now also includes the sipCode and sipPwd set above.
                SharedPreferencesUtils.putString(
                    UKSDKManager.app,
                    "KEY_LOGIN_USER_INFO",
                    JSON.toJSONString(UKSDKManager.userManager.sbUserManager.userInfo)
                )
            }
    }


    /**
     * 登陆迷你交换机平台
     */
    fun tsManagerLogin(tsLoginRequest: TSLoginRequest): Observable<TSResult<Any>> {
        val applicationService = SBClient.appService
        // TS calls take a full URL from HttpUrl rather than a fixed path; this method stores
        // nothing itself, the caller decides what to do with the result.
        return applicationService.tsManagerLogin(
            HttpUrl.tsManagerLoginUrl(),
            tsLoginRequest
        )
            .getTSObservable()
    }

    /**
     * 获取接入点信息
     */
    fun getAccessAddress(): Observable<TSResult<List<AccessAddress>>> {
        val applicationService = SBClient.appService
        val body: MutableMap<String, String> = mutableMapOf()
        // Both values are sent as strings in one map; the account is read from the access
        // manager's config at call time, not from userInfo.
        body["account"] = UKSDKManager.accessManager.getAccessConfig().account
        body["num"] = "6"
        return applicationService.getAccessAddress(HttpUrl.getSipAddressUrl(), body)
            .getTSObservable()
            .doOnNext { result ->
                if (result.data == null) {
                    // A result with null data is turned into an RxNetException with code "1010",
                    // so it reaches onError and setSourceAddress is not called.
                    throw RxNetException(NullPointerException("response is null"),
                        1010.toString())
                }
                // The address list is handed on as a JSON string, not as objects.
                val result2 = JSON.toJSONString(result.data)
                UKSDKManager.accessManager.setSourceAddress(result2)
            }
    }

    /**
     * 获取accesstoken
     */
    fun getNewToken(): Observable<BSSResult<BSSLoginUserInfo>> {
        val applicationService = SBClient.appService

        //登陆网络请求实体类
        val otherLoginRequest = BSSLoginRequest()
        // The request is rebuilt from the in-memory userInfo that login filled, so this is only
        // meaningful after a successful login; deviceId maps back to imei.
        otherLoginRequest.countryCode = UKSDKManager.userManager.sbUserManager.getUserInfo().countryCode
        otherLoginRequest.imei = UKSDKManager.userManager.sbUserManager.getUserInfo().deviceId
        otherLoginRequest.loginType = UKSDKManager.userManager.sbUserManager.getUserInfo().loginType
        otherLoginRequest.password = UKSDKManager.userManager.sbUserManager.getUserInfo().pwd
        otherLoginRequest.userCode = UKSDKManager.userManager.sbUserManager.getUserInfo().userCode

        // Only the access token is refreshed; userId, orgId and the other login fields in userInfo
        // keep their earlier values, and neither the VOIP nor the TS step is repeated.
        return applicationService.login(otherLoginRequest)
            .getBSSObservable()
            .doOnNext { bssResult ->
                //保存最新的AccessToken
                UKSDKManager.userManager.sbUserManager.userInfo.accessToken =
                    bssResult.data!!.accessToken
                //存入share
                SharedPreferencesUtils.putString(
                    UKSDKManager.app,
                    "KEY_ACCESS_TOKEN",
                    bssResult.data!!.accessToken
                )
                //更新用户信息
                SharedPreferencesUtils.putString(
                    UKSDKManager.app,
                    "KEY_LOGIN_USER_INFO",
                    JSON.toJSONString(UKSDKManager.userManager.sbUserManager.userInfo)
                )
            }
    }


    /**
     * 获取短信验证码
     * @param verCodeRequest 网络请求实体类
     */
    fun getSmsVerCode(verCodeRequest: SmsVerCodeRequest): Observable<BSSResult<VerCodeInfo>> {
        val applicationService = SBClient.appService
        // Plain pass-through: like the other request helpers below, it adds only the BSS filter
        // and stores nothing.
        return applicationService.getSmsVerCode(verCodeRequest)
            .getBSSObservable()
    }

    /**
     * 校验短信验证码
     * @param verifySmsVerCodeRequest 网络请求实体类
     */
    fun verifySmsVerCode(verifySmsVerCodeRequest: VerifySmsVerCodeRequest): Observable<BSSResult<Any>> {
        val applicationService = SBClient.appService
        return applicationService.verifySmsVerCode(verifySmsVerCodeRequest)
            .getBSSObservable()
    }


    /**
     * 用户注册
     */
    fun registerUser(registerRequest: RegisterRequest): Observable<BSSResult<RegisterInfo>> {
        val applicationService = SBClient.appService
        return applicationService.registerUser(registerRequest)
            .getBSSObservable()
    }


    /**
     * 重置用户密码
     */
    fun resetPwd(resetPwdRequest: ResetPwdRequest): Observable<BSSResult<Any>> {
        val applicationService = SBClient.appService
        return applicationService.resetPwd(resetPwdRequest)
            .getBSSObservable()
    }


    /**
     * 查询设备列表
     */
    fun queryDeviceList(): Observable<BSSResult<List<SBDeviceInfo>>> {
        val applicationService = SBClient.appService
        // The request is default-constructed, so the caller cannot pass any query parameters.
        return applicationService.queryDeviceList(QueryDeviceListRequest())
            .getBSSObservable()
    }

    /**
     * 异常日志上传
     */
    fun exceptionUpload(exceptionUploadRequest: ExceptionUploadRequest): Observable<TSResult<Any>> {
        val applicationService = SBClient.appService
        // Exception logs go to the TS side at a URL taken from HttpUrl.
        return applicationService.exceptionUpload(HttpUrl.getExceptionUploadUrl(),
            exceptionUploadRequest).getTSObservable()
    }

    private fun <T> Observable<BSSResult<T>>.getBSSObservable(): Observable<BSSResult<T>> {
        // Keeps the type parameter T so the data type survives the filter step.
        return this.map(FilterBSSResultFunc())
    }

    private fun <T> Observable<TSResult<T>>.getTSObservable(): Observable<TSResult<T>> {
        return this.map(FilterTSResultFunc())
    }

    //获取单次请求可释放引用对象
    fun <T> getDisposable(
        observable: Observable<T>,
        ukCallBack: UKCallBack<T>?,
    ): Disposable {
        // The nullable callback is passed to the wrapper as is; subscribing here starts the
        // request, and disposing the returned handle cancels it.
        val sbCallBackWrapper = SBCallBackWrapper(ukCallBack)
        return observable.subscribe(sbCallBackWrapper.onNext,
            sbCallBackWrapper.onError,
            sbCallBackWrapper.onComplete,
            sbCallBackWrapper.onSubscribe)
    }

    /**
     * On the JVM this extension becomes a method taking (Observable, UKCallBack), the same
     * signature as the two-argument getDisposable above, so it needs a different JVM name to avoid
     * a declaration clash.
     */
    @JvmName("getDisposableOf")
    fun <T> Observable<T>.getDisposable(ukCallBack: UKCallBack<T>?): Disposable = getDisposable(this, ukCallBack)

}
