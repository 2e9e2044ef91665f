/*
 * Mutable holder for SimBox settings: debug flags, an app version prefix, and server addresses,
 * credentials and codes. Every field is a string that starts empty, apart from the debug flags and
 * the prefix.
 */
package com.ixvonia.sdk.constants.simbox

class SBConfig {
    var isDebug: Boolean = true
    /**
     * debug模式的tag，方便过滤
     */
    var isDebugTag: String = "SimBox"
    var APP_VERSION_PREFIX  = "LansaTra Call "
    var bssIP: String = ""
    var clientId: String = ""
    var clientSecret: String = ""
    var partnerCode: String = ""
    var enterpriseCode: String = ""
    var voipIP: String = ""
    var port: String = ""
    var sipIp: String = ""
    /**
     * When the access manager's source address is empty, SBConstants.setConfig copies this value
     * into it.
     */
    var sipIps: String = ""

    /**
     * Prints every field except APP_VERSION_PREFIX.
     */
    override fun toString(): String {
        return "SBConfig(isDebug=$isDebug, isDebugTag='$isDebugTag', bssIP='$bssIP', clientId='$clientId', clientSecret='$clientSecret', partnerCode='$partnerCode', enterpriseCode='$enterpriseCode', voipIP='$voipIP', port='$port', sipIp='$sipIp', sipIps='$sipIps')"
    }
}
