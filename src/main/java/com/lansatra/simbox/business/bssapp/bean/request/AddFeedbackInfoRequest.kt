/*
 * Request body for submitting user feedback. Each default is read when an instance is created:
 * stream number, language and MVNO code come from CommonParamUtil, the partner code is fixed, the
 * user code joins the stored user's country code and user code, and the device IMEI goes in
 * tmlMsg. Title and text start null and must be set by the caller.
 */
package com.lansatra.simbox.business.bssapp.bean.request

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil
import com.lansatra.simbox.util.DeviceUtil

class AddFeedbackInfoRequest (
    var streamNo: String? = CommonParamUtil.streamNo,

    var partnerCode: String? = "UKWEB",

    var langType: String? = CommonParamUtil.langType,

    var mvnoCode: String? = CommonParamUtil.mvnoCode,

    var userCode: String? = DataTransfer.getUserInfo().countryCode + DataTransfer.getUserInfo().userCode,

    var fbTittle: String? = null,

    var fbContext: String? = null,

    var tmlMsg: String? = DeviceUtil.getIMEI(SimboxApp.getInstance()), ) {
    override fun toString(): String {
        return "AddFeedbackInfoRequest(streamNo=$streamNo, partnerCode=$partnerCode, langType=$langType, mvnoCode=$mvnoCode, userCode=$userCode, fbTittle=$fbTittle, fbContext=$fbContext, tmlMsg=$tmlMsg)"
    }


}
