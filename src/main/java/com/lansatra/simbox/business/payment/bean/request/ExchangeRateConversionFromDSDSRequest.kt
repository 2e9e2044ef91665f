/*
 * Holds the body of a currency conversion request. Stream number, language type and MVNO code are
 * read from CommonParamUtil and partnerCode is fixed, all when the object is built. The caller
 * sets the source and target currency codes, which start null, and the amount, which defaults to
 * 0.0.
 */
package com.lansatra.simbox.business.payment.bean.request

import com.lansatra.simbox.http.CommonParamUtil

class ExchangeRateConversionFromDSDSRequest {
    /**
     * 唯一流水号
     */
    var streamNo: String? = CommonParamUtil.streamNo
    /**
     * 合作商编号
     */
    var partnerCode: String? = "UKWEB"
    /**
     * 语言类型
     */
    var langType: String? = CommonParamUtil.langType
    /**
     * 虚拟运营商码
     */
    var mvnoCode: String? = CommonParamUtil.mvnoCode
    /**
     * 源货币编码
     */
    var sourceCurrency: String? = null
    /**
     * 目标货币编码
     */
    var targetCurrency: String? = null
    /**
     * 金额
     */
    var amount = 0.0

    /**
     * Prints all seven fields in declaration order.
     */
    override fun toString(): String {
        return "ExchangeRateConversionFromDSDSRequest(streamNo=$streamNo, partnerCode=$partnerCode, langType=$langType, mvnoCode=$mvnoCode, sourceCurrency=$sourceCurrency, targetCurrency=$targetCurrency, amount=$amount)"
    }


}
