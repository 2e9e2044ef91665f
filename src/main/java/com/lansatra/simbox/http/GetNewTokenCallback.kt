/*
 * Handles the response to a silent re-login, and both outcomes clear HttpUtil.isLogin first. On
 * success it rebuilds the stored user session from the returned token data, then calls
 * HttpUtil.reRequest. If anything in that step throws, it falls back to
 * HttpUtil.processLoginResult instead.
 */
package com.lansatra.simbox.http

import com.alibaba.fastjson.JSON
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.util.SharedPreferencesUtils
import kotlin.jvm.internal.Ref

class GetNewTokenCallback(private val password: String, private val countryCode: String,
                          private val userCode: String, private val loginType: String, private val deviceId: String)
    : ApiCallBack<Any>() {

    override fun onSuccess(result: Result<Any>?) {
        super.onSuccess(result)
        HttpUtil.isLogin = false
        val data = result?.data
        try {
            // A null or non-map data fails this cast and lands in the catch block, as does any
            // later exception in this block.
            data as MutableMap<String, String>
            DataTransfer.getUserInfo().pwd = password
            DataTransfer.getUserInfo().countryCode = countryCode
            DataTransfer.getUserInfo().userCode = userCode
            DataTransfer.getUserInfo().loginType = loginType
            // For PHONE logins the code joins country and user code, e.g. "44" and "7000" give
            // "447000"; other types use userCode alone.
            DataTransfer.getUserInfo().loginCode = if (loginType == "PHONE") countryCode + userCode else userCode
            // String templates turn a missing key into the text "null".
            DataTransfer.getUserInfo().accessToken = "${data["accessToken"]}"
            DataTransfer.getUserInfo().userId = "${data["userId"]}"
            DataTransfer.getUserInfo().deviceId = deviceId
            DataTransfer.getUserInfo().mvnoCode = "${data["mvnoCode"]}"
            DataTransfer.getUserInfo().mvnoId = "${data["mvnoId"]}"
            DataTransfer.getUserInfo().orgId = "${data["orgId"]}"
            SharedPreferencesUtils.putString(SimboxApp.getInstance().applicationContext, "KEY_ACCESS_TOKEN", "${data["accessToken"]}")
            SharedPreferencesUtils.putString(SimboxApp.getInstance().applicationContext, "loginData", JSON.toJSONString(DataTransfer.getUserInfo()))
            HttpUtil.reRequest()
        } catch (e: Exception) {
            HttpUtil.processLoginResult()
        }
    }

    override fun onError(error: Result<Any>?) {
        super.onError(error)
        HttpUtil.isLogin = false
    }

}
