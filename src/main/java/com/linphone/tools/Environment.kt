package com.linphone.tools

import com.ixvonia.sdk.constants.simbox.SBConfig

import java.net.URI

/**
 * The app's back-end environments: BSS and TSS/VoIP hosts and the client credentials sent with
 * logins. Hosts and credentials are placeholders. When the JVM property simbox.server is set (e.g.
 * http://127.0.0.1:18080), it replaces bssIP and voipIP of every environment.
 */
class Environment(var appEnv: String) {
    /**
     * The getter reads simbox.server on every access, so the property overrides the stored host
     * even when it is set later.
     */
    var bssIP = ""
        get() = server ?: field
    var voipIP = ""
        get() = server ?: field
    var clientId = ""
    var clientSecret = ""
    var enterpriseCode = ""
    var partnerCode = ""

    init {
        switchEnvironment(appEnv, false)
    }

    /**
     * An unknown name, "" included, selects SAAS1 Lansatra. With updateAppEnv the name also becomes
     * appEnv.
     */
    fun switchEnvironment(env: String, updateAppEnv: Boolean) {
        // SAAS1Lansatra and SAAS1SimBox both fall to the else branch. A Lansatra name and its
        // SimBox twin differ only in enterpriseCode.
        val saas = when (env) {
            environmentSAAS2Lansatra, environmentSAAS2SimBox -> "saas2"
            environmentSAAS3TestLansatra, environmentSAAS3TestSimbox -> "saas3-test"
            environmentSAAS3Developer -> "saas3-dev"
            else -> "saas1"
        }
        bssIP = "http://bss.$saas.example"
        voipIP = "http://voip.$saas.example"
        clientId = "YOUR_CLIENT_ID"
        clientSecret = "YOUR_CLIENT_SECRET"
        partnerCode = "UKAPP"
        // Only the three SimBox names get this code.
        enterpriseCode = if (env == environmentSAAS1SimBox || env == environmentSAAS2SimBox ||
            env == environmentSAAS3TestSimbox) "EA00000484" else "YOUR_ENTERPRISE_CODE"
        if (updateAppEnv) {
            appEnv = env
        }
    }

    fun getSBConfig(): SBConfig {
        val config = SBConfig()
        // This goes through the getters, so simbox.server also reaches the config.
        config.bssIP = bssIP
        config.voipIP = voipIP
        config.clientId = clientId
        config.clientSecret = clientSecret
        config.partnerCode = partnerCode
        config.enterpriseCode = enterpriseCode
        return config
    }

    companion object {
        val environmentSAAS1Lansatra = "SAAS1Lansatra"
        val environmentSAAS1SimBox = "SAAS1SimBox"
        val environmentSAAS2Lansatra = "SAAS2Lansatra"
        val environmentSAAS2SimBox = "SAAS2SimBox"
        val environmentSAAS3TestLansatra = "SAAS3TestLansatra"
        val environmentSAAS3TestSimbox = "SAAS3TestSimbox"
        val environmentSAAS3Developer = "SAAS3Developer"

        /**
         * The stand-in server's base URL from the property simbox.server, or null.
         */
        val server: String?
            get() = System.getProperty("simbox.server")?.takeIf { it.isNotEmpty() }?.trimEnd('/')

        val serverHost: String?
            get() = server?.let { URI(it).host }

        /**
         * The given url is used only when simbox.server is unset or empty.
         */
        fun serverOr(url: String): String = server ?: url
    }
}
