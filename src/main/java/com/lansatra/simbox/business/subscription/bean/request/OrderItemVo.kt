/*
 * One order line naming a goods ID, with quantity defaulting to 1 and both time fields to 0.
 */
package com.lansatra.simbox.business.subscription.bean.request

class OrderItemVo (
        var goodsId:String? = null,
        var quantity:Int = 1,
        var effectiveTime:Int = 0,
        var expireTime:Int = 0
) {
    override fun toString(): String {
        return "OrderItemVo(goodsId=$goodsId, quanity=$quantity, effectiveTime=$effectiveTime, expireTime=$expireTime)"
    }
}
