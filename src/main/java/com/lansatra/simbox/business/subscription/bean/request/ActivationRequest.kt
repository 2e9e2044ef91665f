/*
 * Request body for the ACE activation call. The device IMEI, the user's SIP code and ID, and a
 * millisecond timestamp string are read again each time an instance is built.
 */
package com.lansatra.simbox.business.subscription.bean.request

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.util.DeviceUtil

data class ActivationRequest(
    var devsn: String? = DeviceUtil.getIMEI(SimboxApp.getInstance()),
    var sipAccount: String? = DataTransfer.userInfo.sipCode,
    var loginCustomerId: String? = DataTransfer.getUserInfo().userId,
    var offerInstId: String? = null,
    var timeStamp: String? = System.currentTimeMillis().toString(),
    var baseImei: String? = null
)
