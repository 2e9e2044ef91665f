/*
 * Wraps the app's backend and login SDK calls in one singleton. Each request method fills a
 * request object or map from its arguments or from `DataTransfer.getUserInfo()`, calls `getApi()`
 * and enqueues its own callback class, which handles the reply asynchronously. `parseDeviceInfo`,
 * `parseCardInfo` and `updateDevice` read and write the local `device` and `cardInfo` tables
 * through `WXCacheModule` and pass their inputs on to callback classes. Token refresh is guarded
 * by the shared `isLogin` flag: `getNewToken` sets it, and `processLoginResult` clears it and
 * reloads the device list. `reRequest` replays failed calls recorded in `errorRequest`, which
 * lives in `BaseHttpUtil`, and then clears that list.
 */
package com.lansatra.simbox.http

import android.os.Handler
import android.os.Looper

import com.alibaba.fastjson.JSON
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.bean.response.NetDeviceInfo
import com.lansatra.simbox.business.box.DeviceDetailBean
import com.lansatra.simbox.business.bssapp.bean.request.AddFeedbackInfoRequest
import com.lansatra.simbox.business.common.util.RxUtil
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
import com.lansatra.simbox.business.subscription.bean.request.OrderItemVo
import com.lansatra.simbox.business.subscription.bean.request.QueryDSDSOfferListInfoRequest
import com.lansatra.simbox.business.subscription.bean.request.QueryMemberShipRequest
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.bean.response.OrderVo
import com.lansatra.simbox.business.subscription.bean.response.PageData
import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.util.DeviceManager
import com.lansatra.simbox.util.MD5Util
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.weex.module.WXCacheModule
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.bean.BSSLoginRequest
import com.ixvonia.sdk.common.bean.TSLoginRequest
import com.ixvonia.sdk.common.callback.UKCallBack

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import retrofit2.Callback

/**
 * A Kotlin `object`, so `isLogin` and `mainHandler` are process-wide state shared by every caller.
 */
object HttpUtil : BaseHttpUtil() {

    /**
     * 查询box所有设备信息
     */
    fun queryDeviceList(type: String) {
        // Uses the current user's `userId`; `type` is not sent to the server, it only travels with
        // `QueryDeviceListCallBack` so the callback can tell callers apart.
        getApi().queryDeviceList(DataTransfer.getUserInfo().userId)
            .enqueue(QueryDeviceListCallBack(type))
    }

    /**
     * 解析卡列表，把卡列表信息依次放到4个目标imei是当前IMEI的卡放到 "device"里面，4个目标imei不是当前IMEI的卡 依次放到tableList("deviceList0"、"deviceList1"、"deviceList2")
     * @param device
     */
    fun parseCardRule(device: NetDeviceInfo?) {
        // Does nothing when `device` is null, when its `cardInfoList` is null, or when that list
        // is empty.
        device?.cardInfoList?.takeIf { it.size != 0 }?.let { cardList ->
            var deviceDetailBean = DeviceDetailBean(null, null, null, null, null, null).apply {
                // The bean starts with all six constructor slots null, and only `imei`, name and
                // connection status are copied from the device here.
                imei = device.imei
                deviceName = device.deviceName
                connectStatus = device.connectStatus
            }

            // The seed value 0 is ignored and only makes the chain emit once;
            // `ParseCardRuleFunction` does the parsing, `RxUtil.ioMain()` sets the threading, and
            // `ParseCardRuleObserver` receives the result.
            Observable.just(0).map(ParseCardRuleFunction(cardList, device, deviceDetailBean))
                .compose(RxUtil.ioMain())
                .subscribe(ParseCardRuleObserver())
        }
    }

    /**
     * 查询box所有设备信息
     */
    fun queryDeviceList() {
        // Same request as the overload above, but the callback gets no `type`.
        getApi().queryDeviceList(DataTransfer.getUserInfo().userId)
            .enqueue(QueryDeviceListCallBack())
    }

    /**
     * 解析获取到的box设备信息 设备信息表双向绑定 更新数据库,替换  原有的设备列表信息
     */
    fun parseDeviceInfo(data: MutableList<MutableMap<String, String>>) {
        //更新本地设备名称、在线历史数据
        DeviceManager.getDeviceSipAccountBatch(data)
        // A new empty list is made for each call and handed to `ParseDeviceInfoCallback` together
        // with the server data.
        val oldDataList: MutableList<String> = ArrayList()
        // The query runs through `WXCacheModule` and the rows of `device` reach
        // `ParseDeviceInfoCallback`, not this method's caller.
        WXCacheModule().querySQL("select * from device",
            ParseDeviceInfoCallback(data, oldDataList))
    }

