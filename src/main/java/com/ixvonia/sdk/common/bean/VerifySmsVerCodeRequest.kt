/*
 * Carries the phone, nation number, business type and received code for checking an SMS
 * verification code, plus the enterprise code read from config at construction.
 */
package com.ixvonia.sdk.common.bean

import com.ixvonia.sdk.constants.simbox.SBConstants

class VerifySmsVerCodeRequest() : SBBaseRequest() {

    var phone = ""

    var nationNum = ""

    var businessType = ""

    var msgCode = ""

    private var enterpriseCode = SBConstants.sbConfig.enterpriseCode

    /**
     * The parameter order starts with phone, unlike SmsVerCodeRequest, which starts with the
     * nation number.
     */
    constructor(phone: String, nationNum: String, businessType: String, msgCode: String) : this() {
        this.phone = phone
        this.nationNum = nationNum
        this.businessType = businessType
        this.msgCode = msgCode
    }

    override fun toString(): String {
        return "VerifySmsVerCodeRequest(phone='$phone', nationNum='$nationNum', businessType='$businessType', msgCode='$msgCode', enterpriseCode='$enterpriseCode')"
    }


}
