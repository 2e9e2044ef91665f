/*
 * Plain holder for one reminder record. All six properties are nullable, default to null and can
 * be changed.
 */
package com.lansatra.simbox.pojo

class SubscriptionReminder(
    var gmtCreate: Long? = null,
    var loginCustomerId: String? = null,
    var offerInstId: String? = null,
    var sipAccount: String? = null,
    var status: String? = null,
    var baseImei: String? = null

) {
    /**
     * Written out by hand because this is not a data class. Equality therefore stays by reference.
     */
    override fun toString(): String {
        return "SubscriptionReminder(gmtCreate=$gmtCreate, loginCustomerId=$loginCustomerId, offerInstId=$offerInstId, sipAccount=$sipAccount, status=$status, baseImei=$baseImei)"
    }
}
