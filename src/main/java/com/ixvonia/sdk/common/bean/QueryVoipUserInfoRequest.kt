/*
 * A request whose fields are the current user's id and login code, read from sbUserManager when
 * the object is created, with sipType fixed at USER.
 */
package com.ixvonia.sdk.common.bean

import com.ixvonia.sdk.UKSDKManager

class QueryVoipUserInfoRequest : SBBaseRequest() {


    private var loginCustomerId: String? = UKSDKManager.userManager.sbUserManager.getUserInfo().userId

    private var userCode: String? = UKSDKManager.userManager.sbUserManager.getUserInfo().loginCode

    private var sipType: String? = "USER"

    override fun toString(): String {
        return "QueryVoipUserInfoRequest(loginCustomerId='$loginCustomerId', userCode='$userCode', sipType='$sipType')"
    }
}
