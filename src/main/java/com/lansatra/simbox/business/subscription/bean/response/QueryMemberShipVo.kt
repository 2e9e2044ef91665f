/*
 * Holds one membership record from a query response: the goods it refers to, its state, three time
 * values defaulting to 0, an attribute map and an IMEI.
 */
package com.lansatra.simbox.business.subscription.bean.response

class QueryMemberShipVo(
    var orderRelationId: String? = null,
    var goodsId: String? = null,
    var goodsName: String? = null,
    var goodsCode: String? = null,
    var state: String? = null,
    var createDate: Long = 0,
    var effectiveDate: Long = 0,
    var expiryDate: Long = 0,
    var attrMap: Map<String, String>? = null,
    var imei: String? = null
) {
    /**
     * Builds the text by concatenation: string fields are wrapped in single quotes, while the
     * times, map and imei print unquoted, and nulls print as null.
     */
    override fun toString(): String {
        return "QueryMemberShipVo{" +
                "orderRelationId='" + orderRelationId + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsCode='" + goodsCode + '\'' +
                ", state='" + state + '\'' +
                ", createDate=" + createDate +
                ", effectiveDate=" + effectiveDate +
                ", expiryDate=" + expiryDate +
                ", attrMap=" + attrMap +
                ", imei=" + imei +
                '}'
    }
}
