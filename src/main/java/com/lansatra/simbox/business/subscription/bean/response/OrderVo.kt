/*
 * Carries an order's serial number, amount and currency; amount defaults to 0.0 rather than null.
 */
package com.lansatra.simbox.business.subscription.bean.response

class OrderVo(var orderSN: String? = null, var amount: Double = 0.0, var currencyType: String? = null) {

    override fun toString(): String {
        return "OrderVo(orderSN=$orderSN, amount=$amount, currencyType=$currencyType)"
    }
}
