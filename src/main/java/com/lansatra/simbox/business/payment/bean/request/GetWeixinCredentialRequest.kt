/*
 * Holds the body sent by PayApi.getWeixinCredential. Like the Alipay request, it fills stream
 * number, MVNO code, user id and access token when constructed and fixes partnerCode and auth type
 * TOKEN. It defaults merchantCode to 02 and source to APP instead. It adds WeChat-specific fields
 * such as version, openId, productId and sceneInfo, all null until set.
 */
package com.lansatra.simbox.business.payment.bean.request

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.http.CommonParamUtil

class GetWeixinCredentialRequest {
    var streamNo = CommonParamUtil.streamNo
    var partnerCode: String? = "UKWEB"
    /**
     * loginCustomerId
     */
    var loginCustomerId: String? = DataTransfer.getUserInfo().userId
    /**
     * mvnoCode
     */
    var mvnoCode: String? = CommonParamUtil.mvnoCode

    var authType: String? = "TOKEN"

    /**
     * 02 here versus 00 in GetAlipayCredentialRequest; this default is the one that tells the two
     * merchant settings apart.
     */
    var merchantCode: String? = "02"

    /**
     * Nothing in this class computes the signature, so it stays null unless the caller sets it.
     */
    var sign: String? = null


    var orderSN: String? = null
    /**
     * Defaults to 0.0, so an amount that is never set goes out as zero.
     */
    var amount = 0.0

    var ipAddress: String? = null

    /**
     * 订单描述
     */
    var orderDesc: String? = "success"

    /**
     *  货币类型
     */
    var currencyType: String? = null

    var source: String? = "APP"

    /**
     * 微信版本号
     */
    var version: String? = null

    /**
     * 微信异步回调地址
     */
    var notifyUrl: String? = null

    /**
     *  商品类型
     */
    var goodsType: String? = null

    /**
     *  accessToken
     */
    var accessToken: String? = DataTransfer.getUserInfo().accessToken


    var busiCustom: String? = null

    /**
     * openid
     */
    var openId: String? = null

    var productId: String? = null

    var sceneInfo: String? = null

    override fun toString(): String {
        // Prints every field; streamNo is the only value wrapped in quotes.
        return "GetWeixinCredentialRequest(streamNo='$streamNo', partnerCode=$partnerCode, loginCustomerId=$loginCustomerId, mvnoCode=$mvnoCode, authType=$authType, merchantCode=$merchantCode, sign=$sign, orderSN=$orderSN, amount=$amount, ipAddress=$ipAddress, orderDesc=$orderDesc, currencyType=$currencyType, source=$source, version=$version, notifyUrl=$notifyUrl, goodsType=$goodsType, accessToken=$accessToken, busiCustom=$busiCustom, openId=$openId, productId=$productId, sceneInfo=$sceneInfo)"
    }
}
