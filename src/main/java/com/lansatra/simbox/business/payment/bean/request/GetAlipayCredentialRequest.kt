/*
 * Holds the body sent by PayApi.getAlipayCredential. Stream number, MVNO code, user id and access
 * token are copied from CommonParamUtil and the current user info at construction, so an instance
 * built earlier keeps the values of that moment. Defaults fix auth type TOKEN, merchant code 00,
 * source SDK and the order description. Order number, currency, amount, URLs, sign and IP address
 * are left for the caller.
 */
package com.lansatra.simbox.business.payment.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

//获取支付宝支付订单信息
class GetAlipayCredentialRequest {
    /**
     * streamNo
     */
    var streamNo = CommonParamUtil.streamNo
    /**
     * partnerCode
     */
    var partnerCode: String? = "UKWEB"
    /**
     * loginCustomerId
     */
    var loginCustomerId: String? = DataTransfer.getUserInfo().userId
    /**
     * mvnoCode
     */
    var mvnoCode: String? = CommonParamUtil.mvnoCode
    /**
     * 订单编号
     */
    var orderSN: String? = null
    /**
     * 货币类型
     */
    var currencyType: String? = null
    /**
     * 支付金额
     */
    var amount = 0.0
    /**
     * 此商品返回的URL
     */
    var notifyUrl: String? = null
    /**
     * 此商品返回的URL
     */
    var returnUrl: String? = null
    /**
     * 订单描述
     */
    var orderDesc: String? = "success"

    var busiCustom: String? = null

    var goodsType: String? = null

    /**
     * Defaults to SDK, while GetWeixinCredentialRequest defaults source to APP.
     */
    var source: String? = "SDK"

    /**
     * 默认TOKEN
     */
    var authType: String? = "TOKEN"

    /**
     * 默认00
     */
    var merchantCode: String? = "00"

    /**
     * 签名
     */
    var sign: String? = null


    var accessToken: String? = DataTransfer.getUserInfo().accessToken
    /**
     * 客户IP地址
     */
    var ipAddress: String? = null


}
