/*
 * Holds the body of a pay-by-balance request. streamNo and mvnoCode are read from CommonParamUtil,
 * loginCustomerId from the current user info and partnerCode is fixed, all once when an instance
 * is created. orderSN, currencyType and orderDesc start null and are left for the caller.
 */
package com.lansatra.simbox.business.payment.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

class DoPayByBalanceRequest {
    /**
     * streamNo
     */
    var streamNo: String? = CommonParamUtil.streamNo
    /**
     * partnerCode
     */
    var partnerCode: String? = "UKWEB"
    /**
     * loginCustomerId
     */
    var loginCustomerId: String? = DataTransfer.getUserInfo().userId
    /**
     * mvnoCode
     */
    var mvnoCode: String? = CommonParamUtil.mvnoCode
    /**
     * 订单编号
     */
    var orderSN: String? = null
    /**
     * 货币类型
     */
    var currencyType: String? = null
    /**
     * 订单描述
     */
    var orderDesc: String? = null

    /**
     * Prints every field of the request as name=value pairs, null ones included.
     */
    override fun toString(): String {
        return "AddFeedbackInfoRequest(streamNo=$streamNo, partnerCode=$partnerCode, loginCustomerId=$loginCustomerId, mvnoCode=$mvnoCode, orderSN=$orderSN, currencyType=$currencyType, orderDesc=$orderDesc)"
    }


}
