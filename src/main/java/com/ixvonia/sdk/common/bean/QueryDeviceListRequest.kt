/*
 * A request for the device list that carries the current user's id, read from sbUserManager at
 * construction, and an empty deviceType.
 */
package com.ixvonia.sdk.common.bean

import com.ixvonia.sdk.UKSDKManager

class QueryDeviceListRequest : SBBaseRequest() {
    private var loginCustomerId: String? = UKSDKManager.userManager.sbUserManager.getUserInfo().userId
    private var deviceType: String? = ""

    override fun toString(): String {
        return "QueryDeviceListRequest(loginCustomerId='$loginCustomerId', deviceType='$deviceType')"
    }
}
