/*
 * Requests payment credentials for Alipay and WeChat. Each method copies the goods name (as the
 * order description), the currency, the order number and the amount into a request bean. It builds
 * the endpoint from a base URL constant plus a fixed path and calls the shared PayApi. The
 * returned Observable is mapped through RxUtil.filterResult() and composed with RxUtil.ioMain().
 */
package com.lansatra.simbox.business.payment.service

import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.business.payment.api.PayApi
import com.lansatra.simbox.business.payment.bean.request.GetAlipayCredentialRequest
import com.lansatra.simbox.business.payment.bean.request.GetWeixinCredentialRequest
import com.lansatra.simbox.business.payment.bean.response.AlipayCredentialVo
import com.lansatra.simbox.business.payment.bean.response.WeixinCredentialVo
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.http.Result
import com.lansatra.simbox.util.Timber

import io.reactivex.Observable

object PayService
{
	// Created once, when the object is first accessed, and shared by both credential calls.
	var api: PayApi = RxUtil.createService(PayApi::class.java)

	// 支付宝充值sales凭证
	fun getAlipayCredential(goodsName: String,currencyType: String,mOrderSN: String,amount: Double):
			Observable<Result<AlipayCredentialVo>> {
		val request = GetAlipayCredentialRequest()
		request.orderDesc = goodsName
		request.currencyType = currencyType
		request.orderSN = mOrderSN
		request.amount = amount

		val url = Constants.UKELINK_APIPAY_URL + "/alipay/GetAlipayCredential"
		return api.getAlipayCredential(url, request).map(RxUtil.filterResult()).compose(RxUtil.ioMain())
	}

	// 获取微信sdk凭证信息
	fun getWeixinCredential(goodsName: String,currencyType: String,mOrderSN: String,amount: Double)
			:Observable<Result<WeixinCredentialVo>>
	{
		val request = GetWeixinCredentialRequest()
		request.orderDesc = goodsName
		request.currencyType = currencyType
		request.orderSN = mOrderSN
		request.amount = amount

		val url = Constants.UKELINK_WEIXIN_URL + "/weixin/GetWeixinCredential"
		// Only the WeChat call logs its request before sending it.
		Timber.d("getWeixinCredential_param=$request")
		return api.getWeixinCredential(url, request).map(RxUtil.filterResult()).compose(RxUtil.ioMain())
	}

}
