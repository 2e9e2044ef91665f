package com.lansatra.simbox.business.payment.bean.response

//获取支付宝充值sales凭证返回类
class AlipayCredentialVo {
    /**
     * 支付宝凭证摘要
     */
    var orderString :String? = null
}
