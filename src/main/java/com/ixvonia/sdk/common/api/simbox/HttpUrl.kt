/*
 * Holds the server endpoint paths for the SIMBOX client. The constants give paths only, while the
 * functions prefix SBConstants.sbConfig.voipIP to build full URLs. Each function reads voipIP when
 * it is called, so a changed config takes effect on the next call. The full URLs fit Retrofit
 * methods that take an @Url argument.
 */
package com.ixvonia.sdk.common.api.simbox

import com.ixvonia.sdk.constants.simbox.SBConstants

object HttpUrl {

    /**
     * Paths start with a slash, so when given to Retrofit they resolve from the host root of the
     * base URL rather than under the base URL's own path.
     */
    const val REGIST_PUSH = "/tss/tsmanager/app/login"
    const val ADD_PUSH_RELATION = "/bss/dsds/message/addPushRelation"

    const val ACTIVE_PACKAGE = "/bss/dsds/orderRelation/ActivePackage"
    const val QUERY_MEMBER_SHIP = "/bss/dsds/orderRelation/QueryMemberShip"

    const val CREATE_DSDS_ORDER = "/bss/dsds/order/CreateDSDSOrder"
    const val LOGIN = "/bss/simbox/noauth/UserLogin"
    const val QUERY_USER_INFO = "/bss/dsds/user/QueryDSDSUserInfo"
    const val BIND_DEVICE = "/bss/dsds/device/AddCustDevice"
    const val UNBIND_DEVICE = "/bss/dsds/device/DeleteCustDevice"
    const val QUERY_DEVICE_LIST = "/bss/dsds/device/QueryDeviceList"
    const val UPDATE_DEVICE_INFO = "/bss/dsds/device/UpdateDeviceInfo"
    const val RESTART_DEVICE = "/bss/dsds/device/sendBamCMDToDevice"
    const val QUERY_DEVICE_LIST_INFO = "/bss/dsds/device/QueryCustDeviceListInfo"
    const val QUERY_SIPUSER_BY_IMSIBATCH = "/bss/dsds/user/QuerySipUserByImsiBatch"
    const val VOIP_USER_ENCRYPT = "/bss/dsds/user/VoipUserEncrypt"

    const val QUERY_DSDS_OFFER_LIST_INFO = "/bss/dsds/noauth/QueryDSDSOfferListInfo"
    const val GET_WEIXIN_CREDENTIAL = "/weixin/GetWeixinCredential"
    const val ADD_FEEDBACK_INFO = "/bss/dsds/noauth/addFeedbackInfo"


    const val ON_OFF_IMSI = "/bss/dsds/card/OnOffImsi"
    const val STOP_IMSI = "/bss/dsds/card/StopImsi"
    const val UPDATE_CARDINFO = "/bss/dsds/card/ModifyCardInfo"
    const val QUERY_SIM_LIST = "/bss/dsds/card/QueryShareImsiListInfo"
    const val QUERY_VOIP_USERINFO = "/bss/dsds/user/QueryVOIPUserInfo"
    const val UPDATE_IMSI_CONFIG = "/bss/dsds/card/UpdateImsiConfig"
    const val GET_PIC_RANDOM_CODE = "/bss/dsds/noauth/GetPicRandomCode"
    const val VERIFY_PIC_RANDOM_CODE = "/bss/dsds/noauth/VerifyPicRandomCode"
    const val GET_VERIFICATION_CODE_FROM_DSDS = "/bss/app/noauth/GetVerificationCodeBySMS"
    const val VERIFY_VERIFICATION_CODE_FROM_DSDS = "/bss/dsds/noauth/VerifyVerificationCodeFromDSDS"
    /**
     * The value ends with an empty access_token query parameter, so any text appended to it
     * becomes that parameter's value.
     */
    const val RESET_PWD_FROM_DSDS = "/bss/dsds/noauth/ResetPWDFromDSDS?access_token="
    const val ONLINE_AVAAILABILITY = "/tss/tsmanager/app/availability"
    const val ACTIVATION = "/tss/tsmanager/app/package/activation"
    const val LOGIN_OUT = "/tss/tsmanager/app/logout"
    const val SIP_ACCOUNT = "/tss/tsmanager/box/sipAccount"
    const val GET_PAYPAL_CURRENCY_TYPE = "/paypal/GetPaypalCurrencyType"
    const val GET_PAYPAL_CREDENTIAL = "/paypal/GetPaypalCredential"
    const val EXCHANGE_RATE_CONVERSION_FROM_DSDS = "/bss/dsds/noauth/ExchangeRateConversionFromDSDS"
    const val GET_ALIPAY_CREDENTIAL = "/alipay/GetAlipayCredential"
    const val GET_UNION_CREDENTIAL = "/union/GetUnionCredential"

    const val REGISTER_DSDS_USER = "/bss/app/noauth/RegisterUser"
    const val QUERY_MVNO_PARAM_INFO = "/bss/app/noauth/QueryMvnoParamInfo"
    const val QUERY_BALANCE_INFO = "/bss/app/user/QueryBalanceInfo"

    fun getSipAddressUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/fs/multi_media"

    fun getUpdateTokenUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/updatetoken"
    fun getForceRegisterUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/forceregist"
    fun getUpLoadDeviceInfoUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/upload/deviceinfo"
    /**
     * Builds the same path as LOGIN_OUT from a separate literal, so editing one of them leaves the
     * other unchanged.
     */
    fun getLogOutUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/app/logout"
    fun getExceptionUploadUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/fs/ext"
    /**
     * Same path as QUERY_DEVICE_LIST but fixed to the voipIP host, whereas a relative path
     * resolves against whatever base the Retrofit service was built with.
     */
    fun queryDeviceList() = SBConstants.sbConfig.voipIP + "/bss/dsds/device/QueryDeviceList"
    fun onOffImsi() = SBConstants.sbConfig.voipIP + "/bss/dsds/card/OnOffImsi"
    fun getOnlineUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/app/availability"
    fun getActivationUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/app/package/activation"

    /**
     * getPushUrl and tsManagerLoginUrl return the same URL, on the same path as REGIST_PUSH, and
     * each keeps its own literal.
     */
    fun getPushUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/app/login"
    fun tsManagerLoginUrl() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/app/login"
    fun getDeviceSipAccount() = SBConstants.sbConfig.voipIP + "/tss/tsmanager/box/sipAccount"



}
