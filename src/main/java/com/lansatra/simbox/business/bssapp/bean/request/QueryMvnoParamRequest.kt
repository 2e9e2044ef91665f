/*
 * Request body for the MVNO parameter query. Stream number and language come from CommonParamUtil
 * at construction, and partner, MVNO and parameter codes are fixed defaults.
 */
package com.lansatra.simbox.business.bssapp.bean.request

import com.lansatra.simbox.http.CommonParamUtil

class QueryMvnoParamRequest (
    var streamNo: String? = CommonParamUtil.streamNo,

    var partnerCode: String? = "UKAPP",

    var langType: String? = CommonParamUtil.langType,

    var mvnoCode: String? = "GCGROUP",

    var paramCode: String? = "noLogo_MvnoParamInfo_simbox", ) {
    override fun toString(): String {
        return "QueryMvnoParamRequest(streamNo=$streamNo, partnerCode=$partnerCode, langType=$langType, mvnoCode=$mvnoCode, paramCode=$paramCode)"
    }


}
