/*
 * Checks every response that passes through OkHttp and reports failures at the application level.
 * When a 200 response has a body, the body is read to a string and parsed as JSON, then routed by
 * its keys: a "code" field goes to createTSParams and a "resultCode" field goes to
 * createBSSParams. Each of these drops expected codes before it calls
 * SBExceptionUpload.httpException with the decoded URL and request body. Reading the body consumes
 * it, so a new body is built from the same string and callers still get the full content.
 */
package com.ixvonia.sdk.common.http.interceptor.simbox

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixvonia.sdk.common.http.exception.SBExceptionUpload
import com.ixvonia.sdk.common.http.utils.HttpUtil
import java.net.URLDecoder
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.HttpHeaders
import okio.Buffer

/**
 * 拦截器，检查接口返回码，异常时上报接口信息
 */
class ExceptionInterceptor:Interceptor{

    override fun intercept(chain: Interceptor.Chain?): Response {
        val request = chain!!.request()
        val response = chain.proceed(request)
        return parseRequestAndResponse(response)
    }

    /**
     * 处理返回值
     * @param response 返回
     */
    private fun parseRequestAndResponse(response: Response): Response {
        // The copy shares the original's body object, so the string() call below consumes it for
        // both; that is why the returned response carries a fresh body built from resultString.
        val newResponse = response.newBuilder().build()
        try {
            if (newResponse.code() == 200 && HttpHeaders.hasBody(newResponse)) {
                val responseBody = newResponse.body()

                val resultString = responseBody!!.string()
                createParams(response.request(),resultString)
                val responseBodyJson = responseBody.contentType()
                val newResponseBody = ResponseBody.create(responseBodyJson, resultString)
                return response.newBuilder().body(newResponseBody).build()

            }
        } catch (e1: Exception) {
        }

        // Reached for non-200 responses, for responses with no body, or when reading or rebuilding
        // the body threw.
        return response
    }

    /**
     * 获得请求参数
     */
    private fun getRequestBody(request: Request): String? {
        try {
            val copy = request.newBuilder().build()
            return if (copy.body() == null) {
                null
            } else {
                val requestBuffer = Buffer()
                copy.body()!!.writeTo(requestBuffer)
                var charset: Charset = HttpUtil.UTF8
                val contentType = copy.body()!!.contentType()
                if (contentType != null) {
                    charset = contentType.charset(HttpUtil.UTF8)!!

                }
                // The raw body text is URL-decoded, so a form body such as "a%3D1" comes back as
                // "a=1"; null is returned when there is no body or anything throws.
                URLDecoder.decode(requestBuffer.readString(charset), HttpUtil.UTF8.name())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 创建额外参数
     */
    private fun createParams(request: Request, response: String) {
        try {
            val url = URLDecoder.decode(request.url().url().toString(), HttpUtil.UTF8.name())
            val requestBody = getRequestBody(request)
            val jsonObject = JSON.parseObject(response)
            // When a response has both keys, "code" wins and the BSS path is not taken.
            if (jsonObject.containsKey("code")) {
                createTSParams(jsonObject, url,requestBody)
            }else if (jsonObject.containsKey("resultCode")){
                createBSSParams(jsonObject, url,requestBody)
            }
        } catch (e: Exception) {
        }
    }

    private fun createTSParams(response: JSONObject, url: String,requestBody: String?) {
        val code = "${response["code"]}"

        // 成功
        if (code == "200") return

        // 不上报的返回码
        if(code in arrayListOf("1", "3")) return

        // Code "0" is ignored only for URLs ending in sendBamCMDToDevice; on any other URL it is
        // reported.
        if (code == "0" && url.endsWith("sendBamCMDToDevice")) return

        val message = "${response["message"]}"

        // A request body that is not a JSON object makes parseObject throw here; createParams
        // swallows the exception, so no report is sent.
        val params = if (requestBody != null) JSON.parseObject(requestBody) else null
        SBExceptionUpload.httpException(code, message, url, params)
    }

    private fun createBSSParams(response: JSONObject, url: String,requestBody: String?) {
        val resultCode = "${response["resultCode"]}"

        // 不需要上报的返回码
        when (resultCode) {
            "00000000",
            "00000008",
            "01020262",
            "01020202",
            "01020204",
            "01020108",
            "01020146",
            "03210129",
            "01131025",
            "01080112"-> return
        }

        // Every resultCode outside the list above is reported, including a null value, which the
        // string template turns into "null"; "00000008" is skipped because SBTokenInterceptor
        // treats it as token expiry.
        val message = "${response["resultDesc"]}"
        val params = if (requestBody != null) JSON.parseObject(requestBody) else null
        SBExceptionUpload.httpException(resultCode, message, url, params)
    }
}