    /**
     * 清空数据库后 解析卡信息
     * 遍历后台返回的sim卡，如果本地有则先删除，然后插入一条，如果没有的话则直接执行插入操作
     *
     * @param simList 解析到的设备sim卡信息
     */
    fun parseCardInfo(simList: MutableList<MutableMap<String, String>>) {
        // A new empty list for each call, passed to `ParseCardInfoCallback` alongside the server's
        // list.
        val cardlist: MutableList<MutableMap<String, String>> = ArrayList()
        // Empty server list case: `cardStatus` and `pullOut` are both set to "1" in `cardInfo`
        // through `updateTable`, with `UpdateCardInfoCallBack` told when that finishes.
        if (simList.isEmpty()) {
            //如果sim卡列表为空，则清空本地sim卡，并把设备设为离线，拔出sim卡，这属于特殊情况
            WXCacheModule().updateTable("cardInfo",
                com.alibaba.fastjson.JSON.parseObject("{\"cardStatus\": \"1\",\"pullOut\":\"1\"}"),
                "", UpdateCardInfoCallBack())
        } else {
            // Non-empty case: `cardInfo` is read first, and the comparison with `simList` is left
            // to `ParseCardInfoCallback`.
            WXCacheModule().queryTable("cardInfo", "",
                "", "", ParseCardInfoCallback(simList, cardlist))
        }
    }

    /**
     * 接口请求完成 更新数据库
     */
    fun updateDevice(arrayList: Array<String>) {
        // `arrayList` is not written here; it goes with `UpdateDeviceCallBack`, which the delete
        // on `device` invokes.
        WXCacheModule().deleteTable("device", "", UpdateDeviceCallBack(arrayList))
    }

    /**
     * 请求SDK登陆接口 登陆用户
     *
     * @param countryCode
     * @param userCode
     * @param password
     * @param deviceId
     * @param loginType
     */
    fun loginSDK(
        countryCode: String,
        userCode: String,
        password: String,
        deviceId: String,
        loginType: String,
        msgCode: String?,
        callback: UKCallBack<Any>? = null,
    ): Disposable {
        // Passwords of 16 characters or fewer are replaced by `MD5Util.MD5` of themselves; longer
        // values are sent unchanged. For example, "abc123" is hashed, but a 17-character string is
        // not.
        var temp = password
        if (temp.length <= 16) {
            temp = MD5Util.MD5(temp)
        }
        val request =
            BSSLoginRequest(countryCode, userCode, temp, deviceId, loginType, "").apply {
                // `PHONE` logins keep whatever `imei` the constructor gave the request; every
                // other login type sends the fixed 15-zero `imei`.
                if (loginType == "PHONE") {
                } else {
                    imei = "000000000000000"
                }
                // `msgCode` is only set when it is non-null and non-empty, so passing null, as
                // `loginWithForce` does, leaves the request's own value.
                if (!msgCode.isNullOrEmpty()) {
                    this.msgCode = msgCode
                }
            }
        // Returns the SDK's `Disposable` so callers can cancel. `LoginSdkCallback` wraps an
        // adapter that forwards to the optional caller callback; a null callback means only
        // `LoginSdkCallback` acts on the result.
        return UKSDKManager.getUserManager().sbUserManager.login(request, LoginSdkCallback(
            object :
                UKCallBack<Any>() {
                override fun onError(errorCode: String, errorMsg: String) {
                    callback?.onError(errorCode, errorMsg)
                }

                override fun onSuccess(data: Any) {
                    callback?.onSuccess(data)
                }
            }))
    }

