/*
 * Data class for locally kept login and session values, all strings defaulting to empty except
 * countryCode, which defaults to "86".
 */
package com.ixvonia.sdk.user.simbox

data class SBLocalUserInfo(
    var pwd: String = "",
    var countryCode: String = "86",
    var userCode: String = "",
    var loginType: String = "",
    var loginCode: String = "",
    var accessToken: String = "",
    var userId: String = "",
    var deviceId: String = "",
    var sipPwd: String = "",
    var sipCode: String = "",
    var orgId: String = "",
    var mvnoId: String = "",
    var mvnoCode: String = "",
) {
    /**
     * Replaces the generated toString and prints under the label UserInfo. pwd, sipPwd, orgId,
     * mvnoId and mvnoCode are left out, while equals and hashCode still use all properties.
     */
    override fun toString(): String {
        return "UserInfo(countryCode='$countryCode', userCode='$userCode', loginType='$loginType', loginCode='$loginCode', accessToken='$accessToken', userId='$userId', deviceId='$deviceId', sipCode='$sipCode')"
    }
}
