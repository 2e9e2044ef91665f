/*
 * Carries registration data: register type, SMS code, phone number or email, password, channel
 * type, country code and register country, all defaulting to empty strings. Only enterpriseCode is
 * private and is read from SBConstants.sbConfig at creation. Unlike in BSSLoginRequest,
 * channelType here is set by the caller.
 */
package com.ixvonia.sdk.common.bean

import com.ixvonia.sdk.constants.simbox.SBConstants

class RegisterRequest() : SBBaseRequest() {
    /**
     * 注册类型 PHONE/EMAIL
     */
    var registerType = ""

    /**
     * 短信验证码
     */
    var msgCode = ""

    /**
     * 手机号或者邮箱
     */
    var userCode = ""

    /**
     * 用户登录密码
     */
    var password = ""

    /**
     * 渠道类型
     */
    var channelType = ""

    /**
     * 国家码 (没有"+"号)
     */
    var countryCode = ""

    /**
     * 注册国家地区码
     */
    var registerCountry = ""

    private var enterpriseCode: String? = SBConstants.sbConfig.enterpriseCode

    constructor(
        registerType: String,
        msgCode: String,
        userCode: String,
        password: String,
        channelType: String,
        countryCode: String,
        registerCountry: String
    ) : this() {
        this.registerType = registerType
        this.msgCode = msgCode
        this.userCode = userCode
        this.password = password
        this.channelType = channelType
        this.countryCode = countryCode
        this.registerCountry = registerCountry
    }

    override fun toString(): String {
        // Only the password is masked; the SMS code is printed as given.
        return "RegisterRequest(registerType='$registerType', msgCode='$msgCode', userCode='$userCode', password='***', channelType='$channelType', countryCode='$countryCode', registerCountry='$registerCountry', enterpriseCode='$enterpriseCode')"
    }
}
