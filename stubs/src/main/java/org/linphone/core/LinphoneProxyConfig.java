// Stand-in for the Linphone SIP library (old Java API, served nowhere): a SIP account (identity, proxy, registration settings and state).
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the identity, registerEnabled and the state and error info set by the core affect the
 * stub's behaviour. Every other setting (headers, expires, realm, prefix, AVPF, quality reporting,
 * contact parameters) is only stored and printed by toString. Unlike the library, none of these
 * settings change any registration.
 */
public class LinphoneProxyConfig {
    private final String identity;
    private final String proxy;
    private final String route;
    private final boolean registerEnabled;
    private final Map<String, String> customHeaders = new LinkedHashMap<>();
    private final ErrorInfo errorInfo = new ErrorInfo();
    private String contactParameters;
    private String dialPrefix;
    private String realm;
    private int expires = 3600;
    private boolean avpf;
    private int avpfInterval;
    private boolean qualityReporting;
    private String qualityCollector;
    private int qualityInterval;
    LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    boolean registerPending;

    LinphoneProxyConfig(String identity, String proxy, String route, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.route = route;
        this.registerEnabled = registerEnabled;
    }

    public String getIdentity() {
        return identity;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setCustomHeader(String name, String value) {
        customHeaders.put(name, value);
    }

    public void removeCustomHeader(String name) {
        customHeaders.remove(name);
    }

    public void setContactUriParameters(String params) {
        contactParameters = params;
    }

    public void setExpires(int seconds) {
        expires = seconds;
    }

    public void enableAvpf(boolean enable) {
        avpf = enable;
    }

    public void setAvpfRRInterval(int interval) {
        avpfInterval = interval;
    }

    public void enableQualityReporting(boolean enable) {
        qualityReporting = enable;
    }

    public void setQualityReportingCollector(String collector) {
        qualityCollector = collector;
    }

    public void setQualityReportingInterval(int interval) {
        qualityInterval = interval;
    }

    public void setDialPrefix(String prefix) {
        dialPrefix = prefix;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    @Override
    public String toString() {
        return "LinphoneProxyConfig{" + identity + " via " + proxy + (route == null ? "" : " route " + route) + ", " + state
                + ", expires=" + expires + ", realm=" + realm + ", prefix=" + dialPrefix + ", contact=" + contactParameters
                + ", avpf=" + avpf + "/" + avpfInterval + ", quality=" + qualityReporting + " " + qualityCollector + "/" + qualityInterval
                + ", headers=" + customHeaders + "}";
    }
}
