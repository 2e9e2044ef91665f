/*
 * Retries a request once with a fresh access-token cookie when a 200 JSON response carries
 * resultCode "00000008". isTokenExpired reads and rebuilds the body and sets the flag. updateToken
 * returns either the retry request or null; on null, the rebuilt original response is returned.
 * The retried response is returned as it is, without a second expiry check.
 */
package com.ixvonia.sdk.common.http.interceptor.simbox

import com.alibaba.fastjson.JSON
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.api.simbox.SBService
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.HttpHeaders

/**
 * 三板斧 accessToken拦截器
 */
class SBTokenInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        val originResponse = chain!!.proceed(chain.request())
        val parse = isTokenExpired(originResponse)
        return if (parse.isTokenExpired) {//根据和服务端的约定判断token过期
            //获取最新的Token
            val realequest = updateToken(originResponse.request())
                ?: // 更新token失败，返回原响应
                    return parse.response
            //使用新的Token，创建新的请求
            chain.proceed(realequest)
        } else {
            parse.response
        }
    }

    /**
     * 判断token是否失效：resultCode 为 00000008 表示token失效
     */
    private fun isTokenExpired(response: Response): TokenParse {
            val newResponse = response.newBuilder().build()
            val parse = TokenParse(response,false)
            try {
                val resultString:String
                if (newResponse.code() == 200 && HttpHeaders.hasBody(newResponse)) {
                    val responseBody = newResponse.body()

                    resultString = responseBody!!.string()
                    // 重置新的response
                    val responseBodyJson = responseBody.contentType()
                    val newResponseBody = ResponseBody.create(responseBodyJson, resultString)
                    // The response is rebuilt before the JSON is parsed, so a body that fails to
                    // parse still reaches the caller intact.
                    parse.response =response.newBuilder().body(newResponseBody).build()

                    val parseObject = JSON.parseObject(resultString)

                    if (parseObject.containsKey("resultCode") && "${parseObject["resultCode"]}" == "00000008") {
                        parse.isTokenExpired = true
                    }
                    return parse

                }
            } catch (e1: Exception) {
            }

            return parse

    }

    /**
     * 获取更新后的Token。
     */
    @Synchronized
    private fun updateToken(request: Request?): Request? {
        // Synchronized on the interceptor, so concurrent expired requests run this one at a time.
        // If a request's cookie already differs from the stored token, for example because another
        // thread refreshed it, the request gets the stored token without a new fetch.
        val token =request?.header("Cookie") ?: ""
        val newToken = "access_token=" + UKSDKManager.userManager.sbUserManager.getUserInfo().accessToken
        if (token != newToken) return request?.newBuilder()?.header("Cookie", newToken)?.build()


        // The stored token is read again right after this call. The retry is built only if that
        // token differs from the request's cookie by then; otherwise null signals failure.
        SBService.getDisposable(SBService.getNewToken(), null)

        val updateToken = "access_token=" + UKSDKManager.userManager.sbUserManager.getUserInfo().accessToken
        if (token != updateToken)  return request?.newBuilder()?.header("Cookie", updateToken)?.build()

        return null
    }

    data class TokenParse(var response: Response,var isTokenExpired:Boolean)
}
