/*
 * Immutable value of four required strings (mcc, mnc, apnType, plmn); data-class equality and copy
 * cover all four.
 */
package com.lansatra.simbox.bean.response

data class NetApnInfo(
    val mcc: String,
    val mnc: String,
    val apnType: String,
    val plmn:String//运营商国家码+运营商代码
)