    /**
     * 重登录获取新Token
     */
    private fun getNewToken(
        countryCode: String,
        userCode: String,
        password: String,
        deviceId: String,
        loginType: String,
    ) {
        // While a refresh is pending, later calls return at once, so several failing requests
        // start only one login; `processLoginResult` resets the flag.
        if (isLogin) {
            return
        }
        isLogin = true
        Timber.d("getNewToken的时候打印一下用户信息:${DataTransfer.getUserInfo()}")
        // `imei` is chosen in three ways. If the stored `loginType` is `PHONE`, it is the stored
        // `deviceId`. If the `loginType` argument is `EMAIL`, the map gets the 15-zero string.
        // Otherwise the map gets "123".
        var imei = "123"
        if (DataTransfer.getUserInfo().loginType == "PHONE") {
            imei = DataTransfer.getUserInfo().deviceId
        }
        var resultPassword = password
        // Same 16-character rule as in `loginSDK`; the hashed value is what both the map and the
        // callback receive.
        if (password.length <= 16) {
            resultPassword = MD5Util.MD5(resultPassword)
        }
        // Goes straight to the backend `login` endpoint, not the SDK, with client credentials
        // taken from `Constants.environment`.
        val map: MutableMap<String, String> = mutableMapOf("countryCode" to countryCode,
            "userCode" to userCode,
            "password" to resultPassword,
            "imei" to (if (loginType.equals("EMAIL")) "000000000000000" else imei),
            "channelType" to "SIMBOX",
            "loginType" to loginType,
            "clientId" to Constants.environment.clientId,
            "clientSecret" to Constants.environment.clientSecret,
            "enterpriseCode" to Constants.environment.enterpriseCode
        )
        // The callback is given the hashed password and the identity fields, not the map itself.
        getApi().login(map).enqueue(GetNewTokenCallback(resultPassword,
            countryCode,
            userCode,
            loginType,
            deviceId))
    }

    /**
     * Repeats the SDK login with the stored credentials, no SMS code and no caller callback,
     * returning its `Disposable`.
     */
    fun loginWithForce(): Disposable {
        return loginSDK(DataTransfer.getUserInfo().countryCode,
            DataTransfer.getUserInfo().userCode,
            DataTransfer.getUserInfo().pwd,
            DataTransfer.getUserInfo().deviceId,
            DataTransfer.getUserInfo().loginType,
            null)
    }

    /**
     * Feeds the stored user info into `getNewToken`, so the stored `pwd` goes through the same
     * length check and hashing.
     */
    fun getNewTokenWhitParams() {
        this.getNewToken(DataTransfer.getUserInfo().countryCode,
            DataTransfer.getUserInfo().userCode,
            DataTransfer.getUserInfo().pwd,
            DataTransfer.getUserInfo().deviceId,
            DataTransfer.getUserInfo().loginType)
    }

    /**
     * 绑定设备
     */
    fun bindDevice(
        loginCustomerId: String,
        imei: String,
        password: String,
        callback: ApiCallBack<Any>? = null,
    ) {
        // The outcome goes only to `BindDeviceCallback`, which wraps the optional caller callback.
        getApi().bindDevice(loginCustomerId, imei, password).enqueue(
            BindDeviceCallback(callback))
    }

    /**
     * 解绑box
     */
    fun unBindDevice(loginCustomerId: String, imei: String, callback: ApiCallBack<Any>? = null) {
        // `imei` is passed to the callback as well, so it knows which box was unbound.
        getApi().unBindDevice(loginCustomerId, imei).enqueue(
            UnBindDeviceCallBack(imei, callback))
    }

    /**
     * 重启box
     */
    fun restartDevice(loginCustomerId: String, imei: String, callback: ApiCallBack<Any>? = null) {
        // Sends a restart command for the given `imei`; the reply is handled in
        // `RestartDeviceCallBack`.
        getApi().restartDevice(loginCustomerId, imei).enqueue(
            RestartDeviceCallBack(callback))
    }

    /**
     * 给BOX发送上传日志消息
     */
    fun sendCmdUploadBoxLog(loginCustomerId: String, imei: String, callback: ApiCallBack<Any>? = null) {
        // Asks the box to upload its log; `SendCmdUploadBoxLogCallBack` handles the result.
        getApi().sendCmdUploadBoxLog(loginCustomerId, imei).enqueue(
            SendCmdUploadBoxLogCallBack(callback))
    }

    /**
     * 给BOX发送 debug 消息
     */
    fun sendCmdBoxDebug(loginCustomerId: String, imei: String, callback: ApiCallBack<Any>? = null) {
        // Sends the debug command for the given `imei`, with `SendCmdBoxDebugCallBack` handling
        // the reply.
        getApi().sendCmdDebug(loginCustomerId, imei)
            .enqueue(SendCmdBoxDebugCallBack(callback))
    }

