/*
 * Holds the fields for requesting an SMS verification code. The language, a fixed template code
 * and the enterprise code are set at construction. The secondary constructor fills in the nation
 * number, business type and phone.
 */
package com.ixvonia.sdk.common.bean

import com.ixvonia.sdk.common.utils.getLangType
import com.ixvonia.sdk.constants.simbox.SBConstants

class SmsVerCodeRequest() : SBBaseRequest() {
    var nationNum = ""

    var businessType = ""

    var phone = ""

    private var langType: String? = getLangType()

    private var msgTemplateCode: String? = "sms_verification_code_template"

    private var enterpriseCode: String? = SBConstants.sbConfig.enterpriseCode

    constructor(nationNum: String, businessType: String, phone: String) : this() {
        this.nationNum = nationNum
        this.businessType = businessType
        this.phone = phone
    }

    override fun toString(): String {
        // Leaves langType and msgTemplateCode out of the string form.
        return "SmsVerCodeRequest(nationNum='$nationNum', businessType='$businessType', phone='$phone', enterpriseCode='$enterpriseCode')"
    }
}
