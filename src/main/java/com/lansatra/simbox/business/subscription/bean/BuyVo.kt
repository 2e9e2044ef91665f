/*
 * Pairs an offer with an optional membership record and works out a numeric purchase state from
 * that record's state text.
 */
package com.lansatra.simbox.business.subscription.bean

import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo
import com.lansatra.simbox.util.Timber

data class BuyVo(val goodsVo: GoodsVo?=null,val buyVo: QueryMemberShipVo?=null) {

    /**
     * A null record gives 0, "VALID" gives 1 and "NOT_ACTIVATED" gives 2. Any other state, null
     * included, falls through to 0, and -1 is never returned here. Each read writes a debug log.
     */
    val buySate: Int get() {
        Timber.d("getBuySate")
        if (buyVo == null) {
            return BuySate.notBuy
        } else {
            if ("VALID" == buyVo.state) {
                return BuySate.buyEdAndActivated
            } else if ("NOT_ACTIVATED" == buyVo.state) {
                return BuySate.buyEdAndNotActivated
            }
        }
        return BuySate.notBuy
    }


    object BuySate {
        val normal = -1   //正常
        val notBuy = 0   //未购买
        val buyEdAndActivated = 1 //已购买且已激活
        val buyEdAndNotActivated = 2 //已购买未激活
    }

}
