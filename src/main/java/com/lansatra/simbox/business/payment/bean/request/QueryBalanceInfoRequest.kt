/*
 * Holds a balance query with a fixed partner code, where the stream number and both customer IDs
 * are filled in at construction.
 */
package com.lansatra.simbox.business.payment.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

class QueryBalanceInfoRequest {
	var streamNo: String? = CommonParamUtil.getStreamNo()
	var partnerCode: String? = "UKWEB"
	var loginCustomerId: String = DataTransfer.getUserInfo().userId
	var customerId: String = DataTransfer.getUserInfo().userId
}
