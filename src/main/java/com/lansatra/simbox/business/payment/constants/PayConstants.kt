/*
 * Gathers fixed strings for payments: source channels for each pay method, merchant result codes,
 * auth types, pay method names, a version, the default currency and a return URL.
 */
package com.lansatra.simbox.business.payment.constants

object PayConstants {
	//支付宝参数
	const val ALIPAY_SOURCE_SDK = "SDK"
	//微信参数
	const val WEIXIN_APPID = "YOUR_WEIXIN_APPID" // 微信公众号appid
	const val WINXIN_SOURCE_JSAPI = "JSAPI"
	const val WINXIN_SOURCE_NATIVE = "NATIVE"
	const val WINXIN_SOURCE_APP = "APP"
	const val WINXIN_SOURCE_MWEB = "MWEB"
	const val WEIXIN_EXTRA_DATA = "app data" // optional
	//交易返回码
	const val MERCHANT_CODE_00 = "00" // 成功
	const val MERCHANT_CODE_01 = "01" // 失败
	const val MERCHANT_CODE_02 = "02" // 状态未定（可以理解为支付处理中）
	const val MERCHANT_CODE_06 = "06" // 证书错误（请检查证书是否装入手机）
	const val ORDER_DERC = "success" //下单描述
	//signChannelId请求标识
	const val AUTH_TYPE_SIGN = "SIGN" //签名
	const val AUTH_TYPE_TOKEN = "TOKEN" //token
	//支付方式
	const val PAY_METHOD_ALIPAY = "ALIPAY"
	const val PAY_METHOD_WEIXIN = "WEIXIN"
	const val PAY_METHOD_PAYPAL = "PAYPAL"
	const val PAY_METHOD_UNIONPAY = "UNIONPAY"
	const val PAY_METHOD_ACCOUNT_AMOUNT = "ACCOUNT_AMOUNT"
	const val PAY_VERSION_50 = "5.0"
	//APP\WEB
	const val PAYPAL_SOURCE_SDK = "SDK"
	const val PAYPAL_SOURCE_WEB = "WEB"
	const val PAYPAL_SOURCE_WAP = "WAP"
	const val UNION_SOURCE_WAP = "WAP"
	const val DEFAULT_CURRENCY = "CNY"
	//手机版银联支付成功path
	const val PAY_SUCCESS_RETURN_URL = "http://www.payreturn.example/?unionpaysuccess"
}
