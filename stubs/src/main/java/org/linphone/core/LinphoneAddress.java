// Stand-in for the Linphone SIP library (old Java API, served nowhere): a SIP address such as "Name" <sip:user@host:port;transport=tcp>.
package org.linphone.core;

public class LinphoneAddress {
    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls;

        public int toInt() {
            return ordinal();
        }
    }

    private final String scheme;
    private final String userName;
    private final String domain;
    private final int port;
    private String displayName;
    private TransportType transport;

    private LinphoneAddress(String scheme, String userName, String domain, int port, String displayName, TransportType transport) {
        this.scheme = scheme;
        this.userName = userName;
        this.domain = domain;
        this.port = port;
        this.displayName = displayName;
        this.transport = transport;
    }

    /**
     * Unlike the library's SIP parser, this one cuts the port at the last colon, so a bracketed
     * IPv6 host without a port, such as [::1], fails as a bad port, and every URI parameter other
     * than a tcp or tls transport is dropped.
     */
    static LinphoneAddress parse(String text) throws LinphoneCoreException {
        String s = text == null ? "" : text.trim();
        String name = null;
        int lt = s.indexOf('<');
        if (lt >= 0 && s.indexOf('>', lt) > lt) {
            name = s.substring(0, lt).replace("\"", "").trim();
            s = s.substring(lt + 1, s.indexOf('>', lt));
        }
        String scheme = s.startsWith("sips:") ? "sips" : "sip";
        if (s.startsWith(scheme + ":")) {
            s = s.substring(scheme.length() + 1);
        }
        TransportType transport = null;
        int semi = s.indexOf(';');
        if (semi >= 0) {
            String params = s.substring(semi).toLowerCase();
            transport = params.contains("transport=tls") ? TransportType.LinphoneTransportTls
                    : params.contains("transport=tcp") ? TransportType.LinphoneTransportTcp : null;
            s = s.substring(0, semi);
        }
        int at = s.lastIndexOf('@');
        String user = at >= 0 ? s.substring(0, at) : null;
        String host = s.substring(at + 1);
        int port = 0;
        int colon = host.lastIndexOf(':');
        try {
            if (colon >= 0) {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            }
        } catch (NumberFormatException e) {
            throw new LinphoneCoreException("Bad port in " + text);
        }
        if (host.isEmpty() || host.contains(" ")) {
            throw new LinphoneCoreException("Cannot parse SIP address " + text);
        }
        return new LinphoneAddress(scheme, user, host, port, name == null || name.isEmpty() ? null : name, transport);
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setTransport(TransportType type) {
        transport = type;
    }

    public String asStringUriOnly() {
        return scheme + ":" + (userName == null ? "" : userName + "@") + domain + (port > 0 ? ":" + port : "")
                + (transport == TransportType.LinphoneTransportTls ? ";transport=tls"
                : transport == TransportType.LinphoneTransportTcp ? ";transport=tcp" : "");
    }

    public String asString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() {
        return asString();
    }
}
