/*
 * Builds a paged offer-list query: stream number, MVNO code and language come from
 * CommonParamUtil, the user ID from DataTransfer, and partner, category and channel codes are
 * fixed defaults. Each default is evaluated per construction, so getStreamNo is called anew for
 * every instance.
 */
package com.lansatra.simbox.business.subscription.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

class QueryDSDSOfferListInfoRequest (


        var streamNo :String? = CommonParamUtil.getStreamNo(),
        var partnerCode :String? = "UKWEB",
        var mvnoCode :String? = CommonParamUtil.getMvnoCode(),
        var categoryCode :String? = "MBSV",
        var langType :String? = CommonParamUtil.getLangType(),
        var currentPage :Int = 1,
        var perPageCount :Int = 1000,
        var mcc :String? = null,
        var mccFlag :String? = null,
        var channelType :String? = "SIMBOX",
        var loginCustomerId :String? = DataTransfer.getUserInfo().userId,
        var terminalType :String? = null
)
{
    override fun toString(): String {
        return "QueryDSDSOfferListInfoRequest(streamNo=$streamNo, partnerCode=$partnerCode, mvnoCode=$mvnoCode, categoryCode=$categoryCode, langType=$langType, currentPage=$currentPage, perPageCount=$perPageCount, mcc=$mcc, mccFlag=$mccFlag, channelType=$channelType, loginCustomerId=$loginCustomerId, terminalType=$terminalType)"
    }
}
