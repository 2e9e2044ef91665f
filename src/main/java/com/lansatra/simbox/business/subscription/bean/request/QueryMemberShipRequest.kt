/*
 * Membership query carrying the stream number, language and user ID read at construction, a fixed
 * partner code, and an optional imei left null unless the caller sets it.
 */
package com.lansatra.simbox.business.subscription.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

class QueryMemberShipRequest (
        var streamNo:String? = CommonParamUtil.getStreamNo(),
        var partnerCode :String? = "UKWEB",
        var langType:String? = CommonParamUtil.getLangType(),
        var loginCustomerId:String? = DataTransfer.getUserInfo().userId,
        var imei:String? = null
)
{
    override fun toString(): String {
        return "QueryMemberShipRequest(streamNo=$streamNo, partnerCode=$partnerCode, langType=$langType, loginCustomerId=$loginCustomerId, imei=$imei)"
    }
}
