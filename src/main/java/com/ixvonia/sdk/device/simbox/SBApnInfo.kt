/*
 * Immutable record of four non-null strings (mcc, mnc, apnType and plmn), compared by value.
 */
package com.ixvonia.sdk.device.simbox

data class SBApnInfo(val mcc: String, val mnc: String, val apnType: String, val plmn: String)
