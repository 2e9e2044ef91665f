/*
 * Declares Retrofit POST endpoints that fetch payment credentials for Alipay and WeChat Pay. Each
 * method takes its endpoint URL per call through @Url instead of a fixed path, and sends the
 * request object as the body. Each one returns an Observable of the shared Result wrapper, so the
 * request is made on subscription.
 */
package com.lansatra.simbox.business.payment.api

import com.lansatra.simbox.business.payment.bean.request.GetAlipayCredentialRequest
import com.lansatra.simbox.business.payment.bean.request.GetWeixinCredentialRequest
import com.lansatra.simbox.business.payment.bean.response.AlipayCredentialVo
import com.lansatra.simbox.business.payment.bean.response.WeixinCredentialVo
import com.lansatra.simbox.http.Result

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface PayApi {
    /**
     * 获取支付宝信息
     */
    @POST
    fun getAlipayCredential(
        @Url url: String,
        @Body params: GetAlipayCredentialRequest
    ): Observable<Result<AlipayCredentialVo>>

    /**
     * 获取微信支付信息
     */
    @POST
    fun getWeixinCredential(
        @Url url: String,
        @Body params: GetWeixinCredentialRequest
    ): Observable<Result<WeixinCredentialVo>>
}
