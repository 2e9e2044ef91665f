/*
 * Request body for activePackage. The stream number, language and user ID defaults are fetched for
 * each new instance. The caller supplies orderRelationId and goodsCode, which start as null.
 */
package com.lansatra.simbox.business.subscription.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

data class ActivePackageRequest(
    var streamNo: String? = CommonParamUtil.getStreamNo(),
    var partnerCode: String? = "UKWEB",
    var langType: String? = CommonParamUtil.getLangType(),
    var loginCustomerId: String? = DataTransfer.getUserInfo().userId,
    var orderRelationId: String? = null,
    var goodsCode: String? = null,
    var discType : String? = "DISC"
)
