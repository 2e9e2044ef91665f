/*
 * Holds the fields returned for a WeChat payment credential, and toString lists all seven of them.
 */
package com.lansatra.simbox.business.payment.bean.response

import com.google.gson.annotations.SerializedName

//获取微信充值sales凭证返回类
class WeixinCredentialVo {
    var appid: String? = null
    var noncestr: String? = null
    /**
     * Maps the JSON key package onto mPackage for Gson, because package is a reserved word in
     * Kotlin.
     */
    @SerializedName("package")
    var mPackage: String? = null
    var partnerid: String? = null
    /**
     * 微信凭证摘要
     */
    var prepayid: String? = null
    var sign: String? = null
    var timestamp: String? = null

    override fun toString(): String {
        return "WeixinCredentialVo(appid=$appid, noncestr=$noncestr, mPackage=$mPackage, partnerid=$partnerid, prepayid=$prepayid, sign=$sign, timestamp=$timestamp)"
    }
}