    /**
     * 处理获取Token后的结果 刷新列表
     */
    fun processLoginResult() {
        // The flag is cleared before the device query so that a token failure during that query
        // can start a new refresh.
        isLogin = false
        queryDeviceList()
    }

    /**
     * A `Handler` tied to the main thread's `Looper`, for posting work onto the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True from the moment `getNewToken` starts until `processLoginResult` runs.
     */
    var isLogin = false

    /**
     * 刷新token之后重试
     */
    fun reRequest() {
        // Copies `errorRequest` so the loop reads a snapshot, and `clearRequest` runs only once
        // the loop ends.
        val token_request: MutableList<String> = ArrayList()
        token_request.addAll(errorRequest)
        for (str in token_request) {
            Timber.d("刷新token之后需要重新调用的接口：$str")
            // Only URLs ending in the device-list path are replayed; other entries are just logged
            // before the list is cleared. Two matching entries cause two `queryDeviceList` calls.
            if (str.endsWith("/bss/dsds/device/QueryDeviceList")) { //重新获取设备信息
                Timber.d("重新获取设备：$str")
                queryDeviceList()
            }
        }
        //重新请求后清空error集合
        clearRequest()
    }

    /**
     * 功能描述：TsManager登录sdk
     */
    fun tsManagerLoginSDK(tsLoginRequest: TSLoginRequest): Disposable {
        // Logs in the TS manager through the SDK and returns its `Disposable`, with the result
        // handled in `TsManagerLoginSdkCallBack`.
        return UKSDKManager.getUserManager().sbUserManager.tsManagerLogin(
            tsLoginRequest,
            TsManagerLoginSdkCallBack())
    }

    /**
     * 功能描述：积分套餐产品查询
     */
    fun queryDSDSOfferListInfo(callback: ApiCallBack<PageData<GoodsVo>>? = null) {
        // Sent with a default-constructed request; no fields are filled in here.
        val param = QueryDSDSOfferListInfoRequest()
        Timber.d("queryDSDSOfferListInfo_param=${param.toString()}")
        getApi().queryDSDSOfferListInfo(param)
            .enqueue(QueryDsdsOfferListCallBack(callback))
    }

    /**
     * 获取会员信息
     */
    fun queryMemberShip(callback: ApiCallBack<List<QueryMemberShipVo>>? = null) {
        // The request has no fields set here either; the list of membership records goes to
        // `MemberShipCallBack`.
        val param = QueryMemberShipRequest()
        getApi().queryMemberShip(param)
            .enqueue(MemberShipCallBack(callback))
    }

    /**
     * 生成订单
     */
    fun createDSDSOrder(
        imei: String,
        goodsId: String,
        currencyType: String,
        payMethod: String,
        callback: ApiCallBack<OrderVo>? = null,
    ) {
        // Builds an order with one `OrderItemVo` holding only `goodsId`, plus `payMethod`,
        // `currencyType` and `imei` on the outer request.
        val param = CreateDSDSOrderRequest()
        val vo = OrderItemVo()
        vo.goodsId = goodsId
        param.orderItemVo = vo
        param.payMethod = payMethod
        param.currencyType = currencyType
        param.imei = imei
        Timber.d("createDSDSOrder_param=$param")
        getApi().createDSDSOrder(param)
            .enqueue(CreateDsdsOrderCallback(callback))
    }

    /**
     * 支付完成积分开卡空流量订单
     */
    fun activePackage(imei: String?, orderRelationId: String, callback: ApiCallBack<Any>? = null) {
        // Only `orderRelationId` is sent; `imei`, which may be null, reaches only
        // `ActivePackageCallback`.
        val param = ActivePackageRequest()
        param.orderRelationId = orderRelationId
        getApi().activePackage(param)
            .enqueue(ActivePackageCallback(callback, orderRelationId, imei))

    }

    /**
     * 获取盒子剩余余额
     */
    fun queryBalanceInfoRequest(callback: ApiCallBack<BalanceInfo>? = null) {
        // The balance query sends an empty default request and logs it first.
        val param = QueryBalanceInfoRequest()
        Timber.d("queryBalanceInfoRequest_param=${param.toString()}")
        getApi().queryBalanceInfoRequest(param)
            .enqueue(QueryBalanceInfoCallBack(callback))
    }

