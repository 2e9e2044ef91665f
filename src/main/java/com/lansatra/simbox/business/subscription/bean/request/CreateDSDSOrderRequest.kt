/*
 * Request body for createDSDSOrder. Its defaults describe a package-purchase order from the SIMBOX
 * channel.
 */
package com.lansatra.simbox.business.subscription.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

/**
 * The stream number, language and user ID are computed for each new instance. Currency, payment
 * method, order item and IMEI start as null for the caller to set.
 */
data class CreateDSDSOrderRequest(
    var streamNo: String? = CommonParamUtil.getStreamNo(),
    var partnerCode: String? = "UKWEB",
    var channelType: String? = "SIMBOX",
    var loginCustomerId: String? = DataTransfer.getUserInfo().userId,
    var langType: String? = CommonParamUtil.getLangType(),
    var currencyType: String? = null,
    var orderType: String? = "BUYPKG",
    var payMethod: String? = null,
    var orderMark : String? = null,
    var promotionCode : String? = null,
    var orderItemVo: OrderItemVo? = null,
    var imei: String? = null
)
