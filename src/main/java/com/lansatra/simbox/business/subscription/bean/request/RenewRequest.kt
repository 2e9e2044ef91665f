/*
 * Renewal request naming an offer instance and base IMEI, both null by default; the user ID and a
 * millisecond timestamp string are read when the object is built.
 */
package com.lansatra.simbox.business.subscription.bean.request

import com.lansatra.simbox.bean.DataTransfer

class RenewRequest (
        var loginCustomerId:String? = DataTransfer.getUserInfo().userId,
        var offerInstId:String? = null,
        var timeStamp:String? = System.currentTimeMillis().toString(),
        var baseImei:String? = null
)
{
    override fun toString(): String {
        return "RenewRequest(loginCustomerId=$loginCustomerId, offerInstId=$offerInstId, timeStamp=$timeStamp, baseImei=$baseImei)"
    }
}