    /**
     * 汇率转换
     */
    fun exchangeRateConversionFromDSDS(
        sourceCurrency: String? = null,
        targetCurrency: String? = null,
        amount: Double = 0.0,
        callback: ApiCallBack<Double>? = null,
    ) {

        // With the defaults, both currencies are null and `amount` is 0.0, and these go out as
        // they are.
        val request = ExchangeRateConversionFromDSDSRequest().apply {
            this.sourceCurrency = sourceCurrency
            this.targetCurrency = targetCurrency
            this.amount = amount
        }

        getApi().exchangeRateConversionFromDSDS(request)
            .enqueue(ExchangeRateCallback(callback))
    }

    /**
     * 获取微信支付凭证
     */
    fun getWeixinCredential(
        goodsName: String,
        currencyType: String,
        mOrderSN: String,
        amount: Double,
        callback: ApiCallBack<WeixinCredentialVo>? = null,
    ) {
        val param = GetWeixinCredentialRequest()
        param.orderDesc = goodsName
        param.currencyType = currencyType
        param.orderSN = mOrderSN
        param.amount = amount
        // The full URL is built from the base in `Constants` plus the path and passed to the API
        // method, rather than using a fixed route.
        val url: String = Constants.UKELINK_WEIXIN_URL + "/weixin/GetWeixinCredential"
        Timber.d("getWeixinCredential_param=$param")

        getApi().getWeixinCredential(url, param)
            .enqueue(WeixinCredentialCallback(callback))
    }

    /**
     * 获取阿里支付凭证
     */
    fun getAlipayCredential(
        goodsName: String,
        currencyType: String,
        mOrderSN: String,
        amount: Double,
        callback: ApiCallBack<AlipayCredentialVo>? = null,
    ) {
        val param = GetAlipayCredentialRequest()
        param.orderDesc = goodsName
        param.currencyType = currencyType
        param.orderSN = mOrderSN
        param.amount = amount
        // Same pattern as the WeChat request, with the base taken from
        // `Constants.UKELINK_APIPAY_URL`.
        val url: String = Constants.UKELINK_APIPAY_URL + "/alipay/GetAlipayCredential"

        getApi().getAlipayCredential(url, param).enqueue(
            AlipayCredentialCallback(callback))
    }

    //新增Feedback
    fun addFeedbackInfo(fbTittle: String, fbContext: String, callback: ApiCallBack<Any>? = null) {
        // Only the title and content fields are filled before the request is logged and sent.
        var param = AddFeedbackInfoRequest()
        param.fbTittle = fbTittle
        param.fbContext = fbContext
        Timber.d("addFeedbackInfo_param=${param.toString()}")
        getApi().addFeedbackInfo(param).enqueue(AddFeedbackInfoCallback(callback))
    }

    /**
     * 退出
     */
    fun loginOut(params: Map<String, String>, callback: ApiCallBack<Any>?) {
        // The URL comes from `HttpUrl.logOutUrl` and the response is handled by
        // `LoginOutCallback`.
        getApi().loginOut(HttpUrl.logOutUrl, params).enqueue(LoginOutCallback())
    }

    /**
     * 上报信息
     */
    fun reportInfo(params: Map<String, Any?>, callback: ApiCallBack<Any>?) {
        // Sends the caller's map to `HttpUrl.reportInfoUrl`, with `ReportInfoCallback` handling
        // the response.
        getApi().reportInfo(HttpUrl.reportInfoUrl, params).enqueue(ReportInfoCallback())
    }


    /**
     * 在线可用性查询
     */
    fun onlineAvailability(params: Map<String, String>, callback: Callback<Any>) {
        // The caller's Retrofit `Callback` is wrapped in `OnlineAvailabilityCallback`, and the URL
        // is taken from `HttpUrl.getOnlineUrl()` on each call.
        getApi().onlineAvailability(HttpUrl.getOnlineUrl(), params).enqueue(OnlineAvailabilityCallback(callback))
    }

    /**
     * 电信IOT卡激活
     */
    fun activation(offerInstId: String, imei: String, callback: ApiCallBack<Any>? = null) {
        // Sets `offerInstId` and `baseImei`, then posts to the URL returned by
        // `HttpUrl.getActivationUrl()`.
        val param = ActivationRequest()
        param.offerInstId = offerInstId
        param.baseImei = imei
        Timber.d("activation_param=${param.toString()}")
        getApi().activation(HttpUrl.getActivationUrl(), param).enqueue(
            ActivationCallback(callback))
    }
}
