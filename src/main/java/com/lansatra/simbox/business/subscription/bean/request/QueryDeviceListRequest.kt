/*
 * Request for the user's device list; as a data class, its equals, hashCode and copy cover all
 * five properties, and every property is non-null, with deviceType defaulting to empty.
 */
package com.lansatra.simbox.business.subscription.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

data class QueryDeviceListRequest(
        val streamNo:String = CommonParamUtil.getStreamNo(),
        val partnerCode:String = "UKWEB",
        val loginCustomerId:String = DataTransfer.getUserInfo().userId,
        val langType:String = CommonParamUtil.getLangType(),

        val deviceType:String = "")

{
    override fun toString(): String {
        return "QueryDeviceListRequest(streamNo='$streamNo', partnerCode='$partnerCode', loginCustomerId='$loginCustomerId', langType='$langType')"
    }
}
