/*
 * Holds one modem's SIP account data, with version and user SIP code optional.
 */
package com.lansatra.simbox.bean.response

data class SipAccount(
    val modemImei: String,
    val version: String?,
    val modemSipCode: String,
    val userSipCode: String?,
    val mvnoId: String,
    val mvnoName: String,
    val orgId: String,
    val orgName: String,
)
