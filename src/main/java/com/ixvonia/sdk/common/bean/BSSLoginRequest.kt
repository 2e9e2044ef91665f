/*
 * Carries login data: country code, phone number or email, password, device IMEI, login type and
 * SMS code, plus private channel and client fields. The client and enterprise fields are read from
 * SBConstants.sbConfig when the object is created, and channelType is fixed at SIMBOX.
 */
package com.ixvonia.sdk.common.bean

import com.ixvonia.sdk.constants.simbox.SBConstants

class BSSLoginRequest() : SBBaseRequest() {
    /**
     * 国家码 (没有"+"号)
     */
    var countryCode = ""

    /**
     * 手机号或者邮箱
     */
    var userCode = ""

    /**
     * 用户登录密码
     */
    var password = ""

    /**
     * 设备IMEI
     */
    var imei = ""

    /**
     *登录类型  PHONE/EMAIL
     */
    var loginType = ""

    /**
     * 短信验证码
     */
    var msgCode = ""

    private var channelType: String? = "SIMBOX"
    /**
     * Each of these is read once per instance, so later sbConfig changes do not reach requests
     * already built.
     */
    private var clientId: String? = SBConstants.sbConfig.clientId
    private var clientSecret: String? = SBConstants.sbConfig.clientSecret
    private var enterpriseCode: String? = SBConstants.sbConfig.enterpriseCode

    constructor(
        countryCode: String,
        userCode: String,
        password: String,
        imei: String,
        loginType: String,
        msgCode: String
    ) : this() {
        this.countryCode = countryCode
        this.userCode = userCode
        this.password = password
        this.imei = imei
        this.loginType = loginType
        this.msgCode = msgCode
    }

    /**
     * Masks password and clientSecret so logging this object does not print them.
     */
    override fun toString(): String {
        return "BSSLoginRequest(countryCode='$countryCode', userCode='$userCode', password='***', imei='$imei', loginType='$loginType', msgCode='$msgCode', channelType='$channelType', clientId='$clientId', clientSecret='***', enterpriseCode='$enterpriseCode')"
    }
}
