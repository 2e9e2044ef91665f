/*
 * Sends error reports for failed HTTP calls. httpException wraps the result code, message, URL and
 * request parameters into one upload request and hands it to SBService under the key
 * "bssVisitError". The accessError and accessSuccess pair share a flag, so a run of failures
 * passes through accessException only once until a success clears it.
 */
package com.ixvonia.sdk.common.http.exception

import com.alibaba.fastjson.JSONObject
import com.ixvonia.sdk.common.api.simbox.SBService
import com.ixvonia.sdk.common.bean.ExceptionUploadBodyRequest
import com.ixvonia.sdk.common.bean.ExceptionUploadRequest
import com.ixvonia.sdk.common.utils.RxUtil

/**
 * 三板斧埋点
 */
object SBExceptionUpload {

    /**
     * Set by the first accessError and cleared by accessSuccess; while it is true, further
     * accessError calls return at once.
     */
    var hadAccessExceptionUpload = false

    /**
     * 上报异常信息
     * type: loguclLogKey
     * state: 状态，默认 "1"
     */
    private fun exceptionUpload(exceptionUploadBody: ExceptionUploadBodyRequest, type: String, state: String =
        "1") {
        val request = ExceptionUploadRequest()
        request.errorList.add(exceptionUploadBody)
        request.status = state
        request.loguclLogKey = type
        // The upload observable goes through RxUtil.io_main() and then into
        // SBService.getDisposable with a null second argument; nothing here waits for or inspects
        // the result.
        SBService.getDisposable(
            SBService.exceptionUpload(request).compose(RxUtil.io_main()), null)
    }

    fun httpException(code: String, message: String?, url: String, params: JSONObject?) {
        val exceptionUploadRequest = ExceptionUploadBodyRequest()
        exceptionUploadRequest.url = url
        exceptionUploadRequest.errorCode = code
        exceptionUploadRequest.params = params
        val errorData = JSONObject()
        errorData["resultCode"] = code
        errorData["resultDesc"] = message
        exceptionUploadRequest.errorData = errorData
        exceptionUpload(exceptionUploadRequest, "bssVisitError")
    }

    // 当前不做上报
    private fun accessException(url: String, type: String, state: String = "1") {
    }

    /**
     * 接口请求失败
     */
    fun accessError(url: String) {
        if (hadAccessExceptionUpload) return

        accessException(url, "SipErrorCode")
        hadAccessExceptionUpload = true
    }

    /**
     * 接口请求成功，恢复之前失败的状态
     */
    fun accessSuccess(url: String) {
        accessException(url, "SipErrorCode", "0")
        hadAccessExceptionUpload = false
    }
}
