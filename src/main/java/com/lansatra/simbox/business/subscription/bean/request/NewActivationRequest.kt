/*
 * Holds the fields of a new activation call; its defaults read devsn via DeviceUtil.getIMEI,
 * sipCode and userId from DataTransfer's user info, and the current time.
 */
package com.lansatra.simbox.business.subscription.bean.request

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.util.DeviceUtil

class NewActivationRequest (
        var devsn:String? =
            DeviceUtil.getIMEI(SimboxApp.getInstance()),
        var sipAccount:String? = DataTransfer.getUserInfo().sipCode,
        var loginCustomerId:String? = DataTransfer.getUserInfo().userId,

        var offerInstId:String? = null,
        var timeStamp:String? = System.currentTimeMillis().toString(),
        var baseImei:String? = null
)

{
        override fun toString(): String {
                return "ActivationRequest(devsn=$devsn, sipAccount=$sipAccount, loginCustomerId=$loginCustomerId, offerInstId=$offerInstId, timeStamp=$timeStamp, baseImei=$baseImei)"
        }
}
