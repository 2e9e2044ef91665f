/*
 * Holds SIP code, password, type and realCode; toString prints every field, password included.
 */
package com.ixvonia.sdk.user.simbox

class VoipUserInfo {
    var sipCode = ""
    var sipPwd = ""
    var sipType =""
    var realCode = ""
    override fun toString(): String {
        return "VoipUserInfo(sipCode='$sipCode', sipPwd='$sipPwd', sipType='$sipType', realCode='$realCode')"
    }


}
