/*
 * Carries the fields of a password-reset call; construction reads the enterprise code from the
 * shared config, and the secondary constructor fills in the four public fields.
 */
package com.ixvonia.sdk.common.bean

import com.ixvonia.sdk.constants.simbox.SBConstants

class ResetPwdRequest() : SBBaseRequest() {
    var nationNum = ""

    var phone = ""

    var newPWD = ""

    var randomSMS = ""

    private var enterpriseCode = SBConstants.sbConfig.enterpriseCode

    constructor(nationNum: String, phone: String, newPWD: String, randomSMS: String) : this() {
        this.nationNum = nationNum
        this.phone = phone
        this.newPWD = newPWD
        this.randomSMS = randomSMS
    }

    override fun toString(): String {
        // The new password is always shown as *** here, while the SMS code appears in full.
        return "ResetPwdRequest(nationNum='$nationNum', phone='$phone', newPWD='***', randomSMS='$randomSMS', enterpriseCode='$enterpriseCode')"
    }
}
