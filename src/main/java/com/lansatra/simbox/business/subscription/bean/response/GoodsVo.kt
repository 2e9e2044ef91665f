/*
 * Holds one goods entry from a subscription response as mutable properties, all nullable except
 * createTime, so an instance can be built empty and filled in later.
 */
package com.lansatra.simbox.business.subscription.bean.response

class GoodsVo(
    var categoryCode: String? = null,
    var createTime: Long = 0,
    var currencyType: String? = null,
    var goodsCode: String? = null,
    var goodsId: String? = null,
    var goodsName: String? = null,
    var goodsPrice: String? = null,
    var goodsType: String? = null,
    var mccFlag: String? = null,
    var period: String? = null,
    var periodUnit: String? = null,
    var iso2List: MutableList<String>? = null,
    var mccList: MutableList<String>? = null,
    var attrMap: Map<String, String>? = null,
) {
    /**
     * Prints each property by string interpolation, so null fields show as null and the lists and
     * map print through their own toString.
     */
    override fun toString(): String {
        return "GoodsVo(categoryCode=$categoryCode, createTime=$createTime, currencyType=$currencyType, goodsCode=$goodsCode, goodsId=$goodsId, goodsName=$goodsName, goodsPrice=$goodsPrice, goodsType=$goodsType, mccFlag=$mccFlag, period=$period, periodUnit=$periodUnit, iso2List=$iso2List, mccList=$mccList),attrMap=$attrMap"
    }
}
