/*
 * Holds server endpoint paths as constants and builds full URLs from some of them. Most paths are
 * bare strings, and callers join them to a host themselves. The tss paths and a few bss ones are
 * made into full URLs by putting Constants.environment.voipIP in front. Each such getter or
 * function reads the environment again on every call, so a change of environment shows up in the
 * next URL built. Nothing is cached here, and the object holds no mutable state, so calls need no
 * order.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.contants.Constants

object HttpUrl {
    /**
     * These are relative paths: nothing in this object adds a scheme or host to the bare
     * constants.
     */
    const val GET_PIC_RANDOM_CODE = "/bss/dsds/noauth/GetPicRandomCode"
    const val LOGIN = "/bss/simbox/noauth/UserLogin"
    const val VERIFY_PIC_RANDOM_CODE = "/bss/dsds/noauth/VerifyPicRandomCode"
    const val QUERY_SIM_LIST = "/bss/dsds/card/QueryShareImsiListInfo"
    const val UPDATE_CARDINFO = "/bss/dsds/card/ModifyCardInfo"
    const val VOIP_USER_ENCRYPT = "/bss/dsds/user/VoipUserEncrypt"
    const val REGISTER_DSDS_USER = "/bss/app/noauth/RegisterUser"
    const val UNBIND_DEVICE = "/bss/dsds/device/DeleteCustDevice"
    const val QUERY_DSDS_OFFER_LIST_INFO = "/bss/dsds/noauth/QueryDSDSOfferListInfo"
    const val CREATE_DSDS_ORDER = "/bss/dsds/order/CreateDSDSOrder"
    const val GET_WEIXIN_CREDENTIAL = "/weixin/GetWeixinCredential"
    const val GET_ALIPAY_CREDENTIAL = "/alipay/GetAlipayCredential"
    const val GET_PAYPAL_CREDENTIAL = "/paypal/GetPaypalCredential"
    const val GET_PAYPAL_CURRENCY_TYPE = "/paypal/GetPaypalCurrencyType"
    const val GET_UNION_CREDENTIAL = "/union/GetUnionCredential"
    const val QUERY_DEVICE_LIST_INFO = "/bss/dsds/device/QueryCustDeviceListInfo"
    const val BIND_DEVICE = "/bss/dsds/device/AddCustDevice"
    const val UPDATE_DEVICE_INFO = "/bss/dsds/device/UpdateDeviceInfo"
    const val QUERY_MEMBER_SHIP = "/bss/dsds/orderRelation/QueryMemberShip"
    const val ACTIVE_PACKAGE = "/bss/dsds/orderRelation/ActivePackage"
    const val ON_OFF_IMSI = "/bss/dsds/card/OnOffImsi"
    const val STOP_IMSI = "/bss/dsds/card/StopImsi"
    const val RESTART_DEVICE = "/bss/dsds/device/sendBamCMDToDevice"
    const val QUERY_SIPUSER_BY_IMSIBATCH = "/bss/dsds/user/QuerySipUserByImsiBatch"
    const val EXCHANGE_RATE_CONVERSION_FROM_DSDS =
        "/bss/dsds/noauth/ExchangeRateConversionFromDSDS"
    const val GET_VERIFICATION_CODE_FRIM_DSDS = "/bss/app/noauth/GetVerificationCodeBySMS"
    const val VERIFY_VERIFICATION_CODE_FRIM_DSDS =
        "/bss/dsds/noauth/VerifyVerificationCodeFromDSDS"
    /**
     * The path ends in the query key with an empty value, so the caller appends the token
     * directly, for example RESET_PWD_FROM_DSDS + token.
     */
    const val RESET_PWD_FROM_DSDS = "/bss/dsds/noauth/ResetPWDFromDSDS?access_token="
    const val QUERY_USER_INFO = "/bss/dsds/user/QueryDSDSUserInfo"
    const val QUERY_BALANCE_INFO = "/bss/app/user/QueryBalanceInfo"
    const val QUERY_DEVICE_LIST = "/bss/dsds/device/QueryDeviceList"
    const val ADD_FEEDBACK_INFO = "/bss/dsds/noauth/addFeedbackInfo"
    const val QUERY_VOIP_USERINFO = "/bss/dsds/user/QueryVOIPUserInfo"
    const val ADD_PUSH_RELATION = "/bss/dsds/message/addPushRelation"
    const val UPDATE_IMSI_CONFIG = "/bss/dsds/card/UpdateImsiConfig"
    const val QUERY_MVNO_PARAM_INFO = "/bss/app/noauth/QueryMvnoParamInfo"

    const val ONLINE_AVAAILABILITY = "/tss/tsmanager/app/availability"

    const val ACTIVATION = "/tss/tsmanager/app/package/activation"

    const val REPORT_INFO = "/tss/tsmanager/upload/timbre"

    /**
     * JvmStatic lets Java callers use HttpUrl.getReportInfoUrl() without going through INSTANCE.
     * The other properties in this object have no annotation and need INSTANCE from Java.
     */
    @JvmStatic
    val reportInfoUrl: String
        get() = Constants.environment.voipIP + REPORT_INFO

    const val SIP_ACCOUNT = "/tss/tsmanager/box/sipAccount"

    /**
     * 登出的接口。
     */
    const val LOGIN_OUT = "/tss/tsmanager/app/logout"
    /**
     * Both getPushUrl and tsManagerLoginUrl use this path, so the two return the same URL.
     */
    const val REGIST_PUSH = "/tss/tsmanager/app/login"

    /**
     * This getter and the ones below have no backing field, so the string is joined again on every
     * read.
     */
    val exceptionUploadUrl: String
        get() = Constants.environment.voipIP + "/tss/tsmanager/fs/ext"
    val sipAddressUrl: String
        get() = Constants.environment.voipIP + "/tss/tsmanager/fs/multi_media"

    /**
     * updatetoken接口
     */
    val updateTokenUrl: String
        get() = Constants.environment.voipIP + "/tss/tsmanager/updatetoken"

    /**
     * 强制注册接口
     */
    val forceRegisterUrl: String
        get() = Constants.environment.voipIP + "/tss/tsmanager/forceregist"

    /**
     * 上传设备信息
     */
    val upLoadDeviceInfoUrl: String
        get() = Constants.environment.voipIP + "/tss/tsmanager/upload/deviceinfo"

    /**
     * 发送登出请求
     */
    val logOutUrl: String
        get() = Constants.environment.voipIP + "/tss/tsmanager/app/logout"

    /**
     * 解绑或绑定imsi接口
     */
    fun onOffImsi(): String {
        // This function puts voipIP in front of a /bss path, the same host prefix the tss
        // endpoints use.
        return Constants.environment.voipIP + ON_OFF_IMSI
    }

    /**
     * 查询设备列表
     */
    @JvmStatic
    fun queryDeviceList(): String {
        // Like reportInfoUrl, this is marked JvmStatic, so Java can call it as a static method.
        // onOffImsi and the functions below have no such annotation.
        return Constants.environment.voipIP + QUERY_DEVICE_LIST
    }

    fun getOnlineUrl(): String {
        return Constants.environment.voipIP + ONLINE_AVAAILABILITY
    }

    fun getActivationUrl(): String {
        return Constants.environment.voipIP + ACTIVATION
    }

    /**
     * The result is the same as tsManagerLoginUrl, since both join voipIP with REGIST_PUSH.
     */
    fun getPushUrl(): String {
        return Constants.environment.voipIP + REGIST_PUSH
    }

    /**
     * TS_Manager的接口
     */
    fun tsManagerLoginUrl(): String {
        return Constants.environment.voipIP + REGIST_PUSH
    }

    fun getDeviceSipAccount(): String {
        return Constants.environment.voipIP + SIP_ACCOUNT
    }
}
