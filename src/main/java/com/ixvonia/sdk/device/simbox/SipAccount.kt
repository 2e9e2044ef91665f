package com.ixvonia.sdk.device.simbox

/**
 * SIP盒sip账户信息
 */
data class SipAccount(
    val modemImei: String,
    val version: String?,
    val modemSipCode: String,
    val userSipCode: String?,
    val mvnoId: String,
    val mvnoName: String,
    val orgId: String,
    val orgName: String
)
